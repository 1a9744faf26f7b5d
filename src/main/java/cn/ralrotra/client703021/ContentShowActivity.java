/*
 * Shows one content item passed in the Intent as an ActionItem: a background Runnable fetches the
 * page with Content.Show, turns the result into HTML and loads it into a WebView, with UI work
 * posted through mHandler. The result is either server-supplied HTML loaded as is, or a list of
 * HtmlContentInfo fragments assembled into the webcontent buffer and wrapped by getHtml. Links in
 * generated pages use custom prefixes that shouldOverrideUrlLoading hands to WebActionHandle. Back
 * and forward use two BrowserHistoryItem stacks that mix generated pages (refetched) and original
 * web pages (left to WebView navigation), driven by a five-slot bottom grid, the back key and a
 * quick-action popup.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Content;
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
 * 新闻内容界面
 */
public class ContentShowActivity extends Activity {
	WebView webView;
	/**
	 * Navigation id passed to every Content.Show call; replaced when a followed link's
	 * WebActionInfo carries a non-empty NavID.
	 */
	String NavID = "";
	/**
	 * Set to "1" to ask the next load for a refresh; loadContent sets it back to "0" right after
	 * the fetch, and to "" on the fragment path.
	 */
	String Refresh = "";
	/**
	 * Created with the activity on the main thread, so runnables posted from the loading thread
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * Page number for Content.Show; loadContent clears webcontent only when this is 1, so other
	 * values append to the buffer already built.
	 */
	int CurrentPage = 1;
	/**
	 * Guards loadContent: a run that starts while another is loading does nothing. Each exit path
	 * of a started load clears it again.
	 */
	boolean loading = false;
	/**
	 * Copied from the "NightMode" preference at the start of each load; getHtml picks its colors
	 * from it.
	 */
	boolean NightMode = false;
	/**
	 * Set once a page arrives as ready-made HTML; while set, reloadMenu leaves out the text size,
	 * optimization, image and night mode items, and the option quick action depends on OrgURL.
	 */
	boolean IsOrgHtml = false;
	boolean CanRefresh=false;
	/**
	 * True only until the first successful load, so just the first history entry is flagged as the
	 * first page.
	 */
	boolean IsFirstPage=true;
	/**
	 * Set from WebActionHandle when a link is followed and by history steps;
	 * doUpdateVisitedHistory records WebView visits only while it is true.
	 */
	boolean IsOrgURL=false;//当前是否为原网页
	/**
	 * Address given to Content.Show; starts as the ActionItem's SourceID and moves with links and
	 * history steps.
	 */
	String url;
	/**
	 * URL reported with the last loaded page; a non-empty value enables the "original page" menu
	 * item and the option quick action.
	 */
	String OrgURL  ="";
	ProgressDialog progressDialog;
	QuickAction quickAction;
	/**
	 * ActionItem from the launching Intent; its ZID, ActionID and ActionParam go into each load,
	 * and sharing uses it.
	 */
	Model.ActionItem ai;
	/**
	 * When true the activity sits inside a parent activity and titles are set on the parent as
	 * innerBasicTitle, a dash, then the page title.
	 */
	boolean innerGroup = false;
	String innerBasicTitle = "";
	/**
	 * Title of the last loaded page, reused for sharing and when the parent title is refreshed in
	 * onResume.
	 */
	String OrgTitle="";
	
	/**
	 * The top entry is the page on screen. Entries marked IsOrgURL were loaded by the WebView
	 * itself and are revisited with goBack or goForward; the rest are refetched through
	 * loadContent.
	 */
	Stack<BrowserHistoryItem> historyback=new Stack<BrowserHistoryItem>();
	/**
	 * Pages left by a back step; doUpdateVisitedHistory clears it on each new, non-reload
	 * navigation.
	 */
	Stack<BrowserHistoryItem> historyforward=new Stack<BrowserHistoryItem>();
	
	/**
	 * Action items of the last loaded page. Grid slot 2, the first quick-action positions and
	 * "action:" links all index into it.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>(); 

	/**
	 * Backing rows for the bottom grid; row order is the click position: 0 close, 1 back, 2 first
	 * page action, 3 forward, 4 more or home.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	
GridView gridview;
	
/**
 * Reads the ActionItem and the innerMode, innerGroup and innerBasicTitle extras, builds the bottom
 * grid, configures the WebView and its client, JavaScript bridge and listeners, then shows a
 * progress dialog and starts the first load. The Intent must carry the ActionItem extra, because
 * SourceID is read from it at once.
 */
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics is started here only when the AnalyticsType resource is "2"; onPause and
		// onResume check the same resource.
		if(this.getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		
		NavID = "";
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.htmlshow);
		
		setTitle(R.string.content);
		ai = (Model.ActionItem) this.getIntent().getSerializableExtra("ActionItem");
		
		url = ai.SourceID;
		
		// In inner mode the footer list is hidden.
		if(this.getIntent().getExtras().getBoolean("innerMode")){
			findViewById(R.id.footerList).setVisibility(View.GONE);
		}
		innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");

		gridview = (GridView) findViewById(R.id.BottomBar);
		quickAction = new QuickAction(this);
		// Five columns match the five rows added below, so every button sits on one row.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		
		// The five maps below are added in click-position order; reordering them would change what
		// each position does in the click listener.
		btnImageItem.clear();
		
		HashMap<String, Object> backButton = new HashMap<String, Object>();
		this.btnImageItem.add(backButton);
		
		backButton.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		backButton.put("ItemText", "");
		
		HashMap<String, Object> browserBackButton = new HashMap<String, Object>();
		this.btnImageItem.add(browserBackButton);
		
		browserBackButton.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserback_black)).getBitmap());
		browserBackButton.put("ItemText", "");
		HashMap<String, Object> actionButton = new HashMap<String, Object>();
		this.btnImageItem.add(actionButton);
		
		actionButton.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		actionButton.put("ItemText", "");
		

		HashMap<String, Object> browserForwardButton = new HashMap<String, Object>();
		this.btnImageItem.add(browserForwardButton);
		
		browserForwardButton.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward_black)).getBitmap());
		browserForwardButton.put("ItemText", "");
		
		HashMap<String, Object> moreButton = new HashMap<String, Object>();
		this.btnImageItem.add(moreButton);
		
		moreButton.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		moreButton.put("ItemText", "");

		SimpleAdapter saImageItems = new SimpleAdapter(this,
				this.btnImageItem,// 数据来源
				R.layout.bottom_griditem_img,

		new String[] { "ItemImage", "ItemText" },

		new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		// Grid children are created only when the grid lays out. Once all five exist, slots 2
		// (first action) and 4 (more) are hidden until a loaded page supplies actions and the
		// popup items.
		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

			@Override
			public void onChildViewAdded(View parent, View child) {
				if(gridview.getChildCount()==5)
				{
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);	
				}
			}
			@Override
			public void onChildViewRemoved(View parent, View child) {
				
			}
			
		});
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
        	 
            @Override 
            public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened 
                                    View view,//The view within the AdapterView that was clicked 
                                    int position,//The position of the view in the adapter 
                                    long id//The row id of the item that was clicked 
            						) { 
            			//快捷按钮的响应
            			if (position==0)
    					{
            				ContentShowActivity.this.finish();
    					}
            			else if (position==1)
    					{
    						// Back needs an entry below the current one. Example: stack [A
    						// generated, B original]: B moves to forward, A is peeked; A is
    						// generated, so it is popped and refetched, and loadContent pushes A
    						// back on success.
    						if(historyback.size()>1)
    						{
    							BrowserHistoryItem lastitem=historyback.pop();
    							historyforward.push(lastitem);
    							lastitem=historyback.peek();
    							url=lastitem.Url;
    							if(lastitem.IsOrgURL)
    							{
    								IsOrgURL=true;
    								webView.goBack();
    							}
    							else
    							{
    								IsOrgURL=false;
    								CurrentPage=1;
    								// Removed here because a successful loadContent pushes the
    								// entry for this url again.
    								historyback.pop();
    								new Thread(loadContent).start();
    							}
    							
    							// The black icon marks that only the current page remains, so back
    							// would do nothing.
    							if(historyback.size()==1)
            					{
            						((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback_black));
            					}
            					else 
            					{
            						((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback));
            					}
    							
            					
    						}
    					}
            			else if(position==2)
    					{
            				// Slot 2 is a shortcut for the page's first action item.
            				if(WActionItems.size()>0){
            					Model.ActionItem ai = WActionItems.get(0);
    							ActionHandle.GetOpenIntent(ContentShowActivity.this, ai);
            				}
           				}
            			else if(position==3)
    					{
            				// Forward moves the entry back onto the history stack; a generated
            				// page is popped again because loadContent re-pushes it after
            				// fetching. Only the forward icon is grayed here when nothing is left
            				// to go forward to.
            				if(historyforward.size()>0)
    						{
    							BrowserHistoryItem nextItem=historyforward.pop();
    							historyback.push(nextItem);
    							url=nextItem.Url;
    							if(nextItem.IsOrgURL)
    							{
    								IsOrgURL=true;
    								webView.goForward();
    							}
    							else
    							{
    								IsOrgURL=false;
    								CurrentPage=1;
    								historyback.pop();
    								new Thread(loadContent).start();
    							}
    							if(historyforward.size()==0)
            					{
            						((ImageView)gridview.getChildAt(3).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserforward_black));
            					}
    						}
    					}	
            			else if(position==4)
    					{
    						// quick action
    						if(quickAction.ItemCount>1)
    							quickAction.show(view);
    						else{
    							Intent intent = new Intent(ContentShowActivity.this, main.class);
    							// REORDER_TO_FRONT brings a running main activity forward instead
    							// of stacking a new one.
    							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    							startActivity(intent);
    						}
    					}
			}
			 
			  });
		
		webView = ((WebView) findViewById(R.id.contentwebview));
		// Background color for the area before any page content has been drawn.
		this.webView.setBackgroundColor(this.getResources().getColor(R.color.contentbg));
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		  
        webView.getSettings().setJavaScriptEnabled(true);


        // Form data and passwords typed in loaded pages are not stored by the WebView.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setDatabaseEnabled(true);
        
        webView.getSettings().setDomStorageEnabled(true);

        // The bridge is only registered from API 17 on, where just the methods marked
        // @JavascriptInterface are exposed to page script. Script calls zhuievent.webevent(code)
        // with the same result codes onActivityResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        this.webView.addJavascriptInterface(new Object()
        {
        	@JavascriptInterface
        	public void webevent(int event)
        	{
        		switch (event)
        		{
        		
        		case ActionHandle.ActionResultType.BACK://close
        			ContentShowActivity.this.finish();
        			break;
        		case ActionHandle.ActionResultType.RELOAD://刷新
        			webView.reload();
        			break; 
        			
        		case ActionHandle.ActionResultType.BACKRELOAD:
        			// Tells the caller to reload, then closes this screen.
        			ContentShowActivity.this.setResult(ActionHandle.ActionResultType.RELOAD);
        			ContentShowActivity.this.finish();
        			break;
        		case ActionHandle.ActionResultType.BACKMAIN://返回到主页
        			Intent intent = new Intent(ContentShowActivity.this, main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
        			break;
        		case ActionHandle.ActionResultType.BACKMAINRELOAD:
        			//多区模式刷新
        			Intent intent2 = new Intent(ContentShowActivity.this, main.class);
        			// CLEAR_TOP removes activities above main, and the RELOAD extra asks main to
        			// refresh.
        			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.putExtra("RELOAD", true);
                    startActivity(intent2);
        			break;
        		}
        	}
        }, "zhuievent");

    
        // Taking focus on press and release lets text fields in the page receive keyboard input;
        // returning false leaves touch handling to the WebView.
        this.webView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch( event.getAction( ) )
		        {
		            case MotionEvent.ACTION_DOWN:
		            case MotionEvent.ACTION_UP:
		                if(!v.hasFocus())
		                {
		                	v.requestFocus( );
                	
		                }
		            break;
		        }
		        return false;
			}
    	
        }); 

        
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {          
			@Override
			public void onItemClick(int pos) {
									
				// Page actions are added to the popup first, in list order, so positions below
				// WActionItems.size() map straight to them; later positions are the built-in
				// items, told apart by tag.
				if(WActionItems.size()>pos)
				{
					Model.ActionItem ai = WActionItems.get(pos);
					ActionHandle.GetOpenIntent(ContentShowActivity.this, ai);
				}
				else
				{

					String tag = quickAction.getActionItem(pos).getTag();
					if(tag.equals("backhome"))
					{
						Intent intent = new Intent(ContentShowActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					else if(tag.equals("option"))
					{
						ContentShowActivity.this.openOptionsMenu();
					}
					else if(tag.equals("share"))
					{
						// Shares the last page title together with the activity's ActionItem.
						ActionHandle.GetShareDialog(ContentShowActivity.this, OrgTitle, ai);
					}
					else if(tag.equals("refresh"))
					{
						// Refreshes the entry on top of the history stack: an original web page is
						// reloaded by the WebView, a generated page is refetched from page 1 with
						// Refresh "1".
						if(historyback.size()>0)
						{
							BrowserHistoryItem lastitem=historyback.peek();
							if(lastitem.IsOrgURL)
							{
								IsOrgURL=true;
	    						webView.reload();
							}
							else
							{
	    						CurrentPage=1;
								Refresh="1";
								new Thread(loadContent).start();
							}
							
						} 
					}
				}
			}
        });
        
        // Downloads are not handled in the app: after the user confirms, the URL goes to whatever
        // app handles ACTION_VIEW for it; Cancel just closes the dialog.
        webView.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				new AlertDialog.Builder(ContentShowActivity.this)
				.setIcon(R.drawable.icon32x32)
				.setTitle(R.string.prompt)
				.setMessage(getString(R.string.warnstring3))
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) { 
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent); 
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) { 
						
					}
				})
				.show();
			}  	
        });
        
        this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
	                SslErrorHandler handler, SslError error) {
				// Cancelling stops a page with a certificate error from loading.
				handler.cancel(); 
			}
			@Override
			 public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl){ 
				// Posted to mHandler so the toast with the error description is shown from the UI
				// thread.
				mHandler.post(new Runnable() {
					public void run() { 
					Toast.makeText(ContentShowActivity.this,getString(R.string.wrong)+": "+description, Toast.LENGTH_LONG).show();
					}
				});
			}		
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrint.d("ZhuiDebug","onPageStarted:"+url);
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// A new navigation invalidates forward history; reloads keep it.
				if(!isReload)
				{
					historyforward.clear();
					if(IsOrgURL)
					{
						// While on original web pages each visited URL is recorded as an IsOrgURL
						// entry, except Jump.aspx addresses under the API base URL, which are not
						// added to history.
						if(url.indexOf("Jump.aspx?")>-1&&url.startsWith(URLParam.APIURL(view.getContext(), "")))
						{
							//不处理
		    			}
						else
						{
						historyback.push(new BrowserHistoryItem(url,false,true));
						}
					}
					
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				LogPrint.d("ZhuiDebug","onPageFinished");
				// Both loaders block network images before loading so text appears first; they are
				// released once the page has finished.
				view.getSettings().setBlockNetworkImage(false);//解除图片锁定
				view.getSettings().setLoadsImagesAutomatically(true);
				
				// The back icon is lit only when there is an entry below the current one, and the
				// forward icon only when forward history exists.
				if(historyback.size()>1)
				{
					((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback));
				}
				else if(historyback.size()==1)
				{
					((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback_black));
				}
				
				if(historyforward.size()>0)
				{
					((ImageView)gridview.getChildAt(3).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserforward));
				}
				else
				{
					((ImageView)gridview.getChildAt(3).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserforward_black));
				}
				
				// Runs Func.SendNetCallBack for the finished URL on each page finish.
				new Func.SendNetCallBack(ContentShowActivity.this, url,  0).execute();
				super.onPageFinished(view, url); 
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				WebActionHandle.WebActionInfo webaction = WebActionHandle.WebLinkAction(ContentShowActivity.this, url);
				IsOrgURL=webaction.IsOrgURL;
				
				// Content navigation: the new URL and NavID, when given, replace the current ones,
				// and the page is fetched again through loadContent.
				if (webaction.NeedWebViewLoad)//URL地址导航
				{
					
					if(!webaction.NewURL.equals("")){
						ContentShowActivity.this.url=webaction.NewURL; 
					}
					if(!webaction.NavID.equals("")){
						ContentShowActivity.this.NavID=webaction.NavID; 
					}
					new Thread(loadContent).start();
					mHandler.post(new Runnable() {
						public void run() {
						webView.scrollTo(0, 0);
						Toast.makeText(ContentShowActivity.this, getString(R.string.loadingstring3), Toast.LENGTH_LONG).show();
						}
					});
				}
				else if (webaction.webActionType == WebActionHandle.WebActionType.ACTION) {
					// PlusParam must be a decimal index into WActionItems; a non-numeric value
					// throws, and an index past the end is ignored.
					int index = Integer.parseInt(webaction.PlusParam);
					if (WActionItems.size() > index) {
						Model.ActionItem ai = WActionItems.get(index);
						ActionHandle.GetOpenIntent(ContentShowActivity.this, ai);
					}
				} else {
					if (webaction.IsOrgURL) {
						//原始页由WebView自行加载
						super.shouldOverrideUrlLoading(view, url);
						return false;
					} else if (webaction.webActionType == WebActionHandle.WebActionType.ACTIONGROUP) {
						int index = Integer.parseInt(webaction.PlusParam);
						// Re-dispatches the group as an "actionitems:" link; the returned info is
						// not used.
						WebActionHandle.WebLinkAction(ContentShowActivity.this, "actionitems:" + index);
					}
				}
				return true;
			}
        });
        
        // Dismissed by loadContent after the first fetch returns or fails.
        progressDialog = ProgressDialog.show(ContentShowActivity.this, "",getString(R.string.loadingstring1), true);
        new Thread(loadContent).start();	
        
	}

	/**
	 * Background loader, started on a new Thread by every reload path. It fetches the page for
	 * url, NavID, CurrentPage and the stored settings, records history, rebuilds the popup and
	 * grid through posted runnables, and then either loads server HTML directly or assembles
	 * webcontent from the returned fragments.
	 */
	Runnable loadContent = new Runnable() {
		public void run() {
			try {
				if (!loading) {
					DisplayMetrics metrics = new DisplayMetrics();
					ContentShowActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// A 40 pixel margin is taken off the screen width. Example: 720 px wide gives
					// 680, sent to Content.Show and used as LimitWidth in image URLs; a width of
					// exactly 40 would give 0 and falls back to 280.
					int screenwidth = metrics.widthPixels - 40;
					if (screenwidth == 0) {
						screenwidth = 280;
					}

					LogPrint.d("ZhuiDebug", "screenwidth" + screenwidth + ":");
					loading = true;
					if(CurrentPage==1)
					webcontent = new StringBuilder();
					SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE);
					int NoOptimize = settings.getInt("NoOptimize", 0);
					NightMode = settings.getBoolean("NightMode", false);
					mHandler.post(new SetTitle(getString(R.string.ready2load)));
					LogPrint.d("ZhuiDebug","StartLoadingHtml");
					// Blocking fetch on this thread; NoOptimize and the screen width come from the
					// preferences and metrics read above.
					final Model.HtmlPageInfo htmlPageInfo = Content.Show(ContentShowActivity.this, ai.ZID, ai.ActionID, url, ai.ActionParam, CurrentPage, NoOptimize, NavID,Refresh, screenwidth, ai, Refresh == "1");
					Refresh = "0";
					progressDialog.dismiss();
					LogPrint.d("ZhuiDebug","EndLoadingHtml");

					// On failure a dialog offers the status's actions, plus Retry and Close, and
					// the title shows the return code; history is left unchanged.
					if (!htmlPageInfo.Status.Status) {
						progressDialog.dismiss();
						final Model.StatusInfo status = htmlPageInfo.Status;
						mHandler.post(new Runnable() {
							public void run() {
								ContentShowActivity.this.GetActionDialog(ContentShowActivity.this, status);
							}
						});
						mHandler.post(new SetTitle(htmlPageInfo.Status.ReturnCode));
						loading = false;
					} else {
						// Only successful loads enter history, and each is a generated page, so
						// IsOrgURL is cleared.
						historyback.push(new BrowserHistoryItem(url,IsFirstPage,false));
						IsFirstPage=false;
						IsOrgURL=false;
						CanRefresh=htmlPageInfo.CanRefresh;
						OrgURL = htmlPageInfo.URL;
						boolean ShowHeaders = false;
						// A non-empty CorpTitle replaces the page title and, with the date and
						// source, forms an encoded header block; the rule under it is added only
						// when at least one header line was written.
						if(!htmlPageInfo.CorpTitle.equals(""))
						{
							htmlPageInfo.Title=htmlPageInfo.CorpTitle;
							webcontent.append("<div style=\"text-align:center;font-size:larger;color:#2222ff\">"+TextUtils.htmlEncode(htmlPageInfo.CorpTitle)+"</div>");
							
							ShowHeaders = true;
							
						}
						if(!htmlPageInfo.CorpAddDate.equals(""))
						{
							webcontent.append("<div style=\"text-align:center;font-size:small;\">"+TextUtils.htmlEncode(htmlPageInfo.CorpAddDate)+"</div>");
							ShowHeaders = true;
						}
						if(!htmlPageInfo.CorpSource.equals(""))
						{

							ShowHeaders = true;
							webcontent.append("<div style=\"text-align:center;font-size:small;\">"+getString(R.string.source)+":" + TextUtils.htmlEncode(htmlPageInfo.CorpSource) + "</div>");
						}
						
						if(ShowHeaders)
							webcontent.append("<hr style=\"border:1px solid black;\" />");
						
						// Rebuilds the popup in order: page actions, refresh when CanRefresh,
						// option when OrgURL is set or the page is not server HTML, then share and
						// back home. Example: two actions with CanRefresh on a generated page give
						// positions 0 and 1 for actions, then refresh, option, share, home, six
						// items in all.
						mHandler.post(new Runnable() {
							public void run() {
								
								if(!htmlPageInfo.OrgHTML.equals(""))
								{
									IsOrgHtml = true;
									
								}
								quickAction.clearActionItem();
								if(htmlPageInfo.ActionItems!=null&&htmlPageInfo.ActionItems.size()>0)
								{
									for (int i = 0; i < htmlPageInfo.ActionItems.size(); i++) {
										Drawable drawable = getResources().getDrawable(
												ActionICON.GetICONRes(ContentShowActivity.this, htmlPageInfo.ActionItems.get(i).ZID, htmlPageInfo.ActionItems.get(i).ActionID, htmlPageInfo.ActionItems.get(i).ActionName));						       
										QuickActionItem Qai = new QuickActionItem();
										Qai.setTitle(htmlPageInfo.ActionItems.get(i).ActionName);
										Qai.setIcon(drawable);
										Qai.setIconURL(htmlPageInfo.ActionItems.get(i).IMG);
										quickAction.addActionItem(Qai);
										// The first action is also placed on grid slot 2; a
										// non-empty IMG replaces its resource icon with the image
										// from that address.
										if (i == 0) {
											((ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage)).setImageDrawable(drawable);
											gridview.getChildAt(2).setVisibility(View.VISIBLE);
									            if(htmlPageInfo.ActionItems.get(i).IMG!="")
												{
													Func.setViewImage(ContentShowActivity.this, ((ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage)), htmlPageInfo.ActionItems.get(i).IMG);
												
											    }
										}
									}
								}
								else{
									gridview.getChildAt(2).setVisibility(View.GONE);
								}
								
								if(CanRefresh)
								{
									QuickActionItem Qai = new QuickActionItem();
									Qai.setTitle(getString(R.string.refresh));
									Qai.setTag("refresh");
									Qai.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
									quickAction.addActionItem(Qai);
								}
								
								if (!OrgURL.equals("")||!IsOrgHtml) {
									QuickActionItem Qai = new QuickActionItem();
									Qai.setTitle(getString(R.string.option));
									Qai.setTag("option");
									Qai.setIcon(getResources().getDrawable(R.drawable.button_icon_basic));
									quickAction.addActionItem(Qai);

								}
								QuickActionItem shareItem = new QuickActionItem();
								shareItem.setTitle(getString(R.string.share));
								shareItem.setTag("share");
								shareItem.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
								quickAction.addActionItem(shareItem);
								
								QuickActionItem backHomeItem = new QuickActionItem();
								backHomeItem.setTitle(getString(R.string.backhome));
								backHomeItem.setTag("backhome");
								backHomeItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
								quickAction.addActionItem(backHomeItem);
								// With a single popup item the more button shows a home icon,
								// matching the direct jump in the grid click handler.
								if(quickAction.ItemCount==1)
								{
									((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
								}
								else ((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
								gridview.getChildAt(4).setVisibility(View.VISIBLE);
							}
						});
						// Indexes used by the popup and links refer to this list, which is built
						// in the same order as the popup items.
						WActionItems = htmlPageInfo.ActionItems;
						
						// Address opened by the "original page" menu item.
						webUrl = htmlPageInfo.URL;
					
						// Server HTML is shown as is, with the page URL as base so relative links
						// resolve, or the API base URL when none is given. Zoom and new windows
						// are turned off, and the method returns early, skipping fragment
						// assembly.
						if(!htmlPageInfo.OrgHTML.equals("")){
							mHandler.post(new Runnable() {
								public void run() {
							String useurl = htmlPageInfo.URL;
							if(useurl.equals("")) useurl = URLParam.APIURL(ContentShowActivity.this, "");
							webView.getSettings().setSupportZoom(false);
							webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
							webView.getSettings().setSupportMultipleWindows(false);
							webView.getSettings().setUseWideViewPort(false);
							webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
							webView.getSettings().setBlockNetworkImage(true);
							webView.loadDataWithBaseURL(useurl, htmlPageInfo.OrgHTML, "text/html", "utf-8","");
								}});
							IsOrgHtml = true;
							mHandler.post(new SetTitle(htmlPageInfo.Title));
							OrgTitle = htmlPageInfo.Title;
							
							loading = false;
							return;
						}
						Refresh="";
						mHandler.post(new Runnable() {
							public void run() {
						webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
						webView.getSettings().setUseWideViewPort(false);
							}});
						// Each fragment becomes a div or span with optional text and background
						// color and optional bold, and its TYPE chooses the inner markup. Links
						// use prefixes such as nav:, link:, img: or down:, which
						// shouldOverrideUrlLoading passes to WebActionHandle. A TYPE not listed
						// adds only the empty wrapper.
						ArrayList<Model.HtmlContentInfo> hcis=htmlPageInfo.HtmlContentInfos;
						final int length = hcis.size();
						for (int i = 0; i < length; i++) {
							final Model.HtmlContentInfo hci = hcis.get(i);
							// Encoding first keeps fragment text from being read as markup; the
							// later replacements then turn line breaks and spaces into markup, so
							// "a b\r\nc" becomes "a&nbsp;b<br/>c".
							hci.TXT = TextUtils.htmlEncode(hci.TXT);// TXT is plain text
							if(hci.ISDIV)
								webcontent.append("<div style=\"");
							else
								webcontent.append("<span style=\"");
							if(!hci.FORECOLOR.equals(""))
								webcontent.append("color:"+hci.FORECOLOR+";");
							if(!hci.BGCOLOR.equals(""))
								webcontent.append("background-color:"+hci.BGCOLOR+";");
							webcontent.append("\">");
							if(hci.STRONG){
								webcontent.append("<strong>");
							}
							switch(hci.TYPE){
							// Without a URL this type adds nothing inside its wrapper; with one,
							// it shows either the image or the text as the link.
							case -5:
								if(!hci.URL.equals("")) {
									webcontent.append("<a href=\"actionitem:"+hci.URL+"\">");
									if(!hci.IMGURL.equals(""))
										webcontent.append("<img src=\""+hci.IMGURL+"\"/> </a>");
									else
										webcontent.append(hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								}
								break;
							case -4://同本页组
								if(!hci.URL.equals("")) {
									webcontent.append("<a href=\"actionitems:"+hci.URL+"\">");
									if(!hci.IMGURL.equals(""))
										webcontent.append("<img src=\""+hci.IMGURL+"\"/> </a>");
									else
										webcontent.append(hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								}
								break;
							// Centered action link; an image is requested through the image URL
							// carrying the computed LimitWidth and the app's URL parameters.
							case -3:
								webcontent.append("<center><a href=\"action:"+hci.URL+"\">");
								if(hci.IMGURL.equals("")) {
									webcontent.append(hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;"));
								} 
								else {
									webcontent.append("<img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="+screenwidth+"&U="+hci.IMGURL+URLParam.Param(ContentShowActivity.this)+"\"/> ");
								}
								webcontent.append("</a></center>");
								break;
							case -2:
								webcontent.append("<hr style=\"border:1px solid black\"/>");
								break;
							case -1:
								webcontent.append("<a href=\"nav:"+hci.NAVID+"\">"+hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								break;
							case 0:
								webcontent.append(hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;"));								
								break;
							case 1:
								webcontent.append("<a href=\"link:"+hci.URL+"\">"+hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								break;
							// The "ShowImg" preference, 1 by default, chooses between the inline
							// image and a text placeholder; both link to the full image address.
							case 2:
								if(settings.getInt("ShowImg", 1)==1)
									webcontent.append("<a href=\"img:"+hci.IMGURL+"\"><img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="+screenwidth+"&U="+hci.IMGURL+URLParam.Param(ContentShowActivity.this)+"\"/></a>");
								else
									webcontent.append("<a href=\"img:"+hci.IMGURL+"\">【"+getString(R.string.img)+"】</a>");
								break;
							// Linked image: the link goes to URL while the picture comes from
							// IMGURL, again subject to "ShowImg".
							case 3:
								int showpic = settings.getInt("ShowImg", 1);
								String imgurl = hci.IMGURL;
								webcontent.append("<a href=\"link:"+hci.URL+"\">");
								if(showpic==1)
								{
									webcontent.append("<img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="+screenwidth+"&U="+imgurl+URLParam.Param(ContentShowActivity.this)+"\"/> ");
								}
								else
								webcontent.append("【"+getString(R.string.img)+"】");
								webcontent.append("</a>");
								break;
							case 4:
								webcontent.append("<a href=\"link:"+hci.URL+"\">【" + getString(R.string.inlinepage) + "】</a>");
								break;
							// Download link followed by a line break; type 7 below builds the same
							// link without the break.
							case 5:
								webcontent.append("<a href=\"down:"+hci.URL+"\">"+hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a><br />");
								break; 
							case 6:
								webcontent.append("<a href=\"video:"+hci.URL+"\">"+hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								break;
							case 7:
								webcontent.append("<a href=\"down:"+hci.URL+"\">"+hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								break;
							// Same shape as type -5 but with the innerurl: prefix.
							case 8:
								if(!hci.URL.equals("")) {
									webcontent.append("<a href=\"innerurl:"+hci.URL+"\">");
									if(!hci.IMGURL.equals(""))
										webcontent.append("<img src=\""+hci.IMGURL+"\"/> </a>");
									else
										webcontent.append(hci.TXT.replaceAll("\r\n", "<br/>").replaceAll(" ", "&nbsp;")+"</a>");
								}
								break;
							}
							if(hci.STRONG){
								webcontent.append("</strong>");
							}
							if(hci.ISDIV)
								webcontent.append("</div>");
							else
								webcontent.append("</span>");
						}

						// The title is posted before the content, and OrgTitle keeps it for
						// sharing and onResume.
						mHandler.post(new SetTitle(htmlPageInfo.Title));
						OrgTitle = htmlPageInfo.Title;

						mHandler.post(new Runnable() {
							public void run() {
								try { 
									webView.getSettings().setBlockNetworkImage(true);
									LogPrint.d("ZhuiDebug","ReadyLoadData");
									// Empty base URL; getHtml wraps the buffer with the current
									// font size and colors. Exceptions raised while loading are
									// ignored.
									webView.loadDataWithBaseURL("", getHtml(), "text/html", "utf-8","");
									LogPrint.d("ZhuiDebug","StartLoadData");
								}catch (Exception e) {
								}
							}});
						loading = false;
					}
					
				}
			} catch (Exception e) {
				// Any failure, including a null result, ends the load silently: the flag is
				// cleared so later loads can start, and the progress dialog is closed.
				loading = false;
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Builds a list dialog for a failed load: the status's action names, then Retry unless
	 * NoRetry, then Close. Example: two actions with retry allowed give [a0, a1, Retry, Close];
	 * with NoRetry it is [a0, a1, Close], where index 2 is Close and the NoRetry check keeps it
	 * from starting a load.
	 */
	public void GetActionDialog(Context context, final Model.StatusInfo status) {
		int ActionCount = status.ActionItems.size() + 1;
		if (status.NoRetry) {
			
		} else
			ActionCount++;

		final CharSequence[] items = new CharSequence[ActionCount];
		for (int i = 0; i < status.ActionItems.size(); i++) {
			items[i] = status.ActionItems.get(i).ActionName;
		}
		if (!status.NoRetry) {
			items[items.length-2]=getString(R.string.retry);
		}
		items[items.length-1]=getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item < status.ActionItems.size()) {
					Model.ActionItem ai = status.ActionItems.get(item);
					ActionHandle.GetOpenIntent(ContentShowActivity.this, ai);
				} else if (item == status.ActionItems.size()) {
					if (!status.NoRetry) {
						// Retry reruns the loader with the current url, page and NavID unchanged.
						new Thread(loadContent).start();

					}
				} else if (item == items.length - 1) {
				}
			}
		});

		// A failure to show the dialog is ignored.
		try{
		builder.create().show();
		}catch(Exception e){
			
		}
	}
	/**
	 * Wraps webcontent in a full HTML page. The stored "txtSize" style id maps to a CSS size one
	 * step larger: Small to medium, Medium to large, Large to x-large, and any other value keeps
	 * medium. Night mode switches to light text on black; images are capped at the screen width
	 * and long words may break.
	 */
	private String getHtml() {
		String fontsize = "medium";
		SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE);
		switch (settings.getInt("txtSize", android.R.style.TextAppearance_Small)) {
		case android.R.style.TextAppearance_Small:
			fontsize = "medium";
			break;
		case android.R.style.TextAppearance_Medium:
			fontsize = "large";
			break;
		case android.R.style.TextAppearance_Large:
			fontsize = "x-large";
			break;
		}
		String color = "#000000";
		String bgcolor = "#ffffff";
		if (NightMode) {
			color = "#dddddd";
			bgcolor = "#000000";
		}
		return "<html><head><style>img{max-width:100%}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes\"/></head><body style=\";word-wrap:break-word; word-break:break-all;background-color:" + bgcolor + ";color:" + color + ";font-size:" + fontsize + "\">" + webcontent.toString() + "</body></html>";
	}

	/**
	 * Shared page buffer: loadContent writes it on its thread, and getHtml reads it on the UI
	 * thread, also when the text size changes.
	 */
	StringBuilder webcontent = new StringBuilder();

	@Override
	protected void onPause() {
		super.onPause();
		if(this.getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStopSession(this);
		else if(this.getString(R.string.AnalyticsType).equals("2"))
        	MobileProbe.onPause(this);
	}
	/**
	 * Kept so reloadMenu can rebuild the menu later.
	 */
	private Menu mMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenu = menu;
		reloadMenu(!OrgURL.equals(""));
		return true;
	}

	/**
	 * Rebuilds menu group 0 from scratch; removing the group first keeps repeated calls from
	 * adding duplicates. The original-page item depends on the argument; the text size,
	 * optimization, image and night mode items appear only for generated pages; Close is always
	 * added.
	 */
	public void reloadMenu(boolean ishaveOrgURL){
		if(mMenu != null){
			mMenu.removeGroup(0);
			if (ishaveOrgURL) {
				mMenu.add(0, 0, 0, R.string.originalpage).setIcon(android.R.drawable.ic_menu_search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Opens the page's address in an external viewer.
						if (webUrl != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(webUrl));
							startActivity(intent);
						}
						return false;
					}
				});
			}
			if(!IsOrgHtml){
				mMenu.add(0, 1, 0, getString(R.string.textsize)).setIcon(android.R.drawable.ic_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// Starts on Large when the stored size is none of the three styles.
						int selectedSize = 2;
						SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE);
						int txtSize = settings.getInt("txtSize", android.R.style.TextAppearance_Small);
						
						switch (txtSize) {
						case android.R.style.TextAppearance_Small:
							selectedSize = 0;
							break;
						case android.R.style.TextAppearance_Medium:
							selectedSize = 1;
							break;
						case android.R.style.TextAppearance_Large:
							selectedSize = 2;
							break;
						}
						// Kept in a field so the choice handler can close the dialog through
						// dismissDialog.
						dialog = new AlertDialog.Builder(ContentShowActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.seltextsize).setSingleChoiceItems(new CharSequence[] { getString(R.string.small), getString(R.string.middle), getString(R.string.big) }, selectedSize, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								int size = android.R.style.TextAppearance_Small;
								switch (item) {
								case 0: {
									size = android.R.style.TextAppearance_Small;
									break;
								}
								case 1: {
									size = android.R.style.TextAppearance_Medium;
									break;
								}
								case 2: {
									size = android.R.style.TextAppearance_Large;
									break;
								}
								}
								SharedPreferences.Editor preferencesEditor = getSharedPreferences("htmlshow", Context.MODE_PRIVATE).edit(); 
								preferencesEditor.putInt("txtSize", size);

								preferencesEditor.commit();
								// The new size only needs re-rendering of the existing buffer, so
								// no fetch is made; images are blocked again and released in
								// onPageFinished.
								webView.getSettings().setBlockNetworkImage(true);
								webView.loadDataWithBaseURL("", getHtml(), "text/html", "utf-8", "");
								dismissDialog();
							}
						}).show();
						return false;
					}
				});
				SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE);
				
				int NoOptimize = settings.getInt("NoOptimize", 0);
				String NoOptimizeText = getString(R.string.optimizationmode_off);
				if(NoOptimize != 0){
					NoOptimizeText = getString(R.string.optimizationmode_on);
				}
				mMenu.add(0, 2, 0, NoOptimizeText).setIcon(android.R.drawable.ic_menu_view).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE); 
						SharedPreferences.Editor preferencesEditor = settings.edit(); 
						// Adding one modulo two flips 0 and 1; any other stored value, such as 3,
						// becomes 0. The page is then refetched from page 1 because NoOptimize is
						// sent with each fetch.
						int NoOptimizeValue = (settings.getInt("NoOptimize", 0) + 1) % 2;
						preferencesEditor.putInt("NoOptimize", NoOptimizeValue);
						preferencesEditor.commit();						
						String NoOptimizeText = NoOptimizeValue == 0 ? getString(R.string.optimizationmode_off) : getString(R.string.optimizationmode_on);
						item.setTitle(NoOptimizeText);
						CurrentPage = 1;
						new Thread(loadContent).start();	
						return false;
					}
				});
				int ShowImg = settings.getInt("ShowImg", 1);
				// The label names the action, not the state: with images hidden (0) it offers
				// showpic_on.
				String ShowImgText = ShowImg == 0 ? getString(R.string.showpic_on) : getString(R.string.showpic_off);
				mMenu.add(0, 3, 0, ShowImgText).setIcon(android.R.drawable.ic_menu_mapmode).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE); 
						SharedPreferences.Editor preferencesEditor = settings.edit(); 
						int ShowImgValue = (settings.getInt("ShowImg", 1) + 1) % 2;
						preferencesEditor.putInt("ShowImg", ShowImgValue); 
						preferencesEditor.commit();
						String ShowImgText = ShowImgValue == 0 ? getString(R.string.showpic_on) : getString(R.string.showpic_off);
						item.setTitle(ShowImgText);
						CurrentPage = 1;
						// Image choice is made while the buffer is built, so the page must be
						// rebuilt from page 1.
						new Thread(loadContent).start();
						return false;
					}
				});

			
				boolean nightMode = settings.getBoolean("NightMode", false);
				String nightModeText = nightMode ? getString(R.string.daymode) : getString(R.string.nightmode);
				mMenu.add(0, 5, 0, nightModeText).setIcon(R.drawable.toolbar_sun).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SharedPreferences settings = getSharedPreferences("htmlshow", Context.MODE_PRIVATE); 
						SharedPreferences.Editor preferencesEditor = settings.edit(); 
						boolean NightModeValue = !settings.getBoolean("NightMode", false); 
						preferencesEditor.putBoolean("NightMode", NightModeValue);
						preferencesEditor.commit();	
						String NightModeText = NightModeValue ? getString(R.string.daymode) : getString(R.string.nightmode);
						item.setTitle(NightModeText);

						CurrentPage = 1;
						// loadContent re-reads the night mode preference at its start, so the
						// refetch picks up the new colors.
						new Thread(loadContent).start();
						return false;
					}
				});
			}
			mMenu.add(0, 4, 0, getString(R.string.close)).setIcon(android.R.drawable.ic_menu_close_clear_cancel).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Only closes the options menu; the activity stays open.
					ContentShowActivity.this.closeOptionsMenu();
					return false;
				}
			});
		}
	}

	AlertDialog dialog;
	/**
	 * Only called from the text size dialog's own handler, after show has returned and the field
	 * has been set.
	 */
	void dismissDialog() {
		dialog.dismiss();
	}
	
	String webUrl;
	
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}
	
	/**
	 * Resumes the analytics session chosen by AnalyticsType and, in group mode, restores the
	 * parent title with the last page title; a failure, such as having no parent, is ignored.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(this.getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStartSession(this);
		else if(this.getString(R.string.AnalyticsType).equals("2"))
        	MobileProbe.onResume(this);
		if (innerGroup) {
			try {
				this.getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + OrgTitle));
			}
			catch (Exception e) {}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	     // Only results from activities started with ActionHandle.ACTIVITY_RETURNCODE are handled;
	     // the result codes match those of the JavaScript bridge.
	     switch (requestCode)//判断按钮
	     {
	     case ActionHandle.ACTIVITY_RETURNCODE://网页操作
	         switch (resultCode)//判断页面
	         {
	         case ActionHandle.ActionResultType.BACK://close
     			ContentShowActivity.this.finish();
	             break;
	         case ActionHandle.ActionResultType.RELOAD://refresh
	         	// Refetches from page 1 with Refresh "1" to force a fresh copy.
	         	CurrentPage=1;
				Refresh="1";
				
	         	new Thread(loadContent).start();
	             break;
	         case ActionHandle.ActionResultType.BACKRELOAD:
	        		ContentShowActivity.this.setResult(ActionHandle.ActionResultType.RELOAD);
	     			ContentShowActivity.this.finish();
	             break;
	         case ActionHandle.ActionResultType.BACKMAIN://返回到主页
	        		Intent intent = new Intent(ContentShowActivity.this, main.class);
	 				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 				startActivity(intent);
	             break;
	         case ActionHandle.ActionResultType.BACKMAINRELOAD:
	        			//多区模式刷新
	        			Intent intent2 = new Intent(ContentShowActivity.this, main.class);
	        			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent2.putExtra("RELOAD", true);
	                    startActivity(intent2);
	        			break;
	         }
	         break;
	     }            
	}
	
	/**
	 * Title update posted to mHandler so it runs on the UI thread. In group mode it goes to the
	 * parent as "basic-title"; otherwise the window title TextView shows it as HTML, with focus
	 * requested so the marquee can scroll once. Both paths hide the list header.
	 */
	class SetTitle implements Runnable{
		String title;
		SetTitle(String title){
			this.title = title;
		}
		@Override
		public void run() {
			if (innerGroup) {
				try {
					ContentShowActivity.this.getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + title));
					findViewById(R.id.listHeader).setVisibility(View.GONE);
				}
				catch (Exception e) { }
			}
			else {
					findViewById(R.id.listHeader).setVisibility(View.GONE);
				TextView text = (TextView) findViewById(android.R.id.title);
				text.setText(Html.fromHtml(title));
				text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				text.setMarqueeRepeatLimit(1);
				text.setFocusable(true);
				text.setFocusableInTouchMode(true);
				text.requestFocus();
			}
		} 
	}
	
	/**
	 * Back is taken over only when the WebView reports history and there is an entry below the
	 * current page; it then takes the same step as the grid's back button. In every other case the
	 * key falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			boolean hascontent=false;
			if(historyback.size()>1)
			{
				hascontent=true;
			}
			if (hascontent) {
				
				BrowserHistoryItem lastitem=historyback.pop();
				historyforward.push(lastitem);
				lastitem=historyback.peek();
				url=lastitem.Url;
				if(lastitem.IsOrgURL)
				{
					IsOrgURL=true;
					webView.goBack();
				}
				else
				{
					IsOrgURL=false;
					CurrentPage=1;
					historyback.pop();
					new Thread(loadContent).start();
				} 
				if(historyback.size()==1)
				{
					((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback_black));
				}
				else 
				{
					((ImageView)gridview.getChildAt(1).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_browserback));
				}
			   return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

}
