// Stand-in for the CNZZ MobileProbe statistics SDK: the calls the app makes, doing nothing, since the analytics service is not rebuilt.
package com.cnzz.mobile.android.sdk;

import android.app.Activity;
import android.content.Context;

public class MobileProbe {
	public static void setAppKey(String appKey) {
	}

	public static void setChannelID(String channelID) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onExit(Context context) {
	}
}
