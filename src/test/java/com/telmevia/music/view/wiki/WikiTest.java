/*
 * Robolectric tests that drive the pregnancy wiki screens from the home tab: the week pager,
 * category lists, search, article pages and favourites. Each test signs in a user and starts the
 * app, then walks screen to screen. The helpers chain together: weekPage opens the week pager,
 * page waits for one week's summary, category taps a grid cell, and open clicks a row and waits
 * for the next activity. rows and rowNamed read entries from adapters rather than laid-out
 * children. pull and shownRows check refresh behaviour, and favourites are checked through the
 * local DbUtils store.
 */
package com.telmevia.music.view.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.CollectNews;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.view.MainActivity;
import com.telmevia.music.view.user.UserCollectListActivity;
import com.telmevia.music.view.view.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** W1–W11, S11, S12: the week wiki, category lists, search, articles and favourites. */
public class WikiTest extends AppTestBase {

	/** The home tab's 百科 button (to_baike) or one of its figures → WikiWeekActivity, at the page of the given week. */
	private static WikiListFragment weekPage(MainActivity main, int button, int week) throws Exception {
		// The button may be to_baike or a summary figure such as tianshu, shuangdingjing or
		// tizhong; the tests show each one leads to WikiWeekActivity.
		click(main, button);
		return page(next(main, WikiWeekActivity.class), week);
	}

	/** The week's page once it shows its summary. */
	private static WikiListFragment page(WikiWeekActivity activity, int week) throws Exception {
		// A one-element array lets the lambda, which may capture only effectively final locals,
		// hand the found fragment back out.
		final WikiListFragment[] page = new WikiListFragment[1];
		waitUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				// The pager keeps neighbouring pages alive, so every fragment is scanned and the
				// wanted week is matched by its weeks id.
				WikiListFragment w = (WikiListFragment) f;
				// The view may not exist yet, and the summary is filled only after its data
				// arrives, so an empty user_message means the page is not ready.
				if (w.getWeeks().getWeeksid() == week && w.getView() != null && text(w.getView(), R.id.user_message).length() > 0) {
					page[0] = w;
				}
			}
			// If several fragments matched, the last one scanned wins.
			return page[0] != null;
		});
		return page[0];
	}

	/** The week page's category button with the given name → WikiListActivity, once its first page has come. */
	private static WikiListActivity category(WikiListFragment page, String name) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) page.getView().findViewById(R.id.gridview);
		// rowNamed builds a fresh row from the adapter, so the click works only through a listener
		// the adapter sets on the row.
		return open(page.getActivity(), rowNamed(grid, R.id.name, name), WikiListActivity.class);
	}

	private static <T extends Activity> T open(Activity from, View row, Class<T> type) throws Exception {
		// performClick returns true only when a click listener is attached, so this also proves
		// the row is tappable.
		assertTrue(row.performClick());
		final T next = next(from, type);
		if (next instanceof WikiListActivity) {
			// The list screen hides loading_layout once its first page is in, so rows read after
			// this see the loaded entries.
			waitUntil(() -> next.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		}
		return next;
	}

	private static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// The pull-to-refresh list adds header views, which wraps the adapter; unwrapping makes
		// position i the i-th entry, with no header offset.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of the view id in each row the adapter makes, as the list shows them. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = adapter(list);
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a new row from its data, so the result
			// does not depend on what the ListView has laid out.
			out.add(text(a.getView(i, null, list), id));
		}
		return out;
	}

	private static View rowNamed(AdapterView<?> list, int id, String name) {
		// indexOf finds the first row with that text and gives -1 when it is absent, which fails
		// the assertion below.
		int i = rows(list, id).indexOf(name);
		assertTrue(name + " not listed", i >= 0);
		return adapter(list).getView(i, null, list);
	}

	private static ListView list(Activity a, int id) {
		// The id names the PullToRefreshListView wrapper; the inner ListView holds the adapter and
		// the child rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A user's pull: the view turns to refreshing and calls the listener the screen registered on it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void pull(Activity a, int id, boolean up) throws Exception {
		PullToRefreshBase v = (PullToRefreshBase) a.findViewById(id);
		// Puts the view into its refreshing state, so the waiting loop below ends only once the
		// screen has finished the refresh.
		v.setRefreshing(false);
		// The listener fields are private, so they are read by reflection; a screen registers
		// either the two-way listener or the plain one.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 two = (PullToRefreshBase.OnRefreshListener2) f.get(v);
		if (two == null) {
			f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh(v);
		} else if (up) {
			two.onPullUpToRefresh(v);
		} else {
			two.onPullDownToRefresh(v);
		}
		waitUntil(() -> {
			// Each poll moves the main looper on 100 ms, so posted and delayed work such as the
			// end of the refresh can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !v.isRefreshing();
		});
	}

	/** Entry rows the list shows; more than its adapter holds are left over, and a tap on one finds no entry. */
	private static int shownRows(ListView lv) {
		int shown = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only entry rows contain news_name, so header and footer children are not counted.
			if (lv.getChildAt(i).findViewById(R.id.news_name) != null) {
				shown++;
			}
		}
		return shown;
	}

	/** The search screen as the category list's search button (top_right) opens it, its category grid loaded. */
	private static SearchWikiListActivity search() throws Exception {
		WikiListActivity list = category(weekPage(startApp().get(), R.id.to_baike, 12), "孕期营养");
		click(list, R.id.top_right);
		SearchWikiListActivity search = next(list, SearchWikiListActivity.class);
		// The search screen loads its category grid itself; reading it before this would find no
		// cells.
		waitUntil(() -> adapter((AdapterView<?>) search.findViewById(R.id.gridview)).getCount() > 0);
		return search;
	}

	/** The article page once its HTML is in the WebView. */
	private static String html(GeneralNewsDetailActivity detail) throws Exception {
		WebView web = (WebView) detail.findViewById(R.id.mNewsdetailWebview);
		// Waits for the first loadDataWithBaseURL call; the data of the latest call is returned.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void weekPageShowsTheUsersWeekAndOpensACategory() throws Exception {
		UserTable me = loggedIn("小雨");
		// A listen record with state 3 for music packet 1; the summary below then counts one song,
		// where the next test, with no record, counts none.
		post("user/addListenInto", "message", "{\"userTable\":{\"userid\":" + me.getUserid() + "},\"musicPacket\":{\"musicPacketId\":1},\"state\":3}");
		WikiListFragment page = weekPage(startApp().get(), R.id.tianshu, 12);
		WikiWeekActivity activity = (WikiWeekActivity) page.getActivity();
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		// Pages are zero-based, so week 12 sits at index 11 and index 29 below is week 30.
		assertEquals(11, vp.getCurrentItem());
		assertEquals("孕期百科", text(activity.getWindow().getDecorView(), R.id.top_title));
		View v = page.getView();
		assertEquals("第12周：宝宝已经初具人形，早孕反应会慢慢减轻。", text(v, R.id.message));
		assertEquals("14", text(v, R.id.tizhong));
		assertEquals("2.1", text(v, R.id.shuangdingjing));
		assertEquals("您的孩子已经进行了0天胎教，听了1首歌曲，还有193天就来到爸爸妈妈身边了。", text(v, R.id.user_message));
		// One page per week: 40 pages.
		assertEquals(40, vp.getAdapter().getCount());
		vp.setCurrentItem(29);
		// The new page loads its own summary, so page() waits for it before its figures are read.
		View other = page(activity, 30).getView();
		assertEquals("第30周", vp.getAdapter().getPageTitle(29));
		assertEquals("1300", text(other, R.id.tizhong));
		assertEquals("7.8", text(other, R.id.shuangdingjing));
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("孕期营养", "胎教知识", "孕期保健", "分娩准备"), rows(grid, R.id.name));

		WikiListActivity list = category(page, "胎教知识");
		assertEquals("胎教知识", text(list.getWindow().getDecorView(), R.id.top_title));
		assertEquals(Arrays.asList("什么时候开始音乐胎教", "和宝宝说说话", "胎教音乐怎么选"), rows(list(list, R.id.listview), R.id.news_name));
	}

	@Test
	public void weekSummaryNamesTheBabyAndCountsNoSongs() throws Exception {
		// With a baby name set, the summary starts with that name; no listen is posted, so it
		// counts 0 songs.
		loggedIn("小花").setBabyName("豆豆");
		View v = weekPage(startApp().get(), R.id.to_baike, 12).getView();
		assertEquals("豆豆已经进行了0天胎教，听了0首歌曲，还有193天就来到爸爸妈妈身边了。", text(v, R.id.user_message));
	}

	@Test
	public void categoryListReloadsPagesAndOpensAnArticleAndTheSearch() throws Exception {
		loggedIn("小雪");
		WikiListActivity list = category(weekPage(startApp().get(), R.id.shuangdingjing, 12), "孕期营养");
		ListView lv = list(list, R.id.listview);
		List<String> all = Arrays.asList("孕早期要补充叶酸", "孕期怎样补钙", "孕妈妈的水果清单");
		assertEquals(all, rows(lv, R.id.news_name));
		assertEquals("叶酸有助于预防宝宝神经管畸形，建议从备孕开始每天补充。", rows(lv, R.id.news_name_content).get(0));
		// 下拉后, 新的第一页到来之前
		list.onPullDownToRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// More shown rows than adapter entries would leave rows that find no entry when tapped.
		assertTrue(shownRows(lv) <= adapter(lv).getCount());
		// The reloaded first page must hold the same three entries, not the old ones plus new
		// ones.
		waitUntil(() -> rows(lv, R.id.news_name).equals(all));
		pull(list, R.id.listview, false);
		assertEquals(all, rows(lv, R.id.news_name));
		// Three entries fit in one page, so a pull up adds nothing and the list must stay as it
		// was.
		pull(list, R.id.listview, true);
		assertEquals(all, rows(lv, R.id.news_name));

		GeneralNewsDetailActivity detail = open(list, rowNamed(lv, R.id.news_name, "孕期怎样补钙"), GeneralNewsDetailActivity.class);
		assertEquals("孕期怎样补钙", text(detail.getWindow().getDecorView(), R.id.mNewsdetailContentTitle));
		// The list activity is still open under the article, so its search button can be clicked
		// directly.
		click(list, R.id.top_right);
		next(list, SearchWikiListActivity.class);
	}

	@Test
	public void searchShowsCategoriesAndHighlightedMatchesAndOpensOne() throws Exception {
		loggedIn("小云");
		SearchWikiListActivity search = search();
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("孕期营养", "胎教知识", "孕期保健", "分娩准备"), rows(grid, R.id.name));
		WikiListActivity care = open(search, rowNamed(grid, R.id.name, "孕期保健"), WikiListActivity.class);
		assertEquals("孕期保健", text(care.getWindow().getDecorView(), R.id.top_title));
		assertEquals(Arrays.asList("产检时间表", "怎样数胎动", "孕期适合的运动"), rows(list(care, R.id.listview), R.id.news_name));

		((EditText) search.findViewById(R.id.key_word)).setText("胎教");
		// Typing alone hides the category grid; results load without the search button being
		// pressed.
		assertEquals(View.GONE, grid.getVisibility());
		ListView lv = list(search, R.id.list_view);
		waitUntil(() -> adapter(lv).getCount() > 0);
		List<String> found = Arrays.asList("什么时候开始音乐胎教", "和宝宝说说话", "胎教音乐怎么选");
		assertEquals(found, rows(lv, R.id.news_name));
		Spanned content = (Spanned) ((TextView) adapter(lv).getView(1, null, lv).findViewById(R.id.news_name_content)).getText();
		// The first span found is taken; it must cover exactly the keyword in the second result's
		// content.
		ForegroundColorSpan mark = content.getSpans(0, content.length(), ForegroundColorSpan.class)[0];
		assertEquals("胎教", content.subSequence(content.getSpanStart(mark), content.getSpanEnd(mark)).toString());
		// An opaque ARGB colour: alpha FF, then DA5479.
		assertEquals(0xFFDA5479, mark.getForegroundColor());
		// 结果在显示时接着改关键字: 结果到来之前不留旧行; 前一个关键字的结果不再混进来
		EditText key = (EditText) search.findViewById(R.id.key_word);
		key.setText("胎");
		// A quick change through another keyword; results of that keyword must not end up in the
		// list.
		key.setText("胎教");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shownRows(lv) <= adapter(lv).getCount());
		settle();
		assertEquals(found, rows(lv, R.id.news_name));
		// Pulling up asks for a further page, which must add nothing to the three matches.
		pull(search, R.id.list_view, true);
		assertEquals(found, rows(lv, R.id.news_name));

		GeneralNewsDetailActivity detail = open(search, rowNamed(lv, R.id.news_name, "和宝宝说说话"), GeneralNewsDetailActivity.class);
		assertTrue(html(detail).contains("爸爸妈妈温柔的声音是最好的胎教"));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndTellsOfNoResults() throws Exception {
		loggedIn("小月");
		SearchWikiListActivity search = search();
		EditText key = (EditText) search.findViewById(R.id.key_word);
		click(search, R.id.to_search);
		// With an empty keyword the search button sets an error on the field instead of searching.
		assertEquals("关键字不能为空", key.getError().toString());
		pull(search, R.id.list_view, true);
		// A pull up with no keyword shows this prompt instead of loading.
		assertEquals("请输入关键字搜索百科知识", ShadowToast.getTextOfLatestToast());

		key.setText("火星");
		settle();
		click(search, R.id.to_search);
		// A keyword with no matches leaves the list empty and shows this message.
		assertEquals("暂无孕期百科信息", ShadowToast.getTextOfLatestToast());
		key.setText("");
		// Clearing the keyword brings the grid back and empties the result list.
		assertEquals(View.VISIBLE, search.findViewById(R.id.gridview).getVisibility());
		assertEquals(0, adapter(list(search, R.id.list_view)).getCount());
	}

	@Test
	public void articleShowsItsHtmlAndIsFavouritedAndShared() throws Exception {
		loggedIn("小星");
		WikiListActivity list = category(weekPage(startApp().get(), R.id.tizhong, 12), "分娩准备");
		GeneralNewsDetailActivity detail = open(list, rowNamed(list(list, R.id.listview), R.id.news_name, "临产的信号"), GeneralNewsDetailActivity.class);
		assertTrue(html(detail).contains("<h3>临产的信号</h3><p>见红、破水和规律宫缩是临产的信号"));
		// The loading dialog must be dismissed once the HTML is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("详情", text(detail.getWindow().getDecorView(), R.id.top_title));

		click(detail, R.id.top_right);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The first tap stores one CollectNews row in the local database, whose message holds the
		// article title.
		List<CollectNews> saved = DbUtils.create(detail).findAll(CollectNews.class);
		assertEquals(1, saved.size());
		assertTrue(saved.get(0).getMessage().contains("临产的信号"));
		click(detail, R.id.top_right);
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		saved = DbUtils.create(detail).findAll(CollectNews.class);
		// After the second tap, findAll may give null as well as an empty list, so both count as
		// removed.
		assertTrue(saved == null || saved.isEmpty());

		click(detail, R.id.message_share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Tapping the share option closes the dialog and shows a success toast naming the
		// platform.
		assertTrue(share.findViewById(R.id.share_weixin).performClick());
		assertFalse(share.isShowing());
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesShowAnEmptyStateThenTheSavedArticlesAndOpenThem() throws Exception {
		loggedIn("小露");
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		// Idling lets the My tab finish building before my_collect is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.my_collect);
		UserCollectListActivity none = next(main, UserCollectListActivity.class);
		assertEquals("我的收藏", text(none.getWindow().getDecorView(), R.id.top_title));
		// No favourites yet, so the empty-state view shows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.collect_no_resources).getVisibility());

		click(main, R.id.main_home);
		WikiListActivity list = category(weekPage(main, R.id.to_baike, 12), "孕期保健");
		GeneralNewsDetailActivity detail = open(list, rowNamed(list(list, R.id.listview), R.id.news_name, "怎样数胎动"), GeneralNewsDetailActivity.class);
		click(detail, R.id.top_right);
		// an article the server no longer has
		CollectNews gone = new CollectNews();
		// A favourite for an id the server has no article for; its message JSON carries the title
		// the favourites list shows.
		gone.setNewsid(999);
		gone.setMessage("{\"newsid\":999,\"newsName\":\"已删除的文章\"}");
		DbUtils.create(detail).save(gone);

		click(main, R.id.main_my);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.my_collect);
		UserCollectListActivity favs = next(main, UserCollectListActivity.class);
		assertEquals(View.GONE, favs.findViewById(R.id.collect_no_resources).getVisibility());
		AdapterView<?> lv = (AdapterView<?>) favs.findViewById(R.id.user_list);
		// Favourites are listed in the order they were saved.
		assertEquals(Arrays.asList("怎样数胎动", "已删除的文章"), rows(lv, R.id.news_name));
		GeneralNewsDetailActivity again = open(favs, rowNamed(lv, R.id.news_name, "怎样数胎动"), GeneralNewsDetailActivity.class);
		assertTrue(html(again).contains("每天早中晚各数一小时胎动"));
		// An article opened from favourites shows the music_message_box1 drawable on its favourite
		// button.
		assertEquals(R.drawable.music_message_box1, shadowOf(((ImageView) again.findViewById(R.id.top_right)).getDrawable()).getCreatedFromResId());

		GeneralNewsDetailActivity missing = open(favs, rowNamed(lv, R.id.news_name, "已删除的文章"), GeneralNewsDetailActivity.class);
		waitUntil(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
		// For a missing article, loadDataWithBaseURL is never called; a fallback text goes through
		// loadData instead, and the loading dialog is still dismissed.
		assertEquals(null, shadowOf((WebView) missing.findViewById(R.id.mNewsdetailWebview)).getLastLoadDataWithBaseURL());
		assertEquals("暂时无法获取百科知识详情", shadowOf((WebView) missing.findViewById(R.id.mNewsdetailWebview)).getLastLoadData().data);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
