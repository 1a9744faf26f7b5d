/*
 * Shows a paged catalog as a grid of picture-and-text cells, fetching each page on a worker thread
 * and applying the result on the main thread through updateHandler. The loadContent runnable asks
 * Content.List for the current ActionItem and CurrentPage. It then either replaces or appends to
 * citems or litems, and the grid's CItemAdapter or LItemAdapter reads those lists directly.
 * Scrolling to the end requests the next page, while tapping a category cell, the bottom bar's
 * back-one-level cell or refresh restarts at page 1 with new parameters. After each successful
 * load a five-cell bottom bar and a QuickAction popup are rebuilt from the list's action items
 * plus refresh, share and home entries.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.MyGridImageTextItem;
import cn.ralrotra.client703021.component.MyGridImageView;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListGridImgTxtActivity extends Activity {
	ProgressDialog progressDialog;
	Context context;
	Model.ActionItem ai;
	Model.ListInfo listInfo = new Model.ListInfo();
	/**
	 * Set while loadContent runs and read by the scroll listener and ReloadAll so that a second
	 * load is not started on top of a running one.
	 */
	boolean loading = false;
	/**
	 * One-based page to request; the scroll listener increments it before starting a load, and a
	 * successful load overwrites it with the page number the response reports.
	 */
	int CurrentPage = 1;
	/**
	 * Page count from the last successful response; the scroll listener stops asking for more once
	 * CurrentPage reaches it.
	 */
	int TotalPage = 1;
	/** 列表Layout */
	GridView listgridView;
	/** 更多列表Layout */
	LinearLayout moreLayout;
	/** 更多列表提示 */
	TextView moreTextview;
	/** 内容标题TextView */
	TextView titleText;
	/* 底部功能块 */
	GridView gridview;
    /**
     * Popup menu behind bottom-bar cell 4; its entries are cleared and rebuilt after every
     * successful load.
     */
    QuickAction quickAction;
	
	/**
	 * Content items accumulated across pages; CItemAdapter holds a reference to this same list, so
	 * items added here show up after notifyDataSetChanged.
	 */
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	/**
	 * Category items accumulated across pages, read in the same way by LItemAdapter.
	 */
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	/** 是否显示返回按钮 */
	private boolean _HasBack=false;
	/** 是否清空之前的内容 */
	private boolean _ClearLB=false;
	/**是否是新窗体内嵌内容**/
	boolean innerGroup =false;
	/**
	 * Prefix joined with "-" to the list title when the activity runs embedded in a parent
	 * (innerGroup).
	 */
	String innerBasicTitle="";
	/**
	 * Title of the last loaded list, reused by onResume for the parent title and passed to the
	 * share dialog.
	 */
	String OrgTitle="";
	boolean innerMode=false;
	
	/**
	 * Width in pixels of one grid cell; onCreate sets it to half the screen width minus 40, so a
	 * 720 px screen gives (720 - 40) / 2 = 340.
	 */
	int LimitWidth = 140;
	/**
	 * Border bitmap decoded once in onCreate and handed to every cell view both adapters create.
	 */
	Bitmap bmp;
	
    /** 在列表显示哪些Action */
    ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
    
    /** 底部用来显示的Item */
    ArrayList<HashMap<String, Object>> btnImageItem  =new ArrayList<HashMap<String, Object>>();  
	
	/**
	 * Passed to Content.List; ReloadAll sets it, and it is cleared right after the call so later
	 * pages of the same list are not forced.
	 */
	boolean forceRefresh = false;
	/** 加载页面内容 */
	private Runnable loadContent = new Runnable() {

		// Runs off the main thread; every view change is posted to updateHandler, which was
		// created with the main thread's looper when the activity was constructed.
		public void run() {		
			loading = true;
			try {
				// Blocking fetch of one page for the current ActionItem; any exception it throws
				// lands in the catch block below, which offers retry or close.
				listInfo = Content.List(CListGridImgTxtActivity.this, ai,
						CurrentPage, 0, forceRefresh);
				forceRefresh = false;
				/* Recover the normal screen. */
				progressDialog.dismiss();
				// A response with a false status shows the action dialog instead of touching the
				// list, and loading is cleared so a later scroll or refresh can try again.
				if (!listInfo.Status.Status) {
					final Model.StatusInfo status = listInfo.Status;
					final String returnCode = listInfo.Status.ReturnCode;
					updateHandler.post(new Runnable() {

						public void run() {
							GetActionDialog(CListGridImgTxtActivity.this,status);
							ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("text", returnCode);
							list.add(map);
						}
					});
					// Cleared here on the worker thread, possibly before the posted dialog
					// runnable has run.
					loading = false;
				} else {
					updateHandler.post(new Runnable() {
						public void run() {
							setTitle(getString(R.string.app_name));
						}
					});
					
					// Page numbers come from the response, so the server's view of the current
					// page replaces the locally incremented value.
					TotalPage = listInfo.CurrentPageInfo.TotalPages;
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;

					updateHandler.post(new Runnable() {
						public void run() {
							/**加载CItemList**/
							if (_ClearLB) {
								citems.clear();
								litems.clear();
							} else {
								if(citems.size()>0 && citems.get(citems.size() - 1) instanceof MoreCItem)
									citems.remove(citems.size() - 1);
								if(litems.size()>0 && litems.get(litems.size() - 1) instanceof MoreLItem)
									litems.remove(litems.size() - 1);
							}
							// Content items win: category items are only used when the page has no
							// content items at all.
							if(listInfo.CItems.size()>0){
								for (Model.CItem ci : listInfo.CItems) {
									citems.add(ci);
								}
							
								// For page 2 onward the existing adapter is reused and notified;
								// if the grid holds an adapter of the other kind, the cast fails,
								// the exception is swallowed and the grid keeps its old adapter.
								if( CurrentPage> 1){
									//List无限滚动时，只更新数据
									try{									
										CItemAdapter adapter = (CItemAdapter)listgridView.getAdapter();
										adapter.mData=citems;
										adapter.notifyDataSetChanged();
									}catch(Exception e){
									}
								}else{
									// Page 1 gets a new adapter, whose field initializer points it
									// at citems.
									listgridView.setAdapter(new CItemAdapter(CListGridImgTxtActivity.this));
								}
							}else if(listInfo.LItems.size()>0){
								for (Model.LItem li : listInfo.LItems) {
									litems.add(li);
								}
								
								if( CurrentPage> 1){
									//List无限滚动时，只更新数据
									try{									
										LItemAdapter adapter = (LItemAdapter)listgridView.getAdapter();
										adapter.mData=litems;
										adapter.notifyDataSetChanged();
									}catch(Exception e){
									}
								}else{
									listgridView.setAdapter(new LItemAdapter(CListGridImgTxtActivity.this));
								}
							}							
							
							// Bottom-bar cell 1 (back one level) is shown only when _HasBack is
							// true, which LItemAdapter sets when a category cell is opened.
							if(_HasBack==false){
								gridview.getChildAt(1).setVisibility(View.GONE);
							}else{
								gridview.getChildAt(1).setVisibility(View.VISIBLE);
							}
							
							// Saved before the title branch so onResume and the share dialog see
							// the latest list title.
							OrgTitle=listInfo.Title;
							//内嵌新窗体
							if (innerGroup) {
		        				try{
		        					getParent().setTitle(Html.fromHtml(innerBasicTitle+ "-" +listInfo.Title));
		        					titleText.setVisibility(View.GONE);
						        } catch (Exception e) {
						        	titleText.setText(Html.fromHtml(innerBasicTitle+"-" +listInfo.Title));
						        	titleText.setVisibility(View.VISIBLE);
						        }								
							}
							else{
								setTitle(Html.fromHtml(listInfo.Title));
								titleText.setVisibility(View.GONE);
							}
							/* 有描述时显示标题栏 */
							if (listInfo.Comment.equals(""))
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							else
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							
							/* 如果有描述，显示描述 */
							if (listInfo.Comment.equals(""))
								findViewById(R.id.catacomment).setVisibility(View.GONE);
							else {
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}
							
							// Cleared first so repeated loads do not stack duplicates. The order
							// that follows matters: list actions take popup positions 0..n-1, then
							// refresh, share and home come last. The popup listener relies on this
							// when it maps pos < WActionItems.size() to an action item.
							quickAction.clearActionItem();			
							// WActionItems refers to the same list as the response, and both the
							// bottom-bar cell 2 handler and the popup listener index into it.
							WActionItems=listInfo.ActionItems;
							if(listInfo.ActionItems != null &&  listInfo.ActionItems.size()>0){
								//底部菜单显示多个ActionItem
								for(int i=0;i<listInfo.ActionItems.size();i++){
									// The icon resource is chosen from the action's ZID, ActionID
									// and name by ActionICON.
									Drawable icon = getResources().getDrawable(ActionICON.GetICONRes(CListGridImgTxtActivity.this,listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
									QuickActionItem actionItem = new QuickActionItem();
									actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
									actionItem.setIcon(icon);
									actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(actionItem);
									
									// The first action is also mirrored on bottom-bar cell 2; a
									// non-empty remote IMG replaces the local icon on that cell.
									if(i==0){
										((ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage)).setImageDrawable(icon);
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										if(!"".equals(listInfo.ActionItems.get(i).IMG)){
											Func.setViewImage(CListGridImgTxtActivity.this, (ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage), listInfo.ActionItems.get(i).IMG);
										}
									}									
								}	
							}							
							else{
								//没有Action时隐藏底部Action按钮
								gridview.getChildAt(2).setVisibility(View.GONE);								
							}
							//底部菜单显示刷新
							QuickActionItem refreshItem = new QuickActionItem();
							refreshItem.setTitle(getString(R.string.refresh));
							refreshItem.setTag("refresh");
							refreshItem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
							quickAction.addActionItem(refreshItem);							
							//底部菜单显示分享
							QuickActionItem shareItem = new QuickActionItem();
							shareItem.setTitle(getString(R.string.share));
							shareItem.setTag("share");
							shareItem.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
							quickAction.addActionItem(shareItem);
							//底部菜单显示回首页							
							QuickActionItem homeItem = new QuickActionItem();
							homeItem.setTitle(getString(R.string.backhome));
							homeItem.setTag("backhome");
							homeItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
							quickAction.addActionItem(homeItem);

							//底部菜单显示菜单Icon
							if(quickAction.ItemCount==1) 
								((ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
							else
								((ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
							// Cell 4 starts hidden by the hierarchy listener in onCreate and
							// becomes visible only after the first successful load.
							gridview.getChildAt(4).setVisibility(View.VISIBLE);
							
							// Hides the "loading more" footer that the scroll listener showed when
							// it requested this page.
							if (moreLayout.getVisibility() == View.VISIBLE) {
								moreLayout.setVisibility(View.GONE);
								moreTextview.setVisibility(View.GONE);
							}
						}
					});
					loading = false;
				}
			}

			catch (Exception e) {
				// On any exception the spinner is closed and loading is cleared; Retry re-runs
				// loadContent with the same CurrentPage, while Close finishes the activity.
				progressDialog.dismiss();
				loading = false;
				updateHandler.post(new Runnable() {
					public void run() {
						try {
							new AlertDialog.Builder(CListGridImgTxtActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(e.getMessage())
									.setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											new Thread(loadContent).start();
										}
									}).setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {											
											finish();
										}
									}).show();
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	};

	/**
	 * Used only to post runnables to the main thread; handleMessage adds nothing beyond the
	 * default.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The AnalyticsType string resource picks the analytics SDK: "1" and "2" each select a
		// different library in onPause and onResume, and only "2" needs the onCreate call.
		if(this.getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		
		MyApplication.mApp.addActivity(this);
		try{
			// Zone info is loaded once per process, synchronously, on the first creation of this
			// screen, and the saved login string is restored from the "login" preferences at the
			// same time; any failure is ignored.
			if(URLParam.ZIDInfos==null){
				URLParam.ZIDInfos = Content.ZIDList(CListGridImgTxtActivity.this, 0, Func.GetScreenWidth(CListGridImgTxtActivity.this), false).ZIDInfos;
				SharedPreferences settings = getSharedPreferences("login", Context.MODE_PRIVATE); 
	        	URLParam.LoginStr = settings.getString("loginstr", "");
			}
		}catch(Exception e){
		}
		getWindow().requestFeature(Window.FEATURE_PROGRESS);//调用requestFeature()方法，必须放在setContentView()方法之前
		setContentView(R.layout.uigridtxt);

		// Resets the static counter kept by CheckAlarmReceiver whenever this screen is created.
		CheckAlarmReceiver.ShowCount=0;
		
		listgridView = (GridView) findViewById(R.id.gridcdatalist);
		titleText = (TextView) findViewById(R.id.catatitle);
		moreTextview = (TextView) findViewById(R.id.MoreTextView);
		moreLayout = (LinearLayout) this.findViewById(R.id.MoreLayout);
		/* Get parameter. */
		ai = (Model.ActionItem) getIntent().getSerializableExtra(
				"ActionItem");
		//内嵌模式不显示底部Bar
		innerMode = this.getIntent().getExtras().getBoolean("innerMode");
		// Embedded mode hides the whole bottom bar, so the cell indexing below has no visible
		// effect there.
		if(innerMode)
			findViewById(R.id.footerList).setVisibility(View.GONE);
		//内嵌和非内嵌标题设置
		innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
        innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
		//按屏幕宽度计算每格宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Subtracts a 20 px margin on each side; the 280 fallback applies only when widthPixels is
		// exactly 40.
		int width = dm.widthPixels - 20 * 2;
		if(width==0) width=280;
		
		bmp = BitmapFactory.decodeResource(this.getResources(),  R.drawable.imgborder);
		
		// Two cells per row: for example a 480 px screen gives 440 / 2 = 220 px per cell.
		LimitWidth = width / 2;
		
	    //底部功能部分
	    gridview = (GridView) findViewById(R.id.BottomBar);   
	    // The five maps below are added in a fixed order, and that order defines the positions the
	    // click listener tests: 0 finish, 1 back one level, 2 first list action, 3 no handler, 4
	    // popup or home.
	    quickAction = new QuickAction(this);
	    gridview.setNumColumns(5);
	    gridview.setColumnWidth(40);
	    btnImageItem.clear();  
	    HashMap<String, Object> map0 = new HashMap<String, Object>();  
	    btnImageItem.add(map0);  
	    map0.put("ItemImage",((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());//按添加的顺序，放入图像
	    map0.put("ItemText", "");//按添加顺序，放入文本   
	    
	    HashMap<String, Object> map1 = new HashMap<String, Object>();  
	    btnImageItem.add(map1);  
	    map1.put("ItemImage",((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());//按添加的顺序，放入图像  
	    map1.put("ItemText", "");//按添加顺序，放入文本   
	    
	    HashMap<String, Object> map2 = new HashMap<String, Object>();  
	    btnImageItem.add(map2);  
	    map2.put("ItemImage",((BitmapDrawable) getResources().getDrawable(R.drawable.icon32x32)).getBitmap());//按添加的顺序，放入图像
	    map2.put("ItemText", "");//按添加顺序，放入文本   
	    
	    HashMap<String, Object> map3 = new HashMap<String, Object>();  
	    btnImageItem.add(map3);  
	    map3.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());//按添加的顺序，放入图像
	    map3.put("ItemText", "");//按添加顺序，放入文本  
	    
	    HashMap<String, Object> map4 = new HashMap<String, Object>();  
	    btnImageItem.add(map4);  
	    map4.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());//按添加的顺序，放入图像
	    map4.put("ItemText", "");//按添加顺序，放入文本       
	  
	    // Each map's "ItemImage" and "ItemText" values are bound to the ItemImage and ItemText
	    // views of bottom_griditem_img.
	    SimpleAdapter adapter = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img,  
                                                        new String[] {"ItemImage","ItemText"},  
                                                        new int[] {R.id.ItemImage,R.id.ItemText});  
	    gridview.setAdapter(adapter);		
	    
        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			public void onChildViewRemoved(View parent, View child) {
			}
			
			public void onChildViewAdded(View parent, View child) {
				  // Once all five cells are attached, cells 1 to 4 are hidden; loadContent reveals
				  // them as the response allows, and cell 0 stays visible.
				  if(gridview.getChildCount()==5){
					  gridview.getChildAt(1).setVisibility(View.GONE);
					  gridview.getChildAt(2).setVisibility(View.GONE);
					  gridview.getChildAt(3).setVisibility(View.GONE);
					  gridview.getChildAt(4).setVisibility(View.GONE);
				  }
			}
		});

		listgridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers the first visible index of the last load trigger, so sitting at the same
			// end position cannot start repeated loads.
			private int priorFirst=-1;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {					
				// Triggers only when the list overflows the screen and its last item is visible:
				// with 10 items, first visible 6 and 4 visible, 6 + 4 == 10, so the next page is
				// requested.
				if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
					if(firstVisibleItem== priorFirst) {
						return;
					}
					priorFirst=firstVisibleItem;
		
					// CurrentPage is incremented before the thread starts, so loadContent requests
					// the next page, and _ClearLB false makes it append.
					if (CurrentPage < TotalPage && !loading) {
						_ClearLB=false;
						moreLayout.setVisibility(View.VISIBLE);
						moreTextview.setVisibility(View.VISIBLE);
						CurrentPage++;
						new Thread(loadContent).start();
					}
				}
			}
			
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Positions follow the order of the maps added to btnImageItem above.
				if(position==0){
					//返回
					finish();
				}
				else if(position==1){
					//返回上一级
					_ClearLB=true;
					// Going back one level mutates the shared ai with the response's BackParam and
					// restarts at page 1, clearing the list.
					CurrentPage=1;
					ai.ActionParam=listInfo.BackParam;
					if(!listInfo.HasBack){
						_HasBack=false;
						v.setVisibility(View.GONE);
					}
					/* 开始载入新内容 */
					loading = false;

					/* 初始化进度对话框 */ 
					progressDialog = ProgressDialog.show(
							CListGridImgTxtActivity.this, "", getString(R.string.loadingstring1), true);
					new Thread(loadContent).start();
				}
				else if(position==2 ){
					//底部显示ActionItem
					if(WActionItems.size()>0){
						Model.ActionItem item = WActionItems.get(0);
						ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, item);
					}
				}
				else if(position==4 ){
					// More than one popup entry opens the popup; otherwise main is brought forward
					// instead.
					if(quickAction.ItemCount>1){
						quickAction.show(v);
					}
					else{
						Intent intent = new Intent(CListGridImgTxtActivity.this, main.class);
						// REORDER_TO_FRONT brings an existing main instance to the top instead of
						// stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        startActivity(intent);
					}
				}
			}
		});

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener () {			
			public void onItemClick(int pos) {
				
				// Positions below WActionItems.size() are list actions; higher positions are the
				// fixed entries, recognised by the tags set in loadContent.
				if (WActionItems.size()>pos) {					 
					Model.ActionItem item=WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this,item);
					return;
				}
				else{
					/*底部菜单显示button格式*/
					String tag=quickAction.getActionItem(pos).getTag();		
					// These are separate if statements, so one tag can match only its own branch,
					// and "refresh" is tested only after "share" fails.
					if (tag.equals("backhome")) {
						//回首页
						Intent intent = new Intent(CListGridImgTxtActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        startActivity(intent);
					}if (tag.equals("option")) {
						//菜单
						openOptionsMenu();
					}if (tag.equals("share")) {
						//分享
						ActionHandle.GetShareDialog(CListGridImgTxtActivity.this,OrgTitle,ai);					
					}
					else if (tag.equals("refresh")) {
						//刷新
						ReloadAll(CListGridImgTxtActivity.this);					
					}
				}
			}
		});
		
		// First load: the spinner is shown here and dismissed inside loadContent on both success
		// and failure.
		progressDialog = ProgressDialog.show(this, "",getString(R.string.loadingstring1), true);
		new Thread(loadContent).start();		
	}
	
	protected void onPause() {
        super.onPause();
        if(this.getString(R.string.AnalyticsType).equals("1"))
        	NdAnalytics.onStopSession(this); 
        else if(this.getString(R.string.AnalyticsType).equals("2"))
        	MobileProbe.onPause(this);
    }
	
	public void GetActionDialog(Context context,final Model.StatusInfo status) {
		// Entries are the status actions, then Retry unless NoRetry, then Close; for example 2
		// actions with NoRetry false give 4 entries (a0, a1, Retry, Close).
		int itemCount = status.ActionItems.size() + 1;
		if(status.NoRetry==false)
			itemCount = itemCount+1;
		final CharSequence[] items = new CharSequence[itemCount];
		for (int i = 0; i < status.ActionItems.size(); i++) {
			items[i] = status.ActionItems.get(i).ActionName;
		}
		if (status.NoRetry==false)
			items[items.length - 2] = getString(R.string.retry);
		items[items.length - 1] = getString(R.string.close);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.prompt)+":"+status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Any choice hides the "loading more" footer in case this dialog followed a failed
				// page request.
				moreLayout.setVisibility(View.GONE);
				moreTextview.setVisibility(View.GONE);
				// With NoRetry true, Close sits at index ActionItems.size(), so it reaches the
				// retry branch, whose NoRetry check then does nothing.
				if (item < status.ActionItems.size()) {
					ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this,status.ActionItems.get(item));
				} else if (item == status.ActionItems.size()) {
					//重试
					if(status.NoRetry==false)
						new Thread(loadContent).start();
				} else if (item == items.length - 1) {
					//关闭
				}
			}
		});
		try {
			// Any exception from show() is ignored.
			builder.create().show();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Does nothing while a load is running; otherwise forces a fresh page-1 load that clears the
	 * list. It always returns false, and callers pass this activity as context.
	 */
	private boolean ReloadAll(Context context) {
		if (!((CListGridImgTxtActivity)context).loading) {	
			forceRefresh = true;
			((CListGridImgTxtActivity)context).CurrentPage=1;
			((CListGridImgTxtActivity)context)._ClearLB=true;
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingstring1), true);
			new Thread(((CListGridImgTxtActivity)context).loadContent).start();
		}
		
		return false;
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only results for ActionHandle.ACTIVITY_RETURNCODE are handled; any other request code is
		// ignored.
		switch (requestCode) {
		case ActionHandle.ACTIVITY_RETURNCODE:
		    switch(resultCode){
		    	case ActionHandle.ActionResultType.BACK:
		    		finish();
		    		break;
		    	case ActionHandle.ActionResultType.RELOAD:
		    		//重加载内容
		    		ReloadAll(CListGridImgTxtActivity.this);
		    		break;
		    	case ActionHandle.ActionResultType.BACKRELOAD:
		    		// Passes a reload request up to whichever activity started this one, then
		    		// closes.
		    		setResult(ActionHandle.ActionResultType.RELOAD);
		    		finish();
		    		break;  
		    	case ActionHandle.ActionResultType.BACKMAIN:
		    		//返回到HOME
		    		Intent intent = new Intent(this, main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        startActivity(intent);
		    		break;
		    	case ActionHandle.ActionResultType.BACKMAINRELOAD:
		    		//返回到HOME并刷新
		    		Intent intent1 = new Intent(this, main.class);
		    		// CLEAR_TOP removes activities above an existing main, and the RELOAD extra
		    		// tells main to refresh.
		    		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		intent1.putExtra("RELOAD", true);
		    		startActivity(intent1);
		    		break;
		    }
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Same AnalyticsType switch as onPause, starting the session or resuming the probe.
		if(this.getString(R.string.AnalyticsType).equals("1"))
	    	NdAnalytics.onStartSession(this);
	    else if(this.getString(R.string.AnalyticsType).equals("2"))
	    	MobileProbe.onResume(this);
		
		//内嵌新窗体
		if (innerGroup) {
			// Reapplies the embedded title from OrgTitle, which is empty until the first load
			// finishes; errors are ignored.
			try{
			getParent().setTitle(Html.fromHtml(innerBasicTitle+ "-" +OrgTitle));
			} catch (Exception e) {}
		}
	}
	
    /**
     * Placeholder content item type; loadContent strips a trailing instance before appending a new
     * page.
     */
    static class MoreCItem extends Model.CItem {

		private static final long serialVersionUID = 4928038244174773571L;

		MoreCItem(String title){
        	this.Title = title;
        }

    }
    /**
     * Placeholder category item type, stripped from the end of litems the same way.
     */
    static class MoreLItem extends Model.LItem {

		private static final long serialVersionUID = 6743961097064079874L;

		MoreLItem(String cataName){
        	this.CataName = cataName;
        }

    }

    //自定义适配器
    class CItemAdapter extends BaseAdapter
    {
    	/**
    	 * Starts as a reference to the activity's citems, so appended pages appear after
    	 * notifyDataSetChanged; loadContent also reassigns it to the same list.
    	 */
    	private ArrayList<Model.CItem> mData = citems;
    	private LayoutInflater mInflater;
    	private Context context;
    	int zid;
    	//Constructor
    	CItemAdapter(Context context){
    		this.context = context;
    		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	
    	public int getCount() 
    	{
    		return mData.size();
    	}
    	
    	public Object getItem(int position) 
    	{
    		return mData.get(position);
    	}
    	
    	public long getItemId(int position) 
    	{
    			return position;
    	}
    	
    	private class ViewHolder {
    		ImageView pic;
    		TextView text;   
    		TextView comment;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		// Image area is the cell width minus 30, e.g. 220 becomes 190, and the image URL below
    		// asks for (int)(190 * 0.9) = 171 px square.
    		int ImgWidth = LimitWidth-30;
    		final Model.CItem mEntry = mData.get(position);
    		//是否已按特殊类型显示
    		boolean Handled=false;
    		// A null entry yields a null view.
    		if(mEntry==null){
    			//没有内容
    			convertView= null;
    		}
    		else{
    			// A nonzero CType selects a special layout, but only the shop type is handled; any
    			// other nonzero type leaves Handled false and uses the default template below.
    			if(mEntry.cObject!=null && mEntry.cObject.CType!=0){	    				
	    				switch(mEntry.cObject.CType)
						{
							case Model.CObject.CTYPE_TAOBAO://淘宝
								
								TaobaoHolder tbholder;  
					    		// A recycled view is reused only if it carries a holder tag of
					    		// this kind. Otherwise this layout is inflated again.
					    		if (convertView == null||!(convertView.getTag() instanceof TaobaoHolder)){  
					    			tbholder=new TaobaoHolder();
					    			convertView = mInflater.inflate(R.layout.listitemgrid_shop, null);
					    			tbholder.listicon = (ImageView)convertView.findViewById(R.id.listicon);
					    			tbholder.title  = (TextView) convertView.findViewById(R.id.title);
					    			tbholder.tab  = (ImageView) convertView.findViewById(R.id.tab);
					    			tbholder.Status   = (TextView) convertView.findViewById(R.id.Status);
					    			tbholder.PromotionPrice = (TextView) convertView.findViewById(R.id.PromotionPrice);
					    			tbholder.OriginalPrice = (TextView) convertView.findViewById(R.id.OriginalPrice);					    			   		
					    			convertView.setTag(tbholder);				
					    		}
					    		else{  
					    			tbholder  = (TaobaoHolder) convertView.getTag();
					    		}  
					    		
								// A greyscale app icon is set first, so a recycled cell does not
								// keep the previous item's picture while the remote one is
								// fetched.
								if(!mEntry.cObject.taobao.Picture.equals("")){
									int DipImgWidth = Func.dip2px(context, tbholder.listicon.getWidth());
									tbholder.listicon.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap((context).getResources().getDrawable(R.drawable.icon))));
									Func.setViewImage(context, tbholder.listicon, Utility.GetImageShowURL(context, mEntry.cObject.taobao.Picture, DipImgWidth, DipImgWidth));
								}
								
								if(!mEntry.cObject.taobao.Name.equals("")){
									tbholder.title.setText(Html.fromHtml(mEntry.cObject.taobao.Name));
								}
								else
									tbholder.title.setText("");
								
								if(mEntry.cObject.taobao.PromotionType!=0){
									// The promotion badge is looked up as drawable "tab_<type>";
									// when no such resource exists (id 0) it is downloaded
									// asynchronously into the tab view.
									int tabId = context.getResources().getIdentifier("tab_"+ mEntry.cObject.taobao.PromotionType, "drawable", context.getPackageName());
									if(tabId==0){
										//加载新增图标		
										Func.ImageDownTask task = new Func.ImageDownTask(tbholder.tab,tbholder.tab.getWidth(), tbholder.tab.getHeight());
										task.execute(context, "tab_"+ mEntry.cObject.taobao.PromotionType, "png");
									}
									else
										tbholder.tab.setBackgroundDrawable(context.getResources().getDrawable(tabId));
								}
								else{
									tbholder.tab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tab_1));
								}
								
								if(!mEntry.cObject.taobao.PromotionPrice.equals("")){
									tbholder.PromotionPrice.setText("￥"+mEntry.cObject.taobao.PromotionPrice);
								}
								else
									tbholder.PromotionPrice.setText("");
								
								//显示库存
								if(!mEntry.cObject.taobao.Status.equals("")){
									// Stock status takes precedence; otherwise the original price
									// is shown with a strike-through only when it is non-empty and
									// not "0".
									tbholder.Status.setVisibility(View.VISIBLE);
									tbholder.OriginalPrice.setVisibility(View.GONE);
									tbholder.Status.setText(mEntry.cObject.taobao.Status);
								}else if(!mEntry.cObject.taobao.OriginalPrice.equals("") && !mEntry.cObject.taobao.OriginalPrice.equals("0")){
					    			tbholder.Status.setVisibility(View.GONE);
					    			tbholder.OriginalPrice.setVisibility(View.VISIBLE);
									tbholder.OriginalPrice.setText("￥"+ mEntry.cObject.taobao.OriginalPrice);  
									tbholder.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								}
								else{
									tbholder.Status.setVisibility(View.GONE);
									tbholder.OriginalPrice.setVisibility(View.GONE);
								}
								
								// Highlights on press and clears on release or cancel; returning
								// false lets the click listener below still receive the tap.
								convertView.setOnTouchListener(new View.OnTouchListener(){
									public boolean onTouch(View v, MotionEvent event) {
										if(event.getAction()==MotionEvent.ACTION_DOWN)
											v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
										else if(event.getAction()==MotionEvent.ACTION_MOVE){
										}
										else
											v.setBackgroundColor(Color.TRANSPARENT);
										return false;
									}
								});	
					    		// Clears any highlight a recycled view may still carry.
					    		convertView.setBackgroundColor(Color.TRANSPARENT);
								convertView.setOnClickListener(new View.OnClickListener() {
					    			public void onClick(View v) {
					    				// Opens the first action marked DefaultAction; if none is
					    				// marked, the tap does nothing.
					    				if (mEntry.ActionItems != null && mEntry.ActionItems.size()>0){
							    			Model.ActionItem ai = null;
								    		for(int k=0;k<mEntry.ActionItems.size();k++){
								    			if (mEntry.ActionItems.get(k).DefaultAction) {
													ai = mEntry.ActionItems.get(k);
													break;
								    			}
								    		}
								    		if (ai!=null) {
				    							ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, ai);
								    		}
					    				}
					    			}
					    		});							   
								Handled=true;
								break;
						}//SwitchType    		  	
    			}
    			
    			if(!Handled){
    				//新闻资讯Templete
    				ViewHolder holder;
					// A recycled view is reused only if it carries a ViewHolder tag, since shop
					// cells carry a TaobaoHolder tag instead.
					if(convertView == null||!(convertView.getTag() instanceof ViewHolder)){
						holder = new ViewHolder();	    					
						convertView = new MyGridImageTextItem(context,ImgWidth,true,bmp);
						holder.pic = ((MyGridImageTextItem)convertView).mImage;
						holder.text = ((MyGridImageTextItem)convertView).mText;
						holder.comment = ((MyGridImageTextItem)convertView).mComment;
						convertView.setTag(holder);
					}else{
						holder  = (ViewHolder) convertView.getTag();
					}
					// Cell size is reapplied on every bind: LimitWidth wide, height following the
					// content.
					convertView.setLayoutParams(new AbsListView.LayoutParams(LimitWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					convertView.setClickable(true);				
		    		holder.pic.setAdjustViewBounds(false);
		    		holder.pic.setScaleType(ImageView.ScaleType.CENTER);
			    	/** 显示标题 */
		    		holder.text.setText(Html.fromHtml(mEntry.Title));
			    	/** 显示描述 */
		    		holder.comment.setText(Html.fromHtml(mEntry.Summary));
			    	/** 设置内容 */
		    		Func.setViewImageWithInitImg(context,holder.pic,Utility.GetImageShowURL(context,mEntry.ImgUrl,(int)(ImgWidth*0.9),(int)(ImgWidth*0.9)),R.drawable.icon);
		    		// Only the picture is clickable here; it opens the first DefaultAction of the
		    		// item, if there is one.
		    		holder.pic.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {	    				
				    			if (mEntry.ActionItems != null && mEntry.ActionItems.size()>0){
				    			Model.ActionItem ai = null;
					    		for(int k=0;k<mEntry.ActionItems.size();k++){
					    			if (mEntry.ActionItems.get(k).DefaultAction) {
										ai = mEntry.ActionItems.get(k);
										break;
					    			}
					    		}
					    		if (ai!=null) {
	    							ActionHandle.GetOpenIntent(CListGridImgTxtActivity.this, ai);
					    		}
				    			}
				    		}
					});	    				  
	    		}
    		}
			return convertView;
		}
    	
		private class TaobaoHolder {
		    	 ImageView listicon;
		    	 TextView title;
		    	 ImageView tab;
		    	 TextView Status;
		    	 TextView PromotionPrice;
		    	 TextView OriginalPrice;
		    }
		}

    class LItemAdapter extends BaseAdapter
    {
    	/**
    	 * Refers to the activity's litems, so pages appended by loadContent are visible after
    	 * notification.
    	 */
    	private ArrayList<Model.LItem> mData = litems;
    	private Context context;
    	//Constructor
    	LItemAdapter(Context context){
    		this.context = context;
    	}
    	
    	public int getCount() 
    	{
    		return mData.size();
    	}
    	
    	public Object getItem(int position) 
    	{
    		return mData.get(position);
    	}
    	
    	public long getItemId(int position) 
    	{
    			return position;
    	}
    	    	
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		MyGridImageView picture;
			if(convertView == null)	{
				if(mData.get(position)==null)
					return null;
	    		picture = new MyGridImageView(context,true,bmp);
				// New category cells are LimitWidth square plus 30 px of height, e.g. 220 x 250.
				picture.setLayoutParams(new AbsListView.LayoutParams(LimitWidth,LimitWidth+30));	
	    		picture.setAdjustViewBounds(false);
	    		picture.setScaleType(ImageView.ScaleType.CENTER);
	    		
	    	}else{
	    		picture = (MyGridImageView) convertView;
	    	}
			
			final Model.LItem item = mData.get(position);
			/** 设置内容 */
			picture.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap((context).getResources().getDrawable(R.drawable.icon))));
			Func.setViewImage(context,picture,Utility.GetImageShowURL(context,item.ImgUrl,LimitWidth));
		
			picture.setClickable(true);	
    		picture.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
			    		// Opening a category drills into it: page 1 with the item's ActionParam
			    		// written into the shared ai, the back-one-level cell enabled and the
			    		// current list cleared.
			    		CurrentPage=1;
			    		ai.ActionParam=item.ActionParam;
			    		_HasBack=true;
			    		_ClearLB=true;
			    		progressDialog = ProgressDialog.show(v.getContext(),
			    							"", getString(R.string.loadingstring1), true);
			    		new Thread(loadContent).start();
			    	}
				});
		    return picture;
		}
    }

}
