// Stands in for AMap's AMapLocationClient: reports the location in the system property "amap.location" on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * amap.location 为 JSON 对象 {"latitude":..,"longitude":..,"province":..,"city":..,"district":..,"address":..}（可加 "cityCode"）；
 * 未设置时报告 getErrorCode() 不为 0 的定位。startLocation 后每隔 interval 毫秒报告一次，直到 stopLocation。
 */
public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
			listener.onLocationChanged(locate());
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	private static AMapLocation locate() {
		AMapLocation location = new AMapLocation();
		// Read again at every report, so changing the property while started moves the next fix.
		String setting = System.getProperty("amap.location");
		if (setting == null) {
			location.errorCode = 1;
			return location;
		}
		JSONObject json = JSON.parseObject(setting);
		location.setLatitude(json.getDoubleValue("latitude"));
		location.setLongitude(json.getDoubleValue("longitude"));
		location.province = json.getString("province");
		location.city = json.getString("city");
		location.district = json.getString("district");
		location.cityCode = json.getString("cityCode");
		location.address = json.getString("address");
		return location;
	}
}
