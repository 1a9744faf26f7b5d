/*
 * Shows the signed-in user's name and saved password, read from the "login" preferences, and signs
 * the user out after a confirmation dialog. Signing out clears the static URLParam.LoginStr and
 * the three saved login keys, then finishes with RESULT_FIRST_USER so the launching activity can
 * tell a sign-out from a plain back press. The AnalyticsType string resource picks the analytics
 * calls in onCreate, onResume and onPause: "1" uses NdAnalytics sessions and "2" uses MobileProbe.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrotra.client703021.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class UserInfoActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only MobileProbe has a create hook here; the NdAnalytics path starts its session later
        // in onResume.
        if (getString(R.string.AnalyticsType).equals("2"))
           MobileProbe.onCreate(this);
        // Registers this activity with the shared application object before the layout is set.
        MyApplication.mApp.addActivity(this);
        setContentView(R.layout.cuser);
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // Missing keys default to the empty string, so with no saved login the label shows just
        // the prefix and separator.
        String loginname = sp.getString("username", "");
        String password = sp.getString("password", "");
        TextView txtuser = (TextView) findViewById(R.id.cusertxt);
        txtuser.setText(getString(R.string.currentuser) +"："+ loginname);
        // An empty saved password is replaced by the messagestring7 resource text, so the field
        // never shows blank after its label.
        if ("".equals(password))
            password = getString(R.string.messagestring7);
        TextView txtps = (TextView) findViewById(R.id.cpswtxt);
        txtps.setText(getString(R.string.currentpassword) +"："+ password);
        Button mbtn = (Button) findViewById(R.id.userlogout);
        mbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(UserInfoActivity.this)
                        .setIcon(R.drawable.icon32x32)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.warnstring8)
                        .setPositiveButton(R.string.ensure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Both the in-memory login string and its persisted
                                        // "loginstr" copy are cleared, so the sign-out holds for
                                        // the running process and for later reads of the
                                        // preferences.
                                        URLParam.LoginStr="";
                                        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putString("loginstr", "");
                                        edit.putString("username", "");
                                        edit.putString("password", "");
                                        // commit writes synchronously, so the cleared values are
                                        // stored before the activity finishes.
                                        edit.commit();
                                        // RESULT_FIRST_USER marks a completed sign-out; leaving by
                                        // the back key keeps the default RESULT_CANCELED.
                                        setResult(RESULT_FIRST_USER);
                                        finish();
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    // Cancel does nothing beyond the dialog's own dismissal, so
                                    // the stored login stays untouched.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Session start here pairs with the stop in onPause, so each visible period of the
        // activity is one session.
        if (getString(R.string.AnalyticsType).equals("1")){
            NdAnalytics.onStartSession(this);
        }else if (getString(R.string.AnalyticsType).equals("2")){
            MobileProbe.onResume(this);
        }
    }

    protected void onPause() {
        super.onPause();
        // Must mirror the branch in onResume so every started session or probe resume is matched.
        if (getString(R.string.AnalyticsType).equals("1")){
            NdAnalytics.onStopSession(this);
        }else if (getString(R.string.AnalyticsType).equals("2")){
            MobileProbe.onPause(this);
        }
    }
}
