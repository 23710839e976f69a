/*
 * Response shape for the demand list, wrapping Demand items under the standard head.
 */
package cn.rentetix.lawyer.net.json;

import cn.rentetix.lawyer.net.bean.Demand;

import java.util.ArrayList;

/**
 * 需求响应json
 */

public class NeedsResponseJson {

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
		 * The list is null when the body carries none, and callers iterate it to place each demand
		 * point.
		 */
		public ArrayList<Demand> demList;

	}

}
