/*
 * Shows one user's posts in a paged pull-to-refresh list, with that user's name and avatar in a
 * header row above the posts. onCreate gets the user in one of two ways: from separate "userid",
 * "nickname" and "userimage" extras when the "message" extra equals "Collect", or otherwise from a
 * UserTable parsed from the JSON in "message". It then sets ids to the filter string sent with
 * each feed request. getAllBabeGroupList asks for page nowpage of size pagesize and appends the
 * result to BabeCircleAdapter's list; pull-down clears the list and restarts at page 1, while
 * pull-up advances the page. Each row shows a date, text, up to nine pictures and its comments
 * through CommentAdapter, and a posted comment is appended to that row locally once the server
 * accepts it.
 */
package com.telmevia.music.view.user;

import android.content.Intent;
import android.os.Bundle;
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
import com.telmevia.music.bean.Comment;
import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.NewsCache;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.PopupAddComment;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.ui.ShareDialog;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_babe_circle)
public class OneUserBabeCircleActivity extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Owns the one list that all loaded pages accumulate in; the refresh and comment code change
	 * that list directly through getList.
	 */
	private BabeCircleAdapter babeCircleAdapter;
	@ViewInject(R.id.top_lin)
	private LinearLayout top_lin;

	@ViewInject(R.id.listview)
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Local database handle used by the two per-row buttons to record NewsCache rows.
	 */
	private DbUtils dbUtils;
	/**
	 * Inner ListView of the pull-to-refresh widget; it stays null until onCreate assigns it after
	 * the header is inflated.
	 */
	private ListView listview;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_title)
	private TextView top_title;

	/**
	 * Filled only by getFriendsByState, whose friend ids are added to ids.
	 */
	private List<FriendsBean> friendsBeans = new ArrayList<>();
	/**
	 * Filter sent with each feed request, built as the user id in parentheses, for example user 42
	 * gives "(42)".
	 */
	private String ids;
	/**
	 * One-based page number: pull-up increments it, a failed page above 1 decrements it, and
	 * pull-down resets it to 1.
	 */
	private int nowpage = 1;
	private int pagesize = 20;
	private TextView  user_name;
	private RoundImageView user_image;
	private RoundImageView user_image_back;
	/**
	 * Set only in the non-"Collect" branch of onCreate; in the "Collect" branch it stays null.
	 */
	private UserTable userTable;
	private String nickName;
	private String userImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected view such as top_title is touched, or those fields are
		// still null.
		ViewUtils.inject(this);
		dbUtils = DbUtils.create(this);
		top_title.setText("我秀");
		String intentStr =  getIntent().getStringExtra("message");
		 // With "Collect", the user comes from three separate extras; any other value of "message"
		 // is parsed as the JSON of a UserTable.
		 if(!Utils.isNull(intentStr)&&intentStr.equals("Collect")){
			 ids="("+getIntent().getStringExtra("userid")+")";
			 nickName = getIntent().getStringExtra("nickname");
			 userImage = getIntent().getStringExtra("userimage");
		 }else{
			 userTable = JSONObject.parseObject(getIntent().getStringExtra("message"), UserTable.class);
			 ids ="("+userTable.getUserid()+")";
			 // The header falls back to the phone number when the user has no nickname.
			 if(!Utils.isNull(userTable.getNickname())){
				 nickName  = userTable.getNickname();
			 }else{
				 nickName  = userTable.getPhone();
			 }
			 userImage = userTable.getUserimage();
		 }
		// Inflated without attaching it to a parent, so it can be added to the list as a header
		// view.
		View headView = getLayoutInflater().inflate(R.layout.activity_babe_circle_head, listview,false);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);
		listview=pullToRefreshListView.getRefreshableView();
		// The header is added before setAdapter is called further down; on older Android versions
		// ListView does not accept addHeaderView after an adapter is set.
		listview.addHeaderView(headView);
	    user_name = (TextView) headView.findViewById(R.id.user_name);
		user_image = (RoundImageView) headView.findViewById(R.id.user_image);
		 user_image_back = (RoundImageView) headView.findViewById(R.id.user_image_back);
		user_name.setText(nickName);
		 // A value containing "http" is used as a full URL; any other value is taken as a path and
		 // prefixed with Web.imageAppUrl. The avatar is a quarter of the screen width and its
		 // backing ring 10 pixels larger, so a 1080-pixel-wide screen gives 270 and 280.
		 if(!Utils.isNull(userImage)){
			 if(userImage.contains("http")){
				 Utils.changeViewWidthAndHeight(3, user_image,Utils.getWidth(this)/4, Utils.getWidth(this)/4);
				 Utils.ImageLoadler(user_image, userImage,Utils.getDisplayImageOptions());
				 Utils.changeViewWidthAndHeight(3, user_image_back,Utils.getWidth(this)/4+10, Utils.getWidth(this)/4+10);
			 }else{
				 Utils.changeViewWidthAndHeight(3, user_image,Utils.getWidth(this)/4, Utils.getWidth(this)/4);
				 Utils.ImageLoadler(user_image, Web.imageAppUrl+userImage,Utils.getDisplayImageOptions());
				 Utils.changeViewWidthAndHeight(3, user_image_back,Utils.getWidth(this)/4+10, Utils.getWidth(this)/4+10);
			 }
		 }
		// The right-hand title button is shown with an icon and opens AddBabeCircleActivity
		// through onCLick.
		top_right.setVisibility(View.VISIBLE);
		Utils.chanegeDrawableRight(this, R.drawable.music_babe_add_bbq, top_right);
		babeCircleAdapter=new BabeCircleAdapter();
		listview.setAdapter(babeCircleAdapter);
		// First load, with nowpage at 1 and ids holding just this user.
		getAllBabeGroupList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("BabeCircleActivity", "onResume");
		// FlowerCollector's onResume and onPause calls are kept in pairs with the activity
		// lifecycle.
		FlowerCollector.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		FlowerCollector.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	/**
	 * Bound to both title buttons by the ViewUtils.inject call in onCreate.
	 */
	@OnClick({R.id.top_back,R.id.top_right})
	public void onCLick(View v){
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
			case R.id.top_right:
				Utils.ToIntent(this, AddBabeCircleActivity.class);
				break;
			default:
				break;
		}
	}
	/**
	 * Asks for every friend with state "(2)" for the logged-in user in one large page of 999999
	 * entries. Each friend's id is added after a comma, the string is wrapped in parentheses
	 * again, and the feed is reloaded with the current nowpage.
	 */
	private void getFriendsByState() {
		SendRequest.getFriendsByState(this, 1, 999999, "(2)",Utils.getUser().getUserid(), new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(OneUserBabeCircleActivity.this, map, new BaseVerifyCallBack() {
					@Override
					public void callBack(String string) {
						// Replaces any earlier friend list, not merging with it.
						friendsBeans = JSONArray.parseArray(string,FriendsBean.class);
						for(int i = 0;i<friendsBeans.size();i++){
							ids +=","+ friendsBeans.get(i).getFriends().getFriendsUserId();
						}
						ids = "("+ids+")";
						getAllBabeGroupList();
					}


					@Override
					public void callBack() {
					}
				});
			}
			@Override
			public void onFinish() {
			}

			@Override
			public void error(Throwable error) {
			}
		});
	}
	private void getAllBabeGroupList(){
		SendRequest.getAllBabeGroupList(this,nowpage,pagesize,ids, new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				// A page that failed is asked for again by the next pull-up.
				if(!Utils.success(map)&&nowpage>1){
					nowpage--;
				}
				// The one-argument callBack gets the data string. The page parsed from it is
				// appended through setList and does not replace what is shown, so pages pile up in
				// order.
				Utils.verify(OneUserBabeCircleActivity.this, map, new BaseVerifyCallBack() {
					@Override
					public void callBack(String string) {
						List<News> list=JSONArray.parseArray(string, News.class);
						babeCircleAdapter.setList(list);
					}
					@Override
					public void callBack() {}
				});
			}
			@Override  
			public void onFinish() {
				// Stops the pull indicator; without onRefreshComplete the header or footer would
				// keep spinning after the request ends.
				babeCircleAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void error(Throwable error) {
			}
		});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared before the page is reset. The reload then starts from an empty list
		// instead of adding page 1 after what is already shown; the list view is told at once.
		babeCircleAdapter.getList().clear();
		babeCircleAdapter.notifyDataSetChanged();
		nowpage=1;
		getAllBabeGroupList();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; if that page fails, updateUI steps nowpage back
		// so the same page is asked for again.
		nowpage++;
		getAllBabeGroupList();
	}
	//提交评论
	private void addComment(final Comment comment,final int postion){
		// The comment is sent as JSON; on success the no-argument callBack updates the row locally
		// without reloading the feed.
		SendRequest.addComment(JSONObject.toJSONString(comment), new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(getContext(), map, new BaseVerifyCallBack() {
					@Override
					public void callBack(String string) {
					}
					@Override
					public void callBack() {
						Utils.Toast(getContext(), "评论成功");
						// The comment built by the row's comment button carries only a user id.
						// Setting the full current user here gives CommentAdapter a nickname or
						// phone to show.
						comment.setUserTable(Utils.getUser());
						// Adds to the row's existing comment list when it has entries; otherwise a
						// new one-item list is attached to the post at that position.
						if(babeCircleAdapter.getList().get(postion).getComments()!=null&&babeCircleAdapter.getList().get(postion).getComments().size()>0){
							babeCircleAdapter.getList().get(postion).getComments().add(comment);
						}else{
							List<Comment> comments = new ArrayList<>();
							comments.add(comment);
							babeCircleAdapter.getList().get(postion).setComments(comments);
						}
						babeCircleAdapter.notifyDataSetChanged();
					}
				});
			}
			@Override
			public void onFinish() {
			}

			@Override
			public void error(Throwable error) {
			}
		});
	}
	/**
	 * Adapter over the accumulated posts; every row uses the single-user layout of
	 * item_babe_circle_mine.
	 */
	class BabeCircleAdapter extends BaseAdapter{
		private List<News> list=new ArrayList<>();
		/**
		 * Adds to the current list instead of replacing it and then refreshes the list view.
		 */
		public void setList(List<News> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		/**
		 * Returns the live list, not a copy, so clear and add calls made by callers change what
		 * the adapter shows.
		 */
		public List<News> getList() {
			return list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int posi, View view, ViewGroup arg2) {
			final Holder holder;
			// A recycled row keeps its Holder in the view tag, so every field set below must be
			// reset on each bind or old data shows through.
			if(view==null){
				view = LayoutInflater.from(OneUserBabeCircleActivity.this).inflate(R.layout.item_babe_circle_mine,null);
				holder = new Holder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();
			}
			final News obj = list.get(posi);
			// This screen always uses the single-user block of the row and hides the multi-user
			// block.
			holder.user_m_lin.setVisibility(View.GONE);
			holder.user_one_lin.setVisibility(View.VISIBLE);
			// The post time is parsed with the full pattern; the year part goes to one label and
			// month-day to the other. If parsing fails the error is printed and both labels keep
			// the text from the recycled row.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				SimpleDateFormat sdfYue = new SimpleDateFormat("MM-dd");
				SimpleDateFormat sdfNian = new SimpleDateFormat("yyyy");
				holder.one_user_nian.setText(sdfNian.format(sdf.parse(obj.getTime())));
				holder.one_user_yue.setText(sdfYue.format(sdf.parse(obj.getTime())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.bbq_message.setText(obj.getNewsContent());
			// All three picture rows are hidden and all nine images cleared first, so a recycled
			// row never keeps pictures from another post.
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
			// A null picture list counts as zero pictures.
			int counts = obj.getPictures()!=null ? obj.getPictures().size() : 0;
			Log.e("BabeCircleAdapter", counts+ "-------------"+posi);
			// Pictures are shown only if the first one has a URL. Row one shows images 1 to 3, row
			// two appears at index 3 and row three at index 6, so 5 pictures show rows one and two
			// with the sixth image left empty. Pictures after the ninth are ignored.
			if(counts>0&&!Utils.isNull(obj.getPictures().get(0).getPictureUrl())){
				//					显示一行图片
				holder.item_babe_circle_ll_first.setVisibility(View.VISIBLE);
				for(int i = 0;i<counts;i++){
					if(i==0){
						Utils.ImageLoadler(holder.news_imageview1,Web.imageAppUrl+obj.getPictures().get(0).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==1){
						Utils.ImageLoadler(holder.news_imageview2,Web.imageAppUrl+obj.getPictures().get(1).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==2){
						Utils.ImageLoadler(holder.news_imageview3,Web.imageAppUrl+obj.getPictures().get(2).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==3){
						holder.item_babe_circle_ll_second.setVisibility(View.VISIBLE);
						Utils.ImageLoadler(holder.news_imageview4,Web.imageAppUrl+obj.getPictures().get(3).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==4){
						Utils.ImageLoadler(holder.news_imageview5,Web.imageAppUrl+obj.getPictures().get(4).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==5){
						Utils.ImageLoadler(holder.news_imageview6,Web.imageAppUrl+obj.getPictures().get(5).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==6){
						holder.item_babe_circle_ll_third.setVisibility(View.VISIBLE);
						Utils.ImageLoadler(holder.news_imageview7,Web.imageAppUrl+obj.getPictures().get(6).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==7){
						Utils.ImageLoadler(holder.news_imageview8,Web.imageAppUrl+obj.getPictures().get(7).getPictureUrl(),Utils.getDisplayImageOptions());
					}
					if(i==8){
						Utils.ImageLoadler(holder.news_imageview9,Web.imageAppUrl+obj.getPictures().get(8).getPictureUrl(),Utils.getDisplayImageOptions());
					}
				}
			}
			// These controls are made INVISIBLE, not GONE, so they keep their space in the layout;
			// their click listeners are still set below.
			holder.item_share.setVisibility(View.INVISIBLE);
			holder.item_collect.setVisibility(View.INVISIBLE);
			holder.item_comment.setVisibility(View.INVISIBLE);
			holder.time.setVisibility(View.INVISIBLE);
			holder.user_image_item.setVisibility(View.INVISIBLE);
			// The comment block shows only for a non-empty comment list, and each bind builds a
			// new CommentAdapter over that post's own list.
			if(obj.getComments()!=null&&obj.getComments().size()>0){
				holder.lin_comment.setVisibility(View.VISIBLE);
				holder.comment_list.setVisibility(View.VISIBLE);
				holder.comment_list.setAdapter(new CommentAdapter(obj.getComments()));
			}else{
				holder.lin_comment.setVisibility(View.GONE);
				holder.comment_list.setVisibility(View.GONE);
			}
			// Opens this same activity for the post's author by passing the author's UserTable as
			// JSON in "message", the non-"Collect" path of onCreate.
			holder.user_m_lin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(OneUserBabeCircleActivity.this, OneUserBabeCircleActivity.class);
					intent.putExtra("message", JSONObject.toJSONString(obj.getUserTable()));
					startActivity(intent);
				}
			});
			// The share title is the author's nickname or phone, with a fixed text when the post
			// has none. The image follows the same full-URL-or-prefix rule as the header, and the
			// link is Web.share_bbq_url plus the post id.
			holder.item_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String title;
					if(Utils.isNull(obj.getUserTable().getNickname())){
						title=obj.getUserTable().getPhone();
					}else{
						title=obj.getUserTable().getNickname();
					}
					String message;
					if(Utils.isNull(obj.getNewsContent())){
						message="暂无内容";
					}else{
						message=obj.getNewsContent();
					}
					String url;
					if(Utils.isNull(obj.getUserTable().getUserimage())){
						url="http://zhushou.360.cn/detail/index/soft_id/3470895?recrefer=SE_D_%E5%AE%9D%E8%B4%9D%E8%83%8E%E6%95%99";
					}else{//加了http说明已经是全路径了 不用加了
						if(obj.getUserTable().getUserimage().contains("http")){
							url=obj.getUserTable().getUserimage();
						}else{
							url=Web.imageAppUrl+obj.getUserTable().getUserimage();
						}
					}
					ShareDialog.hintDialog(OneUserBabeCircleActivity.this,title,message,url,Web.share_bbq_url+obj.getNewsid());
				}
			});
			// The popup returns the typed text under the key "conent". The new Comment holds only
			// the post id, the current user id, the current time and that text, and posi tells
			// addComment which row to update.
			holder.item_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PopupAddComment.showProgressDialog(getContext(),new CustomCallBcak() {
						@Override
						public void customCallBack(Map<String, Object> map) {
							Comment comment = new Comment();
							UserTable userTable = new UserTable();
							News news = new News();
							news.setNewsid(obj.getNewsid());
							comment.setNews(news);
							userTable.setUserid(Utils.getUser().getUserid());
							comment.setUserTable(userTable);
							comment.setAddTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
							comment.setCommentContent(map.get("conent").toString());
							Utils.Toast(getContext(), "评论中……");
							addComment(comment,posi);
						}
						@Override
						public void customCallBack() {
						}
					}, top_lin);
				}
			});
			// Saves a NewsCache row with state 1 for this post unless one with the same post id
			// and state 1 already exists. A failing query or save is caught and nothing is shown.
			holder.item_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						List<News> caches = dbUtils.findAll(Selector.from(NewsCache.class).where("newsid", "=", obj.getNewsid()).and("state", "=", 1));
						if(caches!=null&&caches.size()>0){
							Utils.Toast(getContext(), "已收藏");
						}else{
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
			// Works like the button above but with state 2, so both kinds of record share the
			// NewsCache table and are told apart by state.
			holder.item_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						List<News> caches = dbUtils.findAll(Selector.from(NewsCache.class).where("newsid", "=", obj.getNewsid()).and("state", "=", 2));
						if(caches!=null&&caches.size()>0){
							Utils.Toast(getContext(), "已点赞");
						}else{
							NewsCache newsCache = new NewsCache();
							newsCache.setState(2);
							newsCache.setNewsid(obj.getNewsid());
							dbUtils.save(newsCache);
							Utils.Toast(getContext(), "点赞成功");
						}
					} catch (Exception e) {
					}
				}
			});

			// Setting a listener makes the row clickable, so a tap on the row is taken by the row
			// itself and does nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			return view;
		}
		/**
		 * Its fields are filled by ViewUtils.inject from the matching ids in the row layout.
		 */
		class Holder {
			@ViewInject(R.id.item_user_name)
			private TextView item_user_name;
			@ViewInject(R.id.bbq_message)
			private TextView bbq_message;
			@ViewInject(R.id.news_imageview1)
			private AdvancedImageView news_imageview1;  
			@ViewInject(R.id.news_imageview2)
			private AdvancedImageView news_imageview2;
			@ViewInject(R.id.news_imageview3)
			private AdvancedImageView news_imageview3;
			@ViewInject(R.id.time)
			private TextView time;
			@ViewInject(R.id.item_share)
			private ImageView item_share;
			@ViewInject(R.id.item_collect)
			private ImageView item_collect;
			@ViewInject(R.id.item_comment)
			private ImageView item_comment;
			@ViewInject(R.id.item_box)
			private ImageView item_box;
			@ViewInject(R.id.user_image_item)
			private RoundImageView user_image_item;
			@ViewInject(R.id.lin_comment)
			private LinearLayout lin_comment;
			@ViewInject(R.id.comment_list)
			private MyListView comment_list;  

			@ViewInject(R.id.lin_tuwen)
			private LinearLayout lin_tuwen; 
			@ViewInject(R.id.item_babe_circle_ll_first)
			private LinearLayout item_babe_circle_ll_first; 
			@ViewInject(R.id.item_babe_circle_ll_second)
			private LinearLayout item_babe_circle_ll_second;
			@ViewInject(R.id.item_babe_circle_ll_third)
			private LinearLayout item_babe_circle_ll_third;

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

			@ViewInject(R.id.lin_one_tuwen)
			private LinearLayout lin_one_tuwen;
			
			@ViewInject(R.id.bbq_message_one)
			private TextView bbq_message_one;
			@ViewInject(R.id.one_user_nian)
			private TextView one_user_nian;
			@ViewInject(R.id.one_user_yue)
			private TextView one_user_yue;
			@ViewInject(R.id.user_one_lin)
			private LinearLayout user_one_lin;
			@ViewInject(R.id.user_m_lin)
			private LinearLayout user_m_lin;
		}
	}



	/**
	 * Wraps the post's comment list as given, without copying it, so it shows the same entries
	 * that addComment appends to.
	 */
	class CommentAdapter extends BaseAdapter{
		private List<Comment> list;
		public CommentAdapter(List<Comment> list) {
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			CommentHolder holder;
			if(view==null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_bbq, null);
				holder = new CommentHolder();
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			}else{
				holder = (CommentHolder) view.getTag();
			}
			String commentMessage;
			// The author label is the nickname, or the phone number when there is no nickname.
			if(Utils.isNull(list.get(pos).getUserTable().getNickname())){
				commentMessage=list.get(pos).getUserTable().getPhone();
			}else{
				commentMessage=list.get(pos).getUserTable().getNickname();
			}
			// user text is escaped so it cannot inject markup into the HTML
			final String newMessageInfo = "<font color='#da5378' ><b>" + TextUtils.htmlEncode(String.valueOf(commentMessage)) + "</b></font>"+
					"<font color='#666666'><b>：" + TextUtils.htmlEncode(String.valueOf(list.get(pos).getCommentContent())) + "</b></font>";
			// Html.fromHtml renders the author and the text as two bold spans in different
			// colours, joined by a full-width colon.
			holder.comment.setText(Html.fromHtml(newMessageInfo));
			return view;
		}

		/**
		 * Holds the single text view of the item_comment_bbq layout, filled by ViewUtils.inject.
		 */
		class CommentHolder {
			@ViewInject(R.id.comment)         
			private TextView comment;
		}
	}
}
