// Stand-in for the Baidu map SDK's MyLocationOverlay: positioning and the compass are device
// services and are not rebuilt, so it only remembers whether they were switched on.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean mMyLocationEnabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mMyLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mMyLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}
}
