/*
 * Lets the user browse the device file system as a list and returns a chosen file path to the
 * caller. onCreate builds a five-button bottom bar and lists the root directory. fill replaces the
 * items list and the ListView adapter for a given directory. Each row's click listener, set in
 * ItemAdapter.bindView, either climbs to the parent (row 0), opens a directory, or asks for
 * confirmation and then finishes with RESULT_OK and the path. The items field is shared: fill
 * writes it, and the row listeners read it when tapped.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FileListActivity extends Activity implements ListView.OnItemClickListener {
	ListView listView;
	TextView commentText;
	TextView titleText;
	GridView gridview;
	/**
	 * Paths of the rows now listed. Index 0 is the directory being shown, and each fill call
	 * replaces the whole list.
	 */
	private ArrayList<String> items = null;
    /**
     * Data for the bottom bar: one map per button, with the keys ItemImage and ItemText matching
     * the from-array passed to SimpleAdapter.
     */
    ArrayList<HashMap<String, Object>> btnImageItem=new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onCreate(this);	
		}	
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.catalog);
        listView=(ListView)this.findViewById(R.id.catalist);
        titleText=(TextView)this.findViewById(R.id.catatitle);
        commentText=(TextView)this.findViewById(R.id.catacomment);
        commentText.setVisibility(TextView.VISIBLE);
        gridview=(GridView)this.findViewById(R.id.BottomBar);
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);
        btnImageItem.clear();
        // The five buttons are added in a fixed order, and the item-click handler below switches
        // on these positions 0 to 4.
        HashMap<String, Object> map = new HashMap<String, Object>();
        btnImageItem.add(map);
        // The cast requires each of these drawables to be a BitmapDrawable; any other drawable
        // type throws ClassCastException here.
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
        map.put("ItemText", "");
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
        map.put("ItemText", "");
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_save)).getBitmap());
        map.put("ItemText", "");
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
        map.put("ItemText", "");
        map = new HashMap<String, Object>();
        btnImageItem.add(map);
        map.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_home)).getBitmap());
        map.put("ItemText", "");
        
        SimpleAdapter simpleAdapter=new SimpleAdapter(this,
        			btnImageItem,
        			R.layout.bottom_griditem_img,
                new String[] {"ItemImage","ItemText"}, 
                new int[] {R.id.ItemImage,R.id.ItemText});
        gridview.setAdapter(simpleAdapter);
        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
        	public void onChildViewAdded(View parent, View child) {
        		// The check runs as each cell is added. When the fifth one appears, cells 1 and 3
        		// are hidden, leaving positions 0, 2 and 4 visible.
        		if(gridview.getChildCount()==5){
        			gridview.getChildAt(1).setVisibility(View.GONE);
        			gridview.getChildAt(3).setVisibility(View.GONE);
        		}
        	}

        	public void onChildViewRemoved(View parent, View child) {
        	}

        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 closes the browser without setting a result.
                if(position==0){
                	FileListActivity.this.finish();
                }else if(position==1){
                	//后退
                }else if(position==2){
                	try{
                	// Position 2 jumps to /sdcard. listFiles returns null when the directory
                	// cannot be read, and fill catches the exception that follows.
                	fill("/sdcard",(new File("/sdcard")).listFiles());
                	}catch(Exception err){
    					Toast.makeText(FileListActivity.this,err.getMessage(),Toast.LENGTH_LONG).show();
    				}
                }else if(position==3){
                	//前进
                	
                }else if(position==4){
                	//返回首页
                	Intent i = new Intent(FileListActivity.this, main.class);
                	// REORDER_TO_FRONT brings an existing main activity forward instead of adding
                	// a new one. This activity is not finished and stays in the stack.
                	i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	startActivity(i);	
                }
            }
        });
		
		// Browsing starts at the root of the file system.
		fill("/", (new File("/")).listFiles());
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
	/**
	 * Row 0 is always the current path and serves as the "up" entry. Rows 1 onward are its
	 * children. A null children array throws inside the loop, and that is caught here as a toast;
	 * the list then shows the path's row alone, so the adapter and items stay the same list.
	 */
	private void fill(String path, File[] children) {
		try{
            commentText.setText(path);
            items= new ArrayList<String>();
            items.add(path);
            for (File file : children) {
                items.add(file.getPath());
            }
            listView.setAdapter(new ItemAdapter(this, items));
        }
        catch (Exception e) {
            listView.setAdapter(new ItemAdapter(this, items));
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * Rows handle taps through their own OnClickListener set in bindView, so this method has
	 * nothing to do.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	}
	
	/**
	 * Shows the path strings of one directory. Row 0 is drawn as the up entry, and every other row
	 * gets a folder or file icon, with a date and size line for files.
	 */
	class ItemAdapter extends BaseAdapter {
		private int mResource;
		private ArrayList<String> mData;
		private LayoutInflater mInflater;
		int zid=0;
		ItemAdapter(Context context, ArrayList<String> data) {
			mData = data;
			mResource = R.layout.listitem;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return createViewFromResource(position, convertView, parent, mResource);
		}
		
		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) 
		{
			View v;
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false);
			} else {
				v = convertView;
			}
			
			bindView(position, v);
			return v;
		}
		private void bindView(final int position, View v) 
		{
			// A null path returns before any binding, so a recycled view keeps its earlier content
			// and listeners.
			String str = mData.get(position);
			if (str == null) 
			{
				return;
			}
			// Odd rows use listcolor1 and even rows listcolor2, so row 0, the up entry, is
			// listcolor2.
			if (position%2==1) 
			{
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
			} 
			else 
			{
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
			}
			// Shows the pressed colour on ACTION_DOWN and restores the row's alternating colour on
			// any later event except MOVE, such as UP or CANCEL. Returning false passes the touch
			// on, so the click listener still fires.
			v.setOnTouchListener(new View.OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
					} 
					else if (event.getAction() != MotionEvent.ACTION_MOVE) 
					{
							// 设置颜色交替

							if (position%2==1) 
							{
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
							} 
							else 
							{
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
							}
						
					}
					return false;// 因为自己c加的会影响原来的功能
				}
			});
			
			View.OnClickListener clickListener =new View.OnClickListener() {
    				public void onClick(View v) {
    				// 绑定按键
    					if(items.size()>position){
    						if(position==0){
    							// 返回上级目录
    							File file = new File(items.get(position));
                                // At the root getParent is null, so tapping the up entry there
                                // does nothing. Otherwise /sdcard/Music, for example, lists
                                // /sdcard.
                                if (file.getParent() != null)
                                    fill(file.getParent(), file.getParentFile().listFiles());
                            } else {
                                File file = new File(items.get(position));
                                // A directory is opened by its absolute path. A regular file opens
                                // the confirmation dialog instead.
                                if (file.isDirectory())
                                    fill(file.getAbsolutePath(), file.listFiles());
                                else {
                                    // 返回结果
                                	final String chosenPath=items.get(position);
                                	new AlertDialog.Builder(v.getContext()).setIcon(R.drawable.icon32x32)
                    				.setTitle(R.string.prompt).setMessage(R.string.warnstring4)
                					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
    										public void onClick(DialogInterface dialog,int whichButton) {
    											// The chosen path travels as the result intent's
    											// action string, so the caller reads it with
    											// getAction().
    											setResult(RESULT_OK,new Intent().setAction(chosenPath));
    		                            		
    											FileListActivity.this.finish();
    										}
    								   }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
    										  // Cancel only dismisses the dialog, and the list
    										  // stays on the same directory.
    										  public void onClick(DialogInterface dialog,int whichButton) {
    										  }
    								   }).show();
                                }
                            }
    					}
    				}
    			};
    			
    			if(str!=null){
    				// Rows after 0 show the file's name with a folder or file icon. Row 0 shows
    				// the up icon and the prev label instead of its path.
    				if(position>0){
	    				File file=new File(items.get(position));
	    				if (file.isDirectory()){
	    					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.icon_dir));
	    					// The summary line is hidden for directories because a recycled row
	    					// may still show a file's date and size.
	    					v.findViewById(R.id.summary).setVisibility(View.GONE);
	    				}else{
	    					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.icon_file));	
	    					TextView summaryView=(TextView)v.findViewById(R.id.summary);
	    					Date myDate=new Date(file.lastModified());
	    					Calendar mycal=Calendar.getInstance();
	    					mycal.setTime(myDate);
	    					// Formats the last-modified time as year-month-day hour:minute.
	    					// Calendar months start at 0, hence the +1, so January prints 01.
	    					String summaryText=String.format("%1$4d-%2$02d-%3$02d %4$02d:%5$02d",
	    							mycal.get(Calendar.YEAR),
	    							mycal.get(Calendar.MONTH)+1,
	    							mycal.get(Calendar.DAY_OF_MONTH),
	    							mycal.get(Calendar.HOUR_OF_DAY),
	    							mycal.get(Calendar.MINUTE));
	    					String sizestr="";
	    					long size=file.length();
	    					// Whole bytes are shown below 1024, whole kilobytes below 1048576, and
	    					// whole megabytes above that, all rounded down. For example, 1536
	    					// bytes shows 1KB and 5,000,000 bytes shows 4MB.
	    					if(size<1024){
	    						sizestr=String.format("%d字节",size);
	    					}else if(size>=1024&&size<1048576){
	    						size=size/1024;
	    						sizestr=String.format("%dKB",size);
	    					}else if(size>=1048576){
	    						sizestr=String.format("%dMB",size/1024/1024);
	    					}
	    					summaryText=summaryText+"    "+sizestr;
	    					
	    					summaryView.setText(summaryText);
	    					summaryView.setVisibility(View.VISIBLE);
	    				}
	    				((TextView)v.findViewById(R.id.title)).setText(file.getName());
    				}else{
    					((ImageView)v.findViewById(R.id.listicon)).setImageDrawable(v.getResources().getDrawable(R.drawable.icon_dirback));
    					((TextView)v.findViewById(R.id.title)).setText(R.string.prev);
    					v.findViewById(R.id.summary).setVisibility(View.GONE);
    				}
    				// These settings are applied on every bind, so a recycled row always has a
    				// visible two-line title and the actionitems part of the listitem layout
    				// hidden.
    				v.findViewById(R.id.title).setVisibility(View.VISIBLE);
					((TextView)v.findViewById(R.id.title)).setMinLines(2);
    				v.findViewById(R.id.actionitems).setVisibility(View.GONE);
    				
					// The listener is set on each bind, so a recycled row acts on the position it
					// now shows.
					v.setOnClickListener(clickListener);
    			}
    			
		}
	}
}
