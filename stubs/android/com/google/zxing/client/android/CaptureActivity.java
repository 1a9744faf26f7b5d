// Stand-in for ZXing Barcode Scanner's CaptureActivity: the camera scanner is a device and is not
// rebuilt, so the screen only says that scanning is not available.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Scanning is not available here.");
		setContentView(text);
	}
}
