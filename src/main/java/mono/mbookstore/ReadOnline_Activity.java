/*
 * Displays an online book as zoomable page images in a pager, one page per item in portrait and
 * two-page spreads in landscape. It adds a thumbnail strip, a bookmark strip, page and brightness
 * seek bars, a read-mode popup, and sharing of a watermarked page capture. onCreate reads the book
 * from intent extras, loads bookmarks and the last-read page, and initialView wires the controls.
 * The ImageLoader's double mode sets the adapter count and which page each item loads;
 * onConfigurationChanged flips it and remaps the current position. Captures and Twitter calls run
 * on single-thread executors and report back through handler on the main thread.
 */
package mono.mbookstore;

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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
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

public class ReadOnline_Activity extends Activity {
	// Measured thumbnail height & width
	private int Height = 0, Width = 0;
	/**
	 * Name of the private SharedPreferences file that holds user_id and the stored Twitter access
	 * token and secret.
	 */
	public String MainKEY = "mBookStore";
	private SharedPreferences sharedPreferences = null;
	private HackyViewPager viewPager;
	private View actionBar;
	/**
	 * Static so the static setWidthListView can reach them. They hold the views assigned by the
	 * most recent initialView call.
	 */
	private static ListView listView, listView2;
	private TextView txtPupUpPage, txtPage;
	private LinearLayout ctrlLn, lnSeekBarPage;
	private SeekBar seekBarPage, seekBarLight;
	/**
	 * thumbImg and thumbBookmark toggle the two strips. share_all is the floating share button
	 * that the page tap cycle shows once the bars are hidden.
	 */
	private ImageView thumbImg, thumbBookmark, share_all;
	private Animation fade_in, fade_out;
	/**
	 * Page holds the user's bookmarks as 0-based page indices and is read by both list adapters.
	 * PageDEC holds the same bookmarks in the order SelectBOOKMARKDESC returns, and only its first
	 * entry is read. Both arrays are empty when no user is signed in, and both are reloaded after
	 * each new bookmark.
	 */
	private int[] Page, PageDEC;
	private InitialParams initialParams;
	private PageAdapter pageAdapter;
	/**
	 * Its double mode decides whether the pager shows single pages or spreads.
	 * PageAdapter.getCount reads that mode, so it must be set before the adapter is attached or
	 * re-attached.
	 */
	ImageLoader imageLoader;
	private BookMarkData bookMarkData;
	private String user_id;
	/**
	 * BookID is the key for bookmark and last-read rows. TotalPage fixes every count and mapping
	 * below, from the seek bar range to the number of strip rows.
	 */
	private int BookID = 0;
	private int TotalPage = 0;
	/**
	 * Path is the base URL of the page images. The first character of Name picks the file-name
	 * scheme used by the capture methods.
	 */
	private String Path = null;
	private String Name = null;
	private LastReadData lastReadData;
	/**
	 * Pager item recorded at the last read-mode change.
	 */
	private int currentPage = 0;
	// About of Read mode.
	private Button btnCover, btnBookMark, btnNormal, btnSepia, btnNight, btnShared;
	/**
	 * Read-mode ids, shared by the popup's ActionItems and the value stored through
	 * initialParams.setReadMode.
	 */
	private static final int ID_NORMAL = 1;
	private static final int ID_SEPIA = 2;
	private static final int ID_NIGHT = 3;
	// Social Value
	private static final int ID_Shared_Ln = 1, ID_Shared_Tw = 2,
			ID_Shared_Ot = 3, ID_Shared_Fb = 4;
	// Request code for the Twitter login web view
	public static final int WEBVIEW_REQUEST_CODE = 100;
	/**
	 * Static so that onActivityResult can reach the client and request token that sharedTW's
	 * worker thread created, and exchange them for an access token.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	private FileCache fileCache;
	private Dialog dialogShared;
	private EditText edtShared;

	/**
	 * Share item that started the current flow. onActivityResult branches on this value.
	 */
	private int clickIcon;
	private ProgressDialog progressDialog;
	/**
	 * Read from string resources in onCreate. oAuthVerifier is the name of the result extra that
	 * carries the verifier back from the web view.
	 */
	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	private String oAuthVerifier = null;

	/**
	 * Stored access token and secret, read by sharedTW. An empty value in either one sends the
	 * user through sign-in.
	 */
	private String TOKEN;
	private String TOKENSECRET;
	/**
	 * A single thread, so Twitter sign-in and post jobs run one at a time in submission order.
	 */
	private ExecutorService executorServiceShared = Executors
			.newSingleThreadExecutor();
	/**
	 * Created with the activity on the main thread, so runnables that worker threads post to it
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Single-thread executor for share captures; a second capture waits until the first finishes.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();
	private Landscape_ShareQuickAction landscape_ShareQuickAction;
	private ShareQuickAction shareQuickAction;
	/**
	 * Set by the capture worker before it posts to handler, and read by the posted runnable for
	 * the media scan and the share intent.
	 */
	private File fileCapture = null;
	private Tracker mTracker;
	private boolean Landscape = false;
	/**
	 * 1-based last-read page. It defaults to 1 and is replaced by the stored value when one
	 * exists.
	 */
	private int focusPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the page images out of screenshots and off non-secure displays.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_read);
		fileCache = new FileCache();

		// The application object must be an InitialParams; it supplies the tracker, the read mode
		// and a shared executor.
		initialParams = ((InitialParams) getApplicationContext());
		initialParams.setScreenDensity(this);

		lastReadData = new LastReadData(this);
		mTracker = initialParams.getDefaultTracker();
		sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		// BookID and TotalPage arrive as string extras. A missing or non-numeric value makes
		// parseInt throw, so the activity fails to start.
		BookID = Integer.parseInt(getIntent().getStringExtra("BookID"));
		TotalPage = Integer.parseInt(getIntent().getStringExtra("TotalPage"));
		Path = getIntent().getStringExtra("Path");
		Name = getIntent().getStringExtra("Name");
		mTracker.setScreenName("Page - Read Online");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("BookName", "" + getIntent().getStringExtra("BookName"));
		mTracker.setScreenName("Read Online - "
				+ getIntent().getStringExtra("BookName"));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Load Animations Library
		fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		imageLoader = new ImageLoader(this);
		// In double mode the image loader and adapter work in two-page spreads.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			imageLoader.setDoubleMode(true);
		else
			imageLoader.setDoubleMode(false);

		// The loader needs the page count to handle the last spread.
		imageLoader.setTotalPage(TotalPage);
		bookMarkData = new BookMarkData(this);
		// A null user_id means signed out. In that case bookmarks cannot be added and no last-read
		// page is saved.
		user_id = sharedPreferences.getString("user_id", null);
		// Without a user id, no bookmarks are read and Page and PageDEC are empty.
		if (user_id != null) {
			PageDEC = bookMarkData.SelectBOOKMARKDESC(
					Integer.parseInt(user_id), BookID);
			Page = bookMarkData.SelectBOOKMARK(Integer.parseInt(user_id),
					BookID);
		} else {
			PageDEC = new int[0];
			Page = new int[0];
		}
		initialView();
		pageAdapter = new PageAdapter(BookID);
		viewPager.setAdapter(pageAdapter);
		// When signed out, the lookup uses user id 0. Data[2] is the stored 1-based page.
		String[] Data = lastReadData
				.Select_LastRead(Integer.parseInt(sharedPreferences.getString(
						"user_id", "0")), BookID);
		// Converts the 1-based page to a pager item. In landscape, page 6 or page 7 gives 6/2 =
		// 7/2 = 3, the spread that holds both. In portrait, page 6 gives item 5.
		if (Data != null) {
			focusPage = Integer.parseInt(Data[2]);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				viewPager.setCurrentItem(focusPage / 2);
			else
				viewPager.setCurrentItem(focusPage - 1);
		}

		// Assigns the static field that setWidthListView also reads.
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
		// The visibility constants are VISIBLE 0, INVISIBLE 4 and GONE 8, so a value greater than
		// VISIBLE means the strip is hidden. Opening the thumbnail strip closes the bookmark
		// strip, and the strip scrolls near the current item.
		thumbImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listView.getVisibility() > View.VISIBLE) {
					listView.setAnimation(fade_in);
					listView.setVisibility(View.VISIBLE);
					listView.setSelection(viewPager.getCurrentItem() / 2);
				} else {
					listView.setAnimation(fade_out);
					listView.setVisibility(View.GONE);
				}
				if (listView2.getVisibility() <= View.VISIBLE) {
					listView2.setAnimation(fade_out);
					listView2.setVisibility(View.GONE);
				}
			}
		});
		// Mirror of the thumbnail toggle: opening the bookmark strip closes the thumbnail strip.
		thumbBookmark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listView2.getVisibility() > View.VISIBLE) {
					listView2.setAnimation(fade_in);
					listView2.setVisibility(View.VISIBLE);
					listView2.setSelection(viewPager.getCurrentItem() / 2);
				} else {
					listView2.setAnimation(fade_out);
					listView2.setVisibility(View.GONE);
				}
				if (listView.getVisibility() <= View.VISIBLE) {
					listView.setAnimation(fade_out);
					listView.setVisibility(View.GONE);
				}
			}
		});
		// The static field outlives a previous instance, so it is cleared here. It is rebuilt
		// below only when at least one bookmark exists.
		bookmarkListAdapter = null;
		// Without a last-read page, open at the newest bookmark (landscape: index 5 opens spread 3).
		if (PageDEC.length > 0) {
			// The first bookmark is used only when there is no last-read page. In portrait the
			// 0-based index is also the pager item, so index 5 opens item 5, which is page 6.
			if (Data == null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				viewPager.setCurrentItem(PageDEC[0]);
			else if (Data == null) {
				// In landscape, index 0 opens the cover. The last index opens (index+1)/2; with
				// TotalPage 10, index 9 gives spread 5. An even index gives index/2 and an odd
				// index gives (index+1)/2, so index 6 and index 5 both give spread 3.
				if (PageDEC[0] == 0)
					viewPager.setCurrentItem(PageDEC[0]);
				else if (PageDEC[0] == TotalPage - 1)
					viewPager.setCurrentItem((PageDEC[0] + 1) / 2);
				else
					viewPager.setCurrentItem(((PageDEC[0] % 2) == 0 ? PageDEC[0]
							: PageDEC[0] + 1) / 2);
			}
			bookmarkListAdapter = new BookmarkListAdapter();
			listView2.setAdapter(bookmarkListAdapter);
		}

		// Create Custom Dialog
		dialogShared = new Dialog(this);
		// The share dialog cannot be cancelled by back or an outside tap. Only the cancel image or
		// a send closes it. sharedTW or onActivityResult assigns its send button listener later.
		dialogShared.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogShared.setContentView(R.layout.dialog_shared);
		dialogShared.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialogShared.setCancelable(false);
		TextView txtTitle = (TextView) dialogShared
				.findViewById(R.id.txtTitle);
		edtShared = (EditText) dialogShared.findViewById(R.id.edtSharedTEXT);
		btnShared = (Button) dialogShared.findViewById(R.id.btnShared);
		ImageView imageView = (ImageView) dialogShared
				.findViewById(R.id.cancel_btn);

		Typeface FontNormal = Typeface.createFromAsset(getAssets(),
				FontHelper.Normal);
		Typeface FontBold = Typeface.createFromAsset(getAssets(),
				FontHelper.Bold);
		txtTitle.setTypeface(FontBold);
		edtShared.setTypeface(FontNormal);
		btnShared.setTypeface(FontBold);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShared.dismiss();
			}
		});
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);
		callbackUrl = getString(R.string.twitter_callback);
		oAuthVerifier = getString(R.string.twitter_oauth_verifier);

		// Default progress dialog, used by the capture flows. The Twitter paths replace it with
		// fresh non-cancelable instances.
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * Finds and wires every reader control. onCreate calls it before any adapter is set, because
	 * it assigns viewPager and both list views. It trims the shared action bar down to the
	 * thumbnail, bookmark and back icons, then builds the seek bars, the pager listener, the cover
	 * and bookmark buttons, the read-mode popup and the share popup.
	 */
	@SuppressWarnings("static-access")
	private void initialView() {
		Typeface FontBold = Typeface.createFromAsset(getAssets(),
				FontHelper.Bold);
		actionBar = findViewById(R.id.action_bar);
		thumbImg = (ImageView) actionBar.findViewById(R.id.thumbImg);
		thumbImg.setVisibility(View.VISIBLE);
		thumbBookmark = (ImageView) actionBar.findViewById(R.id.thumbBookmark);
		thumbBookmark.setVisibility(View.VISIBLE);
		((ImageView) actionBar.findViewById(R.id.searchImg))
				.setVisibility(View.GONE);
		((LinearLayout) actionBar.findViewById(R.id.lnlActiveDay))
				.setVisibility(View.GONE);
		((LinearLayout) actionBar.findViewById(R.id.linProfile))
				.setVisibility(View.GONE);
		((ImageView) actionBar.findViewById(R.id.drawer))
				.setVisibility(View.GONE);
		// Back leaves the reader. The last-read page was already saved on each page change.
		ImageView imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);
		imvBack.setVisibility(View.VISIBLE);
		imvBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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
		// get the current system brightness
		float curBrightnessValue = 0;
		try {
			// The system brightness runs from 0 to 255. If the setting cannot be found, the value
			// stays 0 and the bar starts at 0.
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}

		// Converts to the bar's 0–100 scale: 255 gives 100, and 128 gives 128/2.55 = 50.19,
		// truncated to 50.
		int screen_brightness = (int) (curBrightnessValue / 2.55);
		seekBarLight.setProgress(screen_brightness);

		// Set progress level
		seekBarLight
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						this.progress = progress;
						// Adds one and caps the result at 100, so the window brightness runs from
						// 0.01 to 1.0. Progress 0 gives 0.01 rather than 0, and both 99 and 100
						// give 1.0. The change applies to this window only.
						if ((this.progress + 1) > 100)
							this.progress = 100;
						else
							this.progress = this.progress + 1;

						float Fprogress = (float) this.progress / 100;
						WindowManager.LayoutParams layoutpars = getWindow()
								.getAttributes();
						layoutpars.screenBrightness = Fprogress;
						getWindow().setAttributes(layoutpars);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// The seek bar range matches the pager's item range. With 10 pages, portrait gives 0–9 and
		// landscape gives 0–5, one step per spread, which equals pageAdapter.getCount() - 1.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			seekBarPage.setMax(TotalPage - 1);
		else
			seekBarPage.setMax(TotalPage / 2);

		// Starting label. onPageSelected rewrites it on every page change.
		txtPage.setText("1/" + String.valueOf(TotalPage));
		seekBarPage
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					int progress = 0;

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Kept in the listener so onStopTrackingTouch can jump to the final
						// position. Each step also rewrites the popup label.
						this.progress = progress;
						// Every drag step also saves the matching 1-based page as last read, when
						// a user is signed in.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							// Portrait label: progress 4 shows 5/10 for a 10-page book.
							txtPupUpPage.setText(String.valueOf(progress + 1)
									+ "/"
									+ String.valueOf(seekBarPage.getMax() + 1));
							if (user_id != null)
								lastReadData.add(Integer.parseInt(user_id), BookID,
										progress + 1);
						} else {
							// Landscape label: step 0 is page 1, the last step is TotalPage, and
							// any other step shows its left page, progress * 2. With 10 pages,
							// step 3 shows 6/10.
							if (progress == 0) {
								txtPupUpPage.setText(String.valueOf(1) + "/"
										+ String.valueOf(TotalPage));
								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, progress + 1);
							} else if (progress == seekBarPage.getMax()) {
								txtPupUpPage.setText(String.valueOf(TotalPage)
										+ "/" + String.valueOf(TotalPage));
								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, TotalPage);
							} else {
								txtPupUpPage.setText(String.valueOf(progress * 2)
										+ "/" + String.valueOf(TotalPage));
								if (user_id != null)
									lastReadData.add(Integer.parseInt(user_id),
											BookID, progress * 2);
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// The popup label is shown only while the thumb is being dragged.
						txtPupUpPage.setAnimation(fade_in);
						txtPupUpPage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The pager moves only when the drag ends. Progress equals the pager item
						// in both orientations, so no conversion is needed.
						viewPager.setCurrentItem(progress);
						txtPupUpPage.setAnimation(fade_out);
						txtPupUpPage.setVisibility(View.GONE);
					}
				});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the seek bar on the same item when the page changes by swipe or by a strip
				// click.
				seekBarPage.setProgress(position);
				// Posted so the scroll runs after the current layout pass. In portrait the row is
				// position/2 + 1, so item 5 scrolls to row 3, and a row past the adapter count is
				// skipped. In landscape, strip rows match spreads one to one.
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							int Select = (position / 2) + 1;
							if (position == 0)
								listView.smoothScrollToPosition(position);
							else if (position == TotalPage)
								listView.smoothScrollToPosition(listAdapter
										.getCount() - 2);
							else if (Select < listAdapter.getCount())
								listView.smoothScrollToPosition(Select);
						} else {
							listView.smoothScrollToPosition(position);
						}
					}
				});
				// Portrait: the label and the saved last-read page are both progress + 1, so item
				// 5 saves page 6.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					txtPage.setText(String.valueOf(seekBarPage.getProgress() + 1)
							+ "/" + String.valueOf(seekBarPage.getMax() + 1));
					if (user_id != null)
						lastReadData.add(Integer.parseInt(user_id), BookID,
								seekBarPage.getProgress() + 1);
				} else {
					// Landscape: the cover saves page 1 and the last spread saves TotalPage. Any
					// other spread saves its left page, so spread 3 saves page 6.
					if (position == 0) {
						txtPage.setText("1/" + String.valueOf(TotalPage));
						if (user_id != null)
							lastReadData.add(Integer.parseInt(user_id), BookID, 1);
					} else if (position == pageAdapter.getCount() - 1) {
						txtPage.setText(String.valueOf(TotalPage) + "/"
								+ String.valueOf(TotalPage));
						if (user_id != null)
							lastReadData.add(Integer.parseInt(user_id), BookID,
									TotalPage);
					} else {
						txtPage.setText(String.valueOf(position * 2) + "/"
								+ String.valueOf(TotalPage));
						if (user_id != null)
							lastReadData.add(Integer.parseInt(user_id), BookID,
									position * 2);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// ***************************** Button
		btnCover = (Button) findViewById(R.id.img1);
		btnCover.setTypeface(FontBold);
		btnCover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cover button: jumps to item 0, which is page 1 in both modes.
				viewPager.setCurrentItem(0);
			}
		});

		btnBookMark = (Button) findViewById(R.id.img2);
		btnBookMark.setTypeface(FontBold);
		btnBookMark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bookmarks are stored per user, so nothing happens when no user is signed in.
				if (user_id != null) {
					int PagePosition;
					// The page index is stored 0-based. In portrait it is the pager item. In
					// landscape, the cover gives 0 and spread k gives 2k - 1, the left page's
					// index, so spread 3 stores 5 and the toast reads "Bookmark page 6".
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						PagePosition = viewPager.getCurrentItem();
					else {
						if (viewPager.getCurrentItem() == 0)
							PagePosition = 0;
						else if (viewPager.getCurrentItem() == pageAdapter
								.getCount())
							PagePosition = pageAdapter.getCount() - 1;
						else
							PagePosition = (viewPager.getCurrentItem() * 2) - 1;
					}
					bookMarkData.add(Integer.parseInt(user_id), BookID,
							PagePosition);
					ToastDialogCustom toastDialogCustom = new ToastDialogCustom(
							ReadOnline_Activity.this);
					toastDialogCustom.ToastDialog("Bookmark page "
							+ String.valueOf(PagePosition + 1));
					// Both arrays are reloaded so the thumbnail marks and the bookmark strip
					// include the new entry.
					PageDEC = bookMarkData.SelectBOOKMARKDESC(
							Integer.parseInt(user_id), BookID);
					Page = bookMarkData.SelectBOOKMARK(
							Integer.parseInt(user_id), BookID);
					listAdapter.notifyDataSetChanged();
					// The bookmark adapter is created lazily the first time a bookmark exists;
					// until then listView2 has no adapter.
					if (bookmarkListAdapter != null)
						bookmarkListAdapter.notifyDataSetChanged();
					else if (Page.length != 0) {
						bookmarkListAdapter = new BookmarkListAdapter();
						listView2.setAdapter(bookmarkListAdapter);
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

		// Only the button for the current mode is shown. A stored mode outside the three ids
		// leaves the buttons as the layout defines them.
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

		ActionItem nItem = new ActionItem(ID_NORMAL, "Normal", getResources()
				.getDrawable(R.drawable.read_normal));
		ActionItem tItem = new ActionItem(ID_SEPIA, "Sepia", getResources()
				.getDrawable(R.drawable.read_sepia));
		ActionItem rItem = new ActionItem(ID_NIGHT, "Night", getResources()
				.getDrawable(R.drawable.read_night));

		/****************************************************
		 * SET POP-UP WITH ACTION LISTENER.
		 ****************************************************/
		final QuickAction mQuickAction = new QuickAction(this);

		// The popup offers the three modes; each item's id is the mode value passed to
		// setReadMode.
		mQuickAction.addActionItem(nItem);
		mQuickAction.addActionItem(tItem);
		mQuickAction.addActionItem(rItem);

		// setup the action item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// Each choice swaps the visible button, stores the mode in initialParams
						// and records the current item. notifyDataSetChanged then rebuilds every
						// page, because PageAdapter returns POSITION_NONE.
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
				// The popup is anchored at the button's horizontal centre: a button from 100 to
				// 300 gives 100 + 200/2 = 200.
				int cenPos = btnNormal.getLeft()
						+ (btnNormal.getRight() - btnNormal.getLeft()) / 2;
				mQuickAction.show(v, cenPos);
			}
		});

		btnSepia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cenPos = btnSepia.getLeft()
						+ (btnSepia.getRight() - btnSepia.getLeft()) / 2;
				mQuickAction.show(v, cenPos);
			}
		});

		btnNight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cenPos = btnNight.getLeft()
						+ (btnNight.getRight() - btnNight.getLeft()) / 2;
				mQuickAction.show(v, cenPos);
			}
		});

		/** Share POPUP */
		share_all = (ImageView) findViewById(R.id.share_all);

		// Builds the share popup for the current orientation. onConfigurationChanged rebuilds it
		// after each rotation.
		CreateSharePopUp(getResources().getConfiguration().orientation);
	}

	/**
	 * Builds the share popup for the given orientation and dismisses the other
	 * orientation's popup if it exists. Both popups carry the same three items, so the Facebook
	 * branch in the handlers has no item that sends it.
	 */
	private void CreateSharePopUp(int screen) {
		ActionItem lnItem = new ActionItem(ID_Shared_Ln,
				getResources().getDrawable(R.drawable.icon_social_line));
		ActionItem twItem = new ActionItem(ID_Shared_Tw,
				getResources().getDrawable(R.drawable.icon_social_tw));
		ActionItem otItem = new ActionItem(ID_Shared_Ot,
				getResources().getDrawable(R.drawable.icon_social_ot));

		if (screen == Configuration.ORIENTATION_LANDSCAPE) {
			if (shareQuickAction != null)
				shareQuickAction.dismiss();

			landscape_ShareQuickAction = new Landscape_ShareQuickAction(this);

			landscape_ShareQuickAction.addActionItem(lnItem);
			landscape_ShareQuickAction.addActionItem(twItem);
			landscape_ShareQuickAction.addActionItem(otItem);

			landscape_ShareQuickAction
					.setOnActionItemClickListener(new Landscape_ShareQuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(Landscape_ShareQuickAction source,
								int pos, int actionId) {
							// LINE and the system chooser both go through the background capture.
							// Twitter goes through sign-in or the post dialog.
							if (actionId == ID_Shared_Ln) {
								getFileCapture(ID_Shared_Ln);
							} else if (actionId == ID_Shared_Tw) {
								sharedTW();
							} else if (actionId == ID_Shared_Fb) {
								Log.d("Share", "Facebook");
							} else if (actionId == ID_Shared_Ot) {
								getFileCapture(ID_Shared_Ot);
							}
						}
					});

			// The share button's listener is replaced on every build, so it always opens the popup
			// that matches the orientation.
			share_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int posLeft = share_all.getLeft();
					// The y coordinate on screen, together with the left offset within the parent,
					// positions the popup.
					int[] locations = getViewLocations(share_all);
					int posY = locations[1];
					landscape_ShareQuickAction.show(v, posY, posLeft);
				}
			});

		} else {
			if (landscape_ShareQuickAction != null)
				landscape_ShareQuickAction.dismiss();

			shareQuickAction = new ShareQuickAction(this);

			shareQuickAction.addActionItem(lnItem);
			shareQuickAction.addActionItem(twItem);
			shareQuickAction.addActionItem(otItem);

			shareQuickAction.setOnActionItemClickListener(new ShareQuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(ShareQuickAction source, int pos,
										int actionId) {
					if (actionId == ID_Shared_Ln) {
						getFileCapture(ID_Shared_Ln);
					} else if (actionId == ID_Shared_Tw) {
						sharedTW();
					} else if (actionId == ID_Shared_Fb) {
						Log.d("Share", "Facebook");
					} else if (actionId == ID_Shared_Ot) {
						getFileCapture(ID_Shared_Ot);
					}
				}
			});

			share_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same placement as the landscape popup: screen y plus the left offset within
					// the parent.
					int posLeft = share_all.getLeft();
					int[] locations = getViewLocations(share_all);
					int posY = locations[1];
					shareQuickAction.show(v, posY, posLeft);
				}
			});
		}
	}

	/**
	 * Returns the view's absolute screen position as {x, y}.
	 */
	private int[] getViewLocations(View view){
		int [] locations = new int[2];
		view.getLocationOnScreen(locations);

		return locations;
	}

	/**
	 * Switches between single pages and spreads in place, keeping the reader at the same place in
	 * the book, and rebuilds the share popup for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			CreateSharePopUp(Configuration.ORIENTATION_LANDSCAPE);
			// Double mode must be set before the adapter is re-attached and before getCount is
			// read, because the count depends on it. With 10 pages the count becomes 6, so the
			// seek bar max becomes 5.
			imageLoader.setDoubleMode(true);
			// Dropping the old page views and re-setting the adapter makes every item load again
			// as a single page or a spread.
			viewPager.removeAllViews();
			viewPager.setAdapter(pageAdapter);
			int SeekProgress = seekBarPage.getProgress();
			Log.e("Orientation", "Landscape "+ SeekProgress);
			int SeekMax = seekBarPage.getMax();
			seekBarPage.setMax(pageAdapter.getCount() - 1);
			// Portrait item to spread: item 0 stays 0, and the last item (9 of 10) gives 9/2 + 1 =
			// 5. An even item is first reduced by one, so item 6 (page 7) becomes 5, and item 5
			// gives 5/2 + 1 = 3, the spread that holds pages 6 and 7.
			if (SeekProgress == 0) {
				seekBarPage.setProgress(SeekProgress);
				viewPager.setCurrentItem(SeekProgress);
			} else if (SeekProgress == SeekMax) {
				seekBarPage.setProgress((SeekProgress / 2) + 1);
				viewPager.setCurrentItem((SeekProgress / 2) + 1);
			} else {
				if ((SeekProgress) % 2 == 0)
					SeekProgress--;

				seekBarPage.setProgress((SeekProgress / 2) + 1);
				viewPager.setCurrentItem((SeekProgress / 2) + 1);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.e("Orientation", "Portrait");
			CreateSharePopUp(Configuration.ORIENTATION_PORTRAIT);
			imageLoader.setDoubleMode(false);
			viewPager.removeAllViews();
			viewPager.setAdapter(pageAdapter);
			int SeekProgress = seekBarPage.getProgress();
			int SeekMax = seekBarPage.getMax();
			seekBarPage.setMax(pageAdapter.getCount() - 1);
			// Spread to portrait item: spread 0 stays 0. Spread k gives 2k - 1, the left page's
			// index, so spread 3 opens item 5 (page 6), and the last spread of a 10-page book
			// opens item 9.
			if (SeekProgress == 0) {
				seekBarPage.setProgress(SeekProgress);
				viewPager.setCurrentItem(SeekProgress);
			} else if (SeekProgress == SeekMax) {
				seekBarPage.setProgress((SeekProgress * 2) - 1);
				viewPager.setCurrentItem((SeekProgress * 2) - 1);
			} else {
				viewPager.setCurrentItem((SeekProgress * 2) - 1);
			}
		}
	}

	/**
	 * Supplies one PhotoView per pager item. In portrait, item i loads page i + 1. In double mode,
	 * item 0 loads the cover and item k loads page 2k, with the loader handling the spread. A tap
	 * on any page cycles the bars and the share button.
	 */
	public class PageAdapter extends PagerAdapter {
		int bookID;
		boolean click = false;

		public PageAdapter(int bookID) {
			this.bookID = bookID;
		}

		@Override
		public int getCount() {
			// With 10 pages, double mode gives 10/2 + 1 = 6 items, and spread 5 is page 10 alone.
			// With 11 pages the count is also 6, and spread 5 holds pages 10 and 11.
			return (imageLoader.getDoubleMode()) ? (TotalPage / 2) + 1
					: TotalPage;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object returned by instantiateItem is the view itself, which is why
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so a
			// read-mode change redraws the pages already loaded.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			// Full pages are loaded with the thumbnail flag false and a 0 by 0 size, unlike the
			// strip thumbnails.
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (position == 0 || !imageLoader.getDoubleMode()) {
				imageLoader.DisplayContentOnline(photoView, Path, Name,
						position + 1, false, 0, 0, false);
			} else {
				imageLoader.DisplayContentOnline(photoView, Path, Name,
						position * 2, false, 0, 0, false);
			}

			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					Animation fade_in = AnimationUtils.loadAnimation(
							container.getContext(), R.anim.fade_in);
					Animation fade_out = AnimationUtils.loadAnimation(
							container.getContext(), R.anim.fade_out);

					// A tap cycles three states. With the bars shown, a tap hides the bars and
					// both strips and shows the share button. The next tap hides the share button,
					// and the one after that brings the bars back.
					if (actionBar.getVisibility() == View.GONE
							&& share_all.getVisibility() == View.GONE) {
						click = false;
						actionBar.setAnimation(fade_in);
						lnSeekBarPage.setAnimation(fade_in);
						ctrlLn.setAnimation(fade_in);
						actionBar.setVisibility(View.VISIBLE);
						lnSeekBarPage.setVisibility(View.VISIBLE);
						ctrlLn.setVisibility(View.VISIBLE);
						share_all.setVisibility(View.GONE);
					} else if (actionBar.getVisibility() == View.VISIBLE
							&& share_all.getVisibility() == View.GONE) {
						click = true;
						actionBar.setAnimation(fade_out);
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
					} else {
						share_all.setVisibility(View.GONE);
					}
				}
			});

			return photoView;
		}
	}

	/**
	 * Static so the static width helpers can pass them to getWidestView.
	 */
	private static ListAdapter listAdapter;
	private static BookmarkListAdapter bookmarkListAdapter;

	/**
	 * Thumbnail strip with one row per spread, so its count matches the landscape pager. Row r
	 * shows the 0-based pages 2r - 1 on the left and 2r on the right; row 0 shows only the cover,
	 * on the right. Rows mark the bookmarked pages listed in Page.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row 3 gives indices 5 and 6, which are pages 6 and 7. The loader receives index + 1.
			final int leftPosition = (position * 2) - 1;
			final int rightPosition = (position * 2);
			ViewHolder viewHolder;
			final LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are recycled through a ViewHolder kept in the view's tag, so the four image
			// views are looked up once per inflated row.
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

			final ViewHolder holder = viewHolder;
			// The first pre-draw records Height and Width, then loads; the listener removes itself.
			viewHolder.bookThumb1.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							holder.bookThumb1.getViewTreeObserver()
									.removeOnPreDrawListener(this);

							// Only the first measurement is kept. Later rows reuse it, so all
							// thumbnails are loaded at one size.
							if (Width == 0) {
								Height = holder.bookThumb1.getMeasuredHeight();
								Width = holder.bookThumb1.getMeasuredWidth();
							}
								// Row 0 keeps the left slot INVISIBLE rather than GONE, so the
								// cover sits on the right and the row keeps its width. Both slots
								// are given page 1.
								if (position == 0) {
									holder.bookThumb1
											.setVisibility(View.INVISIBLE);
									holder.bookmark1
											.setVisibility(View.GONE);
									holder.bookThumb2
											.setVisibility(View.VISIBLE);
									holder.bookmark2
											.setVisibility(View.GONE);
									imageLoader.DisplayContentOnline(
											holder.bookThumb1, Path, Name,
											rightPosition + 1, true, Height,
											Width, false);
									imageLoader.DisplayContentOnline(
											holder.bookThumb2, Path, Name,
											rightPosition + 1, true, Height,
											Width, false);
									// The marks were reset to GONE above because rows are
									// recycled. Here a mark is shown for each bookmark equal to
									// the row's page index.
									for (int i = 0; i < Page.length; i++) {
										if (Page[i] == rightPosition)
											holder.bookmark2
													.setVisibility(View.VISIBLE);
									}
								} else if (TotalPage % 2 == 0
										&& (TotalPage / 2) == position) {
									holder.bookThumb1
											.setVisibility(View.VISIBLE);
									holder.bookmark1
											.setVisibility(View.GONE);
									holder.bookThumb2
											.setVisibility(View.INVISIBLE);
									holder.bookmark2
											.setVisibility(View.GONE);
									imageLoader.DisplayContentOnline(
											holder.bookThumb1, Path, Name,
											leftPosition + 1, true, Height,
											Width, false);
									imageLoader.DisplayContentOnline(
											holder.bookThumb2, Path, Name,
											leftPosition + 1, true, Height,
											Width, false);
									for (int i = 0; i < Page.length; i++) {
										if (Page[i] == leftPosition)
											holder.bookmark1
													.setVisibility(View.VISIBLE);
									}
								} else {
									holder.bookThumb1
											.setVisibility(View.VISIBLE);
									holder.bookmark1
											.setVisibility(View.GONE);
									holder.bookThumb2
											.setVisibility(View.VISIBLE);
									holder.bookmark2
											.setVisibility(View.GONE);
									imageLoader.DisplayContentOnline(
											holder.bookThumb1, Path, Name,
											leftPosition + 1, true, Height,
											Width, false);
									imageLoader.DisplayContentOnline(
											holder.bookThumb2, Path, Name,
											rightPosition + 1, true, Height,
											Width, false);
									for (int i = 0; i < Page.length; i++) {
										if (Page[i] == leftPosition)
											holder.bookmark1
													.setVisibility(View.VISIBLE);
										else if (Page[i] == rightPosition)
											holder.bookmark2
													.setVisibility(View.VISIBLE);
									}
								}
							return true;
						}
					});

			// In portrait a thumbnail opens its own page, so the left slot of row 3 opens item 5.
			// In landscape both slots open the spread with the row's number.
			viewHolder.bookThumb1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						viewPager.setCurrentItem(leftPosition);
					else
						viewPager.setCurrentItem(position);
				}
			});

			viewHolder.bookThumb2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						viewPager.setCurrentItem(rightPosition);
					else
						viewPager.setCurrentItem(position);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView bookThumb1;
			ImageView bookThumb2;
			ImageView bookmark1;
			ImageView bookmark2;
		}
	}

	/**
	 * Bookmark strip that pairs the entries of Page, two per row. The count rounds up, so 5
	 * bookmarks give 3 rows and no bookmarks give none. Every shown slot carries a bookmark mark.
	 */
	private class BookmarkListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (Page.length == 0) ? 0
					: (Page.length % 2 == 0) ? Page.length / 2
							: (Page.length / 2) + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row r shows Page[2r] on the left and Page[2r + 1] on the right.
			final int leftPosition = (position * 2);
			final int rightPosition = (position * 2) + 1;
			final LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder;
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

			final ViewHolder holder = viewHolder;
			viewHolder.bookThumb1.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							holder.bookThumb1.getViewTreeObserver()
									.removeOnPreDrawListener(this);

							if (Width == 0) {
								Height = holder.bookThumb1.getMeasuredHeight();
								Width = holder.bookThumb1.getMeasuredWidth();
							}
								// With an odd number of bookmarks the last row holds one: for 5
								// bookmarks, row 2 has leftPosition 4, which equals Page.length -
								// 1, so the right slot is hidden.
								if (leftPosition == Page.length - 1) {
									holder.bookThumb1
											.setVisibility(View.VISIBLE);
									holder.bookmark1
											.setVisibility(View.VISIBLE);
									holder.bookThumb2
											.setVisibility(View.INVISIBLE);
									holder.bookmark2
											.setVisibility(View.GONE);
									imageLoader.DisplayContentOnline(
											holder.bookThumb1, Path, Name,
											Page[leftPosition] + 1, true,
											Height, Width, false);
									imageLoader.DisplayContentOnline(
											holder.bookThumb2, Path, Name,
											Page[leftPosition] + 1, true,
											Height, Width, false);
								} else {
									holder.bookThumb1
											.setVisibility(View.VISIBLE);
									holder.bookmark1
											.setVisibility(View.VISIBLE);
									holder.bookThumb2
											.setVisibility(View.VISIBLE);
									holder.bookmark2
											.setVisibility(View.VISIBLE);
									imageLoader.DisplayContentOnline(
											holder.bookThumb1, Path, Name,
											Page[leftPosition] + 1, true,
											Height, Width, false);
									imageLoader.DisplayContentOnline(
											holder.bookThumb2, Path, Name,
											Page[rightPosition] + 1, true,
											Height, Width, false);
								}

							return true;
						}
					});

			viewHolder.bookThumb1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						viewPager.setCurrentItem(Page[leftPosition]);
					else {
						// Bookmark index to spread: the last page opens the last spread; 5 and 6 open spread 3.
						if (Page[leftPosition] == 0)
							viewPager.setCurrentItem(0);
						else if (Page[leftPosition] == TotalPage - 1)
							viewPager.setCurrentItem(pageAdapter.getCount() - 1);
						else
							viewPager
									.setCurrentItem(((Page[leftPosition] % 2) == 0 ? (Page[leftPosition] - 1)
											: Page[leftPosition]) / 2 + 1);
					}
				}
			});

			viewHolder.bookThumb2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						viewPager.setCurrentItem(Page[rightPosition]);
					else {
						// Same mapping as the left slot: index 0 opens the cover, the last page
						// opens the last spread, and index 5 or 6 opens spread 3.
						if (Page[rightPosition] == 0)
							viewPager.setCurrentItem(0);
						else if (Page[rightPosition] == TotalPage - 1)
							viewPager.setCurrentItem(pageAdapter.getCount() - 1);
						else
							viewPager
									.setCurrentItem(((Page[rightPosition] % 2) == 0 ? (Page[rightPosition] - 1)
											: Page[rightPosition]) / 2 + 1);
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView bookThumb1;
			ImageView bookThumb2;
			ImageView bookmark1;
			ImageView bookmark2;
		}
	}

	// Captures the visible page(s) with a watermark in the background, then
	// shares the saved image via LINE or the system chooser.
	private void getFileCapture(final int id) {

		// 1-based page of the current item. In landscape this is the left page of the spread (item
		// * 2), page 1 on the cover, and TotalPage on the last spread of an even page count (a
		// single page; with an odd count the last spread holds two pages).
		int Position;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			Position = viewPager.getCurrentItem() + 1;
		else if (viewPager.getCurrentItem() == 0)
			Position = 1;
		else if (TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)
			Position = TotalPage;
		else
			Position = viewPager.getCurrentItem() * 2;

		// Shown on the main thread before the job is queued. The job's success and failure paths
		// both cancel it through handler.
		progressDialog.show();
		// Final copy of the page number for the worker runnable.
		final int pagePosition = Position;
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				String Path1 = null, Path1Alt = null;

				// Names that start with "p" use a four-digit zero-padded stem with an "_i1"
				// suffix, so page 7 gives page0007_i1 and page 1234 gives page1234_i1. Other names
				// use the bare page number.
				if (Name.substring(0, 1).equals("p")) {
					String txtPosition = "";
					if (pagePosition < 10)
						txtPosition = "000" + pagePosition;
					else if (pagePosition < 100)
						txtPosition = "00" + pagePosition;
					else if (pagePosition < 1000)
						txtPosition = "0" + pagePosition;
					else
						txtPosition = "" + pagePosition;
					Path1 = Path + "/page" + txtPosition + "_i1";
				} else {
					Path1 = Path + "/" + pagePosition;
				}
				// Probes the .jpg URL. A negative content length, as when the size is unknown,
				// switches the page to .png. A failed connection leaves the length at 0, so .jpg
				// is kept.
				int lenghtOfFile = 0;
				URL url;
				try {
					url = new URL(Path1 + ".jpg");
					URLConnection conexion = url.openConnection();
					conexion.connect();
					lenghtOfFile = conexion.getContentLength();
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				if (lenghtOfFile < 0)
					Path1 += ".png";
				else
					Path1 += ".jpg";
				// Only a middle spread needs a second image: the right page, pagePosition + 1, so
				// spread 3 captures pages 6 and 7. The cover and a single last page skip it.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						&& viewPager.getCurrentItem() != 0
						&& !(TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)) {
					// The right page's name and extension are resolved the same way as the left
					// page's.
					int PositionRight = pagePosition + 1;
					if (Name.substring(0, 1).equals("p")) {
						String txtPosition = "";
						if (PositionRight < 10)
							txtPosition = "000" + PositionRight;
						else if (PositionRight < 100)
							txtPosition = "00" + PositionRight;
						else if (PositionRight < 1000)
							txtPosition = "0" + PositionRight;
						else
							txtPosition = "" + PositionRight;
						Path1Alt = Path + "/page" + txtPosition + "_i1";
					} else {
						Path1Alt = Path + "/" + PositionRight;
					}
					lenghtOfFile = 0;
					try {
						url = new URL(Path1Alt + ".jpg");
						URLConnection conexion = url.openConnection();
						conexion.connect();
						lenghtOfFile = conexion.getContentLength();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (lenghtOfFile < 0)
						Path1Alt += ".png";
					else
						Path1Alt += ".jpg";
				}
				try {
					Bitmap bmOverlay = null;
					// One image is captured in portrait, on the cover, and on the single last page
					// of an even book; otherwise the two pages of the spread are captured.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
							|| viewPager.getCurrentItem() == 0
							|| (TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)) {
						InputStream in = (InputStream) new URL(Path1).getContent();
						Bitmap bmp1 = BitmapFactory.decodeStream(in);
						Bitmap bitmapOverlay = BitmapFactory.decodeResource(
								getResources(), R.drawable.water_mark);

						bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
								bmp1.getHeight(), bmp1.getConfig());
						Canvas canvas = new Canvas(bmOverlay);
						canvas.drawBitmap(bmp1, new Matrix(), null);
						// The watermark is centred on the canvas: a 1600-wide canvas and a
						// 400-wide mark put it at x = 800 - 200 = 600.
						canvas.drawBitmap(bitmapOverlay,
								canvas.getWidth() / 2 - (bitmapOverlay.getWidth() / 2),
								canvas.getHeight() / 2
										- (bitmapOverlay.getHeight() / 2), null);
					} else {
						InputStream in = (InputStream) new URL(Path1).getContent();
						InputStream in2 = (InputStream) new URL(Path1Alt).getContent();
						Bitmap bmp1 = BitmapFactory.decodeStream(in);
						Bitmap bmp2 = BitmapFactory.decodeStream(in2);
						Bitmap bitmapOverlay = BitmapFactory.decodeResource(
								getResources(), R.drawable.water_mark);

						// The spread's width is the sum of the two page widths and its height is
						// the left page's. The right page is drawn starting at x equal to the left
						// page's width.
						bmOverlay = Bitmap.createBitmap(bmp1.getWidth()
								+ bmp2.getWidth(), bmp1.getHeight(), bmp1.getConfig());
						Canvas canvas = new Canvas(bmOverlay);
						canvas.drawBitmap(bmp1, new Matrix(), null);
						canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
						canvas.drawBitmap(bitmapOverlay,
								canvas.getWidth() / 2 - (bitmapOverlay.getWidth() / 2),
								canvas.getHeight() / 2
										- (bitmapOverlay.getHeight() / 2), null);
					}
					try {
						// The file goes under Pictures/mBookStore in external storage. Each folder
						// is created with mkdir when it is missing.
						File fileDirectory = new File(
								Environment.getExternalStorageDirectory(), "/Pictures");
						if (!fileDirectory.exists())
							fileDirectory.mkdir();

						fileDirectory = new File(fileDirectory.getPath(),
								"/mBookStore");
						if (!fileDirectory.exists())
							fileDirectory.mkdir();

						// The file is named by its timestamp to the second, so two captures within
						// one second get the same name and the later one replaces the earlier
						// file.
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String currentTimeStamp = dateFormat.format(new Date());
						fileCapture = new File(fileDirectory, "/" + currentTimeStamp
								+ ".png");
						FileOutputStream out = new FileOutputStream(fileCapture);

						// The whole PNG is encoded into memory first, then written to the file in
						// one call.
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, bytes);
						out.write(bytes.toByteArray());

						// Back on the main thread, a media scan is broadcast so the gallery lists
						// the file, and the progress dialog is hidden. The image is then sent to
						// LINE's chat picker when LINE is installed (a toast otherwise) or to the
						// system chooser.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent mediaScanIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								mediaScanIntent.setData(Uri.fromFile(fileCapture));
								sendBroadcast(mediaScanIntent);
								progressDialog.cancel();
								if (id == ID_Shared_Ln) {
									Log.d("Share", "Line");
									if (Utils.checkLineInstalled(ReadOnline_Activity.this)) {
										Intent lineIntent = new Intent(Intent.ACTION_SEND);
										lineIntent.setClassName("jp.naver.line.android",
												"jp.naver.line.android.activity.selectchat.SelectChatActivity");
										lineIntent.setType("image/jpeg");
										lineIntent.putExtra(Intent.EXTRA_STREAM,
												Uri.fromFile(fileCapture));
										startActivity(lineIntent);
									} else {
										new ToastDialogCustom(ReadOnline_Activity.this)
												.ToastDialog("LINE NOT INSTALL");
									}
								} else if (id == ID_Shared_Ot) {
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("image/jpeg");
									sendIntent.putExtra(Intent.EXTRA_STREAM,
											Uri.fromFile(fileCapture));
									startActivity(Intent.createChooser(sendIntent, "Sent"));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.cancel();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			}
		});
	}

	/**
	 * Synchronous form of the capture for the Twitter worker threads. It resolves the same page or
	 * pages, composes them with the watermark, saves a JPEG, and returns the file, or null when a
	 * download, decode or save fails. It also hides the progress dialog and broadcasts the media
	 * scan on the main thread.
	 */
	private File getFileCapture() {

		int Position;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			Position = viewPager.getCurrentItem() + 1;
		else if (viewPager.getCurrentItem() == 0)
			Position = 1;
		else if (TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)
			Position = TotalPage;
		else
			Position = viewPager.getCurrentItem() * 2;

		File file = null;
		String Path1 = null, Path1Alt = null;

		if (Name.substring(0, 1).equals("p")) {
			String txtPosition = "";
			if (Position < 10)
				txtPosition = "000" + Position;
			else if (Position < 100)
				txtPosition = "00" + Position;
			else if (Position < 1000)
				txtPosition = "0" + Position;
			else
				txtPosition = "" + Position;
			Path1 = Path + "/page" + txtPosition + "_i1";
		} else {
			Path1 = Path + "/" + Position;
		}
		int lenghtOfFile = 0;
		URL url;
		try {
			url = new URL(Path1 + ".jpg");
			URLConnection conexion = url.openConnection();
			conexion.connect();
			lenghtOfFile = conexion.getContentLength();
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		if (lenghtOfFile < 0)
			Path1 += ".png";
		else
			Path1 += ".jpg";
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& viewPager.getCurrentItem() != 0
				&& !(TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)) {
			// Moves on to the spread's right page; the same name and extension resolution follows.
			Position++;
			if (Name.substring(0, 1).equals("p")) {
				String txtPosition = "";
				if (Position < 10)
					txtPosition = "000" + Position;
				else if (Position < 100)
					txtPosition = "00" + Position;
				else if (Position < 1000)
					txtPosition = "0" + Position;
				else
					txtPosition = "" + Position;
				Path1Alt = Path + "/page" + txtPosition + "_i1";
			} else {
				Path1Alt = Path + "/" + Position;
			}
			lenghtOfFile = 0;
			try {
				url = new URL(Path1Alt + ".jpg");
				URLConnection conexion = url.openConnection();
				conexion.connect();
				lenghtOfFile = conexion.getContentLength();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (lenghtOfFile < 0)
				Path1Alt += ".png";
			else
				Path1Alt += ".jpg";
		}
		try {
			Bitmap bmOverlay = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					|| viewPager.getCurrentItem() == 0
					|| (TotalPage % 2 == 0 && viewPager.getCurrentItem() == pageAdapter.getCount() - 1)) {
				InputStream in = (InputStream) new URL(Path1).getContent();
				Bitmap bmp1 = BitmapFactory.decodeStream(in);
				Bitmap bitmapOverlay = BitmapFactory.decodeResource(
						getResources(), R.drawable.water_mark);

				bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
						bmp1.getHeight(), bmp1.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bitmapOverlay,
						canvas.getWidth() / 2 - (bitmapOverlay.getWidth() / 2),
						canvas.getHeight() / 2
								- (bitmapOverlay.getHeight() / 2), null);
			} else {
				InputStream in = (InputStream) new URL(Path1).getContent();
				InputStream in2 = (InputStream) new URL(Path1Alt).getContent();
				Bitmap bmp1 = BitmapFactory.decodeStream(in);
				Bitmap bmp2 = BitmapFactory.decodeStream(in2);
				Bitmap bitmapOverlay = BitmapFactory.decodeResource(
						getResources(), R.drawable.water_mark);

				bmOverlay = Bitmap.createBitmap(bmp1.getWidth()
						+ bmp2.getWidth(), bmp1.getHeight(), bmp1.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bmp1, new Matrix(), null);
				canvas.drawBitmap(bmp2, bmp1.getWidth(), 0, null);
				canvas.drawBitmap(bitmapOverlay,
						canvas.getWidth() / 2 - (bitmapOverlay.getWidth() / 2),
						canvas.getHeight() / 2
								- (bitmapOverlay.getHeight() / 2), null);
			}
			try {
				File fileDirectory = new File(
						Environment.getExternalStorageDirectory(), "/Pictures");
				if (!fileDirectory.exists())
					fileDirectory.mkdir();

				fileDirectory = new File(fileDirectory.getPath(),
						"/mBookStore");
				if (!fileDirectory.exists())
					fileDirectory.mkdir();

				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String currentTimeStamp = dateFormat.format(new Date());
				file = new File(fileDirectory, "/" + currentTimeStamp
						+ ".jpg");
				FileOutputStream out = new FileOutputStream(file);

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				out.write(bytes.toByteArray());

				// Final copy for the main-thread runnable that scans the file.
				final File finalFileCapture = file;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.cancel();
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(Uri
								.fromFile(finalFileCapture));
						sendBroadcast(mediaScanIntent);
					}
				});

				return file;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after a failure, so file is still null here.
		return file;
	}

	/**
	 * Shares to Twitter. Without a stored token it starts OAuth sign-in, and onActivityResult
	 * finishes it. With a stored token it opens the share dialog, whose send button posts the
	 * dialog text with a fresh capture.
	 */
	private void sharedTW() {
		clickIcon = ID_Shared_Tw;

		SharedPreferences mSharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		TOKEN = mSharedPreferences.getString("TW_TOKEN", "");
		TOKENSECRET = mSharedPreferences.getString("TW_TOKENSECRET", "");

		// An empty token or secret means no completed sign-in has been stored, so the sign-in flow
		// runs.
		if (TOKEN.equals("") || TOKENSECRET.equals("")) {
			// Show loading dialog
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			executorServiceShared.submit(new Runnable() {
				public void run() {
					// A client built with only the consumer key and secret asks for a request
					// token bound to callbackUrl. The web view opens the authentication URL, and
					// its result is handled under WEBVIEW_REQUEST_CODE.
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(consumerKey);
					builder.setOAuthConsumerSecret(consumerSecret);
					twitter4j.conf.Configuration configuration = builder.build();
					TwitterFactory factory = new TwitterFactory(configuration);
					twitter = factory.getInstance();

					try {
						requestToken = twitter.getOAuthRequestToken(callbackUrl);
						Intent webViewIntent = new Intent(
								ReadOnline_Activity.this, WebViewActivity.class);
						webViewIntent.putExtra(WebViewActivity.EXTRA_URL,
								requestToken.getAuthenticationURL());
						startActivityForResult(webViewIntent,
								WEBVIEW_REQUEST_CODE);
					} catch (TwitterException e) {
						e.printStackTrace();
					}

					// The progress dialog is hidden after the web view is launched, and also when
					// the request failed.
					handler.post(new Runnable() {
						public void run() {
							progressDialog.cancel();
						}
					});
				}
			});
		} else {
			// The send listener is replaced on each call. The dialog is dismissed as soon as the
			// job is queued, not when the post completes.
			btnShared.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shared Post Tw
					// Show loading dialog
					progressDialog = new ProgressDialog(
							ReadOnline_Activity.this);
					progressDialog.setCancelable(false);
					progressDialog.show();
					executorServiceShared.submit(new Runnable() {
						public void run() {
							try {
								SharedPreferences mSharedPreferences = getSharedPreferences(
										MainKEY, Context.MODE_PRIVATE);
								// The tokens are read again from preferences at send time rather
								// than taken from the fields.
								String TOKEN = mSharedPreferences.getString(
										"TW_TOKEN", "");
								String TOKENSECRET = mSharedPreferences
										.getString("TW_TOKENSECRET", "");

								// INITIAL TW
								ConfigurationBuilder cb = new ConfigurationBuilder();
								cb.setDebugEnabled(true)
										.setOAuthConsumerKey(
												getString(R.string.twitter_consumer_key))
										.setOAuthConsumerSecret(
												getString(R.string.twitter_consumer_secret))
										.setOAuthAccessToken(TOKEN)
										.setOAuthAccessTokenSecret(TOKENSECRET);

								TwitterFactory tf = new TwitterFactory(
										cb.build());
								Twitter twitter = tf.getInstance();
								try {
									StatusUpdate st = new StatusUpdate(edtShared
											.getText().toString());

									// The capture runs on this worker thread, so the post waits
									// for the download and save.
									st.media(getFileCapture());

									twitter.updateStatus(st);

								} catch (TwitterException e) {
									// A rejected post is only logged, and the progress dialog is
									// still hidden below.
									Log.e("TwitterException", e.toString());
								}

								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.cancel();
									}
								});
							} catch (Exception ex) {
								ex.printStackTrace();
								handler.post(new Runnable() {
									@Override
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
	}

	/**
	 * Routes by clickIcon, not by requestCode. Only the Twitter branch acts, and only on
	 * RESULT_OK; a cancelled sign-in does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (clickIcon == ID_Shared_Ln) {

		} else if (clickIcon == ID_Shared_Tw) {
			if (resultCode == Activity.RESULT_OK) {
				// The verifier comes from the result extra named by the oAuthVerifier string.
				final String verifier = data.getExtras().getString(
						oAuthVerifier);
				initialParams.getExecutorService().submit(new Runnable() {
					public void run() {
						try {
							// Exchanges the static request token from sharedTW for an access
							// token, on the application's shared executor.
							AccessToken accessToken = twitter
									.getOAuthAccessToken(requestToken, verifier);

							SharedPreferences mSharedPreferences = getApplicationContext()
									.getSharedPreferences(MainKEY, Context.MODE_PRIVATE);

							SharedPreferences.Editor editor = mSharedPreferences
									.edit();

							editor.putString("TW_TOKEN", accessToken.getToken());
							editor.putString("TW_TOKENSECRET",
									accessToken.getTokenSecret());
							// Once committed, the next sharedTW call finds the tokens and skips
							// sign-in.
							editor.commit();

							// On the main thread, wires the same send action as sharedTW's
							// signed-in branch and opens the dialog, so the user can post right
							// after signing in.
							handler.post(new Runnable() {
								public void run() {
									btnShared
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Shared Post Tw
													// Show loading dialog
													progressDialog = new ProgressDialog(
															ReadOnline_Activity.this);
													progressDialog
															.setCancelable(false);
													progressDialog.show();
													executorServiceShared
															.submit(new Runnable() {
																public void run() {
																	try {
																		SharedPreferences mSharedPreferences = getSharedPreferences(
																				MainKEY,
																				Context.MODE_PRIVATE);
																		String TOKEN = mSharedPreferences
																				.getString(
																						"TW_TOKEN",
																						"");
																		String TOKENSECRET = mSharedPreferences
																				.getString(
																						"TW_TOKENSECRET",
																						"");

																		// INITIAL
																		// TW
																		ConfigurationBuilder cb = new ConfigurationBuilder();
																		cb.setDebugEnabled(
																				true)
																				.setOAuthConsumerKey(
																						getString(R.string.twitter_consumer_key))
																				.setOAuthConsumerSecret(
																						getString(R.string.twitter_consumer_secret))
																				.setOAuthAccessToken(
																						TOKEN)
																				.setOAuthAccessTokenSecret(
																						TOKENSECRET);

																		TwitterFactory tf = new TwitterFactory(
																				cb.build());
																		Twitter twitter = tf
																				.getInstance();
																		try {
																			StatusUpdate st = new StatusUpdate(
																					edtShared
																							.getText()
																							.toString());

																			st.media(getFileCapture());

																			twitter.updateStatus(st);

																		} catch (TwitterException e) {
																			Log.e(
																					"TwitterException",
																					e.toString());
																		}

																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				progressDialog
																						.cancel();
																			}
																		});
																	} catch (Exception ex) {
																		ex.printStackTrace();
																		handler.post(new Runnable() {
																			@Override
																			public void run() {
																				progressDialog
																						.cancel();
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
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

			}
		} else if (clickIcon == ID_Shared_Ot) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets each visible strip to the width of its widest row. Weight 0 makes the fixed width take
	 * effect, and hidden strips are left unchanged. It needs listView and listView2 to have been
	 * assigned by initialView first.
	 */
	public static void setWidthListView(Context context) {
		if (listView.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getWidestView(context, listAdapter),
					LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 0;
			listView.setLayoutParams(params);
		}
		if (listView2.getVisibility() == View.VISIBLE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					getWidestView(context, bookmarkListAdapter),
					LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = 0;
			listView2.setLayoutParams(params);
		}
	}

	/**
	 * Measures every row once with no size limit and returns the largest width. One view is reused
	 * as convertView so rows are not inflated again. Returns 0 for a null adapter or one with no
	 * rows.
	 */
	public static int getWidestView(Context context, ListAdapter adapter) {
		int maxWidth = 0;
		if (adapter == null)
			return maxWidth;
		final int adapterCount = adapter.getCount();
		View tempView = null;
		FrameLayout fakeParent = new FrameLayout(context);
		for (int i = 0; i < adapterCount; i++) {
			tempView = adapter.getView(i, tempView, fakeParent);
			tempView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int tempViewWidth = tempView.getMeasuredWidth();
			if (tempViewWidth > maxWidth) {
				maxWidth = tempViewWidth;
			}
		}
		return maxWidth;
	}

	/**
	 * Same measurement for the bookmark strip. It returns 0 before the first bookmark, when
	 * bookmarkListAdapter is still null.
	 */
	public static int getWidestView(Context context, BookmarkListAdapter adapter) {
		int maxWidth = 0;
		if (adapter == null)
			return maxWidth;
		final int adapterCount = adapter.getCount();
		View tempView = null;
		FrameLayout fakeParent = new FrameLayout(context);
		for (int i = 0; i < adapterCount; i++) {
			tempView = adapter.getView(i, tempView, fakeParent);
			tempView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int tempViewWidth = tempView.getMeasuredWidth();
			if (tempViewWidth > maxWidth) {
				maxWidth = tempViewWidth;
			}
		}
		return maxWidth;
	}
}
