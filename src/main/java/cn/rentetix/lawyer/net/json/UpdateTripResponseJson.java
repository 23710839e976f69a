/*
 * Response shape for updating an activity, returning its trip number.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 更新活动请求响应json
 */

public class UpdateTripResponseJson {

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
		 * This is the number of the activity that was updated.
		 */
		public String tripNo;
	}

}
