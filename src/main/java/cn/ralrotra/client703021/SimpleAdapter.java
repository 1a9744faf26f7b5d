/*
 * Lets a Bitmap, or null, bound to an ImageView be shown directly as that view's image.
 */
package cn.ralrotra.client703021;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

//android.widget.SimpleAdapter，另外可把Bitmap(或null)显示到ImageView
public class SimpleAdapter extends android.widget.SimpleAdapter {
	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				// A null value clears the image. Returning false for any other view or value hands
				// it back to the stock binding of text or resource ids.
				if (view instanceof ImageView && (data == null || data instanceof Bitmap)) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}
}
