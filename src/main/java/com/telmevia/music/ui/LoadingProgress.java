/*
 * Full-screen, focusable popup that shows a loading message and is managed through one static
 * instance. showProgressDialog builds and shows it only when none is held. hideProgressDialog
 * dismisses it and clears the reference, so the next show builds a new one.
 */
package com.telmevia.music.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.vov.vitamio.R;

public class LoadingProgress extends PopupWindow {

	private static LoadingProgress customProgressDialog = null;

	
	public LoadingProgress(Context context, String message) {
		super(context);

		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(message);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setContentView(view);
		// Showing happens in the constructor, centred and anchored to its own inflated view, so
		// constructing one is enough to display it.
		showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	public LoadingProgress setMessage(String strMessage) {
		return this;
	}

	


	
	public static void showProgressDialog(Context context, String message) {
		// A call while one is held keeps the existing popup and drops the new message.
		if (customProgressDialog == null)
			customProgressDialog = new LoadingProgress(context, message);
	}

	public static void hideProgressDialog() {
		if (customProgressDialog != null) {
			customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
}
