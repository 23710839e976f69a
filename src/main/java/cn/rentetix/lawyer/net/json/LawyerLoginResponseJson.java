/*
 * Response shape for a lawyer's normal login: the standard head plus the token, lawyer id and
 * audit status.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师登陆响应实体类
 */

public class LawyerLoginResponseJson {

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
		 * The token and lawyer id arrive together and identify the session.
		 */
		public String tokenId;
		public String lawId;
		public String audStt;
	}

}
