/*
 * Builds a share popup whose item views sit in one LinearLayout track inside a PopupWindow, both
 * made by QuickAction helpers in the constructor. addActionItem appends an item whose click first
 * reports its position and action id through itemClicked to the registered listener, then
 * dismisses the window. show measures the track and places the window against the share button:
 * above it for a vertical track, to its left for a horizontal one, clamped to the screen.
 */
package net.londatiga.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Portrait share popup: a column of icons standing on the share button (a row to its left for
 * Landscape_ShareQuickAction).
 */
public class ShareQuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(ShareQuickAction source, int pos, int actionId);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private int count = 0;
	private OnActionItemClickListener mItemClickListener;
	private boolean horizontal;

	public ShareQuickAction(Context context) {
		this(context, LinearLayout.VERTICAL);
	}

	ShareQuickAction(Context context, int orientation) {
		mContext = context;
		// Any orientation other than HORIZONTAL counts as vertical, and this flag alone decides
		// placement in show.
		horizontal = orientation == LinearLayout.HORIZONTAL;
		mTrack = QuickAction.track(context, orientation);
		mWindow = QuickAction.window(mTrack);
	}

	public void addActionItem(ActionItem action) {
		// Positions count from 0 in the order items are added, so the third item reports pos 2.
		final int pos = count++;
		final int actionId = action.getActionId();
		View item = QuickAction.itemView(mContext, action);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClicked(pos, actionId);
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	void itemClicked(int pos, int actionId) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(this, pos, actionId);
		}
	}

	/** yOnScreen: the share button's top on screen; leftInParent: its left in its parent. */
	public void show(View anchor, int yOnScreen, int leftInParent) {
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Rebuilds the button's screen x from its parent: the anchor's screen x minus its own left
		// gives the parent's left on screen, plus leftInParent. E.g. screen x 300, left 100 and
		// leftInParent 40 give 240.
		int anchorX = location[0] - anchor.getLeft() + leftInParent;
		int[] size = QuickAction.measure(mTrack);
		int x = horizontal ? anchorX - size[0] : anchorX;
		int y = horizontal ? yOnScreen : yOnScreen - size[1];
		// Keeps the whole popup on screen: with a screen 1080 wide and a popup 200 wide, x 950
		// becomes 880, and a negative x becomes 0; y is clamped the same way.
		x = Math.max(0, Math.min(x, metrics.widthPixels - size[0]));
		y = Math.max(0, Math.min(y, metrics.heightPixels - size[1]));
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
