/*
 * Lists the chosen category's books in a grid that loads more as the user scrolls, asking only for
 * type 1 and showing a no-record label when the grid ends up empty. A GetBook_MoreBook task runs
 * on the app's executor for the first page, and again whenever an idle scroll reaches the last
 * item. Each task parses one JSON page into its own rows and hands them to OnPost through the
 * handler. OnPost appends them, refreshes the adapter, closes the dialog and sets the label.
 * Paging state lives in startLimit, loadMore and onLoad, which the worker and the main thread
 * share.
 */
package mono.mbookstore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class CategoryMore_Book extends Fragment{
	
	private InitialParams initialGlobal;
	private GridView gridview;
	private TextView txtNorecord;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the thread that creates the fragment, so the view changes in OnPost happen there.
	 */
	private Handler handler = new Handler();
	private Book_Adapter bookAdapter;
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private String sale = "buffet";
	private int startLimit = 0;
	/**
	 * Cleared after an empty page; only clearAdapter sets it back.
	 */
	private Boolean loadMore = true;
	/**
	 * Guards against a second request while one is running.
	 */
	private Boolean onLoad = false;
	
	private int perPage = 0;


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        

        return inflater.inflate(R.layout.more_buffet_books, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		initialGlobal = (InitialParams)getActivity().getApplicationContext();

		gridview = (GridView) getActivity().findViewById(R.id.book_buffet_grid);
		// Both views are found through the activity rather than the fragment's own view, so their
		// ids must be unique in the activity's layout.
		txtNorecord = (TextView) getActivity().findViewById(R.id.txtNorecord_book);
		bookAdapter = new Book_Adapter(getActivity(), list);
		
		
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setAdapter(bookAdapter);

		
 
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				int threshold = 1;
				int count = gridview.getCount();
				  
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 // With 12 items and threshold 1, a last visible position of 11 or more
					 // qualifies.
					 if (loadMore && !onLoad && gridview.getLastVisiblePosition() >= count - threshold) {
						 
						//Show waiting loading data dialog
						Log.d("More Book","More Load"); 
						// Set before the submit, so idle scrolls during the fetch are ignored
						// until OnPost clears it.
						onLoad = true;
						progressDialog = new ProgressDialog(getActivity());
					    progressDialog.setCancelable(false); 
					    progressDialog.show();
					    
						initialGlobal.getExecutorService().submit(new GetBook_MoreBook());
					    
					 }
				 }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});

		
		//Show waiting loading data dialog
		progressDialog = new ProgressDialog(getActivity());
	    progressDialog.setCancelable(false); 
	    progressDialog.show();

		
		
		Log.d("More Book","First Load");
		initialGlobal.getExecutorService().submit(new GetBook_MoreBook());

 
	}
	
	/**
	 * Resets paging to offset 0 without refreshing the adapter, touching the label or starting a
	 * load; the caller must do those.
	 */
	public void clearAdapter(){
		list.clear();
		startLimit = 0;
		loadMore = true;
		onLoad = false;
	}
	

	private class GetBook_MoreBook implements Runnable{
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();
			
		@Override
		public void run() {
				

			try{
				//add Parameters to URL
				String parameter = "&type_id=1";
						parameter += "&category_id="+initialGlobal.getCategoryId();
						parameter += "&sale="+initialGlobal.getMode();
						parameter += "&sort="+initialGlobal.getShortBy();
						
						// The offset is read here on the worker thread and advanced below once the
						// reply parses.
						parameter += "&start="+startLimit;
						
						// Filled on the first run only, e.g. 3 columns times 4 rows gives 12; end
						// sends this page size, not an end offset.
						if(perPage==0)
							perPage = getResources().getInteger(R.integer.numColumns_More)*getResources().getInteger(R.integer.numRows_More);
						
						parameter += "&end="+perPage;
						
				Log.d("parameter",parameter);
				String res = CustomHttpClient.executeHttpGet(
						"http://www.shop.example/application-category"+"?params=category_book"+parameter);
				
				// On a null reply nothing changes, so the same page is requested on the next idle
				// scroll.
				if(res != null){
				
					JSONArray book = new JSONArray(res);
					
					//when all data was loaded.
					if(book.length() == 0){
						loadMore = false;
					}else{
						// Moves by a whole page even when fewer rows arrived.
						startLimit += perPage;
					}
					
					for (int i = 0; i < book.length(); i++){
						JSONObject jsonObject = book.getJSONObject(i);
						
						
						// A missing key throws into the catch; earlier rows are still posted,
						// though startLimit already counts the full page.
						int BookID = jsonObject.getInt("book_id");
						String BookName = jsonObject.getString("book_name");
						String BookThumb = jsonObject.getString("thumb_image");
						String BookSale = jsonObject.getString("book_sale");
						float BookRating = (float) jsonObject.getDouble("rating");
						int BookTag = jsonObject.getInt("tag");
						
						String BookIssue = jsonObject.getString("issue");
						String BookIssueYear = jsonObject.getString("issue_year");
						
						Drawable drawableTag = null;
						
						switch(BookTag){
							case 1:
								drawableTag = getResources().getDrawable(R.drawable.rank_hot);
								break;
							case 2:
								drawableTag = getResources().getDrawable(R.drawable.rank_new);
								break;
							case 3:
								drawableTag = getResources().getDrawable(R.drawable.rank_ontv);
								break;
							case 4:
								drawableTag = getResources().getDrawable(R.drawable.rank_free);
								break;
							default:
								break;
						};
								
						// The type id is fixed at 1, matching the type_id sent in the request.
						rows.add(new Book_List(BookID,BookName,BookThumb,BookSale,BookRating,drawableTag,BookIssue,BookIssueYear,1));
						
					}
				}
		
					
			}catch (Exception e){
				e.printStackTrace();
	
			}
			// Posted on every path so the dialog always closes and onLoad resets.
			handler.post(new OnPost());
			
		}

		private class OnPost implements Runnable {
			@Override
			public void run() {
				
				// Runs on the handler's thread; clearing onLoad first lets the next idle scroll
				// fetch again.
				onLoad = false;
				
				list.addAll(rows);
				bookAdapter.notifyDataSetChanged();
				progressDialog.cancel();
				Log.d("bookAdapter",""+bookAdapter.getCount());
				
				//show no record text if listview has no item
				if(bookAdapter.getCount() == 0){
					txtNorecord.setVisibility(View.VISIBLE);
				}else{
					txtNorecord.setVisibility(View.GONE);
				}
			}
		}
		
	}

	

}
