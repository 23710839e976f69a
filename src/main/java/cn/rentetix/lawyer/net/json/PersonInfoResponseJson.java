/*
 * Response shape for the lawyer's personal profile. The body holds contact fields plus a list of
 * the nested Community type, which carries id and name pairs for the community, area and street.
 */
package cn.rentetix.lawyer.net.json;

import java.util.List;

/**
 * 获取个人信息响应json
 */

public class PersonInfoResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		public String lawName;
		public String lawSex;
		public String lawMobileno;
		public String lawHead;
		public String lawCompany;
		public String lawEmail;
		/**
		 * A missing list leaves this null, not empty.
		 */
		public List<Community> communityListInfos;

		/**
		 * Distinct from cn.rentetix.lawyer.net.json.Community. Inside Body, the bare name
		 * Community resolves to this nested class.
		 */
		public static class Community {
			public String communityId;
			public String communityName;
			/**
			 * Area and street each come as an id and name pair alongside the community pair.
			 */
			public String areaId;
			public String areaName;
			public String streetId;
			public String streetName;
		}

	}

}
