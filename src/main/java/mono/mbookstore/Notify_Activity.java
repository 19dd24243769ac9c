/*
 * Shows the stored notifications as a stack of inflated rows, and a tapped row opens either a book
 * detail screen or a notification detail screen. Both onCreate and onResume set the layout and
 * call initialView, which reads all records from NotificationData, appends one row view per record
 * and then calls UpdateStatus(1). onResume then counts unread records and passes the count to
 * setBadge on a Home_Fragment. The timestamp in each record is in milliseconds and is shown both
 * as a US-format date and as a relative phrase.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mbookstore.font.FontHelper;

import mono.database.NotificationData;

import org.ocpsoft.prettytime.PrettyTime;

public class Notify_Activity extends Activity {

	Context context;
	private View actionbar;
	private TextView txtDataFound;

	private LinearLayout lnlListNotify;

	private NotificationData notificationData;
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_notify);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			from = (String) bundle.get("to");
		}
		initialView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		context = this;
		// Setting the layout again gives a fresh, empty lnlListNotify, so running initialView a
		// second time after onCreate rebuilds the rows instead of appending duplicates.
		setContentView(R.layout.activity_notify);
		initialView();
		// initialView has replaced notificationData, so the unread count is taken after
		// UpdateStatus(1) has run on any non-null result.
		int count = notificationData.Select_UnRead();
		try {
			Home_Fragment inst = new Home_Fragment();
			inst.setBadge(count);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initialView() {

		actionbar = findViewById(R.id.action_bar);
		txtDataFound = (TextView) findViewById(R.id.txtDataFound);
		lnlListNotify = (LinearLayout) findViewById(R.id.lnlListNotify);
		getNotifyUnRead(context);

		FontHelper.applyFont(this, findViewById(R.id.notify_activity),
				FontHelper.Normal);

		FontHelper.applyFont(this, findViewById(R.id.action_bar),
				FontHelper.Bold);

		new ActionBar(this, actionbar, false, false, false, false,
				"Notification list");
	}

	private void getNotifyUnRead(Context context) {
		notificationData = new NotificationData(context);
		// A null result shows txtDataFound instead of a list. Each append gets the total length so
		// the row can choose its rounded background.
		String arrData[][] = notificationData.Select_All();
		Log.d("Result", "arrData : " + arrData);
		if (arrData != null) {
			txtDataFound.setVisibility(View.GONE);
			for (int i = 0; i < arrData.length; i++) {
				appendNotificationList(arrData, i, arrData.length);
			}
			notificationData.UpdateStatus(1);
		} else {
			txtDataFound.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Columns used: 0 id, 1 title, 2 detail, 4 book id, 6 time in milliseconds, 7 url. Column 6
	 * must be a decimal number or Long.parseLong throws NumberFormatException.
	 */
	private void appendNotificationList(String[][] arrData, int i, int length) {
		LayoutInflater li = LayoutInflater.from(context);
		LinearLayout lnlNotify = (LinearLayout) li.inflate(
				R.layout.notify_list, null, false);

		final LinearLayout lnlNotifyList = (LinearLayout) lnlNotify
				.findViewById(R.id.lnlNotifyList);
		final TextView txtTitle = (TextView) lnlNotify.findViewById(R.id.txtTitle);
		final TextView txtdetail = (TextView) lnlNotify.findViewById(R.id.txtDetail);
		final TextView txtId = (TextView) lnlNotify.findViewById(R.id.txtId);
		final TextView txtUrl = (TextView) lnlNotify.findViewById(R.id.txtUrl);
		final TextView txtTime = (TextView) lnlNotify.findViewById(R.id.txtTime);
		final TextView txtDay = (TextView) lnlNotify.findViewById(R.id.txtDay);
		final TextView txtBookId = (TextView) lnlNotify
				.findViewById(R.id.txtBookId);

		txtTitle.setText(arrData[i][1]);
		txtdetail.setText(arrData[i][2]);
		txtUrl.setText(arrData[i][7]);
		txtId.setText(arrData[i][0]);
		Long time = Long.parseLong(arrData[i][6]);
		txtDay.setText(parseLongToDay(time));
		txtTime.setText(longPrettyTime(time));
		txtBookId.setText(arrData[i][4]);

		lnlListNotify.addView(lnlNotify);

		// A single row gets the top-and-bottom shape, the first of several rows gets the top
		// shape, the last gets the bottom shape, and middle rows keep the layout default. With
		// three rows, index 0 is top, index 1 is unchanged and index 2 is bottom.
		if (length == 1) {
			lnlNotifyList.setBackgroundResource(R.drawable.btn_setting_top_bottom);
		} else if (length != 1 && i == 0) {
			lnlNotifyList.setBackgroundResource(R.drawable.btn_setting_top);
		} else if (i == length - 1) {
			lnlNotifyList
					.setBackgroundResource(R.drawable.btn_setting_bottom);
		}

		lnlNotifyList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty book id opens BookDetail_Activity. Otherwise the row's text views
				// carry its fields to NotifyDetail_Activity, including the time and day strings
				// already formatted.
				if (!txtBookId.getText().equals("")) {
					Intent intent = new Intent(context,
							BookDetail_Activity.class);
					intent.putExtra("id", txtId.getText());
					intent.putExtra("to", "mono.mbookstore");
					intent.putExtra("BookID", txtBookId.getText());
					startActivity(intent);
				} else {
					Intent intent = new Intent(Notify_Activity.this,
							NotifyDetail_Activity.class);
					intent.putExtra("id", txtId.getText());
					intent.putExtra("url", txtUrl.getText());
					intent.putExtra("title", txtTitle.getText());
					intent.putExtra("body", txtdetail.getText());
					intent.putExtra("time", txtTime.getText());
					intent.putExtra("day", txtDay.getText());
					intent.putExtra("to", "mono.mbookstore");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Joins an English day and date with an HH:mm clock by " at ". A null argument returns an
	 * empty string.
	 */
	public String parseLongToDay(Long tsLong) {
		String awnser = "";
		if (tsLong != null) {
			SimpleDateFormat date = new SimpleDateFormat("E, dd MMM yy",
					Locale.US);
			SimpleDateFormat time = new SimpleDateFormat("HH:mm");
			Date day = new Date(tsLong);
			Date timeResult = new Date(tsLong);
			String strDate = date.format(day);
			String strTime = time.format(timeResult);

			awnser = strDate + " at " + strTime;
		}

		return awnser;
	}

	/**
	 * Uses PrettyTime in US English and turns "moments ago" or "moments from now" into "now". Any
	 * other future phrase is rewritten, so "3 minutes from now" reads "3 minutes ago".
	 */
	public String longPrettyTime(Long tsLong) {
		String awnser = "";
		if (tsLong != null) {
			Date date = new Date(tsLong);

			PrettyTime p = new PrettyTime(Locale.US);
			String result = p.format(date);
			if (result.equals("moments ago")
					|| result.equals("moments from now")) {
				result = "now";
			}
			result = result.replace("from now", "ago");
			awnser = result;
		}

		return awnser;
	}
}
