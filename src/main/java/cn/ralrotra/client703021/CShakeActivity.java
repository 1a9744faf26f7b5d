/*
 * Shake-to-discover screen: a shake, or a tap on the last bottom-bar cell, plays a sound and loads
 * one item for the ActionItem passed in the intent, then shows its picture, name and price. The
 * first trigger swaps the animated intro layout for the item layout through changeview, and later
 * triggers animate the item panel and reload. getGoodsInfo runs the request on a worker thread,
 * stores the result in item and posts updateView to the main-thread handler, or shows an error
 * dialog through WrongDialog. The loading flag ties these steps together so shakes that arrive
 * mid-load are ignored.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Content;
import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.ShakeListener;
import cn.ralrotra.client703021.api.SoundManager;
import cn.ralrotra.client703021.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CShakeActivity extends Activity{
	private GridView gridview;
	private ImageView shanke_button; 
	private RelativeLayout shakelayout1,shakelayout2;
	
	private ImageView light,goodspic,shake_anim;
	private TextView goodsname,goodsprice;
	/**
	 * Played on goodsinfo each time a later trigger reloads while the item layout is already
	 * showing.
	 */
	private Animation animation_change;
	
	/**
	 * Created on the main thread, so runnables posted to it from loader threads run on the UI
	 * thread.
	 */
	private Handler handler=new Handler();
	private ShakeListener mShakeListener = null;
	private RelativeLayout goodsinfo;
	private SoundManager mSoundManager;
	
	/**
	 * Request descriptor handed to Content.List; it comes from the launching intent, so a missing
	 * extra leaves it null.
	 */
	private Model.ActionItem actionItem;
	/**
	 * First item of the last successful load; updateView reads it, and so does the shanke_button
	 * listener when clicked.
	 */
	private Model.CItem item;
	/**
	 * Pixel size of 160dp, used both in the request and as the width and height of the picture
	 * URL.
	 */
	private int imagewidth;
	private Model.ListInfo listinfo;
	
	/**
	 * Frame animation on the intro layout; it runs from onCreate until the first load hides that
	 * layout.
	 */
	private AnimationDrawable animation_cg;
	
	/**
	 * Set by the loader thread and cleared by updateView on success or by the loader on failure, so
	 * shakes are ignored while a load runs.
	 */
	private boolean loading=false;
	
	/**
	 * One map per bottom-bar cell, keyed to match the adapter's from-array.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//统计接口声明
		   if(this.getString(R.string.AnalyticsType).equals("2")){
			   MobileProbe.onCreate(this);
		   }
		//保存所有Activity
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.shake); 
		actionItem=(Model.ActionItem)getIntent().getSerializableExtra("ActionItem");
		
		//activity初始化
		shakelayout1=(RelativeLayout)this.findViewById(R.id.shakelayout1);
		shakelayout2=(RelativeLayout)this.findViewById(R.id.shakelayout2);
		
		goodsinfo=(RelativeLayout)this.findViewById(R.id.goodsinfo);
		light=(ImageView)this.findViewById(R.id.light);
		shake_anim=(ImageView)this.findViewById(R.id.shake_anim);
		
		goodspic=(ImageView)this.findViewById(R.id.goodspic);
		goodsname=(TextView)this.findViewById(R.id.goodsname);
		goodsprice=(TextView)this.findViewById(R.id.goodsprice);
		shanke_button=(ImageView)this.findViewById(R.id.shanke_button);
		gridview=(GridView)this.findViewById(R.id.BottomBar);
		
		// The shake_anim background must be an AnimationDrawable or this cast throws.
		animation_cg=(AnimationDrawable)shake_anim.getBackground();  
		animation_change=AnimationUtils.loadAnimation(this, R.anim.shake_move);
		
		//读入资源
		imagewidth=Func.dip2px(this, 160);
		
		mSoundManager=new SoundManager();
		mSoundManager.initSounds(this);
		mSoundManager.addSound(1, R.raw.shake);
		
		// Registered here but only started in onResume, so shakes are detected only while the
		// screen is in front.
		mShakeListener= new ShakeListener(this);
		mShakeListener.setOnShakeListener(new Shake());

		animation_cg.start();
		
		//底部导航条
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
        
		// Five cells: back at 0, shake at 4, and three image-less placeholders between them that
		// the hierarchy listener hides.
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		btnImageItem.add(map1);
		map1.put("ItemImage", null);
		map1.put("ItemText", "");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", null);
		map2.put("ItemText", "");
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", null);
		map3.put("ItemText", "");
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.shake_icon)).getBitmap());
		map4.put("ItemText", "");
        
        SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem,R.layout.bottom_griditem_img, new String[] { "ItemImage","ItemText"}, new int[] { R.id.ItemImage,R.id.ItemText});
        gridview.setAdapter(saImageItems);
        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				// Waits for the fifth child so every placeholder cell exists before cells 1 to 3
				// are hidden; earlier calls see fewer children and do nothing.
				if(gridview.getChildCount()==5){
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
				}
			}
		});
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions 0 and 4 react; the hidden cells 1 to 3 are never acted on.
				if(position==0){
					finish();
				}
				if(position==4){
					// Same branch as a physical shake, except the loading guard is not checked, so
					// a tap can start a second load while one is running.
					if(shakelayout2.getVisibility()==View.GONE){
						changeview();
					}else{
						goodsinfo.startAnimation(animation_change);
						getGoodsInfo();
					}
					// The light stays hidden until updateView shows it again for the new item.
					light.setVisibility(View.INVISIBLE);
					mSoundManager.playSound(1);
				}
			}
		});
    }
	
	 @Override
	protected void onStop() {
		 super.onStop();
		 // Pairs with start in onResume; onDestroy stops it again.
		 mShakeListener.stop();
	}
	
	 @Override
	protected void onPause() {
		 super.onPause();
		 // Analytics type 1 and 2 select different SDK session calls; any other value calls
		 // neither.
		 if(this.getString(R.string.AnalyticsType).equals("1")){
			 NdAnalytics.onStopSession(this);
		 }else if(this.getString(R.string.AnalyticsType).equals("2")){
			 MobileProbe.onPause(this);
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
		 mShakeListener.start();
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mShakeListener.stop();
	}
	
	public void changeview(){
		// Acts only on the first trigger: once layout2 is visible this does nothing, and callers
		// take the reload path instead.
		if(shakelayout2.getVisibility()==View.GONE){
			shakelayout2.setVisibility(View.VISIBLE);
			shakelayout1.setVisibility(View.GONE);
			animation_cg.stop();
			getGoodsInfo();
		}
	}
	
	public void getGoodsInfo(){
		// Network work runs off the main thread; results return through handler because views may
		// only be touched on the UI thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					loading=true;
					listinfo= Content.List(CShakeActivity.this,actionItem,0,imagewidth,false);
					// A false status, or an empty CItems list where get(0) throws and lands in the
					// catch, clears loading and shows the error dialog; on success loading stays
					// set until updateView clears it.
					if(listinfo.Status.Status){
						item=listinfo.CItems.get(0);
						handler.post(updateView);
					}else{
						loading=false;
						WrongDialog();
					}
					
				}catch (Exception e) {
					e.printStackTrace();
					loading=false;
					WrongDialog();
				} 
			}
		}).start(); 
	}
	
	private Runnable updateView=new Runnable(){
		@Override
		public void run() {
			if(item!=null){
				// A grayscale copy of the app icon replaces the previous item's picture before
				// Func.setViewImage is given the new URL.
				goodspic.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon))));
				Func.setViewImage(CShakeActivity.this,goodspic,Utility.GetImageShowURL(CShakeActivity.this,item.cObject.taobao.Picture,imagewidth,imagewidth));
		
				goodsname.setText(item.cObject.taobao.Name);
				// The price gets a ￥ prefix, so 9.9 is shown as ￥9.9.
				goodsprice.setText("￥"+item.cObject.taobao.PromotionPrice);
				light.setVisibility(View.VISIBLE);
				//点击链接响应
				shanke_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the field item at click time, so it opens the first action of the
						// most recent load.
						ActionHandle.GetOpenIntent(CShakeActivity.this, item.ActionItems.get(0));
					}
				});
				// Clearing loading only here, after the views are filled, keeps shakes blocked
				// until the new item is on screen.
				loading=false;
			}
			
		}
	};
	//晃动时间处理
	class Shake implements ShakeListener.OnShakeListener{
		@Override
		public void onShake(){
			// Same steps as the bottom-bar shake cell, but guarded by loading so a burst of shake
			// events starts only one load.
			if(!loading){
				if(shakelayout2.getVisibility()==View.GONE){
					changeview();
				}else{
					goodsinfo.startAnimation(animation_change);
					getGoodsInfo();
				}
				light.setVisibility(View.INVISIBLE);
				mSoundManager.playSound(1);
			}
		}
	}
	

	//报错消息（在主线程显示）
	public void WrongDialog(){
		// Called from the loader thread, so the dialog is built on the UI thread via handler; the
		// close button only dismisses it.
		handler.post(new Runnable(){
			@Override
			public void run() {
				new AlertDialog.Builder(CShakeActivity.this)
				.setIcon(R.drawable.icon32x32)
				.setTitle(R.string.prompt)
				.setMessage(R.string.messagestring8)
				.setNegativeButton(R.string.close, 
				        new android.content.DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        }
				     }).show();
			}
		});
	}

}
