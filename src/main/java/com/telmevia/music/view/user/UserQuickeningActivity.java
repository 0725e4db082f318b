/*
 * Records hourly fetal movement counts in a local database and uploads prenatal check photos, each
 * on its own tab of one screen. Each counting session is a UserRecourd row keyed by date and start
 * hour, and its message column holds a FetalRecord serialized as JSON. initData reloads today's
 * rows into the cunzai slot map and the touch_count progress image, and a CountDownTimer steps
 * that image on every five minutes. The photo side keeps allPhotoInfos with an add tile at index 0
 * and marks deletions with state 2, and getSelectPhotoInfos filters for state 1. A zoomable pager
 * previews the photos, and uploads run one at a time before addNews submits the collected URLs.
 */
package com.telmevia.music.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.FetalRecord;
import com.telmevia.music.bean.MatingCheck;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.ui.MyGridView;
import com.zenriro.base.library.utility.Base64Coder;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.zenriro.custom.ui.library.view.CustomMyDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.melvozo.reduce.enlarge.viewpager.ImageViewTouch;
import com.melvozo.reduce.enlarge.viewpager.PagerAdapter;
import com.melvozo.reduce.enlarge.viewpager.ViewPager;
import com.melvozo.utils.BitmapUtil;
import com.melvozo.utils.GestureDetector;
import com.melvozo.utils.PhotoInfo;
import com.melvozo.utils.PictureSelectBaskImage;
import com.melvozo.utils.PictureUtil;
import com.melvozo.utils.ScaleGestureDetector;
import com.melvozo.utils.SelcctPhotoAdapter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * ViewUtils.inject in onCreate sets this layout and binds every ViewInject field, so those fields
 * are null until that call.
 */
@ContentView(R.layout.activity_quickening)
public class UserQuickeningActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_ttile;

	/**
	 * Filled by initData from today's record that starts after hour 12; the zao pair takes a
	 * record ending at or before hour 11 and the zhong pair one starting at hour 11 or 12.
	 */
	@ViewInject(R.id.wan_time)
	private TextView wan_time;
	@ViewInject(R.id.wan_count)
	private TextView wan_count;

	@ViewInject(R.id.zao_time)
	private TextView zao_time;
	@ViewInject(R.id.zao_count)
	private TextView zao_count;

	@ViewInject(R.id.zhong_time)
	private TextView zhong_time;
	@ViewInject(R.id.zhong_count)
	private TextView zhong_count;

	@ViewInject(R.id.near_user)
	private TextView near_user;
	@ViewInject(R.id.anser_center)
	private TextView anser_center;

	@ViewInject(R.id.top_lin)
	private LinearLayout top_view;

	/**
	 * onclicktop switches between these two panels; onCreate shows taidong_re first.
	 */
	@ViewInject(R.id.taidong_re)
	private RelativeLayout taidong_re;
	@ViewInject(R.id.yunjian_re)
	private RelativeLayout yunjian_re;

	@ViewInject(R.id.right_text)
	private TextView right_text;

	/**
	 * Its tag holds an index into touchImage, from 0 to 12, set by initData and raised by
	 * MyCount.onTick; it is read back through toString because it may hold an Integer or a Long.
	 */
	@ViewInject(R.id.touch_count)
	private ImageView touch_count;

	@ViewInject(R.id.top_right)
	private TextView top_right;

	/**
	 * Bound to the same view id as top_ttile, so both fields point at one view.
	 */
	@ViewInject(R.id.top_title)
	private TextView top_title;

	@ViewInject(R.id.all_count)
	private TextView all_count;

	/**
	 * Shows upload progress over the photo tab; it is shown when an upload starts and hidden when
	 * addNews finishes.
	 */
	@ViewInject(R.id.loading)
	private TextView loading;

	/**
	 * onActivityResult adds album results only while this is 2.
	 */
	private int uploadState;// 1.拍照 2.从相册选取
	
	private static String ecid;

	@ViewInject(R.id.add_image)
	private ImageView add_image;

	/**
	 * initData cancels the previous timer before replacing it, and onDestroy cancels the last one.
	 */
	private MyCount myCount;

	// 照片路径
	private String picPath;

	@ViewInject(R.id.now_week)
	private TextView now_week;

	@ViewInject(R.id.now_time)
	private TextView now_time;

	/**
	 * The database row for the current hour; once initData finds an existing row this object
	 * carries its id, so saveOrUpdate updates it instead of inserting.
	 */
	private UserRecourd nowUserRecourd = new UserRecourd();
	/**
	 * Payload of nowUserRecourd; toAdd serializes it to JSON in the row's message field, and
	 * initData parses it back.
	 */
	private FetalRecord nowFetalRecourd = new FetalRecord();

	/**
	 * Today's active rows for the current hour only; initData uses the first one as the open
	 * session.
	 */
	private List<UserRecourd> userRecourds = new ArrayList<UserRecourd>();
	/**
	 * All of today's active rows, used to fill the three day-slot views.
	 */
	private List<UserRecourd> allUserRecourds = new ArrayList<UserRecourd>();

	/**
	 * Stay empty when the pregnancy day count is an exact multiple of 7, because onCreate sets
	 * them only in the other branch.
	 */
	private String nowWeek = "";
	private String nowDay = "";

	/**
	 * Keys are "now", "zao", "zhong" and "wan": "now" maps to 1 while a row exists for the current
	 * hour, and the others map to the id of that slot's row. Only "now" is ever removed here.
	 */
	private Map<String, Integer> cunzai = new HashMap<String, Integer>();

	/**
	 * Thirteen progress frames with indices 0 to 12; MyCount stops advancing at 12, so the index
	 * stays within the array there.
	 */
	private int[] touchImage = { R.drawable.music_yunjian_0, R.drawable.music_yunjian_1, R.drawable.music_yunjian_2,
			R.drawable.music_yunjian_3, R.drawable.music_yunjian_4, R.drawable.music_yunjian_5,
			R.drawable.music_yunjian_6, R.drawable.music_yunjian_7, R.drawable.music_yunjian_8,
			R.drawable.music_yunjian_9, R.drawable.music_yunjian_10, R.drawable.music_yunjian_11,
			R.drawable.music_yunjian_12, };

	/**
	 * MediaStore row created just before the camera starts; doPhoto reads the file path back from
	 * it.
	 */
	private Uri photoUri;

	private SelcctPhotoAdapter photoAdapter;

	/**
	 * Entry 0 is always the add tile from initYunJian. Entries are never removed: deletion sets
	 * state 2, and state 1 marks a photo still selected.
	 */
	private List<PhotoInfo> allPhotoInfos = new ArrayList<PhotoInfo>();

	private int count = 0;

	private String imagepath = "";

	private DbUtils dbUtils;

	private String merchantid;

	private Handler handler;

	private MyGridView add_bask_image;// 相册图片列表

	private BitmapUtils bmUtil;// 图片工具类

	/**
	 * Screen width in pixels; grid cells are sized at width * 2 / 9, so 1080 gives 240.
	 */
	private int width; // 屏幕宽度

	private FragmentTransaction ftd;

	/**
	 * One field serves both the source picker and the viewer; initpoputwindow replaces it each
	 * time either one opens.
	 */
	private PopupWindow distancePopup = null;// 选择图片的弹框

	private ScaleGestureDetector mScaleGestureDetector; // 放大缩小
	private GestureDetector mGestureDetector; // 滑动

	private int pagerMarginPixels = 0; // 图片的间距

	/**
	 * Backing data for ImagePagerAdapter, rebuilt from the selected photos whenever the viewer
	 * opens or a photo is deleted.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Only its size is read, as the total in the "n/m" counter.
	 */
	private List<ImageView> arrImages;// 图片集合

	private TextView show_image_count;// 要显示的图片数量

	/**
	 * Page index to page view, filled by instantiateItem and read by onPageSelected; unlike the
	 * adapter's own map, entries are never removed here.
	 */
	public Map<Integer, ImageViewTouch> viewss = new HashMap<>();

	private String nowView = "2";// 当前图片的tag

	/**
	 * Page the pager is reset to after a deletion, before the deletion code picks the final page.
	 */
	private int currentPic = 0;// 当前图片 初始为第一张

	private ViewPager mViewPager;// 切换图片的viewPager

	private ImagePagerAdapter mPagerAdapter;

	/**
	 * True from onScaleBegin until 300 ms after onScaleEnd; while set, panning and forwarding
	 * touches to the pager are suppressed.
	 */
	private boolean mOnScale = false;

	/**
	 * True while the pager is being dragged; it keeps the gesture and scale detectors from acting
	 * during a page swipe.
	 */
	private boolean mOnPagerScoll = false;

	private boolean mControlsShow = false;

	private boolean mPaused;

	/**
	 * Index in the selected list of the photo being uploaded; it starts at 1 to skip the add tile.
	 */
	private int nowCount = 1;

	/**
	 * URLs returned by successful uploads, in upload order, joined by addNews.
	 */
	private List<String> pictureUrls = new ArrayList<String>();// 照片的下载地址

	private int successCount = 0;// 成功

	private int errorCount = 0;// 失败

	private Dialog dialog;

	// 点击图片列表：第一项添加图片，其余查看图片
	@OnItemClick(R.id.add_bask_image)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Cell 0 is the add tile; every other cell opens the viewer on that photo.
		if (position == 0) {
			// The selected list includes the add tile, so fewer than 10 means at most 8 photos so
			// far; with 9 photos the size is 10 and the toast appears.
			if (getSelectPhotoInfos().size() < 10) {
				// Counts every entry after the add tile in allPhotoInfos, including entries marked
				// state 2.
				BitmapUtil.imageCount = allPhotoInfos.size() - 1;
				// Dismisses any open popup before the field is replaced by a new one.
				getPopupWindow();
				startPopupWindow();
				distancePopup.showAsDropDown(top_view);
			} else {
				Toast.makeText(UserQuickeningActivity.this, "最多上传9张图片", Toast.LENGTH_SHORT).show();
			}
		} else {
			getPopupWindow();
			startPopupWindows(position);
			distancePopup.showAsDropDown(top_view);
		}
	}

	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	/** 选择图片弹框 **/

	private void startPopupWindow() {
		// Builds the source picker: camera, album or cancel.
		View pview = getLayoutInflater().inflate(R.layout.select_pic_layout, null, false);
		TextView btn_take_photo = (TextView) pview.findViewById(R.id.btn_take_photo);
		TextView btn_pick_photo = (TextView) pview.findViewById(R.id.btn_pick_photo);
		TextView btn_cancel = (TextView) pview.findViewById(R.id.btn_cancel);
		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadState = 1;
				takePhoto();
				distancePopup.dismiss();
			}
		});

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {// 从相册选取照片
			@Override
			public void onClick(View v) {
				uploadState = 2;
				Intent intent = new Intent(UserQuickeningActivity.this, PictureSelectBaskImage.class);
				// Request code 1000; onActivityResult accepts the result only with result code
				// 1001.
				startActivityForResult(intent, 1000);
				distancePopup.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
			}
		});
		// Only creates the PopupWindow; the caller shows it.
		initpoputwindow(pview);
	}

	/**
	 * 关闭弹框
	 */
	private void getPopupWindow() {
		// Dismisses only a popup that is showing; the field itself is kept.
		if (distancePopup != null && distancePopup.isShowing()) {
			distancePopup.dismiss();
		}
	}

	/**
	 * popwindow
	 */
	private void initpoputwindow(View view) {
		// Focusable and outside-touchable with a background drawable, so a tap outside dismisses
		// it.
		distancePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		distancePopup.setOutsideTouchable(true);
		distancePopup.setFocusable(true);// 能够被焦点
		distancePopup.setBackgroundDrawable(new BitmapDrawable());
		distancePopup.setAnimationStyle(R.style.popupanimation);
	}

	/** 拍照 **/

	private void takePhoto() {
		// 检测sd卡状态，判断摄像等应用是否能够使用
		String state = Environment.getExternalStorageState();
		// The camera output is registered with external MediaStore, so capture runs only when
		// external storage is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) { // 判断是否找到SD卡
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 用户拍照的照片（原图）储存路径
			ContentValues values = new ContentValues();
			// An empty MediaStore row supplies the URI the camera writes to; doPhoto later queries
			// its DATA column for the file path. Request code 1.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(UserQuickeningActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/** 图片查看选择的图片 **/
	private void startPopupWindows(int postion) {
		// Builds the full-screen viewer with a counter, a delete button and a done button over a
		// zoomable pager.
		View pview = getLayoutInflater().inflate(R.layout.picture_show_select_image, null, false);
		TextView returns = (TextView) pview.findViewById(R.id.top_back);
		TextView delete = (TextView) pview.findViewById(R.id.delete);
		show_image_count = (TextView) pview.findViewById(R.id.show_image_count);
		TextView show_wancheng = (TextView) pview.findViewById(R.id.show_wancheng);

		show_wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the grid from the current selection, so deletions made in the viewer
				// show in the grid.
				photoAdapter = new SelcctPhotoAdapter(UserQuickeningActivity.this, getSelectPhotoInfos(),
						add_bask_image, width * 2 / 9);
				add_bask_image.setAdapter(photoAdapter);
				distancePopup.dismiss();
			}
		});

		returns.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				distancePopup.dismiss();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});

		mViewPager = (ViewPager) pview.findViewById(R.id.vp);
		arrImages = new ArrayList<ImageView>();
		DisplayMetrics dm = new DisplayMetrics();
		bitmaps.clear();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		// Index 0 is skipped because it is the add tile; each state-1 entry becomes one page, in
		// list order.
		for (int i = 1; i < allPhotoInfos.size(); i++) {
			if (allPhotoInfos.get(i).getState() == 1) {
				ImageView imageView = new ImageView(UserQuickeningActivity.this);
				Bitmap bitmap;
				// Camera photos carry a thumbnail bitmap; album picks may have only a path and are
				// decoded from file here.
				if (allPhotoInfos.get(i).getBitmap() != null) {
					bitmap = allPhotoInfos.get(i).getBitmap();
				} else {
					bitmap = PictureUtil.compressImageFromFile(allPhotoInfos.get(i).getPath_absolute());
				}
				imageView.setImageBitmap(bitmap);
				imageView.setTag(i + 1);
				arrImages.add(imageView);
				Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
				bitmaps.add(image);
			}
		}
		mViewPager.setPageMargin(pagerMarginPixels);
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// Grid cell n (after the add tile) is page n - 1.
		mViewPager.setCurrentItem(postion - 1);
		setupOnTouchListeners(mViewPager);
		// The grid position is already 1-based among the photos; for example, tapping cell 3 opens
		// page 2 and shows "3/m".
		show_image_count.setText(postion + "/" + arrImages.size());
		initpoputwindow(pview);
	}

	/* 删除图片 */
	private void deleteImage() {
		// Confirms and then deletes the photo shown in the viewer.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(UserQuickeningActivity.this)
				.inflate(R.layout.tuichu_login, null);
		dialog = new AlertDialog.Builder(UserQuickeningActivity.this).create();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is 4/5 of the screen width, so 1080 pixels gives 864.
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		TextView tv_title = (TextView) layout.findViewById(R.id.update_number);
		tv_title.setText("要删除这张图片吗？");
		TextView no_tuichu = (TextView) layout.findViewById(R.id.no_tuichu);
		no_tuichu.setText("否");
		TextView queding_tuichu = (TextView) layout.findViewById(R.id.queding_tuichu);
		queding_tuichu.setText("是");
		no_tuichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		queding_tuichu.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				// Deletes only while at least one photo remains besides the add tile.
				if (getSelectPhotoInfos().size() > 1) {
					// temp is the 0-based page shown. Page n shows entry n + 1 of the selected
					// list, whose entry 0 is the add tile.
					int temp = mViewPager.getCurrentItem();
					getSelectPhotoInfos().get(temp + 1).setState(2);
					bitmaps.clear();
					arrImages = new ArrayList<ImageView>();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int heightPixels = dm.heightPixels;
					// Rebuilds the pages the same way as startPopupWindows, so the deleted entry,
					// now in state 2, drops out.
					for (int i = 1; i < allPhotoInfos.size(); i++) {
						if (allPhotoInfos.get(i).getState() == 1) {
							ImageView imageView = new ImageView(UserQuickeningActivity.this);
							int widths = Utils.dpToPx(UserQuickeningActivity.this, 600);
							int height = Utils.dpToPx(UserQuickeningActivity.this, 400);
							Bitmap bitmap = allPhotoInfos.get(i).getBitmap() != null ? allPhotoInfos.get(i).getBitmap()
									: PictureUtil.compressImageFromFile(allPhotoInfos.get(i).getPath_absolute());
							imageView.setImageBitmap(bitmap);
							imageView.setTag(i + 1);
							arrImages.add(imageView);
							Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
							bitmaps.add(image);
						}
					}
					mViewPager.setPageMargin(pagerMarginPixels);
					mPagerAdapter = new ImagePagerAdapter();
					mViewPager.setAdapter(mPagerAdapter);
					mViewPager.setOnPageChangeListener(mPageChangeListener);
					// Resets to page currentPic before the branch below picks the final page.
					mViewPager.setCurrentItem(currentPic);
					setupOnTouchListeners(mViewPager);
					// Keeps the same index, which now shows the next photo, unless that index is
					// past the end. For example, with 3 photos, deleting page 2 leaves 2 pages;
					// temp + 1 = 3 > 2, so the last page shows "2/2". Deleting page 0 stays on
					// page 0 with "1/2".
					if (temp != 1 && (temp + 1) <= arrImages.size()) {
						mViewPager.setCurrentItem(temp);
						show_image_count.setText((temp + 1) + "/" + arrImages.size());
					} else if ((temp + 1) > arrImages.size()) {
						mViewPager.setCurrentItem(Math.max(arrImages.size() - 1, 0));
						show_image_count.setText((arrImages.size()) + "/" + arrImages.size());
					} else {
						show_image_count.setText("1" + "/" + arrImages.size());
					}
					dialog.dismiss();
				} else {
					// This branch runs only when no photo remains besides the add tile; it closes
					// the dialog and viewer without marking anything.
					dialog.dismiss();
					distancePopup.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(false);

	}

	@OnClick({ R.id.top_back, R.id.btn_shuaxin, R.id.btn_save, R.id.top_right, R.id.btn_touch, R.id.save_yunjian })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.save_yunjian:
			// Size 2 means the add tile plus one photo, so this requires at least one photo.
			if (allPhotoInfos == null || getSelectPhotoInfos().size() < 2) {
				Utils.Toast(UserQuickeningActivity.this, "请选择图片");
			} else {
				// A size above 10 means more than 9 photos.
				if (getSelectPhotoInfos().size() > 10) {
					Toast.makeText(UserQuickeningActivity.this, "上传的图片不能多于9张，请删除多余的图片",
							Toast.LENGTH_SHORT).show();
				} else {
					loading.setVisibility(View.VISIBLE);
					// Resets progress and uploads only the first photo here; each later photo
					// starts from the previous upload's onFinish.
					nowCount = 1;
					successCount = 0;
					errorCount = 0;
					pictureUrls.clear();
					loading.setText("上传中……\n" + "图片共 " + (getSelectPhotoInfos().size() - 1) + "张\n上传成功 "
							+ successCount + "张\n上传失败 " + errorCount + "张");
					// Photos with a bitmap in memory are uploaded directly; the rest are loaded
					// from their path first, and setImage uploads them in its load callback.
					if (getSelectPhotoInfos().get(nowCount).getBitmap() != null) {
						Bitmap bitmap = getSelectPhotoInfos().get(nowCount).getBitmap();
						upload(bitmap, nowCount);
					} else {
						ImageView logo = new ImageView(UserQuickeningActivity.this);
						setImage(logo, getSelectPhotoInfos().get(nowCount).getPath_file(), nowCount);
					}
				}
			}
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.top_right:
			Utils.ToIntent(getContext(), QuickeningListActivity.class);
			break;
		case R.id.btn_shuaxin:
			try {
				// Deletes the current hour's row; failures are ignored, and the toast shows either
				// way.
				dbUtils.delete(nowUserRecourd);
			} catch (Exception e) {
			}
			Utils.Toast(UserQuickeningActivity.this, "重置成功");
			break;
		case R.id.btn_save:
			// The hour may have turned since the screen opened.
			initData();
			// An open session for this hour is updated in place without a prompt.
			if (!Utils.isNull(cunzai.get("now"))) {
				toAdd();
			} else {
				boolean slotTaken = false;
				// Hours 0 to 10 map to the zao slot, 11 and 12 to zhong, and above 12 to wan. For
				// example, at hour 14 with a wan row of id 7, nowUserRecourd takes id 7, so saving
				// after confirmation overwrites that row.
				long ntime = Long.parseLong(Utils.getTime("HH"));
				if ((ntime + 1) <= 11 && !Utils.isNull(cunzai.get("zao"))) {
					slotTaken = true;
					nowUserRecourd.setId(cunzai.get("zao"));
				} else if (ntime >= 11 && ntime <= 12 && !Utils.isNull(cunzai.get("zhong"))) {
					slotTaken = true;
					nowUserRecourd.setId(cunzai.get("zhong"));
				} else if (ntime > 12 && !Utils.isNull(cunzai.get("wan"))) {
					slotTaken = true;
					nowUserRecourd.setId(cunzai.get("wan"));
				}

				if (slotTaken) {
					CustomMyDialog.hintDialog(UserQuickeningActivity.this, "是否覆盖之前的记录？", new CustomCallBcak() {
						@Override
						public void customCallBack() {
						}

						@Override
						public void customCallBack(Map<String, Object> map) {
							// Only a confirming click saves; any other choice leaves the slot row
							// alone.
							if (map.get("click").toString().equals("success")) {
								toAdd();
							}
						}
					});
				} else {
					toAdd();
				}
			}
			break;
		case R.id.btn_touch:
			saveTouch();
			break;
		default:
			break;
		}
	}

	/** 保存胎动记录 **/
	private void saveTouch() {
		// The hour may have turned since the screen opened.
		initData();
		// Counts is kept as a string and parsed with each tap, so it must always hold digits.
		// onCreate and initData start it at "0".
		nowFetalRecourd.setCounts((Integer.parseInt(nowFetalRecourd.getCounts()) + 1) + "");
		toAdd();
		if (nowFetalRecourd.getCounts().equals("0")) {
			myCount = new MyCount(3600 * 1000, 60 * 5 * 1000);
			myCount.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myCount != null) {
			// Stops the timer so its ticks do not keep touching the views after the screen closes.
			myCount.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		top_ttile.setText("胎动记录");
		dbUtils = DbUtils.create(UserQuickeningActivity.this);
		// Counts must hold digits before saveTouch parses it; initData may replace the record
		// after this.
		nowFetalRecourd.setCounts("0");

		taidong_re.setVisibility(View.VISIBLE);
		yunjian_re.setVisibility(View.GONE);

		top_right.setVisibility(View.VISIBLE);
		Utils.chanegeDrawableRight(UserQuickeningActivity.this, R.drawable.music_yunjian_right_icon, top_right);
		now_time.setText(Utils.getTime("yyyy-MM-dd"));

		// The pregnancy day count splits into weeks plus days: 45 gives "6周 +3", with nowWeek "6"
		// and nowDay "3"; 63 gives "9周".
		long times = Long.parseLong(Utils.getUser().getPregnantDay());

		if (times % 7 == 0l) {
			now_week.setText((times / 7) + "周");
		} else {
			long week = times / 7;
			now_week.setText((times / 7) + "周 +" + (times - week * 7));
			nowWeek = (times / 7) + "";
			nowDay = (times - week * 7) + "";
		}

		// initData must run before initYunJian; initYunJian appends the add tile, which must be
		// entry 0 of allPhotoInfos.
		initData();
		initYunJian();

	}

	private void initData() {
		try {
			// The hour and date are compared as formatted strings, so the result depends on the
			// clock at the moment of the call.
			userRecourds = dbUtils.findAll(Selector.from(UserRecourd.class).where("state", "=", "1")
					.and("startTime", "=", Utils.getTime("HH")).and("addTime", "=", Utils.getTime("yyyy-MM-dd")));
			allUserRecourds = dbUtils.findAll(
					Selector.from(UserRecourd.class).where("state", "=", "1").and("addTime", "=", Utils.getTime("yyyy-MM-dd")));
			if (userRecourds != null && userRecourds.size() > 0) {
				cunzai.put("now", 1);
				// Elapsed minutes since the session start, divided by 5, give the frame index: a
				// start at 14:05 read at 14:32 gives 27 minutes and frame 5.
				nowFetalRecourd = JSONObject.parseObject(userRecourds.get(0).getMessage(), FetalRecord.class);
				touch_count.setTag(getTimeDifference(Long.parseLong(nowFetalRecourd.getTimes()),
						Long.parseLong(nowFetalRecourd.getFenzhong())) / 5);

				nowUserRecourd = userRecourds.get(0);
				touch_count.setImageResource(touchImage[Integer.parseInt(touch_count.getTag().toString())]);
				if (myCount != null) {
					myCount.cancel();
				}
				// The timer runs for the rest of the session's 60 minutes: 27 elapsed minutes
				// leave 33 minutes, ticking every 5.
				myCount = new MyCount((60 - (getTimeDifference(Long.parseLong(nowFetalRecourd.getTimes()),
						Long.parseLong(nowFetalRecourd.getFenzhong())))) * 60 * 1000, 60 * 5 * 1000);
				myCount.start();
			} else {
				touch_count.setTag(0);
				// No record for this hour yet: the next save starts a new one.
				cunzai.remove("now");
				nowUserRecourd = new UserRecourd();
				nowFetalRecourd = new FetalRecord();
				nowFetalRecourd.setCounts("0");
			}

			// Rows are visited in the order returned, so a later row for the same slot overwrites
			// the earlier one's text and id.
			if (allUserRecourds != null && allUserRecourds.size() > 0) {
				for (UserRecourd usr : allUserRecourds) {
					FetalRecord fetal = JSONObject.parseObject(usr.getMessage(), FetalRecord.class);
					// Because the end hour is always the start hour plus one, a row matches at
					// most one of these three tests.
					if (usr.getEndTime() <= 11) // 早
					{
						zao_time.setText(fetal.getTimes() + ":" + fetal.getFenzhong() + "-" + fetal.getEndTime() + ":"
								+ fetal.getFenzhong());
						zao_count.setText(fetal.getCounts());
						cunzai.put("zao", usr.getId());
					}
					if (usr.getStartTime() >= 11 && usr.getStartTime() <= 12) // 中
					{
						zhong_time.setText(fetal.getTimes() + ":" + fetal.getFenzhong() + "-" + fetal.getEndTime() + ":"
								+ fetal.getFenzhong());
						zhong_count.setText(fetal.getCounts());
						cunzai.put("zhong", usr.getId());
					}
					if (usr.getStartTime() > 12) // 晚
					{
						wan_time.setText(fetal.getTimes() + ":" + fetal.getFenzhong() + "-" + fetal.getEndTime() + ":"
								+ fetal.getFenzhong());
						wan_count.setText(fetal.getCounts());
						cunzai.put("wan", usr.getId());
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Advances the progress frame once per tick, that is every five minutes, and stops at frame
	 * 12.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.v("countdownservice", "定时结束");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
			// An onTick fires at the start of the countdown, so a new timer advances the frame
			// right away.
			if (Integer.parseInt(touch_count.getTag().toString()) < 12) {
				touch_count.setImageResource(touchImage[Integer.parseInt(touch_count.getTag().toString()) + 1]);
				touch_count.setTag(Integer.parseInt(touch_count.getTag().toString()) + 1);
			}
			}catch(Exception e)
			{
				
			}
		}

	}

	private void toAdd() {
		// An existing session keeps its original start minute (fenzhong), and only a new session
		// stamps the current minute. Both branches rewrite the start and end hours, and the end is
		// the hour plus one, so hour 23 gives 24.
		if (!Utils.isNull(cunzai.get("now"))) {
			nowFetalRecourd.setAddtime(Utils.getTime("yyyy-MM-dd"));
			nowFetalRecourd.setInweek(nowWeek);
			nowFetalRecourd.setInday(nowDay);
			nowUserRecourd.setState(1);

			nowFetalRecourd.setTimes(Utils.getTime("HH"));
			nowFetalRecourd.setEndTime((Integer.parseInt(Utils.getTime("HH")) + 1) + "");
			nowUserRecourd.setAddTime(Utils.getTime("yyyy-MM-dd"));
			nowUserRecourd.setStartTime(Integer.parseInt(Utils.getTime("HH")));
			nowUserRecourd.setEndTime(Integer.parseInt(Utils.getTime("HH")) + 1);
			nowUserRecourd.setMessage(JSONObject.toJSONString(nowFetalRecourd));
		} else {
			nowFetalRecourd.setAddtime(Utils.getTime("yyyy-MM-dd"));
			nowFetalRecourd.setInweek(nowWeek);
			nowFetalRecourd.setInday(nowDay);
			nowUserRecourd.setState(1);

			nowFetalRecourd.setTimes(Utils.getTime("HH"));
			nowFetalRecourd.setFenzhong(Utils.getTime("mm"));
			nowFetalRecourd.setEndTime((Integer.parseInt(Utils.getTime("HH")) + 1) + "");
			nowUserRecourd.setAddTime(Utils.getTime("yyyy-MM-dd"));
			nowUserRecourd.setStartTime(Integer.parseInt(Utils.getTime("HH")));
			nowUserRecourd.setEndTime(Integer.parseInt(Utils.getTime("HH")) + 1);
			nowUserRecourd.setMessage(JSONObject.toJSONString(nowFetalRecourd));
		}

		try {
			// saveOrUpdate inserts or updates the row by its id; initData then reloads every view
			// and restarts the timer. A failure shows no toast.
			dbUtils.saveOrUpdate(nowUserRecourd);
			Utils.Toast(UserQuickeningActivity.this, "保存成功");
			initData();
		} catch (Exception e) {
		}
	}

	@OnClick({ R.id.near_user, R.id.anser_center })
	public void onclicktop(View view) {
		switch (view.getId()) {
		case R.id.near_user:
			top_ttile.setText("胎动记录");
			taidong_re.setVisibility(View.VISIBLE);
			yunjian_re.setVisibility(View.GONE);

			// The chosen tab gets the highlight color and underline drawable, and the other tab
			// gets the muted ones.
			near_user.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, near_user);

			anser_center.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, anser_center);

			break;
		case R.id.anser_center:
			top_ttile.setText("孕检记录");
			taidong_re.setVisibility(View.GONE);
			yunjian_re.setVisibility(View.VISIBLE);

			anser_center.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, anser_center);

			near_user.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, near_user);

			break;
		default:
			break;
		}
	}

	/**
	 * Lets the tab code call getActivity() on the activity itself.
	 */
	public Context getActivity() {
		return this;
	}

	/**
	 * Minutes from hour:minute to now, on the same day only: 14:05 read at 14:32 gives 27, but
	 * 23:50 read at 00:10 gives 10 - 1430 = -1420.
	 */
	public long getTimeDifference(long hour, long minute) {
		String hourNow = Utils.getTime("HH");
		String minuteNow = Utils.getTime("mm");
		return (Long.parseLong(hourNow) * 60 + Long.parseLong(minuteNow) - (hour * 60 + minute));
	}

	private void initYunJian() {
		// Message 1 carries a list of a Bitmap and an Integer index and uploads the bitmap;
		// message 2 only increments count.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// 上传图片

					List<Object> list = (List<Object>) msg.obj;
					if (list != null && list.size() > 0) {
						upload((Bitmap) list.get(0), (Integer) list.get(1));
					}
					break;
				case 2:
					count++;
					break;
				}
			}
		};

		bmUtil = new BitmapUtils(this);
		bmUtil.configDefaultLoadFailedImage(io.vov.vitamio.R.drawable.zw174);
		add_bask_image = (MyGridView) findViewById(R.id.add_bask_image);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// The add tile is a real PhotoInfo in state 1, so it passes getSelectPhotoInfos and always
		// sits at index 0.
		Bitmap bitmap = getBitmapFromResources(UserQuickeningActivity.this, R.drawable.music_add_yj_image);
		PhotoInfo photoInfo = new PhotoInfo();
		photoInfo.setBitmap(bitmap);
		photoInfo.setState(1);
		allPhotoInfos.add(photoInfo);
		// onCreate calls this once, so the adapter is null here; later changes replace it through
		// setAdapter.
		if (photoAdapter == null) {
			photoAdapter = new SelcctPhotoAdapter(UserQuickeningActivity.this, getSelectPhotoInfos(), add_bask_image,
					width * 2 / 9);
		}
		add_bask_image.setAdapter(photoAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册选取图片
		if (requestCode == 1000 && resultCode == 1001) {
			if (uploadState == 2) {
				for (int i = 0; i < BitmapUtil.getPhotoInfos.size(); i++) {
					PhotoInfo photoInfo = BitmapUtil.getPhotoInfos.get(i);
					photoInfo.setState(1);
					allPhotoInfos.add(photoInfo);
				}
				photoAdapter = new SelcctPhotoAdapter(UserQuickeningActivity.this, getSelectPhotoInfos(),
						add_bask_image, width * 2 / 9);
				add_bask_image.setAdapter(photoAdapter);
			} else {
				return;
			}
		} else if (resultCode == Activity.RESULT_OK) { // 相机
			doPhoto(requestCode, data);
		}
	}

	/**
	 * 拍照后，获取图片的路径
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoUri, projection, null, null, null); // managedQuery（）
																		// 方法会关闭cursor，
		if (cursor != null) {
			// Reads the file path of the row the camera wrote to; picPath keeps its previous value
			// if the cursor is null.
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex); // 获取照片路径
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
		// Only paths ending in .png, .PNG, .jpg or .JPG are accepted; any other case or extension
		// shows the error toast.
		if (picPath != null
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg")
						|| picPath.endsWith(".JPG"))) {
			// 生成缩略图，防止capacity过大
			int dp50Px = Utils.dpToPx(this, 50);
			int dp500Px = Utils.dpToPx(this, 500);
			int dp300Px = Utils.dpToPx(this, 300);
			Bitmap locationBm = Utils.getLocalBitmap(picPath, dp50Px, dp50Px);
			// The stored bitmap is bounded to 500 by 300 dp, so the preview and the upload both
			// use this reduced copy rather than the full photo.
			Bitmap tagBm = Utils.getLocationThmub(picPath, dp500Px, dp300Px);
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setBitmap(tagBm);
			photoInfo.setState(1);
			allPhotoInfos.add(photoInfo);
			photoAdapter = new SelcctPhotoAdapter(UserQuickeningActivity.this, getSelectPhotoInfos(),
					add_bask_image, width * 2 / 9);
			add_bask_image.setAdapter(photoAdapter);
		} else {
			Toast.makeText(UserQuickeningActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}

	}

	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * The page's tag is its index plus one, which gives the 1-based counter text.
	 */
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position, int prePosition) {
			ImageView imageView = viewss.get(position);
			nowView = imageView.getTag() + ""; // 当前图片tag
			show_image_count.setText(imageView.getTag() + "/" + arrImages.size());
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only state 1 marks the pager as scrolling; every other state clears the flag.
			if (state == 1) {
				mOnPagerScoll = true;
			} else if (state == 2) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};

	/**
	 * Never returns null: a page not yet created falls back to a new detached view showing the
	 * launcher icon.
	 */
	private ImageViewTouch getCurrentImageView() {
		ImageViewTouch img;
		if (mPagerAdapter.views != null) {
			if (mPagerAdapter.views.get(mViewPager.getCurrentItem()) != null)
				img = mPagerAdapter.views.get(mViewPager.getCurrentItem());
			else {
				img = new ImageViewTouch(this);
				img.setImageBitmap(BitmapFactory.decodeResource(getResources(), io.vov.vitamio.R.drawable.ic_launcher));
			}
		} else {
			img = new ImageViewTouch(this);
			img.setImageBitmap(BitmapFactory.decodeResource(getResources(), io.vov.vitamio.R.drawable.ic_launcher));
		}
		return img;
	}

	/**
	 * Pages come from bitmaps; views tracks the live pages and loses an entry when its page is
	 * destroyed.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageViewTouch imageView = new ImageViewTouch(UserQuickeningActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setFocusableInTouchMode(true);
			Bitmap bitmap = bitmaps.get(position);
			imageView.setImageBitmapResetBase(bitmap, true);
			imageView.setTag(position + 1);// tag记录显示的是第几张图片
			((ViewPager) container).addView(imageView);
			views.put(position, imageView);
			viewss.put(position, imageView);
			return imageView;
		}

		/**
		 * destroyItem()销毁position位置的界面。
		 * 在你写的这个方法中，你必须移除指定位置的View对象。任何你从instantiateItem(View,
		 * int)中创建的对象都因该处理（移除、销毁等）。这么做的目的就是，在需要的时候其他东西能够正确detached这个页面，移除与detach一个不正常的页面导致不可估计的后果
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			ImageViewTouch imageView = (ImageViewTouch) object;

			// Clears the bitmap reference before the view leaves the pager.
			imageView.setImageBitmapResetBase(null, true);
			imageView.clear();
			((ViewPager) container).removeView(imageView);
			views.remove(position);
		}

		/**
		 * 通知ViewPager要去更新与当前ViewPager相关联的界面，从adapter中。
		 */
		@Override
		public void startUpdate(View container) {
		}

		/**
		 * 在startUpdate(View)之后的调用，保证了在 ViewPager中在instantiateItem(View,
		 * int)和destroyItem(View, int, Object)为执行完
		 */
		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * isViewFromObject这个抽象方法是所有适配器都要写的，It is not necessary to
		 * create a copy of the object otherwise regular equality is sufficient
		 * 是否需要建立来自于该对象的拷贝，否则相等的是足够的，也就是说如果为true
		 * 则instantiateItem(View, int)返回的对象Object可以用作任何地方，否则就要进行拷贝（用来操作）
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page object is its own view, so identity is the test.
			return view == ((ImageViewTouch) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Sends each touch first to the pan and scale detectors, then to the pager unless the zoomed
	 * image overflows both edges.
	 */
	private void setupOnTouchListeners(View rootView) {
		// The scale detector exists only from ECLAIR_MR1 on, and onTouch uses it only under the
		// same check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}
				ImageViewTouch imageView = getCurrentImageView();
				if ((imageView != null && !mOnScale)) {
					Matrix m = imageView.getImageViewMatrix();
					// Maps the bitmap's bounds through the image matrix to get its on-screen
					// rectangle; the 0.1 margins tolerate rounding at the edges.
					RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(),
							imageView.mBitmapDisplayed.getBitmap().getHeight());
					m.mapRect(rect);
					// 图片两侧都超出屏幕时不交给ViewPager翻页
					if (!(rect.right > (imageView.getWidth() + 0.1) && rect.left < -0.1)) {
						try {
							mViewPager.onTouchEvent(event);
						} catch (ArrayIndexOutOfBoundsException e) {
							/*
							 * 有异常，先不管，报 2 >= 2 或者 -1 >= -1 的错误之类的
							 */
						}
					}
				}
				// Always consumes the touch, so the pager receives events only through the call
				// above.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mOnScale) {
				// mPaused is never set to true in this class, so this return does not occur here.
				if (mPaused) {
					return false;
				}

				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					// Scroll distances point against the finger motion, so they are negated to
					// move the image with the finger.
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true);
				}

			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}

			ImageViewTouch imageView = getCurrentImageView();

			if (imageView != null) {
				// A base zoom below 1 means the image was scaled down to fit; it then toggles
				// between 1x and 3x with 2x as the threshold.
				if (imageView.mBaseZoom < 1f) {
					if (imageView.getScale() > 2f) {
						imageView.zoomTo(1f);
					} else {
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					// Otherwise it toggles at the midpoint of min and max; with min 1 and max 3, a
					// scale above 2 zooms out to 1 and any other zooms to 3 at the tap point.
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
					}
				}
			}

			return true;
		}
	}

	/**
	 * Zooms live during a pinch and clamps to the view's zoom limits when the pinch ends.
	 */
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			ImageViewTouch imageView = getCurrentImageView();

			if (imageView != null) {
				float deltaScale = detector.getScaleFactor();
				float newScale = imageView.getScale() * deltaScale;

				// The last scale and focus point are kept for onScaleEnd, which receives no focus
				// point.
				currentScale = newScale;
				currentMiddleX = mx;
				currentMiddleY = my;
				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(newScale, mx, my);
				}
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {

				// Past the maximum it animates back by the overshoot ratio and then fixes the
				// scale: with max 3 and 4.5 reached, the ratio is 1.5 and the final scale is 3.
				if (currentScale > imageView.mMaxZoom) {
					float ratioScale = currentScale / imageView.mMaxZoom;
					imageView.zoomToNoCenterWithAni(ratioScale, 1, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
				}

				imageView.center(true, true);

				// The flag clears 300 ms later, so lifting the fingers is not taken as a pan or a
				// page swipe.
				imageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}
	}

	// 上传图片

	public void upload(Bitmap upbitmap, final int count) {
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();
		upbitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] bytes = baos.toByteArray();
		String file = new String(Base64Coder.encodeLines(bytes));
		SendRequest.addPicture(UserQuickeningActivity.this, Utils.getImageUploadFile("bbq"), file,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						// A null map counts as neither success nor failure; only the network-error
						// toast shows.
						if (map != null) {
							if (Utils.success(map)) {
								successCount++;
								pictureUrls.add(map.get("url"));
							} else {
								errorCount++;
							}
						} else {
							Utils.toastNetError(UserQuickeningActivity.this);
						}
					}

					@Override
					public void error(Throwable error) {
					}

					@Override
					public void onFinish() {
						// onFinish drives the chain, so photos go one at a time in list order,
						// whatever the result of each.
						loading.setText("上传中……\n" + "图片共 " + (getSelectPhotoInfos().size() - 1) + "张\n上传成功 "
								+ successCount + "张\n上传失败 " + errorCount + "张");
						nowCount++;
						// With 3 photos the selected size is 4, so indices 1, 2 and 3 are uploaded
						// before addNews.
						if (nowCount < getSelectPhotoInfos().size()) {
							if (getSelectPhotoInfos().get(nowCount).getBitmap() != null) {
								Bitmap bitmap = getSelectPhotoInfos().get(nowCount).getBitmap();
								upload(bitmap, nowCount);
							} else {
								ImageView logo = new ImageView(UserQuickeningActivity.this);
								setImage(logo, getSelectPhotoInfos().get(nowCount).getPath_file(), nowCount);
							}
						} else {
							addNews();
						}
					}
				});

	}

	// 加载图片
	private void setImage(final ImageView logo, String href, final int i) {
		bmUtil.display(logo, href, new DefaultBitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// Uploads the decoded bitmap under the shared nowCount, which still points at this
				// photo while the chain waits here.
				upload(bitmap, nowCount);
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

			@Override
			public void onLoadFailed(View view, String uri, Drawable drawable) {
				logo.setImageResource(io.vov.vitamio.R.drawable.zw174);
			}
		});

	}

	/**
	 * Builds a new list on every call, so the indices used by the grid, the viewer and the upload
	 * all count the add tile as 0.
	 */
	private List<PhotoInfo> getSelectPhotoInfos() {
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
		for (int i = 0; i < allPhotoInfos.size(); i++) {
			if (allPhotoInfos.get(i).getState() == 1) {
				list.add(allPhotoInfos.get(i));
			}
		}
		return list;
	}

	/**
	 * 数字不足两位时前面补0
	 * 
	 * @param number
	 * @return
	 */
	public String append(int number) {
		if (number < 10) {
			return "0" + number;
		} else {
			return number + "";
		}
	}

	/**
	 * 提交孕检记录
	 */
	private void addNews() {
		String pictures = "";
		for (int i = 0; i < pictureUrls.size(); i++) {
			if (i == 0) {
				String path0 = pictureUrls.get(i);
			}

			// URLs are joined with ".::.", so two uploads give "a.::.b"; with no successes the
			// string stays empty.
			if (TextUtils.isEmpty(pictures)) {
				pictures = pictureUrls.get(i);
			} else {
				pictures = pictures + ".::." + pictureUrls.get(i);// 多张图片
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The check record carries only the user id; the photos travel in the separate pictures
		// argument.
		MatingCheck matingCheck = new MatingCheck();
		UserTable userTable = new UserTable();
		userTable.setUserid(Utils.getUser().getUserid());
		matingCheck.setUserTable(userTable);
		SendRequest.addMatingCheck(UserQuickeningActivity.this, JSONObject.toJSONString(matingCheck),
				pictures, new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map != null) {
							if (Utils.success(map)) {
								Utils.Toast(UserQuickeningActivity.this, "上传成功");
								loading.setVisibility(View.GONE);
							} else {
								try {
									Utils.Toast(UserQuickeningActivity.this, map.get("msg"));
								} catch (Exception e) {
								}
							}
						} else {
							Utils.toastNetError(UserQuickeningActivity.this);
						}
					}

					@Override
					public void error(Throwable error) {

					}

					@Override
					public void onFinish() {
						// Hides the progress overlay whatever the outcome.
						loading.setVisibility(View.GONE);
						LoadingProgress.hideProgressDialog();
					}
				});
	}
}
