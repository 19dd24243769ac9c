/*
 * Displays a package description screen whose text is defined in the layout. onCreate registers
 * the screen density with the application-wide InitialParams, then initialView looks up the views
 * and applies fonts, then the action bar is built and the back image is wired. On API levels above
 * 16, every text view's layout text is read back, rewritten and set again. initialView must run
 * before the ActionBar constructor and the listener setup, because it assigns actionBar and
 * imgBack.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

public class Package_SMS_Activity extends Activity {

    private InitialParams initialParams;
    private View actionBar;
    private ImageView imgBack;

    private TextView txtTitle;
    private TextView txtTitle2;
    private TextView txtPackage;
    private TextView txtDetail1;
    private TextView txtDetail2;
    private TextView txtDetail3;
    private TextView txtDetail4;
    private TextView txtDetail5;
    private TextView txtDetail6;
    private TextView txtDetail7;
    private TextView txtDetail8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_sms_activity);

        // The cast throws ClassCastException unless the application object is an InitialParams.
        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);

        // Must come before the two statements below, which read actionBar and imgBack; if it ran
        // later, both would still be null.
        initialView();

        // The ActionBar instance is not kept. Its title comes from the btn_Package string
        // resource.
        new ActionBar(Package_SMS_Activity.this, actionBar, false, false, false, false,  getResources().getString(R.string.btn_Package));

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Back starts a fresh Package_Activity and finishes this one instead of
                    // returning through the back stack. The system back key is not overridden
                    // here, so it only finishes this activity.
                    Intent intent = new Intent(Package_SMS_Activity.this, Package_Activity.class);
                    startActivity(intent);
                    finish();
            }

        });

    }

    private void initialView() {
        actionBar = findViewById(R.id.action_bar);
        // The back image is searched inside the action bar view, so its id must exist in that
        // included layout.
        imgBack = (ImageView) actionBar.findViewById(R.id.imvBack);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
        txtPackage = (TextView) findViewById(R.id.txtPackage);
        txtDetail1 = (TextView) findViewById(R.id.txtDetail1);
        txtDetail2 = (TextView) findViewById(R.id.txtDetail2);
        txtDetail3 = (TextView) findViewById(R.id.txtDetail3);
        txtDetail4 = (TextView) findViewById(R.id.txtDetail4);
        txtDetail5 = (TextView) findViewById(R.id.txtDetail5);
        txtDetail6 = (TextView) findViewById(R.id.txtDetail6);
        txtDetail7 = (TextView) findViewById(R.id.txtDetail7);
        txtDetail8 = (TextView) findViewById(R.id.txtDetail8);

        // Both typefaces are built from asset files on each call. Bold is applied to the three
        // heading views, normal to the eight detail views.
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
        txtTitle.setTypeface(FontBold);
        txtTitle2.setTypeface(FontBold);
        txtPackage.setTypeface(FontBold);
        txtDetail1.setTypeface(FontNormal);
        txtDetail2.setTypeface(FontNormal);
        txtDetail3.setTypeface(FontNormal);
        txtDetail4.setTypeface(FontNormal);
        txtDetail5.setTypeface(FontNormal);
        txtDetail6.setTypeface(FontNormal);
        txtDetail7.setTypeface(FontNormal);
        txtDetail8.setTypeface(FontNormal);

        // These reads capture the text the layout supplied, which is the only source of content on
        // this screen.
        String strTitle = txtTitle.getText().toString();
        String strTitle2 = txtTitle2.getText().toString();
        String strPackage = txtPackage.getText().toString();
        String strDetail1 = txtDetail1.getText().toString();
        String strDetail2 = txtDetail2.getText().toString();
        String strDetail3 = txtDetail3.getText().toString();
        String strDetail4 = txtDetail4.getText().toString();
        String strDetail5 = txtDetail5.getText().toString();
        String strDetail6 = txtDetail6.getText().toString();
        String strDetail7 = txtDetail7.getText().toString();
        String strDetail8 = txtDetail8.getText().toString();

        // JELLY_BEAN is API 16, so this runs on 17 and later. On 16 and below the views keep the
        // layout text untouched, and setText is never called.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) { // Jelly Bean build 17
            strTitle = strTitle.replace("\u0e33", "\u0e4d\u0e32");
            strTitle2 = strTitle2.replace("\u0e33", "\u0e4d\u0e32");
            strPackage = strPackage.replace("\u0e33", "\u0e4d\u0e32");
            strDetail1 = strDetail1.replace("\u0e33", "\u0e4d\u0e32");
            strDetail2 = strDetail2.replace("\u0e33", "\u0e4d\u0e32");
            strDetail3 = strDetail3.replace("\u0e33", "\u0e4d\u0e32");
            strDetail4 = strDetail4.replace("\u0e33", "\u0e4d\u0e32");
            strDetail5 = strDetail5.replace("\u0e33", "\u0e4d\u0e32");
            strDetail6 = strDetail6.replace("\u0e33", "\u0e4d\u0e32");
            strDetail7 = strDetail7.replace("\u0e33", "\u0e4d\u0e32");
            strDetail8 = strDetail8.replace("\u0e33", "\u0e4d\u0e32");

            txtTitle.setText(strTitle);
            txtTitle2.setText(strTitle2);
            txtPackage.setText(strPackage);
            txtDetail1.setText(strDetail1);
            txtDetail2.setText(strDetail2);
            txtDetail3.setText(strDetail3);
            txtDetail4.setText(strDetail4);
            txtDetail5.setText(strDetail5);
            txtDetail6.setText(strDetail6);
            txtDetail7.setText(strDetail7);
            txtDetail8.setText(strDetail8);
        }
    }
}
