/*
 * Shows a category's books in a grid that grows one page at a time. onActivityCreated binds the
 * adapter to the shared list and submits a first GetBook_MoreAll to the app's executor, and an
 * idle scroll onto the last item submits the next one. Each task fetches one JSON page off the
 * main thread into its own rows, then posts OnPost through the handler to append them, refresh the
 * grid and close the dialog. startLimit, loadMore and onLoad carry paging state between requests
 * and are touched by both the worker and the main thread.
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

import java.util.ArrayList;

import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class CategoryMore_All extends Fragment{
	private InitialParams initialGlobal;
	private GridView gridview;
	private ProgressDialog progressDialog;
	/**
	 * Created with the fragment, so it posts to the thread that built it, which OnPost relies on
	 * to touch the adapter and dialog.
	 */
	private Handler handler = new Handler();
	private Book_Adapter bookAdapter;
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private String sale = "all";
	private int startLimit = 0;
	/**
	 * Turns false once a page comes back empty, stopping scroll loads until clearAdapter sets it
	 * again.
	 */
	private Boolean loadMore = true;
	/**
	 * True while a request is in flight, so a second idle scroll cannot queue another; OnPost
	 * clears it.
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
        
        return inflater.inflate(R.layout.more_all_books, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Requires the application object to be an InitialParams, which supplies the executor and
		// the query values.
		initialGlobal = (InitialParams)getActivity().getApplicationContext();
		
		gridview = (GridView) getActivity().findViewById(R.id.book_all_grid);
		bookAdapter = new Book_Adapter(getActivity(), list);
		
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setAdapter(bookAdapter);

		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				int threshold = 1;
				int count = gridview.getCount();
				  
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 // With 12 items and threshold 1, a last visible position of 11 or more starts
					 // the next load.
					 if (loadMore && !onLoad && gridview.getLastVisiblePosition() >= count - threshold) {
						
						onLoad = true;
						//Show waiting loading data dialog
						progressDialog = new ProgressDialog(getActivity());
					    progressDialog.setCancelable(false); 
					    progressDialog.show();
					    
						Log.d("More All","More Load");
					    initialGlobal.getExecutorService().submit(new GetBook_MoreAll());
					    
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
	    
	    Log.d("More All","First Load");
	    initialGlobal.getExecutorService().submit(new GetBook_MoreAll());
	    
	}
	
	/**
	 * Resets paging so the next request starts at offset 0; it neither refreshes the adapter nor
	 * starts a load, so the caller has to.
	 */
	public void clearAdapter(){
		list.clear();
		startLimit = 0;
		loadMore = true;
		onLoad = false;
	}

	private class GetBook_MoreAll implements Runnable{
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();
			
		@Override
		public void run() {
				

			try{

				//add Parameters to URL
				
				String parameter = "&type_id=1,2";
				parameter += "&category_id="+initialGlobal.getCategoryId();
				parameter += "&sale="+initialGlobal.getMode();
				parameter += "&sort="+initialGlobal.getShortBy();

				parameter += "&start="+startLimit;
				
				// Computed once, e.g. 3 columns times 4 rows gives 12, so start runs 0, 12, 24;
				// end carries this page size, not start plus perPage.
				if(perPage==0)
					perPage = getResources().getInteger(R.integer.numColumns_More)*getResources().getInteger(R.integer.numRows_More);
				
				parameter += "&end="+perPage;
				
				Log.d("parameter ",parameter);
				
				
				
				String res = CustomHttpClient.executeHttpGet(
						"http://www.shop.example/application-category"+"?params=category_book"+parameter);
			
				// A null reply leaves paging unchanged, so the next idle scroll asks for the same
				// offset again.
				if(res != null){
				
					JSONArray book = new JSONArray(res);

					//when all data was loaded.
					if(book.length() == 0){
						loadMore = false;
					}else{
						// Advances by a full page however many rows came back.
						startLimit += perPage;
						
					}
					for (int i = 0; i < book.length(); i++){
						JSONObject jsonObject = book.getJSONObject(i);
						
						
						// A missing or mistyped key throws into the catch below; rows parsed
						// before it are still posted, and startLimit has already moved past the
						// whole page.
						int BookID = jsonObject.getInt("book_id");
						String BookName = jsonObject.getString("book_name");
						String BookThumb = jsonObject.getString("thumb_image");
						String BookSale = jsonObject.getString("book_sale");
						float BookRating = (float) jsonObject.getDouble("rating");
						int BookTag = jsonObject.getInt("tag");
						
						String BookIssue = jsonObject.getString("issue");
						String BookIssueYear = jsonObject.getString("issue_year");
						
						Drawable drawableTag = null;
						
						// Tags 1 to 4 pick a badge; any other value leaves the drawable null.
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
		
						// The page is kept apart here; OnPost adds it to the list on the main
						// thread and tells the adapter.
						rows.add(new Book_List(BookID,BookName,BookThumb,BookSale,BookRating,drawableTag,BookIssue,BookIssueYear,initialGlobal.getTypeId()));
					}
				}
					
			}catch (Exception e){
				e.printStackTrace();
	
			}
			
			// Posted even after a failure, so onLoad resets and the non-cancelable dialog closes.
			handler.post(new OnPost());
			
		}

		private class OnPost implements Runnable {
			@Override
			public void run() {
				onLoad = false;
				list.addAll(rows);
				bookAdapter.notifyDataSetChanged();
				progressDialog.cancel();
			}
		}
		
	}
}
