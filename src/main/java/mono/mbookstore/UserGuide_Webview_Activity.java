/*
 * Loads a remote user-guide page into a WebView, passing the screen size and DPI from
 * InitialParams as query parameters. JavaScript and a 5 MB app cache in the app's cache directory
 * are enabled. When InitialController reports no network, a toast is shown and the cache mode
 * switches to prefer cached content. MyBrowser keeps link navigation inside the same WebView.
 */
package mono.mbookstore;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

public class UserGuide_Webview_Activity extends Activity{

    private WebView webView;
    private InitialController initialController;
    private TextView pageTxt;
    private View actionbar, actionBar;
    private InitialParams initialParams;
    /**
     * Filled in onCreate from InitialParams and used only to build the page URL.
     */
    private String dpi, size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_webview_activity);

        initialParams = (InitialParams) getApplicationContext();
        // Called before the DPI and size are read from the same object.
        initialParams.setScreenDensity(this);
        dpi = initialParams.getScreenDPI();
        size = initialParams.getScreenSize();

        initialView();
        new ActionBar(this, actionBar, false, false, false, false, getResources().getString(R.string.btn_Howto));
        // Must exist before open(), which asks it about network availability.
        initialController = new InitialController(this);

        open();
    }

    public void open() {
        // The values are appended without URL encoding: size S and dpi D give "...?size=S&dpi=D".
        String url = "http://www.reading-portal.example/app/user-guide.php?size=" + size + "&dpi=" + dpi;

        Log.d("url", url);

        webView.setWebViewClient(new MyBrowser());
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Normal cache rules apply by default; the branch below replaces them only when offline.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!initialController.isNetworkAvailable()) {
            ToastDialogCustom toastDialogCustom = new ToastDialogCustom(this);
            toastDialogCustom.ToastDialog(getResources().getString(R.string.toast_changePassword_5));
            // Uses a cached copy even if it is stale, and goes to the network only when nothing is
            // cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(url);
    }

    private void initialView(){
        FontHelper.applyFont(this, this.findViewById(R.id.lnlSearch), FontHelper.Bold);

        actionBar = findViewById(R.id.action_bar);
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        // Looks up the same view as actionBar above.
        actionbar = findViewById(R.id.action_bar);

        pageTxt = (TextView)actionbar.findViewById(R.id.pageTxt);
        webView = (WebView)findViewById(R.id.webView);

        pageTxt.setTypeface(FontBold);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every clicked link inside this
            // WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
