/*
 * Shows a book library as shelves: each outer list row holds a horizontal RecyclerView with up to
 * perCol books from a slice of the library string matrix. getView turns the row position into that
 * slice, builds MyLibrary_List items through InitialController and gives them to a new
 * Recycler_LibraryAdapter, or an empty placeholder adapter when the row number is zero or less.
 * The inner adapter binds cover, tag, progress and selection tick and handles taps: selection mode
 * toggles a flag in the application-wide array, normal mode downloads or reads online after
 * network and expiry checks. Every row adapter shares the one Download_Library made in the outer
 * constructor.
 */
package mono.mbookstore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.global.AlertDialogCustom;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CheckResume;
import utils.CustomHttpClient;
import utils.Download_Library;

public class ColLibrary extends BaseAdapter {
	/**
	 * Holds only the adapter built by the latest getView call; each call overwrites it, so it does
	 * not identify any particular row.
	 */
	private Recycler_LibraryAdapter adapterBook;

	/**
	 * Reassigned on every non-placeholder getView; each row adapter keeps its own reference to the
	 * list it was given, so later reassignment does not change rows already bound.
	 */
	private ArrayList<MyLibrary_List> listBook;

	/**
	 * arrData is the whole library matrix, sliced per row by perCol; margin is the left and right
	 * spacing in pixels given to every book; normalMode chooses between read or download taps and
	 * selection taps.
	 */
	public ColLibrary(Context context, ArrayList<RowLibrary> listData,
			String[][] arrData, int perCol, int margin, boolean normalMode) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.initialController = new InitialController(context);
		this.initialParams = (InitialParams) context.getApplicationContext();
		this.Array_myLibrary = arrData;

		this.perCol = perCol;
		this.margin = margin;
		this.normalMode = normalMode;
		// Created once here and reached by every row adapter through the outer instance, so the
		// download queue read by getList is shared by all rows.
		download = new Download_Library(context);

	}

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<RowLibrary> listData;
	private InitialController initialController;
	private InitialParams initialParams;
	private String[][] Array_myLibrary;

	private int perCol;

	private int margin;
	private Boolean normalMode;
	private Download_Library download;

	@Override
	public int getCount() {

		// One list row per listData entry, independent of how many books the matrix holds; a row
		// whose slice starts at or past the matrix end gets no new adapter in getView.
		return this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the RowLibrary at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the single Download_Library instance that every row adapter uses.
	 */
	public Download_Library getDownload() {
		return download;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderListAdapter holderListAdapter;

		// Only a freshly inflated row gets a horizontal layout manager and a holder tag; a
		// recycled row reuses both, and getView only replaces its adapter.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mylibrary_list, null);

			holderListAdapter = new HolderListAdapter();
			holderListAdapter.recyclerView = (RecyclerView) convertView
					.findViewById(R.id.recyclerView_myLibrary);

			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
					context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			holderListAdapter.recyclerView.setLayoutManager(linearLayoutManager);

			convertView.setTag(holderListAdapter);
		} else {
			holderListAdapter = (HolderListAdapter) convertView.getTag();
		}

		// The row number decides both whether the row is a placeholder (zero or less) and, as
		// inRow, where its books sit in the shared selection array.
		int row = listData.get(position).getRow();

		if (row > 0) {
			// The slice is perCol books wide. For example perCol 4 and position 2 give LimitStart
			// 8 and LimitEnd 12; with a matrix of 10 rows LimitEnd is clipped to 10, so the row
			// shows two books.
			int LimitStart = perCol * position;
			int LimitEnd = LimitStart + perCol;
			listBook = new ArrayList<MyLibrary_List>();

			if (LimitStart < Array_myLibrary.length) {
				if (LimitEnd > Array_myLibrary.length) {
					LimitEnd = Array_myLibrary.length;
				}

				// The returned list replaces listBook and becomes the data of the new row adapter.
				listBook = initialController.ReadLibrary_toAdapter(
						Array_myLibrary, listBook, LimitStart, LimitEnd);

				// setup recyclerView
				adapterBook = new Recycler_LibraryAdapter(context, listBook,
						row, perCol, margin, normalMode, false);

				// Passing row as inRow and perCol as allCol lets the inner adapter map each local
				// position to the global selection index.
				holderListAdapter.recyclerView.setAdapter(adapterBook);
			}
		} else {
			// Placeholder rows get a content-less adapter; placeholder true makes the constructor
			// skip the list, row and column fields.
			holderListAdapter.recyclerView.setEnabled(false);
			adapterBook = new Recycler_LibraryAdapter(context, null, 0, 0, 0,
					false, true);
			holderListAdapter.recyclerView.setAdapter(adapterBook);
		}

		return convertView;
	}

	/**
	 * Holding Design
	 * */
	private class HolderListAdapter {
		RecyclerView recyclerView;
		TextView txtTitle;
	}

	/**
	 * Adapter for one shelf: binds books from myList and wires overlay and cover taps; it reads
	 * perCol and download from the enclosing ColLibrary.
	 */
	public class Recycler_LibraryAdapter extends
			RecyclerView.Adapter<Recycler_LibraryAdapter.ViewHolder> {
		private Context context;
		private ArrayList<MyLibrary_List> myList;

		/**
		 * One-based row number; together with allCol it maps a local position to the global index
		 * (inRow - 1) * allCol + position used by the selection array.
		 */
		private int inRow;
		private int allCol;
		private DownloadData downloadData;

		private InitialParams initialParams;
		private InitialController initialController;

		private int margin;
		private CheckPackage checkPackage;
		private AlertDialogCustom alertDialogCustom;
		private Boolean normalMode;
		private Boolean placeholder;
		/**
		 * Supplies the reader's current page for a book, compared against the book's page count
		 * when binding.
		 */
		private CheckResume checkResume;
		private Typeface FontBold;

		/**
		 * Set only in the read-online path and cancelled on the main thread through handler once
		 * the request succeeds or fails.
		 */
		private ProgressDialog progressDialog;
		private SharedPreferences sharedPreferences = null;
		/**
		 * Name of the private SharedPreferences file from which the user id is read.
		 */
		public String MainKEY = "mBookStore";
		/**
		 * Stays 0 when no user_id is stored; the read-online path sends the user to Login_Activity
		 * in that case.
		 */
		private int UserID = 0;

		/**
		 * The no-argument Handler binds to the looper of the thread that builds the adapter, the
		 * UI thread during getView, so posted runnables touch views and start activities there.
		 */
		private Handler handler = new Handler();

		public class ViewHolder extends RecyclerView.ViewHolder {
			public View layout;
			public ImageView book_cover;
			public ImageView book_selected;
			public ImageView icon_selected;
			public ImageView bookTag;
			public ProgressPieView progressPieView;

			public ViewHolder(View itemLayoutView) {
				super(itemLayoutView);

				layout = itemLayoutView.findViewById(R.id.frame_book);

				book_cover = (ImageView) itemLayoutView
						.findViewById(R.id.book_cover);

				bookTag = (ImageView) itemLayoutView.findViewById(R.id.rank);

				book_selected = (ImageView) itemLayoutView
						.findViewById(R.id.book_selected);
				icon_selected = (ImageView) itemLayoutView
						.findViewById(R.id.icon_selected);
				progressPieView = (ProgressPieView) itemLayoutView
						.findViewById(R.id.progressPieView);

				// The pie starts hidden on each new holder; binding or a download shows it for
				// partly read or downloading books.
				progressPieView.setVisibility(View.GONE);

				progressPieView
						.setTextColor(context.getResources().getColor(
								R.color.white));
				progressPieView.setStrokeColor(context.getResources().getColor(
						R.color.transparent));
				progressPieView.setProgressColor(context.getResources()
						.getColor(R.color.red_transparen_2));
				progressPieView.setBackgroundColor(context.getResources()
						.getColor(R.color.red_transparen_1));

			}
		}

		// Pass in the book list and its place on the shelf
		public Recycler_LibraryAdapter(Context context,
				ArrayList<MyLibrary_List> listBooks, int inRow, int allCol,
				int margin, Boolean normalMode, Boolean placeholder) {

			this.context = context;
			// When placeholder is true, myList stays null and inRow, allCol, margin and normalMode
			// keep their defaults, so only getItemCount is safe to call on such an adapter.
			if (!placeholder) {
				myList = listBooks;
				this.inRow = inRow;
				this.allCol = allCol;
				this.margin = margin;
				this.normalMode = normalMode;
			}
			// These helpers and the preference read below are set up even for placeholder
			// adapters.
			downloadData = new DownloadData(context);
			initialParams = (InitialParams) context.getApplicationContext();
			initialController = new InitialController(context);
			checkPackage = new CheckPackage(context);
			alertDialogCustom = new AlertDialogCustom(context);

			this.placeholder = placeholder;
			checkResume = new CheckResume(context);
			FontBold = Typeface.createFromAsset(context.getAssets(),
					FontHelper.Bold);
			sharedPreferences = context.getSharedPreferences(MainKEY,
					Context.MODE_PRIVATE);

			// Integer.parseInt throws NumberFormatException for a stored user_id that is not a
			// decimal integer; a missing key yields the default 0.
			UserID = Integer.parseInt(sharedPreferences.getString("user_id",
					"0"));
		}

		// Usually involves inflating a layout from XML and returning the holder
		@Override
		public Recycler_LibraryAdapter.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {

			// inflate custom layout
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.book_library, parent, false);

			// return new view holder
			ViewHolder holder = new ViewHolder(v);

			return holder;
		}

		// Involves populating data into the item through holder
		@Override
		public void onBindViewHolder(
				final Recycler_LibraryAdapter.ViewHolder viewHolder, final int position) {

			// Picasso loads the cover asynchronously into the view and shows book_default if the
			// load fails.
			Picasso.with(context).load(myList.get(position).getImage())
					.error(R.drawable.book_default)
					.into(viewHolder.book_cover);
			viewHolder.bookTag.setImageDrawable(myList.get(position).getRank());
			// The cover view takes the book id as its view id, replacing the id from the layout.
			viewHolder.book_cover.setId(myList.get(position).getId());

			// Hands this item's pie, overlay and tag views to the shared Download_Library; the two
			// new Buttons are created here and never attached to any layout.
			download.ResumeView(UserID, myList.get(position).getId(),
					myList.get(position).getName(), myList.get(position)
							.getPrice(), myList.get(position).getImage(),
					viewHolder.progressPieView, new Button(context),
					new Button(context), viewHolder.book_selected,
					viewHolder.bookTag);

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.layout
					.getLayoutParams();
			int height_shelf = (int) context.getResources().getDimension(
					R.dimen.height_shelf);
			int height_book = (int) context.getResources().getDimension(
					R.dimen.height_book_shelf);
			int margin_top_book = (int) context.getResources().getDimension(
					R.dimen.margin_book_top_shelf);
			// The top margin drops the book onto the shelf graphic. For example a shelf of 120px,
			// a book of 90px and a top margin of 10px give marginTop 20px.
			int marginTop = height_shelf - height_book - margin_top_book;

			// The last slot in a full row, position perCol - 1, gets no right margin so the row
			// does not end with extra spacing.
			if (position + 1 == perCol) {
				params.setMargins(margin, marginTop, 0, 0);
			} else {
				params.setMargins(margin, marginTop, margin, 0);
			}

			viewHolder.layout.setLayoutParams(params);

			// Selection state comes from the application-wide array, so it survives rebinds. For
			// example inRow 2, allCol 4 and position 1 read index 5.
			if (initialParams.getSelected_myLibrary()[((inRow - 1) * allCol)
					+ position] == 1) {
				viewHolder.icon_selected.setVisibility(View.VISIBLE);
			} else {
				viewHolder.icon_selected.setVisibility(View.GONE);
			}

			// In normal mode the selection overlay stays visible over books that still need download
			// or resume, and is hidden when the book is fully on the device so a cover tap opens
			// it. Status 0 and 2 always keep the overlay.
			if (normalMode == true) {
				if (myList.get(position).getStatus() == 2
						|| myList.get(position).getStatus() == 0) {
					viewHolder.book_selected.setVisibility(View.VISIBLE);
				} else {
					// fileType is read from the local download record for this user and book; null
					// means no record exists.
					String fileType = downloadData.getFileType(UserID,
							myList.get(position).getId());
					int CurrentPage = checkResume.Book(
							myList.get(position).getId(), myList.get(position)
									.getPage());

					if (fileType != null) {

						Log.d("step ==>" + myList.get(position).getId(),
								CurrentPage + " = "
										+ myList.get(position).getPage());
						// A non-pdf book with 0 < CurrentPage < page count shows progress. For
						// example page 40 of 160 gives 25.0, printed as "25.00 %"; the pattern
						// pads, so 5 of 200 prints "02.50 %".
						if (fileType.equals("pdf") == false
								&& CurrentPage > 0
								&& CurrentPage < myList.get(position).getPage()) {
							double percentage = ((double) CurrentPage / (double) myList
									.get(position).getPage()) * 100;
							DecimalFormat decimalFormat = new DecimalFormat(
									"00.00");

							viewHolder.progressPieView
									.setVisibility(View.VISIBLE);
							viewHolder.progressPieView.setMax(myList.get(
									position).getPage());
							viewHolder.progressPieView.setProgress(CurrentPage);
							viewHolder.progressPieView.setText(decimalFormat
									.format(percentage) + " %");

							viewHolder.book_selected.setVisibility(View.VISIBLE);
						} else if (CurrentPage == 0) {
							Log.d("book_id " + myList.get(position).getId(),
									"step 2");
							viewHolder.book_selected.setVisibility(View.VISIBLE);
						} else {

							// A picture book counts as complete only when its current page equals
							// its page count; then the tag becomes rank_offline and the overlay is
							// hidden.
							if (fileType.equals("picture")) {
								if (CurrentPage == myList.get(position).page) {
									viewHolder.bookTag.setImageDrawable(context
											.getResources().getDrawable(
													R.drawable.rank_offline));
									viewHolder.book_selected
											.setVisibility(View.GONE);

								}
							} else if (fileType.equals("pdf")) {
								// FileInDevice returns the string "null" when there is no local
								// file, which maps to a size of 0.
								String FileInDevice = checkResume.FileInDevice(
										context, myList.get(position).getId(),
										1);
								int CurrentFileSize = FileInDevice.equals(
										"null") ? 0 : (int) new File(
										FileInDevice).length();
								// The expected size comes from the book's file_download value; the
								// tag turns offline only when the bytes on the device match it
								// exactly.
								int lengthOfFile = Integer.valueOf(myList.get(
										position).getFile_download());

								if (CurrentFileSize == lengthOfFile) {
									Log.d("book_id "
											+ myList.get(position).getId(),
											"step 3");
									viewHolder.bookTag.setImageDrawable(context
											.getResources().getDrawable(
													R.drawable.rank_offline));
									viewHolder.book_selected
											.setVisibility(View.GONE);
								} else {
									Log.d("book_id "
											+ myList.get(position).getId(),
											"step 4");
								}

							}

						}
					} else {

						// Without a download record the same progress rule applies, but with no
						// pdf exclusion.
						if (CurrentPage > 0
								&& CurrentPage < myList.get(position).getPage()) {
							double percentage = ((double) CurrentPage / (double) myList
									.get(position).getPage()) * 100;
							DecimalFormat decimalFormat = new DecimalFormat(
									"00.00");

							viewHolder.progressPieView
									.setVisibility(View.VISIBLE);
							viewHolder.progressPieView.setMax(myList.get(
									position).getPage());
							viewHolder.progressPieView.setProgress(CurrentPage);
							viewHolder.progressPieView.setText(decimalFormat
									.format(percentage) + " %");

							viewHolder.book_selected.setVisibility(View.VISIBLE);
						} else if (CurrentPage == 1) {
							// Reached with CurrentPage 1 only when the book's page count is 1 or
							// less, since a count above 1 takes the progress branch above.
							viewHolder.bookTag.setImageDrawable(context
									.getResources().getDrawable(
											R.drawable.rank_offline));
							viewHolder.book_selected.setVisibility(View.GONE);

						} else {
							viewHolder.book_selected.setVisibility(View.VISIBLE);
						}

					}

				}

			} else {
				// Outside normal mode the overlay always covers the book, so every tap goes to the
				// selection handler rather than the cover.
				viewHolder.book_selected.setVisibility(View.VISIBLE);
			}

			// button
			viewHolder.book_selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each queue entry is a map holding at least a "BookID" string, compared to
					// this book's id.
					ArrayList<HashMap<String, String>> arrayList = download
							.getList();

					Boolean state = arrayList.size() == 0;

					// One download at a time: a tap is ignored while the queue is not empty.
					for (int i = 0; i < arrayList.size(); i++) {
						if (arrayList
								.get(i)
								.get("BookID")
								.equals(String.valueOf(myList.get(position)
										.getId()))) {
							// Setting i to the size ends the loop after the first entry whose
							// BookID matches this book.
							i = arrayList.size();
							state = false;
						}
					}

					if (state) {
						// Outside normal mode a tap only toggles the selection tick and its flag in
						// the shared array, with no network work.
						if (!normalMode) {
							// Same index formula as in binding, so the tick and the stored flag
							// stay at the same slot.
							int selectPosition = ((inRow - 1) * allCol)
									+ position;

							// The current tick visibility decides the new state, flipping both the
							// view and the stored flag between 1 and 0.
							if (viewHolder.icon_selected.getVisibility() == View.GONE) {
								viewHolder.icon_selected
										.setVisibility(View.VISIBLE);
								initialParams
										.setSelected_myLibrary(selectPosition,
												1);
							} else {
								viewHolder.icon_selected
										.setVisibility(View.GONE);
								initialParams
										.setSelected_myLibrary(selectPosition,
												0);
							}
						} else {
							// Offline taps go to the toast in the else branch and start nothing.
							if (initialController.isOnline()) {
								boolean checkExpire = true;
								int valueExpire = 1; // Free book

								// A price of "F" marks a free book and skips the package check;
								// any other price needs CheckPackage_Expire above 0.
								if (!myList.get(position).getPrice().equals("F")) {
									valueExpire = checkPackage
											.CheckPackage_Expire();

									if (!(valueExpire > 0)) {
										checkExpire = false;
									}

								}

								if (checkExpire) {
									final Typeface FontBold = Typeface
											.createFromAsset(
													context.getAssets(),
													FontHelper.Bold);
									Typeface FontNormal = Typeface
											.createFromAsset(
													context.getAssets(),
													FontHelper.Normal);

									// The dialog cannot be cancelled by back or outside taps; only
									// the cancel, Yes and No buttons close it.
									final Dialog dialog = new Dialog(context);

									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.dialog_confirm_reload);

									dialog.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													Color.TRANSPARENT));
									dialog.setCancelable(false);

									TextView txtTitle = (TextView) dialog
											.findViewById(R.id.txtTitle);
									TextView txtMsg = (TextView) dialog
											.findViewById(R.id.txtMsg);

									txtTitle.setTypeface(FontBold);
									txtMsg.setTypeface(FontNormal);

									ImageView cancel_btn = (ImageView) dialog
											.findViewById(R.id.cancel_btn);
									cancel_btn
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});

									Button btnYes = (Button) dialog
											.findViewById(R.id.btnYes);
									Button btnNo = (Button) dialog
											.findViewById(R.id.btnNO);

									btnYes.setText(context
											.getResources()
											.getString(
													R.string.reload_btn_download));
									btnNo.setText(context
											.getResources()
											.getString(
													R.string.reload_btn_read_online));
									btnYes.setTypeface(FontBold);
									btnNo.setTypeface(FontBold);

									btnYes.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Log.e("Click", "Click");
											dialog.dismiss();

											// The pie is shown before Start so progress has a
											// visible target from the first update.
											viewHolder.progressPieView
													.setVisibility(View.VISIBLE);
											// Status is set to 1 before the download starts, so a
											// later rebind in normal mode does not treat the book as
											// status 0 or 2.
											myList.get(position).setStatus(1);
											download.Start(
													UserID,
													myList.get(position)
															.getId(),
													myList.get(position)
															.getName(),
													myList.get(position)
															.getPrice(),
													myList.get(position)
															.getImage(),
													viewHolder.progressPieView,
													new Button(context),
													new Button(context),
													viewHolder.book_selected,
													viewHolder.bookTag);
										}
									});

									btnNo.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// Reading online needs a logged-in user; with UserID 0
											// only Login_Activity is started and no request is
											// made.
											if (UserID != 0) {
												progressDialog = new ProgressDialog(
														context);
												progressDialog
														.setCancelable(false);
												progressDialog.show();

												// The request runs on the application's executor so
												// the network call stays off the UI thread while the
												// progress dialog blocks input.
												initialParams
														.getExecutorService()
														.submit(new Runnable() {
															@Override
															public void run() {
																ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

																String user_id = String
																		.valueOf(UserID);
																postParameters
																		.add(new BasicNameValuePair(
																				"user_id",
																				user_id));

																String book_id = String
																		.valueOf(myList
																				.get(position)
																				.getId());
																postParameters
																		.add(new BasicNameValuePair(
																				"book_id",
																				book_id));

																String platform = "Android";
																postParameters
																		.add(new BasicNameValuePair(
																				"platform",
																				platform));

																String action = "read_online";
																postParameters
																		.add(new BasicNameValuePair(
																				"action",
																				action));

																// The value sent as mac_address is the telephony
																// device id; getDeviceId needs the phone-state
																// permission on Android.
																String mac_address = String
																		.valueOf(((TelephonyManager) context
																				.getSystemService(Context.TELEPHONY_SERVICE))
																				.getDeviceId());
																postParameters
																		.add(new BasicNameValuePair(
																				"mac_address",
																				mac_address));

																try {
																	String res = CustomHttpClient
																			.executeHttpPost(
																					"https://www.shelfreader.example/application-download_pdf_v1",
																					postParameters);
																	Log.d("Read Online", "postParameters => " + postParameters);
																	Log.d("Read Online",
																			"res => "
																					+ res);

																	final JSONArray jsonArray = new JSONArray(
																			res);
																	// Only the first object of the returned JSON array
																	// is used. An empty array or a failed post is caught
																	// below.
																	final JSONObject jsonObject = jsonArray
																			.getJSONObject(0);

																	// The parsed object is used on the UI thread, where
																	// the dialog is closed and the reader started.
																	handler.post(new Runnable() {
																		@Override
																		public void run() {

																			try {
																				// Cancelled first, so a missing key in the JSON
																				// still leaves the dialog closed when the
																				// JSONException is caught.
																				progressDialog
																						.cancel();

																				// Downloads are stopped before any online reader
																				// opens.
																				download.Stop();

																				Log.e("Ace", jsonObject.getString("file_type"));
																				
																				// "picture" opens ReadOnline_Activity with path,
																				// name and book name; any other file_type opens
																				// ReadOnlinePDF_Activity, which also gets the
																				// thumbnail path and name.
																				if (jsonObject.getString("file_type").equals("picture")) {
																					Intent intent = new Intent(
																							context,
																							ReadOnline_Activity.class);
																					intent.putExtra(
																							"BookID",
																							String.valueOf(myList
																									.get(position)
																									.getId()));
																					intent.putExtra(
																							"TotalPage",
																							String.valueOf(myList
																									.get(position)
																									.getPage()));
																					intent.putExtra(
																							"Path",
																							String.valueOf(jsonObject.get("path")));
																					intent.putExtra(
																							"Name",
																							String.valueOf(jsonObject.get("name")));
																					intent.putExtra(
																							"BookName",
																							String.valueOf(jsonObject.get("book_name")));
																					context.startActivity(intent);
																				} else {
																					Log.e("ACE", "ReadOnlinePDF_Activity");
																					Intent intent = new Intent(
																							context,
																							ReadOnlinePDF_Activity.class);
																					intent.putExtra(
																							"BookID",
																							String.valueOf(myList
																									.get(position)
																									.getId()));
																					intent.putExtra(
																							"TotalPage",
																							String.valueOf(myList
																									.get(position)
																									.getPage()));
																					intent.putExtra(
																							"Path",
																							String.valueOf(jsonObject.get("path")));
																					intent.putExtra(
																							"Path_Thumb",
																							String.valueOf(jsonObject
																									.get("path_thumb")));
																					intent.putExtra(
																							"Name",
																							String.valueOf(jsonObject.get("name")));
																					intent.putExtra(
																							"Thumb_Name",
																							String.valueOf(jsonObject
																									.get("name_thumb")));
																					intent.putExtra(
																							"BookName",
																							String.valueOf(jsonObject
																									.get("book_name")));
																					context.startActivity(intent);
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	});

																} catch (Exception e) {
																	e.printStackTrace();
																	// A failed request or an answer without a book closes the
																	// loading dialog as a success does.
																	handler.post(new Runnable() {
																		@Override
																		public void run() {
																			progressDialog.cancel();
																		}
																	});
																}
															}
														});
											} else {
												Intent intent = new Intent(
														context,
														Login_Activity.class);
												context.startActivity(intent);
											}

										}
									});

									dialog.show();

								} else {
									// A value of exactly 0 shows the package dialog; any negative
									// value shows the date mismatch message.
									if (valueExpire == 0) {
										alertDialogCustom.DialogPackage();
									} else {
										checkPackage.DateNotMatch();
									}
								}

							} else {
								ToastDialogCustom toastDialogCustom = new ToastDialogCustom(
										context);
								toastDialogCustom
										.ToastDialog(context
												.getResources()
												.getString(
														R.string.toast_changePassword_5));
							}
						}
					}
				}

			});

			// open the downloaded book
			viewHolder.book_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The cover tap repeats the free-book and package checks before opening
					// anything.
					boolean checkExpire = true;
					int valueExpire = 1; // Free book

					if (!myList.get(position).getPrice().equals("F")) {
						valueExpire = checkPackage.CheckPackage_Expire();
						if (!(valueExpire > 0)) {
							checkExpire = false;
						}
					}

					if (checkExpire) {

						// The type comes from the local download record, so only books with a
						// record can open here.
						String fileType = downloadData.getFileType(UserID,
								myList.get(position).getId());

						// Downloads are stopped before opening an offline reader, as in the online
						// path. fileType comes from the local download record; a book with no
						// record gives null, and a type other than "pdf" or "picture" opens
						// nothing and stops nothing.
						if ("pdf".equals(fileType) || "picture".equals(fileType)) {
							download.Stop();
						}

						if ("pdf".equals(fileType)) {
							Intent intent = new Intent(context,
									ReadOffline_Activity.class);
							intent.putExtra("BookID",
									String.valueOf(myList.get(position).getId()));
							intent.putExtra("BookName",myList.get(position).getName());
							intent.putExtra(
									"TotalPage",
									String.valueOf(myList.get(position)
											.getPage()));
							context.startActivity(intent);
						} else {
							if ("picture".equals(fileType)) {
								Intent intent = new Intent(context,
										Read_Activity.class);
								intent.putExtra("BookID",
										String.valueOf(myList.get(position).getId()));
								intent.putExtra("BookName",myList.get(position).getName());
								intent.putExtra(
										"TotalPage",
										String.valueOf(myList.get(position)
												.getPage()));
								context.startActivity(intent);
							}
						}
					} else {
						// Same split as the overlay path: 0 gives the package dialog, a negative
						// value the date mismatch message.
						if (valueExpire == 0) {
							alertDialogCustom.DialogPackage();
						} else {
							checkPackage.DateNotMatch();
						}
					}
				}

			});
		}

		// Returns the total count of items in the list
		@Override
		public int getItemCount() {

			// Placeholder adapters have a null myList and report zero items, so onBindViewHolder
			// is never called for them.
			return myList != null ? myList.size() : 0;
		}
	}

}
