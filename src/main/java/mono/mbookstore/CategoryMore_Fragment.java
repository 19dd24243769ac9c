/*
 * Shows one category's catalog as a three-page pager of all items, books and magazines, with one
 * spinner choosing the category, another choosing the sale mode, and three toggle buttons that
 * mirror the current page. Each choice is written into the shared InitialParams application
 * object, which the page fragments read when they build their requests. A change that needs a
 * reload goes through focusPage, which empties every page fragment and installs a fresh pager
 * adapter. The isFirstLoad and isSecondLoad flags absorb the selection event each spinner fires
 * when it is first set up, so the initial load is not repeated.
 */
package mono.mbookstore;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

public class CategoryMore_Fragment extends BaseFragment
{
	/**
	 * The three page fragments are built once and kept here, and getItem hands back these same
	 * instances, so focusPage's clearAdapter calls reach the objects the pager was given.
	 */
	private CategoryMore_All more_all;
	private CategoryMore_Book more_book;
	private CategoryMore_Magazine more_magazine;
	private InitialParams initialGlobal;
	private MyPagerAdapter mAdapter;
	private ViewPager mPager;
	private ToggleButton toggle_more_all,toggle_more_book,toggle_more_magazine;
	private LinearLayout lnlMorToggle;
	private Spinner spnCategory,spnMode;
	/**
	 * True while the free listing (category id -3) is selected, which blocks reloads from mode
	 * changes.
	 */
	private Boolean isFree = false;
	/**
	 * Starts true so the mode spinner's first event only records the mode and does not reload.
	 */
	private Boolean isFirstLoad = true;
	/**
	 * Starts true so the category spinner's first event does not reload, and is also set per
	 * free-category pick to decide whether that event or the mode event does the reload.
	 */
	private Boolean isSecondLoad = true;
	private Typeface FontNormal, FontBold;
	private TextView txtTitle;
	private Tracker mTracker;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        return inflater.inflate(R.layout.more_category_fragment, container, false);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    // The application context is this app's InitialParams, holding the category, mode, type
	    // and sort values shared with the page fragments.
	    initialGlobal = (InitialParams) getActivity().getApplicationContext();
	    
		//Get Tracker.
		mTracker = initialGlobal.getDefaultTracker();
		mTracker.setScreenName("Category - " + initialGlobal.getCategoryName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    
	    more_all = new CategoryMore_All();
		more_book = new CategoryMore_Book();
		more_magazine = new CategoryMore_Magazine();
	    
	    // The page fragments must exist before initialView, because the pager adapter created
	    // there returns these fields.
	    initialView();
	}
	
	private void initialView()
	{
		FontNormal = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Normal);
		FontBold = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Bold);
		
		lnlMorToggle = (LinearLayout)getActivity().findViewById(R.id.lnlMorToggle);
		toggle_more_all = (ToggleButton)getActivity().findViewById(R.id.toggle_more_all);
		toggle_more_book = (ToggleButton)getActivity().findViewById(R.id.toggle_more_book);
		toggle_more_magazine = (ToggleButton)getActivity().findViewById(R.id.toggle_more_magazine);
		txtTitle = (TextView)getActivity().findViewById(R.id.txtTitle);
		mPager = (ViewPager)getActivity().findViewById(R.id.pager_more_book);
		
		toggle_more_all.setTypeface(FontBold);
		toggle_more_book.setTypeface(FontBold);
		toggle_more_magazine.setTypeface(FontBold);
		toggle_more_all.setChecked(true);
		
		spnCategory = (Spinner) getActivity().findViewById(R.id.spnCategory);
		spnMode = (Spinner) getActivity().findViewById(R.id.spnMode);
		
		// When there is no category list, the spinner is hidden and the category name is shown as
		// a plain title; the search loop at the end then leaves the selection at 0.
		final ArrayList<Category_List> category_lists = initialGlobal.getCategory_All();
		
		if(category_lists != null)
		{
			CateBookAdapter cateBookAdapter = new CateBookAdapter(getActivity(), R.layout.custom_spinner,category_lists);
			spnCategory.setAdapter(cateBookAdapter);
		}
		else
		{
			txtTitle.setText(initialGlobal.getCategoryName());
			txtTitle.setVisibility(View.VISIBLE);
			spnCategory.setVisibility(View.GONE);
		}
		
		// The mode spinner's entries come from R.array.cat_mode, and the selected entry's text is
		// what gets stored as the mode.
		CateModeAdapter cateModeAdapter = new CateModeAdapter(getActivity(), R.layout.custom_spinner,getActivity().getResources().getStringArray(R.array.cat_mode));
		spnMode.setAdapter(cateModeAdapter);
		
		// Mode starts as "all" until the mode spinner's first selection event overwrites it with
		// the selected text.
		initialGlobal.setMode("all");
		
		// A category id of -3 marks the free listing; its mode spinner is forced to index 1 and
		// locked, so a mode change there never triggers a reload. Picking another category clears
		// the flag.
		if(initialGlobal.getCategoryId()==-3)
		{
			isFree = true;
		}
		else
		{
			isFree = false;
		}
		
		spnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent,android.view.View view, int position, long id) 
			{
				// The displayed text itself becomes the mode that the page fragments send as the
				// sale parameter.
				initialGlobal.setMode(spnMode.getSelectedItem().toString());
				
				// After the first event, a mode change reloads the pages unless the free listing
				// is active.
				if(isFirstLoad == false)
				{
					if(isFree==false)
					{
						focusPage();
					}
				}
				else
				{
					isFirstLoad = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spnCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent,android.view.View view, int position, long id) 
			{
				// Position indexes category_lists directly because CateBookAdapter is built on the
				// same list.
				initialGlobal.setCategoryId(category_lists.get(position).getId());
				initialGlobal.setCategoryName(category_lists.get(position).getName());
				
				// Free forces mode index 1; this event reloads only if that selection fires none.
				if(category_lists.get(position).getId()==-3)
				{
					// Example: with mode at index 0 this gives true, so this event only clears the
					// flag and the reload is left to the mode listener firing for index 1; with
					// mode already at 1 no mode event follows, so this gives false and this event
					// reloads.
					isSecondLoad = spnMode.getSelectedItemPosition() != 1;
					spnMode.setSelection(1);
					spnMode.setEnabled(false);
				}
				else
				{
					// Leaving the free listing re-enables mode-triggered reloads.
					isFree = false;
					spnMode.setEnabled(true);
				}
				
				if(isSecondLoad == false)
				{
					focusPage();
				}
				else
				{
					isSecondLoad = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		toggle_more_all.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A click flips the toggle first, so an unchecked state here means it was already
				// checked; it is re-checked, which makes the toggles behave like radio buttons,
				// and onPageSelected unchecks the other two.
				if(toggle_more_all.isChecked())
				{
					mPager.setCurrentItem(0);
				}
				else
				{
					toggle_more_all.setChecked(true);
				}
			}
		});
		
		toggle_more_book.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(toggle_more_book.isChecked())
				{
					mPager.setCurrentItem(1);
				}
				else
				{
					toggle_more_book.setChecked(true);
				}
			}
		});
		
		toggle_more_magazine.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(toggle_more_magazine.isChecked())
				{
					mPager.setCurrentItem(2);
				}
				else
				{
					toggle_more_magazine.setChecked(true);
				}
			}
		});
		
		// Three pages match the three cases in getItem, which returns null for any other position.
		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mAdapter.SetNumPage(3);
		mPager.setAdapter(mAdapter);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps exactly one toggle checked to match the page, whether the page changed by
				// a swipe or a toggle click.
				switch (position) {
				case 0:
					toggle_more_all.setChecked(true);
					toggle_more_book.setChecked(false);
					toggle_more_magazine.setChecked(false);
					break;
					
				case 1:
					toggle_more_book.setChecked(true);
					toggle_more_all.setChecked(false);
					toggle_more_magazine.setChecked(false);
					break;
				case 2:
					toggle_more_magazine.setChecked(true);
					toggle_more_all.setChecked(false);
					toggle_more_book.setChecked(false);
					break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Type id 1 opens the book page and 2 the magazine page; any other value stays on page 0,
		// and the page change resets the toggle checked earlier.
		if(initialGlobal.getTypeId()==1)
		{
			mPager.setCurrentItem(1);
		}
		else if(initialGlobal.getTypeId()==2)
		{
			mPager.setCurrentItem(2);
		}
		// Linear search for the current category id; setting endIndex to 0 ends the loop, so the
		// first match wins. Example: ids [5, -3, 8] with current id -3 give startIndex 1; no match
		// leaves 0.
		int startIndex = 0;
		int endIndex = category_lists != null?category_lists.size():0;
		
		for(int i=startIndex;i<endIndex;i++)
		{
			if(category_lists.get(i).getId() == initialGlobal.getCategoryId())
			{
				startIndex = i;
				endIndex =0;
			}
		}
		spnCategory.setSelection(startIndex);
	}
	
	private void focusPage()
	{
		// Reload path shared by both spinners.
		Log.d("More Fragment", "focusPage");
		
		// Empties each page's list and resets its paging so the next fetch starts from offset 0.
		more_all.clearAdapter();
		more_book.clearAdapter();
		more_magazine.clearAdapter();
		
		// A new adapter is installed, and it starts on page 0.
		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mAdapter.SetNumPage(3);
		mPager.setAdapter(mAdapter);
		
		// The checked toggle remembers which page was showing, so that page is selected again on
		// the new adapter.
		if(toggle_more_all.isChecked())
		{
			mPager.setCurrentItem(0);
		}
		else if(toggle_more_book.isChecked())
		{
			mPager.setCurrentItem(1);	
		}
		else if(toggle_more_magazine.isChecked())
		{
			mPager.setCurrentItem(2);
		}
	}
	
	/**
	 * Maps pager positions 0, 1 and 2 to the all, book and magazine fragments held by the outer
	 * class.
	 */
	public class MyPagerAdapter extends  FragmentPagerAdapter 
    {
		private int NUM_ITEMS = 3;

		public MyPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return NUM_ITEMS;
		}

		//Return fragment for each page.
		@Override	
		public Fragment getItem(int position)
		{
			switch (position)
			{
			case 0: return more_all;
			case 1: return more_book;
			case 2: return more_magazine;
			default:
				return null;		
			}	
		}
	
		public void SetNumPage(int numpage)
		{
			NUM_ITEMS = numpage;
		}
    }
    
    /**
     * Renders each category's name, using the red dropdown layout for the open list and the red
     * layout for the closed spinner; each call inflates a new row and loads the normal font from
     * assets.
     */
    public class CateBookAdapter extends ArrayAdapter {

		private ArrayList<Category_List> category_lists;
		
		public CateBookAdapter(Context context, int textViewResourceId,ArrayList<Category_List> category_lists) 
		{
			super(context, textViewResourceId, category_lists);
			this.category_lists = category_lists;
		}

		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
	        View row = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner_red_dropdown, parent, false);
	        TextView label = (TextView)row.findViewById(R.id.textView);
	        Typeface FontNormal = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Normal);
	        label.setTypeface(FontNormal);
	        label.setText(category_lists.get(position).getName());
	        return row;
	    }

		@Override
	    public View getView(int position, View convertView,ViewGroup parent) {
	        View row = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner_red, parent, false);
	        TextView label = (TextView)row.findViewById(R.id.textView);
	        Typeface FontNormal = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Normal);
	        label.setTypeface(FontNormal);
	        label.setText(category_lists.get(position).getName());
	        return row;
	    }
	}
    
    /**
     * Same rendering as CateBookAdapter, but for the mode strings.
     */
    public class CateModeAdapter extends ArrayAdapter<String> {
		private String [] mode;
		
		public CateModeAdapter(Context context, int textViewResourceId,String[] objects) 
		{
			super(context, textViewResourceId, objects);
			mode = objects;
		}

		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
	        View row = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner_red_dropdown, parent, false);
	        TextView label = (TextView)row.findViewById(R.id.textView);
	        Typeface FontNormal = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Normal);
	        label.setTypeface(FontNormal);
	        label.setText(mode[position]);
	        return row;
	    }

		@Override
	    public View getView(int position, View convertView,ViewGroup parent) {
	        View row = getActivity().getLayoutInflater().inflate(R.layout.custom_spinner_red, parent, false);
	        TextView label = (TextView)row.findViewById(R.id.textView);
	        Typeface FontNormal = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Normal);
	        label.setTypeface(FontNormal);
	        label.setText(mode[position]);
	        return row;
	    }
	}
}
