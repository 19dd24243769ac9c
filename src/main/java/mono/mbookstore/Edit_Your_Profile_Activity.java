/*
 * Fills the form from the "mBookStore" preferences, checks it on Save, and posts an edit_profile
 * request on a single worker thread. On a "true" status the worker writes the new values back
 * under the same preference keys. It then posts to the UI Handler, which closes the progress
 * dialog and either shows Complete and finishes, or shows Error. The e-mail is shown but never
 * sent.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

/**
 * Edits the profile saved at login (prefs "mBookStore") on the server and in the prefs. The
 * e-mail is the login name and stays read-only.
 */
public class Edit_Your_Profile_Activity extends Activity {

    public String MainKEY = "mBookStore";
    private SharedPreferences sharedPreferences;
    /**
     * A single thread, so repeated saves run one after another in the order they were submitted.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Created while the activity is constructed on the UI thread, so Runnables posted by the
     * worker run on the UI thread.
     */
    private Handler handler = new Handler();
    private ToastDialogCustom toastDialogCustom;
    /**
     * A new dialog is created for each save, and the worker's UI callback cancels it, so it must
     * be shown before the task is submitted.
     */
    private ProgressDialog progressDialog;
    private InitialParams initialParams;
    private View actionBar;

    private EditText edtName, edtSurname, edtBirthday, edtTelephone, edtEmail;
    private RadioButton rdoFemale;
    private CheckBox chkSubscribe;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_your_profile_activity);

        // The application object must be an InitialParams, or this cast throws.
        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);
        sharedPreferences = getSharedPreferences(MainKEY, MODE_PRIVATE);
        toastDialogCustom = new ToastDialogCustom(this);

        initialView();

        new ActionBar(this, actionBar, false, false, false, false, getResources().getString(R.string.menu_EYP));
    }

    private void initialView() {
        FontHelper.applyFont(this, findViewById(R.id.edit_your_profile_activity), FontHelper.Normal);

        actionBar = findViewById(R.id.action_bar);
        edtName = (EditText) findViewById(R.id.edtName);
        edtSurname = (EditText) findViewById(R.id.edtSurname);
        edtBirthday = (EditText) findViewById(R.id.edtBirthday);
        edtTelephone = (EditText) findViewById(R.id.edtTelephone);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        rdoFemale = (RadioButton) findViewById(R.id.rdoFemale);
        chkSubscribe = (CheckBox) findViewById(R.id.chkSubscribe);
        btnSave = (Button) findViewById(R.id.btnSave);

        // A key that is missing shows as an empty field.
        edtName.setText(sharedPreferences.getString("user_name", ""));
        edtSurname.setText(sharedPreferences.getString("user_surname", ""));
        edtBirthday.setText(sharedPreferences.getString("user_birthday", ""));
        edtTelephone.setText(sharedPreferences.getString("user_telephone", ""));
        edtEmail.setText(sharedPreferences.getString("user_email", ""));
        edtEmail.setEnabled(false);
        // Gender is stored as "F" or "M". Any value other than "F", including none, leaves the
        // female button unchecked.
        rdoFemale.setChecked("F".equals(sharedPreferences.getString("user_gender", "")));
        // Subscribe is stored as "1" or "0", and only "1" ticks the box.
        chkSubscribe.setChecked("1".equals(sharedPreferences.getString("subscribe", "")));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent while any check fails.
                if (checkValidation()) {

                    progressDialog = new ProgressDialog(Edit_Your_Profile_Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The field values are read here on the UI thread and passed as strings, so
                    // the worker never touches the views.
                    executorService.submit(new EditProfile(edtName.getText().toString(), edtSurname.getText().toString(),
                            rdoFemale.isChecked() ? "F" : "M", edtBirthday.getText().toString(),
                            edtTelephone.getText().toString(), chkSubscribe.isChecked() ? "1" : "0"));
                }
            }
        });
    }

    /**
     * Name and surname are required; a birthday, when given, is yyyy-MM-dd.
     */
    private boolean checkValidation() {
        // Every check runs even after one has failed, so all failing fields get their error marks
        // at once.
        boolean check = true;

        if (!checkErrorEmpty(edtName.getText().toString(), edtName)) {
            check = false;
        }
        if (!checkErrorEmpty(edtSurname.getText().toString(), edtSurname)) {
            check = false;
        }

        String strBirthday = edtBirthday.getText().toString();
        // Only the shape is checked. For example, 1990-13-45 passes and 90-1-1 fails. An empty
        // birthday is allowed.
        if (strBirthday.length() > 0 && !strBirthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            edtBirthday.requestFocus();
            edtBirthday.setError("YYYY-MM-DD");
            check = false;
        }

        return check;
    }

    private Boolean checkErrorEmpty(String str, EditText edt) {
        Boolean b = true;
        // Input of only whitespace counts as empty.
        if (str.trim().length() == 0) {
            edt.setError("Field cannot be empty.");
            b = false;
        }
        return b;
    }

    private class EditProfile implements Runnable {

        private String name, surname, gender, birthday, telephone, subscribe;
        /**
         * Set by the worker and read by the posted Runnable. It stays false after an exception, a
         * null reply or any status other than "true".
         */
        private Boolean state = false;

        public EditProfile(String name, String surname, String gender, String birthday, String telephone, String subscribe) {
            this.name = name;
            this.surname = surname;
            this.gender = gender;
            this.birthday = birthday;
            this.telephone = telephone;
            this.subscribe = subscribe;
        }

        @Override
        public void run() {

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("params", "edit_profile"));
            postParameters.add(new BasicNameValuePair("user_id", String.valueOf(sharedPreferences.getString("user_id", null))));
            postParameters.add(new BasicNameValuePair("username", name));
            postParameters.add(new BasicNameValuePair("surname", surname));
            postParameters.add(new BasicNameValuePair("gender", gender));
            postParameters.add(new BasicNameValuePair("birthday", birthday));
            postParameters.add(new BasicNameValuePair("telephone", telephone));
            postParameters.add(new BasicNameValuePair("subscribe", subscribe));

            try {
                String res = CustomHttpClient.executeHttpPost("https://www.ebookshop.example/application-user", postParameters);
                Log.e("RES", "" + res);

                if (res != null) {
                    // The reply must be a JSON array whose first object has status set to the
                    // string "true". Any other shape throws into the catch and counts as a
                    // failure.
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    if (jsonObject.getString("status").equals("true")) {
                        state = true;
                        Editor editor = sharedPreferences.edit();
                        editor.putString("user_name", name);
                        editor.putString("user_surname", surname);
                        editor.putString("user_gender", gender);
                        editor.putString("user_birthday", birthday);
                        editor.putString("user_telephone", telephone);
                        editor.putString("subscribe", subscribe);
                        // commit writes before it returns, on this worker thread, so the
                        // preferences are stored before the UI callback finishes the screen.
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted after success and failure alike, so the progress dialog always closes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();

                    if (state) {
                        toastDialogCustom.ToastDialog("Complete");
                        finish();
                    } else {
                        toastDialogCustom.ToastDialog("Error");
                    }
                }
            });
        }
    }
}
