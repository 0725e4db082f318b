// Stand-in for the dylan library's WebViewController (not served by any registry): renders article HTML in a WebView and reports image taps.
package com.dylan.common.webview;

import org.json.JSONArray;
import org.json.JSONException;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewController {

	public interface ShowImageClickListener {
		void onClick(JSONArray imageUrlArray);
	}

	/** 页面末尾的脚本：点击任一图片时把全部图片地址交给 imageClick */
	private static final String IMAGE_SCRIPT = "<script>(function(){var imgs=document.getElementsByTagName('img'),urls=[];"
			+ "for(var i=0;i<imgs.length;i++){urls.push(imgs[i].src);imgs[i].onclick=function(){imageClick.open(JSON.stringify(urls));};}})();</script>";

	private final WebView webView;
	private final String htmlContent;
	private final boolean showPicture;
	private ShowImageClickListener showImageClickListener;

	public WebViewController(Context context, WebView webView, String htmlContent, boolean showPicture) {
		this.webView = webView;
		this.htmlContent = htmlContent;
		this.showPicture = showPicture;
	}

	public void setShowImageClickListener(ShowImageClickListener listener) {
		showImageClickListener = listener;
	}

	/** showPicture 为 false 时不加载网络图片 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public void start() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(!showPicture);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void open(String urls) {
				webView.post(() -> {
					try {
						if (showImageClickListener != null) {
							showImageClickListener.onClick(new JSONArray(urls));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				});
			}
		}, "imageClick");
		webView.loadDataWithBaseURL(null, htmlContent + IMAGE_SCRIPT, "text/html", "utf-8", null);
	}
}
