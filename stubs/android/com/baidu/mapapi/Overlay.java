// Stand-in for the Baidu map SDK's Overlay: something a MapView draws over the map and offers taps to.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap was handled, which stops it reaching the overlays below. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
