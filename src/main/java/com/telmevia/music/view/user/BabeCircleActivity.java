/*
 * Shows a paged feed of posts for a set of user ids, under a header with the signed-in user's
 * avatar and name. onCreate first requests the friend entries, and their ids are added to the ids
 * filter. Only when that request finishes does getAllBabeGroupList fetch a page of posts;
 * pull-down and pull-up gestures then reset or advance nowpage and fetch again. BabeCircleAdapter
 * holds the posts and builds each row with up to nine pictures, a strip of users who collected the
 * post, and a nested CommentAdapter. Its click handlers send comments and collect changes through
 * addComment and addOrCancelCollect, which edit the same adapter list in place and redraw it,
 * while a local database records posts saved to a box.
 */
package com.telmevia.music.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.adapter.CollectAdapter;
import com.telmevia.music.bean.Comment;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.NewsCache;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.PopupAddComment;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.ui.ShareDialog;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.common.utils.DateParse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.telmevia.music.ui.MyListView;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * ViewUtils.inject in onCreate sets this layout as the content view and fills the ViewInject
 * fields. The activity is also its own pull-to-refresh listener, so both gestures end in
 * getAllBabeGroupList.
 */
@ContentView(R.layout.activity_babe_circle)
public class BabeCircleActivity extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.listview)
    private PullToRefreshListView pullToRefreshListView;
    /**
     * The inner ListView taken from pullToRefreshListView in onCreate. The header and the adapter
     * are attached to it, not to the wrapper.
     */
    private ListView listview;
    private BabeCircleAdapter babeCircleAdapter;
    /**
     * Replaced for every row that has collectors, so it only refers to the strip adapter built
     * last.
     */
    private CollectAdapter collectAdapter;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    private RoundImageView user_image;
    private TextView user_name;
    /**
     * Created anew for each row in getView, because a RecyclerView layout manager can be attached
     * to only one RecyclerView at a time.
     */
    private LinearLayoutManager mLayoutManager;
    private RoundImageView user_image_back;
    /**
     * Filled once from the friend request and read only to extend ids.
     */
    private List<FriendsBean> friendsBeans = new ArrayList<>();
    /**
     * One-based page number sent with every feed request; pull-down sets it to 1 and pull-up adds
     * 1.
     */
    private int nowpage = 1;
    private int pagesize = 20;
    /**
     * Comma-separated user ids, wrapped in parentheses once the friend request finishes, and sent
     * as the filter for every feed request.
     */
    private String ids;
    @ViewInject(R.id.top_lin)
    private LinearLayout top_lin;
    /**
     * Index in a post's collets where the current user was found by the last collect tap;
     * addOrCancelCollect uses it to remove that entry on cancel.
     */
    private int newCollect = -1;
    /**
     * Local database used by the box button to remember saved posts.
     */
    private DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        dbUtils = DbUtils.create(this);
        top_title.setText("宝宝圈");

        // The feed filter starts with the user's own id, so the user's own posts are included even
        // with no friends.
        ids = "" + Utils.getUser().getUserid();
        // Header row with the user's avatar and name; it scrolls with the list as its first row.
        View headView = getLayoutInflater().inflate(R.layout.activity_babe_circle_head, listview, false);
        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        listview = pullToRefreshListView.getRefreshableView();
        listview.addHeaderView(headView);
        user_name = (TextView) headView.findViewById(R.id.user_name);
        user_image = (RoundImageView) headView.findViewById(R.id.user_image);
        user_image_back = (RoundImageView) headView.findViewById(R.id.user_image_back);
        // Nickname falls back to phone; rows and share titles use the same rule.
        if (!Utils.isNull(Utils.getUser().getNickname())) {
            user_name.setText(Utils.getUser().getNickname());
        } else {
            user_name.setText(Utils.getUser().getPhone());

        }
        // The avatar is a quarter of the screen width, and the ring behind it is 10 larger; on a
        // 1080-wide screen that gives 270 and 280.
        Utils.changeViewWidthAndHeight(3, user_image, Utils.getWidth(this) / 4, Utils.getWidth(this) / 4);
        Utils.ImageLoadler(user_image, Web.imageAppUrl + Utils.getUser().getUserimage(), Utils.getDisplayImageOptions());
        Utils.changeViewWidthAndHeight(3, user_image_back, Utils.getWidth(this) / 4 + 10, Utils.getWidth(this) / 4 + 10);
        // The top-right button shows an icon and, through onCLick, opens AddBabeCircleActivity.
        top_right.setVisibility(View.VISIBLE);
        Utils.chanegeDrawableRight(this, R.drawable.music_babe_add_bbq, top_right);
        babeCircleAdapter = new BabeCircleAdapter();
        listview.setAdapter(babeCircleAdapter);
        // Starts the friend request; the first feed page is loaded from its onFinish.
        getFriendsByState();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // FlowerCollector is told of each resume and pause, so the two calls stay paired with the
        // activity lifecycle.
        FlowerCollector.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    @OnClick({R.id.top_back, R.id.top_right})
    public void onCLick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                Utils.ToIntent(this, AddBabeCircleActivity.class);
                break;
        }
    }

    private void getFriendsByState() {
        UserTable userTable = Utils.getUser();
        // Page 1 with a page size of 999999 asks for all friend entries in one response, so ids is
        // built from a single call.
        SendRequest.getFriendsByState(this, 1, 999999, "(2)", userTable.getUserid(), new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> mapTwo) {
                Utils.verify(BabeCircleActivity.this, mapTwo, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String successMessage) {
                        // Replaces the field with the parsed entries; nothing here clears ids, so
                        // its content depends on this running once.
                        friendsBeans = JSONArray.parseArray(successMessage, FriendsBean.class);
                        for (int i = 0; i < friendsBeans.size(); i++) {
                            // Appends each friend's user id after a comma, so user 7 with friends
                            // 12 and 15 gives "7,12,15".
                            ids = ids + "," + friendsBeans.get(i).getFriends().getFriendsUserId();
                        }
                    }

                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void error(Throwable ex) {
            }

            @Override
            public void onFinish() {
                // Wraps the list once, as getFriendsByState runs only from onCreate: "7,12,15"
                // becomes "(7,12,15)", and a user with no friends sends "(7)".
                ids = "(" + ids + ")";
                // The news request waits until the friend ids are known. If the friend request
                // fails or does not verify, the feed still loads with the user's own posts.
                getAllBabeGroupList();
            }
        });
    }

    private void getAllBabeGroupList() {
        // Sends the current page, the fixed size of 20 and the wrapped id list; the reply is
        // handled against whatever nowpage holds when it arrives.
        SendRequest.getAllBabeGroupList(this, nowpage, pagesize, ids, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> mapTwo) {
                // A page that failed is asked for again by the next pull-up.
                if (!Utils.success(mapTwo) && nowpage > 1) {
                    nowpage--;
                }
                // Only a verified reply adds posts; any other reply leaves the list as it was.
                Utils.verify(mapTwo, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String successMessage) {
                        List<News> newses = JSONArray.parseArray(
                                successMessage, News.class);
                        // setList appends, so page 2 lands after page 1 rather than replacing it.
                        babeCircleAdapter.setList(newses);
                    }

                    @Override
                    public void callBack() {
                    }
                });
            }

            @Override
            public void onFinish() {
                // Redraws the list and stops the refresh indicator; no other method in this class
                // stops the indicator.
                babeCircleAdapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void error(Throwable ex) {
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is cleared before the page is reset because setList only appends. Without the
        // clear, a refresh would duplicate page 1. The list view is told at once, so it never lays
        // out or scrolls rows that are gone.
        babeCircleAdapter.getList().clear();
        babeCircleAdapter.notifyDataSetChanged();
        nowpage = 1;
        getAllBabeGroupList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page moves forward before the request; if the reply fails, updateUI moves it back,
        // so page 3 failing leaves nowpage at 2 and the next pull asks for 3 again.
        nowpage++;
        getAllBabeGroupList();
    }


    /**
     * Holds the posts in load order. Besides setList, other methods reach the list through getList
     * to clear it or to edit a post's comments and collets, and then call notifyDataSetChanged
     * themselves.
     */
    class BabeCircleAdapter extends BaseAdapter {
        private List<News> list = new ArrayList<News>();

        public void setList(List<News> list) {
            // Appends the new page to the existing posts and redraws; the list is never replaced.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public List<News> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when rows before it are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds one post row. Because rows are reused, every view that differs between posts
            // is reset here before being filled.
            Holder holder = null;
            // A new row view gets its Holder injected once and stored as the tag; a reused row
            // takes the Holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(BabeCircleActivity.this).inflate(
                        R.layout.item_babe_circle, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final News obj = list.get(position);

            // Same nickname-or-phone rule as the header.
            if (Utils.isNull(obj.getUserTable().getNickname())) {
                holder.item_user_name.setText(obj.getUserTable().getPhone());
            } else {
                holder.item_user_name.setText(obj.getUserTable().getNickname());
            }
            // Row avatars are an eighth of the screen width, e.g. 135 on a 1080-wide screen.
            Utils.changeViewWidthAndHeight(1, holder.user_image_item, Utils.getWidth(BabeCircleActivity.this) / 8,
                    Utils.getWidth(BabeCircleActivity.this) / 8);
            Utils.ImageLoadler(holder.user_image_item, Web.imageAppUrl + obj.getUserTable().getUserimage(), Utils.getDisplayImageOptions());
            // Post times arrive as "yyyy-MM-dd HH:mm:ss" and are shown through DateParse; if
            // parsing fails, the time text is left as it was.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dd = sdf.parse(obj.getTime());
                holder.time.setText(DateParse.getDateString(dd.getTime(), 1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mLayoutManager = new LinearLayoutManager(BabeCircleActivity.this);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // The icon is reset to the empty form first, so a reused row never keeps the filled
            // icon of another post.
            holder.item_collect.setImageResource(R.drawable.music_bbq_collect);
            if (!(obj.getCollets() == null) && obj.getCollets().size() > 0) {
                holder.lin_fav.setVisibility(View.VISIBLE);
                holder.recyclerview_horizontal.setVisibility(View.VISIBLE);
                for (int i = 0; i < obj.getCollets().size(); i++) {
                    // Collector ids are strings, so the current user's int id is turned into a
                    // string before comparing; a match switches the icon to the filled form.
                    if (obj.getCollets().get(i).getUserid().equals(new Integer(Utils.getUser().getUserid()).toString())) {
                        holder.item_collect.setImageResource(R.drawable.music_bbq_collect_full);
                    }
                }
                holder.recyclerview_horizontal.setLayoutManager(mLayoutManager);
                holder.recyclerview_horizontal.setHasFixedSize(true);
                // A fresh strip adapter is built per row over the post's own collets list; tapping
                // a collector opens that user's page.
                collectAdapter = new CollectAdapter(obj.getCollets(), BabeCircleActivity.this);
                holder.recyclerview_horizontal.setAdapter(collectAdapter);
                collectAdapter.setOnItemClickListener(new CollectAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, NewsCache data) {
                        Intent intent = new Intent(BabeCircleActivity.this, OneUserBabeCircleActivity.class);
                        // The user page gets "Collect" as its message plus separate userid,
                        // userimage and nickname extras, unlike the row header click, which sends
                        // a JSON user.
                        intent.putExtra("message", "Collect");
                        intent.putExtra("userid", data.getUserid());
                        intent.putExtra("userimage", data.getUserimage());
                        if (Utils.isNull(data.getNickname())) {
                            // A collector without a nickname is shown by userlogin.
                            intent.putExtra("nickname", data.getUserlogin());
                        } else {
                            intent.putExtra("nickname", data.getNickname());
                        }
                        startActivity(intent);
                    }
                });
            } else {
                // With no collectors the strip and its label are hidden, but the strip still gets
                // the new layout manager.
                holder.lin_fav.setVisibility(View.GONE);
                holder.recyclerview_horizontal.setVisibility(View.GONE);
                holder.recyclerview_horizontal.setLayoutManager(mLayoutManager);
            }
            holder.bbq_message.setText(obj.getNewsContent());
            // All three picture rows are hidden and all nine images cleared, so a reused row shows
            // no pictures from the post it showed before.
            holder.item_babe_circle_ll_first.setVisibility(View.GONE);
            holder.item_babe_circle_ll_second.setVisibility(View.GONE);
            holder.item_babe_circle_ll_third.setVisibility(View.GONE);
            holder.news_imageview1.setImageBitmap(null);
            holder.news_imageview2.setImageBitmap(null);
            holder.news_imageview3.setImageBitmap(null);
            holder.news_imageview4.setImageBitmap(null);
            holder.news_imageview5.setImageBitmap(null);
            holder.news_imageview6.setImageBitmap(null);
            holder.news_imageview7.setImageBitmap(null);
            holder.news_imageview8.setImageBitmap(null);
            holder.news_imageview9.setImageBitmap(null);
            // A null picture list counts as zero.
            int counts = obj.getPictures() == null ? 0 : obj.getPictures().size();
            // The rows are shown only if the first picture has a URL; when it is empty no picture
            // is loaded at all, even if later ones have URLs.
            if (!(obj.getPictures() == null) && counts > 0 && !Utils.isNull(obj.getPictures().get(0).getPictureUrl())) {
                holder.item_babe_circle_ll_first.setVisibility(View.VISIBLE);
                // Picture i goes to image view i+1, three per row: row two appears at i == 3 and
                // row three at i == 6. With 5 pictures rows one and two show images 1 to 5 and
                // image 6 stays blank; pictures past the ninth match no branch and are not shown.
                for (int i = 0; i < counts; i++) {
                    if (i == 0) {
                        Utils.ImageLoadler(holder.news_imageview1, Web.imageAppUrl + obj.getPictures().get(0).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 1) {
                        Utils.ImageLoadler(holder.news_imageview2, Web.imageAppUrl + obj.getPictures().get(1).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 2) {
                        Utils.ImageLoadler(holder.news_imageview3, Web.imageAppUrl + obj.getPictures().get(2).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 3) {
                        holder.item_babe_circle_ll_second.setVisibility(View.VISIBLE);
                        Utils.ImageLoadler(holder.news_imageview4, Web.imageAppUrl + obj.getPictures().get(3).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 4) {
                        Utils.ImageLoadler(holder.news_imageview5, Web.imageAppUrl + obj.getPictures().get(4).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 5) {
                        Utils.ImageLoadler(holder.news_imageview6, Web.imageAppUrl + obj.getPictures().get(5).getPictureUrl(), Utils.getDisplayImageOptions());
                    }

                    if (i == 6) {
                        holder.item_babe_circle_ll_third.setVisibility(View.VISIBLE);
                        Utils.ImageLoadler(holder.news_imageview7, Web.imageAppUrl + obj.getPictures().get(6).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 7) {
                        Utils.ImageLoadler(holder.news_imageview8, Web.imageAppUrl + obj.getPictures().get(7).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                    if (i == 8) {
                        Utils.ImageLoadler(holder.news_imageview9, Web.imageAppUrl + obj.getPictures().get(8).getPictureUrl(), Utils.getDisplayImageOptions());
                    }
                }
            }

            // Tapping the first row opens the picture viewer with every URL of the post; the
            // second row starts at index 3 and the third at index 6. URLs are passed as stored,
            // without the imageAppUrl prefix, and are read from list.get(position) at tap time.
            holder.item_babe_circle_ll_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> picUrl = new ArrayList<String>();
                    for (int i = 0; i < list.get(position).getPictures().size(); i++) {
                        picUrl.add(list.get(position).getPictures().get(i).getPictureUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(BabeCircleActivity.this, BabeCirclePictureActivity.class);
                    intent.putExtra("pictureUrl", picUrl);
                    startActivity(intent);
                }
            });
            holder.item_babe_circle_ll_second.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> picUrl = new ArrayList<String>();
                    // Starts at the fourth picture, the first one shown in row two.
                    for (int i = 3; i < list.get(position).getPictures().size(); i++) {
                        picUrl.add(list.get(position).getPictures().get(i).getPictureUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(BabeCircleActivity.this, BabeCirclePictureActivity.class);
                    intent.putExtra("pictureUrl", picUrl);
                    startActivity(intent);
                }
            });
            holder.item_babe_circle_ll_third.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> picUrl = new ArrayList<String>();
                    // Starts at the seventh picture, the first one shown in row three.
                    for (int i = 6; i < list.get(position).getPictures().size(); i++) {
                        picUrl.add(list.get(position).getPictures().get(i).getPictureUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(BabeCircleActivity.this, BabeCirclePictureActivity.class);
                    intent.putExtra("pictureUrl", picUrl);
                    startActivity(intent);

                }
            });
            if (!(obj.getComments() == null) && obj.getComments().size() > 0) {
                holder.lin_comment.setVisibility(View.VISIBLE);
                holder.comment_list.setVisibility(View.VISIBLE);
                // Sorts the post's own comment list in place by ascending commentId, so the order
                // stays changed in the data after drawing.
                Collections.sort(obj.getComments(), new Comparator<Comment>() {
                    public int compare(Comment lhs, Comment rhs) {
                        return lhs.getCommentId() - rhs.getCommentId();
                    }
                });
                // A new comment adapter per bind, given the post and its position so replies are
                // added to the right post.
                CommentAdapter commentAdapter = new CommentAdapter(obj.getComments(), obj, position);
                holder.comment_list.setAdapter(commentAdapter);
            } else {
                holder.lin_comment.setVisibility(View.GONE);
                holder.comment_list.setVisibility(View.GONE);
            }

            holder.user_m_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(BabeCircleActivity.this, OneUserBabeCircleActivity.class);
                    // The user page gets the poster's user record as JSON in the message extra.
                    intent.putExtra("message", JSONObject.toJSONString(obj.getUserTable()));
                    startActivity(intent);
                }
            });
            holder.item_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The share title uses the nickname-or-phone rule, and an empty post text is
                    // replaced by a fixed placeholder.
                    String title = "";
                    if (Utils.isNull(obj.getUserTable().getNickname())) {
                        title = obj.getUserTable().getPhone();
                    } else {
                        title = obj.getUserTable().getNickname();
                    }
                    String message = "";
                    if (Utils.isNull(obj.getNewsContent())) {
                        message = "暂无内容";
                    } else {
                        message = obj.getNewsContent();
                    }
                    String url = "";
                    // The share image is a fixed default address when the poster has no image, the
                    // stored value as is when it already contains "http", and otherwise the value
                    // prefixed with imageAppUrl.
                    if (Utils.isNull(obj.getUserTable().getUserimage())) {
                        url = "http://zhushou.360.cn/detail/index/soft_id/3470895?recrefer=SE_D_%E5%AE%9D%E8%B4%9D%E8%83%8E%E6%95%99";
                    } else if (obj.getUserTable().getUserimage().contains("http")) {
                        url = obj.getUserTable().getUserimage();
                    } else {
                        url = Web.imageAppUrl + obj.getUserTable().getUserimage();
                    }
                    // The shared link is share_bbq_url followed by the post's newsid.
                    ShareDialog.hintDialog(BabeCircleActivity.this, title, message, url, Web.share_bbq_url + obj.getNewsid());
                }

            });
            holder.item_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the comment input anchored on top_lin; the entered text is read from
                    // the map under the key "conent".
                    PopupAddComment.showProgressDialog(getContext(), new CustomCallBcak() {
                        @Override
                        public void customCallBack(Map<String, Object> map) {
                            // The new comment carries only the post id and the user id; addComment
                            // gives it the full user record once the server accepts it.
                            Comment comment = new Comment();
                            UserTable user = new UserTable();
                            News news = new News();
                            news.setNewsid(obj.getNewsid());
                            comment.setNews(news);
                            user.setUserid(Utils.getUser().getUserid());
                            comment.setUserTable(user);
                            comment.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
                            comment.setCommentContent(map.get("conent").toString());
                            Utils.Toast(getContext(), "评论中……");
                            // position is the post's index in this adapter, which addComment uses
                            // to find the post to append to.
                            addComment(comment, position);
                        }

                        @Override
                        public void customCallBack() {
                        }
                    }, top_lin);
                }
            });

            holder.item_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Looks in the local database for a saved entry with this newsid and state
                        // 1, so a post is stored at most once; any exception is dropped and no
                        // message is shown.
                        List<News> newses = dbUtils.findAll(Selector.from(NewsCache.class).where("newsid", "=", obj.getNewsid()).and("state", "=", 1));
                        if (newses != null && newses.size() > 0) {
                            Utils.Toast(getContext(), "已收藏");
                        } else {
                            // The stored entry holds only the state and the newsid.
                            NewsCache newsCache = new NewsCache();
                            newsCache.setState(1);
                            newsCache.setNewsid(obj.getNewsid());
                            dbUtils.save(newsCache);
                            Utils.Toast(getContext(), "收藏成功");
                        }
                    } catch (Exception e) {
                    }
                }
            });

            holder.item_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decides whether the tap adds or cancels: if the current user's id is among
                    // the collectors, state becomes 4 and newCollect records that index; otherwise
                    // state is 1. Example: collectors with ids 5 and 7 and current user 7 give
                    // state 4 and index 1.
                    int flag = -1;
                    int state = 0;
                    NewsCache newsCache = null;
                    if (!(obj.getCollets() == null) && obj.getCollets().size() > 0) {
                        for (int i = 0; i < obj.getCollets().size(); i++) {
                            if (obj.getCollets().get(i).getUserid().equals(new Integer(Utils.getUser().getUserid()).toString())) {
                                state = 4;
                                newsCache = new NewsCache();
                                newsCache.setUserid("" + Utils.getUser().getUserid());
                                newsCache.setNewsid(obj.getNewsid());
                                newsCache.setUserimage(Utils.getUser().getUserimage());
                                newsCache.setState(state);
                                flag = 1;
                                // Only the cancel path writes newCollect; the add path leaves the
                                // old value, which addOrCancelCollect ignores for state 1.
                                newCollect = i;
                                break;
                            }
                        }
                        // flag still -1 means the user was not found, so the tap is an add.
                        if (flag == -1) {
                            state = 1;
                            newsCache = new NewsCache();
                            newsCache.setUserid("" + Utils.getUser().getUserid());
                            newsCache.setNewsid(obj.getNewsid());
                            newsCache.setUserimage(Utils.getUser().getUserimage());
                            newsCache.setState(state);
                        }
                    } else {
                        state = 1;
                        newsCache = new NewsCache();
                        newsCache.setUserid("" + Utils.getUser().getUserid());
                        newsCache.setNewsid(obj.getNewsid());
                        newsCache.setUserimage(Utils.getUser().getUserimage());
                        newsCache.setState(state);
                    }
                    // Both paths send the same fields; only state differs.
                    addOrCancelCollect(newsCache, position, state);
                }
            });
            // The empty listener makes the row clickable, so a tap on its background is consumed
            // by the row and does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        /**
         * Views of one post row, bound by ViewUtils.inject from item_babe_circle when the row is
         * first inflated.
         */
        class Holder {
            @ViewInject(R.id.time)
            private TextView time;
            @ViewInject(R.id.item_user_name)
            private TextView item_user_name;
            @ViewInject(R.id.user_image_item)
            private RoundImageView user_image_item;
            @ViewInject(R.id.item_collect)
            private ImageView item_collect;
            @ViewInject(R.id.item_comment)
            private ImageView item_comment;
            @ViewInject(R.id.item_share)
            private ImageView item_share;
            @ViewInject(R.id.item_box)
            private ImageView item_box;
            @ViewInject(R.id.bbq_message)
            private TextView bbq_message;
            @ViewInject(R.id.bbq_message_one)
            private TextView bbq_message_one;
            @ViewInject(R.id.id_recyclerview_horizontal)
            private RecyclerView recyclerview_horizontal;
            @ViewInject(R.id.lin_fav)
            private LinearLayout lin_fav;
            @ViewInject(R.id.lin_comment)
            private LinearLayout lin_comment;
            @ViewInject(R.id.comment_list)
            private MyListView comment_list;
            @ViewInject(R.id.lin_tuwen)
            private LinearLayout lin_tuwen;
            @ViewInject(R.id.lin_one_tuwen)
            private LinearLayout lin_one_tuwen;
            @ViewInject(R.id.item_babe_circle_ll_first)
            private LinearLayout item_babe_circle_ll_first;
            @ViewInject(R.id.item_babe_circle_ll_second)
            private LinearLayout item_babe_circle_ll_second;
            @ViewInject(R.id.item_babe_circle_ll_third)
            private LinearLayout item_babe_circle_ll_third;
            @ViewInject(R.id.news_imageview1)
            private AdvancedImageView news_imageview1;
            @ViewInject(R.id.news_imageview2)
            private AdvancedImageView news_imageview2;
            @ViewInject(R.id.news_imageview3)
            private AdvancedImageView news_imageview3;

            @ViewInject(R.id.news_imageview4)
            private AdvancedImageView news_imageview4;
            @ViewInject(R.id.news_imageview5)
            private AdvancedImageView news_imageview5;
            @ViewInject(R.id.news_imageview6)
            private AdvancedImageView news_imageview6;

            @ViewInject(R.id.news_imageview7)
            private AdvancedImageView news_imageview7;
            @ViewInject(R.id.news_imageview8)
            private AdvancedImageView news_imageview8;
            @ViewInject(R.id.news_imageview9)
            private AdvancedImageView news_imageview9;
            @ViewInject(R.id.user_m_lin)
            private LinearLayout user_m_lin;
        }
    }

    /**
     * Lists the comments of one post. It holds the post's own comment list, not a copy, so
     * additions made through babeCircleAdapter show up on the next redraw.
     */
    class CommentAdapter extends BaseAdapter {
        private List<Comment> list = null;
        private News newNews;
        private int newPosition;

        public CommentAdapter(List<Comment> list, News news, int position) {
            this.list = list;
            this.newNews = news;
            newPosition = position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_bbq, null);
                holder = new CommentHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            // A comment without a replyId is shown as "name：content"; one with a replyId as "name
            // 回复 replied-name：content". Names and content are escaped by htmlText before
            // Html.fromHtml, so "a<b" is shown as typed.
            if (!(list.get(position) == null)) {
                if (Utils.isNull(list.get(position).getReplyId())) {
                    String name = "";
                    if (Utils.isNull(list.get(position).getUserTable().getNickname())) {
                        name = list.get(position).getUserTable().getPhone();
                    } else {
                        name = list.get(position).getUserTable().getNickname();
                    }
                    String newMessageInfo = "<font color='#da5378' ><b>" + htmlText(name) + "</b></font><font color='#666666'><b>：" + htmlText(list.get(position).getCommentContent()) + "</b></font>";
                    holder.comment.setText(Html.fromHtml(newMessageInfo));
                } else {
                    StringBuilder sb = new StringBuilder();
                    String name = "";
                    if (Utils.isNull(list.get(position).getUserTable().getNickname())) {
                        name = list.get(position).getUserTable().getPhone();
                    } else {
                        name = list.get(position).getUserTable().getNickname();
                    }
                    sb.append("<font color='#da5378' ><b>" + htmlText(name) + "</b></font> 回复 <font color='#da5378' ><b>");
                    // replyUser is the JSON written by a reply from this adapter, holding
                    // userlogin and nickname; only the nickname is shown.
                    String reply = list.get(position).getReplyUser();
                    Log.e("reply", reply);
                    UserTable u = JSONObject.parseObject(reply, UserTable.class);
                    // When the parsed user is empty, the text is not set and the row keeps
                    // whatever it showed before.
                    if (Utils.isNull(u)) {
                    } else {
                        String msg = u.getNickname();
                        sb.append(htmlText(msg) + "</b></font><font color='#666666'><b>" + "：" + htmlText(list.get(position).getCommentContent()) + "</b></font>");
                        holder.comment.setText(Html.fromHtml(sb.toString()));
                    }
                }
            }
            // Tapping a comment opens the input to reply to that comment's author.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回复
                    PopupAddComment.showProgressDialog(getContext(), new CustomCallBcak() {
                        @Override
                        public void customCallBack(Map<String, Object> map) {
                            Comment comment = new Comment();
                            UserTable user = new UserTable();
                            News news = new News();
                            news.setNewsid(newNews.getNewsid());
                            comment.setNews(news);
                            user.setUserid(Utils.getUser().getUserid());
                            comment.setUserTable(user);
                            comment.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
                            comment.setCommentContent(map.get("conent").toString());
                            // replyId holds the author's user id, and replyUser a JSON user with
                            // only userlogin and nickname, which the display code above parses
                            // back.
                            comment.setReplyId(list.get(position).getUserTable().getUserid());
                            UserTable user_reply = new UserTable();
                            user_reply.setUserlogin(list.get(position).getUserTable().getUserlogin());
                            user_reply.setNickname(list.get(position).getUserTable().getNickname());
                            comment.setReplyUser(JSONObject.toJSONString(user_reply));
                            Utils.Toast(BabeCircleActivity.this, "评论中……");
                            // newPosition is the post's index, not this comment's, because
                            // addComment appends to a post.
                            addComment(comment, newPosition);
                        }

                        @Override
                        public void customCallBack() {
                        }
                    }, top_lin);
                }
            });
            return convertView;
        }

        class CommentHolder {
            @ViewInject(R.id.comment)
            private TextView comment;
        }
    }


    /**
     * String.valueOf turns null into the text "null" before escaping. "<b>" becomes "&lt;b&gt;".
     */
    private static String htmlText(Object value) {
        // Every name and comment text goes into HTML for Html.fromHtml, so escaping keeps markup
        // typed by users from being rendered.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Posts the comment as JSON; postion is an index into babeCircleAdapter's list, and the local
     * list is changed only after a verified reply.
     */
    private void addComment(final Comment comment, final int postion) {
        SendRequest.addComment(JSONObject.toJSONString(comment), new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> mapTwo) {
                Utils.verify(getContext(), mapTwo, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String successMessage) {
                        // The server's copy of the comment is read only for its commentId.
                        Comment newcomment = JSONObject.parseObject(successMessage, Comment.class);
                        Utils.Toast(getContext(), "评论成功");
                        // The sent comment had only a user id; the full current user gives the row
                        // a name to show.
                        comment.setUserTable(Utils.getUser());
                        comment.setCommentId(newcomment.getCommentId());
                        // Appends to the post's comment list, or gives the post a new one-item
                        // list when it had none.
                        if (!(babeCircleAdapter.getList().get(postion).getComments() == null) && babeCircleAdapter.getList().get(postion).getComments().size() > 0) {
                            babeCircleAdapter.getList().get(postion).getComments().add(comment);
                        } else {
                            List<Comment> comments = new ArrayList<Comment>();
                            comments.add(comment);
                            babeCircleAdapter.getList().get(postion).setComments(comments);
                        }
                        // The redraw runs getView again, which sorts the comments and builds a new
                        // CommentAdapter with the added one.
                        babeCircleAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void callBack() {
                    }
                });
            }

            @Override
            public void error(Throwable ex) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * State 1 appends newsCache to the post's collets. State 4 removes the entry at the index
     * newCollect held when the request was sent. Either change is applied only in the no-argument
     * callBack.
     */
    private void addOrCancelCollect(final NewsCache newsCache, final int position, final int state) {
        // The field is copied into a final local so the callback can use it, since a later tap may
        // overwrite newCollect before the reply arrives.
        final int collect = newCollect;
        SendRequest.addOrCancelCollect(JSONObject.toJSONString(newsCache), new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> mapTwo) {
                Utils.verify(getContext(), mapTwo, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String successMessage) {
                    }

                    @Override
                    public void callBack() {
                        // An add appends the sent entry, so the next redraw finds the current user
                        // among the collectors and fills the icon.
                        if (state == 1) {
                            if (!(babeCircleAdapter.getList().get(position).getCollets() == null) && babeCircleAdapter.getList().get(position).getCollets().size() > 0) {
                                babeCircleAdapter.getList().get(position).getCollets().add(newsCache);
                            } else {
                                List<NewsCache> newsCaches = new ArrayList<NewsCache>();
                                newsCaches.add(newsCache);
                                babeCircleAdapter.getList().get(position).setCollets(newsCaches);
                            }
                        } else if (state == 4) {
                            if (!(collect == -1)) {
                                // A cancel removes by index: collectors with ids 5 and 7 and index
                                // 1 leave only 5.
                                babeCircleAdapter.getList().get(position).getCollets().remove(collect);
                            }
                        }
                        // The redraw recomputes the icon and the strip; a post left with no
                        // collectors has its strip hidden.
                        babeCircleAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void error(Throwable ex) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
