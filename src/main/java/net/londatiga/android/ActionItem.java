/*
 * Holds a popup entry's action id, title and icon, fixed at construction. The two shorter
 * constructors leave the title or the icon null, and QuickAction.itemView draws only the parts
 * that are not null.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a popup: id, optional title and optional icon.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public ActionItem(int actionId, Drawable icon) {
		this(actionId, null, icon);
	}

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
