package cn.ralrotra.client703021.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Grid cell image. When built with a frame bitmap, the frame is stretched over the whole view
 * and drawn on top of the image.
 */
public class MyGridImageView extends ImageView {
	private Bitmap mFrame;
	/**
	 * This rect is reused on every draw, so onDraw allocates nothing.
	 */
	private final Rect mFrameRect = new Rect();

	public MyGridImageView(Context context, boolean showFrame, Bitmap frame) {
		super(context);
		if (showFrame) {
			mFrame = frame;
		}
	}

	/**
	 * Views inflated from XML never get a frame.
	 */
	public MyGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first, so the frame lies on top of it.
		super.onDraw(canvas);
		if (mFrame != null) {
			mFrameRect.set(0, 0, getWidth(), getHeight());
			// A null source rect uses the whole frame bitmap, scaled to the view's current size.
			canvas.drawBitmap(mFrame, null, mFrameRect, null);
		}
	}
}
