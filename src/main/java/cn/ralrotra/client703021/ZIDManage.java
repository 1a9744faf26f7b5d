/*
 * Shows a paged, server-fetched list of ZID entries and lets the user open each entry's actions or
 * toggle whether it is added. onCreate shows a loading row and starts loadContent on a worker
 * thread. loadContent fetches page CurrentPage and posts the UI update through updateHandler,
 * which appends the entries to litems and adds a "see more" row when later pages exist. Tapping
 * that row increments CurrentPage and reruns loadContent. The toggle button sets HasChanged, which
 * the back key turns into RESULT_OK so the caller knows the selection changed.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Model.APIStatus;
import cn.ralrotra.client703021.api.Model.ActionItem;
import cn.ralrotra.client703021.api.Model.ZIDInfo;
import cn.ralrotra.client703021.api.Model.ZIDList;
import cn.ralrotra.client703021.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class ZIDManage extends Activity implements AdapterView.OnItemClickListener {
	GridView gridview;
	
	ListView listView;
	TextView titleText;
	// Placeholder entry shown at the end of the list to load the next page
	static class MoreLItem extends ZIDInfo
	{

		private static final long serialVersionUID = -2390028281636672044L;
		MoreLItem(String Title)
		{
			this.ZName = Title;
		}
	}
	/**
	 * Binds litems rows to R.layout.listitem. The context must be a ZIDManage, since bindView
	 * casts it to read loading and CurrentPage and to start activities.
	 */
	static class LItemAdapter extends BaseAdapter
	{
		
		private ArrayList<ZIDInfo> mData;
		private int mResource;

		private LayoutInflater mInflater;
		LItemAdapter(android.content.Context context, ArrayList<ZIDInfo> ListInfos)
		{
			this.mData = ListInfos;
			mResource = R.layout.listitem;
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		private android.content.Context context;
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int i) {
			return mData.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewGroup) {
			return createViewFromResource(i, view, viewGroup, mResource);
		}
		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resource) {
			View view;

			// Reuses a recycled row when one is given, so bindView must reset every child's
			// visibility for both row kinds.
			if (convertView == null) {
				view = mInflater.inflate(resource, parent, false);
			} else {
				view = convertView;
			}

			bindView(position, view);

			return view;
		}
		private void bindView(final int position, final View view) {
			final ZIDInfo item = mData.get(position);
			if (item == null) {
				return;
			}
			// Alternating stripes: position 3 is odd and gets listcolor1, position 0 gets
			// listcolor2.
			if (position % 2 == 1)
				view.setBackgroundColor(view.getResources().getColor(
						R.color.listcolor1));
			else
				view.setBackgroundColor(view.getResources().getColor(
						R.color.listcolor2));
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Down shows the pressed color and move keeps it; up or cancel restores the
					// stripe color for the same parity.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(v.getResources().getColor(
								R.color.listcolor_press));
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					} else {
						if (position % 2 == 1)
							v.setBackgroundColor(v.getResources().getColor(
									R.color.listcolor1));
						else
							v.setBackgroundColor(v.getResources().getColor(
									R.color.listcolor2));
					}
					// Returning false leaves the touch unconsumed, so the row's click listener
					// still fires.
					return false;
				}
			});
			

			if (item instanceof MoreLItem)
			{
				// The "see more" row is set up only while no fetch is running.
				if (((ZIDManage)context).loading == false)
				{
					View icon = view.findViewById(R.id.listicon);
					icon.setVisibility(View.GONE);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(item.ZName);
					title.setMinLines(2);
					View summary = view.findViewById(R.id.summary);
					summary.setVisibility(View.GONE);
					View actionItems = view.findViewById(R.id.actionitems);
					actionItems.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View row) {
							View title = row.findViewById(R.id.title);
							title.setVisibility(View.GONE);
							View summary = row.findViewById(R.id.summary);
							summary.setVisibility(View.GONE);
							// Swaps the label for a spinner, then bumps CurrentPage before
							// starting the thread because loadContent reads it to choose the page.
							View loading = row.findViewById(R.id.loading);
							loading.setVisibility(View.VISIBLE);
							((ZIDManage)context).CurrentPage++;
							new Thread(((ZIDManage)context).loadContent).start();
						}
					});

				}
			}else
			{
				view.setClickable(true);
				view.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// With more than one action the whole item goes to ContentActivityGroup
						// under "zidinfo"; with exactly one it is opened directly; with none the
						// tap does nothing.
						if (item.ActionItems.size()>1) {
							Intent intent = new Intent(v.getContext(), ContentActivityGroup.class);						
							intent.putExtra("zidinfo", item);
							((ZIDManage)context).startActivity(intent);
						}else if (item.ActionItems.size()==1)
						{
							ActionHandle.GetOpenIntent(((ZIDManage)context),item.ActionItems.get(0));
						}
					}

				});
				Button actionbtn = (Button) view.findViewById(R.id.actionbtn);
				
				// The add/remove toggle appears only when both the AutoReg and BZID resource
				// strings are empty; onKeyDown uses the same test to decide whether HasChanged is
				// reported.
				if (context.getString(R.string.AutoReg).equals("") && context.getString(R.string.BZID).equals("")) {
				
					actionbtn.setVisibility(View.VISIBLE);
					if (item.IsSelected)
						actionbtn.setText(R.string.added);
					else
						actionbtn.setText(R.string.notadded);
					actionbtn.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							// If ZIDAdd or ZIDDel throws, only a toast is shown and IsSelected and
							// the label stay unchanged.
							if (item.IsSelected==false)
							{	
								try{
									APIStatus output = Content.ZIDAdd(context, item.ZID, 0, 0);
									Toast.makeText(context, output.Status.ReturnCode, Toast.LENGTH_LONG).show();
									((Button)v).setText(R.string.added);
									item.IsSelected= true;
									 ((ZIDManage) context).HasChanged = true;
								}catch (Exception ex)
								{
									Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
								}
							}else
							{
								try {
									APIStatus output = Content.ZIDDel(context, item.ZID);
									Toast.makeText(context, output.Status.ReturnCode, Toast.LENGTH_LONG).show();
									((ZIDManage) context).HasChanged = true;
									item.IsSelected= false;
									((Button)v).setText(R.string.notadded);
								} catch (Exception ex) {
									Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						}
					
					});
				}else
				{
					actionbtn.setVisibility(View.GONE);
				}
				View loading = view.findViewById(R.id.loading);
				loading.setVisibility(View.GONE);
				view.findViewById(R.id.listicon).setVisibility(View.VISIBLE);
				view.findViewById(R.id.actionitems).setVisibility(View.VISIBLE);
				// The image URL template takes the size in place of "{0}", e.g. "a_{0}.png"
				// becomes "a_32x32.png". An empty result falls back to the bundled icon.
				String listicon = item.ZIMG.replace("{0}", "32x32");
				if (listicon.equals("")) {
					ImageView icon = (ImageView) view
							.findViewById(R.id.listicon);
					icon.setImageDrawable(view.getResources().getDrawable(
							R.drawable.listicon));

				} else {
					ImageView icon = (ImageView) view
							.findViewById(R.id.listicon);
					Func.setViewImage(context, icon, listicon);
				}

				TextView title = (TextView) view.findViewById(R.id.title);
				title.setVisibility(View.VISIBLE);
				title.setText(item.ZName);
				View summary = view.findViewById(R.id.summary);

				summary.setVisibility(View.GONE);
				title.setMinLines(2);

			}
		}

	}

	/**
	 * Runs off the UI thread. Every view change is posted to updateHandler, which was created on
	 * the main thread with the activity.
	 */
	private Runnable loadContent = new Runnable() {

		public void run() {
			loading = true;
			try {
				listInfo = Content.ZIDAllList(ZIDManage.this, CurrentPage,
						Func.GetScreenWidth(ZIDManage.this), false);
				// A response flagged as failed replaces the whole list with a single row showing
				// its ReturnCode.
				if (!listInfo.Status.Status) {
					final String errmsg = listInfo.Status.ReturnCode;
					updateHandler.post(new Runnable() {

						public void run() {
							ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> tmp = new HashMap<String, String>();
							tmp.put("text", errmsg);
							Items.add(tmp);
							SimpleAdapter adapter = new SimpleAdapter(
									ZIDManage.this, Items,
									R.layout.listloadingitem, new String[] { "text" },
									new int[] { R.id.loadingtext });
							listView.setAdapter(adapter);

						}
					});

				} else {
					updateHandler.post(new Runnable() {

						public void run() {
							// Drops the old trailing "see more" row so the new page's entries
							// follow the previous ones directly.
							if (litems.size() > 0) {
								if (litems.get(litems.size() - 1) instanceof MoreLItem)
									litems.remove(litems.size() - 1);
							}
							// Reads the listInfo field when the posted code runs. An empty page
							// changes nothing, so on page 1 the loading hint stays.
							if (listInfo.ZIDInfos.size() > 0) {
								for (ZIDInfo item : listInfo.ZIDInfos) {
									litems.add(item);
								}
								// Example: with TotalPages 3, pages 1 and 2 end with a "see more"
								// row. On page 3, 3 > 3 is false, so the list ends there.
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage)
									litems.add(new MoreLItem(
											getString(R.string.seemore)));
								// Later pages reuse the adapter installed for page 1, so the cast
								// holds only after page 1 loaded entries. Page 1 replaces the
								// loading-hint adapter.
								if (CurrentPage > 1) {
									LItemAdapter adapter = (LItemAdapter) listView
											.getAdapter();
									adapter.mData = litems;
									adapter.notifyDataSetChanged();
								} else {
									listView.setAdapter(new LItemAdapter(
											ZIDManage.this,
											litems));
								}
							}
						}
					});
					loading = false;
				}
			} catch (final Exception e) {
				// Clears the flag so the "see more" row becomes tappable again after a failure.
				loading = false;
				updateHandler.post(new Runnable() {

					public void run() {
						new AlertDialog.Builder(ZIDManage.this)
								.setIcon(R.drawable.icon32x32).setTitle(
										R.string.prompt)
								.setMessage(e.getMessage())
								.setPositiveButton(R.string.retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retry reloads the same CurrentPage, since it was
												// already incremented before the failed fetch.
												new Thread(loadContent).start();
											}
										})
								.setNegativeButton(R.string.close,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).show();
					}
				});
			}

		}
	};
	/**
	 * Used only to post Runnables to the main thread; messages get the default handling.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Latest page response, written by the worker and read by the posted UI update.
	 */
	ZIDList listInfo = null;
	/**
	 * True while loadContent is fetching; bindView checks it before wiring a "see more" row.
	 */
	boolean loading = false;
	/**
	 * 1-based page number sent to ZIDAllList; page 1 installs a new adapter and later pages
	 * append.
	 */
	int CurrentPage = 1;

	/**
	 * Set when an entry is added or removed; reported to the caller as RESULT_OK on back.
	 */
	boolean HasChanged = false;
	@SuppressWarnings("unchecked")
	private ArrayList<ZIDInfo> litems = new ArrayList();
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (this.getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(this);// 加入要追踪的对象
		}
		MyApplication.mApp.addActivity(this);// 加入要追踪的对象
		try{
			// Fills the shared URLParam.ZIDInfos and login string only once, from list page 0 and
			// the "login" preferences. Any exception is ignored so the screen still opens.
			if (URLParam.ZIDInfos == null) {
				
				URLParam.ZIDInfos = Content.ZIDList(this, 0, Func
						.GetScreenWidth(this), false).ZIDInfos;
				SharedPreferences setting = getSharedPreferences("login", MODE_PRIVATE);
				URLParam.LoginStr = setting.getString("loginstr", "");
			}
		}catch (Exception ex)
		{
			
		}
		setContentView(R.layout.catalog);
		listView = (ListView) findViewById(R.id.catalist);
		titleText = (TextView) findViewById(R.id.catatitle);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			int OrgColor = 0;
			View OrgView = null;
			// Highlights the row chosen by keyboard or trackball. It remembers that row's stripe
			// color so the next selection or loss of selection can restore it.
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
			{
				if (OrgView != null)
					OrgView.setBackgroundColor(OrgColor);
				if (position % 2 == 1)
					OrgColor = ZIDManage.this.getResources().getColor(
							R.color.listcolor1);
				else
					OrgColor = ZIDManage.this.getResources().getColor(
							R.color.listcolor2);
				OrgView = view;
				view.setBackgroundColor(view.getResources().getColor(
						R.color.listcolor_press));
				
			}
			
			public void onNothingSelected(AdapterView<?>  parent)
			{
				if (OrgView != null)
					OrgView.setBackgroundColor(OrgColor);
			}
			
		});
		
		gridview = (GridView) findViewById(R.id.BottomBar);
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		// Five bottom-bar cells in order: back, browser back, save, browser forward, home. The
		// click handler relies on these positions.
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserback)).getBitmap());
		map2.put("ItemText", "");
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_save)).getBitmap());
		map3.put("ItemText", "");
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		btnImageItem.add(map5);
		map5.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserforward)).getBitmap());
		map5.put("ItemText", "");
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_home)).getBitmap());
		map4.put("ItemText", "");
		SimpleAdapter Btnadapter = new SimpleAdapter(this, btnImageItem,
				R.layout.bottom_griditem_img, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage,
						R.id.ItemText });
		gridview.setAdapter(Btnadapter);
		gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			// Only the back and home buttons are shown
			public void onChildViewAdded(View parent, View child) {
				// Hides cells 1 to 3 once all five children exist, leaving back (0) and home (4)
				// visible.
				if (gridview.getChildCount() == 5) {
					for (int i = 0; i < gridview.getChildCount(); i++) {
						if (i == 0 || i == 4) {

						} else {
							gridview.getChildAt(i).setVisibility(View.GONE);
						}
					}
				}
			}

			public void onChildViewRemoved(View parent, View child) {

			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (position == 0) {
					// Passes a null event; onKeyDown reads only the key code for the back key.
					onKeyDown(KeyEvent.KEYCODE_BACK, null);
				} else if (position == 3) {

				} else if (position == 4) {
					Intent it = new Intent(ZIDManage.this, main.class);
					// Brings an existing main activity forward rather than stacking a new one.
					it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(it);
				}
			}
		});
		setLoadingHint();
		new Thread(loadContent).start();
	}

	@Override
	protected void onResume() {   
		super.onResume();
		 // Analytics type "1" and "2" choose between two analytics SDKs; their session start here
		 // pairs with the stop in onPause.
		 if (this.getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStartSession(this);
		 	}else if (this.getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onResume(this); // 设置可见页面
		 	}
	}


	@Override
	protected void onPause() {
		super.onPause();
		 if (this.getString(R.string.AnalyticsType).equals("1")) {
            NdAnalytics.onStopSession(this);
		 }else if (this.getString(R.string.AnalyticsType).equals("2")) {
            MobileProbe.onPause(this);
		 }
	}
	
	
	ArrayList<ActionItem> WActionItems = new ArrayList<ActionItem>();
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	
	/**
	 * Single placeholder row shown until page 1 arrives; loadContent later replaces this adapter.
	 */
	private void setLoadingHint() {

		ArrayList<HashMap<String, String>> Items = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> tmp = new HashMap<String, String>();
		tmp.put("text", getString(R.string.loadingstring2));
		Items.add(tmp);
		SimpleAdapter adapter = new SimpleAdapter(this, Items,
				R.layout.listloadingitem, new String[] { "text" },
				new int[] { R.id.loadingtext });
		listView.setAdapter(adapter);
	}


	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The outcome is reported only when the add/remove toggle was shown, under the same
			// test as in bindView. Otherwise the result is always RESULT_CANCELED.
			if (getString(R.string.BZID).equals("")&&getString(R.string.AutoReg).equals("")) {
				if (HasChanged)
					setResult(RESULT_OK);
				else
					setResult(RESULT_CANCELED);
			}
			else {
				setResult(RESULT_CANCELED);
			}

			finish();
			// The activity finishes here, so the back key gets no default handling.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
