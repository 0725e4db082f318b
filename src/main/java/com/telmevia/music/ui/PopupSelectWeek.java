/*
 * Shows a full-screen grid of the numbers 1 to 40 and reports each tapped number through the
 * callback. The constructor fills strings, wires the outer layout to close the popup, shows the
 * window and sets SelectAdapter on the grid. Selection lives in the selected field. A cell's click
 * listener sets it, refreshes the grid so that cell is redrawn highlighted, and passes the 1-based
 * number on. The popup stays open until the outer layout is tapped or hideProgressDialog is
 * called.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.music.view.view.R;
import com.zenriro.base.library.ui.MyGridView;
import com.zenriro.base.library.utility.BaseUtility;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupSelectWeek extends PopupWindow{
	
	private static PopupSelectWeek customProgressDialog;
	class Holder{
		private MyGridView gridview;
		private RelativeLayout re_xuanz;
	}
	
	/**
	 * Labels "1" to "40"; index i holds the text of i + 1.
	 */
	private List<String> strings = new ArrayList<String>();
	private Holder holder=null;
	private SelectAdapter selectAdapter;
	private Context context;
	/**
	 * Index of the highlighted cell, or -1 before any tap, so no cell starts highlighted.
	 */
	private int selected = -1;
	private CustomCallBcak callBcak;
	public PopupSelectWeek(final Context context,final CustomCallBcak selectCallBcak, View view) {
		super(context);
		this.callBcak = selectCallBcak;
		View v = LayoutInflater.from(context).inflate(R.layout.popup_select_week, null);
		this.context=context;
		for(int i =1;i<=40;i++){
			strings.add(i+"");
		}
		holder=new Holder();
		holder.gridview=(MyGridView) BaseUtility.bingView(v, R.id.gridview);
		holder.re_xuanz=(RelativeLayout) BaseUtility.bingView(v, R.id.re_xuanz);
		// Tapping the outer layout is the only close path wired inside this class.
		holder.re_xuanz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideProgressDialog();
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
			}
		});
	}
	public  PopupSelectWeek setMessage(String strMessage) {
		return this;
	}
	
	/**
	 * Replaces the tracked reference without dismissing an earlier popup, so hideProgressDialog
	 * reaches only the latest one.
	 */
	public   static void showProgressDialog(Context context, CustomCallBcak selectCallBcak, View view) {
		customProgressDialog = new PopupSelectWeek(context,selectCallBcak,view);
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
			private TextView week_name;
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
			// Index 35 (label 36) and index 39 (label 40) get their own drawables in both checked
			// and unchecked states, while every other cell uses a solid color. Each branch sets
			// both the background and the text color, so a recycled view never keeps the previous
			// cell's look.
			if (selected == position) {
				if(position ==35){
					convertView.setBackgroundResource(R.drawable.popup_search_week_item_left_checked);
				}else if(position == 39){
					convertView.setBackgroundResource(R.drawable.popup_search_week_item_right_checked);
				}else{
					convertView.setBackgroundColor(context.getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
				}
				holder.week_name.setTextColor(context.getResources().getColor(io.vov.vitamio.R.color.white));
			} else {
				holder.week_name.setTextColor(context.getResources().getColor(R.color.news_time_color));
				if(position ==35){
					convertView.setBackgroundResource(R.drawable.popup_search_week_item_left);
				}else if(position == 39){
					convertView.setBackgroundResource(R.drawable.popup_search_week_item_right);
				}else{
					convertView.setBackgroundColor(context.getResources().getColor(R.color.new_bottom_zi3));
				}
			}
			holder.week_name.setText(strings.get(position));
			
			// The listener is set on each bind so it captures the current position of a recycled
			// view. Example: tapping label 7 sets selected to 6, redraws the grid and sends
			// position 7.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = position;
					selectAdapter.notifyDataSetChanged();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("position", position + 1);
					callBcak.customCallBack(map);
				}
			});
			
			return convertView;
		}
		
		
	}
}
