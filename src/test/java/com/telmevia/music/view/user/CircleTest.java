/*
 * Drives the babe-circle feed and the growth record through the me tab of a started MainActivity,
 * against a live backend that the helpers seed over HTTP. Each test first makes users, friendships
 * and posts with post(), then opens a screen and checks the rows that the list adapter builds. The
 * private helpers wrap that chain: openCircle and openGrowth navigate there, while row, rows and
 * comment read views built by getView. The packetName field is set inside todaysRecord and read
 * back by the test that called it.
 */
package com.telmevia.music.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.melvozo.utils.BitmapUtil;
import com.melvozo.utils.PhotoInfo;
import com.melvozo.utils.PictureSelectBaskImage;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.MainActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.Web;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

/** B1–B13 (babe circle) and G1–G3 (growth record), reached from the me tab of MainActivity. */
public class CircleTest extends AppTestBase {

	/**
	 * The feed holds my posts and my friend's posts (1 + 20 = 21) but not the stranger's, and its
	 * first page shows 20. Pulling up adds the 21st and oldest row, which is my first post.
	 * Pulling down after a fresh post reloads a single page of 20 with the new post on top.
	 */
	@Test
	public void feedShowsMyAndFriendsPostsNewestFirstPullingForMore() throws Exception {
		UserTable me = loggedIn("圈妈"), friend = newUser("圈友"), stranger = newUser("路人");
		befriend(me, friend);
		postNews(me, "我的第一条", "");
		postNews(stranger, "路人的", "");
		for (int i = 1; i <= 20; i++) {
			postNews(friend, "朋友" + i, "");
		}
		// The argument is the row count to wait for, here one page of 20 out of the 21 visible
		// posts.
		final BabeCircleActivity circle = openCircle(20);
		assertTrue(screenText(list(circle)).contains("[圈妈]"));
		assertEquals("朋友20", text(row(circle, 0), R.id.bbq_message));
		assertEquals("圈友", text(row(circle, 0), R.id.item_user_name));
		circle.onPullUpToRefresh(ptr(circle));
		waitUntil(() -> rows(circle) == 21);
		assertEquals("我的第一条", text(row(circle, 20), R.id.bbq_message));
		postNews(friend, "刚发的", "");
		circle.onPullDownToRefresh(ptr(circle));
		list(circle).scrollListBy(400);
		waitUntil(() -> rows(circle) == 20 && text(row(circle, 0), R.id.bbq_message).equals("刚发的"));
	}

	/**
	 * Covers the whole path from the add screen to the feed, and then fetches the uploaded file
	 * from the image server to confirm that it exists.
	 */
	@Test
	public void postTextAndPictureShowsInTheFeed() throws Exception {
		loggedIn("发圈妈");
		final BabeCircleActivity circle = openCircle(0);
		click(circle, R.id.top_right);
		final AddBabeCircleActivity add = next(circle, AddBabeCircleActivity.class);
		((EditText) add.findViewById(R.id.comment_message)).setText("今天去产检了");
		pick(add, jpeg());
		click(add, R.id.top_right);
		waitUntil(add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		circle.onPullDownToRefresh(ptr(circle));
		waitUntil(() -> rows(circle) == 1);
		assertEquals("今天去产检了", text(row(circle, 0), R.id.bbq_message));
		assertEquals(View.VISIBLE, row(circle, 0).findViewById(R.id.item_babe_circle_ll_first).getVisibility());
		// getItem needs the header offset that row() also adds; without it, index 0 would point at
		// the header and not at the first post.
		String url = ((News) list(circle).getAdapter().getItem(list(circle).getHeaderViewsCount())).getPictures().get(0).getPictureUrl();
		assertEquals(200, ((HttpURLConnection) new URL(Web.imageAppUrl + url).openConnection()).getResponseCode());
	}

	/**
	 * Two picks add eight pictures and then one, nine in all, so the third tap on add_image must
	 * be refused.
	 */
	@Test
	public void postRefusesEmptyTextAndATenthPicture() throws Exception {
		loggedIn("发圈妈");
		BabeCircleActivity circle = openCircle(0);
		click(circle, R.id.top_right);
		AddBabeCircleActivity add = next(circle, AddBabeCircleActivity.class);
		pick(add, jpeg(), jpeg(), jpeg(), jpeg(), jpeg(), jpeg(), jpeg(), jpeg());
		pick(add, jpeg());
		// Clears earlier picker launches, so that the assertNull below sees only what this third
		// tap starts.
		shadowOf(add).clearNextStartedActivities();
		click(add, R.id.add_image);
		assertEquals("最多上传9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivityForResult());
		click(add, R.id.top_right);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The loading view stays GONE, which shows the empty-text check returns before any upload
		// starts.
		assertEquals(View.GONE, add.findViewById(R.id.loading).getVisibility());
	}

	/**
	 * Liking a post is checked twice: on the row, through the fav strip and the filled icon, and
	 * on the server, through the post's collets array.
	 */
	@Test
	public void likeAndUnlikeAPostAndOpenTheLikersPosts() throws Exception {
		UserTable me = loggedIn("点赞妈"), friend = newUser("圈友");
		befriend(me, friend);
		postNews(me, "我的", "");
		postNews(friend, "求点赞", "");
		final BabeCircleActivity circle = openCircle(2);
		click(row(circle, 0), R.id.item_collect);
		waitUntil(() -> row(circle, 0).findViewById(R.id.lin_fav).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.music_bbq_collect_full, shadowOf(((ImageView) row(circle, 0).findViewById(R.id.item_collect)).getDrawable()).getCreatedFromResId());
		assertEquals(1, postsOf(friend).getJSONObject(0).getJSONArray("collets").size());
		// The row comes from getView and is never attached to a window, so the likers list is not
		// laid out; its first holder is created and bound by hand before it is clicked.
		RecyclerView likers = (RecyclerView) row(circle, 0).findViewById(R.id.id_recyclerview_horizontal);
		RecyclerView.ViewHolder holder = likers.getAdapter().createViewHolder(likers, 0);
		likers.getAdapter().bindViewHolder(holder, 0);
		holder.itemView.performClick();
		final OneUserBabeCircleActivity page = next(circle, OneUserBabeCircleActivity.class);
		// The liker is me, and my own page holds one post.
		waitUntil(() -> rows(page) == 1);
		assertEquals("我的", text(row(page, 0), R.id.bbq_message));
		click(row(circle, 0), R.id.item_collect);
		waitUntil(() -> row(circle, 0).findViewById(R.id.lin_fav).getVisibility() == View.GONE);
		assertEquals(0, postsOf(friend).getJSONObject(0).getJSONArray("collets").size());
	}

	/**
	 * An empty comment only raises a toast and keeps the popup open; a filled one closes the popup
	 * before the request, then shows the success toast.
	 */
	@Test
	public void commentOnAPostButNotAnEmptyComment() throws Exception {
		UserTable me = loggedIn("评论妈"), friend = newUser("圈友");
		befriend(me, friend);
		postNews(friend, "说两句", "");
		final BabeCircleActivity circle = openCircle(1);
		click(row(circle, 0), R.id.item_comment);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(popup.getContentView(), R.id.send_submit);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.comment_count)).setText("好可爱");
		click(popup.getContentView(), R.id.send_submit);
		assertFalse(popup.isShowing());
		assertEquals("评论中……", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("评论妈：好可爱", comment(circle, 0));
		assertEquals("好可爱", postsOf(friend).getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("commentContent"));
	}

	/**
	 * The friend's own comment is seeded first, so that tapping comment 0 opens the popup as a
	 * reply to the friend and not as a plain comment.
	 */
	@Test
	public void replyToAComment() throws Exception {
		UserTable me = loggedIn("回复妈"), friend = newUser("圈友");
		befriend(me, friend);
		postNews(friend, "说两句", "");
		int newsid = postsOf(friend).getJSONObject(0).getIntValue("newsid");
		post("comment/addComment", "comment", "{\"news\":{\"newsid\":" + newsid + "},\"userTable\":{\"userid\":" + friend.getUserid() + "},\"commentContent\":\"谢谢关注\"}");
		final BabeCircleActivity circle = openCircle(1);
		ListView comments = (ListView) row(circle, 0).findViewById(R.id.comment_list);
		comments.getAdapter().getView(0, null, comments).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.comment_count)).setText("不客气");
		click(popup.getContentView(), R.id.send_submit);
		waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("回复妈 回复 圈友：不客气", comment(circle, 1));
		// The second comment's replyId must hold the id of the friend whose comment was answered.
		assertEquals((int) friend.getUserid(), postsOf(friend).getJSONObject(0).getJSONArray("comments").getJSONObject(1).getIntValue("replyId"));
	}

	@Test
	public void shareAPost() throws Exception {
		UserTable me = loggedIn("分享妈");
		postNews(me, "分享一下", "");
		BabeCircleActivity circle = openCircle(1);
		click(row(circle, 0), R.id.item_share);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.getWindow().getDecorView(), R.id.share_weixin);
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	/**
	 * A second tap on the same post gives a different toast, so the bookmark is kept only once.
	 */
	@Test
	public void bookmarkAPostOnce() throws Exception {
		UserTable me = loggedIn("收藏妈");
		postNews(me, "收藏这条", "");
		BabeCircleActivity circle = openCircle(1);
		click(row(circle, 0), R.id.item_box);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		click(row(circle, 0), R.id.item_box);
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With four pictures, the second block is shown and the third is hidden. Tapping the second
	 * block sends only p/4.jpg, while tapping the first opens a pager over all four.
	 */
	@Test
	public void picturesOpenFromTheirRow() throws Exception {
		BabeCircleActivity circle = circleWithPictures();
		assertEquals(View.VISIBLE, row(circle, 0).findViewById(R.id.item_babe_circle_ll_second).getVisibility());
		assertEquals(View.GONE, row(circle, 0).findViewById(R.id.item_babe_circle_ll_third).getVisibility());
		click(row(circle, 0), R.id.item_babe_circle_ll_second);
		assertEquals(Arrays.asList("p/4.jpg"), shadowOf(circle).getNextStartedActivity().getStringArrayListExtra("pictureUrl"));
		click(row(circle, 0), R.id.item_babe_circle_ll_first);
		assertEquals(4, next(circle, BabeCirclePictureActivity.class).<ViewPager>findViewById(R.id.pager_babecirclepicture).getAdapter().getCount());
	}

	/**
	 * Jumping to the last of four pages leaves two children in the pager, the last page and the
	 * one before it, because the pager keeps one page on each side of the current one. Both images
	 * must load before the tap that closes the screen.
	 */
	@Test
	public void swipeThroughAPostsPictures() throws Exception {
		BabeCircleActivity circle = circleWithPictures();
		click(row(circle, 0), R.id.item_babe_circle_ll_first);
		BabeCirclePictureActivity pictures = next(circle, BabeCirclePictureActivity.class);
		final ViewPager pager = pictures.findViewById(R.id.pager_babecirclepicture);
		pager.setCurrentItem(3, false);
		waitUntil(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		pager.getChildAt(1).performClick();
		assertTrue(pictures.isFinishing());
	}

	/**
	 * The friend has 21 posts here, so the author page also pages: 20 rows first, then 21 with the
	 * oldest one, friend 1, at the end.
	 */
	@Test
	public void openAnAuthorsPostsPagedAndBookmarkThere() throws Exception {
		UserTable me = loggedIn("看看妈"), friend = newUser("圈友");
		befriend(me, friend);
		postNews(me, "我的", "");
		for (int i = 1; i <= 21; i++) {
			postNews(friend, "朋友" + i, "");
		}
		BabeCircleActivity circle = openCircle(20);
		// Row 0 is the friend's newest post, so its user area opens the friend's page and not
		// mine.
		click(row(circle, 0), R.id.user_m_lin);
		final OneUserBabeCircleActivity page = next(circle, OneUserBabeCircleActivity.class);
		assertEquals("我秀", text(page.getWindow().getDecorView(), R.id.top_title));
		assertTrue(screenText(list(page)).contains("[圈友]"));
		waitUntil(() -> rows(page) == 20);
		page.onPullUpToRefresh(ptr(page));
		waitUntil(() -> rows(page) == 21);
		assertEquals("朋友1", text(row(page, 20), R.id.bbq_message));
		page.onPullDownToRefresh(ptr(page));
		list(page).scrollListBy(400);
		waitUntil(() -> rows(page) == 20);
		click(row(page, 0), R.id.item_box);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A join time nine days back gives ten rows, counting both the join day and today. The first
	 * row shows the join date and the last one shows today.
	 */
	@Test
	public void growthRecordListsTheDaysSinceJoining() throws Exception {
		loggedIn("成长妈");
		// This changes the in-memory user only, before the growth screen reads it.
		Utils.getUser().setJointime(day(-9) + " 08:00:00");
		GrowthRecordAcvitivy growth = openGrowth();
		ListView days = growth.findViewById(R.id.listview);
		assertEquals(10, days.getAdapter().getCount());
		View first = days.getAdapter().getView(0, null, days), last = days.getAdapter().getView(9, null, days);
		assertEquals("12周+1 " + day(-9), text(first, R.id.week_name) + " " + text(first, R.id.week_time));
		assertEquals("13周+3 " + day(0), text(last, R.id.week_name) + " " + text(last, R.id.week_time));
	}

	@Test
	public void aDaysRecordShowsItsFetalMovesMusicAndPost() throws Exception {
		// The dialog for today's row, seeded by todaysRecord with a listen, a post and a fetal
		// record.
		Dialog dialog = todaysRecord();
		assertEquals("12周+3 " + day(0), text(dialog.getWindow().getDecorView(), R.id.now_week) + " " + text(dialog.getWindow().getDecorView(), R.id.date_time));
		ListView records = dialog.findViewById(R.id.listview);
		View record = records.getAdapter().getView(0, null, records);
		// packetName was read from the server inside todaysRecord, so this check depends on that
		// call running first.
		assertEquals(packetName, text(record, R.id.music_name));
		assertEquals("今天的宝宝圈", text(record, R.id.bbq_message));
		ShadowWebView web = shadowOf((android.webkit.WebView) record.findViewById(R.id.message));
		assertTrue(web.getLastLoadData().data.contains("胎动12次"));
		click(dialog.getWindow().getDecorView(), R.id.guanbi);
		assertFalse(dialog.isShowing());
	}

	/**
	 * A new user has no listens, posts or fetal records, so all three blocks of the first day stay
	 * GONE.
	 */
	@Test
	public void aDayWithoutRecordsShowsNoBlocks() throws Exception {
		loggedIn("空白成长妈");
		final GrowthRecordAcvitivy growth = openGrowth();
		waitUntil(() -> growth.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		ListView days = growth.findViewById(R.id.listview);
		days.getAdapter().getView(0, null, days).performClick();
		ListView records = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		View record = records.getAdapter().getView(0, null, records);
		assertEquals(View.GONE, record.findViewById(R.id.taidong_lin).getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.yinyue_lin).getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.bbq_lin).getVisibility());
	}

	@Test
	public void shareADaysCardAsAnImage() throws Exception {
		Dialog record = todaysRecord();
		click(record.getWindow().getDecorView(), R.id.to_share);
		Dialog share = ShadowDialog.getLatestDialog();
		click(share.getWindow().getDecorView(), R.id.share_qq);
		assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Set by todaysRecord from the user's listen records, and valid only in a test that called it.
	 */
	private String packetName;

	/** Today's row of the growth record opened, with a listen, a post and a fetal record of today. */
	private Dialog todaysRecord() throws Exception {
		UserTable me = loggedIn("成长妈");
		post("user/addListenInto", "message", "{\"userTable\":{\"userid\":" + me.getUserid() + "},\"musicPacket\":{\"musicPacketId\":1},\"state\":3}");
		// Reads the packet name back from the server instead of assuming it, so the assertion
		// follows whatever packet 1 is called.
		packetName = post("user/getUserRecords", "userid", "" + me.getUserid(), "state", "3", "nowpage", "1", "pagesize", "9")
				.getJSONArray("list").getJSONObject(0).getJSONObject("musicPacket").getString("musicPacketName");
		postNews(me, "今天的宝宝圈", "");
		UserRecourd fetal = new UserRecourd();
		fetal.setState(1);
		fetal.setAddTime(day(0));
		// Takes the next hour, wrapping at midnight: 23 becomes 0.
		int hour = (Integer.parseInt(Utils.getTime("HH")) + 1) % 24;
		fetal.setStartTime(hour);
		fetal.setMessage("{\"times\":\"" + hour + "\",\"fenzhong\":\"00\",\"endTime\":\"" + (hour + 1) + "\",\"counts\":\"12\"}");
		// Saved to the local database, not the server, so the growth screen must read local fetal
		// records as well.
		DbUtils.create(RuntimeEnvironment.getApplication()).save(fetal);
		final GrowthRecordAcvitivy growth = openGrowth();
		waitUntil(() -> growth.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		ListView days = growth.findViewById(R.id.listview);
		// The last row is today, because rows run from the join day up to today.
		days.getAdapter().getView(days.getAdapter().getCount() - 1, null, days).performClick();
		// Lets the click's work run before the latest dialog is fetched.
		settle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the growth record from the me tab; the tab is settled before the entry is clicked.
	 */
	private GrowthRecordAcvitivy openGrowth() throws Exception {
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		settle();
		click(main, R.id.chengzhang);
		return next(main, GrowthRecordAcvitivy.class);
	}

	/** The feed as the me tab's babe-circle entry opens it, once it shows the given number of posts. */
	private static BabeCircleActivity openCircle(final int posts) throws Exception {
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		settle();
		click(main, R.id.goto_bbq);
		final BabeCircleActivity circle = next(main, BabeCircleActivity.class);
		settle();
		// Waiting on the count, not on settle alone, covers the feed loading after the screen
		// starts.
		waitUntil(() -> rows(circle) == posts);
		return circle;
	}

	private static BabeCircleActivity circleWithPictures() throws Exception {
		UserTable me = loggedIn("看图妈");
		for (int i = 1; i <= 4; i++) {
			// Uploads each file as a form body, with fileName and the Base64 JPEG bytes
			// URL-encoded, and requires a 200 for each before any post refers to p/1.jpg to
			// p/4.jpg.
			HttpURLConnection c = (HttpURLConnection) new URL(Web.imageIp).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("fileName=p/" + i + ".jpg&file=" + URLEncoder.encode(Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg().toPath())), "UTF-8")).getBytes());
			assertEquals(200, c.getResponseCode());
		}
		// The picture paths are joined with the .::. separator into a single images field.
		postNews(me, "四张图", "p/1.jpg.::.p/2.jpg.::.p/3.jpg.::.p/4.jpg");
		return openCircle(1);
	}

	private static void befriend(UserTable me, UserTable friend) throws Exception {
		// A friendship is made from me to the friend; the feed tests need only this direction to
		// show the friend's posts.
		post("user/addFriend", "fromid", "" + me.getUserid(), "toid", "" + friend.getUserid(), "name", "");
	}

	private static void postNews(UserTable author, String text, String images) throws Exception {
		// Builds the JSON by string concatenation, so text and author ids must not contain quotes.
		post("news/addBabeGroup", "message", "{\"newsContent\":\"" + text + "\",\"userTable\":{\"userid\":" + author.getUserid() + "}}", "images", images);
	}

	private static JSONArray postsOf(UserTable author) throws Exception {
		// Only the first page of up to 20 posts, filtered by an ids field written as a
		// parenthesised id.
		return post("news/getAllBabeGroupList", "nowpage", "1", "pagesize", "20", "ids", "(" + author.getUserid() + ")").getJSONArray("list");
	}

	/** Gives the screen the pictures as the album picker does: its list filled, result 1001 to request 1000. */
	private static void pick(Activity add, File... files) {
		// Tapping add_image must launch the album picker for a result; its intent is taken and its
		// class checked before the result is faked.
		click(add, R.id.add_image);
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(PictureSelectBaskImage.class.getName(), picker.getComponent().getClassName());
		// Replaces the shared static list, so pictures from an earlier pick do not carry into this
		// one.
		BitmapUtil.getPhotoInfos = new ArrayList<PhotoInfo>();
		for (File f : files) {
			PhotoInfo photo = new PhotoInfo();
			photo.setPath_absolute(f.getPath());
			photo.setPath_file("file://" + f.getPath());
			BitmapUtil.getPhotoInfos.add(photo);
		}
		// No data intent is needed, since the screen is expected to read the pictures from the
		// static list.
		shadowOf(add).receiveResult(picker, 1001, null);
	}

	/**
	 * Writes a 16x16 black RGB image as a real JPEG in a temp file that is deleted when the JVM
	 * exits.
	 */
	private static File jpeg() throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static String day(int offset) {
		// The long constant keeps the product in long arithmetic; in int, an offset of 25 days
		// (2,160,000,000 ms) would already overflow.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/**
	 * The screen's listview id is the pull-to-refresh wrapper, and the real ListView sits inside
	 * it.
	 */
	private static PullToRefreshListView ptr(Activity a) {
		return a.findViewById(R.id.listview);
	}

	private static ListView list(Activity a) {
		return ptr(a).getRefreshableView();
	}

	private static int rows(Activity a) {
		ListView l = list(a);
		// Counts posts only. For example, an adapter count of 22 with one header and one footer
		// gives 20.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The view the feed's list makes for post i. */
	private static View row(Activity a, int i) {
		ListView l = list(a);
		// Builds a fresh, unattached view each time, so clicks on it reach the adapter's listeners
		// but not any view on screen.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	/**
	 * Reads comment i of the first post only.
	 */
	private static String comment(Activity a, int i) {
		ListView comments = (ListView) row(a, 0).findViewById(R.id.comment_list);
		return text(comments.getAdapter().getView(i, null, comments), R.id.comment);
	}

	private static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here instead of passing silently.
		assertTrue(root.findViewById(id).performClick());
	}
}
