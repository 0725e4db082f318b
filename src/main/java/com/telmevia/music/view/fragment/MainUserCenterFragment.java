/*
 * Runs the user centre page: a header with the current user's avatar, name, signature and sex
 * icon, today's locally stored records shown as one HTML row, and buttons that open other user
 * pages. The header is drawn in onCreateView and redrawn in onStart and onResume, so changes made
 * on other pages show on return. onPause saves the current time in SharedPreferences, and the next
 * onResume reads it back and asks the server only for informs after that time; if any of them has
 * state 3 or 4, a hint appears on go_bbq. juList is shared between initDataTaiD, which fills it,
 * and JiLuAdapter, which shows it.
 */
package com.telmevia.music.view.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.FetalRecord;
import com.telmevia.music.bean.SystemInform;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.user.BabeCircleActivity;
import com.telmevia.music.view.user.GrowthRecordAcvitivy;
import com.telmevia.music.view.user.UserCollectListActivity;
import com.telmevia.music.view.user.UserFriendListActivity;
import com.telmevia.music.view.user.UserMessageActivity;
import com.telmevia.music.view.user.UserSongMenuListActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.MyListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.telmevia.music.web.Web;

public class MainUserCenterFragment extends Fragment{
	private View view;
	@ViewInject(R.id.user_image)
	private RoundImageView user_image;
	@ViewInject(R.id.user_image_back)
	private RoundImageView user_image_back;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_nick)
	private TextView user_nick;
	@ViewInject(R.id.jilu_list)
	private MyListView jilu_list;
	@ViewInject(R.id.go_bbq)
	private TextView go_bbq;
	@ViewInject(R.id.goto_bbq)
	private LinearLayout goto_bbq;
	
	/**
	 * Created in onCreateView before initDataTaiD runs, since that method queries through it.
	 */
	private DbUtils dbUtils;
	
	/**
	 * Set only in onPause; they hold the moment of the last pause, which is also written to
	 * SharedPreferences.
	 */
	private Date date ;
	private long time;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user_center, container,
				false);
		ViewUtils.inject(this, view);
		dbUtils = DbUtils.create(getActivity());
		// The avatar is a quarter of the screen width and its backing ring 10 px larger, e.g. 270
		// and 280 px on a 1080 px wide screen.
		Utils.changeViewWidthAndHeight(3, user_image, Utils.getWidth(getActivity())/4, Utils.getWidth(getActivity())/4);
		Utils.ImageLoadler(user_image, Web.imageAppUrl + Utils.getUser().getUserimage(), Utils.getDisplayImageOptions());
		Utils.changeViewWidthAndHeight(3, user_image_back, Utils.getWidth(getActivity())/4+10, Utils.getWidth(getActivity())/4+10);
		user_nick.setText(Utils.getUser().getSginature());
		// Sex 1 picks one drawable; any other value, including 0, picks the other.
		if (Utils.getUser().getSex() == 1) {
			Utils.chanegeDrawableRight(getActivity(), R.drawable.music_sex_nan, user_name);
		}else {
			Utils.chanegeDrawableRight(getActivity(), R.drawable.music_user_sex_nv, user_name);
		}
		// The nickname is shown unless Utils.isNull rejects it, and then the phone number is used.
		if (!Utils.isNull(Utils.getUser().getNickname())) {
			user_name.setText(Utils.getUser().getNickname());
		}else {
			user_name.setText(Utils.getUser().getPhone());
		}
		// Runs after injection, because it sets an adapter on jilu_list.
		initDataTaiD();	
		return view;
	}
	
	private void initDataTaiD(){
		// Any exception from the query or the JSON parsing is caught below and ignored, leaving
		// jilu_list as it was.
		try {
			// Only rows with state "1" whose addTime string equals today's date in yyyy-MM-dd form
			// match, so a row stored with another date format is never found.
			allUserRecourds = dbUtils.findAll(Selector.from(UserRecourd.class).where("state","=","1").and("addTime","=", Utils.getTime("yyyy-MM-dd")));
			// With no matching rows, no adapter is set and the list stays empty.
			if (allUserRecourds != null && allUserRecourds.size() > 0) {
				List<String> typeList = new ArrayList<>();
				for (UserRecourd userRecourd : allUserRecourds) {
					// Each record's message column holds a FetalRecord as JSON.
					FetalRecord fetalRecord = JSONObject.parseObject(userRecourd.getMessage(), FetalRecord.class);
					// "aaaa" becomes a time range and "bbbb" the count, e.g. times "9", fenzhong
					// "30", endTime "10" gives "9:30-10:30"; fenzhong is used for both ends.
					typeList.add(Utils.jilHtml.replace("aaaa",fetalRecord.getTimes()+":"+fetalRecord.getFenzhong()
							+"-"+fetalRecord.getEndTime()+":"+fetalRecord.getFenzhong()).replace("bbbb", fetalRecord.getCounts()));
				}
				Map<String, String> map = new HashMap<>();
				// Every record's fragment is joined between htmlSatrt and htmlEnd into one HTML
				// page, which becomes a single list row.
				String message = Utils.htmlSatrt;
				for (int j = 0; j < typeList.size(); j++) {
					message+=typeList.get(j);
				}
				message+=Utils.htmlEnd;
				map.put("type", "胎动记录");
				map.put("name", message);
				map.put("time", Utils.getTime("yyyy-MM-dd"));
				
				// Cleared first, so the list always holds exactly one summary row and a second run
				// does not add a duplicate.
				juList.clear();
				juList.add(map);
				
				jilu_list.setAdapter(new JiLuAdapter());
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * One handler serves six ids; ViewUtils.inject in onCreateView binds it, so clicks work only
	 * after injection.
	 */
	@OnClick({R.id.user_image, R.id.user_friend, R.id.my_song_menu,
		R.id.my_collect, R.id.chengzhang, R.id.goto_bbq })
	public void onCLick(View view) {
		switch (view.getId()) {
		case R.id.user_image:
			Utils.ToIntent(getActivity(), UserMessageActivity.class);
			break;
		case R.id.user_friend://好友列表
			Utils.ToIntent(getActivity(), UserFriendListActivity.class);
			break;
		case R.id.my_song_menu://歌单
			Utils.ToIntent(getActivity(), UserSongMenuListActivity.class);
			break;
		case R.id.my_collect://收藏
			Utils.ToIntent(getActivity(), UserCollectListActivity.class);
			break;
		case R.id.goto_bbq://宝宝圈
			Utils.ToIntent(getActivity(), BabeCircleActivity.class);
			break;
		case R.id.chengzhang://成长记录
			Utils.ToIntent(getActivity(), GrowthRecordAcvitivy.class);
			break;
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("MainUserCenterFragment", "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("MainUserCenterFragment", "onStart");
		// Redraws the header text and avatar but not the sex icon, which is set only in
		// onCreateView.
		user_nick.setText(Utils.getUser().getSginature());
		Utils.changeViewWidthAndHeight(3, user_image, Utils.getWidth(getActivity())/4, Utils.getWidth(getActivity())/4);
		Utils.ImageLoadler(user_image, Web.imageAppUrl + Utils.getUser().getUserimage(), Utils.getDisplayImageOptions());
		if (!Utils.isNull(Utils.getUser().getNickname())) {
			user_name.setText(Utils.getUser().getNickname());
		}else {
			user_name.setText(Utils.getUser().getPhone());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("MainUserCenterFragment", "onResume");
		Log.e("MainUserCenterFragment", "onStart");
		user_nick.setText(Utils.getUser().getSginature());
		Utils.changeViewWidthAndHeight(3, user_image, Utils.getWidth(getActivity())/4, Utils.getWidth(getActivity())/4);
		Utils.ImageLoadler(user_image, Web.imageAppUrl + Utils.getUser().getUserimage(), Utils.getDisplayImageOptions());
		if (!Utils.isNull(Utils.getUser().getNickname())) {
			user_name.setText(Utils.getUser().getNickname());
		}else {
			user_name.setText(Utils.getUser().getPhone());
		}
		// Cleared before the request, so an old hint is gone unless the new informs bring it back.
		go_bbq.setText("");
		
		// Only ask for informs newer than the time stored when the fragment was last paused
		SharedPreferences sp = getActivity().getSharedPreferences("MainUserCenter", 1101);
		// On the first run nothing is saved yet, so 0 is sent and informs from any time are
		// requested.
		Long time = sp.getLong("time", 0);
		SendRequest.getUserInforms(Utils.getUser().getUserid()+"", time, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String string) {
						List<SystemInform> list = JSONArray.parseArray(string, SystemInform.class);
						// Stops at the first inform with state 3 or 4; one is enough to show the
						// hint.
						for (int i = 0; i < list.size(); i++) {
							int state = list.get(i).getInformstate();
							if (state == 3 || state == 4) {
								go_bbq.setText("最近有更新");
								break;
							}
						}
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

	@Override
	public void onPause() {
		super.onPause();
		// Saves the pause moment in milliseconds; commit writes it synchronously, so the next
		// onResume reads this value.
		date = new Date();
		time = date.getTime() ;
		SharedPreferences sp = getActivity().getSharedPreferences("MainUserCenter", 1101);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("time", time);
		edit.commit();
	}

	/**
	 * Each map has the keys "type", "name" (an HTML page) and "time", as built in initDataTaiD.
	 */
	private List<Map<String, String>> juList = new ArrayList<Map<String,String>>();
	class JiLuAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return juList.size();
		}

		@Override
		public Object getItem(int position) {
			return juList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder = null;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_jilu, null);
				holder = new Holder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}else {
				holder = (Holder) view.getTag();
			}
			holder.jilu_time.setText(juList.get(position).get("time"));
			holder.jilu_type.setText(juList.get(position).get("type"));
			// The "name" value is shown as UTF-8 HTML in the row's WebView.
			holder.message.loadData(juList.get(position).get("name"), "text/html; charset=UTF-8", null); 
			return view; 
		}
		
		class Holder{
			@ViewInject(R.id.jilu_time)
			private TextView jilu_time;
			@ViewInject(R.id.jilu_type)
			private TextView jilu_type;
			@ViewInject(R.id.message)
			private WebView message;
		}
		
	}
	
	
	/**
	 * Replaced by the result of findAll in initDataTaiD, which may be null, hence the null check
	 * there.
	 */
	private List<UserRecourd> allUserRecourds = new ArrayList<>();
	
	
}
