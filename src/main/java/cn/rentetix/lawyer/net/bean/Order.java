package cn.rentetix.lawyer.net.bean;

import java.io.Serializable;

/**
 * 律师接收到的订单
 */

public class Order implements Serializable {

	public long orderid;
	public String userid;
	/**
	 * Coordinates are float here, unlike the String coordinates in Demand and Trip.
	 */
	public float latitude;
	public float longitude;
	public long time;
	public More more;

	public static class More implements Serializable {
		public String pos;
		public String des;
		public String voice;
		public String pic1;
		public String pic2;
		public String pic3;
		public String pic4;
		/**
		 * More has its own time, separate from the order's time.
		 */
		public long time;
		// here we can pass more json level to bean,
		// just create another bean class, like struct in c~
	}

}
