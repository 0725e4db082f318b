// Stands in for AMap's AMapLocationClientOption: only the interval and the one-fix flag matter here.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean onceLocation;
	long interval = 2000;

	/**
	 * Ignored here, as are the address, Wi-Fi scan and mock settings below, so the address fields
	 * are filled even when setNeedAddress is false; AMap applies all of them.
	 */
	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
		return this;
	}

	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
