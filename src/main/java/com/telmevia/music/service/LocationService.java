/*
 * Android service that gets one device location through the AMap location client and publishes it
 * in several places. onCreate sets up a continuous, high-accuracy client with address lookup and
 * starts it. onLocationChanged copies the first non-null fix into the static fields behind the
 * static getters, into Utils' static city and coordinate fields and into the "city" preferences,
 * then stops the client. When a user is logged in and a city was resolved, the fix is also sent to
 * the server through updateUserLocation. Binding returns a LocationBinder that hands back the
 * running instance.
 */
package com.telmevia.music.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.web.SendRequest;
import com.hyphenate.util.LatLng;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LocationService extends Service implements AMapLocationListener {

	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	private PendingIntent mPendingIntent;
	public static String TAG = "com.telmevia.music.service.LocationService";
	/**
	 * Static, so it is shared by every instance; stopLocation nulls it and only onCreate builds a
	 * new one.
	 */
	private static AMapLocationClient mAMapLocManager = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * Last non-null fix, set only in onLocationChanged and never cleared, so the static getters
	 * keep returning it after the service is destroyed.
	 */
	private static AMapLocation location;
	private LocationBinder locationBinder = new LocationBinder();
	private static LatLng locationLatlng;
	@Override
	public void onCreate() {
		super.onCreate();

		// A RuntimeException at any step is only logged, so setup ends at the failing step and the
		// service keeps running.
		try {
			Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
			mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

			mAMapLocManager = new AMapLocationClient(getApplicationContext());
			mAMapLocManager.setLocationListener(this);
			// 高精度定位模式：会同时使用GPS、Wi-Fi和基站定位，返回高精度的定位结果
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(true);
			// Continuous mode with a 2000 ms interval, but onLocationChanged stops the client
			// after the first non-null fix, so each onCreate delivers one fix in practice.
			mLocationOption.setOnceLocation(false);
			mLocationOption.setWifiActiveScan(true);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(2000);
			mAMapLocManager.setLocationOption(mLocationOption);
			// 启动定位
			mAMapLocManager.startLocation();

		} catch (RuntimeException e) {
			LogUtils.e("绑定定位错误!");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a fix has already stopped the client, this call finds the reference null and does
		// nothing.
		stopLocation();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	// 位置获取后的回调及逻辑处理
	@Override
	public void onLocationChanged(AMapLocation location) {
		
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			this.location=location;
			locationLatlng = new LatLng(geoLat, geoLng);
			this.province = location.getProvince();// 省
			this.city = location.getCity();// 城市
			this.district = location.getDistrict();// 地区
			this.cityCode = location.getCityCode();// 获取城市编码
			this.address = location.getAddress();//获取详细地址
			
			// Both city fields get the same value, so code reading Utils sees the same fix as the
			// getters.
			Utils.nowCity=location.getCity();
			Utils.hotelCity=location.getCity();
			Utils.lat=location.getLatitude();
			Utils.lng=location.getLongitude();
			
			Log.e(TAG, "定位成功");

			System.out.println(city);

			// Coordinates are stored as strings by concatenation, for example 39.9 becomes "39.9",
			// so readers must parse them back.
			SharedPreferences sp = getSharedPreferences("city",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor resetInfo = sp.edit();// 获取编辑器
			resetInfo.putString("city", location.getCity());
			resetInfo.putString("lng", location.getLongitude()+"");
			resetInfo.putString("lat", location.getLatitude()+"");
			resetInfo.commit();// 提交修改
			
			// The upload is skipped when no user is logged in or the provider returned no city,
			// but the fix is still stored locally above.
			if (Utils.getUser()!=null&&!TextUtils.isEmpty(city)) {
				updateUserLocation(getApplicationContext(), Utils.getUser().getUserid(), this.city, this.district, province,address, Utils.lng + "", Utils.lat + "");
			}
			// Stopping here ends the updates after one fix even though the option asks for
			// continuous location.
			stopLocation();
		} else {
			Log.e(TAG, "定位为空");
		}

	}

	public class LocationBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return locationBinder;
	}

	private static String city;
	private static String province;
	private static String district;
	private static String address;
	private static String cityCode;
	
	/**
	 * Returns true while no fix has been stored and false once one has.
	 */
	public boolean isLocation() {
		return (location == null) ? true : false;
	}
	
	public static LatLng getLocationLatlng(){
		return locationLatlng;
	} 

	public static String getAddress() {
		return address;
	}

	public static String getProvince() {
		return province;
	}

	public static String getCity() {
		return city;
	}

	public static String getDistrict() {
		return district;
	}

	public static AMapLocation getLocation() {
		return location;
	}

	public String getCityCode() {
		return cityCode;
	}

	// 停止定位，释放AmaoMapLocationService资源
	private void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.stopLocation();
		}
		mAMapLocManager = null;
	}

	private Handler mHandler = new Handler() {

	};
	/**
	 * 修改用户登录的经纬度
	 */
	public void updateUserLocation(final Context context,int userid, String city, String zone,
			String pro, String addrss, String lng, String lat) {
	Map<String,String> map=new HashMap<String,String>();
		map.put("city", city);
		map.put("zone", zone);
		map.put("province", pro);
		map.put("address", addrss);
		map.put("latitude", lat);
		map.put("longitude", lng);
	
		SendRequest.updateUser(context,Utils.pingString(map) , userid, new MyIAsynTask() {
		
			
			@Override
			public void onFinish() {
				
				
				
			}
			
			@Override
			public void error(Throwable throwable) {
				
				
				
				
				
			}
			@Override
			public void updateUI(Map<String, String> t) {
				if(t!=null){
					
						// Only a reply that Utils.success accepts replaces the user; its "list"
						// entry is parsed into UserTable and also saved raw.
						if(Utils.success(t)){
				
			
						Utils.setUser(JSONObject.parseObject(t.get("list"), UserTable.class));
						SharedPreferences sp = context.getSharedPreferences("user",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor resetInfo = sp.edit();// 获取编辑器
						resetInfo.putString("userMessage", t.get("list"));
						Date date=new Date();
						// The save time is stored as epoch milliseconds in string form next to the
						// user JSON.
						resetInfo.putString("time", date.getTime()+"");
						resetInfo.commit();// 提交修改
					
					}
				}
		
		
			}
		});
	}

}
