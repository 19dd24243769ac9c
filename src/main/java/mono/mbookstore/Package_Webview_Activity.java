/*
 * Shows a remote package page inside a WebView, passing the screen size and DPI from InitialParams
 * as query parameters. onCreate reads those values, binds views, builds the action bar, creates
 * the InitialController and wires the back image, then calls open. open configures caching and
 * loads the page. When no network is reported, it shows a toast and switches to cache-first
 * loading. Both the back image and the system back key start Package_Activity and finish this one.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

public class Package_Webview_Activity extends Activity {


    private InitialParams initialParams;
    private String dpi;
    private String size;
    private WebView webView;
    private ImageView imvBack;
    private TextView pageTxt;
    private InitialController initialController;

    private View actionBar;
    private View actionbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_detail_activity);

        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);

        // Read once here and used only when open builds the page address.
        dpi = initialParams.getScreenDPI();
        size = initialParams.getScreenSize();

        initialView();

        new ActionBar(Package_Webview_Activity.this, actionBar, false, false, false, false, getResources().getString(R.string.btn_Package));

        // Must exist before open runs below, because open calls isNetworkAvailable on it.
        initialController = new InitialController(Package_Webview_Activity.this);

        imvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(Package_Webview_Activity.this, Package_Activity.class);
                    startActivity(intent);
                    finish();

            }

        });
        open();
    }

    public void open() {
        // The values are concatenated as they are. With size "normal" and dpi "240", the query
        // becomes ?size=normal&dpi=240.
        String url = "https://www.shop-portal.example/app/package-sms.php?size="+size+"&dpi="+dpi;

        webView.setWebViewClient(new MyBrowser());
        // The app cache is capped at 5 MB and stored under the application's cache directory.
        webView.getSettings().setAppCacheMaxSize( 5 * 1024 * 1024 ); // 5MB
        webView.getSettings().setAppCachePath( getApplicationContext().getCacheDir().getAbsolutePath() );
        webView.getSettings().setAllowFileAccess( false );
        webView.getSettings().setAppCacheEnabled( true );
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_DEFAULT applies when online. The branch below replaces it, so an earlier cached
        // copy can be shown when offline.
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
        // Network state is checked only at this moment. A connection lost after loading starts is
        // not reported here.
        if(!initialController.isNetworkAvailable()){
            ToastDialogCustom toastDialogCustom = new ToastDialogCustom(Package_Webview_Activity.this);
            toastDialogCustom.ToastDialog(getResources().getString(R.string.toast_changePassword_5));
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(url);
    }

    private void initialView() {
        // Applies the bold font across the view tree under lnlSearch.
        FontHelper.applyFont(this, findViewById(R.id.lnlSearch), FontHelper.Bold);
        actionBar = findViewById(R.id.action_bar);

        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
        // actionbar and actionBar hold the same view, found by the same id.
        actionbar=findViewById(R.id.action_bar);
        pageTxt = (TextView) actionbar.findViewById(R.id.pageTxt);
        imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);

        webView = (WebView)findViewById(R.id.webView);
        pageTxt.setTypeface(FontBold);

    }

    /**
     * Without this override, back would only finish this activity. Here it also reopens
     * Package_Activity, matching the back image.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Package_Webview_Activity.this, Package_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads every link inside the same WebView. Returning true stops the system from handing the
     * URL to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
