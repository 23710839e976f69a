/*
 * Mutable data holder for one offline activity, filled from a list response and copyable field by
 * field. Location, schedule, status and the lawyer's contact details are all strings.
 */
package cn.rentetix.lawyer.net.bean;

import java.io.Serializable;

/**
 * 线下活动bean
 */

public class Trip implements Serializable {

	public String tripNo;
	public String tripName;
	public String tripLongitude;
	public String tripLatitude;
	public String tripPro;
	public String tripCity;
	public String tripDistrict;
	public String tripArea;
	public String tripDate;
	public String tripTime;
	public String tripStt;
	public String tripBusType;
	public String tripDoor;
	/**
	 * Distance is kept as text as received, not computed from the coordinates here.
	 */
	public String distance;
	public String lawName;
	public String lawHead;
	public String lawCompany;
	public String lawMobileno;
	public String signStt;

	public Trip() {

	}

	/**
	 * Copies all nineteen fields from the given trip. A null argument leaves every field null, as
	 * with the no-argument constructor. Only references are copied, which is enough because every
	 * field is an immutable String.
	 */
	public Trip(Trip trip) {
		if (null != trip) {
			this.tripNo = trip.tripNo;
			this.tripName = trip.tripName;
			this.tripLongitude = trip.tripLongitude;
			this.tripLatitude = trip.tripLatitude;
			this.tripPro = trip.tripPro;
			this.tripCity = trip.tripCity;
			this.tripDistrict = trip.tripDistrict;
			this.tripArea = trip.tripArea;
			this.tripDate = trip.tripDate;
			this.tripTime = trip.tripTime;
			this.tripStt = trip.tripStt;
			this.tripBusType = trip.tripBusType;
			this.tripDoor = trip.tripDoor;
			this.distance = trip.distance;
			this.lawName = trip.lawName;
			this.lawHead = trip.lawHead;
			this.lawCompany = trip.lawCompany;
			this.lawMobileno = trip.lawMobileno;
			this.signStt = trip.signStt;
		}

	}

}
