/*
 * Full-screen popup that collects a comment and returns it through a CustomCallBcak. The
 * constructor inflates the layout, wires the send and close views and shows the popup below the
 * given anchor view. The static showProgressDialog and hideProgressDialog pair keeps at most one
 * instance in a static field.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.zenriro.base.library.utility.BaseUtility;
import com.zenriro.custom.ui.library.view.CustomCallBcak;

import java.util.HashMap;
import java.util.Map;

public class PopupAddComment extends PopupWindow {

	private static PopupAddComment customProgressDialog = null;
	private Holder holder = null;
	private CustomCallBcak callBcak;
private Context context;
	public PopupAddComment(final Context context, final CustomCallBcak selectCallBcak,
			View oView) {
		super(context);
		callBcak = selectCallBcak;
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_add_comment, null);
		this.context=context;
		holder = new Holder();
		holder.comment_count = BaseUtility.bingView(view,R.id.comment_count);
		holder.dianjis = BaseUtility.bingView(view,R.id.dianjis);
		holder.send_submit = BaseUtility.bingView(view,R.id.send_submit);
		holder.send_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that Utils.isNull rejects only triggers a toast, and the popup stays open.
				if(Utils.isNull(holder.comment_count.getText().toString())){
				Utils.Toast(context, "请输入评论内容");
				}else{
				Map<String,Object> map=new HashMap<String,Object>();
				// The comment text goes under the key "conent", so the callback must read that
				// key.
				map.put("conent", holder.comment_count.getText().toString());
				// The popup is dismissed through the static instance before the callback runs, so
				// the callback sees it already closed.
				hideProgressDialog();
				selectCallBcak.customCallBack(map);
				}
			}
		});
		holder.dianjis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
	// Closing this way calls no callback, so the typed text is discarded.
	hideProgressDialog();				
			}
		});
		
		
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		// Displayed below the anchor view with zero offsets, so constructing the popup is enough
		// to show it.
		showAsDropDown(oView, 0, 0);

	}

	public PopupAddComment setMessage(String strMessage) {
		return this;
	}

	public static void showProgressDialog(Context context,CustomCallBcak selectCallBcak, View oView) {
			// A popup already open is dismissed first, so the static reference, which
			// hideProgressDialog closes, always holds the one on screen.
			hideProgressDialog();
			customProgressDialog = new PopupAddComment(context, selectCallBcak,oView);
	}

	public static void hideProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}

	/**
	 * Holds the three views looked up by id in the constructor so that the click listeners can
	 * reach them.
	 */
	class Holder {
		private EditText comment_count;
		private TextView dianjis, send_submit;

	}
}
