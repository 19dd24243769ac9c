/*
 * Keeps a user's reading-package subscription state in the "mBookPackage" SharedPreferences file
 * and turns it into a remaining-day count. When the network is available, GetPackage_ExpireDate
 * fetches the package row on the shared executor. SaveData and AddExpirePreferences then replace
 * the stored values, and the result is posted back to a TextView through the Handler. Offline,
 * User_EXPIRE recomputes days left from the stored expiry time and a stored "today" timestamp that
 * the offline paths only move forward, so a device clock set backward gives -1 instead of extra
 * days. UpdateTimeCurrent advances that timestamp between checks, and DateNotMatch shows a
 * blocking notice dialog.
 */
package mono.mbookstore;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class CheckPackage {

	private Context mContext;
	private InitialParams initialParams;
	private InitialController initialController;

	public CheckPackage(Context context) {
		mContext = context;
		// The application object must be an InitialParams, otherwise this cast throws
		// ClassCastException; it supplies the executor used for the online fetch.
		initialParams = ((InitialParams) context.getApplicationContext());
		initialController = new InitialController(context);
	}

	/**
	 * Reassigned by most readers below; GetExpirePreferences reads nothing until some other method
	 * has set it.
	 */
	private SharedPreferences pref = null;
	/**
	 * Name of the preferences file that holds every package value read and written here.
	 */
	public String MainKEY = "mBookPackage";

	/**
	 * Clears every key in the file before writing, so a saved package fully replaces the previous
	 * one; commit writes synchronously before returning, on whichever thread calls SaveData.
	 */
	private void AddExpirePreferences(int user_id, String package_name,
			int expire_date, String format_expire, String expire_date_time,
			String today, int status) {

		pref = mContext.getApplicationContext().getSharedPreferences(MainKEY,
				mContext.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.clear();
		e.putInt("user_id", user_id);
		e.putString("package_name", package_name);
		e.putInt("expire_date", expire_date);
		e.putString("format_expire", format_expire);
		e.putString("expire_date_time", expire_date_time);
		e.putString("today", today);
		e.putInt("status", status);
		e.commit();
		GetExpirePreferences();
	}

	public void GetExpirePreferences() {

		if (pref != null) {
			int user_id = pref.getInt("user_id", 0);
			String Package_name = pref.getString("package_name", "");
			int expire_date = pref.getInt("expire_date", 0);
			String Msg = pref.getString("format_expire", "");
			String expire_date_time = pref.getString("expire_date_time", "");
			String today = pref.getString("today", "");
			int status = pref.getInt("status", 0);
		}
	}

	/**
	 * Returns User_EXPIRE's result unchanged, logging it first.
	 */
	private int GetExpirePreferences_DATE() {
		int Expire_date = User_EXPIRE();
		Log.d("Expire_date", Expire_date + "");
		return Expire_date;
	}

	private String GetExpirePreferences_MSG() {
		pref = mContext.getApplicationContext().getSharedPreferences(MainKEY,
				mContext.MODE_PRIVATE);
		String Format_expire = pref.getString("format_expire", "");
		return Format_expire;
	}

	private String GetExpirePreferences_PACKAGE() {
		pref = mContext.getApplicationContext().getSharedPreferences(MainKEY,
				mContext.MODE_PRIVATE);
		String Package_name = pref.getString("package_name", "");
		return Package_name;
	}

	private String GetExpirePreferences_EXPIREDATE() {
		pref = mContext.getApplicationContext().getSharedPreferences(MainKEY,
				mContext.MODE_PRIVATE);
		String Expire_date_time = pref.getString("expire_date_time", "");
		return Expire_date_time;
	}

	/**
	 * Online, the stored expire_date is returned as last saved. Offline it is recomputed against
	 * the device clock: 0 once the expiry time is reached, -1 when the clock looks set back,
	 * otherwise the day count from getDateDiffString, which is also written back.
	 */
	public int User_EXPIRE() {
		pref = mContext.getApplicationContext().getSharedPreferences(MainKEY,
				mContext.MODE_PRIVATE);
		// A stored 0, or no value at all, means no package and is returned without looking at the
		// clock.
		int Expire_date = pref.getInt("expire_date", 0);
		if (Expire_date == 0) {
			Expire_date = 0;
		} else {
			if (!initialController.isOnline()) {

				String strDevice = GetCurrentDate();
				String strServer = pref.getString("today", "");
				String strExpire = pref.getString("expire_date_time", "");

				Date dateDevice = ConvertStringToDate(strDevice);
				Date dateServer = ConvertStringToDate(strServer);
				Date dateExpire = ConvertStringToDate(strExpire);

				Log.d(dateDevice + ", ", dateServer + "," + dateExpire);
				Boolean inPackage = false, lassNow = false;
				Date dateAddingMins;

				// The stored "today" is the latest time seen so far; a device time after it means
				// the clock has not gone back.
				if (dateDevice.compareTo(dateServer) > 0) { // dateDevice >
															// dateServer
					inPackage = true;
				} else {
					// Otherwise ten minutes of drift are allowed: device 09:55 against stored
					// 10:00 still passes because 10:05 is later, while 09:45 does not and the
					// result becomes -1.
					dateAddingMins = AddingTime(dateDevice, 10); // in minute
					if (dateAddingMins.compareTo(dateServer) > 0) {
						inPackage = true;
						lassNow = true;
					}
				}

				if (inPackage) {
					if (dateDevice.compareTo(dateExpire) < 0) { // dateDevice <
																// dateExpire
						long Diff = 0;
						// Within the tolerance the stored "today" is kept, so it is not moved
						// backward.
						if (lassNow) {
							Diff = getDateDiffString(dateDevice, dateExpire);
						} else {
							// The device time is later, so it becomes the new latest-seen time.
							pref.edit().remove("today").commit();
							pref.edit().putString("today", strDevice).commit();
							Diff = getDateDiffString(dateDevice, dateExpire);
						}
						// The recomputed count replaces the stored one, so later online reads
						// return it until the next server refresh.
						pref.edit().remove("expire_date").commit();
						pref.edit().putInt("expire_date", (int) Diff).commit();

						Expire_date = (int) Diff;
					} else { // dateDevice >= dateExpire
						// The expiry time has been reached or passed.
						Expire_date = 0;
					}
				} else {
					// The device clock is more than ten minutes behind the latest time seen, so no
					// count is given.
					Expire_date = -1;
				}

			}
		}
		return Expire_date;
	}

	/**
	 * Current device time in the same yyyy-MM-dd HH:mm:ss pattern that ConvertStringToDate parses,
	 * with the formatter's zone looked up by the short display name of a GMT+07:00 zone.
	 */
	private String GetCurrentDate() {

		TimeZone tz = TimeZone.getTimeZone("GMT+07:00");
		String strZone = tz.getDisplayName(false, tz.SHORT);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone(strZone));
		String date = formatter.format(Calendar.getInstance().getTime());
		return date;
	}

	/**
	 * Parses in the device's default zone; on a ParseException the current time is returned, so an
	 * unparsable stored value behaves like "now".
	 */
	private Date ConvertStringToDate(String date) {
		String dateString = date;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDate;
	}

	private String ConvertDateToString(Date date) {
		TimeZone tz = TimeZone.getDefault();
		String strZone = tz.getDisplayName(false, tz.SHORT);
		String reportDate;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone(strZone));
		reportDate = df.format(date);
		return reportDate;
	}

	/**
	 * The multiplication by a long widens the int minute count, so the product cannot overflow
	 * int.
	 */
	private Date AddingTime(Date date, int min) {
		long ONE_MINUTE_IN_MILLIS = 60000;
		long t = date.getTime();
		Date afterAddingTenMins = new Date(t + (min * ONE_MINUTE_IN_MILLIS));
		return afterAddingTenMins;
	}
	
	/**
	 * Whole days between the two dates, ignoring sign, plus one: 36 hours apart is 1 full day and
	 * returns 2, and equal dates return 1. Integer division truncates toward zero, so 1.5 days in
	 * either direction gives 2.
	 */
	public long getDateDiffString(Date dateOne, Date dateTwo) {
	    long timeOne = dateOne.getTime();
	    long timeTwo = dateTwo.getTime();
	    long oneDay = 1000 * 60 * 60 * 24;
	    long delta = (timeTwo - timeOne) / oneDay;

	    if (delta <= 0) {
	        delta = (-1) * delta;
	    }
	    return delta + 1;
	}

	/**
	 * A missing key throws JSONException, which is caught here before anything is written; a
	 * non-numeric expire_date throws NumberFormatException, which escapes to the caller. status is
	 * always saved as 1.
	 */
	private void SaveData(JSONObject json_data, int user_id) {
		try {

			String package_name = json_data.getString("package_name");
			String format_expire = json_data.getString("format_expire");
			int expire_date = Integer.parseInt(json_data
					.getString("expire_date"));
			String expire_date_time = json_data.getString("expire_date_time");
			String today = json_data.getString("today");
			int status = 1;

			AddExpirePreferences(user_id, package_name, expire_date,
					format_expire, expire_date_time, today, status);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int CheckPackage_Expire() {
		int valueExpire = GetExpirePreferences_DATE();
		return valueExpire;
	}

	/**
	 * Online, the TextView later shows the server's raw expire_date once the fetch ends; offline
	 * it shows the local count, with -1 and any other non-positive value shown as 0.
	 */
	public void CheckPackage_DATE(int UserID, TextView txtNum) {
		Boolean connectInternet = initialController.isNetworkAvailable();
		if (connectInternet) {
			initialParams.getExecutorService().submit(
					new GetPackage_ExpireDate(UserID, txtNum));
		} else {
			int numDay = GetExpirePreferences_DATE();
			numDay = (numDay > 0) ? numDay : 0;
			txtNum.setText(String.valueOf(numDay));
		}
	}

	/**
	 * Appends the clamped day count and a fixed unit suffix only when an expiry date-time is
	 * stored; otherwise the stored message is returned as is.
	 */
	public String CheckPackage_MSG() {
		String msg = GetExpirePreferences_MSG();
		if (GetExpirePreferences_EXPIREDATE().length() > 0) { // expire date must
																// not be empty
			int numDay = GetExpirePreferences_DATE();
			numDay = (numDay > 0) ? numDay : 0;
			msg = msg + numDay + " วัน";
		}
		return msg;
	}

	public String CheckPackage_PACKAGE() {
		String msg = GetExpirePreferences_PACKAGE();
		return msg;
	}

	/**
	 * Created with the Looper of the thread that builds this CheckPackage, so OnPost runs on that
	 * thread; building one on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();

	/**
	 * Background fetch for one user; it runs on the InitialParams executor, so the TextView is
	 * updated only through OnPost.
	 */
	private class GetPackage_ExpireDate implements Runnable {

		private int UserID = 0;
		private int expireDate = 0;
		private TextView txtNum;

		private GetPackage_ExpireDate(int UserID, TextView txtNum) {
			this.UserID = UserID;
			this.txtNum = txtNum;
		}

		@Override
		public void run() {

			try {
				// Blocking GET; any exception from the request, an empty or malformed JSON array,
				// or SaveData is caught below and leaves expireDate at 0.
				String res = CustomHttpClient
						.executeHttpGet("https://www.store.example/application-user?params=user_package&user_id="
								+ UserID);
				if (res != null) {

					JSONObject json_data = (new JSONArray(res))
							.getJSONObject(0);
					SaveData(json_data, UserID);
					if (json_data != null) {
						try {
							this.expireDate = Integer.valueOf(json_data
									.getString("expire_date"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted even after a failure, so the TextView always gets a value, 0 when nothing was
			// read.
			OnPost onPost = new OnPost();
			handler.post(onPost);

		}

		private class OnPost implements Runnable {
			@Override
			public void run() {
				txtNum.setText(String.valueOf(GetPackage_ExpireDate.this.expireDate));
			}
		}
	}

	/**
	 * Shows a dialog with a transparent background that back presses and outside touches cannot
	 * close; only cancel_btn dismisses it. Both fonts are loaded from assets on every call.
	 */
	public void DateNotMatch() {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_mysubcription);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);

		ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
		TextView txtSubscription = (TextView) dialog
				.findViewById(R.id.txtSubscription);
		TextView txtSubscription_Title = (TextView) dialog
				.findViewById(R.id.txtSubscription_Title);
		TextView txtSubscription_Detail = (TextView) dialog
				.findViewById(R.id.txtSubscription_Detail);

		Typeface FontBold = Typeface.createFromAsset(mContext.getAssets(),
				FontHelper.Bold);
		Typeface FontNormal = Typeface.createFromAsset(mContext.getAssets(),
				FontHelper.Normal);

		txtSubscription.setTypeface(FontBold);
		txtSubscription_Title.setTypeface(FontNormal);
		txtSubscription_Detail.setTypeface(FontNormal);

		txtSubscription.setText(" พบปัญหาขัดข้อง! ");
		txtSubscription_Title.setText(" กรุณาตั้งวันที่และเวลาให้ตรงกับเวลาปัจจุบัน \n"
				+ " แล้วเชื่อมต่ออินเตอร์เน็ตอีกครั้งค่ะ.");

		// Only the heading and title lines of the shared subscription layout are used here.
		txtSubscription_Detail.setVisibility(View.GONE);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Offline only: moves the stored "today" forward to the device time when the device is later,
	 * keeping the latest-seen time that User_EXPIRE compares against; it never moves it back, and
	 * online it does nothing.
	 */
	public void UpdateTimeCurrent() {
		if (!initialController.isOnline()) {

			pref = mContext.getApplicationContext().getSharedPreferences(
					MainKEY, mContext.MODE_PRIVATE);

			String strDevice = GetCurrentDate();
			String strServer = pref.getString("today", "");

			Date dateDevice = ConvertStringToDate(strDevice);
			Date dateServer = ConvertStringToDate(strServer);

			if (dateDevice.compareTo(dateServer) > 0) {
				pref.edit().remove("today").commit();
				pref.edit().putString("today", strDevice).commit();
			}
		}
	}
}
