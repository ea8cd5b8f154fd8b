/*
 * Short toast tips, and a single progress dialog kept in a static field so any callback can close
 * it through closeProgressDialog.
 */
package cc.pelretra.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import cc.pelretra.android.R;
import cc.pelretra.android.ui.BaseDialog;

public class UIHelper {
	/**
	 * Holds the shown dialog, and with it the Context it was built from, until it is closed.
	 */
	private static BaseDialog progressDialog;

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One progress dialog at a time; a second call replaces the first.
	 */
	public static void showProgressDialog(Context context) {
		closeProgressDialog();
		progressDialog = new BaseDialog(context, LayoutInflater.from(context).inflate(R.layout.progress_view, null));
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a repeated close, or one with no dialog shown, does nothing.
			progressDialog = null;
		}
	}
}
