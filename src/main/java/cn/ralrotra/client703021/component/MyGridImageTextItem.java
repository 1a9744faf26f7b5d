/*
 * Lays the three views out top to bottom in code, centred horizontally; the public fields let a
 * caller set the image and texts directly.
 */
package cn.ralrotra.client703021.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid cell with a square (optionally framed) image, a title and a comment below it.
 */
public class MyGridImageTextItem extends LinearLayout {
	public ImageView mImage;
	public TextView mText;
	public TextView mComment;

	public MyGridImageTextItem(Context context, int imgWidth, boolean showFrame, Bitmap frame) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// MyGridImageView keeps the frame only when showFrame is true, and draws it only when it
		// is non-null.
		mImage = new MyGridImageView(context, showFrame, frame);
		// imgWidth is used for both sides, in pixels, so the image stays square at any size.
		addView(mImage, new LinearLayout.LayoutParams(imgWidth, imgWidth));

		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setMaxLines(2);
		mText.setEllipsize(TextUtils.TruncateAt.END);
		addView(mText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mComment = new TextView(context);
		mComment.setGravity(Gravity.CENTER);
		// A one-argument setTextSize is in sp.
		mComment.setTextSize(12);
		mComment.setMaxLines(2);
		mComment.setEllipsize(TextUtils.TruncateAt.END);
		addView(mComment, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
