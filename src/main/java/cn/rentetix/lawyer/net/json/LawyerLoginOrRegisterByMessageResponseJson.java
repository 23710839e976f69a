/*
 * Response shape for a lawyer's SMS login or registration, giving the session token and account
 * states.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师通过短信登陆响应json
 */

public class LawyerLoginOrRegisterByMessageResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		public String tokenId;
		public String lawId;
		public String audStt;
		/**
		 * This is the only field beyond LawyerLoginResponseJson's body, and it is also a status
		 * string.
		 */
		public String pwdStt;
	}

}
