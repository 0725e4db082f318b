/*
 * Shows the News entries of one category, identified by the "name" and "ncid" extras, in a list
 * that pulls both ways. Pulling down empties the adapter's list and reloads page 1, and pulling up
 * asks for the next page. Each reply is appended to the adapter's list, and onFinish redraws it,
 * ends the pull and hides the loading overlay. A tapped row is stored as JSON in the "wikicontent"
 * preferences before GeneralNewsDetailActivity opens, and the right header button opens
 * SearchWikiListActivity.
 */
package com.telmevia.music.view.wiki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_wiki_list)
public class WikiListActivity extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @ViewInject(R.id.listview)
    private PullToRefreshListView list_view;

    /**
     * Page sent with each request. It is set to 1 on pull down and gains 1 on each pull up.
     */
    private int nowpage = 1;

    private int pagesize = 15;

    private WikiAdapter wikiAdapter;
    /**
     * Category id from the intent, sent with every page request.
     */
    private String ncid;

    @ViewInject(R.id.top_right)
    private TextView top_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Title and category come from the extras SearchWikiListActivity's category grid puts in.
        top_title.setText(getIntent().getStringExtra("name"));
        ncid = getIntent().getStringExtra("ncid");

        // BOTH is needed for onPullDownToRefresh and onPullUpToRefresh to be called.
        list_view.setMode(PullToRefreshBase.Mode.BOTH);

        // Only the end-of-list labels are changed, and the pull-down labels keep their defaults.
        ILoadingLayout endLabels = list_view.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("释放更新");
        list_view.setOnRefreshListener(this);
        wikiAdapter = new WikiAdapter();
        top_right.setVisibility(View.VISIBLE);
        Utils.chanegeDrawableRight(this, R.drawable.music_exchange_search, top_right);

        list_view.setAdapter(wikiAdapter);
        // First load with nowpage 1; loading_layout stays shown until its onFinish.
        getAllWiKi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(WikiListActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(WikiListActivity.this);
    }

    @OnClick({R.id.top_back, R.id.top_right})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.top_right:
                Utils.ToIntent(WikiListActivity.this, SearchWikiListActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Requests page nowpage of category ncid and appends the result to the adapter.
     */
    private void getAllWiKi() {
        SendRequest.getAllWiKi(WikiListActivity.this, nowpage, pagesize, ncid, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(WikiListActivity.this, map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String jsonstr) {
                        // setList appends, so successive pages pile up until a pull down clears
                        // them.
                        wikiAdapter.setList(JSONArray.parseArray(jsonstr, News.class));
                    }

                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void onFinish() {
                // Redraws the list, ends any pull and hides the first-load overlay.
                wikiAdapter.notifyDataSetChanged();
                list_view.onRefreshComplete();
                loading_layout.setVisibility(View.GONE);
            }

            @Override
            public void error(Throwable error) {

            }
        });
    }

    /**
     * Owns the shown list. Other code reaches it only through setList and getList.
     */
    class WikiAdapter extends BaseAdapter {
        private List<News> list = new ArrayList<News>();

        /**
         * Adds to the existing items rather than replacing them, then redraws.
         */
        public void setList(List<News> newsList) {
            list.addAll(newsList);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, so clearing the result empties the adapter itself.
         */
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
            return position;
        }

        class Holder {
            @ViewInject(R.id.news_image)
            private RoundImageView news_image;

            @ViewInject(R.id.news_name)
            private TextView news_name;

            @ViewInject(R.id.news_name_content)
            private TextView news_name_content;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(WikiListActivity.this).inflate(R.layout.item_wiki_knowledge, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The picture is forced square at one sixth of the screen width.
            Utils.changeViewWidthAndHeight(1, holder.news_image, Utils.getWidth(WikiListActivity.this) / 6,
                    Utils.getWidth(WikiListActivity.this) / 6);

            String iamgeurl;
            if (list.get(position).getPictures() != null && list.get(position).getPictures().size() > 0) {
                // Sorts the item's pictures in place by getAddTime, ascending, so the earliest one
                // is shown.
                Collections.sort(list.get(position).getPictures(), new Comparator<Picture>() {

                    @Override
                    public int compare(Picture lhs, Picture rhs) {

                        return lhs.getAddTime().compareTo(rhs.getAddTime());
                    }
                });
                iamgeurl = Web.imageUrl + list.get(position).getPictures().get(0).getPictureUrl();
            } else {
                iamgeurl = Web.imageUrl;
            }

            Utils.ImageLoadler(holder.news_image, iamgeurl, Utils.getDisplayImageOptions());

            holder.news_name.setText(list.get(position).getNewsName());

            holder.news_name_content.setText(list.get(position).getNewsContent());

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WikiListActivity.this, GeneralNewsDetailActivity.class);

                    // The item is passed on as JSON under "message", written with a synchronous
                    // commit before the next screen starts.
                    SharedPreferences sp = getSharedPreferences("wikicontent", MODE_PRIVATE);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("message", JSONObject.toJSONString(list.get(position)));
                    editor.commit();
                    startActivity(intent);

                }
            });

            return convertView;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is emptied before the response arrives, so it shows no rows until page 1
        // returns. The adapter is told at once, as the list may lay out before then.
        wikiAdapter.getList().clear();
        wikiAdapter.notifyDataSetChanged();
        // Reset after clearing, so the reply is page 1 and lands in an empty list.
        nowpage = 1;
        getAllWiKi();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Moves to the next page before asking; the reply is appended after the rows already
        // shown.
        nowpage += 1;
        getAllWiKi();
    }
}
