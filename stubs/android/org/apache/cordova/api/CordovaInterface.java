// Stand-in for Cordova's CordovaInterface: what a plugin is handed to reach the hosting Activity.
package org.apache.cordova.api;

import android.content.Context;

public interface CordovaInterface {
	Context getContext();
}
