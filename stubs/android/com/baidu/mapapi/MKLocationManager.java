// Stand-in for the Baidu map SDK's MKLocationManager: positioning is a device service and is not
// rebuilt, so no location updates are ever delivered.
package com.baidu.mapapi;

public class MKLocationManager {
	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
	}

	public void removeUpdates(LocationListener listener) {
	}
}
