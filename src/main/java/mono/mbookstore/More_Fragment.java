/*
 * Shows one category's book lists in a ViewPager with up to three child pages, steered by two
 * groups of toggle buttons: one group picks the page and the other picks the sort order.
 * onActivityCreated reads the category from the shared InitialParams object, reports a screen
 * view, creates the three page fragments once, then initialView binds the views and listeners.
 * Changing the sort stores the new key in InitialParams, calls clearAdapter on all three pages and
 * installs a fresh adapter through focusPage. In single-page mode the page toggles are hidden and
 * only More_Free is shown.
 */
package mono.mbookstore;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.noveogroup.android.log.Log;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

public class More_Fragment extends BaseFragment {
	private InitialParams initialGlobal;
	private Tracker mTracker;
	private Typeface FontNormal, FontBold;
	/**
	 * Set true only when the category id is -3; it hides the page toggles and limits the pager to
	 * one page.
	 */
	private Boolean isFree = false;

	private More_All more_all;
	private More_Buffet more_buffet;
	private More_Free more_free;

	private TextView txtTitle;
	private ToggleButton toggle_all, toggle_buffet, toggle_free, toggle_new,
			toggle_most;
	private LinearLayout lnlMorToggle;

	private ViewPager mPager;
	private MyPagerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("onActivityCreated");

		// The application context must be an InitialParams, or this cast throws; it carries the
		// category, type, sort key and executor that the child pages also read.
		initialGlobal = (InitialParams) getActivity().getApplicationContext();

		if (initialGlobal.getCategoryId() == -3)
			isFree = true;

		mTracker = initialGlobal.getDefaultTracker();
		mTracker.setScreenName("Category - " + initialGlobal.getCategoryName());
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// These instances are reused by every adapter built later, so focusPage can reset their
		// state directly.
		more_all = new More_All();
		more_buffet = new More_Buffet();
		more_free = new More_Free();

		initialView();
	}

	private void initialView() {
		FontNormal = Typeface.createFromAsset(getActivity().getAssets(),
				FontHelper.Normal);
		FontBold = Typeface.createFromAsset(getActivity().getAssets(),
				FontHelper.Bold);

		lnlMorToggle = (LinearLayout) getActivity().findViewById(
				R.id.lnlMorToggle);
		if (isFree) {
			lnlMorToggle.setVisibility(View.GONE);
		}

		toggle_all = (ToggleButton) getActivity().findViewById(R.id.toggle_all);
		toggle_buffet = (ToggleButton) getActivity().findViewById(
				R.id.toggle_buffet);
		toggle_free = (ToggleButton) getActivity().findViewById(
				R.id.toggle_free);
		txtTitle = ((TextView) getActivity().findViewById(R.id.txtTitle));
		toggle_new = (ToggleButton) getActivity().findViewById(
				R.id.toggle_new);
		toggle_most = (ToggleButton) getActivity().findViewById(
				R.id.toggle_most);

		mPager = (ViewPager) getActivity().findViewById(R.id.pager_more_book);

		toggle_all.setTypeface(FontBold);
		toggle_buffet.setTypeface(FontBold);
		toggle_free.setTypeface(FontBold);
		txtTitle.setTypeface(FontNormal);
		toggle_new.setTypeface(FontBold);
		toggle_most.setTypeface(FontBold);

		// Start with the first page and the "new" sort checked, matching the pager's initial
		// position 0.
		toggle_all.setChecked(true);
		toggle_new.setChecked(true);

		String strTitle = initialGlobal.getCategoryName();
		// Above Jelly Bean the title has one character sequence replaced by another before it is
		// shown.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			strTitle = strTitle.replace("ำ", "ํา");
		
		txtTitle.setText(strTitle);

		// Page toggles behave like radio buttons: clicking the checked one would uncheck it, so
		// the else branch re-checks it, while the other toggles are unchecked by onPageSelected
		// once the pager moves.
		toggle_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_all.isChecked())
					mPager.setCurrentItem(0);
				else
					toggle_all.setChecked(true);
			}
		});

		toggle_buffet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_buffet.isChecked())
					mPager.setCurrentItem(1);
				else
					toggle_buffet.setChecked(true);
			}
		});

		toggle_free.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_free.isChecked())
					mPager.setCurrentItem(2);
				else
					toggle_free.setChecked(true);
			}
		});

		// Checking one sort toggle unchecks the other, stores its key in InitialParams and
		// rebuilds the pages; clicking the already checked one only re-checks it.
		toggle_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_new.isChecked()) {
					toggle_most.setChecked(false);

					initialGlobal.setShortBy("new");

					focusPage();
				} else
					toggle_new.setChecked(true);
			}
		});

		toggle_most.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggle_most.isChecked()) {
					toggle_new.setChecked(false);

					initialGlobal.setShortBy("mostview");

					focusPage();
				} else
					toggle_most.setChecked(true);
			}
		});

		mAdapter = new MyPagerAdapter(getChildFragmentManager());

		// for free category set only 1 page not swipable
		mAdapter.SetNumPage(isFree ? 1 : 3);

		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps exactly one page toggle checked when the user swipes; the count is never
				// above 3, so no other position arrives.
				switch (position) {
				case 0:
					toggle_all.setChecked(true);
					toggle_buffet.setChecked(false);
					toggle_free.setChecked(false);
					break;
				case 1:
					toggle_buffet.setChecked(true);
					toggle_all.setChecked(false);
					toggle_free.setChecked(false);
					break;
				case 2:
					toggle_free.setChecked(true);
					toggle_all.setChecked(false);
					toggle_buffet.setChecked(false);
					break;
				}
			}
		});
	}

	/**
	 * Uses the same page count as initialView, then returns to the page whose toggle is checked;
	 * in single-page mode toggle_all stays checked from initialView, so position 0 is chosen.
	 */
	private void focusPage() {
		more_all.clearAdapter();
		more_buffet.clearAdapter();
		more_free.clearAdapter();

		mAdapter = new MyPagerAdapter(getChildFragmentManager());
		mAdapter.SetNumPage(isFree ? 1 : 3);

		mPager.setAdapter(mAdapter);

		if (toggle_all.isChecked())
			mPager.setCurrentItem(0);
		else if (toggle_buffet.isChecked())
			mPager.setCurrentItem(1);
		else if (toggle_free.isChecked())
			mPager.setCurrentItem(2);
	}
	
	/**
	 * Serves the shared fragment instances; NUM_ITEMS sets both the page count and what sits at
	 * position 0. With 3, positions 0, 1 and 2 give more_all, more_buffet and more_free; with 1,
	 * position 0 gives more_free.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private int NUM_ITEMS = 3;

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
			switch (position) {
			case 0: //  Fragment # 0
				return NUM_ITEMS == 1 ? more_free : more_all;
			case 1: // Fragment # 1
				return more_buffet;
			case 2: //  Fragment # 2
				return more_free;
			default:
				return null;
			}
		}

		/**
		 * Called before the adapter is set on the pager at both call sites, so the count never
		 * changes while the pager is already using it.
		 */
		public void SetNumPage(int numpage) {
			NUM_ITEMS = numpage;
		}
	}
}
