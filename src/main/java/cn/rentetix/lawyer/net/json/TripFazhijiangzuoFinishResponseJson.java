/*
 * Response shape for marking a legal lecture activity finished, with the result only in the head.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 完成律师讲座响应json
 */

public class TripFazhijiangzuoFinishResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	/**
	 * The body is empty, so the head carries the result.
	 */
	public static class Body {

	}

}
