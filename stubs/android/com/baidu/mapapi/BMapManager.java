// Stand-in for the Baidu map SDK's BMapManager: the map engine and its key check are not rebuilt,
// so init/start/stop only succeed; it hands out the (plain) location manager.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	private MKLocationManager mLocationManager = new MKLocationManager();

	public BMapManager(Application application) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
