/*
 * Runs the sign-in screen, with a form login by account and hashed password and third-party
 * sign-in through QQ, WeChat and Sina Weibo using Umeng. A form login goes through
 * SendRequest.login and then Utils.verify. The returned user is stored in Utils and in the "user"
 * SharedPreferences, the chat client is signed in, and the screen closes. Third-party sign-in
 * first runs OAuth, then fetches the platform profile, builds a UserTable and passes it to
 * registerOrLogin, which asks the server for the matching account. onActivityResult must forward
 * results to mShareAPI so the shared umAuthListener callbacks can fire.
 */
package com.telmevia.music.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.utils.MD5;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Date;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends SwipeBackActivity

{

    /**
     * The trimmed text of this field is sent as the account and, after a form login succeeds,
     * saved as "username".
     */
    @ViewInject(R.id.user_name)
    private EditText user_name;
    /**
     * Only the MD5 hash of the trimmed text in this field is sent; the plain text is never stored.
     */
    @ViewInject(R.id.user_password)
    private EditText user_password;


    /**
     * Obtained in onCreate, so it is null until then; every OAuth click and onActivityResult
     * depend on it.
     */
    UMShareAPI mShareAPI;
    /**
     * Set by the click handler before each OAuth request; the callbacks receive their own platform
     * parameter rather than reading this field.
     */
    SHARE_MEDIA platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any click can arrive, because it fills user_name and user_password and
        // binds onclick; without it those fields stay null.
        ViewUtils.inject(this);
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FlowerCollector needs matching onResume and onPause calls so it can measure the time the
        // screen is visible.
        FlowerCollector.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPause(this);
    }

    /**
     * A single handler serves six buttons bound by xUtils; each case validates and logs in, opens
     * another screen, or starts OAuth.
     */
    @OnClick({R.id.to_login, R.id.to_register, R.id.activity_user_login_modifypasswd, R.id.login_qq, R.id.login_sina, R.id.login_weixin})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.to_login:    //登陆

                // The checks run on trimmed text, so an input of "  " counts as empty, shows the
                // prompt toast and leaves the switch without sending a request.
                if (Utils.isNull(user_name.getText().toString().trim())) {
                    Utils.Toast(UserLoginActivity.this, "请输入帐号");
                    break;
                }
                if (Utils.isNull(user_password.getText().toString().trim())) {
                    Utils.Toast(UserLoginActivity.this, "请输入密码");
                    break;
                }
                // The dialog shown here is hidden only by the onFinish callback of the request
                // made in login().
                LoadingProgress.showProgressDialog(UserLoginActivity.this, "登录中……");
                login();

                break;
            case R.id.to_register:    //注册
                Utils.ToIntent(UserLoginActivity.this, RegisterActivity.class);
                break;

            case R.id.activity_user_login_modifypasswd: //忘记密码
                // Clears the password before leaving for the modify-password screen, so the field
                // is empty on return.
                user_password.setText("");
                Utils.ToIntent(UserLoginActivity.this, ModifyPasswdActivity.class);
                break;
            case R.id.login_qq: //QQ登录
                // The three OAuth cases differ only in platform; all share umAuthListener, whose
                // onComplete then fetches the user profile.
                platform = SHARE_MEDIA.QQ;
                mShareAPI.doOauthVerify(UserLoginActivity.this, platform, umAuthListener);
                break;
            case R.id.login_weixin: //微信登录
                platform = SHARE_MEDIA.WEIXIN;
                mShareAPI.doOauthVerify(UserLoginActivity.this, platform, umAuthListener);
                break;
            case R.id.login_sina: //新浪微博登录
                platform = SHARE_MEDIA.SINA;
                mShareAPI.doOauthVerify(UserLoginActivity.this, platform, umAuthListener);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the trimmed account and the MD5 of the trimmed password; MyIAsynTask delivers the
     * response map to updateUI and calls onFinish at the end.
     */
    private void login() {
        //发送请求登陆请求
        SendRequest.login(UserLoginActivity.this, user_name.getText()
                .toString().trim(), MD5.Md5(user_password.getText()
                .toString().trim()),
                new MyIAsynTask() {
                    @Override
                    public void error(Throwable throwable) {
                    }

                    @Override
                    public void onFinish() {
                        LoadingProgress.hideProgressDialog();
                    }

                    @Override
                    public void updateUI(Map<String, String> bundle) {

                        // Utils.verify inspects the response map and hands the JSON to
                        // callBack(String) when it accepts it; the no-argument callBack does
                        // nothing here.
                        Utils.verify(UserLoginActivity.this, bundle, new BaseVerifyCallBack() {

                            @Override
                            public void callBack(String json) {
                                Log.e("login", json);
                                // fastjson maps the JSON onto UserTable, and Utils.setUser makes
                                // it the global current user that the later Utils.getUser() calls
                                // read.
                                UserTable userTable = JSONObject.parseObject(json, UserTable.class);
                                Utils.Toast(UserLoginActivity.this, "登录成功");
                                Utils.setUser(userTable);
                                // Writes the account name, the raw user JSON and the login time in
                                // milliseconds as a string, and removes any stored "password" key;
                                // commit writes synchronously before the chat login starts.
                                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("username", user_name.getText().toString().trim());
                                editor.remove("password");
                                editor.putString("userMessage", json);
                                Date d = new Date();
                                editor.putString("time", d.getTime() + "");
                                editor.commit();


                                //环信登陆
                                EMClient.getInstance().login(Utils.getUser().getUserlogin(), Utils.getUser().getUserlogin(), new EMCallBack() {

                                    @Override
                                    public void onSuccess() {


                                        // Once the chat login succeeds, the client's groups and
                                        // conversations are loaded before the avatar provider is
                                        // registered.
                                        EMClient.getInstance().groupManager().loadAllGroups();
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                        //个人聊天传递头像信息

                                        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                                            // Every avatar lookup in chat is answered by
                                            // getUserInfo, which builds its result from the
                                            // current user held in Utils.
                                            @Override
                                            public EaseUser getUser(String username) {
                                                return getUserInfo(username);
                                            }
                                        });

                                        Log.v("main", "登陆聊天服务器成功！");
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {


                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // Failures are only logged; the message and code are
                                        // concatenated with no separator, so a message "timeout"
                                        // with code 300 is logged as "timeout300".
                                        Log.v("main", "登陆聊天服务器失败！");
                                        Log.v("main", "错误原因：" + message + code);
                                    }
                                });
                                EMClient.getInstance().login(Utils.getUser().getUserlogin(), Utils.getUser().getUserlogin(), new EMCallBack() {

                                    @Override
                                    public void onSuccess() {


                                        EMClient.getInstance().groupManager().loadAllGroups();
                                        EMClient.getInstance().chatManager().loadAllConversations();


                                        Log.v("main", "登陆聊天服务器成功！");
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {


                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        Log.v("main", "登陆聊天服务器失败！");
                                        Log.v("main", "错误原因：" + message + code);
                                    }
                                });

                                // The screen closes right after the chat logins are started,
                                // without waiting for their callbacks, which arrive
                                // asynchronously.
                                UserLoginActivity.this.finish();
                            }

                            @Override
                            public void callBack() {
                            }
                        });

                    }
                });

    }

    /**
     * Handles the first OAuth step; on completion it ignores the returned map and asks the same
     * platform for the profile, while an outer error or cancel does nothing.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            mShareAPI.getPlatformInfo(UserLoginActivity.this, platform, new UMAuthListener() {
                @Override
                public void onError(SHARE_MEDIA arg0, int arg1, Throwable arg2) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int arg1,
                                       Map<String, String> data) {

                    Log.v("qqmessage", data.toString());

                    // Copies profile keys into a new UserTable, and a missing key leaves its field
                    // null; the "openid" value goes into WeChatAppId for all three platforms.
                    UserTable userTable = new UserTable();
                    userTable.setNickname(data.get("screen_name"));
                    userTable.setCity(data.get("city"));
                    userTable.setUserimage(data.get("profile_image_url"));
                    userTable.setWeChatAppId(data.get("openid"));
                    userTable.setProvince(data.get("province"));
                    // The state is 7 for SINA, 8 for QQ and 9 for WEIXIN; any other platform
                    // leaves it unset.
                    switch (platform) {
                        case SINA:
                            userTable.setState(7);
                            break;
                        case QQ:
                            userTable.setState(8);
                            break;
                        case WEIXIN:
                            userTable.setState(9);
                            break;
                        default:
                            break;
                    }
                    // Only the exact string "男" gives sex 1; any other value, including null,
                    // gives 2.
                    if ("男".equals(data.get("gender"))) {
                        userTable.setSex(1);
                    } else {
                        userTable.setSex(2);
                    }
                    registerOrLogin(userTable);

                }


                @Override
                public void onCancel(SHARE_MEDIA arg0, int arg1) {

                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Umeng finishes its OAuth flow from the activity result; without this forwarding,
     * umAuthListener would never be called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the profile-built UserTable as JSON so the server can return the account for that
     * identity. A null response shows a network error, success stores the user and continues, and
     * any other reply shows the server's "msg".
     */
    private void registerOrLogin(UserTable userTable) {
        SendRequest.getUserByUserIdAndState(this, JSONObject.toJSONString(userTable), new MyIAsynTask() {
            @Override
            public void error(Throwable throwable) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void updateUI(Map<String, String> bundle) {
                if (bundle != null) {
                    if (Utils.success(bundle)) {

                        Utils.Toast(UserLoginActivity.this, "登录成功");
                        // The account JSON arrives under "list", and userlogin is then overwritten
                        // with the userid as a string, so userid 42 becomes "42".
                        Utils.setUser(JSONObject.parseObject(bundle.get("list"), UserTable.class));
                        Utils.getUser().setUserlogin(Utils.getUser().getUserid() + "");
                        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Unlike the form login, this path stores only "userMessage" and "time",
                        // leaving "username" and "password" untouched.
                        editor.putString("userMessage", bundle.get("list"));
                        Date d = new Date();
                        editor.putString("time", d.getTime() + "");
                        editor.commit();


                        // The chat account name here is the userid string rather than the typed
                        // account.
                        EMClient.getInstance().login(Utils.getUser().getUserid() + "", "123456", new EMCallBack() {

                            @Override
                            public void onSuccess() {


                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                //个人聊天传递头像信息
                                EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                                    @Override
                                    public EaseUser getUser(String username) {
                                        return getUserInfo(username);
                                    }
                                });

                                Log.v("main", "登陆聊天服务器成功！");
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onError(int code, String message) {
                                Log.v("main", "登陆聊天服务器失败！");
                                Log.v("main", "错误原因：" + message + code);
                            }
                        });
                        // Finishes this screen and opens TwinkleActivity; the form login path only
                        // finishes.
                        UserLoginActivity.this.finish();
                        Utils.ToIntent(UserLoginActivity.this, TwinkleActivity.class);
                    } else {
                        // Any exception while showing the server's "msg" falls back to the generic
                        // network error toast.
                        try {
                            Utils.Toast(UserLoginActivity.this, bundle.get("msg"));
                        } catch (Exception e) {
                            Utils.toastNetError(UserLoginActivity.this);
                        }
                    }
                } else {
                    Utils.toastNetError(UserLoginActivity.this);
                }
            }
        });
    }


    /**
     * The avatar comes from the logged-in user in Utils, whatever username is passed; only the
     * display name varies.
     */
    private EaseUser getUserInfo(String username) {
        EaseUser user = new EaseUser(username);
        if (Utils.isNull(Utils.getUser().getUserimage())) {
            user.setAvatar(Web.imageAppUrl + Utils.getUser().getUserimage());
        } else {
            // A value containing "http" is used as is, and any other value is treated as a
            // relative path, so "a/b.png" becomes Web.imageAppUrl + "a/b.png".
            if (Utils.getUser().getUserimage().contains("http")) {
                user.setAvatar(Utils.getUser().getUserimage());

            } else {
                user.setAvatar(Web.imageAppUrl + Utils.getUser().getUserimage());
            }
        }
        return user;

    }
}
