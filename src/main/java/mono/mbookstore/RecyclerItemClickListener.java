/*
 * Every touch event reaching the RecyclerView passes through onInterceptTouchEvent. It feeds the
 * gesture detector and, on the up event that ends a single tap, reports the row under the finger
 * with its adapter position.
 */
package mono.mbookstore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView row; scrolling is left to the RecyclerView.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the up event of a tap as
                // handled, which is what onInterceptTouchEvent tests.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        boolean tap = mGestureDetector.onTouchEvent(e);
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (tap && child != null && mListener != null) {
            // The position can be RecyclerView.NO_POSITION when the row has no adapter position
            // yet.
            mListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Never claims the gesture, so the RecyclerView keeps scrolling and onTouchEvent below is
        // not called for it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
