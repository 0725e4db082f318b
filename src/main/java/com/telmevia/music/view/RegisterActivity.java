/*
 * Runs a multi-step phone sign-up. A phone number is checked through SendRequest.checkPhone, then
 * a code is generated on the device and sent through registerSms, and the code is filled in
 * automatically from incoming SMS. The user then picks a sex, an optional baby name and a week and
 * day, and the built-up UserTable is posted with register. After a successful register, the
 * returned user is saved in the "user" preferences and userLogin signs in to the app server and
 * then to the EMClient chat server before TwinkleActivity opens. The steps share userTable,
 * nowcode, check and the tag on get_yanzheng, which blocks new code requests while the 60-second
 * countdown runs.
 */
package com.telmevia.music.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.service.LocationService;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends SwipeBackActivity {
	
	/**
	 * Fields are added to this object step by step across the clicks, and register sends it whole,
	 * serialized by fastjson.
	 */
	private UserTable userTable = new UserTable();
	private MyCount mc;
	/**
	 * Holds the code expected back from the SMS. Each new request replaces it, so only the most
	 * recent code passes the to_register check.
	 */
	private String nowcode = "";
	/**
	 * Stays 0 until checkPhone's success callback sets it to 1. From then on, tapping get_yanzheng
	 * skips the phone checks and requests a new code straight away.
	 */
	private int check = 0;
	/**
	 * Has no overrides. It only supplies the thread on which SmsObserver.onChange is delivered:
	 * the thread that built this activity.
	 */
	public Handler smsHandler = new Handler() {
	};
	
	
	/**
	 * Registered in onCreate with notifyForDescendants true, so changes anywhere under this URI
	 * reach SmsObserver. getSmsFromPhone also queries it.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	
	@ViewInject(R.id.next_step)
	private TextView next_step;
	
	@ViewInject(R.id.sex_nan)
	private TextView sex_nan;
	
	@ViewInject(R.id.sex_nv)
	private TextView sex_nv;
	
	
	@ViewInject(R.id.user_phone)
	private EditText user_phone;
	
	@ViewInject(R.id.user_password)
	private EditText user_password;
	
	@ViewInject(R.id.user_yaoqing)
	private EditText user_yaoqing;
	
	@ViewInject(R.id.yanzheng)
	private EditText yanzheng;
	
	@ViewInject(R.id.baby_name)
	private EditText baby_name;
	
	@ViewInject(R.id.get_yanzheng)
	private TextView get_yanzheng;
	
	@ViewInject(R.id.select_sex)
	private RelativeLayout select_sex;
	
	@ViewInject(R.id.select_week)
	private RelativeLayout select_week;
	
	@ViewInject(R.id.add_baby_name)
	private RelativeLayout add_baby_name;
	
	@ViewInject(R.id.week)
	private WheelView week;
	
	@ViewInject(R.id.day)
	private WheelView day;
	
	
	
	
	@OnClick({R.id.to_register,R.id.submit_select_week,R.id.submit_baby_name,R.id.next_step,R.id.get_yanzheng,R.id.sex_nv,R.id.sex_nan})
	public void onclick(View v) {
		
		switch (v.getId()) {
		case R.id.to_register:
			// Each check shows a toast and returns early, so userTable is only filled once every
			// check passes.
			if(Utils.isNull(user_phone.getText().toString().trim())){
				Utils.Toast(RegisterActivity.this, "请输入手机号码");
				return;
			}
			if(!Utils.isMobileNO(user_phone.getText().toString().trim())){
				Utils.Toast(RegisterActivity.this, "手机号码格式不正确");
				return;
			}
			if(Utils.isNull(yanzheng.getText().toString().trim())){
				Utils.Toast(RegisterActivity.this, "请输入验证码");
				return;
			}
			// Compares with the code generated on the device, not with a value from the server.
			if(!nowcode.equals(yanzheng.getText().toString().trim())){
				Utils.Toast(RegisterActivity.this, "验证码不正确，请重新输入");
				return;
			}
			if(Utils.isNull(user_password.getText().toString().trim())){
				Utils.Toast(RegisterActivity.this, "请输入密码");
				return;
			}
			
			if(!Utils.isNull(user_yaoqing.getText().toString().trim())){
				userTable.setFromInviteCode(user_yaoqing.getText().toString().trim());
			}
			userTable.setUserlogin(user_phone.getText().toString().trim());
			userTable.setPhone(user_phone.getText().toString().trim());
			// Only the MD5 hash is kept. userLogin later sends this same hash as the login
			// password.
			userTable.setUserpassword(MD5.Md5(user_password.getText().toString().trim()));
			select_sex.setVisibility(View.VISIBLE);
			break;
		case R.id.get_yanzheng:
			  
			// The tag is compared as a String. setTag(1) stores an Integer whose toString() is
			// "1", while tag 2 (countdown running) falls to default and the tap is ignored.
			switch (get_yanzheng.getTag().toString()) {
			case "1":
				if(check==0){
					if(Utils.isNull(user_phone.getText().toString().trim())){
						Utils.Toast(RegisterActivity.this, "请输入手机号码");
						return;
					}
					if(!Utils.isMobileNO(user_phone.getText().toString().trim())){
						Utils.Toast(RegisterActivity.this, "手机号码格式不正确");
						return;
					}
					checkPhone();
				}else if(check==1){
					// Mirrors checkPhone's success path: new code, lock the button with tag 2,
					// start the countdown, send the SMS request.
					nowcode = Utils.getCode();
					get_yanzheng.setTag(2);
					// 60000 ms in total with a tick every 1000 ms, so the label counts down about
					// once a second.
					mc = new MyCount( 60000, 1000);
					mc.start();
					registerSms();
				}
				break;

			default:
				break;
			}
			break;
		case R.id.sex_nv:
			// Sex is coded 2 for sex_nv and 1 for sex_nan. Either choice highlights one button,
			// resets the other, and shows next_step.
			userTable.setSex(2);
			sex_nan.setBackgroundResource(R.drawable.music_regiter_po_nan);
			sex_nv.setBackgroundResource(R.drawable.music_regiter_po_nv_press);
			next_step.setVisibility(View.VISIBLE);
			break;
		case R.id.sex_nan:
			userTable.setSex(1);
			sex_nan.setBackgroundResource(R.drawable.music_regiter_po_nan_press);
			sex_nv.setBackgroundResource(R.drawable.music_regiter_po_nv);
			next_step.setVisibility(View.VISIBLE);
			break;
		case R.id.next_step:
			select_sex.setVisibility(View.GONE);
			add_baby_name.setVisibility(View.VISIBLE);
			break;
		case R.id.submit_baby_name:
			if(!Utils.isNull(baby_name.getText().toString().trim())){
				userTable.setBabyName(baby_name.getText().toString().trim());
			}
			add_baby_name.setVisibility(View.GONE);
			select_week.setVisibility(View.VISIBLE);
			break;
		case R.id.submit_select_week:
			
			
			// getCurrentItem() is zero-based while the adapters start at 1, so one is added. For
			// example, week index 11 and day index 2 give inWeek "12:3".
			String nowWeek = week.getCurrentItem()+1+"";
			String nowDay = day.getCurrentItem()+1+"";
			
			userTable.setInWeek(nowWeek+":"+nowDay);
			
			Log.v("week", userTable.getInWeek());
		
			
			// Location is best effort. Any exception stops filling the remaining location fields,
			// and registration still goes ahead.
			try {
				userTable.setLatitude(LocationService.getLocationLatlng().latitude+"");
				userTable.setLongitude(LocationService.getLocationLatlng().longitude+"");
				userTable.setCity(LocationService.getCity());
				userTable.setAddress(LocationService.getAddress());
				userTable.setProvince(LocationService.getProvince());
				userTable.setZone(LocationService.getDistrict());
			} catch (Exception e) {
			}
			
			// The dialog is hidden in register's onFinish.
			LoadingProgress.showProgressDialog(RegisterActivity.this, "注册中……");
			
			register();
			
			break;

		default:
			break;
		}
		
	}

	 class SmsObserver extends ContentObserver {
	        public SmsObserver(Context context, Handler handler) {
	            super(handler);
	        }

	        @Override
	        public void onChange(boolean selfChange) {
	            super.onChange(selfChange);
	            getSmsFromPhone();
	        }
	    }
	 
	 class MyCount extends CountDownTimer {
			public MyCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 59400 ms left shows as 59.
				get_yanzheng.setText(millisUntilFinished / 1000 + "秒重新获取");
			}

			@Override
			public void onFinish() {
				Log.v("countdownservice", "定时结束");
				get_yanzheng.setText("获取验证码");
				// Setting tag 1 again lets get_yanzheng's "1" case run once the countdown ends.
				get_yanzheng.setTag(1);
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields. Every view field used below is null until this runs.
		ViewUtils.inject(this);

		// Registered here and unregistered in onDestroy, so it is active for the activity's whole
		// lifetime.
		smsObserver = new SmsObserver(this, smsHandler);
		// 注册内容观察者
		getContentResolver().registerContentObserver(SMS_INBOX, true,
				smsObserver);

		// Starts in the "ready" state that the get_yanzheng switch expects.
		get_yanzheng.setTag(1);
		
		 // The week wheel shows 1 to 40 and the day wheel 1 to 7, both as two digits ("01"), and
		 // both wrap around.
		 NumericWheelAdapter adap = new NumericWheelAdapter(this, 1, 40, "%02d");
		 adap.setLabel(" ");
		 week.setViewAdapter(adap);
		 week.setVisibleItems(5);
		 week.setCyclic(true);
		 week.addScrollingListener(scrollListener); 
		 
		 adap = new NumericWheelAdapter(this, 1, 7, "%02d");
		 adap.setLabel(" ");
		 day.setViewAdapter(adap);
		 day.setVisibleItems(5);
		 day.setCyclic(true);
	}
	
	
	
	
	/**
	 * Attached to the week wheel only. Both handlers are empty.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }
        public void onScrollingFinished(WheelView wheel) {
        }
	};
	
	

	// 内容观察者
	private SmsObserver smsObserver;
	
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the observer does not outlive the activity.
		getContentResolver().unregisterContentObserver(smsObserver);
	}
	
	
	/** 
     * 正则匹配 
     * @param smsBody 短信内容 
     * @return 验证码 
     */  
    private  String patternCode(String smsBody) {  
        // Takes the first run of six digits in the body, or returns null when there is none.
        Pattern patternContent = Pattern  
                .compile("\\d{6}");  
        Matcher matcherContent = patternContent.matcher(smsBody);  
        if (matcherContent.find()) {  
            return matcherContent.group();  
        }  
        return null;  
    }  

	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// Only messages dated within the last ten minutes count. Sorting by date descending puts
		// the newest first.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur)
			return;
		// Only the newest matching message is read. Its six-digit code, if any, replaces whatever
		// is typed in yanzheng.
		if (cur.moveToNext()) {
			String smsBody = cur.getString(cur.getColumnIndex("body"));
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]{10}");
			Matcher matcher = pattern.matcher(smsBody);
			yanzheng.setText(patternCode(smsBody));
		}
		cur.close();
	}
	
	/**
	 * Sends nowcode and the phone text (not trimmed) with flag 1. On the no-argument success
	 * callback, the typed code is compared with nowcode again and a toast appears if they differ.
	 */
	private void registerSms(){
		SendRequest.registerSms(RegisterActivity.this, nowcode, user_phone.getText().toString(), 1, new MyIAsynTask(){

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack(){

					@Override
					public void callBack(String string) {
						
					}

					@Override
					public void callBack() {
						if(!nowcode.equals(yanzheng.getText().toString().trim())){
							Utils.Toast(RegisterActivity.this, "验证码不正确，请重新输入");
							return;
						}
					}});
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void error(Throwable ex) {
				
			}
			
		});
	}
	
	/**
	 * Posts userTable as JSON. On success, the callback with a String receives the created user's
	 * JSON.
	 */
	private void register(){
		SendRequest.register(RegisterActivity.this, JSONObject.toJSONString(userTable), new MyIAsynTask(){

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(RegisterActivity.this,map, new BaseVerifyCallBack(){

					@Override
					public void callBack(String string) {
						// The response becomes the current user. Under "user" it saves the phone
						// as "username", removes any "password", and stores the raw JSON and the
						// current time in milliseconds, then signs in.
						UserTable user = JSONObject.parseObject(string, UserTable.class);
						Utils.setUser(user);
						SharedPreferences sp = getSharedPreferences("user",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", user_phone.getText().toString().trim());
						editor.remove("password");
						
						editor.putString("userMessage", string);
						Date date = new Date();
						editor.putString("time", date.getTime()+"");
						editor.commit();
						userLogin();
					}

					@Override
					public void callBack() {
						
					}});
				
			}

			@Override
			public void onFinish() {
				// Hides the progress dialog opened at submit_select_week.
				LoadingProgress.hideProgressDialog();
				
			}

			@Override
			public void error(Throwable ex) {
				
			}
			
		});
	}
	
	/**
	 * Sends the trimmed phone number. Only the no-argument success callback moves the flow on.
	 */
	private void checkPhone(){
		SendRequest.checkPhone(RegisterActivity.this, user_phone.getText().toString().trim(), new MyIAsynTask(){

			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(RegisterActivity.this, map, new BaseVerifyCallBack(){

					@Override
					public void callBack(String string) {
						
					}

					@Override
					public void callBack() {
						// Marks the phone as checked, so later code requests take the check==1
						// path in onclick.
						check = 1;
						nowcode = Utils.getCode();
						get_yanzheng.setTag(2);
						mc = new MyCount( 60000, 1000);
						mc.start();
						registerSms();
						
					}});
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void error(Throwable ex) {
				
			}
			
		});
	}
	
	/**
	 * Uses the user just saved by register: the login name and the stored MD5 password hash. After
	 * the app login succeeds, its response replaces the saved "userMessage" and "time".
	 */
	private void userLogin() {
		SendRequest.login(getApplicationContext(), Utils.getUser().getUserlogin(),
				Utils.getUser().getUserpassword(), new MyIAsynTask() {
					@Override
					public void updateUI(Map<String, String> result) {
						Utils.verify(getApplicationContext(), result,
								new BaseVerifyCallBack() {
									@Override
									public void callBack(String string) {

										UserTable user = JSONObject.parseObject(
												string, UserTable.class);
										Utils.setUser(user);
										SharedPreferences sp = getSharedPreferences(
												"user", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();

										editor.putString("userMessage", string);
										Date date = new Date();
										editor.putString("time",
												date.getTime() + "");
										editor.commit();
										// The chat login uses the login name as both account and
										// password. It runs asynchronously, and its result is only
										// logged.
										EMClient.getInstance().login(
												Utils.getUser().getUserlogin(),
												Utils.getUser().getUserlogin(),
												new EMCallBack() {
													@Override
													public void onSuccess() {
														// After the chat server accepts the login, groups
														// and conversations are loaded from local storage
														// into memory.
														EMClient.getInstance().groupManager().loadAllGroups();
												        EMClient.getInstance().chatManager().loadAllConversations();
														Log.v("main", "登陆聊天服务器成功！");
														
													}

													@Override
													public void onProgress(int progress,
															String status) {

													}

													@Override
													public void onError(int code, String message) {
														Log.v("main", "登陆聊天服务器失败！");
														Log.v("main", "错误原因：" + message
																+ code);
													}
												});
										
										// Runs right after the chat login starts, without waiting
										// for its result, so TwinkleActivity opens whether or not
										// chat login succeeds.
										Utils.Toast(RegisterActivity.this, "注册成功");
										Utils.ToIntent(RegisterActivity.this.getContext(),
												TwinkleActivity.class);
										RegisterActivity.this.finish();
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
					public void error(Throwable ex) {

					}
				});
	}
	
	/**
	 * Builds an EaseUser for the given name. A userimage containing "http" is used as the avatar
	 * as it is, and in the other branches Web.imageAppUrl is put in front of it.
	 */
	private EaseUser getUserInfo(String username) {
		EaseUser user = new EaseUser(username);
		if (Utils.isNull(Utils.getUser().getUserimage())) {
			user.setAvatar(Web.imageAppUrl + Utils.getUser().getUserimage());
		} else if (Utils.getUser().getUserimage().contains("http")) {
			user.setAvatar(Utils.getUser().getUserimage());
		} else {
			user.setAvatar(Web.imageAppUrl + Utils.getUser().getUserimage());
		}
		return user;
	}


	 
}
