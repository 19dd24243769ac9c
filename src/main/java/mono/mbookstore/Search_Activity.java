/*
 * Runs a book search screen: typed text, a type toggle and one option from three popup menus are
 * turned into a query string and fetched as a JSON array by HTTP GET on the application's
 * executor. GetBook_SearchAll parses the reply into its own rows and posts OnPost to the
 * main-thread handler, which appends them to the list that the grid's adapter shows. Scrolling to
 * the end of the grid asks for the next page, with an offset that grows by one page per non-empty
 * reply. The background task reads selSearch_child, selType, searchText, startLimit and perPage,
 * and writes startLimit and loadMore. clearAdapter resets paging before each new search.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.net.URLEncoder;
import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Search_Activity extends Activity implements View.OnClickListener {
	/**
	 * The same list instance is handed to Book_Adapter in onCreate, and it is changed only from
	 * main-thread code: clearAdapter and OnPost.
	 */
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private Handler handler = new Handler();
	private GridView book_search_grid;
	/**
	 * Page size, computed on the first request and kept for the life of the activity.
	 */
	private int perPage = 0;
	/**
	 * Offset sent as limit_start. It is reset to 0 by clearAdapter and advanced only after a
	 * non-empty page.
	 */
	private int startLimit = 0;
	/**
	 * Set to false once a page comes back empty, which stops scroll-triggered loading until
	 * clearAdapter runs.
	 */
	private Boolean loadMore = true;
	/**
	 * Sent as the type parameter: 0 for the all toggle, 1 for book and 2 for magazine.
	 */
	private int selType = 0;
	private String[] searchallList;
	private String[] freeList;
	private String[] sortList;
	private Book_Adapter bookAdapter;
	private ListView lvPopupList;
	private TextView txtCancel;
	private View actionBar;
	private ToggleButton toggle_all;
	private ToggleButton toggle_book;
	private ToggleButton toggle_magazine;
	private LinearLayout lnlToggle;
	private RelativeLayout lnAll;
	private RelativeLayout lnFree;
	private RelativeLayout lnSort;
	private TextView btnAll;
	private TextView btnFree;
	private TextView btnSort;
	private EditText edtSearch;
	private PopupWindow popupWindow;
	private ProgressDialog progressDialog;
	private InitialParams initialGlobal;
	private InitialController initialController;
	private ToastDialogCustom toastDialogCustom;

	/**
	 * Holds 1, 4 or 7, the first 1-based slot in urlSearchBy for the menu last opened.
	 * selSearch_child is that base plus the picked row, and urlSearchBy is read at selSearch_child
	 * - 1.
	 */
	private int selSearch_parent = 0;
	private int selSearch_child = 1;
	private Boolean onLoad = false;
	/**
	 * Nine keys in three groups of three, in the same order as the rows of searchallList, freeList
	 * and sortList. For example, Free menu row 2 gives child 6, which selects "member".
	 */
	private String[] urlSearchBy = { "all", "title", "author", "free_member",
			"free", "member", "bydate", "byrecommend", "bytag" };

	// SharedPreferences = Get UserLogin
	private SharedPreferences sharedPreferences;
	private String MainKEY = "mBookStore";
	private int UserId = 0;
	private String res = null;
	/** The text of the search shown; later pages ask for it, whatever the field holds now. */
	private String searchText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		iniData();

		initialGlobal = (InitialParams) getApplicationContext();
		initialGlobal.setScreenDensity(this);
		toastDialogCustom = new ToastDialogCustom(Search_Activity.this);

		initialController = new InitialController(this);

		initialView();

		// Get User from SharedPreferences
		sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		// When no user_id is stored, the default "0" leaves UserId at 0, so requests never carry a
		// user_id.
		UserId = Integer.parseInt(sharedPreferences
				.getString("user_id", "0"));

		new ActionBar(this, actionBar, false, false, false, false, "Search");
		// The adapter must exist before any search runs, because CheckSearchData and OnPost both
		// call notifyDataSetChanged on it.
		bookAdapter = new Book_Adapter(this, list);

		book_search_grid.setVerticalScrollBarEnabled(false);
		book_search_grid.setAdapter(bookAdapter);

	}

	// View
	private void initialView() {
		FontHelper.applyFont(this, findViewById(R.id.lnlSearch),
				FontHelper.Bold);
		actionBar = findViewById(R.id.action_bar);

		lnlToggle = (LinearLayout) findViewById(R.id.lnlToggle);

		toggle_all = (ToggleButton) findViewById(R.id.toggle_all);
		toggle_book = (ToggleButton) findViewById(R.id.toggle_book);
		toggle_magazine = (ToggleButton) findViewById(R.id.toggle_magazine);

		txtCancel = (TextView) findViewById(R.id.btnCancel);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		book_search_grid = (GridView) findViewById(R.id.book_search_grid);

		lnAll = (RelativeLayout) findViewById(R.id.lnSearchall);
		lnFree = (RelativeLayout) findViewById(R.id.lnFree);
		lnSort = (RelativeLayout) findViewById(R.id.lnSort);
		Typeface FontBold = Typeface.createFromAsset(getAssets(),
				FontHelper.Bold);
		Typeface FontNormal = Typeface.createFromAsset(getAssets(),
				FontHelper.Normal);
		btnAll = (TextView) findViewById(R.id.btnSearchall);
		btnFree = (TextView) findViewById(R.id.btnFree);
		btnSort = (TextView) findViewById(R.id.btnSort);

		btnAll.setTypeface(FontBold);
		btnFree.setTypeface(FontBold);
		btnSort.setTypeface(FontBold);
		edtSearch.setTypeface(FontNormal);

		setStyleMenu(lnAll, btnAll);

		// Focus edittext
		edtSearch.setFocusable(false);

		// toggle "all" checked by default
		toggle_all.setChecked(true);

		// listener toggle
		toggle_all.setOnClickListener(this);
		toggle_book.setOnClickListener(this);
		toggle_magazine.setOnClickListener(this);
		txtCancel.setOnClickListener(this);

		// Listener
		btnAll.setOnClickListener(this);
		btnFree.setOnClickListener(this);
		btnSort.setOnClickListener(this);

		edtSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Hide Layout Toggle while editing
		edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// hasFocus is not checked, so the toggles are hidden and the field widened on both
			// gaining and losing focus.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				lnlToggle.setVisibility(View.GONE);
				LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) edtSearch
						.getLayoutParams();
				childParam.weight = 8.8f;
				edtSearch.setLayoutParams(childParam);
			}
		});

		// Done hides the keyboard, makes the field unfocusable again, restores the 4.8 weight with
		// the toggles visible, and starts a search.
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
					edtSearch.setFocusable(false);
					lnlToggle.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) edtSearch
							.getLayoutParams();
					childParam.weight = 4.8f;
					edtSearch.setLayoutParams(childParam);
					CheckSearchData();
				}
				// Returning false lets the default handling of the editor action go on as well.
				return false;
			}
		});

		// The field starts unfocusable, so a touch is what makes it editable; it also hides the
		// toggles and widens the field to 8.8.
		edtSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtSearch.setFocusableInTouchMode(true);
				lnlToggle.setVisibility(View.GONE);
				LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) edtSearch
						.getLayoutParams();
				childParam.weight = 8.8f;
				edtSearch.setLayoutParams(childParam);

				return false;
			}
		});


		book_search_grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 items, the next page is asked for once position 19, the last item, is
				// visible and scrolling has stopped.
				int threshold = 1;
				int count = book_search_grid.getCount();
				if (scrollState == SCROLL_STATE_IDLE && loadMore && !onLoad
						&& book_search_grid.getLastVisiblePosition() >= count
								- threshold) {
					// onLoad is set before the task is submitted, so further idle scroll events
					// cannot start a second request until OnPost clears it.
					onLoad = true;
					progressDialog = new ProgressDialog(
							Search_Activity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
					// load the next page
					initialGlobal.getExecutorService().submit(
							new GetBook_SearchAll());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// PopupWindow
	private void popupWindow(String[] list) {
		// Builds a new popup on every call, filling its list from the given menu labels.
		View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.task_detail_popupwindow, null);
		lvPopupList = (ListView) layout.findViewById(R.id.lv_popup_list);
		popupWindow = new PopupWindow(layout);
		popupWindow.setFocusable(true);
		lvPopupList.setAdapter(new ListviewAdapter(getApplicationContext(),
				R.id.textView, list));

		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchData(position);
			}
		});
		// unspecified measure specs
		lvPopupList.measure(0, 0);
		// The list was measured with unspecified specs (0), so the popup's width is the width its
		// content needs.
		popupWindow.setWidth(lvPopupList.getMeasuredWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_popupwindow3));
		// With a background drawable set and outside touches enabled, tapping outside the popup
		// closes it.
		popupWindow.setOutsideTouchable(true);

	}

	/**
	 * Shows each menu label in its own inflated row, using the Normal font asset.
	 */
	public class ListviewAdapter extends ArrayAdapter<String> {
		LayoutInflater inflater;
		String[] items;

		public ListviewAdapter(Context context, int textViewResourceId,
				String[] strArray) {
			super(context, textViewResourceId, strArray);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = strArray;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every row is inflated anew, and convertView is not reused.
			View row = inflater.inflate(R.layout.list_item_popupwindow, parent,
					false);

			TextView textView = (TextView) row
					.findViewById(R.id.tv_list_item);

			Typeface FontNormal = Typeface.createFromAsset(getAssets(),
					FontHelper.Normal);
			textView.setTypeface(FontNormal);

			textView.setText(items[position]);
			return row;
		}
	}

	private void SearchData(int position) {
		// The picked row is added to the menu's base: Search-all row 0 gives 1 ("all"), and Sort
		// row 2 gives 9 ("bytag").
		selSearch_child = selSearch_parent + position;
		// Slots 1–3 belong to the first menu, 4–6 to Free and 7–9 to Sort. The picked menu shows
		// its row's label, and the other two go back to their first label.
		if (selSearch_child <= 3) {
			btnAll.setText(searchallList[position]);
			btnFree.setText(freeList[0]);
			btnSort.setText(R.string.sort);
		} else if (selSearch_child <= 6) {
			btnFree.setText(freeList[position]);
			btnAll.setText(searchallList[0]);
			btnSort.setText(R.string.sort);
		} else {
			btnSort.setText(sortList[position]);
			btnAll.setText(searchallList[0]);
			btnFree.setText(freeList[0]);
		}
		// The search runs before the popup is dismissed.
		CheckSearchData();
		popupWindow.dismiss();
	}

	/**
	 * A search runs only when online and the field is not empty. Otherwise a toast is shown, and
	 * empty text also empties the grid.
	 */
	private void CheckSearchData() {
		if (initialController.isOnline()) {
			if (edtSearch.getText().toString().length() > 0) {
				progressDialog = new ProgressDialog(Search_Activity.this);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Resetting the offset and the flags here makes the new search fetch from
				// limit_start 0. The grid is not refreshed until OnPost runs.
				clearAdapter();
				searchText = edtSearch.getText().toString();
				initialGlobal.getExecutorService().submit(
						new GetBook_SearchAll());
			} else {
				toastDialogCustom.ToastDialog("กรุณาใส่ข้อความที่ต้องการค้นหา!");
				clearAdapter();
				bookAdapter.notifyDataSetChanged();
			}
		} else {
			// When offline, nothing else changes: the list, paging state and search text are left
			// as they were.
			toastDialogCustom.ToastDialog(getString(R.string.toast_changePassword_5));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each toggle case keeps the three toggles mutually exclusive, sets selType and searches
		// again with the current text.
		case R.id.toggle_book:
			toggle_all.setChecked(false);
			toggle_book.setChecked(true);
			toggle_magazine.setChecked(false);
			selType = 1;
			CheckSearchData();
			break;
		case R.id.toggle_magazine:
			toggle_all.setChecked(false);
			toggle_magazine.setChecked(true);
			toggle_book.setChecked(false);
			selType = 2;
			CheckSearchData();
			break;
		case R.id.toggle_all:
			toggle_all.setChecked(true);
			toggle_book.setChecked(false);
			toggle_magazine.setChecked(false);
			selType = 0;
			CheckSearchData();
			break;
		case R.id.btnCancel:
			// Clears the text and restores the narrow field with the toggles visible.
			edtSearch.setText("");
			edtSearch.setFocusable(false);
			// show layouttoggle
			lnlToggle.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams childParam = (LinearLayout.LayoutParams) edtSearch
					.getLayoutParams();
			childParam.weight = 4.8f;
			edtSearch.setLayoutParams(childParam);

			// The field is cleared a second time after the layout change. No search runs, and the
			// current results stay in place; scrolling on still pages their search.
			edtSearch.setText(null);
			break;
		case R.id.btnSearchall:
			// Opening a menu resets selSearch_child to the menu's first option before any row is
			// picked.
			selSearch_parent = 1;
			selSearch_child = selSearch_parent;
			setStyleMenu(lnAll, btnAll);
			popupWindow(searchallList);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(btnAll);
			}
			break;
		case R.id.btnFree:
			selSearch_parent = 4;
			selSearch_child = selSearch_parent;
			setStyleMenu(lnFree, btnFree);
			popupWindow(freeList);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(btnFree);
			}
			break;
		case R.id.btnSort:
			selSearch_parent = 7;
			selSearch_child = selSearch_parent;
			setStyleMenu(lnSort, btnSort);
			popupWindow(sortList);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(btnSort);
			}
			break;
		default:
			break;
		}
	}

	// Clear Adapter
	public void clearAdapter() {
		// Only the backing list is cleared; callers refresh the adapter themselves.
		list.clear();
		startLimit = 0;
		loadMore = true;
		onLoad = false;
	}

	/**
	 * Runs on an executor thread. It builds the URL from the current selections, fetches and
	 * parses one page, then hands the rows to the main thread.
	 */
	private class GetBook_SearchAll implements Runnable {
		/**
		 * Rows are collected in this task's own list, so the shared list is only changed later on
		 * the main thread.
		 */
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();

		@Override
		public void run() {
			try {
				// variable in url
				String parameter = "?params="
						+ urlSearchBy[(selSearch_child - 1)]; // 0 until 8.
				parameter = parameter + "&type=" + selType; // 0 until 2.
				parameter = parameter + "&limit_start=" + startLimit;
				parameter = parameter
						+ "&text="
						+ URLEncoder.encode(searchText.trim(), "UTF-8");
				// perPage is the product of the two integer resources, for example 3 columns × 4
				// rows would give 12 per page.
				if (perPage == 0) {
					perPage = getResources().getInteger(
							R.integer.numColumns_More)
							* getResources().getInteger(R.integer.numRows_More);
				}
				parameter = parameter + "&limit_stop=" + perPage;
				// urlSearchBy.length - 1 is 8, which selects "byrecommend" (Sort row 1). The
				// user_id is added only for that option, and only for a logged-in user.
				if (selSearch_child == (urlSearchBy.length - 1)
						&& UserId > 0) {
					parameter = parameter + "&user_id=" + UserId;
				}
				res = CustomHttpClient
						.executeHttpGet("http://www.reading-shop.example/application-search"
								+ parameter);
				// A null reply adds no rows and leaves startLimit and loadMore as they were.
				if (res != null) {
					JSONArray jsonArray = new JSONArray(res);

					// With perPage 12, successive pages ask for limit_start 0, 12, 24, and so on,
					// until a reply comes back empty.
					if (jsonArray.length() == 0) {
						loadMore = false;
					} else {
						startLimit = startLimit + perPage;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int BookID = jsonObject.getInt("book_id");
						String BookName = jsonObject.getString("book_name");
						String BookThumb = jsonObject.getString("thumb_image");
						String BookSale = jsonObject.getString("price");
						float BookRating = (float) jsonObject.getDouble("rating");
						int BookTag = jsonObject.getInt("tag");
						String BookIssue = jsonObject.getString("issue");
						String BookIssueYear = jsonObject
								.getString("issue_year");

						Drawable drawableTag = null;
						// Tags 1 to 4 pick a badge drawable; any other value leaves it null.
						switch (BookTag) {
						case 1:
							drawableTag = getResources().getDrawable(
									R.drawable.rank_hot);
							break;
						case 2:
							drawableTag = getResources().getDrawable(
									R.drawable.rank_new);
							break;
						case 3:
							drawableTag = getResources().getDrawable(
									R.drawable.rank_ontv);
							break;
						case 4:
							drawableTag = getResources().getDrawable(
									R.drawable.rank_free);
							break;
						default:
							break;
						}

						// Each row records the selType in force for this request.
						rows.add(new Book_List(BookID, BookName, BookThumb,
								BookSale, BookRating, drawableTag, BookIssue,
								BookIssueYear, selType));

					}
				}
			} catch (Exception e) {
				// Any network or JSON failure ends parsing. Rows parsed before it are still
				// posted.
				e.printStackTrace();
			}

			// OnPost is posted even after a failure, so the progress dialog is always closed and
			// onLoad cleared.
			handler.post(new OnPost());
		}

		/**
		 * Runs on the main thread, through the handler created with the activity.
		 */
		private class OnPost implements Runnable {
			@Override
			public void run() {
				onLoad = false;
				list.addAll(rows);
				// The not-found toast appears only when the whole list is empty, not when a later
				// page adds nothing.
				if (list.size() == 0) {
					toastDialogCustom.ToastDialog("ไม่พบหนังสือที่ค้นหา!");
				}
				bookAdapter.notifyDataSetChanged();
				progressDialog.cancel();
			}
		}
	}

	/**
	 * Resets all three menu tabs to a white background with green text, then shows the given tab
	 * inverted.
	 */
	private void setStyleMenu(final RelativeLayout layout,
			final TextView textView) {
		lnAll.setBackgroundColor(getResources().getColor(R.color.white));
		lnFree.setBackgroundColor(getResources().getColor(R.color.white));
		lnSort.setBackgroundColor(getResources().getColor(R.color.white));
		btnAll.setTextColor(getResources().getColor(R.color.green_sky));
		btnFree.setTextColor(getResources().getColor(R.color.green_sky));
		btnSort.setTextColor(getResources().getColor(R.color.green_sky));
		layout.setBackgroundColor(getResources().getColor(R.color.green_sky));
		textView.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Loads the three labels for each menu. SearchData indexes these arrays by the row picked in
	 * the popup.
	 */
	private void iniData() {
		searchallList = new String[] {
				getResources().getString(R.string.searchall),
				getResources().getString(R.string.search_2),
				getResources().getString(R.string.search_3) };
		freeList = new String[] { getResources().getString(R.string.free),
				getResources().getString(R.string.free_2),
				getResources().getString(R.string.free_3) };
		sortList = new String[] { getResources().getString(R.string.sort_1),
				getResources().getString(R.string.sort_2),
				getResources().getString(R.string.search_4) };
	}

}
