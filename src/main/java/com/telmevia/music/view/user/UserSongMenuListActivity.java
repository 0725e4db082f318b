/*
 * Displays the current user's song-packet records in a pull-to-refresh list with two tabs, each
 * backed by its own MusicListAdapter. onCreate and the tab handlers choose the adapter and page.
 * getUserRecords sends the request with the tab and page current at that moment, and its callback
 * sorts the returned packets and appends them to that tab's adapter. onRefresh replaces the
 * current tab's adapter so results start over, while onLoadMore advances the page and appends.
 * Tapping a row serialises the adapter's whole list and opens PlayMusicActivity.
 */
package com.telmevia.music.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.Music;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.uiparts.listview.DragListView;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * Implements the DragListView listener so pulls on user_list call onRefresh and onLoadMore.
 */
@ContentView(R.layout.activity_user_song_menu_list)
public class UserSongMenuListActivity extends SwipeBackActivity implements DragListView.IDragListViewListener {

	/**
	 * Tab header for state 1; like anser_center for state 3, its text color and underline drawable
	 * mark whether it is the selected tab.
	 */
	@ViewInject(R.id.near_user)
	private TextView near_user;

	@ViewInject(R.id.anser_center)
	private TextView anser_center;

	@ViewInject(R.id.user_list)
	private DragListView user_list;

	@ViewInject(R.id.top_title)
	private TextView top_title;

	/**
	 * Starts at 1. onRefresh resets it to 1 and onLoadMore increments it before requesting; a tab
	 * switch sets it to the pages that tab shows.
	 */
	private int nowpage = 1;
	/**
	 * Rows asked for per request, and the divisor used to rebuild nowpage from an adapter's row
	 * count on a tab switch.
	 */
	private int pagesize = 20;
	/**
	 * Also decides which adapter a response is written into: the tab the request was sent for.
	 */
	private int state = 1;
	/**
	 * One adapter per tab: myMusicAdapter for state 1 and reMusicAdapter for state 3.
	 * reMusicAdapter stays null until that tab is first opened.
	 */
	private MusicListAdapter myMusicAdapter, reMusicAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject sets the layout from @ContentView and fills the @ViewInject fields, so
		// it must run before any of them is used below.
		ViewUtils.inject(this);
		top_title.setText("我的歌单");
		user_list.setListener(this);
		user_list.setPullLoadEnable(true);
		user_list.setPullRefreshEnable(true);

		// The first tab is shown on start, so only its adapter is built and its first page
		// requested.
		myMusicAdapter = new MusicListAdapter();
		user_list.setAdapter(myMusicAdapter);
		getUserRecords();
	}

	@OnClick({ R.id.top_back })
	public void onCLick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		default:
			break;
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

	/**
	 * Switching tabs restyles both headers and swaps in that tab's adapter; an adapter that
	 * already exists is reused with its rows and no new request.
	 */
	@OnClick({ R.id.near_user, R.id.anser_center })
	public void onclicktop(View view) {
		switch (view.getId()) {
		case R.id.near_user:
			state = 1;
			near_user.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, near_user);
			anser_center.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, anser_center);
			if (myMusicAdapter != null) {
				user_list.setAdapter(myMusicAdapter);
				// The page is recovered by rounding rows / pagesize up: 45 rows gives (45 + 19) /
				// 20 = 3, so the next load-more asks for page 4; 0 rows gives 0, which is raised
				// to 1.
				nowpage = Math.max(1, (myMusicAdapter.getCount() + pagesize - 1) / pagesize);
			} else {
				nowpage = 1;
				myMusicAdapter = new MusicListAdapter();
				user_list.setAdapter(myMusicAdapter);
				getUserRecords();
			}
			break;
		case R.id.anser_center:
			// State 3 is the value sent to the server for this tab.
			state = 3;
			anser_center.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, anser_center);
			near_user.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
			Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, near_user);
			if (reMusicAdapter != null) {
				user_list.setAdapter(reMusicAdapter);
				nowpage = Math.max(1, (reMusicAdapter.getCount() + pagesize - 1) / pagesize);
			} else {
				nowpage = 1;
				reMusicAdapter = new MusicListAdapter();
				user_list.setAdapter(reMusicAdapter);
				getUserRecords();
			}
			break;
		default:
			break;
		}
	}

	public Context getActivity() {
		return this;
	}

	public void getUserRecords() {
		// state is copied into a final local because the anonymous callback runs later, when state
		// may already have changed.
		final int forState = state;
		// nowpage is read when the request is built, so callers must change it before calling
		// here.
		SendRequest.getUserRecords(this, Utils.getUser().getUserid(), state, nowpage, pagesize, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				// Only the callBack(String) overload carries data; the empty no-argument callBack
				// leaves the list untouched.
				Utils.verify(UserSongMenuListActivity.this.getContext(), map, new BaseVerifyCallBack() {
					@Override
					public void callBack() {
					}

					@Override
					public void callBack(String json) {
						// The response is a JSON array of VipRecord, and each record contributes
						// its one MusicPacket.
						List<VipRecord> vipRecords = JSONArray.parseArray(json, VipRecord.class);
						List<MusicPacket> MusicPacketlist = new ArrayList<MusicPacket>();
						for (VipRecord v : vipRecords) {
							// Songs inside each packet are put in ascending musicId order.
							Collections.sort(v.getMusicPacket().getMusics(), new Comparator<Music>() {
								@Override
								public int compare(Music lhs, Music rhs) {
									return lhs.getMusicId()-rhs.getMusicId();
								}
							});
							MusicPacketlist.add(v.getMusicPacket());
						}
						// Packets are ordered by ascending inWeek so rows of one week sit
						// together, which the header logic in getView relies on. The sort covers
						// only this page; appended pages are not merged with earlier ones.
						Collections.sort(MusicPacketlist, new Comparator<MusicPacket>() {
							@Override
							public int compare(MusicPacket lhs, MusicPacket rhs) {
								return lhs.getInWeek()-rhs.getInWeek();
							}
						});  
						// 我的音乐
						if (forState == 1) {
							// The adapter field is read when the response arrives, so after an
							// onRefresh the rows go into the new adapter.
							myMusicAdapter.setList(MusicPacketlist);
						} else {
							reMusicAdapter.setList(MusicPacketlist);
						}
					}
				});
			}

			@Override
			public void onFinish() {
				// Both indicators are stopped whichever pull started the request.
				user_list.stopLoadMore();
				user_list.stopRefresh();
			}

			@Override
			public void error(Throwable ex) {
				// The page was not fetched, so the next load-more asks for it again.
				nowpage--;
			}
		});
	}

	@Override
	public void onRefresh() {
		// A refresh discards the current tab's rows by building a fresh adapter, because setList
		// only appends.
		nowpage = 1;
		if (state == 1) {
			myMusicAdapter = new MusicListAdapter();
			user_list.setAdapter(myMusicAdapter);
		} else {
			reMusicAdapter = new MusicListAdapter();
			user_list.setAdapter(reMusicAdapter);
		}
		getUserRecords();
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request, because getUserRecords reads nowpage when it sends.
		nowpage++;
		getUserRecords();
	}

	/**
	 * Holds MusicPacket rows in arrival order and draws week headers between them in getView.
	 */
	class MusicListAdapter extends BaseAdapter {
		private List<MusicPacket> list = new ArrayList<MusicPacket>();

		public MusicListAdapter() {
		}

		public void setList(List<MusicPacket> list) {
			// Appends to the existing rows, so repeated calls accumulate pages until a new adapter
			// replaces this one.
			this.list.addAll(list);
			this.notifyDataSetChanged();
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
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled: a view is inflated and its Holder injected only when the ListView
			// has none to reuse.
			Holder holder = null;
			if (view == null) {
				view = LayoutInflater.from(UserSongMenuListActivity.this.getContext()).inflate(R.layout.item_user_music_item, null);
				holder = new Holder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			// A week header shows on the first row and on each row whose weeksid differs from the
			// previous row; weeks 2, 2, 3 show it on rows 0 and 2 only.
			if (position == 0) {
				holder.week_lin.setVisibility(View.VISIBLE);
				holder.music_lin.setVisibility(View.GONE);
			} else {
				if (list.get(position).getWeeks().getWeeksid() == list.get(position - 1).getWeeks().getWeeksid()) {
					holder.week_lin.setVisibility(View.GONE);
					holder.music_lin.setVisibility(View.GONE);
					holder.mus_lin_me.setVisibility(View.GONE);
				} else {
					holder.week_lin.setVisibility(View.VISIBLE);
					holder.music_lin.setVisibility(View.VISIBLE);
					holder.mus_lin_me.setVisibility(View.VISIBLE);
				}
			}

			// The week label drops the characters 第 and 周, so 第3周 becomes 3.
			holder.week_name.setText(list.get(position).getWeeks().getWeeksName().replace("第", "").replace("周", ""));
			// The cover is sized square at one seventh of the screen width.
			Utils.changeViewWidthAndHeight(1, holder.music_image, Utils.getWidth(UserSongMenuListActivity.this) / 7,
					Utils.getWidth(UserSongMenuListActivity.this) / 7);
			holder.music_name.setText(list.get(position).getMusicPacketName());
			// A packet with no pictures makes get(0) throw; the exception is ignored, so that row
			// gets no image load.
			try {
				Utils.ImageLoadler(holder.music_image, Web.imageUrl + list.get(position).getPictures().get(0).getPictureUrl(),
						Utils.getDisplayImageOptions());
			} catch (Exception e) {
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The Weeks passed on carries the clicked packet's inWeek as its id and the
					// adapter's full list, so the player receives every packet, not just this one.
					Weeks weeks = new Weeks();
					weeks.setWeeksid(list.get(position).getInWeek());
					weeks.setMusicPackets(list);
					// 有音乐
					if (list.get(position).getMusics() != null && list.get(position).getMusics().size() > 0) {
						Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
						intent.putExtra("music", JSONObject.toJSONString(weeks));
						// Extras go as strings: postion is always "0" and nowselect is the clicked
						// row index, so row 4 sends "4".
						intent.putExtra("postion", "0");
						intent.putExtra("nowselect", position + "");
						// activity is 0 for state 1 and 1 for any other state.
						if (state == 1) {
							intent.putExtra("activity", 0);
						} else {
							intent.putExtra("activity", 1);
						}
						startActivity(intent);
					} else {
						Utils.Toast(getActivity(), "该音乐包下暂无音乐");
					}
				}
			});
			return view;
		}

		/**
		 * Views from item_user_music_item, injected by ViewUtils once per inflated row and kept in
		 * that row view's tag.
		 */
		class Holder {
			@ViewInject(R.id.week_name)
			private TextView week_name;

			@ViewInject(R.id.music_image)
			private RoundImageView music_image;

			@ViewInject(R.id.music_name)
			private TextView music_name;

			@ViewInject(R.id.music_lin)
			private LinearLayout music_lin;

			@ViewInject(R.id.week_lin)
			private LinearLayout week_lin;

			@ViewInject(R.id.mus_lin_me)
			private LinearLayout mus_lin_me;

		}
	}
}
