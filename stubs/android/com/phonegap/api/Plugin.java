// Stand-in for PhoneGap/Cordova's Plugin base class (com.phonegap.api name): gets the Cordova
// context in ctx, may claim page navigations, and answers execute calls.
package com.phonegap.api;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface ctx;

	public void setContext(CordovaInterface ctx) {
		this.ctx = ctx;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	/** True when the plugin handles the URL itself. */
	public boolean onOverrideUrlLoading(String url) {
		return false;
	}
}
