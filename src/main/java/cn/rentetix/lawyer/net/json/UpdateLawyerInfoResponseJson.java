/*
 * Response shape for updating lawyer information, reporting only through the head.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 修改律师信息响应json
 */

public class UpdateLawyerInfoResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	/**
	 * The body is empty, so success is read from the head.
	 */
	public static class Body {

	}

}
