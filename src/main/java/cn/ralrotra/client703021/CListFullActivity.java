/*
 * Shows one server-provided list, either content rows (CItem) or category rows (LItem), in pages,
 * with a five-button bottom bar and a quick-action popup. onCreate reads the ActionItem and flags
 * from the intent, builds the bottom bar, shows a loading row and starts loadContent on a worker
 * thread. loadContent calls Content.List for CurrentPage, then posts all view work to
 * updateHandler: rows are appended to or replace citems/litems, a trailing "see more" row is added
 * while pages remain, and the title, comment and buttons are rebuilt. CurrentPage, loading,
 * _ClearLB, _HasBack and forceRefresh are shared by the UI thread and the worker, so callers set
 * CurrentPage and _ClearLB before each start of loadContent.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.MyGridImageView;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListFullActivity extends Activity {

	/**
	 * The list request passed to Content.List on every load; its ActionParam is overwritten when a
	 * category row is opened or the back button is used, so the next load fetches a different
	 * list.
	 */
	Model.ActionItem ai;
	ListView listView;
	TextView titleText;

	/**
	 * Result of the latest Content.List call, replaced on the worker thread and then read by the
	 * Runnables it posts; holds a default instance until the first load.
	 */
	Model.ListInfo listInfo=new Model.ListInfo();

	/**
	 * Set true when loadContent starts and false once results are posted or the call fails; the
	 * scroll listener, the "see more" rows and ReloadAll start no new load while it is true.
	 */
	boolean loading = false;
	/**
	 * One-based page to request. It is incremented before a load-more and reset to 1 on reload or
	 * navigation, and after a successful load the server's CurrentPageInfo values replace both
	 * counters.
	 */
	int CurrentPage = 1;
	int TotalPage = 1;
	/**
	 * Rows accumulated across pages; the adapters read these same list objects, so they are only
	 * changed inside Runnables posted to the UI thread.
	 */
	private ArrayList<Model.CItem> citems=new ArrayList<Model.CItem>();
	private ArrayList<Model.LItem> litems=new ArrayList<Model.LItem>();

	/**
	 * True after a category row has been opened; decides whether bottom button 1 (back) is shown
	 * after a load.
	 */
	private boolean _HasBack=false;
	/**
	 * When false, the previous trailing "see more" row is dropped and the new page is appended
	 * after the existing rows.
	 */
	private boolean _ClearLB=false;//是否需要清空所有数据

	//以下变量用于指示在Group下显示子分类，采用iOS风格Title显示
	boolean innerGroup=false;
	String innerBasicTitle="";
	/**
	 * Title of the latest successful load, reused by onResume for the parent title and by the
	 * share action.
	 */
	String OrgTitle="";
	boolean innerMode=false;
	/**
	 * Server action items of the current list. Index 0 drives bottom button 2, and quick-action
	 * position pos maps to index pos here because these items are added to the popup before the
	 * fixed entries.
	 */
	ArrayList<Model.ActionItem> WActionItems=new ArrayList<Model.ActionItem>();
	Context context;
	/**
	 * Passed to Content.List; only ReloadAll sets it, and loadContent clears it right after the
	 * call so that only one request is forced.
	 */
	boolean forceRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AnalyticsType selects the analytics SDK: "1" uses NdAnalytics sessions in
		// onPause/onResume, "2" uses MobileProbe in onCreate, onPause and onResume.
		if (getString(R.string.AnalyticsType).equals("2")) MobileProbe.onCreate(this);

		MyApplication.mApp.addActivity(this);
		// URL parameters and the login string are loaded once, while the static ZIDInfos is still
		// null; this thread runs alongside loadContent and nothing here makes the list load wait
		// for it.
		if(URLParam.ZIDInfos==null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						//取出客户端配置设置URL参数及签名
						URLParam.ZIDInfos = Content.ZIDList(CListFullActivity.this, 0, Func.GetScreenWidth(CListFullActivity.this), false).ZIDInfos;
						SharedPreferences settings = getSharedPreferences("login", Context.MODE_PRIVATE);
						URLParam.LoginStr = settings.getString("loginstr", "");

					} catch (Exception ex) {
						// If ZIDList throws, ZIDInfos stays null, so the next onCreate of this
						// activity tries again.
						ex.printStackTrace();

					}
				}
			}).start();
		}
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		this.setContentView(R.layout.catalog);
		CheckAlarmReceiver.ShowCount=0;
		listView = (ListView)this.findViewById(R.id.catalist);
		titleText=(TextView)this.findViewById(R.id.catatitle);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int priorFirst = -1;
			// Auto-loads the next page when the user scrolls to the bottom of a list that is
			// taller than the screen.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				//滚动到最后一项时自动加载下一页
				if (visibleItemCount < totalItemCount
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& firstVisibleItem != priorFirst) {
					// priorFirst stops repeated triggers at one scroll position: with 20 rows and
					// 8 visible from row 12, 12+8 equals 20, so the load fires once, and later
					// callbacks that still report row 12 are skipped.
					priorFirst = firstVisibleItem;
					if (CurrentPage < TotalPage && !loading) {
						// While pages remain the list ends with the "see more" row, so the last
						// visible child is that row; its text is swapped for the loading indicator
						// just as a tap on it would do.
						View lastItemView = view
								.getChildAt(visibleItemCount - 1);
						_ClearLB = false;
						lastItemView.findViewById(R.id.title).setVisibility(View.GONE);
						lastItemView.findViewById(R.id.summary).setVisibility(View.GONE);
						lastItemView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
						// CurrentPage is raised before the thread starts because loadContent reads
						// it to choose the page.
						CurrentPage += 1;
						new Thread(loadContent).start();
					}
				}
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		
		ai=(Model.ActionItem) this.getIntent().getSerializableExtra("ActionItem");
		// Inner mode hides the footer bar of the catalog layout.
		innerMode = this.getIntent().getExtras().getBoolean("innerMode");
		//内部模式下隐藏底部栏
		if(innerMode) this.findViewById(R.id.footerList).setVisibility(View.GONE);
		innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
		// Highlights the row chosen by key or trackball navigation and restores the previous row's
		// color when the selection moves or clears.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			int OrgColor=0;
			View OrgView=null;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//实现列表项选择改变底色
				try{
					if(OrgView!=null){
						OrgView.setBackgroundColor(OrgColor);
					}
					// Matches the adapters' alternating colors: odd positions use listcolor1 and
					// even positions listcolor2.
					if (position % 2 == 1) {
						OrgColor=getResources().getColor(R.color.listcolor1);
					} else {
						OrgColor=getResources().getColor(R.color.listcolor2);
					}
					OrgView=view;
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
				}catch(Exception ex){
					//失败忽略
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(OrgView!=null){
					OrgView.setBackgroundColor(OrgColor);
				}
			}
			
		});
		//底部按钮条
		gridview=(GridView) this.findViewById(R.id.BottomBar);
		quickAction =new QuickAction(this);
		// One column per button; positions 0 to 4 are close, back, first server action, forward
		// (no action on click) and more.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		//动态设置按钮条项目
		btnImageItem.clear();
		//返回按钮
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The map is added before it is filled; this works because the list holds the same map
		// object that receives the puts.
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		//返回按钮
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
		map.put("ItemText", "");
		//链接按钮
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		map.put("ItemText", "");
		//前进按钮
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		map.put("ItemText", "");
		//更多按钮
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		map.put("ItemText", "");
		// Binds the ItemImage bitmap and ItemText of each map to the matching views in
		// bottom_griditem_img.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				btnImageItem,// 数据源
				R.layout.bottom_griditem_img,// 菜单的布局文件
				new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		// Once all five button views exist, buttons 1 to 4 are hidden so that only close shows
		// until a load result decides which ones to show; the load code reaches these buttons by
		// child index.
		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
			public void onChildViewAdded(View parent, View child) {
				//按钮全部加入后先隐藏除第一个外的按钮
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 closes the activity.
				if (position == 0) {
					CListFullActivity.this.finish();
				} else if (position == 1) {// Back
					// Back reloads page 1 with the server-supplied BackParam and clears the rows;
					// when the list reports no further back level, the button hides itself and
					// _HasBack is cleared.
					_ClearLB = true;
					CurrentPage = 1;
					ai.ActionParam = listInfo.BackParam;
					if (!listInfo.HasBack){
						_HasBack = false;
						view.setVisibility(View.GONE);
					}
					loading = false;
					setLoadingHint();
					new Thread(loadContent).start();
				} else if (position == 2) {
					// Opens the first server action, the same item whose icon was placed on this
					// button.
					if (WActionItems.size() > 0) {
						Model.ActionItem CurrentActionItem = WActionItems.get(0);
						ActionHandle.GetOpenIntent(
								CListFullActivity.this, CurrentActionItem);
					}
				} else if (position == 3) {

				} else if (position == 4) {
					// With more than one quick-action entry the popup opens; otherwise the main
					// activity is brought to the front.
					if (quickAction.ItemCount > 1) {
						quickAction.show(view);
					} else {
						Intent intent = new Intent(CListFullActivity.this,main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			}
		});
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {  
		    public void onItemClick(int pos) {  
				// Positions below WActionItems.size() are server actions; later positions are the
				// fixed refresh, share and home entries, identified by their tag.
				if (WActionItems.size() > pos) {
					Model.ActionItem CurrentActionItem = WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListFullActivity.this, CurrentActionItem);
				} else {
					final String tag = quickAction.getActionItem(pos).getTag();
					if (tag.equals("backhome")) {
						Intent intent = new Intent(CListFullActivity.this,main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (tag.equals("option")) {
						CListFullActivity.this.openOptionsMenu();
					} else if (tag.equals("share")) {
						ActionHandle.GetShareDialog(CListFullActivity.this, OrgTitle, ai);
					} else if (tag.equals("refresh")) {
						// ReloadAll does nothing while a load is running.
						ReloadAll(CListFullActivity.this);
					}
				}
		    }  
		}); 
		// First load: the loading row is shown and the worker fetches page 1.
		setLoadingHint();
		new Thread(loadContent).start();
	}
	
    protected void onPause() {
        super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))	NdAnalytics.onStopSession(this);
        else if(getString(R.string.AnalyticsType).equals("2"))	MobileProbe.onPause(this);
    }

	/**
	 * Replaces the list adapter with a one-row adapter showing the loading text. Because it is
	 * neither a CItemAdapter nor an LItemAdapter, the next successful load installs a fresh row
	 * adapter.
	 */
	private void setLoadingHint(){
		ArrayList<HashMap<String, Object>> lineItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("text", getString(R.string.loadingstring2));
		lineItem.add(map);
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, lineItem,
				R.layout.listloadingitem,// 布局文件
				new String[] { "text" }, new int[] { R.id.loadingtext });
		listView.setAdapter(listItemAdapter);
	}
	//按钮条处理
	//快捷按钮
	QuickAction quickAction;  
	GridView gridview;
	/**
	 * Data for the bottom grid, one map per button in position order.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

    /**
     * Runs on a worker thread: the blocking Content.List call happens here, and every view change
     * is posted to updateHandler.
     */
    private Runnable loadContent = new Runnable(){
		public void run() {
			loading = true;
			try {
				// Requests page CurrentPage of ai; forceRefresh is true only on the first call
				// after ReloadAll.
				listInfo=Content.List(CListFullActivity.this, ai, CurrentPage,0,forceRefresh);
				forceRefresh=false;
				//状态失败时显示提示
				if(!listInfo.Status.Status){
					// On a failed status the existing rows stay in citems/litems, but the adapter
					// is replaced by a dialog and a single row showing ReturnCode; the copies are
					// final so the posted Runnable can read them.
					final Model.StatusInfo status = listInfo.Status;
					final String returnCode= listInfo.Status.ReturnCode;
					
					updateHandler.post(new Runnable(){
						public void run() {
							//弹出错误窗口
							GetActionDialog(CListFullActivity.this, status);
							//ListView填加错误信息
							ArrayList<HashMap<String, Object>> lineItem = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("text", returnCode);
							lineItem.add(map);
							SimpleAdapter listItemAdapter = new SimpleAdapter(CListFullActivity.this, lineItem,
									R.layout.listresultitem,// 布局文件
									new String[] { "text" }, new int[] { R.id.loadingtext });
							listView.setAdapter(listItemAdapter);
						}
					});
					loading=false;
				}else{
				//显示结果分类到title
					updateHandler.post(new Runnable(){
						public void run() {
							setTitle(Html.fromHtml(listInfo.Title));
						}
					});
					// The page counters are taken from the server response, so "see more" and the
					// scroll trigger follow what the server returned rather than the local
					// increment.
					TotalPage = listInfo.CurrentPageInfo.TotalPages;
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;
					updateHandler.post(new Runnable(){
						public void run() {
							// _ClearLB is set by reload, back and category navigation. Otherwise
							// the old "see more" row is removed first: page 1 has 10 rows plus
							// More, giving 11; for page 2, More is removed (10), 10 rows are added
							// (20), and More is added again if TotalPages exceeds 2 (21).
							if(_ClearLB){
								citems.clear();
								litems.clear();
							}else{
								//如果最后一项是功能按钮删除它
								if(citems.size()>0&& citems.get(citems.size()-1) instanceof MoreCItem){
									citems.remove(citems.size()-1);	
								}
								if(litems.size()>0&& litems.get(litems.size()-1) instanceof MoreLItem){
									litems.remove(litems.size()-1);	
								}
							}
							//显示加载的内容
							if(listInfo.CItems.size()>0){
								// Content rows take precedence: LItems are used only when CItems
								// is empty, and when both are empty the current adapter, such as
								// the loading hint, stays in place.
								for(int i=0;i<listInfo.CItems.size();i++){
									citems.add(listInfo.CItems.get(i));
								}
								//添加更多分页按钮功能
								if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
									// Added only while TotalPages is greater than CurrentPage; for
									// example, page 3 of 3 gets no "see more" row.
									citems.add(new MoreCItem(CListFullActivity.this.getString(R.string.seemore)));
								}

								// For later pages the existing adapter already points at the same
								// list object, so only a refresh is needed. When another adapter is
								// in place, such as the loading hint or an error row, a new one is set.
								if(CurrentPage>1&&listView.getAdapter() instanceof CItemAdapter){
									try{
										CItemAdapter adapter=(CItemAdapter) listView.getAdapter();
										adapter.mData=citems;
										adapter.notifyDataSetChanged();
									}catch(Exception ex){
									}
								}else{
									// A new CItemAdapter reads citems through its field
									// initializer, so nothing needs to be passed in.
									listView.setAdapter(new CItemAdapter(CListFullActivity.this));
								}
							}else if(listInfo.LItems.size()>0){
								// Category rows follow the same append, "see more" and
								// adapter-reuse steps as content rows, using litems and
								// LItemAdapter.
								for(int i=0;i<listInfo.LItems.size();i++){
									litems.add(listInfo.LItems.get(i));
								}
									//添加更多分页按钮功能
								if(listInfo.CurrentPageInfo.TotalPages>CurrentPage){
									litems.add(new MoreLItem(CListFullActivity.this.getString(R.string.seemore)));
								}
								if(CurrentPage>1&&listView.getAdapter() instanceof LItemAdapter){
									try{
										LItemAdapter adapter=(LItemAdapter) listView.getAdapter();
										adapter.mData=litems;
										adapter.notifyDataSetChanged();
									}catch(Exception ex){
									}
								}else{
									listView.setAdapter(new LItemAdapter(CListFullActivity.this));
								}
							}
							//显示返回及刷新按钮
							if(!_HasBack){
								//底部按钮去掉后退按钮
								gridview.getChildAt(1).setVisibility(View.GONE);
							}else{
								gridview.getChildAt(1).setVisibility(View.VISIBLE);
							}
							// Saved for onResume and for the share action of the quick-action
							// popup.
							OrgTitle=listInfo.Title;
							//显示加载的内容
							if(innerGroup) {
								//显示为iOS风格Title在Group下
								try{
									// Inside a hosting activity, the parent's title shows
									// "basic-title", for example "News-Sports"; when getParent()
									// is null or setTitle fails, the activity's own title widget
									// shows the same text.
									getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
									titleText.setVisibility(View.GONE);
								}catch(Exception ex){
								//如果失败就通过自己控制Title Widget
									titleText.setText(Html.fromHtml(innerBasicTitle+"-"+listInfo.Title));
									titleText.setVisibility(View.VISIBLE);
								}
							}
							else {
								setTitle(Html.fromHtml(listInfo.Title));
								titleText.setVisibility(View.GONE);
							}
							//显示标题说明
							if(listInfo.Comment.equals("")){
								// The title layer and the comment text are both shown only when
								// the server sent a non-empty Comment.
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);;
							}else{
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);;
							}
						
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catacomment).setVisibility(View.GONE);;
							}else{
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);;
								((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}
							//动态增加列表操作(从服务器接收过来)
							quickAction.clearActionItem();
							//底部按钮重新开始设置
							WActionItems = listInfo.ActionItems;
							// Server actions become quick-action entries in server order, and the
							// first one also sets the icon of bottom button 2 and shows it;
							// without server actions that button is hidden.
							if(listInfo.ActionItems!=null &&listInfo.ActionItems.size()>0){
								//处理快捷按钮功能
								for(int i=0;i<listInfo.ActionItems.size();i++){
									// The local icon resource comes from ActionICON using the
									// item's ZID, ActionID and ActionName; when IMG is non-empty,
									// Func.setViewImage is given that URL for the button image.
									Drawable icon=getResources().getDrawable(ActionICON.GetICONRes(CListFullActivity.this, listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
									QuickActionItem actionItem =new QuickActionItem();
									actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
									actionItem.setIcon(icon);
									actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(actionItem);
									if(i==0){
										((ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage)).setImageDrawable(icon);
										//链接按钮Icon更新
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										//下载Icon地址
										if(!"".equals(listInfo.ActionItems.get(i).IMG)){
											Func.setViewImage(CListFullActivity.this,(ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage), listInfo.ActionItems.get(i).IMG);
										}
									}
								}
							}else{
								//去除链接按钮
								gridview.getChildAt(2).setVisibility(View.GONE);
							}
							//动态判断处理更多按钮功能
							QuickActionItem refreshaction =new QuickActionItem();
							// The refresh, share and home entries are added after the server
							// actions, which keeps the popup positions aligned with WActionItems.
							refreshaction.setTitle(getString(R.string.refresh));
							refreshaction.setTag("refresh");
							refreshaction.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
							quickAction.addActionItem(refreshaction);
							
							QuickActionItem shareaction =new QuickActionItem();
							shareaction.setTitle(getString(R.string.share));
							shareaction.setTag("share");
							shareaction.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
							quickAction.addActionItem(shareaction);
							
							QuickActionItem homeaction =new QuickActionItem();
							homeaction.setTitle(getString(R.string.backhome));
							homeaction.setTag("backhome");
							homeaction.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
							quickAction.addActionItem(homeaction);
							//当快捷菜单只有一项时只显示主页图标
							if(quickAction.ItemCount==1){
								((ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
							}else{
								((ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
							}
							// The more button is shown after every successful load, with the home
							// icon or the more icon depending on the popup's item count.
							gridview.getChildAt(4).setVisibility(View.VISIBLE);
							
						}
					});
				
					// Cleared on the worker as soon as the UI work is posted, not when that work
					// has run.
					loading = false;
				}
			} catch (Exception e) {
				// Any exception, such as a network failure, shows a dialog: retry reruns
				// loadContent with the same CurrentPage, and close finishes the activity.
				loading = false;
				updateHandler.post(new Runnable(){
					public void run() {
						// Showing the dialog can fail if the activity's window is already gone;
						// that failure is ignored.
						try{
							new AlertDialog.Builder(CListFullActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(e.getMessage()).setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									new Thread(loadContent).start();
								}
							}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CListFullActivity.this.finish();
								}
							}).show();
						}catch(Exception ex){
						}
					}
				});
			}
		}
	};

	/**
	 * Used only for post(). Because the handler is created while the activity is constructed on
	 * the main thread, posted Runnables run on the UI thread.
	 */
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds a list dialog from a failed status. Server action names come first, then Retry unless
	 * NoRetry is set, then Close last: with 2 actions and retry allowed the list is [a0, a1,
	 * Retry, Close], and with NoRetry it is [a0, a1, Close].
	 */
	public void GetActionDialog(Context mContext,final Model.StatusInfo status){
		int n=status.ActionItems.size()+1;
		//默认有重试按钮
		if(!status.NoRetry)n++;
		final CharSequence[] items = new CharSequence[n];
		for(int i=0;i<status.ActionItems.size();i++){
			items[i]=status.ActionItems.get(i).ActionName;
		}
		// When retry is allowed, items.length-2 equals ActionItems.size(), which is the index the
		// click handler checks for retry.
		if(!status.NoRetry)	items[items.length-2]=CListFullActivity.this.getString(R.string.retry);
		items[items.length-1]=CListFullActivity.this.getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(R.string.prompt)+":"+status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Close has no handler of its own; choosing a list item dismisses the dialog.
				if(item<status.ActionItems.size()){
					ActionHandle.GetOpenIntent(CListFullActivity.this,status.ActionItems.get(item));
				}else if(item==status.ActionItems.size()&&!status.NoRetry){
					new Thread(loadContent).start();
				}else if(item==items.length-1){
				}
			}
		});
		try{
			builder.create().show();
		}catch(Exception ex){
		}
	}
	
	/**
	 * On return to the foreground, the analytics session restarts and the parent title is set
	 * again from OrgTitle; before the first load OrgTitle is empty, so the title is just the basic
	 * title followed by "-".
	 */
	@Override
    protected void onResume() {
        super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))	NdAnalytics.onStartSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))	MobileProbe.onResume(this);

        if(innerGroup) {
			//显示为iOS风格Title在Group下
			try{
				getParent().setTitle(Html.fromHtml(innerBasicTitle+"-"+OrgTitle));
			}catch(Exception ex){
			}
		}
    }

	//强制刷新并清空列表后重新加载
	private boolean ReloadAll(Context context){
		// The context must be this activity type because it is cast. While a load runs the call is
		// ignored; otherwise page 1 is force-loaded with rows cleared behind the loading hint. The
		// method always returns false.
		if(!((CListFullActivity)context).loading){
			forceRefresh=true;
			((CListFullActivity)context).CurrentPage=1;
			((CListFullActivity)context)._ClearLB=true;
			((CListFullActivity)context).setLoadingHint();
			new Thread(((CListFullActivity)context).loadContent).start();
		}
		return false;
	}

	/**
	 * Handles results of activities started with ActionHandle.ACTIVITY_RETURNCODE; other request
	 * codes and result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ActionHandle.ACTIVITY_RETURNCODE:
			switch(resultCode){
			case ActionHandle.ActionResultType.BACK:
				finish();
				break;
			case ActionHandle.ActionResultType.RELOAD:
				ReloadAll(this);
				break;
			// Passes a RELOAD result to the activity that opened this one before closing.
			case ActionHandle.ActionResultType.BACKRELOAD:
				setResult(ActionHandle.ActionResultType.RELOAD);
				finish();
				break;
			case ActionHandle.ActionResultType.BACKMAIN:{
				Intent intent=new Intent(this,main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			}
			// CLEAR_TOP removes the activities above main, and the RELOAD extra is passed to it.
			case ActionHandle.ActionResultType.BACKMAINRELOAD:{
				Intent intent=new Intent(this,main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("RELOAD", true);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	//列表末尾的加载更多项
	static class MoreCItem extends Model.CItem {
		private static final long serialVersionUID = 993108215512626027L;

		/**
		 * Marker row: loadContent and CItemAdapter find the trailing "see more" row with
		 * instanceof, and Title carries its text.
		 */
		MoreCItem(String title){
			Title=title;
		}
	}

	/**
	 * Marker row for category lists; CataName carries the "see more" text, and loadContent and
	 * LItemAdapter detect it with instanceof.
	 */
	static class MoreLItem extends Model.LItem {
		private static final long serialVersionUID = 8349953933591718290L;

		MoreLItem(String cataName){
			CataName=cataName;
		}
	}

	/**
	 * Child views of a weibo row, stored as the row's tag so that a recycled weibo row skips the
	 * findViewById lookups.
	 */
	private class WeiboViewHolder {
		public ImageView Avatar;
		public TextView Name;
		public TextView CommentNumber;
		public TextView ForwardNumber;
		public TextView Content;
		public TextView CreateTime;
		public ImageView Picture;
	}
	
	/**
	 * Adapter for content rows over citems. Weibo rows use their own layout with a view holder;
	 * every other row, including the "see more" row, is inflated fresh from listitemfull on each
	 * call.
	 */
	class CItemAdapter extends BaseAdapter {
		int zid;
		private ArrayList<Model.CItem> mData = citems;
		private Context context; 
		private LayoutInflater mInflater;

		CItemAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.context=context;
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

		public int getCount() {
			return mData.size();
		}
	
		public Object getItem(int position) {
			return mData.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Weibo rows bind fully in the switch and set IsBind; CType 0 and the Taobao type fall
		 * through to the generic layout below.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Model.CItem item = mData.get(position);
			View v=convertView;
			boolean IsBind=false;
			// A null row returns the recycled view unchanged.
			if(item==null){
				return v;
			}else if(item.cObject!=null){
				//根据不同扩展子类型绑定扩展列表数据
				switch(item.cObject.CType){
				case 0:
					//基础类型绑定在后续处理
					break;
				case Model.CObject.CTYPE_TAOBAO:
					break;
				case Model.CObject.CTYPE_WEIBO://微博
					WeiboViewHolder viewHolder = null;
					// Generic rows never get a tag, so a recycled generic view fails this test and
					// a new weibo view is inflated instead.
					if (v != null&&v.getTag() != null) {
						viewHolder = (WeiboViewHolder)v.getTag();
					} else {
						viewHolder = new WeiboViewHolder();
						v = mInflater.inflate(R.layout.listitemfull_weibo, null);
						viewHolder.Avatar =(ImageView)v.findViewById(R.id.Avatar);
						viewHolder.Picture =(ImageView)v.findViewById(R.id.Picture);
						viewHolder.Name =(TextView)v.findViewById(R.id.Name);
						viewHolder.CreateTime =(TextView)v.findViewById(R.id.CreateTime);
						viewHolder.Content =(TextView)v.findViewById(R.id.Content); 
						viewHolder.CommentNumber =(TextView)v.findViewById(R.id.CommentNumber);
						viewHolder.ForwardNumber =(TextView)v.findViewById(R.id.ForwardNumber);	   
						v.setTag(viewHolder);  
					}
					if(!item.cObject.weibo.Name.equals("")) viewHolder.Name.setText(Html.fromHtml(item.cObject.weibo.Name));
					if(!item.cObject.weibo.CreateTime.equals("")) viewHolder.CreateTime.setText(Html.fromHtml(item.cObject.weibo.CreateTime));
					if(!item.cObject.weibo.Content.equals("")) viewHolder.Content.setText(Html.fromHtml(item.cObject.weibo.Content));
					viewHolder.CommentNumber.setText(item.cObject.weibo.CommentNumber+"");
					viewHolder.ForwardNumber.setText(item.cObject.weibo.ForwardNumber+"");

					// A grayscale app icon is shown as a placeholder before Func.setViewImage is
					// given the avatar URL.
					if(!item.cObject.weibo.Avatar.equals("")) {
						//头像下载
						viewHolder.Avatar.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon32x32))));	
						Func.setViewImage(this.context, viewHolder.Avatar,item.cObject.weibo.Avatar);
					}
					if(!item.cObject.weibo.Picture.equals("")) {
						viewHolder.Picture.setVisibility(View.VISIBLE);
						//图片显示尺寸
						int w=Func.dip2px(this.context, 100);
						viewHolder.Picture.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon))));
						Func.setViewImage(this.context,viewHolder.Picture,Utility.GetImageShowURL(this.context, item.cObject.weibo.Picture, w, w));
						viewHolder.Picture.setClickable(true);
						viewHolder.Picture.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								Intent i = new Intent(CListFullActivity.this,ImageViewDialogActivity.class);
								i.putExtra("SourceID",item.ImgUrl);
								CListFullActivity.this.startActivity(i);
							}
						});
					}else viewHolder.Picture.setVisibility(View.GONE);
					IsBind=true;
					break;
				}
			}
			// Generic layout: the loading indicator is hidden and the icon is shown, because the
			// same layout serves the "see more" row while it is loading.
			if(!IsBind){
				LogPrint.println("微博列表 view new");
				v = mInflater.inflate(R.layout.listitemfull, null);
				v.findViewById(R.id.loading).setVisibility(View.GONE);
				v.findViewById(R.id.listicon).setVisibility(View.VISIBLE);

				// An empty IMG uses the bundled list icon; otherwise the URL is handed to
				// Func.setViewImage.
				if(item.IMG.equals("")){
					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.listicon));
				}else{
					//下载Icon地址
					ImageView iv=(ImageView)v.findViewById(R.id.listicon);
					Func.setViewImage(this.context,iv,item.IMG);
				}
				//显示小图
				if(!item.ImgUrl.equals("")){
					// The thumbnail requests a 90 by 90 image; tapping it opens
					// ImageViewerActivity with the full ImgUrl.
					MyGridImageView iv=(MyGridImageView)v.findViewById(R.id.imgsmall);
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon))));
					Func.setViewImage(this.context,iv,Utility.GetImageShowURL(this.context, item.ImgUrl, 90, 90));
					iv.setClickable(true);
					iv.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view) {
							Intent i = new Intent(CListFullActivity.this,ImageViewerActivity.class);
							i.putExtra("SourceID",item.ImgUrl);
							CListFullActivity.this.startActivity(i);
						}
					});
				}else{
					v.findViewById(R.id.imgsmall).setVisibility(View.GONE);
				}
				TextView tv=(TextView)v.findViewById(R.id.title);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Html.fromHtml(item.Title));
				if(item.Summary!=null&&!item.Summary.equals("")){
					TextView summary=(TextView)v.findViewById(R.id.summary);
					summary.setText(Html.fromHtml(item.Summary));
					summary.setVisibility(View.VISIBLE);
				}else v.findViewById(R.id.summary).setVisibility(View.GONE);
				if(item.AddDate!=null&&!item.AddDate.equals("")){
					TextView adddate=(TextView)v.findViewById(R.id.adddate);
					adddate.setText(Html.fromHtml(item.AddDate));
					adddate.setVisibility(View.VISIBLE);
				}else v.findViewById(R.id.adddate).setVisibility(View.GONE);
				
				//统计非默认操作项数量
				int nRealActionCount=0;
				// Default actions run on a row tap, so only the other actions count toward the
				// button. Actions [default, share, follow] give 2 and open a chooser; [default,
				// follow] give 1 and the button is labelled with "follow".
				for(int i=0;i<item.ActionItems.size();i++)
					if(!item.ActionItems.get(i).DefaultAction){
						nRealActionCount++;
					}
				Button actionB=(Button)v.findViewById(R.id.actionbtn);
				//两个及以上显示于按钮下
				if(nRealActionCount>1) {
					actionB.setVisibility(View.VISIBLE);
					actionB.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view) {
							//弹出选择列表
							ActionHandle.GetActionDialog(CListFullActivity.this, item.ActionItems);
						}
					});
				}else if(nRealActionCount==1){
					//一个单独显示，但不实现如果是默认类型
					for(int i=0;i<item.ActionItems.size();i++){
						if(item.ActionItems.get(i).DefaultAction) continue;
						actionB.setVisibility(View.VISIBLE);
						actionB.setText(item.ActionItems.get(i).ActionName);
						final Model.ActionItem action=item.ActionItems.get(i);
						actionB.setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								ActionHandle.GetOpenIntent(CListFullActivity.this,action);
								//用户点击关注后从列表里删除此项
								if(action.ActionID==402||(action.UIControl==ActionHandle.ActionResultType.BACK&&action.ActionType==Model.ActionType.ACTIONRESULT)){
									citems.remove(item);
									listView.setAdapter(new CItemAdapter(context));
								}
							}
						});
						break;
					}
				}else actionB.setVisibility(View.GONE);
			}
			//判断是否为功能按钮，设置往下加载内容
			if (item instanceof MoreCItem){
				// While a load runs, the "see more" row keeps its generic look and gets no
				// load-more click handler.
				if(!loading){
					((ImageView)v.findViewById(R.id.listicon)).setImageResource(R.drawable.transparent);
					TextView tv=(TextView)v.findViewById(R.id.title);
					tv.setVisibility(View.VISIBLE);
					
					tv.setText(Html.fromHtml(item.Title));
					
					v.findViewById(R.id.summary).setVisibility(View.GONE);
					v.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view) {
							// Prevents a second load if the scroll trigger has already started
							// one.
							if(loading) return;
							_ClearLB = false;
							view.findViewById(R.id.title).setVisibility(View.GONE);
							view.findViewById(R.id.summary).setVisibility(View.GONE);
							//显示Loading
							view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							CurrentPage+=1;
							new Thread(loadContent).start();
						}
					});
				}
			}else{
				// Normal rows are highlighted on ACTION_DOWN and get their alternating color back
				// on any other non-MOVE event, such as UP or CANCEL; returning false lets the
				// click still fire.
				v.setClickable(true);
				v.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
						}else if(event.getAction()!=MotionEvent.ACTION_MOVE){
							if(position%2==1) view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
							else view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
						}
						return false;
					}
				});
				//使用交替色
				if(position%2==1) v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
					else v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
				
				//在操作项查一下默认项,如果存在用默认项处理
				v.setOnClickListener(new View.OnClickListener(){
					// A row tap runs the first action marked DefaultAction; rows without one do
					// nothing.
					public void onClick(View view) {
						if(item.ActionItems!=null&&item.ActionItems.size()>0){
							Model.ActionItem DefaultAction=null;
							for(int i=0;i<item.ActionItems.size();i++){
								if(item.ActionItems.get(i).DefaultAction){
									DefaultAction=item.ActionItems.get(i);
									break;
								}
							}
							if(DefaultAction!=null){
								ActionHandle.GetOpenIntent(CListFullActivity.this, DefaultAction);
							}
						}
					}
				});
			}
			return v;
		}
	}
	
	/**
	 * Adapter for category rows over litems. Unlike CItemAdapter it reuses convertView, so
	 * bindView resets title and summary visibility on every bind.
	 */
	class LItemAdapter extends BaseAdapter {
		private ArrayList<Model.LItem> mData = litems;
		private int mResource = R.layout.listitemfull;
		private LayoutInflater mInflater;
		private Context context; 
		@SuppressWarnings("unchecked")
		LItemAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.context=context;
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
	        return mData.get(position);
	    }
	
	    /**
	     * Use the array index as a unique id.
	     *
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
		public long getItemId(int position) {
	        return position;
	    }
	
	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Every position uses the same listitemfull layout, so recycled views always match.
	        return createViewFromResource(position, convertView, parent, mResource);
	    }
	    //UI布局的包裹操作,同时进行数据处理填充
	    private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) {
	        View v;
	        if (convertView == null) {
	            v = mInflater.inflate(resource, parent, false);
	        } else {
	            v = convertView;
	        }
	        bindView(position, v);

	        return v;
	    }
	    private void bindView(int position, View view) {
	        final Model.LItem item = mData.get(position);
	        // A null entry leaves the view as it was recycled, with its old content.
	        if (item == null) {
	            return;
	        }else{
	        	//列表项使用交替色
	        	if(position%2==1) view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
	        		else view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
	        	// Same press highlight as CItemAdapter: press color on ACTION_DOWN, alternating
	        	// color back on other non-MOVE events.
	        	view.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
						}else if(event.getAction()!=MotionEvent.ACTION_MOVE){
							if(position%2==1) view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
							else view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
						}
						return false;
					}
	        	});
	        	//判断是否为功能按钮，改变列表内容，加载之后的更多内容
	        	if (item instanceof MoreLItem){
	        		// Unlike the content "see more" row, this one also hides the actionitems area.
	        		if(!loading){
	        			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
	        			
	        			((TextView)view.findViewById(R.id.title)).setText(Html.fromHtml(item.CataName));
	        			
	        			view.findViewById(R.id.summary).setVisibility(View.GONE);
	        			view.findViewById(R.id.actionitems).setVisibility(View.GONE);
	        			
	        			view.setOnClickListener(new View.OnClickListener(){
	        				public void onClick(View view) {
	        					if(loading) return;
	        					_ClearLB = false;
	        					view.findViewById(R.id.title).setVisibility(View.GONE);
	        					view.findViewById(R.id.summary).setVisibility(View.GONE);
	        					//显示Loading
	        					view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
	        					CurrentPage+=1;
	        					new Thread(loadContent).start();
	        				}
	        			});
	        		}
	        	}else{
	        		view.setClickable(true);
	        		// Opening a category puts its ActionParam into ai and reloads from page 1 with
	        		// rows cleared, and enables the back button for the next result.
	        		view.setOnClickListener(new View.OnClickListener(){
	        			public void onClick(View view) {
	        				CurrentPage = 1;
	        				ai.ActionParam = item.ActionParam;
	        				_HasBack=true;
	        				_ClearLB =true;
	        				setLoadingHint();
	        				new Thread(loadContent).start();
	        			}
	        		});
	        		view.findViewById(R.id.loading).setVisibility(View.GONE);
	        		if(item.IMG.equals("")){
	        			((ImageView)view.findViewById(R.id.listicon)).setImageDrawable(view.getResources().getDrawable(R.drawable.listicon));
	        		}else{
	        			//下载Icon地址
	        			ImageView iv=(ImageView)view.findViewById(R.id.listicon);
	        			Func.setViewImage(context,iv, item.IMG);
	        		}
	        		view.findViewById(R.id.title).setVisibility(View.VISIBLE);
	        		((TextView)view.findViewById(R.id.title)).setText(Html.fromHtml(item.CataName));
	        		view.findViewById(R.id.summary).setVisibility(View.GONE);
	        		Button actionB=(Button)view.findViewById(R.id.actionbtn);
	        		// Unlike CItemAdapter, default actions are not excluded here: more than one
	        		// action gives a ">>" chooser button, and exactly one gives a button labelled
	        		// with its name.
	        		if(item.ActionItems.size()>1){
	        			actionB.setVisibility(View.VISIBLE);
	        			actionB.setText(">>");
	        			actionB.setOnClickListener(new View.OnClickListener(){
	        				public void onClick(View view) {
		        				//弹出选择列表
	        					ActionHandle.GetActionDialog(CListFullActivity.this, item.ActionItems);
		        			}
		        		});
	        		}else if(item.ActionItems.size()==1){
	        			actionB.setVisibility(View.VISIBLE);
	        			actionB.setText(item.ActionItems.get(0).ActionName);
	        			actionB.setOnClickListener(new View.OnClickListener(){
		        			public void onClick(View view) {
		        				ActionHandle.GetOpenIntent(CListFullActivity.this, item.ActionItems.get(0));
		        				// The removal test uses the row's own ActionType with the action's
		        				// UIControl; when it matches, the row is removed from litems and
		        				// the adapter is rebuilt.
		        				if(item.ActionItems.get(0).ActionID==402||(item.ActionType==Model.ActionType.ACTIONRESULT&&item.ActionItems.get(0).UIControl==ActionHandle.ActionResultType.BACK)){
		        					//刷新后删除该项显示
		        					litems.remove(item);
		        					listView.setAdapter(new LItemAdapter(context));
		        				}
		        			}
		        		});
	        		}else{
	        			actionB.setVisibility(View.GONE);
	        		}
	        	}
	        }
	    }
	}
}
