/*
 * Shows the store's home screen: a four-tab TabHost whose pages are child fragments, with a
 * quick-action popup on the second and third tabs and a one-off promotion dialog.
 * onActivityCreated looks up the views, builds the tabs, then starts a banner fetch on the
 * application's executor; onTabChanged hides the old tab fragment and shows or creates the new
 * one. Choosing a popup item stores the choice in the shared InitialParams and lays a
 * More_Fragment over the tabs. mLastTab and mLastfragment track what is on screen. setPopupMenu
 * must run after onActivityCreated, because both popups are created there.
 */
package mono.mbookstore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nex3z.notificationbadge.NotificationBadge;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import mbookstore.font.FontHelper;

import mono.global.InitialController;
import mono.global.InitialParams;

import net.londatiga.android.ActionItem;
import net.londatiga.android.TabHostQuickAction;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CustomHttpClient;

public class Home_Fragment extends Fragment implements TabHost.OnTabChangeListener {
	
	private InitialController initialController;
	private InitialParams initialGlobal;
	private Tracker mTracker;
	private View actionBar;
	private String[] tabName;
	private TabHost mTabHost;
	private TabHostQuickAction mQuickActionBook,mQuickActionMagazine;
	/**
	 * Overlay fragment laid over the tabs by addFragments; null whenever no overlay is showing.
	 */
	private Fragment mLastfragment; 
	/**
	 * Keyed by tab tag, which is the tab's label from R.array.tab_host, so two equal labels would
	 * share one entry.
	 */
	private HashMap mapTabInfo = new HashMap();
	/**
	 * Tab whose fragment is on screen; stays null until the first onTabChanged.
	 */
	private TabInfo mLastTab = null;
	/**
	 * Static, so the badge looked up by the latest instance is the one every setBadge call
	 * updates.
	 */
	private static NotificationBadge notificationBadge;
	
	/**
	 * Written by BannerApp on the executor thread and read later by CreateDialog_Banner, after the
	 * post hands control to the UI thread.
	 */
	private String bannerPath = "";
	private int banner_status = 0;
	private SharedPreferences sharedPreferences;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so work posted from
	 * BannerApp runs there.
	 */
	private Handler handler = new Handler();
	public String MainKEY = "mBookStore";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Setup runs on a fresh start and after a state restore alike; addTab then takes up the
		// tab fragments the child manager restored.
		FontHelper.applyFont(getActivity(), getActivity().findViewById(R.id.home), FontHelper.Bold);
		initialController = new InitialController(getActivity());
		initialGlobal = (InitialParams) getActivity().getApplicationContext();
		mTracker = initialGlobal.getDefaultTracker();
		// Must precede setup, because mTabHost and tabName are only assigned inside InitialView.
		InitialView();
		
		mTabHost.setup();
		initialiseTabHost(savedInstanceState);
		// A list that was open over the tabs comes back with them; back or a tab change closes it.
		mLastfragment = getChildFragmentManager().findFragmentByTag("null");
		if (mLastfragment != null && mLastfragment.isDetached()) mLastfragment = null;
		sharedPreferences = getActivity().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		
		if(initialController.isOnline()){
			Log.d("HomeLog", "isOnline");
			// Only fetched when online, and on the executor so the network call stays off the UI
			// thread.
			initialGlobal.getExecutorService().submit(new BannerApp());
		}
		mQuickActionBook = new TabHostQuickAction(getActivity());
		mQuickActionMagazine = new TabHostQuickAction(getActivity());
	}
	
	/**
	 * Finds the views in the activity's layout, not in this fragment's own view, so the activity
	 * must contain action_bar and the tabhost.
	 */
	private void InitialView(){
		tabName = getResources().getStringArray(R.array.tab_host);
		actionBar = getActivity().findViewById(R.id.action_bar);
		mTabHost = (TabHost)getActivity().findViewById(android.R.id.tabhost);
		notificationBadge = (NotificationBadge) actionBar.findViewById(R.id.badge);
		new ActionBar(getActivity(),actionBar,true,true,true,true,null);
	}
	
	/**
	 * Call order fixes the tab indices 0 to 3, which the listeners below rely on (1 is books, 2 is
	 * magazines); tabName needs at least four entries.
	 */
	private void initialiseTabHost(Bundle args) {
		setTabs(tabName[0], R.drawable.tab_library, Librarys_Fragment.class, args);
		setTabs(tabName[1], R.drawable.tab_book, Books_Fragment.class, args);
		setTabs(tabName[2], R.drawable.tab_magazine, Magazines_Fragment.class, args);
		setTabs(tabName[3], R.drawable.tab_category, Categorys_Fragment.class, args);
		
		// Replacing the tab view's click listener bypasses the TabHost's own selection, so the
		// handler switches tabs itself and opens the popup only when tab 1 is already current.
		mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTabHost.getCurrentTab() != 1){
					Log.d("mTabHost 1 ", "Change");
					mTabHost.setCurrentTab(1);
				}else{
					Log.d("mTabHost 1 ", "Popup");
					// Horizontal centre of the tab, e.g. left 200 and right 400 give 200 + 200 / 2
					// = 300, used to place the popup.
					int cenPos = mTabHost.getTabWidget().getChildTabViewAt(1).getLeft() + (mTabHost.getTabWidget().getChildTabViewAt(1).getRight() - mTabHost.getTabWidget().getChildTabViewAt(1).getLeft()) / 2 ; 	
					mQuickActionBook.show(v,cenPos);
				}
			}
		});
		
		mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mTabHost.getCurrentTab() != 2){
					Log.d("mTabHost 2 ", "Change");
					mTabHost.setCurrentTab(2);
				}else{
					Log.d("mTabHost 2 ", "Popup");
					int cenPos = mTabHost.getTabWidget().getChildTabViewAt(2).getLeft() + (mTabHost.getTabWidget().getChildTabViewAt(2).getRight() - mTabHost.getTabWidget().getChildTabViewAt(2).getLeft()) / 2 ;   	
					mQuickActionMagazine.show(v,cenPos);
				}
			}
		});
	}
	
	/**
	 * Takes entries 1 to 3 of idTab and nameTab, skipping index 0, so both arrays need at least
	 * four entries. type 1 fills the book popup; any other value fills the magazine popup. Both
	 * item listeners are set on every call, whatever the type.
	 */
	public void setPopupMenu(final int type,int idTab[],String nameTab[]){
		for(int i = 1;i < 4;i++){
			ActionItem actionItem = new ActionItem(idTab[i],nameTab[i]);
	        if(type == 1){
	        	mQuickActionBook.addActionItem(actionItem,i == 2);
	        }else{
	        	mQuickActionMagazine.addActionItem(actionItem,i == 2);
	        }
		}
		mQuickActionBook.setOnActionItemClickListener(new TabHostQuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(TabHostQuickAction source, int pos,int actionId, String actionName) {
				// Names must span at least two lines, or nameTab[1] throws; the lines are joined
				// without a separator, so "Sci\nFi" becomes "SciFi".
				String []nameTab = actionName.split("\n");
				initialGlobal.setTypeId(1);
				initialGlobal.setShortBy("new");
				initialGlobal.setCategoryId(actionId);
				initialGlobal.setCategoryName(nameTab[0]+nameTab[1]);
				// Any open overlay is detached first without reshowing its tab; the flush below
				// applies that commit before addFragments hides the tab and adds the new list.
				removeFragment(true);
				getActivity().getSupportFragmentManager().executePendingTransactions();
				addFragments(new More_Fragment());
			}
		});
		
		mQuickActionMagazine.setOnActionItemClickListener(new TabHostQuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(TabHostQuickAction source, int pos,int actionId, String actionName) {
				String []nameTab = actionName.split("\n");
				initialGlobal.setTypeId(2);
				initialGlobal.setShortBy("new");
				initialGlobal.setCategoryId(actionId);
				initialGlobal.setCategoryName(nameTab[0]+nameTab[1]);
				removeFragment(true);
				getActivity().getSupportFragmentManager().executePendingTransactions();
				addFragments(new More_Fragment());
			}
		});
	}
	
	/**
	 * Each call selects index 1 and registers the listener again, so after the fourth call the
	 * books tab is current. In the first call there is only one tab, so that selection has nothing
	 * to select.
	 */
	private void setTabs(final String labelId, int icon, final Class<?> clss, Bundle args) {
		FragmentActivity activity = getActivity();
		TabHost.TabSpec spec = mTabHost.newTabSpec(labelId).setIndicator(createTabView(getActivity(),labelId,icon));
		TabInfo tabInfo = new TabInfo(labelId, clss, args);
		addTab(activity, mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
		mTabHost.setCurrentTab(1);
		mTabHost.setOnTabChangedListener(this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Closing the overlay on a tab change depends on the activity manager's fragment at index
		// 1 being a Home_Fragment; any other fragment there leaves the overlay open.
		Fragment child_ft = getActivity().getSupportFragmentManager().getFragments().get(1);
		SwitchFragment(child_ft,true);
		TabInfo newTab = (TabInfo)mapTabInfo.get(tabId);
		// Choosing the tab that is already current changes no fragments and sends no screen view.
		if (mLastTab != newTab) {
			FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
			if (mLastTab != null) {
				if (mLastTab.fragment != null) {
					ft.hide(mLastTab.fragment);
				}
			}
			if (newTab != null) {
				// Tab fragments are created lazily on first selection and added under the tab's
				// tag, which lets addTab find them again after a restore.
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(getActivity(),newTab.clss.getName(), newTab.args);
					ft.add(android.R.id.tabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.show(newTab.fragment);
				}
				mTracker.setScreenName("Page - "+newTab.tag);
		     	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
			mLastTab = newTab;
			ft.commit();
			// The flush applies the change at once, so a newly created tab fragment is already
			// added when addFragments or removeFragment next hides or shows it.
			this.getChildFragmentManager().executePendingTransactions();
		}
	}
	
	private void setTitlePage(String titlePage,int position){
		TextView pageTxt = (TextView)getActivity().findViewById(R.id.action_bar).findViewById(R.id.pageTxt);
		// An empty title falls back to the tab's own label at that index.
		if(!titlePage.equals("")){
			pageTxt.setText(titlePage);
		}else{
			pageTxt.setText(tabName[position]);
		}
	}

	private void addTab(Context activity, TabHost tabHost, TabHost.TabSpec tabSpec,TabInfo tabInfo) {
		tabSpec.setContent(new TabFactory(activity));
		String tag = tabSpec.getTag();
		// A fragment restored from an earlier instance under the same tag is taken up by its tab
		// and hidden, so only the current tab shows; onTabChanged shows it when its tab is chosen.
		tabInfo.fragment = getChildFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.hide(tabInfo.fragment);
			ft.commit();
			getChildFragmentManager().executePendingTransactions();
		}
		tabHost.addTab(tabSpec);
	}
	
    /**
     * Loads the bold typeface from assets again for each tab and inflates custom_tab without a
     * parent.
     */
    private View createTabView(final Context context,String text,int imageID) {
    	Typeface FontBold = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Bold);
	    View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
	    TextView tv = (TextView) view.findViewById(R.id.title);
	    tv.setTypeface(FontBold);
	    tv.setText(text);
	    ImageView icon = (ImageView) view.findViewById(R.id.icon);
	    icon.setImageResource(imageID);
	    return view;
	}
	
	/**
	 * TabHost needs content for each tab; the real pages are fragments placed in tabcontent, so
	 * this returns an empty view of zero minimum size.
	 */
	class TabFactory implements TabHost.TabContentFactory {
		private final Context mContext;
		public TabFactory(Context context) {
			mContext = context;
		}
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
	
	/**
	 * fragment stays null until addTab finds a restored one or onTabChanged creates it.
	 */
	private class TabInfo {
		private String tag;
		private Class clss;
		private Bundle args;
		private Fragment fragment;
		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}
	}
	
	/**
	 * Only a Home_Fragment closes the overlay; any other fragment is ignored.
	 */
	public void SwitchFragment(Fragment fragment,boolean changTab){
		if (fragment instanceof Home_Fragment) {
			removeFragment(changTab);
	    }
	}
	
	/**
	 * Needs a selected tab: mLastTab.fragment is hidden before the overlay is added on top of it.
	 */
	public void addFragments(Fragment fragment){
		mLastfragment = fragment;
		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		ft.hide(mLastTab.fragment);
		ft.add(android.R.id.tabcontent, fragment, String.valueOf(fragment.getActivity()));
		ft.commit();
		this.getChildFragmentManager().executePendingTransactions();
	}
	
	/**
	 * With changTab true the tab stays hidden because the caller is about to show another; with
	 * false the last tab is shown again. The commit is not flushed here.
	 */
	private void removeFragment(boolean changTab){
		if(mLastfragment != null){
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.detach(mLastfragment);
			if(!changTab)ft.show(mLastTab.fragment);
			ft.commit();
			mLastfragment = null;
		}
	}
	
	/**
	 * True only when a tab fragment is on screen and no overlay covers it.
	 */
	public boolean getCurrent_Fragment(){
		return (mLastfragment == null && mLastTab != null && mLastTab.fragment != null);
	}
	
	public void setActiveDay(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		// A missing user_id reads as 0; a non-numeric value throws NumberFormatException.
		int UserID = Integer.parseInt(sharedPreferences.getString("user_id","0"));
		String login_from = sharedPreferences.getString("login_from", null);
		
		Log.e("", "--------------------------login_from " + login_from + "--------------------------");
		
		{
			actionBar = getActivity().findViewById(R.id.action_bar);
			TextView txtDay = (TextView)actionBar.findViewById(R.id.txtActiveDay);
			CheckPackage checkPackage = new CheckPackage(getActivity());
			checkPackage.CheckPackage_DATE(UserID,txtDay);
		}
	}
	
	/**
	 * Counts of zero or below hide the badge; exceptions, such as a badge not yet looked up, are
	 * only printed.
	 */
	public void setBadge(int badge){
		if(badge > 0){
			try {
				notificationBadge.setNumber(badge);
				notificationBadge.setVisibility(NotificationBadge.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				notificationBadge.setNumber(0);
				notificationBadge.setVisibility(NotificationBadge.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expects a JSON array whose first object carries the banner unless it has a "status" key. On
	 * a null response, a "status" object or any exception, bannerPath keeps its earlier value,
	 * which starts empty, so no dialog follows.
	 */
	private class BannerApp implements Runnable{
	    public void run(){
	   	 try {
				String res = CustomHttpClient.executeHttpGet("http://www.shop.example/application-ebanner");
				Log.e("HomeLog res ebanner "," "+res);
				if(res != null){
					JSONArray jsonArray =new JSONArray(res);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					if(!jsonObject.has("status")){
						bannerPath = jsonObject.getString("ebanner_images");
						banner_status = jsonObject.getInt("ebanner_status");
					}
			 	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	   		Log.d("HomeLog bannerPath", bannerPath);
			if(!bannerPath.equals("")){
		   			// The banner is shown once per day, or again when its image changes
		   			Boolean isFirst = true;
					String strZone = TimeZone.getTimeZone("GMT+07:00").getDisplayName(false, TimeZone.SHORT);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			        formatter.setTimeZone(TimeZone.getTimeZone(strZone));
			        String date = formatter.format(Calendar.getInstance().getTime());
			        
			        // If the stored path equals the new one and the stored date is today, nothing
			        // is shown. If only the date differs, today is saved and the banner shows. A
			        // new path saves both the path and the date.
			        String banner_path = sharedPreferences.getString("banner_path", "");
			        String banner_date = sharedPreferences.getString("banner_date", "");
			       
			        SharedPreferences.Editor editor = sharedPreferences.edit();
			        
			        if (banner_path.equals(bannerPath)) {
						if (banner_date.equals(date)) {
							isFirst = false;
						} else {
							editor.putString("banner_date", date);
						}
					} else {
						editor.putString("banner_path", bannerPath);
						editor.putString("banner_date", date);
					}
			        
			        editor.apply();
			        
			        if(isFirst){
			        	// Posted so the dialog is built on the handler's thread and not on the
			        	// executor.
			        	handler.post(new CreateDialog_Banner());
			        }
			 }
	   }
    }
    
	private class CreateDialog_Banner implements Runnable{
	    public void run(){
			// The user may have left the home while the banner request ran.
			if (getActivity() == null || !isAdded()) return;
			final Typeface FontBold = Typeface.createFromAsset(getActivity().getAssets(),FontHelper.Bold);
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_promotion);
			// A transparent window background lets only the layout's own shapes show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setCancelable(true);
			
		   	ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
			ImageView imgPromotion = (ImageView) dialog.findViewById(R.id.imgPromotion);
			final Button button = (Button) dialog.findViewById(R.id.button);
			button.setTypeface(FontBold);
			// If the image fails to load, book_default is shown instead.
			Picasso.with(getActivity()).load(bannerPath).error(R.drawable.book_default).into(imgPromotion);

			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a stored user_id the login screen opens and the dialog stays; with
					// one, the dialog closes.
					if(sharedPreferences.getString("user_id",null) == null){
						Intent intent = new Intent(getActivity(),Login_Activity.class);
						startActivity(intent);
					}else{
						dialog.dismiss();
					}
				}
			});
			
			// Status 1 shows only the action button, though back still closes the dialog since it
			// is cancelable. Status 2 and every other value show only the close icon and remove
			// the image padding.
			switch(banner_status){
				case 1 :
					button.setVisibility(View.VISIBLE);
					cancel_btn.setVisibility(View.GONE);
				break;
				case 2 :
					button.setVisibility(View.GONE);
					cancel_btn.setVisibility(View.VISIBLE);
					imgPromotion.setPadding(0, 0, 0, 0);
				break;
				default :
					button.setVisibility(View.GONE);
					cancel_btn.setVisibility(View.VISIBLE);
					imgPromotion.setPadding(0, 0, 0, 0);
			}
			dialog.show();
    }
	
    }
    
    	
}
