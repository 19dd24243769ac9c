/*
 * Opens a payment page whose address arrives in the "url_payment" intent extra. The page loads in
 * a WebView with JavaScript and zoom enabled and file access off. A progress dialog shown during
 * onCreate is shown again at every page start and dismissed at every page finish. Load errors
 * appear as a toast with the WebView's description. A missing extra, or one without an http or
 * https scheme, closes the activity without loading anything.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

public class Payment_Webview_Activity extends Activity {

    private InitialParams initialParams;
    private View actionbar;
    private WebView webView;
    private TextView pageTxt;
    private View actionBar;
    private String url_payment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview_activity);

        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);

        Intent intent = getIntent();
        url_payment = intent.getStringExtra("url_payment");

        // The class is fully qualified because this package declares its own ProgressDialog. The
        // dialog is final so the anonymous client below can use it.
        final android.app.ProgressDialog pd = android.app.ProgressDialog.show(this, "", getResources().getString(R.string.downloading), true);

        initialView();

        new ActionBar(Payment_Webview_Activity.this, actionBar, false, false, false, false, getResources().getString(R.string.payment_title));


        // The client is set before loadUrl so the first page's start and finish events reach it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ToastDialogCustom toastDialogCustom = new ToastDialogCustom(Payment_Webview_Activity.this);
                toastDialogCustom.ToastDialog(description);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                pd.show();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                pd.dismiss();
            }
        });
        if (isWebUrl(url_payment)) {
            webView.loadUrl(url_payment);
        } else {
            // Dismissed first so no dialog is left showing over an activity that is closing.
            pd.dismiss();
            finish();
        }

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void initialView() {
        FontHelper.applyFont(this, findViewById(R.id.lnlPayment), FontHelper.Bold);
        actionBar = findViewById(R.id.action_bar);

        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        actionbar = findViewById(R.id.action_bar);
        pageTxt = (TextView) actionbar.findViewById(R.id.pageTxt);
        webView = (WebView)findViewById(R.id.webView);
        pageTxt.setTypeface(FontBold);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
    }
}
