/*
 * Lists the books downloaded by the stored user on this device within a chosen period, and lets
 * each row start a download. onCreate checks connectivity, builds the database, download and
 * package helpers, reads the user id and device id, wires the views and fills the list once; the
 * GO button fills it again. generatorBook turns the spinner choice into a yyyy-MM-dd start date,
 * queries DownloadData and sets a new HIS_Books_Adapter. For each row, getView passes the book to
 * ResumeView with its progress pie, loads the cover and uses resume data and the stored file size
 * to decide whether the download button is shown.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.global.AlertDialogCustom;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import utils.CheckResume;
import utils.Download_Library;

public class OrderHistory_Activity extends Activity {

	private CheckPackage checkPackage;
	private SharedPreferences sharedPreferences;
	private AlertDialogCustom alertDialogCustom;
	private CheckResume checkResume;
	private DownloadData downloadData;
	private InitialController initialController;
	private InitialParams initialParams;
	private HIS_Books_Adapter his_books_adapter;
	private View actionBar;
	/**
	 * generatorBook reads spinner position 0 as seven days back and any other position as one
	 * month back, so the order of these labels fixes their meaning.
	 */
	private String[] Period = { "7 \u0e27\u0e31\u0e19", "1 \u0e40\u0e14\u0e37\u0e2d\u0e19" };
	public String MainKEY = "mBookStore";
	private int UserId = 0;
	private ArrayList<History_List> list;
	private Spinner spnPeriod;
	private Button btnGO;
	private String DeviceId = null;
	private ListView listMyOrderHistory;
	private Download_Library download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderhistory_activity);
		initialController = new InitialController(this);
		if (!initialController.isOnline()) {
			ToastDialogCustom toastDialogCustom = new ToastDialogCustom(this);
			toastDialogCustom.ToastDialog(getResources().getString(
					R.string.connect_internet_fail));
			finish();
		}
		downloadData = new DownloadData(this);
		checkResume = new CheckResume(this);
		checkPackage = new CheckPackage(this);
		alertDialogCustom = new AlertDialogCustom(this);
		download = new Download_Library(this);
		initialParams = (InitialParams) getApplicationContext();
		initialParams.setScreenDensity(this);
		list = new ArrayList<History_List>();
		sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		// A missing user_id falls back to "0". A stored value that is not a whole number makes
		// parseInt throw.
		UserId = Integer.parseInt(sharedPreferences.getString("user_id", "0"));
		// String.valueOf turns a null device id into the text "null", and that text is then passed
		// to the history query.
		DeviceId = String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId());
		initialView();

		new ActionBar(this, actionBar, false, false, false , false,
				getResources().getString(R.string.btn_History));
		spnPeriod.setAdapter(new MyAdapter(this, R.layout.custom_spinner,
				Period));
		generatorBook();
	}

	private void initialView() {
		FontHelper.applyFont(this, findViewById(R.id.order_history_activity),
				FontHelper.Bold);

		actionBar = this.findViewById(R.id.action_bar);
		spnPeriod = (Spinner) findViewById(R.id.spnPeriod);
		btnGO = (Button) findViewById(R.id.btnGO);
		listMyOrderHistory = (ListView) findViewById(R.id.listMyOrderHistory);
		btnGO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				generatorBook();
			}
		});
	}

	/**
	 * Lists the downloads since txtFromDate (7 days or 1 month back, from the spinner).
	 */
	private void generatorBook() {
		String txtFromDate = "";
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (spnPeriod.getSelectedItemPosition() == 0) {
			// Calendar.add carries across the end of a month or year, so seven days back from the
			// 3rd lands in the previous month.
			c.add(Calendar.DAY_OF_MONTH, -7);
			txtFromDate = df.format(c.getTime());
		} else {
			c.add(Calendar.MONTH, -1);
			txtFromDate = df.format(c.getTime());
		}

		String arrHistory[][] = downloadData.Select_OderHistory(UserId,
				DeviceId, txtFromDate);
		// The list is emptied before reading, so it holds only the chosen period's rows. A null
		// result leaves it empty, and the new adapter then shows no rows.
		list.clear();
		if (arrHistory != null) {
			list = initialController.ReadHistory_toAdapter(arrHistory, list);
		}
		// A new adapter is set on each call, so the ListView rebinds every row for the new period.
		his_books_adapter = new HIS_Books_Adapter(list);
		listMyOrderHistory.setAdapter(his_books_adapter);
	}

	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		/**
		 * Inflates a new row on every call and ignores convertView. It loads the Normal typeface
		 * from assets each time and takes the label from Period by position.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.custom_spinner,
					parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView);
			Typeface FontNormal = Typeface.createFromAsset(getAssets(),
					FontHelper.Normal);
			label.setTypeface(FontNormal);
			label.setText(Period[position]);
			return row;
		}
	}

	private class HIS_Books_Adapter extends BaseAdapter {

		private ArrayList<History_List> mList;

		public HIS_Books_Adapter(ArrayList<History_List> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Viewholder holder;

			final Typeface FontNormal = Typeface.createFromAsset(getAssets(),
					FontHelper.Normal);

			// Only a newly inflated view does the lookups and typeface setup. A recycled view
			// takes its holder from the tag, so each later step must reset anything a previous
			// position may have changed.
			if (convertView == null) {

				LayoutInflater mInflater = LayoutInflater
						.from(OrderHistory_Activity.this);
				holder = new Viewholder();

				convertView = mInflater.inflate(R.layout.orderhistory_row,
						parent, false);

				holder.txtBook = (TextView) convertView
						.findViewById(R.id.txtBook);
				holder.imgBook = (ImageView) convertView
						.findViewById(R.id.imgBook);
				holder.btnDownload = (Button) convertView
						.findViewById(R.id.btnDownload);
				holder.progressPieView = (ProgressPieView) convertView
						.findViewById(R.id.progressPieView);

				holder.txtBook.setTypeface(FontNormal);
				holder.btnDownload.setTypeface(FontNormal);

				convertView.setTag(holder);
			} else {
				holder = (Viewholder) convertView.getTag();
			}

			Animation animation = AnimationUtils.loadAnimation(
					OrderHistory_Activity.this, R.anim.fade_in);
			convertView.setAnimation(animation);

			// The pie starts hidden and styled before ResumeView gets it. ResumeView also gets
			// four new, unattached buttons and image views, so any change to those four never
			// reaches the row on screen.
			holder.progressPieView.setVisibility(View.GONE);
			holder.progressPieView.setTextColor(getResources().getColor(
					R.color.white));
			holder.progressPieView.setStrokeColor(getResources().getColor(
					R.color.transparent));
			holder.progressPieView.setProgressColor(getResources().getColor(
					R.color.red_transparen_2));
			holder.progressPieView.setBackgroundColor(getResources().getColor(
					R.color.red_transparen_1));
			download.ResumeView(UserId, mList.get(position).getId(), mList
					.get(position).getName(),
					mList.get(position).getSale(), mList.get(position)
							.getImage(), holder.progressPieView,
					new Button(OrderHistory_Activity.this), new Button(
							OrderHistory_Activity.this), new ImageView(
							OrderHistory_Activity.this), new ImageView(
							OrderHistory_Activity.this));

			History_List history_list = mList.get(position);
			String strName = history_list.getName();
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && strName != null) {
				// Replace Thai SARA AM with NIKHAHIT followed by SARA AA
				strName = history_list.getName().replace("\u0e33", "\u0e4d\u0e32");
			}
			holder.txtBook.setText(strName);
			// With no cover address, DecodeTask draws the default book image at the cover
			// dimensions. Otherwise Picasso loads the address into the same ImageView.
			if (history_list.getImage() == null) {
				DecodeTask decodeTask = new DecodeTask(
						OrderHistory_Activity.this, holder.imgBook,
						R.drawable.book_default, (int) getResources()
								.getDimension(R.dimen.book_cover_width),
						(int) getResources().getDimension(
								R.dimen.book_cover_height), true);
				decodeTask.execute();
			} else {
				Picasso.with(OrderHistory_Activity.this)
						.load(history_list.getImage()).into(holder.imgBook);
			}

			// The download button is hidden when the book is on the device: a picture book when its
			// resume page equals its page count, a PDF (one file) when the file has its downloaded size.
			int CurrentPage = checkResume.Book(history_list.getId(),
					history_list.getPage());
			String[] row = downloadData.Select_Where(UserId, history_list.getId());
			// Columns 9 and 10 of the record are read as the file type and the expected size in
			// bytes, and Integer.valueOf throws if column 10 is not a whole number. A path of
			// "null" counts as absent. Example: a page count of 120 and a column 10 of 5000 with a
			// 5000-byte file give CurrentPage 120; a 3000-byte file gives 0.
			if (row != null && "pdf".equals(row[9])) {
				String FileInDevice = checkResume.FileInDevice(OrderHistory_Activity.this, history_list.getId(), 1);
				CurrentPage = !FileInDevice.equals("null") && new File(FileInDevice).length() == Integer.valueOf(row[10])
						? history_list.getPage() : 0;
			}

			if (CurrentPage == history_list.getPage()) {
				holder.btnDownload.setVisibility(View.GONE);
			} else {
				holder.btnDownload.setVisibility(View.VISIBLE);
			}

			final Viewholder finalHolder = holder;
			// The listener is set again on every bind, so a recycled row always acts on its
			// current position.
			holder.btnDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Boolean checkExpire = true;
					int valueExpire = 1;
					if (initialController.isOnline()) {
						// A sale value of "F" skips the package check and proceeds. Other books
						// proceed only when CheckPackage_Expire returns a positive value; 0 opens
						// the package dialog and a negative value calls DateNotMatch.
						if (mList.get(position).getSale().equals("F")) {
						} else {
							valueExpire = checkPackage.CheckPackage_Expire();
							if (valueExpire > 0) {
								checkExpire = true;
							} else {
								checkExpire = false;
							}
						}
						if (checkExpire) {
							finalHolder.progressPieView
									.setVisibility(View.VISIBLE);
							// Unlike ResumeView, Start receives the row's real download button
							// along with the visible pie. The other two views are again new and
							// unattached.
							download.Start(
									UserId,
									mList.get(position).getId(),
									mList.get(position).getName(),
									mList.get(position).getSale(),
									mList.get(position).getImage(),
									finalHolder.progressPieView,
									new Button(OrderHistory_Activity.this),
									finalHolder.btnDownload, new ImageView(
											OrderHistory_Activity.this),
									new ImageView(OrderHistory_Activity.this));
						} else {
							if (valueExpire == 0) {
								alertDialogCustom.DialogPackage();
							} else {
								checkPackage.DateNotMatch();
							}
						}
					} else {
						// When offline, a tap only shows a toast and starts nothing.
						ToastDialogCustom toastDialogCustom = new ToastDialogCustom(
								OrderHistory_Activity.this);
						toastDialogCustom.ToastDialog(getResources().getString(
								R.string.toast_changePassword_5));
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that getView looks them up only once for each inflated view.
	 */
	private class Viewholder {
		TextView txtBook;
		ImageView imgBook;
		Button btnDownload;
		ProgressPieView progressPieView;
	}
}
