// Stand-in for Cordova's PluginManager: creates each added plugin from its class name, hands it the
// Cordova context, and lets the plugins claim page navigations before the web view loads them. The
// JavaScript bridge that would call Plugin.execute is not rebuilt.
package org.apache.cordova.api;

import com.phonegap.api.Plugin;

import java.util.LinkedHashMap;

public class PluginManager {
	private CordovaInterface mCtx;
	private LinkedHashMap<String, Plugin> mPlugins = new LinkedHashMap<String, Plugin>();

	public PluginManager(CordovaInterface ctx) {
		mCtx = ctx;
	}

	public void addService(String service, String className) {
		try {
			Plugin plugin = (Plugin) Class.forName(className).newInstance();
			plugin.setContext(mCtx);
			mPlugins.put(service, plugin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True when a plugin took the URL, so the web view must not load it. */
	public boolean onOverrideUrlLoading(String url) {
		for (Plugin plugin : mPlugins.values()) {
			if (plugin.onOverrideUrlLoading(url)) {
				return true;
			}
		}
		return false;
	}
}
