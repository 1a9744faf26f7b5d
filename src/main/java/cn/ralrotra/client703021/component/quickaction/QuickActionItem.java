package cn.ralrotra.client703021.component.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: title, icon (optionally replaced by a remote icon) and a
 * tag the caller uses to tell fixed entries apart.
 */
public class QuickActionItem {
	private String title;
	private Drawable icon;
	/**
	 * Null or empty means there is no remote icon.
	 */
	private String iconURL;
	/**
	 * The tag is never shown in the popup.
	 */
	private String tag;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	/** Remote icon; loaded over the local icon when the item is added to a QuickAction. */
	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
