/*
 * Plain data holder for one demand point in a list, with every value, including the coordinates,
 * kept as a string.
 */
package cn.rentetix.lawyer.net.bean;

/**
 * 需求闪烁点实体类
 */

public class Demand {

	public String demId;
	public String oocId;
	public String oocName;
	public String demDate;
	public String demTime;
	/**
	 * Longitude and latitude are strings, so callers must parse them before any numeric use.
	 */
	public String demLongitude;
	public String demLatitude;
	public String demType;
	public String demDetailType;
	public String demDesc;
	public String demName;
	public String demStt;
	public String userName;
	public String userIndustry;

}
