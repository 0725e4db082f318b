/*
 * Wraps the Umeng social SDK: the static initShare registers WeChat, Sina Weibo and QQ Zone keys,
 * and the instance share methods build a ShareAction with title, text, image and link for one
 * platform. Every share reports back through one listener, which shows a toast using the context
 * given to the constructor.
 */
package com.torletor.sdk.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareControl {



	/**
	 * Takes each platform's id and secret as a pair; the Weibo pair is passed on whether or not
	 * its id is null.
	 */
	public static void initShare(String weixinid, String weinxins, String weiboid, String weibos, String qqid, String qqs){
		//微信 appid appsecret
		PlatformConfig.setWeixin(weixinid, weinxins);
		//新浪微博 appkey appsecret
		if(weiboid!=null) {
			PlatformConfig.setSinaWeibo(weiboid, weibos);
		}else {
			PlatformConfig.setSinaWeibo(weiboid, weibos);
		}
		//QQ appid appkey
		PlatformConfig.setQQZone(qqid, qqs);
	}
	/**
	 * Used only for the listener's toasts; the share methods use their own context argument for
	 * the image and the ShareAction.
	 */
	private Context context;
	public ShareControl(Context context){
		this.context=context;
	}
	public void share(Context context,SHARE_MEDIA share_mediaistype, String share_meta_title_address, String share_meta_title, String share_text,String share_img_address) {
		// Falls back to the title when the text is empty, e.g. title "News" and text "" give text
		// "News".
		if(TextUtils.isEmpty(share_text)&&!TextUtils.isEmpty(share_meta_title)){
			share_text= share_meta_title;
		}
		String text_alias = "";
		// The title is the text only when the title is empty and the text is not (title "" and
		// text "Hi" give "Hi"); otherwise it is the title, which may still be empty.
		if(!TextUtils.isEmpty(share_text)&&TextUtils.isEmpty(share_meta_title)){
			text_alias= share_text;
		}else{
			text_alias = share_meta_title;
		}
		UMImage image_share = new UMImage(context, share_img_address);
		// The context must be an Activity, or this cast throws ClassCastException.
		new ShareAction((Activity) context).setPlatform(share_mediaistype)
				.setCallback(umShareListener)
				.withTitle(text_alias)
				.withText(share_text)
				.withMedia(image_share)
				.withTargetUrl(share_meta_title_address)
				.share();
	}
	/**
	 * Same steps as the other share, but the image comes from an in-memory Bitmap instead of an
	 * address.
	 */
	public void share(Context context,SHARE_MEDIA share_mediaistype, String share_meta_title_address, String share_meta_title, String share_text,Bitmap bitmap) {
		if(TextUtils.isEmpty(share_text)&&!TextUtils.isEmpty(share_meta_title)){
			share_text= share_meta_title;
		}
		String text_alias = "";
		if(!TextUtils.isEmpty(share_text)&&TextUtils.isEmpty(share_meta_title)){
			text_alias= share_text;
		}else{
			text_alias = share_meta_title;
		}
		UMImage image_share = new UMImage(context, bitmap);
		new ShareAction((Activity) context).setPlatform(share_mediaistype)
				.setCallback(umShareListener)
				.withTitle(text_alias)
				.withText(share_text)
				.withMedia(image_share)
				.withTargetUrl(share_meta_title_address)
				.share();
	}									

	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform"+platform);

			// Compares the enum constant's name so that WeChat favorites are reported as saved
			// rather than shared.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(context,platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			// The throwable may be null, so it is logged only when present.
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

}
