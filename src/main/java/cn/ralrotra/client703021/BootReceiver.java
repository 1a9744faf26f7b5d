/*
 * Handles two kinds of broadcast. The app's own push action, "android.cn.zhui.push" plus the
 * SoftID resource, becomes a status-bar notification if the current hour is inside the saved
 * window and background notification is on. Any other action starts the push service chosen by
 * PushType when the user is logged in and background notification is on. Otherwise it kills the
 * app's process.
 */
package cn.ralrotra.client703021;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.push.TuisongService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
	/**
	 * Fetched on the first push broadcast and then reused by createNotification.
	 */
	public NotificationManager nm;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	    LogPrint.d("TuisongService","in BootReceivce");
		
		LogPrint.d("TuisongService","android.cn.zhui.push" + context.getString(R.string.SoftID));
		
		if(intent.getAction().equals("android.cn.zhui.push" + context.getString(R.string.SoftID))){
		
			if(nm==null)nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			SharedPreferences preferences = context.getSharedPreferences("cn.ralrotra.client703021_preferences", Context.MODE_PRIVATE);
			
			// The window bounds are stored as strings of whole hours, defaulting to 7 and 20; a
			// non-numeric value makes parseInt throw.
			int i_starttime = Integer.parseInt(preferences.getString("starttime", "7"));
			int i_endtime = Integer.parseInt(preferences.getString("endtime", "20"));
			
			boolean b_vibrate = false;
			// 判断是否震动
		    b_vibrate = preferences.getBoolean("vibrate", false);
			
			SimpleDateFormat formatter = new SimpleDateFormat("HH");
			Date curDate = new Date(System.currentTimeMillis());
			int i_hour = Integer.parseInt(formatter.format(curDate));
			
			// Both ends are inclusive: with 7 and 20, a push at 20:45 is shown and one at 21:05 is
			// dropped. If the start is later than the end, no hour qualifies.
			if(i_hour >= i_starttime && i_hour <= i_endtime)
			{
				// While "bgnotification" has never been saved, the BackgroundNotification resource
				// decides, with "1" meaning on.
				if(preferences.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1")))
				{			
					// The extras are copied into a Tuisong so that createNotification can put the
					// same keys back on the click intent.
					Bundle bundle = intent.getExtras();				
					Model.Tuisong tuisong = new Model.Tuisong();
					tuisong.SCID = bundle.getInt("SCID");
					tuisong.SoftID = bundle.getInt("SoftID");
					tuisong.NewLastID = bundle.getLong("NewLastID");	
					tuisong.NewContent = bundle.getString("NewContent");
					tuisong.ZhuiType = bundle.getInt("ZhuiType");
					tuisong.ZhuiID = bundle.getInt("ZhuiID");
					createNotification(context,tuisong,true, b_vibrate);			
				}
			}

			
		}else{

			LogPrint.d("CheckNewService","program start");
			
			SharedPreferences appsetting = context.getSharedPreferences("cn.ralrotra.client703021_preferences", Context.MODE_PRIVATE);
            
			SharedPreferences mPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	        
			if(appsetting.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"))){
				//判断是否已登录
				String loginstr = mPreferences.getString("loginstr", "");
				// A non-empty saved login string counts as logged in; it is copied into
				// URLParam.LoginStr before any service starts.
				if (!"".equals(loginstr))	{ //已登录
					// PushType "http" starts CheckNewService and "socket" starts TuisongService,
					// but only if that service is not already running; any other value starts
					// neither.
					LogPrint.d("CheckNewService","user has login");
					URLParam.LoginStr = loginstr;
					//启动后台服务
					if (context.getString(R.string.PushType).equals("http"))	{
						//判断服务是否启动
						if(main.isServiceRunning(context, main.PUSH_SERVICE_HTTP) == false)
						context.startService(new Intent(context, CheckNewService.class));
					}
					if (context.getString(R.string.PushType).equals("socket"))	{
						//判断服务是否启动
						if(main.isServiceRunning(context, main.PUSH_SERVICE_SOCKET) == false)
							context.startService(new Intent(context, TuisongService.class));
					}

				}else{ //未登录
					LogPrint.d("CheckNewService","user has no login");
					
					// Ends the whole process, not just this receiver, when nothing should run in
					// the background.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}else{
				LogPrint.d("CheckNewService","bgnotification is false");
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
		}
		

		
		
	}
	
	/**
	 * Builds and posts the push notification. The only caller passes alert as true, so vibrate
	 * alone picks full defaults or sound only.
	 */
	private void createNotification(Context context, Model.Tuisong tuisong, boolean alert, boolean vibrate) {

        Notification nf = new Notification(R.drawable.icon,
        		context.getString(R.string.messagestring2),System.currentTimeMillis());
        nf.flags = Notification.FLAG_ONGOING_EVENT;
        
        if (alert && vibrate) {
        	nf.defaults = Notification.DEFAULT_ALL;
		} else {
			nf.defaults = Notification.DEFAULT_SOUND;
		}        	   
        
         // FLAG_AUTO_CANCEL is ORed onto FLAG_ONGOING_EVENT, so both are set and a tap dismisses
         // the notification.
         nf.flags |= Notification.FLAG_AUTO_CANCEL;

 		 Intent it = new Intent(context, AlarmAlert.class);//点击Notification后跳转的Activity
 		 Bundle bundle = new Bundle();
		 
		bundle.putInt("SCID", tuisong.SCID);
		bundle.putInt("SoftID", tuisong.SoftID);
		bundle.putLong("NewLastID", tuisong.NewLastID);
		bundle.putString("NewContent", tuisong.NewContent);
		bundle.putInt("ZhuiType", tuisong.ZhuiType);
		bundle.putInt("ZhuiID", tuisong.ZhuiID);
		
		it.putExtras(bundle);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   
   
        // With a fixed request code and FLAG_UPDATE_CURRENT, a later push replaces the extras of
        // the existing PendingIntent rather than adding a second one.
        PendingIntent pi = PendingIntent.getActivity(context, R.string.app_name, it, PendingIntent.FLAG_UPDATE_CURRENT);
        
        nf = Notification.Builder.recoverBuilder(context, nf).setContentTitle(context.getString(R.string.app_name)).setContentText(tuisong.NewContent).setContentIntent(pi).build();
        // A fixed id means each new push replaces the previous notification instead of stacking
        // with it.
        nm.notify(R.string.app_name, nf);
    
	}

}
