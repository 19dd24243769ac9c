/*
 * Runs the app's start-up screen: it prepares shared app state, then, when the device is online,
 * chains network steps on a single background thread and hands UI work back to the main thread
 * through a Handler. The chain loads QR-code entries into InitialParams, then compares the
 * installed version code with the server's and may offer an update dialog, then logs in again with
 * the stored account or Facebook credentials. A successful login overwrites the saved profile,
 * package and download records, while a status of "false" wipes preferences, local download and
 * bookmark data and the Facebook session. The offline branch and the login steps hand off to
 * Complete, which shuts the executor down and either shows a promotion image or opens
 * Main_Activity.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.BookMarkData;
import mono.database.DownloadData;
import mono.global.InitialController;
import mono.global.InitialParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;
import utils.Download_ImageProfile;
import utils.FileCache;
import utils.Utils;

/**
 * Fields here are shared between the main thread and the pool thread: background tasks write
 * response values such as version_id and promotion_url, and runnables posted later to the main
 * thread read them.
 */
public class SplashScreen_Activity extends Activity  {

	/**
	 * Name of the preferences file that holds the stored credentials, login_from, the profile and
	 * package fields and the "PDF" flag; both login tasks clear it when the server answers status
	 * "false".
	 */
	public static final String MainKEY = "mBookStore";
	 /**
	  * Second preferences file; in this class it is only cleared, on a "false" login status.
	  */
	 public String PackageKEY = "mBookPackage";

	private String response_qr;
	/**
	 * Filled from PackageInfo in onCreate and compared with version_id to decide whether the
	 * update dialog appears.
	 */
	private int app_version_code;
	/**
	 * Stays 0 if the version request fails, so with an installed code of 12 the test 12 < 0 is
	 * false and the update dialog is skipped.
	 */
	private int version_id;
    private String alert_title;
	private String alert_msg;

	/**
	 * One thread means tasks run one at a time in submission order, so GetQR, VersionApp and the
	 * login task never overlap; Complete shuts the pool down, after which further submits are
	 * rejected, so Complete has to be the last step.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there;
	 * the dialogs and startActivity calls depend on that.
	 */
	private Handler handler = new Handler();
	private Context context;

	/**
	 * Username, Password and LoginFrom are read from MainKEY in onCreate; LoginFrom picks the
	 * branch in CheckSessionLogin and Login sends the other two.
	 */
	private String Username = null;
	private String Password = null;
	private String LoginFrom = null;

	private InitialController initialController;
	private InitialParams initialParams;
	private DownloadData downloadData;

	SharedPreferences sharedPreferences;
	SharedPreferences packagePreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splashscreen_activity);

		context = this;

		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("ContentValues", "Token is : " + refreshedToken);

		// Main
		initialParams = (InitialParams) getApplication();
		initialParams.readScreenSize();
		initialController = new InitialController(SplashScreen_Activity.this);
		
		//Download Data
		downloadData = new DownloadData(SplashScreen_Activity.this);
		
		initialParams.setScreenDensity(this);

		// Version Code App
		 PackageInfo pInfo = null;
	     try {
			// Looks up this app's own package so its versionCode can be compared with the server's
			// version_id.
			pInfo = SplashScreen_Activity.this.getPackageManager().getPackageInfo(SplashScreen_Activity.this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 app_version_code = pInfo.versionCode;
		 Log.d("app_version_code", app_version_code+"");
		 
		// Set Font Default
		FontHelper.applyFont(SplashScreen_Activity.this, findViewById(R.id.lnlSplashscreen), FontHelper.Bold);
		FontHelper.applyFont(SplashScreen_Activity.this, findViewById(R.id.url), FontHelper.Bold);

		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = SplashScreen_Activity.this.getSharedPreferences(MainKEY , 0);
		packagePreferences = SplashScreen_Activity.this.getSharedPreferences(PackageKEY, 0);

		// Check Login
		Username = sharedPreferences.getString("username", null);
		Password = sharedPreferences.getString("password", null);
		LoginFrom = sharedPreferences.getString("login_from", null);
 
		// Online starts the chain with GetQR; offline skips every network step, clears the QR list
		// and goes straight to Complete, so promotion_url is still "false" and Main_Activity
		// opens.
		if (initialController.isOnline()) {
			executorService.submit(new GetQR());
			
		} else { 
			executorService.submit(new Complete("No Connect Internet"));
			initialParams.clearList();
		}
		
		// "PDF" is written as "1" only when missing, so a value already stored survives every
		// launch.
		if(sharedPreferences.getString("PDF", null) == null ){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("PDF", "1").commit();
		}
		 
	}
    
	
	/* Course QR */
	private class GetQR implements Runnable {
		
		/**
		 * Expects a JSON array of objects carrying url, intent and parameter and replaces the
		 * InitialParams list with them. Any exception (network, parse or a missing key) is caught
		 * and leaves the list as it was, and OnPost is still posted, so the chain goes on either
		 * way.
		 */
		@Override
		public void run() {
		   try {	
				  response_qr  = CustomHttpClient.executeHttpGet("http://www.app-service.example/application-qrcode"); 
				  Log.d("response_qr",response_qr);
		
			// Only a zero-length body clears the list; a body of "[]" has length 2, so it is
			// parsed and sets an empty list instead.
			if(response_qr.length() >0){
				JSONArray json_qr = new JSONArray(response_qr);
				ArrayList<QrCode_List> qr_list = new ArrayList<QrCode_List>();
				
				String url, intent, parameter;
				for(int i = 0; i<json_qr.length();i++){
					JSONObject jsonObject_qr = json_qr.getJSONObject(i);
					url = jsonObject_qr.getString("url");
					intent = jsonObject_qr.getString("intent");
					parameter = jsonObject_qr.getString("parameter");
					
					qr_list.add(new QrCode_List(url, intent, parameter));
				}
				initialParams.setList(qr_list);
			
			}else{
				initialParams.clearList();
			}
		 } catch (Exception e) {
		 	e.printStackTrace();
		 }	
		 // OnPost runs on the main thread and only submits VersionApp, so the version check is
		 // queued after the QR step has finished.
		 handler.post(new OnPost());
		}

		private class OnPost implements Runnable {
			
			@Override
			public void run() {
			 	executorService.submit(new VersionApp());
			}
		}
	}
	
	/* Course Version APP */
	private class VersionApp implements Runnable {
		
		/**
		 * Posts os=android and reads version_id, alert_title and alert_text from the first array
		 * element. On a null response or any exception the fields keep their earlier values, and
		 * CreateDialog_VersionUpdate is posted in every case.
		 */
		@Override
		public void run() {
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        nameValuePairs.add(new BasicNameValuePair("os", "android"));
		        
		    try { 
		    	String res = CustomHttpClient.executeHttpPost("http://www.app-service.example/application-version", nameValuePairs);
	        		  
				  if (res != null) {   
					JSONArray jsonArray = new JSONArray(res);
					// Only the first element of the array is used.
					JSONObject  jsonRes  = jsonArray.getJSONObject(0);
					version_id = jsonRes.getInt("version_id");
					alert_title = jsonRes.getString("alert_title");
					alert_msg = jsonRes.getString("alert_text");
				
				 }
		   }catch (Exception e) {
		   	 e.printStackTrace();
		   }
		    
		    handler.post(new CreateDialog_VersionUpdate());
		}
	}
	
	private class CreateDialog_VersionUpdate implements Runnable {

	   	 public void run() {
		 // Skips building a dialog once the activity is finishing, since the window it would
		 // attach to is going away.
		 if (isFinishing()) return;
		 // The update offer appears only when the installed code is strictly lower: 12 against 13
		 // shows the dialog, while 13 against 13 goes straight to CheckSessionLogin.
		 if(app_version_code  < version_id ){
			
			 final Dialog dialog = new Dialog(SplashScreen_Activity.this);
				
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.setContentView(R.layout.dialog_confirm_library);
			 dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			 // Not cancelable, so the back key cannot dismiss it and the user has to pick the
			 // close icon, Yes or No.
			 dialog.setCancelable(false);
			    
			 Typeface FontNormal = Typeface.createFromAsset(getAssets(),FontHelper.Normal);
				Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
				Button btnNo = (Button) dialog.findViewById(R.id.btnNO);
				TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
				TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);

				txtTitle.setTypeface(FontNormal);
				txtMsg.setTypeface(FontNormal);

				txtTitle.setText(alert_title);
				txtMsg.setText(alert_msg);
				ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
				
				// if button is clicked, close the custom dialog
				cancel_btn.setOnClickListener(new View.OnClickListener() {			
				    @Override
				    public void onClick(View v) {	    
				        // Closing the dialog ends the splash activity without logging in or
				        // opening Main_Activity.
				        dialog.dismiss();
				        finish();
				    }
				});
			    
				// Yes Button 
				btnYes.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
			    	
			    	dialog.dismiss();		 
			        final String appPackageName = getPackageName();
			        try {
			            // Tries the market: scheme first; if no app handles it,
			            // ActivityNotFoundException sends the user to the web store page instead,
			            // and the activity finishes either way.
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			        } catch (android.content.ActivityNotFoundException anfe) {
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			        }
			        finish();
			    	 
			         }
			     });
			    
				// No Button 
				btnNo.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View arg0) {
			    	 dialog.dismiss();
			    	 // Declining the update continues start-up exactly as if no update were
			    	 // needed.
			    	 CheckSessionLogin();
			         }
			     });
				 //now that the dialog is set up, it's time to show it    
				 dialog.show();
			
		 }else{
			 CheckSessionLogin();
		 }
	   	 }
	}
	
	/**
	 * Runs on the main thread, from the posted version runnable or the No button. Each branch
	 * either submits Login, calls Loginfacebook, or submits Complete so that start-up still ends.
	 */
	private void CheckSessionLogin(){
		
		if(LoginFrom != null){
			 
			if(initialController.isOnline() == true){
				// "account" and "facebook" are the values the two login tasks store on success;
				// any other text falls through to Complete.
				if(LoginFrom.equals("account")){
					// Both values are required because Login sends them as email and password.
					if ((Username != null) && (Password != null)) {
						executorService.submit(new Login());
					
					} else {
						executorService.submit(new Complete("Login account no username and password"));
					}
				} else  if (LoginFrom.equals("facebook")) {				
					// An existing active session is reused; if it exists but is not open, no login
					// UI is shown and start-up goes to Complete.
					Session session = Session.getActiveSession();
					if (session != null) { 
							
						if (session.isOpened()) { 
							Loginfacebook(session);
						} else {
							executorService.submit(new Complete("session is close"));
						}
					} else { 
						// With no session, openActiveSession is allowed to show the Facebook login
						// UI; the callback can fire on several state changes, and each open state
						// calls Loginfacebook.
						Session.openActiveSession(SplashScreen_Activity.this, true, new Session.StatusCallback() {
							
							// callback when session changes state
							@Override
							public void call(final Session session, SessionState state, Exception exception) {
									if (session.isOpened()) {
										Loginfacebook(session);
								
									} else {
										executorService.submit(new Complete("session not open"));
									}
							}
						});
					}
				} else {
					executorService.submit(new Complete("LoginFrom is empty"));
				}
			} else {
				executorService.submit(new Complete("LoginFrom is null"));
			}
		}else{
			executorService.submit(new Complete("LoginFrom is null"));
		}
		
	}
 
	/**
	 * Guard flag so that at most one LoginFacebook task is submitted per activity instance, even
	 * when Loginfacebook and its Graph callback run more than once.
	 */
	private Boolean LoadOnce_SessionFacebook = true;
	private void Loginfacebook(final Session session) {
		if (session.isOpened()) {
			// Asynchronous Graph "me" request; if it returns no user, nothing is submitted from
			// this callback.
			Request.executeMeRequestAsync(Session.getActiveSession(),

				new Request.GraphUserCallback() {
			
					@Override
					public void onCompleted(GraphUser user, Response response) {
						
						if(user != null){
							if(LoadOnce_SessionFacebook== true){
								LoadOnce_SessionFacebook = false;
								executorService.submit(new LoginFacebook(user, response));
							}
						}
					}
				});
		}
	}
	
	/* Course Login Facebook */
		public class LoginFacebook implements Runnable {
			
			/**
			 * Email and gender come from the response's graph object, while id, names and birthday
			 * come from the GraphUser.
			 */
			private Response response;
			private GraphUser user;

			public LoginFacebook(final GraphUser user, Response response) {
				this.user = user;
				this.response = response;
			}

			public void run() {
				
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("params", "user_login"));
				nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(response.getGraphObject().getProperty("email"))));
				// The Facebook user id is sent as the password and is later stored under
				// "password", paired with the Facebook email as "username".
				nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(user.getId())));
				nameValuePairs.add(new BasicNameValuePair("birthday", String.valueOf(user.getBirthday())));
				nameValuePairs.add(new BasicNameValuePair("username", String.valueOf(user.getFirstName())));
				nameValuePairs.add(new BasicNameValuePair("surname", String.valueOf(user.getLastName())));
				// Keeps only the first letter in upper case, e.g. "female" becomes "F".
				nameValuePairs.add(new BasicNameValuePair("gender", String.valueOf(response.getGraphObject().getProperty("gender")).substring(0, 1).toUpperCase()));
				nameValuePairs.add(new BasicNameValuePair("imageprofile_path", "https://graph.facebook.com/"+ user.getId()+"/picture?width=480&height=480"));
				nameValuePairs.add(new BasicNameValuePair("login_type", "login_facebook"));
				nameValuePairs.add(new BasicNameValuePair("device_name", String.valueOf(android.os.Build.MODEL)));
				nameValuePairs.add(new BasicNameValuePair("platform", "android"));
				nameValuePairs.add(new BasicNameValuePair("login_page", "splash"));
			
				try {
					// Sends the telephony device id under the key mac_address. It sits inside the
					// try so that a failure here (for example a SecurityException without
					// phone-state permission) skips the request and goes straight to Complete.
					nameValuePairs.add(new BasicNameValuePair("mac_address", String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())));
					String res = CustomHttpClient.executeHttpPost("https://www.app-service.example/application-user_v1",nameValuePairs);

					if (res != null) {
						JSONArray jsonArray = new JSONArray(res);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						
						// Read before the status check, so a promotion can follow either outcome;
						// if the key is missing the JSONException stops everything else from this
						// response being applied.
						promotion_url = jsonObject.getString("promotion_images");
						
						// Only the exact text "false" triggers the wipe; any other status value is
						// handled as success.
						if (jsonObject.getString("status").equals("false")) {

							sharedPreferences.edit().clear().commit();
							packagePreferences.edit().clear().commit();

							DownloadData downloadData = new DownloadData(SplashScreen_Activity.this);
							downloadData.deleteAll();
							
							BookMarkData bookMarkData = new BookMarkData(SplashScreen_Activity.this);
							bookMarkData.deleteAll();

							Session session = Session.getActiveSession();
							// An existing session that is not closed is closed with its token
							// cleared; with no session a new one is created, made active and
							// cleared, so no cached Facebook token remains either way.
							if (session != null) {
								if (!session.isClosed()) {
									session.closeAndClearTokenInformation();
							
								}
							} else {
								session = new Session(SplashScreen_Activity.this);
								Session.setActiveSession(session);
								session.closeAndClearTokenInformation();
								
							}
							
							Utils.Delete_Image_Profile(SplashScreen_Activity.this);

						}  else {
							/* Save Profile*/
							
							String User_Profile = jsonObject.getString("user_profile");
							JSONArray jsonArray_User_Profile = new JSONArray(User_Profile);
							JSONObject jsonObject_User_Profile = jsonArray_User_Profile.getJSONObject(0);

							// All profile and package values go into one editor that is committed
							// only after the package step, so a JSON error before the commit
							// leaves the stored profile untouched.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("user_id", jsonObject_User_Profile.getString("user_id"));
							editor.putString("username", String.valueOf(response.getGraphObject().getProperty("email")));
							editor.putString("password", String.valueOf(user.getId()));
							editor.putString("user_name", jsonObject_User_Profile.getString("user_name"));
							editor.putString("user_surname",jsonObject_User_Profile.getString("user_surname"));
							editor.putString("user_gender",jsonObject_User_Profile.getString("user_gender"));
							editor.putString("user_birthday",jsonObject_User_Profile.getString("user_birthday"));
							editor.putString("user_telephone",jsonObject_User_Profile.getString("user_telephone"));
							editor.putString("user_email", jsonObject_User_Profile.getString("user_email"));
							editor.putString("imageprofile_path",jsonObject_User_Profile.getString("imageprofile_path"));
							editor.putString("subscribe",jsonObject_User_Profile.getString("subscribe"));
							editor.putString("login_from","facebook");
							// The profile image is fetched from the Facebook picture URL at
							// 480x480, not from the imageprofile_path the server returned.
							new Download_ImageProfile(SplashScreen_Activity.this,"https://graph.facebook.com/"+ user.getId()+"/picture?width=480&height=480");
							
							/* Save Package */
							
							String user_package = jsonObject.getString("user_package");
							JSONArray jsonArray_User_Package = new JSONArray(user_package);
							
							// Package keys are written only when the array has an entry; with an
							// empty array the previously stored package values remain.
							if(jsonArray_User_Package.length()>0){
								JSONObject jsonObject_User_Package = jsonArray_User_Package.getJSONObject(0);
								editor.putString("user_package_id", jsonObject_User_Package.getString("user_package_id"));
								editor.putString("package_id", jsonObject_User_Package.getString("package_id"));
								editor.putString("date_expire", jsonObject_User_Package.getString("date_expire"));
								editor.putString("date_update", jsonObject_User_Package.getString("date_update"));
								editor.putString("status_paid", jsonObject_User_Package.getString("status_paid"));
								
							}
							editor.commit();
							
							// The local download records are replaced only when user_download is
							// present and non-empty, so a missing or empty list keeps the existing
							// records; an exception partway through the loop leaves the table
							// partly rebuilt.
							if (jsonObject.has("user_download")){		
								
								String user_download = jsonObject.getString("user_download");
								JSONArray jsonArray_User_Download = new JSONArray(user_download);
								
								if(jsonArray_User_Download.length()>0){
									
									downloadData.deleteAll();
									
									int user_id,book_id,book_page,status,file_size,filesize_offline = 0;
									String book_name, book_sale, thumb_image, download_date,macaddress,file_type;	
									
									for(int i=0;i<jsonArray_User_Download.length();i++){
										
										JSONObject jsonObject_User_Download = jsonArray_User_Download.getJSONObject(i);
										user_id = jsonObject_User_Download.getInt("user_id");
										book_id = jsonObject_User_Download.getInt("book_id");
										book_name = jsonObject_User_Download.getString("book_name");
										book_page = jsonObject_User_Download.getInt("book_page");
										book_sale = jsonObject_User_Download.getString("book_sale");
										thumb_image = jsonObject_User_Download.getString("thumb_image");
										status = jsonObject_User_Download.getInt("download_status");
										download_date = jsonObject_User_Download.getString("download_date");
										macaddress = jsonObject_User_Download.getString("mac_address");
										file_type = jsonObject_User_Download.getString("file_type");
										jsonObject_User_Download.getString("file_path");
										file_size = jsonObject_User_Download.getInt("file_size");
										
										// filesize_offline carries the server size only for PDFs:
										// a pdf entry of 2048 is stored as 2048, any other file
										// type as 0.
										if(file_type.equals("pdf")){
											filesize_offline = file_size;
										}else{
											filesize_offline = 0;
										}
										
										downloadData.add(user_id, book_id, book_name, book_page, book_sale, thumb_image, status, download_date,macaddress,file_type,filesize_offline);
										
									}
								}
							}	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after the try, so Complete runs whether the login succeeded, was rejected
				// or threw.
				handler.post(new Complete("Login Facebook"));
			}	
		} 
		
	
	/* Course Login Account*/
	private class Login implements Runnable {

		/**
		 * Same request as the Facebook login but with the stored email and password. On success it
		 * also downloads the profile image from the server's imageprofile_path and removes cached
		 * PDFs whose size no longer matches the server's file_size.
		 */
		public void run() {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("params", "user_login"));
			nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(Username)));
			nameValuePairs.add(new BasicNameValuePair("password", String.valueOf(Password)));
			nameValuePairs.add(new BasicNameValuePair("device_name", String.valueOf(android.os.Build.MODEL)));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("login_page", "splash"));

			try {
				nameValuePairs.add(new BasicNameValuePair("mac_address", String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())));
				String res = CustomHttpClient.executeHttpPost("https://www.app-service.example/application-user_v1",nameValuePairs);
				if (res != null) {
					JSONArray jsonArray = new JSONArray(res);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					promotion_url = jsonObject.getString("promotion_images");

					if (jsonObject.getString("status").equals("false")) {

						sharedPreferences.edit().clear().commit();
						packagePreferences.edit().clear().commit();
						
						DownloadData downloadData = new DownloadData(SplashScreen_Activity.this);
						downloadData.deleteAll();
						
						BookMarkData bookMarkData = new BookMarkData(SplashScreen_Activity.this);
						bookMarkData.deleteAll();


						Session session = Session.getActiveSession();
						if (session != null) {
							if (!session.isClosed()) {
								session.closeAndClearTokenInformation();
							}
						} else {
							session = new Session(SplashScreen_Activity.this);
							Session.setActiveSession(session);
							session.closeAndClearTokenInformation();

						}
						
						Utils.Delete_Image_Profile(SplashScreen_Activity.this);

					} else {
						/* Save Proflie */
						String User_Profile = jsonObject.getString("user_profile");
						JSONArray jsonArray_User_Profile = new JSONArray(User_Profile);
						JSONObject jsonObject_User_Profile = jsonArray_User_Profile.getJSONObject(0);

						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("user_id", jsonObject_User_Profile.getString("user_id"));
						// Stores back the same credentials that were just sent, so the next launch
						// logs in with them again.
						editor.putString("username", String.valueOf(Username));
						editor.putString("password", String.valueOf(Password));
						editor.putString("user_name", jsonObject_User_Profile.getString("user_name"));
						editor.putString("user_surname",jsonObject_User_Profile.getString("user_surname"));
						editor.putString("user_gender",jsonObject_User_Profile.getString("user_gender"));
						editor.putString("user_birthday",jsonObject_User_Profile.getString("user_birthday"));
						editor.putString("user_telephone",jsonObject_User_Profile.getString("user_telephone"));
						editor.putString("user_email", jsonObject_User_Profile.getString("user_email"));
						editor.putString("imageprofile_path",jsonObject_User_Profile.getString("imageprofile_path"));
						editor.putString("subscribe",jsonObject_User_Profile.getString("subscribe"));
						editor.putString("login_from","account");

						/* Save Package */
						
						String user_package = jsonObject.getString("user_package");
						JSONArray jsonArray_User_Package = new JSONArray(user_package);
						
						if(jsonArray_User_Package.length()>0){
							JSONObject jsonObject_User_Package = jsonArray_User_Package.getJSONObject(0);

							editor.putString("user_package_id", jsonObject_User_Package.getString("user_package_id"));
							editor.putString("package_id", jsonObject_User_Package.getString("package_id"));
							editor.putString("date_expire", jsonObject_User_Package.getString("date_expire"));
							editor.putString("date_update", jsonObject_User_Package.getString("date_update"));
							editor.putString("status_paid", jsonObject_User_Package.getString("status_paid"));
							
						}
						editor.commit();
						
					/* Save Profile Account */
						new Download_ImageProfile(SplashScreen_Activity.this,jsonObject_User_Profile.getString("imageprofile_path"));
						
						if (jsonObject.has("user_download")) {
							String user_download = jsonObject.getString("user_download");
							JSONArray jsonArray_User_Download = new JSONArray(user_download);

							if(jsonArray_User_Download.length()>0){

								downloadData.deleteAll();
								
								int user_id,book_id,book_page,status,file_size,filesize_offline = 0;
								String book_name, book_sale, thumb_image, download_date,macaddress,file_type;	
								
								for(int i=0;i<jsonArray_User_Download.length();i++){
									
									JSONObject jsonObject_User_Download = jsonArray_User_Download.getJSONObject(i);
									Log.e("TAG", String.valueOf(jsonObject_User_Download));
									
									user_id = jsonObject_User_Download.getInt("user_id");
									book_id = jsonObject_User_Download.getInt("book_id");
									book_name = jsonObject_User_Download.getString("book_name");
									book_page = jsonObject_User_Download.getInt("book_page");
									book_sale = jsonObject_User_Download.getString("book_sale");
									thumb_image = jsonObject_User_Download.getString("thumb_image");
									status = jsonObject_User_Download.getInt("download_status");
									download_date = jsonObject_User_Download.getString("download_date");
									macaddress = jsonObject_User_Download.getString("mac_address");
									file_type = jsonObject_User_Download.getString("file_type");
									jsonObject_User_Download.getString("file_path");
									file_size = jsonObject_User_Download.getInt("file_size");
									
									if(file_type.equals("pdf")){
										filesize_offline = file_size;
									}else{
										filesize_offline = 0;
									}
									
									// Delete the cached file when its size differs from the server's
									if(file_type.equals("pdf") && file_size != FileCache.getFileSizeInDevice(context, book_id, 1)){
									Log.e(String.valueOf(book_id), String.valueOf(file_size)+" "+FileCache.getFileSizeInDevice(context, book_id, 1));
									FileCache.DeleteFile(context, book_id);	
									}
									
									downloadData.add(user_id, book_id, book_name, book_page, book_sale, thumb_image, status, download_date,macaddress,file_type,filesize_offline);
								
								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posted after the try, so start-up moves on even when the request or parsing failed.
			handler.post(new Complete("Login Complete"));
		}
	}

	/**
	 * Final step of start-up: decides between the promotion dialog and going straight to
	 * Main_Activity.
	 */
	private class Complete implements Runnable {

		public Complete(String strFromMethod) {

		}

		@Override
		public void run() {
			// Shut down first so no further task can be chained; work already queued is still
			// allowed to finish.
			executorService.shutdown();
			
			// promotion_url stays "false" unless a login response set it, so the offline path and
			// a failed login open Main_Activity directly.
			if(!promotion_url.equals("false")){
				DialogPromotion();
			}else{	
			Intent i = new Intent(SplashScreen_Activity.this, Main_Activity.class);
			// CLEAR_TOP together with finish() keeps the splash screen out of the back stack.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			
			i.putExtras(bundle);
			startActivity(i);
			finish();
			}
		}
	}
	
	private String promotion_url = "false";
	/**
	 * Shows the promotion image in a dialog that cannot be cancelled with back, with its extra
	 * button hidden. Picasso loads promotion_url asynchronously and shows book_default on error,
	 * and the close icon opens Main_Activity the same way Complete does.
	 */
	private void DialogPromotion(){
		
		final Dialog dialog = new Dialog(SplashScreen_Activity.this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_promotion);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
	
		ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
		ImageView imgPromotion = (ImageView) dialog.findViewById(R.id.imgPromotion);
		
		Button button  = (Button) dialog.findViewById(R.id.button);
		button.setVisibility(View.GONE);
		
		Picasso.with(SplashScreen_Activity.this)
		.load(promotion_url)
		.error(R.drawable.book_default)
		.into(imgPromotion);
		
		// if button is clicked, close the custom dialog
		cancel_btn.setOnClickListener(new View.OnClickListener() {
				    
		    @Override
		    public void onClick(View v) {	    
		        dialog.dismiss();
				Intent i = new Intent(SplashScreen_Activity.this, Main_Activity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				
				i.putExtras(bundle);
				startActivity(i);
				finish();
					
		    }
		});
		 //now that the dialog is set up, it's time to show it  
		 dialog.show();
		
	}
}
