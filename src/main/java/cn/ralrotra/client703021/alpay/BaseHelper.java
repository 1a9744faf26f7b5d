package cn.ralrotra.client703021.alpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.ralrotra.client703021.R;

/**
 * Dialog helpers for the payment screens.
 */
public class BaseHelper {

	/**
	 * The dialog is already showing when it is returned, and the caller must dismiss it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/** A message box with one button that just closes it. */
	public static void showDialog(Activity context, String title, String message, int icon) {
		// This needs an Activity, because an application context cannot host a dialog window.
		new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ensure, null)
				.show();
	}
}
