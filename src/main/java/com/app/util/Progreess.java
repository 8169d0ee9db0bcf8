/*
 * Shows a full-screen loading dialog held in the public static dlg. Each show method first closes
 * the current dialog, so only one exists at a time. dismDialog closes it and ignores the null
 * case. The two show methods differ only in the layout they load.
 */
package com.app.util;

import android.app.Dialog;
import android.content.Context;

import com.app.app.R;

public class Progreess {
	public static Dialog dlg;

	public static void dismDialog() {

		try {
			dlg.dismiss();
		} catch (Exception e) {
		}
	}

	// 创建进度条，先关闭已有的进度条，保证同时只有一个进度条
	public static void showProg(final Context context, String txt1) {
		try {
			Progreess.dismDialog();
		} catch (Exception e2) {
		}

		try {
			dlg = new Dialog(context, R.style.CustomDialogStyle);

			// Touching outside the dialog does not close it, so only dismDialog removes it.
			dlg.setCanceledOnTouchOutside(false);// 点击dialog外部不关闭

			dlg.show();

			dlg.getWindow().setContentView(R.layout.dialog_loading2);
		} catch (Exception e1) {
			// If creating or showing the dialog fails, this closes whatever was built so a broken
			// dialog does not stay on screen.
			Progreess.dismDialog();
		} catch (Error e2) {
			Progreess.dismDialog();
		}

	}

	// 创建进度条，先关闭已有的进度条，保证同时只有一个进度条
	public static void DislogBar(final Context context, String txt1) {
		try {
			Progreess.dismDialog();
		} catch (Exception e2) {
		}

		try {
			dlg = new Dialog(context, R.style.CustomDialogStyle);

			dlg.setCanceledOnTouchOutside(false);// 点击dialog外部不关闭

			dlg.show();

			dlg.getWindow().setContentView(R.layout.dialog_loading);
		} catch (Exception e1) {
			Progreess.dismDialog();
		} catch (Error e2) {
			Progreess.dismDialog();
		}

	}

}
