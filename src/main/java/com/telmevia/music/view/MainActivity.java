/*
 * Runs the app's main screen: a bottom bar of four tabs whose fragments share one container, a
 * title bar whose two side buttons change meaning per tab, and a right-hand slide-out settings
 * menu. A tab index flows from the bottom-bar click through setCurrentFragment. That method
 * records the index in nowShow, stores the tab's fragment in map under the same index, and tags
 * the title buttons, whose tags onclickTop later reads to pick an action. Each onResume refreshes
 * three local caches, each one database row holding a server reply as a JSON string, and the chat
 * list reads the group cache back to open group conversations. Shared state lives in static Utils
 * fields (user, player, play list), which this screen reads and clears on exit and logout.
 */
package com.telmevia.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.ChatGroupBean;
import com.telmevia.music.bean.FriendCache;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.bean.UserChatCache;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.VipRecordCache;
import com.telmevia.music.ui.PopupSelectXinQing;
import com.telmevia.music.ui.TuiChuDialog;
import com.telmevia.music.ui.VersionCheck2;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.fragment.EaseConversationListFragment;
import com.telmevia.music.view.fragment.MainExchangeCentreFragment;
import com.telmevia.music.view.fragment.MainHomeFragment;
import com.telmevia.music.view.fragment.MainUserCenterFragment;
import com.telmevia.music.view.music.PlayMusicActivity;
import com.telmevia.music.view.user.AddToChatActivity;
import com.telmevia.music.view.user.SearchFriendActivity;
import com.telmevia.music.view.user.UserMessageActivity;
import com.telmevia.music.view.user.UserQuickeningActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.common.utils.DataCleanManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.special.ResideMenu.BaseMenuItem;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.special.ResideMenu.ResideMenuTitleItem;

import io.vov.vitamio.LibsChecker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/********************************************************
 * 主页
 * ********************************************************/
@ContentView(R.layout.activity_main)
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds the transaction of the latest tab switch; a fresh one is begun for every switch
     * because a committed transaction cannot be committed again.
     */
    private FragmentTransaction ftd;
    /**
     * Replaced by every setUpMenu call, so each toggle in the menu leaves this field pointing at a
     * newly built menu attached to the activity.
     */
    private ResideMenu resideMenu;
    /**
     * Keyed by tab index 0 to 3 and holding only fragments already created, so setCurrentFragment
     * hides exactly those before showing the selected one.
     */
    private Map<Integer, Fragment> map = new HashMap<>();
    /**
     * Bottom-bar tab; like the other three tabs, changeColorAndDrawable resets its text color and
     * top icon whenever any tab is chosen.
     */
    @ViewInject(R.id.main_home)
    private TextView main_home;
    @ViewInject(R.id.main_music)
    private TextView main_music;
    @ViewInject(R.id.main_chat)
    private TextView main_chat;
    @ViewInject(R.id.main_my)
    private TextView main_my;
    /**
     * Left title button; the tag setCurrentFragment gives it (1 on home, 2 on exchange) decides
     * what onclickTop does with a click.
     */
    @ViewInject(R.id.top_left)
    private ImageView top_left;
    /**
     * Right title button; its tag 1 to 4, one per tab, selects the action in onclickTop, with 4
     * opening the side menu.
     */
    @ViewInject(R.id.top_right)
    private ImageView top_right;
    @ViewInject(R.id.top_title)
    private TextView top_title;


    // fragment
    private MainHomeFragment mainHomeFragment;
    /**
     * Each tab fragment stays null until its tab is first shown, and after that it is only hidden
     * and shown, never replaced.
     */
    private MainExchangeCentreFragment mainExchangeCentreFragment;
    private EaseConversationListFragment mainChatFragment;
    private MainUserCenterFragment mainUserCenterFragment;
    // 侧滑菜单项
    private BaseMenuItem bofang_item;
    /**
     * Every item gets a numeric tag in setUpMenu, and onClick switches on that tag's string form
     * to run the item's action.
     */
    private BaseMenuItem huancun_item;
    private BaseMenuItem yijian_item;
    private BaseMenuItem guanyu_item;
    private BaseMenuItem gengxin_item;
    private BaseMenuItem tuicu_item;
    private BaseMenuItem user_item;
    private BaseMenuItem kong_item;
    private BaseMenuItem kong_item1;
    private BaseMenuItem dingwei_item;
    private BaseMenuItem tuisong_item;
    private BaseMenuItem setting;
    /**
     * Each of these three holds 0 or 1; setUpMenu picks one of two icons for the location, push
     * and floating-player items from it, and onClick flips it and rebuilds the menu.
     */
    private int dingwei = 0;
    private int tuisong = 0;
    private int xuanfu = 0;

    /**
     * Created once in onCreate; the chat list click handler uses it to read the cached group list.
     */
    private DbUtils dbUtils;

    @OnClick(R.id.to_plays)
    public void toPlay(View view) {
        // 跳转到播放器
        Intent intent = new Intent(MainActivity.this, PlayMusicActivity.class);
        // Opens the player with the current play list and position; "postion" and "nowselect"
        // travel as strings, so an unsaved position arrives as "-1", while "activity" is an int
        // that falls back to 3.
        SharedPreferences sp = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // The play list is sent as one JSON string extra, so the player has to parse it back into
        // a list.
        intent.putExtra("music", JSONObject.toJSONString(Utils.playWeeks));
        intent.putExtra("postion", Utils.nowplay + "");
        intent.putExtra("nowselect", sp.getInt("position", -1) + "");
        intent.putExtra("thislast", "1");
        intent.putExtra("activity", sp.getInt("activity", 3));
        startActivity(intent);
    }

    /**
     * Play button: onCreate hides it, and onResume shows it only on tabs 0 and 3 while
     * Utils.player is non-null.
     */
    @ViewInject(R.id.to_plays)
    private ImageView to_plays;

    /**
     * Static, so it is shared by every instance of this activity; it is true only inside the
     * 2-second window after a first back press.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any injected view field is used; the xUtils injector also applies the
        // @ContentView layout and binds the @OnClick methods.
        ViewUtils.inject(this);
        dbUtils = DbUtils.create(this);

        JPushInterface.setDebugMode(true);
        // Push setup runs before the notification builder is registered below.
        JPushInterface.init(this);

        // Maps the custom notification layout's icon, title and text views; it is registered under
        // builder id 2, so only pushes that name that id use this layout.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                this, R.layout.customer_notitfication_layout,
                R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.layoutIconDrawable = R.drawable.ic_launcher;
        JPushInterface.setPushNotificationBuilder(2, builder);

        // When the Vitamio check returns false, onCreate ends here, so the menu, the home fragment
        // and the title bar are never set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        setUpMenu();//侧导航栏初始化
        // Kept hidden until onResume finds a player in Utils.player.
        to_plays.setVisibility(View.GONE);
        // The home fragment is added and stored in map before setCurrentFragment(0), which then
        // finds it non-null, skips a second add, and only sets the title bar and the hide/show
        // pass.
        ftd = getSupportFragmentManager().beginTransaction();
        mainHomeFragment = new MainHomeFragment();
        ftd.add(R.id.content_fragment, mainHomeFragment);
        ftd.commit();
        map.put(0, mainHomeFragment);
        setCurrentFragment(0);
    }

    /**
     * Index of the tab last passed to setCurrentFragment; onResume reads it to decide whether to
     * refresh the mood icon and the play button.
     */
    private int nowShow = 0;

    @SuppressLint("NewApi") @Override
    protected void onPause() {
        super.onPause();
        // Paired with the FlowerCollector call in onResume so the two bracket the time the screen
        // is in front.
        FlowerCollector.onPause(this);
    }

    @SuppressLint("NewApi") @SuppressWarnings("deprecation") @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);

        // The three calls only start async requests whose replies land in callbacks later; any
        // exception thrown while starting them is swallowed so the rest of onResume still runs.
        try {
            //器查询用户的所有好友状态为2（添加请求）
            getFriendsByState();
            //取到所有隶属该用户的群组
            getUserChatGroupsById();
            //获取所有的Vip历史记录
            getUserRecords();
        } catch (Exception e) {
        }
        // On the home tab the mood is 1-based, so mood 3 shows xinqingSims[2], and a null mood
        // falls back to index 0.
        if (nowShow == 0) {//首页恢复
            Log.v("mainactivity", "newshow");
            if (Utils.isNull(Utils.getUser().getUserMood())) {
                top_left.setImageResource(Utils.xinqingSims[0]);
            } else {
                top_left.setImageResource(Utils.xinqingSims[Utils.getUser()
                        .getUserMood() - 1]);
            }
            if (Utils.player != null) {
                to_plays.setVisibility(View.VISIBLE);
            } else {
                to_plays.setVisibility(View.GONE);
            }
        }
        // The "me" tab refreshes only the play button, since its left title button is hidden.
        if (nowShow == 3) {
            if (Utils.player != null) {
                to_plays.setVisibility(View.VISIBLE);
            } else {
                to_plays.setVisibility(View.GONE);
            }
        }
    }

    private void setUpMenu() {
        // Builds the side menu from scratch; onCreate calls it once and onClick calls it again
        // after each toggle so the toggled item gets its new icon.
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(false);
        resideMenu.setBackgroundColor(getResources().getColor(R.color.app_back_color));
        resideMenu.attachToActivity(this);
        // valid scale factor is between 0.0f and 1.0f.
        resideMenu.setScaleValue(0.5f);
        // create menu items;
        user_item = new ResideMenuItem(this,
                R.drawable.music_setting_chevron_right, "个人信息");
        // Icon choice follows the toggle value: 0 gives one drawable, 1 the other, with the same
        // label either way.
        if (dingwei == 0) {
            dingwei_item = new ResideMenuItem(this, R.drawable.music_bbq_kj,
                    "开启定位");
        } else {
            dingwei_item = new ResideMenuItem(this, R.drawable.music_bbq_wx,
                    "开启定位");
        }
        if (tuisong == 0) {
            tuisong_item = new ResideMenuItem(this, R.drawable.music_bbq_kj,
                    "消息推送");
        } else {
            tuisong_item = new ResideMenuItem(this, R.drawable.music_bbq_wx,
                    "消息推送");
        }
        if (xuanfu == 0) {
            bofang_item = new ResideMenuItem(this, R.drawable.music_bbq_kj,
                    "悬浮播放器");
        } else {
            bofang_item = new ResideMenuItem(this, R.drawable.music_bbq_wx,
                    "悬浮播放器");
        }
        huancun_item = new ResideMenuItem(this,
                R.drawable.music_kong_back, "清除缓存");
        // Items with blank text act as spacers; their tags (6 and 11) reach no action in onClick.
        kong_item = new ResideMenuItem(this, R.drawable.music_kong_back, "    ");
        yijian_item = new ResideMenuItem(this, R.drawable.music_kong_back,
                "意见反馈");
        guanyu_item = new ResideMenuItem(this, R.drawable.music_kong_back,
                "关于我们");
        gengxin_item = new ResideMenuItem(this, R.drawable.music_kong_back,
                "系统更新");
        tuicu_item = new ResideMenuItem(this, R.drawable.music_kong_back,
                "退出登录");
        kong_item1 = new ResideMenuItem(this, R.drawable.music_kong_back, "    ");

        // These tags are the keys onClick switches on, compared as strings, so a tag changed here
        // needs the matching case label changed there.
        user_item.setTag(1);
        dingwei_item.setTag(2);
        tuisong_item.setTag(3);
        bofang_item.setTag(4);
        huancun_item.setTag(5);
        kong_item.setTag(6);
        yijian_item.setTag(7);
        guanyu_item.setTag(8);
        gengxin_item.setTag(9);
        tuicu_item.setTag(10);
        kong_item1.setTag(11);
        // Each click arrives at this activity's onClick, which tells the items apart only by tag.
        user_item.setOnClickListener(this);
        dingwei_item.setOnClickListener(this);
        tuisong_item.setOnClickListener(this);
        bofang_item.setOnClickListener(this);
        huancun_item.setOnClickListener(this);
        kong_item.setOnClickListener(this);
        yijian_item.setOnClickListener(this);
        guanyu_item.setOnClickListener(this);
        gengxin_item.setOnClickListener(this);
        tuicu_item.setOnClickListener(this);
        // The menu shows items in the order of these addMenuItem calls, starting with the title
        // item.
        setting = new ResideMenuTitleItem(this, "设置");
        resideMenu.addMenuItem(setting, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(user_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(huancun_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(kong_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(yijian_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(gengxin_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(tuicu_item, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(kong_item1, ResideMenu.DIRECTION_RIGHT);
    }

    @OnClick({R.id.top_left, R.id.top_right})
    public void onclickTop(View view) {

        // Dispatches on the tag setCurrentFragment gave the clicked button, so the same button
        // acts differently per tab; left tags 3 and 4 match no case, and those tabs keep the left
        // button invisible anyway.
        switch (view.getId()) {
            case R.id.top_right:
                // Appending "" turns the Integer tag into its string so it can match the string
                // case labels.
                switch (top_right.getTag() + "") {
                    case "1"://蛋白进补
                        Utils.ToIntent(MainActivity.this,
                                UserQuickeningActivity.class);
                        break;
                    case "2"://搜索声友
                        Utils.ToIntent(MainActivity.this,
                                SearchFriendActivity.class);
                        break;
                    case "3"://添加群组
                        Utils.ToIntent(MainActivity.this, AddToChatActivity.class);
                        break;
                    case "4"://打开侧滑栏
                        resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                        break;
                }
                break;
            case R.id.top_left:
                switch (top_left.getTag().toString()) {
                    case "1"://xiugai心情
                        // After a mood is picked, the popup's no-argument callback reruns
                        // onResume, which reloads the mood icon from Utils.getUser.
                        PopupSelectXinQing.showProgressDialog(MainActivity.this,
                                new CustomCallBcak() {

                                    @Override
                                    public void customCallBack(Map<String, Object> map) {

                                    }

                                    @Override
                                    public void customCallBack() {

                                        onResume();
                                    }
                                }, view);
                        break;
                    case "2"://提问
                        Utils.ToIntent(MainActivity.this, AddQuestionActivity.class);
                        break;
                }

                break;
        }

    }

    @OnClick({R.id.main_home, R.id.main_music, R.id.main_chat, R.id.main_my})
    public void onclicks(View view) {
        // Maps each bottom tab to index 0 to 3, restyles the bar, then switches the shown
        // fragment.
        int i = 0;
        switch (view.getId()) {
            case R.id.main_home:
                i = 0;
                changeColorAndDrawable(R.drawable.music_main_home_1, main_home);
                break;
            case R.id.main_music:
                i = 1;
                changeColorAndDrawable(R.drawable.music_main_exchange_1,
                        main_music);
                break;
            case R.id.main_chat:
                i = 2;
                changeColorAndDrawable(R.drawable.music_main_chat_1, main_chat);
                break;
            case R.id.main_my:
                i = 3;
                changeColorAndDrawable(R.drawable.music_main_user_1, main_my);
                break;
        }
        setCurrentFragment(i);
    }

    /******************************************************
     * 设置当前页面
     * ******************************************************/
    public void setCurrentFragment(int i) {
        // Stored first so onResume knows the current tab; i has to be 0 to 3, since the final show
        // looks up map.get(i) and only these cases fill the map.
        nowShow = i;
        // A fresh transaction is begun because the one in ftd from the previous switch was already
        // committed.
        ftd = getSupportFragmentManager().beginTransaction();
        switch (i) {
            case 0:
                // 首页
                if (mainHomeFragment == null) {
                    mainHomeFragment = new MainHomeFragment();
                    ftd.add(R.id.content_fragment, mainHomeFragment);
                    map.put(i, mainHomeFragment);
                }
                // Same 1-based mood lookup as in onResume, repeated because a tab switch does not
                // pass through onResume.
                if (Utils.isNull(Utils.getUser().getUserMood())) {
                    top_left.setImageResource(Utils.xinqingSims[0]);
                } else {
                    top_left.setImageResource(Utils.xinqingSims[Utils.getUser()
                            .getUserMood() - 1]);
                }
                top_left.setVisibility(View.VISIBLE);
                top_right.setVisibility(View.VISIBLE);
                // Tag 1 on both buttons: left opens the mood picker, right opens
                // UserQuickeningActivity.
                top_left.setTag(1);
                top_right.setImageResource(R.drawable.music_main_text_doc);
                top_right.setTag(1);
                top_title.setText(Utils.appName);
                break;
            case 1:
                // 放歌 交流区
                if (mainExchangeCentreFragment == null) {
                    mainExchangeCentreFragment = new MainExchangeCentreFragment();
                    ftd.add(R.id.content_fragment, mainExchangeCentreFragment);
                    map.put(i, mainExchangeCentreFragment);
                }
                top_left.setVisibility(View.VISIBLE);
                top_right.setVisibility(View.VISIBLE);
                // Tag 2: left opens AddQuestionActivity and right opens SearchFriendActivity.
                top_left.setTag(2);
                top_left.setImageResource(R.drawable.music_exchange_edit);
                top_right.setImageResource(R.drawable.music_exchange_search);
                top_right.setTag(2);
                top_title.setText("交流");
                break;
            case 2:
                // 消息
                if (mainChatFragment == null) {
                    mainChatFragment = new EaseConversationListFragment();
                    // The click listener is attached only when the chat fragment is first created,
                    // and it stays for the activity's lifetime.
                    mainChatFragment
                            .setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {

                                @Override
                                public void onListItemClicked(
                                        EMConversation conversation) {
                                    Log.v("mainActivity",
                                            conversation.getUserName());
                                    Log.v("mainActivity", conversation
                                                    .getType().toString());
                                    // A conversation type whose string is "Chat" opens a
                                    // one-to-one chat keyed by the conversation's user name; any
                                    // other type is treated as a group and looked up in the cached
                                    // group list.
                                    if (conversation.getType().toString()
                                            .equals("Chat")) {
                                        // 进入单人聊天框
                                        Intent intent = new Intent(MainActivity.this,
                                                ChatActivity.class);
                                        intent.putExtra("userlogin",
                                                conversation.getUserName());
                                        startActivity(intent);
                                    } else {
                                        try {
                                            // Row 0 of UserChatCache, written by
                                            // getUserChatGroupsById, is read back as a
                                            // ChatGroupBean list; when the cache is empty, no
                                            // token equals the conversation's user name, or the
                                            // database read fails, no screen opens.
                                            List<UserChatCache> userChatCaches = dbUtils
                                                    .findAll(UserChatCache.class);
                                            if (userChatCaches != null
                                                    && userChatCaches.size() > 0) {
                                                List<ChatGroupBean> chatGroupBeans = JSONArray
                                                        .parseArray(
                                                                userChatCaches
                                                                        .get(0)
                                                                        .getMessage(),
                                                                ChatGroupBean.class);
                                                if (chatGroupBeans != null
                                                        && chatGroupBeans.size() > 0) {
                                                    for (final ChatGroupBean cg : chatGroupBeans) {
                                                        if (!Utils.isNull(cg
                                                                .getChatGroup()
                                                                .getToken())
                                                                && cg.getChatGroup()
                                                                .getToken()
                                                                .equals(conversation
                                                                        .getUserName())) {
                                                            // 群聊模式
                                                            Thread thread = new Thread(
                                                                    new Runnable() {

                                                                        @Override
                                                                        public void run() {

                                                                            try {
                                                                                EMClient.getInstance()
                                                                                        .groupManager()
                                                                                        .joinGroup(
                                                                                                cg.getChatGroup()
                                                                                                        .getToken());
                                                                            } catch (HyphenateException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                            thread.start();

                                                            Intent intent = new Intent(
                                                                    MainActivity.this,
                                                                    GroupChatActivity.class);
                                                            intent.putExtra(
                                                                    "userlogin",
                                                                    cg.getChatGroup()
                                                                            .getToken());
                                                            intent.putExtra(
                                                                    "name",
                                                                    cg.getChatGroup()
                                                                            .getGroupName());
                                                            // The whole group bean goes to the chat screen as
                                                            // one JSON string, alongside its token and name.
                                                            intent.putExtra("message", JSONObject.toJSONString(cg));
                                                            startActivity(intent);
                                                            // Stops at the first group whose token matches, so
                                                            // only one chat screen is started per click.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    ftd.add(R.id.content_fragment, mainChatFragment);
                    map.put(i, mainChatFragment);
                }
                // On the chat tab the left button is hidden, and right tag 3 opens
                // AddToChatActivity.
                top_left.setVisibility(View.INVISIBLE);
                top_right.setVisibility(View.VISIBLE);
                top_left.setTag(3);
                top_right.setImageResource(R.drawable.music_chat_add_user);
                top_right.setTag(3);
                top_title.setText("消息");
                break;
            case 3:
                // 自己
                if (mainUserCenterFragment == null) {
                    mainUserCenterFragment = new MainUserCenterFragment();
                    ftd.add(R.id.content_fragment, mainUserCenterFragment);
                    map.put(i, mainUserCenterFragment);
                }
                // On the "me" tab right tag 4 opens the side menu from the right.
                top_left.setVisibility(View.INVISIBLE);
                top_right.setVisibility(View.VISIBLE);
                top_left.setTag(4);
                top_right.setImageResource(R.drawable.music_user_setting);
                top_right.setTag(4);
                top_title.setText("我");
                break;
        }
        // Every created fragment is hidden and then the selected one is shown in the same
        // transaction, so exactly one tab is visible after commit; from tab 2 to tab 0, for
        // example, the map holds 0 and 2, both get hidden, then 0 is shown.
        for (Integer key : map.keySet()) {
            ftd.hide(map.get(key));
        }
        ftd.show(map.get(i));
        ftd.commit();
    }

    /*************************************************************
     * 改变字体颜色，设置图片
     *************************************************************/
    private void changeColorAndDrawable(int imageid, TextView view) {
        // 改变原来颜色
        main_home.setTextColor(getResources().getColor(R.color.new_bottom_zi1));
        chanegeDrawable(R.drawable.music_main_home, main_home);
        main_music
                .setTextColor(getResources().getColor(R.color.new_bottom_zi1));
        chanegeDrawable(R.drawable.music_main_exchange, main_music);
        main_chat.setTextColor(getResources().getColor(R.color.new_bottom_zi1));
        chanegeDrawable(R.drawable.music_main_chat, main_chat);
        main_my.setTextColor(getResources().getColor(R.color.new_bottom_zi1));
        chanegeDrawable(R.drawable.music_main_user, main_my);
        // 改变选中颜色
        view.setTextColor(getResources().getColor(R.color.white));
        chanegeDrawable(imageid, view);
    }

    /*************************************************************
     * 由Drawbale 得到 圖片
     *************************************************************/
    private void chanegeDrawable(int imageid, TextView view) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without them the icon would draw at zero size.
        Drawable icon = getResources().getDrawable(imageid);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        view.setCompoundDrawables(null, icon, null, null);
    }

    /****************************************************
     * 点击退出事件 **************************************************
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the double-press exit logic; every key, back included, returns
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    @SuppressLint("NewApi") private void exitBy2Click() {
        // A Timer thread clears isExit two seconds after the first press.
        Timer tExit = null;
        // For example, a back press at 0 s shows the toast and arms the 2000 ms timer; a press at
        // 1.5 s finds isExit true and finishes; a press at 2.5 s finds it already reset and shows
        // the toast again.
        if (isExit == false) {
            isExit = true; // 准备退出
            Utils.Toast(this, "真的要退出宝呗吗？");
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            try {
                boolean flag = (Utils.player != null & new PlayMusicActivity()
                        .getMusic() != null);
                // When the flag holds, playback stops and Utils.player is cleared, so other
                // screens see no active player.
                if (flag) {
                    Utils.player.mediaPlayer.stop();
                    Utils.player = null;
                }
                finish();
            } catch (IllegalStateException e) {
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Switches on the tag setUpMenu gave the clicked item, as a string.
        switch (v.getTag().toString()) {
            case "1"://个人信息
                Utils.ToIntent(this, UserMessageActivity.class);
                break;
            case "2"://定位
                // Each toggle flips its value between 0 and 1 and then rebuilds the whole menu so
                // the item's icon changes.
                if (dingwei == 0) {
                    dingwei = 1;
                } else {
                    dingwei = 0;
                }
                setUpMenu();
                break;
            case "3"://推送
                if (tuisong == 0) {
                    tuisong = 1;
                } else {
                    tuisong = 0;
                }
                setUpMenu();
                break;
            case "4"://播放器
                if (xuanfu == 0) {
                    xuanfu = 1;
                } else {
                    xuanfu = 0;
                }
                setUpMenu();
                break;
            case "5"://清除缓存
                // Hands a fixed cache folder on external storage to DataCleanManager and then
                // shows the completion toast, whatever the clean did.
                DataCleanManager.cleanApplicationData(this, Environment
                        .getExternalStorageDirectory() + "/cashmere/Cache");
                Toast.makeText(this, "清除缓存完毕！", Toast.LENGTH_SHORT).show();
                break;
            case "6":
                break;
            case "7"://意见反馈
                Utils.ToIntent(this, FeedbackActivity.class);
                break;
            case "8"://关于我们
                Utils.ToIntent(this, AboutUsActivity.class);
                break;
            case "9":
                // 更新系统
                VersionCheck2.check(this);
                break;
            case "10":
                // 退出
                TuiChuDialog.hintDialog(this, "", new CustomCallBcak() {

                    @Override
                    public void customCallBack(Map<String, Object> map) {
                        if (map.get("click").toString().equals("tuichu")) {
                            Utils.setUser(null);
                            SharedPreferences sp = getSharedPreferences("user",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // Writing null through the editor removes each key, so the next launch
                            // finds no saved credentials or user data.
                            editor.putString("username", null);
                            editor.putString("password", null);
                            editor.putString("userMessage", null);
                            editor.putString("time", null);
                            // commit writes synchronously, so the keys are gone before the
                            // activity finishes.
                            editor.commit();
                            Toast.makeText(MainActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                            // Playback is stopped only when the player is playing, and the static
                            // player is then cleared for the next session.
                            if (Utils.player != null && Utils.player.isPlaying()) {
                                Utils.player.stop();
                                Utils.player = null;
                            }
                            // finish and the start of LaunchActivity both use this activity as
                            // context, which stays valid until it is destroyed.
                            finish();
                            Utils.ToIntent(MainActivity.this, LaunchActivity.class);
                        }
                    }

                    @Override
                    public void customCallBack() {

                    }
                });
                break;
            case "11":
                break;
            case "12":
                Utils.ToIntent(this, ExcellentAppActivity.class);
                break;
        }

    }

    private void getFriendsByState() throws Exception {
        // The reply goes through Utils.verify, which passes the body string to callBack(String);
        // that string is cached as-is in one FriendCache row.
        SendRequest.getFriendsByState(this, 1, 999999, "(2)",
                Utils.getUser().getUserid(), new MyIAsynTask() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void error(Throwable throwable) {

                    }

                    @Override
                    public void updateUI(Map<String, String> map) {
                        Utils.verify(map, new BaseVerifyCallBack() {

                            @Override
                            public void callBack(String string) {
                                List<FriendsBean> friendsBeans = JSONArray
                                        .parseArray(string, FriendsBean.class);
                                // When the reply does not parse to a list, the cache is left
                                // untouched.
                                if (friendsBeans != null) {
                                    // A separate database handle is made from the application
                                    // context rather than reusing the activity's field.
                                    DbUtils dbUtils = DbUtils
                                            .create(getApplicationContext());
                                    try {
                                        List<FriendCache> friendCaches = dbUtils
                                                .findAll(FriendCache.class);
                                        if (friendCaches != null
                                                && friendCaches.size() > 0) {
                                            List<FriendsBean> cachedFriends = JSONArray
                                                    .parseArray(
                                                            friendCaches
                                                                    .get(0)
                                                                    .getMessage(),
                                                            FriendsBean.class);
                                            // Only one FriendCache row is kept, at index 0. It is
                                            // rewritten whenever the reply differs from the cached
                                            // list, even with the same number of friends.
                                            if (!string.equals(friendCaches.get(0).getMessage())) {
                                                friendCaches.get(0).setMessage(
                                                        string);
                                                dbUtils.saveOrUpdate(friendCaches
                                                        .get(0));
                                            }
                                        } else {
                                            // On first run no row exists yet, so one is created
                                            // holding the whole reply.
                                            FriendCache friendCache = new FriendCache();
                                            friendCache.setMessage(string);
                                            dbUtils.save(friendCache);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void callBack() {

                            }
                        });
                    }
                });
    }

    private void getUserChatGroupsById() {
        // Fetches the user's chat groups and keeps the raw reply in a single UserChatCache row for
        // the chat list handler.
        SendRequest.getUserChatGroupsById(Utils.getUser().getUserid(),
                new MyIAsynTask() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void error(Throwable throwable) {

                    }

                    @Override
                    public void updateUI(Map<String, String> map) {
                        Utils.verify(map, new BaseVerifyCallBack() {

                            @Override
                            public void callBack(String string) {
                                // The reply is parsed only to check that it is a JSON list; what
                                // gets stored is the raw string.
                                List<UserChatCache> replyGroups = JSONArray
                                        .parseArray(string,
                                                UserChatCache.class);
                                if (replyGroups != null) {
                                    DbUtils dbUtils = DbUtils
                                            .create(getApplicationContext());
                                    try {
                                        List<UserChatCache> userChatCaches = dbUtils
                                                .findAll(UserChatCache.class);
                                        if (userChatCaches != null
                                                && userChatCaches.size() > 0) {
                                            List<ChatGroupBean> cachedGroups = JSONArray
                                                    .parseArray(
                                                            userChatCaches
                                                                    .get(0)
                                                                    .getMessage(),
                                                            ChatGroupBean.class);
                                            // The fresh reply is stored whenever it differs from
                                            // the cached one, even with the same number of groups.
                                            // The stored string is later read back as a
                                            // ChatGroupBean list when a group conversation is
                                            // opened.
                                            if (!string.equals(userChatCaches.get(0).getMessage())) {
                                                userChatCaches.get(0).setMessage(
                                                        string);
                                                dbUtils.saveOrUpdate(userChatCaches
                                                        .get(0));
                                            }
                                        } else {
                                            // saveOrUpdate on a new object inserts it, so this
                                            // creates the first and only row.
                                            UserChatCache userChatCache = new UserChatCache();
                                            userChatCache.setMessage(string);
                                            dbUtils.saveOrUpdate(userChatCache);
                                        }
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void callBack() {

                            }
                        });
                    }
                });
    }

    private void getUserRecords() {
        // Fetches the user's VIP records and keeps the raw reply in a single VipRecordCache row.
        SendRequest.getUserRecords(MainActivity.this, Utils.getUser()
                .getUserid(), 1, 1, 9999999, new MyIAsynTask() {

            @Override
            public void onFinish() {

            }

            @Override
            public void error(Throwable throwable) {

            }

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String string) {
                        DbUtils dbUtils = DbUtils
                                .create(getApplicationContext());
                        List<VipRecord> vipRecords = JSONArray.parseArray(
                                string, VipRecord.class);
                        try {
                            List<VipRecordCache> vipRecordCaches = dbUtils
                                    .findAll(VipRecordCache.class);
                            // Unlike the friend and group caches, row 0 is overwritten on every
                            // reply without comparing it to the stored string.
                            if (vipRecordCaches != null
                                    && vipRecordCaches.size() > 0) {
                                vipRecordCaches.get(0).setMessage(string);
                                dbUtils.saveOrUpdate(vipRecordCaches.get(0));
                            } else {
                                VipRecordCache vipRecordCache = new VipRecordCache();
                                vipRecordCache.setMessage(string);
                                // First reply: a new row is inserted; any database error here is
                                // swallowed silently.
                                dbUtils.save(vipRecordCache);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void callBack() {

                    }
                });
            }
        });
    }


}
