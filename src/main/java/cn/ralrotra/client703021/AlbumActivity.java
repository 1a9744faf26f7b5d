/*
 * Shows a swipeable gallery of pictures whose paths arrive in the "piclist" string-array extra.
 * Above the gallery is a "current/total" counter, and below it a bottom bar whose visible cell
 * closes the screen. onCreate binds the views and then calls init, which posts all adapter and
 * listener setup to the main-thread handler. The gallery adapter turns each path into a 320 dp
 * image URL. The selection listener keeps the counter matched to the gallery position.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Utility;
import cn.ralrotra.client703021.component.MyGallery;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivity extends Activity {
	private Handler mHandler = new Handler();
	/**
	 * Rows for the bottom bar's SimpleAdapter: each map holds an "ItemImage" bitmap and an
	 * "ItemText" label, and init clears it before adding the single back-button row.
	 */
	private ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	private bigGalleryAdapter bigadapter;
	private GridView gridview;
	private MyGallery bigpic;
	private TextView numtext;
	/**
	 * Read with no null check, so init needs the "piclist" extra to be present.
	 */
	private String[] picturelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album);
		
		picturelist = getIntent().getStringArrayExtra("piclist");
		
		gridview = (GridView) findViewById(R.id.BottomBar);
		bigpic = (MyGallery) findViewById(R.id.bigpic);
		numtext = (TextView) findViewById(R.id.number);
		
		init();
	}
	
	@Override
	protected void onPause() {
		// The AnalyticsType resource "1" selects NdAnalytics and "2" selects MobileProbe; any
		// other value records nothing, and onResume starts the matching session.
		super.onPause();
		//在此记录应用关闭事件，请在应用退出时（如onPause或onStop等）调用本方法。
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStopSession(this);
		}
		else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))
		{
			NdAnalytics.onStartSession(this);
		}
		else if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onResume(this);
		}
	}

	public void init() {
		
		// Posting defers the setup to the main-thread queue, so it runs after onCreate has
		// returned.
		mHandler.post(new Runnable() {
			public void run() {
				// The counter starts at the first picture: with three paths it reads "1/3".
				numtext.setText("1/" + picturelist.length);
				//生成底栏
				gridview.setNumColumns(5);
				gridview.setColumnWidth(40);
				
				btnImageItem.clear();
				HashMap<String, Object> map = new HashMap<String, Object>();
				btnImageItem.add(map);
							
				map.put("ItemImage", ((BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
				map.put("ItemText", "");
				
				SimpleAdapter saImageItems = new SimpleAdapter(AlbumActivity.this, btnImageItem,
							R.layout.bottom_griditem_img, new String[] { "ItemImage", "ItemText" },
							new int[] { R.id.ItemImage, R.id.ItemText });
				gridview.setAdapter(saImageItems);
				
				gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

					@Override
					public void onChildViewAdded(View parent, View child) {
						// Once the grid holds five child views, children 1 to 4 are hidden, so
						// only the first cell, the back button, stays visible.
						if(gridview.getChildCount()==5){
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
				
				//底栏点击事件，在这里加点击后要执行的语句
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Position 0 is the back button and closes the activity; other positions
						// do nothing.
						if (position == 0)	{
							finish();
						}
					}
				});

				bigadapter = new bigGalleryAdapter(AlbumActivity.this, picturelist);
				bigpic.setAdapter(bigadapter);
				
				bigpic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Gallery positions are zero-based, so position 2 of 3 shows "3/3".
						numtext.setText((position+1)+"/"+picturelist.length);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
			}
		});
	}
	
	/**
	 * Gives the gallery one view per path, and each view's tag caches its ImageView for reuse.
	 */
	public class bigGalleryAdapter extends BaseAdapter {
		private Context context;
		private String[] picturelist;
		private LayoutInflater mInflater;
		private ImageView image;

		public bigGalleryAdapter(Context c, String[] pictures) {
			this.context = c;
			this.picturelist = pictures;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return picturelist.length;
		}

		public Object getItem(int position) {
			return picturelist;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView; String picture = picturelist[position];
			// An empty path returns the recycled view unchanged, or an empty item when nothing is
			// recycled.
			if(!picture.equals("")){
				// A recycled view with no tag, such as one inflated by the empty-path branch
				// below, is inflated again so that it gets its ImageView tag.
				if (itemView == null|| itemView.getTag() == null){
					itemView = mInflater.inflate(R.layout.albumitem_b, null);
					image = (ImageView) itemView.findViewById(R.id.albumpic_b);
					itemView.setTag(image);
				} else {
					image = (ImageView) itemView.getTag(); 
				}
				
				int size = Func.dip2px(this.context, 320);
				// A grayscale copy of the app icon is shown first; then the view and the URL built
				// from the path and the square pixel size go to Func.setViewImage.
				image.setImageBitmap(Func.toGrayscale(Func.drawableToBitmap(this.context.getResources().getDrawable(R.drawable.icon))));
				Func.setViewImage(context,
						image,
						Utility.GetImageShowURL(context, picture, size, size));
			} else if (itemView == null) {
				itemView = mInflater.inflate(R.layout.albumitem_b, null);
			}
			return itemView;
		}
	}

}
