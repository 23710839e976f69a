/*
 * Response shape for the activity list, wrapping Trip beans under the standard head.
 */
package cn.rentetix.lawyer.net.json;

import cn.rentetix.lawyer.net.bean.Trip;

import java.util.List;

/**
 * 律师获取活动列表json
 */

public class TripListResponseJson {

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
		 * The list is null when absent, and each element is a Trip that can be copied with its
		 * copy constructor.
		 */
		public List<Trip> tripList;
	}

}
