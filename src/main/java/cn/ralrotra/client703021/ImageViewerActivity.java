/*
 * Shows a full-size image, named by the "SourceID" extra, inside a WebView with built-in zoom. It
 * loads generated HTML whose img tag points at the image service, and the body font size comes
 * from the "txtSize" value in the "htmlshow" preferences. A five-cell bottom grid offers close,
 * save and go home, while cells 1 and 3 are hidden and do nothing. Saving downloads the original
 * image through WebIF.DownloadImageToFile into a file named by the MD5 hex of the image address.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.URLParam;
import cn.ralrotra.client703021.api.WebIF;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewerActivity extends Activity {
	private int id = 0;
	private Bitmap bitmapOrg;
	private String imgUrl;
	private float scaleWidth = 1f;
	private float scaleHeight = 1f;
	private int displayWidth;
	private int displayHeight;
    private LinearLayout layout1;
    private WebView webimgcontent;
	
    GridView gridview;
	ArrayList<HashMap<String, Object>> btnImageItem=new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onCreate(this);
        }
        MyApplication.mApp.addActivity(this);
		setContentView(R.layout.imageview);
		setTitle(R.string.showpic);

		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so this activity must be started
		// with a "SourceID" extra, as ImageViewDialogActivity does.
		imgUrl = extras.getString("SourceID");
		webimgcontent = (WebView) findViewById(R.id.webimagecontent);
		
        gridview =(GridView) findViewById(R.id.BottomBar);
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);
        
		//生成Grid按钮
		btnImageItem.clear();
		// The order cells are added sets the click positions: 0 close, 1 browser back, 2 save, 3
		// browser forward, 4 home.
		HashMap<String, Object> map = new HashMap<String, Object>();        
	    map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
        map.put("ItemText", "");
        btnImageItem.add(map);

	    map = new HashMap<String, Object>();  
	    map.put("ItemImage", 
	    		((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
        map.put("ItemText", "");
	    btnImageItem.add(map);
        
	    map = new HashMap<String, Object>();  
        map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_save)).getBitmap());
        map.put("ItemText", "");
        btnImageItem.add(map);

	    map = new HashMap<String, Object>();  
        map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
        map.put("ItemText", "");
        btnImageItem.add(map);
        
	    map = new HashMap<String, Object>();  
        map.put("ItemImage", 
        ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_home)).getBitmap());
        map.put("ItemText", "");
        btnImageItem.add(map);

	    //生成动态数组，加入数据  
        SimpleAdapter adapter = new SimpleAdapter(this,
        		btnImageItem,
        		R.layout.bottom_griditem_img,
        		new String[] {"ItemImage","ItemText"},
        		new int[] {R.id.ItemImage,R.id.ItemText});
	    //添加并且显示  
        gridview.setAdapter(adapter);
        // When the fifth cell is added, cells 1 and 3 are hidden; their click cases below are
        // empty.
        gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (gridview.getChildCount()==5) {
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
				}
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}});
        
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				switch (position) {
				case 0:
					//返回按钮
					ImageViewerActivity.this.finish();
					break;
				case 1:

					break;
				case 2:
					//保存到文件
					try {
						// The file name is the MD5 hex of imgUrl with no extension, so saving the
						// same image again targets the same path.
						String fileName = "/sdcard/Downlaods/"+Func.EncodeMD5Hex(imgUrl);
						File dirFile = new File("/sdcard/Downlaods/");		
						//判断文件夹是否存在,如果不存在就创建文件夹
					    if(!dirFile.exists()){  //如果文件夹不存在
					    	// A failed mkdirs is not acted on; the download still runs.
					    	if (!dirFile.mkdirs()) {
					           //mkdir()只能创建一层文件夹,而mkdirs()可以创建多层文件夹，返回boolean值
					    		
							}
					    }
					    
					    Toast.makeText(ImageViewerActivity.this,
								getString(R.string.ready2save), Toast.LENGTH_LONG).show();
						// The download address repeats the one in getHtml, but unescaped. Whatever
						// DownloadImageToFile returns is shown in the toast, and any exception
						// shows its message instead.
						String fn = WebIF.DownloadImageToFile(
								ImageViewerActivity.this, 
								"http://img-api.example/utility/ImageShow.ashx?ShowOrg=1&U=" + 
								imgUrl+URLParam.Param(ImageViewerActivity.this), fileName);
						Toast.makeText(ImageViewerActivity.this,
								getString(R.string.messagestring3)+"："+fn, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(ImageViewerActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
					}
					break;
				case 3:

					break;
				case 4:
					Intent intent = new Intent(ImageViewerActivity.this,main.class);  //返回到应用程序的首页
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ImageViewerActivity.this.startActivity(intent);
					break;
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels - 100;
		webimgcontent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                //Activity和Webview根据加载程度决定进度条的进度大小
                //当加载到100%的时候 进度条自动消失
                ImageViewerActivity.this.setProgress(progress * 100);
            }
        });
		webimgcontent.setWebViewClient(new WebViewClient(){
			@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				Toast.makeText(ImageViewerActivity.this, 
		    	        		getString(R.string.wrong)+": "+description, 
		    	        		Toast.LENGTH_LONG).show();	    	        
	        }		
			
			@Override
			public void onPageFinished(WebView view, String url){
				findViewById(R.id.listHeader).setVisibility(View.GONE);
			}
		});
		webimgcontent.getSettings().setLoadsImagesAutomatically(true);
		webimgcontent.getSettings().setJavaScriptEnabled(true);
		webimgcontent.getSettings().setBuiltInZoomControls(true);
		// The base URL is empty because the img tag already holds an absolute address.
		webimgcontent.loadDataWithBaseURL("", getHtml(imgUrl), "text/html", "utf-8", "");
	}

	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

    @Override
    protected void onResume() {
		super.onResume();
        if (getString(R.string.AnalyticsType).equals("1")) {
        	NdAnalytics.onStartSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onResume(this);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (getString(R.string.AnalyticsType).equals("1")) {
        	NdAnalytics.onStopSession(this);
        } else if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onPause(this);
        }
	}

	/**
	 * The stored TextAppearance style id maps to a CSS font-size: Large gives x-large, Medium
	 * gives large, and Small, a missing value or anything else gives medium. For example, a stored
	 * Medium yields body style "font-size:large".
	 */
	private String getHtml(final String IMG) {
		SharedPreferences preferences = getSharedPreferences("htmlshow", MODE_PRIVATE);
		int txtSizeSP = preferences.getInt("txtSize", android.R.style.TextAppearance_Small);
		String txtsize="";
		switch (txtSizeSP) {
		case android.R.style.TextAppearance_Large:
			txtsize = "x-large";
			break;
		case android.R.style.TextAppearance_Medium:
			txtsize = "large";
			break;
		case android.R.style.TextAppearance_Small:
			txtsize = "medium";
			break;
		default:
			txtsize = "medium";
			break;
		}

		// the image address is escaped so it cannot break out of the src attribute
		return "<html><head>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
				"</head>" +
				"<body style=\"font-size:"+txtsize+"\">"+
				"<img src=\"http://img-api.example/utility/ImageShow.ashx?ShowOrg=1&U="+
				TextUtils.htmlEncode(IMG+URLParam.Param(ImageViewerActivity.this))+"\" />"+
				"</body>" +
				"</html>";
	}
	

	private void small() {
		webimgcontent.zoomOut();
	}

	private void big() {
		webimgcontent.zoomIn();
	}
}
