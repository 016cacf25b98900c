/*
 * Stand-in for ActionItem of the QuickAction popup library (net.londatiga.android), which no
 * package registry serves: only what the app's fragments call, written from those calls.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id handed to the listener, a title and an icon.
 */
public class ActionItem {

	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
