// Stand-in for the 91 (NetDragon) NdAnalytics statistics SDK: the calls the app makes, doing nothing, since the analytics service is not rebuilt.
package com.nd.analytics;

import android.content.Context;

public class NdAnalytics {
	public static void initialize(Context context, NdAnalyticsSettings settings) {
	}

	public static void setContinuousSessionMillis(int millis) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onStopSession(Context context) {
	}

	public static void release() {
	}
}
