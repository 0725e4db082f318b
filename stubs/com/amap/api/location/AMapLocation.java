// Stands in for AMap's AMapLocation: a fix with its address, or an error code when there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	String province;
	String city;
	String district;
	String cityCode;
	String address;
	int errorCode;

	AMapLocation() {
		super("amap");
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}

	/** 0 表示定位成功 */
	public int getErrorCode() {
		return errorCode;
	}
}
