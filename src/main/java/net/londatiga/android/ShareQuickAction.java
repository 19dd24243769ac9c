package net.londatiga.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Portrait share popup: a column of icons standing on the share button.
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

	public ShareQuickAction(Context context) {
		mContext = context;
		mTrack = QuickAction.track(context, LinearLayout.VERTICAL);
		mWindow = QuickAction.window(mTrack);
	}

	public void addActionItem(ActionItem action) {
		final int pos = count++;
		final int actionId = action.getActionId();
		View item = QuickAction.itemView(mContext, action);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(ShareQuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** yOnScreen: the share button's top on screen; leftInParent: its left in its parent. */
	public void show(View anchor, int yOnScreen, int leftInParent) {
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorX = location[0] - anchor.getLeft() + leftInParent;
		int[] size = QuickAction.measure(mTrack);
		int x = anchorX;
		int y = yOnScreen - size[1];
		x = Math.max(0, Math.min(x, metrics.widthPixels - size[0]));
		y = Math.max(0, Math.min(y, metrics.heightPixels - size[1]));
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
