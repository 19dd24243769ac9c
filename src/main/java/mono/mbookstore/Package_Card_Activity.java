/*
 * Lets a signed-in user redeem a card code of at least 12 characters and shows a sponsor logo. On
 * creation it reads the stored user id, builds the views and queues the logo fetch on its own
 * single-thread executor. A valid send queues mCodeToServer on that same executor, so the two
 * requests run one after the other. Each worker stores its results in activity fields and posts an
 * OnPost runnable that updates the screen on the main thread. A successful redemption ends in a
 * dialog that opens the main screen; users whose id is not above zero are sent to login instead.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Package_Card_Activity extends Activity {

    private View actionBar;
    private Button btnSend;
    private ImageView imvBack;
    private TextView txtTitle;
    private EditText edtCode;
    private InitialParams initialParams;

    private SharedPreferences sharedPreferences;
    public String MainKEY = "mBookStore";

    /**
     * Stays 0 when no "user_id" is stored; the send button treats any value not above 0 as not
     * signed in.
     */
    private int user_id = 0;

    /**
     * A single thread, so queued requests never overlap and run in the order they were submitted.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_card_activity);

        initialParams = (InitialParams) getApplicationContext();

        /** Set Screen Height and Width **/
        initialParams.setScreenDensity(this);

        sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
        user_id = Integer.parseInt(sharedPreferences.getString("user_id", "0"));

        executorService = Executors.newFixedThreadPool(1);

        initialView();

        // The logo request is queued first, so a code sent right away waits for it to finish.
        executorService.submit(new getLogoSponsor());

        new ActionBar(this, actionBar, false, false, false, false, getResources().getString(R.string.mbook_card));

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a premium user whose recorded page is the book detail just finishes here;
                // every other case opens the package list again.
                if (initialParams.getIsPremium() > 0 && initialParams.getCurrentPage() == BookDetail_Activity.class) {

                    // The book's detail opened this screen and is still under it: finishing goes back to it.
                    Intent intent = new Intent(Package_Card_Activity.this, initialParams.getCurrentPage());
                    intent.putExtra("BookID", initialParams.getStrParam1());
                    finish();

                } else {

                    Intent intent = new Intent(Package_Card_Activity.this, Package_Activity.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

    }

    private void initialView() {
        /** actionBar **/
        actionBar = findViewById(R.id.action_bar);
        imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        edtCode = (EditText) findViewById(R.id.edtCode);
        btnSend = (Button) findViewById(R.id.btnSend);

        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        txtTitle.setTypeface(FontBold);
        edtCode.setTypeface(FontNormal);
        btnSend.setTypeface(FontBold);

        edtCode.addTextChangedListener(new TextWatcher() {
            int len = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String str = edtCode.getText().toString();
                len = str.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Error text set on the field when the code is too short.
                String strCode = "The mBook-Code must be least 12 characters.";

                // The login check runs before the length check, so a user without an id goes to
                // login whatever was typed.
                if (user_id > 0) {

                    if (checkErrorEmpty(strCode, edtCode))
                        executorService.submit(new mCodeToServer());

                } else {

                    Intent intent = new Intent(Package_Card_Activity.this, Login_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private Boolean checkErrorEmpty(String str, EditText edt) {
        Boolean check;

        // The length counts dashes, which mCodeToServer strips later: "ABCD-EFGH-IJ" is 12
        // characters and passes, while any 11 characters fail.
        if (edt.getText().toString().length() < 12) {
            // Focus moves to the field so that its error popup is shown.
            edt.requestFocus();
            edt.setError(str);

            check = false;
        } else
            check = true;

        return check;
    }

    private class mCodeToServer implements Runnable {
        @Override
        public void run() {

            // Dashes are removed before sending, so "ABCD-EFGH-IJKL" is posted as "ABCDEFGHIJKL".
            String mCode = String.valueOf(edtCode.getText().toString()).replace("-", "");

            ArrayList<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            postParameters.add(new BasicNameValuePair("code", mCode));

            Log.d("user_id", "" + user_id);

            try {

                // The response is expected to be a JSON array whose first object carries "status"
                // and "message".
                String res = CustomHttpClient.executeHttpPost("https://www.store-api.example/application-mbookcard", postParameters);
                Log.e("RES", "" + res);

                // A null response or a caught exception leaves isStatus and strStatus as an
                // earlier attempt left them, false and empty at first.
                if (res != null) {

                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);

                    // Boolean.valueOf is true only for "true" in any letter case, so "1" or "ok"
                    // count as failure.
                    isStatus = Boolean.valueOf(jsonObject.getString("status"));
                    strStatus = jsonObject.getString("message");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after success and after a caught exception alike, so OnPost runs in both
            // cases.
            handler.post(new OnPost());
        }

        private class OnPost implements Runnable {
            @Override
            public void run() {

                // Shows neither the dialog nor the toast once the screen is closing.
                if (isFinishing()) return;

                // On failure the server's message, or whatever an earlier attempt left, is shown
                // in a toast.
                if (isStatus) {

                    Dialog_mCodeSuccess();

                } else {

                    ToastDialogCustom toastDialogCustom = new ToastDialogCustom(Package_Card_Activity.this);
                    toastDialogCustom.ToastDialog(strStatus);

                }
            }
        }
    }

    /**
     * Written by mCodeToServer on the worker thread and read by its OnPost on the main thread.
     */
    private Boolean isStatus = false;
    private String strStatus = "";
    /**
     * Shows a dialog without a title that cannot be cancelled, with the server message and a
     * single full-width button that clears back to the main screen and closes this one.
     */
    public void Dialog_mCodeSuccess() {

        final Dialog dialogExit = new Dialog(this);
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExit.setContentView(R.layout.dialog_exit);
        dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogExit.setCancelable(false);

        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);

        final Button btnNo = (Button) dialogExit.findViewById(R.id.btnNo);
        final Button btnYes = (Button) dialogExit.findViewById(R.id.btnYes);
        TextView txtTitle = (TextView) dialogExit.findViewById(R.id.txtTitle);
        TextView txtDetail = (TextView) dialogExit.findViewById(R.id.txtDetail);

        txtTitle.setTypeface(FontBold);
        txtDetail.setTypeface(FontNormal);
        btnNo.setTypeface(FontBold);
        btnYes.setTypeface(FontBold);

        txtTitle.setText(getResources().getText(R.string.mbook_card));
        txtDetail.setText(strStatus);

        /** Show 1 option **/
        btnNo.setVisibility(View.GONE);

        /** Yes button takes the full width **/
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.btn_height));
        btnYes.setLayoutParams(layoutParams);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogExit.dismiss();

                Intent intent = new Intent(Package_Card_Activity.this, Main_Activity.class);
                // CLEAR_TOP: if a main screen is already in the task, the activities above it are
                // removed instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        });
        dialogExit.show();

    }

    private Handler handler = new Handler();
    /**
     * Stays null until the logo request returns an object with "logo_url"; OnPost shows nothing
     * while it is null.
     */
    private String logo_url = null;

    private class getLogoSponsor implements Runnable {
        @Override
        public void run() {

            try {

                String res = CustomHttpClient.executeHttpGet("http://www.store-api.example/application-mcard_logo");
                Log.e("RES", "" + res);

                if (res != null) {

                    // Only the first element of the array is read.
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    logo_url = jsonObject.getString("logo_url");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            handler.post(new OnPost());
        }

        private class OnPost implements Runnable {
            @Override
            public void run() {

                // A failed request or a null response leaves logo_url null, so the sponsor image
                // keeps what the layout gives it.
                if (logo_url != null) {

                    ImageView imgSponsor = (ImageView) findViewById(R.id.imgSponsor);
                    Picasso.with(Package_Card_Activity.this)
                            .load(logo_url)
                            .into(imgSponsor);

                }

            }
        }
    }

}
