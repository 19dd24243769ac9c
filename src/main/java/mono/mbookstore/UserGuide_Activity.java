package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class UserGuide_Activity extends Activity {

    private View action_bar;
    private TextView txtTitle, txtLinkRegister, txtDetail1, txtDetail2, txtDetail3, txtDetail4, txtDetail5, txtTitle2, txtPayment, txtPayment1, txtPayment2, txtPayment3, txtPayment4, txtPayment5, txtTitle3, txtDetail6, txtDetail7;
    private LinearLayout lnlPackage;

    /**
     * Raw body of the last GET; only GetPackage writes it.
     */
    private String response = null;

    /**
     * Filled on the worker thread; every entry is added before OnPost is posted, so OnPost sees
     * the finished list.
     */
    private ArrayList<Package_List> list = new ArrayList<Package_List>();

    /**
     * Created on the main thread, so OnPost runs on the UI thread and may add views.
     */
    private Handler handler = new Handler();
    private Tracker mTracker;
    private InitialParams initialParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_activity);
        // Runs before the ActionBar is built because it assigns action_bar.
        initialView();
        new ActionBar(this, action_bar, false, false, false, false, getResources().getString(R.string.menu_Guide));

        // The cast requires the app's Application class to be InitialParams.
        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);

        // One screen-view hit is sent each time the activity is created, including after
        // recreation.
        mTracker = initialParams.getDefaultTracker();
        mTracker.setScreenName("Page - User Guide");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //Execute Thread
        initialParams.getExecutorService().submit(new GetPackage());
    }

    private void initialView() {

        action_bar = findViewById(R.id.action_bar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtLinkRegister = (TextView) findViewById(R.id.txtLinkRegister);
        txtDetail1 = (TextView) findViewById(R.id.txtDetail1);
        txtDetail2 = (TextView) findViewById(R.id.txtDetail2);
        txtDetail3 = (TextView) findViewById(R.id.txtDetail3);
        txtDetail4 = (TextView) findViewById(R.id.txtDetail4);
        txtDetail5 = (TextView) findViewById(R.id.txtDetail5);
        txtTitle2 = (TextView) findViewById(R.id.txtTitle2);
        txtPayment = (TextView) findViewById(R.id.txtPayment);
        txtPayment1 = (TextView) findViewById(R.id.txtPayment1);
        txtPayment2 = (TextView) findViewById(R.id.txtPayment2);
        txtPayment3 = (TextView) findViewById(R.id.txtPayment3);
        txtPayment4 = (TextView) findViewById(R.id.txtPayment4);
        txtPayment5 = (TextView) findViewById(R.id.txtPayment5);
        txtTitle3 = (TextView) findViewById(R.id.txtTitle3);
        txtDetail6 = (TextView) findViewById(R.id.txtDetail6);
        txtDetail7 = (TextView) findViewById(R.id.txtDetail7);

        lnlPackage = (LinearLayout) findViewById(R.id.lnlPackage);

        // Each typeface is loaded from assets once and shared by all labels below.
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);

        txtTitle.setTypeface(FontBold);
        txtLinkRegister.setTypeface(FontBold);
        txtDetail1.setTypeface(FontNormal);
        txtDetail2.setTypeface(FontNormal);
        txtDetail3.setTypeface(FontNormal);
        txtDetail4.setTypeface(FontNormal);
        txtDetail5.setTypeface(FontNormal);
        txtTitle2.setTypeface(FontBold);

        txtPayment.setTypeface(FontNormal);
        txtPayment1.setTypeface(FontNormal);
        txtPayment2.setTypeface(FontNormal);
        txtPayment3.setTypeface(FontNormal);
        txtPayment4.setTypeface(FontNormal);
        txtPayment5.setTypeface(FontNormal);
        txtTitle3.setTypeface(FontBold);
        txtDetail6.setTypeface(FontNormal);
        txtDetail7.setTypeface(FontNormal);

        // The text comes from the layout, so the replacements below act on whatever strings the
        // layout supplies.
        String strTitle = txtTitle.getText().toString();
        String strPackage = txtLinkRegister.getText().toString();
        String strDetail1 = txtDetail1.getText().toString();
        String strDetail2 = txtDetail2.getText().toString();
        String strDetail3 = txtDetail3.getText().toString();
        String strDetail4 = txtDetail4.getText().toString();
        String strDetail5 = txtDetail5.getText().toString();
        String strTitle2 = txtTitle2.getText().toString();

        String strPayment = txtPayment.getText().toString();
        String strPayment1 = txtPayment1.getText().toString();
        String strPayment2 = txtPayment2.getText().toString();
        String strPayment3 = txtPayment3.getText().toString();
        String strPayment4 = txtPayment4.getText().toString();
        String strPayment5 = txtPayment5.getText().toString();

        String strTitle3 = txtTitle3.getText().toString();
        String strDetail6 = txtDetail6.getText().toString();
        String strDetail7 = txtDetail7.getText().toString();

        // JELLY_BEAN is API 16 and the test is strictly greater, so API 16 and lower keep the
        // layout text unchanged.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){

            strTitle = strTitle.replace("\u0E33", "\u0E4D\u0E32");
            strPackage = strPackage.replace("\u0E33", "\u0E4D\u0E32");
            strDetail1 = strDetail1.replace("\u0E33", "\u0E4D\u0E32");
            strDetail2 = strDetail2.replace("\u0E33", "\u0E4D\u0E32");
            strDetail3 = strDetail3.replace("\u0E33", "\u0E4D\u0E32");
            strDetail4 = strDetail4.replace("\u0E33", "\u0E4D\u0E32");
            strDetail5 = strDetail5.replace("\u0E33", "\u0E4D\u0E32");
            strTitle2 = strTitle2.replace("\u0E33", "\u0E4D\u0E32");

            strPayment = strPayment.replace("\u0E33", "\u0E4D\u0E32");
            strPayment1 = strPayment1.replace("\u0E33", "\u0E4D\u0E32");
            strPayment2 = strPayment2.replace("\u0E33", "\u0E4D\u0E32");
            strPayment3 = strPayment3.replace("\u0E33", "\u0E4D\u0E32");
            strPayment4 = strPayment4.replace("\u0E33", "\u0E4D\u0E32");
            strPayment5 = strPayment5.replace("\u0E33", "\u0E4D\u0E32");

            strTitle3 = strTitle3.replace("\u0E33", "\u0E4D\u0E32");
            strDetail6 = strDetail6.replace("\u0E33", "\u0E4D\u0E32");
            strDetail7 = strDetail7.replace("\u0E33", "\u0E4D\u0E32");

            txtTitle.setText(strTitle);
            txtLinkRegister.setText(strPackage);
            txtDetail1.setText(strDetail1);
            txtDetail2.setText(strDetail2);
            txtDetail3.setText(strDetail3);
            txtDetail4.setText(strDetail4);
            txtDetail5.setText(strDetail5);
            txtTitle2.setText(strTitle2);

            txtPayment.setText(strPayment);
            txtPayment1.setText(strPayment1);
            txtPayment2.setText(strPayment2);
            txtPayment3.setText(strPayment3);
            txtPayment4.setText(strPayment4);
            txtPayment5.setText(strPayment5);

            txtTitle3.setText(strTitle3);
            txtDetail6.setText(strDetail6);
            txtDetail7.setText(strDetail7);
        }

        // The underline spans the whole string, from 0 to its length.
        String strRegister = getResources().getString(R.string.user_guide_register);
        SpannableString content = new SpannableString(strRegister);
        content.setSpan(new UnderlineSpan(), 0, strRegister.length(), 0);
        txtLinkRegister.setText(content);

        txtLinkRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The guide closes after starting registration, so Back from there does not return
                // here.
                Intent intent = new Intent(UserGuide_Activity.this, Register_Activity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    private class GetPackage implements Runnable{

        @Override
        public void run() {
            try {
                // A null response skips parsing and leaves list empty.
                response = CustomHttpClient.executeHttpGet("http://www.reading-portal.example/application-package?" + "params=" + "package");
                if(response!=null){
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // A missing key or wrong type throws JSONException, caught below; entries
                        // added before the bad one are kept and the rest are skipped.
                        int package_id = jsonObject.getInt("package_id");
                        String product_id = jsonObject.getString("product_id");
                        String package_name = jsonObject.getString("package_name");
                        String package_detail = jsonObject.getString("package_detail");
                        // The double is narrowed to float, and concatenation prints it with a
                        // decimal part: a price of 99 appears as "99.0".
                        float package_price = (float) jsonObject.getDouble("package_price");
                        String thumb_image = jsonObject.getString("thumb_image");
                        Log.d("thumb_image", "" + thumb_image);

                        // The price sits between two fixed strings, separated by spaces.
                        String strPrice = "\u0E23\u0E32\u0E04\u0E32\u0E40\u0E1E\u0E35\u0E22\u0E07 " + package_price + " \u0E1A\u0E32\u0E17";
                        list.add(new Package_List(package_id, product_id, package_name, package_detail, strPrice, thumb_image));
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Posted after the try, so OnPost runs even after a failure; with an empty list it
            // adds nothing.
            handler.post(new OnPost());
        }

        private class OnPost implements Runnable {

            @Override
            public void run() {
                // Rows are added in the order of the JSON array.
                for(int i = 0; i < list.size(); i ++){
                    Log.d("i", "" + i);
                    // Inflated without a parent, so the layout params built below are what size
                    // and place the row.
                    LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.user_guide_package, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // getDimension returns pixels as a float and the cast truncates them; left and
                    // right use layout_margin, top uses padding, bottom is 0.
                    layoutParams.setMargins((int)getResources().getDimension(R.dimen.layout_margin), (int)getResources().getDimension(R.dimen.padding), (int)getResources().getDimension(R.dimen.layout_margin), 0);

                    TextView textView = (TextView)linearLayout.findViewById(R.id.txtPackage);
                    textView.setText(list.get(i).getPackage_name());

                    // A new typeface is loaded from assets for each row.
                    Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
                    textView.setTypeface(FontNormal);

                    // Rows are appended after any children lnlPackage already has.
                    lnlPackage.addView(linearLayout, layoutParams);
                }
            }
        }
    }
}
