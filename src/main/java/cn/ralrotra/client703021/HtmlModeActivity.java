/*
 * Shows the web page named by the serialized Model.WebModeInfo extra in a WebView, applying that
 * info's full-screen, fixed-orientation and toolbar options before the layout is inflated.
 * onCreate builds an optional five-cell bottom grid whose clicks drive WebView back, forward and
 * reload. It also sets up the WebView, a download prompt and a JavaScript bridge named
 * "zhuievent". Its WebViewClient sends link clicks through WebActionHandle, pushes visited URLs
 * onto historyback and sets the title when a page finishes. The back key walks the WebView's own
 * history and, once that is empty, offers to end the whole application.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.component.quickaction.QuickAction;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class HtmlModeActivity extends Activity {
	WebView webView;

	Model.WebModeInfo webmodeInfo;

	String NavID = "";

	String Refresh = "";

	String OrgTitle = "";

	String webUrl;

	Handler mHandler = new Handler();

	int CurrentPage = 1;

	boolean loading = false;

	AlertDialog dialog;

	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>();

	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>();

	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();

	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	LinearLayout footerList;

	QuickAction quickAction;

	String url;

	StringBuilder webcontent = new StringBuilder();

	GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.mApp.addActivity(this);
        // AnalyticsType "2" selects MobileProbe and "1" selects NdAnalytics in onResume and
        // onPause, so any other value turns both off.
        if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onCreate(this);
		}
        
      	// There is no null check, so the launching intent must carry a WebModeInfo extra or the
      	// field reads below throw NullPointerException.
      	webmodeInfo = (Model.WebModeInfo) getIntent().getSerializableExtra("WebModeInfo");
      	
      	if (webmodeInfo.FullScreen) {
        	// requestWindowFeature only works before setContentView, which is why all window setup
        	// comes ahead of the layout call further down.
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);            
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
        			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}else{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.setTitle(R.string.loadcontent);
		}
      	
        // If both FixLanscape and FixPortrait are true, landscape wins; if neither is true, the
        // requested orientation is left unchanged.
        if (webmodeInfo.FixLanscape) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(webmodeInfo.FixPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        setContentView(R.layout.htmlshow);       
        NavID = "";
        url = webmodeInfo.URI;
        gridview =(GridView) findViewById(R.id.BottomBar);
        footerList = (LinearLayout) findViewById(R.id.footerList);

        if (webmodeInfo.ShowToolBar) {
        	footerList.setVisibility(View.VISIBLE);
        	
	        gridview.setNumColumns(5);
	        gridview.setColumnWidth(40);
	        
	        quickAction = new QuickAction(HtmlModeActivity.this);
	        
		    //生成动态数组，加入数据  
	        SimpleAdapter adapter = new SimpleAdapter(HtmlModeActivity.this,
	        		btnImageItem,
	        		R.layout.bottom_griditem_img,
	        		new String[] {"ItemImage","ItemText"},
	        		new int[] {R.id.ItemImage,R.id.ItemText});
		    //添加并且显示  
	        gridview.setAdapter(adapter);
	        // The listener fires once per cell added, so when the fifth cell arrives it hides the
	        // middle cell at index 2, which holds only an empty label.
	        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
				@Override
				public void onChildViewAdded(View parent, View child) {
					if (gridview.getChildCount()==5) {
						gridview.getChildAt(2).setVisibility(View.GONE);
					}
				}
	
				@Override
				public void onChildViewRemoved(View parent, View child) {
				}});
		        
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, 
						View view, int position,long id) {
					// Positions follow the order btnImageItem is filled below: 1 goes back, 3 goes
					// forward and 4 reloads, while 0 and 2 are blank spacers and are ignored.
					switch (position) {
					case 1:
						webView.goBack();
						break;
					case 3:
						webView.goForward();
						break;
					case 4:
						webView.reload();
						break;
					}
				}
			});
	        
			//生成Grid按钮
			btnImageItem.clear();
			// Cell 0 has text but no image and acts as a spacer.
			HashMap<String, Object> map = new HashMap<String, Object>();
			btnImageItem.add(map);
			map.put("ItemText", "");
			
		    map = new HashMap<String, Object>();  
		    btnImageItem.add(map);
		    map.put("ItemImage", 
		    ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
	        map.put("ItemText", "");
	        
	        // Cell 2 is likewise image-less and is the one the hierarchy listener hides.
	        map = new HashMap<String, Object>();  
	        btnImageItem.add(map);
	        map.put("ItemText", "");
	        
	        map = new HashMap<String, Object>();  
	        btnImageItem.add(map);
	        map.put("ItemImage", 
	        ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
	        map.put("ItemText", "");
	        
	        map = new HashMap<String, Object>();  
	        btnImageItem.add(map);
	        map.put("ItemImage", 
	        ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_refresh)).getBitmap());
	        map.put("ItemText", "");
        }else{
        	footerList.setVisibility(View.GONE);
        }
        
    	webView = (WebView) findViewById(R.id.contentwebview);
        webView.getSettings().setJavaScriptEnabled(true); 
        webView.getSettings().setSaveFormData(false);//禁止保存表单数据
        webView.getSettings().setSavePassword(false);//禁止保存密码
        webView.getSettings().setSupportZoom(false);//禁止缩放
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning false lets the WebView still handle every touch; the listener only pulls focus
        // on down and up so inputs in the page can take the keyboard.
        webView.setOnTouchListener(new View.OnTouchListener(){
            //Setup touch listener so buttons work inside WebView
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                switch (event.getAction()) 
                {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) 
                        {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Downloads are not handled in the app. After the user confirms, the URL goes to whatever
        // activity handles ACTION_VIEW for it, and cancel does nothing.
        webView.setDownloadListener(new DownloadListener(){
        	@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				
				new AlertDialog.Builder(HtmlModeActivity.this).setIcon(R.drawable.icon32x32)
		        .setTitle(R.string.prompt)
		        .setMessage(R.string.warnstring3)
		        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {                
		            	Intent intent = new Intent(Intent.ACTION_VIEW);
		            	intent.setData(Uri.parse(url));
		            	startActivity(intent);
		            }
		        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        }).show();
			}});
        
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The if has no braces, so it guards only the addJavascriptInterface call. On releases
        // before API 17 the "zhuievent" object is never added to the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        webView.addJavascriptInterface(new Object(){
        
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void webevent(int Event) {
				switch (Event) {
				case ActionHandle.ActionResultType.BACK:  //返回上页
					HtmlModeActivity.this.finish();
					break;
				case ActionHandle.ActionResultType.RELOAD: //刷新当前页面
					webView.reload();
					break;
				case ActionHandle.ActionResultType.BACKRELOAD:  //返回主页面的列表
					// BACKRELOAD hands RELOAD back as the result code so an activity that started
					// this one for a result can refresh its list.
					setResult(ActionHandle.ActionResultType.RELOAD);
					HtmlModeActivity.this.finish();
					break;
				case ActionHandle.ActionResultType.BACKMAIN:  //回到主页，不刷新界面
					Intent intent = new Intent(HtmlModeActivity.this,main.class);  //返回到应用程序的首页
					// REORDER_TO_FRONT brings an existing main instance forward as it is.
					// BACKMAINRELOAD instead uses CLEAR_TOP, which drops the activities above
					// main, and adds a RELOAD extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					break;
				case ActionHandle.ActionResultType.BACKMAINRELOAD: //回到主页，刷新界面
					intent = new Intent(HtmlModeActivity.this,main.class);  //返回到应用程序的首页
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("RELOAD", true);
					startActivity(intent);
					break;
				}
			}
		}, "zhuievent");

        webView.setWebViewClient(new WebViewClient(){

        	@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such pages are not shown.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
		        // mHandler is created on the main thread when the activity is built, so the posted
		        // toast runs on the UI thread.
		        mHandler.post(new Runnable() {
		            public void run() {
		    	        Toast.makeText(HtmlModeActivity.this, 
		    	        		getString(R.string.wrong)+": "+description, 
		    	        		Toast.LENGTH_LONG).show();	    	        
		            }
		        });
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// A URL is left out only when it both contains "Jump.aspx?" and starts with the
				// API base from URLParam.APIURL. Every other visited URL, reloads included, is
				// pushed onto historyback.
				if (url.indexOf("Jump.aspx?") > -1 && url.startsWith(
						URLParam.APIURL(view.getContext(),""))) {
			    }else{
			    	historyback.push(new BrowserHistoryItem(url,false,true));
			    }
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Network images are blocked before the first load and re-enabled here, so a
				// page's text appears first and its images fetch once it has finished.
				view.getSettings().setBlockNetworkImage(false);	
				findViewById(R.id.listHeader).setVisibility(View.GONE);
				
				if (!webmodeInfo.FullScreen) {
			        // The page title may contain HTML entities, hence Html.fromHtml; a page with
			        // no title falls back to the app name.
			        if (view.getTitle()!=null) {
			        	HtmlModeActivity.this.setTitle(
			        			Html.fromHtml(view.getTitle()));
					}else{
			        			HtmlModeActivity.this.setTitle(
			        			R.string.app_name);
					}
			        // OrgTitle is kept for onResume and stays null for untitled pages.
			        OrgTitle = view.getTitle();
				}
				CookieSyncManager.getInstance().sync();//同步cookie
		        new Func.SendNetCallBack(HtmlModeActivity.this, url, 0).execute();
		        
				super.onPageFinished(view, url);
			}

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Every link goes through WebActionHandle.WebLinkAction first, and the WebView
				// loads it itself only when IsOrgURL is set. For ACTIONGROUP, PlusParam must parse
				// as an int (else NumberFormatException); for example "12" leads to a second call
				// with "actionitems:12". All other results return true, so the WebView does not
				// navigate.
				WebActionHandle.WebActionInfo actionInfo = 
					WebActionHandle.WebLinkAction(HtmlModeActivity.this, url);
				
				if (actionInfo.IsOrgURL) {
					super.shouldOverrideUrlLoading(view, url);
					return false;
				} else if (actionInfo.webActionType==WebActionHandle.WebActionType.ACTIONGROUP) {
					int actionGroupId = 
							Integer.parseInt(actionInfo.PlusParam);
					WebActionHandle.WebLinkAction(HtmlModeActivity.this, 
							"actionitems:"+actionGroupId);
					return true;
				}
				return true;
	        }
        });
        
        webView.getSettings().setBlockNetworkImage(true);	
		
		//加载网页
        webView.loadUrl(url);
    	LogPrint.d("ZhuiDebug", url);
    }
        
    @Override
    protected void onPause() {
		super.onPause();
        if (getString(R.string.AnalyticsType).equals("1")) {
        	NdAnalytics.onStopSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onPause(this);
        }
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (getResources().getConfiguration().orientation==
    		Configuration.ORIENTATION_LANDSCAPE) {
		}else if (getResources().getConfiguration().orientation==
    		Configuration.ORIENTATION_PORTRAIT) {
		}
    }

    @Override
    protected void onResume() {
		super.onResume();
    	try {
    		if (getString(R.string.AnalyticsType).equals("1")) {
            	NdAnalytics.onStartSession(this);
            } else if (getString(R.string.AnalyticsType).equals("2")) {
            	MobileProbe.onResume(this);
            }
    		// In windowed mode the title goes to the parent activity, for example app name
    		// "Reader" and page "News" give "Reader-News". The catch-all swallows any exception
    		// here, including a null getParent() and analytics failures.
    		if (!webmodeInfo.FullScreen) {
        		getParent().setTitle(Html.fromHtml(getString(R.string.app_name)+"-"+OrgTitle));
        	}else{
                requestWindowFeature(Window.FEATURE_NO_TITLE);            
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	}
		}catch(Exception e){}
	}


	//////////////////////////////////////////////////////////////////////////
    //按下按键
    public boolean onKeyDown(int keyCode, KeyEvent event)  {       
        // Back first steps through the WebView's own history, not historyback; only when nothing
        // is left does the exit dialog appear.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键否?
            if (webView.canGoBack() == true){ //WEBVIEW可返回
            	webView.goBack();  //返回上一页面
            	return true;
            }else{
            	new AlertDialog.Builder(HtmlModeActivity.this).setIcon(R.drawable.icon32x32)
                .setTitle(R.string.prompt)
                .setMessage(R.string.warnstring5)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {                
                    	setResult(RESULT_OK);//确定按钮事件
                    	// Confirming calls MyApplication.mApp.exit and then System.exit(0), which
                    	// ends the process rather than just this activity.
                    	MyApplication.mApp.exit();
                    	System.exit(0);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);//取消按钮事件
                    }
                }).show();

            	return false;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }    
}
