/*
 * Handles a periodic alarm broadcast by asking the server for new content and posting a
 * notification. Work only goes ahead when the bgnotification preference is on, the intent's AppID
 * extra names this package, a usable network exists and the current hour lies in the configured
 * window. The check runs on a new thread: it sends the stored lastID to Content.NewCheck, saves
 * the returned ID, and for a nonzero count raises a notification that opens AlarmAlert with the
 * result in its extras. onReceive stores its context in _context for CheckIsNetworkConnect to use.
 */
package cn.ralrotra.client703021;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckAlarmReceiver extends BroadcastReceiver {
	NotificationManager mNotificationManager;
	/**
	 * Fixed ID, so each new notification replaces the previous one instead of stacking.
	 */
	static final int NOTIFY_ID = 1;
	/**
	 * Static running total of new items across broadcasts; it lasts as long as the process and is
	 * only added to here.
	 */
	public static int ShowCount=0;
	Context _context;
	
	@Override
	public void onReceive(final Context context, Intent intent){

		
			_context=context;
			
			LogPrint.d("CheckNewService", "CheckAlarmReceiver:onReceive");
			
			mNotificationManager=(NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			SharedPreferences settings = context.getSharedPreferences("cn.ralrotra.client703021_preferences", Context.MODE_PRIVATE);
			// The resource value "1" supplies the default when the user has never set the
			// preference.
			if(settings.getBoolean("bgnotification", context.getString(R.string.BackgroundNotification).equals("1"))){
				try{
					// Missing extras make getExtras() return null and this call throw, which the
					// catch turns into a silent return, as with an absent or foreign AppID.
					String appid=intent.getExtras().getString("AppID");
					if(appid==null){
						LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:null");
						return;
					}else{
						if(appid!=null && !appid.equals("cn.ralrotra.client703021")){
							LogPrint.d("CheckNewService", "CheckAlarmReceiver:Extras:AppID:"+appid);
							return;
						}
					}
				}catch(Exception e){
					return;
				}
			
			// Both bounds are inclusive hours of the day: with the defaults 7 and 20, a check at
			// 20:59 runs but one at 21:00 or 6:59 does not.
			int starttime = Integer.parseInt(settings.getString("starttime", "7"));
			int endtime = Integer.parseInt(settings.getString("endtime", "20"));
			
			LogPrint.d("CheckNewService", "starttime:"+starttime+",endtime"+endtime);
			
			SimpleDateFormat formatter = new SimpleDateFormat("HH");       
			Date curDate = new Date();
			// "HH" gives 0 to 23 in the default time zone.
			int curhour = Integer.parseInt(formatter.format(curDate));
			
			// Network is tested before the hour, so outside the window with no network only the
			// network message is logged.
			if(!CheckIsNetworkConnect()){
				 //如果网络未连接，那么就不在继续浪费手机资源
				 LogPrint.d("CheckNewService", "Network not connect");
			}else if(curhour<starttime || curhour>endtime){
				 //如果不在检测时间段，则不执行
				 LogPrint.d("CheckNewService", "Time error");
			}else{
				new Thread(){
					public void run(){
							try{
								LogPrint.d("CheckNewService", "Checking new content...");
								
								// Preferences are re-read on the worker; vibrate defaults to off
								// and lastID to "0" on first run.
								SharedPreferences settings = context.getSharedPreferences("cn.ralrotra.client703021_preferences", Context.MODE_PRIVATE);				
								boolean vibrate=settings.getBoolean("vibrate", false);
								String oldlastid = settings.getString("lastID", "0");
								Model.NewCheck newCheck=Content.NewCheck(context,oldlastid);
								
								Model.Tuisong tuisong=new Model.Tuisong();
								tuisong.NewContent=newCheck.NewContent;
								// An empty or non-numeric NewLastID throws here, before the status
								// check, and the run ends in the catch with only a log line.
								tuisong.NewLastID=Long.parseLong(newCheck.NewLastID);
								tuisong.NewContent=newCheck.NewContent;
								tuisong.ZhuiType=newCheck.ZhuiType;
								tuisong.ZhuiID=newCheck.ZhuiID;
								
								LogPrint.d("CheckNewService", "OK,LastID:"+newCheck.NewLastID+",newCount:"+newCheck.NewCount);
								
								if(newCheck.Status.Status){	 
									//检查成功时保存最新ID
									if(!newCheck.NewLastID.equals("0") && !newCheck.NewLastID.equals("")){
										oldlastid=newCheck.NewLastID;
										SharedPreferences.Editor ed=settings.edit();
										ed.putString("lastID", oldlastid);
										ed.commit();	
									}
									int newCount=newCheck.NewCount;
									LogPrint.d("CheckNewService", "OK,LastID:"+oldlastid+",newCount:"+newCount);
									if(newCount!=0){
										ShowCount+=newCount;	
										String contentTitle=context.getString(R.string.app_name);
										long when = System.currentTimeMillis();         
										String text = context.getString(R.string.new_)+context.getString(R.string.app_name)+context.getString(R.string.message);
										String contentText=newCheck.NewContent;
										Intent notificationIntent=new Intent(context,AlarmAlert.class);//新消息界面
										
								  	  	Bundle bundle=new Bundle();
								  	  	bundle.putInt("SCID", tuisong.SCID);
								  	  	bundle.putInt("SoftID", tuisong.SoftID);
								  	  	bundle.putLong("NewLastID", tuisong.NewLastID);
								  	  	bundle.putString("NewContent", tuisong.NewContent);
								  	  	bundle.putInt("ZhuiType", tuisong.ZhuiType);
								  	  	bundle.putInt("ZhuiID", tuisong.ZhuiID);
								  	  	notificationIntent.putExtras(bundle);
								  	  	
										// Request code 0 with FLAG_UPDATE_CURRENT reuses one
										// PendingIntent and replaces its extras, so a tap always
										// opens AlarmAlert with the latest result.
										PendingIntent contentIntent=PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
										// The second argument is ticker text; the visible title
										// comes from text below.
										Notification mNotification=new Notification(R.drawable.icon32x32, contentTitle, when);
										
										//启用声音，按设置启用震动
										mNotification.defaults |= Notification.DEFAULT_SOUND;
										if(vibrate)mNotification.defaults |= Notification.DEFAULT_VIBRATE;
										// Auto-cancel removes the notification once it is tapped.
										mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
										
										// recoverBuilder carries over the icon, defaults and flags
										// set above before the title, text and tap intent are
										// added.
										mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle(text).setContentText(contentText).setContentIntent(contentIntent).build();//设置事件信息
										//发出通知
										LogPrint.d("CheckNewService", "Ready notify:"+newCount);
										mNotificationManager.notify(NOTIFY_ID, mNotification);
									}
									
								}
							}catch(Exception ex){
								LogPrint.d("CheckNewService", "error2:"+ex.getMessage());
							}
					}
				}.start();
			}
			}
	}
	
	/**
	 * Relies on _context from onReceive. Returns true only when background data is allowed and the
	 * active network is a connected Wi-Fi network, or a connected mobile network with a subtype
	 * above 0 while not roaming; other network types give false.
	 */
	public boolean CheckIsNetworkConnect(){
		boolean result = false;

		ConnectivityManager connManager = (ConnectivityManager) _context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		TelephonyManager phoneManager = (TelephonyManager) _context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

		final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && connManager.getBackgroundDataSetting()) {
			final int networkType = networkInfo.getType();
			final int networkSubtype = networkInfo.getSubtype();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				result = networkInfo.isConnected();
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				if (networkSubtype > 0 && !phoneManager.isNetworkRoaming()) {
					result = networkInfo.isConnected();
				}
			}
		}
		return result;
	}


}
