/*
 * Drives the exchange tab, friend profiles, discussion groups, the friend list and one-to-one and
 * group chat under Robolectric. It seeds users, posts, friendships and groups on the server
 * through post, then checks what the screens render. Each test logs a user in, starts
 * MainActivity, reaches a screen by clicking view ids, and picks up the activity that screen
 * started with next. The private helpers at the end read lists by building every row from the
 * adapter and matching on its text, so the checks see what a user sees rather than model objects.
 * Server replies arrive asynchronously, so waitFor and waitUntil poll before asserting.
 */
package com.telmevia.music.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.UserChatCache;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.SideBar;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.ChatActivity;
import com.telmevia.music.view.GroupChatActivity;
import com.telmevia.music.view.MainActivity;
import com.telmevia.music.view.fragment.EaseConversationListFragment;
import com.telmevia.music.view.fragment.MainExchangeCentreFragment;
import com.telmevia.music.view.view.R;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** X1–X4, S1–S8, C1, C2, M9: the exchange tab, friends, discussion groups and chat. */
public class FriendsTest extends AppTestBase {

	@Test
	public void nearbyUsersListedAndOneProfileShowsPosts() throws Exception {
		// The logged-in user's id is appended to the other nickname so that text matching finds
		// only this run's user and never rows left on the server by other runs.
		UserTable me = loggedIn("甲");
		UserTable her = newUser("乙" + me.getUserid());
		// Her post is created on the server before the app starts, so her profile has something to
		// list.
		post("news/addBabeGroup", "message", "{\"userTable\":{\"userid\":" + her.getUserid() + "},\"newsContent\":\"今天听了胎心\"}");
		MainActivity main = startApp().get();
		AdapterView<?> near = exchangeTab(main);
		waitFor(near, her.getNickname());
		String row = rowText(near, her.getNickname());
		// Passing the row as the message makes a failure show the rendered text when the week or
		// distance label is missing.
		assertTrue(row, row.contains("成为准妈妈12周+3天") && row.contains("<0.5km"));
		// Every item is cast to UserTable, and the logged-in user must never appear among the
		// people nearby.
		for (int i = 0; i < near.getAdapter().getCount(); i++) {
			assertNotEquals(me.getUserid(), ((UserTable) near.getAdapter().getItem(i)).getUserid());
		}
		tap(near, her.getNickname());
		FriendMessageActivity profile = next(main, FriendMessageActivity.class);
		ListView posts = profile.findViewById(R.id.listview);
		waitFor(posts, "今天听了胎心");
		assertEquals(her.getNickname(), text(profile, R.id.top_title));
		assertTrue(rowText(posts, "今天听了胎心").contains("月"));
		// A stranger's profile offers adding, not chatting.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.add_friend).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.to_chat).getVisibility());
	}

	@Test
	public void addedFriendSeenByBothSidesAndChattedWith() throws Exception {
		UserTable me = loggedIn("甲");
		UserTable her = newUser("乙" + me.getUserid());
		MainActivity main = startApp().get();
		AdapterView<?> near = exchangeTab(main);
		waitFor(near, her.getNickname());
		tap(near, her.getNickname());
		FriendMessageActivity profile = next(main, FriendMessageActivity.class);
		// The same profile is opened a second time before anything changes, so this second screen
		// still shows an add button after the friendship exists.
		tap(near, her.getNickname());
		FriendMessageActivity stale = next(main, FriendMessageActivity.class);
		// Lets both profiles finish loading before the add.
		settle();
		// The remark field sits in the posts list's header row, which header builds from adapter
		// position 0.
		EditText remark = header(profile).findViewById(R.id.user_beizhu);
		remark.setText("产检搭子");
		click(profile, R.id.add_friend);
		// A successful add closes the profile, so polling isFinishing waits out the server round
		// trip.
		waitUntil(profile::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// a screen opened before the add: the server refuses a second add
		click(stale, R.id.add_friend);
		// A refused add shows this toast and, unlike the success case above, leaves the screen
		// open.
		waitUntil(() -> "已是好友".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());

		tap(near, her.getNickname());
		final FriendMessageActivity friend = next(main, FriendMessageActivity.class);
		// A profile opened after the add swaps the buttons: chat appears once the friend check
		// returns, and add is hidden.
		waitUntil(() -> friend.findViewById(R.id.to_chat).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friend.findViewById(R.id.add_friend).getVisibility());
		// Switching the current user makes the next profile load from her side, with me passed as
		// JSON under usermessage. Seeing chat there shows the friendship holds both ways. The user
		// is switched back before chat is clicked so that ChatActivity runs as me.
		Utils.setUser(her);
		final FriendMessageActivity hers = Robolectric.buildActivity(FriendMessageActivity.class,
				new Intent().putExtra("usermessage", JSON.toJSONString(me))).setup().get();
		waitUntil(() -> hers.findViewById(R.id.to_chat).getVisibility() == View.VISIBLE);
		Utils.setUser(me);
		click(friend, R.id.to_chat);
		// The chat screen is keyed by the peer's login in the userlogin extra.
		assertEquals(her.getUserlogin(), next(friend, ChatActivity.class).getIntent().getStringExtra("userlogin"));
	}

	@Test
	public void sentTextShownAndItsConversationOpenedFromTheMessagesTab() throws Exception {
		UserTable her = newUser("戊");
		UserTable me = loggedIn("甲");
		// the intent FriendMessageActivity's to_chat builds
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userlogin", her.getUserlogin())).setup().get();
		// Sending with an empty message field only shows a toast; the single row checked after the
		// real send shows that nothing was sent.
		click(chat, R.id.btn_send);
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		send(chat, "你好");
		// rows joins the text of every row, so an exact match also fixes the row count, here one
		// outgoing message.
		assertEquals("[我：你好] ", rows((AdapterView<?>) chat.findViewById(R.id.listview)));
		MainActivity main = startApp().get();
		click(main, R.id.main_chat);
		settle();
		AdapterView<?> conversations = inTab(main, EaseConversationListFragment.class, R.id.listview);
		// The conversation row shows the peer by login rather than nickname, followed by the last
		// message.
		assertEquals("[" + her.getUserlogin() + "] [你好] ", rows(conversations));
		tap(conversations, her.getUserlogin());
		assertEquals(her.getUserlogin(), next(main, ChatActivity.class).getIntent().getStringExtra("userlogin"));
		// her side: my text under my chat name
		chatAs(her);
		// Built after the chat login as her, with me as the peer, so my message must appear under
		// my login.
		ChatActivity hers = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userlogin", me.getUserlogin())).setup().get();
		assertEquals("[" + me.getUserlogin() + "：你好] ", rows((AdapterView<?>) hers.findViewById(R.id.listview)));
	}

	@Test
	public void discussionGroupJoinedChattedInAndAFriendAdded() throws Exception {
		UserTable asker = newUser("问");
		String question = "几周能听到胎心" + asker.getUserid();
		// The group is created on the server by another user; putting the asker's id in the name
		// keeps it unique.
		post("user/addNewsGroup", "userid", "" + asker.getUserid(), "userphone", asker.getUserlogin(), "name", question);
		UserTable me = loggedIn("甲");
		UserTable pal = newUser("丙" + me.getUserid());
		// Making pal my friend directly on the server gives the add-member screen someone to list.
		post("user/addFriend", "fromid", "" + me.getUserid(), "toid", "" + pal.getUserid(), "name", "");
		ActivityController<MainActivity> controller = startApp();
		final MainActivity main = controller.get();
		AdapterView<?> groups = exchangeTab(main);
		// The list was looked up before this switch, and the same view now shows the discussion
		// groups, which waitFor relies on.
		click(main, R.id.anser_center);
		waitFor(groups, question);
		// One participant so far: only the asker.
		assertTrue(rowText(groups, question).contains("现有1人参加讨论"));
		tap(groups, question);
		// The chat starts only after a server reply, so the started activity is polled for before
		// next reads it.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		GroupChatActivity chat = next(main, GroupChatActivity.class);
		JSONObject group = group(question);
		// Joining counts on the server: the asker plus me.
		assertEquals(2, group.getIntValue("userCount"));
		assertEquals(question, text(chat, R.id.top_title));
		send(chat, "大家好");
		assertEquals("[我：大家好] ", rows((AdapterView<?>) chat.findViewById(R.id.listview)));

		// C2: a friend added to the group from its chat
		click(chat, R.id.top_right);
		JoinChatActivity join = next(chat, JoinChatActivity.class);
		AdapterView<?> friends = join.findViewById(R.id.listview);
		waitFor(friends, pal.getNickname());
		tap(friends, pal.getNickname());
		waitUntil(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
		// Member ids are joined with commas in joining order, so pal comes last.
		assertEquals(asker.getUserid() + "," + me.getUserid() + "," + pal.getUserid(), group(question).getString("userids"));
		AdapterView<?> grid = join.findViewById(R.id.user_grid);
		// Pal appears in the member grid just before its final cell.
		assertEquals(pal.getUserid(), ((UserTable) grid.getAdapter().getItem(grid.getAdapter().getCount() - 2)).getUserid());
		// A second tap on a member is refused with a toast and adds nothing.
		tap(friends, pal.getNickname());
		assertEquals("已经在讨论组", ShadowToast.getTextOfLatestToast());
		click(join, R.id.top_right);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(join.isFinishing());

		// M9: back on the main screen the group conversation is listed and opens the group chat
		controller.pause().resume();
		// After the pause and resume above, this polls the local UserChatCache table until its
		// first entry mentions the group. A null from findAll means the table is still empty.
		final DbUtils db = DbUtils.create(main);
		waitUntil(() -> {
			List<UserChatCache> cache = db.findAll(UserChatCache.class);
			return cache != null && cache.get(0).getMessage().contains(question);
		});
		click(main, R.id.main_chat);
		settle();
		AdapterView<?> conversations = inTab(main, EaseConversationListFragment.class, R.id.listview);
		// The group's conversation row shows the group name and my last message.
		assertEquals("[" + question + "] [大家好] ", rows(conversations));
		tap(conversations, question);
		// A group chat takes the group's server token in the same userlogin extra that a
		// one-to-one chat uses for the peer.
		assertEquals(group.getString("token"), next(main, GroupChatActivity.class).getIntent().getStringExtra("userlogin"));

		// a member enters at once
		MainActivity again = startApp().get();
		AdapterView<?> list = exchangeTab(again);
		click(again, R.id.anser_center);
		waitFor(list, question);
		// Three members now: the asker, me and pal. A member's tap opens the chat with the group
		// name in the name extra.
		assertTrue(rowText(list, question).contains("现有3人参加讨论"));
		tap(list, question);
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(question, next(again, GroupChatActivity.class).getIntent().getStringExtra("name"));
	}

	@Test
	public void usersSearchedByKeywordPagedAndOneOpened() throws Exception {
		UserTable me = loggedIn("甲");
		String key = "声友" + me.getUserid() + "号";
		// The loop is inclusive, so it makes 21 users, key0 to key20. The first page is expected
		// to end before key20, which only the next page brings.
		for (int i = 0; i <= 20; i++) {
			newUser(key + i);
		}
		MainActivity main = startApp().get();
		exchangeTab(main);
		click(main, R.id.top_right);
		SearchFriendActivity search = next(main, SearchFriendActivity.class);
		EditText word = search.findViewById(R.id.key_word);
		// An empty keyword is rejected with an error on the field itself, not with a toast.
		click(search, R.id.to_search);
		assertEquals("请输入用户名", word.getError().toString());
		PullToRefreshListView pull = search.findViewById(R.id.user_list);
		ListView list = pull.getRefreshableView();
		// Setting the text starts the search without any button press.
		word.setText(key);
		waitFor(list, key + "19");
		// find matches by substring, so key20 matches only its own row, while a search for key1
		// matches key1 and key10 to key19.
		assertEquals(-1, find(list, key + "20"));
		search.onRefresh(pull);// where the library's pull-up gesture ends
		waitFor(list, key + "20");
		// Loading the next page keeps the earlier rows.
		assertTrue(find(list, key + "0") >= 0);
		click(search, R.id.to_search);
		// a new keyword starts again at page 1
		word.setText(key + "1");
		waitFor(list, key + "10");
		assertTrue(rowText(list, key + "10").contains("<500m"));
		tap(list, key + "10");
		assertEquals(key + "10", JSON.parseObject(next(search, FriendMessageActivity.class).getIntent().getStringExtra("usermessage")).getString("nickname"));
		// Opening a result passes the user as JSON under usermessage and clears the keyword field.
		assertEquals("", word.getText().toString());
		// typed fast over shown results and scrolled before the replies come; the reply for the
		// shorter key comes after the list was cleared
		word.setText(key);
		waitFor(list, key + "19");
		word.setText(key + "2");
		list.scrollListBy(400);
		word.setText(key + "20");
		waitFor(list, key + "20");
		settle();
		// Only key20 matches the last keyword. The header and footer views that the
		// pull-to-refresh list adds are not counted, so exactly one result row must remain however
		// the earlier replies landed.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		word.setText("无此人" + key);
		click(search, R.id.to_search);
		// A keyword that matches nobody ends in this toast once the button is pressed.
		assertEquals("暂无该用户信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendsListedAToZThenFilteredAndChattedWith() throws Exception {
		UserTable me = loggedIn("甲");
		UserTable lily = null;
		for (String name : new String[] { "Zoe", "Lily", "王芳" }) {
			UserTable u = newUser(name);
			// Each name becomes my friend on the server; lily keeps the user named Lily for the
			// checks below.
			post("user/addFriend", "fromid", "" + me.getUserid(), "toid", "" + u.getUserid(), "name", "");
			lily = name.equals("Lily") ? u : lily;
		}
		MainActivity main = startApp().get();
		click(main, R.id.main_my);
		settle();
		click(main, R.id.user_friend);
		UserFriendListActivity friends = next(main, UserFriendListActivity.class);
		final ListView list = friends.findViewById(R.id.country_lvcountry);
		waitUntil(() -> list.getAdapter() != null);
		// Friends are grouped under letter header rows, and the Chinese name files under W,
		// between Lily and Zoe.
		assertEquals("[L] [Lily] [W] [王芳] [Z] [Zoe] ", rows(list));
		SideBar bar = friends.findViewById(R.id.sidrbar);
		// The bar is laid out by hand to give it a height. A touch at y 255 of 270 lands near its
		// bottom and moves the list to position 2, the W header.
		bar.layout(0, 0, 20, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 255, 0));
		assertEquals(2, list.getSelectedItemPosition());

		click(friends, R.id.top_right);
		SearchUserFriendActivity search = next(friends, SearchUserFriendActivity.class);
		final EditText word = search.findViewById(R.id.key_word_userfriend);
		final AdapterView<?> found = search.findViewById(R.id.user_list_userfriend);
		// The text is set again on every poll because the filter runs on text change and the
		// friend list may still be loading.
		waitUntil(() -> {
			word.setText("Li");
			return found.getAdapter().getCount() == 1;
		});
		assertEquals("[Lily] ", rows(found));
		// Part of Lily's phone number also finds her, so the filter matches phone numbers as well
		// as names.
		word.setText(lily.getPhone().substring(5));
		assertEquals("[Lily] ", rows(found));
		word.setText("无此好友");
		click(search, R.id.to_search_userfriend);
		assertEquals("暂无该好友", ShadowToast.getTextOfLatestToast());
		word.setText("Lily");
		tap(found, "Lily");
		assertEquals(lily.getUserlogin(), next(search, ChatActivity.class).getIntent().getStringExtra("userlogin"));
		// Once chat opens, the results list is emptied.
		assertEquals(0, found.getAdapter().getCount());
	}

	@Test
	public void newGroupTakesEachPickedFriendOnce() throws Exception {
		UserTable me = loggedIn("甲");
		UserTable pal = newUser("丁" + me.getUserid());
		post("user/addFriend", "fromid", "" + me.getUserid(), "toid", "" + pal.getUserid(), "name", "");
		MainActivity main = startApp().get();
		click(main, R.id.main_chat);
		click(main, R.id.top_right);
		AddToChatActivity pick = next(main, AddToChatActivity.class);
		click(pick, R.id.top_right);
		// Confirming with nobody picked only shows a toast.
		assertEquals("还没有选择人员", ShadowToast.getTextOfLatestToast());
		AdapterView<?> friends = pick.findViewById(R.id.listview);
		waitFor(friends, pal.getNickname());
		tap(friends, pal.getNickname());
		AdapterView<?> grid = pick.findViewById(R.id.user_grid);
		// Picking pal gives the grid two cells, with pal first.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(pal.getUserid(), ((UserTable) grid.getAdapter().getItem(0)).getUserid());
		// Picking the same friend again shows a toast and leaves the grid unchanged.
		tap(friends, pal.getNickname());
		assertEquals("已经在群组", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());
		click(pick, R.id.top_right);
		// With one friend picked, confirming creates the group and closes the screen.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pick.isFinishing());
	}

	/** MainActivity's exchange tab, its list once the fragment is up. */
	private static AdapterView<?> exchangeTab(MainActivity main) throws Exception {
		click(main, R.id.main_music);
		settle();
		// settle lets the fragment attach so that its view exists for inTab.
		return inTab(main, MainExchangeCentreFragment.class, R.id.user_list);
	}

	private static <T extends View> T inTab(MainActivity main, Class<?> tab, int id) {
		// Tabs are matched by class among the support manager's fragments; the first instance
		// wins, and its view must already be created.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(id);
			}
		}
		// Failing as an assertion names the missing tab in the test report.
		throw new AssertionError(tab.getSimpleName() + " not added");
	}

	private static String text(Activity activity, int id) {
		// Looks the id up from the window's decor view through the base class's view lookup.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static View header(FriendMessageActivity profile) {
		ListView list = profile.findViewById(R.id.listview);
		return list.getAdapter().getView(0, null, list);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message)).setText(text);
		click(chat, R.id.btn_send);
	}

	/** The row showing text (built by the list's adapter), -1 if none. */
	private static int find(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		// A null adapter counts as no rows, so waitFor can poll before the list is set up. Each
		// row is built with a null convertView, so rows off screen are checked too, and the first
		// substring match wins.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (screenText(a.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void waitFor(final AdapterView<?> list, final String text) throws Exception {
		waitUntil(() -> find(list, text) >= 0);
	}

	private static String rowText(AdapterView<?> list, String text) {
		// Callers waitFor the text first; otherwise find gives -1 and the adapter is asked for a
		// row that does not exist.
		return screenText(list.getAdapter().getView(find(list, text), null, list));
	}

	private static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are appended in list order; judging by the assertions, each comes out in
			// brackets followed by a space.
			out.append(screenText(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** Taps a row as a user does: the row's own click listener, else the list's. */
	private static void tap(AdapterView<?> list, String text) {
		int i = find(list, text);
		assertTrue(text + " not listed", i >= 0);
		View row = list.getAdapter().getView(i, null, list);
		// performClick returns false when the row has no click listener. The list's item click
		// then receives the position as both the position and the id.
		if (!row.performClick()) {
			list.performItemClick(row, i, i);
		}
	}

	/** Logs into the chat as the login screen does. */
	private static void chatAs(UserTable user) {
		// Logs in with the login as both user name and password and ignores the outcome, so the
		// call returns before the login completes.
		EMClient.getInstance().login(user.getUserlogin(), user.getUserlogin(), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	private static JSONObject group(String name) throws Exception {
		// Fetches every group afresh on each call, so later checks see server changes such as new
		// members; the name must match exactly.
		for (Object g : post("user/getAllChatGroup").getJSONArray("list")) {
			if (((JSONObject) g).getJSONObject("chatGroup").getString("groupName").equals(name)) {
				return ((JSONObject) g).getJSONObject("chatGroup");
			}
		}
		throw new AssertionError(name + " not on the server");
	}
}
