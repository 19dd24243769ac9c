/*
 * Shows a paged grid of books fetched over HTTP for the category, type and sort key held in
 * InitialParams, with the sale filter fixed to "free". A first batch loads in onActivityCreated
 * and later batches load when scrolling stops at the end of the grid. Each load runs
 * GetBook_MoreFree on the shared executor, which builds the query and parses the JSON array into
 * Book_List rows off the main thread, then posts OnPost to append them, refresh the adapter and
 * close the progress dialog. The flags loadMore and onLoad gate new requests, and clearAdapter
 * resets the paging.
 */
package mono.mbookstore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.noveogroup.android.log.Log;

import java.util.ArrayList;

import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class More_Free extends Fragment {
	private InitialParams initialGlobal;
	private ProgressDialog progressDialog;
	/**
	 * Created with the fragment on the main thread, so runnables posted here may touch the adapter
	 * and dialog.
	 */
	private Handler handler = new Handler();

	private GridView gridview;
	private Book_Adapter bookAdapter;
	private ArrayList<Book_List> list = new ArrayList<Book_List>();

	private String sale = "free";
	/**
	 * startLimit is the offset for the next request and perPage the batch size; with 3 columns and
	 * 4 rows perPage is 12, giving offsets 0, 12, 24.
	 */
	private int startLimit = 0;
	private int perPage = 0;
	/**
	 * loadMore turns false after an empty batch; onLoad is true while a request is in flight.
	 */
	private Boolean loadMore = true;
	private Boolean onLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container there is nothing to attach to, so no view is created.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.more_free_books, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initialGlobal = (InitialParams) getActivity().getApplicationContext();

		gridview = (GridView) getActivity().findViewById(R.id.book_free_grid);
		bookAdapter = new Book_Adapter(getActivity(), list);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setAdapter(bookAdapter);

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int threshold = 1;
				int count = gridview.getCount();

				// Loads only when scrolling has stopped, more data may exist, no request is
				// running, and the last visible item is within threshold of the end; with 24
				// items, position 23 triggers it.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (loadMore && !onLoad) {
						if (gridview.getLastVisiblePosition() >= count
								- threshold) {
							// Set before submitting so later scroll events cannot start a second
							// request until OnPost clears it.
							onLoad = true;

							progressDialog = new ProgressDialog(getActivity());
							progressDialog.setCancelable(false);
							progressDialog.show();

							initialGlobal.getExecutorService().submit(
									new GetBook_MoreFree());

						}
					}
				}
			}
		});

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.show();

		initialGlobal.getExecutorService().submit(new GetBook_MoreFree());
	}

	/**
	 * Empties the list and restarts paging at offset 0; perPage is kept.
	 */
	public void clearAdapter() {
		list.clear();
		startLimit = 0;
		loadMore = true;
		onLoad = false;
	}

	private class GetBook_MoreFree implements Runnable {
		/**
		 * Rows are gathered per task and handed to the shared list only in OnPost, so that list
		 * changes only on the main thread.
		 */
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();

		public void run() {
			try {
				String parameter = "";

				parameter += "&type_id=" + initialGlobal.getTypeId();
				parameter += "&category_id=" + initialGlobal.getCategoryId();
				parameter += "&sale=" + sale;
				parameter += "&sort=" + initialGlobal.getShortBy();
				parameter += "&start=" + startLimit;

				// Computed on the first run only, from the grid's column and row resources.
				if (perPage == 0) {
					perPage = getResources().getInteger(R.integer.numColumns_More)
							* getResources().getInteger(R.integer.numRows_More);
				}

				parameter += "&end=" + perPage;

				Log.e("http://www.bookshop.example/application-category?params=category_book" + parameter);
				String res = CustomHttpClient.executeHttpGet("http://www.bookshop.example/application-category?params=category_book"
						+ parameter);
				if (res != null) {
					JSONArray jsonArray = new JSONArray(res);

					// An empty array stops further scroll-triggered loads; otherwise the offset
					// advances by one batch.
					if (jsonArray.length() == 0)
						loadMore = false;
					else
						startLimit += perPage;

					JSONObject jsonObject;

					int i;
					int BookID;

					String BookName;
					String BookThumb;
					String BookSale;

					float BookRating;
					int BookTag;

					String BookIssue;
					String BookIssueYear;

					Drawable drawableTag = null;

					for (i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);

						BookID = jsonObject.getInt("book_id");

						BookName = jsonObject.getString("book_name");
						BookThumb = jsonObject.getString("thumb_image");
						BookSale = jsonObject.getString("book_sale");

						BookRating = (float) jsonObject.getDouble("rating");
						BookTag = jsonObject.getInt("tag");

						BookIssue = jsonObject.getString("issue");
						BookIssueYear = jsonObject.getString("issue_year");

						drawableTag = null;
						// Tag values 1 to 4 pick a badge drawable; any other value leaves the
						// badge null.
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
						}

						rows.add(new Book_List(BookID, BookName, BookThumb,
								BookSale, BookRating, drawableTag, BookIssue,
								BookIssueYear, initialGlobal.getTypeId()));
					}
				}
			} catch (Exception ex) {
				// Any network, JSON or missing-key failure is only printed; rows parsed before it
				// are still posted, and a null response adds nothing while leaving loadMore true.
				ex.printStackTrace();
			}

			handler.post(new OnPost());
		}

		private class OnPost implements Runnable {
			@Override
			public void run() {
				// Runs on the main thread and always follows the request, so the dialog closes and
				// new loads are allowed even after a failure.
				onLoad = false;
				list.addAll(rows);
				bookAdapter.notifyDataSetChanged();

				progressDialog.cancel();
			}
		}
	}
}
