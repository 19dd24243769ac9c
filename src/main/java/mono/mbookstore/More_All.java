/*
 * Shows a paged grid of books for the "all" sale filter, fetched as JSON over HTTP.
 * onActivityCreated binds Book_Adapter to the shared list and submits a first GetBook_MoreAll to
 * the executor from InitialParams; later pages are submitted when scrolling stops at the grid's
 * end. The worker builds the query from InitialParams filters plus startLimit and perPage, parses
 * the rows off the UI thread, then posts OnPost to append them and dismiss the progress dialog.
 * loadMore ends paging after an empty page, and onLoad blocks a second scroll-triggered fetch
 * while one runs.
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

public class More_All extends Fragment {
	/**
	 * Created with the fragment on the UI thread, so runnables the worker posts run on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private GridView gridview;
	/**
	 * Backing list shared with bookAdapter; only OnPost and clearAdapter change it.
	 */
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private String sale="all";
	private ProgressDialog progressDialog;
	/**
	 * Offset sent as start; it advances by perPage after each non-empty page.
	 */
	private int startLimit=0;
	/**
	 * Zero means not yet computed; the first fetch fills it from resources.
	 */
	private int perPage=0;
	private Boolean loadMore=true;
	private Boolean onLoad=false;
	private  InitialParams initialGlobal;
	private Book_Adapter bookAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so no view is built.
		if (container == null) {
			return null;
		}
		
		return inflater.inflate(R.layout.more_all_books, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialGlobal = (InitialParams)getActivity().getApplicationContext();
		gridview = (GridView) getActivity().findViewById(R.id.book_all_grid);
		bookAdapter =new Book_Adapter(getActivity(), list);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setAdapter(bookAdapter);

		// load the next page once scrolling stops at the end of the grid
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				int threshold = 1;
				int count = gridview.getCount();

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with 12 items loaded, the last visible position must reach 11
					// (count minus threshold 1), with no load running and paging not yet ended.
					if (loadMore && !onLoad && gridview.getLastVisiblePosition() >= count - threshold) {
						onLoad = true;
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setCancelable(false);
						progressDialog.show();
						initialGlobal.getExecutorService().submit(new GetBook_MoreAll());
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
                     int visibleItemCount, int totalItemCount) {
			}
		});

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.show();
		initialGlobal.getExecutorService().submit(new GetBook_MoreAll());
	}
	/**
	 * Resets paging so the next fetch starts at offset 0; it neither refreshes the adapter nor
	 * starts a fetch.
	 */
	public  void  clearAdapter(){
		list.clear();
		startLimit=0;
		loadMore=true;
		onLoad=false;
	}
	
	/**
	 * Runs off the UI thread. It keeps the page in rows; OnPost, via the handler, appends it to
	 * list and notifies the adapter.
	 */
	private class GetBook_MoreAll implements Runnable {
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();

		public void run() {
			
			try {
				String parameter = "&type_id=" + initialGlobal.getTypeId();
				parameter += "&category_id=" + initialGlobal.getCategoryId();
				parameter += "&sale=" + sale;
				parameter += "&sort=" + initialGlobal.getShortBy();
				parameter += "&start=" + startLimit;
				// Example: 3 columns by 4 rows gives perPage 12, so pages request start 0, 12, 24,
				// each with end 12.
				if(perPage==0){
					perPage= getResources().getInteger(R.integer.numColumns_More)*getResources().getInteger(R.integer.numRows_More);
				}
				parameter += "&end=" + perPage;

				Log.e("http://www.bookshop.example/application-category?params=category_book" + parameter);
				String res = CustomHttpClient.executeHttpGet("http://www.bookshop.example/application-category?params=category_book" + parameter);

				// A null response leaves startLimit and loadMore unchanged, so the next scroll
				// asks for the same offset again.
				if (res != null) {

					JSONArray jsonArray = new JSONArray(res);
					// An empty array disables further scroll loads until clearAdapter.
					if (jsonArray.length() == 0) loadMore = false;
					else startLimit += perPage;

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int BookID = jsonObject.getInt("book_id");
						String BookName = jsonObject.getString("book_name");
						String BookThumb = jsonObject.getString("thumb_image");
						String BookSale = jsonObject.getString("book_sale");
						float BookRating = (float) jsonObject.getDouble("rating");
						int BookTag = jsonObject.getInt("tag");
						String BookIssue = jsonObject.getString("issue");
						String BookIssueYear = jsonObject.getString("issue_year");

						Drawable drawableTag = null;
						// Tags 1 to 4 pick a badge drawable; any other value leaves the badge
						// null.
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

						rows.add(new Book_List(BookID, BookName,
								BookThumb, BookSale, BookRating, drawableTag,
								BookIssue, BookIssueYear, initialGlobal.getTypeId()));

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after a failure too, so onLoad is reset and the dialog dismissed.
			handler.post(new OnPost());
		}
		
		private class OnPost implements Runnable {
			public void run() {
				onLoad=false;
				list.addAll(rows);
				bookAdapter.notifyDataSetChanged();
				progressDialog.cancel();
			}
		}

	}

}
