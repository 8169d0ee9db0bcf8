/*
 * Shows a one-button message dialog from static helpers and keeps the latest Dialog in a static
 * field so isShown and dismiss can query or close it later. showInfoDlg inflates the layout, hides
 * one section, sets the message and makes the confirm button dismiss the dialog before running an
 * optional callback. The context is cast to Activity, so callers must pass an Activity; if it is
 * finishing, no dialog appears.
 */
package com.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.app.R;
import com.app.view.ScaleButton;

@SuppressLint("InflateParams")
public class DialogTools {
	/**
	 * Overwritten by every showInfoDlg call, so isShown and dismiss act only on the most recent
	 * dialog.
	 */
	static Dialog dialog;

	public interface Callback {
		void onCallback();
	}

	public static void showInfoDlg(Context context, String desc, String msg) {
		if (context == null || ((Activity) context).isFinishing())
			return;
		showInfoDlg(context, desc, msg, null);
	}

	public static boolean isShown(){
		try{
			if(dialog!=null){
				return dialog.isShowing();
			}
		}catch (Exception e){

		}
		return false;
	}

	public static void dismiss(){
		try{
			// With no dialog created yet the field is null; the resulting exception is swallowed,
			// so this is a no-op.
			dialog.dismiss();
		}catch (Exception e){

		}
	}

	public static void showInfoDlg(Context context, String desc, String msg, Callback callback) {
		if (context == null || ((Activity) context).isFinishing())
			return;

		Dialog dialog = DialogTools.dialog = new Dialog(context, R.style.alert_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_style, null);
		TextView dialogContent = (TextView) view.findViewById(R.id.tvmessage);
		LinearLayout yes = (LinearLayout) view.findViewById(R.id.rl_cancel_age);
		ScaleButton confirm = (ScaleButton) view.findViewById(R.id.but_confirmation_age);

		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.activityAnimation);

		// Concatenating with an empty string turns a null msg into the text "null" instead of
		// throwing.
		dialogContent.setText(msg+"");

		confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if(callback!=null){
					callback.onCallback();
				}
			}
		});

		yes.setVisibility(View.GONE);

		if (context == null || ((Activity) context).isFinishing())
			return;

		try {
			// Any exception from show is swallowed, so the caller gets no signal that nothing
			// appeared.
			dialog.show();
		} catch (Exception e) {
		}

	}


}
