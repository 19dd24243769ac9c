/*
 * Shows the FAQ as a web page inside a WebView, requesting it with the screen size and density
 * taken from InitialParams. onCreate stores those two values, finds the views, builds the action
 * bar and a controller, then calls open, which configures caching and JavaScript and loads the
 * page. With no network, a toast is shown and the WebView is told to prefer its cache.
 */
package mono.mbookstore;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

public class FAQ_Webview_Activity extends Activity 
{
	
	private InitialParams initialParams;
	private InitialController initialController;

	private TextView pageTxt;

	private View actionBar;
	private View actionbar;
	
	private WebView webView;
	
	private String dpi;
	private String size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_webview_activity);
		
		initialParams = (InitialParams)getApplicationContext();
		initialParams.setScreenDensity(this); // Setup property of device.  
		// dpi and size feed the query string built in open, so they must be set before open runs.
		dpi = initialParams.getScreenDPI();
		size = initialParams.getScreenSize();
		
		initialView();

		new ActionBar(this, actionBar, false, false, false, false,getResources().getString(R.string.menu_FAQ));
		
		initialController = new InitialController(this);
		
		// Called last because it uses webView from initialView and initialController created just
		// above.
		open();
		
	}
	
	public void open(){
		String p_url;
		p_url = "http://reader-app.example/app/faq.php?size="+size+"&dpi="+dpi+"";
		
		webView.setWebViewClient(new MyBrowser());
        // 5 * 1024 * 1024 = 5,242,880 bytes for the application cache, stored in the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(5*1024*1024); // 5MB
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
        
        // Offline: notify and fall back to cached content.
        if (!initialController.isNetworkAvailable()) {
            ToastDialogCustom dialog=new ToastDialogCustom(this);
			dialog.ToastDialog(getResources().getString(R.string.toast_changePassword_5));
            // LOAD_CACHE_ELSE_NETWORK serves cached copies even when expired, so a page loaded
            // earlier can still appear offline.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.loadUrl(p_url);
	}
	
	private void initialView() {
		
    	// Assign font family to object.
		FontHelper.applyFont(this, findViewById(R.id.lnlSearch), FontHelper.Bold);

		actionBar = findViewById(R.id.action_bar);
		Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
		
		actionbar = findViewById(R.id.action_bar);
		pageTxt = (TextView) actionbar.findViewById(R.id.pageTxt);
		
		webView = (WebView)findViewById(R.id.webView);		

		pageTxt.setTypeface(FontBold);
		
	}
	
	
	/**
	 * Loads every requested URL in the same WebView and returns true, so links stay in this screen
	 * instead of opening another app.
	 */
	private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
	}
	
}
