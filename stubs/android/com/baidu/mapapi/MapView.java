// Stand-in for the Baidu map SDK's MapView: no map tiles are drawn (the renderer is not rebuilt), but
// it keeps a centre and zoom level, places its child views at their GeoPoints, draws its overlays,
// and turns a tap into a GeoPoint offered to the overlays, topmost first.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	/**
	 * The zoom level stays 12 in this stub, since nothing here changes it; in the Baidu SDK the
	 * user and the zoom controls change it.
	 */
	private int mZoomLevel = 12;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	/**
	 * Ignored in this stub, which draws no zoom controls, unlike the Baidu SDK, which shows them
	 * when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		requestLayout();
		invalidate();
	}

	// Web Mercator projection around the centre, which sits in the middle of the view.
	private double pixelsPerDegree() {
		return 256.0 * (1 << mZoomLevel) / 360.0;
	}

	private static double mercatorY(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}

	void toPixels(GeoPoint point, Point out) {
		double scale = pixelsPerDegree();
		out.x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * scale);
		out.y = getHeight() / 2 - (int) Math.round((mercatorY(point.getLatitudeE6() / 1E6)
				- mercatorY(mCenter.getLatitudeE6() / 1E6)) * scale);
	}

	GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerDegree();
		double longitude = mCenter.getLongitudeE6() / 1E6 + (x - getWidth() / 2) / scale;
		double y0 = mercatorY(mCenter.getLatitudeE6() / 1E6) - (y - getHeight() / 2) / scale;
		double latitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y0))) - Math.PI / 2);
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					toPixels(lp.point, p);
					x = p.x;
					y = p.y;
				}
				int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if (horizontal == Gravity.RIGHT) {
					x -= w;
				}
				if (vertical == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if (vertical == Gravity.BOTTOM) {
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (int i = 0; i < mOverlays.size(); i++) {
			mOverlays.get(i).draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger counts, as a tap; a drag does not move the map here, unlike the
		// Baidu SDK, where it pans the map.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public GeoPoint point;
		public int alignment;

		/** alignment takes Gravity bits and says which part of the view sits on point. */
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
