/*
 * Response shape for sending an SMS to a lawyer, with the head for the result and the code in the
 * body.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师发送短信响应实体类
 */

public class LawyerSendMessageResponseJson {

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
		 * This holds the verification code as the server returns it.
		 */
		public String verCode;
	}

}
