/*
 * Validates the form on the UI thread, then posts the fields as name-value pairs to the register
 * endpoint through a one-thread executor. The Register task parses the reply and hands control
 * back to the UI thread through handler. There it closes the progress dialog, shows the message
 * and, on success, returns to Login_Activity. The progress dialog is shown before the task is
 * submitted and cancelled only in that posted reply.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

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
import utils.Utils;

/**
 * Registers a new account on the server, then returns to Login_Activity.
 */
public class Register_Activity extends Activity {

    /**
     * One thread, so registration requests run one at a time in the order submitted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private ToastDialogCustom toastDialogCustom;
    private ProgressDialog progressDialog;
    private InitialParams initialParams;
    private View actionBar;

    private EditText edtEmail, edtPassword, edtConfirmPassword, edtName, edtSurname, edtBirthday, edtTelephone;
    private RadioButton rdoFemale;
    private CheckBox chkSubscribe;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        // The application object must be an InitialParams, otherwise this cast throws.
        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);
        toastDialogCustom = new ToastDialogCustom(this);

        initialView();

        new ActionBar(this, actionBar, false, false, false, false, "Register");
    }

    private void initialView() {
        FontHelper.applyFont(this, findViewById(R.id.register_activity), FontHelper.Normal);

        actionBar = findViewById(R.id.action_bar);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        edtName = (EditText) findViewById(R.id.edtName);
        edtSurname = (EditText) findViewById(R.id.edtSurname);
        edtBirthday = (EditText) findViewById(R.id.edtBirthday);
        edtTelephone = (EditText) findViewById(R.id.edtTelephone);
        rdoFemale = (RadioButton) findViewById(R.id.rdoFemale);
        chkSubscribe = (CheckBox) findViewById(R.id.chkSubscribe);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A form that fails any check sends nothing and only shows the field errors.
                if (checkValidation()) {

                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("params", "register"));
                    postParameters.add(new BasicNameValuePair("email", edtEmail.getText().toString()));
                    postParameters.add(new BasicNameValuePair("password", edtPassword.getText().toString()));
                    postParameters.add(new BasicNameValuePair("username", edtName.getText().toString()));
                    postParameters.add(new BasicNameValuePair("surname", edtSurname.getText().toString()));
                    // gender is F when the female button is checked and M otherwise, including
                    // when neither button is checked; subscribe is 1 or 0.
                    postParameters.add(new BasicNameValuePair("gender", rdoFemale.isChecked() ? "F" : "M"));
                    postParameters.add(new BasicNameValuePair("birthday", edtBirthday.getText().toString()));
                    postParameters.add(new BasicNameValuePair("telephone", edtTelephone.getText().toString()));
                    postParameters.add(new BasicNameValuePair("subscribe", chkSubscribe.isChecked() ? "1" : "0"));

                    progressDialog = new ProgressDialog(Register_Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    executorService.submit(new Register(postParameters));
                }
            }
        });
    }

    /**
     * E-mail format, password of 6 characters or more typed twice, name and surname, and a
     * birthday (when given) as yyyy-MM-dd.
     */
    private boolean checkValidation() {
        // check only ever turns false, so every check still runs and each bad field shows its
        // error at once instead of stopping at the first.
        boolean check = true;

        String strEmail = edtEmail.getText().toString();
        if (!checkErrorEmpty(strEmail, edtEmail)) {
            check = false;
        } else if (!Utils.isEmailValid(strEmail)) {
            setErrorFormate(getString(R.string.format_email), edtEmail);
            check = false;
        }

        String strPassword = edtPassword.getText().toString();
        // The password is not trimmed, so spaces count toward the six characters. The mismatch
        // error goes on the confirm field and is checked only when the length passes.
        if (strPassword.length() < 6) {
            setErrorFormate(getString(R.string.password_short), edtPassword);
            check = false;
        } else if (!strPassword.equals(edtConfirmPassword.getText().toString())) {
            setErrorFormate(getString(R.string.match_password), edtConfirmPassword);
            check = false;
        }

        if (!checkErrorEmpty(edtName.getText().toString(), edtName)) {
            check = false;
        }
        if (!checkErrorEmpty(edtSurname.getText().toString(), edtSurname)) {
            check = false;
        }

        String strBirthday = edtBirthday.getText().toString();
        // An empty birthday passes; otherwise only the digit shape is checked, so 1990-05-07
        // passes and 1990-5-7 fails.
        if (strBirthday.length() > 0 && !strBirthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            setErrorFormate("YYYY-MM-DD", edtBirthday);
            check = false;
        }

        return check;
    }

    private Boolean checkErrorEmpty(String str, EditText edt) {
        Boolean b = true;
        // Trimmed, so a field of only spaces counts as empty; unlike setErrorFormate, this does
        // not move focus.
        if (str.trim().length() == 0) {
            edt.setError("Field cannot be empty.");
            b = false;
        }
        return b;
    }

    private void setErrorFormate(String str, EditText edt) {
        // Each format error takes focus, so the last one set in checkValidation ends up focused.
        edt.requestFocus();
        edt.setError(str);
    }

    private class Register implements Runnable {

        private ArrayList<NameValuePair> postParameters;
        /**
         * These defaults stand when the request throws or returns null: no success and the message
         * "Error".
         */
        private Boolean state = false;
        private String message = "Error";

        public Register(ArrayList<NameValuePair> postParameters) {
            this.postParameters = postParameters;
        }

        @Override
        public void run() {

            try {
                String res = CustomHttpClient.executeHttpPost("https://www.reader-service.example/application-register", postParameters);
                Log.e("RES", "" + res);

                if (res != null) {
                    // The reply is a JSON array whose first object carries status, success only as
                    // the text "true", and message.
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    state = jsonObject.getString("status").equals("true");
                    message = jsonObject.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after failures too, so the dialog always closes and a message is always
            // shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    toastDialogCustom.ToastDialog(message);

                    if (state) {
                        // Back to the Login_Activity below, or a new one when another screen
                        // opened this form.
                        Intent intent = new Intent(Register_Activity.this, Login_Activity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }
}
