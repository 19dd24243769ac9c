/*
 * Builds a dropdown list popup: a vertical root holding an arrow view above a vertical item track,
 * wrapped in a PopupWindow, all made in the constructor. addActionItem appends items, optionally
 * framed by divider lines, whose clicks report position, action id and title to the listener
 * before dismissing the window. show leaves the placement of window and arrow under the anchor to
 * QuickAction.showUnder.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Category list popup under a tab; items stay in the order added, a divider line marks the
 * items added with separators.
 */
public class TabHostQuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(TabHostQuickAction source, int pos, int actionId, String actionName);
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mRoot, mTrack;
	private ImageView mArrow;
	private int count = 0;
	private OnActionItemClickListener mItemClickListener;

	public TabHostQuickAction(Context context) {
		mContext = context;
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mArrow = QuickAction.arrow(context);
		mRoot.addView(mArrow);
		mTrack = QuickAction.track(context, LinearLayout.VERTICAL);
		mRoot.addView(mTrack);
		mWindow = QuickAction.window(mRoot);
	}

	public void addActionItem(final ActionItem action, boolean separators) {
		// count grows once per item and never for dividers, so divider views don't shift the
		// positions reported to the listener.
		final int pos = count++;
		View item = QuickAction.itemView(mContext, action);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(TabHostQuickAction.this, pos,
							action.getActionId(), action.getTitle());
				}
				mWindow.dismiss();
			}
		});
		// With separators a 1-pixel gray line goes above and below the item, so two separated
		// items in a row end up with two lines between them.
		if (separators) addDivider();
		mTrack.addView(item);
		if (separators) addDivider();
	}

	private void addDivider() {
		View line = new View(mContext);
		line.setBackgroundColor(Color.GRAY);
		mTrack.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void show(View anchor, int xCenter) {
		QuickAction.showUnder(mWindow, mRoot, mArrow, anchor, xCenter);
	}
}
