/*
 * Holds process-wide state shared by the screens and the play service, along with helper methods.
 * The current user is cached in memory and stored as JSON in the "user" preferences; playback
 * fields such as player, musicPacket, nowplay and nowPlayUrl are shared between screens and
 * PlayService. Network calls go through asynTask, which posts a form on a new thread, turns the
 * JSON reply into a map of strings, and delivers it on the main thread, where verify sorts it into
 * success-with-list, success-without-data or failure. The rest are stateless helpers for images,
 * views, time, codes, distance and play order.
 */
package com.telmevia.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvozo.utils.CheckImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.view.view.R;
import com.zenriro.base.library.inter.BaseVerifyCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局状态(当前用户, 播放, 定位)与工具方法
 */
public class Utils {

	public static String appName = "胎教音乐";

	/** 播放完一首时回调(播放页) */
	public static SelectCallBcak callBcak;

	// 定位
	public static String nowCity;
	/**
	 * All location fields are plain statics with no locking; they are meant to be read and written
	 * on the main thread.
	 */
	public static String hotelCity;
	public static double lat;
	public static double lng;

	// 播放状态
	public static Player player;
	/**
	 * Playback state shared with PlayService: these fields hold the current packet and song
	 * position, and are read again whenever the next song is chosen.
	 */
	public static Weeks playWeeks;
	public static MusicPacket musicPacket;
	public static int nowPlayPack;// 当前音乐包在 playWeeks 中的位置
	public static int nowplay;// 当前歌曲在 musicPacket 中的位置
	/**
	 * Passed as playStyle to nextMusicPosition and lastMusicPosition, where only 2 changes the
	 * behaviour.
	 */
	public static int nowPlayStyle = 1;// 0单曲循环 1顺序 2随机, 与 PlayMusicActivity.playStyleCode 一致
	/**
	 * PlayService reads this at each start, so it must be set before startService.
	 */
	public static String nowPlayUrl;
	public static int showButtonView;

	/** 心情图标: 1高兴 2平静 3烦躁 4难过 */
	public static int[] xinqingSims = { R.drawable.music_xinqing_xingden, R.drawable.music_xinqing_pingjing,
			R.drawable.music_xinqing_yumen, R.drawable.music_xinqing_nanguo };

	// 胎动记录的html, aaaa为时间段, bbbb为次数
	public static String htmlSatrt = "<html><head><meta charset=\"UTF-8\"></head><body>";
	/**
	 * Callers replace the placeholders aaaa and bbbb and place the line between htmlSatrt and
	 * htmlEnd.
	 */
	public static String jilHtml = "<p>aaaa&nbsp;&nbsp;胎动bbbb次</p>";
	public static String htmlEnd = "</body></html>";

	private static UserTable user;
	/**
	 * Bound to the main looper, so asynTask callbacks always run on the UI thread whatever thread
	 * started them.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/********************************* 用户 *********************************/

	/**
	 * 当前用户, 未登录为null; 进程重启后从 "user" 偏好的 "userMessage" 恢复
	 */
	public static UserTable getUser() {
		// Loaded lazily: the first call after a process restart parses the stored JSON, and later
		// calls return the cached object. A blank or missing value leaves user null.
		if (user == null) {
			String json = prefs().getString("userMessage", null);
			if (!isNull(json)) {
				user = JSON.parseObject(json, UserTable.class);
			}
		}
		return user;
	}

	/**
	 * 设置当前用户并写入 "user" 偏好的 "userMessage", null为退出登录
	 */
	public static void setUser(UserTable userTable) {
		user = userTable;
		// commit writes synchronously; putString with null removes the key, so a later getUser
		// after restart returns null.
		prefs().edit().putString("userMessage", userTable == null ? null : JSON.toJSONString(userTable)).commit();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	// 应用的Context(本应用没有Application类)
	private static Context app() {
		try {
			// Obtains the application Context by reflection on ActivityThread.currentApplication,
			// so prefs and image options can be used without a Context argument. Any failure there
			// becomes an IllegalStateException.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 修改的用户字段转成json
	 */
	public static String pingString(Map<String, String> map) {
		// Converts the map to a JSON object string, with keys and values as given.
		return JSON.toJSONString(map);
	}

	/********************************* 请求 *********************************/

	public static void asynTask(String url, MyIAsynTask task) {
		// Sends a POST with an empty form body.
		asynTask(url, new HashMap<String, String>(), task);
	}

	/**
	 * 在子线程POST表单, 回复的json转成Map(数组和对象为json文本), 在主线程回调
	 * updateUI 和 onFinish; 失败时回调 error, updateUI(null) 和 onFinish
	 */
	public static void asynTask(final String url, final Map<String, String> params, final MyIAsynTask task) {
		// Every call starts its own thread; there is no pooling or cancellation, so a callback can
		// arrive after the screen that made the request is gone.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> map = null;
				Throwable error = null;
				try {
					map = post(url, params);
				} catch (Throwable e) {
					error = e;
				}
				final Map<String, String> result = map;
				final Throwable th = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure error runs first, then updateUI receives null, so every
						// updateUI must handle a null map; onFinish always runs last.
						if (th != null) {
							task.error(th);
						}
						task.updateUI(result);
						task.onFinish();
					}
				});
			}
		}.start();
	}

	/**
	 * A null key or value makes URLEncoder throw, and asynTask reports that through error.
	 */
	private static Map<String, String> post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Pairs are joined with '&' in map iteration order; {"a": "1 2"} becomes "a=1+2".
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connect timeout of 15 s and read timeout of 30 s; exceeding either ends up in the error
		// path.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// For an HTTP error status getInputStream throws, so such replies never reach JSON
		// parsing.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		// The reply must be a JSON object; anything else makes parsing fail or return null, which
		// ends up in the error path.
		JSONObject json = JSON.parseObject(bytes.toString("UTF-8"));
		Map<String, String> map = new HashMap<String, String>();
		for (String key : json.keySet()) {
			// getString turns numbers into their text and nested arrays or objects into JSON text,
			// which is why callers such as VersionCheck2 parse "list" again.
			map.put(key, json.getString(key));
		}
		return map;
	}

	/**
	 * 服务器是否返回成功
	 */
	public static boolean success(Map<String, String> map) {
		// A null map, which is what a failed request delivers, counts as not successful.
		return map != null && "success".equals(map.get("state"));
	}

	/**
	 * Without a Context, failures are silent.
	 */
	public static void verify(Map<String, String> map, BaseVerifyCallBack callBack) {
		verify(null, map, callBack);
	}

	/**
	 * 成功且有list时 callBack(list), 成功无数据时 callBack(); 失败时提示msg或网络错误(有context时)
	 */
	public static void verify(Context context, Map<String, String> map, BaseVerifyCallBack callBack) {
		// A success reply with a blank "list" goes to the no-argument callBack, so an empty list
		// is treated like no data.
		if (success(map)) {
			if (isNull(map.get("list"))) {
				callBack.callBack();
			} else {
				callBack.callBack(map.get("list"));
			}
		} else if (context != null) {
			// A null map means the request itself failed, so the generic network message is shown;
			// a failure without msg shows nothing.
			if (map == null) {
				toastNetError(context);
			} else if (!isNull(map.get("msg"))) {
				Toast(context, map.get("msg"));
			}
		}
	}

	/**
	 * null、空字符串和空白字符串为空
	 */
	public static boolean isNull(Object object) {
		// Uses toString, so any object works; " " and "" both count as empty.
		return object == null || object.toString().trim().length() == 0;
	}

	/********************************* 提示与跳转 *********************************/

	public static void Toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastNetError(Context context) {
		Toast(context, "网络连接失败，请检查网络");
	}

	public static void ToIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * 网络类型: "wifi", "mobile", 无网络为 "null"
	 */
	public static String getCurrentNetType(Context context) {
		// The string "null" is returned rather than a null reference, so callers compare with
		// equals.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "null";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/********************************* 图片 *********************************/

	public static void ImageLoadler(ImageView imageView, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static DisplayImageOptions getDisplayImageOptions() {
		return getDisplayImageOptions(0);
	}

	/**
	 * 内存和磁盘缓存的显示配置, imageRes 为加载中和失败时的图片(0为无); 首次调用时初始化ImageLoader
	 */
	public static DisplayImageOptions getDisplayImageOptions(int imageRes) {
		// Checks the ImageLoader configuration on every call through the application Context, so
		// the first image options request also prepares the loader.
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(app());
		// The same resource is used for loading, empty-address and failure states; 0 means none is
		// shown.
		return new DisplayImageOptions.Builder().showImageOnLoading(imageRes).showImageForEmptyUri(imageRes)
				.showImageOnFail(imageRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 图片加载完成时淡入
	 */
	public static ImageLoadingListener getImageLoadingListener() {
		return new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only a successfully decoded bitmap fades in, over 500 ms.
				if (loadedImage != null) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
			}
		};
	}

	/**
	 * 上传图片的文件名: 目录/时间.jpg
	 */
	public static String getImageUploadFile(String type) {
		// The name is the type folder plus the current time in milliseconds, so two calls in the
		// same millisecond give the same name.
		return type + "/" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * html中的图片和视频地址, 每项有 "type"(img/video) 和 "url"
	 */
	public static List<Map<String, String>> getImageVideoMap(String html) {
		// Null HTML gives an empty list, never null.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (html == null) {
			return list;
		}
		// The lazy [^>]*? stays inside one tag, so <IMG class="a" src='x.jpg'> gives type "img"
		// and url "x.jpg"; tags with an unquoted src are not matched.
		Matcher matcher = Pattern.compile("<(img|video)[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']",
				Pattern.CASE_INSENSITIVE).matcher(html);
		while (matcher.find()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", matcher.group(1).toLowerCase());
			map.put("url", matcher.group(2));
			list.add(map);
		}
		return list;
	}

	/**
	 * 按约 width*height 缩小读取本地图片
	 */
	public static Bitmap getLocalBitmap(String path, int width, int height) {
		// The first decode reads only the size, without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The smaller ratio is used so neither side falls below the target: 4000x3000 for 800x600
		// gives min(5, 5) = 5; the decoder may round this down to a power of two, so the result
		// can be larger than asked.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 本地图片的 width*height 缩略图
	 */
	public static Bitmap getLocationThmub(String path, int width, int height) {
		Bitmap bitmap = getLocalBitmap(path, width, height);
		// extractThumbnail scales and centre-crops to exactly width by height.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/********************************* 控件 *********************************/

	@SuppressWarnings("unchecked")
	public static <V extends View> V bingView(View view, int id) {
		// The cast is unchecked, so a view of another type fails with ClassCastException where the
		// result is assigned.
		return (V) view.findViewById(id);
	}

	/**
	 * Same as the View form, looking up the id in the activity's content.
	 */
	@SuppressWarnings("unchecked")
	public static <V extends View> V bingView(Activity activity, int id) {
		return (V) activity.findViewById(id);
	}

	public static void chanegeDrawableLeft(Context context, int imageid, TextView view) {
		chanegeDrawable(context, imageid, view, 0);
	}

	public static void chanegeDrawableTop(Context context, int imageid, TextView view) {
		chanegeDrawable(context, imageid, view, 1);
	}

	public static void chanegeDrawableRight(Context context, int imageid, TextView view) {
		chanegeDrawable(context, imageid, view, 2);
	}

	public static void chanegeDrawableButton(Context context, int imageid, TextView view) {
		chanegeDrawable(context, imageid, view, 3);
	}

	// 图片放在文字的 0左 1上 2右 3下, 其他方向清空
	private static void chanegeDrawable(Context context, int imageid, TextView view, int side) {
		Drawable icon = context.getResources().getDrawable(imageid);
		// setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
		// natural size first or it would not show.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		Drawable[] icons = new Drawable[4];
		icons[side] = icon;
		// Only the chosen side is filled; the other three are null, which removes any drawable
		// already there.
		view.setCompoundDrawables(icons[0], icons[1], icons[2], icons[3]);
	}

	/**
	 * 改变控件宽高(为0的一边不变); type 为父布局: 1 LinearLayout 2 RelativeLayout 3 FrameLayout
	 */
	public static void changeViewWidthAndHeight(int type, View view, int width, int height) {
		// width or height 0 means "leave unchanged", so this cannot set a side to 0; MATCH_PARENT
		// and WRAP_CONTENT pass through as given.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// type is only used when the view has no layout params yet; any value other than 1 or
			// 2 gives FrameLayout params.
			params = type == 1 ? new LinearLayout.LayoutParams(width, height)
					: type == 2 ? new RelativeLayout.LayoutParams(width, height) : new FrameLayout.LayoutParams(width, height);
		}
		if (width != 0) {
			params.width = width;
		}
		if (height != 0) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	public static int getWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/********************************* 时间, 验证码, 手机号, 距离 *********************************/

	public static String getTime(String pattern) {
		// Uses the default locale and time zone of the device.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 6位数字短信验证码
	 */
	public static String getCode() {
		// %06d pads short numbers, so 4217 becomes "004217"; the range is 000000 to 999999.
		return String.format("%06d", new Random().nextInt(1000000));
	}

	public static boolean isMobileNO(String phone) {
		// Exactly 11 digits starting with 1; spaces, a "+86" prefix or any other character fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 两点间距离(米)
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine formula on a sphere of radius 6378137 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		// Argument order is longitude before latitude for each point; two identical points give 0.
		return 2 * 6378137 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}

	/**
	 * 现在的孕期 "N周+M天": 注册时的孕周(周:天)加上注册以来的天数
	 */
	public static String getFetationDay(String jointime, String inWeek) {
		try {
			String[] week = inWeek.split(":");
			// Elapsed days are whole days rounded down: registered at "12:3" ten and a half days
			// ago gives 84 + 3 + 10 = 97.
			long days = Long.parseLong(week[0]) * 7 + Long.parseLong(week[1])
					+ (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jointime).getTime())
					/ (24 * 60 * 60 * 1000L);
			// 97 days becomes 97 / 7 = 13 weeks and 97 % 7 = 6 days.
			return days / 7 + "周+" + days % 7 + "天";
		} catch (Exception e) {
			return "";
		}
	}

	/********************************* 播放顺序 *********************************/

	/**
	 * 下一首的位置: 随机模式(2)随机, 其他依次(到末尾回到第一首)
	 */
	public static int nextMusicPosition(int playStyle, int nowplay, int count) {
		// count must be positive; 0 makes either branch throw. Any style other than 2, including
		// 0, steps in order: nowplay 4 of 5 gives 0. Random mode can pick the current song again.
		return playStyle == 2 ? new Random().nextInt(count) : (nowplay + 1) % count;
	}

	/**
	 * 上一首的位置: 随机模式(2)随机, 其他依次(到第一首回到末尾)
	 */
	public static int lastMusicPosition(int playStyle, int nowplay, int count) {
		// Adding count keeps the value non-negative before the remainder: nowplay 0 of 5 gives (0
		// - 1 + 5) % 5 = 4.
		return playStyle == 2 ? new Random().nextInt(count) : (nowplay - 1 + count) % count;
	}
}
