/*
 * Shows a login form and, when the button is clicked, sends the trimmed username and password to
 * User.login on a background thread. On success the returned login string goes into
 * URLParam.LoginStr and into the "login" preferences with the username, and the activity finishes
 * with RESULT_OK. Failures and exceptions appear as toasts posted back through handler. onResume
 * and onPause forward to the analytics SDK chosen by the AnalyticsType string.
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

/**
 * 用户登陆类
 * @category   public LoginActivity
 */
public class LoginActivity extends Activity {
	/**
	 * Created on the main thread, so runnables posted to it run on the UI thread, where toasts can
	 * be shown.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
		{
		MyApplication.mApp.addActivity(this);
		}
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.login);
		final EditText username=(EditText)findViewById(R.id.username);
		final EditText password=(EditText)findViewById(R.id.password);		
		Button loginbutton=(Button)findViewById(R.id.login);
		loginbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String u=username.getText().toString().trim();
				final String p=password.getText().toString().trim();
				
				// If either field is empty after trimming, the click ends silently with no request
				// and no message.
				if(u==null || p==null || u.equals("") || p.equals(""))
				{	
					return;
				}
				
				// The login call runs on a new thread for each click, so the main thread is not
				// held while it runs.
				new Thread(new Runnable(){					
					@Override
					public void run() {
						try
						{
							final Model.LoginStatusInfo logininfo=User.login(LoginActivity.this, u,p);
							if(logininfo.Status.Status)
							{							
								URLParam.LoginStr=logininfo.LoginStr;
								SharedPreferences savelogin=getSharedPreferences("login", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = savelogin.edit();	
								editor.putString("loginstr",logininfo.LoginStr);
								editor.putString("username", u);
								// The password is stored blank; only the login string and username
								// keep real values.
								editor.putString("password", "");
								editor.commit();
								// RESULT_OK tells the caller, such as ManageAccountActivity, that
								// login succeeded.
								setResult(RESULT_OK);
								finish();
								return;
							}else{
								handler.post(new Runnable(){									
									@Override
									public void run() {
										// On failure, ReturnCode is shown as the message.
										Toast.makeText(LoginActivity.this, logininfo.Status.ReturnCode, Toast.LENGTH_LONG).show();
										
									}
								});								
							}
						}
						catch(final Exception err)
						{
							handler.post(new Runnable(){									
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, err.getMessage(), Toast.LENGTH_LONG).show();										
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
		// AnalyticsType "1" and "2" choose between the two SDKs; any other value records nothing.
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStartSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onPause(this);
		}
		
	}

}
