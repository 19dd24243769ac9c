// Replacement for ProgressPieView: draws progress of max as a pie in a ringed circle, with centred text.
package com.filippudak.ProgressPieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {
    private int max = 100, progress;
    private String text;
    private int backgroundColor = Color.TRANSPARENT;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), pie = new Paint(Paint.ANTI_ALIAS_FLAG),
            stroke = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    public ProgressPieView(Context context) {
        this(context, null);
    }

    /**
     * The attributes are passed on to View, but none of the library's own styling attributes are
     * read.
     */
    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        pie.setColor(0xFF33B5E5);
        stroke.setColor(0xFF33B5E5);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(2 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        stroke.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        pie.setColor(color);
        invalidate();
    }

    // Fills the circle only, not the view's rectangle.
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) - stroke.getStrokeWidth();
        if (size <= 0) return;
        float l = getPaddingLeft() + (w - size) / 2, t = getPaddingTop() + (h - size) / 2;
        oval.set(l, t, l + size, t + size);
        fill.setColor(backgroundColor);
        canvas.drawOval(oval, fill);
        canvas.drawArc(oval, -90, 360f * progress / max, true, pie);
        canvas.drawOval(oval, stroke);
        if (text != null && text.length() > 0) {
            textPaint.setTextSize(Math.min(14 * density, size / 4));
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, oval.centerX(), y, textPaint);
        }
    }
}
