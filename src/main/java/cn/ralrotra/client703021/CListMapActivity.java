/*
 * Plots the entries of one list action on a Baidu map. Tapping a marker shows a title popup, and
 * tapping the same marker again runs that entry's default action. onCreate checks the action and
 * starts the map manager kept on MyApplication. It then loads the list on a background thread and
 * posts the map setup back to the main thread through mHandler. A location button switches the
 * device's location tracking on and off. The shared manager is stopped in onPause and started
 * again in onResume, and any location updates are removed before it stops.
 */
package cn.ralrotra.client703021;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Model;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.List;

public class CListMapActivity extends MapActivity {
	View mPopView = null;
	MapView mMapView = null;
	Model.ActionItem ai;
	private final Handler mHandler = new Handler();
	/**
	 * Filled by the background thread; its CItems are copied into citems only when Status.Status
	 * is true.
	 */
	Model.ListInfo listInfo=new Model.ListInfo();
	private ArrayList<Model.CItem> citems=new ArrayList<Model.CItem>();
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	private ImageView locationButton;
	private int iZoom = 0;
	OverItemT overitem = null;
	/**
	 * Index of the marker whose popup is showing, or -1; a second tap on this same index runs that
	 * entry's action.
	 */
	private int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onCreate(this);
		}
		
		MyApplication.mApp.addActivity(this);
		
		this.setContentView(R.layout.map);
		
		Intent intent = getIntent();

    	ai = (Model.ActionItem)intent.getSerializableExtra("ActionItem");
    	// Only actions whose UIControl is 10 are shown here; any other closes the screen before the
    	// map is set up.
    	if (ai == null || ai.UIControl != 10 )	{
    		this.finish();
    		return;
    	}
		
		MyApplication app = (MyApplication)this.getApplication();
        // The manager is created and initialised with mStrKey only while MyApplication has none;
        // every visit then starts it here.
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey,
                    new MyApplication.MyGeneralListener());
        }
        app.mBMapMan.start();
        
        // initMapActivity takes the started manager before the MapView is looked up and
        // configured.
        super.initMapActivity(app.mBMapMan);
        mMapView = (MapView) findViewById(R.id.bmapView);
        locationButton = (ImageView) findViewById(R.id.locationButton);
        mMapView.setBuiltInZoomControls(true); 
        mMapView.setDrawOverlayWhenZooming(true);
		
		new Thread(new Runnable(){
			public void run(){
				try	{
					// Requests page 1 of the list for this action, off the main thread.
					listInfo = Content.List(CListMapActivity.this, ai, 1, 0, false);
					if (listInfo.Status.Status)	{						
						citems=listInfo.CItems;					
						//设置默认中心
						int lngE6 = (int) (Double.parseDouble(citems.get(0).cObject.map.Longitude) * 1E6);
						int latE6 = (int) (Double.parseDouble(citems.get(0).cObject.map.Latitude) * 1E6);
						// GeoPoint takes latitude first, then longitude.
						final GeoPoint point = new GeoPoint(latE6, lngE6);
						
						mHandler.post(new Runnable() {
				    		public void run() {
				    		
								mMapView.getController().setCenter(point);
								//点
								Drawable marker = getResources().getDrawable(R.drawable.map_mark);
								// The marker gets its intrinsic size as bounds before the overlay
								// anchors it by its bottom centre.
								marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
								overitem = new OverItemT(marker, citems);
								mMapView.getOverlays().add(overitem);
								
								//气泡view
								mPopView = getLayoutInflater().inflate(R.layout.map_popview, null);
								// One popup view is shared by all markers; it is added with no
								// point and stays hidden until a marker is tapped.
								mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
										MapView.LayoutParams.WRAP_CONTENT, null, 0));
								mPopView.setVisibility(View.GONE);
								
								//记录当前缩放级别
								iZoom = mMapView.getZoomLevel();
								
								//定位自己
								mLocationOverlay = new MyLocationOverlay(CListMapActivity.this, mMapView);
								mMapView.getOverlays().add(mLocationOverlay);
								// Created here but registered only when the location button turns
								// location on; each fix pans the map to the device.
								mLocationListener = new LocationListener(){
									@Override
									public void onLocationChanged(Location location) {
										if (location != null) {
											GeoPoint lpoint = new GeoPoint(
													(int) (location.getLatitude() * 1E6),
													(int) (location.getLongitude() * 1E6));
											mMapView.getController().animateTo(lpoint);
										}
									}
								};
				    		}
						});

					}
					// Set even when the list request fails. Until the posted setup creates
					// mLocationOverlay, clicks return at once. Each later click toggles location
					// updates, the location and compass layers, and the button icon.
					locationButton.setOnClickListener(new View.OnClickListener(){
					    public void onClick(View v) {
					    	if (mLocationOverlay == null) {
					    		return;
					    	}
					    	//enable my location
					    	if (mLocationOverlay.isMyLocationEnabled() == false) {
								app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
								mLocationOverlay.enableMyLocation();
								mLocationOverlay.enableCompass();
								locationButton.setBackgroundResource(R.drawable.map_icon_location_on);
							} else {
								app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
								mLocationOverlay.disableMyLocation();
								mLocationOverlay.disableCompass();
								locationButton.setBackgroundResource(R.drawable.map_icon_location_off);
							}
					    }
	                }
	                );
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		).start();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * 继承ItemizedOverlay
	 *
	 */
	class OverItemT extends ItemizedOverlay<com.baidu.mapapi.OverlayItem> {
		/**
		 * One overlay item per list entry, in list order, so marker index i matches items.get(i).
		 */
		public List<com.baidu.mapapi.OverlayItem> mGeoList = new ArrayList<com.baidu.mapapi.OverlayItem>();
		private Drawable marker;
		 TextView title;
		
		//地点数组
		GeoPoint[] points;
		ArrayList<Model.CItem> items;

		public OverItemT(Drawable marker, ArrayList<Model.CItem> citems) {
			super(ItemizedOverlay.boundCenterBottom(marker));
			//重设地图数据
    		items = citems;
			
			this.marker = marker;
			points=new GeoPoint[citems.size()];
			for (int i = 0; i < points.length; i++) {
				points[i]=new GeoPoint((int) (Double.parseDouble(citems.get(i).cObject.map.Latitude) * 1e6),
						(int) (Double.parseDouble(citems.get(i).cObject.map.Longitude) * 1e6));
				mGeoList.add(new com.baidu.mapapi.OverlayItem(points[i], "", ""));
			}				
			// Called after mGeoList is filled, so the overlay reads its markers through size and
			// createItem.
			populate();
		}
		
		//重设地图数据
		public void updateOverlay()	{						
			populate();
		}
		

		@Override
		public void draw(Canvas canvas, MapView mapView,boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected com.baidu.mapapi.OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}
		
		@Override
		protected boolean onTap(int i) {

			// A tap on a marker other than the focused one focuses it, places the popup above it
			// and records index. Tapping the same marker again runs the first ActionItem marked
			// DefaultAction. MAP actions open MapCardActivity with the entry's map data, and other
			// types go to ActionHandle.GetOpenIntent. If there is no default action, the focus
			// stays and nothing opens.
			com.baidu.mapapi.OverlayItem item = this.getFocus();
			
			//如果焦点已设置且再次点击时执行跳转 否则只是切换焦点
			if(item != null && index == i ){

				Model.CItem cItem = items.get(index);

				if(cItem.ActionItems!=null&&cItem.ActionItems.size()>0){
				  //取默认项
	                Model.ActionItem defaultAction = null;
		            for (int i2 = 0; i2 < cItem.ActionItems.size(); i2++) {
			           if (cItem.ActionItems.get(i2).DefaultAction == true) {
				           defaultAction = cItem.ActionItems.get(i2);
					       break;
			           }
					}
			      
			      if(defaultAction != null)	{
			    	// Clearing index means the next tap on this marker shows its popup again
			    	// instead of opening the action.
			    	index = -1;  //跳转时重置焦点  
			    	  
			    	if (defaultAction.ActionType == Model.ActionType.MAP)	{
			    		Intent intent = new Intent(CListMapActivity.this, MapCardActivity.class);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    		
			    		Bundle bundle = new Bundle();
			    		bundle.putSerializable("mapitem", cItem.cObject.map);
			    		
			    		intent.putExtras(bundle);
			    		startActivity(intent);
			    	}else{
			    		ActionHandle.GetOpenIntent(CListMapActivity.this,defaultAction);
			    	}

			      }
				}

			}else{
				
				setFocus(mGeoList.get(i));
				GeoPoint mark_position = mGeoList.get(i).getPoint();
				//气泡定位   
				mMapView.updateViewLayout( mPopView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, 
						mark_position,
						Gravity.CENTER_HORIZONTAL ) );    
					
				mPopView.setVisibility(View.VISIBLE);       

				title = (TextView) mPopView.findViewById(R.id.title);

				title.setText(items.get(i).cObject.map.Title);
				index = i ;
			}				
				
				
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {

	        // Every tap on the map hides the popup before the superclass handles the tap.
	        mPopView.setVisibility(View.GONE);
			return super.onTap(pt, mapView);
		}
	}

	@Override
	protected void onPause() {
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this);
		}
		else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onPause(this);
		}
		
		MyApplication app = (MyApplication)this.getApplication();
    	// Location updates are removed first, while the manager is still running, so no listener
    	// stays registered during the pause.
    	if (mLocationOverlay != null && mLocationOverlay.isMyLocationEnabled()) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
		}
        if (app.mBMapMan != null) {
            app.mBMapMan.stop();
        }
        super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStartSession(this);
		}
		else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onResume(this);
		}
		
		//需要重新启用定位管理器
		MyApplication app = (MyApplication)this.getApplication();
        // Restarts the shared manager that onPause stopped.
        app.mBMapMan.start();
        super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(getString(R.string.AnalyticsType).equals("2"))
		{
			super.onDestroy();
		}
	}

}
