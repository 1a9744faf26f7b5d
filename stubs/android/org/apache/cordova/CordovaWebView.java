// Stand-in for Cordova's CordovaWebView: the DroidGap page's WebView, carrying its plugin manager.
package org.apache.cordova;

import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class CordovaWebView extends WebView {
	public PluginManager pluginManager;

	public CordovaWebView(CordovaInterface cordova) {
		super(cordova.getContext());
		pluginManager = new PluginManager(cordova);
	}
}
