/*
 * Home screen fragment that shows a list of music packets, a line about the user's listening, and
 * figures for the current pregnancy week. onCreateView injects the root and list-header views,
 * then fills the list from the HomeRecord cached in the local database. It then requests packets
 * for weeks 1 to 40, rebuilds the adapter from the reply and writes that reply back to the cache.
 * Two further requests fill the header: the user's records give the listening message and the day
 * countdown, and a week lookup gives the 双顶径 and 体重 figures. Tapping an adapter row opens
 * playback, and its download icon opens the download list.
 */
package com.telmevia.music.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.HomeRecord;
import com.telmevia.music.bean.Music;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.MyListView;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.ui.VersionCheck2;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.RecommendMusicListActivity;
import com.telmevia.music.view.music.MusicDownloadListActivity;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.view.wiki.WikiWeekActivity;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.telmevia.music.web.Web;

public class MainHomeFragment extends Fragment {
	Intent intent = new Intent("com.telmevia.music.service.PlayService");
	private View view;
	@ViewInject(R.id.listview)
	private ListView listview;
	/**
	 * 推荐音乐标题
	 */
	@ViewInject(R.id.tuijian_title)
	private TextView tuijian_title;
	/**
	 * 天数
	 */
	@ViewInject(R.id.tianshu)
	private TextView tianshu;
	/**
	 * 双顶径
	 */
	@ViewInject(R.id.shuangdingjing)
	private TextView shuangdingjing;
	/**
	 * 体重
	 */
	@ViewInject(R.id.tizhong)
	private TextView tizhong;

	/**
	 * Shared by MusicCategoryAdapter, which reads this field on every call. It is replaced
	 * wholesale from the cache or the server, never edited in place, and a new adapter is set each
	 * time.
	 */
	private List<MusicPacket> musicPackets = new ArrayList<MusicPacket>();

	private MusicCategoryAdapter categoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_home, container, false);
		// Fills the root-view fields, listview in particular, which must exist before the header
		// is added below.
		ViewUtils.inject(MainHomeFragment.this, view);
		// dbUtils must be set before initView and before the getAllCategories callback, because
		// both query HomeRecord through it.
		dbUtils=DbUtils.create(getActivity());

		// Passing listview as parent gives the header its layout params, while false leaves
		// attaching to addHeaderView.
		View headView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_main_listview_head, listview, false);
		listview.addHeaderView(headView);
		listview.setVerticalScrollBarEnabled(false);

		// A second injection against the header fills tuijian_title, tianshu, shuangdingjing,
		// tizhong and user_message; the setText calls that follow depend on it.
		ViewUtils.inject(MainHomeFragment.this, headView);
		
		//判断是否需要更新。
		VersionCheck2.check(getActivity());
		tuijian_title.setText("全部音乐服务包");
		
		// The cached list is shown first so the screen is not empty while the network requests
		// run.
		initView();
		getAllCategories();
		getUserRecord();
		getWeeksById();

		return view;
	}

	@OnClick({ R.id.to_baike, R.id.tuijian_title, R.id.tizhong,
			R.id.tianshu, R.id.shuangdingjing })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.to_baike:
			Utils.ToIntent(getActivity(), WikiWeekActivity.class);
			break;
		case R.id.tuijian_title:
			// Only the first packet is sent, serialized to JSON under the "message" extra.
			if(musicPackets!=null&&musicPackets.size()>0)
			{
				Intent intent=new Intent(getActivity(), RecommendMusicListActivity.class);
				intent.putExtra("message", JSONObject.toJSONString(musicPackets.get(0)));
				startActivity(intent);
			}
			break;
		case R.id.tianshu:
		case R.id.shuangdingjing:
		case R.id.tizhong:
			Utils.ToIntent(getActivity(), WikiWeekActivity.class);
			break;
		}
	}
	private DbUtils dbUtils;
	private void initView()
	{
		// Any database or parse failure is swallowed, which leaves musicPackets empty and no
		// adapter set until the network reply arrives.
		try {
			// Only the first HomeRecord with state 1 is read; getAllCategories keeps that same
			// record up to date.
			List<HomeRecord> homeRecords = dbUtils.findAll(Selector.from(HomeRecord.class).where("state","=","1"));
			if(homeRecords!=null&&homeRecords.size()>0)
			{
				musicPackets=JSONArray.parseArray(homeRecords.get(0).getMessage(),MusicPacket.class);
				categoryAdapter = new MusicCategoryAdapter();
				listview.setAdapter(categoryAdapter);
			}
		} catch (Exception e) {
		}
	}

	private void getAllCategories() {
		// 获得妈妈总的孕周数
		String weeksNum = "(";
		// The pregnant-day string must parse as a long, and nothing in this method catches the
		// exception if it does not.
		long day = Long.parseLong(Utils.getUser().getPregnantDay());
		long weekly = day / 7;
		// The list always covers weeks 1 through 40, whatever the day count is, giving
		// "(1,2,3,...,40)".
		for (long i = 1; i <= 40; i++) {
			if (i == 1) {
				weeksNum = weeksNum + i;
			} else {
				weeksNum = weeksNum + "," + i;
			}
		}
		weeksNum = weeksNum + ")";

		SendRequest.getMusicByWeeks(getActivity(), weeksNum, new MyIAsynTask() {

			@Override
			public void onFinish() {
			}

			@Override
			public void error(Throwable throwable) {

			}

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(getActivity(), map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String returnData) {
						// The server reply replaces the cached list on screen, and a new adapter
						// forces the rows to redraw.
						musicPackets = JSONArray.parseArray(returnData,
								MusicPacket.class);
						categoryAdapter = new MusicCategoryAdapter();
						listview.setAdapter(categoryAdapter);
						
						try {
							// Works as an upsert: the existing state-1 record gets the new JSON,
							// or a new record with state 1 is saved, so the next initView finds
							// it.
							List<HomeRecord> homeRecords = dbUtils.findAll(Selector.from(HomeRecord.class).where("state","=","1"));
							if(homeRecords!=null&&homeRecords.size()>0)
							{
								HomeRecord homeRecord=homeRecords.get(0);
								homeRecord.setMessage(returnData);
								dbUtils.saveOrUpdate(homeRecord);
							}
							else {
								HomeRecord homeRecord=new HomeRecord();
								homeRecord.setState(1);
								homeRecord.setMessage(returnData);
								dbUtils.save(homeRecord);
							}
						} catch (Exception e) {
						}
						
					}

					@Override
					public void callBack() {
					}
				});
			}
		});
	}

	@OnItemClick({ R.id.listview })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 用户数据
	private int nowSelect = 0;
	private List<VipRecord> vipRecords = new ArrayList<VipRecord>();
	private List<Weeks> weeks = new ArrayList<Weeks>();

	@ViewInject(R.id.user_message)
	private TextView user_message;

	public void getUserRecord() {

		// Sends the user id together with three fixed arguments. The listening message is built in
		// onFinish from whatever vipRecords holds at that moment.
		SendRequest.getUserRecords(getActivity(), Utils.getUser().getUserid(),
				3, 1, 99999, new MyIAsynTask() {

					@Override
					public void onFinish() {
						try {
							String message = "";
							// When no baby name is set, the message falls back to the default name
							// 宝呗.
							if (Utils.isNull(Utils.getUser().getBabyName())) {
								message = "宝呗已经听了"
										+ getJoinTime(Utils.getUser()
												.getJointime()) + "天音乐";
							} else {
								message = Utils.getUser().getBabyName()
										+ "已经听了"
										+ getJoinTime(Utils.getUser()
												.getJointime()) + "天音乐";
							}
							// vipRecords starts as an empty list, so the count reads 0 songs until
							// updateUI has parsed a reply.
							if (vipRecords != null && vipRecords.size() > 0) {
								message = message + "   " + "一共"
										+ vipRecords.size() + "首歌";
							} else {
								message = message + "   " + "一共0首歌";
							}
							user_message.setText(message);
							// Shows the days left out of 280: 280 minus days since joining minus
							// the pregnant day at registration. For example, pregnantDay 100 with
							// a join 30 days ago gives "150天".
							tianshu.setText(280
									- getJoinTime(Utils.getUser().getJointime())
									- Long.parseLong(Utils.getUser().getPregnantDay())
									+ "天");
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(Throwable throwable) {
					}

					@Override
					public void updateUI(Map<String, String> map) {
						Utils.verify(map, new BaseVerifyCallBack() {

							@Override
							public void callBack(String returnData) {
								vipRecords = JSONArray.parseArray(returnData,
										VipRecord.class);
							}

							@Override
							public void callBack() {
							}
						});

					}
				});

	}

	/**
	 * Returns whole days between the join timestamp and now, using the default time zone. Integer
	 * division truncates, so 36 hours gives 1. It throws if the string does not match "yyyy-MM-dd
	 * HH:mm:ss".
	 */
	public static long getJoinTime(String jointime) throws Exception {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date jdate = simpleDateFormat.parse(jointime);
		Date date = new Date();
		long nowTime = date.getTime();
		long laTime = jdate.getTime();
		return (nowTime - laTime) / (1000 * 60 * 60 * 24);
	}

	/**
	 * Renders one row per entry in musicPackets. Each row has an index, image, name, week, message
	 * and frequency, plus two click targets.
	 */
	class MusicCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return musicPackets.size();
		}

		@Override
		public Object getItem(int position) {
			return musicPackets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			Holder holder = null;
			// Standard holder reuse: the holder is injected once per inflated view and recovered
			// from its tag afterwards.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_song_menu, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Integer addition happens before string concatenation, so position 0 shows "1".
			holder.now_page.setText(position+1 + "");
			holder.one_lin.setVisibility(View.VISIBLE);
			holder.se_lin.setVisibility(View.GONE);
			// Sizes the image as a square one seventh of the screen width.
			Utils.changeViewWidthAndHeight(1, holder.cate_image,
					Utils.getWidth(getActivity()) / 7,
					Utils.getWidth(getActivity()) / 7);
			holder.cate_name.setText(musicPackets.get(position)
					.getMusicPacketName());
			
			if (musicPackets.get(position).getPictures() != null
					&& musicPackets.get(position).getPictures().size() > 0) {
				// Sorts the packet's pictures in place by the string form of their ids, so "10"
				// sorts before "9". The first picture after sorting is the one shown.
				Collections.sort(musicPackets.get(position).getPictures(), new Comparator<Picture>() {
					@Override
					public int compare(Picture lhs, Picture rhs) {
						return lhs.getPictureId().toString().compareTo(rhs.getPictureId().toString());
					}
				});
				Utils.ImageLoadler(holder.cate_image, Web.imageUrl+musicPackets
						.get(position).getPictures().get(0).getPictureUrl(),
						Utils.getDisplayImageOptions());
			} else {
				// A packet with no pictures is loaded with a null URL, and the display options
				// decide what appears.
				Utils.ImageLoadler(holder.cate_image, null, Utils.getDisplayImageOptions());
			}
			holder.now_week.setText(""
					+ musicPackets.get(position).getInWeek());
			holder.pactet_message.setText(musicPackets.get(position)
					.getMessage());
			if (musicPackets.get(position).getMusics() != null) {
				// Sorting by the string form of the music ids decides which music is first, and
				// that first music supplies the frequency shown.
				Collections.sort(musicPackets.get(position).getMusics(), new Comparator<Music>() {

					@Override
					public int compare(Music lhs, Music rhs) {
						return lhs.getMusicId().toString().compareTo(rhs.getMusicId().toString());
					}
				});
			}
			if (musicPackets.get(position).getMusics() != null
					&& musicPackets.get(position).getMusics().size() > 0) {
				if (Utils.isNull(musicPackets.get(position).getMusics()
						.get(0).getFrequency())) {
					// A blank frequency on the first music falls back to the fixed text
					// "1200-2000hz".
					holder.pinlv.setText("频率："
							+ "1200-2000hz");
				} else {
					holder.pinlv.setText("频率："
							+ musicPackets.get(position).getMusics()
									.get(0).getFrequency());
				}
			} else {
				// Clears the text so a recycled row does not keep the previous packet's frequency.
				holder.pinlv.setText("");
			}
			// Wraps the whole packet list in a Weeks object keyed by this packet's week. Playback
			// starts at music "0" of the selected packet, passed as "nowselect". A packet with no
			// music only shows a toast.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Weeks weeks = new Weeks();
					weeks.setWeeksid(musicPackets.get(position).getInWeek());
					weeks.setMusicPackets(musicPackets);
					if (musicPackets.get(position).getMusics() != null
							&& musicPackets.get(position).getMusics().size() > 0) {
						Intent intent = new Intent(getActivity(),
								PlayMusicActivity.class);
						intent.putExtra("music",
								JSONObject.toJSONString(weeks));
						intent.putExtra("postion", "0");
						intent.putExtra("nowselect",position+"");
						intent.putExtra("activity", 3);
						startActivity(intent);
					} else {
						Utils.Toast(getActivity(), "该音乐包下暂无音乐");
					}
				}
			});
			// The download icon opens the download list for this packet's week number.
			holder.music_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), MusicDownloadListActivity.class);
					intent.putExtra("weekNum", musicPackets.get(position).getInWeek());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			@ViewInject(R.id.cate_image)
			private RoundImageView cate_image;
			@ViewInject(R.id.now_week)
			private TextView now_week;
			@ViewInject(R.id.pactet_message)
			private TextView pactet_message;
			@ViewInject(R.id.pinlv)
			private TextView pinlv;
			@ViewInject(R.id.cate_name)
			private TextView cate_name;
			@ViewInject(R.id.now_page)
			private TextView now_page;
			@ViewInject(R.id.one_lin)
			private LinearLayout one_lin;
			@ViewInject(R.id.music_item_download)
			private ImageView music_item;
			@ViewInject(R.id.music_list)
			private MyListView music_list;
			@ViewInject(R.id.music_name)
			private TextView music_name;
			@ViewInject(R.id.se_lin)
			private LinearLayout se_lin;
		}
	}

	/**
	 * Lists Music names from the list given to the constructor. Each image is sized to one seventh
	 * of the screen width, with a height argument of 0.
	 */
	class MusicListAdapter extends BaseAdapter {

		private List<Music> list;
		
		private MusicPacket musicPacket;

		public void setMusicPacket(MusicPacket musicPacket) {
			this.musicPacket = musicPacket;
		}

		public MusicListAdapter(List<Music> list,MusicPacket musicPacket) {
			this.list = list;
			this.musicPacket=musicPacket;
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
				final ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_main_music, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.music_name.setText(list.get(position).getMusicName());
			Utils.changeViewWidthAndHeight(1, holder.music_image,
					Utils.getWidth(getActivity()) / 7, 0);

			return convertView;
		}

		class Holder {
			@ViewInject(R.id.music_name)
			private TextView music_name;
			@ViewInject(R.id.music_image)
			private ImageView music_image;
		}

	}
	
	/**
	 * seekbar事件监听。
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Holds the seek target in milliseconds. It is computed in int arithmetic as progress ×
		 * duration ÷ max: 50 of 100 on a 200000 ms track gives 100000.
		 */
		long progress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress*Utils.player.mediaPlayer.getDuration()/seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {			
			Log.v("play------", "更改");
			Log.v("play------", this.progress+"");
			// The seek is applied only when the touch is released, not on every progress change.
			Utils.player.mediaPlayer.seekTo((int) this.progress);
		}

	}

	public void getWeeksById() {

		// 当前孕周（注册时的孕期天数加上注册后的天数）的双顶径和体重
		long nowWeek;
		try {
			// Current week = (pregnant day at registration + days since joining) / 7, truncated.
			// For example, 100 + 30 = 130 gives week 18, sent as "第18周". A parse failure skips the
			// request entirely.
			nowWeek = (Long.parseLong(Utils.getUser().getPregnantDay()) + getJoinTime(Utils.getUser().getJointime())) / 7;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		SendRequest.getWeeksById(getActivity(), "第" + nowWeek + "周", new MyIAsynTask() {

			@Override
			public void onFinish() {
			}

			@Override
			public void error(Throwable throwable) {
			}

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String returnData) {
						Weeks weeks = JSONObject.parseObject(returnData,
								Weeks.class);
						// A null reply shows "0cm" and "0g". Otherwise each blank field falls back
						// to its zero text on its own.
						if (weeks != null) {
							if (!Utils.isNull(weeks.getWeeksBpd())) {
								shuangdingjing.setText(weeks.getWeeksBpd()
										+ "cm");
							}else {
								shuangdingjing.setText("0cm");
							}
							if (!Utils.isNull(weeks.getWeekWeight())) {
								tizhong.setText(weeks.getWeekWeight() + "g");
							}else {
								tizhong.setText("0g");
							}
						}else {
							shuangdingjing.setText("0cm");
							tizhong.setText("0g");
						}

					}

					@Override
					public void callBack() {
					}
				});
			}
		});

	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Fades the title from full to 0.2 alpha and back. There are nine 2-second passes, about
		// 18 seconds, and the animation restarts on every resume.
		AlphaAnimation aAnima = new AlphaAnimation(1.0f, 0.2f);
		aAnima.setDuration(2000);//设置动画持续时间
		aAnima.setRepeatCount(8);
		aAnima.setRepeatMode(Animation.REVERSE);
		tuijian_title.startAnimation(aAnima);
	}
}
