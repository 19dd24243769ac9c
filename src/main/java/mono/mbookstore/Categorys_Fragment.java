/*
 * Loads the book and then the magazine category lists from the web service on one worker thread
 * and publishes them on the shared application object. It then shows them in a two-page pager with
 * Book and Magazine toggles kept in step. onActivityCreated runs initialView and, when online,
 * shows a blocking dialog, creates empty lists and submits the book loader. That loader's
 * main-thread callback submits the magazine loader, whose callback stores the lists, closes the
 * dialog, wires the pager through setViewPager and shuts down the worker. When offline, a reload
 * panel replaces the pager, and its button retries the same sequence or opens system settings.
 */
package mono.mbookstore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Categorys_Fragment extends BaseFragment{
	
	private InitialParams initialGlobal;
	private InitialController initialController;
	private ProgressDialog progressDialog;
	/**
	 * Holds the book and magazine categories together with each id at most once. Book entries come
	 * first, in server order.
	 */
	private ArrayList<Category_List> category_all;
	private ArrayList<Category_List> category_book;
	private ArrayList<Category_List> category_magazine;
	
	/**
	 * Created with the fragment on the main thread, so tasks posted to it from the worker run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Uses a single worker, so the loaders run one at a time and never write the lists
	 * concurrently.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	public ToggleButton toggle_book;
	public ToggleButton toggle_magazine;
	private MyPagerAdapter mAdapter;
	private ViewPager mPager;
	
	//Reload Button
	private Button btnReconnect;
	private View lnlReload;
	private ProgressBar progressReload;
	
	private Typeface FontNormal;
    private Typeface FontBold;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.categorys_fragment, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initialGlobal 		= (InitialParams)getActivity().getApplicationContext();
		initialController 	= new InitialController(getActivity());
		
		initialView();
		if (initialController.isOnline()) {
            lnlReload.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
			
            // The dialog cannot be dismissed by the user. Only the magazine loader's final
            // callback closes it.
            progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			// Fresh lists for each load keep a retry from adding to the previous results.
			category_all	 	= new ArrayList<Category_List>();
			category_book		= new ArrayList<Category_List>();
			category_magazine	= new ArrayList<Category_List>();
			
			// Only the book load starts here, and it chains the magazine load when it finishes.
			executorService.submit(new GetCategory_Book());
        }else{
        	lnlReload.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
        }
		
	}
	
	/**
	 * Finds the views in the activity, applies the bold font to the toggles and installs temporary
	 * toggle handlers. These handlers only keep the two buttons exclusive; setViewPager replaces
	 * them once data is loaded.
	 */
	private void initialView(){
		//font
		FontNormal 	= Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Normal);	// set font normal
        FontBold 	= Typeface.createFromAsset(getActivity().getAssets(), FontHelper.Bold);		// set font Bold

        lnlReload 		= getActivity().findViewById(R.id.lnlReload_Category);
        btnReconnect	= (Button) getActivity().findViewById(R.id.btnReconnect_Category);
        progressReload 	= (ProgressBar) getActivity().findViewById(R.id.progress_reload_category);
		
		toggle_book 		= (ToggleButton) getActivity().findViewById(R.id.toggle_book);
		toggle_magazine 	= (ToggleButton) getActivity().findViewById(R.id.toggle_magazine);
		mPager = (ViewPager) getActivity().findViewById(R.id.pager_cat_book);
		
		toggle_book.setTypeface(FontBold);
		toggle_magazine.setTypeface(FontBold);
		
		toggle_book.setChecked(true);
		
		btnReconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The spinner stays visible only while connectivity is checked.
            	progressReload.setVisibility(View.VISIBLE);
            	
                if (initialController.isOnline()) {
                	
                	toggle_book.setChecked(true);
         			toggle_magazine.setChecked(false);
         			
                	lnlReload.setVisibility(View.GONE);
                	progressReload.setVisibility(View.GONE);
                    mPager.setVisibility(View.VISIBLE);
                    
                    progressDialog = new ProgressDialog(getActivity());
        			progressDialog.setCancelable(false);
        			progressDialog.show();
        			
        			category_all		= new ArrayList<Category_List>();
        			category_book		= new ArrayList<Category_List>();
        			category_magazine	= new ArrayList<Category_List>();
        			
        			executorService.submit(new GetCategory_Book());
                }else{
                	
                    // Sends the user to system settings to turn on a network. After 300 ms the
                    // reload panel is shown again with the spinner hidden.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           lnlReload.setVisibility(View.VISIBLE);
                           progressReload.setVisibility(View.GONE);
                           mPager.setVisibility(View.GONE);
                        }
                    }, 300);	// Time to delay
                }
            }
        });
		
		// Until loading finishes, the toggles switch their checked states but do not move any
		// page.
		toggle_book.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 toggle_book.setChecked(true);
	 			 toggle_magazine.setChecked(false);
			 }
		});
		
		toggle_magazine.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 toggle_book.setChecked(false);
	 			 toggle_magazine.setChecked(true);
			 }
		});
		
		
	}
	
	/**
	 * Runs only after both loads complete. It connects the toggles and the pager both ways: a
	 * toggle click selects a page, and a page change updates the toggles.
	 */
	private void setViewPager(){
		toggle_book.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
                 // A ToggleButton flips its own checked state before onClick runs. An unchecked
                 // button therefore arrives here checked and moves the pager to page 0. A button
                 // that was already checked arrives unchecked and is simply re-checked.
                 if(toggle_book.isChecked()){
                	 mPager.setCurrentItem(0);
                 }else{
                	 toggle_book.setChecked(true);
                 }
			 }
		});
		
		toggle_magazine.setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
                 if(toggle_magazine.isChecked()){
                	 mPager.setCurrentItem(1);
                 }else{
                	 toggle_magazine.setChecked(true);
                 }
			 }
		});
		
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) { }
			
			@Override
			public void onPageSelected(int position) {
				 // Keeps the toggles matched to the page when the user swipes or a toggle moves
				 // the pager.
				 switch (position) {
		            case 0:
		            	toggle_book.setChecked(true);
		     			toggle_magazine.setChecked(false);
		                break;
		            case 1:
		            	toggle_book.setChecked(false);
			 			toggle_magazine.setChecked(true);
		                break;
		        }
			}
		});
	}
	
	//Load Book Category
	private class GetCategory_Book implements Runnable {
		@Override
		public void run() {
			try {
				String res = CustomHttpClient.executeHttpGet("http://www.bookshop.example/application-category?params=category_menu&type_id=1&size=xlarge");
				Log.e("res : ", res);
				// A null response leaves the book list empty.
				if (res != null) {
					final JSONArray jsonArray = new JSONArray(res);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						final int CateID = jsonObject.getInt("category_id");
						final String CateName = jsonObject.getString("category_name");
						final String CateThumb = jsonObject.getString("thumb_image");
						category_book.add(new Category_List(CateID, CateName, CateThumb));
						// Each book category goes into both the book list and the combined list.
						category_all.add(new Category_List(CateID, CateName, CateThumb));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posted even after a failure, which is only logged. The magazine load and the UI
			// setup therefore still run, with whatever book entries were added.
			handler.post(new OnPost());
		}

		// Continue with the magazine categories
		private class OnPost implements Runnable {
			public void run() {
				// Submitted from the main thread, and the worker is still accepting tasks because
				// shutdown happens only in the final callback.
				executorService.submit(new GetCategory_Magazine());
			}
		}
	}
	
	//Load Magazine Category from service 
	private class GetCategory_Magazine implements Runnable {
		@Override
		public void run() {
			try {
				String res = CustomHttpClient.executeHttpGet("http://www.bookshop.example/application-category?params=category_menu&type_id=2&size=xlarge");
				Log.d("magazine res",res);
				if (res != null) {

					final JSONArray jsonArray = new JSONArray(res);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int CateID = jsonObject.getInt("category_id");
						final String CateName = jsonObject.getString("category_name");
						final String CateThumb = jsonObject.getString("thumb_image");
						category_magazine.add(new Category_List(CateID, CateName, CateThumb));
						
						// Adds the category to the combined list only if no entry there has the
						// same id. For example, with book ids 3 and 5, magazine id 5 keeps the
						// book's entry, while magazine id 7 is appended.
						Boolean isCatAll = false;
						int startLoop = category_all.size();
						for (int k = 0; k < startLoop; k++) {
							if(category_all.get(k).getId()== CateID){
								isCatAll = true;
								// Setting k to the bound ends the scan at the first match.
								k=startLoop;
							}
						}
						if(!isCatAll){
							 category_all.add(new Category_List(CateID, CateName, CateThumb));
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			handler.post(new OnPost());
		}

		private class OnPost implements Runnable {
			public void run() {	
				
				// Stored on the main thread, where Category_Magazine later reads its list.
				initialGlobal.setCategory_Book(category_book);
				initialGlobal.setCategory_magazine(category_magazine);
				initialGlobal.setCategory_All(category_all);
				
				progressDialog.cancel();
				// The fragment may be gone (its screen rebuilt) while the loads ran.
				if (isAdded()) setViewPager();
				
				// Both loads are finished, so the worker thread is shut down and accepts no
				// further tasks.
				executorService.shutdown();
			}
		}
	}
	
	/**
	 * Has exactly two pages: index 0 for books and index 1 for magazines. These match the indexes
	 * used by the toggle handlers and onPageSelected.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
    	private int NUM_ITEMS = 2;
    	
 		public MyPagerAdapter(FragmentManager fragmentManager) {
 	         super(fragmentManager);
 	    }

 	    // Returns total number of pages
 	    @Override
 	    public int getCount() {
 	        return NUM_ITEMS;
 	    }

 	    // Returns the fragment to display for that page
 	    @Override
 	    public Fragment getItem(int position) {
 	    	
 	    	// Any position other than 0 or 1 would return null, but getCount limits positions to
 	    	// those two.
 	    	BaseFragment fragment = null;
 	    	
 	        switch (position) {
 	        case 0: 
 	            fragment = new Category_Books();
 	            break;
 	        case 1: 
 	            fragment = new Category_Magazine();
 	            break;
 	        }
 	        return fragment;
 	    }

    }

}
