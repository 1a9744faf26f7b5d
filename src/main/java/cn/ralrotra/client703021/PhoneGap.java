/*
 * Cordova web container that opens the "url" extra, after shaping its window from the WebModeInfo
 * extra. That extra can make the window full screen or keep a title bar, and can fix landscape or
 * portrait orientation. onCreate registers PhoneGapZhuiPlugin as a service once init has built the
 * web view. Back moves through the web history, and on the first page it asks whether to exit the
 * whole app. onResume re-applies the full-screen flags and starts an analytics session; onPause
 * ends it.
 */
package cn.ralrotra.client703021;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.ralrotra.client703021.api.Model;

import com.nd.analytics.NdAnalytics;

import org.apache.cordova.DroidGap;

public class PhoneGap extends DroidGap {
	Model.WebModeInfo webmodeInfo;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry "WebModeInfo"; without it, the field access below throws.
		webmodeInfo = (Model.WebModeInfo) this.getIntent().getSerializableExtra(
				"WebModeInfo");
		if (webmodeInfo.FullScreen) {// 全屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// Window features must be requested before content is added, so these flags come
			// before super.init().
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.setTitle(R.string.ready2load);
		}
		// Landscape wins when both FixLanscape and FixPortrait are set.
		if (webmodeInfo.FixLanscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (webmodeInfo.FixPortrait) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.init();
	   // Follows init because appView only exists after it. The service name lets page script
	   // reach the plugin class.
	   appView.pluginManager.addService("PhoneGapZhuiPlugin", "cn.ralrotra.client703021.PhoneGapZhuiPlugin");
		super.loadUrl(getIntent().getStringExtra("url"));
	}

	protected void onPause() {
		super.onPause();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		}
	}

	protected void onResume() {
		super.onResume();
		try {
			if (this.getString(R.string.AnalyticsType).equals("1")) {
				NdAnalytics.onStartSession(this);
			}
			// Any exception from these window calls is swallowed by the empty catch below, so
			// resume carries on.
			if (webmodeInfo.FullScreen) {// 全屏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);					
			}
		}catch(Exception e){
				
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no page to go back to, Back opens a confirm dialog instead of leaving the
			// screen.
			if (!appView.canGoBack()) {
				new AlertDialog.Builder(this).setIcon(
						R.drawable.icon32x32).setTitle(R.string.prompt)
						.setMessage(R.string.warnstring5).setPositiveButton(
								R.string.ensure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										PhoneGap.this.setResult(RESULT_OK);
										// Finishes every registered activity and ends the process.
										MyApplication.mApp.exit();
										System.exit(0);

									}
								}).setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										PhoneGap.this.setResult(RESULT_CANCELED);
									}
								}).show();
				// While the dialog is open, the key event is reported as not handled.
				returnVal = false;
			} else {
				appView.goBack();
				return true;
			}
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}

		return returnVal;
	}
}
