/*
 * Shows one week's details: once the host passes a Weeks object to setWeeks, view creation fills
 * the text fields (with fixed fallbacks for blank values), sizes and loads the week image, and
 * fills a grid of category tiles from newsCates. It then requests the user's records and, when
 * that request finishes, builds a summary sentence whose numbers get a second text style. Tapping
 * a tile opens WikiListActivity with that category's name and ncid. The weeks, newsCates and
 * vipRecords fields are shared by the view setup, the network callbacks and the adapter.
 */
package com.telmevia.music.view.wiki;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.bean.Newsclassification;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.base.library.ui.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.telmevia.music.web.Web;

public class WikiListFragment extends Fragment {

	@ViewInject(R.id.week_img)
	private RoundImageView week_img;

	@ViewInject(R.id.gridview)
	private MyGridView gridview;

	@ViewInject(R.id.tizhong)
	private TextView tizhong;

	@ViewInject(R.id.shuangdingjing)
	private TextView shuangdingjing;

	@ViewInject(io.vov.vitamio.R.id.message)
	private TextView message;

	@ViewInject(R.id.user_message)
	private TextView user_message;

	@ViewInject(R.id.image_back)
	private ImageView image_back;

	private View view;
	private Weeks weeks;
	/**
	 * Starts as an empty list, so the summary reports a count of 0 if the verify callback never
	 * replaces it.
	 */
	private List<VipRecord> vipRecords = new ArrayList<VipRecord>();
	/**
	 * The adapter reads this list on every call; setNewsCates swaps the reference, so it should be
	 * set before the grid is shown.
	 */
	private List<Newsclassification> newsCates = new ArrayList<Newsclassification>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wiki_one, container, false);
		// Injection must come before initView, because the annotated fields stay null until
		// ViewUtils fills them from the inflated layout.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	public void setNewsCates(List<Newsclassification> newsCates) {
		this.newsCates = newsCates;
	}

	/**
	 * Reads weeks without a null check, so setWeeks must be called before the fragment creates its
	 * view.
	 */
	private void initView() {
		message.setText(weeks.getWeeksContent());
		if (Utils.isNull(weeks.getWeekWeight())) {
			tizhong.setText("0g");
		} else {
			tizhong.setText(weeks.getWeekWeight());
		}

		if (Utils.isNull(weeks.getWeeksBpd())) {
			shuangdingjing.setText("0cm");
		} else {
			shuangdingjing.setText(weeks.getWeeksBpd());
		}
		// The back image is 10 px larger per side than the week image, e.g. a 1080 px screen gives
		// 360 and 370.
		Utils.changeViewWidthAndHeight(3, week_img,
				Utils.getWidth(getActivity()) / 3,
				Utils.getWidth(getActivity()) / 3);
		Utils.changeViewWidthAndHeight(3, image_back,
				Utils.getWidth(getActivity()) / 3 + 10,
				Utils.getWidth(getActivity()) / 3 + 10);
		Utils.ImageLoadler(week_img, Web.imageUrl + weeks.getWeeksImg(),
				Utils.getDisplayImageOptions());
		// Sorts by comparing ncid as strings, so an id of 10 sorts before 9; the grid itself is
		// backed by newsCates.
		Collections.sort(weeks.getNewsclassifications(),
				new Comparator<Newsclassification>() {

					@Override
					public int compare(Newsclassification lhs,
							Newsclassification rhs) {
						return lhs.getNcid().toString()
								.compareTo(rhs.getNcid().toString());
					}
				});
		gridview.setAdapter(new WeekCateGoryAdapter());
		// Runs last so the summary can be written into an already injected user_message.
		getUserRecord();
	}

	public Weeks getWeeks() {
		return weeks;
	}

	public void setWeeks(Weeks weeks) {
		this.weeks = weeks;
	}

	public void getUserRecord() {
		SendRequest.getUserRecords(getActivity(), Utils.getUser().getUserid(),
				3, 1, 99999, new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						// On success the returned content is parsed into vipRecords; the other
						// callback leaves the list as it was.
						Utils.verify(map, new BaseVerifyCallBack() {

							@Override
							public void callBack(String content) {
								vipRecords = JSONArray.parseArray(content,
										VipRecord.class);
							}

							@Override
							public void callBack() {
							}
						});
					}

					@Override
					public void onFinish() {
						// Each startN/endN pair marks a number in the sentence. Example with no
						// baby name, 12 days joined, 5 records, 168 remaining: start1=9, end1=11,
						// start2=17, end2=18, start3=24, end3=27, start4=39, which equals the
						// sentence length.
						try {
							// span boundaries: plain text and highlighted numbers alternate
							int start1 = 0;
							int end1 = 0;
							int start2 = 0;
							int end2 = 0;
							int start3 = 0;
							int end3 = 0;
							int start4 = 0;
							String mes = "";
							if (Utils.isNull(Utils.getUser().getBabyName())) {
								mes = "您的孩子已经进行了"
										+ getJoinTime(Utils.getUser()
												.getJointime()) + "天胎教，";
								start1 = ("您的孩子已经进行了").length();
								end1 = new StringBuilder().append(
										getJoinTime(Utils.getUser()
												.getJointime())).toString()
										.length()
										+ start1;
							} else {
								mes = Utils.getUser().getBabyName()
										+ "已经进行了"
										+ getJoinTime(Utils.getUser()
												.getJointime()) + "天胎教，";
								start1 = (Utils.getUser().getBabyName() + "已经进行了")
										.length();
								end1 = new StringBuilder().append(
										getJoinTime(Utils.getUser()
												.getJointime())).toString()
										.length()
										+ start1;
							}

							if (vipRecords != null && vipRecords.size() > 0) {
								mes = mes + "听了" + vipRecords.size() + "首歌曲";
								// The literal is the text after the day count plus the text before
								// the song count, so the offset lands on the first digit of the
								// count.
								start2 = end1 + ("天胎教，听了").length();
								end2 = new StringBuilder().append(
										vipRecords.size()).toString().length()
										+ start2;
							} else {
								mes = mes + "听了" + 0 + "首歌曲";
								start2 = end1 + ("天胎教，听了").length();
								end2 = new StringBuilder().append(0)
										.toString().length()
										+ start2;
							}
							start3 = end2 + ("首歌曲，还有").length();
							// Length of the remaining-days number as written, so a negative result
							// counts its minus sign too.
							end3 = new StringBuilder().append(
									280
											- getJoinTime(Utils.getUser()
													.getJointime())
											- Long.parseLong(Utils.getUser()
													.getPregnantDay())).toString()
									.length()
									+ start3;
							// start4 should equal mes.length(); the log line prints both to
							// compare them.
							start4 = end3 + ("天就来到爸爸妈妈身边了。").length();
							mes = mes
									+ "，还有"
									+ (280 - getJoinTime(Utils.getUser()
											.getJointime()) - Long
											.parseLong(Utils.getUser()
													.getPregnantDay()))
									+ "天就来到爸爸妈妈身边了。";
							Log.v("truelong", mes.length() + "------" + start4);
							SpannableString styledText = new SpannableString(
									mes);
							// Plain pieces and numbers alternate between the two styles, covering
							// the whole sentence from 0 to start4.
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text1),
									0, start1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text2),
									start1, end1,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text1),
									end1, start2,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text2),
									start2, end2,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text1),
									end2, start3,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text2),
									start3, end3,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							styledText.setSpan(new TextAppearanceSpan(
									getActivity(), R.style.main_tuijian_text1),
									end3, start4,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							user_message.setText(styledText,
									BufferType.SPANNABLE);
						} catch (Exception e) {
							// A date parse or parseLong failure ends up here and leaves
							// user_message with its previous text.
							e.printStackTrace();
						}
					}

					@Override
					public void error(Throwable throwable) {
					}
				});
	}

	/**
	 * Parses the time as yyyy-MM-dd HH:mm:ss and throws if it does not match.
	 */
	public long getJoinTime(String time) throws Exception {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date jdate = formatter.parse(time);
		long nowTime = now.getTime();
		long laTime = jdate.getTime();
		// Integer division truncates whole days, so 36 hours gives 1 and a future time gives a
		// negative or zero value.
		long days = (nowTime - laTime) / 86400000;
		return days;
	}

	class WeekCateGoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newsCates.size();
		}

		@Override
		public Object getItem(int position) {
			return newsCates.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids since the list has no other stable key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows; the holder built on inflation is kept in the view tag for
			// later binds.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_grid_wiki_cate, null);
				holder = new Holder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(newsCates.get(position).getNcName());
			// Picks backgrounds by position: 0 alone, then 1 and 3, then 2, 4 and 6, and every
			// other position shares the last pair.
			if (position == 0) {
				holder.linearLayout
						.setBackgroundResource(io.vov.vitamio.R.drawable.music_item_wiki_cate);
				holder.name
						.setBackgroundResource(R.drawable.music_item_wiki_in);
			} else if (position == 1 || position == 3) {
				holder.linearLayout
						.setBackgroundResource(R.drawable.music_item_wiki_01);
				holder.name
						.setBackgroundResource(R.drawable.music_item_wiki_in_01);
			} else if (position == 2 || position == 4 || position == 6) {
				holder.linearLayout
						.setBackgroundResource(R.drawable.music_item_wiki_02);
				holder.name
						.setBackgroundResource(R.drawable.music_item_wiki_in_02);
			} else {
				holder.linearLayout
						.setBackgroundResource(R.drawable.music_item_wiki_03);
				holder.name
						.setBackgroundResource(R.drawable.music_item_wiki_in_03);
			}
			// Replaced on each bind so a recycled row opens the category at its current position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WikiListActivity.class);
					intent.putExtra("name", newsCates.get(position).getNcName());
					// The ncid is sent as a string by concatenating it with an empty string.
					intent.putExtra("ncid", ""
							+ newsCates.get(position).getNcid());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Fields are filled by ViewUtils.inject from the row layout ids.
		 */
		class Holder {
			@ViewInject(R.id.name)
			private TextView name;
			@ViewInject(R.id.wiki_item_lin)
			private LinearLayout linearLayout;
		}
	}
}
