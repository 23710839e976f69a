/*
 * Response shape for publishing an activity, giving back its trip number.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 发布活动响应json
 */

public class PublishTripResponseJson {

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
		 * This is the number under which the new activity is stored.
		 */
		public String tripNo;
	}

}
