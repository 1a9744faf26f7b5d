// Stand-in for the NdAnalytics SDK's settings object: holds nothing, since the analytics service is not rebuilt.
package com.nd.analytics;

public class NdAnalyticsSettings {
	public void setAppId(int appId) {
	}

	public void setAppKey(String appKey) {
	}

	public void setReportOnlyWifi(boolean onlyWifi) {
	}
}
