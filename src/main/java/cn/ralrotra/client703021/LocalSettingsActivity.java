/*
 * Builds a settings screen in code whose controls read and write the
 * cn.ralrotra.client703021_preferences store: a background-notification switch, a vibrate switch,
 * an optional check interval, and start and end hours. onCreate first builds the interval labels,
 * then createPreferenceHierarchy reads the stored values, sets each control's value and summary,
 * and attaches listeners that update the summary and commit the new value. The PushType string
 * decides whether the interval list is shown and which service the notification switch starts or
 * stops: CheckNewService for "http", TuisongService for "socket".
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import cn.ralrotra.push.TuisongService;

/**
 * 应用程序设置类
 * @category   public LocalSettingsActivity
 */
public class LocalSettingsActivity extends PreferenceActivity {

	/**
	 * Intervals in milliseconds, matched by index to entries: 300000 is 5 minutes, 1800000 is 30
	 * minutes, 7200000 is 2 hours.
	 */
	final String[] entryValues = new String[] {"300000", "1800000", "3600000",
			"7200000" };
	/**
	 * Labels for entryValues, filled in onCreate because getString needs the activity's resources.
	 */
	String[] entries;
	/**
	 * Start-hour choices 0 to 12; the same strings serve as both labels and stored values.
	 */
	final String[] starttime = new String[] {"0", "1", "2", "3", "4","5","6","7","8","9", "10", "11","12"};

	/**
	 * End-hour choices 13 to 24, so every start hour offered is earlier than every end hour
	 * offered.
	 */
	final String[] endtime = new String[] { "13", "14", "15", "16", "17","18","19","20","21","22","23","24" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.mApp.addActivity(this);
		
		// Each label is the every string, a number and a unit, in the same order as entryValues.
		entries = new String[] {
				getString(R.string.every) + "5" + getString(R.string.minutes),
				getString(R.string.every) + "30"
						+ getString(R.string.minutes),
				getString(R.string.every) + "1" + getString(R.string.hour),
				getString(R.string.every) + "2" + getString(R.string.hour) };
		
		// The hierarchy reads entries, so it is built only after the array above is filled.
		setPreferenceScreen(createPreferenceHierarchy());				
		getListView().setBackgroundColor(Color.TRANSPARENT);//修复背景色
		// A transparent cache colour hint stops the list from drawing its default hint colour
		// while scrolling over the contentbg background.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
	}	

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
				
		SharedPreferences mySharedPreferences = getSharedPreferences("cn.ralrotra.client703021_preferences",Activity.MODE_PRIVATE);
		mySharedPreferences.getBoolean("vibrate", false);					
		mySharedPreferences.getString("lastID", "0");		
		// Stored values seed the controls, defaulting to a 2-hour interval and hours 7 and 20.
		final String interval=mySharedPreferences.getString("interval", "7200000");		
		String starttimeValue=mySharedPreferences.getString("starttime", "7");
		String endtimeValue=mySharedPreferences.getString("endtime", "20");		
		// Default for the background switch when nothing is stored: true only when the
		// BackgroundNotification string is "1".
		Boolean backgroundNotification = getString(R.string.BackgroundNotification).equals("1");
							
		// 后台通知
		final CheckBoxPreference bgNotification = new CheckBoxPreference(this);
		bgNotification.setTitle(R.string.messagestring4);
		bgNotification.setKey("bgnotification");
		bgNotification.setDefaultValue(backgroundNotification);				
		// Read under the control's own key, so the check mark and summary reflect the last saved
		// choice.
		boolean bgnotification = getPreferenceManager().getSharedPreferences().getBoolean("bgnotification", backgroundNotification);
		bgNotification.setSummary(bgnotification?getString(R.string.turnon):getString(R.string.turnoff));
		bgNotification.setChecked(bgnotification);
		
		// 振动
		final CheckBoxPreference VibrateCK = new CheckBoxPreference(this);
		VibrateCK.setTitle(R.string.noticevibration);
		VibrateCK.setKey("vibrate");
		VibrateCK.setDefaultValue(true);
		boolean vibratebool = getPreferenceManager().getSharedPreferences().getBoolean("vibrate", true);
		VibrateCK.setSummary(vibratebool?getString(R.string.turnon):getString(R.string.turnoff));
		VibrateCK.setChecked(vibratebool);		
		
		// 间隔
		final ListPreference intervalList = new ListPreference(this);
		// The interval control is configured, given a listener and added to the screen only when
		// PushType is "http".
		if(getString(R.string.PushType).equals("http"))
		{
		intervalList.setTitle(R.string.checknewcontent);
		intervalList.setKey("checknewcontent");
		intervalList.setEntries(entries);
		intervalList.setEntryValues(entryValues);			
		intervalList.setValue(interval);
			
	    // getEntry maps the current value back to its label.
	    intervalList.setSummary(intervalList.getEntry());
		intervalList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{
				// Linear search over the first three values; anything unmatched falls to index 3.
				// For example, "3600000" stops at 2, while "7200000" reaches 3 and gets the 2-hour
				// label.
				int i = 0;
				while (i < 3 && !entryValues[i].equals(newValue))
					i++;
			    intervalList.setSummary(entries[i]);
			    
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client703021_preferences", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();	
				// Saved under "interval", the key read when the screen is built, not under this
				// control's key "checknewcontent".
				editor.putString("interval", (String) newValue);
				editor.commit();
				
				if(getString(R.string.PushType).equals("http") && settings.getBoolean("bgnotification", getString(R.string.BackgroundNotification).equals("1")))
				{
					// Stops and then starts the service so it picks up the newly committed
					// interval; the commit must come first. With background notification off it
					// is left stopped.
					stopService(new Intent(LocalSettingsActivity.this,
							CheckNewService.class));
					startService(new Intent(LocalSettingsActivity.this,
							CheckNewService.class));
				}


				// Returning true accepts the change, so the list also takes the new value.
				return true;
			}
		});
		}
		
		//开始时间
		final ListPreference startl = new ListPreference(this);
		startl.setTitle(R.string.checkstarttime);
		startl.setKey("starttime");
		startl.setEntries(starttime);
		startl.setEntryValues(starttime);			
		startl.setValue(starttimeValue);
			
	    // The summary is the hour followed by the oclock string.
	    startl.setSummary(starttimeValue+getString(R.string.oclock));
		startl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{							    
				startl.setSummary((String) newValue+getString(R.string.oclock));

				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client703021_preferences", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();	
				// Saved as the chosen string; it is not compared with the end hour here.
				editor.putString("starttime", (String) newValue);
				editor.commit();


				return true;
			}
		});
		
		//结束时间
		final ListPreference endl = new ListPreference(this);
		endl.setTitle(R.string.checkendtime);
		endl.setKey("endtime");
		endl.setEntries(endtime);
		endl.setEntryValues(endtime);			
		endl.setValue(endtimeValue);
			
	    endl.setSummary(endtimeValue+getString(R.string.oclock));
		endl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{			
				
				endl.setSummary((String) newValue+getString(R.string.oclock));
				
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client703021_preferences", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();	
				// Saved as the chosen string; it is not compared with the start hour here.
				editor.putString("endtime", (String) newValue);
				editor.commit();


				return true;
			}
		});

		
		// Toggling starts or stops the service matching PushType, then updates the summary and
		// commits the flag; any other PushType only changes the setting.
		bgNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{
				SharedPreferences settings = getSharedPreferences("cn.ralrotra.client703021_preferences", Activity.MODE_PRIVATE);				
				SharedPreferences.Editor editor = settings.edit();	
				// newValue carries the new checked state as a Boolean.
				boolean modvalue=(Boolean) newValue;
				if(modvalue)
				{					
					if(getString(R.string.PushType).equals("http"))
					{
						startService(new Intent(LocalSettingsActivity.this,CheckNewService.class));
					}
					if(getString(R.string.PushType).equals("socket"))
					{
						startService(new Intent(LocalSettingsActivity.this,TuisongService.class));
					}
					
					bgNotification.setSummary(getString(R.string.turnon));	
					editor.putBoolean("bgnotification", true);		
					editor.commit();
				}else
				{
					if(getString(R.string.PushType).equals("http"))
					{
						stopService(new Intent(LocalSettingsActivity.this,CheckNewService.class));						
					}
					if(getString(R.string.PushType).equals("socket"))
					{
						stopService(new Intent(LocalSettingsActivity.this,TuisongService.class));
					}

					bgNotification.setSummary(getString(R.string.turnoff));	
					editor.putBoolean("bgnotification", false);		
					editor.commit();
				}								
				

				return true;
			}
		});
		
		VibrateCK.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
		{
			public boolean onPreferenceChange(Preference preference,Object newValue) 
			{

				// The summary and the stored "vibrate" flag are updated together from the same new
				// value.
				VibrateCK.setSummary(((Boolean)newValue)?getString(R.string.turnon):getString(R.string.turnoff));
				SharedPreferences mySharedPreferences = getSharedPreferences("cn.ralrotra.client703021_preferences",Activity.MODE_PRIVATE);
				mySharedPreferences.edit().putBoolean("vibrate", (Boolean) newValue).commit();
				return true;
			}
		});
		
		root.addPreference(bgNotification);
		root.addPreference(VibrateCK);
		// The order of adding sets the order on screen; the interval list appears only for "http",
		// matching the block that configured it.
		if(getString(R.string.PushType).equals("http"))
		{		
			root.addPreference(intervalList);
		}
		root.addPreference(startl);
		root.addPreference(endl);

		return root;
	}



}
