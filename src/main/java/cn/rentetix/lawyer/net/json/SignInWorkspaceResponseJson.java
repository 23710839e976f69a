/*
 * Response shape for a lawyer signing in to a workspace session, with the result in the head.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师签到编辑班响应json
 */

public class SignInWorkspaceResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	/**
	 * The body has no fields, so only the head matters.
	 */
	public static class Body {
	}

}
