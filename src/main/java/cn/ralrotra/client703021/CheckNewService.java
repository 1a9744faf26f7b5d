/*
 * Sets a repeating wake-up broadcast to CheckAlarmReceiver when the service is created, and
 * cancels it when the service is destroyed. The alarm is set only if the "bgnotification"
 * preference is true; when unset, it defaults to whether the BackgroundNotification string
 * resource is "1". The period comes from the "interval" preference. A bound client gets the
 * running instance through LocalBinder.
 */
package cn.ralrotra.client703021;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import cn.ralrotra.client703021.api.LogPrint;

public class CheckNewService extends Service {

	AlarmManager am = null;
	PendingIntent pendingIntent = null;
	
	/**
	 * 1000*60*60*6 = 21,600,000 ms, six hours. The field is static, so a value read from
	 * preferences in onCreate stays in place for later instances as well.
	 */
	static long interval=1000*60*60*6;

	@Override
	public IBinder onBind(Intent arg0) {
		LogPrint.d("CheckNewService","service onBind");
		return mBinder;
	}
	public class LocalBinder extends Binder {
		CheckNewService getService() {
            return CheckNewService.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
	
	@Override
	public void onCreate() {
		LogPrint.d("CheckNewService","service create");
		SharedPreferences settings=getSharedPreferences("cn.ralrotra.client703021_preferences", Context.MODE_PRIVATE);
		if(settings.getBoolean("bgnotification",getString(R.string.BackgroundNotification).equals("1"))){
			LogPrint.d("CheckNewService","startING");
			// The preference is stored as a string, and a value that is not a number makes
			// parseLong throw NumberFormatException.
			interval=Long.parseLong(settings.getString("interval",String.valueOf(interval)));
			LogPrint.d("CheckNewService","interval:"+interval);
			//后台新闻提示服务
			Intent alarmIntent = new Intent(CheckNewService.this, CheckAlarmReceiver.class);
			alarmIntent.putExtra("AppID", "cn.ralrotra.client703021");
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
			// creating the service again updates its extras and the repeating alarm is set on that
			// one target.
			pendingIntent = PendingIntent.getBroadcast(CheckNewService.this, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			// The first alarm is due at once, since the trigger time is the current elapsed time,
			// and it wakes the device.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(), interval, pendingIntent);	
		}else{
			LogPrint.d("CheckNewService","service:bgnotification false");
		}	
	}

	@Override
	public void onDestroy() {
		LogPrint.d("CheckNewService","onDestroy");
		// Both stay null when bgnotification was off, so in that case there is nothing to cancel.
		if (am != null && pendingIntent!=null) {
			am.cancel(pendingIntent);
		}
		
		super.onDestroy();
	}	
}
