/*
 * Base for Robolectric tests that drive the real screens against an HTTP backend. The backend is
 * started at most once per JVM on a free loopback port, and its base URL is kept in the system
 * property web.ip, which post() reads. Before each test the app's static user and player are
 * cleared. After each test, playback is stopped and the test waits until no Utils worker thread is
 * left, so a late reply cannot run inside the next test. The static helpers build users, launch
 * and follow activities, click, and read back screen text.
 */
package com.telmevia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.sun.net.httpserver.HttpServer;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.LaunchActivity;
import com.telmevia.music.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/**
 * Tests run the app's screens under Robolectric against the backend replacement, started once on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The counter is seeded from System.nanoTime() % 1,000,000, so separate runs are likely to
	 * start at different numbers and fresh registrations don't collide. A seed of 123456 makes the
	 * first phone 13900123457.
	 */
	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@BeforeClass
	public static void startBackend() {
		// Only the first test class starts a server. Port 0 lets the system choose a free port,
		// and the chosen port is read back from the server.
		if (System.getProperty("web.ip") == null) {
			HttpServer server = Backend.start(0);
			System.setProperty("web.ip", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	@Before
	public void resetApp() {
		// Both fields are static app state, so without this reset a user or player from one test
		// would be seen by the next.
		Utils.setUser(null);
		Utils.player = null;
	}

	/** A reply still on its way, or a track still playing, would land in the next test's set-up. */
	@After
	public void finishWork() throws Exception {
		if (Utils.player != null && Utils.player.mediaPlayer != null) {
			Utils.player.stop();
		}
		// Worker threads are recognised by their class name, which begins with the Utils class
		// name followed by "$". Their count must reach zero within waitUntil's 10 s limit.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(Utils.class.getName() + "$")));
	}

	/** Runs the main looper until the condition holds: replies come back from worker threads. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s. The main looper is idled before each check, so replies that worker
		// threads have already posted run first, and even the first check sees them.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Lets pending requests finish and their replies run. */
	public static void settle() throws Exception {
		// Waits a fixed 400 ms with no condition, idling the looper every 10 ms. It is for cases
		// where nothing observable marks the end.
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static String newPhone() {
		return "139" + String.format("%08d", phones.incrementAndGet());
	}

	/** Posts a form to the backend as the app does and returns the reply. */
	public static JSONObject post(String api, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments are read as key, value pairs: only values are URL-encoded, and an odd count
		// throws ArrayIndexOutOfBoundsException on the missing value. ("a", "x y") becomes
		// "a=x+y".
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("web.ip") + "/CelebrityServer/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// The "\\A" delimiter makes the Scanner return the whole body as one token. An HTTP error
		// status makes getInputStream throw instead.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return JSON.parseObject(s.useDelimiter("\\A").next());
		}
	}

	/** A user registered on the backend (password "123456", week 12 day 3). */
	public static UserTable newUser(String nickname) throws Exception {
		JSONObject user = new JSONObject();
		user.put("userlogin", newPhone());
		user.put("phone", user.getString("userlogin"));
		// The password is sent as its MD5, as the login screen sends it; "inWeek" "12:3" means
		// week 12, day 3.
		user.put("userpassword", MD5.Md5("123456"));
		user.put("nickname", nickname);
		user.put("inWeek", "12:3");
		user.put("sex", 2);
		user.put("longitude", "116.40");
		user.put("latitude", "39.90");
		user.put("city", "北京市");
		// The registered user is read from the reply's "list" object.
		return post("user/register", "message", user.toJSONString()).getObject("list", UserTable.class);
	}

	/** Logs a new user in as the login screen leaves it: kept by Utils, and in the chat. */
	public static UserTable loggedIn(String nickname) throws Exception {
		UserTable user = newUser(nickname);
		Utils.setUser(user);
		// The chat account uses the login name both as user name and as password.
		EMClient.getInstance().login(user.getUserlogin(), user.getUserlogin(), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
				throw new AssertionError(error);
			}

			public void onProgress(int progress, String status) {
			}
		});
		return user;
	}

	/** The launch screen after the guide was seen once. */
	public static LaunchActivity launchScreen() {
		// "openFlag" is set to "false" in the "newguide" preferences before the launch screen is
		// built, so it behaves as after the first run.
		RuntimeEnvironment.getApplication().getSharedPreferences("newguide", 0).edit().putString("openFlag", "false").commit();
		return launch(LaunchActivity.class);
	}

	/** The app's start for a logged-in user: the launch screen, the guide seen once, opens the main screen. */
	public static ActivityController<MainActivity> startApp() {
		Intent intent = shadowOf(launchScreen()).getNextStartedActivity();
		// Fails with the received intent when the launch screen started nothing, or something
		// other than MainActivity.
		if (intent == null || !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("the launch screen did not open the main screen: " + intent);
		}
		// Built from the intent actually sent, so any extras the launch screen added reach
		// MainActivity.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls on the same
		// activity walk through its later starts in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// performClick returns false when no listener is set. That becomes a failure naming the
		// view's resource entry.
		if (!v.performClick()) {
			throw new AssertionError("nothing handles the click on " + activity.getResources().getResourceEntryName(id));
		}
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts a screen shows, in layout order. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is INVISIBLE or GONE adds nothing for itself or its children, so a hidden
		// step of a screen reads as "".
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// EditText is a TextView, so typed text is included too. Each text is bracketed and
		// followed by a space, for example "[男宝] [女宝] ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

}
