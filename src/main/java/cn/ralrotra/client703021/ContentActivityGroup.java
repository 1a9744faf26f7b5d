/*
 * Shows a tab bar of action items and embeds the chosen item's activity inside a container view.
 * onCreate reads the ZIDInfo passed in the launching intent and gives the top GridView one column
 * per action item. It then picks the first item flagged DefaultAction, or item 0, and shows it.
 * SwitchActivity either launches the item's intent as a separate activity or runs it through the
 * LocalActivityManager and places its window in the container. The shared DefaultIndex field tells
 * the adapter which tab to draw as pressed. Lifecycle methods report to one of two analytics SDKs,
 * chosen by the AnalyticsType string resource.
 */
package cn.ralrotra.client703021;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Model;
import cn.ralrotra.client703021.api.URLParam;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;

public class ContentActivityGroup extends ActivityGroup {

	public LinearLayout container;
	int CurrentTabIndex=0;
	int ZID=0;
	TextView title;
	private GridView gvTopBar;
	private ImageTextAdapter topImgAdapter;
	int itemwidth=60;
	Model.ZIDInfo item=new Model.ZIDInfo();
	/**
	 * Index of the tab whose activity is in the container. SwitchActivity writes it and getView
	 * reads it to choose the pressed or unpressed colour.
	 */
	int DefaultIndex=0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
		{
			MobileProbe.onCreate(this);
		}
		MyApplication.mApp.addActivity(this);
		//判断是否登录
		if(URLParam.LoginStr.equals("")){
			// The saved login string is restored only when none is held in memory yet.
			URLParam.LoginStr=this.getSharedPreferences("login",MODE_PRIVATE).getString("loginstr","");
		}
		// The intent must carry a "zidinfo" extra. Its ActionItems list is used as a divisor
		// below, so an empty list throws ArithmeticException.
		item=(Model.ZIDInfo)getIntent().getSerializableExtra("zidinfo");
		setContentView(R.layout.contenttab);
		gvTopBar = (GridView)findViewById(R.id.TopBar);
		gvTopBar.setNumColumns(item.ActionItems.size());
		gvTopBar.setGravity(android.view.Gravity.CENTER);
		//根据actionitem的数量来设置宽 最少60
		itemwidth=this.getWindowManager().getDefaultDisplay().getWidth()/item.ActionItems.size();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int ww=metrics.widthPixels-40;
		// The final width depends only on the screen width: up to 320 px gives 60, up to 480 px
		// gives (width-40)/4 (480 gives 110), and anything wider gives 120.
		if(metrics.widthPixels<=320){
			itemwidth=60;
		}else if(metrics.widthPixels<=480){
			itemwidth=ww/4;
		}else{
			itemwidth=120;
		}
		
		if(itemwidth<60){
			itemwidth=60;
		}
		gvTopBar.setColumnWidth(itemwidth);
		container = (LinearLayout) findViewById(R.id.Container);
		//看一下是否存在defaultaction,如果没找到,取第一个为默认
		DefaultIndex=0;
		// Only the first item with DefaultAction set is used. If none is flagged, DefaultIndex
		// stays 0.
		for(int i=0;i<item.ActionItems.size();i++){
			if(item.ActionItems.get(i).DefaultAction==true){
				DefaultIndex=i;
				break;
			}
		}
		// The adapter gets the same ActionItems list, so each cell position matches the index
		// passed to SwitchActivity.
		topImgAdapter=new ImageTextAdapter(ContentActivityGroup.this,item.ActionItems,itemwidth,55,0);
		gvTopBar.setAdapter(topImgAdapter);
		SwitchActivity(DefaultIndex);	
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
	 * Opens the action item at index. An embedded item is started under the id
	 * "subActivity"+index, so each tab has its own entry in the LocalActivityManager.
	 */
	void SwitchActivity(int index){
        Intent i = ActionHandle.GetIntent(ContentActivityGroup.this,item.ActionItems.get(index), "");
        // The OutIntent extra marks an intent that is opened as its own activity outside the
        // container. In that case DefaultIndex and the tab highlight stay as they are.
        if(i.getIntExtra("OutIntent", 0)==ActionHandle.IS_OUT_INTENT){
        	startActivity(i);//非内嵌
        }else{
        	DefaultIndex=index;
        	// The container is emptied first so that only one embedded window is shown at a time.
        	container.removeAllViews();
        	i.putExtra("innerGroup", true); //用来二次判断是否为同组
        	i.putExtra("innerBasicTitle", item.ZName);
        	Window window = getLocalActivityManager().startActivity("subActivity" + index, i);
        	container.addView(window.getDecorView(),LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        	// Redraws the cells so that getView moves the pressed colour to the new DefaultIndex.
        	topImgAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * Builds one tab cell per action item: an icon, the item's name, a background that marks the
	 * current tab, and a click listener that calls SwitchActivity with the cell's position.
	 */
	class ImageTextAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ImageTextAdapter(Context context,ArrayList<Model.ActionItem> ActionItems,int itemwidth, int imgheight,int lineheight) {

			mContext = context;
			this.ActionItems = ActionItems;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		

		
		public int getCount() {
			return ActionItems.size();
		}

		/**
		 * Returns the position itself, not the ActionItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		private class Holder {
			ImageView tabicon;
			TextView tabtext;
		}
		ArrayList<Model.ActionItem> ActionItems;
		
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;
			Holder holder = null;
			if (convertView == null) 
			{
				holder = new Holder();
				view = mInflater.inflate(R.layout.tabitem, null);
				holder.tabicon = (ImageView) view.findViewById(R.id.tabicon);
				holder.tabtext = (TextView) view.findViewById(R.id.tabtext);
				// The holder is kept as the view's tag, so a recycled view skips the findViewById
				// lookups.
				view.setTag(holder);
			} 
			else 
			{
				view = convertView;
				holder = (Holder) convertView.getTag();
			}
			// Looks for a drawable named toolbar_<ActionID>; ActionID 3 gives toolbar_3.
			// getIdentifier returns 0 when there is no such resource, so toolbar_0 is used
			// instead.
			int iconId=ContentActivityGroup.this.getResources().getIdentifier("toolbar_"+item.ActionItems.get(position).ActionID, "drawable",ContentActivityGroup.this.getPackageName());
			if(iconId==0){
				iconId=R.drawable.toolbar_0;
			}
			holder.tabicon.setImageResource(iconId);
			// The resource icon is set first. When IMG is non-empty, that image is then applied to
			// the same view through Func.setViewImage.
			if(!ActionItems.get(position).IMG.equals("")){
				Func.setViewImage(mContext, holder.tabicon,ActionItems.get(position).IMG);
			}
			holder.tabtext.setText(ActionItems.get(position).ActionName);
			if(ContentActivityGroup.this.DefaultIndex==position){
				view.setBackgroundColor(view.getResources().getColor(R.color.navitempressColor));
			}else{
				view.setBackgroundColor(view.getResources().getColor(R.color.navitemunpressColor));
			}
			// A new listener is attached on every bind, so a recycled view always switches to the
			// position it now shows.
			view.setClickable(true);
			// 绑定一个按键监听
			view.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					SwitchActivity(position);
				}
			});

			return view;
		}
	}
		
}
