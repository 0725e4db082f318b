/*
 * Robolectric tests of music playback, downloads and the user's playlists. Tapping a packet opens
 * PlayMusicActivity, which starts PlayService. Robolectric only records that start, so
 * runPlayService runs the service by hand before playback is checked. The tests share static
 * state: Utils.player and Utils.nowPlayUrl, DownloadService's download manager and the default
 * ProxySelector. resetMusic puts these back before each test. Servers built from HttpServer or a
 * bare ServerSocket answer or hold the app's requests, so refusal, delay and failure paths can be
 * reached.
 */
package com.telmevia.music.view.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.HttpHandler.State;
import com.sun.net.httpserver.HttpServer;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.service.PlayService;
import com.telmevia.music.ui.MusicControl;
import com.telmevia.music.utils.Player;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.MainActivity;
import com.telmevia.music.view.download.DownloadListActivity;
import com.telmevia.music.view.download.DownloadManager;
import com.telmevia.music.view.download.DownloadService;
import com.telmevia.music.view.fragment.MainMusicListFragment;
import com.telmevia.music.view.user.UserSongMenuListActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.Web;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

/** P1–P7, D1–D6, O1, O2, S9, S10: the player, its service, downloads and my playlists. */
public class MusicTest extends AppTestBase {

	/** Where the download page puts a packet's music files. */
	static File musicDir() {
		// Music files are saved here under their server file names, such as 4.wav.
		return new File(Environment.getExternalStorageDirectory(), "com.telmevia.music.view/music/music");
	}

	@Before
	public void resetMusic() throws Exception {
		// Resets the static play mode, because an earlier test may have left it cycled. Code 1 is
		// the mode whose icon is main_allloop.
		PlayMusicActivity.playStyleCode = 1;
		// Every source reports one hour of duration and no preparation delay, so tracks never end
		// by themselves. Only invokeCompletionListener ends a track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The manager is kept in a static field of DownloadService. Clearing it makes each test
		// build a new manager instead of seeing downloads left by an earlier test.
		Field manager = DownloadService.class.getDeclaredField("downloadManager");
		manager.setAccessible(true);
		manager.set(null, null);
		ProxySelector.setDefault(DIRECT);
	}

	/**
	 * Captured when the class loads, before any test replaces the default, so that tests can
	 * restore direct connections.
	 */
	static final ProxySelector DIRECT = ProxySelector.getDefault();

	/** From now on the app's requests go through a proxy that answers each with code and body. */
	static HttpServer answerAll(int code, String body) throws Exception {
		// Binds loopback on port 0, so the system picks a free port, and accepts every path.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(code, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// With every request sent to this server as a proxy, it answers whatever host the app asks
		// for. Callers must stop it and restore DIRECT themselves.
		ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
		return server;
	}

	/** MainActivity's home list: the row of the packet at index. */
	static View homeRow(MainActivity main, int index) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Packet index maps to list position index + 1, because the header sits at position 0. The
		// count must exceed that position before the row exists.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > index + 1);
		return list.getAdapter().getView(index + 1, null, list);
	}

	/** Taps the home row of the packet at index: the player opens and its service plays. */
	static PlayMusicActivity playFromHome(int index) throws Exception {
		MainActivity main = startApp().get();
		homeRow(main, index).performClick();
		PlayMusicActivity play = next(main, PlayMusicActivity.class);
		runPlayService();
		return play;
	}

	/** Runs PlayService with the intent last started for it, as Android would. */
	static void runPlayService() throws Exception {
		Intent intent = null;
		// Drains every recorded service start and keeps the last one for PlayService, so earlier
		// starts from previous taps are dropped.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			if (PlayService.class.getName().equals(i.getAction())) {
				intent = i;
			}
		}
		assertNotNull("PlayService started", intent);
		// Flags 0 and start id 1 deliver the intent the way a first start would, and settle lets
		// playback begin.
		Robolectric.buildService(PlayService.class, intent).create().startCommand(0, 1);
		settle();
	}

	/** The media player under the Vitamio stand-in of Utils.player. */
	static ShadowMediaPlayer media() throws Exception {
		// Reads the private player field of the Vitamio MediaPlayer held by Utils.player. Its
		// shadow gives tests the data source and a way to fire completion.
		Field f = io.vov.vitamio.MediaPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return shadowOf((android.media.MediaPlayer) f.get(Utils.player.mediaPlayer));
	}

	/** Timer threads still running: each Player has one for its progress bar. */
	static long timers() {
		// java.util.Timer names its threads Timer-N, so this count rises and falls as players
		// create and cancel their timers.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static void assertPlaying(String file) throws Exception {
		// Checks three things: the URL the app records, the source the platform player actually
		// received, and the playing state.
		assertEquals(Web.imageUrl + file, Utils.nowPlayUrl);
		assertEquals(DataSource.toDataSource(Utils.nowPlayUrl), media().getDataSource());
		assertTrue(Utils.player.isPlaying());
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String title(Activity a) {
		return text(a, R.id.music_title);
	}

	static int shown(Object root, int id) {
		// Takes either an activity or a view, so a whole screen and a single row share one helper.
		return (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id)).getVisibility();
	}

	static void pay(UserTable me, int packet) throws Exception {
		post("user/payCallback", "music_packet_id", "" + packet, "amount", "￥0.0", "userid", "" + me.getUserid());
	}

	static String records(UserTable me, int state) throws Exception {
		// A page size of 99 fetches all records at once. In these tests state 3 holds listens and
		// state 1 holds purchases.
		return post("user/getUserRecords", "userid", "" + me.getUserid(), "state", "" + state, "nowpage", "1", "pagesize", "99").getString("list");
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static int rows(ListView list) {
		// The wrapped adapter's count leaves out the list's header and footer views, so it counts
		// only data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type removes the active network. Any other type installs a connected network
		// of that type.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void playsTheChosenPacketThroughPlayServiceAndRecordsTheListen() throws Exception {
		UserTable me = loggedIn("听歌妈妈");
		PlayMusicActivity play = playFromHome(2);
		// Home index 2 is the 温柔弦乐 packet, whose first track is 6.wav.
		assertEquals("温柔弦乐-01", title(play));
		assertEquals("小提琴", text(play, R.id.music_author));
		assertPlaying("music/6.wav");
		// Playing a packet adds a listen record on the server.
		assertTrue(records(me, 3).contains("温柔弦乐"));
		// P6: the packet's text, then the week's page
		assertEquals("小提琴和大提琴的温暖旋律。", text(play, R.id.playmusic_viewpager_message));
		// The second area shows the week's page, loaded into the WebView as data.
		assertTrue(shadowOf((WebView) play.findViewById(R.id.music_page_message)).getLastLoadDataWithBaseURL().data.contains("第2周"));
		click(play, R.id.dian2);
		assertEquals(1, ((ViewPager) play.findViewById(R.id.vPager)).getCurrentItem());
	}

	@Test
	public void pausesResumesAndMovesToTheNextAndPreviousTrack() throws Exception {
		loggedIn("听歌妈妈");
		PlayMusicActivity play = playFromHome(0);
		click(play, R.id.play_or_stop);
		assertFalse(Utils.player.isPlaying());
		click(play, R.id.play_or_stop);
		assertTrue(Utils.player.isPlaying());
		Player first = Utils.player;
		long timers = timers();
		click(play, R.id.play_next);
		// Moving on releases the old player's media player at once, before the service builds the
		// next one.
		assertNull(first.mediaPlayer);
		runPlayService();
		// the stopped player's progress timer ends; the new player's runs
		waitUntil(() -> timers() == timers);
		assertEquals("安心入眠-02", title(play));
		assertPlaying("music/2.wav");
		click(play, R.id.play_last);
		// Going back from the first track wraps to the packet's last track, 3.wav.
		runPlayService();
		assertPlaying("music/1.wav");
		click(play, R.id.play_last);
		runPlayService();
		assertEquals("安心入眠-03", title(play));
		assertPlaying("music/3.wav");
				// Opening the home list again replaces the current packet and its track.
				assertEquals("温柔弦乐-01", title(playFromHome(2)));
		assertPlaying("music/6.wav");
	}

	@Test
	public void thePlayModeDecidesWhatFollowsTheEndOfATrack() throws Exception {
		loggedIn("听歌妈妈");
		PlayMusicActivity play = playFromHome(0);
		ImageView styles = (ImageView) play.findViewById(R.id.play_styles);
		assertEquals(R.drawable.main_allloop, shadowOf(styles.getDrawable()).getCreatedFromResId());
		// In sequential mode a finished track moves to the next, from 01 to 02.
		media().invokeCompletionListener();
		runPlayService();
		assertEquals("安心入眠-02", title(play));
		assertPlaying("music/2.wav");
		click(play, R.id.play_styles);
		assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
		Player before = Utils.player;
		media().invokeCompletionListener();
		runPlayService();
		// Shuffle builds a new Player. Its title may be any of the packet's three tracks, so only
		// the pattern is checked.
		assertNotSame(before, Utils.player);
		assertTrue(title(play).matches("安心入眠-0[123]"));
		click(play, R.id.play_styles);
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		String url = Utils.nowPlayUrl;
		String shown = title(play);
		media().invokeCompletionListener();
		runPlayService();
		assertEquals(shown, title(play));
		// Single-track loop restarts the same URL and keeps the title.
		assertPlaying(url.substring(Web.imageUrl.length()));
		click(play, R.id.play_styles);
		assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());
		// A fourth press returns to sequential mode and its icon.
		assertEquals(R.drawable.main_allloop, shadowOf(styles.getDrawable()).getCreatedFromResId());
	}

	/** The player screen that from started last, run as Android would, with its service. */
	static ActivityController<PlayMusicActivity> player(Activity from) throws Exception {
		// setup runs the activity from create through resume, using the intent that from started.
		// The service it started is then run.
		ActivityController<PlayMusicActivity> play = Robolectric.buildActivity(PlayMusicActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		runPlayService();
		return play;
	}

	@Test
	public void theMainScreenReopensThePlayerAtThePausedTrack() throws Exception {
		loggedIn("听歌妈妈");
		MainActivity main = startApp().get();
		homeRow(main, 0).performClick();
		ActivityController<PlayMusicActivity> first = player(main);
		click(first.get(), R.id.play_next);
		runPlayService();
		click(first.get(), R.id.play_or_stop);
		// The player screen is paused and stopped, so to_plays must open a new screen that keeps
		// the paused track.
		first.pause().stop();
		click(main, R.id.to_plays);
		PlayMusicActivity play = next(main, PlayMusicActivity.class);
		runPlayService();
		assertEquals("安心入眠-02", title(play));
		assertPlaying("music/2.wav");
	}

	@Test
	public void choosesAnotherPacketFromTheListPopup() throws Exception {
		UserTable me = loggedIn("听歌妈妈");
		MainActivity main = startApp().get();
		homeRow(main, 0).performClick();
		ActivityController<PlayMusicActivity> screen = player(main);
		PlayMusicActivity play = screen.get();
		click(play, R.id.other_list);
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.music_list);
		// The popup lists all ten packets.
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(row(list, 2), 2, 2);
		runPlayService();
		assertEquals("温柔弦乐-01", title(play));
		assertPlaying("music/6.wav");
		assertTrue(records(me, 3).contains("温柔弦乐"));
		// back on the screen, a packet of the week that plays
		screen.pause().resume();
		click(play, R.id.other_list);
		list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.music_list);
		list.performItemClick(row(list, 1), 1, 1);
		runPlayService();
		assertEquals("清晨鸟鸣-01", title(play));
		assertPlaying("music/4.wav");
	}

	/** The download page as the home list's download button opens it. */
	static MusicDownloadListActivity downloadPage() throws Exception {
		MainActivity main = startApp().get();
		homeRow(main, 0).findViewById(R.id.music_item_download).performClick();
		MusicDownloadListActivity down = next(main, MusicDownloadListActivity.class);
		// The page hides its loading layout once the packet list has arrived.
		waitUntil(() -> shown(down, R.id.loading_layout) == View.GONE);
		return down;
	}

	static String strip(Activity down) {
		String s = "";
		// Joins the five week labels with spaces, giving a string such as "1 2 3 4 6".
		for (int id : new int[] { R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5 }) {
			s += text(down, id) + " ";
		}
		return s.trim();
	}

	@Test
	public void theDownloadPageListsEveryPacketWithItsStateAndJumpsToAWeek() throws Exception {
		UserTable me = loggedIn("下载妈妈");
		pay(me, 8);
		PlayMusicActivity play = playFromHome(0);
		click(play, R.id.top_right);
		MusicDownloadListActivity down = next(play, MusicDownloadListActivity.class);
		ListView list = (ListView) down.findViewById(R.id.user_list);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("安心入眠", text(row(list, 0), R.id.week_title));
		// Packets not bought show the buy button.
		assertEquals(View.VISIBLE, shown(row(list, 0), R.id.down_now));
		View bought = row(list, 7);
		assertEquals("海边漫步", text(bought, R.id.week_title));
		// Packet 8 has been bought, so its row shows progress instead of the button.
		assertEquals(View.GONE, shown(bought, R.id.down_now));
		assertEquals(View.VISIBLE, shown(bought, R.id.progressBar));
		assertEquals("1 2 3 4 6", strip(down));
		// D2: week 12 in the popup
		click(down, R.id.select_week);
		GridView weeks = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		// Grid position 11 is week 12. The strip moves to that week and the list selects packet
		// 8's row, position 7.
		weeks.getAdapter().getView(11, null, weeks).performClick();
		assertEquals("12 16 20", strip(down));
		assertEquals(7, list.getSelectedItemPosition());
		weeks.getAdapter().getView(4, null, weeks).performClick();
		// Position 4 leaves the strip as it is, so a week inside the current strip does not shift
		// it.
		assertEquals("12 16 20", strip(down));
		// D4
		click(down, R.id.top_right);
		next(down, UserSongMenuListActivity.class);
		// a server with no packets
		HttpServer none = answerAll(200, "{\"state\":\"success\",\"list\":[]}");
		click(play, R.id.top_right);
		MusicDownloadListActivity empty = next(play, MusicDownloadListActivity.class);
		waitUntil(() -> shown(empty, R.id.loading_layout) == View.GONE);
		ListView emptyList = (ListView) empty.findViewById(R.id.user_list);
		assertEquals(0, emptyList.getAdapter().getCount());
		// Stops the server, then restores direct connections for the rest of this test.
		none.stop(0);
		ProxySelector.setDefault(DIRECT);
	}

	@Test
	public void buyingAPacketDownloadsItsMusicWithProgress() throws Exception {
		UserTable me = loggedIn("下载妈妈");
		MusicDownloadListActivity down = downloadPage();
		ListView list = (ListView) down.findViewById(R.id.user_list);
		row(list, 1).findViewById(R.id.down_now).performClick();
		// The confirmation dialog appears and the second track's file is saved.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && new File(musicDir(), "5.wav").exists());
		assertTrue(screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在下载，请前去我的歌单查看"));
		// The purchase is recorded as state 1 before any file arrives.
		assertTrue(records(me, 1).contains("清晨鸟鸣"));
		DownloadManager manager = DownloadService.getDownloadManager(down);
		// Both tracks of the packet finish, and the row then hides its buy button.
		waitUntil(() -> manager.getDownloadInfoListCount() == 2 && manager.getDownloadInfo(0).getState() == State.SUCCESS
				&& manager.getDownloadInfo(1).getState() == State.SUCCESS && shown(row(list, 1), R.id.down_now) == View.GONE);
		assertEquals(new File(musicDir(), "4.wav").getPath(), manager.getDownloadInfo(0).getFileSavePath());
		View done = row(list, 1);
		assertEquals(100, ((ProgressBar) done.findViewById(R.id.progressBar)).getProgress());
		assertEquals(View.VISIBLE, shown(done, R.id.down_success));
		assertEquals("1 2 3 4 6", strip(down));
	}

	@Test
	public void aRowReusedForAPacketNotBoughtNoLongerFollowsTheOldDownload() throws Exception {
		UserTable me = loggedIn("下载妈妈");
		pay(me, 8);
		// A socket that accepts but does not answer, which keeps the download STARTED until the
		// test writes a reply. The 10-second timeout makes accept fail instead of hanging.
		ServerSocket hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		hold.setSoTimeout(10000);
		JSONObject music = post("music/getMusicByWeeks", "week", "(12)").getJSONArray("list").getJSONObject(0).getJSONArray("musics").getJSONObject(0);
		// Ties the download to packet 8, which this user bought, so its row on the page follows
		// the download.
		music.put("musicPacket", new JSONObject().fluentPut("musicPacketId", 8));
		DownloadManager manager = DownloadService.getDownloadManager(app());
		manager.addNewDownload("http://127.0.0.1:" + hold.getLocalPort() + "/CelebrityServer/music/15.wav", "", new File(musicDir(), "15.wav").getPath(),
				true, true, music.toJSONString(), null);
		waitUntil(() -> manager.getDownloadInfo(0).getState() == State.STARTED);
		MusicDownloadListActivity down = downloadPage();
		ListView list = (ListView) down.findViewById(R.id.user_list);
		View reused = row(list, 7);
		// Rebinds the bought packet's row for position 0, an unbought packet, while the download
		// is still running.
		list.getAdapter().getView(0, reused, list);
		try (Socket s = hold.accept(); Scanner in = new Scanner(s.getInputStream())) {
			// Reads request lines up to the blank line that ends the headers.
			while (!in.nextLine().isEmpty()) {
			}
			// HTTP/1.0 with a Content-Length of 4 gives the client a complete four-byte body and
			// then closes the connection.
			s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\nRIFF".getBytes());
		}
		hold.close();
		waitUntil(() -> manager.getDownloadInfo(0).getState() == State.SUCCESS);
		settle();
		assertEquals(View.GONE, shown(reused, R.id.down_success));
		// The reused row still shows the unbought packet's state after the old download finishes.
		assertEquals(View.VISIBLE, shown(reused, R.id.down_now));
	}

	@Test
	public void buyingIsRefusedWithoutNetworkOrStorageAndShowsTheServersRefusal() throws Exception {
		UserTable me = loggedIn("下载妈妈");
		MainActivity main = startApp().get();
		View home = homeRow(main, 0);
		network(-1);
		// With no network, tapping still opens the player, but a toast reports the network state.
		home.performClick();
		next(main, PlayMusicActivity.class);
		assertEquals("网络状态异常", ShadowToast.getTextOfLatestToast());
		MusicDownloadListActivity down = downloadPage();
		ListView list = (ListView) down.findViewById(R.id.user_list);
		row(list, 0).findViewById(R.id.down_now).performClick();
		settle();
		assertEquals("网络状态异常", ShadowToast.getTextOfLatestToast());
		// No purchase is recorded while there is no network.
		assertEquals("[]", records(me, 1));
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		row(list, 0).findViewById(R.id.down_now).performClick();
		waitUntil(() -> "获取SD卡失败".equals(ShadowToast.getTextOfLatestToast()));
		// With the network back and storage removed, the purchase is recorded but no music folder
		// is created.
		assertTrue(records(me, 1).contains("安心入眠"));
		assertFalse(musicDir().exists());
		// An unknown user id makes the server refuse the buy-all request.
		Utils.getUser().setUserid(-1);
		row(list, 1).findViewById(R.id.down_all).performClick();
		waitUntil(() -> "用户或音乐包不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Two downloads of the project's music, added as the download page adds them, and the download list hosted. */
	static ListView hostDownloadList(String secondUrl) throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(app());
		// Week 1's packet supplies each download's music JSON, the same data the download page
		// passes.
		JSONObject packet = post("music/getMusicByWeeks", "week", "(1)").getJSONArray("list").getJSONObject(0);
		for (int i = 0; i < 2; i++) {
			// The first download is the served 1.wav, so it completes. The second uses the
			// caller's URL.
			manager.addNewDownload(i == 0 ? Web.imageUrl + "music/1.wav" : secondUrl, "", new File(musicDir(), (i + 1) + ".wav").getPath(), true, true,
					packet.getJSONArray("musics").getString(i), null);
		}
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosts DownloadListActivity in a bare FragmentActivity through a fragment transaction.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DownloadListActivity()).commitNow();
		return (ListView) host.findViewById(R.id.download_list);
	}

	/** The server behind the held download answers its request with an error. */
	static void refuse(ServerSocket hold) throws Exception {
		// Answers one held request with a 503 and no body, which ends that connection. Each call
		// needs a new request.
		try (Socket s = hold.accept(); Scanner in = new Scanner(s.getInputStream())) {
			while (!in.nextLine().isEmpty()) {
			}
			s.getOutputStream().write("HTTP/1.0 503 Busy\r\n\r\n".getBytes());
		}
	}

	@Test
	public void theDownloadListStopsResumesAndRemovesDownloads() throws Exception {
		loggedIn("下载妈妈");
		ServerSocket hold = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		hold.setSoTimeout(10000);
		ListView list = hostDownloadList("http://127.0.0.1:" + hold.getLocalPort() + "/CelebrityServer/music/2.wav");
		DownloadManager manager = DownloadService.getDownloadManager(app());
		// The first file arrives, while the second waits on the held socket.
		waitUntil(() -> manager.getDownloadInfo(0).getState() == State.SUCCESS && manager.getDownloadInfo(1).getState() == State.STARTED);
		// drawing a row changes no data, or each change redraws every row, which changes it again
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		View done = row(list, 0);
		assertEquals(0, changes[0]);
		assertEquals("摇篮曲", text(done, R.id.title_textview));
		assertEquals("缓存完成", text(done, R.id.down_state));
		View running = row(list, 1);
		assertEquals("下载中", text(running, R.id.download_stop_btn));
		running.findViewById(R.id.download_stop_btn).performClick();
		// Stopping the download drops it, and the refusal ends the request held on the socket.
		refuse(hold);
		waitUntil(() -> manager.getDownloadInfo(1).getState() == State.CANCELLED);
		assertEquals("已暂停", text(row(list, 1), R.id.download_stop_btn));
		// not on wifi and "lixian" unset: no resume
		row(list, 1).findViewById(R.id.download_stop_btn).performClick();
		settle();
		assertEquals(State.CANCELLED, manager.getDownloadInfo(1).getState());
		network(ConnectivityManager.TYPE_WIFI);
		row(list, 1).findViewById(R.id.download_stop_btn).performClick();
		// Resuming on wifi starts a new request. Its 503 turns the download into FAILURE and shows
		// the retry label.
		refuse(hold);
		waitUntil(() -> manager.getDownloadInfo(1).getState() == State.FAILURE);
		assertEquals("重试", text(row(list, 1), R.id.download_stop_btn));
		hold.close();
		row(list, 0).findViewById(R.id.download_remove_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// Removing the finished download also deletes its row from the download table.
		assertEquals(1, com.lidroid.xutils.DbUtils.create(app()).findAll(com.telmevia.music.view.download.DownloadInfo.class).size());
	}

	@Test
	public void theDownloadListDeletesInBulk() throws Exception {
		loggedIn("下载妈妈");
		ListView list = hostDownloadList(Web.imageUrl + "music/2.wav");
		DownloadManager manager = DownloadService.getDownloadManager(app());
		waitUntil(() -> manager.getDownloadInfo(0).getState() == State.SUCCESS && manager.getDownloadInfo(1).getState() == State.SUCCESS);
		Activity host = (Activity) list.getContext();
		click(host, R.id.delete_image);
		assertEquals(View.VISIBLE, shown(host, R.id.delete_lin));
		// The counter starts at zero in delete mode.
		assertEquals("删除（0）", text(host, R.id.delete_down));
		row(list, 0).findViewById(R.id.delete_select).performClick();
		assertEquals("删除（1）", text(host, R.id.delete_down));
		click(host, R.id.all_select);
		// Select-all selects both rows and relabels itself. A second press clears the selection.
		assertEquals("全部取消", text(host, R.id.all_select));
		assertEquals("删除（2）", text(host, R.id.delete_down));
		click(host, R.id.all_select);
		assertEquals("删除（0）", text(host, R.id.delete_down));
		row(list, 1).findViewById(R.id.delete_select).performClick();
		click(host, R.id.delete_down);
		assertEquals(1, manager.getDownloadInfoListCount());
		assertEquals("摇篮曲", text(row(list, 0), R.id.title_textview));
		assertTrue(new File(musicDir(), "1.wav").exists());
		// Only the selected download's file is deleted.
		assertFalse(new File(musicDir(), "2.wav").exists());
		click(host, R.id.titlebar_module);
		// The title bar button leaves delete mode.
		assertEquals(View.GONE, shown(host, R.id.delete_lin));
		assertEquals(View.VISIBLE, shown(host, R.id.delete_image));
		// back on the service's list: removing a download removes it there
		row(list, 0).findViewById(R.id.download_remove_btn).performClick();
		assertEquals(0, manager.getDownloadInfoListCount());
	}

	@Test
	public void theMusicListFragmentListsAllMusicAndOpensThePlayer() throws Exception {
		UserTable me = loggedIn("听歌妈妈");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMusicListFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.music_list);
		waitUntil(() -> list.getAdapter() != null);
		// All 23 tracks from the server appear in one list.
		assertEquals(23, list.getAdapter().getCount());
		assertEquals("林间鸟鸣", text(row(list, 3), R.id.music_name));
		// the first row's view reused for another track
		View reused = list.getAdapter().getView(3, row(list, 0), list);
		// A row that showed a group heading, reused for an inner track, hides the heading and
		// shows the track.
		assertEquals(View.GONE, reused.findViewById(R.id.zimu).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.music_lin).getVisibility());
		row(list, 3).performClick();
		PlayMusicActivity play = next(host, PlayMusicActivity.class);
		runPlayService();
		assertEquals("清晨鸟鸣-01", title(play));
		assertEquals("自然之声", text(play, R.id.music_author));
		assertPlaying("music/4.wav");
		assertTrue(records(me, 3).contains("清晨鸟鸣"));
	}

	@Test
	public void theMiniPlayerPlaysPausesAndMovesTrackAndPacket() throws Exception {
		loggedIn("听歌妈妈");
		playFromHome(1);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.music_control);
		// Binds the mini player's controls to the inflated layout, acting on the current
		// Utils.player.
		new MusicControl(host, host);
		assertEquals(View.GONE, shown(host, R.id.play_re));
		click(host, R.id.xiaotu);
		// xiaotu expands the controls, and dianji_one collapses them again.
		assertEquals(View.VISIBLE, shown(host, R.id.play_re));
		click(host, R.id.home_play);
		assertFalse(Utils.player.isPlaying());
		click(host, R.id.home_play);
		assertTrue(Utils.player.isPlaying());
		click(host, R.id.home_next);
		runPlayService();
		assertPlaying("music/5.wav");
		click(host, R.id.home_last);
		click(host, R.id.home_last);
		// Two steps back from 5.wav go past the first track, 4.wav, into the previous packet.
		runPlayService();
		assertEquals("安心入眠", Utils.musicPacket.getMusicPacketName());
		assertPlaying("music/1.wav");
		click(host, R.id.home_last);
		// At the first track of the first packet, going back only shows a toast.
		assertEquals("已经是最前面的一首了", ShadowToast.getTextOfLatestToast());
		// Steps forward at most 30 times until the end toast appears, which ends on 晚安宝贝 with
		// nowplay 1.
		for (int i = 0; i < 30 && !"已经是最后的一首了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			click(host, R.id.home_next);
		}
		assertEquals("晚安宝贝", Utils.musicPacket.getMusicPacketName());
		assertEquals(1, Utils.nowplay);
		click(host, R.id.dianji_one);
		assertEquals(View.GONE, shown(host, R.id.play_re));
	}

	/** My playlists, opened from the me tab. */
	static UserSongMenuListActivity songMenu() throws Exception {
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		settle();
		click(main, R.id.my_song_menu);
		UserSongMenuListActivity menu = next(main, UserSongMenuListActivity.class);
		settle();
		return menu;
	}

	@Test
	public void myPlaylistsShowBoughtAndListenedPacketsPaged() throws Exception {
		UserTable me = loggedIn("听歌妈妈");
		pay(me, 8);
		// Twenty-one listens on different days, each to packet 1 + day % 10, which cycles through
		// packets 2 to 10 and 1.
		for (int day = 1; day <= 21; day++) {
			post("user/addListenInto", "message", "{userTable:{userid:" + me.getUserid() + "},musicPacket:{musicPacketId:" + (1 + day % 10)
					+ "},state:3,addTime:'2016-04-" + (day < 10 ? "0" : "") + day + " 10:00:00'}");
		}
		UserSongMenuListActivity menu = songMenu();
		ListView list = (ListView) menu.findViewById(R.id.user_list);
		assertEquals(1, rows(list));
		assertEquals("海边漫步", text(row(list, 1), R.id.music_name));
		assertEquals("12", text(row(list, 1), R.id.week_name));
		// The last row is the load-more footer. The bought tab has only one row, so it loads
		// nothing more.
		row(list, list.getAdapter().getCount() - 1).performClick();
		settle();
		assertEquals(1, rows(list));
		// back to the first tab while the second one's first page is on its way
		click(menu, R.id.anser_center);
		click(menu, R.id.near_user);
		settle();
		assertEquals(1, rows(list));
		click(menu, R.id.anser_center);
		// The listened tab's first page holds 20 of the 21 listens.
		assertEquals(20, rows(list));
		click(menu, R.id.near_user);
		assertEquals(1, rows(list));
		row(list, list.getAdapter().getCount() - 1).performClick();
		settle();
		click(menu, R.id.anser_center);
		// a page that fails on the network is asked for again
		HttpServer busy = answerAll(503, "busy");
		// A page request that fails with 503 adds nothing, so the same footer tap can fetch it
		// again.
		row(list, list.getAdapter().getCount() - 1).performClick();
		settle();
		busy.stop(0);
		ProxySelector.setDefault(DIRECT);
		assertEquals(20, rows(list));
		row(list, list.getAdapter().getCount() - 1).performClick();
		settle();
		// The retry brings the 21st listen.
		assertEquals(21, rows(list));
	}

	@Test
	public void playsAPacketFromMyPlaylist() throws Exception {
		UserTable me = loggedIn("听歌妈妈");
		pay(me, 3);
		UserSongMenuListActivity menu = songMenu();
		ListView list = (ListView) menu.findViewById(R.id.user_list);
		row(list, 1).performClick();
		PlayMusicActivity play = next(menu, PlayMusicActivity.class);
		// A packet opened from the playlists is sent with activity 0, and the default 3 would show
		// if the extra were missing.
		assertEquals(0, play.getIntent().getIntExtra("activity", 3));
		runPlayService();
		assertEquals("温柔弦乐-01", title(play));
		assertPlaying("music/6.wav");
		assertTrue(records(me, 3).contains("温柔弦乐"));
	}
}
