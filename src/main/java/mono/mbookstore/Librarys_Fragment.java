/*
 * Shows the user's books as a shelf grid in a ListView, with an edit mode in which books can be
 * selected and then deleted or moved ("achieved") on the server. fillTable reads the shelf from
 * the local database, recreates the selection and load arrays held in the shared InitialParams
 * application object, and installs a fresh ColLibrary adapter built with the current ModeNormal
 * flag. Delete and move each ask for confirmation, then run a Runnable on the shared executor that
 * posts each selected book, updates the database and file cache, and posts back through the
 * handler to reload the shelf. onActivityCreated must run first, since it creates the helpers and
 * views every later method uses.
 */
package mono.mbookstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;
import utils.FileCache;

public class Librarys_Fragment extends BaseFragment implements View.OnClickListener
{
	private ListView listview;
	private Button btnEdit, btnDone, btnMove, btnDelete;
	private CheckBox chkAll;
	private ColLibrary colLibrary;
	private FileCache fileCache;
	private InitialController initialController;
	private ToastDialogCustom toastDialogCustom;
	private InitialParams initialParams;
	private CheckPackage checkPackage;
	private SharedPreferences sharedPreferences;
	private Calculator_Book calculator_book;
	private FontHelper fontHelper;
	
	/**
	 * Created when the fragment object is built, so OnPost tasks posted from executor threads run
	 * on that thread's looper rather than on the worker thread.
	 */
	private Handler handler = new Handler();
	private DownloadData downloadData;
	/**
	 * One entry per ListView row; fillTable clears and refills it on every reload.
	 */
	private ArrayList<RowLibrary> RowData = new ArrayList<RowLibrary>();
	private ArrayList<MyLibrary_List> libraryList;
	private int UserId = 0, row_per, col_per, bookMargin;
	public String MainKEY = "mBookStore";
	/**
	 * True while the plain shelf is shown, false in edit mode; onHiddenChanged and the adapter
	 * both read it.
	 */
	private Boolean ModeNormal = true;
	private String DeviceId = null;

	/**
	 * Shelf rows from Select_Shelf; may be null, which fillTable treats as an empty shelf.
	 */
	private String[][] arrData = null;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.librarys_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		initialParams = (InitialParams)getActivity().getApplicationContext();
		initialController = new InitialController(getActivity());
		checkPackage = new CheckPackage(getActivity());
		fileCache = new FileCache();
		downloadData = new DownloadData(getActivity());
		sharedPreferences = getActivity().getSharedPreferences(MainKEY,Context.MODE_PRIVATE);
		// The id is stored as a string; a missing key falls back to "0", giving user 0.
		UserId = Integer.parseInt(sharedPreferences.getString("user_id", "0"));
		// The same device id scopes the local shelf query and is sent as mac_address by the move
		// request.
		DeviceId = String.valueOf(((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		toastDialogCustom = new ToastDialogCustom(getActivity());
		
		// CountShelf must come first because fillTable, reached later from onResume, reads margin
		// and column count from calculator_book.
		CountShelf();	
		initialView();
	}
	
	private void CountShelf() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		calculator_book = new Calculator_Book(getActivity());
		// The calculator keeps the screen size so fillTable can ask it for book margin and columns
		// per row.
		calculator_book.Calculator_setScreen(width,height);
	}

	private void initialView()
	{		
		FontHelper.applyFont(getActivity(), getActivity().findViewById(R.id.lnControl), FontHelper.Normal);
		
        Typeface FontBold = Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Bold);		
        listview = (ListView) getActivity().findViewById(R.id.listview_library);
        listview.setDivider(null);
        btnEdit = (Button) getActivity().findViewById(R.id.btnEdit);
        btnDone = (Button) getActivity().findViewById(R.id.btnDone);
        btnMove = (Button) getActivity().findViewById(R.id.btnMove);
        btnDelete = (Button) getActivity().findViewById(R.id.btnDelete);
		chkAll = (CheckBox) getActivity().findViewById(R.id.chkAll);
		       
        btnEdit.setTypeface(FontBold);
        btnDone.setTypeface(FontBold);
        btnMove.setTypeface(FontBold);
        btnDelete.setTypeface(FontBold);	
        chkAll.setTypeface(FontBold);
        
        btnEdit.setClickable(false);

		btnEdit.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnMove.setOnClickListener(this);
		// Checking or unchecking the box sets every selection flag to 1 or 0 at once.
		chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) {
					SelectAll(1);
				}
				else {
					SelectAll(0);
				}
			}
		});
	}

	/**
	 * Writes the same flag into each slot of the shared selection array, then invalidateViews
	 * redraws the visible rows so their check state follows the array.
	 */
	private void SelectAll(int selected)
	{
		int count =  initialParams.getSelected_myLibrary().length;
		for (int i = 0; i < count; i++) {
			initialParams.setSelected_myLibrary(i, selected);
		}
		listview.invalidateViews();
	}
	
	/**
	 * Hides the edit controls, clears the select-all box and reloads the shelf so the adapter is
	 * rebuilt in normal mode.
	 */
	private void setModeNormal()
	{
		ModeNormal = true;
		btnEdit.setVisibility(View.VISIBLE);
		btnDone.setVisibility(View.GONE);
		btnMove.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);
		chkAll.setVisibility(View.GONE);
		chkAll.setChecked(false);
		fillTable();
	}

	/**
	 * Shows Done, Move, Delete and select-all and rebuilds the adapter with ModeNormal false.
	 */
	private void setModeModify()
	{
		ModeNormal = false;
		btnEdit.setVisibility(View.GONE);
		btnDone.setVisibility(View.VISIBLE);
		btnMove.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.VISIBLE);
		chkAll.setVisibility(View.VISIBLE);
		fillTable();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Leaving the fragment while editing drops back to normal mode; otherwise the list just
		// scrolls back to the top.
		if (!ModeNormal) {
			setModeNormal();
		}
		else {
			listview.setSelection(0);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        setModeNormal();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.btnEdit:
			// Edit mode is only entered while online, because delete and move need the server;
			// offline the user gets a toast instead.
			if (initialController.isOnline()) {
				setModeModify();
			} else {
				toastDialogCustom.ToastDialog(getString(R.string.toast_changePassword_5));
            }
			break;
		case R.id.btnDelete:
			getModeDelete();
			break;
		case R.id.btnDone:
			setModeNormal();
			break;
		case R.id.btnMove:
			getModeMove();
			break;
		}
	}

	private void getModeDelete() 
	{
		int[] selected_mylibrary = initialParams.getSelected_myLibrary();
		if(SelectedLibrary(selected_mylibrary)){
			AlertDialog_ConfirmDelete(selected_mylibrary);
		} else {
			toastDialogCustom.ToastDialog("Please select at least one book.");
		}
	}

	/**
	 * Returns true at the first flag above zero; an empty array, as created for a null shelf,
	 * gives false.
	 */
	private Boolean SelectedLibrary(int[] selected_mylibrary) 
	{
		Boolean selectedLibrary = false;
		for (int i = 0; i < selected_mylibrary.length; i++) {
			if(selected_mylibrary[i] > 0){
				selectedLibrary = true;
				break;
			}
		}
		return selectedLibrary;
	}

	private void getModeMove() 
	{
		int[] selected_mylibrary = initialParams.getSelected_myLibrary();
		if(SelectedLibrary(selected_mylibrary)){
			AlertDialog_ConfirmMove(selected_mylibrary);
		} else {
			toastDialogCustom.ToastDialog("Please select at least one book.");
		}
	}

	private void fillTable() 
	{
		// Reloads from the database each time, so books removed by the server tasks disappear from
		// the grid.
		arrData = downloadData.Select_Shelf(UserId,DeviceId);

		bookMargin = calculator_book.Calculator_getMargin();
		col_per = calculator_book.Calculator_getColumn();
		row_per = 5;
		initialParams.setRowLibrary(row_per);
		
		int arr_row = 0;
		if (arrData != null) 
		{
			// The arrays are recreated with arrData.length slots, and the server tasks use the
			// same index i into libraryList, so a reload also drops any earlier selection.
			initialParams.clearSelected_myLibrary();
			initialParams.createSelected_myLibrary(arrData.length);
			initialParams.cleatOnLoad_myLibrary();
			initialParams.createOnLoad_myLibrary(arrData.length);
			
			libraryList = new ArrayList<MyLibrary_List>();
			libraryList = initialController.ReadLibrary_toAdapter(arrData, libraryList, 0, -1);
			
			float bookAll = libraryList.size();
			// Float division keeps the partial last row: 7 books with 3 columns gives ceil(2.33) =
			// 3 rows, where integer division would give 2.
			arr_row = (int) Math.ceil(bookAll / col_per);
		}
		else {
			initialParams.createSelected_myLibrary(0);
		}
		
		// At least row_per rows are always built; with 3 filled rows, 5 rows are made, numbered 1
		// to 3 and then two rows with 0 that the adapter receives as rows without a number.
		int all_rows = (arr_row <= row_per)? row_per : arr_row ;
		
		RowData.clear();
		for (int i = 0; i < all_rows; i++) 
		{
			if (i < arr_row) {
				RowData.add(new RowLibrary(i+1));
			}
			else {
				RowData.add(new RowLibrary(0));
			}
		}
		
		// The old adapter is detached before the new one, built with the current mode and column
		// count, is set.
		listview.setAdapter(null);
		colLibrary = new ColLibrary(getActivity(), RowData, arrData, col_per, bookMargin, ModeNormal);
		listview.setAdapter(colLibrary);
	}

	/**
	 * Yes hands the captured selection to DeleteBook_toServer on the shared executor; No has no
	 * listener and only closes the dialog.
	 */
	public void AlertDialog_ConfirmDelete(final int[] selected_mylibrary)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_confirm_delete_title)
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.dialog_confirm_delete_massage)
		.setPositiveButton(R.string.dialog_button_yes,	new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				initialParams.getExecutorService().submit(new DeleteBook_toServer(selected_mylibrary));
			}
		}).setNegativeButton(R.string.dialod_button_no, null);

		final AlertDialog alert = builder.create();
		alert.setOwnerActivity(getActivity());
		alert.show();
	}

	/**
	 * Same flow as the delete dialog, but Yes submits AchieveBook_toServer.
	 */
	public void AlertDialog_ConfirmMove(final int[] selected_mylibrary)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_confirm_move_title)
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.dialog_confirm_move_massage)
		.setPositiveButton(R.string.dialog_button_yes,	new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				initialParams.getExecutorService().submit(new AchieveBook_toServer(selected_mylibrary));
			}
		}).setNegativeButton(R.string.dialod_button_no, null);

		final AlertDialog alert = builder.create();
		alert.setOwnerActivity(getActivity());
		alert.show();
	}

	@Override
	public void onPause() {
		// Stops the adapter's download before the fragment pauses; while offline the package check
		// also records the current time.
		colLibrary.getDownload().Stop();
		super.onPause();
		if(!initialController.isOnline()) {
			checkPackage.UpdateTimeCurrent();
		}
	}
	
	/**
	 * For each selected index, posts a download_update request with status 0 and, when the server
	 * answers status "true", updates the local record with the returned download_date and deletes
	 * the cached file.
	 */
	private class AchieveBook_toServer implements Runnable
	{
		private int[] selected_mylibrary;
		// The shelf the selection was made on; fillTable may replace libraryList while this runs.
		private ArrayList<MyLibrary_List> books = libraryList;

		private AchieveBook_toServer(int[] selected_mylibrary) {
			this.selected_mylibrary = selected_mylibrary;
		}

		public void run()
		{
			// The database is opened once for the whole batch and closed after the loop.
			downloadData.open();
			for (int i = 0; i < this.selected_mylibrary.length; i++)
			{			
				int selected = this.selected_mylibrary[i];
				if (selected > 0)
				{
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("params","download_update"));
					postParameters.add(new BasicNameValuePair("user_id", String.valueOf(UserId)));
					postParameters.add(new BasicNameValuePair("mac_address", DeviceId));
					postParameters.add(new BasicNameValuePair("book_id", String.valueOf(books.get(i).getId())));
					postParameters.add(new BasicNameValuePair("status", "0"));
					try
					{
						String res = CustomHttpClient.executeHttpPost("https://www.shelfhost.example/application-download_pdf_v1", postParameters);
						JSONArray jsonArray = new JSONArray(res);
						JSONObject json_data = jsonArray.getJSONObject(0);

						String result = json_data.getString("status");
						String Date = json_data.getString("download_date");
						if (result.equals("true")) {
							downloadData.UpdateBook(UserId,books.get(i).getId(),0,DeviceId,Date);
							fileCache.DeleteFile(getActivity(),books.get(i).getId());
						}
					} catch (final Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			downloadData.close();
			
			class OnPost implements Runnable
			{
				public void run()
				{
					// The work may finish after the fragment has been detached, so the UI refresh
					// is skipped then.
					if (getActivity() == null || !isAdded()) {
						return;
					}
					toastDialogCustom.ToastDialog("Achieve Success!");
					// Reloads the shelf while staying in edit mode, so the user can keep editing.
					setModeModify();
				}
			}
			
			handler.post(new OnPost());
		}
	}
	
	/**
	 * Like AchieveBook_toServer, but sends download_delete and, on status "true", removes the
	 * book's database record as well as its cached file.
	 */
	private class DeleteBook_toServer implements Runnable 
	{
		private int[] selected_mylibrary;
		// The shelf the selection was made on; fillTable may replace libraryList while this runs.
		private ArrayList<MyLibrary_List> books = libraryList;
		
		private DeleteBook_toServer(int[] selected_mylibrary) {
			this.selected_mylibrary = selected_mylibrary;
		}

		public void run()
		{
			downloadData.open();
			for (int i = 0; i < this.selected_mylibrary.length; i++)
			{
				int selected = this.selected_mylibrary[i];
				if (selected > 0)
				{
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("params","download_delete"));
					postParameters.add(new BasicNameValuePair("user_id", String.valueOf(UserId)));
					postParameters.add(new BasicNameValuePair("book_id", String.valueOf(books.get(i).getId())));

					try
					{
						String res = CustomHttpClient.executeHttpPost("https://www.shelfhost.example/application-download_pdf_v1", postParameters);
						// Logs the raw reply before parsing, so a reply that is not a JSON array
						// still appears in the log.
						Log.d("Delete result", res);
						JSONArray jsonArray = new JSONArray(res);
						JSONObject json_data = jsonArray.getJSONObject(0);

						String result = json_data.getString("status");
						if (result.equals("true")) {
							downloadData.DeleteBook(UserId,books.get(i).getId());
							fileCache.DeleteFile(getActivity(),books.get(i).getId());
						}
					} catch (final Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			downloadData.close();
			
			class OnPost implements Runnable
			{
				public void run()
				{
					if (getActivity() == null || !isAdded()) {
						return;
					}
					toastDialogCustom.ToastDialog("Delete Success!");
					// Refreshes the shelf in edit mode, which also rebuilds the selection arrays
					// for the shorter shelf.
					setModeModify();
				}
			}
			handler.post(new OnPost());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CountShelf();
		fillTable();
	}
}
