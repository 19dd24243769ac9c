/*
 * Runs a sign-in screen that offers account login, login through the Facebook SDK, a
 * password-reset request and a link to registration. Each login path shows a progress dialog on
 * the UI thread and sends a form POST from a single worker thread. The outcome comes back through
 * a Handler, so dialogs and navigation happen on the UI thread. A successful login writes the
 * returned profile and package fields into private SharedPreferences and replaces the stored
 * download list when the server sends one. It then opens Main_Activity, optionally after a
 * promotion dialog, and the progress dialog and promotion URL fields are shared by the click
 * handlers, worker tasks and posted result runnables.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;
import utils.Download_ImageProfile;
import utils.Utils;

public class Login_Activity extends Activity
{
	/**
	 * Name of the private SharedPreferences file that receives the signed-in user's profile,
	 * credentials and package fields.
	 */
	public String MainKEY = "mBookStore";
	private SharedPreferences sharedPreferences;
	/**
	 * One worker thread, so login and reset requests run one at a time in submission order and
	 * never on the UI thread.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Built while the activity is constructed on the main thread, so every runnable the worker
	 * posts here runs on the UI thread, where views and dialogs may be touched.
	 */
	private Handler handler = new Handler();
	private ToastDialogCustom toastDialogCustom;
	/**
	 * Recreated on every request; the posted result runnables cancel whichever instance the field
	 * holds at the moment they run.
	 */
	private ProgressDialog progressDialog;
	private InitialParams initialParams;
	private DownloadData downloadData;
	private Button btnRegister,btnLogin,btnFBLogin;
	private EditText edtEmail,edtUsername,edtPassword;
	private ImageView imageView,imvBack;
	private TextView textView;
	private Typeface FontNormal,FontBold;
	private View actionBar;
	/**
	 * Result of checkValidation; null until the first validation, which the confirm handler always
	 * runs before reading it.
	 */
	private Boolean CheckState;
	/**
	 * The text "false" means no promotion. An account login replaces it only when the response has
	 * promotion_images, and a Facebook login replaces it whenever a response is parsed. The value
	 * persists across attempts in this activity instance.
	 */
	private String promotion_url = "false";
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Preferences are opened before any click handler can fire, because the login tasks write
		// into them.
		sharedPreferences = getSharedPreferences(MainKEY, MODE_PRIVATE);
		// The application object is cast to InitialParams, so the application must be of that
		// class or this cast throws.
		initialParams = (InitialParams)Login_Activity.this.getApplicationContext();
		initialParams.setScreenDensity(Login_Activity.this);
		downloadData = new DownloadData(Login_Activity.this);
		toastDialogCustom = new ToastDialogCustom(Login_Activity.this);
		FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
		FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
		initialView();
	}
	
	private void initialView()
	{		
		btnFBLogin = (Button)findViewById(R.id.btnFBLogin);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnRegister = (Button)findViewById(R.id.btnRegister);
		edtUsername = (EditText)findViewById(R.id.edtUsername);
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		textView = (TextView)findViewById(R.id.textView);
		
		btnFBLogin.setTypeface(FontBold);
		btnLogin.setTypeface(FontBold);
		btnRegister.setTypeface(FontBold);
		
		actionBar = findViewById(R.id.action_bar);
		new ActionBar(Login_Activity.this,actionBar,false,false,false,false,"Login");
		imvBack = (ImageView)actionBar.findViewById(R.id.imvBack);
		
		imageView = (ImageView)findViewById(R.id.imageView);
		// The header image is the bitmap returned by Utils.getRound for this context.
		imageView.setImageBitmap(Utils.getRound(Login_Activity.this));
		
		
		btnFBLogin.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog stays up until the status callback, the me request or
				// onActivityResult cancels it; session states that are neither open nor closed
				// leave it showing.
				progressDialog = new ProgressDialog(Login_Activity.this);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// With allowLoginUI true the SDK may start its own login activity, whose result
				// returns through onActivityResult. Every callback made while the session is open
				// issues a fresh me request.
				Session.openActiveSession(Login_Activity.this, true, new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state,Exception exception)
					{
						if (Session.getActiveSession().isOpened()) 
						{
							Request.executeMeRequestAsync(Session.getActiveSession(),new Request.GraphUserCallback() 
							{
								@Override
								public void onCompleted(GraphUser user,Response response) 
								{
									// A null user stops the flow here without contacting the app
									// server.
									if (user != null) 
									{
										Log.e("TAG", user.toString()+"");
										// The Graph response is passed along because the email and
										// gender are read from its graph object on the worker
										// thread.
										executorService.submit(new LoginFacebook(user, response));
									}
									else
									{
										progressDialog.cancel();
									}
								}
							});
						}
						else if (state.isClosed())
						{
							progressDialog.cancel();
						}
					}
				});
			}
		});
		
		btnLogin.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				progressDialog = new ProgressDialog(Login_Activity.this);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Both fields are read on the UI thread at click time; the worker only sees these
				// string copies.
				executorService.submit(new Login(edtUsername.getText().toString(),edtPassword.getText().toString()));
			}
		});
		
		btnRegister.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(Login_Activity.this, Register_Activity.class));
			}
		});
		
		textView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ForgotPassword();
			}
		});
		
		imvBack.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Clear_CurrentPage();
			}
		});
	}
	/**
	 * Resets the current-page record in InitialParams to null and empty strings before closing;
	 * shared by the action-bar back icon and the hardware back key.
	 */
	private void Clear_CurrentPage()
	{
		initialParams.setCurrentPage(null, "","","","","","");
		Login_Activity.this.finish();
	}
	@Override
	public void onBackPressed() 
	{
		Log.d("CurrentPage", "onBackPressed");
		Clear_CurrentPage();
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result must be forwarded to the active session for the SDK to finish its login flow
        // and call the status callback.
        Session.getActiveSession().onActivityResult(Login_Activity.this, requestCode, resultCode, data);
        // When the user backs out of the SDK's authorize activity, the progress dialog is
        // cancelled here so the screen is not left blocked.
        if(requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE && resultCode == RESULT_CANCELED)
        {
        	progressDialog.cancel();
        }
        Log.e("TAG", requestCode+" "+resultCode+" "+data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Shows the image at promotion_url in a non-cancellable dialog, falling back to book_default
     * when Picasso cannot load it. The dialog's own button is hidden, so cancel_btn is the only
     * way on, and it opens Main_Activity and finishes this screen just like the plain success path
     * in OnPost.
     */
    private void DialogPromotion()
	{
		final Dialog dialog = new Dialog(Login_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_promotion);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		ImageView cancel_btn = (ImageView)dialog.findViewById(R.id.cancel_btn);
		ImageView imgPromotion = (ImageView)dialog.findViewById(R.id.imgPromotion);
		Button button = (Button)dialog.findViewById(R.id.button);
		button.setVisibility(View.GONE);
		Picasso.with(Login_Activity.this).load(promotion_url).error(R.drawable.book_default).into(imgPromotion);
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				Intent intent = new Intent(Login_Activity.this,Main_Activity.class);
				// CLEAR_TOP removes activities above an existing Main_Activity in the task instead
				// of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				Login_Activity.this.finish();
			}
		});
		dialog.show();
	}
    /**
     * Opens a non-cancellable dialog that asks for an email and submits a token_generator request
     * for it. The dialog closes only on success or through cancel_btn, so after a failure the user
     * can retry in place.
     */
    private void ForgotPassword()
	{
		final Dialog dialog = new Dialog(Login_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forgotpassword);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		ImageView cancel_btn = (ImageView)dialog.findViewById(R.id.cancel_btn);
		TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
		// Kept in the field because checkValidation and the worker task read the email through
		// edtEmail.
		edtEmail = (EditText)dialog.findViewById(R.id.edtEmail);
		Button btnConfirm = (Button)dialog.findViewById(R.id.btnConfirm);
		edtEmail.setTypeface(FontNormal);
		btnConfirm.setTypeface(FontBold);
		
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// An empty or malformed email marks the field with an error, leaves CheckState
				// false and sends nothing.
				checkValidation();
				if (CheckState) 
				{
					progressDialog = new ProgressDialog(Login_Activity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
					executorService.submit(new Runnable() 
					{
						public void run() 
						{
							Boolean state = false;
							ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
							postParameters.add(new BasicNameValuePair("params", "token_generator"));
							// The email text is read when the worker task runs, not when the
							// button is pressed.
							postParameters.add(new BasicNameValuePair("email", String.valueOf(edtEmail.getText().toString())));
							try 
							{
								String res = CustomHttpClient.executeHttpPost("https://www.reader-service.example/application-register", postParameters);
								Log.e("TAG", ""+res);
								if (res != null) 
								{
									// Success needs a JSON array whose first object has status
									// "true"; a null response, a parse error or any other status
									// leaves state false.
									JSONArray jsonArray = new JSONArray(res);
									JSONObject jsonObject = jsonArray.getJSONObject(0);
									if (jsonObject.getString("status").equals("true")) 
									{
										state = true;
									}
									
								}
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
							final Boolean finalState = state;
							handler.post(new Runnable() 
							{
								
								@Override
								public void run() 
								{
									// The progress dialog is cancelled on both outcomes; on
									// failure the reset dialog remains open.
									progressDialog.cancel();
										if (finalState) 
										{
											dialog.dismiss();
											toastDialogCustom.ToastDialog("Complete");
										}
										else
										{
											toastDialogCustom.ToastDialog("username or password incorrect!");
										}
								}
							});
						}
					});
				}
				
			}
		});
		dialog.show();
	}
	/**
	 * Example: "" gets the empty-field error and CheckState false. "abc" passes the empty check
	 * but fails Utils.isEmailValid, so the field is focused and shows R.string.format_email, and
	 * CheckState is false. Only a non-empty address accepted by isEmailValid yields true.
	 */
	private void checkValidation()
	{
		Boolean email = true;
		String
		strEmail = edtEmail.getText().toString();
		if (checkErrorEmpty(strEmail, edtEmail))
		{
			if (Utils.isEmailValid(strEmail) == false)
			{
				String format_email = getString(R.string.format_email);
				setErrorFormate(format_email, edtEmail);
				email = false;
			}
		}
		else
		{
			email = false;
		}
		if (email)
		{
			CheckState = true;
		}
		else
		{
			CheckState = false;
		}
	}
	/**
	 * Returns false and flags the field only when str has length zero; nothing is trimmed, so a
	 * string of spaces passes.
	 */
	private Boolean checkErrorEmpty(String str, EditText edt)
	{
		Boolean b = true;
		if(str.length() == 0)
		{
			edt.setError("Field cannot be empty.");
			b = false;
		}
		return b;
 	}
	private void setErrorFormate(String str, EditText edt)
	{
		edt.requestFocus();
		edt.setError(str);
	}
    /**
     * Worker task for account login: posts the typed credentials with device details, stores the
     * returned profile and download list, then posts an OnPost carrying the outcome.
     */
    private class Login implements Runnable
    {
    	Boolean State = false;
    	String Username;
    	String Password;
		public Login(String Username,String Password)
		{
			this.Username = Username;
			this.Password = Password;
		}
		@Override
		public void run()
		{
			// The request is sent when either field has text; only when both are empty does the
			// task skip straight to posting a failed result.
			if (Username.length() != 0 || Password.length() != 0) 
			{
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("params", "user_login"));
				postParameters.add(new BasicNameValuePair("email", String.valueOf(Username)));
				postParameters.add(new BasicNameValuePair("password", String.valueOf(Password)));
				postParameters.add(new BasicNameValuePair("device_name", String.valueOf(android.os.Build.MODEL)));
				postParameters.add(new BasicNameValuePair("platform", "android"));
				postParameters.add(new BasicNameValuePair("login_page", "normal"));
				try 
				{
					// The device id from TelephonyManager is sent under the key mac_address.
					// Fetching it inside the try makes a failure here end as a failed login too.
					TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Login_Activity.this.TELEPHONY_SERVICE);
					postParameters.add(new BasicNameValuePair("mac_address", String.valueOf(telephonyManager.getDeviceId())));
					String res = CustomHttpClient.executeHttpPost("https://www.reader-service.example/application-user_v1", postParameters);
					if (res != null) 
					{
						// The response is a JSON array whose first object holds user_profile and
						// user_package as strings that themselves contain JSON arrays, so each is
						// parsed a second time.
						JSONArray jsonArray = new JSONArray(res);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						
						//promotion_images
						if (jsonObject.has("promotion_images")) 
						{
							promotion_url = jsonObject.getString("promotion_images");
						}
						Log.e("TAG", ""+jsonObject.toString());
						//USER PROFILE
						String User_Profile = jsonObject.getString("user_profile");
						JSONArray jsonArray_User_Profile = new JSONArray(User_Profile);
						JSONObject jsonObject_User_Profile = jsonArray_User_Profile.getJSONObject(0);
						
						// Every profile key read below is required: a missing one throws
						// JSONException, the commit never runs and the login is reported as
						// failed.
						Editor editor = sharedPreferences.edit();
						editor.putString("user_id", jsonObject_User_Profile.getString("user_id"));
						editor.putString("username", String.valueOf(Username));
						editor.putString("password", String.valueOf(Password));
						editor.putString("user_name", jsonObject_User_Profile.getString("user_name"));
						editor.putString("user_surname", jsonObject_User_Profile.getString("user_surname"));
						editor.putString("user_gender", jsonObject_User_Profile.getString("user_gender"));
						editor.putString("user_birthday", jsonObject_User_Profile.getString("user_birthday"));
						editor.putString("user_telephone", jsonObject_User_Profile.getString("user_telephone"));
						editor.putString("user_email", jsonObject_User_Profile.getString("user_email"));
						editor.putString("imageprofile_path", jsonObject_User_Profile.getString("imageprofile_path"));
						editor.putString("subscribe", jsonObject_User_Profile.getString("subscribe"));
						editor.putString("login_from", "account");
						// Download_ImageProfile is constructed with the profile image path, and
						// the instance is not kept.
						new Download_ImageProfile(Login_Activity.this,jsonObject_User_Profile.getString("imageprofile_path"));
						//USER PACKAGE
						String User_Package = jsonObject.getString("user_package");
						JSONArray jsonArray_User_Package = new JSONArray(User_Package);
						// An empty package array writes no package keys, so values already in
						// preferences stay as they were.
						if (jsonArray_User_Package.length() > 0) 
						{
							JSONObject jsonObject_User_Package = jsonArray_User_Package.getJSONObject(0);
							editor.putString("user_package_id", jsonObject_User_Package.getString("user_package_id"));
							editor.putString("package_id", jsonObject_User_Package.getString("package_id"));
							editor.putString("date_expire", jsonObject_User_Package.getString("date_expire"));
							editor.putString("date_update", jsonObject_User_Package.getString("date_update"));
							editor.putString("status_paid", jsonObject_User_Package.getString("status_paid"));
						}
						// Profile and package keys are committed before the download list is
						// processed, so an error later in this block leaves them saved while State
						// stays false.
						editor.commit();
						//USER DOWNLOAD
						if (jsonObject.has("user_download")) 
						{
							String User_Download = jsonObject.getString("user_download");
							JSONArray jsonArray_User_Download = new JSONArray(User_Download);
							// The stored download list is replaced only when user_download is
							// present and non-empty; otherwise existing rows remain. After
							// deleteAll, an entry that fails to parse stops the loop with only the
							// earlier entries added.
							if (jsonArray_User_Download.length() > 0) 
							{
								downloadData.deleteAll();
								for (int i = 0; i < jsonArray_User_Download.length(); i++) 
								{
									JSONObject jsonObject_User_Download = jsonArray_User_Download.getJSONObject(i);
									int user_id = jsonObject_User_Download.getInt("user_id");
									int book_id = jsonObject_User_Download.getInt("book_id");
									String book_name = jsonObject_User_Download.getString("book_name");
									int book_page = jsonObject_User_Download.getInt("book_page");
									String book_sale = jsonObject_User_Download.getString("book_sale");
									String thumb_image = jsonObject_User_Download.getString("thumb_image");
									int status = jsonObject_User_Download.getInt("download_status");
									String date = jsonObject_User_Download.getString("download_date");
									String mac_address = jsonObject_User_Download.getString("mac_address");
									String fileType = jsonObject_User_Download.getString("file_type");
									jsonObject_User_Download.getString("file_path");
									Log.e("BOOK_ID", String.valueOf(book_id));
									int fileSize = jsonObject_User_Download.getInt("file_size");
									
									// The size is kept only for pdf entries: file_type "pdf" with
									// file_size 5120 stores 5120, while "epub" with the same size
									// stores 0.
									int pdf_size = fileType.equals("pdf")?fileSize:0;
									downloadData.add(user_id, book_id, book_name, book_page, book_sale, thumb_image, status, date, mac_address,fileType,pdf_size);
								}
							}
						}
						
						// Reached only after every parse and store step above succeeded.
						State = true;
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			// Posted on success and failure alike, so the progress dialog is cancelled on the UI
			// thread either way.
			handler.post(new OnPost(State));
		}
    }
    /**
     * Runs on the UI thread with the worker's outcome. On success it shows the promotion dialog
     * when promotion_url holds anything other than "false"; otherwise it opens Main_Activity and
     * finishes. On failure it shows the credentials error toast.
     */
    private class OnPost implements Runnable
    {
    	Boolean State;
		public OnPost(boolean State)
		{
			this.State = State;
		}
		@Override
		public void run() 
		{
			if (State)
			{
				if (!promotion_url.equals("false")) 
				{
					progressDialog.cancel();
					DialogPromotion();
				}
				else
				{
					progressDialog.cancel();
					Intent intent = new Intent(Login_Activity.this,Main_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
					Login_Activity.this.finish();
				}
			}
			else
			{
				progressDialog.cancel();
				toastDialogCustom.ToastDialog("username or password incorrect!");
			}
		}
    }
    /**
     * Worker task for the Facebook path: it logs in to the app server using the Graph email as the
     * email and the Facebook user id as the password. It then stores the returned profile, package
     * and downloads the same way as Login.
     */
    public class LoginFacebook implements Runnable 
	{
		private GraphUser user;
		private Response response;
		public LoginFacebook(GraphUser user,Response response)
		{
			this.user = user;
			this.response = response;
		}
		@Override
		public void run() 
		{
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("params", "user_login"));
			postParameters.add(new BasicNameValuePair("email", String.valueOf(response.getGraphObject().getProperty("email"))));
			postParameters.add(new BasicNameValuePair("password", String.valueOf(user.getId())));
			postParameters.add(new BasicNameValuePair("birthday", String.valueOf(user.getBirthday())));
			postParameters.add(new BasicNameValuePair("username", String.valueOf(user.getFirstName())));
			postParameters.add(new BasicNameValuePair("surname", String.valueOf(user.getLastName())));
			// Gender is cut to its first letter in upper case, so "female" becomes "F"; a missing
			// property is stringified as "null" and sent as "N".
			postParameters.add(new BasicNameValuePair("gender", String.valueOf(response.getGraphObject().getProperty("gender")).substring(0, 1).toUpperCase()));
			// The profile image sent is a Graph picture address built from the user id at 480 by
			// 480 pixels.
			postParameters.add(new BasicNameValuePair("imageprofile_path", "https://graph.facebook.com/"+user.getId()+"/picture?width=480&height=480"));
			postParameters.add(new BasicNameValuePair("login_type", "login_facebook"));
			postParameters.add(new BasicNameValuePair("device_name", String.valueOf(android.os.Build.MODEL)));
			postParameters.add(new BasicNameValuePair("platform", "android"));
			postParameters.add(new BasicNameValuePair("login_page", "normal"));
			Boolean State = false;
			try 
			{
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Login_Activity.this.TELEPHONY_SERVICE);
				postParameters.add(new BasicNameValuePair("mac_address", String.valueOf(telephonyManager.getDeviceId())));
				String res = CustomHttpClient.executeHttpPost("https://www.reader-service.example/application-user_v1", postParameters);
				if (res != null) 
				{
					JSONArray jsonArray = new JSONArray(res);
					// Unlike Login, promotion_images is read below without a has check, so a
					// response lacking it throws and the Facebook login is reported as failed.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					
					//promotion_images
					promotion_url = jsonObject.getString("promotion_images");
					Log.e("TAG", ""+jsonObject.toString());
					//USER PROFILE
					String User_Profile = jsonObject.getString("user_profile");
					JSONArray jsonArray_User_Profile = new JSONArray(User_Profile);
					JSONObject jsonObject_User_Profile = jsonArray_User_Profile.getJSONObject(0);
					
					Editor editor = sharedPreferences.edit();
					editor.putString("user_id", jsonObject_User_Profile.getString("user_id"));
					// The saved username and password are the Facebook email and user id, matching
					// what was sent to the server.
					editor.putString("username", String.valueOf(response.getGraphObject().getProperty("email")));
					editor.putString("password", String.valueOf(user.getId()));
					editor.putString("user_name", jsonObject_User_Profile.getString("user_name"));
					editor.putString("user_surname", jsonObject_User_Profile.getString("user_surname"));
					editor.putString("user_gender", jsonObject_User_Profile.getString("user_gender"));
					editor.putString("user_birthday", jsonObject_User_Profile.getString("user_birthday"));
					editor.putString("user_telephone", jsonObject_User_Profile.getString("user_telephone"));
					editor.putString("user_email", jsonObject_User_Profile.getString("user_email"));
					editor.putString("imageprofile_path", jsonObject_User_Profile.getString("imageprofile_path"));
					editor.putString("subscribe", jsonObject_User_Profile.getString("subscribe"));
					editor.putString("login_from", "facebook");
					new Download_ImageProfile(Login_Activity.this,"https://graph.facebook.com/"+user.getId()+"/picture?width=480&height=480");
					//USER PACKAGE
					String User_Package = jsonObject.getString("user_package");
					JSONArray jsonArray_User_Package = new JSONArray(User_Package);
					if (jsonArray_User_Package.length() > 0) 
					{
						JSONObject jsonObject_User_Package = jsonArray_User_Package.getJSONObject(0);
						editor.putString("user_package_id", jsonObject_User_Package.getString("user_package_id"));
						editor.putString("package_id", jsonObject_User_Package.getString("package_id"));
						editor.putString("date_expire", jsonObject_User_Package.getString("date_expire"));
						editor.putString("date_update", jsonObject_User_Package.getString("date_update"));
						editor.putString("status_paid", jsonObject_User_Package.getString("status_paid"));
					}
					editor.commit();
					//USER DOWNLOAD
					if (jsonObject.has("user_download")) 
					{
						String User_Download = jsonObject.getString("user_download");
						JSONArray jsonArray_User_Download = new JSONArray(User_Download);
						if (jsonArray_User_Download.length() > 0) 
						{
							downloadData.deleteAll();
							for (int i = 0; i < jsonArray_User_Download.length(); i++) 
							{
								JSONObject jsonObject_User_Download = jsonArray_User_Download.getJSONObject(i);
								int user_id = jsonObject_User_Download.getInt("user_id");
								int book_id = jsonObject_User_Download.getInt("book_id");
								String book_name = jsonObject_User_Download.getString("book_name");
								int book_page = jsonObject_User_Download.getInt("book_page");
								String book_sale = jsonObject_User_Download.getString("book_sale");
								String thumb_image = jsonObject_User_Download.getString("thumb_image");
								int status = jsonObject_User_Download.getInt("download_status");
								String date = jsonObject_User_Download.getString("download_date");
								String mac_address = jsonObject_User_Download.getString("mac_address");
								String fileType = jsonObject_User_Download.getString("file_type");
								jsonObject_User_Download.getString("file_path");
								int fileSize = jsonObject_User_Download.getInt("file_size");
								
								int pdf_size = fileType.equals("pdf")?fileSize:0;
								downloadData.add(user_id, book_id, book_name, book_page, book_sale, thumb_image, status, date, mac_address,fileType,pdf_size);
							}
						}
					}
					State = true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Success goes to OnPostFacebook, which does not look at promotion_url; failure reuses
			// OnPost(false) for the same error toast as account login.
			handler.post(State ? new OnPostFacebook() : new OnPost(false));
		}
	}
    /**
     * Cancels the progress dialog, opens Main_Activity with CLEAR_TOP and an empty bundle, and
     * finishes this screen without showing any promotion.
     */
    private class OnPostFacebook implements Runnable
	{
		@Override
		public void run() 
		{
			progressDialog.cancel();
			Intent intent = new Intent(Login_Activity.this,Main_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			Login_Activity.this.finish();
		}
	}
}
