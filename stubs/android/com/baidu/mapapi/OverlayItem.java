// Stand-in for the Baidu map SDK's OverlayItem: one marker of an ItemizedOverlay.
package com.baidu.mapapi;

public class OverlayItem {
	private GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
