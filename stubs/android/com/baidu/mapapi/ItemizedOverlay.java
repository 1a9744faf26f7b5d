// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps the items that populate() collects, draws
// the marker at each of them, and turns a tap on a marker into onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable mMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus = null;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom middle of the drawable sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getFocus() {
		return mFocus;
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Hands the tap to onTap(index) of the nearest item whose marker lies under it. */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Rect bounds = mMarker.getBounds();
		Point tap = new Point();
		Point at = new Point();
		mapView.toPixels(point, tap);
		int nearest = -1;
		long nearestDistance = Long.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			mapView.toPixels(mItems.get(i).getPoint(), at);
			int dx = tap.x - at.x;
			int dy = tap.y - at.y;
			long distance = (long) dx * dx + (long) dy * dy;
			boolean hit = dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom;
			if (hit && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		if (nearest < 0) {
			return false;
		}
		return onTap(nearest);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Point at = new Point();
		for (int i = 0; i < mItems.size(); i++) {
			mapView.toPixels(mItems.get(i).getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}
}
