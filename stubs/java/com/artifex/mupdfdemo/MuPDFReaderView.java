// Stand-in for MuPDF's reader view: shows its adapter's views one at a time; a horizontal swipe turns the page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class MuPDFReaderView extends ViewGroup {
    private Adapter adapter;
    private int current;
    private final SparseArray<View> views = new SparseArray<View>();
    private final int touchSlop;
    private final float flingVelocity;
    private float downX, lastX, velocity;
    private long lastTime;
    private int dragX;
    private boolean dragging;

    public MuPDFReaderView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = 800 * context.getResources().getDisplayMetrics().density;
    }

    protected void onMoveToChild(int index) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        views.clear();
        removeAllViewsInLayout();
        current = Math.max(0, Math.min(current, count() - 1));
        dragX = 0;
        requestLayout();
        invalidate();
    }

    public int getDisplayedViewIndex() { return current; }

    public void setDisplayedViewIndex(int index) {
        if (index < 0 || index >= count()) return;
        current = index;
        dragX = 0;
        requestLayout();
        invalidate();
        onMoveToChild(index);
    }

    private int count() { return adapter == null ? 0 : adapter.getCount(); }

    private View view(int i) {
        View v = views.get(i);
        if (v == null && i >= 0 && i < count()) {
            v = adapter.getView(i, null, this);
            if (v != null) {
                views.put(i, v);
                addViewInLayout(v, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        return v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        for (int k = views.size() - 1; k >= 0; k--) {
            int i = views.keyAt(k);
            if (i < current - 1 || i > current + 1) {
                removeViewInLayout(views.valueAt(k));
                views.removeAt(k);
            }
        }
        for (int i = current - 1; i <= current + 1; i++) {
            View v = view(i);
            if (v == null) continue;
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            int x = (i - current) * w + dragX;
            v.layout(x, 0, x + w, h);
        }
    }

    /**
     * Only one-finger horizontal swipes are handled here; MuPDF's reader view also zooms with a
     * pinch and scrolls inside a zoomed page, which this stub does not do.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                lastTime = event.getEventTime();
                velocity = 0;
                dragging = false;
                dragX = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                long dt = event.getEventTime() - lastTime;
                if (dt > 0) velocity = (x - lastX) * 1000f / dt;
                lastX = x;
                lastTime = event.getEventTime();
                float dx = x - downX;
                if (!dragging && Math.abs(dx) > touchSlop) dragging = true;
                if (dragging) {
                    boolean edge = (dx > 0 && current == 0) || (dx < 0 && current >= count() - 1);
                    dragX = (int) (edge ? dx / 3 : dx);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int next = current;
                if (dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int w = Math.max(1, getWidth());
                    if (dragX < 0 && (dragX < -w / 4 || velocity < -flingVelocity) && current < count() - 1) next++;
                    else if (dragX > 0 && (dragX > w / 4 || velocity > flingVelocity) && current > 0) next--;
                }
                dragging = false;
                dragX = 0;
                if (next != current) setDisplayedViewIndex(next);
                else requestLayout();
                return true;
        }
        return true;
    }
}
