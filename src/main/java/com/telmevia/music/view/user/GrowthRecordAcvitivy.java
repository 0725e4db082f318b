/*
 * Builds a per-day growth timeline for the signed-in user and shows one day's details in a dialog.
 * onCreate turns the user's join time and starting week into a list of week/day/date rows for the
 * main list. In parallel it fetches the user's music packets and then the user's news posts into
 * shared fields. Tapping a row matches that day's date against those fields and against locally
 * stored records, packs the matches into myrecordList, and opens a dialog whose RecordAdapter
 * renders them. The dialog's share button captures its own layout as a bitmap for ShareDialog.
 */
package com.telmevia.music.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.bean.FetalRecord;
import com.telmevia.music.bean.MusicPacket;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.Picture;
import com.telmevia.music.bean.UserRecourd;
import com.telmevia.music.bean.VipRecord;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.ui.ShareDialog;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

/**
 * Screen listing one row per elapsed day since the user's starting week; xUtils injects the layout
 * and the annotated views in onCreate, so the view fields are null until ViewUtils.inject runs.
 */
@ContentView(R.layout.activity_growth_record)
public class GrowthRecordAcvitivy extends SwipeBackActivity {
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.top_right)
    private TextView top_right;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    /**
     * One map per list row with the keys "week", "day" and "time"; "time" holds a yyyy-MM-dd date
     * that the click handler and getTDrecord use as the lookup key for that day.
     */
    private List<Map<String, String>> weeks = new ArrayList<Map<String, String>>();
    /**
     * Both network requests send page 1 with this page size.
     */
    private int nowpage = 1;
    private int pagesize = 9999999;
    private List<News> userNews = new ArrayList<News>();
    private List<UserRecourd> userRecourds = new ArrayList<UserRecourd>();
    /**
     * Created in onCreate; getTDrecord reads stored UserRecourd rows through it.
     */
    private DbUtils dbUtils;
    /**
     * Request filter for getAllBabeGroupList, the current user id in parentheses; for user id 42
     * it is "(42)".
     */
    private String ids;

    @Override
    protected void onResume() {
        super.onResume();
        // The FlowerCollector resume here and the pause in onPause are called as a pair on every
        // visible lifecycle of the screen.
        FlowerCollector.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    /**
     * Only the back button is bound, and it closes the screen.
     */
    @OnClick({R.id.top_back})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the week/day rows synchronously, while the two network requests fill relist and
     * userNews in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // The overlay stays visible until getAllBabeGroupList reports onFinish, which is only
        // reached after getUserRecords responds.
        loading_layout.setVisibility(View.VISIBLE);
        top_title.setText("成长记录");

        dbUtils = DbUtils.create(this);
        ids = "(" + Utils.getUser().getUserid() + ")";

        // Started before the rows exist; a row tapped before both responses arrive finds relist or
        // userNews still empty and shows no music or news block.
        getUserRecords();

        // inWeek is read as "week:day", the starting week number before the colon and a day count
        // after it.
        String[] userWeek = Utils.getUser().getInWeek().split(":");
        try {
            long nowDay = getJoinTime(Utils.getUser().getJointime());
            // Runs from the starting week up to start plus whole elapsed weeks. Example: inWeek
            // "10:3" and 15 elapsed days give 15/7 = 2, so weeks 10, 11 and 12 are produced.
            for (long i = Long.parseLong(userWeek[0]); i <= nowDay / 7
                    + Long.parseLong(userWeek[0]); i++) {
                // Only the last week is cut short, to the day count after the colon; in the
                // example weeks 10 and 11 get days 1 to 7 and week 12 gets days 1 to 3, for 17
                // rows.
                if (i == nowDay / 7 + Long.parseLong(userWeek[0])) {
                    for (int j = 1; j <= Long.parseLong(userWeek[1]); j++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("week", i + "");
                        map.put("day", j + "");
                        weeks.add(map);
                    }
                } else {
                    for (int j = 1; j <= 7; j++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("week", i + "");
                        map.put("day", j + "");
                        weeks.add(map);
                    }
                }
            }
            // Dates are assigned backwards from today, so the last row is today and row i is (size
            // - i) days earlier; with 17 rows the first row is 16 days before today. The cast to
            // long keeps the millisecond product from overflowing int.
            for (int i = 1; i <= weeks.size(); i++) {
                Date date = new Date();
                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
                weeks.get(i - 1)
                        .put("time",
                                sfd.format(new Date(date.getTime()
                                        - ((long) (weeks.size() - i) * 24 * 60 * 60 * 1000))));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter reads weeks directly, so rows exist only for what the block above added.
        listview.setAdapter(new WeekAdapter());

    }

    /**
     * Whole days between the join timestamp and now, truncated by integer division; a join 36
     * hours ago gives 129600000 / 86400000 = 1. Throws if jointime does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    @SuppressLint("SimpleDateFormat")
    public long getJoinTime(String jointime) throws Exception {
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date jdate = sFormat.parse(jointime);
        Date date;

        date = new Date();

        long nowTime = date.getTime();
        long laTime = jdate.getTime();
        return (nowTime - laTime) / (86400000);

    }

    /**
     * Shows the day dialog. It expects context to be an Activity for the display metrics, and it
     * expects myrecordList to already hold the day's record because the new RecordAdapter reads
     * that field.
     */
    public void hintDialog(Context context, String weekmes, String time,
                           final CustomCallBcak callBcak) {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                context).inflate(R.layout.dialog_record_message, null);
        final Dialog dialog = new Dialog(context, R.style.me_dialog);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The dialog is shown before its window attributes are changed; the size set below then
        // applies to the window that is already showing.
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog is 50 px narrower than the screen and four fifths of its height; on a
        // 1080x1920 display that is 1030x1536.
        p.width = width - 50;
        p.height = height * 4 / 5;
        dialog.getWindow().setAttributes(p);
        // The inflated layout is passed to the dialog window here and the child views are looked
        // up inside it below.
        dialog.getWindow().setContentView(layout);

        TextView now_week = (TextView) Utils.bingView(layout, R.id.now_week);
        TextView date_time = (TextView) Utils.bingView(layout, R.id.date_time);

        now_week.setText(weekmes);
        date_time.setText(time);

        // With the current flow this list holds exactly one row, the record the row click just
        // built.
        final MyListView listview = (MyListView) Utils.bingView(layout, R.id.listview);
        listview.setAdapter(new RecordAdapter());

        layout.findViewById(R.id.guanbi).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
        // Sharing happens on click, after the dialog has been laid out, so the layout has a real
        // size when createViewBitmap draws it.
        layout.findViewById(R.id.to_share).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ShareDialog.hintDialog(GrowthRecordAcvitivy.this,
                                "成长记录",
                                "成长记录", createViewBitmap(layout),
                                "http://www.app.example");
                    }
                });
        // A touch outside the dialog dismisses it, the same as the close button.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Main list of day rows; each row's click gathers that day's data and opens hintDialog.
     */
    class WeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weeks.size();
        }

        @Override
        public Object getItem(int position) {
            return weeks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Standard view holder reuse: a recycled row keeps its injected Holder in the tag, so
            // only new rows are inflated and injected.
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(GrowthRecordAcvitivy.this)
                        .inflate(R.layout.item_growth_record_item, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A new listener is attached on every bind so that it captures the current position,
            // not the position the recycled view was first built for.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replaces the shared list instead of clearing it, so the dialog's adapter
                    // only ever sees this day's single record.
                    myrecordList = new ArrayList<GrowthRecordAcvitivy.ChengZhangRecord>();
                    ChengZhangRecord cRecord = new ChengZhangRecord();
                    // Picks the first packet whose addTime contains the row's date string; relist
                    // is sorted by week id, so on duplicates the lowest id string wins.
                    if (relist != null && relist.size() > 0) {
                        for (MusicPacket mp : relist) {
                            if (mp.getAddTime().contains(weeks.get(position).get("time"))) {
                                cRecord.musicPacket = mp;
                                break;
                            }
                        }
                    }
                    // Same first-match rule for news posts, on the post time.
                    if (userNews != null && userNews.size() > 0) {
                        for (News mp : userNews) {
                            if (mp.getTime().contains(
                                    weeks.get(position).get("time"))) {
                                cRecord.mNews = mp;
                                break;
                            }
                        }
                    }
                    try {
                        // Overwrites the shared userRecourds field with this day's stored records;
                        // the record below keeps a reference to that list.
                        getTDrecord(weeks.get(position).get("time"));
                        // When the query finds nothing, cRecord's list stays null.
                        if (userRecourds != null && userRecourds.size() > 0) {
                            cRecord.userRecourds = userRecourds;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The record is added even when nothing matched, so the dialog still has one
                    // row that shows no blocks.
                    myrecordList.add(cRecord);

                    // The dialog header repeats the row label and date; no callback is passed.
                    hintDialog(
                            GrowthRecordAcvitivy.this,
                            weeks.get(position).get("week")
                                    + "周+"
                                    + weeks.get(position).get("day"), weeks
                                    .get(position).get("time"), null);

                }
            });

            // The row label joins week and day around a fixed separator, for example week 12 day
            // 3.
            holder.week_name.setText(weeks.get(position).get("week") + "周+"
                    + weeks.get(position).get("day"));
            holder.week_time.setText(weeks.get(position).get("time"));

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.week_name)
            private TextView week_name;
            @ViewInject(R.id.week_time)
            private TextView week_time;
        }
    }

    /**
     * Renders myrecordList in the dialog; each record can show a fetal block, a music block and a
     * news block.
     */
    class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myrecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return myrecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GrowthRecordAcvitivy.this)
                        .inflate(R.layout.item_chengzhang_record, null);
                holder = new Holder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // All three blocks are hidden first because a recycled view may still show blocks from
            // another record; each block is shown again only if its field is set.
            holder.bbq_lin.setVisibility(View.GONE);
            holder.yinyue_lin.setVisibility(View.GONE);
            holder.taidong_lin.setVisibility(View.GONE);

            // A null list means getTDrecord found nothing for the day, so the fetal block stays
            // hidden.
            if (myrecordList.get(position).userRecourds != null) {
                holder.taidong_lin.setVisibility(View.VISIBLE);
                List<String> strings = new ArrayList<String>();
                for (UserRecourd ur : myrecordList.get(position).userRecourds) {
                    // Each stored message is JSON parsed into a FetalRecord; a message that fails
                    // to parse throws out of getView.
                    FetalRecord fetalRecord = JSONObject.parseObject(
                            ur.getMessage(), FetalRecord.class);
                    // The template placeholders are filled with a time range and a count. With
                    // times "9", endTime "10" and fenzhong "30" the range reads 9:30-10:30, since
                    // the same minute value follows both hours.
                    String text = Utils.jilHtml
                            .replace("aaaa",
                                    fetalRecord.getTimes() + ":"
                                            + fetalRecord.getFenzhong() + "-"
                                            + fetalRecord.getEndTime() + ":"
                                            + fetalRecord.getFenzhong());
                    text = text.replace("bbbb", fetalRecord.getCounts());
                    strings.add(text);
                }
                Map<String, String> tempMap = new HashMap<String, String>();
                // Entries are concatenated in the query's order between the shared page start and
                // end fragments.
                String html = Utils.htmlSatrt;
                for (int i = 0; i < strings.size(); i++) {
                    html += strings.get(i);
                }
                html += Utils.htmlEnd;
                // The WebView gets the whole page as a string in one call, so each bind replaces
                // whatever the recycled view showed before.
                holder.message.loadData(html, "text/html; charset=UTF-8",
                        null);
            }
            // The music block shows the packet's first picture, its name and its frequency.
            if (myrecordList.get(position).musicPacket != null) {
                holder.yinyue_lin.setVisibility(View.VISIBLE);
                // The cover is a square one seventh of the screen width; 1080 px gives 154 px.
                Utils.changeViewWidthAndHeight(1, holder.music_pa_image,
                        Utils.getWidth(GrowthRecordAcvitivy.this) / 7,
                        Utils.getWidth(GrowthRecordAcvitivy.this) / 7);
                if (myrecordList.get(position).musicPacket.getPictures() != null
                        && myrecordList.get(position).musicPacket.getPictures().size() > 0) {
                    Utils.ImageLoadler(holder.music_pa_image,
                            Web.imageUrl
                                    + myrecordList.get(position).musicPacket.getPictures().get(0)
                                    .getPictureUrl(), Utils.getDisplayImageOptions());
                }
                holder.music_name.setText(myrecordList.get(position).musicPacket
                        .getMusicPacketName());
                // An empty frequency leaves the label blank instead of showing a label with no
                // value.
                if (Utils.isNull(myrecordList.get(position).musicPacket
                        .getFrequency())) {
                    holder.music_pinlv.setText("");
                } else {
                    holder.music_pinlv.setText("频率  "
                            + (Utils.isNull(myrecordList.get(position).musicPacket
                            .getFrequency()) ? "" : myrecordList.get(position).musicPacket
                            .getFrequency()) + "HZ");
                }
            }

            // The news block chooses between a single large image layout and a layout with up to
            // three thumbnails.
            if (myrecordList.get(position).mNews != null) {
                holder.bbq_lin.setVisibility(View.VISIBLE);

                final News obj = myrecordList.get(position).mNews;
                SimpleDateFormat sf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sfd = new SimpleDateFormat("MM月dd");
                // A post whose picture list is null shows the block with neither image layout
                // changed.
                if (obj.getPictures() != null) {
                    // With exactly one picture, a square image one fifth of the screen width is
                    // used; 1080 px gives 216 px.
                    if (obj.getPictures().size() == 1) {

                        Utils.changeViewWidthAndHeight(1,
                                holder.news_imageview0,
                                Utils.getWidth(GrowthRecordAcvitivy.this) / 5,
                                Utils.getWidth(GrowthRecordAcvitivy.this) / 5);
                        holder.bbq_message_one.setText(obj.getNewsContent());
                        Utils.ImageLoadler(holder.news_imageview0,
                                Web.imageAppUrl
                                        + obj.getPictures().get(0)
                                        .getPictureUrl(),
                                Utils.getDisplayImageOptions());
                        holder.lin_tuwen.setVisibility(View.GONE);
                        holder.lin_one_tuwen.setVisibility(View.VISIBLE);

                    } else {
                        // Zero pictures or two or more both take this layout; with zero, all three
                        // thumbnails end up invisible.
                        holder.bbq_message.setText(obj.getNewsContent());
                        holder.lin_tuwen.setVisibility(View.VISIBLE);
                        holder.lin_one_tuwen.setVisibility(View.GONE);

                        // Sorts the post's own list in place by the string form of the picture id,
                        // which orders lexicographically: "10" comes before "9".
                        Collections.sort(obj.getPictures(),
                                new Comparator<Picture>() {
                                    @Override
                                    public int compare(Picture lhs, Picture rhs) {
                                        return lhs.getPictureId().toString()
                                                .compareTo(rhs.getPictureId().toString());
                                    }
                                });

                        // INVISIBLE instead of GONE keeps the empty slots' space, so one or two
                        // thumbnails stay at their slot positions.
                        holder.news_imageview1.setVisibility(View.INVISIBLE);
                        holder.news_imageview2.setVisibility(View.INVISIBLE);
                        holder.news_imageview3.setVisibility(View.INVISIBLE);
                        if (obj.getPictures().size() > 0) {
                            holder.news_imageview1.setVisibility(View.VISIBLE);
                            Utils.ImageLoadler(holder.news_imageview1,
                                    Web.imageAppUrl
                                            + obj.getPictures().get(0)
                                            .getPictureUrl(),
                                    Utils.getDisplayImageOptions());
                        }
                        if (obj.getPictures().size() > 1) {
                            holder.news_imageview2.setVisibility(View.VISIBLE);
                            Utils.ImageLoadler(holder.news_imageview2,
                                    Web.imageAppUrl
                                            + obj.getPictures().get(1)
                                            .getPictureUrl(),
                                    Utils.getDisplayImageOptions());
                        }
                        if (obj.getPictures().size() > 2) {
                            holder.news_imageview3.setVisibility(View.VISIBLE);
                            Utils.ImageLoadler(holder.news_imageview3,
                                    Web.imageAppUrl
                                            + obj.getPictures().get(2)
                                            .getPictureUrl(),
                                    Utils.getDisplayImageOptions());
                        }
                    }
                }
            }

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.taidong_lin)
            private LinearLayout taidong_lin;

            @ViewInject(R.id.yinyue_lin)
            private LinearLayout yinyue_lin;

            @ViewInject(R.id.bbq_lin)
            private LinearLayout bbq_lin;

            @ViewInject(R.id.music_pa_image)
            private RoundImageView music_pa_image;

            @ViewInject(R.id.music_name)
            private TextView music_name;
            @ViewInject(R.id.music_pinlv)
            private TextView music_pinlv;

            @ViewInject(R.id.news_imageview0)
            private AdvancedImageView news_imageview0;

            @ViewInject(R.id.bbq_message_one)
            private TextView bbq_message_one;

            @ViewInject(R.id.bbq_message)
            private TextView bbq_message;
            @ViewInject(R.id.news_imageview1)
            private AdvancedImageView news_imageview1;
            @ViewInject(R.id.news_imageview2)
            private AdvancedImageView news_imageview2;
            @ViewInject(R.id.news_imageview3)
            private AdvancedImageView news_imageview3;
            @ViewInject(R.id.lin_tuwen)
            private LinearLayout lin_tuwen;
            @ViewInject(R.id.lin_one_tuwen)
            private LinearLayout lin_one_tuwen;

            /**
             * Renders the HTML built from the day's fetal records.
             */
            @ViewInject(R.id.message)
            private WebView message;

        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size, 4 bytes per pixel; a
     * 1030x1536 dialog needs about 6.3 MB. A view with zero width or height makes createBitmap
     * throw.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Music packets gathered by getUserRecords; appended to on each response and then sorted, and
     * searched by the row click handler.
     */
    List<MusicPacket> relist = new ArrayList<MusicPacket>();

    /**
     * Second request in the chain, started from getUserRecords; loads the user's news posts used
     * by the row click handler.
     */
    private void getAllBabeGroupList() {
        SendRequest.getAllBabeGroupList(this, nowpage, pagesize, ids,
                new MyIAsynTask() {

                    @Override
                    public void updateUI(Map<String, String> params) {
                        Utils.verify(params, new BaseVerifyCallBack() {

                            @Override
                            public void callBack(String content) {
                                // Replaces userNews with the parsed list, so only the last
                                // response is kept.
                                userNews = JSONArray
                                        .parseArray(content, News.class);
                            }

                            @Override
                            public void callBack() {

                            }

                        });
                    }

                    @Override
                    public void onFinish() {
                        // The only place that hides the loading overlay, whether or not the
                        // request succeeded.
                        loading_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(Throwable error) {
                    }
                });
    }

    /**
     * Reads stored records with state "1" and addTime equal to the given date.
     */
    public void getTDrecord(String tiem) throws Exception {
        // Each call replaces the shared field; the row click handler reads it right after this
        // returns.
        userRecourds = dbUtils.findAll(Selector.from(UserRecourd.class)
                .where("state", "=", "1")
                .and("addTime", "=", tiem));
    }

    /**
     * Holds the record or records the dialog shows; the row click handler replaces it before every
     * hintDialog call.
     */
    private List<ChengZhangRecord> myrecordList = new ArrayList<GrowthRecordAcvitivy.ChengZhangRecord>();

    /**
     * One day's data for the dialog. The fields start as null, and the click handler sets them
     * only when it finds a match, so the dialog shows only the blocks the day has.
     */
    class ChengZhangRecord {
        private MusicPacket musicPacket;
        private News mNews;
        private List<UserRecourd> userRecourds;

    }

    /**
     * First request in the chain; type 3 is sent with the same page values as the news request.
     * Its results feed relist, and its completion starts getAllBabeGroupList.
     */
    public void getUserRecords() {
        SendRequest
                .getUserRecords(this, Utils.getUser().getUserid(), 3, nowpage,
                        pagesize, new MyIAsynTask() {
                            @Override
                            public void updateUI(Map<String, String> params) {
                                Utils.verify(GrowthRecordAcvitivy.this.getContext(), params,
                                        new BaseVerifyCallBack() {

                                            @Override
                                            public void callBack(String content) {
                                                List<VipRecord> vipRecords = JSONArray
                                                        .parseArray(content,
                                                                VipRecord.class);
                                                // Each VIP record contributes its music packet, so
                                                // relist grows by one per record for every response
                                                // received.
                                                for (VipRecord v : vipRecords) {
                                                    relist.add(v.getMusicPacket());
                                                }

                                                try {
                                                    // Sorts by the string form of the weeks id,
                                                    // lexicographically; a packet with no weeks throws,
                                                    // which the catch below absorbs, leaving relist in
                                                    // the order reached so far.
                                                    Collections
                                                            .sort(relist,
                                                                    new Comparator<MusicPacket>() {
                                                                        @Override
                                                                        public int compare(
                                                                                MusicPacket lhs,
                                                                                MusicPacket rhs) {
                                                                            return lhs
                                                                                    .getWeeks()
                                                                                    .getWeeksid()
                                                                                    .toString()
                                                                                    .compareTo(rhs.getWeeks().getWeeksid().toString());
                                                                        }
                                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void callBack() {
                                                // The no-argument verify callback also starts the
                                                // news request.
                                                getAllBabeGroupList();

                                            }

                                        });
                            }

                            @Override
                            public void onFinish() {
                                // onFinish starts the news request as well, so the news load and
                                // the overlay hide do not depend on which verify callback ran.
                                getAllBabeGroupList();
                            }

                            @Override
                            public void error(Throwable error) {
                            }
                        });

    }

}
