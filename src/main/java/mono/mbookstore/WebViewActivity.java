/*
 * Loads the URL passed in and checks each navigation. The first URL that starts with the callback
 * string ends the activity with RESULT_OK and the verifier. Leaving the page any other way sets no
 * result, so the caller gets RESULT_CANCELED.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitter sign-in page (extra EXTRA_URL). When the page reaches the callback URL, the
 * oauth_verifier is returned under the value of R.string.twitter_oauth_verifier.
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "extra_url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true keeps the WebView from loading the callback URL; any other URL loads as
                // usual.
                return isCallback(url);
            }
        });

        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private boolean isCallback(String url) {
        if (!url.startsWith(getString(R.string.twitter_callback))) {
            return false;
        }
        // null when the callback URL has no oauth_verifier parameter.
        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        setResult(RESULT_OK, new Intent().putExtra(getString(R.string.twitter_oauth_verifier), verifier));
        finish();
        return true;
    }
}
