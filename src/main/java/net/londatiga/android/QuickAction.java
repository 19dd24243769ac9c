/*
 * The constructor builds the popup's content once: a vertical root holding the arrow above a
 * horizontal track, wrapped in a PopupWindow. addActionItem appends one view per item to the track
 * and ties its click to the listener and to dismissal. show measures the root, places it under the
 * anchor and sets the arrow's margin so the arrow points at the requested x. The static helpers
 * are package-visible and take all their state as arguments.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup with a row of icon and title items, pointing with an arrow at a given x of the anchor's
 * parent. Picking an item reports it and closes the popup.
 */
public class QuickAction {

	/**
	 * Colour of both the track and the arrow, so the arrow matches the panel.
	 */
	static final int BACKGROUND = 0xEE333333;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mRoot, mTrack;
	private ImageView mArrow;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		mContext = context;
		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mArrow = arrow(context);
		mRoot.addView(mArrow);
		mTrack = track(context, LinearLayout.HORIZONTAL);
		mRoot.addView(mTrack);
		mWindow = window(mRoot);
	}

	public void addActionItem(ActionItem action) {
		// pos is the item's index when it is added, so the first item gets 0, and
		// getActionItem(pos) returns that same item.
		final int pos = actionItems.size();
		final int actionId = action.getActionId();
		actionItems.add(action);
		View item = itemView(mContext, action);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				// Dismisses after the listener runs, whether or not a listener is set.
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		// Replaces any earlier dismiss listener. The new one fires on every dismissal, including
		// the one after an item click.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.onDismiss();
			}
		});
	}

	public void show(View anchor, int xCenter) {
		showUnder(mWindow, mRoot, mArrow, anchor, xCenter);
	}

	static PopupWindow window(View content) {
		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		return window;
	}

	static LinearLayout track(Context context, int orientation) {
		LinearLayout track = new LinearLayout(context);
		track.setOrientation(orientation);
		track.setBackgroundColor(BACKGROUND);
		return track;
	}

	static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 8 dp at density 2.75 gives 22 + 0.5 = 22.5, truncated to
		// 22.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Icon above title; either may be missing. */
	static View itemView(Context context, ActionItem action) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		int pad = dp(context, 8);
		item.setPadding(pad, pad, pad, pad);
		item.setClickable(true);
		if (action.getIcon() != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(action.getIcon());
			item.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
		}
		if (action.getTitle() != null) {
			TextView title = new TextView(context);
			title.setText(action.getTitle());
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
			item.addView(title);
		}
		return item;
	}

	/** Small triangle pointing up. */
	static ImageView arrow(Context context) {
		Path path = new Path();
		// The triangle is drawn in a unit square, and PathShape scales it to the view's size of 16
		// by 8 dp.
		path.moveTo(0, 1);
		path.lineTo(0.5f, 0);
		path.lineTo(1, 1);
		path.close();
		ShapeDrawable shape = new ShapeDrawable(new PathShape(path, 1, 1));
		shape.getPaint().setColor(BACKGROUND);
		ImageView arrow = new ImageView(context);
		arrow.setImageDrawable(shape);
		arrow.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 16), dp(context, 8)));
		return arrow;
	}

	/** Shows root under the anchor, centred on xCenter (x in the anchor's parent), arrow at xCenter. */
	static void showUnder(PopupWindow window, View root, View arrow, View anchor, int xCenter) {
		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Turns xCenter from the anchor's parent coordinates into screen x by adding the parent's
		// screen left, found as the anchor's screen x minus its left.
		int arrowX = location[0] - anchor.getLeft() + xCenter;
		int width = measure(root)[0];
		// Centres the popup on arrowX but keeps it on screen: with a 1080 px screen, width 400 and
		// arrowX 1000, x = max(0, min(800, 680)) = 680.
		int x = Math.max(0, Math.min(arrowX - width / 2, metrics.widthPixels - width));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		// The arrow's left margin puts its centre at arrowX, held inside the popup. Continuing the
		// example with a 48 px arrow gives 1000 - 680 - 24 = 296. The cast needs the LinearLayout
		// params set in arrow().
		params.leftMargin = Math.max(0, Math.min(arrowX - x - params.width / 2, width - params.width));
		arrow.setLayoutParams(params);
		// The top of the popup sits at the anchor's bottom edge on screen.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, location[1] + anchor.getHeight());
	}

	/** Measured size of root on this screen. */
	static int[] measure(View root) {
		DisplayMetrics metrics = root.getResources().getDisplayMetrics();
		// AT_MOST lets the root take its wrap size up to the full screen, so its width is known
		// before the window is shown.
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
		return new int[] { root.getMeasuredWidth(), root.getMeasuredHeight() };
	}
}
