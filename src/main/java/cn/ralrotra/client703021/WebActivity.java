/*
 * Shows one web page, taken from the SourceID extra, in a WebView, with a five-button bottom bar,
 * a quick-action popup and a JavaScript bridge around it. onCreate reads the extras, builds the
 * bar and the popup, sets up the WebView with its touch, download and page clients, then loads the
 * URL with network images blocked. The WebViewClient updates titles, the historyback stack and
 * cookies when a page finishes, and sends clicked links through WebActionHandle, letting the
 * WebView load only those marked as original URLs. onPause and onResume stop and start the
 * analytics session chosen by the AnalyticsType string.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * Hosts a single WebView; when the innerGroup extra is true, page titles go to the parent activity
 * first.
 */
public class WebActivity extends Activity {
	WebView webView ;
	String url ;
	String webUrl ;
	String NavID = "" ;
	String Refresh= "" ;
	String SourceID = "" ;
	int ZID = 0 ;
	int ActionID = 0 ;
	String ActionParam = "" ;
	String OrgTitle = "" ;
	/**
	 * Created while the activity is constructed, so its posts run on the main thread.
	 */
	Handler mHandler = new Handler() ;
	int CurrentPage = 1 ;
	boolean loading = false ;
	boolean innerGroup = false ;
	String innerBasicTitle = "" ;
	/**
	 * Filled by doUpdateVisitedHistory; the back and forward buttons use the WebView's own
	 * history, not this stack.
	 */
	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>() ;
	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>() ;
	 QuickAction quickAction ;
	 /**
	  * Bottom-bar position 2 opens only the first entry, and only when the list is not empty.
	  */
	 ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	 /**
	  * One map per bottom-bar cell, in position order 0 to 4; the click handler relies on that
	  * order.
	  */
	 ArrayList<HashMap<String, Object>> btnImageItem=new ArrayList<HashMap<String, Object>>(); 
	 GridView gridview ;
	 StringBuilder webcontent = new StringBuilder() ;
	 AlertDialog dialog ;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {  
			super.onCreate(savedInstanceState);
			if (this.getString(R.string.AnalyticsType).equals("2"))
			{
				MyApplication.mApp.addActivity(this) ;
			}
			MyApplication.mApp.addActivity(this) ;
			
			NavID = "";  
			// Must come before setContentView, because a window feature cannot be requested once
			// content is set.
			getWindow().requestFeature(Window.FEATURE_PROGRESS); 
			
			setContentView(R.layout.htmlshow);  
				setTitle(R.string.loadcontent) ; 
			
			// The intent must carry extras; getExtras returns null otherwise and the reads below
			// throw.
			Bundle bundle = this.getIntent().getExtras() ;
			ZID = bundle.getInt("ZID") ;
			ActionID = bundle.getInt("ActionID") ;
			SourceID = bundle.getString("SourceID") ;
			ActionParam = bundle.getString("ActionParam") ;
			innerGroup = bundle.getBoolean("innerGroup") ;
			innerBasicTitle = bundle.getString("innerBasicTitle") ;
						
			// The page to load is the SourceID extra itself.
			url = SourceID ;
			
			quickAction = new QuickAction(this) ;
			gridview = (GridView) findViewById(R.id.BottomBar) ;
			// Five columns for the five cells built below, so they form a single row.
			gridview.setNumColumns(5) ;
			gridview.setColumnWidth(40) ;
			
			btnImageItem.clear() ;
			HashMap<String, Object> map = new HashMap<String, Object>();  
			btnImageItem.add(map) ;
			// Cell 0 closes the activity, cells 1 and 3 are browser back and forward, cell 2 is
			// the action button and cell 4 opens the popup.
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());  
			map.put("ItemText","");
			
			map = new HashMap<String, Object>();  
			btnImageItem.add(map) ;
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());  
			map.put("ItemText","");
			
			map = new HashMap<String, Object>();  
			btnImageItem.add(map) ;
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.icon32x32)).getBitmap());  
			map.put("ItemText","");
			
			map = new HashMap<String, Object>();  
			btnImageItem.add(map) ;
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());  
			map.put("ItemText","");
			
			
			map = new HashMap<String, Object>();  
			btnImageItem.add(map) ;
			map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());  
			map.put("ItemText","");
			
			// The key array and the view-id array pair up by index, so ItemImage fills
			// R.id.ItemImage and ItemText fills R.id.ItemText.
			SimpleAdapter saImageItems=new SimpleAdapter(this,  
				                        btnImageItem,
				                        R.layout.bottom_griditem_img,
				                          
				                        new String[] {"ItemImage","ItemText"},   
				                          
				                        new int[] {R.id.ItemImage,R.id.ItemText});  
			gridview.setAdapter(saImageItems);  
			gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

				@Override
				public void onChildViewAdded(View parent, View child) {
					// hide the middle action button once all five items are laid out
					if (gridview.getChildCount() == 5)
					{
						// Runs on every child add, but only at the fifth is the whole row present,
						// so index 2 is the middle cell; GONE also removes it from layout.
						gridview.getChildAt(2).setVisibility(View.GONE) ;
						
					}
				}

				@Override
				public void onChildViewRemoved(View parent, View child) {
					
				}
				
			}) ;
			
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if (position == 0)
					{
						finish() ;
					}
					else if (position == 1)
					{
						// Back and forward act on the WebView's own history; at either end of it
						// nothing happens.
						webView.goBack() ;
					}
					else if (position == 2)
					{
						if (WActionItems.size() > 0)
						{
							Model.ActionItem actionItem = WActionItems.get(0) ;
						    ActionHandle.GetOpenIntent(WebActivity.this, actionItem) ;
						}
					}
					else if (position == 3)
					{
						webView.goForward() ;
					}
					else if (position == 4)
					{
						quickAction.show(view) ;
					}
				}
				
			}) ;
			
			// The listener below matches popup entries by tag, not by position, so their order
			// here can change without touching it.
			QuickActionItem refresh = new QuickActionItem() ;
			refresh.setTitle(this.getString(R.string.refresh)) ;
			refresh.setTag("refresh") ;
			refresh.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh)) ;
			quickAction.addActionItem(refresh) ;
			
			QuickActionItem openbrowser = new QuickActionItem() ;
			openbrowser.setTitle(this.getString(R.string.openbrowser)) ;
			openbrowser.setTag("openbrowser") ;
			openbrowser.setIcon(getResources().getDrawable(R.drawable.button_icon_view)) ;
			quickAction.addActionItem(openbrowser) ;		
		
			
			QuickActionItem backhome = new QuickActionItem() ;
			backhome.setTitle(this.getString(R.string.backhome)) ;
			backhome.setTag("backhome") ;
			backhome.setIcon(getResources().getDrawable(R.drawable.button_icon_home)) ;
			quickAction.addActionItem(backhome) ;
		
			
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){

				@Override
				public void onItemClick(int pos) {
					// Only the three tags added above are acted on.
					String tag = quickAction.getActionItem(pos).getTag() ;
					if (tag.equals("backhome"))
					{
						// REORDER_TO_FRONT brings an already running main activity forward rather
						// than starting another copy; this page stays in the back stack.
						Intent intent = new Intent(WebActivity.this,main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
						startActivity(intent) ;
					}
					else if (tag.equals("openbrowser"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW); 
				        // Hands the current page address to whatever app handles ACTION_VIEW.
				        intent.setData(Uri.parse(webView.getUrl())); 
				        startActivity(intent);

					}
					else if (tag.equals("refresh"))
					{
						webView.reload() ;
					}
				}
				
			}) ;
			
					webView = (WebView)findViewById(R.id.contentwebview);
					// Needed both for page scripts and for the zhuievent bridge added below.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSaveFormData(false);
					webView.getSettings().setSavePassword(false);
					webView.getSettings().setSupportZoom(false);
					webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					webView.requestFocus(View.FOCUS_DOWN);
					webView.getSettings().setDatabaseEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.setOnTouchListener(new View.OnTouchListener() {
				         @Override
				         public boolean onTouch(View v, MotionEvent event) {
				             // Asking for focus on press and release lets fields in the page take
				             // keyboard input; returning false leaves the event to the WebView for
				             // scrolling and clicks.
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
				
					webView.setDownloadListener(new DownloadListener() {
						
						@Override
						public void onDownloadStart(final String url, String userAgent, String contentDisposition,
								String mimetype, long contentLength) {
							// Downloads are not handled in the app: after the user confirms, the
							// URL goes to an external ACTION_VIEW handler, and cancel drops it.
							new AlertDialog.Builder(WebActivity.this).setIcon(R.drawable.icon32x32)
							.setTitle(R.string.prompt).setMessage(R.string.warnstring3)
							.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(Intent.ACTION_VIEW); 
							        intent.setData(Uri.parse(url)); 
							        startActivity(intent);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									/* User clicked Cancel */

								}
							}).show();
						}
					}) ;

					 webView.getSettings().setSupportMultipleWindows(false) ;
					 webView.getSettings().setUseWideViewPort(true);
					 webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL) ;
				     webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					 // The bridge is added only on API 17 and later, where a method needs
					 // @JavascriptInterface to be callable; on older devices pages find no
					 // zhuievent object.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					  webView.addJavascriptInterface(new Object(){
						  // event codes sent from page scripts through "zhuievent"
						  @JavascriptInterface
						  public void webevent(int eventCode)
						  {
							   // Codes not listed here are ignored.
							   switch(eventCode)
							   {
							   case ActionHandle.ActionResultType.BACK:{
									finish() ;  
									break;  
							   }
							   case ActionHandle.ActionResultType.BACKRELOAD:{
								 // Returns RELOAD as the result code before closing.
								 setResult(ActionHandle.ActionResultType.RELOAD);
								  finish() ;
								  break ;
							   }
							   case ActionHandle.ActionResultType.RELOAD:{
								   webView.reload() ;
								   break ;
							   }
							   case ActionHandle.ActionResultType.BACKMAIN:{
								   Intent intent = new Intent(WebActivity.this,main.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) ;
									startActivity(intent) ;
									break ;
							   }
							   case ActionHandle.ActionResultType.BACKMAINRELOAD:
							   {
								   Intent intent = new Intent(WebActivity.this,main.class);
									// CLEAR_TOP finishes the activities above an existing main in
									// the task, this one included, and the RELOAD extra goes with
									// the intent.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
									intent.putExtra("RELOAD", true) ;
									startActivity(intent) ;
									break ;
							   }
							   }   
   
						  }
					        	
					   }, "zhuievent");
          
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
							// Posted through mHandler so the toast is shown on the main thread.
							mHandler.post(new Runnable(){
		           
								@Override
								public void run() {
										 Toast.makeText(WebActivity.this, getString(R.string.wrong) + ": " + description, Toast.LENGTH_LONG).show() ;

											 
								}
						
							}) ;
				
						}
		
						@Override
						public void onReceivedSslError(WebView view,
				                                       SslErrorHandler handler, SslError error) {
							// cancel() stops the load for any certificate error, so such pages
							// never display.
							handler.cancel();
				        }
				       
						public void doUpdateVisitedHistory(WebView view, String url,
								boolean isReload) {
							// redirect pages (Jump.aspx) on the API server are not recorded
							if ((url.indexOf("Jump.aspx?") <= -1) || (!url.startsWith(URLParam.APIURL(view.getContext(),""))))
							{
								// For example, a Jump.aspx? URL on the API server is skipped,
								// while a Jump.aspx? link on another host, or any other page, is
								// pushed.
								historyback.push(new BrowserHistoryItem(url,false,true)) ;
							}
						}  
						
						
						@Override   
						public void onPageFinished(WebView view, String url) { 
							// Lifting the block set before loadUrl means images are fetched only
							// after the page itself has finished.
							view.getSettings().setBlockNetworkImage(false);
							
							findViewById(R.id.listHeader).setVisibility(View.GONE) ;
							
								if (historyback.size() > 1)
								{
								}
								else if (historyback.size() == 1)
								{
								}
								
								if (historyforward.size() > 0)
								{
								}
							if (innerGroup)
							{
								try
								{
									// getParent() is null outside a parent activity, so the
									// exception path sets this activity's own title instead.
									WebActivity.this.getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + view.getTitle())) ;
								}
								catch(Exception ex)
								{
									setTitle(Html.fromHtml(innerBasicTitle + "-" + view.getTitle())) ;
								}
							}
							else
							{
								// A null title falls back to the app name; titles pass through
								// Html.fromHtml, so entities in them render as characters.
								if (view.getTitle() != null)
									setTitle(Html.fromHtml(view.getTitle())) ;
								else
									setTitle(R.string.app_name) ;
							}
								
							// Kept for onResume's parent title; it may be null here.
							OrgTitle = view.getTitle() ;
							
							// Flushes cookies set by the page to storage.
							CookieSyncManager.getInstance().sync();
							// Started once per finished page, so a chain of redirects that finish
							// triggers it for each URL.
							new Func.SendNetCallBack(WebActivity.this,url,0).execute() ;
							
							super.onPageFinished(view, url);  
						}  
						
		
		
						public boolean shouldOverrideUrlLoading(WebView view, String url)
				            {  
								WebActionHandle.WebActionInfo webActionInfo = WebActionHandle.WebLinkAction(WebActivity.this, url );
								// Only original URLs return false and load in the WebView; every
								// other link returns true, so the WebView stays on the current
								// page and WebLinkAction's handling is all that happens.
								if (webActionInfo.IsOrgURL)
								{
									super.shouldOverrideUrlLoading(view, url) ;
									return false;
								}

				             	if (webActionInfo.webActionType == WebActionHandle.WebActionType.ACTIONGROUP)
								{
									// PlusParam must be numeric, or parseInt throws; a group id of
									// 12 becomes the link actionitems:12, which is passed to
									// WebLinkAction a second time.
									int actionGroupId = Integer.parseInt(webActionInfo.PlusParam) ;
									url = "actionitems:" + actionGroupId ; 
									WebActionHandle.WebLinkAction(WebActivity.this, url );
									return true ;
								}
				             	
				             	return true ;
 
				            }  
				        });  
					
					
					webView.getSettings().setBlockNetworkImage(true);
					webView.loadUrl(url);
					
					LogPrint.d("CheckNewService", url) ;
	 }  

	@Override  
	protected void onPause() {  
	    super.onPause();  
	    
	    // AnalyticsType "1" or "2" picks one of two analytics libraries, and onResume makes the
	    // matching start call; any other value records nothing.
	    if (this.getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this); 
		}
		else if (this.getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onPause(this) ;
		}
	}  

	

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
     
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			if (this.getString(R.string.AnalyticsType).equals("1"))
			{
				NdAnalytics.onStartSession(this); 
			}
			else if (this.getString(R.string.AnalyticsType).equals("2"))
			{
				MobileProbe.onResume(this) ;
			}
	
			// Before the first page finishes OrgTitle is empty, so the parent shows the app name
			// and a dash; the catch also absorbs a null parent outside a group.
			this.getParent().setTitle(Html.fromHtml(this.getString(R.string.app_name) + "-" + OrgTitle)) ;
		}
		catch(Exception ex)
		{
			
		}
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Returning without calling super keeps the activity open while the WebView has a page to
		// go back to; otherwise default handling closes it.
		if((keyCode == KeyEvent.KEYCODE_BACK)  &&  webView.canGoBack() ) {  
			webView.goBack();     //goBack()表示返回WebView的上一页面  
			return false;  
		}  
		
		return super.onKeyDown(keyCode, event);
    }
    
}
