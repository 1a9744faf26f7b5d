/*
 * Username-change screen: confirm sends the entered password and new name through
 * User.UserNameEdit on a worker thread. The ReturnCode is toasted on the main thread through
 * handler whatever the outcome. On success the returned LoginStr replaces the shared
 * URLParam.LoginStr and is saved with the new name in the "login" preferences before the screen
 * closes, so later requests and later launches both use the new login string. Any exception is
 * reported by its message in a toast.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class ChangeUsernameActivity extends Activity {
	/**
	 * Created on the main thread, so toasts posted from the worker show on the UI thread.
	 */
	private Handler handler=new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //统计接口声明
        if(this.getString(R.string.AnalyticsType).equals("2")){
        	MobileProbe.onCreate(this);
        }
        
        //保存所有Activity
		MyApplication.mApp.addActivity(this);
        setContentView(R.layout.cname);
        final EditText cpwd=(EditText)this.findViewById(R.id.cpwd);
        final EditText newname=(EditText)this.findViewById(R.id.newname);
        Button mnameconfirm=(Button)findViewById(R.id.mnameconfirm);
        mnameconfirm.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View view) {
  				new Thread(new Runnable(){
  					@Override
  					public void run() {
  						try {
  							String password=cpwd.getText().toString();
  							final String newusername=newname.getText().toString();
  							
  							// Blocking network call, which is why the click handler runs it on its
  							// own thread.
  							final Model.LoginStatusInfo statusInfo=User.UserNameEdit(ChangeUsernameActivity.this,password,newusername);
							final String ReturnCode=statusInfo.Status.ReturnCode;
							
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(ChangeUsernameActivity.this, ReturnCode, Toast.LENGTH_LONG).show();
		  						}
		  					});
							if(statusInfo.Status.Status){
								// Updating the static value first means requests made for the rest
								// of this process already carry the new login string.
								URLParam.LoginStr=statusInfo.LoginStr;
								SharedPreferences settings=getSharedPreferences("login", MODE_PRIVATE);
								SharedPreferences.Editor ed=settings.edit();
								// loginstr and username go into one commit, so both are written
								// together.
								ed.putString("loginstr",statusInfo.LoginStr);
								ed.putString("username", newusername);
								ed.commit();

								ChangeUsernameActivity.this.finish();
							}	        	        	     		
							
						} catch (final Exception e) {
							// Any exception from the request or from handling its result ends
							// here, and its message is toasted as it is.
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(ChangeUsernameActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		  						}
		  					});
						}
  					}
  				}).start(); 
  			}
  	});
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics type 1 and 2 select which SDK's session calls run, and onPause mirrors the
		// choice.
		if(this.getString(R.string.AnalyticsType).equals("1")){
			   NdAnalytics.onStartSession(this);
		}else if(this.getString(R.string.AnalyticsType).equals("2")){
			   MobileProbe.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(this.getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStopSession(this);
		}else if(this.getString(R.string.AnalyticsType).equals("2")){
			 MobileProbe.onPause(this);
		}
	}

    
}
