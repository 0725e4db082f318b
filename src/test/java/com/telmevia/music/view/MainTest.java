/*
 * Robolectric tests of the main screen that drive MainActivity the way a user would: switching
 * bottom tabs, picking a mood, reopening the player, leaving, using the side menu, tapping home
 * rows, the header, the update dialog, the recommended-packet screen and the user centre. Each
 * test sets its state first, through loggedIn or newUser, server requests made with post, rows
 * saved with DbUtils, SharedPreferences or static Utils fields, and only then starts the app.
 * Because start-up work finishes asynchronously, the tests poll with waitUntil or settle before
 * they assert. The private helpers find views, bind list rows, read the queue of started
 * activities and find the showing popup, so the tests can assert on screens without rendering
 * them.
 */
package com.telmevia.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.FriendCache;
import com.telmevia.music.bean.HomeRecord;
import com.telmevia.music.bean.UserChatCache;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.bean.VipRecordCache;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.Player;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.fragment.MainExchangeCentreFragment;
import com.telmevia.music.view.fragment.MainUserCenterFragment;
import com.telmevia.music.view.music.MusicDownloadListActivity;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.user.*;
import com.telmevia.music.view.view.R;
import com.telmevia.music.view.wiki.WikiWeekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** M1–M15, H1–H7, R1–R3, U1–U4: the main screen, its home tab, the recommended packets and the user centre. */
public class MainTest extends AppTestBase {

	/**
	 * Waits until the home list's adapter holds 11 rows. Rows are counted from the header at
	 * position 0, so these are the header and the packets the home screen loads.
	 */
	private static MainActivity loadedMain() throws Exception {
		MainActivity main = startApp().get();
		waitUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() == 11);
		return main;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The row at position (a header counts), bound as the list would bind it. */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row, so each call returns
		// a new view and leaves the list's own children untouched.
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Clicks a bottom tab and lets its fragment transaction run. */
	private static void tab(Activity a, int id) {
		click(a, id);
		// Idling the main looper lets the tab's fragment transaction commit, so the title and the
		// fragment states read next are the new tab's.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity started last (null when none). */
	private static Intent started() {
		// Each call takes one intent off Robolectric's record of started activities, so two starts
		// need two calls and a spent record yields null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> type) {
		Intent intent = started();
		// Mapping a null intent to null makes a missing start fail with a message that names the
		// expected class rather than with a NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	private static void assertStarts(Activity a, int id, Class<?> type) {
		click(a, id);
		assertStarted(type);
	}

	/**
	 * A depth-first search for a TextView whose text equals title exactly. It returns the label's
	 * parent, taken as the clickable menu row, or null when no label matches, which lets a test
	 * assert that an item is absent.
	 */
	private static View menuItem(View root, String title) {
		if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
			return (View) root.getParent();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = menuItem(((ViewGroup) root).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns the content only while the window is showing, so a null result tells a test that
		// the popup has been dismissed.
		return popup.isShowing() ? popup.getContentView() : null;
	}

	private static int icon(Activity a, int id) {
		// The resource id the ImageView's drawable was created from, which the mood test compares
		// with entries of Utils.xinqingSims.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Fragment fragment(MainActivity main, Class<?> type) {
		// Returns the first fragment in the manager that is an instance of type, or null when
		// there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	/** Opens the exchange tab's groups and returns the row of the group asked as question. */
	private static View groupRow(MainActivity main, String question) throws Exception {
		tab(main, R.id.main_music);
		settle();
		// The list is found before anser_center is clicked, so the loop below reads the adapter
		// that this fragment's view sets after the click.
		ListView groups = (ListView) fragment(main, MainExchangeCentreFragment.class).getView().findViewById(R.id.user_list);
		click(main, R.id.anser_center);
		// A one-element array, because the lambda cannot assign a local variable but must hand the
		// matching row back.
		View[] row = new View[1];
		waitUntil(() -> {
			// Rebinds every row on each poll until one row's text contains question. The adapter
			// may still be null or hold stale groups while the request is running.
			for (int i = 0; groups.getAdapter() != null && i < groups.getAdapter().getCount(); i++) {
				if (screenText(row[0] = row(groups, i)).contains(question)) {
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static JSONObject group(String question) throws Exception {
		// Searches the server's full group list for an exact groupName match. It returns that
		// entry's chatGroup object, or null when no group has this name.
		for (Object g : post("user/getAllChatGroup").getJSONArray("list")) {
			if (question.equals(((JSONObject) g).getJSONObject("chatGroup").getString("groupName"))) {
				return ((JSONObject) g).getJSONObject("chatGroup");
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchTitlesAndTopButtons() throws Exception {
		loggedIn("小林");
		MainActivity main = startApp().get();
		assertEquals("胎教音乐", text(main, R.id.top_title));
		assertEquals(View.GONE, main.findViewById(R.id.to_plays).getVisibility());
		// On the home tab the right-hand top button opens UserQuickeningActivity, and the play
		// shortcut stays hidden because nothing has been played.
		assertStarts(main, R.id.top_right, UserQuickeningActivity.class);
		tab(main, R.id.main_music);
		assertEquals("交流", text(main, R.id.top_title));
		assertEquals(main.getResources().getColor(R.color.white), ((TextView) main.findViewById(R.id.main_music)).getCurrentTextColor());
		// The home fragment is hidden, not removed, when another tab is shown, so returning to
		// home shows the same instance again.
		assertTrue(main.getSupportFragmentManager().getFragments().get(0).isHidden());
		assertStarts(main, R.id.top_left, AddQuestionActivity.class);
		assertStarts(main, R.id.top_right, SearchFriendActivity.class);
		tab(main, R.id.main_chat);
		assertEquals("消息", text(main, R.id.top_title));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.top_left).getVisibility());
		assertStarts(main, R.id.top_right, AddToChatActivity.class);
		tab(main, R.id.main_my);
		assertEquals("我", text(main, R.id.top_title));
		// On the me tab the right-hand top button opens the side menu, whose profile row then
		// counts as shown.
		click(main, R.id.top_right);
		assertTrue(menuItem(main.getWindow().getDecorView(), "个人信息").isShown());
		tab(main, R.id.main_home);
		assertEquals("胎教音乐", text(main, R.id.top_title));
		assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
	}

	@Test
	public void moodIsSavedAndShownOnTheHomeTab() throws Exception {
		UserTable user = loggedIn("小周");
		MainActivity main = startApp().get();
		// With no mood saved, the top-left icon is the first mood drawable.
		assertEquals(Utils.xinqingSims[0], icon(main, R.id.top_left));
		// 没选心情时确定只关掉弹框
		click(main, R.id.top_left);
		popup().findViewById(R.id.select_xinq).performClick();
		assertNull(popup());
		assertNull(Utils.getUser().getUserMood());
		click(main, R.id.top_left);
		AdapterView<?> grid = (AdapterView<?>) popup().findViewById(R.id.gridview);
		assertEquals("烦躁", text(row(grid, 2), R.id.week_name));
		// Grid position 2 is the third mood. It is saved as 3, position plus one, and its icon is
		// xinqingSims[2].
		grid.performItemClick(row(grid, 2), 2, 2);
		popup().findViewById(R.id.select_xinq).performClick();
		waitUntil(() -> popup() == null);
		assertEquals(3, (int) Utils.getUser().getUserMood());
		assertEquals(Utils.xinqingSims[2], icon(main, R.id.top_left));
		// A fresh login returns userMood 3, which shows that the choice reached the server and was
		// not only kept locally.
		assertEquals(3, post("user/login", "userlogin", user.getUserlogin(), "password", MD5.Md5("123456")).getJSONObject("list").getIntValue("userMood"));
	}

	@Test
	public void playShortcutReturnsToThePlayer() throws Exception {
		loggedIn("小吴");
		// The static player fields make the main screen think a track is in progress, so its play
		// shortcut has something to reopen.
		Utils.player = new Player(null, RuntimeEnvironment.getApplication(), null, null, null);
		Utils.playWeeks = new Weeks();
		Utils.playWeeks.setWeeksid(12);
		Utils.nowplay = 1;
		// The saved position 7 comes back as nowselect, and activity 2 is passed through
		// unchanged.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("position", 7).putInt("activity", 2).commit();
		MainActivity main = startApp().get();
		click(main, R.id.to_plays);
		Intent intent = started();
		assertEquals(PlayMusicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, (int) JSON.parseObject(intent.getStringExtra("music"), Weeks.class).getWeeksid());
		// postion comes from Utils.nowplay (1), nowselect from the saved position (7), thislast is
		// 1, and activity is 2.
		assertEquals("1 7 1 2", intent.getStringExtra("postion") + " " + intent.getStringExtra("nowselect") + " "
				+ intent.getStringExtra("thislast") + " " + intent.getIntExtra("activity", 0));
	}

	@Test
	public void resumeRefreshesTheFriendGroupAndPurchaseCaches() throws Exception {
		UserTable friend = newUser("阿花");
		UserTable user = loggedIn("小郑");
		post("user/addFriend", "fromid", user.getUserid() + "", "toid", friend.getUserid() + "", "name", "花");
		post("user/addNewsGroup", "userid", user.getUserid() + "", "userphone", user.getUserlogin(), "name", "孕期能喝咖啡吗");
		// Buys packet 8 for nothing, so the purchase cache must hold that packet's name.
		post("user/payCallback", "music_packet_id", "8", "amount", "￥0.0", "userid", user.getUserid() + "");
		DbUtils db = DbUtils.create(startApp().get());
		// The three caches are written after requests that finish at their own pace, so each table
		// is polled until findAll returns a list.
		waitUntil(() -> db.findAll(FriendCache.class) != null && db.findAll(UserChatCache.class) != null
				&& db.findAll(VipRecordCache.class) != null);
		assertTrue(db.findAll(FriendCache.class).get(0).getMessage().contains("阿花"));
		assertTrue(db.findAll(UserChatCache.class).get(0).getMessage().contains("孕期能喝咖啡吗"));
		assertTrue(db.findAll(VipRecordCache.class).get(0).getMessage().contains("海边漫步"));
	}

	@Test
	public void cachedGroupsAreReplacedByTheSameNumberOfOtherGroups() throws Exception {
		UserTable user = loggedIn("小何");
		post("user/addNewsGroup", "userid", user.getUserid() + "", "userphone", user.getUserlogin(), "name", "孕期能吃螃蟹吗");
		// 上次缓存的是已退出的另一个讨论组
		UserChatCache old = new UserChatCache();
		// The cache and the server each hold one group, so only the group's content differs
		// between them.
		old.setMessage("[{\"chatGroup\":{\"groupId\":0,\"groupName\":\"旧的组\",\"token\":\"group0\"}}]");
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		db.save(old);
		startApp();
		// Passes only once the cached row has been overwritten with the server's group.
		waitUntil(() -> db.findAll(UserChatCache.class).get(0).getMessage().contains("孕期能吃螃蟹吗"));
	}

	@Test
	public void aGroupThatCannotBeJoinedIsNotOpened() throws Exception {
		UserTable asker = newUser("问");
		String question = "能喝奶茶吗" + asker.getUserid();
		post("user/addNewsGroup", "userid", asker.getUserid() + "", "userphone", asker.getUserlogin(), "name", question);
		// 保存的用户直接进首页, 没有登录聊天, 加入讨论组失败
		Utils.setUser(newUser("小褚"));
		MainActivity main = startApp().get();
		groupRow(main, question).performClick();
		waitUntil(() -> "加入失败".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertNull(started());
		// The server still counts only the asker, so the failed join added no member.
		assertEquals(1, group(question).getIntValue("userCount"));
	}

	@Test
	public void leavingWhileJoiningAGroupDoesNotCrash() throws Exception {
		UserTable asker = newUser("问");
		String question = "能吃火锅吗" + asker.getUserid();
		post("user/addNewsGroup", "userid", asker.getUserid() + "", "userphone", asker.getUserlogin(), "name", question);
		loggedIn("小蒋");
		ActivityController<MainActivity> c = startApp();
		View row = groupRow(c.get(), question);
		// 加入还没回来时离开
		synchronized (EMClient.class) {
			row.performClick();
			c.pause().stop().destroy();
		}
		settle();
		assertNull(started());
	}

	@Test
	public void doubleBackPressLeaves() throws Exception {
		loggedIn("小冯");
		MainActivity main = startApp().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast, and the second press finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("真的要退出宝呗吗？", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void sideMenuOpensProfileFeedbackChecksForUpdatesAndClearsTheCache() throws Exception {
		loggedIn("小陈");
		View root = loadedMain().getWindow().getDecorView();
		// The location item is not in this menu.
		assertNull(menuItem(root, "开启定位"));
		menuItem(root, "个人信息").performClick();
		assertStarted(UserMessageActivity.class);
		menuItem(root, "意见反馈").performClick();
		assertStarted(FeedbackActivity.class);
		settle();
		// With the installed version code, no update dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		// Lowering the installed version code to 0 makes the server's version count as newer, so
		// the update check offers it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		menuItem(root, "系统更新").performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("发现新版本 1.0\n首个版本", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.update_number));
		File cache = new File(Environment.getExternalStorageDirectory(), "cashmere/Cache/a/1.jpg");
		File other = new File(Environment.getExternalStorageDirectory(), "cashmere/keep.txt");
		File picture = new File(StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), "picture");
		// Creates a file in the app's Cache folder, a file beside that folder and one in the image
		// loader's cache. The && chain fails the test if any one of these steps fails.
		assertTrue(cache.getParentFile().mkdirs() && cache.createNewFile() && other.createNewFile() && picture.createNewFile());
		menuItem(root, "清除缓存").performClick();
		assertEquals("清除缓存完毕！", ShadowToast.getTextOfLatestToast());
		// Clearing removes the whole Cache folder and the image cache file but keeps files
		// elsewhere under the same root.
		assertFalse(cache.getParentFile().exists());
		assertFalse(picture.exists());
		assertTrue(other.exists());
	}

	@Test
	public void homeListsThePacketsCachedFirstAndEachRowPlaysOrDownloads() throws Exception {
		loggedIn("小赵");
		HomeRecord cached = new HomeRecord();
		// A cached home record whose only packet has no music, so that tapping it starts nothing.
		cached.setState(1);
		cached.setMessage("[{\"musicPacketId\":99,\"musicPacketName\":\"旧的包\",\"inWeek\":5}]");
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
		db.save(cached);
		// 没有网络时显示缓存
		ProxySelector real = ProxySelector.getDefault();
		// Every connection goes to port 1 on loopback and is refused, so the app loads as if it
		// had no network and falls back to the cache.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		MainActivity offline;
		try {
			offline = startApp().get();
			waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally, so that the next start and any later test reach the server
			// again.
			ProxySelector.setDefault(real);
		}
		// Position 1 is the first packet, because the header takes position 0.
		View old = row(list(offline), 1);
		assertEquals("旧的包", text(old, R.id.cate_name));
		old.performClick();
		assertEquals("该音乐包下暂无音乐", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		MainActivity main = loadedMain();
		View first = row(list(main), 1);
		assertEquals("1 安心入眠 1 轻柔的钢琴曲，帮助妈妈放松入睡。 频率：1200-2000hz", text(first, R.id.now_page) + " " + text(first, R.id.cate_name)
				+ " " + text(first, R.id.now_week) + " " + text(first, R.id.pactet_message) + " " + text(first, R.id.pinlv));
		List<HomeRecord> saved = db.findAll(HomeRecord.class);
		// The fresh load replaced the cached record, leaving one row that holds the server's
		// packets.
		assertTrue(saved.size() == 1 && saved.get(0).getMessage().contains("晚安宝贝"));
		// Row 8 is packet index 7, which is in week 12.
		View row = row(list(main), 8);
		row.performClick();
		Intent intent = started();
		assertEquals(PlayMusicActivity.class.getName(), intent.getComponent().getClassName());
		Weeks weeks = JSON.parseObject(intent.getStringExtra("music"), Weeks.class);
		assertEquals(12, (int) weeks.getWeeksid());
		assertEquals("海边漫步", weeks.getMusicPackets().get(7).getMusicPacketName());
		// A home row sends postion 0, nowselect as the packet's index (7) and activity 3.
		assertEquals("0 7 3", intent.getStringExtra("postion") + " " + intent.getStringExtra("nowselect") + " " + intent.getIntExtra("activity", 0));
		row.findViewById(R.id.music_item_download).performClick();
		// The download button passes the packet's week, 12, as weekNum.
		assertEquals(12, started().getIntExtra("weekNum", 0));
	}

	@Test
	public void headerShowsTheSummaryAndOpensTheWikiAndAllPackets() throws Exception {
		UserTable user = loggedIn("小孙");
		// Two listen records, which the header counts as two songs.
		for (String packet : new String[] {"1", "3"}) {
			post("user/addListenInto", "message", "{\"userTable\":{\"userid\":" + user.getUserid() + "},\"musicPacket\":{\"musicPacketId\":" + packet + "},\"state\":3}");
		}
		Utils.getUser().setBabyName("豆豆");
		// 两周前注册（12周+3），现在是14周+3
		Utils.getUser().setJointime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 14 * 86400000L)));
		MainActivity main = loadedMain();
		waitUntil(() -> text(main, R.id.user_message).length() > 0 && text(main, R.id.tizhong).endsWith("g"));
		assertEquals("豆豆已经听了14天音乐   一共2首歌", text(main, R.id.user_message));
		// The last field needs a "g" suffix before the polling stops, because the three figures
		// arrive after the summary line.
		assertEquals("179天 2.8cm 43g", text(main, R.id.tianshu) + " " + text(main, R.id.shuangdingjing) + " " + text(main, R.id.tizhong));
		// Each of the three figures opens the wiki screen.
		for (int id : new int[] {R.id.tianshu, R.id.shuangdingjing, R.id.tizhong}) {
			assertStarts(main, id, WikiWeekActivity.class);
		}
		click(main, R.id.to_baike);
		ViewPager weeks = (ViewPager) next(main, WikiWeekActivity.class).findViewById(R.id.vp);
		waitUntil(() -> weeks.getAdapter() != null);
		// The wiki opens on the user's current week, week 14.
		assertEquals("第14周", weeks.getAdapter().getPageTitle(weeks.getCurrentItem()));
		assertStarts(main, R.id.tuijian_title, RecommendMusicListActivity.class);
	}

	@Test
	public void aNewerVersionOnTheServerIsOffered() throws Exception {
		loggedIn("小李");
		loadedMain();
		settle();
		// With the version code the app was built with, no update is offered.
		assertNull(ShadowDialog.getLatestDialog());
		// 装的是比服务器旧的版本
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		loadedMain();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.0\n首个版本", text(dialog.getWindow().getDecorView(), R.id.update_number));
		// The dismiss button closes the dialog without leaving the app.
		dialog.findViewById(R.id.no_tuichu).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void recommendedPacketsOfAChosenWeekPlay() throws Exception {
		loggedIn("小蒋");
		MainActivity main = loadedMain();
		click(main, R.id.tuijian_title);
		RecommendMusicListActivity rec = next(main, RecommendMusicListActivity.class);
		ListView packets = (ListView) rec.findViewById(R.id.music_list);
		waitUntil(() -> packets.getAdapter() != null);
		// The screen opens on week 1 with its two packets.
		assertEquals("全部音乐包 1", text(rec, R.id.top_title) + " " + text(rec, R.id.pactet_name));
		assertTrue(text(rec, R.id.pactet_message).startsWith("第1周："));
		assertEquals(2, packets.getAdapter().getCount());
		assertEquals("频率  800-1600hz", text(row(packets, 1), R.id.music_pinlv));
		click(rec, R.id.pactet_name_iv);
		// Grid position 11 is week 12. Choosing it closes the popup and reloads the list with that
		// week's single packet.
		row((AdapterView<?>) popup().findViewById(R.id.gridview), 11).performClick();
		assertNull(popup());
		waitUntil(() -> "12".equals(text(rec, R.id.pactet_name)) && packets.getAdapter().getCount() == 1);
		View row = row(packets, 0);
		assertEquals("海边漫步", text(row, R.id.music_name));
		row.performClick();
		Intent intent = started();
		assertEquals(PlayMusicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, (int) JSON.parseObject(intent.getStringExtra("music"), Weeks.class).getWeeksid());
		// A packet played from this screen sends activity 2.
		assertEquals(2, intent.getIntExtra("activity", 0));
		click(rec, R.id.pactet_name_iv);
		// Position 4, which is week 5, has no packets, so the list empties.
		row((AdapterView<?>) popup().findViewById(R.id.gridview), 4).performClick();
		waitUntil(() -> packets.getAdapter().getCount() == 0);
		click(rec, R.id.pactet_name_iv);
		// re_xuanz closes the week popup without choosing a week.
		popup().findViewById(R.id.re_xuanz).performClick();
		assertNull(popup());
		click(rec, R.id.top_back);
		assertTrue(rec.isFinishing());
	}

	@Test
	public void userCentreShowsProfileRecordsAndUpdates() throws Exception {
		UserTable friend = newUser("阿美");
		UserTable user = loggedIn("小韩");
		Utils.getUser().setSginature("每天听音乐");
		post("user/addFriend", "fromid", user.getUserid() + "", "toid", friend.getUserid() + "", "name", "美");
		// A friend's post makes the user centre announce news.
		post("news/addBabeGroup", "message", "{\"userTable\":{\"userid\":" + friend.getUserid() + "},\"newsContent\":\"今天去产检\"}");
		UserRecourd record = new UserRecourd();
		// A record dated today with state 1, which the list shows as a fetal movement record.
		record.setState(1);
		record.setAddTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		record.setMessage("{\"times\":\"9\",\"fenzhong\":\"05\",\"endTime\":\"10\",\"counts\":\"6\"}");
		DbUtils.create(RuntimeEnvironment.getApplication()).save(record);
		ActivityController<MainActivity> c = startApp();
		MainActivity main = c.get();
		tab(main, R.id.main_my);
		assertEquals("小韩 每天听音乐", text(main, R.id.user_name) + " " + text(main, R.id.user_nick));
		ListView records = (ListView) main.findViewById(R.id.jilu_list);
		assertEquals(1, records.getAdapter().getCount());
		assertEquals("胎动记录", text(row(records, 0), R.id.jilu_type));
		waitUntil(() -> "最近有更新".equals(text(main, R.id.go_bbq)));
		// 离开后再回来, 没有新的通知
		c.pause().resume();
		settle();
		assertEquals("", text(main, R.id.go_bbq));
		assertStarts(main, R.id.user_image, UserMessageActivity.class);
		assertStarts(main, R.id.user_friend, UserFriendListActivity.class);
		assertStarts(main, R.id.my_song_menu, UserSongMenuListActivity.class);
		assertStarts(main, R.id.my_collect, UserCollectListActivity.class);
		assertStarts(main, R.id.goto_bbq, BabeCircleActivity.class);
		assertStarts(main, R.id.chengzhang, GrowthRecordAcvitivy.class);
		// 视图重建, 实例保留
		Fragment centre = fragment(main, MainUserCenterFragment.class);
		// Detaching and attaching rebuilds the fragment's view while keeping the instance, and the
		// records list must still be filled.
		main.getSupportFragmentManager().beginTransaction().detach(centre).attach(centre).commitNow();
		assertEquals(1, ((ListView) main.findViewById(R.id.jilu_list)).getAdapter().getCount());
	}
}
