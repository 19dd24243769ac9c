/*
 * Passes LinearLayout.HORIZONTAL to ShareQuickAction and forwards each item tap to the listener
 * set here, through the package-private itemClicked hook, with this popup as the source. With no
 * listener set, taps are dropped.
 */
package net.londatiga.android;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Landscape share popup: a row of icons to the left of the share button.
 */
public class Landscape_ShareQuickAction extends ShareQuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(Landscape_ShareQuickAction source, int pos, int actionId);
	}

	private OnActionItemClickListener mItemClickListener;

	public Landscape_ShareQuickAction(Context context) {
		super(context, LinearLayout.HORIZONTAL);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	void itemClicked(int pos, int actionId) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(this, pos, actionId);
		}
	}
}
