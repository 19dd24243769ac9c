/*
 * Shows a camera QR scanner with an animated scan line and routes a decoded code to a screen.
 * onQRCodeRead compares the text with the URL of each entry in the app-wide list held by
 * InitialParams. It starts the activity named by the matching entry's intent kind. A shared open
 * flag in InitialParams, set true in onResume and cleared on the first match, keeps the
 * continuously firing decoder from launching screens repeatedly. The camera preview runs between
 * onResume and onPause.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import java.util.ArrayList;

import mono.global.InitialParams;

public class DecoderActivity extends Activity implements
        QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;
    private InitialParams initialParams;
    private SharedPreferences sharedPreferences;
    public String MainKEY = "mBookStore";
    /**
     * Read once in onCreate from the "mBookStore" preferences; null is treated as not logged in.
     */
    private String UserID = null;

    private ImageView line_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);

        initialParams = ((InitialParams) getApplicationContext());

        // Assign variable
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);

        // Use this function to enable/disable decoding
        mydecoderview.setOnQRCodeReadListener(this);

        sharedPreferences = getSharedPreferences(MainKEY, MODE_PRIVATE);
        UserID = sharedPreferences.getString("user_id", null);

        line_image = (ImageView) findViewById(R.id.red_line_image);
        // Slides the red line from its laid-out position down by half the parent's height in one
        // second, then back, forever, at constant speed.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f);
        mAnimation.setDuration(1000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        line_image.setAnimation(mAnimation);

    }

    // Called when a QR is decoded
    //校验二维码
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d("text", text);
        ArrayList<QrCode_List> qrCode_lists = initialParams.getList();

        // Every entry is visited, but once the flag is cleared no later entry, even one with the
        // same URL, launches anything.
        for (int i = 0; i < qrCode_lists.size(); i++) {
            if (qrCode_lists.get(i).getUrl().equals(text) && initialParams.getIsOpen_QRCode()) {
                initialParams.setIsOpen_QRCode(false);

                if (qrCode_lists.get(i).getIntent().equals("book_detail")) {
                    Intent intent = new Intent(this, BookDetail_Activity.class);
                    intent.putExtra("BookID", qrCode_lists.get(i).getParameter());
                    startActivity(intent);
                } else if (qrCode_lists.get(i).getIntent().equals("package")) {
                    startActivity(new Intent(this, Package_Activity.class));
                } else if (qrCode_lists.get(i).getIntent().equals("mcard")) {
                    // Without a stored user id the login screen opens instead of the card screen.
                    if (UserID != null) {
                        startActivity(new Intent(this, Package_Card_Activity.class));
                    } else {
                        startActivity(new Intent(this, Login_Activity.class));
                    }
                } else if (qrCode_lists.get(i).getIntent().equals("register")) {
                    Intent intent = new Intent(this, Register_Activity.class);
                    startActivity(intent);
                } else {
                    // Any other intent kind returns to an existing Main_Activity, clearing
                    // activities above it, and closes this scanner; the other branches leave the
                    // scanner on the back stack.
                    Intent intent = new Intent(this, Main_Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }


    // Called when your device have no camera
    @Override
    public void cameraNotFound() {

    }

    // Called when there's no QR codes in the camera preview image
    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables launching each time the scanner comes back to the foreground, such as after
        // returning from a screen it opened.
        initialParams.setIsOpen_QRCode(true);
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }
}
