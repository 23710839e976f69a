/*
 * Response shape for one activity's detail. It shares its location, schedule and lawyer fields
 * with GetDoneTripDetailResponseJson but lacks the score and sign-in data.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 律师获取活动详情json
 */

public class TripDetailResponseJson {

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
		/**
		 * This is a status string separate from tripStt, with one for the lecture and one for the
		 * trip.
		 */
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
		 * The count is a string, and detailId is what links this activity to its session record.
		 */
		public String detailNums;
		public String detailId;

	}

}
