/*
 * Publishes a text post with up to nine gallery pictures. Tapping publish checks the text, empties
 * pictureUrls and starts upload(). upload() sends one picture per request and calls itself again
 * from the reply, so pictures go up strictly in order, one after another. The next picture to send
 * is the one at index pictureUrls.size(). When every chosen picture has a URL, addBabeGroup()
 * sends the text together with the joined URLs. A failed picture stops the chain. Tapping publish
 * again re-sends every picture from the first, because the list is emptied before each run.
 */
package com.telmevia.music.view.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telmevia.music.bean.News;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.utils.MyIAsynTask;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.SendRequest;
import com.zenriro.base.library.inter.BaseVerifyCallBack;
import com.zenriro.base.library.ui.MyGridView;
import com.zenriro.base.library.utility.Base64Coder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melvozo.utils.BitmapUtil;
import com.melvozo.utils.PhotoInfo;
import com.melvozo.utils.PictureSelectBaskImage;
import com.melvozo.utils.SelcctPhotoAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 发布宝宝圈：文字和最多9张相册图片。图片逐张上传，全部成功后和文字一起发布
 */
@ContentView(R.layout.activity_add_common_exchange)
public class AddBabeCircleActivity extends SwipeBackActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.comment_message)
	private EditText comment_message;
	@ViewInject(R.id.add_bask_image)
	private MyGridView add_bask_image;
	@ViewInject(R.id.loading)
	private TextView loading;

	private List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();// 选中的图片
	private List<String> pictureUrls = new ArrayList<String>();// 已上传图片的地址，与 photoInfos 一一对应

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("宝宝圈");
	}

	@OnClick({ R.id.top_back, R.id.top_right, R.id.add_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:// 返回
			finish();
			break;
		case R.id.top_right:// 发布
			if (Utils.isNull(comment_message.getText().toString().trim())) {
				Utils.Toast(this, "请输入内容");
				break;
			}
			// Without this clear, URLs left over from a failed run would stay in the list, shift
			// the index of the next picture, and be published a second time.
			pictureUrls.clear();
			loading.setVisibility(View.VISIBLE);
			upload();
			break;
		case R.id.add_image:// 从相册选取图片
			if (photoInfos.size() < 9) {
				// The number already chosen is stored in the static BitmapUtil.imageCount before
				// the picker opens. At nine pictures the picker is never opened.
				BitmapUtil.imageCount = photoInfos.size();
				startActivityForResult(new Intent(this, PictureSelectBaskImage.class), 1000);
			} else {
				Utils.Toast(this, "最多上传9张图片");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 matches the request sent above, and 1001 is the result code the picker returns
		// on a confirmed choice.
		if (requestCode == 1000 && resultCode == 1001) {
			// addAll appends, so several trips to the picker add up, and the grid is rebuilt over
			// the whole list. Each cell is a fraction of the screen width: 1080 px × 2 / 9 = 240
			// px.
			photoInfos.addAll(BitmapUtil.getPhotoInfos);
			add_bask_image.setAdapter(new SelcctPhotoAdapter(this, photoInfos, add_bask_image,
					Utils.getWidth(this) * 2 / 9));
		}
	}

	/** 上传下一张图片（JPEG 质量60，Base64），传完后发布 */
	private void upload() {
		// This stops the recursion. With no pictures, both sizes are 0 and the post is published
		// at once with text only.
		if (pictureUrls.size() == photoInfos.size()) {
			addBabeGroup();
			return;
		}
		// For example, with 3 pictures and 1 done, the label reads "图片共 3张 … 上传成功 1张" before the
		// second picture is sent.
		loading.setText("上传中……\n图片共 " + photoInfos.size() + "张\n上传成功 " + pictureUrls.size() + "张");
		// Index trace: after two successful uploads, pictureUrls.size() is 2, so the third
		// picture, at index 2, is decoded next. The screen width is used as both size bounds.
		Bitmap bitmap = Utils.getLocalBitmap(photoInfos.get(pictureUrls.size()).getPath_absolute(),
				Utils.getWidth(this), Utils.getWidth(this));
		if (bitmap == null) {
			uploadFailed();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Every picture is re-encoded as JPEG at quality 60 and then Base64-encoded with line
		// breaks, so the request carries text, not raw bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		String file = new String(Base64Coder.encodeLines(baos.toByteArray()));
		SendRequest.addPicture(this, Utils.getImageUploadFile("bbq"), file, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				// Only a successful reply adds a URL and moves on. Any other reply, or a null map
				// after a network error, ends the chain through uploadFailed().
				if (Utils.success(map)) {
					pictureUrls.add(map.get("url"));
					upload();
				} else {
					uploadFailed();
				}
			}

			// 失败时 updateUI 收到 null；下一张在 updateUI 里开始
			@Override
			public void error(Throwable th) {
			}

			// The loading label is left visible here on purpose, because another upload or the
			// publish request follows. Only uploadFailed() and the publish request's onFinish hide
			// it.
			@Override
			public void onFinish() {
			}
		});
	}

	/** 有图片上传失败时停止，可以再点发布重试 */
	private void uploadFailed() {
		// URLs already received stay in pictureUrls, but the next tap on publish clears them
		// before anything is sent.
		loading.setVisibility(View.GONE);
		Utils.Toast(this, "图片上传失败，请重试");
	}

	/** 发布：message 为带内容和发布用户的 News，images 为图片地址，多张用 ".::." 连接 */
	private void addBabeGroup() {
		loading.setText("发布中……");
		News news = new News();
		news.setNewsContent(comment_message.getText().toString().trim());
		news.setTime(Utils.getTime("yyyy-MM-dd HH:mm:ss"));
		UserTable userTable = new UserTable();
		// Only the user id is filled into the nested UserTable, so the serialized News names the
		// poster by id alone.
		userTable.setUserid(Utils.getUser().getUserid());
		news.setUserTable(userTable);
		// The URLs are joined in upload order, for example "u1.::.u2". An empty list joins to an
		// empty string.
		SendRequest.addBabeGroup(this, JSONObject.toJSONString(news), TextUtils.join(".::.", pictureUrls),
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						// Both verify outcomes, with data or without, end in the same place: a
						// toast and finishing the screen.
						Utils.verify(AddBabeCircleActivity.this, map, new BaseVerifyCallBack() {

							@Override
							public void callBack(String list) {
								callBack();
							}

							@Override
							public void callBack() {
								Utils.Toast(AddBabeCircleActivity.this, "发布成功");
								finish();
							}
						});
					}

					// 失败时 updateUI 收到 null，由 verify 提示
					@Override
					public void error(Throwable th) {
					}

					@Override
					public void onFinish() {
						// onFinish hides the label whatever the reply was, so a failed publish
						// leaves the screen usable for another try.
						loading.setVisibility(View.GONE);
					}
				});
	}
}
