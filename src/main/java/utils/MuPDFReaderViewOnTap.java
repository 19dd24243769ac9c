/*
 * Feeds every touch on a view to a GestureDetector and passes confirmed single taps to the
 * listener along with the touched view. Returning false from onTouch lets the view still handle
 * each event itself.
 */
package utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on the reader view and lets every event through to it.
 */
public class MuPDFReaderViewOnTap implements View.OnTouchListener
{
	public interface OnTapListener
	{
		void onTap(View v, MotionEvent e);
	}

	private final GestureDetector gestureDetector;
	private View view;

	public MuPDFReaderViewOnTap(Context context, final OnTapListener listener)
	{
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				listener.onTap(view, e);
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Stored before the detector runs because onSingleTapConfirmed fires later, after the
		// double-tap wait, and reads this field.
		view = v;
		gestureDetector.onTouchEvent(event);
		return false;
	}
}
