/*
 * Lets a user reset the password for a phone number by entering a six-digit code that the app
 * generates itself and asks the server to text to that number. The get-code button's tag gates
 * requests. Tag 1 allows a request, 2 is set while the 60-second MyCount countdown runs, and
 * MyCount.onFinish puts 1 back. nowcode holds the generated code, and the code field must match it
 * before modify sends the phone number and MD5-hashed password to the server. While the activity
 * lives, an SmsObserver watches the SMS provider and fills the code field from the newest recent
 * message, so registration in onCreate must be paired with unregistration in onDestroy.
 */
package com.telmevia.music.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.utils.MD5;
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

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 修改密码
 *
 */
@ContentView(R.layout.activity_modify_passwd)
public class ModifyPasswdActivity extends SwipeBackActivity {
	
	
	/**
	 * Current countdown; each code request replaces it with a new 60-second timer.
	 */
	private MyCount mc;
	
	//获取验证码按钮，tag为1时可点击获取
	@ViewInject(R.id.get_yanzheng)
	private TextView get_yanzheng;
	
	//用户名
	@ViewInject(R.id.user_name)
	private EditText user_name;
	
	//用户密码
	@ViewInject(R.id.user_password)
	private EditText user_password;
	
	//验证码
	@ViewInject(R.id.yanzheng)
	private EditText yanzheng;
	
	//标题
	@ViewInject(R.id.top_title)
	private TextView top_title;
	
	//验证码
	private String nowcode = "";
	
	//验证标识
	private int check = 0;
	
	//修改成功标识
	private int successCode = 1;
	
	
	/** 短信接收对象 */
	private SmsObserver smsObserver;
	
	/** 短信观察者使用的Handler */
	public Handler smsHandler = new Handler() {
	};

	/** 手机短信Uri，读取短信时getContentResolver().query需要它 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");

	


	/**
	 * 接收短信的内容观察者
	 * 监视短信的变化，收到短信内容后调用相关函数
	 */
	class SmsObserver extends ContentObserver {
		/**
		 * The context argument is not kept; only the handler reaches ContentObserver, which uses
		 * it to deliver onChange calls.
		 */
		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			
			super.onChange(selfChange);
			
			// Any change under the SMS URI, including descendants, triggers a re-read, so the code
			// field can be rewritten whenever the provider changes.
			getSmsFromPhone();	//调用函数，查询最新短信并把验证码显示到界面上
		}
	}
		

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		//创建短信观察者
		smsObserver = new SmsObserver(this, smsHandler);
		
		//注册短信接收的内容观察者
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		// Tag 1 enables the get-code button; onclick compares the tag as a string, so the Integer
		// 1 matches case "1".
		get_yanzheng.setTag(1);
		top_title.setText("修改密码");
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the provider stops calling back into this
		// finished activity.
		getContentResolver().unregisterContentObserver(smsObserver);
	}
	
	/**
	 * 解析获取验证码（6位数字）
	 * @param patternContent 短信内容
	 */
	private String patternCode(String patternContent) {
		
		// Returns the first run of six consecutive digits, or null if there is none; for "code
		// 1234567" it yields "123456".
		String patternCoder = "\\d{6}";	//正则表达式
		Pattern pattern = Pattern.compile(patternCoder);
		Matcher matcher = pattern.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}
	
	
	/** 从手机短信数据库中获取短信内容 */
	public void getSmsFromPhone() {
		
		// 用于获取短信内容显示
		String smsBody = "";
		
		ContentResolver cr = getContentResolver();
		
		// 取出短信中的信息（body）
		String[] projection = new String[] { "body" };
		
		// Only messages newer than now minus 600000 ms (10 × 60 × 1000, ten minutes) are queried;
		// the limit is concatenated into the selection string.
		String where = " date >  " + (System.currentTimeMillis() - 10 * 60 * 1000); 
		
		// 按时间倒序查询最近10分钟的短信
		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		
		// If the query returns no cursor, the code field is left unchanged.
		if (null == cur)
			return;
		
		// 只取最新的一条记录
		if (cur.moveToNext()) {
			// Only the first row is read, which is the newest because of the date-desc order.
			int smsBodyColumn = cur.getColumnIndex("body");// 获取短信内容
			smsBody = cur.getString(smsBodyColumn);
			
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]{10}");
			@SuppressWarnings("unused")
			Matcher matcher = pattern.matcher(smsBody);
			// If the body has no six-digit run, patternCode returns null and the field is cleared.
			yanzheng.setText(patternCode(smsBody));
		}
		cur.close();
	}
	
    /**
	 * 点击事件
	 * ==================================================
	 */
	@OnClick({R.id.top_back, R.id.to_login, R.id.get_yanzheng})
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
			
		case R.id.to_login: //修改密码
			
			// Checks run in order: phone, then password, then that a code was generated and equals
			// the typed one; modify runs only when all pass.
			if (Utils.isNull(user_name.getText().toString().trim())) {
				Utils.Toast(this, "请输入手机号");
			} else {
				if (Utils.isNull(user_password.getText().toString().trim())) {
					Utils.Toast(this, "请输入密码");
				} else if (Utils.isNull(nowcode) || !nowcode.equals(yanzheng.getText().toString().trim())) {
					// 先核对验证码，再请求修改
					Utils.Toast(this, "验证码不正确，请重新输入");
				} else {
					modify();
				}
			}
			
			break;
		case R.id.get_yanzheng://获取验证码
			
			// Tag 2 falls through to default, so taps during the countdown do nothing.
			switch (get_yanzheng.getTag().toString()) {
			case "1":
			    // check stays 0 until checkPhone's callback sets it to 1; after that, taps request
			    // a new code without checking the number again.
			    if (check == 0) {
				    if (Utils.isNull(user_name.getText().toString().trim())) {
					    Utils.Toast(this, "请输入手机号码");
				     } else {
					if(!Utils.isMobileNO(user_name.getText().toString().trim())){
						Utils.Toast(this, "手机号码格式不正确");
					}else{
							checkPhone();
					}
			    }
			} else if(check == 1){

				// A fresh code is generated for every request, so only the most recently texted
				// code matches.
				nowcode = Utils.getCode();
				get_yanzheng.setTag(2);
				mc = new MyCount(60*1000, 1000);
				mc.start();
				
				registerSms();
			}
				break;

			default:
				break;
			}
			break;
			
		default:
			break;
		}
	}
    
    
    /**
     * 获取验证码
     */
    private void registerSms(){
    	// Sends nowcode and the untrimmed phone text with type 2; both verify callbacks are empty,
    	// so nothing on screen reacts to the reply.
    	SendRequest.registerSms(this, nowcode, user_name.getText().toString(), 2, new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(map, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String json) {}
					
					@Override
					public void callBack() {}
				});
			}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void error(Throwable throwable) {}
		});
    }
    
    
    /**
     * 检查手机
     */
    private void checkPhone(){
    	// Only a response that Utils.success rejects sets check, generates the code, locks the
    	// button and sends the SMS; a successful response with an empty list only reports the
    	// number as unregistered.
    	SendRequest.checkPhone(this, user_name.getText().toString().trim(), new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				if(map != null){
					if(Utils.success(map)){
						    
						if(Utils.isNull(map.get("list"))){
							Toast.makeText(ModifyPasswdActivity.this, "手机号尚未注册", Toast.LENGTH_SHORT).show();
						} 
					} else {
						try {
							check = 1;
							
							nowcode = Utils.getCode();
							
							get_yanzheng.setTag(2);
							
							mc = new MyCount(60000, 1000);
							mc.start();
							
							registerSms();
							
						} catch (Exception e) {
							Utils.toastNetError(ModifyPasswdActivity.this);
						}
					}
				} else {
					// A null map means no usable response, so the dialog is hidden and a network
					// error is shown.
					LoadingProgress.hideProgressDialog();
					Utils.toastNetError(ModifyPasswdActivity.this);
				}
			}
			
			@Override
			public void onFinish() {}
			
			@Override
			public void error(Throwable throwable) {}
		});
    }
    
    
    private void modify(){
    	// The trimmed password is hashed before it leaves the device.
    	SendRequest.modifyPasswd(this, 
    			user_name.getText().toString().trim(),
    			MD5.Md5(user_password.getText().toString().trim()), 
    			new MyIAsynTask() {
			
			@Override
			public void updateUI(Map<String, String> map) {
				Utils.verify(ModifyPasswdActivity.this, map, new BaseVerifyCallBack() {
					
					@Override
					public void callBack(String json) {}
					
					@Override
					public void callBack() {
						// After the server accepts, the code field is compared with nowcode again,
						// and the activity closes only when they match.
						if(!nowcode.equals(yanzheng.getText().toString().trim())){
						    Utils.Toast(ModifyPasswdActivity.this, "验证码不正确，请重新输入");
					    } else {
					    	successCode = 2;
					    }
						if(successCode == 2){
							Utils.Toast(ModifyPasswdActivity.this, "修改成功");
							finish();
						}
					}
				});
			}
			
			@Override
			public void onFinish() {
				// Hides the progress dialog when the request ends, whatever the result.
				LoadingProgress.hideProgressDialog();
			}
			
			@Override
			public void error(Throwable e) {
				Log.e("ModifyPasswdActivity", e.toString());
			}
		});
    }
    
    
    /* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.v("countdownservice", "定时结束");
			get_yanzheng.setText("获取验证码");
			// Restoring tag 1 lets the next tap request a new code.
			get_yanzheng.setTag(1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, truncated; for example, 59500 ms shows 59.
			get_yanzheng.setText(millisUntilFinished / 1000 + "秒重新获取");
		}

	}
}
