// Replacement for the SlidingMenu library's view: a menu view behind a content view that slides aside to reveal it
// (menu on the left, drag from the left margin, as the app sets it).
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays the menu under full-width content and shows it by sliding the content right by a fraction
 * of the view width minus the behind offset. That slide comes from a drag out of the left margin,
 * a fling, or showMenu and showContent, which animate it. setOpen keeps the content translation,
 * the menu visibility and the fade and shadow drawing in step.
 */
public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View menu, content;
    private int behindOffset, shadowWidth;
    private Drawable shadow;
    private float fadeDegree, open, startOpen, downX, downY, lastX, velocity;
    private long lastTime;
    private boolean showing, tracking, dragging;
    private ValueAnimator animator;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private final Paint fadePaint = new Paint();
    private final int touchSlop, margin;
    private final float flingVelocity;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * d);
        flingVelocity = 500 * d;
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menu.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
    }

    public void setContent(View view) {
        if (content != null) removeView(content);
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOpen(open);
    }

    /**
     * The mode is ignored, so the menu is always on the left in this stub, whereas the library
     * puts it on the right for RIGHT and on both sides for LEFT_RIGHT.
     */
    public void setMode(int mode) { }

    /**
     * The touch mode is ignored, so a closed menu can only be dragged open from the left margin
     * here, while the library also offers TOUCHMODE_FULLSCREEN and TOUCHMODE_NONE.
     */
    public void setTouchModeAbove(int touchMode) { }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) { openedListener = listener; }

    public void setOnClosedListener(OnClosedListener listener) { closedListener = listener; }

    public boolean isMenuShowing() { return showing; }

    public void showMenu() { animateTo(true); }

    public void showContent() { animateTo(false); }

    private int menuWidth() {
        int w = getWidth() - behindOffset;
        return w > 0 ? w : Math.max(1, getWidth());
    }

    private void setOpen(float fraction) {
        open = Math.max(0, Math.min(1, fraction));
        if (content != null) content.setTranslationX(open * menuWidth());
        if (menu != null) menu.setVisibility(open > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void animateTo(final boolean show) {
        showing = show;
        if (animator != null) animator.cancel();
        final float target = show ? 1 : 0;
        if (open == target) return;
        animator = ValueAnimator.ofFloat(open, target);
        animator.setDuration((long) (250 * Math.abs(target - open)) + 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) { setOpen((Float) a.getAnimatedValue()); }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) { cancelled = true; }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                animator = null;
                setOpen(target);
                if (show && openedListener != null) openedListener.onOpened();
                if (!show && closedListener != null) closedListener.onClosed();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (menu != null) menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hs);
        if (content != null) content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t, mw = Math.max(0, w - behindOffset);
        if (menu != null) menu.layout(0, 0, mw, h);
        if (content != null) content.layout(0, 0, w, h);
        setOpen(open);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == menu && fadeDegree > 0 && open > 0 && open < 1) {
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1 - open)), 0, 0, 0));
            canvas.drawRect(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom(), fadePaint);
        }
        if (child == content && shadow != null && shadowWidth > 0 && open > 0) {
            int x = (int) (content.getLeft() + content.getTranslationX());
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        }
        return result;
    }

    private boolean onContent(float x) {
        float left = content == null ? 0 : content.getLeft() + content.getTranslationX();
        return x >= left && x < left + (content == null ? getWidth() : content.getWidth());
    }

    private boolean canStart(float x) {
        return showing ? onContent(x) : x <= margin;
    }

    private void startDrag(float x) {
        if (animator != null) animator.cancel();
        animator = null;
        dragging = true;
        downX = x;
        startOpen = open;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                lastTime = event.getEventTime();
                velocity = 0;
                dragging = false;
                tracking = canStart(downX);
                return tracking && showing;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = event.getX() - downX, dy = event.getY() - downY;
                    boolean way = showing ? dx < 0 : dx > 0;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && way) startDrag(event.getX());
                }
                return dragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = event.getY();
                lastTime = event.getEventTime();
                velocity = 0;
                dragging = false;
                tracking = canStart(x);
                return tracking;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                long dt = event.getEventTime() - lastTime;
                if (dt > 0) velocity = (x - lastX) * 1000f / dt;
                lastX = x;
                lastTime = event.getEventTime();
                if (!dragging && Math.abs(x - downX) > touchSlop) startDrag(x);
                if (dragging) setOpen(startOpen + (x - downX) / menuWidth());
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float v = velocity;
                    animateTo(v > flingVelocity || (v > -flingVelocity && open > 0.5f));
                } else if (tracking && showing) {
                    showContent();
                }
                dragging = tracking = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) animateTo(open > 0.5f);
                dragging = tracking = false;
                return true;
        }
        return tracking;
    }
}
