// Stand-in for QRCodeReaderView: no camera; decode(text) delivers what a scan would read while the preview runs.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    public static class CameraManager {
        private volatile boolean previewing;

        public void startPreview() { previewing = true; }

        public void stopPreview() { previewing = false; }
    }

    private final CameraManager cameraManager = new CameraManager();
    private OnQRCodeReadListener listener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF202020);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) { this.listener = listener; }

    public CameraManager getCameraManager() { return cameraManager; }

    /**
     * No camera is used: decode stands in for a scan and reaches the listener on the main thread
     * only between startPreview and stopPreview, with three made-up points.
     */
    public void decode(final String text) {
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                if (listener == null || !cameraManager.previewing) return;
                if (text == null || text.length() == 0) {
                    listener.QRCodeNotFoundOnCamImage();
                    return;
                }
                float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 4;
                listener.onQRCodeRead(text, new PointF[]{new PointF(w / 2 - s, h / 2 + s), new PointF(w / 2 - s, h / 2 - s), new PointF(w / 2 + s, h / 2 - s)});
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) scan.run();
        else new Handler(Looper.getMainLooper()).post(scan);
    }
}
