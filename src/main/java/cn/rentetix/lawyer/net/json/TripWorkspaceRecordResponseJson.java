/*
 * Response shape for recording a workspace session, which returns the new record's id.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师编辑班记录json
 */

public class TripWorkspaceRecordResponseJson {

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
		 * This id refers to the session detail that was just recorded.
		 */
		public String detailId;
	}

}
