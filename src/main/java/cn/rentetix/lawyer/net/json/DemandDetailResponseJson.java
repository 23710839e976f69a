/*
 * Response shape for a single demand point's details. It repeats the list fields of Demand and
 * adds the stage timestamps, requester, community and lawyer data.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 需求闪烁点详情响应json
 */

public class DemandDetailResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		public String demId;
		public String demName;
		public String demDesc;
		public String demDetailType;
		public String oocId;
		public String oocName;
		public String demTime;
		public String demDate;
		public String demLongitude;
		public String demLatitude;
		public String demType;
		public String demStt;

		/**
		 * Three date and time pairs record the later stages of the demand. Each pair is two
		 * separate strings that must be combined to get one moment.
		 */
		public String acptDate;
		public String acptTime;
		public String cofmDate;
		public String cofmTime;
		public String rveDate;
		public String rveTime;

		/**
		 * These identify the user who raised the demand, including a mobile number that Demand
		 * lacks.
		 */
		public String userId;
		public String userName;
		public String userIndustry;
		public String userMobileno;

		public String communityId;
		public String communityName;
		public String lawId;

	}

}
