/*
 * Opens a share dialog offering five SHARE_MEDIA targets and a close button. The two hintDialog
 * overloads build the same dialog and differ only in whether the share image is passed as a URL
 * string or as a Bitmap. Each target button dismisses the dialog and then hands url, title,
 * content and the image to the static ShareControl that the same call created.
 */
package com.telmevia.music.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telmevia.music.view.view.R;
import com.torletor.sdk.library.ShareControl;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog {
	
	/**
	 * Recreated on every hintDialog call with that call's context. Listeners read this field only
	 * when clicked, so any dialog still open uses the control from the latest call.
	 */
	private static ShareControl shareControl;
	/**
	 * 弹出分享对话框
	 *  @param context
	 *            上下文
	 */
	public static void hintDialog(final Context context,final String title,final String content,final String imageUrl,final String url) {
		shareControl= new ShareControl(context);
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_share_view, null);
		final Dialog dialog = new Dialog(context, R.style.me_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; the cast requires context to be an Activity.
		int width = dm.widthPixels;
		// show() comes before the window attributes and content are set. The width then becomes
		// four fifths of the screen, e.g. 1080 px gives 864 px with integer math.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		layout.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the share call runs, so it is already closed when
				// sharing starts.
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.WEIXIN, url, title, content, imageUrl);
			}
		});
		layout.findViewById(R.id.share_weixin_fe).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.WEIXIN_CIRCLE, url, title, content, imageUrl);
			}
		});

		layout.findViewById(R.id.share_sina).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.SINA, url, title, content, imageUrl);
			}
		});

		layout.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.QQ, url, title, content, imageUrl);
			}
		});

		layout.findViewById(R.id.share_qq_zone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.QZONE, url, title, content, imageUrl);
			}
		});

		// 取消按钮
		layout.findViewById(io.vov.vitamio.R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭对话框
				dialog.dismiss();
			}
		});
		// Outside touches are ignored, so the dialog closes through a target, the close button or
		// the back key.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 弹出分享对话框
	 *  @param context
	 *            上下文
	 */
	public static void hintDialog(final Context context,final String title,final String content,final Bitmap bitmap,final String url) {
		// Same flow as the overload above; the only difference is that the image is a Bitmap
		// passed straight to ShareControl.share.
		shareControl= new ShareControl(context);
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_share_view, null);
		final Dialog dialog = new Dialog(context, R.style.me_dialog);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Same four-fifths width rule; on a 720 px screen the dialog is 576 px wide.
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		layout.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.WEIXIN, url, title, content, bitmap);
			}
		});
		layout.findViewById(R.id.share_weixin_fe).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.WEIXIN_CIRCLE, url, title, content, bitmap);
			}
		});
		
		layout.findViewById(R.id.share_sina).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.SINA, url, title, content, bitmap);
			}
		});
		
		layout.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.QQ, url, title, content, bitmap);
			}
		});
		
		layout.findViewById(R.id.share_qq_zone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareControl.share(context, SHARE_MEDIA.QZONE, url, title, content, bitmap);
			}
		});
		
		// 取消按钮
		layout.findViewById(io.vov.vitamio.R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭对话框
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

}
