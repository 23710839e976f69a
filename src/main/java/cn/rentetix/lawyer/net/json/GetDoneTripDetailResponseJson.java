/*
 * Response shape for the detail of an activity that has already been signed in. It mirrors
 * TripDetailResponseJson and adds the score, counts and sign-in time.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 获得已签到编辑班详情json
 */

public class GetDoneTripDetailResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		public String tripDate;

		public String tripTime;
		public String lectureStt;
		public String tripCity;
		public String tripDistrict;
		public String tripArea;
		public String tripLatitude;
		public String tripLongitude;
		public String tripStt;
		public String tripName;
		public String lawHead;
		public String tripBusType;
		public String tripDoor;
		public String lawName;
		public String tripPro;
		public String lawCompany;
		public String lawMobileno;
		/**
		 * The score and the three counts arrive as strings, so they must be parsed before any
		 * arithmetic.
		 */
		public String tripScore;
		public String perNums;
		public String detailNums;
		public String signNums;
		/**
		 * The sign-in date and time are separate strings.
		 */
		public String signDate;
		public String signTime;
	}

}
