/*
 * Shows the signed-in user's friends as an alphabetical list with a letter side bar for jumping
 * between sections. onCreate sets up the title bar and side bar, then starts one asynchronous
 * friend request. When the verified response arrives, the JSON is parsed, sorted by pinyin,
 * reordered and handed to a new UserFriendAdapter. Until that happens the adapter field is null,
 * so the side bar cannot scroll anything. The search icon opens SearchUserFriendActivity.
 */
package com.telmevia.music.view.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.telmevia.music.view.user.JoinChatActivity.UserFriendAdapter;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.ui.SideBar;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@ContentView(R.layout.activity_user_friend_list)
public class UserFriendListActivity extends SwipeBackActivity {

    @ViewInject(R.id.country_lvcountry)
    private ListView sortListView;
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    /**
     * Null until the first verified response builds it; the side bar listener relies on its
     * section lookup.
     */
    private UserFriendAdapter adapter;
    /**
     * Replaced, not appended to, on each response, so the list always mirrors the latest reply.
     */
    private List<FriendsBean> friendsBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        top_title.setText("朋友");
        top_right.setVisibility(View.VISIBLE);
        Utils.chanegeDrawableRight(this, R.drawable.music_exchange_search, top_right);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The catch also absorbs the NullPointerException raised when a letter is touched
                // before the adapter exists.
                try {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    // A position of -1 means no friend falls under that letter, so the list stays
                    // where it is.
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getFriendsByState();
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

    @OnClick({R.id.top_back, R.id.top_right})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                Utils.ToIntent(this, SearchUserFriendActivity.class);
                break;
        }
    }

    private void getFriendsByState() {
        // Results come back through the MyIAsynTask callbacks; only updateUI acts on them, after
        // Utils.verify accepts the response.
        SendRequest.getFriendsByState(this, 1, 999999, "(" + 2 + ")", Utils.getUser().getUserid(), new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(UserFriendListActivity.this, map, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String string) {
                        friendsBeans = JSONArray.parseArray(string, FriendsBean.class);
                        // Plain String comparison of pinyin, so uppercase letters sort before
                        // lowercase and digits before both.
                        Collections.sort(friendsBeans, new Comparator<FriendsBean>() {
                            @Override
                            public int compare(FriendsBean lhs, FriendsBean rhs) {
                                return lhs.getPinyin().compareTo(rhs.getPinyin());
                            }
                        });
                        List<FriendsBean> enList = new ArrayList<FriendsBean>();
                        List<FriendsBean> znList = new ArrayList<FriendsBean>();
                        int count = friendsBeans.size();
                        for (int i = 0; i < count; i++) {
                            // matches() checks the whole string, so only a pinyin that is exactly
                            // one uppercase letter goes to enList; "A" qualifies, while "ZHANG" or
                            // "#" goes to znList.
                            if (friendsBeans.get(i).getPinyin().matches("[A-Z]")) {
                                enList.add(friendsBeans.get(i));
                            } else {
                                znList.add(friendsBeans.get(i));
                            }
                        }
                        // Both sublists keep the sorted order, so the result is the single-letter
                        // entries in order, followed by every other entry in order.
                        friendsBeans = new ArrayList<FriendsBean>();
                        friendsBeans.addAll(enList);
                        friendsBeans.addAll(znList);
                        // The adapter is created here and nowhere else, so the side bar only
                        // starts working after this line runs.
                        adapter = new UserFriendAdapter(getContext(), friendsBeans);
                        sortListView.setAdapter(adapter);
                    }

                    // The no-argument callback, error and onFinish all do nothing, so a failed
                    // request leaves the list empty and the adapter null.
                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void error(Throwable throwable) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
