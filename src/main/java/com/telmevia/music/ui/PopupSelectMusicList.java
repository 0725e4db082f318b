/*
 * Shows a list of music packets in a full-screen popup and reports which row the user tapped. The
 * constructor inflates the layout, picks the close icon from the activity code, wires three close
 * targets, shows the window, and then attaches SelectAdapter over the caller's list. Each row
 * shows only getMusicPacketName(). Every close path and every row tap goes through the static
 * hideProgressDialog, so each one dismisses whichever instance that field holds, which is the one
 * showProgressDialog created last.
 */
package com.telmevia.music.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.zenriro.base.library.utility.BaseUtility;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen popup listing music packets. Constructing it also shows it, anchored below the given
 * view. Only one instance is tracked statically, through showProgressDialog and
 * hideProgressDialog; showing another closes the one before.
 */
public class PopupSelectMusicList extends PopupWindow{
	
	/**
	 * Set by showProgressDialog and cleared by hideProgressDialog; it is null while no popup is
	 * tracked. An instance built directly with the constructor is shown but never stored here.
	 */
	private static PopupSelectMusicList customProgressDialog;
	/**
	 * View references from the popup layout, looked up once in the constructor.
	 */
	class Holder{
		private ListView list;
		private ImageView close;
		private TextView text_close;
		private RelativeLayout layout_close;
	}
	/**
	 * Kept by reference, not copied; the adapter is given the same list object.
	 */
	private List<MusicPacket> musicPackets;
	private Holder holder=null;
	private SelectAdapter selectAdapter;
	private Context context;
	public PopupSelectMusicList(final Context context, final List<MusicPacket> musicPackets, final CustomCallBcak selectCallBcak, View view, int activity) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.popup_play_music_list, null);
		this.context=context;
		this.musicPackets=musicPackets;
		holder=new Holder();
		holder.list=(ListView) BaseUtility.bingView(v, R.id.music_list);
		holder.close=(ImageView) BaseUtility.bingView(v, R.id.colse);
		holder.text_close=(TextView) BaseUtility.bingView(v, R.id.text_close);
		holder.layout_close=(RelativeLayout) BaseUtility.bingView(v,R.id.popwindow_relativelayout);
		// activity only chooses the close icon: 0, 1 and 2 each get their own drawable, and any
		// other value falls back to the same drawable as 2.
		if(activity==0){
			holder.close.setImageResource(R.drawable.music_popup_yixiazai);
		}else if(activity==1){
			holder.close.setImageResource(R.drawable.music_popup_nowlisten);
		}else if(activity==2){
			holder.close.setImageResource(R.drawable.music_popup_down);
		}else{
			holder.close.setImageResource(R.drawable.music_popup_down);
		}
		// The icon, the text and the outer layout all close the popup the same way.
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgressDialog();
			}
		});
		holder.text_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgressDialog();
			}
		});
		holder.layout_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgressDialog();
			}
		});
		// The window fills its parent and takes focus; with outside touch off, dismissal is left
		// to the listeners wired here.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setContentView(v);
		// Anchored below the view with zero offsets; the adapter and item listener are attached
		// after showing, within the same constructor call.
		showAsDropDown(view,0,0);
		selectAdapter=new SelectAdapter(musicPackets);
		holder.list.setAdapter(selectAdapter);
		holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The map carries one key, "position", boxed as an Integer; tapping the third row
				// sends 2.
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("position", position);
				// The popup is dismissed before the callback runs, and "position" is the 0-based
				// index into musicPackets.
				hideProgressDialog();
				selectCallBcak.customCallBack(map);
			}
		});
		
	}
	public  PopupSelectMusicList setMessage(String strMessage) {
		return this;
	}
	
	/**
	 * Dismisses any tracked popup first, so at most one popup from this method is on screen; the
	 * new one shows itself in its constructor.
	 */
	public   static void showProgressDialog(Context context, List<MusicPacket> musicPackets, CustomCallBcak selectCallBcak, View view, int activity) {
		hideProgressDialog();
		customProgressDialog = new PopupSelectMusicList(context,musicPackets,selectCallBcak,view,activity);
	}
	public static void hideProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
	
	class SelectAdapter extends BaseAdapter{
		class Holder{
			@ViewInject(R.id.music_name)
			private TextView music_name;
			@ViewInject(R.id.music_image)
			private ImageView music_image;
		}
		private List<MusicPacket> list;

		/**
		 * Stores the given list as is; getCount and getView read it on every call, so a null list
		 * fails at the first getCount.
		 */
		public SelectAdapter(List<MusicPacket> list) {
			this.list = list;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SelectAdapter.Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_main_music, null);
				holder = new SelectAdapter.Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (SelectAdapter.Holder) convertView.getTag();
			}
			holder.music_name.setText(list.get(position).getMusicPacketName());
			// Passes one seventh of Utils.getWidth for the image on every bind, e.g. 1080 / 7 =
			// 154 with integer division; the cast requires context to be an Activity.
			Utils.changeViewWidthAndHeight(1, holder.music_image, Utils.getWidth((Activity)context)/7, 0);
			return convertView;
		}
		
		
	}
}
