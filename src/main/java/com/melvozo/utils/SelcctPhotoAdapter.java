package com.melvozo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telmevia.music.view.view.R;
import com.zenriro.base.library.ui.MyGridView;

import java.util.List;

/**
 * 已选图片的网格，每格是边长 itemSize 的正方形；有 bitmap 的显示 bitmap，否则读图片文件
 */
public class SelcctPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<PhotoInfo> photoInfos;
	private int itemSize;

	public SelcctPhotoAdapter(Context context, List<PhotoInfo> photoInfos, MyGridView gridView, int itemSize) {
		this.context = context;
		this.photoInfos = photoInfos;
		this.itemSize = itemSize;
		// 列宽跟格子一样大，列数按网格宽度自动排
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(itemSize);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context);
	}

	@Override
	public int getCount() {
		return photoInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return photoInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_selectphotos, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		PhotoInfo photoInfo = photoInfos.get(position);
		if (photoInfo.getBitmap() != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(photoInfo.getBitmap());
		} else {
			ImageLoader.getInstance().displayImage(photoInfo.getPath_file(), imageView);
		}
		return convertView;
	}
}
