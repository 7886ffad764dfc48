/*
 * Plain holder for a latitude and longitude stored as ints, plus an identifier.
 */
package cn.calnotra.bean;

public class LocationBean {
	public int mLatitude;
	public int mLongitude;
	public String id;//唯一标识
}
