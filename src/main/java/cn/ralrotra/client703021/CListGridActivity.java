/*
 * Shows one page-by-page list as a grid of image tiles and drives a five-slot bottom toolbar and a
 * quick-action popup for it. onCreate reads the ActionItem from the launching intent, builds the
 * toolbar, and starts the loadContent runnable on a worker thread. That thread fetches one page
 * through Content.List, then posts UI work to updateHandler: it merges the page into citems or
 * litems, rebinds the matching adapter, and rebuilds the title, comment and action menus. Tile
 * clicks, toolbar buttons, the quick-action popup, error dialogs and activity results all re-enter
 * that same runnable after adjusting the shared state in ai, CurrentPage, _ClearLB, _HasBack and
 * forceRefresh.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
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

/**
 * All mutable state lives in package-private or private fields of the activity, and the adapters,
 * dialogs and worker runnable share it. Any change to the order in which these fields are set
 * before a load starts changes what that load shows.
 */
public class CListGridActivity extends Activity {
	
	Context context; 
	GridView listgridView;
	TextView titleText;
	GridView gridview;
	Bitmap bmp;
	ProgressDialog  progressDialog;
	QuickAction quickAction;
	Model.ActionItem ai;
	/**
	 * Holds the most recent page response; the worker thread replaces it, and the runnables it
	 * posts read the replacement later on the UI thread.
	 */
	Model.ListInfo listInfo = new Model.ListInfo();
	/**
	 * True while a load is in progress; ReloadAll checks it to avoid starting a second load, and
	 * both exits of loadContent reset it.
	 */
	boolean loading = false;
	
	/**
	 * Page to request next; loadContent overwrites it with the page number the server reports, and
	 * "more" tiles increment it before loading.
	 */
	int   CurrentPage = 1;
	int TotalPage = 1;
	String OrgTitle = "";
	
	/**
	 * Tile edge in pixels, also used as the grid column width; it is recomputed from the screen
	 * width in onCreate.
	 */
	int LimitWidth = 90;
	
	/**
	 * Accumulated tiles across pages; a page fills citems when it has CItems, and fills litems
	 * only when it has none.
	 */
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	/**
	 * Each adapter's mData starts out referring to this same list object, so clearing or appending
	 * here changes what the grid shows once the adapter is notified or replaced.
	 */
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	/**
	 * Controls whether toolbar slot 1 (back) is visible after a load; drilling into an LItem sets
	 * it, and going back with no further history clears it.
	 */
	private boolean _HasBack = false;
	/**
	 * When true, the next load replaces both lists; when false, it appends after removing any
	 * trailing "more" tile.
	 */
	private boolean _ClearLB = false;//清除列表
	/**
	 * In inner-group mode the title goes to the parent activity, prefixed with innerBasicTitle and
	 * a dash, instead of this activity's title.
	 */
	boolean innerGroup = false;
	String innerBasicTitle = "";
	/**
	 * When set by the launching intent, the footer list view is hidden.
	 */
	boolean innerMode = false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
        // The AnalyticsType string resource picks the analytics SDK: "1" uses NdAnalytics sessions
        // in onResume/onPause, "2" uses MobileProbe lifecycle calls.
        if(this.getString(R.string.AnalyticsType).equals("2")){
        	MobileProbe.onCreate(this);
        }
        
		// Registers this activity with the application object.
		MyApplication.mApp.addActivity(this);

        
        try{
			// Lazily fills the static zone list and login string only the first time any screen
			// needs them; a failure is swallowed so the screen still opens without them.
			if(URLParam.ZIDInfos == null){
				URLParam.ZIDInfos = Content.ZIDList(this,0,Func.GetScreenWidth(this),false).ZIDInfos;
				SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE); 
				URLParam.LoginStr = preferences.getString("loginstr", "");
			}
		}catch (Exception e1) {
			
		}
        
        // Window features must be requested before setContentView, so this call has to stay above
        // the layout inflation.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.uigrid);
        
        
        //清除通知
		CheckAlarmReceiver.ShowCount = 0;
        listgridView = (GridView)findViewById(R.id.gridcatalist);
        titleText = (TextView)findViewById(R.id.catatitle);
        //获取传递过来的参数
  		Intent i = getIntent();
  		// The ActionItem says what to load; its ActionParam is later overwritten in place when the
  		// user drills into a tile or goes back.
  		ai = (Model.ActionItem) i.getSerializableExtra("ActionItem");
  	    
  		// These extras are read directly from getExtras(), so the launching intent is expected to
  		// carry an extras bundle.
  		innerMode = getIntent().getExtras().getBoolean("innerMode");
  		if(innerMode){
  			this.findViewById(R.id.footerList).setVisibility(View.GONE);
  		}

  		innerGroup = getIntent().getExtras().getBoolean("innerGroup");
  		innerBasicTitle = getIntent().getExtras().getString("innerBasicTitle");
  		
  		DisplayMetrics dm = new DisplayMetrics();
  		getWindowManager().getDefaultDisplay().getMetrics(dm);
  		int screenWidth  = dm.widthPixels - 40;
        if(screenWidth == 0){
        	
        }
        // One third of the screen width minus 10, converted with dipToPx; for example a width of
        // 360 gives 110, which is then turned into pixels and used for both columns and tile size.
        LimitWidth =    Func.dipToPx(this, Func.GetScreenWidth(this)/3-10);
        listgridView.setColumnWidth(LimitWidth);
        
        
        // Highlights the selected tile (for example during keyboard or trackball navigation) and
        // restores the previously highlighted one.
        listgridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
        	int OrgColor = 0;
			View OrgView = null;
			
			public void onItemSelected(AdapterView<?> parent, View view,int position,long id) {
				try{
					if(OrgView != null){
						//恢复原颜色
						OrgView.setBackgroundColor(OrgColor);
					}
					// The restore colour is always listcolor1, not whatever background the view
					// had before it was highlighted.
					OrgColor = getResources().getColor(R.color.listcolor1);
					OrgView = view;
					OrgView.setBackgroundColor(OrgView.getResources().getColor(R.color.listcolor_press));

				}catch (Exception e) {
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				if(OrgView != null){
					OrgView.setBackgroundColor(OrgColor);
				}
			}});
        
        // Border bitmap passed to every MyGridImageView tile the adapters create.
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.imgborder);
        
        // The toolbar and quickAction must exist before the first load starts, because the load's
        // posted UI runnable writes to both.
        oncreateBottomBar();

        // The progress dialog is dismissed by loadContent on both its success and failure paths.
        progressDialog = ProgressDialog.show(this, "", this.getString(R.string.loadingstring1), true);
        new Thread(loadContent).start();
		
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// Pairs with onResume: the same AnalyticsType value decides which SDK session is stopped
    	// here.
    	if(this.getString(R.string.AnalyticsType).equals("1")){
    		NdAnalytics.onStopSession(this);
    	}else if(this.getString(R.string.AnalyticsType).equals("2")){
    		MobileProbe.onPause(this);
    	}
    }
	 /**
	  * Placeholder appended to litems when more pages exist; the adapter recognises it by type and
	  * draws a "more" tile instead of an image.
	  */
	 static class MoreLItem extends Model.LItem{

		private static final long serialVersionUID = 9036770906975848313L;

		MoreLItem(String cataName){
			CataName = cataName;
		}
	}   
	
    /**
     * Adapter for LItem pages: tapping a normal tile drills down by loading a new list in this
     * same activity.
     */
    class LItemAdapter extends BaseAdapter {
        private Context context;
        /**
         * Starts out as the activity's litems object, so changes the activity makes to that list
         * are seen here; loadContent also reassigns it on later pages.
         */
        private ArrayList<Model.LItem> mData = CListGridActivity.this.litems; 
        
        LItemAdapter(Context c) {
            context = c;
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
        	MyGridImageView imageView;
            // A null item returns null only when there is no recycled view; a recycled view is
            // still bound below.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
            	
            	Model.LItem item = mData.get(position);
        		
        		if(item == null){
        			return null;
        		}
        		
        		imageView = new MyGridImageView(context,true,bmp);
        		imageView.setLayoutParams(new GridView.LayoutParams(LimitWidth, LimitWidth));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
            	imageView = (MyGridImageView) convertView;
            }
            
            // The item is fetched again because the one fetched above is only in scope on the
            // creation branch.
            Model.LItem item = mData.get(position);
            // Tapping "more" drops the placeholder, keeps the existing tiles (_ClearLB false), and
            // loads CurrentPage+1, which loadContent appends.
            if(item instanceof MoreLItem){
            	 imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_icon_more2));
            	 imageView.setOnClickListener(new View.OnClickListener() {

         			public void onClick(View v) {
         				CListGridActivity.this._ClearLB = false;
         				mData.remove(position);
     					CurrentPage++;
     					progressDialog = ProgressDialog.show(context, "", CListGridActivity.this.getString(R.string.loadingstring1), true);
         		        new Thread(((CListGridActivity)context).loadContent).start();
         			}});
            }else{
            	// A grayscale app icon is shown at once as a placeholder; setViewImage then loads
            	// the real image for the sized URL.
            	imageView.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon))));
            	Func.setViewImage(context,imageView,Utility.GetImageShowURL(context,item.ImgUrl,LimitWidth));
            
	            imageView.setClickable(true);
	            imageView.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				// Drill-down: restart at page 1, replace the list, reuse the same
	    				// ActionItem with the tile's parameter, and show the back button after the
	    				// load.
	    				CListGridActivity.this.CurrentPage = 1;
	    				ai.ActionParam = item.ActionParam;
	    				_HasBack = true;
	    				_ClearLB = true;
	    				progressDialog = ProgressDialog.show(v.getContext(), "",CListGridActivity.this.getString(R.string.loadingstring1), true);
	    		        new Thread(loadContent).start();
	    			}});
            }

            return imageView;
        }

    }
    
    /**
     * Adapter for CItem pages: tapping a normal tile opens that item's default action instead of
     * reloading this list.
     */
    class CItemAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Model.CItem> mData = CListGridActivity.this.citems; 
        int zid;
        CItemAdapter(Context  c) {
            context = c;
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
        	MyGridImageView imageView;
            // Unlike LItemAdapter, the item is fetched once up front and used on both the new-view
            // and recycled-view paths.
            final Model.CItem item =  mData.get(position);
            if (convertView == null) {  // if it's not recycled, initialize some attributes
            	if(item == null){
            		return null;
            	}
            	imageView = new MyGridImageView(context,true,bmp);
        		imageView.setLayoutParams(new GridView.LayoutParams(LimitWidth, LimitWidth));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
            	imageView = (MyGridImageView) convertView;
            }
            
        	// Same paging behaviour as the LItem "more" tile: remove it, increment the page, and
        	// append the next page.
        	if(item instanceof MoreCItem){
           	 imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.button_icon_more2));
           	 imageView.setOnClickListener(new View.OnClickListener() {

        			public void onClick(View v) {
        				CListGridActivity.this._ClearLB = false;
        				mData.remove(position);
    					CurrentPage++;
    					progressDialog = ProgressDialog.show(context, "", CListGridActivity.this.getString(R.string.loadingstring1), true);
        		        new Thread(((CListGridActivity)context).loadContent).start();
        			}});
           }else{
        	   imageView.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon))));
	           // Images are requested at 90% of the tile edge on both axes; for example a 200 px
	           // tile asks for 180 by 180.
	           Func.setViewImage(context,imageView,Utility.GetImageShowURL(context,item.ImgUrl,(int)(LimitWidth*0.9),(int)(LimitWidth*0.9)));
	           imageView.setClickable(true);
	           imageView.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
		    				//打开默认操作
		    				if(item.ActionItems != null && item.ActionItems.size() > 0){
		    					Model.ActionItem defaultai = null;
		    					for(int i =0;i<item.ActionItems.size();i++){
		    						if(item.ActionItems.get(i).DefaultAction){
		    							defaultai = item.ActionItems.get(i);
		    							break;
		    						}
		    					}
		
		    					if(defaultai != null){
		    						ActionHandle.GetOpenIntent(CListGridActivity.this, defaultai);
		    					}
		    				}
		    			}});
           }
            
            return imageView;
        }
        
    }

    
    /**
     * CItem counterpart of MoreLItem, appended to citems when more pages exist and drawn as a
     * "more" tile.
     */
    static class MoreCItem extends Model.CItem{
		private static final long serialVersionUID = 7313174378545299983L;

		MoreCItem(String title){
    		Title = title;
    	}
    }
    
	/**
	 * Runs off the UI thread; the network call happens here, and every view change is posted to
	 * updateHandler.
	 */
	private Runnable loadContent = new Runnable(){

		public void run() {
			
			loading = true;
			
			try{
				// forceRefresh is passed for this one request only and cleared right after, so
				// only the load started by ReloadAll forces a refresh.
				listInfo = Content.List(CListGridActivity.this,ai,CurrentPage,0,forceRefresh);
				forceRefresh = false;
				progressDialog.dismiss();
				
				// A failed status opens a dialog built from the status's own actions, plus retry
				// and close.
				if(!listInfo.Status.Status){
					//弹出对话框
					final Model.StatusInfo status = listInfo.Status;
					final String code = listInfo.Status.ReturnCode;
					updateHandler.post(new Runnable(){
						
						public void run() {
							GetActionDialog(CListGridActivity.this,status);
							ArrayList<HashMap<String, Object>> d= new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("text", code);
							d.add(map);
						}
					});
					loading = false;
				
				}else{
					
					updateHandler.post(new Runnable(){
						
						public void run() {
							setTitle(CListGridActivity.this.getString(R.string.app_name));
						}
					});
					
					// The server's page numbers replace the local ones, so the "more" tile check
					// below uses the page the server actually returned.
					TotalPage = listInfo.CurrentPageInfo.TotalPages; 
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;
					
					updateHandler.post(new Runnable(){

						public void run() {
							
							// A page with _ClearLB false only strips the trailing placeholder, so
							// new items land directly after the previous page's items.
							if(_ClearLB){
								citems.clear();
								litems.clear();
							}else{
								if(citems.size() > 0){
									if(citems.get(citems.size()-1) instanceof MoreCItem){
										//去掉最后一项
										citems.remove(citems.size()-1);
									}
								}
								if(litems.size() > 0){
									if(litems.get(litems.size()-1) instanceof MoreLItem){
										//去掉最后一项
										litems.remove(litems.size()-1);
									}
								}
							}
							
							// CItems take precedence; LItems are only used when the page has no
							// CItems, and a page with neither leaves the grid's adapter unchanged.
							if(listInfo.CItems.size() > 0){
								
								for(Model.CItem item : listInfo.CItems){
									citems.add(item);
								}
								
								// A "more" tile is added only while the reported total exceeds the
								// current page; for example page 2 of 3 gets one, page 3 of 3 does
								// not.
								if(listInfo.CurrentPageInfo.TotalPages > CurrentPage){
									citems.add(new MoreCItem(CListGridActivity.this.getString(R.string.seemore)));
								}
								
								// Later pages notify the existing adapter; page 1 installs a fresh
								// adapter, which also resets the grid's scroll position.
								if(CurrentPage > 1){
									//绑定数据到GridView
									try{
						            	CItemAdapter adapter = ((CItemAdapter)listgridView.getAdapter());
						            	adapter.mData = citems;
						            	adapter.notifyDataSetChanged();
						            }catch(Exception e){
						            	
						            }
								}else{
									//绑定数据到GridView
									listgridView.setAdapter(new CItemAdapter(CListGridActivity.this));
								}
								
								
							}else if(listInfo.LItems.size() > 0){
								
								// Same merge as for CItems: append the page, add a placeholder if
								// more pages remain, then notify or replace the adapter.
								for(Model.LItem item : listInfo.LItems){
									litems.add(item);
								}
								
								if(listInfo.CurrentPageInfo.TotalPages > CurrentPage){
									litems.add(new MoreLItem(CListGridActivity.this.getString(R.string.seemore)));
								}
								
								if(CurrentPage > 1){
									//绑定数据到GridView
									try{
						            	LItemAdapter adapter = ((LItemAdapter)listgridView.getAdapter());
						            	adapter.mData = litems;
						            	adapter.notifyDataSetChanged();
						            }catch(Exception e){
						            	
						            }
								}else{
									//绑定数据到GridView
									listgridView.setAdapter(new LItemAdapter(CListGridActivity.this));
								}
							}
							
							
							// Toolbar children exist only after the grid has laid them out; slot 1
							// is the back button tied to _HasBack.
							if(!_HasBack ){
								gridview.getChildAt(1).setVisibility(View.GONE);//back
							}else{
								gridview.getChildAt(1).setVisibility(View.VISIBLE);//back
							}
							
							// Kept for the share dialog and for restoring the parent title in
							// onResume.
							OrgTitle =  listInfo.Title;
							// If the parent activity cannot take the title, it is shown in this
							// screen's own title view instead.
							if(innerGroup){
								try{
									getParent().setTitle(Html.fromHtml(innerBasicTitle + "-"+listInfo.Title));
									titleText.setVisibility(View.GONE);
								}catch (Exception e) {
									titleText.setText(Html.fromHtml(innerBasicTitle + "-"+listInfo.Title));
									titleText.setVisibility(View.VISIBLE);
								}
							}else{
								//设置标题
			    				setTitle(Html.fromHtml(listInfo.Title));
			    				titleText.setVisibility(View.GONE);
							}

							// An empty Comment hides both the comment layer and the comment text;
							// a non-empty one shows both and renders it as HTML.
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							}
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catacomment).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
								
							}

							// The popup is rebuilt from scratch on every successful load, so
							// actions from an earlier page never remain.
							quickAction.clearActionItem();

						    // WActionItems indexes match the first popup entries, which the popup
						    // click listener relies on to tell server actions from the fixed
						    // entries.
						    WActionItems = listInfo.ActionItems;
						    
						    if(listInfo.ActionItems != null && listInfo.ActionItems.size() > 0){
						    	for(int i =0;i<listInfo.ActionItems.size();i++){
							    	Drawable img = getResources().getDrawable(ActionICON.GetICONRes(CListGridActivity.this,listInfo.ActionItems.get(i).ZID,listInfo.ActionItems.get(i).ActionID,listInfo.ActionItems.get(i).ActionName));
								    QuickActionItem menuItem = new QuickActionItem();		  
								    menuItem.setTitle(listInfo.ActionItems.get(i).ActionName);
								    menuItem.setIcon(img);
								    menuItem.setIconURL(listInfo.ActionItems.get(i).IMG);
								    quickAction.addActionItem(menuItem);	
								    
								    // The first server action also gets toolbar slot 2, using its
								    // local icon and then its remote image when IMG is not empty.
								    if(i ==0){
								    	//设置按钮3的图标
						            	((ImageView)(gridview.getChildAt(2).findViewById(R.id.ItemImage))).setImageDrawable(img);
						            	
						            	gridview.getChildAt(2).setVisibility(View.VISIBLE);//action
								    	
						            	if(!"".equals(listInfo.ActionItems.get(i).IMG)){
						            		Func.setViewImage(CListGridActivity.this,((ImageView)(gridview.getChildAt(2).findViewById(R.id.ItemImage))),listInfo.ActionItems.get(i).IMG);
						            	}
								    }
							    }
						    }else{
						    	gridview.getChildAt(2).setVisibility(View.GONE);//action
						    }

							// Refresh, share and back-home are always appended after the server
							// actions, and their tags select the behaviour in the popup listener.
							QuickActionItem menuItem = new QuickActionItem();		  
						    menuItem.setTitle(CListGridActivity.this.getString(R.string.refresh));
						    menuItem.setTag("refresh");
						    menuItem.setIcon(getResources().getDrawable(R.drawable.button_icon_refresh));
						    quickAction.addActionItem(menuItem);
						    
						    menuItem = new QuickActionItem();		  
						    menuItem.setTitle(CListGridActivity.this.getString(R.string.share));
						    menuItem.setTag("share");
						    menuItem.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
						    quickAction.addActionItem(menuItem);

						    menuItem = new QuickActionItem();		  
						    menuItem.setTitle(CListGridActivity.this.getString(R.string.backhome));
						    menuItem.setTag("backhome");
						    menuItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
						    quickAction.addActionItem(menuItem);
						    // The icon of slot 4 depends on ItemCount: with a count of 1 it shows
						    // the home icon, otherwise the "more" icon, matching what a tap on it
						    // does.
						    if(quickAction.ItemCount ==1){
						    	 ((ImageView)(gridview.getChildAt(4).findViewById(R.id.ItemImage))).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
						    }else{
						    	((ImageView)(gridview.getChildAt(4).findViewById(R.id.ItemImage))).setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
						    }
						    
						    gridview.getChildAt(4).setVisibility(View.VISIBLE);//more
						}
					});
					loading = false;
				}
				
			}catch (final Exception e) {
				// Any exception, including one thrown by the list fetch, ends here; the dialog
				// offers retry, which restarts the same runnable, or close.
				progressDialog.dismiss();
				loading = false;
				updateHandler.post(new Runnable(){

					
					public void run() {
						try{
							new AlertDialog.Builder(CListGridActivity.this)   
							.setIcon(R.drawable.icon32x32)   
							.setTitle(R.string.prompt)   
							.setMessage(e.getMessage())   
							.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {   
			       
							   
							   public void onClick(DialogInterface dialog, int whichButton) 
							   { 
								   // Retry reuses the current ai, CurrentPage and _ClearLB values,
								   // so it repeats exactly the request that failed.
								   new Thread(loadContent).start();
							   } 
							})
							.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {   
		       
							   
							   public void onClick(DialogInterface dialog, int whichButton) 
							   { 
								   finish();
							   } 
							 })   
							.show();
						}catch (Exception e) {
							
						}
					}});
			}
		}
	};
	
    /**
     * Set only by ReloadAll and consumed by the next loadContent run.
     */
    boolean forceRefresh = false;
    /**
     * Reloads page 1 with a forced refresh, replacing the lists, unless a load is already running;
     * the return value is always false.
     */
    private boolean ReloadAll(Context context){
    	if(!((CListGridActivity)context).loading)
    	{
    		forceRefresh = true;
    		((CListGridActivity)context).CurrentPage = 1;
    		((CListGridActivity)context)._ClearLB = true;
    		progressDialog = ProgressDialog.show(this, "", this.getString(R.string.loadingstring1), true);		
    		new Thread(((CListGridActivity)context).loadContent).start();
    	}
    	
		return false;
	}
    
    /**
     * Used only to post runnables; it is created with the activity, so they run on the UI thread.
     */
    Handler updateHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
		} 
	}; 
    
	/**
	 * Builds a list dialog for a failed status: one entry per status action, then retry unless
	 * NoRetry is set, then close.
	 */
	public void GetActionDialog(Context context,final Model.StatusInfo status){  					      	 
		// For example 2 actions with retry allowed gives 4 entries: indices 0 and 1 are actions, 2
		// is retry, 3 is close.
		int DialogCount = status.ActionItems.size()+1;
		if(!status.NoRetry)DialogCount ++;
		final String ActionStrings[] = new String[DialogCount];
		for(int i =0;i<status.ActionItems.size();i++){
			ActionStrings[i] = status.ActionItems.get(i).ActionName;
		}
		// With NoRetry the array has one slot fewer, so close takes the index just after the
		// actions, and that index falls into the retry branch, which then does nothing.
		if(!status.NoRetry)ActionStrings[ActionStrings.length-2] = CListGridActivity.this.getString(R.string.retry);
		ActionStrings[ActionStrings.length-1] = CListGridActivity.this.getString(R.string.close);
		//按钮列表选择      
	     AlertDialog.Builder  builder = new AlertDialog.Builder(context); 
	     builder.setTitle(this.getString(R.string.prompt) + ":"+status.ReturnCode); 
	     builder.setIcon(R.drawable.icon32x32);
	    
	     builder.setItems(ActionStrings, new DialogInterface.OnClickListener() 
	     { 
	                public void onClick(DialogInterface dialog, int which) 
	                { 
	                	
	                	// The entry index maps straight onto status.ActionItems for the first
	                	// entries; later indices are matched against the retry and close
	                	// positions.
	                	if(which < status.ActionItems.size()){
	                		ActionHandle.GetOpenIntent(CListGridActivity.this, status.ActionItems.get(which));
	                	}else if(which == status.ActionItems.size()){
	                		if(!status.NoRetry)new Thread(loadContent).start();
	                	}else if(which == ActionStrings.length -1){
	                		//关闭
	                	}
	                } 
	   }); 
	    try{
	    	builder.create().show(); 
	    }catch (Exception e) {
	    }

	}
    @Override
    protected void onResume() {
    	super.onResume();
    	 if(this.getString(R.string.AnalyticsType).equals("1")){
    		 NdAnalytics.onStartSession(this);
    	 }else if(this.getString(R.string.AnalyticsType).equals("2")){
    		 MobileProbe.onResume(this);
    	 }
    	 // Restores the parent's combined title when returning to this screen, because another
    	 // child activity may have changed it.
    	 if(innerGroup){
				try{
					getParent().setTitle(Html.fromHtml(innerBasicTitle + "-"+OrgTitle));
				}catch (Exception e) {
				}
		 }
     }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only results for ActionHandle's request code are handled; any other request code is
    	// ignored.
    	switch (requestCode) {
			case ActionHandle.ACTIVITY_RETURNCODE: {
				switch(resultCode )
	        	{
	        	// BACK closes this screen, and BACKRELOAD closes it after passing RELOAD up to the
	        	// screen below.
	        	case ActionHandle.ActionResultType.BACK:
	        		finish();
	        		break;
	        	// Reload in place, keeping this screen open.
	        	case ActionHandle.ActionResultType.RELOAD: {
	        			ReloadAll(CListGridActivity.this);
						break;
					}
	        	case ActionHandle.ActionResultType.BACKRELOAD: {
	        		setResult(ActionHandle.ActionResultType.RELOAD);
					finish();
	        		break;
	        	}
	        	// BACKMAIN brings the existing main screen to the front; BACKMAINRELOAD clears the
	        	// activities above main and asks it to reload.
	        	case ActionHandle.ActionResultType.BACKMAIN: {
	        		Intent i = new Intent(CListGridActivity.this, main.class); 
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					this.startActivity(i);
	        		break;
	        	}
	        	case ActionHandle.ActionResultType.BACKMAINRELOAD: {
						Intent intent=new Intent(CListGridActivity.this,main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("RELOAD", true);
						this.startActivity(intent);
						break;
	        	}
				}
					break;
				}
			
			default:
				break;
		}
    }

    /*******************BottomBar********************/
    //底部工具栏
    ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
    
	 
    /**
     * Backing data for the five toolbar slots; its order defines the position numbers used by the
     * click listener.
     */
    ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Toolbar slots by position: 0 closes, 1 goes back a level, 2 runs the first server action, 3
	 * has no action, 4 opens the popup or goes home.
	 */
	private void oncreateBottomBar(){

		    gridview = (GridView)findViewById(R.id.BottomBar); 
			quickAction = new QuickAction(this);
			
	        // Five columns so each slot maps to one toolbar child index.
	        gridview.setNumColumns(5);
	        gridview.setColumnWidth(40);
			
			btnImageItem.clear();
			//0
			HashMap<String, Object> map = new HashMap<String, Object>();
			btnImageItem.add(map);
			map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
			map.put("ItemText", ("") );
			
			//1
			map = new HashMap<String, Object>();
        	btnImageItem.add(map);
        	map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
        	map.put("ItemText", ("")  );
        	
        	//2
        	map = new HashMap<String, Object>();
        	btnImageItem.add(map);
        	map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
        	map.put("ItemText", ("")  );
        	//3
        	map = new HashMap<String, Object>();
        	btnImageItem.add(map);
        	map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
        	map.put("ItemText", ("") );
        	
        	map = new HashMap<String, Object>();
        	btnImageItem.add(map);
        	map.put("ItemImage",((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
        	map.put("ItemText", ("") );
        	
        	
        	 // Binds each map's bitmap and text to the item layout's image and text views.
        	 SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem,// 数据源 
         			R.layout.bottom_griditem_img,
         			new String[]{"ItemImage","ItemText"},
         			new int[]{R.id.ItemImage,R.id.ItemText});			
        	
            gridview.setAdapter(saImageItems);
            
            // Once all five children are attached, slots 1 to 4 start hidden, and loadContent
            // reveals them as each load finishes.
            gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

				public void onChildViewAdded(View parent, View child) {
					if(gridview.getChildCount() == 5){
						gridview.getChildAt(1).setVisibility(View.GONE);
						gridview.getChildAt(2).setVisibility(View.GONE);
						gridview.getChildAt(3).setVisibility(View.GONE);
						gridview.getChildAt(4).setVisibility(View.GONE);
					}
				}

				public void onChildViewRemoved(View parent, View child) {
					
				}});
            
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            	
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Slot 0 just closes this screen.
    				if(position == 0){
    					finish();
    				}else if(position == 1){
    					// Going back loads page 1 using the BackParam the last response supplied.
    					CListGridActivity.this._ClearLB = true;
    					CurrentPage = 1;
        				ai.ActionParam = listInfo.BackParam;
        				// If the response says there is no further back level, the button hides
        				// itself right away.
        				if(!listInfo.HasBack){
        					_HasBack = false;
        					view.setVisibility(View.GONE);//back
        				}
        				loading = false;
						progressDialog = ProgressDialog.show(CListGridActivity.this, "", CListGridActivity.this.getString(R.string.loadingstring1), true);		
						new Thread(loadContent).start();
    				 }else if(position == 2){
    					 
    					// Uses the first server action of the last successful load, if there is
    					// one.
    					if(WActionItems.size() > 0){
    						
    						Model.ActionItem action = WActionItems.get(0);
    						ActionHandle.GetOpenIntent(CListGridActivity.this, action);
    					}
    				 }
    				else if(position == 3){
    				}
    				else if(position == 4){//ShowDiaglog
    					// The popup is shown only when it holds more than one entry; otherwise
    					// slot 4 acts as a home button.
    					if(quickAction.ItemCount > 1){
    						 quickAction.show(view);
    					}else{
    						Intent i = new Intent(CListGridActivity.this, main.class); 
    		        		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		        		startActivity(i);
    					}
    				}
    			}
            });
            
            
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				public void onItemClick(int pos) {
					
			    	// Positions below the server action count open that action; later positions
			    	// are the fixed entries and are dispatched by their tag.
			    	if(WActionItems.size() > pos){
			    		Model.ActionItem action = WActionItems.get(pos);
						ActionHandle.GetOpenIntent(CListGridActivity.this, action);
			    	}else{
			    		String tag = quickAction.getActionItem(pos).getTag();
				    	if(tag.equals("backhome")){
				    		Intent i = new Intent(CListGridActivity.this, main.class); 
			        		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        		startActivity(i);
				    	}else if(tag.equals("option")){
				    		openOptionsMenu();
				    	}else if(tag.equals("share")){
				    		ActionHandle.GetShareDialog(CListGridActivity.this,OrgTitle,ai);
				    	}else if(tag.equals("refresh")){
				    		ReloadAll(CListGridActivity.this);
				    	} 
			    	}
				}});

	}
}
