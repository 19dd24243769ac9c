// Stand-in for MuPDF's page view: shows one page of a MuPDFCore, fitted to the reader and centred.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

public class MuPDFPageView extends View {
    private MuPDFCore core;
    private Point parentSize;
    private Bitmap bitmap;
    private int page;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MuPDFPageView(Context context, MuPDFCore core, Point parentSize) {
        super(context);
        this.core = core;
        this.parentSize = parentSize;
        setBackgroundColor(0xFFD0D0D0);
    }

    public void blank(int page) {
        this.page = page;
        bitmap = null;
        invalidate();
    }

    public void setPage(int page, PointF size, int mode) {
        this.page = page;
        int w = parentSize != null && parentSize.x > 0 ? parentSize.x : getWidth();
        int h = parentSize != null && parentSize.y > 0 ? parentSize.y : getHeight();
        float scale = w > 0 && h > 0 ? Math.min(w / size.x, h / size.y) : 1f;
        int pw = Math.max(1, Math.round(size.x * scale)), ph = Math.max(1, Math.round(size.y * scale));
        // The whole page is drawn once into one fitted bitmap; no sharper patch is rendered on
        // zoom as in MuPDF's page view.
        bitmap = core.drawPage(page, pw, ph, 0, 0, pw, ph, mode);
        invalidate();
    }

    public void refresh(Context context, MuPDFCore core, Point parentSize) {
        this.core = core;
        this.parentSize = parentSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(l, t, l + w, t + h), paint);
    }
}
