/*
 * Shows a paged grid of books restricted to the "buffet" sale filter, fetched as JSON over HTTP.
 * Its flow matches the other "more" grid. onActivityCreated binds Book_Adapter to list and submits
 * the first GetBook_MoreBuffet to the InitialParams executor, and a scroll that settles at the
 * last item submits the next one. Each worker reads filters, sort and offset, parses a page on a
 * background thread, and hands it to the UI thread through handler. startLimit, perPage, loadMore
 * and onLoad are shared between the scroll listener, the worker and OnPost to control which page
 * comes next and whether one may start.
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

public class More_Buffet extends Fragment {
    /**
     * Bound to the UI thread's looper because the fragment is created there.
     */
    private Handler handler = new Handler();
    private GridView gridview;
    /**
     * Data behind bookAdapter; changed only by OnPost on the main thread and by clearAdapter.
     */
    private ArrayList<Book_List> list = new ArrayList<Book_List>();
    private String sale="buffet";
    private ProgressDialog progressDialog;
    /**
     * Row offset sent as start; grows by perPage per non-empty page.
     */
    private int startLimit=0;
    /**
     * Page size, computed lazily on the first fetch; zero marks it as unset.
     */
    private int perPage=0;
    /**
     * Set to false once the server returns an empty page.
     */
    private Boolean loadMore=true;
    /**
     * True while a scroll-triggered fetch is pending, so further scroll stops start no duplicate
     * request.
     */
    private Boolean onLoad=false;
    private Book_Adapter bookAdapter;
    private InitialParams initialGlobal;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // No container means the fragment has no place in a layout, so it returns no view.
        if (container == null) {
            return null;
        }
        
        return inflater.inflate(R.layout.more_buffet_books, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialGlobal = (InitialParams)getActivity().getApplicationContext();
        gridview = (GridView) getActivity().findViewById(R.id.book_buffet_grid);
        bookAdapter =new Book_Adapter(getActivity(), list);
        gridview.setVerticalScrollBarEnabled(false);
        gridview.setAdapter(bookAdapter);

        // load the next page once scrolling stops at the end of the grid
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Acts only when scrolling settles to idle, not on every scroll frame.
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                int threshold = 1;
                int count = gridview.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Example: with 24 items, a last visible position of 23 or more triggers the
                    // next page if loadMore is true and onLoad is false.
                    if (loadMore && !onLoad && gridview.getLastVisiblePosition() >= count - threshold) {
                        onLoad = true;
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        initialGlobal.getExecutorService().submit(new GetBook_MoreBuffet());
                    }
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The first page loads as soon as the grid is ready, behind a dialog the user cannot
        // cancel.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.show();
        initialGlobal.getExecutorService().submit(new GetBook_MoreBuffet());
    }
    /**
     * Returns paging to offset 0 and re-enables loading; the adapter is not notified and nothing
     * is fetched here.
     */
    public  void  clearAdapter(){
        list.clear();
        startLimit=0;
        loadMore=true;
        onLoad=false;
    }

    /**
     * Each instance fetches one page into its own rows list, which only OnPost copies into list,
     * so the adapter's data changes only on the main thread.
     */
    private class GetBook_MoreBuffet implements Runnable {
        private ArrayList<Book_List> rows = new ArrayList<Book_List>();

        public void run() {
            
            try {
                // Filters and sort are read from InitialParams at run time, so changes made
                // between pages apply to the next request.
                String parameter = "&type_id=" + initialGlobal.getTypeId();
                parameter += "&category_id=" + initialGlobal.getCategoryId();
                parameter += "&sale=" + sale;
                parameter += "&sort=" + initialGlobal.getShortBy();
                parameter += "&start=" + startLimit;
                // Example: 2 columns by 5 rows makes perPage 10, giving requests at start 0, 10,
                // 20 with end 10.
                if(perPage==0){
                    perPage= getResources().getInteger(R.integer.numColumns_More)*getResources().getInteger(R.integer.numRows_More);
                }
                parameter += "&end=" + perPage;

                Log.e("http://www.bookshop.example/application-category?params=category_book" + parameter);
                String res = CustomHttpClient.executeHttpGet("http://www.bookshop.example/application-category?params=category_book" + parameter);

                // On a null response nothing advances, so the same offset is requested again on
                // the next scroll.
                if (res != null) {
                    
                    JSONArray jsonArray = new JSONArray(res);
                    // An empty array stops scroll paging; otherwise the offset moves past the page
                    // just received.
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
                        // Tags 1 to 4 select a badge drawable; other values keep the badge null.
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

                        // Each book stores the type id read at parse time.
                        rows.add(new Book_List(BookID, BookName,
                                BookThumb, BookSale, BookRating, drawableTag,
                                BookIssue, BookIssueYear, initialGlobal.getTypeId()));
                        
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Posted to the handler created on the UI thread, so the list append, adapter refresh
            // and dialog cancel happen on the main thread.
            handler.post(new OnPost());
        }

        /**
         * Resets onLoad before appending, so the next idle scroll may fetch; an empty rows list
         * still dismisses the dialog.
         */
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
