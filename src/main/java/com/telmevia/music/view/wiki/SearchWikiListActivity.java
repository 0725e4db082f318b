/*
 * Searches News entries by a typed keyword and lists the results with the keyword coloured,
 * showing a grid of categories instead while the box is empty. Every text change clears wikiList,
 * resets nowpage to 1, bumps searchTimes and requests page 1, while a pull from the list's end
 * requests the next page for the same text. Each reply is appended to wikiList only if searchTimes
 * has not moved since its request. Tapping a result stores it as JSON in the "wikicontent"
 * preferences before opening GeneralNewsDetailActivity, and tapping a category opens
 * WikiListActivity with its name and ncid.
 */
package com.telmevia.music.view.wiki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.Newsclassification;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.base.library.ui.MyGridView;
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

@ContentView(R.layout.activity_search_wiki_list)
public class SearchWikiListActivity extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener<ListView>, TextWatcher {

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.list_view)
    private PullToRefreshListView pullToRefreshListView;

    /**
     * Page number sent with each search, starting at 1. Text changes reset it to 1 and each pull
     * adds 1.
     */
    private int nowpage = 1;

    /**
     * Number of items asked for per page.
     */
    private int pagesize = 15;

    @ViewInject(R.id.key_word)
    private EditText key_word;

    /**
     * Untyped copy of the last text, used only for colouring matches in rows. Rows exist only
     * after a non-empty keyword, because every text change empties wikiList first.
     */
    private String keyWords = "";

    /**
     * Shared by WikiAdapter and the search callback. Pages of one keyword accumulate here until
     * the text changes.
     */
    private List<News> wikiList = new ArrayList<>();

    /**
     * Counts keyword changes. A search answered after the keyword changed again is not added to
     * wikiList.
     */
    private int searchTimes = 0;

    private WikiAdapter wikiAdapter;

    @ViewInject(R.id.gridview)
    private MyGridView gridView;
    /**
     * Backs the category grid from newsCates.
     */
    private MyWeekCateGoryAdapter myAdapter;
    private String ncid;

    /**
     * Filled by a single request from onCreate and never cleared.
     */
    private List<Newsclassification> newsCates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field below is touched, or they are still null.
        ViewUtils.inject(this);
        myAdapter = new MyWeekCateGoryAdapter();
        gridView.setAdapter(myAdapter);
        key_word.addTextChangedListener(this);
        // Only pulling up at the list's end is enabled, so onRefresh always means loading the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.getLoadingLayoutProxy(false, true);
        pullToRefreshListView.setOnRefreshListener(this);
        wikiAdapter = new WikiAdapter();
        pullToRefreshListView.setAdapter(wikiAdapter);
        // Categories are fetched once here; the grid fills when the reply's onFinish notifies
        // myAdapter.
        getAllNewsCategory();
    }


    @Override
    protected void onResume() {
        super.onResume();
        FlowerCollector.onResume(SearchWikiListActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(SearchWikiListActivity.this);
    }

    public void hideKeyBoard() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // 如果开启
            imm.hideSoftInputFromWindow(key_word.getWindowToken(), 0);
            // 关闭软键盘，已经收起时不会再打开
        }
    }

    /**
     * The search button starts no request, since results already load as the text changes. It only
     * checks the box and the current results.
     */
    @OnClick({R.id.top_back, R.id.to_search})
    public void onCLick(View view) {

        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.to_search:
                if (TextUtils.isEmpty(key_word.getText().toString().trim())) {
                    // The error text goes through Html so it is drawn in black.
                    CharSequence html = Html.fromHtml("<font color='black'>关键字不能为空</font>");
                    key_word.setError(html);
                    key_word.setFocusable(true);
                } else {
                    // An empty list can also mean the reply for the current text has not arrived
                    // yet.
                    if (wikiList.size() <= 0) {
                        Utils.Toast(this, "暂无孕期百科信息");
                    } else {
                        hideKeyBoard();
                    }
                }
                break;
        }
    }

    /**
     * Requests one page for the given text and appends the parsed News to wikiList.
     */
    private void getAllWiKi(String keywords) {
        // Snapshot of the change counter at request time. Example: typing "a" makes searchTimes 1
        // and this request keeps 1. Typing "ab" makes it 2, so a late reply for "a" finds 1 != 2
        // and is dropped.
        final int times = searchTimes;
        SendRequest.searchWiKi(keywords, pagesize, nowpage, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String jsonstr) {
                        Log.e("SearchWikiListActivity", jsonstr);
                        // 关键字已改, 这是之前关键字的结果
                        if (times != searchTimes) {
                            return;
                        }
                        // Appends rather than replaces, so page 2 follows page 1 in the list.
                        wikiList.addAll(JSONArray.parseArray(jsonstr, News.class));

                        wikiAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void onFinish() {
                // Closes the pull indicator started by onRefresh.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void error(Throwable error) {

            }
        });
    }


    /**
     * Reads wikiList directly, so changes there show after notifyDataSetChanged.
     */
    class WikiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wikiList.size();
        }

        @Override
        public Object getItem(int position) {
            return wikiList.get(position);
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

        /**
         * Reuses a row's Holder through its tag and inflates only when no row is recycled.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchWikiListActivity.this)
                        .inflate(R.layout.item_wiki_knowledge_search, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The picture is made a square one sixth of the screen width on each side.
            Utils.changeViewWidthAndHeight(1, holder.news_image, Utils.getWidth(SearchWikiListActivity.this) / 6,
                    Utils.getWidth(SearchWikiListActivity.this) / 6);

            String iamgeurl;
            if (wikiList.get(position).getPictures() != null && wikiList.get(position).getPictures().size() > 0) {
                // Sorts the item's own picture list in place by getAddTime, ascending, so index 0
                // is the earliest added picture.
                Collections.sort(wikiList.get(position).getPictures(), new Comparator<Picture>() {

                    @Override
                    public int compare(Picture lhs, Picture rhs) {

                        return lhs.getAddTime().compareTo(rhs.getAddTime());
                    }
                });
                 iamgeurl =
                         Web.imageUrl + wikiList.get(position).getPictures().get(0).getPictureUrl();
            } else {
                // With no pictures only the base address is loaded.
                iamgeurl = Web.imageUrl;
            }

            Utils.ImageLoadler(holder.news_image, iamgeurl, Utils.getDisplayImageOptions());

            // highlight the typed keyword literally, not as a regular expression
            String name = wikiList.get(position).getNewsName().replace(keyWords,
                    "<font color=#DA5479>" + keyWords + "</font>");

            // Html.fromHtml turns the font tags into coloured text. Example: name "sleep tips"
            // with keyword "sleep" becomes "<font color=#DA5479>sleep</font> tips". String.replace
            // is case-sensitive and covers every occurrence.
            holder.news_name.setText(Html.fromHtml(name));

            String content = wikiList.get(position).getNewsContent().replace(keyWords,
                    "<font color=#DA5479>" + keyWords + "</font>");

            holder.news_name_content.setText(Html.fromHtml(content));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchWikiListActivity.this, GeneralNewsDetailActivity.class);

                    // The tapped item goes to the next screen as JSON under "message" in
                    // "wikicontent" rather than as an intent extra.
                    SharedPreferences sp = getSharedPreferences("wikicontent", MODE_PRIVATE);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("message", JSONObject.toJSONString(wikiList.get(position)));
                    // commit writes synchronously, so the value is stored before startActivity
                    // runs.
                    editor.commit();
                    startActivity(intent);

                }
            });

            return convertView;
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page moves forward even when the text is empty, but the next text change sets it
        // back to 1.
        nowpage += 1;
        if (!TextUtils.isEmpty(key_word.getText().toString().trim())) {
            // Later pages use the trimmed text, while page 1 from onTextChanged uses it untrimmed.
            getAllWiKi(key_word.getText().toString().trim());
        } else {
            if (TextUtils.isEmpty(key_word.getText().toString().trim())) {
                // With no keyword nothing is fetched and no onFinish will come, so the indicator
                // is closed here after 100 ms.
                pullToRefreshListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullToRefreshListView.onRefreshComplete();

                    }
                }, 100);
                Utils.Toast(SearchWikiListActivity.this, "请输入关键字搜索百科知识");
                key_word.setFocusable(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every keystroke restarts the search from page 1 with an empty list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyWords = s.toString();
        wikiList.clear();
        wikiAdapter.notifyDataSetChanged();
        // Invalidates any reply still in flight for the previous text (see getAllWiKi).
        searchTimes++;
        nowpage = 1;
        // A non-empty box hides the categories and searches. An empty one shows the grid again
        // with the results already cleared.
        if (!TextUtils.isEmpty(s)) {
            gridView.setVisibility(View.GONE);
            getAllWiKi(s.toString());
        } else {
            gridView.setVisibility(View.VISIBLE);
            myAdapter.notifyDataSetChanged();
            wikiAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Appends all categories to newsCates. The grid is refreshed in onFinish rather than in the
     * success callback.
     */
    private void getAllNewsCategory() {
        SendRequest.getAllNewsCategory(new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(map, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String jsonstr) {
                        newsCates.addAll(JSONArray.parseArray(jsonstr,
                                Newsclassification.class));
                    }

                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void onFinish() {
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(Throwable error) {

            }
        });
    }


    /**
     * Category grid shown while the search box is empty. Each cell opens that category's list.
     */
    class MyWeekCateGoryAdapter extends BaseAdapter {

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
            return position;
        }

        class ViewHolder {
            @ViewInject(R.id.name)
            private TextView name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SearchWikiListActivity.this)
                        .inflate(R.layout.item_gridview_searchactivity, null);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(newsCates.get(position).getNcName());

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchWikiListActivity.this, WikiListActivity.class);
                    intent.putExtra("name", newsCates.get(position).getNcName());
                    // The id is sent as a string, the type WikiListActivity reads with
                    // getStringExtra.
                    intent.putExtra("ncid", "" + newsCates.get(position).getNcid());
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
