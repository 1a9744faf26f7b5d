/*
 * Password-change screen: tapping confirm reads the old and new password fields and sends them
 * through User.UserPswEdit on a new worker thread. The server's ReturnCode is always shown as a
 * long toast, posted to the main thread through handler. On success the password saved in the
 * "login" preferences is blanked and the screen closes, while any exception shows its message in a
 * toast instead. Analytics sessions open in onResume and close in onPause.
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
import cn.ralrotra.client703021.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class ChangePasswordActivity extends Activity {
    /**
     * Created with the activity on the main thread, so toasts posted from the worker show on the
     * UI thread.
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
        setContentView(R.layout.cpwd);
        
        final EditText oldpwd=(EditText)this.findViewById(R.id.oldpwd);
        final EditText newpwd=(EditText)this.findViewById(R.id.newpwd);
        
        Button mpwdconfirm=(Button)findViewById(R.id.mpwdconfirm);
        mpwdconfirm.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View view) {
  				new Thread(new Runnable(){
  					@Override
  					public void run() {
  						try {
  							String oldpassword=oldpwd.getText().toString();
  							String newpassword=newpwd.getText().toString();
  							
  							// Network call; it runs off the main thread, so the Toast below must
  							// be posted through handler.
  							final Model.APIStatus status=User.UserPswEdit(ChangePasswordActivity.this,oldpassword,newpassword);
							// Read before the success check so the toast reports both success and
							// failure messages.
							final String ReturnCode=status.Status.ReturnCode;
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(ChangePasswordActivity.this, ReturnCode, Toast.LENGTH_LONG).show();
		  						}
		  					});
							// Status.Status is the success flag; when it is false the screen stays
							// open so the user can try again after reading the toast.
							if(status.Status.Status){
								SharedPreferences settings=getSharedPreferences("login", MODE_PRIVATE);
								SharedPreferences.Editor ed=settings.edit();
								// Writing an empty string instead of the new value leaves neither
								// the old nor the new password stored; other login entries are
								// untouched.
								ed.putString("password", "");
								ed.commit();
								ChangePasswordActivity.this.finish();
							}	        	        	     		
							
						} catch (final Exception e) {
							// e is final so the posted runnable can read its message after the
							// worker thread has ended.
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(ChangePasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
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
		// Type 1 and 2 pick which analytics SDK gets the session calls, other values send none,
		// and onPause mirrors this choice.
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
