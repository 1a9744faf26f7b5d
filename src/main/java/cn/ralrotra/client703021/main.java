/*
 * Acts as the launcher activity: it sets up an embedded WebView and the channel grid, list and
 * bottom-bar views. It then runs loadContent on a background thread to log in or register, start a
 * push service, run a once-a-day notice check, fetch the channel list and cache icons, and posts
 * the finished layout back to the UI thread. The static loggedin and loaded flags and the zidlist,
 * lstImageItem and actionItems fields are shared by that loader, the click and menu handlers and
 * AutoReg. Taps on channels and bottom-bar cells, and ACTION or ACTIONGROUP web links, open
 * content through ActionHandle.GetOpenIntent or ContentActivityGroup. The options menu is filled
 * only after loading finishes and is rebuilt whenever the login state changes.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.Model.ActionItem;
import cn.ralrotra.client703021.api.SPUtil;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.User;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.api.WebIF;
import cn.ralrotra.push.TuisongService;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.google.zxing.client.android.CaptureActivity;
import com.nd.analytics.NdAnalytics;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class main extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * REQUEST_LOGIN is shared by the login, registration and account screens.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_ZIDMANAGE = 2;
	
	GridView gridview;
	ListView listview;
	
	/**
	 * Static, so login state survives activity recreation; it is written by AutoReg, logout,
	 * onActivityResult and the loader thread.
	 */
	public static boolean loggedin = false;
	
	/**
	 * Set true once the channel layout or the HTML page is shown; onCreateOptionsMenu adds nothing
	 * while it is false, and a REQUEST_ZIDMANAGE result clears it before reloading.
	 */
	private static boolean loaded = false;
	
	/**
	 * Created during construction on the UI thread, so runnables posted here from the update and
	 * notice threads can safely build dialogs and toasts.
	 */
	private Handler mHandler = new Handler();
	
	private Menu mMenu;
	
	WebView webView;	
	
	/**
	 * Class names compared against running services by isServiceRunning so a push service is not
	 * started twice; the PushType string resource decides which of the two applies.
	 */
	public static final String PUSH_SERVICE_HTTP = "cn.ralrotra.client703021.CheckNewService";
	
	public static final String PUSH_SERVICE_SOCKET="cn.ralrotra.push.TuisongService";
	
	// push token id, derived from the device's MAC address and device id
	public static String TSID;
	/**
	 * Static so the thread started by StartService can record which TSID was last sent and whether
	 * the token was sent at all.
	 */
	static SPUtil mSPUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogPrint.d("ZhuiDebug","StartUpMonitor:Ready");
		
		// AnalyticsType "2" selects the MobileProbe probe; onResume and onPause also handle "1"
		// for NdAnalytics.
		if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(this);
		}
		
		// Registers with the application object so that MyApplication.mApp.exit(), called from the
		// back-key dialog, can close this activity along with the others.
		MyApplication.mApp.addActivity(this);
		
		setContentView(R.layout.main);
		
		LogPrint.d("ZhuiDebug","StartUpMonitor:setContentViewEnd");
		
		boolean GoHome = false;	
		boolean Reload = false;
		// Extras are present both when started with RELOAD and when opened from a push
		// notification; RELOAD true forces a fresh background load below even if data is already
		// marked loaded.
		if (getIntent().getExtras() != null)
		{
			Reload = getIntent().getExtras().getBoolean("RELOAD", false);
			GoHome = getIntent().getExtras().getBoolean("GOHOME", false);
			LogPrint.d("ZhuiDebug","Main:RELOAD:" + Reload +":GOHOME:" + GoHome );
		}		

		// 获取WifiManager
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;

		LogPrint.println("ScreenWidht = " + getWindowManager().getDefaultDisplay().getWidth());
		LogPrint.println("ScreenHeight = " + getWindowManager().getDefaultDisplay().getHeight());

		LogPrint.println("Widht = " + screenWidth);
		LogPrint.println("height = " + screenHeight);
		LogPrint.println("density = " + density);
		LogPrint.println("densityDpi = " + densityDpi);
		LogPrint.println("MAC = " + wifiInfo.getMacAddress());

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		LogPrint.println("tm.getDeviceId() = " + tm.getDeviceId());
		// Recomputed on every onCreate; StartService compares it with the stored TSID, so a
		// changed value causes a new token upload.
		TSID = Func.EncodeMD5Hex(wifiInfo.getMacAddress() + tm.getDeviceId());

		settingSharedPreference = this.getBaseContext().getSharedPreferences("cn.ralrotra.client703021_preferences", MODE_PRIVATE);
		mSPUtil = new SPUtil(settingSharedPreference);
		
		SharedPreferences setting = this.getBaseContext().getSharedPreferences("cn.ralrotra.client703021_preferences", MODE_PRIVATE);
		SPUtil spu = new SPUtil(setting);
		
		listview = (ListView) this.findViewById(R.id.catalist);
		
		gridview = (GridView) this.findViewById(R.id.gridview);

		webView = (WebView) findViewById(R.id.contentwebview);
		
		webView.setBackgroundColor(this.getResources().getColor(R.color.contentbg));
		// With LOAD_CACHE_ELSE_NETWORK a cached copy is used whenever one exists, even if expired,
		// and the network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);			
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportMultipleWindows(false);		
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Network images stay blocked until onPageFinished lifts the block, so the text of a page
		// appears before its images download.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.requestFocusFromTouch();
		webView.requestFocus(View.FOCUS_DOWN);		
		
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		// Takes focus on press and release so form fields inside the page can receive key input;
		// returning false lets the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		
		// Downloads are not performed in the WebView; after the user confirms, the URL is handed
		// to whatever app handles ACTION_VIEW for it, and cancel just closes the dialog.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				new AlertDialog.Builder(main.this)
					.setIcon(R.drawable.icon32x32)
					.setTitle(R.string.prompt)
					.setMessage(R.string.warnstring3)
					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {          
						public void onClick(DialogInterface dialog, int whichButton) { 
							 Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		                     startActivity(viewIntent);
					     }
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {          
						public void onClick(DialogInterface dialog, int whichButton) { 
					     }
					})
				.show();
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrint.d("ZhuiDebug","onPageStarted:" +url);
			}
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the request on any certificate error instead of proceeding
                // with it.
                handler.cancel();
            }
			@Override
			public void onPageFinished(WebView view, String url) {
				LogPrint.d("ZhuiDebug","onPageFinished");
				super.onPageFinished(view, url);
				view.getSettings().setBlockNetworkImage(false);
		    	view.getSettings().setLoadsImagesAutomatically(true);
				view.setVisibility(View.VISIBLE);
				findViewById(R.id.splash).setVisibility(View.GONE);
				findViewById(R.id.logoview).setVisibility(View.GONE);
				findViewById(R.id.footerList).setVisibility(View.VISIBLE);
				findViewById(R.id.catall).setVisibility(View.VISIBLE);
				
				loaded=true;
				
				CookieSyncManager.getInstance().sync();
				
				Func.SendNetCallBack callback = new Func.SendNetCallBack(main.this, url,0);
				callback.execute();
			}
			// Returning true keeps the WebView from loading the URL itself; it returns false only
			// for a link that WebLinkAction marks IsOrgURL, so those load in place and every other
			// link is left to WebLinkAction and the branches below.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				LogPrint.d("ZhuiDebug","shouldOverrideUrlLoading:" +url);
				
				WebActionHandle.WebActionInfo wa = WebActionHandle.WebLinkAction(main.this, url);
								
				// For ACTION, PlusParam is an index into MenuActionItems, e.g. "2" opens the third
				// menu action; an index at or beyond the list size is ignored.
				if (wa.webActionType == WebActionHandle.WebActionType.ACTION)
				{					
					if (zidlist.MenuActionItems.size() > Integer.parseInt(wa.PlusParam))
					{
						ActionItem item = zidlist.MenuActionItems.get(Integer.parseInt(wa.PlusParam));
						ActionHandle.GetOpenIntent(main.this, item);
					}
				}
				else if (wa.webActionType == WebActionHandle.WebActionType.ACTIONGROUP)
				{					
					// For ACTIONGROUP, PlusParam is a ZID; each channel with that ZID opens a
					// ContentActivityGroup when it has several actions, opens its single action
					// directly, or does nothing when it has none.
					boolean exist = false;
					int zid = Integer.parseInt(wa.PlusParam);
					for (int i=0; i<zidlist.ZIDInfos.size(); i++) {
						if (zidlist.ZIDInfos.get(i).ZID == zid) {
							exist = true;
							
							if (zidlist.ZIDInfos.get(i).ActionItems.size() > 1)
							{
								Intent intent = new Intent(main.this, ContentActivityGroup.class);
								intent.putExtra("zidinfo", zidlist.ZIDInfos.get(i));
								main.this.startActivity(intent);
	
							}
							else if (zidlist.ZIDInfos.get(i).ActionItems.size() == 1)
							{
								ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(i).ActionItems.get(0));								
							}							
						}						
				    }
					// When no loaded channel has that ZID, a link made of "actionitems:" plus the
					// ZID is passed back through WebLinkAction instead.
					if (!exist) {
						WebActionHandle.WebLinkAction(main.this, "actionitems:" + zid);
					}
				}
				else
				{					
					if (wa.IsOrgURL)
					{
						super.shouldOverrideUrlLoading(view, url);				
						return false;
					}
				}
				
				return true;
			}			
		});

		
		DisplayMetrics displayMetrics = new DisplayMetrics(); // creating an
																// instance of
																// DisplayMetrics
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); // getting
																			// display
																			// metrics

		int w = displayMetrics.widthPixels - 40;
		// w is the screen width less 40 pixels; it is zero only on a 40-pixel-wide screen, where
		// 280 is used instead.
		if (w == 0) {
			w = 280;
		}

		LogPrint.d("ZhuiDebug","displayMetrics.widthPixels:" + displayMetrics.widthPixels);

		// Column width by screen width: below 320 gives 50, exactly 320 gives 70, 321 to 480 gives
		// a quarter of w, e.g. (480 - 40) / 4 = 110, and wider screens get 120.
		if (displayMetrics.widthPixels < 320) {
			gridview.setColumnWidth(50);
		} else if (displayMetrics.widthPixels <= 320) {
			gridview.setColumnWidth(70);
		} else if (displayMetrics.widthPixels <= 480) {
			gridview.setColumnWidth(w / 4);
		} else {
			gridview.setColumnWidth(120);
		}
		
		
		bottomgrid = (GridView) this.findViewById(R.id.BottomBar);
		
		LogPrint.d("ZhuiDebug","StartUpMonitor:EndConfig");
		
		// The quickicon flag makes the shortcut request happen once, not on every launch, until
		// the preferences are cleared.
		if (!spu.getBoolean("quickicon")) {
			addShortcut();
			spu.setBoolean("quickicon", true);
		}
		
		// This branch reuses data already held in zidlist, lstImageItem and actionItems to rebuild
		// the views without starting the loader; a RELOAD extra or a false loaded flag sends
		// control to the background loader instead.
		if (!Reload && loaded && zidlist != null)
		{
			bottomgrid.setNumColumns(actionItems.size());

			int bottomwidth = this.getWindowManager().getDefaultDisplay()
					.getWidth()
					/ actionItems.size();
			
			int bottomcolumwidth;
			// Bottom-bar column width: 60 up to 320 pixels, a quarter of w up to 480, otherwise
			// 120.
			if (displayMetrics.widthPixels <= 320) {
				bottomcolumwidth = 60;
			} else if (displayMetrics.widthPixels <= 480) {
				bottomcolumwidth = w / 4;
			} else {
				bottomcolumwidth = 120;
			}
			
			bottomgrid.setColumnWidth(bottomcolumwidth);

			SimpleAdapter saImageItems = new SimpleAdapter(this, actionItems,
					R.layout.bottom_griditem_img, new String[] { "ItemImage",
							"ItemText" },
					new int[] { R.id.ItemImage, R.id.ItemText });

			bottomgrid.setAdapter(saImageItems);
			
			bottomgrid.setOnItemClickListener(new ItemClickListener());
			
			Boolean htmlLoaded=false;
			
			// Non-empty OrgHTML replaces the native grid or list with that HTML, loaded with the
			// API URL as base so relative links in it resolve against the API; the splash then
			// stays until onPageFinished hides it.
			if (!zidlist.OrgHTML.equals(""))
			{
				((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring4);
				webView.loadDataWithBaseURL(URLParam.APIURL(this, ""), zidlist.OrgHTML, "text/html", "utf-8", "");
				htmlLoaded=true;
			}else
			{
				// UIControl 0 shows channels as an icon grid with titles; any other value shows a
				// list that also shows each ZComment.
				if (zidlist.UIControl==0)
				{
					SimpleAdapter saImageItems2 = new SimpleAdapter(this, lstImageItem,
							R.layout.griditem, new String[] { "ItemImage",
									"ItemText" },
							new int[] { R.id.ItemImage, R.id.ItemText });
					
					listview.setVisibility(View.GONE);
					gridview.setVisibility(View.VISIBLE);
					gridview.setAdapter(saImageItems2);
					
					gridview.setOnItemClickListener(new ItemClickListener());
				}else
				{
					SimpleAdapter saImageItems2 = new SimpleAdapter(this, lstImageItem,
							R.layout.mainlistitem, new String[] { "ItemImage",
									"ItemText", "ItemComment" },
							new int[] { R.id.listicon,
									R.id.title, R.id.summary });
					
					gridview.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					listview.setAdapter(saImageItems2);
					
					listview.setOnItemClickListener(new ItemClickListener());
				}
			}
			
			if (!htmlLoaded)
			{
				this.findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
				this.findViewById(R.id.splash).setVisibility(View.GONE);
				this.findViewById(R.id.footerList).setVisibility(View.VISIBLE);
				this.findViewById(R.id.catall).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Both paths clear loaded before loading; without RELOAD the loader starts only on a
			// fresh launch or when no channels are held.
			if (Reload)
			{
				loaded=false;
				new Thread(loadContent).start();
			}
			else
			{
				loaded=false;
				if (savedInstanceState == null || zidlist == null || zidlist.ZIDInfos.size()==0) {
					new Thread(loadContent).start();
				}
			}
		}	
	}
	
	/**
	 * One map per channel, in ZIDInfos order, with keys ItemImage, ItemText and ItemComment;
	 * ItemClickListener relies on list positions matching ZIDInfos indexes.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Bottom-bar entries, one per MenuActionItems element plus an optional trailing "more" cell,
	 * filled by addActionItems.
	 */
	ArrayList<HashMap<String, Object>> actionItems = new ArrayList<HashMap<String, Object>>();
	GridView bottomgrid;
	SharedPreferences settingSharedPreference;
	/**
	 * Assigned on the loader thread and read afterwards by the click handlers, the menu builders
	 * and the WebView client.
	 */
	Model.ZIDList zidlist;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Before loading completes nothing is added and mMenu stays unset, so setLoggedMenu and
		// setUnLoggedMenu have nothing to change until then.
		if (!loaded) {
			return true;
		}
		
		super.onCreateOptionsMenu(menu);
		mMenu = menu;

		if (loggedin) {
			setLoggedMenu();
		} else {
			setUnLoggedMenu();
		}

		return true;
	}

	/**
	 * Every item uses group Menu.NONE, so removeGroup clears the previous menu, logged in or not,
	 * before the entries allowed by the Hide flags of zidlist are added.
	 */
	public void setLoggedMenu() {
		if (mMenu != null) {
			mMenu.removeGroup(Menu.NONE);

			// The "more" menu entry appears only when the bottom bar has no entries, because
			// addActionItems already puts a "more" cell on the bar whenever MenuActionItems is
			// non-empty and HideMore is false.
			if (!zidlist.HideMore && zidlist.MenuActionItems.size()==0 && !zidlist.MoreURL.equals(""))
			{
				mMenu.add(Menu.NONE, 7, Menu.NONE, getString(R.string.morechannels))
						.setIcon(R.drawable.main_icon_more)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {								
										// Opens MoreURL as inner HTML with no channel (ZID 0) and
										// UIBack set, the same item the bottom bar's "more" cell
										// builds.
										ActionItem actionitem = new ActionItem();
										actionitem.ZID=0;
										actionitem.ActionType=Model.ActionType.INNERHTML;
										actionitem.SourceID=zidlist.MoreURL;
										actionitem.UIBack=true;
										ActionHandle.GetOpenIntent(main.this, actionitem);

										return true;

									}
								});
			}
			
			if (!zidlist.HideNew) {
				this.mMenu
						.add(Menu.NONE, 1, Menu.NONE, getString(R.string.dznewlistname))
						.setIcon(android.R.drawable.ic_menu_more)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										Intent i = new Intent(
												main.this,
												CListActivity.class);

										// ZID 0 and ActionID 0 select what CListActivity shows
										// here; the entries below pass ActionID 400 to ZIDManage
										// and 700 to CListActivity.
										ActionItem actionitem = new ActionItem();
										actionitem.ZID = 0;
										actionitem.ActionID = 0;

										i.putExtra("ActionItem", actionitem);
										startActivity(i);

										return true;

									}
								});
			}

			if (!zidlist.HideDZ) {
				this.mMenu
						.add(Menu.NONE, 2, Menu.NONE, getString(R.string.dzmanagename))
						.setIcon(android.R.drawable.ic_menu_manage)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										Intent i = new Intent(
												main.this,
												ZIDManage.class);

										ActionItem actionitem = new ActionItem();
										actionitem.ZID = 0;
										actionitem.ActionID = 400;

										i.putExtra("ActionItem", actionitem);
										// Started for a result so that RESULT_OK from ZIDManage
										// reloads the channel list in onActivityResult.
										startActivityForResult(i, REQUEST_ZIDMANAGE);

										return false;
									}
								});
			}
			
			this.mMenu.add(Menu.NONE, 9, Menu.NONE,
					getString(R.string.scanning)).setIcon(android.R.drawable.ic_menu_camera)
					.setOnMenuItemClickListener(
					new OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							Intent i = new Intent(main.this, CaptureActivity.class);
							startActivity(i);
							return true;
						}
			});

			if (!zidlist.HideOption) {
				this.mMenu
						.add(Menu.NONE, 3, Menu.NONE, getString(R.string.bindingnotice))
						.setIcon(android.R.drawable.ic_menu_preferences)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										Intent i = new Intent(
												main.this,
												CListActivity.class);

										ActionItem actionitem = new ActionItem();
										actionitem.ZID = 0;
										actionitem.ActionID = 700;

										i.putExtra("ActionItem", actionitem);
										startActivity(i);

										return false;
									}
								});
			}

			this.mMenu
					.add(Menu.NONE, 4, Menu.NONE, getString(R.string.noticesetting))
					.setIcon(android.R.drawable.ic_menu_agenda)
					.setOnMenuItemClickListener(
							new OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									Intent i = new Intent(
											main.this,
											LocalSettingsActivity.class);
									startActivity(i);
									return false;
								}
							});

			if (!zidlist.HideAccount) {
				this.mMenu
						.add(Menu.NONE, 5, Menu.NONE, getString(R.string.zhuiaccount))
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										Intent intent = new Intent();
										intent.setClass(main.this,
												ManageAccountActivity.class);
										// The account screen shares REQUEST_LOGIN, so it can
										// report login (RESULT_OK) or logout (RESULT_FIRST_USER)
										// through onActivityResult.
										main.this.startActivityForResult(intent,
												REQUEST_LOGIN);
										return true;
									}
								});
			}

			this.mMenu
					.add(Menu.NONE, 6, Menu.NONE, getString(R.string.softwareinfo))
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setOnMenuItemClickListener(
							new OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									// The version dialog is built entirely from string resources;
									// its positive button opens a share dialog with the app name
									// and a share link that includes the SCID resource.
									new AlertDialog.Builder(main.this)
											.setIcon(R.drawable.icon32x32)
											.setTitle(R.string.versioninfo)
											.setMessage(
													getString(R.string.currentversion)
															+ "："
															+ getString(R.string.softversionshow)
															+ "\n"
															+ getString(R.string.publishedtime)
															+ "："
															+ getString(R.string.softupdatetime)
															+ "\n"
															+ getString(R.string.websiteaddress)
															+ "："
															+ getString(R.string.WebSite)
															+ "\n"
															+ getString(R.string.developby)
															+ "："
															+ getString(R.string.DevelopName)
															+ "\n"
															+ getString(R.string.copyrightby)
															+ "："
															+ getString(R.string.CopyRight))
											.setNegativeButton(
													R.string.ensure,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
														}
													})
											.setPositiveButton(
													R.string.sharesoftware,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

															String url="http://share.example/m/s"
																	+ getString(R.string.SCID)
																	+ ".aspx";
															String title = getString(R.string.app_name);
															ActionHandle.GetShareSoftDialog(main.this,title, url);
														}
													}).show();
									return true;
								}
							});

			// The update entry exists only when the AutoUpdate resource is "1".
			if (this.getString(R.string.AutoUpdate).equals("1")) {
				this.mMenu
						.add(Menu.NONE, 8, Menu.NONE, getString(R.string.updatesoftware))
						.setIcon(android.R.drawable.ic_menu_manage)
						.setOnMenuItemClickListener(
								new OnMenuItemClickListener() {
									public boolean onMenuItemClick(MenuItem item) {

										// Utility.Update runs off the UI thread and every outcome
										// is posted through mHandler: a confirm dialog that opens
										// DownURL when Status is true, a toast of ReturnCode when
										// false, and a toast of the exception message on failure.
										final Runnable checkUpdate = new Runnable() {
											public void run() {
												try {
													final Model.UpdateInfo updateinfo = Utility.Update(main.this);
													if (updateinfo.Status.Status) {
														final String msg = getString(R.string.currentversion)
																+ "："
																+ getString(R.string.softversionshow)
																+ "\n"
																+ getString(R.string.newversion)
																+ "："
																+ updateinfo.VersionName
																+ "\n"
																+ getString(R.string.updateinfo)
																+ "："
																+ updateinfo.Comment;

														final String DownURL = updateinfo.DownURL;
														mHandler.post(new Runnable() {
															public void run() {
																String ok = getString(R.string.ensureupdate);
																String cancel = getString(R.string.notupdate);
																new AlertDialog.Builder(main.this)
																.setIcon(R.drawable.icon32x32)
																.setTitle(R.string.updatesoftware)
																.setMessage(msg)
																.setPositiveButton(ok,new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int whichButton) {
																				Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(DownURL));
																				startActivity(viewIntent);
																			}
																		})
																.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog,int whichButton) {
																			}
																		}).show();
															}
														});

													} else {
														mHandler.post(new Runnable() {
															public void run() {
																Toast.makeText(main.this,
																				updateinfo.Status.ReturnCode,
														 						Toast.LENGTH_LONG).show();
															}
														});
													}

												} catch (final Exception ex) {
													mHandler.post(new Runnable() {
														public void run() {
															Toast.makeText(main.this,
																			ex.getMessage(),
															 				Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										};
										new Thread(checkUpdate).start();

										return true;
									}
								});
			}
		}
	}

	/**
	 * Replaces whatever menu was shown with login, register and auto-register entries; login and
	 * register both report back under REQUEST_LOGIN.
	 */
	void setUnLoggedMenu() {
		if (mMenu != null) {
			mMenu.removeGroup(Menu.NONE);
			mMenu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.login)).setIcon(android.R.drawable.ic_menu_upload)
					.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent();
							intent.setClass(main.this, LoginActivity.class);
							main.this.startActivityForResult(intent, REQUEST_LOGIN);
							return true;
						}
					});

			mMenu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.reg)).setIcon(android.R.drawable.ic_menu_edit)
					.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							Intent intent = new Intent();
							intent.setClass(main.this, RegActivity.class);
							main.this.startActivityForResult(intent, REQUEST_LOGIN);
							return true;
						}
					});

			mMenu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.autoreg)).setIcon(android.R.drawable.ic_menu_agenda)
					.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							new AutoReg(main.this).execute();
							return true;
						}
					});
		}
	}

	/**
	 * Clears the static login state and the stored login string, so the next loadContent run finds
	 * no login and takes a register or auto-register path.
	 */
	public void logout() {
		loggedin = false;
		URLParam.LoginStr = "";

		setUnLoggedMenu();

		SharedPreferences pre = this.getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("loginstr", "");
		edit.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStartSession(this); // 发送统计
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this); // 发送统计
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(this);
		}
	}

	/**
	 * Created on the UI thread with the activity, so posts from loadContent run on the UI thread.
	 */
	private Handler loadHandler = new Handler();

	/**
	 * Runs on a plain Thread: view work is posted to loadHandler or mHandler, while preference
	 * reads, server calls, icon downloads and file writes happen on the worker. It is started from
	 * onCreate, the retry button and a ZIDManage result.
	 */
	private Runnable loadContent = new Runnable() {
		@Override
		public void run() {
			try {
				
				LogPrint.d("ZhuiDebug","StartUpMonitor:ReadyLoadContent_First");
				
				loadHandler.post(new Runnable() {
					@Override
					public void run() {
						((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring1);
					}
				});
				
				// 开始注册或登陆
				SharedPreferences pre = getSharedPreferences("login", MODE_PRIVATE);
				String loginstr = pre.getString("loginstr", "");
				URLParam.LoginStr = loginstr;

				// Four cases: a stored login not yet applied is applied and push starts; no login
				// with an empty AutoReg resource asks the user; no login with a non-empty AutoReg
				// registers automatically; otherwise the user is already logged in and push is
				// started again.
				if (!loginstr.equals("") && !loggedin) {
					LogPrint.println("has reg");
					loggedin = true;					
					URLParam.LoginStr = loginstr;
					StartService(main.this);
				} else if (loginstr.equals("") && getString(R.string.AutoReg).equals(""))
				{
					LogPrint.println("no reg,no reg");
					loadHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(main.this)
							.setIcon(R.drawable.icon32x32)
							.setTitle(R.string.prompt)
							.setMessage(getString(R.string.FirstStr))
							.setPositiveButton(R.string.login,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent();
											intent.setClass(main.this, LoginActivity.class);
											main.this.startActivityForResult(intent, REQUEST_LOGIN);
										}
									})
							.setNeutralButton(R.string.unautoreg,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											Intent intent = new Intent();
											intent.setClass(main.this, RegActivity.class);
											main.this.startActivityForResult(intent, REQUEST_LOGIN);
										}
									})
							.setNegativeButton(R.string.autoreg,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											new AutoReg(main.this).execute();
										}
									}).show();
						}
					});

				} else if (loginstr.equals("") && !getString(R.string.AutoReg).equals(""))
				{
					LogPrint.println("no reg,auto reg");
					loadHandler.post(new Runnable() {
						@Override
						public void run() {
							
							LogPrint.d("ZhuiDebug","StartUpMonitor:AutoReg_Start");
							
							//授权注册
							new AutoReg(main.this).execute();
							
							LogPrint.d("ZhuiDebug","StartUpMonitor:AutoReg_End");
						}
					});			

				} else {
					LogPrint.println("has login");
					// 已经登陆
					URLParam.LoginStr = loginstr;
					StartService(main.this);
				}
				
				// Written to the "login" preferences on every load, taken from the
				// BackgroundNotification resource.
				Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
				SharedPreferences.Editor editor = pre.edit();
				editor.putBoolean("bgnotification",bgnotification);
				editor.commit();
				
				LogPrint.println("loggedin = " + loggedin);
				
				// On the auto-registration path loggedin is still false here because AutoReg
				// finishes later; its onPostExecute starts push through StartService instead.
				if (loggedin && bgnotification) {
					LogPrint.println("start service------run");
					
					if (getString(R.string.PushType).equals("http"))
					{
						if (!isServiceRunning(main.this,PUSH_SERVICE_HTTP)) {
							startService(new Intent(main.this, CheckNewService.class));
						}
					}
					
					if (getString(R.string.PushType).equals("socket"))
					{
						if (!isServiceRunning(main.this,PUSH_SERVICE_SOCKET)) {
							startService(new Intent(main.this, TuisongService.class));
						}
					}
				}
				
				LogPrint.d("ZhuiDebug","StartUpMonitor:Notify_Start");

				// The date in yyyy-MM-dd form is the once-a-day key: when it equals
				// NotifyLastCheckDate the server is not asked at all.
				final String currdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				SharedPreferences pre2 = getSharedPreferences("login", MODE_PRIVATE);
				if (!pre2.getString("NotifyLastCheckDate", "").equals(currdate)) 
				{
					String Lastid=pre2.getString("NotifyLastID","");
					// The stored ID of the last accepted notice is passed to Utility.Notify, and
					// only the first returned item is shown.
					final Model.NotifyInfo notifyInfo=Utility.Notify(main.this,Lastid);
					
					if (notifyInfo.NotifyItems.size()>0)
					{
						final String msg = notifyInfo.NotifyItems.get(0).NotifyTxt;
						
						final String DownURL = notifyInfo.NotifyItems.get(0).DownURL;
						final String LastID=String.valueOf(notifyInfo.NotifyItems.get(0).NotifyID);
						
						mHandler.post(new Runnable(){
							public void run(){
								String ok =getString(R.string.update);
							    String cancel = getString(R.string.later);
								// With an empty DownURL the buttons switch to the notremind and
								// laterremind strings, and accepting only records the notice ID.
								if (DownURL.equals(""))
								{
									ok = getString(R.string.notremind);
									cancel =getString(R.string.laterremind);
								}
							    new AlertDialog.Builder(main.this)
									.setIcon(R.drawable.icon32x32)
									.setTitle(R.string.notice)
									.setMessage(msg)
									.setPositiveButton(ok,
										new DialogInterface.OnClickListener(){
											// Accepting records NotifyLastID and the date; the
											// negative button records nothing.
											public void onClick(DialogInterface dialog,int whichButton){
												SharedPreferences pre2 = getSharedPreferences("login", MODE_PRIVATE);
												SharedPreferences.Editor editor = pre2.edit();
								        		editor.putString("NotifyLastID",LastID);
								        		editor.putString("NotifyLastCheckDate",currdate);
								        		editor.commit();							        		
												if (!DownURL.equals(""))
												{
													Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(DownURL));
										            startActivity(viewIntent);
												}												
											}
										})
									.setNegativeButton(cancel,
										new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog,int whichButton){
											}
									}).show();
							}
						});
					}
		        }
								
				// The date is stored whether or not a notice was shown or accepted, so a dismissed
				// notice is not offered again the same day.
				SharedPreferences.Editor editor2 = pre2.edit();
        		editor2.putString("NotifyLastCheckDate",currdate);
        		editor2.commit();

				try {
					LogPrint.d("ZhuiDebug","StartUpMonitor:ReadyLoadContent_ZIDListStart");
					
					// Fetches the channel list for the current screen width; any failure jumps to
					// the retry dialog below.
					zidlist = Content.ZIDList(main.this, 0,
							Func.GetScreenWidth(main.this), false);
					
					Bundle urldata = getIntent().getExtras();
					// Launch extras carry push data. When only RELOAD or GOHOME were passed, the
					// getInt calls return 0, ZhuiType 0 matches neither branch and nothing opens.
					if (urldata != null) {
						Model.Tuisong tuisong = new Model.Tuisong();
						tuisong.SCID = urldata.getInt("SCID");
						tuisong.SoftID = urldata.getInt("SoftID");
						tuisong.NewLastID = urldata.getLong("NewLastID");
						tuisong.NewContent = urldata.getString("NewContent");
						tuisong.ZhuiType = urldata.getInt("ZhuiType");
						tuisong.ZhuiID = urldata.getInt("ZhuiID");
						
						LogPrint.d("TuisongService","tuisong = " + tuisong);

						if (tuisong != null) {

							LogPrint.d("TuisongService", "getTuisongMSG");

							// ZhuiType 1 resolves ZhuiID to one action; ZhuiType 2 treats ZhuiID
							// as a channel and opens a group when it has several actions or its
							// single action directly.
							if (tuisong.ZhuiType == 1) {
								Model.ActionItem action = Content.PushID2ActionItem(main.this, true, tuisong.ZhuiID).ActionItem;
								if (action != null) {
									
									loadHandler.post(new Runnable() {
										@Override
										public void run() {

											ActionHandle.GetOpenIntent(main.this, action);
										}
									});
								}
							} else if (tuisong.ZhuiType == 2) {
								Model.ZIDInfo zidInfo = Content.ZIDActionItems(main.this, tuisong.ZhuiID,true, false);
								if (zidInfo != null && zidInfo.ActionItems!=null && zidInfo.ActionItems.size() > 0) {
									
									loadHandler.post(new Runnable() {
										@Override
										public void run() {
											
											if (zidInfo.ActionItems.size() > 1)
											{
												Intent intent = new Intent(main.this, ContentActivityGroup.class);
												// A fresh ZIDInfo carrying only ActionItems and
												// ZName is what ContentActivityGroup receives here.
												Model.ZIDInfo info = new Model.ZIDInfo();
												info.ActionItems = zidInfo.ActionItems;
												info.ZName = zidInfo.ZName;
												intent.putExtra("zidinfo", info);
												main.this.startActivity(intent);
	
											}
											else if (zidInfo.ActionItems.size() == 1)
											{
												ActionHandle.GetOpenIntent(main.this, zidInfo.ActionItems.get(0));
											}
										}
									});
								}
							}
						}
					}

					// An HTML or PhoneGap web mode hands the whole UI to another activity and
					// returns, so the native list is never built; the PhoneGap page is taken from
					// the bundled www assets using the mode's URI.
					if (zidlist.webMode!=null)
					{
						switch (zidlist.webMode.WebMode)
						{
						case Model.WebModeInfo.WEBMODE_HTML:
							Intent intent = new Intent(main.this, HtmlModeActivity.class);
							intent.putExtra("WebModeInfo", zidlist.webMode);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							return ;
						case Model.WebModeInfo.WEBMODE_PHONEGAP:							
							Intent intent2 = new Intent(main.this, PhoneGap.class);
							intent2.putExtra("WebModeInfo", zidlist.webMode);
							intent2.putExtra("url", "file:///android_asset/www/"+zidlist.webMode.URI);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent2);
							return ;
						}					
					}
					
					LogPrint.d("ZhuiDebug","StartUpMonitor:ReadyLoadContent_ZIDListEnd");

				} catch (final Exception ex) {

					// A failed channel fetch offers retry, which reruns loadContent on a new
					// thread, or close, which finishes the activity; the return skips the rest of
					// the load.
					ex.printStackTrace();

					loadHandler.post(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(main.this)
									.setIcon(R.drawable.icon32x32)
									.setTitle(R.string.prompt)
									.setMessage(ex.getMessage())
									.setPositiveButton(R.string.retry,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton) {													
													new Thread(loadContent).start();
												}
											})
									.setNegativeButton(R.string.closeapp,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
													finish();
												}
											}).show();
						}
					});

					return;
				}
				
				// Published to URLParam so code that reads channel data statically sees this list.
				URLParam.ZIDInfos = zidlist.ZIDInfos;

				// Runs on the worker thread because it may download icons.
				addActionItems(zidlist);
				int size = zidlist.ZIDInfos.size();
				if (zidlist.OrgHTML.equals("")) {					
					lstImageItem.clear();					
					
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					LogPrint.d("ZhuiDebug","displaymetrics.density:" +dm.density);
					
					for (int i = 0; i < size; i++) {
						
						HashMap<String, Object> map = new HashMap<String, Object>();	    				
	    				lstImageItem.add(map);
						
						final String title = zidlist.ZIDInfos.get(i).ZName;
						final String comment = zidlist.ZIDInfos.get(i).ZComment;
						// Icon source order: a bundled drawable named icon<ZID>_64x64 (e.g.
						// icon12_64x64 for ZID 12), then a cached file, then a download that is
						// written to the cache; getIdentifier returns 0 when no such drawable
						// exists.
						int id = getResources().getIdentifier("icon"+zidlist.ZIDInfos.get(i).ZID+"_64x64","drawable",getPackageName());
						if (id==0) {
	    					final String url=zidlist.ZIDInfos.get(i).ZIMG;
	    					String imgurl="";
	    					
	    					// pick the icon size that matches the screen density
	    					if (dm.density == 0.75) {
	    						imgurl=url.replace("{0}", "48x48");
	    					} else if (dm.density == 1) {
	    						imgurl=url.replace("{0}", "64x64");
	    					} else if (dm.density == 1.5) {
	    						imgurl=url.replace("{0}", "96x96");
	    					} else if (dm.density == 2.0) {
	    						imgurl=url.replace("{0}", "128x128");
	    					} else {
	    						imgurl=url.replace("{0}", "64x64");
	    					}
	    					
	    					// The cache name holds ImgVer and the MD5 of the final URL, so a new
	    					// ImgVer or a different size gives a new file instead of reusing the
	    					// old icon.
	    					String iconfile = "ZHUI_ICONCACHE_" + zidlist.ZIDInfos.get(i).ImgVer+ "_" + Func.EncodeMD5Hex(imgurl)+ ".png";	    					
	    					
	    					if(getFileStreamPath(iconfile).exists()){
	    						LogPrint.d("ZhuiDebug","StartUpMonitor:Icon_1_" + i);
	    						
	    						map.put("ItemImage", BitmapFactory.decodeFile(getFileStreamPath(iconfile).getAbsolutePath()));
		    					map.put("ItemText", title);
		    					map.put("ItemComment", comment);
		    					
		    					LogPrint.d("ZhuiDebug","StartUpMonitor:Icon_2_" + i);
	    					}else{	    								
	    						loadHandler.post(new Runnable() {
		    						@Override
		    						public void run() {
		    							((TextView)findViewById(R.id.launchtxt)).setText(getString(R.string.loadicon) + "\"" + title + "\"...");
		    						}
		    					});
	    						
	    						// A failed download or write here throws out to the outer catch,
	    						// which stops the load and shows the message in the launch text.
	    						Bitmap icon = WebIF.ImageShow(main.this,imgurl);
		    					
		    					map.put("ItemImage",icon);
		    					map.put("ItemText", title);
		    					map.put("ItemComment", comment);
		    					
	    						FileOutputStream fos = openFileOutput(iconfile,MODE_PRIVATE);
	    						icon.compress(Bitmap.CompressFormat.PNG, 90, fos);
	    						fos.close();	    						
	    					}
	    				}else{
	    					map.put("ItemImage", BitmapFactory.decodeResource(getResources(), id));
	    					map.put("ItemText", title);
	    					map.put("ItemComment", comment);
	    				}  
					}
				}	
				
				LogPrint.d("ZhuiDebug","StartUpMonitor:Notify_End");
				
				LogPrint.d("ZhuiDebug","StartUpMonitor:ContentLoad_Start");
				
				// All view work is batched into one UI-thread runnable after lstImageItem and
				// actionItems are complete, since the adapters read those lists directly.
				loadHandler.post(new Runnable() {
					@Override
					public void run() {
						
						Boolean htmlLoaded=false;
						
						if (!zidlist.OrgHTML.equals("")) {
							// Posted again, so the label change runs after this runnable finishes.
							loadHandler.post(new Runnable() {
								@Override
								public void run() {
									((TextView)findViewById(R.id.launchtxt)).setText(R.string.loadingstring4);
								}
							});

							webView.loadDataWithBaseURL(URLParam.APIURL(main.this, ""), zidlist.OrgHTML, "text/html", "utf-8", "");
							
							htmlLoaded=true;							
						} else {
							if (zidlist.UIControl == 0) {
								SimpleAdapter saImageItems2 = new SimpleAdapter(main.this, lstImageItem,
										R.layout.griditem, new String[] { "ItemImage","ItemText" },new int[] { R.id.ItemImage, R.id.ItemText });

								listview.setVisibility(View.GONE);
								gridview.setVisibility(View.VISIBLE);
								gridview.setAdapter(saImageItems2);
								gridview.setOnItemClickListener(new ItemClickListener());
							} else {
								SimpleAdapter saImageItems2 = new SimpleAdapter(main.this,lstImageItem,
										R.layout.mainlistitem, new String[] {"ItemImage", "ItemText", "ItemComment"	},
										new int[] { R.id.listicon, R.id.title, R.id.summary });

								gridview.setVisibility(View.GONE);
								listview.setVisibility(View.VISIBLE);
								listview.setAdapter(saImageItems2);
								listview.setOnItemClickListener(new ItemClickListener());
							}
						}
						
						// With no bottom-bar entries the bar is hidden; otherwise it gets one
						// column per entry.
						if (actionItems.size() > 0) {
							bottomgrid.setNumColumns(actionItems.size());

							int bottomwidth = main.this.getWindowManager().getDefaultDisplay().getWidth() / actionItems.size();
							
							DisplayMetrics displayMetrics = new DisplayMetrics();
							main.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

							int bottomcolumnwidth;
							// For example a 480-pixel screen gives (480 - 40) / 4 = 110; up to 320
							// gives 60 and above 480 gives 120.
							if (displayMetrics.widthPixels <= 320) {
								bottomcolumnwidth = 60;
							} else if (displayMetrics.widthPixels <= 480) {
								bottomcolumnwidth = (displayMetrics.widthPixels - 40) / 4;
							} else {
								bottomcolumnwidth = 120;
							}
							bottomgrid.setColumnWidth(bottomcolumnwidth);
							SimpleAdapter saImageItems = new SimpleAdapter(main.this, actionItems,
									R.layout.bottom_griditem_img, new String[] { "ItemImage","ItemText" },
									new int[] { R.id.ItemImage, R.id.ItemText });
							bottomgrid.setAdapter(saImageItems);
							bottomgrid.setOnItemClickListener(new ItemClickListener());
						} else {
							bottomgrid.setVisibility(View.GONE);
						}
						
						if (!htmlLoaded)
						{
							findViewById(R.id.mainlayout).setBackgroundResource(R.drawable.mainbg);
							findViewById(R.id.splash).setVisibility(View.GONE);
							findViewById(R.id.footerList).setVisibility(View.VISIBLE);
							findViewById(R.id.catall).setVisibility(View.VISIBLE);
						}
						
						// Set here even when the HTML page is still loading; onPageFinished sets
						// it again when the page completes.
						loaded=true;
					}
				});
			} catch (final Exception e) {
				// Any other failure, including icon download or cache write errors, leaves the
				// splash showing with the exception message as its text.
				loadHandler.post(new Runnable() {
					@Override
					public void run() {
						((TextView)findViewById(R.id.launchtxt)).setText(e.getMessage());
					}
				});
			}
			
			LogPrint.d("ZhuiDebug","StartUpMonitor:ContentLoad_End");
		}
	};

	/**
	 * Shared by the channel grid, channel list and bottom bar; parent tells them apart, and
	 * positions index MenuActionItems for the bar and ZIDInfos for the channels.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			
			if (parent==bottomgrid)
			{
				// the extra last cell is the "more channels" entry
				if (position==zidlist.MenuActionItems.size())
				{	
					ActionItem item=new ActionItem();
					item.ZID=0;
					item.ActionType=Model.ActionType.INNERHTML;
					item.UIBack=true;
					item.SourceID=zidlist.MoreURL;
					ActionHandle.GetOpenIntent(main.this, item);
				}
				else
				{
					// Any other bar position indexes MenuActionItems directly, since the bar lists
					// them first and in the same order.
					ActionItem item=zidlist.MenuActionItems.get(position);
					ActionHandle.GetOpenIntent(main.this, item);
				}
			}				
			else if (position < zidlist.ZIDInfos.size()) 
			{
				// A channel with several actions opens as a group, one with a single action opens
				// it directly, and one with none ignores the tap.
				if (zidlist.ZIDInfos.get(position).ActionItems.size() > 1)
				{
					Intent intent = new Intent(main.this, ContentActivityGroup.class);
					intent.putExtra("zidinfo", zidlist.ZIDInfos.get(position));
					main.this.startActivity(intent);

				}
				else if (zidlist.ZIDInfos.get(position).ActionItems.size() == 1)
				{
					ActionHandle.GetOpenIntent(main.this, zidlist.ZIDInfos.get(position).ActionItems.get(0));
				}
			}		
		}
	}

	/**
	 * Rebuilds actionItems from list.MenuActionItems, reusing cached icons named from the MD5 of
	 * the IMG URL or downloading and caching them; a failure for one icon is only printed, and its
	 * map is already in the list, so positions stay aligned with MenuActionItems.
	 */
	void addActionItems(Model.ZIDList list)
	{
		int size = list.MenuActionItems.size();

		actionItems.clear();
		
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			actionItems.add(map);
			final String title = list.MenuActionItems.get(i).ActionName;
			final String comment = list.MenuActionItems.get(i).Description;
			final String url = list.MenuActionItems.get(i).IMG;
			String iconfile = "ZHUI_ICONCACHE_" + Func.EncodeMD5Hex(url)+ ".png";	    					
			
			if(getFileStreamPath(iconfile).exists()){
				
				try{
					map.put("ItemImage", BitmapFactory.decodeFile(getFileStreamPath(iconfile).getAbsolutePath()));
					map.put("ItemText", title);
					map.put("ItemComment", comment);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}else{	    								
				try{
					Bitmap icon = WebIF.ImageShow(main.this,url);
					
					map.put("ItemImage",icon);
					map.put("ItemText", title);
					map.put("ItemComment", comment);
					
					FileOutputStream fos = openFileOutput(iconfile,MODE_PRIVATE);
					icon.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.close();	    						
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		// The trailing "more" cell is added only when there are menu actions and HideMore is
		// false; ItemClickListener recognises it as position MenuActionItems.size(). With no
		// actions at all the footer is hidden instead.
		if (!list.HideMore && list.MenuActionItems.size()>0)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			actionItems.add(map);
			Drawable drawable=this.getResources().getDrawable(R.drawable.main_icon_more);
			Bitmap bm=((BitmapDrawable)drawable).getBitmap();
			map.put("ItemImage", bm);
			map.put("ItemText", getString(R.string.morechannels));
			map.put("ItemComment","");
		}
		else if (list.MenuActionItems.size()==0)
		{			
			this.findViewById(R.id.footerList).setVisibility(View.GONE);
		}
	}

	/**
	 * Registers a new account in the background through User.UserAutoReg; it holds the activity so
	 * onPostExecute can save the login, switch the menu and start push on the UI thread.
	 */
	public static class AutoReg extends AsyncTask<Object, Object, Object> {

		private boolean success = false;
		Model.AutoRegStatusInfo userinfo;
		String ReturnCode;
		private main context;

		public AutoReg(main context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				
				userinfo = User.UserAutoReg(context);
				
				// An exception leaves success false, so onPostExecute does nothing and the user
				// stays logged out.
				this.success=userinfo.Status.Status;
				ReturnCode=userinfo.Status.ReturnCode;

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return success;
		}

		
		@Override
		protected void onPostExecute(Object result) {

			if (success)
			{
				URLParam.LoginStr = userinfo.LoginStr;
				String password = userinfo.PassWord;
				// The credentials dialog appears only when the AutoReg resource is empty, that is
				// when the user picked auto-register from the prompt or menu; configured automatic
				// registration stays silent.
				if (context.getString(R.string.AutoReg).equals("")) {				
	
	
					new AlertDialog.Builder(context)
							.setIcon(R.drawable.icon32x32)
							.setTitle(ReturnCode)
							.setMessage(context.getString(R.string.autoreg)
									+ "：\n\n"
									+ context.getString(R.string.username)
									+ "："
									+ userinfo.UserName + "\n"
									+ context.getString(R.string.password) + "："
									+ password + "\n\n"+context.getString(R.string.messagestring5)).show();
				}
	
				// Username, password and login string go to the "login" preferences, where
				// loadContent reads loginstr on the next start.
				SharedPreferences pre = context.getSharedPreferences("login", MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putString("loginstr", userinfo.LoginStr);
				edit.putString("username", userinfo.UserName);
				edit.putString("password", password);
				edit.commit();
	
				loggedin = true;				
				LogPrint.println("reg success");
	
				context.setLoggedMenu();
	
				context.StartService(context);
	
			}
			
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_LOGIN:
			// RESULT_OK from the login, register or account screens means logged in; push starts
			// when bgnotification in the app preferences file is true, or the
			// BackgroundNotification resource when that key is absent.
			if (resultCode == RESULT_OK) {
				loggedin = true;
				setLoggedMenu();

				SharedPreferences pre = this.getBaseContext().getSharedPreferences("cn.ralrotra.client703021_preferences", MODE_PRIVATE);
				
				Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
				
				if (loggedin && pre.getBoolean("bgnotification", bgnotification)) {
					LogPrint.println("start service------login");

					StartService(main.this);
				}
				
			} else if (resultCode == RESULT_FIRST_USER) {
				// RESULT_FIRST_USER from the account screen means the user logged out; only the
				// static flag and the menu change here.
				loggedin = false;
				setUnLoggedMenu();

				SharedPreferences pre = this.getBaseContext().getSharedPreferences("cn.ralrotra.client703021_preferences", MODE_PRIVATE);
				
				Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
				
				if (loggedin && pre.getBoolean("bgnotification", bgnotification)) {
					LogPrint.println("start service------first user");
					
					StartService(main.this);
				}
			}

			break;

		case REQUEST_ZIDMANAGE:
			// A ZIDManage change hides the lists, shows the splash and reloads the channels from
			// the server.
			if (resultCode == RESULT_OK) {					
				loaded = false;
				this.findViewById(R.id.splash).setVisibility(View.VISIBLE);
				this.findViewById(R.id.footerList).setVisibility(View.GONE);
				this.findViewById(R.id.catall).setVisibility(View.GONE);
				new Thread(loadContent).start();
			}

			break;
		}
	}
	
	
	 /**
	  * Checks only the first 15 services returned by getRunningServices and matches the exact
	  * class name; an empty result returns false.
	  */
	 public static boolean isServiceRunning(Context context,String className) {
		  boolean isRunning = false;
		  ActivityManager activityManager = (ActivityManager)
		   context.getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningServiceInfo> serviceList
		   = activityManager.getRunningServices(15);
		  if (!(serviceList.size()>0)) {
		   return false;
		  }
		  for (int i=0; i<serviceList.size(); i++) {
		   if (serviceList.get(i).service.getClassName().equals(className) == true) {
		    isRunning = true;
		    break;
		   }
		  }
		  return isRunning;
		 }
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean returnvalue = false;
		// Back first walks the WebView history; with none left it asks before exiting and returns
		// false meanwhile.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(webView.canGoBack()) {
				webView.goBack(); //goBack()表示返回WebView的上一页面
				return true;
			} else {				
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon32x32)
				.setTitle(R.string.prompt)
				.setMessage(R.string.warnstring5)
				.setPositiveButton(R.string.ensure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming exits the whole app: the application finishes its
								// registered activities and then the process ends.
								setResult(RESULT_OK);
								MyApplication.mApp.exit();								
								System.exit(0);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_CANCELED);
							}
						}).show();
				return false;
			}
		} else {
			returnvalue = super.onKeyDown(keyCode, event);
		}
		return returnvalue;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the root activity of the task ends the MobileProbe session and kills the process,
		// so closing a second instance leaves the app running.
		if (this.isTaskRoot()) {
			MobileProbe.onExit(this);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with the app name, icon and an intent that
	 * opens this activity; duplicate false asks the launcher not to add a second copy.
	 */
	private void addShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);

		ComponentName comp = new ComponentName(this.getPackageName(),"."+ this.getLocalClassName());

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this,main.class));
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(main.this,R.drawable.icon);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
	
	
	/**
	 * On a new thread, uploads the push token when it was never sent or TSID changed (socket push
	 * type only), then starts whichever push service PushType selects if it is not already
	 * running.
	 */
	public void StartService(final Context context) {
		new Thread(new Runnable()	{
			public void run()	{
				try {
					if (!mSPUtil.getBoolean("haveSend") || !mSPUtil.getString("TSID").equals(TSID)) {
						if (context.getString(R.string.PushType).equals("socket"))
						{
							LogPrint.println("sendToken");
							Content.SendToken(context, TSID);
							
							mSPUtil.setString("TSID", TSID);
							mSPUtil.setBoolean("haveSend", true);
						}
					}
							
							if (context.getString(R.string.PushType).equals("http")) {
								if (!isServiceRunning(context,PUSH_SERVICE_HTTP)) {
									context.startService(new Intent(context,CheckNewService.class));
								}
							}
							
							if (context.getString(R.string.PushType).equals("socket")) {
								if (!isServiceRunning(context,PUSH_SERVICE_SOCKET)) {
									context.startService(new Intent(context,TuisongService.class));
								}
							}
				} catch (Exception e) {
					// On failure both records are cleared so the next call uploads the token
					// again.
					e.printStackTrace();
					mSPUtil.setString("TSID", "");
					mSPUtil.setBoolean("haveSend", false);
				}
			}
		}).start();

	}

}
