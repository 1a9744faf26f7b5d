/*
 * A horizontal LinearLayout that acts as a button, holding an ImageView followed by a TextView,
 * both wrap-content and vertically centred. Each constructor builds the same pair of children.
 * Each also installs focus and touch listeners that switch the label between the btncolor and
 * btncolor_press colours. The listeners find the label through its "mText" tag, not through the
 * field. setText and setImgByResource write straight into the two children.
 */
package cn.ralrotra.client703021;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 封装的带有图像文字的按钮类
 * @category   public ImgTxtButton
 */
public class ImgTxtButton extends LinearLayout {
	/**
	 * Icon child, added first so it sits to the left of the label.
	 */
	private ImageView mImage;
	/**
	 * Label child; the listeners reach it through its tag rather than this field.
	 */
	private TextView mText;

	/**
	 * Code constructor: the label gets 5 px horizontal and 2 px vertical padding, unlike the XML
	 * constructor, which gives it none.
	 */
	public ImgTxtButton(Context context) {
		super(context);
		setPadding(5, 0, 5, 0);
		setMinimumHeight(35);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setEnabled(true);
		setClickable(true);
		setFocusable(true);
		// The background drawable gives the button its look; the text colour is handled separately
		// by the listeners below.
		setBackgroundResource(R.drawable.mybutton);

		setOrientation(LinearLayout.HORIZONTAL);

		mImage = new ImageView(context);
		mImage.setPadding(0, 0, 0, 0);

		mText = new TextView(context);
		mText.setTextColor(getResources().getColor(R.color.btncolor));
		mText.setPadding(5, 2, 5, 2);
		// This tag must match the string passed to findViewWithTag in both listeners, or they
		// would get null and throw on setTextColor.
		mText.setTag("mText");

		this.addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		this.addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// Gaining focus shows the pressed colour and losing it restores the normal one, so key
		// navigation gets the same feedback as a touch.
		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v.findViewWithTag("mText"))
							.setTextColor(v.getResources().getColor(
									R.color.btncolor_press));
				} else {
					((TextView) v.findViewWithTag("mText"))
							.setTextColor(v.getResources().getColor(
									R.color.btncolor));
				}
			}
		});
		
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((TextView) v.findViewWithTag("mText"))
					.setTextColor(v.getResources().getColor(
							R.color.btncolor_press));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
					((TextView) v.findViewWithTag("mText"))
					.setTextColor(v.getResources().getColor(
							R.color.btncolor));
				}				
				
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs and click listeners still fire.
				return false;
			}			
		});
		
	}

	/**
	 * Inflation constructor: attrs is also passed to the ImageView and TextView, so attributes
	 * given to this view in XML reach both children too; the image is centred without scaling.
	 */
	public ImgTxtButton(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setPadding(5, 0, 5, 0);
		setMinimumHeight(35);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setEnabled(true);
		setClickable(true);
		setFocusable(true);
		setBackgroundResource(R.drawable.mybutton);

		setOrientation(LinearLayout.HORIZONTAL);

		mImage = new ImageView(context, attrs);
		mImage.setScaleType(ImageView.ScaleType.CENTER);
		mImage.setPadding(0, 0, 0, 0);

		mText = new TextView(context, attrs);
		mText.setTextColor(getResources().getColor(R.color.btncolor));
		mText.setPadding(0, 0, 0, 0);
		mText.setTag("mText");

		this.addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		this.addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		this.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((TextView) v.findViewWithTag("mText"))
							.setTextColor(v.getResources().getColor(
									R.color.btncolor_press));
				} else {
					((TextView) v.findViewWithTag("mText"))
							.setTextColor(v.getResources().getColor(
									R.color.btncolor));
				}
			}
		});
				
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN sets the pressed colour; UP, or a CANCEL after DOWN, restores it.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					((TextView) v.findViewWithTag("mText"))
					.setTextColor(v.getResources().getColor(
							R.color.btncolor_press));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
					((TextView) v.findViewWithTag("mText"))
					.setTextColor(v.getResources().getColor(
							R.color.btncolor));
				}				
				
				// As in the code constructor, the event is passed on so normal click handling
				// follows.
				return false;
			}			
		});
	}

	/**
	 * Replaces the label text only; the current colour is left as the listeners set it.
	 */
	public void setText(String value) {
		mText.setText(value);
	}

	/**
	 * Sets the icon from a drawable resource id.
	 */
	public void setImgByResource(int id) {
		mImage.setImageResource(id);
	}

}
