/*
 * Registration form. A tap on the button trims the four fields and requires only a name and a
 * password. It then calls User.register on the main thread. On success it stores the returned
 * login string in URLParam.LoginStr and in the "login" preferences, then returns RESULT_OK.
 * onResume and onPause report analytics sessions for the library chosen by AnalyticsType.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.User;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class RegActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getString(R.string.AnalyticsType).equals("2")){
			MyApplication.mApp.addActivity(this);
		}
		setContentView(R.layout.userreg);
		
		final EditText username=(EditText)this.findViewById(R.id.regname);
		final EditText password=(EditText)this.findViewById(R.id.regpassword);
		final EditText phone=(EditText)this.findViewById(R.id.regphone);
		final EditText email=(EditText)this.findViewById(R.id.regmail);
		
		Button reg=(Button)this.findViewById(R.id.reg);
		reg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String n=username.getText().toString().trim();
				String p=password.getText().toString().trim();
				String ph=phone.getText().toString().trim();
				String e=email.getText().toString().trim();
				// Phone and email may be empty; only the name and password are required to be
				// non-empty after trimming.
				if(n!=null &&p!=null && !n.equals("") && !p.equals("") ){	
					try {
						// Runs on the main thread; a failure shows its message, an unsuccessful
						// reply gives no message to the user.
						Model.LoginStatusInfo lsi=User.register(RegActivity.this, n, p, ph, e);
						if(lsi.Status.Status){
							// The static field holds the login for this process, and the prefs
							// below persist it.
							URLParam.LoginStr=lsi.LoginStr;
							SharedPreferences prefs = getSharedPreferences("login",MODE_PRIVATE);
							SharedPreferences.Editor ed=prefs.edit();
							ed.putString("loginstr", lsi.LoginStr);
							ed.putString("username", n); 
							// The password is stored as an empty string; only the username and
							// login string are kept.
							ed.putString("password","");
							// commit writes before finish runs, so the data is saved by the time
							// the caller gets RESULT_OK.
							ed.commit();
							RegActivity.this.setResult(RESULT_OK);
							RegActivity.this.finish();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						Toast.makeText(RegActivity.this, e1.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			
		});
	}
	protected void onResume() {
		super.onResume();
	  	  if(this.getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStartSession(this);
		}
	  	  else if(this.getString(R.string.AnalyticsType).equals("2")){
	  		//执行onResume
	  		MobileProbe.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		 if(this.getString(R.string.AnalyticsType).equals("1")){
				NdAnalytics.onStopSession(this);
     }
		 else if(this.getString(R.string.AnalyticsType).equals("2")){
	  		//执行onPause
			 MobileProbe.onPause(this);
		}
	}
}
