/*
 * Shows one WikiListFragment page per pregnancy week and opens on the user's current week.
 * onCreate starts a single request for all weeks. When the reply has data, it replaces the weeks
 * list. Only after that is the adapter attached and the pager moved. The adapter reads the weeks
 * field live for the page count, titles and pages, so the list must be final before setAdapter.
 */
package com.telmevia.music.view.wiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.bean.Weeks;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.fragment.MainHomeFragment;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 孕期百科：每周一页 WikiListFragment，打开时在用户当前的孕周
 */
@ContentView(R.layout.activity_wiki_week)
public class WikiWeekActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.vp)
	private ViewPager vp;

	private List<Weeks> weeks = new ArrayList<Weeks>();

	protected void onCreate(Bundle savedInstanceState) {
		// 每周的页面由服务器数据重建：不恢复旧的 WikiListFragment（恢复的页面没有 weeks），ViewPager 也不保存状态
		super.onCreate(null);
		ViewUtils.inject(this);
		top_title.setText("孕期百科");
		getAllWeeks();
	}

	@OnClick(R.id.top_back)
	public void onClick(View v) {
		finish();
	}

	private void getAllWeeks() {
		// The progress dialog opened here is closed in onFinish, whatever the reply.
		LoadingProgress.showProgressDialog(this, "加载中……");
		SendRequest.getAllWeeks(this, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(WikiWeekActivity.this, map, new BaseVerifyCallBack() {

					@Override
					public void callBack(String list) {
						// The list is replaced before the adapter is built, because getCount()
						// must already see every week when the pager first asks for it.
						weeks = JSONArray.parseArray(list, Weeks.class);
						vp.setAdapter(new WeekPagerAdapter(getSupportFragmentManager()));
						// The page can only be moved after the adapter exists. An index computed
						// against an empty pager would be ignored.
						vp.setCurrentItem(getNowWeekPosition());
					}

					@Override
					public void callBack() {
						// A successful reply without data only shows a toast. The pager then stays
						// without an adapter and shows no pages.
						Utils.Toast(WikiWeekActivity.this, "暂无孕期百科信息");
					}
				});
			}

			// 失败时 updateUI 收到 null，由 verify 提示
			@Override
			public void error(Throwable th) {
			}

			@Override
			public void onFinish() {
				LoadingProgress.hideProgressDialog();
			}
		});
	}

	/** 当前孕周（与首页一样为注册时的孕期天数加上注册后的天数，除以 7）所在的页，没有孕周时为第一页 */
	private int getNowWeekPosition() {
		try {
			// Integer division gives whole weeks. For example, pregnantDay "80" plus 4 days since
			// joining gives 84 / 7 = 12. Partial weeks round down.
			Integer nowWeek = (int) ((Long.parseLong(Utils.getUser().getPregnantDay())
					+ MainHomeFragment.getJoinTime(Utils.getUser().getJointime())) / 7);
			for (int i = 0; i < weeks.size(); i++) {
				// The first week whose id equals the computed week wins. The position in the list
				// is returned, not the week number.
				if (nowWeek.equals(weeks.get(i).getWeeksid())) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * FragmentStatePagerAdapter drops the fragments of pages far off screen and asks getItem for
	 * new ones later, so getItem must be able to rebuild any page from weeks alone.
	 */
	private class WeekPagerAdapter extends FragmentStatePagerAdapter {

		WeekPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// WikiListFragment 创建视图时就读取 weeks，必须先设置
			WikiListFragment fragment = new WikiListFragment();
			fragment.setWeeks(weeks.get(position));
			fragment.setNewsCates(weeks.get(position).getNewsclassifications());
			return fragment;
		}

		@Override
		public int getCount() {
			return weeks.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return weeks.get(position).getWeeksName();
		}
	}
}
