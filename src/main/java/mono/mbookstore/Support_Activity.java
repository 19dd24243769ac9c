/*
 * Shows a support contact form, checks that subject, detail and email are filled and that the
 * email passes InitialController.isEmailValid, then sends the message in the background. A Send
 * click copies the field text into strSubject, strDetail and strEmail, which the SendContact task
 * later reads on its worker thread to build the POST parameters. SendContact stores the reply flag
 * in status and posts OnPost to the main-thread handler, so the result toast, form reset and
 * finish all run on the UI thread.
 */
package mono.mbookstore;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Support_Activity extends Activity {

    /**
     * Snapshot of the form taken on each Send click; SendContact reads these fields instead of the
     * EditTexts because it runs off the UI thread.
     */
    private String strSubject = "", strDetail = "", strEmail = "";

    private View actionBar;
    private TextView support_head, txtContact, txtTitle, txtDetail, txtEmail;
    private EditText edtSubject, edtDetail, edtEmail;
    private Button btnSend, btnReset;

    //Initial Execute task
    private ExecutorService executorService = Executors.newFixedThreadPool(1);

    //Initial String
    private String status = null;

    /**
     * Shows the validation and result messages; created in onCreate before any click can use it.
     */
    private ToastDialogCustom toastDialogCustom;
    private InitialController initialController;
    private InitialParams initialParams;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * where views may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);

        // The application object is cast to InitialParams, so the app must use that class as its
        // Application or this throws ClassCastException.
        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);
        // Also used by SendContact to get the device name for the subject line.
        initialController = new InitialController(this);
        toastDialogCustom = new ToastDialogCustom(Support_Activity.this);
        initialView();
        // Wraps the action_bar view found in initialView, so initialView must run first or
        // actionBar would still be null here.
        new ActionBar(this, actionBar, false, false, false, false, Support_Activity.this.getResources().getString(R.string.menu_Support));
    }

    private void initialView(){

        // The normal font goes on the whole layout first; the bold typeface set on the labels
        // below then overrides it for those views.
        FontHelper.applyFont(this, this.findViewById(R.id.support_activity), FontHelper.Normal);

        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        actionBar = findViewById(R.id.action_bar);
        support_head = (TextView)findViewById(R.id.support_head);
        txtContact = (TextView)findViewById(R.id.txtContact);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDetail = (TextView)findViewById(R.id.txtDetail);
        txtEmail = (TextView)findViewById(R.id.txtEmail);

        edtSubject = (EditText)findViewById(R.id.edtSubject);
        edtDetail = (EditText)findViewById(R.id.edtDetail);
        edtEmail = (EditText)findViewById(R.id.edtEmail);

        btnSend = (Button)findViewById(R.id.btnSend);
        btnReset = (Button)findViewById(R.id.btnReset);

        support_head.setTypeface(FontBold);
        txtContact.setTypeface(FontBold);
        txtTitle.setTypeface(FontBold);
        txtDetail.setTypeface(FontBold);
        txtEmail.setTypeface(FontBold);

        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClearText();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                strSubject = edtSubject.getText().toString();
                strDetail = edtDetail.getText().toString();
                strEmail = edtEmail.getText().toString();

                // Checks run in order and only the first failure is reported, so empty subject and
                // empty email show only the subject message. Only the exact empty string is
                // rejected, so a field holding spaces passes.
                if(strSubject.equals("")){
                    toastDialogCustom.ToastDialog(getResources().getString(R.string.support_invalid_subject));
                }
                else if(strDetail.equals("")){
                    toastDialogCustom.ToastDialog(getResources().getString(R.string.support_invalid_detail));
                }
                else if(strEmail.equals("")){
                    toastDialogCustom.ToastDialog(getResources().getString(R.string.support_invalid_email));
                }
                else if(!InitialController.isEmailValid(strEmail)){
                    // A badly formed email marks the field with an inline error instead of a
                    // toast.
                    setErrorFormate(getString(R.string.format_email), edtEmail);
                }
                else{
                    // The pool has one thread, so repeated clicks queue up and are sent one after
                    // another.
                    executorService.submit(new SendContact());
                }
            }
        });
    }
    /**
     * Focus is taken first so the error popup appears on the field that failed.
     */
    private void setErrorFormate(String str, EditText edt){
        edt.requestFocus();
        edt.setError(str);
    }

    private void ClearText(){
        edtSubject.setText("");
        edtDetail.setText("");
        edtEmail.setText("");
        // Removes any mark left by setErrorFormate.
        edtEmail.setError(null);
    }

    private class SendContact implements Runnable{

        @Override
        public void run() {
            ArrayList<NameValuePair> postParameters;
            postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("params", "contact_send"));
            // The subject gets the device name and OS release appended: subject "Login" on release
            // "10" becomes "Login - <device name> / Version 10".
            postParameters.add(new BasicNameValuePair("subject", strSubject + " - " + initialController.getDeviceName() + " / Version " + android.os.Build.VERSION.RELEASE));
            postParameters.add(new BasicNameValuePair("detail", strDetail));
            postParameters.add(new BasicNameValuePair("email", strEmail));

            try{
                String rspUser = CustomHttpClient.executeHttpPost("https://www.reading-portal.example/application-setting", postParameters);
                JSONArray jArray = new JSONArray(rspUser);
                JSONObject json_data = jArray.getJSONObject(0);
                // Only the first array element's status is read; if the request or parsing throws,
                // status keeps its earlier value, which is null on the first send.
                status = json_data.getString("status");
            }catch(Exception e){
                e.printStackTrace();
            }

            // Posted outside the try so the user always gets a result message, even after a
            // failure.
            handler.post(new OnPost());
        }

        private class OnPost implements Runnable{

            @Override
            public void run() {
                // Comparing from the literal side keeps a null status from throwing; null or any
                // other text counts as failure.
                if("true".equals(status)){
                    toastDialogCustom.ToastDialog(getResources().getString(R.string.support_success));
                    ClearText();
                    // After success the form is cleared and the screen closes.
                    finish();
                } else {
                    toastDialogCustom.ToastDialog(getResources().getString(R.string.support_fail));
                }
            }
        }
    }

}
