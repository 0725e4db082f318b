/*
 * Shows a list of music packets for weeks 1 to 40, lets the user claim a packet, queues its tracks
 * with the shared DownloadManager, and shows each claimed packet's combined download progress.
 * Startup runs getUserRecords, and its onFinish calls getMusicPacket, so userVipRecords is already
 * filled when packets are marked with setDowload(1) and the adapter is attached. A buy tap stores
 * the row in nowPay and calls payCallback. Its success path appends the packet to the single-row
 * VipRecordCache, refreshes that cache, queues downloads in cacheVideo and reloads the records,
 * which rebuilds the list. Each claimed row gathers the manager's tasks whose JSON message carries
 * its packet id, and it hangs a weak reference to its holder on the active callback so download
 * events redraw that row.
 */
package com.telmevia.music.view.music;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.Music;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.bean.VipRecordCache;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.ui.MyProgress;
import com.telmevia.music.ui.PopupSelectWeek;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.download.DownloadInfo;
import com.telmevia.music.view.download.DownloadManager;
import com.telmevia.music.view.download.DownloadService;
import com.telmevia.music.view.user.UserSongMenuListActivity;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.uiparts.listview.DragListView;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.custom.ui.library.view.CustomCallBcak;
import com.zenriro.custom.ui.library.view.CustomMyDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_download_list)
public class MusicDownloadListActivity extends SwipeBackActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.user_list)
    private DragListView user_list;
    /**
     * Single adapter instance, created in onCreate but attached to user_list only once
     * getMusicPacket has parsed the packets. It reads musicPackets directly, so replacing that
     * list and attaching again is how the rows get rebuilt.
     */
    private DownLoadAdapter myAdapter;

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.top_right)
    private TextView top_right;

    private static int downCode = 1;
    private List<String> dopwnloads = new ArrayList<String>();

    /**
     * Packets for weeks 1 to 40, sorted by getInWeek ascending. Each getMusicPacket response
     * replaces the whole list, and it is indexed by list position everywhere, including nowPay and
     * the scroll handler.
     */
    private List<MusicPacket> musicPackets = new ArrayList<MusicPacket>();
    /**
     * Position in musicPackets of the packet being claimed. A row button sets it before
     * payCallback, then payCallback and cacheVideo read it, so it must still point at the same
     * packet when the server answers.
     */
    private int nowPay = 0;
    /**
     * Amount text sent by payCallback. The row buttons set it to the currency sign plus 0.00,
     * which Java renders as 0.0 after the sign.
     */
    private String amuont = "";
    /**
     * Shared download queue obtained from DownloadService in onCreate. getView scans its
     * downloadInfoList, and cacheVideo adds new tasks to it.
     */
    private DownloadManager downloadManager = null;

    /**
     * Purchase records from the server. getMusicPacket marks every packet whose id appears here as
     * downloaded. The list is empty until the first getUserRecords response, and afterwards it
     * holds whatever that parse returns.
     */
    private List<VipRecord> userVipRecords = new ArrayList<VipRecord>();

    @ViewInject(R.id.top_lin)
    private LinearLayout top_lin;

    @ViewInject(R.id.now_week)
    private TextView now_week;

    @ViewInject(R.id.week1)
    private TextView week1;

    @ViewInject(R.id.week2)
    private TextView week2;

    @ViewInject(R.id.week3)
    private TextView week3;

    @ViewInject(R.id.week4)
    private TextView week4;

    @ViewInject(R.id.week5)
    private TextView week5;

    /**
     * Distinct weeks present in musicPackets, in ascending order. They feed changeLeft and the
     * week popup.
     */
    private List<Integer> weeks = new ArrayList<Integer>();

    /**
     * Holds the "weekNum" extra of the starting intent, or -1 when the extra is absent.
     */
    private int nowWeek = 0;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Starts the load chain. The records request's onFinish calls getMusicPacket, so the list
        // is filled only after the records step has ended.
        getUserRecords();
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        top_title.setText("下载");
        // Progress dialog that bcCallback dismisses when a payment result arrives.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("启动第三方支付，请稍候...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);

        // The loading overlay stays visible until getMusicPacket's onFinish hides it.
        loading_layout.setVisibility(View.VISIBLE);
        // Pull-to-refresh and load-more are switched off. The list is refreshed only through the
        // getUserRecords chain.
        user_list.setPullRefreshEnable(false);
        user_list.setPullLoadEnable(false);
        nowWeek = getIntent().getIntExtra("weekNum", -1);
        myAdapter = new DownLoadAdapter();
        top_right.setText("歌单");
        top_right.setVisibility(View.VISIBLE);
        top_right.setBackgroundResource(R.drawable.music_down_list_right);
        BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID"); // 初始化微信支付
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

    @OnClick({ R.id.top_back, R.id.top_right, R.id.select_week })
    public void onclick(View v) {
        switch (v.getId()) {
        case R.id.top_back:
            finish();
            break;

        case R.id.top_right:
            Utils.ToIntent(getContext(), UserSongMenuListActivity.class);

            break;
        case R.id.select_week:
            // Opens a week popup anchored to top_lin. Its map callback carries the chosen week
            // under "position".
            PopupSelectWeek.showProgressDialog(this, new CustomCallBcak() {

                @Override
                public void customCallBack() {

                }

                @Override
                public void customCallBack(Map<String, Object> map) {
                    PopupSelectWeek.hideProgressDialog();
                    Log.v("download", map.get("position").toString());
                    // Only weeks that exist in the loaded packets react: the strip is redrawn and
                    // the list jumps to that week. The inner loop calls setSelection on every
                    // match, so with packets of week 12 at rows 3 and 4 the last call lands on row
                    // 4.
                    for (Integer week : weeks) {
                        if (week.toString().equals(map.get("position").toString())) {
                            changeLeft(week.toString());
                            for (int i = 0; i < musicPackets.size(); i++) {
                                if (week.toString().equals("" + musicPackets.get(i).getInWeek())) {
                                    user_list.setSelection(i);
                                }
                            }
                            break;
                        }

                    }
                }
            }, top_lin);
            break;
        }
    }

    /**
     * Adapter over musicPackets. A row shows a buy button, or, for a packet marked downloaded, a
     * progress bar fed by that packet's download tasks.
     */
    class DownLoadAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return musicPackets.size();
        }

        @Override
        public Object getItem(int position) {
            return musicPackets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadItemViewHolder holder = null;
            // Rows are recycled through the view tag. Both branches below must therefore reset the
            // visibility of down_success, down_now and progressBar and the holder's download
            // binding, or a reused row would keep the previous packet's state.
            if (convertView == null) {
                convertView = View.inflate(MusicDownloadListActivity.this, R.layout.item_download_music, null);
                holder = new DownloadItemViewHolder();
                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
            } else {
                holder = (DownloadItemViewHolder) convertView.getTag();
            }

            // getDowload() == 1 is set by getMusicPacket for packets found in userVipRecords.
            if (musicPackets.get(position).getDowload() == 1) {
                holder.down_success.setVisibility(View.GONE);
                holder.down_now.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                DownloadInfo downloadInfo = null;

                // 收集属于当前音乐包的全部下载任务，优先取正在下载的一项
                List<DownloadInfo> lists = new ArrayList<DownloadInfo>();
                // Each task stores a Music as JSON in its message, with a MusicPacket that holds
                // only the id (see cacheVideo). That id is how a task is matched back to its
                // packet.
                for (int j = 0; j < downloadManager.downloadInfoList.size(); j++) {
                    Music music = JSONObject.parseObject(downloadManager.downloadInfoList.get(j).getMessage(), Music.class);
                    if (music.getMusicPacket().getMusicPacketId() == musicPackets.get(position).getMusicPacketId()) {
                        HttpHandler.State state = downloadManager.getDownloadInfo(j).getState();

                        // If several tasks of the packet are loading, the last one found is the
                        // one the row follows.
                        if (state == HttpHandler.State.LOADING) {
                            downloadInfo = downloadManager.getDownloadInfo(j);
                        }
                        lists.add(downloadManager.getDownloadInfo(j));
                    }
                }
                // Any exception while binding is only printed, which leaves the row in its
                // progress layout.
                try {

                    holder.downloadInfos = lists;
                    for (int i = 0; i < holder.downloadInfos.size(); i++) {
                        HttpHandler.State state = holder.downloadInfos.get(i).getState();
                        Log.v("down_stata", position + state.toString());
                        switch (state) {
                        case FAILURE:
                        case LOADING:
                        case WAITING:
                            // Tasks that have failed, are loading or are waiting go back to
                            // resumeDownload with a fresh callback every time the row is drawn.
                            // Tasks in other states are left alone.
                            downloadManager.resumeDownload(holder.downloadInfos.get(i), new DownloadRequestCallBack());
                            break;

                        }
                    }
                    // When no task is loading, the row follows the first matching task.
                    if (downloadInfo == null && holder.downloadInfos.size() > 0) {
                        downloadInfo = holder.downloadInfos.get(0);
                    }
                    holder.downloadInfo = downloadInfo;

                    holder.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 复用的行不再跟随上一个音乐包的下载
                if (holder.downloadInfo != null && holder.downloadInfo.getHandler() != null) {
                    holder.downloadInfo.getHandler().getRequestCallBack().setUserTag(null);
                }
                // Clearing the binding also keeps the callback hookup block further down from
                // attaching this row to any download.
                holder.downloadInfo = null;
                holder.down_success.setVisibility(View.GONE);
                holder.down_now.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
            // The cover image is sized to a seventh of the width Utils.getWidth reports, on both
            // sides. For example, a width of 980 gives a 140 by 140 image.
            Utils.changeViewWidthAndHeight(1, holder.week_img, Utils.getWidth(MusicDownloadListActivity.this) / 7, Utils.getWidth(MusicDownloadListActivity.this) / 7);
            String imageUrl = "";
            try {
                if (musicPackets.get(position).getPictures() != null) {
                    // Sorts the packet's musics in place by the string form of musicId, so ids
                    // compare as text and 10 sorts before 9. cacheVideo walks this same list, so
                    // once a row has been drawn this is the order in which its downloads are
                    // queued.
                    Collections.sort(musicPackets.get(position).getMusics(), new Comparator<Music>() {

                        @Override
                        public int compare(Music lhs, Music rhs) {
                            return lhs.getMusicId().toString().compareTo(rhs.getMusicId().toString());
                        }
                    });
                    // If the pictures list is empty, this call throws and the exception is caught,
                    // so imageUrl keeps its initial value.
                    imageUrl = musicPackets.get(position).getPictures().get(0).getPictureUrl();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.ImageLoadler(holder.week_img, Web.imageUrl + imageUrl, Utils.getDisplayImageOptions());

            holder.week_title.setText(musicPackets.get(position).getMusicPacketName());
            holder.week_name.setText("" + musicPackets.get(position).getInWeek());
            holder.week_message.setText(musicPackets.get(position).getMessage());
            holder.pinlv.setText("1200-2000hz");
            holder.shijian.setText("");
            holder.jiage.setText("免费，送给伟大的妈妈");
            // Both buttons take the same path: remember the row in nowPay, set the amount, show
            // the progress dialog and call payCallback directly.
            holder.down_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nowPay = position;
                    amuont = "￥" + 0.00;
                    LoadingProgress.showProgressDialog(getContext(), "处理中");
                    payCallback();
                }
            });
            holder.down_now.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // down_now refuses to start when Utils.getCurrentNetType reports the text
                    // "null". down_all has no such check.
                    if (Utils.getCurrentNetType(MusicDownloadListActivity.this).equals("null")) {
                        Utils.Toast(MusicDownloadListActivity.this, "网络状态异常");
                        return;
                    } else {
                        nowPay = position;
                        amuont = "￥" + 0.00;
                        LoadingProgress.showProgressDialog(getContext(), "处理中");
                        payCallback();
                    }
                }
            });
            // Hooks this row to live download events. The manager's wrapper callback gets a
            // DownloadRequestCallBack as its inner callback if it has none. The holder is stored
            // as the callback's user tag behind a WeakReference, so a recycled or discarded row is
            // not kept alive by the download.
            if (holder.downloadInfo != null) {
                HttpHandler<File> handler = holder.downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack<File> calBack = handler.getRequestCallBack();
                    if (calBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calBack;
                        if (managerCallBack.getBaseCallBack() == null) {
                            managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                        }
                    }
                    calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
                }
            }
            return convertView;
        }

        /**
         * View holder filled by xUtils injection. downloadInfo is the task the row follows, and
         * downloadInfos holds every task of the row's packet.
         */
        public class DownloadItemViewHolder {

            @ViewInject(R.id.week_img)
            private RoundImageView week_img;

            @ViewInject(R.id.week_title)
            private TextView week_title;
            @ViewInject(R.id.week_name)
            private TextView week_name;

            @ViewInject(R.id.week_message)
            private TextView week_message;

            @ViewInject(R.id.pinlv)
            private TextView pinlv;

            @ViewInject(R.id.shijian)
            private TextView shijian;

            @ViewInject(R.id.jiage)
            private TextView jiage;

            @ViewInject(R.id.down_all)
            private TextView down_all;
            @ViewInject(R.id.down_now)
            private TextView down_now;
            @ViewInject(com.dylan.uiparts.R.id.progressBar)
            private MyProgress progressBar;
            @ViewInject(R.id.down_success)
            private TextView down_success;

            private DownloadInfo downloadInfo;
            private List<DownloadInfo> downloadInfos;

            /**
             * Redraws the row from downloadInfo and downloadInfos. Both must be set before this is
             * called, as getView does directly and DownloadRequestCallBack does through the weak
             * reference.
             */
            public void refresh() {

                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                // When the followed task has succeeded, the success mark replaces the bar. The
                // file-length branch below can still override this.
                case SUCCESS:
                    down_success.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        HttpHandler.State state2 = downloadInfo.getState();
                        if (state2 != HttpHandler.State.SUCCESS) {
                            myAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    break;
                default:
                    break;
                }
                // Progress is summed over the whole packet, not only over the followed task. The
                // sum is taken only once the followed task knows its length; otherwise the bar is
                // reset to 0.
                if (downloadInfo.getFileLength() > 0) {
                    Log.v("downloadListActivity", "更新");
                    progressBar.setVisibility(View.VISIBLE);
                    // 汇总整个音乐包的下载进度
                    long p = 0;
                    long all = 0;
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        p = p + downloadInfos.get(i).getProgress();
                        all = all + downloadInfos.get(i).getFileLength();
                    }
                    // Example: tasks at 3 of 4 MB and 1 of 1 MB give p = 4 MB and all = 5 MB, so 4
                    // * 100 / 5 = 80 and the bar shows 80 with the success mark hidden.
                    // Multiplying before dividing keeps precision in long arithmetic before the
                    // cast to int.
                    progressBar.setProgress((int) (p * 100 / all));
                    if (progressBar.getProgress() < 100) {
                        down_success.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                    } else {
                        down_success.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                    }
                    if (p == all) {
                        down_success.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setProgress(0);
                }

            }
        }

        /**
         * Inner callback set on the manager's wrapper callback. Every download event only redraws
         * the row whose holder is found in the user tag.
         */
        private class DownloadRequestCallBack extends RequestCallBack<File> {

            @SuppressWarnings("unchecked")
            private void refreshListItem() {
                // A null tag means no row currently follows this task, because getView clears the
                // tag when it reuses a row for an unclaimed packet.
                if (userTag == null) {
                    return;
                }
                WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
                // The holder may already have been collected, in which case the event is dropped.
                DownloadItemViewHolder holder = tag.get();
                if (holder != null) {
                    holder.refresh();
                }
            }

            @Override
            public void onStart() {
                refreshListItem();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                refreshListItem();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                refreshListItem();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                refreshListItem();
            }

            @Override
            public void onCancelled() {
                refreshListItem();
            }
        }

    }

    /**
     * When scrolling stops, the packet at the first visible position sets now_week and the week
     * strip. It indexes musicPackets directly with that position, so list positions must match
     * packet positions.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
        case SCROLL_STATE_IDLE:

            Log.v("getFirstVisiblePosition", user_list.getFirstVisiblePosition() + "-----");
            now_week.setText("" + musicPackets.get(user_list.getFirstVisiblePosition()).getInWeek());
            changeLeft("" + musicPackets.get(user_list.getFirstVisiblePosition()).getInWeek());
            break;

        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 获取第 1 到 40 周的音乐包
     */
    public void getMusicPacket() {
        // Builds the week filter as a parenthesised comma list, "(1,2,3,...,40)". The first
        // element is written without a leading comma.
        String week = "(";
        long nowWeek = Long.parseLong(Utils.getUser().getPregnantDay()) / 7;
        for (long i = 1; i <= 40; i++) {
            if (i == 1) {
                week = week + i;
            } else {
                week = week + "," + i;
            }
        }
        week = week + ")";
        // Utils.verify checks the response, and its one-argument callBack receives the JSON that
        // is parsed into packets.
        SendRequest.getMusicByWeeks(this, week, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {

                Utils.verify(MusicDownloadListActivity.this.getContext(), map, new BaseVerifyCallBack() {
                    String paddedWeek = "";

                    @Override
                    public void callBack() {

                    }

                    @Override
                    public void callBack(String string) {
                        // Replaces the list outright. The adapter reads the field, so the rows
                        // follow the new list once the adapter is attached below.
                        musicPackets = JSONArray.parseArray(string, MusicPacket.class);
                        // Packets are ordered by getInWeek ascending; for example, weeks 12, 3 and
                        // 20 become 3, 12 and 20.
                        Collections.sort(musicPackets, new Comparator<MusicPacket>() {

                            @Override
                            public int compare(MusicPacket lhs, MusicPacket rhs) {
                                if (lhs.getInWeek() < 10) {
                                    paddedWeek = "0" + lhs.getInWeek();
                                } else {
                                    paddedWeek = lhs.getInWeek().toString();
                                }
                                if (rhs.getInWeek() < 10) {
                                    paddedWeek = "0" + rhs.getInWeek();
                                } else {
                                    paddedWeek = rhs.getInWeek().toString();
                                }
                                return Integer.valueOf(lhs.getInWeek()) - Integer.valueOf(rhs.getInWeek());
                            }
                        });

                        // 已购买的音乐包标记为已下载
                        if (userVipRecords != null && userVipRecords.size() > 0) {
                            // Marks purchased packets. For each packet, the first record with the
                            // same packet id sets the downloaded flag and ends the inner scan.
                            for (int i = 0; i < musicPackets.size(); i++) {
                                for (int j = 0; j < userVipRecords.size(); j++) {
                                    if (userVipRecords.get(j).getMusicPacket().getMusicPacketId() == musicPackets.get(i).getMusicPacketId()) {
                                        musicPackets.get(i).setDowload(1);
                                        break;
                                    }
                                }
                            }
                        }

                        // Collects distinct weeks through a set of strings, then parses and sorts
                        // them. For example, packets in weeks 4, 4 and 8 give weeks [4, 8].
                        // HashSet iteration order is not defined, which is why the sort is needed.
                        Set<String> weekSets = new HashSet<String>();
                        for (int i = 0; i < musicPackets.size(); i++) {
                            weekSets.add(musicPackets.get(i).getInWeek() + "");
                        }
                        weeks.clear();
                        for (String str : weekSets) {
                            weeks.add(Integer.parseInt(str));
                        }
                        Collections.sort(weeks, new Comparator<Integer>() {

                            @Override
                            public int compare(Integer lhs, Integer rhs) {
                                return lhs - rhs;
                            }
                        });
                        Log.v("download", weeks.size() + "");
                        // The scroll listener is attached only after musicPackets has been loaded.
                        user_list.setOnScrollListener(MusicDownloadListActivity.this);
                        if (musicPackets.size() > 0) {
                            now_week.setText(musicPackets.get(0).getInWeek() + "");
                        }
                        // Attaching the adapter, again on every later reload, draws all rows from
                        // the new list.
                        user_list.setAdapter(myAdapter);
                        if (musicPackets.size() > 0) {
                            changeLeft(musicPackets.get(0).getInWeek() + "");
                        }

                    }
                });
            }

            @Override
            public void error(Throwable ex) {
            }

            @Override
            public void onFinish() {
                // Hides the loading overlay once the packet request finishes.
                loading_layout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Fills the five-slot strip: week1 shows the given week, and week2 to week5 show the next four
     * entries of weeks, blank past the end. For example, weeks [4, 8, 12, 16, 20, 24] with "16"
     * give index 3, so the slots read 16, 20, 24, blank, blank. A week missing from the list
     * leaves index at 0, so the slots after the first show weeks[1] to weeks[4].
     */
    private void changeLeft(String nowweek) {
        week1.setText(nowweek);
        int index = 0;

        for (int i = 0; i < weeks.size(); i++) {
            if (weeks.get(i).toString().equals(nowweek)) {
                index = i;
            }
        }
        if (index + 1 < weeks.size()) {
            week2.setText(weeks.get(index + 1).toString());
        } else {
            week2.setText("");
        }
        if (index + 2 < weeks.size()) {
            week3.setText(weeks.get(index + 2).toString());
        } else {
            week3.setText("");
        }
        if (index + 3 < weeks.size()) {
            week4.setText(weeks.get(index + 3).toString());
        } else {
            week4.setText("");
        }
        if (index + 4 < weeks.size()) {
            week5.setText(weeks.get(index + 4).toString());
        } else {
            week5.setText("");
        }
    }

    /**
     * Queues every track of the packet at nowPay with the download manager. Each file goes under
     * com.telmevia.music.view/music/ on external storage, at the path given by the track's first
     * resource URL. This runs only when external storage is mounted; otherwise a toast is shown.
     */
    public void cacheVideo() {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                for (int i = 0; i < musicPackets.get(nowPay).getMusics().size(); i++) {
                    String target = Environment.getExternalStorageDirectory() + "/com.telmevia.music.view/music/"
                            + musicPackets.get(nowPay).getMusics().get(i).getMusicResources().get(0).getResourceUrl();
                    // A track whose resolved target falls outside the music folder, for example
                    // because its resource URL holds "../", is skipped instead of queued.
                    if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "com.telmevia.music.view/music/"), new File(target))) {
                        continue;
                    }
                    Log.v("downloadurl", Web.imageUrl + musicPackets.get(nowPay).getMusics().get(i).getMusicResources().get(0).getResourceUrl());
                    // The Music stored as the task message carries a MusicPacket with only the id
                    // set, which is exactly what getView compares when matching tasks to rows.
                    Music music = musicPackets.get(nowPay).getMusics().get(i);
                    MusicPacket musicPacket = new MusicPacket();
                    musicPacket.setMusicPacketId(musicPackets.get(nowPay).getMusicPacketId());
                    music.setMusicPacket(musicPacket);
                    // The task is queued with the full URL (Web.imageUrl plus the resource path)
                    // and the music JSON as its message.
                    downloadManager.addNewDownload(Web.imageUrl + musicPackets.get(nowPay).getMusics().get(i).getMusicResources().get(0).getResourceUrl(), "", target, true,
                            true,
                            JSONObject.toJSONString(music), null);
                }
                // Reloading the records reruns getMusicPacket, so the claimed packet comes back
                // marked and its row switches to the progress layout. An exception on any track,
                // such as a track without resources, ends the loop before this line.
                getUserRecords();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "获取SD卡失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling such as music2 does not count as inside music.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 支付
     */
    private ProgressDialog loadingDialog;
    /**
     * Payment-result callback, whose result is handled on the UI thread through runOnUiThread.
     * SUCCESS goes on to payCallback, so on this path the server call follows the provider's
     * confirmation. Every other outcome hides the progress dialog and shows a toast.
     */
    BCCallback bcCallback = new BCCallback() {
                // the callback to update payment status

                public void done(BCResult bcResult) {
                    BCPayResult bcPayResult = (BCPayResult) bcResult;
                    loadingDialog.dismiss();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            String result = bcPayResult.getResult();
                            if (result.equals("SUCCESS")) {
                                payCallback();
                            } else if (result.equals("CANCEL")) {
                                LoadingProgress.hideProgressDialog();
                                Toast.makeText(MusicDownloadListActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
                            } else if (result.equals("FAIL")) {
                                LoadingProgress.hideProgressDialog();
                                String errMsg = "支付失败, 原因: " + bcPayResult.getErrCode() + " # " + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();
                                // One specific FAIL combination of error message and detail
                                // replaces the generic text with a fixed explanation.
                                if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET") && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                                    errMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                                }
                                Toast.makeText(MusicDownloadListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                                Log.e("DownloadListActivity", errMsg);

                                // A missing plugin is reported to mHandler with what = 1, which
                                // opens the install prompt.
                                if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 1;
                                    mHandler.sendMessage(msg);
                                }
                            } else if (result.equals("UNKNOWN")) {
                                LoadingProgress.hideProgressDialog();
                                Toast.makeText(MusicDownloadListActivity.this, "订单状态未知", Toast.LENGTH_LONG).show();
                            } else {
                                LoadingProgress.hideProgressDialog();
                                Toast.makeText(MusicDownloadListActivity.this, "invalid return", Toast.LENGTH_LONG).show();
                            }
                            // When a bill id is present, it is logged and the progress dialog is
                            // hidden, in addition to the per-result handling above.
                            if (bcPayResult.getId() != null) {
                                LoadingProgress.hideProgressDialog();
                                Log.w("DownloadListActivity", "bill id retrieved : " + bcPayResult.getId());
                            }
                        }
                    });
                }
            };
    // 提示安装或者升级银联支付控件
    private Handler mHandler = new Handler(new Handler.Callback() {

        // Only what = 1 is handled: it shows a two-button prompt whose buttons both just close it.
        // Returning true marks every message as handled.
        public boolean handleMessage(Message msg) {

            if (msg.what == 1) {
                AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MusicDownloadListActivity.this);
                builder.setTitle("提示");
                builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            return true;
        }
    });

    /**
     * Fetches the user's purchase records into userVipRecords. onFinish then calls getMusicPacket,
     * so every call ends in a full list reload, both at startup and after cacheVideo.
     */
    private void getUserRecords() {
        SendRequest.getUserRecords(this, Utils.getUser().getUserid(), 1, 1, 9999999, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String string) {
                        // The field is replaced with whatever the parse returns, and
                        // getMusicPacket reads it right after this request finishes.
                        userVipRecords = JSONArray.parseArray(string, VipRecord.class);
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
                getMusicPacket();
            }
        });

    }

    /**
     * Sends the same request as getUserRecords, but writes the raw response text to the local
     * VipRecordCache table instead of the field, and no reload follows. The table is kept to one
     * row: the first row found is overwritten, and a row is created only when none exists.
     * Database errors are swallowed.
     */
    private void getUserRecordsCache() {
        SendRequest.getUserRecords(this, Utils.getUser().getUserid(), 1, 1, 9999999, new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String string) {
                        DbUtils dbUtils = DbUtils.create(getApplicationContext());
                        JSONArray.parseArray(string, VipRecord.class);
                        try {
                            List<VipRecordCache> vipRecordCaches = dbUtils.findAll(VipRecordCache.class);
                            if (vipRecordCaches != null && vipRecordCaches.size() > 0) {
                                vipRecordCaches.get(0).setMessage(string);
                                dbUtils.saveOrUpdate(vipRecordCaches.get(0));
                            } else {
                                VipRecordCache vipRecordCache = new VipRecordCache();
                                vipRecordCache.setMessage(string);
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

            @Override
            public void error(Throwable ex) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Reports the claim of the packet at nowPay to the server, with the amount and the user id.
     * Only the no-argument callBack of Utils.verify acts; there the purchase is recorded locally
     * and the downloads start.
     */
    private void payCallback() {
        SendRequest.payCallback(musicPackets.get(nowPay).getMusicPacketId(), amuont, Utils.getUser().getUserid(), new MyIAsynTask() {

            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(MusicDownloadListActivity.this, map, new BaseVerifyCallBack() {

                    @Override
                    public void callBack(String string) {

                    }

                    @Override
                    public void callBack() {

                        // 把新购买的音乐包追加到本地购买记录缓存
                        DbUtils dbUtils = DbUtils.create(getApplicationContext());
                        // Appends a VipRecord holding the packet to the JSON list in the single
                        // cache row, or creates that row with a one-element list; for example, a
                        // cached list of two records becomes three. Database or parse errors are
                        // swallowed, and the downloads still start.
                        try {
                            List<VipRecordCache> vipRecordCaches = dbUtils.findAll(VipRecordCache.class);
                            if (vipRecordCaches != null && vipRecordCaches.size() > 0) {
                                VipRecord vipRecord = new VipRecord();
                                vipRecord.setMusicPacket(musicPackets.get(nowPay));
                                List<VipRecord> list = JSONArray.parseArray(vipRecordCaches.get(0).getMessage(), VipRecord.class);
                                list.add(vipRecord);
                                vipRecordCaches.get(0).setMessage(JSONObject.toJSONString(list));
                                dbUtils.saveOrUpdate(vipRecordCaches.get(0));
                            } else {
                                VipRecord vipRecord = new VipRecord();
                                vipRecord.setMusicPacket(musicPackets.get(nowPay));
                                List<VipRecord> list = new ArrayList<VipRecord>();
                                list.add(vipRecord);
                                VipRecordCache vipRecordCache = new VipRecordCache();
                                vipRecordCache.setMessage(JSONObject.toJSONString(list));
                                dbUtils.save(vipRecordCache);
                            }
                        } catch (Exception e) {
                        }
                        CustomMyDialog.hintDialog(getContext(), "正在下载，请前去我的歌单查看", new CustomCallBcak() {

                            @Override
                            public void customCallBack() {

                            }

                            @Override
                            public void customCallBack(Map<String, Object> map) {

                            }
                        });
                        // getUserRecordsCache later overwrites this row with the server's full
                        // list when its response arrives.
                        getUserRecordsCache();
                        // Queues the tracks and, through getUserRecords, reloads the list so the
                        // row shows progress.
                        cacheVideo();
                    }
                });
            }

            @Override
            public void error(Throwable ex) {
            }

            @Override
            public void onFinish() {
                // Hides the progress dialog shown by the row button, whatever the outcome of the
                // request.
                LoadingProgress.hideProgressDialog();
            }
        });
    }
}
