/*
 * Shows a detail card for one Model.MapListItem passed in the intent extra "mapitem": picture,
 * title, address, vehicle and telephone, plus a bottom grid with a back button. onCreate reads the
 * item, finishes at once if it is null, and looks up the views. init then posts a runnable that
 * fills them. Tapping the phone row opens the dialer with the number. onResume and onPause forward
 * to the analytics SDK chosen by AnalyticsType.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地图信息显示类
 * @category   public MapCardActivity
 */
public class MapCardActivity extends Activity  {
	private RelativeLayout layout_phone;
	private ImageView picture;
	private TextView vehicle;
	private TextView address;
	private TextView phone;
	/**
	 * Set once in onCreate from the intent and read later by the runnable that init posts.
	 */
	private Model.MapListItem item=null;
	private TextView title;
	private GridView gridview;
	/**
	 * Main-thread handler; init posts to it so the views are filled after onCreate returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Backing list for the bottom grid's adapter; cleared before filling so it holds only the back
	 * button.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		if(getString(R.string.AnalyticsType).equals("2"))
		{
		MyApplication.mApp.addActivity(this);
		}
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.map_info);
		item=(Model.MapListItem)this.getIntent().getExtras().getSerializable("mapitem");
		// A null item ends the activity before any view is looked up or filled.
		if(item==null)
		{
			finish();
			return;
		}
		
		picture=(ImageView)findViewById(R.id.picture);
		title=(TextView)findViewById(R.id.title);
		vehicle=(TextView)findViewById(R.id.vehicleText);
		address=(TextView)findViewById(R.id.addressText);
		phone=(TextView)findViewById(R.id.phonetemptext);
		layout_phone=(RelativeLayout )findViewById(R.id.layout_phone);
		gridview = (GridView) findViewById(R.id.BottomBar);
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStartSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onPause(this);
		}		
	}
	
	private  void init()
	{
		// Called from onCreate before layout, so the limits are the screen width and the picture's
		// height from the layout, both in pixels.
		final int limitwidth = getResources().getDisplayMetrics().widthPixels;
		final int limitheight = picture.getLayoutParams().height;

		mHandler.post(new Runnable(){		
			@Override
			public void run() {
				// A grayscale copy of the app icon shows first. setViewImage is then given the
				// address built by Utility.GetImageShowURL from item.Picture and the two limits.
				picture.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon))));
				Func.setViewImage(MapCardActivity.this, picture, Utility.GetImageShowURL(MapCardActivity.this,item.Picture, limitwidth, limitheight));
				title.setText(item.Title);

				address.setText(item.Address);
				vehicle.setText(item.Vehicle);
				phone.setText(item.Telephone);
				layout_phone.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The number goes into a tel: URI for ACTION_DIAL, which opens the dialer
						// without placing the call.
						Uri uri  = Uri.parse("tel:"+item.Telephone);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
					}			
				});
			
				// Five columns of 40 px, though the adapter gets only the single back-button item.
				gridview.setNumColumns(5);
				gridview.setColumnWidth(40);
				
				//配置gridview的数据等信息
		        btnImageItem.clear(); 
		        HashMap<String, Object> map;    
	                map = new HashMap<String, Object>();  
	                map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());  
	                // Empty text, so the cell shows only the back icon.
	                map.put("ItemText", ""); 
	                btnImageItem.add(map); 
		        
		        
				SimpleAdapter saImageItems = new SimpleAdapter(MapCardActivity.this, 
						btnImageItem,
						R.layout.bottom_griditem_img,
						new String[] {"ItemImage", "ItemText"},
						new int[] {R.id.ItemImage, R.id.ItemText});
				gridview.setAdapter(saImageItems);
				
				gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

					@Override
					public void onChildViewAdded(View parent, View child) {
						// Runs on each child added; once the grid has five children, children 1 to
						// 4 are hidden and only the first cell stays visible.
						if(gridview.getChildCount() == 5 )//默认5个子控件
						{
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
				
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Only position 0, the back button, acts: it closes this card.
						switch(position)
						{
						case 0:
							MapCardActivity.this.finish();
							break;
						}						
					}
				});				
	        	       
			}

			});
	}

}
