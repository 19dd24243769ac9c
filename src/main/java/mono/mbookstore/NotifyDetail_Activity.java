/*
 * Shows one notification opened from its intent extras. onCreate first reports the notification as
 * read to the server through SaveData, which makes a background GET. It then marks the local row
 * read and pushes the new unread count to the badges. An empty url shows the title, body, day and
 * time in a text layout; any other url loads that page in a WebView. The back button and the
 * action bar's back image share one rule: finish when "to" names the app's own package, otherwise
 * start Main_Activity first.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mbookstore.font.FontHelper;

import mono.database.NotificationData;
import mono.global.InitialParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NotifyDetail_Activity extends Activity {

    private TextView txtTitle, txtDetail, txtTime, txtDay;
    /**
     * An empty value selects the text layout; any other value is loaded in the WebView.
     */
    private String url = "";
    private String strId = "";

    private View actionbar;
    private WebView webView;
    private InitialParams initialParams;
    private NotificationData notificationData;
    private Notify_Activity notify_activity;
    /**
     * The value "mono.mbookstore" means the screen was opened from inside the app. Any other
     * value, including the default "null", makes back start Main_Activity.
     */
    private String from = "null";

    Context context;
    /**
     * Filled by SaveData and read by getHttpPost, which expects exactly three entries, at indexes
     * 0 to 2.
     */
    List<NameValuePair> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        notificationData = new NotificationData(context);

        if (bundle != null) {
            url = (String) bundle.get("url");
            // The read report is sent before either layout is chosen, so both layouts report the
            // notification as read.
            String idRe = bundle.get("id").toString();
            String token = FirebaseInstanceId.getInstance().getToken();
            SaveData(token, idRe);

            if (bundle.get("to") != null) {
                from = (String) bundle.get("to");
            } else {
                from = "null";
            }

            if (url.equals("")) {
                setContentView(R.layout.notify_detail);
                Log.e("URL", "URL cannot be null");
                initialView();

                strId = (String) bundle.get("id");
                String title = (String) bundle.get("title");
                String detail = (String) bundle.get("body");
                String time = (String) bundle.get("time");
                String day = (String) bundle.get("day");

                // An empty id skips marking the row read and updating the badges, but the title
                // and body are still shown.
                if (!strId.equals("")) {

                    // The id extra must be a numeric string here, or parseInt throws.
                    Integer id = Integer.parseInt((String) bundle.get("id"));
                    notificationData.UpdateStatusWhereId(1, id);

                    // The unread count is taken after this row is marked read. It is passed to
                    // setBadge on new Home_Fragment and BookDetail_Activity objects, and any
                    // exception there is logged and ignored.
                    int count = notificationData.Select_UnRead();
                    try {
                        Home_Fragment home_fragment = new Home_Fragment();
                        home_fragment.setBadge(count);

                        BookDetail_Activity bookDetail_activity = new BookDetail_Activity();
                        bookDetail_activity.setBadge(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                txtTitle.setText(title);
                txtDetail.setText(detail);

                // When the time or day extra is missing, the value in column 1 of the first stored
                // row for this id is parsed as a long. Notify_Activity's helpers then format it
                // into day and time text.
                if (time == null || day == null) {

                    Integer id = Integer.parseInt((String) bundle.get("id"));
                    String[][] cursor = notificationData.Select_WhereId(id);

                    Long time_l = Long.parseLong(cursor[0][1]);
                    notify_activity = new Notify_Activity();
                    txtDay.setText(notify_activity.parseLongToDay(time_l));
                    txtTime.setText(notify_activity.longPrettyTime(time_l));

                } else {
                    txtTime.setText(time);
                    txtDay.setText(day);

                }

            } else {
                // with url
                initialParams = ((InitialParams) getApplicationContext());
                initialParams.setScreenDensity(this);
                setContentView(R.layout.activity_webview_notify);
                /***************** call action bar **************************************/
                initialView();

                notificationData = new NotificationData(this);

                Integer id = Integer.parseInt((String) bundle.get("id"));
                notificationData.UpdateStatusWhereId(1, id);

                int count = notificationData.Select_UnRead();
                try {
                    Home_Fragment home_fragment = new Home_Fragment();
                    home_fragment.setBadge(count);

                    BookDetail_Activity bookDetail_activity = new BookDetail_Activity();
                    bookDetail_activity.setBadge(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In this layout the text views set up by initialView are left unfilled; only the
                // WebView gets content.
                webView = (WebView) findViewById(R.id.webView);
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Must run after setContentView, because every findViewById here searches the layout set
     * there.
     */
    private void initialView() {
        actionbar = findViewById(R.id.action_bar);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDetail = (TextView) findViewById(R.id.txtDetail);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDay = (TextView) findViewById(R.id.txtDay);
        //Typeface Normal ,  Bold
        FontHelper.applyFont(this, findViewById(R.id.notify_activity), FontHelper.Normal);
        FontHelper.applyFont(this, findViewById(R.id.action_bar), FontHelper.Bold);

        // Wires the action bar's back image to the same navigation rule as onBackPressed.
        new ActionBar(this, actionbar, false, false, false, false, "Notification Detail");
        ActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from.equals("mono.mbookstore")) {
                    finish();
                } else {
                    Intent intent = new Intent(NotifyDetail_Activity.this, Main_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Launched from inside the app, the screen only closes; otherwise Main_Activity is started
        // first, so back does not leave the user with nothing open.
        if (from.equals("mono.mbookstore")) {
            finish();
        } else {
            Intent intent = new Intent(NotifyDetail_Activity.this, Main_Activity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Replaces params with token, notification id and the fixed status "read", then starts the
     * request. It returns true at once without waiting for the result.
     */
    public boolean SaveData(String token, String notification_id) {
        params = new ArrayList<>();

        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("notification_id", notification_id));
        params.add(new BasicNameValuePair("notification_status", "read"));

        new autoAsync().execute();

        return true;
    }

    /**
     * Runs getHttpPost on a background thread; the response text is discarded and exceptions are
     * only logged.
     */
    private class autoAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String strUrl = "https://store.example/notification_receive";
                getHttpPost(strUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public String getHttpPost(String url) {
        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        // Each BasicNameValuePair prints as name=value, so the URL gets
        // ?token=...&notification_id=...&notification_status=read and is sent as a GET.
        String setParams = "?" + params.get(0).toString() + "&" + params.get(1).toString() + "&" + params.get(2).toString();
        HttpGet httpGet = new HttpGet(url + setParams);

        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Only a 200 response body is read, one line after another with the line breaks
            // dropped. Other statuses are logged, and an IOException is printed; in both cases the
            // method returns whatever text was gathered, which may be empty.
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    str.append(line);
                }
            } else {
                Log.e("Log", "Failed to result..");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str.toString();
    }

}
