/*
 * Lists the magazines of the current category in a grid, fetching them one page at a time from a
 * catalog web service. The first page is requested in onActivityCreated, and each later page when
 * scrolling stops with the last item visible. Requests run on the application's executor, and
 * results return to the UI thread through handler. The paging state (startLimit, loadMore, onLoad)
 * is shared between the UI thread and the fetch task, and clearAdapter resets it along with the
 * list before a fresh load.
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

public class CategoryMore_Magazine extends Fragment{

	/**
	 * Bound to the looper of the thread that creates the fragment; OnPost runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Backing list of bookAdapter; rows are appended to it only in OnPost.
	 */
	private ArrayList<Book_List> list = new ArrayList<Book_List>();
	private Book_Adapter bookAdapter;
	private ProgressDialog progressDialog;
	private InitialParams initialGlobal;
	private GridView gridview;
	private TextView txtNorecord;
	
	private String sale = "free";
	/**
	 * Offset sent as start for the next request, advanced by perPage after each non-empty page.
	 */
	private int startLimit = 0;
	/**
	 * Zero means not yet computed; the first fetch sets it from the column and row resource
	 * counts.
	 */
	private int perPage = 0;
	/**
	 * Cleared once the service returns an empty page, which stops further scroll-triggered loads.
	 */
	private Boolean loadMore = true;
	/**
	 * True while a request is in flight, so repeated idle events do not submit duplicate fetches.
	 */
	private Boolean onLoad = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without a parent container no view is created.
		if (container == null)
		{
			return null;
		}
		return inflater.inflate(R.layout.more_free_books, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
	    super.onActivityCreated(savedInstanceState);
	    initialGlobal = (InitialParams) getActivity().getApplicationContext();
	    gridview = (GridView) getActivity().findViewById(R.id.book_free_grid);
	    txtNorecord = (TextView)getActivity().findViewById(R.id.txtNorecord_magazine);
		
		bookAdapter = new Book_Adapter(getActivity(), list);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setAdapter(bookAdapter);
		
		gridview.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			  if (scrollState == SCROLL_STATE_IDLE)
			  {
				  final int lastItem = gridview.getCount() - 1;
				  
				  if(loadMore)
				  {
					  if(!onLoad)
					  {
						  if (gridview.getLastVisiblePosition() >= lastItem)
						  {	
							  // The flag is set before submitting so that later idle events are
							  // ignored until OnPost clears it.
							  onLoad = true;
							  
							  progressDialog = new ProgressDialog(getActivity());
							  progressDialog.setCancelable(false);
							  progressDialog.show();
							  
							  Log.d("More Magazine", "More Load");
							  
							  initialGlobal.getExecutorService().submit(new GetBook_MoreMagazine());	   
						  }
					  }
				  }
			  }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{}
		});
		
		// The first page loads at once, behind a non-cancelable dialog that OnPost dismisses.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Log.d("More Magazine", "First Load");
		
		initialGlobal.getExecutorService().submit(new GetBook_MoreMagazine());
	}
	
	/**
	 * Resets paging so the next fetch starts at offset 0; the grid refreshes when the next OnPost
	 * notifies the adapter.
	 */
	public void clearAdapter()
	{
		list.clear();
		
		startLimit = 0;
		loadMore = true;
		onLoad = false;
	}
	
	/**
	 * Fetches one page of magazines (type_id=2) on the executor thread, then posts it through
	 * handler, which appends it to list on the UI thread.
	 */
	private class GetBook_MoreMagazine implements Runnable 
	{
		/**
		 * Each task keeps its own rows, so separate fetches do not mix their results before
		 * posting.
		 */
		private ArrayList<Book_List> rows = new ArrayList<Book_List>();

        @Override
        public void run() 
        {
        	try 
    		{	
        		// Example: if the resource counts were 3 columns and 4 rows, perPage would be 12,
        		// and requests would go out with start 0, then 12, then 24, each with end 12.
        		String parameter = "&type_id=2";
        		parameter = parameter+"&category_id="+initialGlobal.getCategoryId();
        		parameter = parameter+"&sale="+initialGlobal.getMode();
        		parameter = parameter+"&sort="+initialGlobal.getShortBy();
                parameter = parameter+"&start=" + startLimit;
                
                if(perPage==0)
                {
                	perPage = getResources().getInteger(R.integer.numColumns_More)*getResources().getInteger(R.integer.numRows_More);
                }
                
                parameter = parameter+"&end=" + perPage ;
        		
        		Log.d("parameter", parameter);
        		
				String res= CustomHttpClient.executeHttpGet("http://www.catalog.example/application-category?params=category_book"+parameter);
				
				// A null response adds no rows and leaves the paging state unchanged, but OnPost
				// still runs.
				if(res != null)
				{
					JSONArray jsonArray = new JSONArray(res);
					
					// Any non-empty page advances the offset by the full perPage, even if it
					// returned fewer rows.
					if(jsonArray.length()==0)
					{
						loadMore = false;
					}
					else
					{
						startLimit = startLimit + perPage;
					}
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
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
					   
						// Tags 1 to 4 choose a badge drawable; any other value leaves no badge.
						switch(BookTag)
						{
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
						}
						
						rows.add(new Book_List(BookID,BookName,BookThumb,BookSale,BookRating,drawableTag,BookIssue,BookIssueYear,2));
					}
				}

			} 
    		catch (Exception e) 
			{
				e.printStackTrace();
			}
    		
			// Posting happens on every path, so onLoad is cleared and the dialog is dismissed even
			// after a failure.
			handler.post(new OnPost());
        }
        
        private class OnPost implements Runnable
        {
			@Override
			public void run() 
			{
				onLoad = false;
				list.addAll(rows);
				bookAdapter.notifyDataSetChanged();
				progressDialog.cancel();
				
				// The empty-state text depends on the whole list, not just the page that was just
				// fetched.
				if(bookAdapter.getCount()==0)
				{
			    	txtNorecord.setVisibility(View.VISIBLE);
				}
				else
				{
					txtNorecord.setVisibility(View.GONE);
				}
			}
        }
	}
}
