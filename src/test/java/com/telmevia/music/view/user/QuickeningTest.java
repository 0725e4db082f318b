/*
 * Tests the fetal-movement counter and its weekly history, the prenatal-check photo picker and
 * uploader, profile editing, and the feedback and question forms under Robolectric. Movement
 * records are read back from the app's local xUtils database through records(), while uploads,
 * profile changes and questions are checked on the server through post. Photo flows are answered
 * by hand: pick fills BitmapUtil's shared photo list and delivers result 1001, shoot writes a JPEG
 * into the row the camera intent named, and the Gallery provider answers the album's content
 * queries. Expected slots and history cells are computed from the hour at test start, so the tests
 * hold at any time of day.
 */
package com.telmevia.music.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.melvozo.reduce.enlarge.viewpager.ImageViewTouch;
import com.melvozo.reduce.enlarge.viewpager.ViewPager;
import com.melvozo.utils.BitmapUtil;
import com.melvozo.utils.PhotoInfo;
import com.melvozo.utils.PictureSelectBaskImage;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.FetalRecord;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.AddQuestionActivity;
import com.telmevia.music.view.FeedbackActivity;
import com.telmevia.music.view.MainActivity;
import com.telmevia.music.view.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Q1–Q8, U5, U6, F1: fetal movements, prenatal checks, profile, feedback and questions. */
public class QuickeningTest extends AppTestBase {

	/**
	 * JUnit builds a new instance for each test, so the hour, 0 to 23, is read once when that test
	 * starts.
	 */
	private final int hour = Integer.parseInt(Utils.getTime("HH"));
	/** The slot count that the screen fills for a record of this hour. */
	private final int slot = hour + 1 <= 11 ? R.id.zao_count : hour <= 12 ? R.id.zhong_count : R.id.wan_count;

	/** Home tab's top button, as the app opens the screen. */
	private UserQuickeningActivity openQuickening(String name) throws Exception {
		loggedIn(name);
		MainActivity main = startApp().get();
		// The top-right button on the home tab opens the counter, and next picks up the activity
		// it started.
		click(main, R.id.top_right);
		return next(main, UserQuickeningActivity.class);
	}

	private static List<UserRecourd> records() throws Exception {
		// Reads through the application context, so it reaches the same database the app writes.
		// findAll gives null for an empty table here, and that becomes an empty list so callers
		// can size it.
		@SuppressWarnings("unchecked")
		List<UserRecourd> list = DbUtils.create(RuntimeEnvironment.getApplication()).findAll(UserRecourd.class);
		return list == null ? new ArrayList<UserRecourd>() : list;
	}

	private static File jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// Writes a real, blank 40 by 30 JPEG to disk so the app can decode and upload it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	private static View popup() {
		// The photo chooser and the photo viewer both show as popup windows; this returns
		// whichever opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void tapCell(Activity a, int position) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.add_bask_image);
		// No row view is passed. Position 0 is the add tile, and later positions are the photos in
		// order.
		grid.performItemClick(null, position, position);
	}

	private static int cells(Activity a) {
		return ((AdapterView<?>) a.findViewById(R.id.add_bask_image)).getAdapter().getCount();
	}

	/** Opens the album from the add tile and answers as the picker does: result 1001, photos in BitmapUtil. */
	private static void pick(Activity a, File... files) {
		tapCell(a, 0);
		popup().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PictureSelectBaskImage.class.getName(), started.intent.getComponent().getClassName());
		// The album must be requested with request code 1000.
		assertEquals(1000, started.requestCode);
		// The shared static list is replaced so that photos from an earlier pick or test do not
		// carry over.
		BitmapUtil.getPhotoInfos = new ArrayList<PhotoInfo>();
		for (File f : files) {
			PhotoInfo p = new PhotoInfo();
			p.setPath_absolute(f.getPath());
			p.setPath_file("file://" + f.getPath());
			BitmapUtil.getPhotoInfos.add(p);
		}
		// The activity looks for result code 1001 rather than RESULT_OK, and the photos travel in
		// BitmapUtil, not in the result intent.
		shadowOf(a).receiveResult(started.intent, 1001, null);
	}

	/** Answers the camera as it does: the photo saved in the EXTRA_OUTPUT row, then RESULT_OK; gives the request code. */
	private static int shoot(Activity a, String name) throws Exception {
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DATA, jpeg(name).getPath());
		// Writing the file path into the row named by EXTRA_OUTPUT lets the app find the photo
		// there, as after a real capture.
		a.getContentResolver().update((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo, null, null);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Returning the request code lets callers check which request the camera answered.
		return camera.requestCode;
	}

	private static void confirm(boolean yes) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Both buttons belong to the dialog's own layout, so they are clicked as views.
		d.findViewById(yes ? R.id.queding_tuichu : R.id.no_tuichu).performClick();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void tapsCountTheHoursMovements() throws Exception {
		UserQuickeningActivity q = openQuickening("胎动妈妈");
		// The week text comes from the pregnancy data of the user that loggedIn makes.
		assertEquals("12周 +3", text(q, R.id.now_week));
		click(q, R.id.btn_touch);
		click(q, R.id.btn_touch);
		// Each tap saves at once, so a toast follows without pressing save.
		assertEquals("保存成功", toast());
		assertEquals("2", text(q, slot));
		// 计时开始走第一帧, 之后每5分钟一帧
		shadowOf(Looper.getMainLooper()).idle();
		// touch_count's tag holds the frame count: 1 after the first idle, 2 after five more
		// minutes.
		assertEquals("1", q.findViewById(R.id.touch_count).getTag().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals("2", q.findViewById(R.id.touch_count).getTag().toString());
		List<UserRecourd> rows = records();
		assertEquals(1, rows.size());
		// There is one row for the hour. Its startTime is the hour, and its message is the
		// FetalRecord JSON with the count and the 12 weeks 3 days shown on screen.
		assertEquals(hour, rows.get(0).getStartTime());
		FetalRecord f = JSONObject.parseObject(rows.get(0).getMessage(), FetalRecord.class);
		assertEquals("2", f.getCounts());
		assertEquals("12", f.getInweek());
		assertEquals("3", f.getInday());
	}

	@Test
	public void saveAsksBeforeOverwritingTheSlotsRecord() throws Exception {
		loggedIn("覆盖妈妈");
		// Picks another hour in the current hour's slot, so its record shows there without being
		// this hour's. Worked: hour 10 gives 9; hour 0 gives 1, since -1 is no hour; hour 13 gives
		// 14, since 12 falls in the noon slot; hour 11 gives 12 for the same reason.
		int other = hour == 0 || hour == 13 ? hour + 1 : hour == 11 ? 12 : hour - 1;
		UserRecourd old = new UserRecourd();
		old.setState(1);
		old.setStartTime(other);
		old.setEndTime(other + 1);
		old.setAddTime(Utils.getTime("yyyy-MM-dd"));
		// The message follows the app's record JSON, with a count of 7.
		old.setMessage("{\"counts\":\"7\",\"times\":\"" + other + "\",\"fenzhong\":\"05\",\"endTime\":\"" + (other + 1) + "\"}");
		DbUtils.create(RuntimeEnvironment.getApplication()).save(old);
		MainActivity main = startApp().get();
		click(main, R.id.top_right);
		UserQuickeningActivity q = next(main, UserQuickeningActivity.class);
		// The slot shows the other hour's count because the two hours share this slot.
		assertEquals("7", text(q, slot));
		click(q, R.id.btn_save);
		assertEquals("是否覆盖之前的记录？", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.update_number));
		confirm(false);
		// Declining leaves the old row as it was.
		assertEquals(other, records().get(0).getStartTime());
		click(q, R.id.btn_save);
		confirm(true);
		assertEquals("保存成功", toast());
		List<UserRecourd> rows = records();
		assertEquals(1, rows.size());
		// Accepting rewrites the same row, keeping its id, moves it to this hour and resets the
		// shown count to 0.
		assertEquals(old.getId(), rows.get(0).getId());
		assertEquals(hour, rows.get(0).getStartTime());
		assertEquals("0", text(q, slot));
		// 本小时已有记录: 直接保存, 不再询问
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		click(q, R.id.btn_touch);
		click(q, R.id.btn_save);
		assertTrue(asked == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1", text(q, slot));
	}

	@Test
	public void aNewHourStartsItsOwnRecord() throws Exception {
		UserQuickeningActivity q = openQuickening("整点妈妈");
		click(q, R.id.btn_touch);
		click(q, R.id.btn_touch);
		// 屏幕一直开着, 到了下一个小时: 刚才的记录成了上个小时的
		UserRecourd last = records().get(0);
		// Moving the saved row back one hour makes it look like the previous hour's, so the next
		// tap must start a second row instead of adding to it.
		last.setStartTime(hour - 1);
		DbUtils.create(RuntimeEnvironment.getApplication()).saveOrUpdate(last);
		click(q, R.id.btn_touch);
		List<UserRecourd> rows = records();
		assertEquals(2, rows.size());
		// Rows come back in insertion order: last hour's count of 2, then this hour's 1.
		assertEquals(hour - 1, rows.get(0).getStartTime());
		assertEquals("2", JSONObject.parseObject(rows.get(0).getMessage(), FetalRecord.class).getCounts());
		assertEquals(hour, rows.get(1).getStartTime());
		assertEquals("1", JSONObject.parseObject(rows.get(1).getMessage(), FetalRecord.class).getCounts());
	}

	@Test
	public void resetRemovesTheHoursRecord() throws Exception {
		UserQuickeningActivity q = openQuickening("重置妈妈");
		click(q, R.id.btn_shuaxin);
		// Resetting with nothing recorded still reports success.
		assertEquals("重置成功", toast());
		click(q, R.id.btn_touch);
		assertEquals(1, records().size());
		click(q, R.id.btn_shuaxin);
		assertEquals("重置成功", toast());
		// A second reset deletes this hour's row.
		assertEquals(0, records().size());
	}

	@Test
	public void historyShowsTheWeeksGrid() throws Exception {
		UserQuickeningActivity q = openQuickening("历史妈妈");
		click(q, R.id.btn_touch);
		click(q, R.id.btn_touch);
		click(q, R.id.btn_touch);
		click(q, R.id.top_right);
		QuickeningListActivity list = next(q, QuickeningListActivity.class);
		assertEquals("胎动记录", text(list, R.id.top_title));
		// Row 0 is built from the adapter with no parent, which is enough to read its text.
		View row = ((AdapterView<?>) list.findViewById(R.id.listview)).getAdapter().getView(0, null, null);
		assertEquals("第12周", text(row, R.id.week_name));
		// Worked: hours 0 to 9 land in text13, hours 10 and 11 in text23, and hour 12 onward in
		// text33; the three taps show 3 there.
		int cell = hour + 1 < 11 ? R.id.text13 : hour + 1 <= 12 ? R.id.text23 : R.id.text33;
		assertEquals("3", text(row, cell));
	}

	@Test
	public void emptyHistorySaysSo() throws Exception {
		UserQuickeningActivity q = openQuickening("空白妈妈");
		click(q, R.id.top_right);
		QuickeningListActivity list = next(q, QuickeningListActivity.class);
		assertEquals("暂无胎动记录", toast());
		// With no records the list gets no adapter at all, only the toast.
		assertNull(((AdapterView<?>) list.findViewById(R.id.listview)).getAdapter());
	}

	@Test
	public void picksViewsAndDeletesCheckPhotos() throws Exception {
		UserQuickeningActivity q = openQuickening("孕检妈妈");
		click(q, R.id.anser_center);
		assertEquals("孕检记录", text(q, R.id.top_title));
		assertEquals(View.VISIBLE, q.findViewById(R.id.yunjian_re).getVisibility());
		File a = jpeg("a.jpg"), b = jpeg("b.jpg"), c = jpeg("c.jpg");
		pick(q, a, b, c);
		// Three photos plus the add tile.
		assertEquals(4, cells(q));
		// 点第三张: 从这张看起; 删掉它后显示新的最后一张, 再删的是那一张
		tapCell(q, 3);
		View viewer = popup();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp);
		assertEquals("3/3", text(viewer, R.id.show_image_count));
		assertEquals(2, pager.getCurrentItem());
		viewer.findViewById(R.id.delete).performClick();
		confirm(true);
		assertEquals("2/2", text(viewer, R.id.show_image_count));
		assertEquals(1, pager.getCurrentItem());
		viewer.findViewById(R.id.delete).performClick();
		confirm(true);
		viewer.findViewById(R.id.show_wancheng).performClick();
		// Done leaves the add tile and photo a, the only one not deleted, at position 1.
		assertEquals(2, cells(q));
		assertEquals(a.getPath(), ((PhotoInfo) ((AdapterView<?>) q.findViewById(R.id.add_bask_image)).getAdapter().getItem(1)).getPath_absolute());
	}

	@Test
	public void cameraAndPhotoLimits() throws Exception {
		UserQuickeningActivity q = openQuickening("拍照妈妈");
		click(q, R.id.anser_center);
		// With no storage the camera is never started; only the toast follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapCell(q, 0);
		popup().findViewById(R.id.btn_take_photo).performClick();
		assertEquals("内存卡不存在", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String type : new String[] { "gif", "jpg" }) {
			tapCell(q, 0);
			popup().findViewById(R.id.btn_take_photo).performClick();
			shoot(q, "camera." + type);
		}
		// The gif is rejected with this toast. The jpg after it adds a cell without a toast, so
		// the latest toast is still the gif's.
		assertEquals("选择图片文件不正确", toast());
		assertEquals(2, cells(q));
		File[] eight = new File[8];
		for (int i = 0; i < 8; i++) {
			eight[i] = jpeg("p" + i + ".jpg");
		}
		pick(q, eight);
		assertEquals(1, BitmapUtil.imageCount);
		// The add tile, the camera photo and eight album photos.
		assertEquals(10, cells(q));
		tapCell(q, 0);
		// With nine photos, the add tile only shows the limit toast.
		assertEquals("最多上传9张图片", toast());
		// 删除相册的一张后, 相机的那张(只有图, 没有文件)仍在
		tapCell(q, 1);
		((ViewPager) popup().findViewById(R.id.vp)).setCurrentItem(1);
		// The viewer opened on the camera photo and now shows page 1, the first album photo, which
		// the delete removes.
		View viewer = popup();
		viewer.findViewById(R.id.delete).performClick();
		confirm(true);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp);
		assertEquals(8, pager.getChildCount());
		Bitmap shot = ((PhotoInfo) ((AdapterView<?>) q.findViewById(R.id.add_bask_image)).getAdapter().getItem(1)).getBitmap();
		// The camera photo is held only as a bitmap, and the viewer's first page shows that very
		// instance.
		assertTrue(shot == ((ImageViewTouch) pager.getChildAt(0)).mBitmapDisplayed.getBitmap());
		viewer.findViewById(R.id.show_wancheng).performClick();
		// Nine cells remain: the add tile, the camera photo and seven album photos.
		assertEquals(9, cells(q));
	}

	@Test
	public void uploadsACheckWithItsPhotos() throws Exception {
		UserQuickeningActivity q = openQuickening("上传妈妈");
		click(q, R.id.anser_center);
		pick(q, jpeg("c1.jpg"), jpeg("c2.jpg"));
		click(q, R.id.save_yunjian);
		// The loading view appears as soon as save is pressed, before any reply.
		assertEquals(View.VISIBLE, q.findViewById(R.id.loading).getVisibility());
		waitUntil(() -> "上传成功".equals(toast()));
		// The progress text counts the photos sent and failed, and the view is hidden when the
		// upload is done.
		assertEquals("上传中……\n图片共 2张\n上传成功 2张\n上传失败 0张", text(q, R.id.loading));
		assertEquals(View.GONE, q.findViewById(R.id.loading).getVisibility());
		// Each upload starts from the first photo: the same photos again, then one more.
		ShadowToast.reset();
		click(q, R.id.save_yunjian);
		waitUntil(() -> "上传成功".equals(toast()));
		assertEquals("上传中……\n图片共 2张\n上传成功 2张\n上传失败 0张", text(q, R.id.loading));
		ShadowToast.reset();
		pick(q, jpeg("c3.jpg"));
		click(q, R.id.save_yunjian);
		waitUntil(() -> "上传成功".equals(toast()));
		assertEquals("上传中……\n图片共 3张\n上传成功 3张\n上传失败 0张", text(q, R.id.loading));
	}

	@Test
	public void uploadNeedsAPhotoAndAKnownUser() throws Exception {
		UserQuickeningActivity q = openQuickening("失败妈妈");
		click(q, R.id.anser_center);
		click(q, R.id.save_yunjian);
		// Saving with no photo only shows a toast.
		assertEquals("请选择图片", toast());
		pick(q, jpeg("d.jpg"));
		// An id the server does not know makes the upload fail, and the loading view is hidden
		// again.
		Utils.getUser().setUserid(987654);
		click(q, R.id.save_yunjian);
		waitUntil(() -> "用户不存在".equals(toast()));
		assertEquals(View.GONE, q.findViewById(R.id.loading).getVisibility());
	}

	/** The me tab's avatar, as the app opens the profile. */
	private UserMessageActivity openProfile(String name) throws Exception {
		loggedIn(name);
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		// Idling the main looper lets the me tab's views load before the avatar is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.user_image);
		return next(main, UserMessageActivity.class);
	}

	private static JSONObject serverUser(UserTable u) throws Exception {
		// Reads the stored profile by logging in again with the MD5 of the shared test password;
		// the user object comes under list.
		return post("user/login", "userlogin", u.getUserlogin(), "password", MD5.Md5("123456")).getJSONObject("list");
	}

	/** A gallery app's provider: it answers the columns asked for, or all of them with the path last. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; it is set before the provider
		 * is registered.
		 */
		static File picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any column not named _id or _display_name gets the file path, so the path is found
			// in whichever position the caller asks for it.
			String[] columns = projection != null ? projection : new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA };
			MatrixCursor c = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = "_id".equals(columns[i]) ? 1 : "_display_name".equals(columns[i]) ? picked.getName() : picked.getPath();
			}
			c.addRow(row);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void editsNameSignatureAndAvatar() throws Exception {
		UserMessageActivity m = openProfile("旧名字");
		assertEquals("旧名字", text(m, R.id.user_nickname));
		((EditText) m.findViewById(R.id.user_nickname)).setText("新名字");
		((EditText) m.findViewById(R.id.user_sgin)).setText("今天开心");
		click(m, R.id.user_image);
		popup().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult album = shadowOf(m).getNextStartedActivityForResult();
		// The album is requested with request code 2.
		assertEquals(2, album.requestCode);
		// 相册给的 content 链接: 路径在文件路径那一列, 不一定是第二列
		Gallery.picked = jpeg("me.jpg");
		// Registered under the gallery authority that the content Uri below uses.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		// A content Uri resolved through the provider leads to the crop request, code 0.
		assertEquals(0, shadowOf(m).getNextStartedActivityForResult().requestCode);
		// A file Uri leads to the same crop request.
		shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("me.jpg"))));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(0, crop.requestCode);
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(m).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The cropped bitmap from the data extra becomes the avatar, the same instance.
		assertTrue(((BitmapDrawable) ((ImageView) m.findViewById(R.id.user_image)).getDrawable()).getBitmap() == cropped);
		click(m, R.id.top_right);
		waitUntil(() -> "保存成功".equals(toast()));
		JSONObject saved = serverUser(Utils.getUser());
		assertEquals("新名字", saved.getString("nickname"));
		assertEquals("今天开心", saved.getString("sginature"));
		// The server stores the avatar under an image/ path, and the local user gets the same
		// value.
		assertTrue(saved.getString("userimage").startsWith("image/"));
		assertEquals(saved.getString("userimage"), Utils.getUser().getUserimage());
		// Fetching that path from the image server named by the web.ip system property shows that
		// the file was uploaded.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("web.ip") + "/ImagesServer/" + saved.getString("userimage")).openConnection();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void blankNameIsKeptAndFailuresAreShown() throws Exception {
		UserMessageActivity m = openProfile("留着");
		((EditText) m.findViewById(R.id.user_nickname)).setText("  ");
		((EditText) m.findViewById(R.id.user_sgin)).setText("新签名");
		click(m, R.id.top_right);
		waitUntil(() -> "保存成功".equals(toast()));
		// A blank name is not sent: the server keeps the old name and the field is reset, while
		// the signature is saved.
		assertEquals("留着", serverUser(Utils.getUser()).getString("nickname"));
		assertEquals("留着", text(m, R.id.user_nickname));
		assertEquals("新签名", text(m, R.id.user_sgin));
		click(m, R.id.user_image);
		popup().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult album = shadowOf(m).getNextStartedActivityForResult();
		shadowOf(m).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nowhere/x.jpg"))));
		// A file Uri to a missing file stops with this toast instead of cropping.
		assertEquals("该文件不存在", toast());
		// 拍照: 相机写好照片后同样去裁剪
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage and the camera permission let the camera intent start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(m, R.id.user_image);
		popup().findViewById(R.id.btn_take_photo).performClick();
		// The camera request uses code 1 and is followed by the crop request, code 0.
		assertEquals(1, shoot(m, "shot.jpg"));
		assertEquals(0, shadowOf(m).getNextStartedActivityForResult().requestCode);
		Utils.getUser().setUserid(987654);
		click(m, R.id.top_right);
		// Saving with an id the server does not know shows the server's error toast.
		waitUntil(() -> "用户不存在".equals(toast()));
	}

	@Test
	public void showsQrCodeAndInviteCode() throws Exception {
		final UserMessageActivity m = openProfile("二维码");
		assertEquals(Utils.getUser().getUserInviteCode(), text(m, R.id.user_yaqing));
		// The invite code shown must be the user's own, and it must not be empty.
		assertFalse(text(m, R.id.user_yaqing).isEmpty());
		// The QR image is set asynchronously, so the test polls for it.
		waitUntil(() -> ((ImageView) m.findViewById(R.id.user_erweim)).getDrawable() != null);
	}

	@Test
	public void sendsFeedbackFromTheSideMenu() throws Exception {
		loggedIn("反馈妈妈");
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		click(main, R.id.top_right);
		// The side menu entry is found by its view tag.
		main.getWindow().getDecorView().findViewWithTag(7).performClick();
		FeedbackActivity f = next(main, FeedbackActivity.class);
		click(f, R.id.top_right);
		assertEquals("请输入您的问题", toast());
		// An empty submission only shows a toast and keeps the form open.
		assertFalse(f.isFinishing());
		click(f, R.id.text2);
		((EditText) f.findViewById(R.id.message)).setText("希望多些胎教故事");
		click(f, R.id.top_right);
		// A successful submission closes the form.
		waitUntil(() -> f.isFinishing());
		assertEquals("提交成功，感谢你的参与", toast());
	}

	@Test
	public void asksAQuestion() throws Exception {
		loggedIn("提问妈妈");
		MainActivity main = startApp().get();
		click(main, R.id.main_music);
		click(main, R.id.top_left);
		AddQuestionActivity a = next(main, AddQuestionActivity.class);
		click(a, R.id.top_right);
		assertEquals("请输入您的问题", toast());
		assertFalse(a.isFinishing());
		// nanoTime keeps the question unique on the server, so the contains check matches only
		// this run's question.
		String question = "孕12周可以听什么音乐？" + System.nanoTime();
		((EditText) a.findViewById(R.id.message)).setText(question);
		click(a, R.id.top_right);
		waitUntil(() -> a.isFinishing());
		assertEquals("提问成功", toast());
		assertTrue(post("user/getAllChatGroup").getString("list").contains(question));
	}
}
