/*
 * Shows saved fetal-movement records from the local xUtils database as one table per pregnancy
 * week. initData reads the records whose state is "1" and parses each stored JSON message into a
 * FetalRecord. It then groups the records by week into maps holding "weekname" and "list", in the
 * order the HashSet yields the weeks. TDAdapter draws each week as a grid. The grid has three
 * filled rows by end hour (before 11, 11 to 12, after 12) and seven columns by day "1" to "7". A
 * fourth row of cells exists and is cleared but never filled.
 */
package com.telmevia.music.view.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.FetalRecord;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.iflytek.sunflower.FlowerCollector;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@ContentView(R.layout.activity_quickening_list)
public class QuickeningListActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title) private TextView top_title ;
	@ViewInject(R.id.listview) private ListView listview ;
	/**
	 * Created in onCreate before initData runs, because initData queries it.
	 */
	private DbUtils dbUtils ; 
	private List<UserRecourd> userRecourds = new ArrayList<UserRecourd>() ;
	private List<FetalRecord> fetals = new ArrayList<FetalRecord>() ;
	/**
	 * A set, so each week appears once however many records it has; its iteration order sets the
	 * row order.
	 */
	private Set<String> allWeeks = new HashSet<String>();
	/**
	 * One map per week, in the same order the set yields them; TDAdapter reads both keys by name.
	 */
	private List<Map<String,Object>> allMaps = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this) ;
		top_title.setText("胎动记录");
		dbUtils = DbUtils.create(this);
		initData();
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
	
	@OnClick({R.id.top_back})
	public void onCLick(View v){
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break ;
		default :
			break ;
		}
	}

	@SuppressWarnings("unchecked")
	private void initData(){
		try {
			// findAll can return null as well as an empty list; both lead to the "no records"
			// toast below.
			userRecourds = dbUtils.findAll(Selector.from(UserRecourd.class).where("state", "=", "1")) ;
			if(userRecourds != null && userRecourds.size() > 0){
				for(UserRecourd ur : userRecourds){
					// Each record's message field holds a FetalRecord as JSON; a week value of
					// null would still be added to allWeeks and then fail at s.equals in the
					// grouping loop.
					FetalRecord fr = JSONObject.parseObject(ur.getMessage(), FetalRecord.class);
					fetals.add(fr) ;
					allWeeks.add(fr.getInweek());
				}
				// group the records by week
				for(String s : allWeeks){
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("weekname", s) ;
					List<FetalRecord> mlist = new ArrayList<FetalRecord>();
					for(int i = 0 ; i < fetals.size() ; i ++){
						if(s.equals(fetals.get(i).getInweek())){
							mlist.add(fetals.get(i)) ;
						}
					}
					map.put("list", mlist);
					allMaps.add(map);
				}
				// If anything above throws, the catch below swallows it, so no adapter is set and
				// no toast is shown.
				listview.setAdapter(new TDAdapter());
			}else{
				Utils.Toast(QuickeningListActivity.this, "暂无胎动记录");
			}
		} catch (Exception e) {
		}
	}
	
	class TDAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allMaps.size();
		}

		@Override
		public Object getItem(int position) {
			return allMaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always refilled on recycled views, since every cell is reset and rewritten from this
			// week's records below.
			TDHolder holder = new TDHolder() ;
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quickening_item, null) ;
				holder = new TDHolder() ;
				ViewUtils.inject(holder, convertView) ;
				convertView.setTag(holder);
			}else{
				holder = (TDHolder) convertView.getTag() ;
			}
			List<String> lists = new ArrayList<String>() ;
			lists.add("第"+allMaps.get(position).get("weekname")+"周") ;
			List<FetalRecord> arr = (List<FetalRecord>) allMaps.get(position).get("list") ;
			holder.week_name.setText("第"+allMaps.get(position).get("weekname")+"周");
			// All 28 cells are blanked first because convertView may be reused from another week,
			// whose counts would otherwise stay visible.
			holder.text11.setText("") ;holder.text12.setText("");holder.text13.setText("")
			;holder.text14.setText("");holder.text15.setText("");holder.text16.setText("")
			;holder.text17.setText("");holder.text21.setText("") ;holder.text22.setText("")
			;holder.text23.setText("") ;holder.text24.setText("") ;holder.text25.setText("")
			;holder.text26.setText("") ;holder.text27.setText("") ;holder.text31.setText("")
			;holder.text32.setText("") ;holder.text33.setText("") ;holder.text34.setText("")
			;holder.text35.setText("") ;holder.text36.setText("") ;holder.text37.setText("")
			;holder.text41.setText("") ;holder.text42.setText("") ;holder.text43.setText("")
			;holder.text44.setText("") ;holder.text45.setText("") ;holder.text46.setText("")
			;holder.text47.setText("") ;
			// rows by end hour, columns by day of the week
			for(int i = 0 ; i < arr.size() ; i ++){
				FetalRecord f = arr.get(i) ;
				// End time must parse as an integer or NumberFormatException is thrown. The three
				// ranges cover every integer, so each record lands in exactly one row, and days
				// outside "1" to "7" are skipped.
				if(Integer.parseInt(f.getEndTime()) < 11){
					// A switch on a null String throws NullPointerException, so every record needs
					// a day value.
					switch (f.getInday()) {
					case "1":
						holder.text11.setText(f.getCounts()) ;
						break;
					case "2":
						holder.text12.setText(f.getCounts()) ;
						break;
					case "3":
						holder.text13.setText(f.getCounts()) ;
						break;
					case "4":
						holder.text14.setText(f.getCounts()) ;
						break;
					case "5":
						holder.text15.setText(f.getCounts()) ;
						break;
					case "6":
						holder.text16.setText(f.getCounts()) ;
						break;
					case "7":
						holder.text17.setText(f.getCounts()) ;
						break;
					default:
						break;
					}
				}else if(Integer.parseInt(f.getEndTime()) >= 11 && Integer.parseInt(f.getEndTime())<=12){
					switch (f.getInday()) {
					case "1":
						holder.text21.setText(f.getCounts()) ;
						break;
					case "2":
						holder.text22.setText(f.getCounts()) ;
						break;
					case "3":
						holder.text23.setText(f.getCounts()) ;
						break;
					case "4":
						holder.text24.setText(f.getCounts()) ;
						break;
					case "5":
						holder.text25.setText(f.getCounts()) ;
						break;
					case "6":
						holder.text26.setText(f.getCounts()) ;
						break;
					case "7":
						holder.text27.setText(f.getCounts()) ;
						break;
					default:
						break;
					}
				}else if(Integer.parseInt(f.getEndTime()) > 12){
					switch (f.getInday()) {
					case "1":
						holder.text31.setText(f.getCounts()) ;
						break;
					case "2":
						holder.text32.setText(f.getCounts()) ;
						break;
					case "3":
						holder.text33.setText(f.getCounts()) ;
						break;
					case "4":
						holder.text34.setText(f.getCounts()) ;
						break;
					case "5":
						holder.text35.setText(f.getCounts()) ;
						break;
					case "6":
						holder.text36.setText(f.getCounts()) ;
						break;
					case "7":
						holder.text37.setText(f.getCounts()) ;
						break;
					default:
						break;
					}
				}	
			}
			return convertView;
		}
		
		
		/**
		 * Cell names follow textRC: R is the row (1 to 4) and C is the day column (1 to 7).
		 */
		class TDHolder{
			
			@ViewInject(R.id.week_name) private TextView week_name ;
			@ViewInject(R.id.text11) private TextView text11 ;
			@ViewInject(R.id.text12) private TextView text12 ;
			@ViewInject(R.id.text13) private TextView text13 ;
			@ViewInject(R.id.text14) private TextView text14 ;
			@ViewInject(R.id.text15) private TextView text15 ;
			@ViewInject(R.id.text16) private TextView text16 ;
			@ViewInject(R.id.text17) private TextView text17 ;
			@ViewInject(R.id.text21) private TextView text21 ;
			@ViewInject(R.id.text22) private TextView text22 ;
			@ViewInject(R.id.text23) private TextView text23 ;
			@ViewInject(R.id.text24) private TextView text24 ;
			@ViewInject(R.id.text25) private TextView text25 ;
			@ViewInject(R.id.text26) private TextView text26 ;
			@ViewInject(R.id.text27) private TextView text27 ;
			@ViewInject(R.id.text31) private TextView text31 ;
			@ViewInject(R.id.text32) private TextView text32 ;
			@ViewInject(R.id.text33) private TextView text33 ;
			@ViewInject(R.id.text34) private TextView text34 ;
			@ViewInject(R.id.text35) private TextView text35 ;
			@ViewInject(R.id.text36) private TextView text36 ;
			@ViewInject(R.id.text37) private TextView text37 ;
			@ViewInject(R.id.text41) private TextView text41 ;
			@ViewInject(R.id.text42) private TextView text42 ;
			@ViewInject(R.id.text43) private TextView text43 ;
			@ViewInject(R.id.text44) private TextView text44 ;
			@ViewInject(R.id.text45) private TextView text45 ;
			@ViewInject(R.id.text46) private TextView text46 ;
			@ViewInject(R.id.text47) private TextView text47 ;
		}
	}
}
