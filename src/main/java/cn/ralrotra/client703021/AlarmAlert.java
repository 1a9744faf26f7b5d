/*
 * Shows a received push message as a dialog. The message fields arrive as intent extras and are
 * copied into a Tuisong. The view button starts main in a new task with the same fields, and
 * either button finishes this activity. Analytics depend on the AnalyticsType string resource: "1"
 * opens and closes a NdAnalytics session on resume and pause, and "2" reports to MobileProbe on
 * create, resume and pause.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class AlarmAlert extends Activity {
	public static String msg;
	public static int  PushType,PushID;
    
/** Called when the activity is first created. */
	
	
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (getString(R.string.AnalyticsType).equals("2")){
    	MobileProbe.onCreate(this);
    }
    
    // Assumes the intent carries extras, since every field is read from them; absent keys take the
    // bundle's defaults.
    Bundle bundle  = getIntent().getExtras();
    final Model.Tuisong ts = new Model.Tuisong();
    ts.SCID = bundle.getInt("SCID");
    ts.SoftID = bundle.getInt("SoftID");
	ts.NewLastID = bundle.getLong("NewLastID");
	ts.NewContent = bundle.getString("NewContent");
	ts.ZhuiType = bundle.getInt("ZhuiType");
	ts.ZhuiID = bundle.getInt("ZhuiID");
    // Logs the static PushType and PushID, which this class reads but never assigns.
    LogPrint.d("ZhuiDebug","Alam:PushType:"+PushType+":PushID"+PushID);
    
 //显示一个Alert消息
    new AlertDialog.Builder(AlarmAlert.this)  
          .setIcon(R.drawable.icon32x32)  
          .setTitle(R.string.message)  
          .setMessage(ts.NewContent)
          .setPositiveButton(R.string.lookover,  
          new DialogInterface.OnClickListener() {  
              
              
              public void onClick(DialogInterface dialog,  
                      int whichButton) {  
                                  
                        
                  Intent intent =  new Intent(AlarmAlert.this, main. class );
                  // main is started in a new task from this dialog's activity.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                  // The same six keys are passed on unchanged, so main receives the push exactly
                  // as it arrived here.
                  Bundle bundle1 = new Bundle();
                  bundle1.putInt("SCID",ts.SCID);
                  bundle1.putInt("SoftID",ts.SoftID);
                  bundle1.putLong("NewLastID",ts.NewLastID);
                  bundle1.putString("NewContent",ts.NewContent);
                  bundle1.putInt("ZhuiType", ts.ZhuiType);
                  bundle1.putInt("ZhuiID", ts.ZhuiID);
                  
                  intent.putExtras(bundle1);
                  
                  startActivity(intent);
                  // Finishing keeps the alert from staying behind main.
                  AlarmAlert. this .finish();
              }  
              
          })  
          .setNegativeButton(R.string.cancel,  
          new DialogInterface.OnClickListener() {  
              @Override  
              public void onClick(DialogInterface dialog,  
                      int which) {  
                    AlarmAlert. this .finish();  
              }  
          })  
          .show();  
}


@Override
protected void onResume() {
    super.onResume();
    
    
	    if (getString(R.string.AnalyticsType).equals("1")){
	    	NdAnalytics.onStartSession(this);
	    }
	    else if (getString(R.string.AnalyticsType).equals("2")) {
	    	MobileProbe.onResume(this);
	    }
}

protected void onPause() {
    super.onPause();
    
    
    // Mirrors onResume, so each session started there is stopped here.
    if (getString(R.string.AnalyticsType).equals("1")){
    	NdAnalytics.onStopSession(this);
    }
    else if (getString(R.string.AnalyticsType).equals("2")) {
    	MobileProbe.onPause(this);
    }
    
}

}
