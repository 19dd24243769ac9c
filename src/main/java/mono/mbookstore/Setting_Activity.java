/*
 * Builds the settings screen, showing or hiding menu entries from the login data stored in the
 * "mBookStore" preferences and wiring each entry to another screen or a dialog. A stored user_id
 * of 0 is treated as no logged-in user and gets the reduced menu. The password change, device list
 * and logout-of-all-devices requests run on one background thread, post their UI work back through
 * a main-thread Handler, and share one progressDialog field. The password dialog keeps its
 * EditTexts in fields so that checkValidation can read them and set CheckState before the request
 * is submitted.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.BookMarkData;
import mono.database.DownloadData;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;
import utils.Utils;

public class Setting_Activity extends Activity {
	private ImageView imvBack, drawer, btnSearch;
	private Switch swtNotification;
	/**
	 * Shows the offline and result messages used by every network-backed entry.
	 */
	private ToastDialogCustom toastDialogCustom;
	private TextView btnEYP, btnSubscription, btnMyDevices,
			btnMyOrderHistory, btnStorageUsage, btnSupport, btnFAQ,
			btnChangePassword, btnUserGuide, pageTxt, 
			setName, setUsername;
	private TableLayout tblDisplayName;
	private TableRow rowUsername;
	private LinearLayout linProfile, lnlActiveDay;
	private View actionbar;
	private InitialController initialController;
	private InitialParams initialParams;

	/**
	 * Name of the preferences file that holds the login data (user_id, username, login_from,
	 * password); it is wiped by a successful logout-all.
	 */
	public String MainKEY = "mBookStore";
	/**
	 * Second preferences file, opened in mode 0 and cleared together with the main one on
	 * logout-all.
	 */
	public String PackageKEY = "mBookPackage";
	private SharedPreferences sharedPreferences, packagePreferences;
	private Typeface FontNormal, FontBold;
	Context context;

	/**
	 * Result of the last checkValidation call; the confirm button reads it right after calling
	 * checkValidation, so it is never read before being set.
	 */
	private Boolean CheckState;
	private String username, user_name, user_surname;
	private int user_id;
	/**
	 * A single worker thread, so the password, device list and logout requests run one after
	 * another and never in parallel.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Shared by every request flow; each flow creates a new dialog and cancels it from the Handler
	 * callback.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created during field initialisation on the main thread, so posted Runnables run on the UI
	 * thread where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Filled by the device list request and read by the dialog built afterwards; stays null until
	 * a request succeeds.
	 */
	private Device_Data[] device_data;

	private EditText edtNewPassword,edtConfirmNewPassword,edtOldPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// The layout must be set before initialView, since every findViewById there searches this
		// content view.
		setContentView(R.layout.activity_setting);
		initialController = new InitialController(this);
		initialParams = (InitialParams) getApplicationContext();
		initialParams.setScreenDensity(this);
		toastDialogCustom = new ToastDialogCustom(this);

		FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
		FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
		sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		packagePreferences = getSharedPreferences(PackageKEY, 0);

		initialView();

		// Needs actionbar, which initialView has just looked up.
		new ActionBar(this, actionbar, false, false, false, false, "Setting");


		// A missing user_id falls back to "0", which the checks below treat as not logged in.
		user_id = Integer
				.parseInt(sharedPreferences.getString("user_id", "0"));
		username = sharedPreferences.getString("username", null);
		user_name = sharedPreferences.getString("user_name", null);
		user_surname = sharedPreferences.getString("user_surname", null);

		// Rewrite the Thai SARA AM as NIKHAHIT + SARA AA for newer renderers
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			if (username != null)
				username = username.replace("\u0e33", "\u0e4d\u0e32");
			if (user_name != null)
				user_name = user_name.replace("\u0e33", "\u0e4d\u0e32");
			if (user_surname != null)
				user_surname = user_surname.replace("\u0e33", "\u0e4d\u0e32");

		}
		
		// The name block shows only when a first name is stored; a null surname still prints as
		// text, e.g. "Anna null".
		if(user_name == null){
			tblDisplayName.setVisibility(View.GONE);
		}else{
			tblDisplayName.setVisibility(View.VISIBLE);
			setUsername.setText(username);
			setName.setText(user_name +" "+user_surname);
		}

		// Guest defaults: btnEYP carries the guide label and btnChangePassword the support label,
		// and both click handlers choose their action by comparing these labels.
		btnEYP.setText(getResources().getString(R.string.menu_Guide));
		btnMyOrderHistory.setVisibility(View.GONE);
		btnStorageUsage.setVisibility(View.GONE);
		btnChangePassword.setText(getResources()
				.getString(R.string.menu_Support));
		btnSubscription.setVisibility(View.GONE);
		btnMyDevices.setVisibility(View.GONE);
		btnUserGuide.setVisibility(View.GONE);
		btnSupport.setVisibility(View.GONE);

		// Logged-in users get the profile label and the account entries; the branch below then
		// adjusts them by login source.
		if (user_id != 0) {
			btnEYP.setText(getResources().getString(R.string.menu_EYP));
			btnSubscription.setVisibility(View.VISIBLE);
			btnMyDevices.setVisibility(View.VISIBLE);
			btnMyOrderHistory.setVisibility(View.VISIBLE);
			btnStorageUsage.setVisibility(View.VISIBLE);
			btnUserGuide.setVisibility(View.VISIBLE);

			String login_from = sharedPreferences.getString("login_from", null);

			// Facebook logins keep the guide label on btnEYP and the support label on
			// btnChangePassword, so those taps open the guide and the support screen.
			if (login_from.equals("facebook")) {
				btnSupport.setVisibility(View.GONE);
				rowUsername.setVisibility(View.GONE);
				btnEYP.setText(getResources().getString(R.string.menu_Guide));
				btnUserGuide.setVisibility(View.GONE);
			} else {
				// Other logins relabel this entry, so its handler opens the password dialog
				// instead of support.
				btnChangePassword.setVisibility(View.VISIBLE);
				btnChangePassword.setText(getResources().getString(
						R.string.menu_Changepass));
				btnSupport.setVisibility(View.VISIBLE);
			}
		}

		btnMyDevices.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every network-backed entry checks connectivity first and only shows a message
				// when offline.
				if (!initialController.isOnline()) {
					toastDialogCustom.ToastDialog(getResources().getString(
							R.string.connect_internet_fail));
					return;
				} else {
					MyDevices();
					return;
				}
			}
		});

		btnStorageUsage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!initialController.isOnline()) {
					toastDialogCustom.ToastDialog(getResources().getString(
							R.string.connect_internet_fail));
					return;
				} else {
					Setting_Activity.this.startActivity(new Intent(
							Setting_Activity.this, StorageUsage_Activity.class));
					return;
				}
			}
		});

		btnEYP.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The action follows the current label set in onCreate: the profile label opens
				// the profile editor (online only), any other label opens the user guide without a
				// connectivity check.
				if (btnEYP.getText().equals(
						getResources().getString(R.string.menu_EYP))) {

					if (!initialController.isOnline()) {
						toastDialogCustom.ToastDialog(getResources().getString(
								R.string.connect_internet_fail));
						return;
					} else {
						Setting_Activity.this.startActivity(new Intent(
								Setting_Activity.this,
								Edit_Your_Profile_Activity.class));
						return;
					}
				} else {
					Setting_Activity.this
							.startActivity(new Intent(Setting_Activity.this,
									UserGuide_Activity.class));
					return;
				}
			}
		});

		btnSubscription.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!initialController.isOnline()) {
					toastDialogCustom.ToastDialog(getResources().getString(
							R.string.connect_internet_fail));
					return;
				} else {
					MySubscription();
					return;
				}
			}
		});

		btnUserGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The guide and FAQ screens open without a connectivity check.
				Intent intent = new Intent(Setting_Activity.this, UserGuide_Activity.class);
				startActivity(intent);
				return;
			}
		});

		btnFAQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Setting_Activity.this, FAQ_Activity.class);
				startActivity(intent);
				return;
			}
		});

		btnSupport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!initialController.isOnline()) {
					toastDialogCustom.ToastDialog(getResources().getString(
							R.string.connect_internet_fail));
					return;
				} else {
					Intent intent = new Intent(Setting_Activity.this, Support_Activity.class);
					startActivity(intent);
					return;
				}
			}
		});
		
		btnMyOrderHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!initialController.isOnline()) {
					toastDialogCustom.ToastDialog(getResources().getString(
							R.string.connect_internet_fail));
					return;
				} else {					
	                Intent intent = new Intent(Setting_Activity.this, OrderHistory_Activity.class);
	                startActivity(intent);
					return;
				}
			}
		});

		btnChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same label-based dispatch as btnEYP: the support label opens Support_Activity,
				// otherwise the password dialog is shown; both paths need a connection.
				if (btnChangePassword
						.getText()
						.toString()
						.equals(getResources()
								.getString(R.string.menu_Support))) {

					if (!initialController.isOnline()) {
						toastDialogCustom.ToastDialog(getResources().getString(
								R.string.connect_internet_fail));
						return;
					} else {
						Intent intent = new Intent(Setting_Activity.this,
								Support_Activity.class);
						startActivity(intent);
						return;
					}
				} else {

					if (!initialController.isOnline()) {
						toastDialogCustom.ToastDialog(getResources().getString(
								R.string.connect_internet_fail));
						return;
					} else {

						ChangePassword();
						return;
					}
				}
			}

		});

		swtNotification
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Reads the switch's own state, which equals isChecked here; checked
						// subscribes to the "news" messaging topic and unchecked unsubscribes,
						// then a toast shows the switch's on or off text.
						if (swtNotification.isChecked()) {
							FirebaseMessaging.getInstance().subscribeToTopic(
									"news");
							Toast.makeText(
									Setting_Activity.this,
									getResources().getString(
											R.string.notification_status)
											+ " "
											+ swtNotification.getTextOn(),
									Toast.LENGTH_SHORT).show();

						} else {
							FirebaseMessaging.getInstance()
									.unsubscribeFromTopic("news");
							Toast.makeText(
									Setting_Activity.this,
									getResources().getString(
											R.string.notification_status)
											+ " "
											+ swtNotification.getTextOff(),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void ChangePassword() {

		// Not cancelable, so the dialog closes only through cancel_btn or a successful change.
		final Dialog dialog = new Dialog(Setting_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_changepassword);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);

		ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		// Stored in fields rather than locals because checkValidation and the background request
		// read them.
		edtNewPassword = (EditText) dialog.findViewById(R.id.edtNewPassword);
		edtConfirmNewPassword = (EditText) dialog
				.findViewById(R.id.edtConfirmNewPassword);
		edtOldPassword = (EditText) dialog.findViewById(R.id.edtOldPassword);
		Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);

		txtTitle.setTypeface(FontBold);
		edtNewPassword.setTypeface(FontNormal);
		edtConfirmNewPassword.setTypeface(FontNormal);
		edtOldPassword.setTypeface(FontNormal);
		btnConfirm.setTypeface(FontBold);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets CheckState from the current field values; the request is sent only when it
				// is true.
				checkValidation();
				
				if(CheckState){					
					progressDialog = new ProgressDialog(Setting_Activity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
					
					executorService.submit(new Runnable() {
						
						@Override
						public void run() {
							
							Boolean state = false;		
							ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
							// The "params" value selects the action on the server endpoint.
							postParameters.add(new BasicNameValuePair("params","change_password"));
																			
							// Sends the stored user_id string as is; a missing value becomes the
							// text "null" through String.valueOf.
							postParameters.add(new BasicNameValuePair("user_id", String.valueOf(sharedPreferences.getString("user_id", null))));
							postParameters.add(new BasicNameValuePair("old_password", String.valueOf(edtOldPassword.getText().toString())));
							postParameters.add(new BasicNameValuePair("new_password", String.valueOf(edtNewPassword.getText().toString())));
							
							try {
								String res = CustomHttpClient.executeHttpPost(
										"https://www.ebookshop.example/application-user", postParameters);
								
								if(res != null){
									// The reply is expected as a JSON array whose first object
									// carries a "status" string; only the exact value "true"
									// counts as success.
									JSONArray jArray = new JSONArray(res);						
									JSONObject json_data = jArray.getJSONObject(0);							
									if (json_data.getString("status").equals("true")) {	
										state = true;
										// The new password is saved locally only after the server
										// reports success.
										Editor editor = sharedPreferences.edit();									
										editor.putString("password", String.valueOf(edtNewPassword.getText().toString()));									
										editor.commit();									
									}
								}	
							} catch (Exception e) {
								// Any network or JSON failure leaves state false, so the user sees
								// "Error" and the dialog stays open for another try.
								e.printStackTrace();
							}
																						
							// Copied into a final local so the UI Runnable can capture it.
							final Boolean finalState = state;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Runs on the UI thread through handler; the progress dialog
									// is closed in both outcomes.
									progressDialog.cancel();
									
									if(finalState){		
										dialog.dismiss();
										toastDialogCustom.ToastDialog("Complete");										
									}else{
										toastDialogCustom.ToastDialog("Error");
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

	private void initialView() {

		// Applies the normal font to the whole screen and the bold font to the action bar before
		// the individual views are looked up.
		FontHelper.applyFont(this, findViewById(R.id.setting_activity),
				FontHelper.Normal);
		FontHelper.applyFont(this, findViewById(R.id.action_bar),
				FontHelper.Bold);

		btnEYP = (TextView) findViewById(R.id.btnEYP);
		btnSubscription = (TextView) findViewById(R.id.btnSubscription);
		btnMyDevices = (TextView) findViewById(R.id.btnMyDevices);
		btnMyOrderHistory = (TextView) findViewById(R.id.btnMyOrderHistory);
		btnStorageUsage = (TextView) findViewById(R.id.btnStorageUsage);
		btnSupport = (TextView) findViewById(R.id.btnSupport);
		btnFAQ = (TextView) findViewById(R.id.btnFAQ);
		btnChangePassword = (TextView) findViewById(R.id.btnChangePassword);
		btnUserGuide = (TextView) findViewById(R.id.btnUserGuide);
		actionbar = findViewById(R.id.action_bar);
		// These views are searched inside the action bar view, not the whole layout.
		imvBack = (ImageView) actionbar.findViewById(R.id.imvBack);
		drawer = (ImageView) actionbar.findViewById(R.id.drawer);
		linProfile = (LinearLayout) actionbar.findViewById(R.id.linProfile);

		btnSearch = (ImageView) actionbar.findViewById(R.id.searchImg);
		pageTxt = (TextView) actionbar.findViewById(R.id.pageTxt);
		lnlActiveDay = (LinearLayout) actionbar.findViewById(R.id.lnlActiveDay);
		rowUsername = (TableRow) findViewById(R.id.rowUsername);

		swtNotification = (Switch) findViewById(R.id.btnSwitch);
		tblDisplayName = (TableLayout) findViewById(R.id.tblDisplayName);
		setUsername = (TextView) findViewById(R.id.setUsername);
		setName = (TextView) findViewById(R.id.setName);
	}
	
	
	private void MyDevices() {

		// Shown before the request and cancelled in the UI callback, whatever the request outcome.
		progressDialog = new ProgressDialog(Setting_Activity.this);
		progressDialog.setCancelable(false);
		progressDialog.show();

		executorService.submit(new Runnable() {

			@Override
			public void run() {

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("params",
						"device_data"));
				postParameters.add(new BasicNameValuePair("user_id", String
						.valueOf(user_id)));

				try {
					// Posts to the settings endpoint with "device_data"; the reply is a JSON array
					// with one object per device.
					String res = CustomHttpClient.executeHttpPost(
							"https://www.ebookshop.example/application-setting", postParameters);

					if (res != null) {
						JSONArray jArray = new JSONArray(res);
						// The array is replaced with one sized to the reply; an exception keeps
						// whatever value device_data had before, possibly null.
						device_data = new Device_Data[jArray.length()];
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject json_data = jArray.getJSONObject(i);
							device_data[i] = new Device_Data();
							device_data[i].device_name = json_data
									.getString("device_name");
							device_data[i].login_date = json_data
									.getString("login_date");
							device_data[i].platform = json_data
									.getString("platform");
							device_data[i].mac_address = json_data
									.getString("mac_address");

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The dialog is built even when the request failed; the rows then keep the
				// layout's default text or earlier data.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.cancel();

						final Dialog dialog = new Dialog(Setting_Activity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_mydevices);
						dialog.getWindow().setBackgroundDrawable(
								new ColorDrawable(Color.TRANSPARENT));
						dialog.setCancelable(false);

						ImageView cancel_btn = (ImageView) dialog
								.findViewById(R.id.cancel_btn);
						cancel_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						TextView txtMyDevice = (TextView) dialog
								.findViewById(R.id.txtMyDevice);
						TextView txtMyDeviceDetail = (TextView) dialog
								.findViewById(R.id.txtMyDeviceDetail);
						TextView txtApplication = (TextView) dialog
								.findViewById(R.id.txtApplication);
						TextView txtID = (TextView) dialog.findViewById(R.id.txtID);
						TextView txtDeviceName = (TextView) dialog
								.findViewById(R.id.txtDeviceName);
						TextView txtLoginData = (TextView) dialog
								.findViewById(R.id.txtLoginData);
						TextView txtID_Sub_1 = (TextView) dialog
								.findViewById(R.id.txtID_Sub_1);
						TextView txtDeviceName_Sub_1 = (TextView) dialog
								.findViewById(R.id.txtDeviceName_Sub_1);
						TextView txtLoginData_Sub_1 = (TextView) dialog
								.findViewById(R.id.txtLoginData_Sub_1);
						TableRow row_2 = (TableRow) dialog.findViewById(R.id.row_2);
						TextView txtID_Sub_2 = (TextView) dialog
								.findViewById(R.id.txtID_Sub_2);
						TextView txtDeviceName_Sub_2 = (TextView) dialog
								.findViewById(R.id.txtDeviceName_Sub_2);
						TextView txtLoginData_Sub_2 = (TextView) dialog
								.findViewById(R.id.txtLoginData_Sub_2);
						TableRow row_3 = (TableRow) dialog.findViewById(R.id.row_3);
						TextView txtID_Sub_3 = (TextView) dialog
								.findViewById(R.id.txtID_Sub_3);
						TextView txtDeviceName_Sub_3 = (TextView) dialog
								.findViewById(R.id.txtDeviceName_Sub_3);
						TextView txtLoginData_Sub_3 = (TextView) dialog
								.findViewById(R.id.txtLoginData_Sub_3);
						Button btnLogoutAll = (Button) dialog
								.findViewById(R.id.btnLogoutAll);

						TextView txtSub = (TextView) dialog.findViewById(R.id.txtSub);

						// Applies the same character rewrite as onCreate to the dialog's detail
						// text.
						String txtTitle = getString(R.string.TAB);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
							txtTitle = txtTitle.replace("\u0e33", "\u0e4d\u0e32");
						}
						txtMyDeviceDetail.setText(txtTitle);

						txtMyDevice.setTypeface(FontBold);
						txtMyDeviceDetail.setTypeface(FontNormal);
						txtApplication.setTypeface(FontNormal);
						txtID.setTypeface(FontNormal);
						txtDeviceName.setTypeface(FontNormal);
						txtLoginData.setTypeface(FontNormal);
						txtID_Sub_1.setTypeface(FontNormal);
						txtDeviceName_Sub_1.setTypeface(FontNormal);
						txtLoginData_Sub_1.setTypeface(FontNormal);
						txtID_Sub_2.setTypeface(FontNormal);
						txtDeviceName_Sub_2.setTypeface(FontNormal);
						txtLoginData_Sub_2.setTypeface(FontNormal);
						txtID_Sub_3.setTypeface(FontNormal);
						txtDeviceName_Sub_3.setTypeface(FontNormal);
						txtLoginData_Sub_3.setTypeface(FontNormal);
						btnLogoutAll.setTypeface(FontNormal);
						txtSub.setTypeface(FontNormal);

						// Only indexes 0 to 2 fill rows; row_2 and row_3 are made visible when a
						// second or third entry exists, and the shown number is the index plus
						// one, so a reply of two devices fills rows 1 and 2.
						for (int i = 0; device_data != null && i < device_data.length; i++) {

							Log.e("Loop", "" + i);

							if (i == 0) {
								txtID_Sub_1.setText(String.valueOf(1));
								txtDeviceName_Sub_1
										.setText(device_data[i].device_name);
								txtLoginData_Sub_1
										.setText(device_data[i].login_date);
							}
							if (i == 1) {
								row_2.setVisibility(View.VISIBLE);
								txtID_Sub_2.setText(String.valueOf(2));
								txtDeviceName_Sub_2
										.setText(device_data[i].device_name);
								txtLoginData_Sub_2
										.setText(device_data[i].login_date);
							}
							if (i == 2) {
								row_3.setVisibility(View.VISIBLE);
								txtID_Sub_3.setText(String.valueOf(3));
								txtDeviceName_Sub_3
										.setText(device_data[i].device_name);
								txtLoginData_Sub_3
										.setText(device_data[i].login_date);
							}

						}

						// Sends the logout request without showing progress; local data is cleared
						// only on a "true" status.
						btnLogoutAll.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								executorService.submit(new Runnable() {

									@Override
									public void run() {

										ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
										postParameters
												.add(new BasicNameValuePair(
														"params",
														"del_user_device"));
										postParameters.add(new BasicNameValuePair(
												"user_id", String
														.valueOf(user_id)));

										try {
											String res = CustomHttpClient
													.executeHttpPost(
															"https://www.ebookshop.example/application-setting",
															postParameters);

											if (res != null) {
												JSONArray jArray = new JSONArray(
														res);
												JSONObject json_data = jArray
														.getJSONObject(0);

												// Success continues on the UI thread; any other
												// status or an exception leaves the dialog open with
												// nothing changed.
												if (json_data.getString("status").equals("true"))
												handler.post(new Runnable() {

													@Override
													public void run() {

														// Both preference files are emptied, so user_id
														// reads back as "0" the next time this screen is
														// created.
														sharedPreferences.edit()
																.clear()
																.commit();
														packagePreferences.edit()
																.clear()
																.commit();
														progressDialog = new ProgressDialog(
																Setting_Activity.this);
														progressDialog.setCancelable(false);
														progressDialog.show();

														// Removes the locally stored download and bookmark
														// records.
														DownloadData downloadData = new DownloadData(
																Setting_Activity.this);
														downloadData
																.deleteAll();
														BookMarkData bookmarkData = new BookMarkData(
																Setting_Activity.this);
														bookmarkData
																.deleteAll();

														// An open active Facebook session is closed with its
														// token cleared; with no active session, a new one
														// is made active and then closed to clear any cached
														// token.
														Session session = Session
																.getActiveSession();

														if (session != null) {
															if (!session
																	.isClosed()) {
																session.closeAndClearTokenInformation();
															}

														} else {
															Session session1 = new Session(
																	Setting_Activity.this);
															Session
																	.setActiveSession(session1);
															session1
																	.closeAndClearTokenInformation();
														}

														Utils
																.Delete_Image_Profile(Setting_Activity.this);
														// CLEAR_TOP brings Main_Activity to the front and
														// removes screens above it, and finish closes this
														// one.
														Intent intent = new Intent(
																Setting_Activity.this,
																Main_Activity.class);
														intent
																.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														Bundle bundle = new Bundle();
														intent
																.putExtras(bundle);
														progressDialog.cancel();
														startActivity(intent);
														finish();
														return;

													}
												});
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

							}
						});
						dialog.show();
					}
				});

			}

		});

	}

	
	private void MySubscription() {

		// CheckPackage supplies the subscription title and message shown in the dialog.
		CheckPackage checkPackage = new CheckPackage(this);
		String title = checkPackage.CheckPackage_PACKAGE();
		String msg = checkPackage.CheckPackage_MSG();

		final Dialog dialog = new Dialog(Setting_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_mysubcription);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Like the other dialogs, only the cancel button closes it.
		dialog.setCancelable(false);

		ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);

		TextView txtSubscription = (TextView) dialog
				.findViewById(R.id.txtSubscription);
		TextView txtSubscription_Title = (TextView) dialog
				.findViewById(R.id.txtSubscription_Title);
		TextView txtSubscription_Detail = (TextView) dialog
				.findViewById(R.id.txtSubscription_Detail);

		txtSubscription.setTypeface(FontBold);
		txtSubscription_Title.setTypeface(FontNormal);
		txtSubscription_Detail.setTypeface(FontNormal);

		txtSubscription_Title.setText(title);
		txtSubscription_Detail.setText(msg);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void checkValidation() {

		// Get all edittext texts
		String strNewPassword = edtNewPassword.getText().toString();
		String strConfirmNewPassword = edtConfirmNewPassword.getText().toString();
		String strOldPassword = edtOldPassword.getText().toString();

		// checkErrorEmpty returns false for an empty field, so the negation with && means the
		// pattern is only tested on non-empty text.
		if (!checkErrorEmpty(strNewPassword, edtNewPassword)
				&& strNewPassword.matches("[a-zA-Z ]+")) {
			setErrorFormate(
					getString(R.string.format_password),
					edtNewPassword);
		}


		if (!checkErrorEmpty(strConfirmNewPassword, edtConfirmNewPassword)
				&& strConfirmNewPassword.matches("[a-zA-Z ]+")) {
			setErrorFormate(getString(R.string.format_retype_password), edtConfirmNewPassword);
		}

		// This check tests the confirmation text but marks the old password field.
		if (!checkErrorEmpty(strOldPassword, edtOldPassword)
				&& strConfirmNewPassword.matches("[a-zA-Z ]+")) {
			setErrorFormate(getString(R.string.format_password), edtOldPassword);
		}

		// Only the match and length checks below decide the result; the checks above only mark
		// fields with errors.
		Boolean CheckAllFields;

		// For "abc123" and "abc123" the texts match, so CheckAllFields starts true.
		if (!strNewPassword.equals(strConfirmNewPassword)) {
			setErrorFormate(
					getString(R.string.match_password),
					edtConfirmNewPassword);

			CheckAllFields = false;
		} else {
			CheckAllFields = true;
		}

		// A six-character password such as "abc123" passes; "abc12" sets the error and
		// CheckAllFields false even when both texts match.
		if (strNewPassword.length() < 6) {
			setErrorFormate(getString(R.string.password_short),
					edtNewPassword);
			CheckAllFields = false;
		}

		if (CheckAllFields) {
			CheckState = true;
		} else {
			CheckState = false;
		}

	}

	/**
	 * Returns true when the field has text; an empty field gets an error mark and false.
	 */
	private Boolean checkErrorEmpty(String field, EditText edt) {
		Boolean CheckEdittext = true;

		if (field.length() == 0) {
			edt.setError("Field cannot be empty.");
			CheckEdittext = false;
		}

		return CheckEdittext;
	}

	/**
	 * Each call moves focus, so when several fields are flagged the last one flagged ends up
	 * focused.
	 */
	private void setErrorFormate(String msg, EditText edt) {
		edt.requestFocus();
		edt.setError(msg);
	}

	/**
	 * One entry of the device list reply; the dialog shows device_name and login_date.
	 */
	private class Device_Data {
		String device_name;
		String login_date;
		String platform;
		String mac_address;
	}

}
