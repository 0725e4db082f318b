/*
 * Plays one track from a chosen music packet and keeps playback running beyond this screen through
 * static fields in Utils (player, nowplay, musicPacket, playWeeks, nowPlayPack, nowPlayStyle).
 * onCreate parses the "music" extra into weeks, picks the packet by the "nowselect" index and the
 * track by the "postion" index, then calls initView. initView either reattaches the already
 * playing Utils.player to this screen's progress views, or builds a new Player, starts it and
 * starts PlayService. Next and previous buttons, the track completion listener and callBack all
 * move Utils.nowplay and then rebuild the player. onPause saves the packet index in "config"
 * preferences, and initView reads it back to decide whether to keep the current playback.
 */
package com.telmevia.music.view.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.HomeRecord;
import com.telmevia.music.bean.Music;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.MusicResource;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.VipRecordCache;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.service.PlayService;
import com.telmevia.music.ui.PopupSelectMusicList;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Player;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.telmevia.music.utils.SelectCallBcak;
import com.zenriro.base.library.utility.HtmlRegexpUtil;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * 播放音乐的activity
 *
 */
@ContentView(R.layout.activity_play_music)
public class PlayMusicActivity extends SwipeBackActivity implements SelectCallBcak{

	/**
	 * Implicit service intent; the completion listener starts it again in single-loop mode, and
	 * onCreate restricts it to this app's package.
	 */
	Intent intent = new Intent("com.telmevia.music.service.PlayService");
	@ViewInject(R.id.top_right)private TextView top_right;
	@ViewInject(R.id.top_title)private TextView top_title;
	/**顺序循环*/
	public static int playStyleCode = 1;
	/**存放当前周和按期的包的信息*/
	private Weeks weeks;
	/**当前正在播放的音乐包*/
	private MusicPacket musicPacket;
	/**当前正在播放的音乐*/
	private Music music;
	/**播放/暂停按钮*/
	@ViewInject(R.id.play_or_stop)private ImageView play_or_stop;
	@ViewInject(R.id.shoucang)private ImageView shoucang;
	/**播放状态->播放模式*/
	@ViewInject(R.id.play_styles)private ImageView play_styles;
	/**当前的音乐包*/
	private List<MusicPacket> weekMusics = new ArrayList<>();
	/**进度条*/
	@ViewInject(io.vov.vitamio.R.id.seekBar)private ProgressBar musicProgress;
	@ViewInject(R.id.music_title)private TextView music_title;
	@ViewInject(R.id.music_author)private TextView music_author;
	@ViewInject(R.id.dian1)private ImageView dian1;
	@ViewInject(R.id.dian2)private ImageView dian2;
	/**音乐播放的总时长*/
	@ViewInject(io.vov.vitamio.R.id.play_end_time)private TextView play_end_time;
	@ViewInject(io.vov.vitamio.R.id.play_time)private TextView play_time;
	private boolean userTurePlay = true;
	/**
	 * Created in onCreate; used to read VipRecordCache and HomeRecord rows from the local
	 * database.
	 */
	private DbUtils dbUtils;

	/**
	 * Returns the track chosen in onCreate; it is null until onCreate has picked it.
	 */
	public Music getMusic() {
		return music;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with FlowerCollector.onPause in onPause so the collector sees both ends of each
		// visible period.
		FlowerCollector.onResume(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is used; until it runs those fields are null.
		ViewUtils.inject(this);
		// Publishes this instance statically, so code holding Utils.callBcak reaches this
		// activity's callBack methods.
		Utils.callBcak = this;
		// Tying the intent to this package makes it explicit; Android 5.0 and later refuse to
		// start a service from an implicit intent.
		intent.setPackage(getPackageName());
		top_title.setText("播放器");
		dbUtils = DbUtils.create(this);
		top_right.setVisibility(View.VISIBLE);
		// Shows the icon for the shared play style: 0 single loop, 1 all loop, 2 shuffle; any
		// other value keeps the layout's icon.
		switch (Utils.nowPlayStyle) {
			case 0:
				play_styles.setImageResource(R.drawable.main_singleloop);
				break;
			case 1:
				play_styles.setImageResource(R.drawable.main_allloop);
				break;
			case 2:
				play_styles.setImageResource(R.drawable.main_shuffle);
				break;
			default:
				break;
		}
			// Only NumberFormatException from the index extras is caught here; any other exception
			// thrown in this block propagates out of onCreate.
			try {
						Utils.chanegeDrawableRight(this, R.drawable.music_play_download, top_right);
						weeks = JSONObject.parseObject(getIntent().getStringExtra("music"), Weeks.class);
						getIntent().getStringExtra("nowselect");
						getIntent().getStringExtra("postion");
						Log.v("playActivity", getIntent().getStringExtra("nowselect"));
						// "nowselect" is the packet index inside weeks; a missing or non-numeric
						// extra throws NumberFormatException.
						musicPacket = weeks.getMusicPackets().get(Integer.parseInt(getIntent().getStringExtra("nowselect")));
						// A non-empty "thislast" extra replaces the indexed packet with the packet
						// already held in Utils.musicPacket.
						if (!Utils.isNull(getIntent().getStringExtra("thislast"))) {
							musicPacket = Utils.musicPacket;
						}
						// "postion" picks the track within the packet, and the same index becomes
						// the shared Utils.nowplay used by every later next, previous or
						// completion step.
						music =  musicPacket.getMusics().get(Integer.parseInt(getIntent().getStringExtra("postion")));
						Utils.nowplay = Integer.parseInt(getIntent().getStringExtra("postion"));
						
						int times = Integer.parseInt(Utils.getUser().getPregnantDay());
						
						// Whole weeks from the day count, e.g. 20 days / 7 = 2.
						int userweek = times/7;
						// A missing free week is written back as "0" on the shared user object, so
						// later reads see a number.
						if (Utils.isNull(Utils.getUser().getFreeWeek())) {
							Utils.getUser().setFreeWeek("0");
							userTurePlay = false;
						}
						// Example: free week 2 plus user week 2 gives 4, which is below a weeksid
						// of 6, so the flag becomes false.
						if ((Integer.parseInt(Utils.getUser().getFreeWeek())+userweek)<weeks.getWeeksid()) {
							userTurePlay = false;
						}
						// Sets the flag true only when a cached VipRecord's packet is in this
						// week; any exception is swallowed and leaves it false.
						try {
							userTurePlay = false;
							List<VipRecordCache> vipRecordCaches = dbUtils.findAll(VipRecordCache.class);
							if (vipRecordCaches!=null&&vipRecordCaches.size()>0) {
								List<VipRecord> vipRecords = JSONArray.parseArray(vipRecordCaches.get(0).getMessage(), VipRecord.class);
								for (VipRecord vipRecord : vipRecords) {
									if (vipRecord.getMusicPacket().getInWeek()==weeks.getWeeksid()) {
										userTurePlay = true;
										break;
									}
								}
							}
						}catch (Exception e) {
						}
						// The flag's final value depends only on the week id: ids below 13 give
						// true and all others give false.
						if (weeks.getWeeksid()<13) {
							userTurePlay = true;
						}else{
							userTurePlay = false;
						}
						Log.v("playActivity", getIntent().getStringExtra("postion"));
						try {
							// Errors from initView are only logged, so addListenInto still runs.
							initView();
						} catch (Exception e) {
							e.printStackTrace();
						}
						addListenInto();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
			
	}
	
	/**
	 * Shared setup path used by onCreate, the packet popup and callBack; it also rebuilds the view
	 * pager and its rotation animator every time it runs.
	 */
	private void initView() throws Exception{
		Utils.changeViewWidthAndHeight(2, viewPager, Utils.getWidth(this),Utils.getHeight(this)/3);
		// Tag 1 means playing and tag 2 means paused; the play_or_stop click handler switches on
		// these values.
		play_or_stop.setTag(1);
		play_or_stop.setImageResource(io.vov.vitamio.R.drawable.kg_ic_playing_bar_pause_pressed);
		music_author.setText(music.getMusicSing());//歌手
		music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));//歌名
		if (music.getMusicResources()!=null) {
			if (musicPacket.getMusics()!=null&&musicPacket.getMusics().size()>0) {
				// Builds the stream URL from the first resource of the track at Utils.nowplay,
				// prefixed with Web.imageUrl.
				Utils.nowPlayUrl = Web.imageUrl+musicPacket.getMusics().get(Utils.nowplay).getMusicResources().get(0).getResourceUrl();
			}else{ 
				Utils.Toast(getContext(), "播放地址出错");
			}
		}
		// Must run before any play/pause click, because that click pauses and resumes the rAnima
		// created here.
		initViewPager();
		Utils.changeViewWidthAndHeight(2, viewPager, Utils.getWidth(this),Utils.getHeight(this)/5*2);
		// The running player is kept only when it is playing, belongs to the same week, and the
		// packet index saved by onPause equals "nowselect"; in that case the method returns with
		// playback untouched.
		if (Utils.player!=null&&Utils.player.isPlaying()
				&&Utils.playWeeks.getWeeksid() == musicPacket.getInWeek()) {
			music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));
			Utils.player.setView(musicProgress, play_end_time, play_time);
			SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
			if (prefs.getInt("position", -1)==Integer.parseInt(getIntent().getStringExtra("nowselect"))) {
				return;
			}
		}
		// The shared packet, week and index are updated before the new player is created, so later
		// next, previous and completion steps use this packet.
		Utils.musicPacket = musicPacket;
		Utils.playWeeks = weeks;
		Utils.nowPlayPack = Integer.parseInt(getIntent().getStringExtra("nowselect"));
		music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));//歌名
		// The old player is stopped and dropped first so two players never sound at once.
		if (Utils.player!=null) {
			Utils.player.stop();
			Utils.player = null;
		}
		Utils.player = new Player(musicProgress, getActivity(), play_end_time, play_time, this);
		// Must follow the Player construction, because it attaches the completion listener to that
		// player's mediaPlayer.
		playthis();
		// A network type reported as the string "null" only triggers a warning toast; playback has
		// already been started.
		if (Utils.getCurrentNetType(this).equals("null")) {
			Utils.Toast(getActivity(), "网络状态异常");
		}
		Intent intent = new Intent(getActivity(), PlayService.class);
		intent.setAction("com.telmevia.music.service.PlayService");
		getActivity().startService(intent);
	}

	@Override
	protected void onPause() {
		// Saves the current packet index and the "activity" extra (default 3) into "config";
		// initView compares the saved position on the next open.
		super.onPause();
		FlowerCollector.onPause(this);
		SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("position", Integer.parseInt(getIntent().getStringExtra("nowselect")));
		editor.putInt("activity", getIntent().getIntExtra("activity",3));
		// commit writes synchronously, so the values are stored before the activity can be
		// destroyed.
		editor.commit();
	}

	/**
	 * Unlike initView, this always discards the running player and plays the track at
	 * Utils.nowplay from the start.
	 */
	private void playMusic() throws Exception{
		play_or_stop.setTag(1);
		play_or_stop.setImageResource(io.vov.vitamio.R.drawable.kg_ic_playing_bar_pause_pressed);
		if (music.getMusicResources()!=null) {
			if (musicPacket.getMusics()!=null&&musicPacket.getMusics().size()>0) {
				Utils.nowPlayUrl = Web.imageUrl+musicPacket.getMusics().get(Utils.nowplay).getMusicResources().get(0).getResourceUrl();
			}else{ 
				Utils.Toast(getContext(), "播放地址出错");
			}
		}
		//停止播放这首
		if (Utils.player!=null) {
			// The player is paused before it is stopped, then released by dropping the shared
			// reference.
			Utils.player.pause();
			Utils.player.stop();
			Utils.player = null;
		}
		Utils.player = new Player(musicProgress, getActivity(), play_end_time, play_time, this);
		playthis();
		//重启播放服务
		Intent intent = new Intent(getActivity(), PlayService.class);
		intent.setAction("com.telmevia.music.service.PlayService");
		// Stopping and then starting the service restarts it for the new track.
		getActivity().stopService(intent);
		getActivity().startService(intent);
	}
	
	/**
	 * Returns this activity as a Context for the Player constructor, the service intents and the
	 * toasts.
	 */
	private Context getActivity() {
		return this;
	}
	
	@OnClick({R.id.top_back,R.id.play_next,R.id.play_styles,R.id.play_last,R.id.other_list,R.id.play_or_stop,R.id.top_right})
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.top_back://返回
			finish();
			break;
		case R.id.other_list:
			// When the "activity" extra is 2, the packet list is replaced by the JSON stored in
			// the first HomeRecord row with state "1".
			if (getIntent().getIntExtra("activity",3)==2) {
				try {
					List<HomeRecord> homeRecords = dbUtils.findAll(Selector.from(HomeRecord.class).where("state", "=", "1"));
					if (homeRecords!=null&&homeRecords.size()>0) {
						weeks.setMusicPackets(JSONArray.parseArray(homeRecords.get(0).getMessage(), MusicPacket.class));
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Picking a packet sets it as current, restarts from track 0, and writes the new index
			// into the "nowselect" extra so that initView and onPause use it, then plays the
			// packet and reports the listen.
			PopupSelectMusicList.showProgressDialog(this,weeks.getMusicPackets(),new CustomCallBcak() {
				
				@Override
				public void customCallBack(Map<String, Object> map) {
					musicPacket = weeks.getMusicPackets().get(Integer.parseInt(map.get("position").toString()));
					Utils.musicPacket = musicPacket;
					Utils.nowPlayPack = Integer.parseInt(map.get("position").toString());
					Utils.nowplay = 0;
					getIntent().putExtra("nowselect", map.get("position").toString());
					try {
						initView();
						addListenInto();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void customCallBack() {
					
				}
			},top_title,getIntent().getIntExtra("activity",3));
			break;
		case R.id.play_or_stop://暂停开始按钮
			try {
				// The tag was stored as an Integer, so toString yields "1" or "2"; the disc
				// rotation pauses and resumes together with playback.
				switch (play_or_stop.getTag().toString()) {
				case "1":
					play_or_stop.setTag(2);
					play_or_stop.setImageResource(R.drawable.main_music_play);
					Utils.player.pause();
					rAnima.pause();
					break;
				case "2":
					play_or_stop.setTag(1);
					play_or_stop.setImageResource(io.vov.vitamio.R.drawable.kg_ic_playing_bar_pause_pressed);
					Utils.player.rePlay();
					rAnima.resume();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.play_styles://修改播放的模式
			// Cycles 2 → 0 → 1 → 2 and keeps the instance-wide playStyleCode and the shared
			// Utils.nowPlayStyle equal.
			if (playStyleCode == 2) {
				playStyleCode = 0;
				Utils.nowPlayStyle = 0;
				play_styles.setImageResource(R.drawable.main_singleloop);
				Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
			}else if (playStyleCode == 0) {
				playStyleCode = 1;
				Utils.nowPlayStyle = 1;
				play_styles.setImageResource(R.drawable.main_allloop);
				Toast.makeText(this, "顺序播放", Toast.LENGTH_SHORT).show();
			}else if(playStyleCode == 1){
				playStyleCode = 2;
				Utils.nowPlayStyle = 2;
				play_styles.setImageResource(R.drawable.main_shuffle);
				Toast.makeText(this, "随机播放", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.play_next://下一首
			// The next index comes from the play style, the current index and the packet size; the
			// title adds "-0" and the 1-based index, e.g. index 0 shows "-01" and index 9 shows
			// "-010".
			Utils.nowplay = Utils.nextMusicPosition(playStyleCode, Utils.nowplay, musicPacket.getMusics().size());
			music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));//歌名
			Log.v("==============",Utils.nowplay+"");
			try {
				playMusic();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.play_last://上一首
			// Same as next, but the index comes from lastMusicPosition.
			Utils.nowplay = Utils.lastMusicPosition(playStyleCode, Utils.nowplay, musicPacket.getMusics().size());
			music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));//歌名
			try {
				playMusic();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.top_right:
			Intent intent = new Intent(getActivity(),MusicDownloadListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a VipRecord with state 3 that carries only the user id, the packet id and the current
	 * time; the callbacks are empty, so the server's answer is ignored.
	 */
	private void addListenInto() {
		UserTable userTable = new UserTable();
		userTable.setUserid(Utils.getUser().getUserid());
		MusicPacket mp = new MusicPacket();
		mp.setMusicPacketId(musicPacket.getMusicPacketId());
		VipRecord vipRecord = new VipRecord();
		vipRecord.setUserTable(userTable);
		vipRecord.setMusicPacket(mp);
		vipRecord.setState(3);
		vipRecord.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
		SendRequest.addListenInto(this, JSONObject.toJSONString(vipRecord), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void error(Throwable paramThrowable) {
				
			}
		});
	}

	/**
	 * Injected at startup, then looked up again on every initViewPager call.
	 */
	@ViewInject(com.hyphenate.easeui.R.id.vPager)
	private ViewPager viewPager;  //对应的viewPager  
	private List<View> views;//view数组 
	private View view1, view2;//各个页卡
	/*
	 * 加载playmusic的两个页面的值************************************开始****************************************
	 */
	private RoundImageView music_page_image;
	private WebView music_page_message;
	private TextView playmusic_viewpager_message;
	/**
	 * 初始化ViewPages页面
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(com.hyphenate.easeui.R.id.vPager);  
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent, so the root layout parameters of both page layouts are
		// ignored.
		view1 = inflater.inflate(R.layout.viewpager_message1, null);
		view2 = inflater.inflate(R.layout.viewpager_message2, null);
		music_page_image = (RoundImageView) Utils.bingView(view1, R.id.music_page_image);
		
		// One full turn every 8000 ms at constant speed, repeating forever from 0°.
		rAnima = ObjectAnimator.ofFloat(music_page_image, "rotation", 0f,
                360f);
        rAnima.setDuration(8000);
        rAnima.setRepeatCount(ValueAnimator.INFINITE);
        rAnima.setRepeatMode(ValueAnimator.RESTART);
        rAnima.setInterpolator(new LinearInterpolator());
        rAnima.start();
		music_page_message = (WebView) Utils.bingView(view2, R.id.music_page_message);
		playmusic_viewpager_message = (TextView) Utils.bingView(view1, R.id.playmusic_viewpager_message);
		
		HtmlRegexpUtil.filterHtml(musicPacket.getWeeks().getWeekHtml());
		// The week HTML is wrapped in a styled div and loaded as UTF-8 text/html with no base URL.
		music_page_message.loadDataWithBaseURL(null, "<div><span style=\"color:#666666;font-family:黑体;font-size:14sp\">"+musicPacket.getWeeks().getWeekHtml()+"</span></div>", "text/html", "utf-8", null);
		playmusic_viewpager_message.setText(musicPacket.getMessage());
		
		// Square image one third of the screen width, e.g. 1080 px gives 360 × 360.
		Utils.changeViewWidthAndHeight(1, music_page_image, Utils.getWidth(this)/3, Utils.getWidth(this)/3);
		if (musicPacket.getPictures()!=null&&musicPacket.getPictures().size()>0) {
			// Only the packet's first picture is shown, and only when the packet has pictures.
			Utils.ImageLoadler(music_page_image, Web.imageUrl+musicPacket.getPictures().get(0).getPictureUrl(), Utils.getDisplayImageOptions());
		}
		views.add(view1);
		views.add(view2);
		// The pager always starts on page 0, and each dot jumps to its page.
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		dian1.setOnClickListener(new MyOnClickListener(0));
		dian2.setOnClickListener(new MyOnClickListener(1));
	}

	private ObjectAnimator rAnima;

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		long progress; // 记录要跳转到的播放位置
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int rawProgress, boolean fromUser) {
			// Maps the bar position to a playback time, multiplying before dividing, e.g. 50 ×
			// 200000 ms / 100 = 100000 ms.
			progress = rawProgress * Utils.player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.v("play------", "更改");
			Log.v("play------", progress+"");
			// The seek happens only when the finger lifts, using the last position computed during
			// the drag.
			Utils.player.mediaPlayer.seekTo(progress);
		}
	}
	
	/**
	 * Serves a fixed list of pages; each page's View is its own key, so isViewFromObject can
	 * compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }  
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added for the same position.
            container.removeView(mListViews.get(position));//删除页卡  
        }

        @Override  
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);//添加页卡  
            return mListViews.get(position);  
        }  

        @Override  
        public int getCount() {  
            return  mListViews.size();//返回页卡的数量  
        }  
        
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view==object;
        }
	}
    
    /**
     * Highlights the dot that matches the selected page and dims the other.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				dian1.setImageResource(R.drawable.music_dot_focused);
				dian2.setImageResource(R.drawable.music_dot_normal);
				break;
			case 1:
				dian2.setImageResource(R.drawable.music_dot_focused);
				dian1.setImageResource(R.drawable.music_dot_normal);
				break;
			default:
				break;
			}
		}
    }

    
    /**
     * Moves the pager to the page index given at construction.
     */
    private class MyOnClickListener implements View.OnClickListener{
    	private int index = 0;
    	public MyOnClickListener(int i){
    		index=i;
    	}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
    }

    /*两个必须要的callback**********************开始************************************/
	@Override
	public void callBack(Map<String, Object> map) {
		
	}

	/**
	 * Advances Utils.nowplay using the shared play style and the shared packet's track count, then
	 * runs initView again.
	 */
	@Override
	public void callBack() {
		try {
			Utils.nowplay = Utils.nextMusicPosition(Utils.nowPlayStyle, Utils.nowplay, Utils.musicPacket.getMusics().size());
			this.initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*两个必须要的callback**********************结束************************************/
	  
	 private void playthis(){
		// Reads playStyleCode when a track finishes, so a mode change also affects the current
		// track; mode 0 restarts the service, and modes 1 and 2 step to the next index and call
		// playMusic.
		Utils.player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				switch (playStyleCode) {
				case 0://单曲循环
					PlayMusicActivity.this.startService(intent);
					break;
				case 1://顺序
				case 2://随机
					try {
						Utils.nowplay = Utils.nextMusicPosition(playStyleCode, Utils.nowplay, musicPacket.getMusics().size());
						music_title.setText(musicPacket.getMusicPacketName() + "-0" + (Utils.nowplay + 1));//歌名
						playMusic();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
	  	});
	 }
}
/*
 * 加载playmusic的两个页面的值************************************结束**************************************
 */
