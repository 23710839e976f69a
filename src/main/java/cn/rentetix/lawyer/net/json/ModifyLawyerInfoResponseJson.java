/*
 * Response shape for modifying lawyer information, returning a head and a trip number.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 修改律师信息响应json
 */

public class ModifyLawyerInfoResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		/**
		 * Despite this class's name, the body holds only a trip number.
		 */
		public String tripNo;
	}

}
