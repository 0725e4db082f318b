/*
 * Lets the user pick one of four moods from a grid and saves the choice to the user's server
 * record. The selection starts from the stored user mood, which is 1-based, and is held 0-based in
 * selected; grid taps only move the highlight. Tapping select_xinq either sends selected + 1
 * through updateUser or, with nothing chosen, just closes the popup. When the request finishes,
 * the popup closes and the callback fires with no arguments. On success the returned user JSON
 * also replaces the cached user and is written to shared preferences with a timestamp.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.base.library.ui.MyGridView;
import com.zenriro.base.library.utility.BaseUtility;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupSelectXinQing extends PopupWindow{
	
	private static PopupSelectXinQing customProgressDialog;
	class Holder{
		private MyGridView gridview;
		private TextView select_xinq;
	}
	/**
	 * Four mood labels; index i pairs with images[i] and imagesSelect[i], so the three must keep
	 * the same length and order.
	 */
	private List<String> strings = new ArrayList<String>();
	/**
	 * Top icons for cells that are not selected.
	 */
	private int[] images = {
			R.drawable.music_xinqing_xingden,
			R.drawable.music_xinqing_pingjing,
			R.drawable.music_xinqing_yumen,
			R.drawable.music_xinqing_nanguo
	};
	/**
	 * Top icon for the selected cell, in the same order as images.
	 */
	private int[] imagesSelect = {
			R.drawable.music_xinqing_select_gx,
			R.drawable.nusic_xinqing_select_pj,
			R.drawable.music_xinqing_select_fz,
			R.drawable.music_xinqing_select_ng
	};
	private Holder holder=null;
	private SelectAdapter selectAdapter;
	private Context context;
	/**
	 * 0-based index of the chosen mood, or -1 for none; the value sent to the server is this plus
	 * one.
	 */
	private int selected = -1;
	private CustomCallBcak callBcak;
	public PopupSelectXinQing(final Context context,final CustomCallBcak selectCallBcak, View view) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.popup_select_xinqing, null);
		this.context=context;
		this.callBcak = selectCallBcak;
		strings.add("高兴");
		strings.add("平静");
		strings.add("烦躁");
		strings.add("难过");
		holder=new Holder();
		holder.gridview=BaseUtility.bingView(v, R.id.gridview);
		holder.select_xinq=Utils.bingView(v, R.id.select_xinq);
		// Example: a stored mood of 3 gives selected 2, so the third cell is highlighted when the
		// popup opens.
		if (Utils.isNull(Utils.getUser().getUserMood())) {
			selected = -1;
		} else {
			selected = Utils.getUser().getUserMood() - 1;
		}
		holder.select_xinq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a choice made, the popup stays open until the request finishes; onFinish
				// closes it.
				if (selected > -1) {
					updateUser(selected+1);
				}else{
					hideProgressDialog();
				}
			}
		});
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setContentView(v);
		showAsDropDown(view,0,0);
		selectAdapter=new SelectAdapter();
		holder.gridview.setAdapter(selectAdapter);
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only moves the highlight; nothing is saved until select_xinq is tapped.
				selected = position;
				selectAdapter.notifyDataSetChanged();
			}
		});
	}
	public  PopupSelectXinQing setMessage(String strMessage) {
		return this;
	}
	
	public   static void showProgressDialog(Context context, CustomCallBcak selectCallBcak, View view) {
		// Replaces the tracked reference without dismissing any earlier popup.
		customProgressDialog = new PopupSelectXinQing(context,selectCallBcak,view);
	}
	public static void hideProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
	class SelectAdapter extends BaseAdapter{
		class Holder{
			@ViewInject(R.id.week_name)
			private TextView music_name;
		}
		public SelectAdapter() {
		}
		@Override
		public int getCount() {
			return strings.size();
		}
		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SelectAdapter.Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_select_week_item, null);
				holder = new SelectAdapter.Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (SelectAdapter.Holder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(context.getResources().getColor(io.vov.vitamio.R.color.transparent));
			holder.music_name.setText(strings.get(position));
			// Both branches set the top icon on every bind, so recycled views drop an earlier
			// highlight; position indexes the arrays directly and must stay below 4.
			if (selected == position) {
				Utils.chanegeDrawableTop(context,imagesSelect[position],holder.music_name);
			} else {
				Utils.chanegeDrawableTop(context,images[position],holder.music_name);
			}
			
			return convertView;
		}
		
		
	}
	
	/*****************************************用户心情***********************************************/
	private void updateUser(final int xinqing){
		// Sends only userMood, as a string, e.g. "3" for the third cell.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userMood", xinqing + "");
		SendRequest.updateUser(context, Utils.pingString(map), Utils.getUser().getUserid(), new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack() {
					@Override
					public void callBack(String string) {
						// Runs when Utils.verify takes the success path. The returned JSON becomes
						// the cached user and its userlogin is set from its userid. The raw JSON
						// and the current time in milliseconds are then stored in the "user"
						// preferences.
						Utils.setUser(JSONObject.parseObject(string, UserTable.class));
						Utils.getUser().setUserlogin(Utils.getUser().getUserid()+"");
						SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("userMessage", string);
						Date date = new Date();
						editor.putString("time", date.getTime()+"");
						editor.commit();
					}
					
					@Override
					public void callBack() {
					}
				});
			}
			@Override
			public void onFinish() {
				hideProgressDialog();
				callBcak.customCallBack();
			}
			
			@Override
			public void error(Throwable ex) {
			}
		});
		
	}
}
