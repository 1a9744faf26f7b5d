package cn.ralrotra.client703021.alpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.ralrotra.client703021.R;

import com.alipay.android.app.IAlixPay;

/**
 * Checks that the phone has the Alipay secure-pay service before a payment starts.
 */
public class MobileSecurePayHelper {
	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * True when a service answers the secure-pay intent; otherwise asks the user to install the
	 * secure-pay app and returns false.
	 */
	public boolean detectMobile_sp() {
		// The full name of the AIDL interface is the action the secure-pay service answers to.
		Intent intent = new Intent(IAlixPay.class.getName());
		if (mActivity.getPackageManager().resolveService(intent, 0) != null) {
			return true;
		}
		showInstallConfirmDialog();
		return false;
	}

	/**
	 * This dialog is shown instead of paying. Cancel only closes it.
	 */
	private void showInstallConfirmDialog() {
		new AlertDialog.Builder(mActivity)
				.setIcon(R.drawable.infoicon)
				.setTitle(R.string.prompt)
				.setMessage(R.string.confirm_install)
				.setPositiveButton(R.string.confirm_install_hint, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the secure-pay app's page in the market.
						try {
							// This needs an app that handles market: links.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.alipay.android.app")));
						} catch (ActivityNotFoundException e) {
							// With no such app, the tap only logs and the dialog closes.
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
