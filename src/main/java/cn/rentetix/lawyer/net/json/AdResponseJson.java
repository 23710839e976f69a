/*
 * Response shape for the advertisement request: a standard head plus a body saying whether to show
 * an ad and where its file is.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 广告请求响应json
 */

public class AdResponseJson {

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
		 * A string flag, not a boolean, so callers compare its text.
		 */
		public String isShow;
		public String adFilePath;

	}

}
