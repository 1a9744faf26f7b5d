/*
 * Application object that publishes itself in the static mApp, so that activities and the map
 * listener can reach it. Its onCreate starts the map manager when the showMap resource is "1" and
 * sets up the analytics library chosen by AnalyticsType. Activities register through addActivity,
 * and exit() finishes them, releases NdAnalytics when AnalyticsType is "1", and ends the process.
 * onTerminate destroys the map manager.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import cn.ralrotra.client703021.api.LogPrint;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;
import com.nd.analytics.NdAnalyticsSettings;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	  /**
	   * Assigned first in onCreate, before any activity or map callback can read it.
	   */
	  public static MyApplication mApp;
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			LogPrint.d("MyGeneralListener", "onGetNetworkState error is "
					+ iError);
			// Toasts the same warning for every network-state callback, whatever iError is.
			Toast.makeText(mApp.getApplicationContext(),
					mApp.getString(R.string.warnstring6), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			LogPrint.d("MyGeneralListener",
					"onGetPermissionState error is " + iError);
			if (iError == 300) {
				Toast.makeText(mApp.getApplicationContext(),
						mApp.getString(R.string.warnstring6), Toast.LENGTH_LONG)
						.show();
				// Nothing in this class sets the flag back to true once it is cleared.
				mApp.m_bKeyRight = false;
			}
		}
	}

	  /**
	   * Filled by addActivity, which most activities call from onCreate (a few, such as RegActivity,
	   * only when AnalyticsType is "2"), so exit() finishes those.
	   */
	  private List<Activity> activityList = new LinkedList<Activity>();
	  BMapManager mBMapMan = null;

	// 百度地图的 key
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;	// 地图 key 是否通过验证

	@Override
	public void onCreate() {
		MyApplication.mApp = this; 
		LogPrint.v("BMapApiDemoApp", "onCreate");
		
	      // When showMap is not "1", mBMapMan stays null and onTerminate skips it.
	      if (this.getString(R.string.showMap).equals("1")) {
			mBMapMan = new BMapManager(this);
			mBMapMan.init(this.mStrKey, new MyGeneralListener());
			mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		}
	      if (this.getString(R.string.AnalyticsType).equals("1")) {
				NdAnalyticsSettings s = new NdAnalyticsSettings();
				// The AppID resource must parse as an int, or NumberFormatException ends onCreate
				// before super.onCreate runs.
				s.setAppId(Integer.parseInt(this.getString(R.string.AppID)));
				s.setAppKey(this.getString(R.string.AppKey));
				s.setReportOnlyWifi(false);
				NdAnalytics.initialize(this, s);
				NdAnalytics.setContinuousSessionMillis(10000);
			} else if (this.getString(R.string.AnalyticsType).equals("2")) {
				//设置配置信息
				MobileProbe.setAppKey(this.getString(R.string.AppKey));
				MobileProbe.setChannelID(this.getString(R.string.ChannelID));
			}
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// 退出程序时释放bmapManager
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Cleared so that a repeated call skips destroy.
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	  public void addActivity(Activity activity) {
		    activityList.add(activity);
		  }

		  public void exit() {
		    // Finishes activities in the order they registered. Entries are never removed, so
		    // activities that already finished are finished again.
		    for (Activity activity : activityList) {
		      activity.finish();
		    }
		    if(this.getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.release();
		}
		    // Ends the process without waiting for the finish requests above to complete.
		    System.exit(0);
		  }

}
