/*
 * Mini-player controller that binds playback views from an activity or a view and handles their
 * clicks. The constructors look up the views, and setOnclick attaches this object as listener and
 * then calls initView. initView sizes the collapsed cover and the expanded disc views from the
 * screen size and shows the cover only when Utils.musicPacket is set. Clicks switch between the
 * cover and the expanded controls, pause or resume Utils.player, and step through tracks and
 * packets using the shared indices Utils.nowplay and Utils.nowPlayPack, starting PlayService for
 * the chosen track.
 */
package com.telmevia.music.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmevia.music.bean.Music;
import com.telmevia.music.service.PlayService;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.Web;

public class MusicControl implements View.OnClickListener {
	private Context context;
	private RoundImageView xiaotu, dianji_one, dianji_two;
	private ImageView play_last, play_next, home_play;
	private RelativeLayout play_re;
	private Music music;

	/**
	 * initView later casts the context to Activity, so the context passed here must be an
	 * Activity.
	 */
	public MusicControl(Activity activity, Context context) {
		this.context = context;
		xiaotu = (RoundImageView) Utils.bingView(activity, R.id.xiaotu);
		dianji_one = (RoundImageView) Utils.bingView(activity, R.id.dianji_one);
		dianji_two = (RoundImageView) Utils.bingView(activity, R.id.dianji_two);
		play_last = (ImageView) Utils.bingView(activity, R.id.home_last);
		play_next = (ImageView) Utils.bingView(activity, R.id.home_next);
		home_play = (ImageView) Utils.bingView(activity, R.id.home_play);
		play_re = (RelativeLayout) Utils.bingView(activity, R.id.play_re);
		setOnclick();

	}

	/**
	 * Views come from the given view, but the context must still be an Activity for initView's
	 * screen-size casts.
	 */
	public MusicControl(View view, Context context) {
		this.context = context;
		xiaotu = (RoundImageView) Utils.bingView(view, R.id.xiaotu);
		dianji_one = (RoundImageView) Utils.bingView(view, R.id.dianji_one);
		dianji_two = (RoundImageView) Utils.bingView(view, R.id.dianji_two);
		play_last = (ImageView) Utils.bingView(view, R.id.home_last);
		play_next = (ImageView) Utils.bingView(view, R.id.home_next);
		play_re = (RelativeLayout) Utils.bingView(view, R.id.play_re);
		home_play = (ImageView) Utils.bingView(view, R.id.home_play);
		setOnclick();
	}
	
	/**
	 * All view fields stay null, so calling setOnclick or initView on this instance throws
	 * NullPointerException.
	 */
	public MusicControl() {
	
	}
	
	/**
	 * initView runs only after the listeners are attached, so every layout reset happens on an
	 * already wired controller.
	 */
	public void setOnclick() {
		xiaotu.setOnClickListener(this);
		dianji_one.setOnClickListener(this);
		dianji_two.setOnClickListener(this);
		play_last.setOnClickListener(this);
		play_next.setOnClickListener(this);
		home_play.setOnClickListener(this);

		initView();
	}

	public void initView() {
		play_re.setVisibility(View.GONE);
		dianji_one.setVisibility(View.GONE);
		dianji_two.setVisibility(View.GONE);
		// Tag 1 marks the play icon; onClick flips it between 1 and 2 and compares it as a string.
		home_play.setTag(1);
		RelativeLayout.LayoutParams layout3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// With a screen width of 1080 the cover gets a -180 bottom margin and a 360 by 360 size.
		layout3.setMargins(0, 0,0, -Utils.getWidth((Activity) context) / 6);
		xiaotu.setLayoutParams(layout3);
		Utils.changeViewWidthAndHeight(2, xiaotu,Utils.getWidth((Activity) context) / 3,			Utils.getWidth((Activity) context) / 3);

		RelativeLayout.LayoutParams layoutone = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// For a 1080 by 1920 screen: top margin 1920 - 540 - 100 = 1280, bottom margin -270, and
		// size 540 set below.
		layoutone.setMargins(0, Utils.getHeight((Activity) context)-Utils.getWidth((Activity) context) / 2-100,0, -Utils.getWidth((Activity) context) / 4);

		RelativeLayout.LayoutParams layouttwo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layouttwo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Same screen: top 1920 - 550 - 100 = 1270 and bottom -275, so this view sits 10 higher
		// and is sized 20 larger (560) than dianji_one.
		layouttwo.setMargins(0, Utils.getHeight((Activity) context)-(Utils.getWidth((Activity) context) / 2+10)-100,0, -(Utils.getWidth((Activity) context) / 4+5));
		dianji_one.setLayoutParams(layoutone);
		dianji_two.setLayoutParams(layouttwo);
		Utils.changeViewWidthAndHeight(2, dianji_one, Utils.getWidth((Activity) context) / 2, Utils.getWidth((Activity) context) / 2);
		Utils.changeViewWidthAndHeight(2, dianji_two, Utils.getWidth((Activity) context) / 2+20,Utils.getWidth((Activity) context) / 2+20);
		dianji_two.setImageResource(R.drawable.music_home_back_button);
		// This visibility is overwritten by the musicPacket check below, so the final state
		// depends only on whether a packet is set.
		if (Utils.showButtonView == 1) {
			xiaotu.setVisibility(View.VISIBLE);
		} else {
			xiaotu.setVisibility(View.GONE);
		}
		if(Utils.musicPacket!=null){
		xiaotu.setVisibility(View.VISIBLE);

		// With pictures, the first picture's URL is appended to Web.imageUrl; without them, the
		// base URL alone is loaded.
		if(Utils.musicPacket.getPictures()!=null&&Utils.musicPacket.getPictures().size()>0){
			Utils.ImageLoadler(xiaotu,Web.imageUrl +Utils.musicPacket.getPictures().get(0).getPictureUrl(),Utils.getDisplayImageOptions());
			Utils.ImageLoadler(dianji_one,Web.imageUrl +Utils.musicPacket.getPictures().get(0).getPictureUrl(),Utils.getDisplayImageOptions());
			
		}else{
			Utils.ImageLoadler(xiaotu,Web.imageUrl,Utils.getDisplayImageOptions());	
			Utils.ImageLoadler(dianji_one,Web.imageUrl,Utils.getDisplayImageOptions());	
		}
		dianji_two.setImageResource(R.drawable.music_home_back_button);
		}else{
			xiaotu.setVisibility(View.GONE);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaotu:
			xiaotu.setVisibility(View.GONE);
			dianji_one.setVisibility(View.VISIBLE);
			dianji_two.setVisibility(View.VISIBLE);
			play_re.setVisibility(View.VISIBLE);
			break;
		case R.id.home_play:
			try {
				if (Utils.player != null) {

					if (Utils.player.isPlaying()) {
						Utils.player.pause();
					} else {
						Utils.player.play();
					}
					// The icon follows the tag, not isPlaying, so it switches on every click
					// whichever branch ran above.
					if (home_play.getTag().toString().equals("1")) {
						home_play.setTag(2);

						home_play
								.setImageResource(R.drawable.music_home_puse);

					} else {
						home_play.setTag(1);

						home_play
								.setImageResource(R.drawable.music_home_play_play);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.home_next:

			// Example: with 5 tracks and nowplay 4, the index becomes 5 and playback moves to the
			// next packet. After the last packet, both indices are restored and musicPacket is
			// left unchanged.
			Utils.nowplay = Utils.nowplay + 1;
			if (Utils.nowplay < Utils.musicPacket.getMusics().size()) {
				music = Utils.musicPacket.getMusics().get(Utils.nowplay);
				playMusic();

			} else {
				Utils.nowPlayPack = Utils.nowPlayPack + 1;
				if (Utils.nowPlayPack < Utils.playWeeks.getMusicPackets().size()) {
					Utils.nowplay = 0;

					Utils.musicPacket = Utils.playWeeks.getMusicPackets().get(
							Utils.nowPlayPack);
					music = Utils.musicPacket.getMusics().get(Utils.nowplay);
					playMusic();
				} else {
					// 已到末尾，恢复当前播放位置
					Utils.nowplay = Utils.nowplay - 1;
					Utils.nowPlayPack = Utils.nowPlayPack - 1;
					Utils.Toast(context, "已经是最后的一首了");
				}

			}
			break;

		case R.id.home_last:
			// From the first track of a packet this moves to the previous packet's first track,
			// index 0, not to its last track.
			if (Utils.nowplay > 0) {
				Utils.nowplay = Utils.nowplay - 1;
				music = Utils.musicPacket.getMusics().get(Utils.nowplay);
				playMusic();

			} else {
				if (Utils.nowPlayPack > 0) {
					Utils.nowplay = 0;
					Utils.nowPlayPack = Utils.nowPlayPack - 1;
					Utils.musicPacket = Utils.playWeeks.getMusicPackets().get(
							Utils.nowPlayPack);
					music = Utils.musicPacket.getMusics().get(Utils.nowplay);
					playMusic();
				} else {
					Utils.Toast(context, "已经是最前面的一首了");
				}

			}
			break;
		// Tapping either disc collapses the controls back to the cover.
		case R.id.dianji_one:
			xiaotu.setVisibility(View.VISIBLE);
			dianji_one.setVisibility(View.GONE);
			dianji_two.setVisibility(View.GONE);
			play_re.setVisibility(View.GONE);
			break;
		case R.id.dianji_two:
			xiaotu.setVisibility(View.VISIBLE);
			dianji_one.setVisibility(View.GONE);
			dianji_two.setVisibility(View.GONE);
			play_re.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("deprecation")
	private void playMusic() {

		if (music.getMusicResources() != null)
			Utils.nowPlayUrl =Web.imageUrl + music.getMusicResources().get(0).getResourceUrl();
		if (Utils.player != null) {
			Utils.player.stop();
		}
		Intent servieIntent = new Intent(context, PlayService.class);
		servieIntent.setAction("com.telmevia.music.service.PlayService");
		context.startService(servieIntent);

	}

}
