package mono.mbookstore;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Opens the banner link from the intent extra "link" as Payment_Webview_Activity opens its URL,
 * under the app's name.
 */
public class Banner_Webview_Activity extends Payment_Webview_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url_payment", getIntent().getStringExtra("link"));
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.action_bar).findViewById(R.id.pageTxt)).setText(R.string.app_name);
    }
}
