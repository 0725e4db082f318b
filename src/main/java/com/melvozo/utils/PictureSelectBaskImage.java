package com.melvozo.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmevia.music.view.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：列出媒体库里的图片，最多再选 9 - BitmapUtil.imageCount 张。点完成后把选中的图片放进
 * BitmapUtil.getPhotoInfos，以结果码 1001 返回
 */
public class PictureSelectBaskImage extends Activity {

	private List<String> paths = new ArrayList<String>();// 媒体库里所有图片的路径，新的在前
	private List<String> selects = new ArrayList<String>();// 选中的图片路径
	private int maxCount;// 本次最多能选的张数
	private TextView btnright;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_select_bask_image);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		maxCount = 9 - BitmapUtil.imageCount;
		btnright = (TextView) findViewById(R.id.btnright);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new PhotoAdapter(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (selects.contains(path)) {
					selects.remove(path);
				} else if (selects.size() < maxCount) {
					selects.add(path);
				} else {
					Toast.makeText(PictureSelectBaskImage.this, "最多还能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				btnright.setText("完成(" + selects.size() + "/" + maxCount + ")");
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BitmapUtil.getPhotoInfos = new ArrayList<PhotoInfo>();
				for (String path : selects) {
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setPath_absolute(path);
					photoInfo.setPath_file("file://" + path);
					BitmapUtil.getPhotoInfos.add(photoInfo);
				}
				setResult(1001);
				finish();
			}
		});
		loadImages();
	}

	/** 从媒体库读出所有图片，按添加时间倒序 **/
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	private class PhotoAdapter extends BaseAdapter {

		private Context context;

		PhotoAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.picture_item_selectphoto, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			ImageView selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), imageView);
			selectImage.setImageResource(selects.contains(paths.get(position)) ? R.drawable.gou_selected
					: R.drawable.gou_normal);
			return convertView;
		}
	}
}
