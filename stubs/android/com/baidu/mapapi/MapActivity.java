// Stand-in for the Baidu map SDK's MapActivity: the Activity base that hosts a MapView. The map
// engine is not rebuilt, so initMapActivity has nothing to set up.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
