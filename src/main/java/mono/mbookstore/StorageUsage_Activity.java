/*
 * Shows the books downloaded for the current user and device, how much space they take, and how
 * much external storage is still free. onCreate sets up the views and hands getContent to a
 * one-thread executor. getContent reads free space and the stored rows off the main thread, then
 * posts setView, which fills the labels and attaches ListAdapter. All of them share the Data rows:
 * the adapter draws them, the Edit and Select All buttons set their selection column, and both
 * delete paths replace the array on the main thread and then recompute the total size label.
 */
package mono.mbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import utils.Utils;

public class StorageUsage_Activity extends Activity {
	private ListView listStorageUsage;
	private RelativeLayout lnlTitle, tabSelectAll;
	private TextView txtSIZE, txtAvailable, btnEdit, btnSelectAll, btnDeleteAll;

	private ExecutorService executorService;
	private Handler handler;
	/**
	 * Rows from Select_Storage, one per book. Column 0 is the numeric book id, 1 the name, 2 the
	 * cover image URL, 4 the text shown under the name, 5 the size shown in MB, and 6 the
	 * selection flag. It stays null until getContent has run, or when the query returns null.
	 */
	private String[][] Data;
	/**
	 * Free external storage in megabytes. getContent writes it and setView reads it after the
	 * post.
	 */
	private Float megAvailable;

	private View actionbar;
	private InitialParams initialParams;
	private InitialController initialController;
	private static final String MainKEY = "mBookStore";
	SharedPreferences sharedPreferences;
	private ListAdapter listAdapter;
	private DownloadData downloadData;
	/**
	 * True while edit mode is on. getView reads it to show or hide the per-row delete controls.
	 */
	private Boolean Click_Edit = false;
	private Boolean Click_SelectALL = false;
	private float total;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storageusage);

		// One worker thread, so the initial load runs off the UI thread.
		executorService = Executors.newFixedThreadPool(1);
		// Created on the main thread, so runnables posted to it run where views may be touched.
		handler = new Handler();
		initialController = new InitialController(this);
		if (!initialController.isOnline()) {
			ToastDialogCustom toastDialogCustom = new ToastDialogCustom(this);
			toastDialogCustom.ToastDialog(getResources().getString(
					R.string.connect_internet_fail));
			// finish() does not return, so the rest of onCreate still runs after it.
			finish();
		}
		// Depends on the application object being an InitialParams.
		initialParams = (InitialParams) getApplicationContext();
		initialParams.setScreenDensity(this);

		actionbar = findViewById(R.id.action_bar);
		new ActionBar(this, actionbar, false, false, false, false,
				"Storage Usage");

		FontHelper.applyFont(this, findViewById(R.id.storageusage_activity),
				FontHelper.Normal);

		sharedPreferences = getSharedPreferences(MainKEY, Activity.MODE_PRIVATE);
		downloadData = new DownloadData(this);

		initialView();
		// Submitted after initialView so the fields setView uses are already bound when its post
		// runs.
		executorService.submit(new getContent());

		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Entering edit mode clears every selection flag, so earlier marks do not carry
				// over. Leaving it keeps the flags but hides the selection UI.
				if (Click_Edit == false) {
					Click_Edit = true;
					listStorageUsage.invalidateViews();
					tabSelectAll.setVisibility(View.VISIBLE);

					// Column 6 holds the selection flag ("1" = selected)
					if (Data != null) {
						for (int i = 0; i < Data.length; i++) {
							Data[i][6] = "0";
						}
					}
				} else {
					Click_Edit = false;
					listStorageUsage.invalidateViews();
					tabSelectAll.setVisibility(View.GONE);
				}
			}
		});

		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Toggles between marking every row and clearing every row. invalidateViews then
				// redraws the check icons from column 6.
				if (Click_SelectALL == true) {
					Click_SelectALL = false;
					if (Data != null) {
						for (int i = 0; i < Data.length; i++) {
							Data[i][6] = "0";
						}
					}
				} else {
					Click_SelectALL = true;
					if (Data != null) {
						for (int i = 0; i < Data.length; i++) {
							Data[i][6] = "1";
						}
					}
				}
				listStorageUsage.invalidateViews();
			}
		});

		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(StorageUsage_Activity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_confirm_delete);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Not cancelable, so only the close icon, No or Yes can dismiss it.
				dialog.setCancelable(false);

				ImageView cancel_btn = (ImageView) dialog
						.findViewById(R.id.cancel_btn);
				TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
				TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);

				txtTitle.setText("Delete Book");
				txtMsg.setText(getText(R.string.txtLine3));

				cancel_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button btnNO = (Button) dialog.findViewById(R.id.btnNO);
				btnNO.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						final ProgressDialog progressDialog = new ProgressDialog(
								StorageUsage_Activity.this);
						progressDialog.setCancelable(false);
						progressDialog.show();

						// A new one-thread executor and a Handler on the main thread for this
						// single delete run.
						final ExecutorService executorService = Executors.newFixedThreadPool(1);
						final Handler handler = new Handler();

						executorService.submit(new Runnable() {
							public void run() {
								// The worker shrinks its own copy; the list's Data is replaced on the
								// main thread, so a layout never sees fewer rows than its count. With
								// no rows loaded (Data still null) there is nothing to delete.
								String[][] rows = Data != null ? Data : new String[0][];
								Log.e("TAG",""+rows.length);
								// Rows whose flag is "1" lose their folder and storage record and
								// are removed. The decrement makes the loop look at index i again.
								// Example with flags [1,1,0]: i=0 removes, i becomes 0 again,
								// removes, then i=0 sees "0" and the loop ends with one row.
								for (int i = 0; i < rows.length; i++) {
									if (rows[i][6].equals("1")) {
										Log.e("TAG",""+rows[i][0]);
										Utils.deleteFolder(
												StorageUsage_Activity.this,
												Integer.parseInt(rows[i][0]));
										// As the single delete: the book is no longer downloaded.
										downloadData.deleteStorage(
												StorageUsage_Activity.this,
												Integer.parseInt(rows[i][0]));
										rows = Utils.remove(rows, i);
										i--;
									}
								}
								// Posted once, after the loop, so the dialog closes also when there
								// are no rows.
								final String[][] left = rows;
								handler.post(new Runnable() {
									public void run() {
										Data = left;
										progressDialog.cancel();
										if (listAdapter != null) {
											listAdapter.notifyDataSetChanged();
										}
										// Same size summing and formatting as setView, run over
										// the rows that are left.
										DecimalFormat df = new DecimalFormat();
										df.setMaximumFractionDigits(2);
										float Total = 0;
										if (Data != null) {
											for (int i = 0; i < Data.length; i++) {
												Total = Total
														+ Float.parseFloat(Data[i][5]);
											}
										}

										// An empty total shows "0 MB". For example, 1536 MB in all
										// passes the 1024 test and shows as 1.5 GB.
										if (Total == 0) {
											txtSIZE.setText(df.format(0) + " MB");
										} else if (Total > 1024) {
											txtSIZE.setText(df
													.format(Total / 1024)
													+ " GB");
										} else {
											txtSIZE.setText(df.format(Total)
													+ " MB");
										}
									}
								});

							}
						});
					}
				});
				dialog.show();
			}
		});
	}

	private void initialView() {
		txtAvailable = (TextView) findViewById(R.id.txtAvailable);
		txtSIZE = (TextView) findViewById(R.id.txtSIZE);
		listStorageUsage = (ListView) findViewById(R.id.listStorageUsage);
		btnEdit = (TextView) findViewById(R.id.btnEdit);
		tabSelectAll = (RelativeLayout) findViewById(R.id.tabSelectAll);
		btnSelectAll = (TextView) findViewById(R.id.btnSelectAll);
		btnDeleteAll = (TextView) findViewById(R.id.btnDeleteAll);
		lnlTitle = (RelativeLayout) findViewById(R.id.lnlTitle);

	}

	/**
	 * Draws each row of Data and, in edit mode, adds selection and a delete button for that row.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		Context context;

		ListAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Reads Data directly. setView only creates the adapter when Data is non-null.
			return Data.length;
		}

		public Object getItem(int position) {
			// Callers get nothing from here; rows are read from Data by position.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			TextView txtBookName, txtBookSize, txtBookDownload;
			ImageView imgBook, imgBook_Select, imgIcon;
			Button btnDelete;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled. Lookups and fonts are done only when a row is inflated, and the
			// holder stored in the tag is reused after that.
			if (convertView == null) {

				convertView = layoutInflater.inflate(
						R.layout.activity_storageusage_row, parent, false);
				Typeface FontNormal = Typeface.createFromAsset(getAssets(),
						FontHelper.Normal);
				holder = new ViewHolder();
				holder.txtBookName = (TextView) convertView
						.findViewById(R.id.txtBookName);
				holder.txtBookSize = (TextView) convertView
						.findViewById(R.id.txtBookSize);
				holder.txtBookDownload = (TextView) convertView
						.findViewById(R.id.txtBookDownload);
				holder.imgBook = (ImageView) convertView
						.findViewById(R.id.imgBook);
				holder.btnDelete = (Button) convertView
						.findViewById(R.id.btnDelete);
				holder.imgBook_Select = (ImageView) convertView
						.findViewById(R.id.imgBook_Select);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);

				holder.txtBookName.setTypeface(FontNormal);
				holder.txtBookSize.setTypeface(FontNormal);
				holder.txtBookDownload.setTypeface(FontNormal);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String txtBook = Data[position][1];
			// On API 17+ split SARA AM into NIKHAHIT + SARA AA
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				txtBook = txtBook.replace("ำ", "ํา");
			}
			holder.txtBookName.setText(txtBook);
			holder.txtBookSize.setText(Data[position][5] + " MB");

			holder.txtBookDownload.setText(Data[position][4]);
			// Loads the cover from column 2 into the row asynchronously.
			Picasso.with(context).load(Data[position][2]).into(holder.imgBook);

			// Each binding resets visibility, because a recycled view may carry state left from
			// another row or mode.
			holder.btnDelete.setVisibility(View.GONE);
			if (Click_Edit == true) {

				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.imgBook_Select.setVisibility(View.VISIBLE);
				holder.imgBook.setClickable(true);
				final ViewHolder Holder = holder;
				// Tapping a cover only marks the row. The icon is shown on the held view at once,
				// and the flag keeps it visible when the row is redrawn.
				holder.imgBook.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Holder.imgIcon.setVisibility(View.VISIBLE);
						Data[position][6] = "1";
					}
				});

				if (Data[position][6].equals("1")) {
					holder.imgIcon.setVisibility(View.VISIBLE);
				} else {
					holder.imgIcon.setVisibility(View.GONE);
				}

			} else {
				holder.btnDelete.setVisibility(View.GONE);
				holder.imgBook_Select.setVisibility(View.GONE);
				holder.imgBook.setClickable(false);
				holder.imgIcon.setVisibility(View.GONE);
			}

			// Deletes only this row, whether or not edit mode is on. The dialog is built the same
			// way as for bulk delete, but with fonts applied.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Dialog dialog = new Dialog(StorageUsage_Activity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_confirm_delete);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					ImageView cancel_btn = (ImageView) dialog
							.findViewById(R.id.cancel_btn);

					TextView txtTitle = (TextView) dialog
							.findViewById(R.id.txtTitle);
					TextView txtMsg = (TextView) dialog
							.findViewById(R.id.txtMsg);
					Button btnNO = (Button) dialog.findViewById(R.id.btnNO);
					Button btnYes = (Button) dialog.findViewById(R.id.btnYes);

					Typeface FontBold = Typeface.createFromAsset(getAssets(),
							FontHelper.Bold);
					Typeface FontNormal = Typeface.createFromAsset(getAssets(),
							FontHelper.Normal);

					txtTitle.setTypeface(FontBold);
					txtMsg.setTypeface(FontNormal);
					btnNO.setTypeface(FontNormal);
					btnYes.setTypeface(FontNormal);

					txtTitle.setText("Delete Book");
					txtMsg.setText(getText(R.string.txtLine3));

					cancel_btn
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

					btnNO.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					btnYes.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							final ProgressDialog progressDialog = new ProgressDialog(
									StorageUsage_Activity.this);
							progressDialog.setCancelable(false);
							progressDialog.show();

							final ExecutorService executorService = Executors.newFixedThreadPool(1);
							final Handler handler = new Handler();

							executorService.submit(new Runnable() {
								public void run() {
									// Only the folder removal runs on the worker. The database
									// removal and the array change happen in the posted runnable
									// on the main thread.
									Utils.deleteFolder(
											StorageUsage_Activity.this,
											Integer.parseInt(Data[position][0]));

									handler.post(new Runnable() {
										public void run() {
											progressDialog.cancel();

											// The id is read from Data again here, before Data is
											// replaced two steps later.
											downloadData
													.deleteStorage(
															StorageUsage_Activity.this,
															Integer.parseInt(Data[position][0]));

											// The row count drops by one and the adapter is notified.
											Data = Utils.remove(Data,
													position);
											listAdapter.notifyDataSetChanged();

											DecimalFormat df = new DecimalFormat();
											df.setMaximumFractionDigits(2);

											float Total = 0;
											if (Data != null) {
												for (int i = 0; i < Data.length; i++) {
													Total = Total
															+ Float.parseFloat(Data[i][5]);
												}
											}

											if (Total == 0) {
												txtSIZE.setText(df.format(0)
														+ " MB");
											} else if (Total > 1024) {
												txtSIZE.setText(df
														.format(Total / 1024)
														+ " GB");
											} else {
												txtSIZE.setText(df.format(Total)
														+ " MB");
											}
										}
									});

								}
							});
						}
					});
					dialog.show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Runs on the executor thread. It sets megAvailable and Data, then posts setView, so the views
	 * are only updated on the main thread after both are set.
	 */
	private class getContent implements Runnable {
		public void run() {

			// Free bytes are the block size times the available blocks. For example, 262144 free
			// blocks of 4096 bytes give 1073741824 bytes, which is 1024 MB.
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long bytesAvailable = (long) stat.getBlockSize()
					* (long) stat.getAvailableBlocks();

			megAvailable = Float.parseFloat(String.valueOf(bytesAvailable))
					/ (1024 * 1024);

			downloadData.open();
			Data = downloadData.Select_Storage(
					Integer.parseInt(sharedPreferences.getString("user_id",
							null)),
					String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()));
			// The database is opened only around this single query.
			downloadData.close();

			handler.post(new setView());
		}
	}

	/**
	 * Runs on the main thread after getContent and fills the labels and the list.
	 */
	private class setView implements Runnable {
		public void run() {

			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);

			// Only values above 1024 MB switch to GB, so exactly 1024 MB still shows in MB.
			if (megAvailable > 1024) {
				txtAvailable.setText(df.format(megAvailable / 1024)
						+ " GB");
			} else {
				txtAvailable.setText(df.format(megAvailable) + " MB");
			}

			float Total = 0;
			// With no rows, no adapter is attached and the header row is hidden. The total stays 0
			// and shows as 0 MB.
			if (Data != null) {
				for (int i = 0; i < Data.length; i++) {
					Total = Total + Float.parseFloat(Data[i][5]);
				}

				listAdapter = new ListAdapter(StorageUsage_Activity.this);
				listStorageUsage.setAdapter(listAdapter);
			} else {
				lnlTitle.setVisibility(View.GONE);
			}

			if (Total > 1024) {
				txtSIZE.setText(df.format(Total / 1024) + " GB");
			} else {
				txtSIZE.setText(df.format(Total) + " MB");
			}
		}
	}

}
