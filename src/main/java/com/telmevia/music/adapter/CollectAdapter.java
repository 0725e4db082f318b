package com.telmevia.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.telmevia.music.bean.NewsCache;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.web.Web;

import java.util.List;

/**
 * 收藏了这条 babe 圈的用户头像（横向列表），点击头像回调该用户
 */
public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.ViewHolder> {

	private List<NewsCache> list;
	private Context context;
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public CollectAdapter(List<NewsCache> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RoundImageView imageView = new RoundImageView(context);
		int size = Utils.dpToPx(context, 30);
		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
		params.rightMargin = Utils.dpToPx(context, 5);
		imageView.setLayoutParams(params);
		return new ViewHolder(imageView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final NewsCache newsCache = list.get(position);
		String userimage = newsCache.getUserimage();
		// 第三方登录的头像是完整地址，其余拼上图片服务器前缀
		Utils.ImageLoadler(holder.user_image, (userimage != null && userimage.contains("http")) ? userimage
				: Web.imageAppUrl + userimage, Utils.getDisplayImageOptions());
		holder.user_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, newsCache);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, NewsCache data);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		RoundImageView user_image;

		ViewHolder(RoundImageView view) {
			super(view);
			user_image = view;
		}
	}
}
