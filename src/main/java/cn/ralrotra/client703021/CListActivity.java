/*
 * Shows a paged list that Content.List fetches for the ActionItem passed in the starting Intent.
 * The list holds either content rows (CItem) or catalog rows (LItem), with a five-button bottom
 * grid and a quick-action popup. onCreate wires the listeners, shows a loading row and starts
 * loadContent on a new thread. loadContent fetches one page and posts UI work through
 * updateHandler, which appends to or replaces citems/litems, refreshes or swaps the adapter, and
 * rebuilds the bottom bar and popup. Paging increments CurrentPage with _ClearLB false so rows are
 * appended. Opening a catalog row, going back or reloading resets CurrentPage to 1 with _ClearLB
 * true so rows are replaced. Results from launched activities decide whether this screen finishes,
 * reloads or returns to main.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.LogPrint;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.quickaction.QuickAction;
import cn.ralrotra.client703021.component.quickaction.QuickAction.OnActionItemClickListener;
import cn.ralrotra.client703021.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListActivity extends Activity {
	/**
	 * ActionItem read from the Intent. Its ActionParam is overwritten when a catalog row is opened
	 * (item.ActionParam) or the back button is pressed (listInfo.BackParam), so every later fetch
	 * uses the new parameter.
	 */
	Model.ActionItem ai;
	/**
	 * Replaced by the worker thread on each fetch. It is read by the posted UI runnables and by
	 * the back button for BackParam and HasBack.
	 */
	Model.ListInfo listInfo = new Model.ListInfo();
	/**
	 * Set by loadContent while a fetch runs; it guards the scroll-triggered page load, the "see
	 * more" row and ReloadAll against starting a second fetch. It is written from the worker
	 * thread without synchronization.
	 */
	boolean loading = false;
	/**
	 * One-based page to request next. After a successful fetch it is overwritten with the page
	 * number the server reports.
	 */
	int CurrentPage = 1;
	/**
	 * Page count reported by the last successful fetch. Paging triggers fire only while
	 * CurrentPage is below it.
	 */
	int TotalPage = 1;
	Context context;
	/**
	 * Intent extra "UIControl", default 0. CItemAdapter uses special row layouts only for values 5
	 * and 0.
	 */
	private int UIControl;
	/**
	 * Rows accumulated across pages. Both adapters hold these same list objects, so appending here
	 * and calling notifyDataSetChanged updates the list on screen.
	 */
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	/**
	 * Set when a catalog row is opened. The next load then shows grid button 1 (browser back). It
	 * is cleared when a back step reports that no further back exists.
	 */
	private boolean _HasBack = false;
	/**
	 * True makes the next successful load replace all rows; false appends the new page after the
	 * existing rows.
	 */
	private boolean _ClearLB = false;
	boolean BIGICON = false;
	/**
	 * Icon width passed to Content.List: 50, or one third of the display width when BIGICON is set
	 * (a 720-pixel display gives 240).
	 */
	int IconWidth = 50;
	boolean innerGroup = false;
	String innerBasicTitle = "";
	String OrgTitle = "";
	boolean innerMode = false;
	/**
	 * Set only by ReloadAll and passed to one Content.List call. It is reset after that call
	 * returns, so a failed forced fetch keeps it set for the retry.
	 */
	boolean forceRefresh = false;
	/**
	 * Page-level actions from the last load. Index 0 also backs grid button 2, and quick-action
	 * positions below its size map straight onto its entries.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();

	ListView listView;
	TextView titleText;
	GridView gridview;
	/**
	 * The five maps backing the bottom grid. Their order fixes grid positions 0 to 4, which the
	 * click handler and loadContent address by index.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	QuickAction quickAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The AnalyticsType string resource picks the analytics hooks: "2" uses the probe
		// lifecycle calls here and in onPause/onResume, and "1" uses session start and stop.
		if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(this);
		}

		MyApplication.mApp.addActivity(this);
		// Host info is fetched in the background only if it is still missing. The list load below
		// does not wait for it and runs in parallel.
		if (URLParam.ZIDInfos == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						URLParam.ZIDInfos = Content.ZIDList(CListActivity.this,
								0, Func.GetScreenWidth(CListActivity.this),
								false).ZIDInfos;
						// Also restores the saved login string from the "login" preferences,
						// defaulting to an empty string.
						URLParam.LoginStr = getSharedPreferences("login", Context.MODE_PRIVATE)
								.getString("loginstr", "");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}
		// Window features must be requested before setContentView; Android rejects requestFeature
		// once content has been set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.catalog);
		UIControl = getIntent().getIntExtra("UIControl", 0);
		CheckAlarmReceiver.ShowCount = 0;

		listView = (ListView) this.findViewById(R.id.catalist);
		titleText = (TextView) this.findViewById(R.id.catatitle);

		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// First visible index seen at the last trigger. Repeated onScroll callbacks at the
			// same bottom position therefore start only one page load.
			private int priorFirst = -1;

			public void onScroll(
					android.widget.AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {
				// Fires when the list is longer than the screen, the last row is visible, and the
				// position has changed since the last trigger. Example: 10 rows, 6 visible, first
				// visible at 4 gives 4 + 6 = 10, so it fires.
				if (visibleItemCount < totalItemCount
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& (firstVisibleItem != priorFirst)) {
					priorFirst = firstVisibleItem;
					// at this point we are at the bottom of your list AND there
					// is
					// more data to get
					if (CurrentPage < TotalPage && !loading) {
						// While more pages remain, the last row is the "see more" placeholder. Its
						// text is hidden and its loading indicator shown until the new page
						// replaces it.
						View BottomRow = view.getChildAt(visibleItemCount - 1);

						//在这里调用加载数据
						_ClearLB = false;
						BottomRow.findViewById(R.id.title).setVisibility(
								View.GONE);
						BottomRow.findViewById(R.id.summary).setVisibility(
								View.GONE);
						BottomRow.findViewById(R.id.loading).setVisibility(
								View.VISIBLE);
						// Incremented before the thread starts because loadContent reads
						// CurrentPage to choose the page to request.
						CurrentPage++;
						new Thread(loadContent).start();
					}
				}
			}
		});

		ai = (Model.ActionItem) getIntent().getSerializableExtra("ActionItem");
		BIGICON = getIntent().getExtras().getBoolean("BIGICON");
		if (this.BIGICON) {
			// The width of one third of the display is reused as the icon size sent to the server.
			IconWidth = this.getWindowManager().getDefaultDisplay().getWidth()
					/ 3;
		}
		innerMode = getIntent().getExtras().getBoolean("innerMode");
		if (innerMode) {
			findViewById(R.id.footerList).setVisibility(View.GONE);
		}

		innerGroup = getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = getIntent().getExtras().getString("innerBasicTitle");
		
		// Highlights the row that gets keyboard or trackball selection with the press color. The
		// previously selected row gets back its stripe color, computed by the same odd/even rule
		// the adapters use.
		listView.setOnItemSelectedListener(new OnItemSelectedListener(){
			int OrgColor = 0;
			View OrgView = null;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				try{
					if(OrgView != null){
						OrgView.setBackgroundColor(OrgColor);
					}
					if(position % 2 == 1){
						OrgColor = getResources().getColor(R.color.listcolor1);
					}else{
						OrgColor = getResources().getColor(R.color.listcolor2);
					}
					OrgView = view;
					view.setBackgroundColor(view.getResources().getColor(
							R.color.listcolor_press));
				}catch(Exception e){
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(OrgView != null){
					OrgView.setBackgroundColor(OrgColor);
				}
			}			
		});

		gridview = (GridView) findViewById(R.id.BottomBar);
		quickAction = new QuickAction(this);
		// Five columns, matching the five entries of btnImageItem.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);

		btnImageItem.clear();
		// Each map is added before it is filled; the list holds the same reference, so the later
		// puts still reach the adapter.
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage",
				((BitmapDrawable) this.getResources().getDrawable(
						R.drawable.button_icon_browserback)).getBitmap());
		map2.put("ItemText", "");

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.icon32x32)).getBitmap());
		map3.put("ItemText", "");

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage",
				((BitmapDrawable) this.getResources().getDrawable(
						R.drawable.button_icon_browserforward)).getBitmap());
		map4.put("ItemText", "");

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		btnImageItem.add(map5);
		map5.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(
				R.drawable.button_icon_more)).getBitmap());
		map5.put("ItemText", "");

		// The keys "ItemImage" and "ItemText" are bound to the views with ids ItemImage and
		// ItemText in bottom_griditem_img.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				btnImageItem, // 数据来源
				R.layout.bottom_griditem_img,
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },
				// ImageItem的XML文件里面的一个ImageView,一个TextView ID
				new int[] { R.id.ItemImage, R.id.ItemText });
		// 添加并且显示
		gridview.setAdapter(saImageItems);
		
		// When the fifth grid child is attached, buttons 1 to 4 are hidden so only the close
		// button shows until loadContent decides which of the others to reveal.
		gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener(){
			@Override
			public void onChildViewAdded(View parent, View child) {
				if(gridview.getChildCount() == 5){
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				
			}
		});

		// Grid positions: 0 closes, 1 goes back a level, 2 opens the first page action, 3 does
		// nothing, and 4 shows the popup or returns to main.
		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					finish();
				} else if (position == 1) {
					// A back step reloads from page 1 with BackParam and replaces the rows. If the
					// current list reports no further back, the button hides itself.
					_ClearLB = true;
					CurrentPage = 1;
					ai.ActionParam = listInfo.BackParam;
					if (!listInfo.HasBack) {
						_HasBack = false;
						view.setVisibility(View.GONE);
					}
					// loading is reset before the fetch starts; loadContent sets it again as soon
					// as it runs.
					loading = false;
					setLoadingHint();
					new Thread(loadContent).start();
				} else if (position == 2) {
					if (WActionItems.size() > 0) {
						Model.ActionItem ai = WActionItems.get(0);
						ActionHandle.GetOpenIntent(CListActivity.this, ai);
					}
				} else if (position == 3) {
					
				} else if (position == 4) {
					// The popup is shown only when it has more than one item. Otherwise main is
					// brought to the front with REORDER_TO_FRONT instead of a new instance being
					// created.
					if(quickAction.ItemCount > 1){
						quickAction.show(view);
					}else{
						Intent it = new Intent(CListActivity.this,
								main.class);
						it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(it);
					}
				}
			}
		});
		
		// Popup items are added as the page actions first, in WActionItems order, then refresh,
		// share and backhome. With 2 page actions, positions 0 and 1 open actions, 2 refreshes, 3
		// shares and 4 goes home.
		quickAction.setOnActionItemClickListener(new OnActionItemClickListener(){
			@Override
			public void onItemClick(int position) {
				if(WActionItems.size() > position){
					Model.ActionItem ai = WActionItems.get(position);
					ActionHandle.GetOpenIntent(CListActivity.this, ai);
				}else{
					String tag = quickAction.getActionItem(position).getTag();
					if(tag.equals("backhome")){
						Intent it = new Intent(CListActivity.this,
								main.class);
						it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						// GOHOME tells main to switch to its home view when it is reordered to the
						// front.
						it.putExtra("GOHOME", true);
						startActivity(it);
					}else if(tag.equals("option")){
						openOptionsMenu();
					}else if(tag.equals("share")){
						ActionHandle.GetShareDialog(CListActivity.this, OrgTitle, ai);
					}else if(tag.equals("refresh")){
						ReloadAll(CListActivity.this);
					}
				}				
			}
		});
		// Shows the loading row, then starts the first fetch with CurrentPage 1.
		setLoadingHint();
		new Thread(loadContent).start();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(this);
		}
	}

	/**
	 * Replaces the list adapter with a one-row adapter showing the loading text. Because that
	 * adapter is not a CItemAdapter or LItemAdapter, the next successful load installs a fresh row
	 * adapter.
	 */
	private void setLoadingHint() {
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", this.getString(R.string.loadingstring2));
		resultList.add(map);
		SimpleAdapter resultListAdapter = new SimpleAdapter(
				CListActivity.this, resultList,
				R.layout.listloadingitem, new String[] { "text" },
				new int[] { R.id.loadingtext });
		listView.setAdapter(resultListAdapter);
	}

	/**
	 * Builds a dialog for a failed status: the server's actions, then Retry unless NoRetry is set,
	 * then Close. Example: 2 actions with NoRetry false give dlen 4 and items [a0, a1, Retry,
	 * Close]; with NoRetry true they give 3 items.
	 */
	public void GetActionDialog(final Context context,
			final Model.StatusInfo status) {
		int dlen = status.ActionItems.size() + 1;
		if (!status.NoRetry) {
			dlen = dlen + 1;
		}
		CharSequence[] items = new CharSequence[dlen];
		for (int i = 0; i < status.ActionItems.size(); i++) {
			items[i] = status.ActionItems.get(i).ActionName;
		}
		if (!status.NoRetry) {
			items[items.length - 2] = getString(R.string.retry);
		}
		items[items.length - 1] = getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode);// 设置标题
		builder.setIcon(R.drawable.icon32x32);// 设置图标
		// Indices below the action count open that action. The index right after them is Retry,
		// but only when retry is offered. Close only dismisses the dialog.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which < status.ActionItems.size()) {
					// 彈出一個Activity來執行功能
					ActionHandle.GetOpenIntent(CListActivity.this,
							status.ActionItems.get(which));
				} else if (which == status.ActionItems.size()
						&& !status.NoRetry) {
					// Retry leaves CurrentPage and _ClearLB unchanged, so the same page is
					// requested again in the same replace or append mode.
					new Thread(loadContent).start();
				} else if (which == items.length - 1) {

				}
			}
		});
		// Any exception from showing the dialog is swallowed.
		try{
			builder.create().show();
		}catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStartSession(this);
		} else if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onResume(this);
		}
		
		// Puts the combined "innerBasicTitle-OrgTitle" title back on the parent activity on every
		// resume. getParent() is null when this activity is not embedded, and the resulting
		// exception is ignored.
		if(innerGroup){
			try{
				getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + OrgTitle));
			}catch(Exception e){}
		}
	}

	/**
	 * Does nothing while a fetch is running. Otherwise it forces a fresh fetch of page 1 that
	 * replaces all rows. Every shown caller passes this activity, and it always returns false.
	 */
	private boolean ReloadAll(Context context){
		if(!((CListActivity)context).loading){
			forceRefresh = true;
			((CListActivity)context).CurrentPage = 1;
			((CListActivity)context)._ClearLB = true;
			((CListActivity)context).setLoadingHint();
			new Thread(((CListActivity)context).loadContent).start();
		}
		return false;
	}
	/**
	 * Runs on a fresh thread per request and calls Content.List on that thread. All view changes
	 * are posted to updateHandler. A server-reported failure, a successful page and a thrown
	 * exception each take a separate path, and each clears loading.
	 */
	private Runnable loadContent = new Runnable() {
		public void run() {
			loading = true;
			try {
				listInfo = Content.List(CListActivity.this, CListActivity.this.ai,
						CurrentPage, IconWidth, forceRefresh);
				forceRefresh = false;
				// On a server-reported failure, show the action dialog and replace the rows with
				// the return code. loading is cleared here too, so refresh and paging still work.
				if (!listInfo.Status.Status) {
					// The status and return code are copied into finals because another fetch may
					// replace listInfo before the posted runnable runs.
					final Model.StatusInfo status = listInfo.Status;
					final String returnCode = listInfo.Status.ReturnCode;
					updateHandler.post(new Runnable() {
						public void run() {
							GetActionDialog(CListActivity.this, status);
							ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("text", returnCode);
							resultList.add(map);
							SimpleAdapter resultListAdapter = new SimpleAdapter(
									CListActivity.this, resultList,
									R.layout.listresultitem, new String[] { "text" },
									new int[] { R.id.loadingtext });
							listView.setAdapter(resultListAdapter);
						}
					});
					loading = false;
				} else {
					updateHandler.post(new Runnable() {
						public void run() {
							CListActivity.this.setTitle(Html
									.fromHtml(listInfo.Title));
						}
					});

					// These are set on the worker thread before the UI runnable is posted. The
					// server's page number wins, so a request for page 3 answered with page 2
					// leaves CurrentPage at 2.
					TotalPage = listInfo.CurrentPageInfo.TotalPages;
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;

					// Main-thread update: merges the rows, picks the adapter, then refreshes the
					// title, comment, bottom buttons and popup from the new listInfo.
					updateHandler.post(new Runnable() {
						public void run() {
							// Replace mode empties both lists. Append mode drops only a trailing
							// "see more" placeholder so it can be re-added after the new rows if
							// pages remain.
							if (_ClearLB) {
								citems.clear();
								litems.clear();
							} else {
								if (citems.size() > 0) {
									if (citems.get(citems.size() - 1) instanceof MoreCItem) {
										citems.remove(citems.size() - 1);
									}
								}
								if (litems.size() > 0) {
									if (litems.get(litems.size() - 1) instanceof MoreLItem) {
										litems.remove(litems.size() - 1);
									}
								}
							}
							// Content rows take precedence; catalog rows are used only when the
							// page has no content rows. If both are empty, the adapter is left as
							// it was, which may still be the loading row.
							if (listInfo.CItems.size() > 0) {
								for (Model.CItem citem : listInfo.CItems) {
									citems.add(citem);
								}
								//如果满了list就显示查看更多
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
									citems.add(new MoreCItem(CListActivity.this
											.getString(R.string.seemore)));
								}
								
								// Later pages reuse the existing adapter. Page 1, or a page that
								// finds the loading or error row in place, gets a new adapter.
								if (CurrentPage > 1 && listView.getAdapter() instanceof CItemAdapter) {
									try{
										CItemAdapter adapter = (CItemAdapter) listView
												.getAdapter();
										// Points the adapter at citems again and tells the list to
										// redraw with the appended rows.
										adapter.mData = citems;
										adapter.notifyDataSetChanged();
									}catch(Exception e){}
								} else {
									listView.setAdapter(new CItemAdapter(
											CListActivity.this));
								}
							} else if (listInfo.LItems.size() > 0) {
								for (Model.LItem litem : listInfo.LItems) {
									litems.add(litem);
								}
								// Same placeholder rule as for content rows: the "see more" row is
								// added only while TotalPages is above CurrentPage.
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
									litems.add(new MoreLItem(CListActivity.this
											.getString(R.string.seemore)));
								}
								// Same reuse rule as for content rows: later pages refresh the
								// existing LItemAdapter, and anything else gets a new one.
								if (CurrentPage > 1 && listView.getAdapter() instanceof LItemAdapter) {
									try{
										LItemAdapter adapter = (LItemAdapter) listView
												.getAdapter();
										adapter.mData = litems;
										adapter.notifyDataSetChanged();
									}catch(Exception e){}
								} else {
									listView.setAdapter(new LItemAdapter(
											CListActivity.this));
								}
							}

							// Grid children are addressed by index in btnImageItem order; index 1
							// is the back button.
							if (!_HasBack) {
								gridview.getChildAt(1).setVisibility(View.GONE);
							} else {
								gridview.getChildAt(1).setVisibility(
										View.VISIBLE);
							}

							// Kept for onResume's parent title and the share action.
							OrgTitle = listInfo.Title;
							// In a group, the title goes on the parent activity. If that throws,
							// the title is shown in this layout's titleText instead.
							if (innerGroup) {
								try{
									getParent().setTitle(
											Html.fromHtml(innerBasicTitle + "-"
													+ listInfo.Title));
									titleText.setVisibility(View.GONE);
								}catch(Exception e){
									titleText.setText(Html.fromHtml(innerBasicTitle
											+ "-" + listInfo.Title));
									titleText.setVisibility(View.VISIBLE);
								}
							}else{
								CListActivity.this.setTitle(Html
										.fromHtml(listInfo.Title));
								titleText.setVisibility(View.GONE);
							}

							// An empty Comment hides both the comment and its surrounding title
							// layer; a non-empty one shows both and renders it as HTML.
							if (listInfo.Comment.equals("")) {
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							} else {
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							}
							
							if (listInfo.Comment.equals("")) {
								findViewById(R.id.catacomment).setVisibility(View.GONE);
							} else {
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}

							// The popup is rebuilt from scratch on each load so actions from an
							// earlier page do not pile up.
							quickAction.clearActionItem();
							WActionItems = listInfo.ActionItems;
							if (listInfo.ActionItems != null
									&& listInfo.ActionItems.size() > 0) {
								for (int i = 0; i < listInfo.ActionItems.size(); i++) {
									// The icon resource is chosen by ActionICON.GetICONRes from
									// the action's ZID, ActionID and name. A non-empty IMG URL is
									// also handed to the popup item.
									Drawable d = getResources().getDrawable(
											ActionICON.GetICONRes(CListActivity.this,
													listInfo.ActionItems.get(i).ZID,
													listInfo.ActionItems.get(i).ActionID,
													listInfo.ActionItems.get(i).ActionName));
									
									QuickActionItem item = new QuickActionItem();
									item.setTitle(listInfo.ActionItems.get(i).ActionName);
									item.setIcon(d);
									item.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(item);
									// The first page action also appears on grid button 2: first
									// with the resource icon, then with the remote image when IMG
									// is non-empty.
									if (i == 0) {
										((ImageView) gridview.getChildAt(2).findViewById(
												R.id.ItemImage)).setImageDrawable(d);
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										if(!"".equals(listInfo.ActionItems.get(i).IMG)){
											Func.setViewImage(CListActivity.this, (ImageView) gridview.getChildAt(2).findViewById(
												R.id.ItemImage), listInfo.ActionItems.get(i).IMG);
										}
									}
								}
							}else{
								// With no page actions, grid button 2 is hidden.
								gridview.getChildAt(2).setVisibility(View.GONE);
							}
							
							// The three fixed popup entries carry tags, which the popup click
							// handler uses to recognise them.
							QuickActionItem rItem = new QuickActionItem();
							rItem.setTitle(getString(R.string.refresh));
							rItem.setTag("refresh");
							rItem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
							quickAction.addActionItem(rItem);

							QuickActionItem shareItem = new QuickActionItem();
							shareItem.setTitle(getString(R.string.share));
							shareItem.setTag("share");
							shareItem.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
							quickAction.addActionItem(shareItem);
							
							QuickActionItem item = new QuickActionItem();
							item.setTitle(getString(R.string.backhome));
							item.setTag("backhome");
							item.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
							quickAction.addActionItem(item);

							// The more button shows a home icon when the popup has a single item,
							// matching the grid click rule that jumps straight to main in that
							// case.
							if(quickAction.ItemCount == 1){
								((ImageView) gridview.getChildAt(4).findViewById(
										R.id.ItemImage)).setImageDrawable(getResources().getDrawable(
												R.drawable.button_icon_home));
							}else{
								((ImageView) gridview.getChildAt(4).findViewById(
										R.id.ItemImage)).setImageDrawable(getResources().getDrawable(
												R.drawable.button_icon_more));
							}
							gridview.getChildAt(4).setVisibility(
									View.VISIBLE);
						}
					});
					loading = false;
				}
			} catch (final Exception e) {
				loading = false;
				updateHandler.post(new Runnable() {
					public void run() {
						// Exceptions from building or showing the dialog are swallowed.
						try{
							new AlertDialog.Builder(CListActivity.this)
									.setIcon(R.drawable.icon32x32)
									.setTitle(R.string.prompt)
									.setMessage(e.getMessage())
									.setPositiveButton(R.string.retry,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													new Thread(loadContent)
															.start();
												}
											})
									.setNegativeButton(
											R.string.close,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													CListActivity.this.finish();
												}
											}).show();
						}catch(Exception a){}
					}
				});
			}
		}
	};

	/**
	 * Created during construction on the main thread, so runnables posted to it run on the main
	 * looper. Only post() is used; handleMessage just defers to the superclass.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Adapter for catalog rows. It reads litems by reference, so appended pages show up after
	 * notifyDataSetChanged.
	 */
	class LItemAdapter extends BaseAdapter {
		private ArrayList<Model.LItem> mData = litems;
		private LayoutInflater mInflater;
		private Context context;
		private int mResource = R.layout.listitem;

		LItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
					mResource);
		}

		/**
		 * A convertView is reused without a type check; every catalog row, including the
		 * placeholder, uses the same listitem layout.
		 */
		private View createViewFromResource(final int position,
				View convertView, ViewGroup parent, int resource) {
			View v;
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false);
			} else {
				v = convertView;
			}
			bindView(position, v);
			return v;
		}

		private void bindView(final int position, final View view) {
			final Model.LItem item = mData.get(position);
			// A null entry leaves the inflated or recycled view unbound.
			if (item == null) {
				return;
			}
			// Stripes rows: odd positions get listcolor1 and even positions listcolor2.
			if(position % 2 == 1){
				view.setBackgroundColor(view.getResources().getColor(
						R.color.listcolor1));
			}else{
				view.setBackgroundColor(view.getResources().getColor(
					R.color.listcolor2));
			}
			// Shows the press color on touch down and restores the stripe color on any action
			// other than move. It returns false, so the click listener still receives the tap.
			view.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.setBackgroundColor(v.getResources().getColor(
								R.color.listcolor_press));
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						
					}else{
						if(position % 2 == 1){
							v.setBackgroundColor(v.getResources().getColor(
									R.color.listcolor1));
						}else{
							v.setBackgroundColor(v.getResources().getColor(
								R.color.listcolor2));
						}
					}
					return false;
				}
			});
			// While a fetch is running, a placeholder row is returned without rebinding.
			if (item instanceof MoreLItem) {
				if (loading) {
					return;
				}

				TextView title = (TextView) view.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(Html.fromHtml(item.CataName));
				title.setMinLines(2);
				view.findViewById(R.id.summary).setVisibility(View.GONE);
				view.findViewById(R.id.actionitems).setVisibility(View.GONE);
				// Tapping "see more" does the same as the scroll trigger: append mode, loading
				// indicator on, next page.
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (loading) {
							return;
						}
						_ClearLB = false;
						view.findViewById(R.id.title).setVisibility(View.GONE);
						view.findViewById(R.id.summary).setVisibility(
								View.GONE);
						view.findViewById(R.id.loading).setVisibility(
								View.VISIBLE);
						CurrentPage++;
						new Thread(loadContent).start();
					}
				});
			} else {
				view.setClickable(true);
				// Opening a catalog row reloads this same screen at page 1 with the row's
				// ActionParam, replaces the rows and enables the back button.
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CurrentPage = 1;
						ai.ActionParam = item.ActionParam;
						_HasBack = true;
						_ClearLB = true;
						setLoadingHint();
						new Thread(loadContent).start();
					}
				});
				// A recycled view may come from a placeholder row whose loading indicator was made
				// visible, so it is hidden here.
				view.findViewById(R.id.loading).setVisibility(View.GONE);
				if (item.IMG.equals("")) {
					((ImageView) view.findViewById(R.id.listicon))
							.setImageDrawable(view.getResources().getDrawable(
									R.drawable.listicon));
				} else {
					ImageView iconView = (ImageView) view
							.findViewById(R.id.listicon);
					iconView.setMinimumWidth(60);
					iconView.setMinimumHeight(60);
					Func.setViewImage(context, iconView, item.IMG);
				}
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(Html.fromHtml(item.CataName));
				title.setMinLines(2);
				view.findViewById(R.id.summary).setVisibility(View.GONE);

				Button ActionBtn = (Button) view.findViewById(R.id.actionbtn);
				// The button follows the count of all the row's actions: more than one gives ">>"
				// and a choice dialog, exactly one gives a button named after it, and none hides
				// it.
				if (item.ActionItems.size() > 1) {
					ActionBtn.setVisibility(View.VISIBLE);
					ActionBtn.setText(">>");
					ActionBtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ActionHandle.GetActionDialog(CListActivity.this,
									item.ActionItems);
						}
					});
				} else if (item.ActionItems.size() == 1) {
					ActionBtn.setVisibility(View.VISIBLE);
					ActionBtn.setText(item.ActionItems.get(0).ActionName);
					ActionBtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ActionHandle.GetOpenIntent(CListActivity.this,
									item.ActionItems.get(0));
							// After opening the single action, the row is removed and a fresh
							// adapter set when ActionID is 402, or when the row's ActionType is
							// ACTIONRESULT and the action's UIControl is BACK.
							if (item.ActionItems.get(0).ActionID == 402
									|| (item.ActionType == Model.ActionType.ACTIONRESULT && item.ActionItems
											.get(0).UIControl == ActionHandle.ActionResultType.BACK)) {
								litems.remove(item);
								listView.setAdapter(new LItemAdapter(context));
							}
						}
					});
				} else {
					ActionBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Placeholder row type. loadContent appends and strips it, and CItemAdapter detects it with
	 * instanceof. Its Title carries the "see more" text.
	 */
	static class MoreCItem extends Model.CItem {
		MoreCItem(String _Title) {
			this.Title = _Title;
		}

		private static final long serialVersionUID = -2381610036765268920L;
	}

	/**
	 * Catalog counterpart of MoreCItem; the "see more" text is stored in CataName.
	 */
	static class MoreLItem extends Model.LItem {
		MoreLItem(String _Title) {
			this.CataName = _Title;
		}

		private static final long serialVersionUID = -7839830289773029825L;
	}

	/**
	 * Adapter for content rows. It chooses among a large or small shop layout, a forum layout, the
	 * placeholder row and the generic listitem row, based on UIControl and each item's cObject.
	 */
	class CItemAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Model.CItem> mData = citems;
		private LayoutInflater mInflater;
		int zid;

		CItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		 * Binds a row in three stages. A special layout may bind it and set handled, then the
		 * placeholder or generic binding runs, then every non-placeholder row gets the touch,
		 * stripe and click handling.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			final Model.CItem item = mData.get(position);
			// A null entry returns the recycled view unchanged, which may itself be null.
			if (item == null) {
				return view;
			}

			boolean handled = false;

			// Special layouts apply only in modes 5 and 0, to items with a non-zero CType. Map
			// items are excluded when the showMap resource is "0".
			if (UIControl == 5 || UIControl == 0) {
				if (item.cObject != null
						&& item.cObject.CType != 0
						&& !(item.cObject.CType == Model.CObject.CTYPE_MAP && getString(
								R.string.showMap).equals("0"))) {

					// Mode 5 binds shop rows with the large listitem_shop_b layout and 100dp
					// images. Weibo and other types leave handled false and fall through to the
					// generic row.
					if (UIControl == 5) {
						switch (item.cObject.CType) {
						case Model.CObject.CTYPE_TAOBAO:
							handled = true;
							TaobaoViewHolder holder = null;
							// A recycled view is reused only if its holder tag is of this kind;
							// rows of different kinds share the same recycling.
							if (view == null || !(view.getTag() instanceof TaobaoViewHolder)) {
								holder = new TaobaoViewHolder();
								view = mInflater.inflate(
										R.layout.listitem_shop_b, null);
								holder.listicon = (ImageView) view
										.findViewById(R.id.listicon);
								holder.title = (TextView) view
										.findViewById(R.id.title);
								holder.OriginalPrice = (TextView) view
										.findViewById(R.id.OriginalPrice);
								holder.PromotionPrice = (TextView) view
										.findViewById(R.id.PromotionPrice);
								holder.DealNumber = (TextView) view
										.findViewById(R.id.DealNumber);
								holder.Source = (ImageView) view
										.findViewById(R.id.Source);
								holder.tip = (ImageView) view
										.findViewById(R.id.tip);
								holder.Status = (TextView) view
										.findViewById(R.id.Status);
								holder.dealnumLayout = (RelativeLayout) view
										.findViewById(R.id.dealnumLayout);
								view.setTag(holder);
							} else {
								holder = (TaobaoViewHolder) view.getTag();
							}

							// A grayscale app icon is set first so a recycled view does not keep
							// the previous row's picture while the remote image for this row
							// loads. The image is requested at a square size of ImgWidth.
							if (!item.cObject.taobao.Picture.equals("")) {
								int ImgWidth = Func.dip2px(context, 100);
								holder.listicon
										.setImageBitmap(Func.toGrayscale(Func
												.drawableToBitmap(context
														.getResources()
														.getDrawable(
																R.drawable.icon))));
								Func.setViewImage(
										context,
										holder.listicon,
										Utility.GetImageShowURL(context,
												item.cObject.taobao.Picture,
												ImgWidth, ImgWidth));
							}
							if (!item.cObject.taobao.Name.equals("")) {
								holder.title.setText(Html
										.fromHtml(item.cObject.taobao.Name));
							}
							// The original price is shown with strike-through only when it is
							// neither "0" nor empty.
							if (!item.cObject.taobao.OriginalPrice
									.equals("0")
									&& !item.cObject.taobao.OriginalPrice
											.equals("")) {
								holder.OriginalPrice.setText("￥"
										+ item.cObject.taobao.OriginalPrice);
								holder.OriginalPrice.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if (!item.cObject.taobao.PromotionPrice
									.equals("0")) {
								holder.PromotionPrice.setText("￥"
										+ item.cObject.taobao.PromotionPrice
										+ getString(R.string.yuan));
							}
							// The deal-count line is shown only for a non-zero count.
							if (item.cObject.taobao.DealNumber != 0) {
								if (holder.dealnumLayout.getVisibility() == View.GONE) {
									holder.dealnumLayout
											.setVisibility(View.VISIBLE);
								}
								holder.DealNumber.setText(""
										+ item.cObject.taobao.DealNumber);
							} else {
								if (holder.dealnumLayout.getVisibility() == View.VISIBLE) {
									holder.dealnumLayout
											.setVisibility(View.GONE);
								}
							}
							// The promotion badge is looked up as the drawable named "tip_" plus
							// PromotionType; type 3 looks for "tip_3". When no such resource
							// exists (id 0), ImageDownTask fetches it by that name with type
							// "png".
							if (item.cObject.taobao.PromotionType != 0) {
								int resid = CListActivity.this.getResources()
										.getIdentifier(
												"tip_"
														+ item.cObject.taobao.PromotionType,
												"drawable",
												CListActivity.this
														.getPackageName());
								if (resid == 0) {
									new Func.ImageDownTask(holder.tip, holder.tip
											.getWidth(), holder.tip.getHeight())
											.execute(
													CListActivity.this,
													"tip_"
															+ item.cObject.taobao.PromotionType,
													"png");
								} else {
									holder.tip
											.setImageResource(resid);
								}
							}
							if (!item.cObject.taobao.Status.equals("")) {
								holder.Status.setText(item.cObject.taobao.Status);
							}
							// Source is likewise used as a drawable name: a bundled resource is
							// used when found, otherwise the image is downloaded under that name.
							if (!item.cObject.taobao.Source.equals("")) {
								int src = getResources().getIdentifier(
										item.cObject.taobao.Source,
										"drawable", getPackageName());
								if (src == 0) {
									// 回调去下载释放图片做图标图片
									new Func.ImageDownTask(holder.Source,
											holder.Source.getWidth(),
											holder.Source.getHeight()).execute(
											CListActivity.this,
											item.cObject.taobao.Source, "png");
								} else {
									holder.Source.setImageDrawable(getResources().getDrawable(src));
								}
							}
							break;
						case Model.CObject.CTYPE_WEIBO:
						default:
							break;
						}
					} else if (UIControl == 0) {
						// Mode 0 binds shop rows with the smaller listitem_shop_s layout and 50dp
						// images, and also handles forum rows.
						switch (item.cObject.CType) {
						case Model.CObject.CTYPE_TAOBAO:
							handled = true;
							TaobaoViewHolder holder = null;
							if (view == null || !(view.getTag() instanceof TaobaoViewHolder)) {
								holder = new TaobaoViewHolder();
								view = mInflater.inflate(
										R.layout.listitem_shop_s, null);
								holder.listicon = (ImageView) view
										.findViewById(R.id.listicon);
								holder.title = (TextView) view
										.findViewById(R.id.title);
								holder.OriginalPrice = (TextView) view
										.findViewById(R.id.OriginalPrice);
								holder.PromotionPrice = (TextView) view
										.findViewById(R.id.PromotionPrice);
								holder.DealNumber = (TextView) view
										.findViewById(R.id.DealNumber);
								holder.dealnumLayout = (RelativeLayout) view
										.findViewById(R.id.dealnumLayout);
								view.setTag(holder);
							} else {
								holder = (TaobaoViewHolder) view.getTag();
							}

							if (!item.cObject.taobao.Picture.equals("")) {
								int ImgWidth = Func.dip2px(context, 50);
								holder.listicon
										.setImageBitmap(Func.toGrayscale(Func
												.drawableToBitmap(context
														.getResources()
														.getDrawable(
																R.drawable.icon))));
								Func.setViewImage(
										context,
										holder.listicon,
										Utility.GetImageShowURL(context,
												item.cObject.taobao.Picture,
												ImgWidth, ImgWidth));
							}
							if (!item.cObject.taobao.Name.equals("")) {
								holder.title.setText(Html
										.fromHtml(item.cObject.taobao.Name));
							}
							if (!item.cObject.taobao.PromotionPrice
									.equals("0")) {
								holder.PromotionPrice.setText("￥"
										+ item.cObject.taobao.PromotionPrice
										+ getString(R.string.yuan));
							}
							// In the small layout the original price is prefixed with the
							// "original" label and suffixed with the currency string.
							if (!item.cObject.taobao.OriginalPrice
									.equals("0")
									&& !item.cObject.taobao.OriginalPrice
											.equals("")) {
								holder.OriginalPrice
										.setText(getString(R.string.original)
												+ "："
												+ item.cObject.taobao.OriginalPrice
												+ getString(R.string.yuan));
								holder.OriginalPrice.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
							}
							if (item.cObject.taobao.DealNumber != 0) {
								if (holder.dealnumLayout.getVisibility() == View.GONE) {
									holder.dealnumLayout
											.setVisibility(View.VISIBLE);
								}
								holder.DealNumber.setText(""
										+ item.cObject.taobao.DealNumber);
							} else {
								if (holder.dealnumLayout.getVisibility() == View.VISIBLE) {
									holder.dealnumLayout
											.setVisibility(View.GONE);
								}
							}
							break;
						case Model.CObject.CTYPE_WEIBO:
							break;
						case Model.CObject.CTYPE_FORUM:
							// Forum rows use listitem_shop layouts' sibling listitem_forum. A
							// recycled view is reused only when its tag is a ForumViewHolder.
							handled = true;
							ForumViewHolder forumholder = null;
							if (view == null || !(view.getTag() instanceof ForumViewHolder)) {
								forumholder = new ForumViewHolder();
								view = mInflater.inflate(
										R.layout.listitem_forum, null);
								forumholder.listicon = (ImageView) view
										.findViewById(R.id.listicon);
								forumholder.title = (TextView) view
										.findViewById(R.id.title);
								forumholder.Creator = (TextView) view
										.findViewById(R.id.Creator);
								forumholder.CreateTime = (TextView) view
										.findViewById(R.id.CreateTime);
								forumholder.PageView = (TextView) view
										.findViewById(R.id.PageView);
								forumholder.ReplyNumber = (TextView) view
										.findViewById(R.id.ReplyNumber);
								view.setTag(forumholder);
							} else {
								forumholder = (ForumViewHolder) view.getTag();
							}

							// Same grayscale-placeholder-then-remote-image approach as shop rows,
							// at 100dp.
							if (!item.cObject.forum.Picture.equals("")) {
								int ImgWidth = Func.dip2px(context, 100);
								forumholder.listicon
										.setImageBitmap(Func.toGrayscale(Func
												.drawableToBitmap(context
														.getResources()
														.getDrawable(
																R.drawable.icon))));
								Func.setViewImage(
										context,
										forumholder.listicon,
										Utility.GetImageShowURL(context,
												item.cObject.forum.Picture,
												ImgWidth, ImgWidth));
							}
							if (!item.cObject.forum.Creator.equals("")) {
								forumholder.Creator.setText(Html
										.fromHtml(item.cObject.forum.Creator));
							}
							if (!item.cObject.forum.CreateTime.equals("")) {
								forumholder.CreateTime.setText(item.cObject.forum.CreateTime);
							}
							if (!item.cObject.forum.Title.equals("")) {
								forumholder.title.setText(Html
										.fromHtml(item.cObject.forum.Title));
							}
							// View and reply counts are always written, so 0 is shown as "0".
							forumholder.PageView
									.setText(""
											+ item.cObject.forum.PageView);
							forumholder.ReplyNumber
									.setText(""
											+ item.cObject.forum.ReplyNumber);
							break;
						default:
							break;
						}
					}
				}
			}

			// The placeholder is always inflated fresh, ignoring the recycled view, so its
			// visibility and listeners start from the layout defaults. While loading it is
			// returned unbound.
			if (item instanceof MoreCItem) {
				LogPrint.println("进入更多");
				view = mInflater.inflate(R.layout.listitem, null);
				if (loading) {

				} else {
					((ImageView) view.findViewById(R.id.listicon))
							.setImageResource(R.drawable.transparent);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(Html.fromHtml(item.Title));
					title.setMinLines(2);
					view.findViewById(R.id.summary).setVisibility(View.GONE);

					// Same paging behavior as the catalog placeholder and the scroll trigger.
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (loading) {
								return;
							}
							_ClearLB = false;
							v.findViewById(R.id.title).setVisibility(
									View.GONE);
							v.findViewById(R.id.summary).setVisibility(
									View.GONE);
							v.findViewById(R.id.loading).setVisibility(
									View.VISIBLE);
							CurrentPage++;
							new Thread(loadContent).start();
						}
					});
				}
			} else {
				// Generic row, used whenever no special layout bound the item. A recycled view is
				// reused only when its tag is an OldViewHolder.
				if (!handled) {
					LogPrint.println("普通列表 view new");
					OldViewHolder holder = null;
					if (view == null || !(view.getTag() instanceof OldViewHolder)) {
						view = mInflater.inflate(R.layout.listitem, null);
						holder = new OldViewHolder();
						holder.title = (TextView) view.findViewById(R.id.title);
						holder.imgview = (ImageView) view
								.findViewById(R.id.listicon);
						holder.adddate = (TextView) view
								.findViewById(R.id.adddate);
						holder.actionbtn = (Button) view
								.findViewById(R.id.actionbtn);
						holder.summary = (TextView) view
								.findViewById(R.id.summary);
						view.setTag(holder);
					} else {
						holder = (OldViewHolder) view.getTag();
					}
					// Hidden because a recycled listitem view may be showing the loading
					// indicator.
					view.findViewById(R.id.loading).setVisibility(View.GONE);
					if (item.IMG.equals("")) {
						holder.imgview
								.setImageDrawable(view.getResources()
										.getDrawable(R.drawable.listicon));
					} else {
						holder.imgview.setVisibility(View.VISIBLE);
						holder.imgview.setMinimumWidth(60);
						holder.imgview.setMinimumHeight(60);
						Func.setViewImage(context, holder.imgview, item.IMG);
					}
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(Html.fromHtml(item.Title));

					if (item.Summary != null && !item.Summary.equals("")) {
						holder.summary.setText(Html.fromHtml(item.Summary));
						holder.summary.setVisibility(View.VISIBLE);
					} else {
						// Without a summary, the title takes at least two lines to keep the row
						// height.
						holder.title.setMinLines(2);
						holder.summary.setVisibility(View.GONE);
					}
					if (item.AddDate != null && !item.AddDate.equals("")) {
						holder.adddate.setText(Html.fromHtml(item.AddDate));
						holder.adddate.setVisibility(View.VISIBLE);
					} else {
						holder.adddate.setVisibility(View.GONE);
					}
					// Counts non-default actions. 2 or more give the ">>" dialog, exactly 1
					// gives a named button, and 0 hides the button.
					int actionLen = 0;
					for (int i = 0; i < item.ActionItems.size(); i++) {
						if (!item.ActionItems.get(i).DefaultAction) {
							actionLen++;
						}
					}
					if (actionLen > 1) {
						holder.actionbtn.setVisibility(View.VISIBLE);
						holder.actionbtn.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								ActionHandle.GetActionDialog(CListActivity.this,
										item.ActionItems);
							}
						});
					} else if (actionLen == 1) {
						// Finds the single non-default action and binds the button to it.
						for (int i = 0; i < item.ActionItems.size(); i++) {
							if (!item.ActionItems.get(i).DefaultAction) {
								holder.actionbtn.setVisibility(View.VISIBLE);
								holder.actionbtn.setText(item.ActionItems
										.get(i).ActionName);
								final Model.ActionItem action = item.ActionItems
										.get(i);
								holder.actionbtn
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												ActionHandle.GetOpenIntent(
														CListActivity.this,
														action);
												// Same removal rule as catalog rows, except both
												// tests read the action itself: ActionID 402, or
												// UIControl BACK with ActionType ACTIONRESULT.
												if (action.ActionID == 402
														|| (action.UIControl == ActionHandle.ActionResultType.BACK && action.ActionType == Model.ActionType.ACTIONRESULT)) {
													citems.remove(item);
													listView.setAdapter(new CItemAdapter(
															context));
												}
											}
										});
								break;
							}
						}
					} else {
						holder.actionbtn.setVisibility(View.GONE);
					}
				}
				// Everything below applies to every non-placeholder row, whether a special layout
				// or the generic path bound it.
				view.setClickable(true);
				view.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							v.setBackgroundColor(v.getResources().getColor(
									R.color.listcolor_press));
						}else if(event.getAction() == MotionEvent.ACTION_MOVE){
							
						}else{
							if(position % 2 == 1){
								v.setBackgroundColor(v.getResources().getColor(
										R.color.listcolor1));
							}else{
								v.setBackgroundColor(v.getResources().getColor(
									R.color.listcolor2));
							}
						}
						return false;
					}
				});
				if(position % 2 == 1){
					view.setBackgroundColor(view.getResources().getColor(
							R.color.listcolor1));
				}else{
					view.setBackgroundColor(view.getResources().getColor(
						R.color.listcolor2));
				}
				// Tapping a row opens its first action marked DefaultAction. If there is none, the
				// tap does nothing.
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (item.ActionItems != null
								&& item.ActionItems.size() > 0) {
							Model.ActionItem FirstAction = null;
							for (int i = 0; i < item.ActionItems.size(); i++) {
								if (item.ActionItems.get(i).DefaultAction) {
									FirstAction = item.ActionItems.get(i);
									break;
								}
							}
							if (FirstAction != null) {
								ActionHandle.GetOpenIntent(CListActivity.this,
										FirstAction);
							}
						}
					}
				});
			}
			return view;
		}

		/**
		 * Caches the child views of a shop row. The holder class stored in the view's tag tells
		 * which layout a recycled view was inflated from.
		 */
		private class TaobaoViewHolder {
			private ImageView listicon;
			private TextView title;
			private TextView PromotionPrice;
			private TextView OriginalPrice;
			private ImageView Source;
			private TextView DealNumber;
			private TextView Status;
			private ImageView tip;
			private RelativeLayout dealnumLayout;
		}

		/**
		 * Child views of a forum row, found once at inflation and reused while the recycled view
		 * keeps this tag.
		 */
		private class ForumViewHolder {
			private ImageView listicon;
			private TextView title;
			private TextView Creator;
			private TextView ReplyNumber;
			private TextView PageView;
			private TextView CreateTime;
		}

		/**
		 * Child views of the generic listitem row.
		 */
		private class OldViewHolder {
			TextView title;
			TextView summary;
			TextView adddate;
			ImageView imgview;
			Button actionbtn;
		}
	}

	/**
	 * Handles results only for ACTIVITY_RETURNCODE requests; other result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActionHandle.ACTIVITY_RETURNCODE:
			switch (resultCode) {
			default:
				break;
			case ActionHandle.ActionResultType.BACK:
				finish();
				break;
			// RELOAD refreshes this list from page 1 in place.
			case ActionHandle.ActionResultType.RELOAD:
				ReloadAll(CListActivity.this);
				break;
			// BACKRELOAD passes RELOAD on to the activity that opened this one, then closes.
			case ActionHandle.ActionResultType.BACKRELOAD:
				setResult(ActionHandle.ActionResultType.RELOAD);
				finish();
				break;
			// BACKMAIN brings the existing main to the front without finishing this activity.
			case ActionHandle.ActionResultType.BACKMAIN:
				Intent intent = new Intent(CListActivity.this,
						main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			// BACKMAINRELOAD clears the activities above main and asks it to reload through the
			// RELOAD extra.
			case ActionHandle.ActionResultType.BACKMAINRELOAD:
				Intent intent2 = new Intent(CListActivity.this,
						main.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("RELOAD", true);
				startActivity(intent2);
				break;
			}
			break;
		}
	}
}
