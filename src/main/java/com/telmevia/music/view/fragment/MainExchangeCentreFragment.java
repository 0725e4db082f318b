/*
 * Shows two tabbed lists in one DragListView, nearby users and the available chat groups, and
 * swaps the list's adapter when a tab is tapped. Each list is fetched from the server, parsed from
 * JSON into its field and shown again on later tab switches while it is non-empty. Tapping a group
 * joins it through the Hyphenate client on a worker thread, which posts the result to a
 * main-thread Handler. That Handler either registers the user with the server through addJoin
 * before opening the group chat, or opens the chat directly if the user is already a member. A
 * boolean gate ignores further group taps until the Handler has received the result.
 */
package com.telmevia.music.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.ChatGroupBean;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.GroupChatActivity;
import com.telmevia.music.view.user.FriendMessageActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.uiparts.listview.DragListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.LoadingProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.telmevia.music.web.Web;

public class MainExchangeCentreFragment extends Fragment {
    private View view;
    @ViewInject(R.id.user_list)
    private DragListView listView;
    @ViewInject(R.id.near_user)
    private TextView near_user;
    @ViewInject(R.id.anser_center)
    private TextView anser_center;
    /**
     * Nearby users shown by ExchangeCentreAdapter; each successful load in getNearUser replaces
     * this list with a newly parsed one.
     */
    private List<UserTable> userList = new ArrayList<UserTable>();
    /**
     * Groups shown by ChatGroupAdapter; the Handler and addJoin look a group up here by the tapped
     * position carried in the Message.
     */
    private List<ChatGroupBean> chatGroupBeans = new ArrayList<ChatGroupBean>();
    private ExchangeCentreAdapter exchangeCentreAdapter;
    private ChatGroupAdapter chatGroupAdapter;
    private Handler handler;
    /**
     * Gate for group taps: it is cleared when a join thread starts and set again at the top of the
     * Handler, so a second tap while a join is pending does nothing.
     */
    private boolean dianjiItem = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating and binding the @ViewInject fields must both happen before listView is touched
        // below.
        view = inflater.inflate(R.layout.fragment_main_exchange_centre, container, false);
        ViewUtils.inject(this, view);
        // Pull-to-load and pull-to-refresh are off, so the lists load only through getNearUser,
        // getAllChatGroup or a tab tap.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Created here on the main thread, so messages posted by the join thread in
        // ChatGroupAdapter are handled on the main thread, where the list data and the UI are
        // used.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reopens the tap gate for every result, success or failure, before the early
                // return below, so that return can't leave the gate closed.
                dianjiItem = true;
                // Once the screen is left, nothing is recorded or opened.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // msg.obj carries the tapped list position, boxed as an Integer by the
                        // join thread.
                        int position = (Integer) msg.obj;
                        // Scans the group's member list for the current user's id: nowin becomes 1
                        // on a match and stays -1 otherwise.
                        int nowin = -1;
                        for (int i = 0; i < chatGroupBeans.get(position).getUsers().size(); i++) {
                            if (Utils.getUser().getUserid().equals(chatGroupBeans.get(position).getUsers().get(i).getUserid())) {
                                nowin = 1;
                                break;
                            }
                        }
                        if (nowin == -1) {
                            // Not yet a member on the server: sends the member count plus one and
                            // the comma-joined id list with the current user's id appended, e.g.
                            // count 4 and "7,9" become 5 and "7,9,12" for user 12; addJoin then
                            // opens the chat.
                            addJoin(chatGroupBeans.get(position).getChatGroup().getUserCount() + 1, chatGroupBeans.get(position).getChatGroup().getUserids() + "," + Utils.getUser().getUserid(), chatGroupBeans.get(position).getChatGroup().getGroupId(), position);
                        } else {
                            // Already a member: opens the chat directly with the group's token,
                            // its name and the whole group bean serialized as JSON.
                            Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                            intent.putExtra("userlogin", chatGroupBeans.get(position).getChatGroup().getToken());
                            intent.putExtra("name", chatGroupBeans.get(position).getChatGroup().getGroupName());
                            intent.putExtra("message", JSONObject.toJSONString(chatGroupBeans.get(position)));
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        // Result 2 is what the join thread posts when joinGroup throws.
                        Utils.Toast(getActivity(), "加入失败");
                        break;
                }
            }
        };
        listView.setVisibility(View.VISIBLE);
        // Nearby users is the starting tab, so only that list is fetched here; groups load on the
        // first tap of their tab.
        getNearUser();
        return view;
    }

    public void getNearUser() {
        // Asks the server for users around the current user's longitude and latitude, passing 500
        // and the city; the reply arrives in updateUI.
        SendRequest.getuserByLocation(getActivity(), Utils.getUser().getLongitude(), Utils.getUser().getLatitude(), 500, Utils.getUser().getCity(), new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                if (map != null) {
                    if (Utils.success(map)) {
                        Utils.isNull(map.get("list"));
                    } else {
                        // A reply that is not a success hides the list instead of showing old
                        // rows.
                        listView.setVisibility(View.INVISIBLE);
                    }
                }
                // verify decides from the reply map which callback runs; the one-argument callBack
                // receives the list JSON.
                Utils.verify(getActivity(), map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack() {
                    }

                    @Override
                    public void callBack(String string) {
                        userList = JSONArray.parseArray(string, UserTable.class);
                        // Drops the current user from the result so they don't appear in their own
                        // nearby list.
                        for (int i = 0; i < userList.size(); i++) {
                            if (userList.get(i).getUserid().equals(Utils.getUser().getUserid())) {
                                userList.remove(i);
                            }
                        }
                        // Setting a fresh adapter makes the list redraw from the newly parsed
                        // users.
                        exchangeCentreAdapter = new ExchangeCentreAdapter();
                        listView.setAdapter(exchangeCentreAdapter);
                    }

                });
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void error(Throwable t) {

            }
        });
    }

    @OnClick({R.id.near_user, R.id.anser_center})
    public void onclick(View view) {
        // Each tab gives its own label the active color and underline drawable, resets the other
        // label to the plain color and drawable, then shows its list.
        switch (view.getId()) {
            case R.id.near_user:
                listView.setVisibility(View.VISIBLE);
                near_user.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
                Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, near_user);
                anser_center.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
                Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, anser_center);
                // A loaded list is shown again with its existing adapter; a null or empty one
                // triggers a fetch, which sets the adapter when the reply arrives.
                if (userList != null && userList.size() > 0) {
                    listView.setAdapter(exchangeCentreAdapter);
                } else {
                    getNearUser();
                }
                break;
            case R.id.anser_center:
                listView.setVisibility(View.VISIBLE);
                anser_center.setTextColor(getActivity().getResources().getColor(io.vov.vitamio.R.color.new_bottom_zi2));
                Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line, anser_center);
                near_user.setTextColor(getActivity().getResources().getColor(R.color.news_time_color));
                Utils.chanegeDrawableButton(getActivity(), R.drawable.music_exchange_line_tr, near_user);
                if (chatGroupBeans != null && chatGroupBeans.size() > 0) {
                    listView.setAdapter(chatGroupAdapter);
                } else {
                    getAllChatGroup();
                }
                break;
        }
    }

    /**
     * Maps a distance to a rounded-up label, reading the thresholds as meters: e.g. 750 gives
     * "<0.8km", 3000 gives "<5.0km", and anything from 10000 up gives "<20.0km". The ranges don't
     * overlap, so exactly one branch matches any value, and negatives fall in the first.
     */
    private String getJuLi(long juli) {
        String jg = "";
        if (juli < 500) {

            jg = "<0.5km";

        }
        if (juli >= 500 && juli < 600) {

            jg = "<0.6km";

        }
        if (juli >= 600 && juli < 700) {

            jg = "<0.7km";

        }
        if (juli >= 700 && juli < 800) {

            jg = "<0.8km";

        }
        if (juli >= 800 && juli < 900) {

            jg = "<0.9km";

        }
        if (juli >= 900 && juli < 1000) {

            jg = "<1.0km";

        }
        if (juli >= 1000 && juli < 2000) {

            jg = "<2.0km";

        }
        if (juli >= 2000 && juli < 5000) {

            jg = "<5.0km";

        }
        if (juli >= 5000 && juli < 10000) {

            jg = "<10.0km";

        }
        if (juli >= 10000) {

            jg = "<20.0km";
        }
        return jg;
    }

    class ExchangeCentreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the field on every call, so the adapter follows whatever list userList
            // currently refers to.
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row, cached in the tag and
            // reused when ListView recycles the row.
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_exchange_centre, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The avatar is sized to one eighth of the screen width in both dimensions.
            Utils.changeViewWidthAndHeight(1, holder.user_image, Utils.getWidth(getActivity()) / 8, Utils.getWidth(getActivity()) / 8);
            // Image URL choice: a user with no image loads Web.imageAppUrl alone, a value
            // containing "http" is used as given, and anything else is treated as a relative path
            // appended to Web.imageAppUrl.
            if (Utils.isNull(userList.get(position).getUserimage())) {
                Utils.ImageLoadler(holder.user_image, Web.imageAppUrl, Utils.getDisplayImageOptions());
            } else {
                if (userList.get(position).getUserimage().contains("http")) {
                    Utils.ImageLoadler(holder.user_image, userList.get(position).getUserimage(), Utils.getDisplayImageOptions());
                } else {
                    Utils.ImageLoadler(holder.user_image, Web.imageAppUrl + userList.get(position).getUserimage(), Utils.getDisplayImageOptions());
                }
            }
            Log.e("MainExchangCentreFragment", Web.imageAppUrl + userList.get(position).getUserimage());
            // With no nickname, a name is built from sex and baby name: sex 1 gives the baby name
            // plus a father suffix and sex 2 a mother suffix; without a baby name, a fixed prefix
            // plus phone characters 7 to 10 is used, the last four digits of an 11-digit number.
            // Any other sex leaves the name empty.
            if (Utils.isNull(userList.get(position).getNickname())) {
                String nickName = "";
                int sex = userList.get(position).getSex();
                String phone = userList.get(position).getPhone();
                String babyName = userList.get(position).getBabyName();
                if (sex == 1) {
                    if (!Utils.isNull(babyName)) {
                        nickName = babyName + "爸爸";
                    } else {
                        nickName += "小呗爸爸" + phone.substring(7, 11);
                    }
                } else if (sex == 2) {
                    if (!Utils.isNull(babyName)) {
                        nickName = babyName + "妈妈";
                    } else {
                        nickName += "小呗妈妈" + phone.substring(7, 11);
                    }
                }
                holder.name.setText(nickName);
            } else {
                holder.name.setText(userList.get(position).getNickname());
            }
            // Sex 1 gets the father wording and every other value the mother wording, each
            // followed by the day text Utils.getFetationDay derives from join time and week.
            if (userList.get(position).getSex() == 1) {
                holder.message.setText("成为准爸爸" + Utils.getFetationDay(userList.get(position).getJointime(), userList.get(position).getInWeek()));
            } else {
                holder.message.setText("成为准妈妈" + Utils.getFetationDay(userList.get(position).getJointime(), userList.get(position).getInWeek()));
            }
            // Distance between this row's user and the current user, from coordinates stored as
            // strings; the long cast drops the fraction before getJuLi buckets it.
            long julis = (long) Utils.getDistance(Double.parseDouble(userList.get(position).getLongitude()), Double.parseDouble(userList.get(position).getLatitude()), Double.parseDouble(Utils.getUser().getLongitude()), Double.parseDouble(Utils.getUser().getLatitude()));
            holder.juli.setText(getJuLi(julis) + "");
            // A new listener is set on every bind so a recycled row opens the user now at this
            // position, passed as JSON.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(), FriendMessageActivity.class);
                    intent.putExtra("usermessage", JSONObject.toJSONString(userList.get(position)));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.user_image)
            private RoundImageView user_image;
            @ViewInject(R.id.name)
            private TextView name;
            @ViewInject(io.vov.vitamio.R.id.message)
            private TextView message;
            @ViewInject(R.id.juli)
            private TextView juli;
        }
    }

    class ChatGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chatGroupBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return chatGroupBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChatHolder chatHolder;
            // Same holder pattern as the user list, caching the title and member-count views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_problem_resolution_center, null);
                chatHolder = new ChatHolder();
                ViewUtils.inject(chatHolder, convertView);
                convertView.setTag(chatHolder);
            } else {
                chatHolder = (ChatHolder) convertView.getTag();
            }
            chatHolder.title.setText(chatGroupBeans.get(position).getChatGroup().getGroupName());
            // Shows the member count stored on the group, not the size of its user list.
            chatHolder.renshu.setText("现有" + chatGroupBeans.get(position).getChatGroup().getUserCount() + "人参加讨论");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only one join runs at a time; the gate reopens when the Handler receives the
                    // result.
                    if (dianjiItem == true) {
                        dianjiItem = false;
                        try {
                            // joinGroup is a blocking network call, so it runs off the main thread
                            // and reports back through handler instead of touching the UI here.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 2 when the join fails: the user is told, and nothing is recorded or opened.
                                    int what = 2;
                                    try {
                                        EMClient.getInstance().groupManager().joinGroup(chatGroupBeans.get(position).getChatGroup().getToken());
                                        what = 1;
                                        Log.v("mainexchange", "-----");
                                    } catch (final HyphenateException e) {
                                        e.printStackTrace();
                                    } finally {
                                        Message message = new Message();
                                        message.what = what;
                                        // The position travels with the message so the Handler can
                                        // find the same group in chatGroupBeans.
                                        message.obj = position;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                            thread.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }

        class ChatHolder {
            @ViewInject(R.id.title)
            private TextView title;
            @ViewInject(R.id.renshu)
            private TextView renshu;
        }
    }

    private void addJoin(int count, String userid, int groupid, final int position) {
        // Sends the group id, the extended member id list and the new count to the server.
        SendRequest.addChatGroup(groupid, userid, count, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {

            }

            @Override
            public void onFinish() {
                // Hides the loading dialog first, then skips opening the chat if the fragment is
                // no longer attached.
                LoadingProgress.hideProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                // The chat is opened from onFinish, with the same extras as the already-member
                // path in the Handler; updateUI does nothing with the reply.
                Intent intent = new Intent(getActivity(), GroupChatActivity.class);
                intent.putExtra("userlogin", chatGroupBeans.get(position).getChatGroup().getToken());
                intent.putExtra("name", chatGroupBeans.get(position).getChatGroup().getGroupName());
                intent.putExtra("message", JSONObject.toJSONString(chatGroupBeans.get(position)));
                startActivity(intent);
            }

            @Override
            public void error(Throwable t) {

            }
        });
    }

    private void getAllChatGroup() {
        // Fetches every chat group; the reply is handled as in getNearUser, except that the parsed
        // list is not filtered.
        SendRequest.getAllChatGroup(new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                if (map != null) {
                    if (Utils.success(map)) {
                        Utils.isNull(map.get("list"));
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                    }
                }
                Utils.verify(getActivity(), map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack() {
                    }

                    @Override
                    public void callBack(String string) {
                        // The new adapter reads chatGroupBeans on each call, so it shows this
                        // freshly parsed list.
                        chatGroupBeans = JSONArray.parseArray(string, ChatGroupBean.class);
                        chatGroupAdapter = new ChatGroupAdapter();
                        listView.setAdapter(chatGroupAdapter);
                    }

                });
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void error(Throwable t) {

            }
        });
    }
}
