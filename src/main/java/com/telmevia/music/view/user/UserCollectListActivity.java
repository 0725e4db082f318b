/*
 * Lists the news articles saved as favorites, read from the local xUtils database. onCreate loads
 * every CollectNews row once, parses each row's message JSON into a News object and hands the list
 * to WikiAdapter. When there are no rows, the placeholder image is shown instead. Because the list
 * is built only in onCreate, a favorite added or removed elsewhere shows up only when this screen
 * is created again. Tapping a row passes the article through shared preferences rather than intent
 * extras before opening the detail screen.
 */
package com.telmevia.music.view.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.CollectNews;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.view.wiki.GeneralNewsDetailActivity;
import com.dylan.uiparts.listview.DragListView;
import com.iflytek.sunflower.FlowerCollector;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/*
 * 我的收藏列表
 */
@ContentView(R.layout.activity_my_collect_list)
public class UserCollectListActivity extends SwipeBackActivity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.user_list)
	private DragListView list_view;
	private WikiAdapter wikiAdapter;
	@ViewInject(R.id.collect_no_resources)
	private ImageView imageView;
	/**
	 * Database handle created in onCreate and used only for the initial read.
	 */
	private DbUtils dbUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Pull-to-refresh and load-more are both off, since the whole list is loaded at once.
		list_view.setPullLoadEnable(false);
		list_view.setPullRefreshEnable(false);
		dbUtils = DbUtils.create(this);
		// 查询所有收藏的数据
		try {
			List<CollectNews> collectNews = dbUtils
					.findAll(CollectNews.class);
			// A null or empty result shows the placeholder and sets no adapter on the list.
			if (collectNews != null && collectNews.size() > 0) {
				List<News> newsList = new ArrayList<News>();
				for (CollectNews cn : collectNews) {
					News newsBean = JSONObject.parseObject(
							cn.getMessage(), News.class);
					newsList.add(newsBean);
				}
				wikiAdapter = new WikiAdapter();
				list_view.setAdapter(wikiAdapter);
				wikiAdapter.setList(newsList);
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// A failed read or parse is only logged. The title is still set, and the placeholder
			// keeps its layout visibility.
			e.printStackTrace();
		}

		top_title.setText("我的收藏");
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlowerCollector.onResume(UserCollectListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(UserCollectListActivity.this);
	}

	@OnClick(R.id.top_back)
	public void onCLick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

	/*
	 * wiki文章显示
	 */
	class WikiAdapter extends BaseAdapter {

		public WikiAdapter() {

		}

		private List<News> list = new ArrayList<News>();

		/**
		 * Swaps in the given list by reference and redraws at once.
		 */
		public void setList(List<News> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						UserCollectListActivity.this).inflate(
						R.layout.item_wiki_knowledge, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The thumbnail is made square at one sixth of the screen width.
			Utils.changeViewWidthAndHeight(1, holder.news_image,
					Utils.getWidth(UserCollectListActivity.this) / 6, Utils
							.getWidth(UserCollectListActivity.this) / 6);
			String imageUrl;
			if (list.get(position).getPictures() != null
					&& list.get(position).getPictures().size() > 0) {
				// Sorts the article's own picture list in place by ascending add time on every
				// draw, so index 0 is the earliest-added picture.
				Collections.sort(list.get(position).getPictures(),
						new Comparator<Picture>() {
							@Override
							public int compare(Picture lhs, Picture rhs) {
								return lhs.getAddTime().compareTo(
										rhs.getAddTime());
							}
						});
				imageUrl = Web.imageUrl
						+ list.get(position).getPictures().get(0)
								.getPictureUrl();
			} else {
				// With no pictures, the bare Web.imageUrl is loaded.
				imageUrl = Web.imageUrl;
			}
			Utils.ImageLoadler(holder.news_image, imageUrl,
					Utils.getDisplayImageOptions());
			holder.news_name.setText(list.get(position).getNewsName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							UserCollectListActivity.this,
							GeneralNewsDetailActivity.class);
					// The article JSON is written under "message" in the "wikicontent"
					// preferences. commit writes synchronously, so the value is stored before the
					// detail screen starts.
					SharedPreferences sp = getSharedPreferences(
							"wikicontent", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("message",
							JSONObject.toJSONString(list.get(position)));
					editor.commit();
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.news_image)
			private RoundImageView news_image;
			@ViewInject(R.id.news_name)
			private TextView news_name;
		}
	}
}
