/*
 * Shows a downloaded book as page images in a pager of zoomable views, with one page per item in
 * portrait and a spread per item in landscape, and shares the visible page as a watermarked JPEG.
 * The page seek bar, the page label, the thumbnail list and the bookmark list are kept in step
 * with the pager through its page-change listener. For a signed-in user, the last-read page and
 * the bookmarks are saved. TotalPage, the loader's double mode, the bookmark arrays and user_id
 * are shared by all the listeners and adapters. Double mode must be set before the pager adapter
 * is attached, because the adapter's count depends on it.
 */
package mono.mbookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.BookMarkData;
import mono.database.LastReadData;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import net.londatiga.android.ActionItem;
import net.londatiga.android.Landscape_ShareQuickAction;
import net.londatiga.android.QuickAction;
import net.londatiga.android.ShareQuickAction;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import utils.FileCache;
import utils.Utils;

@SuppressLint("ResourceAsColor")
public class Read_Activity extends Activity {

	/**
	 * Analytics tracker taken from the application object; onCreate sends two screen-view hits
	 * through it.
	 */
	private Tracker mTracker;

	private HackyViewPager viewPager;
	/**
	 * Static so that the static setWidthListView and getWidestView can reach them. Each onCreate
	 * assigns them again, so they point at the views of the most recently created instance.
	 */
	private static ListView listView, listView2;
	private LinearLayout lnSeekBarPage, ctrlLn;
	private TextView txtPage, txtPupUpPage;

	private ImageView thumbImg, thumbBookmark;

	/**
	 * Also static for setWidthListView. bookmarkListAdapter stays null while the user has no
	 * bookmarks, and getWidestView treats null as a width of 0.
	 */
	private static ListAdapter listAdapter;
	private static BookmarkListAdapter bookmarkListAdapter;
	private static Animation animationListView;

	private Animation fade_in, fade_out;

	/**
	 * BookID and TotalPage come from the intent. Page and PageDEC hold 0-based page indices of the
	 * user's bookmarks as returned by the two queries. Page drives both list adapters; PageDEC is
	 * read only when choosing the opening page.
	 */
	private int BookID;
	private int TotalPage;
	private int[] Page, PageDEC;

	private static boolean thumbFristTime = true;
	private static boolean bookmarkFristTime = true;

	/**
	 * Measured size of one thumbnail, 0 until the first pre-draw of any list row. Both adapters
	 * share it and record it only once, when Width is still 0, and every thumbnail load passes it
	 * to the loader.
	 */
	private int Height = 0;
	private int Width = 0;

	/**
	 * Name of the private preferences file that holds user_id and the saved Twitter access token
	 * and secret.
	 */
	public String MainKEY = "mBookStore";

	private ImageLoader imageLoader;
	private PageAdapter pageAdapter;

	private ProgressDialog progressDialog;

	private BookMarkData bookMarkData;
	private String user_id;
	private int currentPage = 0;
	private Button btnCover, btnBookMark, btnNormal, btnSepia, btnNight;
	private View actionBar;
	private SeekBar seekBarPage, seekBarLight;
	private InitialParams initialParams;
	private LastReadData lastReadData;
	private SharedPreferences sharedPreferences;
	private ImageView share_all;
	private ShareQuickAction shareQuickAction;
	/**
	 * Read-mode ids, used as the action ids of the mode popup and as the values stored through
	 * initialParams.setReadMode.
	 */
	private static final int ID_NORMAL = 1;
	private static final int ID_SEPIA = 2;
	private static final int ID_NIGHT = 3;

	/**
	 * Share action ids. The popups built in CreateSharePopUp have items for Ln, Tw and Ot only, so
	 * the Fb branch in their listeners only logs.
	 */
	private static final int ID_Shared_Ln = 1;
	private static final int ID_Shared_Tw = 2;
	private static final int ID_Shared_Ot = 3;
	private static final int ID_Shared_Fb = 4;

	private FileCache fileCache;

	private Landscape_ShareQuickAction landscape_ShareQuickAction;

	private Dialog dialogShared;
	/**
	 * Static so the OAuth request state set on the executor thread in sharedTW is still there when
	 * onActivityResult exchanges the verifier for an access token.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private EditText edtShared;
	private Button btnShared;
	/**
	 * Records which share action was started, so onActivityResult knows what the result belongs
	 * to.
	 */
	private int clickIcon;

	/**
	 * Filled from string resources at the end of onCreate; oAuthVerifier is used as the key of the
	 * extra returned by the sign-in screen.
	 */
	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	private String TOKEN;
	private String TOKENSECRET;
	private String oAuthVerifier = null;
	/**
	 * One worker thread, so Twitter jobs run one at a time in the order they were submitted.
	 */
	private ExecutorService executorServiceShared = Executors
			.newSingleThreadExecutor();
	/**
	 * Created while the activity is constructed on the main thread, so posting to it brings work
	 * from the executors back to the UI thread, for example to cancel the progress dialog.
	 */
	private Handler handler = new Handler();
	public static final int WEBVIEW_REQUEST_CODE = 100;
	/**
	 * 1-based page from the last-read record; it keeps 1 when there is no record.
	 */
	private int focusPage = 1;

	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
		// displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_read);

		// The application object must be an InitialParams, or this cast throws ClassCastException.
		initialParams = (InitialParams) getApplicationContext();

		initialParams.setScreenDensity(this);

		mTracker = initialParams.getDefaultTracker();

		fileCache = new FileCache();
		lastReadData = new LastReadData(this);

		sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);

		// Both extras are strings parsed as ints; a missing or non-numeric value makes parseInt
		// throw NumberFormatException and the activity does not start.
		BookID = Integer.parseInt(getIntent().getStringExtra("BookID"));
		TotalPage = Integer.parseInt(getIntent().getStringExtra("TotalPage"));

		// Two hits: a generic screen name first, then one carrying the book's name.
		mTracker.setScreenName("Page - Read Offline");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mTracker.setScreenName("Read Offline - " + getIntent().getStringExtra("BookName"));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animationListView = AnimationUtils.loadAnimation(this,
				R.anim.shrink_from_left);

		// Double mode is chosen here, before PageAdapter exists, because PageAdapter.getCount
		// reads it: landscape means spreads, TotalPage / 2 + 1 items.
		imageLoader = new ImageLoader(this);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			imageLoader.setDoubleMode(true);
		} else {
			imageLoader.setDoubleMode(false);
		}
		imageLoader.setTotalPage(TotalPage);
		bookMarkData = new BookMarkData(this);

		// Without a stored user_id there are no bookmarks: both arrays are empty.
		user_id = sharedPreferences.getString("user_id", null);
		if (user_id != null) {
			PageDEC = bookMarkData.SelectBOOKMARKDESC(
					Integer.parseInt(user_id), BookID);
			Page = bookMarkData.SelectBOOKMARK(Integer.parseInt(user_id),
					BookID);
		} else {
			PageDEC = new int[0];
			Page = new int[0];
		}

		// initialView looks up viewPager and the lists, so it must run before the adapters below
		// are attached.
		initialView();

		pageAdapter = new PageAdapter(BookID);
		viewPager.setAdapter(pageAdapter);


		// A user id of "0" is used when nobody is signed in. The third element of the record is
		// read as a 1-based page number.
		String[] Data = lastReadData.Select_LastRead(
				Integer.parseInt(sharedPreferences.getString("user_id", "0")),
				BookID);
		if (Data != null) {
			// Worked example: a saved page 7 opens landscape item 7 / 2 = 3, the spread of pages 6
			// and 7, or portrait item 6.
			focusPage = Integer.parseInt(Data[2]);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				viewPager.setCurrentItem(focusPage / 2);
			} else {
				viewPager.setCurrentItem(focusPage-1);
			}
		}

		// The thumbnail list adapter is created in every case; the bookmark list adapter only when
		// bookmarks exist.
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
		// Toggles the thumbnail list with a fade; opening or closing it also closes the bookmark
		// list, so at most one list shows.
		thumbImg.setOnClickListener(new OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				if (listView.getVisibility() == View.GONE) {
					listView.setAnimation(fade_in);
					listView.setVisibility(View.VISIBLE);

					// Each row holds two pages, so the current pager item is halved to pick the
					// row: item 6 selects row 3.
					listView.setSelection(viewPager.getCurrentItem() / 2);

				} else {

					listView.setAnimation(fade_out);
					listView.setVisibility(View.GONE);
				}

				if (listView2.getVisibility() == View.VISIBLE) {
					listView2.setAnimation(fade_out);
					listView2.setVisibility(View.GONE);
				}
			}
		});

		// Same toggle for the bookmark list, closing the thumbnail list.
		thumbBookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listView2.getVisibility() == View.GONE) {
					listView2.setAnimation(fade_in);
					listView2.setVisibility(View.VISIBLE);

					listView2.setSelection(viewPager.getCurrentItem() / 2);

				} else {

					listView2.setAnimation(fade_out);
					listView2.setVisibility(View.GONE);
				}

				if (listView.getVisibility() == View.VISIBLE) {
					listView.setAnimation(fade_out);
					listView.setVisibility(View.GONE);
				}
			}
		});

		// Reset first, because the static field may still hold the adapter of an earlier instance.
		bookmarkListAdapter = null;
		// Without a last-read page, the newest bookmark decides the opening page.
		if (PageDEC.length > 0) {
			// Portrait pager items are 0-based page indices, so the bookmark index is used as is.
			if (Data == null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				viewPager.setCurrentItem(PageDEC[0]);
			} else if (Data == null) {
				// Landscape: index 0 is the cover, item 0. With TotalPage 10, the last index 9
				// gives (9 + 1) / 2 = 5, the last spread. Otherwise an odd index is raised to even
				// before halving: index 5 gives 6 / 2 = 3, and index 4 gives 2.
				if (PageDEC[0] == 0) {
					viewPager.setCurrentItem(PageDEC[0]);
				} else if (PageDEC[0] == (TotalPage - 1)) {
					viewPager.setCurrentItem((PageDEC[0] + 1) / 2);
				} else {
					int evenPage;
					if (PageDEC[0] % 2 == 0) {
						evenPage = PageDEC[0];
					} else {
						evenPage = PageDEC[0] + 1;
					}
					viewPager.setCurrentItem(evenPage / 2);
				}
			}

			// With no bookmarks this line is skipped and the adapter stays null until the bookmark
			// button adds the first one.
			bookmarkListAdapter = new BookmarkListAdapter();
			listView2.setAdapter(bookmarkListAdapter);

		}

		// The share dialog is built once and reused; it is not cancelable, so only the cancel icon
		// or a send closes it.
		dialogShared = new Dialog(Read_Activity.this);
		dialogShared.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialogShared.setContentView(R.layout.dialog_shared);
		dialogShared.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogShared.setCancelable(false);

		TextView txtTitle = (TextView) dialogShared.findViewById(R.id.txtTitle);
		edtShared = (EditText) dialogShared.findViewById(R.id.edtSharedTEXT);
		btnShared = (Button) dialogShared.findViewById(R.id.btnShared);
		ImageView cancel_btn = (ImageView) dialogShared
				.findViewById(R.id.cancel_btn);

		// Fonts are loaded from assets by the paths FontHelper gives.
		Typeface FontNormal = Typeface.createFromAsset(getAssets(),
				FontHelper.Normal);
		Typeface FontBold = Typeface.createFromAsset(getAssets(),
				FontHelper.Bold);

		txtTitle.setTypeface(FontBold);
		edtShared.setTypeface(FontNormal);
		btnShared.setTypeface(FontBold);

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogShared.dismiss();
			}
		});

		// Twitter settings come from resources; the callback is passed when the request token is
		// fetched.
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);
		callbackUrl = getString(R.string.twitter_callback);
		oAuthVerifier = getString(R.string.twitter_oauth_verifier);
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	private void initialView() {
		// Applies the bold font to the action bar before its icons are switched on or off below.
		FontHelper.applyFont(this, findViewById(R.id.action_bar),
				FontHelper.Bold);

		Typeface FontBold = Typeface.createFromAsset(getAssets(),
				FontHelper.Bold);

		// Shows the thumbnail, bookmark and back icons and hides the other action-bar parts.
		actionBar = findViewById(R.id.action_bar);
		thumbImg = (ImageView) actionBar.findViewById(R.id.thumbImg);
		thumbImg.setVisibility(View.VISIBLE);
		thumbBookmark = (ImageView) actionBar.findViewById(R.id.thumbBookmark);
		thumbBookmark.setVisibility(View.VISIBLE);
		actionBar.findViewById(R.id.searchImg).setVisibility(View.GONE);
		actionBar.findViewById(R.id.lnlActiveDay).setVisibility(View.GONE);
		actionBar.findViewById(R.id.linProfile).setVisibility(View.GONE);
		actionBar.findViewById(R.id.drawer).setVisibility(View.GONE);
		ImageView imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);
		imvBack.setVisibility(View.VISIBLE);
		imvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		listView = (ListView) findViewById(R.id.listView);
		listView2 = (ListView) findViewById(R.id.listView2);
		seekBarPage = (SeekBar) findViewById(R.id.seekBar);
		seekBarLight = (SeekBar) findViewById(R.id.seekBar2);
		ctrlLn = (LinearLayout) findViewById(R.id.ctrlLn);
		lnSeekBarPage = (LinearLayout) findViewById(R.id.lnSeekBarPage);
		txtPage = (TextView) findViewById(R.id.txtPage);
		txtPage.setTypeface(FontBold);
		txtPupUpPage = (TextView) findViewById(R.id.txtPupUpPage);
		txtPupUpPage.setVisibility(View.GONE);
		txtPupUpPage.setTypeface(FontBold);

		// If the brightness setting cannot be read the value stays 0, so the slider starts at 0.
		float curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		// system brightness (0-255) mapped to a 0-100 progress value
		curBrightnessValue = (int) (curBrightnessValue / 2.55);
		// Example: a system value of 128 becomes 128 / 2.55 = 50 after the int cast.
		seekBarLight.setProgress((int) curBrightnessValue);
		seekBarLight
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					int progress;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progresValue, boolean fromUser) {
						progress = progresValue;

						// One is added, capped at 100, so the window brightness is never set to 0:
						// progress 0 gives 0.01, and 99 or 100 give 1.0.
						if (progress + 1 > 100) {
							progress = 100;
						} else {
							progress = progress + 1;
						}
						float Fprogress = progress / 100f;
						WindowManager.LayoutParams layoutParams = getWindow()
								.getAttributes();
						// Only this window's brightness changes; the system setting is left as it
						// was.
						layoutParams.screenBrightness = Fprogress;
						getWindow().setAttributes(layoutParams);
					}
				});

		// One step per pager item: portrait max TotalPage - 1, landscape max TotalPage / 2, which
		// equals pageAdapter.getCount() - 1. With 10 pages that is 9 or 5.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			seekBarPage.setMax(TotalPage - 1);
		} else {
			seekBarPage.setMax(TotalPage / 2);
		}

		// Starting label; onPageSelected replaces it.
		txtPage.setText("1/" + String.valueOf(TotalPage));
		seekBarPage
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					// The last progress is kept so the pager jumps once, on release, and not at
					// every step of the drag.
					int progress;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						viewPager.setCurrentItem(progress);
						txtPupUpPage.setAnimation(fade_out);
						txtPupUpPage.setVisibility(View.GONE);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

						txtPupUpPage.setAnimation(fade_in);
						txtPupUpPage.setVisibility(View.VISIBLE);

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progresValue, boolean fromUser) {
						progress = progresValue;
						// onProgressChanged also runs when onPageSelected calls setProgress,
						// because fromUser is not checked, so the last-read page is saved both
						// when dragging and when paging.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							txtPupUpPage.setText(String.valueOf(progresValue+1) + "/"
									+ String.valueOf(seekBarPage.getMax()+1));

							// The last-read record stores a 1-based page number, for a signed-in
							// user only.
							if (user_id != null)
								lastReadData.add(Integer.parseInt(user_id), BookID,
										progresValue+1);
						} else {

							// Landscape progress is a spread index. With TotalPage 10: progress 0
							// is page 1, progress 5 (the max) is page 10, and progress 3 is page
							// 6, the left page of that spread.
							if (progresValue == 0) {
								txtPupUpPage.setText(String.valueOf(1) + "/"
										+ String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, progress+1);

							} else if (progresValue == seekBarPage.getMax()) {
								txtPupUpPage.setText(String.valueOf(TotalPage)
										+ "/" + String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, TotalPage);

							} else {

								txtPupUpPage.setText(String
										.valueOf(progresValue * 2)
										+ "/"
										+ String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, progresValue * 2);

							}
						}
					}
				});
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(final int position) {
						// Keeps the seek bar on the same item; this also triggers its
						// onProgressChanged.
						seekBarPage.setProgress(position);
						// Scrolling is posted to the list's queue, so it runs on the UI thread
						// after the current callback finishes.
						listView.post(new Runnable() {

							@Override
							public void run() {
								if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									// Portrait: a page index is turned into a row, e.g. position 5
									// gives row 3, which shows indices 5 and 6. A row past the
									// adapter's count is not scrolled to.
									int Select = (position / 2) + 1;
									if (position == 0) {
										listView.smoothScrollToPosition(position);
									} else if (position == (TotalPage)) {
										listView.smoothScrollToPosition(listAdapter.getCount()-2);
									} else {
										if (Select < listAdapter.getCount())
											listView.smoothScrollToPosition(Select);
									}
								} else {
									// Landscape: row r shows the same pages as spread r, so the
									// position is used directly.
									listView.smoothScrollToPosition(position);
								}
							}
						});
						// Portrait label: 1-based page over page count, e.g. item 0 of 10 reads
						// "1/10".
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							txtPage.setText(String.valueOf(seekBarPage.getProgress() +1 ) + "/"
									+ String.valueOf(seekBarPage.getMax() +1));

							if (user_id != null)
								lastReadData.add(Integer.parseInt(user_id), BookID,
										seekBarPage.getProgress()+1);
						} else {
							Log.d("onPageSelected 2", "" +  String.valueOf(position * 2));
							// Landscape label uses the same mapping as the seek bar: position 0
							// reads page 1, the last item reads TotalPage, and position 3 reads
							// page 6.
							if (position == 0) {

								txtPage.setText("1/" + String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, 1);

							} else if (position == (pageAdapter.getCount()-1)) {
								
								txtPage.setText(String.valueOf(TotalPage) + "/"
										+String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, TotalPage);

							} else {
								

								txtPage.setText(String.valueOf(position * 2)
										+ "/" + String.valueOf(TotalPage));

								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, position * 2);

							}
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		btnCover = (Button) findViewById(R.id.img1);
		btnCover.setTypeface(FontBold);
		btnCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Item 0 is the cover in both modes.
				viewPager.setCurrentItem(0);
			}
		});

		btnBookMark = (Button) findViewById(R.id.img2);
		btnBookMark.setTypeface(FontBold);
		btnBookMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Bookmarks are stored per user, so the button does nothing when nobody is signed
				// in.
				if (user_id != null) {
					int pagePosition;

					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait stores the item as a 0-based page index. In landscape a spread
						// k is stored as its left page index 2k - 1, e.g. spread 3 stores 5 and
						// the toast reads "page 6".
						pagePosition = viewPager.getCurrentItem();
					} else {
						if (viewPager.getCurrentItem() == 0) {
							pagePosition = 0;
						} else if (viewPager.getCurrentItem() == pageAdapter.getCount()) {
							pagePosition = pageAdapter.getCount() - 1;
						} else {
							pagePosition = viewPager.getCurrentItem() * 2 - 1;
						}
					}

					// After the insert both arrays are queried again, then the thumbnail list is
					// refreshed so its bookmark flags redraw.
					bookMarkData.add(Integer.parseInt(user_id), BookID,
							pagePosition);
					(new ToastDialogCustom(Read_Activity.this))
							.ToastDialog("Bookmark page " + String.valueOf(pagePosition + 1));

					PageDEC = bookMarkData.SelectBOOKMARKDESC(
							Integer.parseInt(user_id), BookID);
					Page = bookMarkData.SelectBOOKMARK(
							Integer.parseInt(user_id), BookID);

					listAdapter.notifyDataSetChanged();
					// The first bookmark creates and attaches the bookmark adapter, which onCreate
					// left null when there were none.
					if (bookmarkListAdapter != null) {
						bookmarkListAdapter.notifyDataSetChanged();
					} else {
						if (Page.length != 0) {
							bookmarkListAdapter = new BookmarkListAdapter();
							listView2.setAdapter(bookmarkListAdapter);
						}
					}
				}
			}
		});

		btnNormal = (Button) findViewById(R.id.img3);
		btnSepia = (Button) findViewById(R.id.img4);
		btnNight = (Button) findViewById(R.id.img5);

		btnNormal.setTypeface(FontBold);
		btnSepia.setTypeface(FontBold);
		btnNight.setTypeface(FontBold);

		// Restores the last mode: only the button of the current mode is shown, and each of the
		// three opens the same popup. A value outside the three ids leaves the buttons as the
		// layout sets them.
		int lastMode = initialParams.getReadMode();
		if (lastMode == ID_NORMAL) {
			btnNormal.setVisibility(View.VISIBLE);
			btnSepia.setVisibility(View.GONE);
			btnNight.setVisibility(View.GONE);
		} else if (lastMode == ID_SEPIA) {
			btnNormal.setVisibility(View.GONE);
			btnSepia.setVisibility(View.VISIBLE);
			btnNight.setVisibility(View.GONE);
		} else if (lastMode == ID_NIGHT) {
			btnNormal.setVisibility(View.GONE);
			btnSepia.setVisibility(View.GONE);
			btnNight.setVisibility(View.VISIBLE);
		}

		ActionItem normalItem = new ActionItem(ID_NORMAL, "Normal",
				getResources().getDrawable(R.drawable.read_normal));
		ActionItem sepiaItem = new ActionItem(ID_SEPIA, "Sepia",
				getResources().getDrawable(R.drawable.read_sepia));
		ActionItem nightItem = new ActionItem(ID_NIGHT, "Night",
				getResources().getDrawable(R.drawable.read_night));

		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(normalItem);
		mQuickAction.addActionItem(sepiaItem);
		mQuickAction.addActionItem(nightItem);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// Each choice shows its button, stores the mode and calls
						// notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
						// every page is rebuilt and loaded again through imageLoader.
						if (actionId == ID_NORMAL) {
							btnNormal.setVisibility(View.VISIBLE);
							btnSepia.setVisibility(View.GONE);
							btnNight.setVisibility(View.GONE);
							initialParams.setReadMode(ID_NORMAL);
							currentPage = viewPager.getCurrentItem();
							pageAdapter.notifyDataSetChanged();

						} else if (actionId == ID_SEPIA) {
							btnNormal.setVisibility(View.GONE);
							btnSepia.setVisibility(View.VISIBLE);
							btnNight.setVisibility(View.GONE);
							initialParams.setReadMode(ID_SEPIA);
							currentPage = viewPager.getCurrentItem();
							pageAdapter.notifyDataSetChanged();
						} else if (actionId == ID_NIGHT) {
							btnNormal.setVisibility(View.GONE);
							btnSepia.setVisibility(View.GONE);
							btnNight.setVisibility(View.VISIBLE);
							initialParams.setReadMode(ID_NIGHT);
							currentPage = viewPager.getCurrentItem();
							pageAdapter.notifyDataSetChanged();
						}
					}
				});

		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		btnNormal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Horizontal centre of the button in its parent's coordinates, e.g. left 100 and
				// right 180 give 140; the popup is shown there.
				int cenPos = (btnNormal.getRight() - btnNormal.getLeft()) / 2
						+ btnNormal.getLeft();
				mQuickAction.show(v, cenPos);
			}
		});

		btnSepia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cenPos = (btnSepia.getRight() - btnSepia.getLeft()) / 2
						+ btnSepia.getLeft();
				mQuickAction.show(v, cenPos);
			}
		});

		btnNight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cenPos = (btnNight.getRight() - btnNight.getLeft()) / 2
						+ btnNight.getLeft();
				mQuickAction.show(v, cenPos);
			}
		});
		// Built for the current orientation; onConfigurationChanged builds it again when the
		// screen turns.
		share_all = (ImageView) findViewById(R.id.share_all);
		CreateSharePopUp(getResources().getConfiguration().orientation);
	}

	/**
	 * Builds the share menu for one orientation and dismisses the other orientation's menu, so
	 * only one is ever showing.
	 */
	private void CreateSharePopUp(int screen) {
		// Three items share one set of ids between the two popup types; the same share methods run
		// from either.
		ActionItem sharedLnItem = new ActionItem(ID_Shared_Ln, getResources()
				.getDrawable(R.drawable.icon_social_line));
		ActionItem sharedTwItem = new ActionItem(ID_Shared_Tw, getResources()
				.getDrawable(R.drawable.icon_social_tw));
		ActionItem sharedOtItem = new ActionItem(ID_Shared_Ot, getResources()
				.getDrawable(R.drawable.icon_social_ot));

		// Landscape: the portrait popup is dismissed before the landscape one is built, and
		// share_all gets a new click listener.
		if (screen == Configuration.ORIENTATION_LANDSCAPE) {
			if (shareQuickAction != null) {
				shareQuickAction.dismiss();
			}
			landscape_ShareQuickAction = new Landscape_ShareQuickAction(this);
			landscape_ShareQuickAction.addActionItem(sharedLnItem);
			landscape_ShareQuickAction.addActionItem(sharedTwItem);
			landscape_ShareQuickAction.addActionItem(sharedOtItem);

			landscape_ShareQuickAction
					.setOnActionItemClickListener(new Landscape_ShareQuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(Landscape_ShareQuickAction source,
								int pos, int actionId) {
							if (actionId == ID_Shared_Ln) {
								Log.d("Share", "Line");
								sharedLINE();
							} else if (actionId == ID_Shared_Tw) {
								Log.d("Share", "Twitter");
								sharedTW();
							} else if (actionId == ID_Shared_Fb) {
								Log.d("Share", "Facebook");
							} else if (actionId == ID_Shared_Ot) {
								Log.e("Share", "Other");
								sharedOTHER();
							}
						}
					});

			

			// The popup is placed using the button's left edge in parent coordinates and its top
			// in screen coordinates.
			share_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int posLeft = share_all.getLeft();
					int[] locations = getViewLocations(share_all);
					int posTopCen = locations[1];
					landscape_ShareQuickAction.show(v,posTopCen,posLeft);
				}
			});

		} else {
			// Portrait: the mirror of the landscape branch, using the portrait popup type.
			if (landscape_ShareQuickAction != null) {
				landscape_ShareQuickAction.dismiss();
			}
			shareQuickAction = new ShareQuickAction(this);
			shareQuickAction.addActionItem(sharedLnItem);
			shareQuickAction.addActionItem(sharedTwItem);
			shareQuickAction.addActionItem(sharedOtItem);

			shareQuickAction
					.setOnActionItemClickListener(new ShareQuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(ShareQuickAction source, int pos,
								int actionId) {
							if (actionId == ID_Shared_Ln) {
								Log.d("Share", "Line");
								sharedLINE();
							} else if (actionId == ID_Shared_Tw) {
								Log.d("Share", "Twitter");
								sharedTW();
							} else if (actionId == ID_Shared_Fb) {
								Log.d("Share", "Facebook");
							} else if (actionId == ID_Shared_Ot) {
								Log.e("Share", "Other");

								sharedOTHER();
							}
						}
					});

			share_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int posLeft = share_all.getLeft();
					int[] locations = getViewLocations(share_all);
					int posTopCen = locations[1];
					shareQuickAction.show(v,posTopCen,posLeft);

				}
			});

		}

	}

	/**
	 * Returns the view's x and y on screen, in that order.
	 */
	private int[] getViewLocations(View v) {
		int[] loc_int = new int[2];
		v.getLocationOnScreen(loc_int);
		return loc_int;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity handles the rotation itself here: it rebuilds the share popup, switches the
		// loader's mode and remaps the position between page indices and spreads.
		if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
			CreateSharePopUp(newConfig.ORIENTATION_LANDSCAPE);

			// Double mode is set before setAdapter so getCount returns the new count;
			// removeAllViews drops the old page views first.
			imageLoader.setDoubleMode(true);
			viewPager.removeAllViews();
			viewPager.setAdapter(pageAdapter);
			// The progress still holds a portrait page index, and the old max is read before
			// setMax replaces it.
			int SeekProgress = seekBarPage.getProgress();
			Log.e("Orientation", "Landscape " + SeekProgress);
			int SeekMax = seekBarPage.getMax();
			// The new range is set before setProgress, so the new value is checked against the
			// landscape range.
			seekBarPage.setMax(pageAdapter.getCount()-1);

			if (SeekProgress == 0) {
				seekBarPage.setProgress(SeekProgress);
				viewPager.setCurrentItem(SeekProgress);
			} else if (SeekProgress == SeekMax) {
				// Last page: with TotalPage 10 the old max is 9, and 9 / 2 + 1 = 5, the last
				// spread.
				seekBarPage.setProgress((SeekProgress / 2) + 1);
				viewPager.setCurrentItem((SeekProgress / 2)+1);
			} else {
				
				// An even index is lowered to odd, then halved plus one: index 5 or 6 (pages 6 and
				// 7) both give spread 3, and index 1 or 2 give spread 1.
				if(SeekProgress%2 == 0){
					SeekProgress -= 1;
				}
				seekBarPage.setProgress((SeekProgress / 2)+1);
				viewPager.setCurrentItem((SeekProgress / 2)+1);
			}

		} else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
			Log.e("Orientation", "Portrait");
			CreateSharePopUp(newConfig.ORIENTATION_PORTRAIT);

			// Portrait: the same rebuild, then a spread is turned back into a page index.
			imageLoader.setDoubleMode(false);
			viewPager.removeAllViews();
			viewPager.setAdapter(pageAdapter);
			int SeekProgress = seekBarPage.getProgress();
			int SeekMax = seekBarPage.getMax();

			// Set before moving the pager, so the seek bar already covers TotalPage items.
			seekBarPage.setMax(pageAdapter.getCount()-1);

			if (SeekProgress == 0) {
				seekBarPage.setProgress(SeekProgress);
				viewPager.setCurrentItem(SeekProgress);
			} else if (SeekProgress == SeekMax) {
				// Last spread: with TotalPage 10 the old max is 5, and 5 * 2 - 1 = 9, the last
				// page index.
				seekBarPage.setProgress((SeekProgress * 2)-1);
				viewPager.setCurrentItem((SeekProgress * 2)-1);
			} else {
				// Spread 3 opens index 5 (page 6). Here the seek bar is not set directly;
				// onPageSelected moves it when the item changes.
				viewPager.setCurrentItem((SeekProgress * 2)-1);
			}

			

		}

	}

	/**
	 * Saves the visible page, or both pages of a landscape spread, as a full-quality JPEG with the
	 * watermark centred on it, and returns the file. Returns null if anything in the write step
	 * throws, or when a page file cannot be read.
	 */
	private File getFileCapture() {

		Bitmap resBitmap = null;
		// Landscape; page numbers passed to fileCache here are 1-based.
		if (!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
			// The cover and, for an even page count, the last spread show a single page.
			if (viewPager.getCurrentItem() == 0
					|| (TotalPage % 2 == 0 && viewPager.getCurrentItem() == (pageAdapter.getCount() - 1))) {
				resBitmap = Utils
						.decodeBitmap(fileCache.MakeFile(this, BookID, viewPager.getCurrentItem() == 0 ? 1 : TotalPage));
			} else {
				// two-page spread: draw both pages side by side
				Bitmap resBitmap1 = Utils.decodeBitmap(fileCache.MakeFile(this,
						BookID, viewPager.getCurrentItem() * 2));
				Bitmap resBitmap2 = Utils.decodeBitmap(fileCache.MakeFile(this,
						BookID, (viewPager.getCurrentItem() * 2) + 1));
				// Either page of the spread missing or unreadable means no capture.
				if (resBitmap1 == null || resBitmap2 == null) {
					return null;
				}

				// The two pages sit side by side: the width is the sum of both, the height is the
				// first page's. E.g. TotalPage 9, spread 4 joins pages 8 and 9, while TotalPage
				// 10, spread 5 takes page 10 alone.
				resBitmap = Bitmap.createBitmap(resBitmap1.getWidth()
						+ resBitmap2.getWidth(), resBitmap1.getHeight(),
						resBitmap1.getConfig());
				Canvas canvas = new Canvas(resBitmap);
				canvas.drawBitmap(resBitmap1, new Matrix(), null);
				canvas.drawBitmap(resBitmap2, resBitmap1.getWidth(), 0, null);
			}
		} else {
			// Portrait: item k is page k + 1.
			resBitmap = Utils.decodeBitmap(fileCache.MakeFile(this, BookID, viewPager.getCurrentItem()+1));
		}
		if (resBitmap == null) {
			return null;
		}

		// The watermark is drawn centred: on a 1200 by 900 page a 400 by 100 mark sits at (400,
		// 400).
		Bitmap watermark = BitmapFactory.decodeResource(getResources(),
				R.drawable.water_mark);
		Bitmap bmOverlay = Bitmap.createBitmap(resBitmap.getWidth(),
				resBitmap.getHeight(), resBitmap.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(resBitmap, new Matrix(), null);
		canvas.drawBitmap(watermark, ((canvas.getWidth() / 2) - watermark
				.getWidth() / 2), ((canvas.getHeight() / 2) - watermark
				.getHeight() / 2), null);

		File file = null;
		try {
			// Pictures and then mBookStore under it are created one level at a time with mkdir.
			File dir = new File(Environment.getExternalStorageDirectory(),
					"/Pictures");
			if (!dir.exists()) {
				dir.mkdir();
			}
			File dir1 = new File(dir.getPath(), "/mBookStore");

			if (!dir1.exists()) {
				dir1.mkdir();
			}

			// The name is the local time to the second, e.g. a capture at 14:05:09 gets a name
			// ending in 140509.jpg.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");

			String currentTimeStamp = dateFormat.format(new Date());

			file = new File(dir1, "/" + currentTimeStamp + ".jpg");
			FileOutputStream fOut = new FileOutputStream(file);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// Compressed at quality 100 into memory, then written to the file in one call.
			bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100,
					byteArrayOutputStream);
			fOut.write(byteArrayOutputStream.toByteArray());
			// The media scanner broadcast makes the new image visible to gallery apps.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	private void sharedLINE() {
		Log.d("Share", "Line");

		// If the chat app is installed, the send intent is aimed at its chat picker by explicit
		// class name. A null capture returns before anything is started.
		if (Utils.checkLineInstalled(this)) {
			Intent intent = new Intent(Intent.ACTION_SEND);

			intent.setClassName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivity");
			intent.setType("image/jpeg");
			File file = getFileCapture();
			if (file == null) {
				return;
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(intent);

		} else {
			new ToastDialogCustom(this).ToastDialog("LINE NOT INSTALL");
		}
	}

	private void sharedTW() {
		// Recorded so onActivityResult treats the returned result as Twitter sign-in.
		clickIcon = ID_Shared_Tw;

		SharedPreferences shared = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		TOKEN = shared.getString("TW_TOKEN", "");
		TOKENSECRET = shared.getString("TW_TOKENSECRET", "");
		// Empty stored token or secret means the user has not signed in: start OAuth in the
		// background. Otherwise go straight to the compose dialog.
		if (TOKEN.equals("") || TOKENSECRET.equals("")) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();

			executorServiceShared.submit(new Runnable() {
				public void run() {
					// Only the consumer key and secret are set, enough to request a request token.
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(consumerKey);
					builder.setOAuthConsumerSecret(consumerSecret);
					twitter4j.conf.Configuration configuration = builder
							.build();

					TwitterFactory factory = new TwitterFactory(configuration);
					// Stored in the static fields that onActivityResult reads to finish the
					// exchange.
					twitter = factory.getInstance();

					try {
						requestToken = twitter.getOAuthRequestToken(callbackUrl);
						Intent webViewIntent = new Intent(Read_Activity.this,
								WebViewActivity.class);
						// The sign-in page opens in WebViewActivity, and its result comes back
						// with WEBVIEW_REQUEST_CODE.
						webViewIntent.putExtra(WebViewActivity.EXTRA_URL,
								requestToken.getAuthenticationURL());
						startActivityForResult(webViewIntent, WEBVIEW_REQUEST_CODE);
					} catch (final TwitterException te) {
						te.printStackTrace();
					}

					// Posted to the main thread and run whether or not the request token call
					// threw.
					handler.post(new Runnable() {
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			});
		} else {
			// The send button's listener is replaced each time, so one tap sends one status.
			btnShared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog = new ProgressDialog(Read_Activity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();

					executorServiceShared.submit(new Runnable() {
						public void run() {
							try {
								// Token and secret are read again at send time, inside the job.
								SharedPreferences sharedPreferences = getSharedPreferences(
										MainKEY, Context.MODE_PRIVATE);
								String TOKEN = sharedPreferences.getString(
										"TW_TOKEN", "");
								String TOKENSECRET = sharedPreferences
										.getString("TW_TOKENSECRET", "");

								ConfigurationBuilder cb = new ConfigurationBuilder();
								cb.setDebugEnabled(true)
										.setOAuthConsumerKey(
												getString(R.string.twitter_consumer_key))
										.setOAuthConsumerSecret(
												getString(R.string.twitter_consumer_secret))
										.setOAuthAccessToken(TOKEN)
										.setOAuthAccessTokenSecret(TOKENSECRET);
								TwitterFactory factory = new TwitterFactory(
										cb.build());
								Twitter twitter = factory.getInstance();

								try {
									// The status text comes from the dialog's field, and the
									// current page capture is attached as media.
									StatusUpdate status = new StatusUpdate(edtShared
											.getText().toString());
									status.media(getFileCapture());
									twitter.updateStatus(status);

								} catch (TwitterException e) {
									Log.e("TwitterException", e.toString());
								}

								// The progress dialog is cancelled on the main thread after
								// success, after a logged TwitterException, and after any other
								// exception.
								handler.post(new Runnable() {
									public void run() {
										progressDialog.cancel();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									public void run() {
										progressDialog.cancel();
									}
								});
							}
						}
					});
					// The dialog closes as soon as the job is queued; the upload goes on in the
					// background.
					dialogShared.dismiss();
				}
			});
			dialogShared.show();
		}
	}

	private void sharedOTHER() {
		// Lets the user pick any app that accepts a JPEG; a null capture ends the call before the
		// chooser opens.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		File file = getFileCapture();
		if (file == null) {
			return;
		}
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(sendIntent, "Sent"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is picked by clickIcon, the last share action started, and not by
		// requestCode.
		if (clickIcon == ID_Shared_Ln) {
			

		} else if (clickIcon == ID_Shared_Tw) {
			// A cancelled sign-in leaves no token, so the next share starts OAuth again.
			if(resultCode == RESULT_OK) {
				// The verifier is read from the extra whose key is the oAuthVerifier resource
				// string.
				final String verifier = data.getExtras().getString(oAuthVerifier);

				// The exchange runs on the application's executor, using the static twitter and
				// requestToken set in sharedTW.
				initialParams.getExecutorService().submit(new Runnable() {
					public void run() {
						try {
							AccessToken accessToken = twitter.getOAuthAccessToken(
									requestToken, verifier);								
							
							SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MainKEY, Activity.MODE_PRIVATE);
							SharedPreferences.Editor e = sharedPreferences.edit();
							e.putString("TW_TOKEN", accessToken.getToken());
							e.putString("TW_TOKENSECRET", accessToken.getTokenSecret());
							// commit writes synchronously, which is done here on the background
							// thread; sharedTW reads these two keys to decide whether sign-in is
							// needed.
							e.commit();

							// Back on the main thread the send button is wired as in sharedTW's
							// signed-in branch and the dialog is shown, so the user can write a
							// status straight after signing in.
							handler.post(new Runnable() {
								public void run() {

									btnShared.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											progressDialog = new ProgressDialog(Read_Activity.this);
											progressDialog.setCancelable(false);
											progressDialog.show();

											executorServiceShared.submit(new Runnable() {
												public void run() {
													try {
														SharedPreferences sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
														String TOKEN = sharedPreferences.getString("TW_TOKEN", "");
														String TOKENSECRET = sharedPreferences.getString("TW_TOKENSECRET", "");

														ConfigurationBuilder cb = new ConfigurationBuilder();
														cb.setDebugEnabled(true)
														.setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
														.setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
														.setOAuthAccessToken(TOKEN)
														.setOAuthAccessTokenSecret(TOKENSECRET);
														TwitterFactory factory = new TwitterFactory(cb.build());
														Twitter twitter = factory.getInstance();

														try {
															StatusUpdate status = new StatusUpdate(edtShared.getText().toString());
															status.media(getFileCapture());
															twitter.updateStatus(status);

														} catch (TwitterException e) {
															Log.e("TwitterException", e.toString());
														}

														handler.post(new Runnable() {
															public void run() {
																progressDialog.cancel();
															}
														});
													} catch (Exception e) {
														e.printStackTrace();
														handler.post(new Runnable() {
															public void run() {
																progressDialog.cancel();
															}
														});
													}
												}
											});
											dialogShared.dismiss();
										}
									});
									dialogShared.show();
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		// Passed on to the superclass in every case.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Thumbnail rows of two pages, laid out like the landscape spreads: row 0 is the cover and row
	 * r holds pages 2r and 2r + 1. The count is TotalPage / 2 + 1, e.g. 6 rows for 10 pages and 5
	 * for 9.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (TotalPage / 2) + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 0-based page indices of the row's two pages; the loader is given index + 1. Row 0
			// gives -1 and 0, so only its right slot is used.
			final int leftPosition = (position * 2) - 1;
			final int rightPosition = (position * 2);
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder viewHolder;
			// Rows are reused through the holder kept in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.booktumb, null);
				viewHolder = new ViewHolder();

				viewHolder.bookThumb1 = (ImageView) convertView
						.findViewById(R.id.bookThumb1);
				viewHolder.bookThumb2 = (ImageView) convertView
						.findViewById(R.id.bookThumb2);
				viewHolder.bookmark1 = (ImageView) convertView
						.findViewById(R.id.bookmark1);
				viewHolder.bookmark2 = (ImageView) convertView
						.findViewById(R.id.bookmark2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			// The first pre-draw records the thumbnail size, then the same pass loads the images.
			viewHolder.bookThumb1.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed on its first call, so each listener runs once; a new one is
                            // added on every getView.
                            viewHolder.bookThumb1.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(Width == 0) {
                                Height = viewHolder.bookThumb1.getMeasuredHeight();
                                Width  = viewHolder.bookThumb1.getMeasuredWidth();
                            }

								// The cover row hides the left slot with INVISIBLE, which keeps
								// its space, and shows page 1 on the right; both slots are loaded
								// with page 1.
								if (position == 0) {
									viewHolder.bookThumb1.setVisibility(View.INVISIBLE);
									viewHolder.bookmark1.setVisibility(View.GONE);
									viewHolder.bookThumb2.setVisibility(View.VISIBLE);
									viewHolder.bookmark2.setVisibility(View.GONE);

									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb1, BookID,
											rightPosition+1, true, Height,
											Width, false);
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb2, BookID,
											rightPosition+1, true, Height,
											Width, false);

									
									// Flags are set by scanning the bookmark indices for the row's
									// page index.
									for(int i = 0; i<Page.length;i++){
										if(Page[i]==rightPosition){
											viewHolder.bookmark2.setVisibility(View.VISIBLE);
										}
									}
								
								
								} else if ((TotalPage % 2 == 0)
										&& ((TotalPage / 2) == position)) {
	
									viewHolder.bookThumb1.setVisibility(View.VISIBLE);
									viewHolder.bookmark1.setVisibility(View.GONE);
									viewHolder.bookThumb2.setVisibility(View.INVISIBLE);
									viewHolder.bookmark2.setVisibility(View.GONE);
	
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb1, BookID,
											leftPosition+1, true, Height, Width,
											false);
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb2, BookID,
											leftPosition+1, true, Height, Width,
											false);
	
									for(int i = 0; i<Page.length;i++){
										if(Page[i]==leftPosition){
											viewHolder.bookmark1.setVisibility(View.VISIBLE);
										}
									}
	
								} else {
	
									// A full row, e.g. row 2 shows indices 3 and 4, pages 4 and 5.
									viewHolder.bookThumb1.setVisibility(View.VISIBLE);
									viewHolder.bookmark1.setVisibility(View.GONE);
									viewHolder.bookThumb2.setVisibility(View.VISIBLE);
									viewHolder.bookmark2.setVisibility(View.GONE);
	
								
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb1, BookID,
											leftPosition+1, true, Height, Width,
											false);
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb2, BookID,
											rightPosition+1, true, Height, Width,
											false);
	
									for(int i = 0; i<Page.length;i++){
										if(Page[i]==leftPosition){
											viewHolder.bookmark1.setVisibility(View.VISIBLE);
										}else if(Page[i]==rightPosition){
											viewHolder.bookmark2.setVisibility(View.VISIBLE);
										}
									}
	
								}
                            return true;
                        }
                    });	 
		
			// Portrait jumps to the page index of the tapped slot; landscape jumps to the spread
			// with the same number as the row.
			viewHolder.bookThumb1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						viewPager.setCurrentItem(leftPosition);
					} else {
						viewPager.setCurrentItem(position);
					}		
				} 
			});

			viewHolder.bookThumb2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						viewPager.setCurrentItem(rightPosition);
					} else {
						viewPager.setCurrentItem(position);
					}
				}

			});

			return convertView;
		}

		private class ViewHolder {
			ImageView bookThumb1, bookThumb2, bookmark1, bookmark2;
		}
	}

	/**
	 * Bookmark rows hold two bookmarks each, in the order of Page.
	 */
	private class BookmarkListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Half the number of bookmarks, rounded up: 5 bookmarks give 3 rows.
			if (Page.length == 0) {
				return 0;
			} else {
				if (Page.length % 2 == 0) {
					return Page.length / 2;
				} else {
					return (Page.length / 2) + 1;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row r shows Page[2r] and Page[2r + 1].
			final int leftPosition = position * 2;
			final int rightPosition = (position * 2) + 1;
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.booktumb, null);
				viewHolder = new ViewHolder();

				viewHolder.bookThumb1 = (ImageView) convertView
						.findViewById(R.id.bookThumb1);
				viewHolder.bookThumb2 = (ImageView) convertView
						.findViewById(R.id.bookThumb2);
				viewHolder.bookmark1 = (ImageView) convertView
						.findViewById(R.id.bookmark1);
				viewHolder.bookmark2 = (ImageView) convertView
						.findViewById(R.id.bookmark2);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.bookThumb1.getViewTreeObserver().addOnPreDrawListener(
		            new ViewTreeObserver.OnPreDrawListener() {
		                @Override
		                public boolean onPreDraw() {
		                    viewHolder.bookThumb1.getViewTreeObserver().removeOnPreDrawListener(this);
		                    if(Width == 0) {
		                        Height = viewHolder.bookThumb1.getMeasuredHeight();
		                        Width  = viewHolder.bookThumb1.getMeasuredWidth();
		                    }
								// With an odd count the last row has only one bookmark, e.g. with
								// 5 bookmarks row 2 uses Page[4] and hides the right slot.
								if (leftPosition == (Page.length - 1)) {
									viewHolder.bookThumb1.setVisibility(View.VISIBLE);
									viewHolder.bookmark1.setVisibility(View.GONE);
									viewHolder.bookThumb2.setVisibility(View.INVISIBLE);
									viewHolder.bookmark2.setVisibility(View.GONE);

									// Bookmark values are 0-based page indices, so 1 is added for
									// the loader.
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb1, BookID,
											(Page[leftPosition]+1), true, Height,
											Width, false);
									imageLoader.DisplayContentOffline(
											viewHolder.bookThumb2, BookID,
											(Page[leftPosition]+1), true, Height,
											Width, false);
								} else {

									viewHolder.bookThumb1.setVisibility(View.VISIBLE);
									viewHolder.bookmark1.setVisibility(View.GONE);
									viewHolder.bookThumb2.setVisibility(View.VISIBLE);
									viewHolder.bookmark2.setVisibility(View.GONE);

									imageLoader
											.DisplayContentOffline(
													viewHolder.bookThumb1,
													BookID,
													(Page[leftPosition]+1),
													true, Height, Width,
													false);
									imageLoader
											.DisplayContentOffline(
													viewHolder.bookThumb2,
													BookID,
													(Page[rightPosition]+1),
													true, Height, Width,
													false);
								}
		                    return true;
		                }
		            });	 


			viewHolder.bookThumb1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait pager items equal page indices, so the stored bookmark is used
						// as is.
						viewPager.setCurrentItem(Page[leftPosition]);
					} else {
						// Landscape page to spread: an even index is lowered to odd, then / 2 + 1 (5 and 6 open spread 3).
						if(Page[leftPosition] == 0){
							viewPager.setCurrentItem(0);
						}else if(Page[leftPosition] == (TotalPage-1)){
							viewPager.setCurrentItem(pageAdapter.getCount() - 1);
						}else{
							viewPager.setCurrentItem((Page[leftPosition] % 2 == 0 ? Page[leftPosition] - 1 : Page[leftPosition]) / 2 + 1);
						}
					}
				}
			});

			viewHolder.bookThumb2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						viewPager.setCurrentItem(Page[rightPosition]);
					} else {
						// Same mapping as the left slot: index 0 opens the cover, the last index
						// opens the last spread, and other indices go to their spread.
						if(Page[rightPosition] == 0){
							viewPager.setCurrentItem(0);
						}else if(Page[rightPosition] == (TotalPage-1)){
							viewPager.setCurrentItem(pageAdapter.getCount() - 1);
						}else{
							viewPager.setCurrentItem((Page[rightPosition] % 2 == 0 ? Page[rightPosition] - 1 : Page[rightPosition]) / 2 + 1);
						}
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView bookThumb1, bookThumb2, bookmark1, bookmark2;
		}

	}

	/**
	 * Each open list is sized to its widest row and given zero weight so it keeps that width.
	 */
	public static void setWidthListView(Context context) {
		if (listView.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getWidestView(context, listAdapter),
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 0.0f;
			listView.setLayoutParams(layoutParams);
		}
		if (listView2.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					getWidestView(context, bookmarkListAdapter),
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.weight = 0.0f;
			listView2.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Measures every row's natural width with unspecified specs and returns the largest. One row
	 * view is reused across calls, and a throwaway FrameLayout serves as the parent. A null
	 * adapter gives 0.
	 */
	public static int getWidestView(Context context, ListAdapter adapter) {
		int maxWidth = 0;
		if (adapter == null) {
			return maxWidth;
		} else {
			View view = null;
			FrameLayout fakeParent = new FrameLayout(context);
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				view = adapter.getView(i, view, fakeParent);
				view.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				int width = view.getMeasuredWidth();
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
			return maxWidth;
		}
	}

	/**
	 * Same measurement for the bookmark adapter, which is null while there are no bookmarks.
	 */
	public static int getWidestView(Context context, BookmarkListAdapter adapter) {
		int maxWidth = 0;
		if (adapter == null) {
			return maxWidth;
		} else {
			View view = null;
			FrameLayout fakeParent = new FrameLayout(context);
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				view = adapter.getView(i, view, fakeParent);
				view.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				int width = view.getMeasuredWidth();
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
			return maxWidth;
		}
	}

	/**
	 * Pager adapter: one zoomable view per item, filled through imageLoader.
	 */
	public class PageAdapter extends PagerAdapter {
		boolean click = false;
		int bookID;

		public PageAdapter(int bookID) {
			this.bookID = bookID;
		}

		@Override
		public int getCount() {
			// Follows the loader's mode: 10 pages give 6 spreads or 10 single pages, and 9 pages
			// give 5 spreads.
			if(imageLoader.getDoubleMode()){
				return TotalPage / 2 +1; 
			}else{
				return TotalPage;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which the
			// read-mode change depends on.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			final Context context = container.getContext();
			final PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			
			
			// Page number for the loader: item 0 is page 1. In double mode item k is page 2k, e.g.
			// item 3 is page 6; in single mode item k is page k + 1.
			if(position == 0){
				imageLoader.DisplayContentOffline(photoView, bookID, (position + 1), false, 0, 0, false);
			}else{
				if(imageLoader.getDoubleMode()){
					imageLoader.DisplayContentOffline(photoView, bookID, ((position*2)), false, 0, 0, false);
				}else{
					imageLoader.DisplayContentOffline(photoView, bookID, (position+1), false, 0, 0, false);
				}
			}
			
			
			// A tap cycles three states: controls shown; then controls and lists hidden with only
			// the share button shown; then everything hidden; then controls shown again.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						Animation fade_in = AnimationUtils.loadAnimation(context,R.anim.fade_in);
						Animation fade_out = AnimationUtils.loadAnimation(context,R.anim.fade_out);							
						if (actionBar.getVisibility() == View.GONE && share_all.getVisibility() == View.GONE ) {
							click = false;
							actionBar.setAnimation(fade_in);
							lnSeekBarPage.setAnimation(fade_in);
							ctrlLn.setAnimation(fade_in);

							actionBar.setVisibility(View.VISIBLE);
							lnSeekBarPage.setVisibility(View.VISIBLE);
							ctrlLn.setVisibility(View.VISIBLE);
							share_all.setVisibility(View.GONE);
						} else if (actionBar.getVisibility() == View.VISIBLE && share_all.getVisibility() == View.GONE) {
							click = true;
							actionBar.setAnimation(fade_out);
							// VISIBLE is 0 and the other visibility values are positive, so the
							// fade applies only to a list that is showing.
							if (listView.getVisibility() <= View.VISIBLE)
								listView.setAnimation(fade_out);
							if (listView2.getVisibility() <= View.VISIBLE)
								listView2.setAnimation(fade_out);
							lnSeekBarPage.setAnimation(fade_out);
							ctrlLn.setAnimation(fade_out);

							actionBar.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							listView2.setVisibility(View.GONE);
							lnSeekBarPage.setVisibility(View.GONE);
							ctrlLn.setVisibility(View.GONE);
							share_all.setVisibility(View.VISIBLE);
						}else{
							share_all.setVisibility(View.GONE);
						}
					}
			});

			return photoView;
		}
	}
}
