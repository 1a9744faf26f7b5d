/*
 * Shows a scaled preview of the image named by the "SourceID" extra in a full-screen activity. A
 * grayscale app icon stands in until Func.setViewImage loads the URL from Utility.GetImageShowURL,
 * sized to two-thirds of the screen. The enter button passes the same SourceID to
 * ImageViewerActivity and closes the preview, and any other touch closes it too.
 */
package cn.ralrotra.client703021;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.ralrotra.client703021.api.Func;
import cn.ralrotra.client703021.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class ImageViewDialogActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
        if (getString(R.string.AnalyticsType).equals("2")) {
        	MobileProbe.onCreate(this);
        }
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.imageview_dialog);

		//获取传入的参数
		url = this.getIntent().getStringExtra("SourceID");
		image_dialog = (ImageView) findViewById(R.id.image_dialog);
		enter = (ImageButton) findViewById(R.id.enter);
		// Integer arithmetic caps the preview size; for example, a 1080x1920 display gives
		// 720x1280.
		limitwidth=getWindowManager().getDefaultDisplay().getWidth()*2/3;
		limitheight=getWindowManager().getDefaultDisplay().getHeight()*2/3;
		
		// A grayscale copy of the app icon is the placeholder shown until the real image arrives.
		image_dialog.setImageBitmap(Func.toGrayscale(
				Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon))));
		
		Func.setViewImage(this,image_dialog, 
				Utility.GetImageShowURL(this, url, limitwidth, limitheight));
			
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageViewDialogActivity.this,ImageViewerActivity.class);
	        	intent.putExtra("SourceID", url);
	        	startActivity(intent);
	        	// Finishing here means back from the full viewer skips this preview.
	        	ImageViewDialogActivity.this.finish();
			}
		});
	}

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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only gets touches no child view consumed, so any tap off the enter button
		// dismisses the preview.
		finish();
		return super.onTouchEvent(event);
	}
	
	private ImageView image_dialog;
	private ImageButton enter;
	private String url;
	private int limitheight;
	private int limitwidth;
}
