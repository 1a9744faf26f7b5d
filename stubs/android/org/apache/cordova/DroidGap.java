// Stand-in for Cordova's DroidGap: an Activity whose init() puts a CordovaWebView (appView) on
// screen with JavaScript on, whose loadUrl loads a page there, and whose page navigations are first
// offered to the plugins; a URL no plugin takes is loaded by the web view itself.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class DroidGap extends Activity implements CordovaInterface {
	protected CordovaWebView appView;

	public void init() {
		appView = new CordovaWebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return appView.pluginManager.onOverrideUrlLoading(url);
			}
		});
		setContentView(appView);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public Context getContext() {
		return this;
	}
}
