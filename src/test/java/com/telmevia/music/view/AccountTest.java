package com.telmevia.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.byl.datepicker.wheelview.WheelView;
import com.hyphenate.chat.EMClient;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.service.LocationService;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A1–A9, M16, L4: log in, register, reset the password, log out, the location. */
public class AccountTest extends AppTestBase {

	/** The phone's SMS inbox, newest first, as the telephony provider answers the app's query. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Bodies are kept in the order they arrived. A new provider is created for each test by
		 * setUpInbox, so the inbox starts empty.
		 */
		private final List<String> bodies = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * The uri, projection, selection, arguments and sort order are all ignored. Every query
		 * gets all bodies in a single "body" column, newest first.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (int i = bodies.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { bodies.get(i) });
			}
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(values.getAsString("body"));
			// notifyChange tells observers registered on this uri. Screens that read codes from
			// the inbox react only through this notification.
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUpInbox() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	@After
	public void clearSettings() {
		System.clearProperty("umeng.profile");
		System.clearProperty("amap.location");
	}

	/** An SMS arrives. */
	private static void sms(String body) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		// Observer callbacks run on the main looper, so it is idled here before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags the wheel up until the item is chosen. */
	private static void spin(Activity activity, int id, int item) {
		WheelView wheel = (WheelView) activity.findViewById(id);
		float y = 0;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
		while (wheel.getCurrentItem() != item) {
			// Each move drags 5 px further up than the last, until the wheel reports the wanted
			// item. The final UP event is sent at the last position.
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y -= 5, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks and waits for the toast. */
	private static void clickForToast(Activity activity, int id, final String toast) throws Exception {
		// The toast record is reset first, so a toast from an earlier click can't satisfy the
		// wait. A toast that never appears fails after 10 s.
		ShadowToast.reset();
		click(activity, id);
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for a code for the phone and waits for the countdown; returns the code the SMS carries. */
	private static String getCode(Activity activity, int phoneId, String phone) throws Exception {
		type(activity, phoneId, phone);
		click(activity, R.id.get_yanzheng);
		// The button's countdown text, such as "59秒重新获取", shows that the request went out.
		// settle() then lets the reply be stored, before the private field nowcode is read.
		waitUntil(() -> text(activity, R.id.get_yanzheng).matches("\\d+秒重新获取"));
		settle();
		return ReflectionHelpers.getField(activity, "nowcode");
	}

	private static UserLoginActivity loginScreen() {
		LaunchActivity launch = launchScreen();
		click(launch, R.id.to_login);
		return next(launch, UserLoginActivity.class);
	}

	private static RegisterActivity registerScreen() {
		LaunchActivity launch = launchScreen();
		click(launch, R.id.to_register);
		return next(launch, RegisterActivity.class);
	}

	private static ModifyPasswdActivity resetScreen(UserLoginActivity login) {
		click(login, R.id.activity_user_login_modifypasswd);
		return next(login, ModifyPasswdActivity.class);
	}

	/** The user as the backend now holds it. */
	private static JSONObject stored(String userlogin, String password) throws Exception {
		// Logging in through the backend both proves the password works and returns the stored
		// user as the "list" object.
		return post("user/login", "userlogin", userlogin, "password", MD5.Md5(password)).getJSONObject("list");
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		UserTable user = newUser("小安");
		RuntimeEnvironment.getApplication().getSharedPreferences("newguide", 0).edit().putString("openFlag", "false").commit();
		// A controller is kept instead of using launchScreen(), so the launch screen can be paused
		// and resumed after login.
		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
		click(launch.get(), R.id.to_login);
		UserLoginActivity login = next(launch.get(), UserLoginActivity.class);
		type(login, R.id.user_name, user.getUserlogin());
		type(login, R.id.user_password, "123456");
		clickForToast(login, R.id.to_login, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(user.getUserid(), Utils.getUser().getUserid());
		SharedPreferences prefs = login.getSharedPreferences("user", 0);
		assertEquals(user.getUserid(), JSONObject.parseObject(prefs.getString("userMessage", null)).getInteger("userid"));
		assertEquals(user.getUserlogin(), prefs.getString("username", null));
		// Account and user are kept in preferences, but the password never is.
		assertNull(prefs.getString("password", null));
		assertEquals(user.getUserlogin(), EMClient.getInstance().getCurrentUser());
		// Returning to the launch screen after a login makes it finish and start MainActivity,
		// which next() checks.
		launch.pause().resume();
		assertTrue(launch.get().isFinishing());
		next(launch.get(), MainActivity.class);
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		UserLoginActivity login = loginScreen();
		clickForToast(login, R.id.to_login, "请输入帐号");
		type(login, R.id.user_name, newUser("小错").getUserlogin());
		clickForToast(login, R.id.to_login, "请输入密码");
		type(login, R.id.user_password, "654321");
		clickForToast(login, R.id.to_login, "用户名或密码错误");
		assertTrue(!login.isFinishing());
		assertNull(Utils.getUser());
	}

	@Test
	public void logInWithQqWeChatOrSina() throws Exception {
		UserLoginActivity login = loginScreen();
		click(login, R.id.login_weixin);
		settle();
		// Without umeng.profile set, tapping WeChat starts no screen and logs nobody in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(Utils.getUser());
		String openid = "qq" + newPhone();
		System.setProperty("umeng.profile", "{\"screen_name\":\"企鹅妈妈\",\"city\":\"深圳\",\"province\":\"广东\",\"openid\":\"" + openid
				+ "\",\"gender\":\"女\",\"profile_image_url\":\"http://127.0.0.1/a.png\"}");
		clickForToast(login, R.id.login_qq, "登录成功");
		next(login, TwinkleActivity.class);
		assertTrue(login.isFinishing());
		UserTable user = Utils.getUser();
		assertEquals("企鹅妈妈", user.getNickname());
		// The state differs by provider: after QQ it is 8 here, and after Sina it is 7.
		assertEquals(8, (int) user.getState());
		assertEquals(openid, user.getWeChatAppId());
		// For a social login, both the login name and the chat account are the user id as text.
		assertEquals(user.getUserid() + "", user.getUserlogin());
		assertEquals(user.getUserid() + "", EMClient.getInstance().getCurrentUser());
		// 资料里没有性别
		System.setProperty("umeng.profile", "{\"screen_name\":\"微博妈妈\",\"openid\":\"wb" + openid + "\"}");
		clickForToast(loginScreen(), R.id.login_sina, "登录成功");
		assertEquals(7, (int) Utils.getUser().getState());
		// A profile without gender still ends with sex 2.
		assertEquals(2, (int) Utils.getUser().getSex());
	}

	@Test
	public void loginOpensForgotPasswordAndRegister() {
		UserLoginActivity login = loginScreen();
		type(login, R.id.user_password, "secret");
		resetScreen(login);
		// Opening the reset screen empties the password field of the login screen.
		assertEquals("", text(login, R.id.user_password));
		click(login, R.id.to_register);
		next(login, RegisterActivity.class);
	}

	@Test
	public void getARegistrationCode() throws Exception {
		RegisterActivity register = registerScreen();
		String code = getCode(register, R.id.user_phone, newPhone());
		assertTrue(code.matches("\\d{6}"));
		assertTrue(text(register, R.id.get_yanzheng).matches("\\d+秒重新获取"));
		click(register, R.id.get_yanzheng);
		// A second tap during the countdown keeps the same code, so no new code replaced it.
		assertEquals(code, ReflectionHelpers.getField(register, "nowcode"));
		// Idling 61 s of looper time ends the 60-second countdown and restores the button text,
		// and then a tap starts a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", text(register, R.id.get_yanzheng));
		click(register, R.id.get_yanzheng);
		waitUntil(() -> text(register, R.id.get_yanzheng).matches("\\d+秒重新获取"));
	}

	@Test
	public void registrationCodeRefusesEmptyMalformedAndTakenPhones() throws Exception {
		RegisterActivity register = registerScreen();
		clickForToast(register, R.id.get_yanzheng, "请输入手机号码");
		type(register, R.id.user_phone, "12345");
		clickForToast(register, R.id.get_yanzheng, "手机号码格式不正确");
		type(register, R.id.user_phone, newUser("小占").getPhone());
		clickForToast(register, R.id.get_yanzheng, "该手机号已注册");
		assertEquals("获取验证码", text(register, R.id.get_yanzheng));
	}

	@Test
	public void theCodeIsReadFromTheSmsInbox() throws Exception {
		RegisterActivity register = registerScreen();
		sms("您的验证码是583920，请勿告诉他人。");
		// The six digits are taken out of the message body and written into the code field without
		// any typing.
		assertEquals("583920", text(register, R.id.yanzheng));
	}

	@Test
	public void closedCodeScreensNoLongerReadTheInbox() throws Exception {
		LaunchActivity launch = launchScreen();
		click(launch, R.id.to_register);
		// Controllers are kept so both code screens can be destroyed. After destroy, a new SMS
		// must leave both fields empty.
		ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
		UserLoginActivity login = loginScreen();
		click(login, R.id.activity_user_login_modifypasswd);
		ActivityController<ModifyPasswdActivity> reset = Robolectric.buildActivity(ModifyPasswdActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		register.pause().stop().destroy();
		reset.pause().stop().destroy();
		sms("您的验证码是583920，请勿告诉他人。");
		assertEquals("", text(register.get(), R.id.yanzheng) + text(reset.get(), R.id.yanzheng));
	}

	@Test
	public void registerInFourStepsThenLogIn() throws Exception {
		// The location reading is set and LocationService created before registration, so the
		// stored city and coordinates come from it.
		System.setProperty("amap.location", "{\"latitude\":30.25,\"longitude\":120.16,\"province\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"西湖区\",\"address\":\"文三路1号\"}");
		Robolectric.buildService(LocationService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		RegisterActivity register = registerScreen();
		String phone = newPhone();
		// The code comes from an incoming SMS, so the code field is filled by the inbox observer,
		// not by typing.
		sms("您的验证码是" + getCode(register, R.id.user_phone, phone) + "，请勿告诉他人。");
		type(register, R.id.user_password, "abc123");
		type(register, R.id.user_yaoqing, "INV42");
		click(register, R.id.to_register);
		assertEquals("[男宝] [女宝] ", screenText(register.findViewById(R.id.select_sex)));
		click(register, R.id.sex_nv);
		click(register, R.id.next_step);
		assertEquals("", screenText(register.findViewById(R.id.select_sex)));
		type(register, R.id.baby_name, "豆豆");
		click(register, R.id.submit_baby_name);
		assertEquals("", screenText(register.findViewById(R.id.add_baby_name)));
		assertEquals(View.VISIBLE, register.findViewById(R.id.select_week).getVisibility());
		// Wheel items count from 0: item 11 with item 2 is stored as inWeek "12:3".
		spin(register, R.id.week, 11);
		spin(register, R.id.day, 2);
		clickForToast(register, R.id.submit_select_week, "注册成功");
		next(register, TwinkleActivity.class);
		assertTrue(register.isFinishing());
		assertEquals(phone, EMClient.getInstance().getCurrentUser());
		assertNull(register.getSharedPreferences("user", 0).getString("password", null));
		JSONObject user = stored(phone, "abc123");
		assertEquals(Utils.getUser().getUserid(), user.getInteger("userid"));
		assertEquals("12:3", user.getString("inWeek"));
		assertEquals("豆豆", user.getString("babyName"));
		assertEquals("INV42", user.getString("fromInviteCode"));
		assertEquals(2, (int) user.getInteger("sex"));
		assertEquals("杭州市", user.getString("city"));
		assertEquals("30.25", user.getString("latitude"));
	}

	@Test
	public void registerChecksEachFieldOfTheFirstStep() throws Exception {
		RegisterActivity register = registerScreen();
		clickForToast(register, R.id.to_register, "请输入手机号码");
		type(register, R.id.user_phone, "2345");
		clickForToast(register, R.id.to_register, "手机号码格式不正确");
		String code = getCode(register, R.id.user_phone, newPhone());
		clickForToast(register, R.id.to_register, "请输入验证码");
		// A wrong code is chosen that can never equal the real one: "111111" only when the real
		// code is "000000".
		type(register, R.id.yanzheng, code.equals("000000") ? "111111" : "000000");
		clickForToast(register, R.id.to_register, "验证码不正确，请重新输入");
		type(register, R.id.yanzheng, code);
		clickForToast(register, R.id.to_register, "请输入密码");
		// When the first step fails at the password check, the sex step is never shown.
		assertEquals(View.GONE, register.findViewById(R.id.select_sex).getVisibility());
	}

	@Test
	public void getAResetCode() throws Exception {
		ModifyPasswdActivity reset = resetScreen(loginScreen());
		assertEquals("修改密码", text(reset, R.id.top_title));
		assertTrue(getCode(reset, R.id.user_name, newUser("小忘").getPhone()).matches("\\d{6}"));
	}

	@Test
	public void resetCodeRefusesEmptyMalformedAndUnknownPhones() throws Exception {
		ModifyPasswdActivity reset = resetScreen(loginScreen());
		clickForToast(reset, R.id.get_yanzheng, "请输入手机号码");
		type(reset, R.id.user_name, "1390");
		clickForToast(reset, R.id.get_yanzheng, "手机号码格式不正确");
		type(reset, R.id.user_name, newPhone());
		clickForToast(reset, R.id.get_yanzheng, "手机号尚未注册");
		assertEquals("获取验证码", text(reset, R.id.get_yanzheng));
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() throws Exception {
		UserTable user = newUser("小改");
		UserLoginActivity login = loginScreen();
		ModifyPasswdActivity reset = resetScreen(login);
		sms("您的验证码是" + getCode(reset, R.id.user_name, user.getPhone()) + "，请勿告诉他人。");
		type(reset, R.id.user_password, "newpass");
		clickForToast(reset, R.id.to_login, "修改成功");
		assertTrue(reset.isFinishing());
		type(login, R.id.user_name, user.getPhone());
		type(login, R.id.user_password, "newpass");
		clickForToast(login, R.id.to_login, "登录成功");
		assertEquals(user.getUserid(), Utils.getUser().getUserid());
	}

	@Test
	public void resetChecksItsFields() throws Exception {
		ModifyPasswdActivity reset = resetScreen(loginScreen());
		clickForToast(reset, R.id.to_login, "请输入手机号");
		UserTable user = newUser("小查");
		type(reset, R.id.user_name, user.getPhone());
		clickForToast(reset, R.id.to_login, "请输入密码");
		type(reset, R.id.user_password, "newpass");
		// 没有获取验证码
		clickForToast(reset, R.id.to_login, "验证码不正确，请重新输入");
		type(reset, R.id.yanzheng, "000000");
		clickForToast(reset, R.id.to_login, "验证码不正确，请重新输入");
		assertTrue(!reset.isFinishing());
		// The stored password is unchanged, because the old one still logs in.
		assertEquals(user.getUserid(), stored(user.getPhone(), "123456").getInteger("userid"));
		click(reset, R.id.top_back);
		assertTrue(reset.isFinishing());
	}

	/** The side-menu item with this title. */
	private static View menuItem(View view, String title) {
		if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
			// The parent of the matching TextView is returned, because the row is the view that
			// takes the click. The tree is searched depth-first, and the first match wins.
			return (View) view.getParent();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = menuItem(((ViewGroup) view).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void logOutFromTheSideMenu() throws Exception {
		loggedIn("小退");
		MainActivity main = startApp().get();
		menuItem(main.getWindow().getDecorView(), "退出登录").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the dialog and changes nothing else. Only confirm logs out, clears the
		// "userMessage" preference and opens the launch screen.
		dialog.findViewById(R.id.no_tuichu).performClick();
		assertTrue(!dialog.isShowing() && !main.isFinishing() && Utils.getUser() != null);
		menuItem(main.getWindow().getDecorView(), "退出登录").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding_tuichu).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertNull(Utils.getUser());
		assertNull(main.getSharedPreferences("user", 0).getString("userMessage", null));
		LaunchActivity launch = next(main, LaunchActivity.class);
		assertTrue(!launch.isFinishing());
	}

	@Test
	public void locationServiceUpdatesTheLoggedInUser() throws Exception {
		UserTable user = loggedIn("小位");
		System.setProperty("amap.location", "{\"latitude\":31.23,\"longitude\":121.47,\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\",\"address\":\"南京东路2号\"}");
		Robolectric.buildService(LocationService.class).create();
		// The location reaches the user asynchronously, so the test waits for the district before
		// checking the city, the preferences and the backend.
		waitUntil(() -> "黄浦区".equals(Utils.getUser().getZone()));
		assertEquals("上海市", LocationService.getCity());
		assertEquals("121.47", RuntimeEnvironment.getApplication().getSharedPreferences("city", 0).getString("lng", null));
		JSONObject stored = stored(user.getUserlogin(), "123456");
		assertEquals("南京东路2号", stored.getString("address"));
		assertEquals("31.23", stored.getString("latitude"));
	}
}
