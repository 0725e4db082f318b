package com.telmevia.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.web.Web;

import java.util.List;

/**
 * babe 圈大图浏览：每张图片一页，点击图片关闭浏览
 */
public class BabeCirclePicPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> pictureUrls;// 图片路径，不含服务器前缀；没有时为 null

	public BabeCirclePicPagerAdapter(Context context, List<String> pictureUrls) {
		this.context = context;
		this.pictureUrls = pictureUrls;
	}

	@Override
	public int getCount() {
		return pictureUrls == null ? 0 : pictureUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Utils.ImageLoadler(imageView, Web.imageAppUrl + pictureUrls.get(position), Utils.getDisplayImageOptions());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
