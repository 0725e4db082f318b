/*
 * A bottom sheet that lets the user take a photo or pick one from the gallery for an avatar. Both
 * choices start an activity for result on the given Activity, which must handle request code 1
 * (camera) and 2 (gallery) in onActivityResult. For the camera path, that Activity calls
 * getPhotoFile on the same PhotoPopWindow instance afterwards, because only this instance holds
 * the saved image's location.
 */
package com.telmevia.music.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;

import java.io.File;

/**
 * 选择头像的弹框：拍照（请求码 1）、从相册选取（请求码 2）、取消。结果由传入的 Activity 的
 * onActivityResult 处理
 */
public class PhotoPopWindow extends PopupWindow {

	private Activity activity;
	private View anchor;
	/**
	 * Set only by takePhoto, so getPhotoFile works only after the camera choice was made on this
	 * instance.
	 */
	private Uri photoUri;// 拍照保存的位置

	public PhotoPopWindow(Activity activity, View anchor) {
		super(activity);
		this.activity = activity;
		this.anchor = anchor;
		View view = LayoutInflater.from(activity).inflate(R.layout.select_pic_layout, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes before the camera starts, so it is not left on screen on
				// return.
				dismiss();
				takePhoto();
			}
		});
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {// 从相册选取照片
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// For request code 2, the picked image comes back as the data Uri of the result
				// intent, not through photoUri.
				PhotoPopWindow.this.activity.startActivityForResult(intent, 2);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key dismiss the popup;
		// older platform versions ignore setOutsideTouchable without one.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.popupanimation);
	}

	/** 拍照 **/
	private void takePhoto() {
		// Without mounted external storage there is nowhere for the camera image to go, so the
		// camera is not started and photoUri keeps its old value.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Utils.Toast(activity, "内存卡不存在");
			return;
		}
		// 先在媒体库建一条空记录，相机把原图写到这里
		photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// With EXTRA_OUTPUT the camera writes the full-size image to photoUri, and the result
		// intent usually carries no image data.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 拍照得到的图片文件
	 */
	public File getPhotoFile() {
		// Asks the media store for the DATA column, which holds the file path behind photoUri.
		Cursor cursor = activity.getContentResolver().query(photoUri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return new File(path);
	}

	public void showPhotoWindow() {
		// Shown just below the anchor view passed to the constructor.
		showAsDropDown(anchor);
	}
}
