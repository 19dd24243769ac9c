/*
 * Binds an activity's custom action-bar view: the constructor finds the bar's child views, shows
 * or hides the profile/drawer pair, back button, active-day box, search icon and notification icon
 * from four Boolean flags, and wires their click handlers. Shared preferences under MainKEY supply
 * the user id, which feeds the active-day text and decides whether a stored profile picture is
 * loaded. That picture is found on a one-thread executor, which builds a pre-draw listener; the UI
 * thread registers the listener, which then decodes the file at the view's measured size. The back
 * image sits in a static field that each new ActionBar overwrites, and getBackImage hands it to
 * callers.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nex3z.notificationbadge.NotificationBadge;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.NotificationData;
import mono.global.InitialController;
import mono.global.InitialParams;

import utils.Utils;

public class ActionBar {

	Activity activity;
	/**
	 * Written by the background task and read later in onPreDraw on the UI thread.
	 */
	File file;

	///////////// Check Session /////////////
	public String MainKEY = "mBookStore";
	private SharedPreferences sharedPreferences;

	/**
	 * Measured size of the profile image, filled in onPreDraw and used as the decode size.
	 */
	int Width;
	int Height;

	View actionBar;

	ImageView profile;
	LinearLayout linProfile, lnlActiveDay;
	TextView txtActiveDay;
	ImageView drawer;
	/**
	 * Static, so it holds the back image of the most recently built ActionBar, not of this
	 * instance.
	 */
	static ImageView imvBack;

	ImageView imgNotify;
	NotificationBadge notificationBadge;
	private static NotificationData notificationData;

	private InitialParams initialGlobal;

	TextView txtName;

	private Typeface FontBold;

	private InitialController initialController;

	ImageView imvSearch;

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException. The flags
	 * are unboxed by the == true tests, so a null flag throws NullPointerException. A null Name
	 * keeps the layout's own title.
	 */
	public ActionBar(final Context context, View view, Boolean Drawer,
			Boolean ActiveDay, Boolean Search, Boolean Notify, String Name) {
		this.activity = (Activity) context;
		Log.d(Request.TAG, "Cotext is : " + context);
		actionBar = view;

		sharedPreferences = context.getSharedPreferences(MainKEY,
				Context.MODE_PRIVATE);
		profile = (ImageView) actionBar.findViewById(R.id.profile);
		linProfile = (LinearLayout) actionBar.findViewById(R.id.linProfile);
		drawer = (ImageView) actionBar.findViewById(R.id.drawer);

		imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);

		lnlActiveDay = (LinearLayout) actionBar.findViewById(R.id.lnlActiveDay);
		txtActiveDay = (TextView) actionBar.findViewById(R.id.txtActiveDay);

		imgNotify = (ImageView) actionBar.findViewById(R.id.imgNotify);
		notificationBadge = (NotificationBadge) actionBar
				.findViewById(R.id.badge);

		txtName = (TextView) actionBar.findViewById(R.id.pageTxt);

		// ---- Search ----
		imvSearch = (ImageView) actionBar.findViewById(R.id.searchImg);

		FontBold = Typeface.createFromAsset(context.getAssets(),
				FontHelper.Bold);
		txtName.setTypeface(FontBold);

		// The id is stored as a string; a missing id leaves UserID at 0, and a non-numeric one
		// throws NumberFormatException.
		String user_id = sharedPreferences.getString("user_id", null);
		int UserID = 0;
		if (user_id != null) {
			UserID = Integer.parseInt(user_id);
		}

		initialController = new InitialController(context);

		CheckPackage checkPackage = new CheckPackage(context);

		// Drawer mode shows profile and drawer and hides back; the else branch does the reverse.
		if (Drawer == true) {
			imvBack.setVisibility(View.GONE);
			profile.setVisibility(View.VISIBLE);
			linProfile.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.VISIBLE);

			// The bundled user picture is shown first and stays unless the stored file decodes to
			// a bitmap.
			profile.setImageBitmap(Utils.getRoundedShape(BitmapFactory
					.decodeResource(context.getResources(), R.drawable.user)));

			// The stored picture is looked for only when a user id is saved.
			if (sharedPreferences.getString("user_id", null) != null) {

				// A single-thread pool per ActionBar, shut down once its one task is queued; the task
				// only works out the file path and builds a listener, which is registered on the UI
				// thread, where the decode runs in onPreDraw.
				ExecutorService executorService = Executors
						.newFixedThreadPool(1);
				final Handler handler = new Handler();

				executorService.submit(new Runnable() {

					@Override
					public void run() {

						ContextWrapper cw = new ContextWrapper(context);
						File directory = new File(cw.getFilesDir().getPath(),
								context.getResources().getString(
										R.string.app_name));
						// Resolves to <files dir>/<app_name>/ImageProfile.png.
						file = new File(directory.getPath(), "ImageProfile.png");

						Log.e("File", "File " + file.getPath());

						final ViewTreeObserver.OnPreDrawListener preDrawListener =
								new ViewTreeObserver.OnPreDrawListener() {

									@Override
									public boolean onPreDraw() {
										// Removed at once, so the listener runs for one draw pass
										// only.
										profile.getViewTreeObserver()
												.removeOnPreDrawListener(this);
										Width = profile.getMeasuredWidth();
										Height = profile.getMeasuredHeight();

										// While the view is still unmeasured, nothing is decoded,
										// and the listener is already removed, so the default
										// picture stays.
										if (Width == 0 && Height == 0) {
											profile.getViewTreeObserver()
													.removeOnPreDrawListener(
															this);
											Width = profile.getMeasuredWidth();
											Height = profile
													.getMeasuredHeight();

										} else {
											final Bitmap bitmap = Utils
													.BitmapFromFile(file, Width,
															Height);

											Log.e("Width", "" + Width);
											Log.e("Height", "" + Height);

											if (bitmap == null) {
												Log.e("Null", "Null");
											}

											// Defers setting the bitmap until after the current
											// pre-draw pass; a null bitmap leaves the default
											// picture.
											handler.post(new Runnable() {

												@Override
												public void run() {

													if (bitmap != null) {
														profile.setImageBitmap(Utils
																.getRoundedShape(bitmap));
													}

												}
											});
										}

										// Returning true lets the current draw go ahead.
										return true;
									}
								};

						// The view tree is touched only on the UI thread; the post also hands it
						// the file set above.
						handler.post(new Runnable() {

							@Override
							public void run() {
								profile.getViewTreeObserver()
										.addOnPreDrawListener(preDrawListener);
							}
						});
					}
				});
				// The one submitted task still runs; shutdown only stops new tasks and ends the
				// thread when it is done.
				executorService.shutdown();
			}

			// The application context must be InitialParams; both profile and drawer open the same
			// app-wide sliding menu it holds.
			profile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					initialGlobal = ((InitialParams) context
							.getApplicationContext());
					SlidingMenu slidingMenu = initialGlobal.getSlidingMenu();
					slidingMenu.showMenu();
				}
			});

			drawer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initialGlobal = ((InitialParams) context
							.getApplicationContext());
					SlidingMenu slidingMenu = initialGlobal.getSlidingMenu();
					slidingMenu.showMenu();
				}
			});

		} else {
			imvBack.setVisibility(View.VISIBLE);
			profile.setVisibility(View.GONE);
			linProfile.setVisibility(View.GONE);
			drawer.setVisibility(View.GONE);

			Log.d("context1", "" + ((Activity) context).getLocalClassName());
			Log.d("context2", "BookDetail_Activity");

			// On these two activities no back listener is attached here; getBackImage returns the
			// view, so a listener can be attached from outside.
			if (((Activity) context).getLocalClassName().equals(
					"BookDetail_Activity")) {
				Log.d("Actionbar", "imvBack not call back");
			} else if (((Activity) context).getLocalClassName().equals(
					"NotifyDetail_Activity")) {
				Log.d("Actionbar", "imvBack not call back");
			} else {

				imvBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("Actionbar", "imvBack is click");
						activity.finish();

					}
				});
			}

		}

		// CheckPackage fills the text for UserID, which is 0 when no user is saved.
		if (ActiveDay == true) {
			lnlActiveDay.setVisibility(View.VISIBLE);
			txtActiveDay.setVisibility(View.VISIBLE);
			checkPackage.CheckPackage_DATE(UserID, txtActiveDay);
		} else {
			lnlActiveDay.setVisibility(View.GONE);
			txtActiveDay.setVisibility(View.GONE);
		}

		if (Search == true) {
			imvSearch.setVisibility(View.VISIBLE);

			imvSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Search_Activity.class);
					context.startActivity(intent);
				}
			});
		} else {
			imvSearch.setVisibility(View.GONE);
		}

		if (Name != null) {
			txtName.setText(Name);
		}

		// Anonymous classes can only capture effectively final locals, so UserID is copied.
		final int finalUserID = UserID;
		// The listener is attached even when ActiveDay is false, but a GONE view gets no clicks. A
		// new dialog is built on each click.
		lnlActiveDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_active_day);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// Not cancelable, so the back key and outside taps do not close it; only
				// cancel_btn or btnBuy dismiss it.
				dialog.setCancelable(false);

				Typeface FontNormal = Typeface.createFromAsset(
						context.getAssets(), FontHelper.Normal);
				Typeface FontBold = Typeface.createFromAsset(
						context.getAssets(), FontHelper.Bold);

				Button btnBuy = (Button) dialog.findViewById(R.id.btnBuy);
				TextView txtTitle = (TextView) dialog
						.findViewById(R.id.txtTitle);
				TextView txtNum = (TextView) dialog.findViewById(R.id.txtNum);
				TextView txtDays = (TextView) dialog.findViewById(R.id.txtDays);

				txtTitle.setTypeface(FontBold);

				txtNum.setTypeface(FontNormal);
				txtDays.setTypeface(FontNormal);
				btnBuy.setTypeface(FontNormal);

				// Fills the dialog's day count through the same package check used for the bar.
				checkPackage.CheckPackage_DATE(finalUserID, txtNum);

				final ImageView cancel_btn = (ImageView) dialog
						.findViewById(R.id.cancel_btn);
				cancel_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btnBuy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Intent intent = new Intent(context,
								Package_Activity.class);
						context.startActivity(intent);
					}
				});

				dialog.show();
			}
		});

		if (Notify == true) {
			imgNotify.setVisibility(View.VISIBLE);

			// The unread count comes from the notification database; the badge is shown only for a
			// count above 0, otherwise it keeps its layout visibility.
			notificationData = new NotificationData(context);
			int count = notificationData.Select_UnRead();

			if (count > 0) {
				notificationBadge.setNumber(count);
				notificationBadge.setVisibility(View.VISIBLE);
			}

			// Opens the notification list, hides the badge, clears every status-bar notification
			// this app has posted, and resets the badge number to 0.
			imgNotify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, Notify_Activity.class);
					intent.putExtra("to", "Notify_Activity");
					context.startActivity(intent);

					notificationBadge.setVisibility(View.GONE);

					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();

					notificationBadge.setNumber(0);
				}
			});
		} else {
			imgNotify.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns null until an ActionBar has been constructed.
	 */
	public static ImageView getBackImage() {
		return imvBack;
	}

}
