// Stand-in for the Baidu map SDK's MapController: moves the MapView's centre (animateTo jumps, as
// no animation is rebuilt).
package com.baidu.mapapi;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
