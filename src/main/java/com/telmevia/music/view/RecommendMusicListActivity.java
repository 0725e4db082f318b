/*
 * Shows the music packets of one week, fetched from the server by a label such as "第1周", with that
 * week's image, description and packet list. Picking a week in the PopupSelectWeek popup refetches
 * by position and updates the displayed number. Each response is parsed into a Weeks object,
 * cached in weekMap under its label and rendered by initData. initData sorts the packets, drops
 * those with state 4 and passes the rest to MusicListAdapter. Tapping a row opens
 * PlayMusicActivity with the whole list as JSON and the tapped index, but only if that packet has
 * music.
 */
package com.telmevia.music.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.MyListView;
import com.telmevia.music.ui.PopupSelectWeek;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * 推荐音乐列表
 *
 */
@ContentView(R.layout.activity_recommend_music_list)
public class RecommendMusicListActivity extends SwipeBackActivity{
	
	//标题文本
	@ViewInject(R.id.top_title)
	private TextView top_title;
	
	//标题文本所在控件
	@ViewInject(R.id.top_lin)
	private LinearLayout top_lin;
	
	//选择周
	@ViewInject(R.id.pactet_name)
	private TextView pactet_name;
	
	//选择周
	@ViewInject(R.id.pactet_name_iv)
	private ImageView pactet_name_iv;
	
	//音乐包列表
	@ViewInject(R.id.music_list)
	private MyListView music_list;
	
	//音乐包介绍
	@ViewInject(R.id.pactet_message)
	private TextView pactet_message;
	
	//图片布局控件
	@ViewInject(R.id.news_imageview)
	private AdvancedImageView news_imageview;
	
	//=================================
	 //周详细数据
	 Map<String, Object> weekMap = new HashMap<String, Object>();
	 
	//音乐包
	private MusicPacket musicPactet;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		top_title.setText("全部音乐包");
		
		// Starts on week 1; the label and setNowWeek use the same number so the shown week matches
		// the fetched data.
		getWeekMusic("第" + 1 + "周");
		
		// The number appears at once, before the fetch returns.
		setNowWeek(1);
		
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
	
	//设置当前周
	private void setNowWeek(int now){
		// Shown as a bare number; for example, 3 shows "3".
		pactet_name.setText(now + "");
	}
	   
    //初始化页面数据
    private void initData(String name){
    	// The week must already be in weekMap; getWeekMusic's callback stores it just before
    	// calling here.
    	Weeks w = (Weeks)weekMap.get(name);	//取出该周的数据
    	
    	Utils.ImageLoadler(news_imageview, Web.imageUrl + w.getWeeksImg(), Utils.getDisplayImageOptions());
			
    	// Ids are compared as strings, so "10" sorts before "9". The adapter later re-sorts by
    	// inWeek, and because Collections.sort is stable, this id order survives only among
    	// packets with equal inWeek.
    	Collections.sort(w.getMusicPackets(), new Comparator<MusicPacket>() {
    		@Override
    		public int compare(MusicPacket lhs, MusicPacket rhs) {
    			
    			return lhs.getMusicPacketId().toString().compareTo(rhs.getMusicPacketId().toString());
    		}
    	});
    	
    	//过滤掉状态为4的音乐包
    	List<MusicPacket> mps = new ArrayList<MusicPacket>();
    	// Packets with state 4 are dropped, and the filtered list replaces the week's list, so the
    	// cached Weeks object changes too.
    	for(int i = 0; i < w.getMusicPackets().size(); i++){
    		if(w.getMusicPackets().get(i).getState() != 4){
    			mps.add(w.getMusicPackets().get(i));
    		}
    	}
    	
    	w.setMusicPackets(mps);
    	
    	pactet_message.setText(w.getWeeksContent());	//设置音乐包介绍
    	// The adapter receives this same list object and sorts it in place.
    	music_list.setAdapter(new MusicListAdapter(w.getMusicPackets()));	//设置音乐包列表
    }
    
	
	/**
	 * Gives the inner adapter this activity as its Context.
	 */
	public Context getActivity(){
		return this;
	}
	
	/**
     * 点击事件
     * ==================================================
     */
    @OnClick({R.id.top_back, R.id.pactet_name_iv})
    public void onclick(View v){
    	switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.pactet_name_iv:	//周选择
			// The popup reports the chosen week under "position"; the value builds the fetch label
			// and, parsed as an int, the displayed number, so position 3 fetches "第3周" and shows
			// 3.
			PopupSelectWeek.showProgressDialog(this, new CustomCallBcak() {
				
				@Override
				public void customCallBack() {}
				
				@Override
				public void customCallBack(Map<String, Object> map) {
					PopupSelectWeek.hideProgressDialog();	
					getWeekMusic("第" + map.get("position").toString() + "周");
					setNowWeek(Integer.parseInt(map.get("position").toString()));
				}
			}, top_lin);
			break;

		default:
			break;
		}
    }
	
	//获得每周音乐列表数据
	public void getWeekMusic(final String name){
		// Every call fetches again even when name is already cached; the new response overwrites
		// the entry.
		SendRequest.getWeeksMusic(this, name, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(RecommendMusicListActivity.this, map, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String json) {
						// Only a response that Utils.verify accepts reaches this point, and
						// fastjson parses its JSON into Weeks.
						Weeks w = JSONObject.parseObject(json, Weeks.class);	//现在选择的周
					    weekMap.put(name, w);
					    initData(name);
					}
					
					@Override
					public void callBack() {}
				});
			}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void error(Throwable throwable) {}
		});
	}
	
	
	/**
	 * 音乐包列表适配器
	 *
	 */
    class MusicListAdapter extends BaseAdapter{

    	private List<MusicPacket> list;
    		
    	public MusicListAdapter(List<MusicPacket> list) {
    		this.list = list;
    		// Ascending inWeek order; for example, 2 sorts before 5 because 2 − 5 is negative.
    		Collections.sort(list, new Comparator<MusicPacket>() {
    			@Override
    			public int compare(MusicPacket lhs, MusicPacket rhs) {
    				return lhs.getInWeek()-rhs.getInWeek();
    			}
    		});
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			// Each row is inflated once and then reused; the Holder kept in the tag is injected
			// only on first inflation.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_re_main_music, null);
				 
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
            
			holder.music_name.setText(list.get(position).getMusicPacketName());
			 
			// The image is made square at one seventh of Utils.getWidth, using integer division; a
			// value of 1080 gives 154.
			Utils.changeViewWidthAndHeight(1, holder.music_image, (Utils.getWidth(RecommendMusicListActivity.this))/7, (Utils.getWidth(RecommendMusicListActivity.this))/7);
			
			if(list.get(position).getPictures() != null && list.get(position).getPictures().size() > 0){
				// The packet's pictures are sorted in place by id as strings, and the first one is
				// loaded.
				Collections.sort(list.get(position).getPictures(), new Comparator<Picture>() {
					@Override
					public int compare(Picture lhs, Picture rhs) {
						return lhs.getPictureId().toString().compareTo(rhs.getPictureId().toString());
					}
				});
				
				Utils.ImageLoadler(holder.music_image, Web.imageUrl + list.get(position).getPictures().get(0).getPictureUrl(), Utils.getDisplayImageOptions());
			}
			
			holder.music_pinlv.setText("频率  " + list.get(position).getFrequency());
			holder.music_info.setText(list.get(position).getMessage());
			// A new listener is set on every bind, so it always captures the row's current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Builds a Weeks carrying the tapped packet's inWeek and the whole displayed
					// list; "nowselect" carries the tapped index, "postion" is always "0" and
					// "activity" is 2.
					Weeks w = new Weeks();
					w.setWeeksid(list.get(position).getInWeek());
					w.setMusicPackets(list);
					if(list.get(position).getMusics() != null && list.get(position).getMusics().size() > 0){
						Intent intent = new Intent(getActivity(), PlayMusicActivity.class);
						intent.putExtra("music", JSONObject.toJSONString(w));
						intent.putExtra("postion", "0");
						intent.putExtra("nowselect", position + "");
						intent.putExtra("activity", 2);
						startActivity(intent);
					} else {
						Utils.Toast(getActivity(), "该音乐包下暂无音乐");
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Row views are injected from item_re_main_music by ViewUtils.
		 */
		class Holder{
			//音乐包图片
			@ViewInject(R.id.music_image)
			private RoundImageView music_image;
			
			//音乐包名称
			@ViewInject(R.id.music_name)
			private TextView music_name;
			
			//音乐包频率
			@ViewInject(R.id.music_pinlv)
			private TextView music_pinlv;
			
			//音乐包简介
			@ViewInject(R.id.music_info)
			private TextView music_info;
		}
    }
}
