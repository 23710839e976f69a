/*
 * Response shape for the lawyer's summary: name, avatar, score, rank and activity counts.
 */
package cn.rentetix.lawyer.net.json;

/**
 * 获取律师及职员信息接口json
 */

public class TripAndPersonalInfoResponseJson {

	public Head head;
	public Body body;

	public static class Head {
		public String errorCode;
		public String errorMsg;
		public String tranDate;
		public String tranTime;
	}

	public static class Body {
		public String lawName;// 律师姓名
		public String lawHead;// 律师头像
		/**
		 * The score, rank and both counts come as strings, so parse them before comparing or doing
		 * arithmetic.
		 */
		public String lawScore;// 律师评分
		public String lawRank;// 律师排名
		public String tripNums;// 我的活动
		public String detailNums;// 编辑班场次
		public String detailNames;// 律师所在编辑班名称
	}

}
