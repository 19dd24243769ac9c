/*
 * Shows one package from intent extras and fetches its payment methods by package_id in the
 * background for a spinner. The confirm button stays hidden until at least one method arrives.
 * Confirm posts a payment_order with the user, package, product and chosen operation_id on the
 * same single worker thread. A true status opens Payment_Webview_Activity with the returned
 * url_payment; otherwise the server's message, or "Error", is shown. Back opens Package_Activity
 * and closes this screen.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

/**
 * Order form of a package (extras product_id, package_id, package_name, package_detail,
 * package_price, thumb_image): pick a payment method, then pay in Payment_Webview_Activity.
 */
public class Package_Form_Activity extends Activity {

    private View actionBar;
    private ImageView imvBack;
    private Spinner spnPayment;
    private Button btnConfirm;
    private InitialParams initialParams;
    private ProgressDialog progressDialog;

    private SharedPreferences sharedPreferences;
    public String MainKEY = "mBookStore";

    /**
     * Read from the user_id preference, 0 when it is missing. A non-numeric value makes parseInt
     * throw in onCreate.
     */
    private int user_id = 0;
    private String product_id, package_id;

    /**
     * A single thread, so GetPayment has finished before any PaymentOrder runs.
     */
    private ExecutorService executorService;
    private Handler handler = new Handler();
    /**
     * Filled by GetPayment on the worker thread, then given to the spinner adapter inside the
     * posted Runnable.
     */
    private ArrayList<Payment_List> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_form_activity);

        initialParams = (InitialParams) getApplicationContext();

        /** Set Screen Height and Width **/
        initialParams.setScreenDensity(this);

        sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        user_id = Integer.parseInt(sharedPreferences.getString("user_id", "0"));

        executorService = Executors.newFixedThreadPool(1);

        Intent intent = getIntent();
        product_id = intent.getStringExtra("product_id");
        package_id = intent.getStringExtra("package_id");

        initialView(intent);

        new ActionBar(this, actionBar, false, false, false, false, getResources().getString(R.string.btn_Package));

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Package_Form_Activity.this, Package_Activity.class);
                startActivity(intent);
                finish();
            }
        });

        // Started after initialView, so the spinner and button exist when the result is posted.
        executorService.submit(new GetPayment());
    }

    private void initialView(Intent intent) {
        actionBar = findViewById(R.id.action_bar);
        imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);
        spnPayment = (Spinner) findViewById(R.id.spnPayment);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        FontHelper.applyFont(this, findViewById(R.id.package_form_activity), FontHelper.Normal);
        // The bold face is only for the package name and the confirm button. Everything else keeps
        // the normal face set on the whole layout just above.
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(FontBold);
        txtName.setText(intent.getStringExtra("package_name"));
        ((TextView) findViewById(R.id.txtDetail)).setText(intent.getStringExtra("package_detail"));
        ((TextView) findViewById(R.id.txtPrice)).setText(intent.getStringExtra("package_price"));
        btnConfirm.setTypeface(FontBold);

        Picasso.with(this)
                .load(intent.getStringExtra("thumb_image"))
                .error(R.drawable.book_default)
                .into((ImageView) findViewById(R.id.imgPackage));

        // Shown once the server has listed a payment method.
        btnConfirm.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is shown only when the list has at least one method, so the spinner
                // has a selected item here.
                Payment_List payment = (Payment_List) spnPayment.getSelectedItem();

                progressDialog = new ProgressDialog(Package_Form_Activity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();

                executorService.submit(new PaymentOrder(payment.getOperation_id()));
            }
        });
    }

    private class GetPayment implements Runnable {
        @Override
        public void run() {

            try {

                String res = CustomHttpClient.executeHttpGet("http://www.store-api.example/application-package?params=payment&package_id=" + package_id);
                Log.e("RES", "" + res);

                if (res != null) {
                    JSONArray jsonArray = new JSONArray(res);

                    // Each entry needs operation_id as an int, plus operation_name and
                    // operation_type. A bad entry throws and stops the loop, and the methods added
                    // before it stay in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        list.add(new Payment_List(jsonObject.getInt("operation_id"),
                                jsonObject.getString("operation_name"),
                                jsonObject.getString("operation_type")));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter is set even for an empty list. Only a non-empty list shows the
                    // confirm button.
                    spnPayment.setAdapter(new Payment_Adapter(Package_Form_Activity.this, R.layout.spinner_payment, list));
                    if (list.size() > 0) {
                        btnConfirm.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private class PaymentOrder implements Runnable {

        private int operation_id;
        /**
         * With these defaults, a null reply or an exception ends in a toast that says "Error".
         */
        private Boolean isStatus = false;
        private String url_payment = null;
        private String message = "Error";

        public PaymentOrder(int operation_id) {
            this.operation_id = operation_id;
        }

        @Override
        public void run() {

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("params", "payment_order"));
            postParameters.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            postParameters.add(new BasicNameValuePair("package_id", String.valueOf(package_id)));
            postParameters.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            postParameters.add(new BasicNameValuePair("operation_id", String.valueOf(operation_id)));

            try {

                String res = CustomHttpClient.executeHttpPost("https://www.store-api.example/application-package", postParameters);
                Log.e("RES", "" + res);

                if (res != null) {
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    // status must be the string "true". message is read in both cases and shown on
                    // failure; url_payment is read only on success.
                    isStatus = jsonObject.getString("status").equals("true");
                    message = jsonObject.getString("message");
                    if (isStatus) {
                        url_payment = jsonObject.getString("url_payment");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after every outcome, so the progress dialog always closes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();

                    if (isStatus) {
                        // This screen is not finished, so it stays under the web view in the back
                        // stack.
                        Intent intent = new Intent(Package_Form_Activity.this, Payment_Webview_Activity.class);
                        intent.putExtra("url_payment", url_payment);
                        startActivity(intent);
                    } else {
                        ToastDialogCustom toastDialogCustom = new ToastDialogCustom(Package_Form_Activity.this);
                        toastDialogCustom.ToastDialog(message);
                    }
                }
            });
        }
    }
}
