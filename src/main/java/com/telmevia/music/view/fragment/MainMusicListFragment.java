/*
 * Shows the server's music list for language ids "(1,2,3)" and type "0" and starts playback of a
 * tapped row. onCreateView injects the views and fires the request, and the rows appear later,
 * when the success callback fills the shared field list and then sets a fresh MusicAdapter. Each
 * row's click wraps that row's own packet in a one-packet Weeks and passes it as JSON to
 * PlayMusicActivity.
 */
package com.telmevia.music.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.Music;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.uiparts.listview.DragListView;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainMusicListFragment extends Fragment {
	private View view;
	@ViewInject(R.id.music_list)
	private DragListView music_list;
	@ViewInject(R.id.top_back)
	private ImageView top_back;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	/**
	 * Null until the first successful response; the adapter is only created after it is assigned,
	 * so getCount never reads it while null.
	 */
	private List<Music> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_music_list,
				container, false);
		// Must run before any injected field is used below, or top_back and top_title are still
		// null.
		ViewUtils.inject(this, view);
		top_back.setVisibility(View.GONE);
		top_title.setText("音乐列表");
		getMusicByCondition("(1,2,3)", "0");
		return view;
	}

	/**
	 * Requests the music list for the given conditions and binds the result
	 * to the list view.
	 */
	private void getMusicByCondition(String musiclanguageids,
			String musictypes) {
		// Results come back through updateUI; onFinish and error do nothing, so a failed request
		// leaves the list empty.
		SendRequest.getMusicByCondition(getActivity(), musiclanguageids,
				musictypes, 1, 9999, new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						Utils.verify(getActivity(), map, new BaseVerifyCallBack() {
							
							@Override
							public void callBack(String string) {
								// Replaces the whole list with the parsed Music objects, so each
								// response shows only the latest data.
								list = JSONArray.parseArray(string, Music.class);
								for (int i = 0; i < list.size(); i++) {
									
								}
								for (Music music : list) {
									Log.v("pinying",music.getMusicName());
								}
								// A new adapter is set on each response rather than refreshing the
								// old one.
								music_list.setAdapter(new MusicAdapter());
							}
							
							@Override
							public void callBack() {
								
							}
						});
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void error(Throwable ex) {

					}
				});
	}

	class MusicAdapter extends BaseAdapter {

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
			// Rows are recycled: sizing runs once per inflated view, because a recycled view keeps
			// the sizes it was given.
			Holder holder = null;
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_music_list_item, null);
				ViewUtils.inject(holder, view);
				Utils.changeViewWidthAndHeight(1, holder.zimu,
						Utils.getWidth(getActivity()) / 8, 0);
				// The image becomes a square an eighth of the screen wide, e.g. 1080 / 8 = 135 px
				// on a 1080 px wide screen.
				Utils.changeViewWidthAndHeight(1, holder.music_image,
						Utils.getWidth(getActivity()) / 8,
						Utils.getWidth(getActivity()) / 8);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.music_name.setText(list.get(position).getMusicName());
			// Only the row at position 0 shows zimu instead of music_lin; a recycled row gets both back.
			if (position == 0) {
				holder.zimu.setVisibility(View.VISIBLE);
				holder.music_lin.setVisibility(View.GONE);
			} else {
				holder.zimu.setVisibility(View.GONE);
				holder.music_lin.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind, so a recycled row never keeps the position
			// of the item it showed before.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PlayMusicActivity.class);
					// position is final, so each click sends that row's own item. The player reads
					// a week whose packet "nowselect" holds the music first, as the other lists send.
					MusicPacket musicPacket = list.get(position).getMusicPacket();
					// Overwrites the musics of the item's own packet object with a fixed-size list
					// holding just this one Music.
					musicPacket.setMusics(Arrays.asList(list.get(position)));
					Weeks weeks = new Weeks();
					weeks.setWeeksid(musicPacket.getInWeek());
					weeks.getMusicPackets().add(musicPacket);
					intent.putExtra("music", JSONObject.toJSONString(weeks));
					// Both indexes are 0 because the week holds exactly one packet, and that
					// packet holds exactly one music.
					intent.putExtra("postion", "0");
					intent.putExtra("nowselect", "0");
					startActivity(intent);
				}
			});

			return view;
		}

		/**
		 * Fields are filled by ViewUtils.inject from the ids in item_music_list_item.
		 */
		class Holder {
			@ViewInject(R.id.music_name)
			private TextView music_name;
			@ViewInject(R.id.music_lin)
			private LinearLayout music_lin;
			@ViewInject(R.id.zimu)
			private TextView zimu;
			@ViewInject(R.id.shoucang)
			private ImageView shoucang;
			@ViewInject(R.id.music_image)
			private RoundImageView music_image;
		}

	}

}
