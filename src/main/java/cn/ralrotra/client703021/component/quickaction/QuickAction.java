/*
 * Builds the popup once from quickaction_popup and fills its tracks container with one inflated
 * quickaction_item per added item. mItems and the track's child views stay in the same order,
 * which is why an item's add position is the index reported on click. show measures the content,
 * centres it horizontally on the anchor within the screen, picks a side and clamps the height to
 * the room there. Items can be cleared and re-added between showings.
 */
package cn.ralrotra.client703021.component.quickaction;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.ralrotra.client703021.R;
import cn.ralrotra.client703021.api.Func;

/**
 * Popup menu of action items shown next to an anchor view: above it when there is more room
 * above (the bottom bar case), otherwise below it. A tap on an item dismisses the popup and
 * reports the item's index in add order.
 */
public class QuickAction {
	/** Number of items added since the last clearActionItem(). */
	public int ItemCount = 0;

	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	/**
	 * getActionItem(pos) returns the item that a click reported as pos.
	 */
	private ArrayList<QuickActionItem> mItems = new ArrayList<QuickActionItem>();
	private OnActionItemClickListener mListener;

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Inflated with no parent so the popup window can own it as its content view.
		mRootView = mInflater.inflate(R.layout.quickaction_popup, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);

		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for a touch outside the popup to dismiss it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void addActionItem(QuickActionItem action) {
		// Captured before adding, so the first item reports 0. Each click listener keeps its own
		// value, and clearActionItem restarts numbering at 0.
		final int pos = mItems.size();
		mItems.add(action);
		ItemCount = mItems.size();

		View container = mInflater.inflate(R.layout.quickaction_item, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		img.setImageDrawable(action.getIcon());
		// The local icon shows first; a non-empty URL then loads the remote one over it in the
		// background, and the local icon stays if that fails.
		if (action.getIconURL() != null && !action.getIconURL().equals("")) {
			Func.setViewImage(mContext, img, action.getIconURL());
		}
		text.setText(action.getTitle());

		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(pos);
				}
			}
		});
		mTrack.addView(container);
	}

	public void clearActionItem() {
		mItems.clear();
		mTrack.removeAllViews();
		ItemCount = 0;
	}

	public QuickActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorLeft = location[0];
		int anchorTop = location[1];
		int anchorBottom = anchorTop + anchor.getHeight();

		// Measured with no limits to learn the content's natural size, since the WRAP_CONTENT
		// window has no size before it is shown.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Centred on the anchor, kept on screen.
		int x = anchorLeft + anchor.getWidth() / 2 - rootWidth / 2;
		if (x + rootWidth > screenWidth) {
			x = screenWidth - rootWidth;
		}
		if (x < 0) {
			x = 0;
		}

		int spaceAbove = anchorTop;
		int spaceBelow = screenHeight - anchorBottom;
		// Ties open below. E.g. anchor top 700 and bottom 760 on an 800 px screen leaves 700 above
		// against 40 below, so the popup opens above.
		boolean onTop = spaceAbove > spaceBelow;
		int y;
		if (onTop) {
			// Content taller than the room is cut to fit, so the popup never runs past the screen
			// edge. y then puts its bottom on the anchor's top.
			if (rootHeight > spaceAbove) {
				rootHeight = spaceAbove;
			}
			y = anchorTop - rootHeight;
		} else {
			if (rootHeight > spaceBelow) {
				rootHeight = spaceBelow;
			}
			y = anchorBottom;
		}

		mWindow.setHeight(rootHeight);
		// The animation matches the chosen side.
		mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu : R.style.Animations_PopDownMenu);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
