/*
 * Lets the signed-in user edit their nickname, signature and avatar, and displays their invite
 * code and a QR image. onCreate fills the views from Utils.getUser() and starts building the QR
 * image on a background thread. Photos chosen through PhotoPopWindow come back in
 * onActivityResult: file results are passed to MediaScanner, and a bitmap result is kept for
 * upload. When the user saves, the new avatar, if any, is uploaded first; its URL joins updateMap,
 * and updateUserMessage then sends the map. On success, the returned user replaces the stored one
 * and the views are refreshed.
 */
package com.telmevia.music.view.user;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.ui.LoadingProgress;
import com.telmevia.music.ui.PhotoPopWindow;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.QRCodeUtil;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.dylan.common.media.scanner.MediaScanner;
import com.iflytek.sunflower.FlowerCollector;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.base.library.utility.Base64Coder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import com.telmevia.music.web.Web;

@ContentView(R.layout.activity_user_message)
public class UserMessageActivity extends SwipeBackActivity {

    @ViewInject(R.id.top_lin)
    private LinearLayout top_lin;
    /**
     * Built in onCreate and anchored to top_lin; both the avatar click and the photo-file lookup
     * go through it.
     */
    private PhotoPopWindow mPhotoPopWindow;
    @ViewInject(R.id.user_image)
    private RoundImageView user_image;
    @ViewInject(R.id.user_nickname)
    private EditText user_nickname;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.user_erweim)
    private ImageView user_erweim;
    @ViewInject(R.id.user_sgin)
    private EditText user_sgin;
    @ViewInject(R.id.user_yaqing)
    private TextView user_yaqing;
    /**
     * Stays null until a request-code-0 result arrives, and whether it is null decides if saving
     * uploads an image first.
     */
    private Bitmap mHeadIconBitmap;
    /**
     * Points to the last photo file taken or picked; request code 2 checks it exists before
     * scanning.
     */
    private File imageFile = null;
    /**
     * This field is never cleared, so keys from earlier saves are sent again; an emptied text
     * field adds nothing, so it cannot blank the stored value.
     */
    private Map<String, String> updateMap = new HashMap<String, String>();
    /**
     * Request code for the bitmap result; the MediaScanner is also constructed with it.
     */
    private static final int MODIFY_PHOTO = 0;
    private MediaScanner mMediaScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        top_right.setVisibility(View.VISIBLE);
        mPhotoPopWindow = new PhotoPopWindow(this, top_lin);
        mMediaScanner = new MediaScanner(this, MODIFY_PHOTO);
        top_right.setText("保存");
        initData();
        // The invite-code view keeps its layout text when the user has no invite code.
        if (!Utils.isNull(Utils.getUser().getUserInviteCode())) {
            user_yaqing.setText(Utils.getUser().getUserInviteCode());
        }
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

    private void initData() {
        // Sizes the avatar to a sixth of the screen width in both directions; on a 1080-pixel-wide
        // screen that is 180 by 180.
        Utils.changeViewWidthAndHeight(2, user_image, Utils.getWidth(this) / 6, Utils.getWidth(this) / 6);
        Utils.ImageLoadler(user_image, Web.imageAppUrl + Utils.getUser().getUserimage(), Utils.getDisplayImageOptions());
        if (Utils.isNull(Utils.getUser().getNickname())) {
            user_nickname.setText("");
        } else {
            user_nickname.setText(Utils.getUser().getNickname());
        }
        if (Utils.isNull(Utils.getUser().getSginature())) {
            user_sgin.setText("");
        } else {
            user_sgin.setText(Utils.getUser().getSginature());
        }
        // Runs on every call, and initData is called again after each save, so every save writes a
        // fresh QR file.
        initErWeiMa();
    }

    @OnClick({R.id.top_back, R.id.top_right, R.id.user_image})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.user_image:
                mPhotoPopWindow.showPhotoWindow();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right:
                // Only non-empty trimmed text is queued, so entering just spaces leaves the
                // nickname unchanged.
                if (!Utils.isNull(user_nickname.getText().toString().trim())) {
                    updateMap.put("nickname", user_nickname.getText().toString().trim());
                }
                if (!Utils.isNull(user_sgin.getText().toString().trim())) {
                    updateMap.put("sginature", user_sgin.getText().toString().trim());
                }
                // The dialog shown here is hidden in updateUserMessage's onFinish, which both save
                // paths eventually reach.
                LoadingProgress.showProgressDialog(this, "修改中");
                if (Utils.isNull(mHeadIconBitmap)) {
                    updateUserMessage();
                } else {
                    // With a pending avatar, upload sends the image first, and its onFinish then
                    // calls updateUserMessage, so the image URL can be sent in the same update.
                    upload(mHeadIconBitmap);
                }
                break;
        }
    }

    public void initErWeiMa() {
        // A timestamp makes each file name unique, so successive calls never overwrite an earlier
        // QR file.
        final String filePath = getFileRoot(this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Generate and save the QR image off the UI thread
                boolean success = QRCodeUtil.createQRImage(Web.imageAppUrl + Utils.getUser().getUserimage(), 600, 600, null, filePath);
                // When generation fails, nothing is shown and user_erweim keeps whatever image it
                // already had.
                if (success) {
                    // The file is decoded and shown on the UI thread because views may only be
                    // changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bm = BitmapFactory.decodeFile(filePath);
                            user_erweim.setImageBitmap(bm);
                        }
                    });
                }
            }
        }).start();
    }

    private String getFileRoot(Context context) {
        // Uses the app's external files directory when storage is mounted and that directory is
        // available; otherwise it falls back to internal storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MODIFY_PHOTO:
                    // The bitmap is only displayed and stored here; nothing is sent until the user
                    // presses save.
                    mHeadIconBitmap = (Bitmap) data.getParcelableExtra("data");
                    user_image.setImageBitmap(mHeadIconBitmap);
                    break;
                case 1:
                    try {
                        // getPhotoFile is called inside the try, so a failure there or in the scan
                        // shows a retry toast instead of crashing.
                        imageFile = mPhotoPopWindow.getPhotoFile();
                        mMediaScanner.start(imageFile);
                    } catch (Exception e) {
                        Toast.makeText(this, "拍摄头像出错,请重新尝试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // Request code 2: if the content resolver returns a row with a file path, that
                    // path is used. Otherwise the URI's encoded path is used as the path directly.
                    // The cursor is closed either way.
                    Uri uri = data.getData();
                    boolean isSDCard = true;
                    String filename = null;
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getString(0) != null) {
                            isSDCard = false;
                            filename = cursor.getString(0);
                            imageFile = new File(filename);
                        }
                        cursor.close();
                    }
                    if (isSDCard) {
                        filename = uri.getEncodedPath();
                        imageFile = new File(filename);
                    }
                    // If neither path resolves to an existing file, a toast is shown and the
                    // scanner is not started.
                    if (imageFile.exists()) {
                        mMediaScanner.start(imageFile);
                    } else {
                        Toast.makeText(this, "该文件不存在", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public void upload(Bitmap upbitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 60 keeps the payload small before the Base64 encoding, which enlarges it
        // by about a third.
        upbitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] imagedatas = baos.toByteArray();
        String file = new String(Base64Coder.encodeLines(imagedatas));
        SendRequest.addPicture(UserMessageActivity.this, Utils.getImageUploadFile("image"), file, new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                if (map != null) {
                    if (Utils.success(map)) {
                        // Only a successful reply adds userimage; otherwise the update sent next
                        // still goes out, without a new avatar.
                        updateMap.put("userimage", map.get("url"));
                    }
                } else {
                    Utils.toastNetError(UserMessageActivity.this);
                }
            }

            @Override
            public void onFinish() {
                // Chaining from onFinish rather than from the success branch means the text fields
                // are saved even when the image reply is not a success.
                updateUserMessage();
            }

            @Override
            public void error(Throwable throwable) {

            }
        });
    }

    public void updateUserMessage() {
        // updateMap is serialised with Utils.pingString and sent along with the current user's id.
        SendRequest.updateUser(UserMessageActivity.this, Utils.pingString(updateMap), Utils.getUser().getUserid(), new MyIAsynTask() {
            @Override
            public void updateUI(Map<String, String> map) {
                Utils.verify(UserMessageActivity.this, map, new BaseVerifyCallBack() {
                    @Override
                    public void callBack(String string) {
                        Log.e("UserMsg", string);
                        // The stored user is replaced by the returned record, so initData below
                        // reads the saved values.
                        Utils.setUser(JSONObject.parseObject(string, UserTable.class));
                        Utils.Toast(UserMessageActivity.this, "保存成功");
                        initData();
                    }

                    @Override
                    public void callBack() {

                    }
                });
            }

            @Override
            public void error(Throwable throwable) {

            }

            @Override
            public void onFinish() {
                // Runs after every update attempt, so the progress dialog opened in onClick is
                // always dismissed here.
                LoadingProgress.hideProgressDialog();
            }
        });
    }
}
