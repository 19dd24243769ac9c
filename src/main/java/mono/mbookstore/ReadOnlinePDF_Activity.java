/*
 * Shows a book whose pages are separate PDF files, one file per page, in a MuPDF reader view.
 * Portrait shows one page per view index. Landscape shows a single cover and then two-page
 * spreads: page index p lies in spread (p+1)/2, and spread k starts at page 2k-1. That mapping is
 * repeated in the page label, the seek bar, both thumbnail lists, bookmark saving and screen
 * capture, so any change to it must reach all of them. Sharing renders the current view to a
 * watermarked JPEG and sends it to the LINE app, to a chooser, or to Twitter, running an OAuth
 * login in a web view first when no access token is stored.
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
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.artifex.mupdfdemo.Mode;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFReaderView;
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

import utils.FileCache;
import utils.MuPDFReaderViewOnTap;
import utils.Utils;

/**
 * onCreate fills the fields below in a fixed order: views in initialView, then the page adapter,
 * then the orientation setup. setPORTRAIT and setLANDSCAPE may only run once all three exist.
 */
public class ReadOnlinePDF_Activity extends Activity {

    private InitialParams initialParams;
    private Tracker mTracker;
    private BookMarkData bookMarkData;

    private LinearLayout lnSeekBarPage;

    protected MuPDFReaderView muPDFReaderView;
    private MuPDFSplitPageAdapter muPDFPageAdapter;

    private FrameLayout frameLayout;

    private SharedPreferences sharedPreferences; //เก็บค่า
    private String user_id;
    private String filePath;

    private Button btnNormal;
    private Button btnSepia;
    private Button btnNight;

    private Button btnCover;
    private Button btnBookMark;

    private SeekBar seekBarPage;
    private SeekBar seekBarLight;

    private LinearLayout ctrlLn;

    private TextView txtPage;
    private TextView txtPupUpPage;

    /**
     * Both hold bookmarked 0-based page indexes for the current user and book. Page drives the
     * bookmark list and the thumbnail markers, and PageDEC[0] is the page the book reopens at.
     * Both are empty arrays, never null, when no user is signed in.
     */
    private int[] Page;
    private int[] PageDEC;

    /**
     * Name of the shared preferences file that holds user_id and the Twitter token pair under
     * TW_TOKEN and TW_TOKENSECRET.
     */
    public String MainKEY = "mBookStore"; //อยู่ในแอพตัวเอง

    private String SAMPLE_FILE = "Download/Campus.pdf";

    /**
     * Static so that the static setWidthListView can reach them; they hold the list views of the
     * most recently created instance of this activity.
     */
    private static ListView listView;
    private static ListView listView2;

    private int TotalPage;
    private Animation fade_in;
    private Animation fade_out;

    /**
     * Thumbnail slot size shared by both list adapters. It is measured once from the first
     * thumbnail to be drawn and passed to every later load; a Width of zero means not measured
     * yet.
     */
    private int Height = 0;
    private int Width = 0;
    /**
     * One path per page, Path/1.pdf up to Path/TotalPage.pdf; its length equals TotalPage, and
     * capturePage uses that length to spot an even page count.
     */
    private String[] filepath;

    private View actionBar;
    private ImageView thumbImg;
    private ImageView thumbBookmark;

    private static ListAdapter listAdapter;
    private static BookmarkListAdapter bookmarkListAdapter;
    private ImageLoader imageLoader;

    private Dialog dialogShared;
    private EditText edtShared;
    private Button btnShared;

    /**
     * Static so they survive between sharedTW, which creates the request token, and
     * onActivityResult, which exchanges that same token and the verifier for an access token.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;

    /**
     * Request code given to the login web view; onActivityResult tests clickIcon, not this value.
     */
    public static final int WEBVIEW_REQUEST_CODE = 100;

    private String consumerKey = null;
    private String consumerSecret = null;
    private String callbackUrl = null;
    private String oAuthVerifier = null;

    private String TOKEN;
    private String TOKENSECRET;

    private ProgressDialog progressDialog;
    /**
     * A single worker thread for Twitter network calls, so login and posting run off the main
     * thread in the order they are queued. handler brings results back to the main thread to close
     * the progress dialog.
     */
    private ExecutorService executorServiceShared = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler();

    /**
     * sharedTW sets this to ID_Shared_Tw so that onActivityResult treats the next result as the
     * Twitter login.
     */
    private int clickIcon;

    private FileCache fileCache;

    /**
     * Read-mode IDs, 1-based, used both as the quick action item IDs and as the value stored with
     * InitialParams.setReadMode.
     */
    private static final int ID_NORMAL = 1;
    private static final int ID_SEPIA = 2;
    private static final int ID_NIGHT = 3;

    /**
     * Share action IDs. CreateSharePopUp adds items only for Ln, Tw and Ot, in both orientations.
     */
    private static final int ID_Shared_Ln = 1;
    private static final int ID_Shared_Tw = 2;
    private static final int ID_Shared_Ot = 3;
    private static final int ID_Shared_Fb = 4;

    private ShareQuickAction shareQuickAction;
    private Landscape_ShareQuickAction landscape_ShareQuickAction;
    private ImageView share_all;

    /**
     * Path is the folder of per-page PDF files. Path_Thumb and Thumb_Name locate the thumbnail
     * images that showThumb loads.
     */
    private String Path;
    private String Path_Thumb;
    private String Name;
    private String Thumb_Name;
    private int BookID;

    /**
     * Order matters here. Bookmarks load before the lists that read them, and initialView creates
     * the reader view before the adapter is attached. The orientation setup runs after the adapter
     * exists because it changes double mode and rescales the seek bar. The last bookmark is
     * restored after that, so the seek bar already has the range of the current orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //block screenshots of the pages
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_read_pdf);
        Log.e("Read Online", "PDF");

        initialParams = (InitialParams) getApplicationContext();
        initialParams.setScreenDensity(this);

        mTracker = initialParams.getDefaultTracker();

        sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE); //สร้าง Shared

        // BookID and TotalPage arrive as string extras. A missing or non-numeric value makes
        // parseInt throw, and the activity fails to start.
        BookID = Integer.parseInt(getIntent().getStringExtra("BookID"));
        TotalPage = Integer.parseInt(getIntent().getStringExtra("TotalPage"));

        Path = getIntent().getStringExtra("Path");
        Name = getIntent().getStringExtra("Name");

        Path_Thumb = getIntent().getStringExtra("Path_Thumb");
        Thumb_Name = getIntent().getStringExtra("Thumb_Name");

        Log.e("Path", Path_Thumb + " " + Thumb_Name);

        // set screen name
        mTracker.setScreenName("Page - " + "Read Offline");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mTracker.setScreenName("Read Offline - " + getIntent().getStringExtra("BookName"));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        bookMarkData = new BookMarkData(this);

        // user_id is kept as a string and parsed again for each bookmark query. When it is null,
        // no bookmarks are read and the bookmark button does nothing.
        user_id = sharedPreferences.getString("user_id", null);

        if (user_id != null) {
            PageDEC = bookMarkData.SelectBOOKMARKDESC(Integer.parseInt(user_id), BookID);
            Page = bookMarkData.SelectBOOKMARK(Integer.parseInt(user_id), BookID);
        } else {
            PageDEC = new int[0];
            Page = new int[0];
        }

        // Provides the per-page cache files that capturePage opens when sharing.
        fileCache = new FileCache();

        //viewpager && zoom
        initialView();

        //create fileImage
        filepath = new String[TotalPage];
        // Page files are numbered from 1. With Path ending in /book and TotalPage 3, this gives
        // /book/1.pdf, /book/2.pdf and /book/3.pdf, so filepath[i] is the file for page index i.
        for (int i = 0; i < filepath.length; i++) {
            filepath[i] = Path + File.separator + String.valueOf(i + 1) + ".pdf";
        }

        //setPageAdapter
        muPDFPageAdapter = newPageAdapter(filepath, BookID);
        // Starts in single-page mode; setLANDSCAPE switches the adapter to spreads a few steps
        // later if the device is held sideways.
        muPDFPageAdapter.setDoubleMode(false);
        muPDFReaderView.setAdapter(muPDFPageAdapter);
        // The stored mode is a 1-based read-mode ID from ID_NORMAL to ID_NIGHT, shifted down by
        // one before it reaches the adapter.
        setMode(initialParams.getReadMode() - 1);

        //imageLoader
        imageLoader = new ImageLoader(this);

        //set maxpage
        txtPage.setText("1/" + String.valueOf(TotalPage));

        // Taps cycle through three states: controls shown, then controls and lists hidden with
        // only the share button, then a bare page. A tap on the bare page shows the controls
        // again.
        muPDFReaderView.setOnTouchListener(new MuPDFReaderViewOnTap(this, new MuPDFReaderViewOnTap.OnTapListener() {
            @Override
            public void onTap(View v, MotionEvent motionEvent) {

                Animation fade_in = AnimationUtils.loadAnimation(ReadOnlinePDF_Activity.this, R.anim.fade_in);
                Animation fade_out = AnimationUtils.loadAnimation(ReadOnlinePDF_Activity.this, R.anim.fade_out);

                if (actionBar.getVisibility() == View.GONE && share_all.getVisibility() == View.GONE) {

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

                    // VISIBLE is 0 and the other visibility values are larger, so this test holds
                    // only for a visible list, which then fades out with the rest.
                    if (listView.getVisibility() <= View.VISIBLE) {
                        listView.setAnimation(fade_out);
                    }
                    if (listView2.getVisibility() <= View.VISIBLE) {
                        listView2.setAnimation(fade_out);
                    }

                    lnSeekBarPage.setAnimation(fade_out);
                    ctrlLn.setAnimation(fade_out);

                    actionBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    listView2.setVisibility(View.GONE);
                    lnSeekBarPage.setVisibility(View.GONE);
                    ctrlLn.setVisibility(View.GONE);
                    share_all.setVisibility(View.VISIBLE);

                } else {
                    // The share button is showing, so this tap only hides it, leaving the bare
                    // page.
                    share_all.setVisibility(View.GONE);
                }

            }
        }));

        //create thumb
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        // The orientation at creation decides between single pages and spreads, and how the
        // thumbnail and bookmark icons scroll their lists.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPORTRAIT();
        } else {
            setLANDSCAPE();
        }

        //Bookmark
        //createBookMark
        bookmarkListAdapter = null;
        // Opens the book at PageDEC[0] when any bookmark exists. In landscape the page index is
        // turned into a spread index first.
        if (PageDEC.length > 0) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the view index is the page index itself.
                muPDFReaderView.setDisplayedViewIndex(PageDEC[0]);
            } else {
                if (PageDEC[0] == 0) {
                    muPDFReaderView.setDisplayedViewIndex(PageDEC[0]);
                    seekBarPage.setProgress(PageDEC[0]);
                } else if (PageDEC[0] == TotalPage - 1) {
                    muPDFReaderView.setDisplayedViewIndex((PageDEC[0] + 1) / 2);
                    seekBarPage.setProgress(PageDEC[0]);
                } else {
                    // Odd pages are the left half of a spread and even pages the right, so both
                    // round to the same spread. Page 5 gives 6/2 = 3, and page 6 gives 6/2 = 3.
                    int s = (PageDEC[0] % 2 == 0 ? PageDEC[0] : PageDEC[0] + 1) / 2;
                    muPDFReaderView.setDisplayedViewIndex(s);
                    seekBarPage.setProgress(s);
                }
            }
            // The bookmark list adapter exists only once there is at least one bookmark. Otherwise
            // the bookmark button creates it after the first save.
            bookmarkListAdapter = new BookmarkListAdapter();
            listView2.setAdapter(bookmarkListAdapter);
        }

        //dialogShared
        dialogShared = new Dialog(this);
        // The share dialog is built once and reused. sharedTW and onActivityResult bind btnShared
        // again each time before showing it.
        dialogShared.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogShared.setContentView(R.layout.dialog_shared);
        dialogShared.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses do not close it; the cancel image dismisses it without posting.
        dialogShared.setCancelable(false);

        TextView txtTitle = (TextView) dialogShared.findViewById(R.id.txtTitle);
        edtShared = (EditText) dialogShared.findViewById(R.id.edtSharedTEXT);
        btnShared = (Button) dialogShared.findViewById(R.id.btnShared);
        ImageView imageView = (ImageView) dialogShared.findViewById(R.id.cancel_btn);

        //font
        Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);
        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        txtTitle.setTypeface(FontBold);
        edtShared.setTypeface(FontNormal);
        btnShared.setTypeface(FontBold);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShared.dismiss();
            }
        });

        // Twitter OAuth settings come from string resources. oAuthVerifier is the extra key under
        // which the web view returns the verifier.
        consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifier = getString(R.string.twitter_oauth_verifier);
    }

    /**
     * Finds the views and builds the reader view with page-tracking hooks. It also wires the
     * brightness, cover, bookmark, read-mode and share controls. It reads initialParams, so it
     * must run after onCreate has set that field.
     */
    private void initialView() {

        Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        actionBar = findViewById(R.id.action_bar);

        // The shared action bar layout is reused here: the thumbnail, bookmark-list and back icons
        // are shown, and search, days, profile and drawer are hidden.
        thumbImg = (ImageView) actionBar.findViewById(R.id.thumbImg);
        thumbImg.setVisibility(View.VISIBLE);
        thumbBookmark = (ImageView) actionBar.findViewById(R.id.thumbBookmark);
        thumbBookmark.setVisibility(View.VISIBLE);

        ImageView searchImg = (ImageView) actionBar.findViewById(R.id.searchImg);
        searchImg.setVisibility(View.GONE);

        LinearLayout linDays = (LinearLayout) actionBar.findViewById(R.id.lnlActiveDay);
        linDays.setVisibility(View.GONE);

        LinearLayout linProfile = (LinearLayout) actionBar.findViewById(R.id.linProfile);
        linProfile.setVisibility(View.GONE);

        ImageView imageViewDrawer = (ImageView) actionBar.findViewById(R.id.drawer);
        imageViewDrawer.setVisibility(View.GONE);

        ImageView imvBack = (ImageView) actionBar.findViewById(R.id.imvBack);
        imvBack.setVisibility(View.VISIBLE);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView2 = (ListView) findViewById(R.id.listView2);

        seekBarPage = (SeekBar) findViewById(R.id.seekBar);
        seekBarLight = (SeekBar) findViewById(R.id.seekBar2);

        ctrlLn = (LinearLayout) findViewById(R.id.ctrlLn);
        lnSeekBarPage = (LinearLayout) findViewById(R.id.lnSeekBarPage);

        txtPage = (TextView) findViewById(R.id.txtPage);
        txtPage.setTypeface(FontBold);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);

        // onMoveToChild is overridden so the page label, seek bar and thumbnail list follow the
        // page the reader settles on. Its meaning of Position depends on orientation.
        muPDFReaderView = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int Position) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    Log.e("onMoveToChild", String.valueOf(Position));

                    // Portrait: Position is the 0-based page index, so the label adds one; index 0
                    // of a 12-page book reads 1/12.
                    txtPage.setText(String.valueOf(Position + 1) + "/"
                            + String.valueOf(TotalPage));

                    seekBarPage.setProgress(Position);

                    // Posted so the scroll runs after the list's current layout pass rather than
                    // during this callback.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Thumbnail rows hold two pages after the single cover row. Select is
                            // Position/2+1, and it is used only while it is below the row count.
                            final int Select = (Position / 2) + 1;

                            if (Position == 0) {
                                listView.smoothScrollToPosition(Position);
                            } else if (Position == TotalPage) {
                                listView.smoothScrollToPosition(listAdapter.getCount() - 2);
                            } else {
                                if (Select < listAdapter.getCount()) {
                                    listView.smoothScrollToPosition(Select);
                                }
                            }
                        }
                    });

                } else {
                    // Landscape: Position is a spread index, and spread k above 0 holds page
                    // indexes 2k-1 and 2k. The label shows 2k, the 1-based number of its left
                    // page, so spread 3 holds pages 6 and 7 and reads 6.
                    if (Position == 0) {
                        txtPage.setText(String.valueOf(Position + 1) + "/"
                                + String.valueOf(TotalPage));
                    } else if (Position == TotalPage - 1) {
                        txtPage.setText(String.valueOf(TotalPage) + "/"
                                + String.valueOf(TotalPage));
                    } else {
                        txtPage.setText(String.valueOf(Position * 2) + "/"
                                + String.valueOf(TotalPage));
                    }

                    seekBarPage.setProgress(Position);

                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Thumbnail row index and spread index are the same in landscape, so
                            // the list scrolls straight to Position.
                            listView.smoothScrollToPosition(Position);
                        }
                    });
                }

                super.onMoveToChild(Position);
            }
        };

        frameLayout.addView(muPDFReaderView);

        //get current brightness
        int currentBrightness = 0;

        // The system setting runs from 0 to 255. If it cannot be read, the slider starts at 0.
        try {
            currentBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Converts 0 to 255 into a percentage: 128 gives 50 and 255 gives 100.
        int brightnessPercentage = (int) (currentBrightness / 2.55);

        //set current
        seekBarLight.setProgress(brightnessPercentage);
        seekBarLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                // The slider value is raised by one and capped at 100, then scaled, so the window
                // gets 0.01 to 1.0 and never 0. A value of 0 gives 0.01, and 99 or 100 give 1.0.
                // Only this window's brightness changes, not the system setting.
                progress = progresValue;

                if (progress + 1 > 100) {
                    progress = 100;
                } else {
                    progress = progress + 1;
                }
                float Fprogress = progress / (float) 100;

                //Set the brightness of this window
                WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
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

        txtPupUpPage = (TextView) findViewById(R.id.txtPupUpPage);
        txtPupUpPage.setVisibility(View.GONE);
        txtPupUpPage.setTypeface(FontBold);

        // Index 0 is the cover in both layouts: the first page in portrait and the single cover
        // spread in landscape.
        btnCover = (Button) findViewById(R.id.img1);
        btnCover.setTypeface(FontBold);
        btnCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muPDFReaderView.setDisplayedViewIndex(0);
            }
        });

        btnBookMark = (Button) findViewById(R.id.img2);
        btnBookMark.setTypeface(FontBold);
        btnBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Needs a signed-in user, because bookmarks are stored per user and book.
                if (user_id != null) {

                    int pagePosition = 0;

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        pagePosition = muPDFReaderView.getDisplayedViewIndex();
                    } else {
                        // Landscape saves the left page of the spread. Spread 3 saves page index 5
                        // and the toast reads page 6, while spread 0 saves the cover.
                        if (muPDFReaderView.getDisplayedViewIndex() == 0) {
                            pagePosition = 0;
                        } else if (muPDFReaderView.getDisplayedViewIndex() == muPDFPageAdapter.getCount()) {
                            pagePosition = muPDFPageAdapter.getCount() - 1;
                        } else {
                            pagePosition = (muPDFReaderView.getDisplayedViewIndex() * 2) - 1;
                        }
                    }

                    bookMarkData.add(Integer.parseInt(user_id), BookID, pagePosition);

                    ToastDialogCustom toastDialogCustom = new ToastDialogCustom(ReadOnlinePDF_Activity.this);
                    toastDialogCustom.ToastDialog("Bookmark page " + String.valueOf(pagePosition + 1));

                    // Both lists are read again after the insert so the thumbnail markers and the
                    // bookmark list include the new page.
                    PageDEC = bookMarkData.SelectBOOKMARKDESC(Integer.parseInt(user_id), BookID);
                    Page = bookMarkData.SelectBOOKMARK(Integer.parseInt(user_id), BookID);

                    listAdapter.notifyDataSetChanged();

                    // The bookmark adapter may not exist yet if the book had no bookmarks when it
                    // opened. It is created on the first non-empty result.
                    if (bookmarkListAdapter != null) {
                        bookmarkListAdapter.notifyDataSetChanged();
                    } else if (Page.length != 0) {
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

        // Only the button for the current mode is visible, and all three open the same picker.
        // Normal gets a white surround, while sepia and night share black.
        int LastMode = initialParams.getReadMode();

        if (LastMode == ID_NORMAL) {
            btnNormal.setVisibility(View.VISIBLE);
            btnSepia.setVisibility(View.GONE);
            btnNight.setVisibility(View.GONE);
            frameLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (LastMode == ID_SEPIA) {
            btnNormal.setVisibility(View.GONE);
            btnSepia.setVisibility(View.VISIBLE);
            btnNight.setVisibility(View.GONE);
            frameLayout.setBackgroundColor(getResources().getColor(R.color.black));
        } else if (LastMode == ID_NIGHT) {
            btnNormal.setVisibility(View.GONE);
            btnSepia.setVisibility(View.GONE);
            btnNight.setVisibility(View.VISIBLE);
            frameLayout.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // The item IDs equal the read-mode IDs, so the chosen actionId can be compared with them
        // and stored as is.
        final ActionItem normalItem = new ActionItem(ID_NORMAL, "Normal", getResources().getDrawable(R.drawable.read_normal));
        final ActionItem sepiaItem = new ActionItem(ID_SEPIA, "Sepia", getResources().getDrawable(R.drawable.read_sepia));
        final ActionItem nightItem = new ActionItem(ID_NIGHT, "Night", getResources().getDrawable(R.drawable.read_night));

        final QuickAction mQuickAction = new QuickAction(this);

        mQuickAction.addActionItem(normalItem);
        mQuickAction.addActionItem(sepiaItem);
        mQuickAction.addActionItem(nightItem);

        //setup the action item click listener
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                // Each choice swaps the visible mode button and stores the mode in InitialParams,
                // where onCreate reads it next time. It redraws pages only if the adapter's mode
                // differs, then sets the surround colour.
                if (actionId == ID_NORMAL) {


                    btnNormal.setVisibility(View.VISIBLE);
                    btnSepia.setVisibility(View.GONE);
                    btnNight.setVisibility(View.GONE);

                    initialParams.setReadMode(ID_NORMAL);

                    if (muPDFPageAdapter.getMode() != Mode.NORMAL) {
                        setMode(Mode.NORMAL);
                    }

                    frameLayout.setBackgroundColor(getResources().getColor(R.color.white));

                } else if (actionId == ID_SEPIA) {

                    btnNormal.setVisibility(View.GONE);
                    btnSepia.setVisibility(View.VISIBLE);
                    btnNight.setVisibility(View.GONE);

                    initialParams.setReadMode(ID_SEPIA);

                    if (muPDFPageAdapter.getMode() != Mode.SEPIA) {
                        setMode(Mode.SEPIA);
                    }

                    frameLayout.setBackgroundColor(getResources().getColor(R.color.black));

                } else if (actionId == ID_NIGHT) {

                    btnNormal.setVisibility(View.GONE);
                    btnSepia.setVisibility(View.GONE);
                    btnNight.setVisibility(View.VISIBLE);

                    initialParams.setReadMode(ID_NIGHT);

                    if (muPDFPageAdapter.getMode() != Mode.NEGATIVE) {
                        setMode(Mode.NEGATIVE);
                    }

                    frameLayout.setBackgroundColor(getResources().getColor(R.color.black));
                }
            }
        });

        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the picker at the button's horizontal centre: left 40 and right 120 give
                // 40 + 80/2 = 80.
                int xPos = btnNormal.getLeft() + ((btnNormal.getRight() - btnNormal.getLeft()) / 2);
                mQuickAction.show(v, xPos);
            }
        });

        btnSepia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int xPos = btnSepia.getLeft() + ((btnSepia.getRight() - btnSepia.getLeft()) / 2);
                mQuickAction.show(v, xPos);
            }
        });

        btnNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int xPos = btnNight.getLeft() + ((btnNight.getRight() - btnNight.getLeft()) / 2);
                mQuickAction.show(v, xPos);
            }
        });

        share_all = (ImageView) findViewById(R.id.share_all);

        // Builds the share popup for the starting orientation; onConfigurationChanged builds it
        // again after rotation.
        CreateSharePopUp(getResources().getConfiguration().orientation);

    }

    /**
     * Builds the share popup for the given orientation and dismisses the other orientation's popup
     * if one exists. It then points share_all at the new popup. Both variants send the same three
     * actions to sharedLINE, sharedTW and sharedOTHER.
     */
    private void CreateSharePopUp(int screen) {

        final ActionItem sharedLnItem = new ActionItem(ID_Shared_Ln, getResources().getDrawable(R.drawable.icon_social_line));
        final ActionItem sharedTwItem = new ActionItem(ID_Shared_Tw, getResources().getDrawable(R.drawable.icon_social_tw));
        final ActionItem sharedOtItem = new ActionItem(ID_Shared_Ot, getResources().getDrawable(R.drawable.icon_social_ot));

        if (screen == Configuration.ORIENTATION_LANDSCAPE) {

            if (shareQuickAction != null) {
                shareQuickAction.dismiss();
            }

            //shared
            landscape_ShareQuickAction = new Landscape_ShareQuickAction(this);
            landscape_ShareQuickAction.addActionItem(sharedLnItem);
            landscape_ShareQuickAction.addActionItem(sharedTwItem);
            landscape_ShareQuickAction.addActionItem(sharedOtItem);
            landscape_ShareQuickAction.setOnActionItemClickListener(new Landscape_ShareQuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(Landscape_ShareQuickAction source, int pos, int actionId) {

                    if (actionId == ID_Shared_Ln) {
                        Log.d("Share", "Line");
                        sharedLINE();
                    } else if (actionId == ID_Shared_Tw) {
                        Log.d("Share", "Twitter");
                        sharedTW();
                    } else if (actionId == ID_Shared_Fb) {
                        Log.d("Share", "Facebook");
                    } else if (actionId == ID_Shared_Ot) {
                        sharedOTHER();
                    }
                }
            });

            share_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The horizontal anchor is the button's left edge within its parent, and the
                    // vertical anchor is its on-screen Y.
                    int posLeft = share_all.getLeft();
                    int[] locations = getViewLocations(share_all);

                    int posY = locations[1];

                    landscape_ShareQuickAction.show(v, posY, posLeft);
                }
            });

        } else {


            if (landscape_ShareQuickAction != null) {
                landscape_ShareQuickAction.dismiss();
            }

            //shared
            shareQuickAction = new ShareQuickAction(this);
            shareQuickAction.addActionItem(sharedLnItem);
            shareQuickAction.addActionItem(sharedTwItem);
            shareQuickAction.addActionItem(sharedOtItem);
            shareQuickAction.setOnActionItemClickListener(new ShareQuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(ShareQuickAction source, int pos, int actionId) {

                    if (actionId == ID_Shared_Ln) {
                        Log.d("Share", "Line");
                        sharedLINE();
                    } else if (actionId == ID_Shared_Tw) {
                        Log.d("Share", "Twitter");
                        sharedTW();
                    } else if (actionId == ID_Shared_Fb) {
                        Log.d("Share", "Facebook");
                    } else if (actionId == ID_Shared_Ot) {
                        sharedOTHER();
                    }
                }
            });

            share_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int posLeft = share_all.getLeft();
                    int[] locations = getViewLocations(share_all);

                    int posY = locations[1];

                    shareQuickAction.show(v, posY, posLeft);
                }
            });

        }
    }

    /**
     * Returns the view's on-screen x and y as a two-element array.
     */
    private int[] getViewLocations(View v) {
        int[] vLocation = new int[2];
        v.getLocationOnScreen(vLocation);
        return vLocation;
    }

    /**
     * Android delivers this callback only for configuration changes the activity handles itself.
     * On rotation it rebuilds the share popup and switches between single pages and spreads in
     * place, and the seek bar conversion in setPORTRAIT or setLANDSCAPE keeps the reader on the
     * same pages.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            CreateSharePopUp(Configuration.ORIENTATION_LANDSCAPE);
            setLANDSCAPE();
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            CreateSharePopUp(Configuration.ORIENTATION_PORTRAIT);
            setPORTRAIT();
        }
    }

    /**
     * Opens one PDF with MuPDF, records its file name in filePath, and unlocks it with the
     * password string resource when the document asks for one. Any exception gives null, so
     * callers must check the result.
     */
    protected MuPDFCore openFile(Context context, String path) {

        // Keeps only what follows the last slash: a/b/3.pdf gives 3.pdf, and a path with no slash
        // is kept whole.
        int lastSlashPos = path.lastIndexOf('/');
        filePath = lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1);

        MuPDFCore core = null;
        try {
            core = new MuPDFCore(context, path);

            if (core.needsPassword()) {
                core.authenticatePassword(getResources().getString(R.string.key_pdf));
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            core = null;
        }

        return core;
    }

    /**
     * ReadOffline_Activity overrides these hooks and capturePage to read one local PDF.
     */
    protected MuPDFSplitPageAdapter newPageAdapter(String[] filepath, int BookID) {
        return new MuPDFSplitPageAdapter(this, filepath, BookID);
    }

    /**
     * page is 1-based; callers add one to their 0-based indexes. The image is loaded from the
     * Path_Thumb location at the measured slot size.
     */
    protected void showThumb(ImageView imageView, int page, int height, int width) {
        imageLoader.DisplayContentOnline(imageView, Path_Thumb, Thumb_Name, page, true, height, width, false);
    }

    /**
     * Sets the adapter on the reader view again after changing its mode, the same step setPORTRAIT
     * and setLANDSCAPE take after changing double mode.
     */
    public void setMode(int Mode) {
        muPDFPageAdapter.setMode(Mode);
        muPDFReaderView.setAdapter(muPDFPageAdapter);
    }

    /**
     * The tap handler sets this to true when it hides the controls and to false when it shows
     * them.
     */
    private boolean click = false;

    /**
     * Renders the current view to a watermarked JPEG under Pictures/mBookStore and returns the
     * file. Landscape spreads are rendered from two cached page files in double mode. The final
     * single page of an even-length book uses one file. Gives null when a page file cannot be
     * opened (not downloaded yet).
     */
    protected Bitmap capturePage() {
        // Opens the cached page file or files behind the current view as one MuPDF document and
        // returns page 0 of it as a bitmap. getFileCapture does the watermarking and writing.
        MuPDFCore core = null;

        try {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                // Portrait: the view index is the page index, so one cache file is enough.
                File fileCache = this.fileCache.MakeFileCache(this, BookID, muPDFReaderView.getDisplayedViewIndex());
                if (fileCache != null) {
                    core = new MuPDFCore(this, fileCache.getAbsolutePath());
                }

            } else {

                // Landscape spread 0 is the cover alone.
                if (muPDFReaderView.getDisplayedViewIndex() == 0) {
                    File fileCache = this.fileCache.MakeFileCache(this, BookID, muPDFReaderView.getDisplayedViewIndex());
                    if (fileCache != null) {
                        core = new MuPDFCore(this, fileCache.getAbsolutePath());
                    }
                } else {
                    // An even-length book ends on a single page: for TotalPage 10, spread 5 uses
                    // only page index 9.
                    if (filepath.length % 2 == 0 && muPDFReaderView.getDisplayedViewIndex() == TotalPage / 2) {

                        File fileCache = this.fileCache.MakeFileCache(this, BookID, (muPDFReaderView.getDisplayedViewIndex() * 2) - 1);

                        if (fileCache != null) {
                            core = new MuPDFCore(this, fileCache.getAbsolutePath());
                        }

                    } else {
                        // Other spreads join page indexes 2k-1 and 2k into one double-mode
                        // document, so spread 3 uses pages 5 and 6. If either cache file is null,
                        // core stays null and the method returns null.
                        File file1 = this.fileCache.MakeFileCache(this, BookID, (muPDFReaderView.getDisplayedViewIndex() * 2) - 1);
                        File file2 = this.fileCache.MakeFileCache(this, BookID, muPDFReaderView.getDisplayedViewIndex() * 2);

                        if (file1 != null && file2 != null) {
                            core = new MuPDFCore(this, file1.getAbsolutePath(), file2.getAbsolutePath());
                            core.setDoubleMode(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (core == null) {
            return null;
        }

        core.setSplitPDF(true);

        // Unlocks with a fixed password when the document asks for one.
        if (core.needsPassword()) {
            core.authenticatePassword("erotsbookm");
        }

        // Only page 0 of the opened document is drawn. It is drawn at its full page size and in
        // NORMAL colours, whatever read mode the reader is showing.
        int page = 0;
        int pages = core.countPages();

        PointF pageSize = core.getPageSize(page);

        int width = (int) pageSize.x;
        int height = (int) pageSize.y;

        return core.drawPage(page, width, height, 0, 0, width, height, Mode.NORMAL);
    }

    /**
     * Captures the current view and centres the watermark over it. It saves the result as a JPEG
     * in Pictures/mBookStore on external storage and returns the file for the share intents. It
     * returns null when capturePage has nothing to render.
     */
    private File getFileCapture() {
        File file = null;

        Bitmap bitmap = capturePage();
        if (bitmap == null) {
            return null;
        }

        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);  //Load watermark as overlay

        // A new bitmap of the same size and config is drawn on, so the page bitmap itself is left
        // unmarked.
        Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // For an 800x1200 page and a 200x100 watermark, the watermark is drawn at 400-100 = 300
        // and 600-50 = 550.
        Canvas canvas = new Canvas(bmOverlay); //Create a canvas

        canvas.drawBitmap(bitmap, new Matrix(), null); //Draw the main bitmap onto the canvas

        //Draw the watermark centered over the main bitmap
        canvas.drawBitmap(overlay, (float) (canvas.getWidth() / 2) - (overlay.getWidth() / 2),
                (float) (canvas.getHeight() / 2) - (overlay.getHeight() / 2), null);

        try {

            //สร้างใน Folder Image
            File root = new File(Environment.getExternalStorageDirectory(), "/Pictures");

            // mkdir creates a single level, so Pictures is made before mBookStore inside it.
            if (!root.exists()) {
                root.mkdir();
            }

            File root2 = new File(root.getPath(), "/mBookStore");

            if (!root2.exists()) {
                root2.mkdir();
            }

            // Names the file by the current time to the second, so two captures in the same second
            // use the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentTimeStamp = sdf.format(new Date());

            file = new File(root2, "/" + currentTimeStamp + ".jpg");

            FileOutputStream fos = new FileOutputStream(file);

            // Compresses at full quality into memory, then writes those bytes to the file.
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, baops);

            fos.write(baops.toByteArray());

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));

            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If writing throws, the exception is printed and the File built so far is still returned;
        // it is null only when capture gave nothing.
        return file;
    }

    /**
     * Sends the watermarked capture to the LINE app's chat picker, naming that activity directly,
     * after checking the app is installed. Otherwise it shows a short notice. Nothing happens when
     * capture gives no file.
     */
    private void sharedLINE() {
        Log.d("Share", "Line");
        if (Utils.checkLineInstalled(this)) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            sendIntent.setType("image/jpeg");

            File file = getFileCapture();
            if (file == null) {
                return;
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            startActivity(sendIntent);
        } else {
            ToastDialogCustom toastDialogCustom = new ToastDialogCustom(this);
            toastDialogCustom.ToastDialog("LINE NOT INSTALL");
        }
    }

    /**
     * Offers every app that accepts a JPEG through a chooser. It returns silently when capture
     * gives no file.
     */
    private void sharedOTHER() {

        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        File file = getFileCapture();
        if (file == null) {
            return;
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(sendIntent, "Sent"));
    }

    /**
     * Takes one of two paths. With no stored access token it starts the OAuth login, which
     * onActivityResult finishes. With a token it binds btnShared to post and shows the share
     * dialog.
     */
    private void sharedTW() {

        clickIcon = ID_Shared_Tw;

        SharedPreferences sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);

        TOKEN = sharedPreferences.getString("TW_TOKEN", "");
        TOKENSECRET = sharedPreferences.getString("TW_TOKENSECRET", "");

        // An empty string for either token counts as not logged in.
        if (TOKEN.equals("") || TOKENSECRET.equals("")) {

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The request token call goes over the network, so it runs on the share executor. The
            // progress dialog is closed on the main thread through handler even when the call
            // fails.
            executorServiceShared.submit(new Runnable() {
                @Override
                public void run() {
                    ConfigurationBuilder builder = new ConfigurationBuilder();
                    builder.setOAuthConsumerKey(consumerKey);
                    builder.setOAuthConsumerSecret(consumerSecret);

                    twitter4j.conf.Configuration configuration = builder.build();
                    TwitterFactory factory = new TwitterFactory(configuration);

                    // Kept in the static field so onActivityResult finishes the exchange with this
                    // same instance and request token.
                    twitter = factory.getInstance();

                    try {
                        requestToken = twitter.getOAuthRequestToken(callbackUrl);
                        Intent intent = new Intent(ReadOnlinePDF_Activity.this, WebViewActivity.class);
                        intent.putExtra(WebViewActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                        // The web view sends the verifier back as its result for this request.
                        startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                        }
                    });
                }
            });

        } else {

            // The click handler is replaced each time, so every post reads the current stored
            // tokens.
            btnShared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog = new ProgressDialog(ReadOnlinePDF_Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    executorServiceShared.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //shared twitter

                                SharedPreferences sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);

                                // Reads the token pair from preferences again on the worker
                                // thread.
                                String TOKEN = sharedPreferences.getString("TW_TOKEN", "");
                                String TOKENSECRET = sharedPreferences.getString("TW_TOKENSECRET", "");

                                ConfigurationBuilder cb = new ConfigurationBuilder();
                                cb.setDebugEnabled(true)
                                        .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                                        .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                                        .setOAuthAccessToken(TOKEN)
                                        .setOAuthAccessTokenSecret(TOKENSECRET);
                                TwitterFactory tf = new TwitterFactory(cb.build());
                                Twitter twitter = tf.getInstance();

                                try {
                                    // Posts the dialog text with the watermarked capture as media.
                                    // Capturing and uploading both run on the worker thread, and a
                                    // TwitterException is only logged.
                                    StatusUpdate statusUpdate = new StatusUpdate(edtShared.getText().toString());
                                    statusUpdate.media(getFileCapture());
                                    twitter.updateStatus(statusUpdate);

                                } catch (TwitterException e) {
                                    Log.e("TwitterException", e.toString());
                                }

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();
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
                        }
                    });

                    // The dialog closes as soon as the post is queued, before the upload finishes.
                    dialogShared.dismiss();
                }
            });

            dialogShared.show();
        }
    }

    /**
     * Finishes the Twitter login. The verifier from the web view is exchanged for an access token,
     * which is saved and then used as in the stored-token branch of sharedTW. The share dialog
     * opens straight away.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Keyed on clickIcon, not requestCode. A result other than RESULT_OK, such as a cancelled
        // login, has no effect.
        if (clickIcon == ID_Shared_Tw) {

            if (resultCode == RESULT_OK) {

                // The verifier is looked up under the key held in oAuthVerifier.
                final String verifier = data.getExtras().getString(oAuthVerifier);

                // The exchange needs the network, so it runs on the application's executor. It
                // uses the twitter instance and request token that sharedTW left in the static
                // fields.
                initialParams.getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("TW_TOKEN", accessToken.getToken());
                            editor.putString("TW_TOKENSECRET", accessToken.getTokenSecret());
                            // commit writes synchronously before returning, so the posting handler
                            // bound next can read the new token pair.
                            editor.commit();

                            // Back on the main thread, btnShared gets the same posting handler as
                            // in sharedTW and the dialog is shown.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    btnShared.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            progressDialog = new ProgressDialog(ReadOnlinePDF_Activity.this);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            executorServiceShared.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        //shared twitter

                                                        SharedPreferences sharedPreferences = getSharedPreferences(MainKEY, Context.MODE_PRIVATE);

                                                        String TOKEN = sharedPreferences.getString("TW_TOKEN", "");
                                                        String TOKENSECRET = sharedPreferences.getString("TW_TOKENSECRET", "");

                                                        ConfigurationBuilder cb = new ConfigurationBuilder();
                                                        cb.setDebugEnabled(true)
                                                                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                                                                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                                                                .setOAuthAccessToken(TOKEN)
                                                                .setOAuthAccessTokenSecret(TOKENSECRET);
                                                        TwitterFactory tf = new TwitterFactory(cb.build());
                                                        Twitter twitter = tf.getInstance();

                                                        try {
                                                            StatusUpdate statusUpdate = new StatusUpdate(edtShared.getText().toString());
                                                            statusUpdate.media(getFileCapture());
                                                            twitter.updateStatus(statusUpdate);

                                                        } catch (TwitterException e) {
                                                            Log.e("TwitterException", e.toString());
                                                        }

                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressDialog.cancel();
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
                                                }
                                            });

                                            dialogShared.dismiss();
                                        }
                                    });

                                    dialogShared.show();
                                }
                            });

                        } catch (Exception e) {
                            // A failed exchange is only printed: no token is stored and no dialog
                            // appears.
                            e.printStackTrace();
                        }

                    }
                });

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches to one page per view index and converts the seek bar from spread index to page
     * index, so the reader stays on the same pages. It also binds the list icons for portrait.
     */
    private void setPORTRAIT() {

        //split single page
        thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listView.getVisibility() == View.GONE) {

                    listView.setAnimation(fade_in);
                    listView.setVisibility(View.VISIBLE);
                    // Scrolls the thumbnail list to row index/2 for the current page. Opening
                    // either list closes the other one.
                    listView.setSelection(muPDFReaderView.getDisplayedViewIndex() / 2);
                } else {
                    listView.setAnimation(fade_out);
                    listView.setVisibility(View.GONE);
                }
                if (listView2.getVisibility() == View.VISIBLE) {
                    listView2.setVisibility(View.GONE);
                }
            }
        });
        thumbBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView2.getVisibility() == View.GONE) {

                    listView2.setAnimation(fade_in);
                    listView2.setVisibility(View.VISIBLE);
                    listView2.setSelection(muPDFReaderView.getDisplayedViewIndex() / 2);
                } else {
                    listView2.setAnimation(fade_out);
                    listView2.setVisibility(View.GONE);
                }
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        muPDFPageAdapter.setDoubleMode(false);
        muPDFReaderView.setAdapter(muPDFPageAdapter);

        // Progress and max are read before setMax so the old spread-based values can be converted.
        // The new max is the page count minus one.
        int SeekProgress = seekBarPage.getProgress();
        int SeekMax = seekBarPage.getMax();

        seekBarPage.setMax(muPDFPageAdapter.getCount() - 1);

        // Spread k becomes page index 2k-1, its left page, so spread 3 gives page 5. Spread 0
        // stays 0, and the final spread follows the same formula.
        if (SeekProgress == 0) {
            seekBarPage.setProgress(SeekProgress);
            muPDFReaderView.setDisplayedViewIndex(SeekProgress);
        } else if (SeekProgress == SeekMax) {
            seekBarPage.setProgress((SeekProgress * 2) - 1);
            muPDFReaderView.setDisplayedViewIndex((SeekProgress * 2) - 1);
        } else {
            Log.e("onStopTrackingTouch", "onStopTrackingTouch");
            seekBarPage.setProgress((SeekProgress * 2) - 1);
            muPDFReaderView.setDisplayedViewIndex((SeekProgress * 2) - 1);
        }

        seekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;

                // While dragging, the popup shows the 1-based page; the reader moves only on
                // release.
                txtPupUpPage.setText(String.valueOf(progress + 1) + "/"
                        + String.valueOf(TotalPage));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                txtPupUpPage.setAnimation(fade_in);
                txtPupUpPage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Jumps to the last progress value reported while dragging.
                muPDFReaderView.setDisplayedViewIndex(progress);

                txtPupUpPage.setAnimation(fade_out);
                txtPupUpPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches the adapter to spreads and converts the seek bar from page index to spread index.
     * It binds the list icons so they select rows by spread index.
     */
    private void setLANDSCAPE() {

        thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listView.getVisibility() == View.GONE) {

                    listView.setAnimation(fade_in);
                    listView.setVisibility(View.VISIBLE);
                    // Thumbnail rows and spreads share indexes, so the current view index is the
                    // row to select.
                    listView.setSelection(muPDFReaderView.getDisplayedViewIndex());
                } else {
                    listView.setAnimation(fade_out);
                    listView.setVisibility(View.GONE);
                }
                if (listView2.getVisibility() == View.VISIBLE) {
                    listView2.setVisibility(View.GONE);
                }
            }
        });

        thumbBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView2.getVisibility() == View.GONE) {

                    listView2.setAnimation(fade_in);
                    listView2.setVisibility(View.VISIBLE);
                    listView2.setSelection(muPDFReaderView.getDisplayedViewIndex());
                } else {
                    listView2.setAnimation(fade_out);
                    listView2.setVisibility(View.GONE);
                }
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        muPDFPageAdapter.setDoubleMode(true);
        muPDFReaderView.setAdapter(muPDFPageAdapter);

        // Read before setMax so the page-based values can be converted to spreads.
        int SeekProgress = seekBarPage.getProgress();
        int SeekMax = seekBarPage.getMax();

        seekBarPage.setMax(muPDFPageAdapter.getCount() - 1);

        // Page 0 stays spread 0, and the last page goes to the last spread. Any other page p goes
        // to spread (p+1)/2 by making even pages odd first: page 6 becomes 5 and gives 5/2+1 = 3,
        // and so does page 5.
        if (SeekProgress == 0) {
            seekBarPage.setProgress(SeekProgress);
            muPDFReaderView.setDisplayedViewIndex(SeekProgress);
        } else if (SeekProgress == SeekMax) {
            seekBarPage.setProgress(muPDFPageAdapter.getCount() - 1);
            muPDFReaderView.setDisplayedViewIndex(muPDFPageAdapter.getCount() - 1);
        } else {
            if (SeekProgress % 2 == 0) {
                SeekProgress = SeekProgress - 1;
            }
            seekBarPage.setProgress((SeekProgress / 2) + 1);
            muPDFReaderView.setDisplayedViewIndex((SeekProgress / 2) + 1);
        }

        seekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;

                // The popup shows 1 for the cover, TotalPage for the last spread, and otherwise
                // 2k, the left page of spread k.
                if (progresValue == 0) {
                    txtPupUpPage.setText(String.valueOf(1) + "/"
                            + String.valueOf(TotalPage));
                } else if (progresValue == seekBarPage.getMax()) {
                    txtPupUpPage.setText(String.valueOf(TotalPage) + "/"
                            + String.valueOf(TotalPage));
                } else {
                    txtPupUpPage.setText(String.valueOf(progresValue * 2) + "/"
                            + String.valueOf(TotalPage));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                txtPupUpPage.setAnimation(fade_in);
                txtPupUpPage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                muPDFReaderView.setDisplayedViewIndex(progress);

                txtPupUpPage.setAnimation(fade_out);
                txtPupUpPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resizes each visible list to the width of its widest row, with zero weight so that width is
     * used as given. It works on the static list and adapter fields, which belong to the most
     * recently created activity.
     */
    public static void setWidthListView(Context context) {

        if (listView.getVisibility() == View.VISIBLE) {

            int width = getWidestView(context, listAdapter);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ListView.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            listView.setLayoutParams(params);
        }
        if (listView2.getVisibility() == View.VISIBLE) {

            int width = getWidestView(context, bookmarkListAdapter);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, ListView.LayoutParams.MATCH_PARENT);
            params2.weight = 0;
            listView2.setLayoutParams(params2);
        }
    }

    /**
     * Measures every row without limits and returns the largest width; a null or empty adapter
     * gives 0. One row view is reused through convertView, and a throwaway FrameLayout serves as
     * the parent when rows are inflated.
     */
    public static int getWidestView(Context context, ListAdapter adapter) {
        int maxWidth = 0;
        if (adapter == null) return 0;

        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            view = adapter.getView(i, view, fakeParent);
            // MeasureSpec.UNSPECIFIED is 0, which as a full spec means unspecified mode with size
            // 0, so each row reports its natural width.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int itemWidth = view.getMeasuredWidth();
            if (itemWidth > maxWidth) maxWidth = itemWidth;
        }

        return maxWidth;
    }

    /**
     * Same measurement for the bookmark adapter, which is a separate type.
     */
    public static int getWidestView(Context context, BookmarkListAdapter adapter) {
        int maxWidth = 0;
        if (adapter == null) return 0;

        View view = null;
        FrameLayout fakeParent = new FrameLayout(context);
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            view = adapter.getView(i, view, fakeParent);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int itemWidth = view.getMeasuredWidth();
            if (itemWidth > maxWidth) maxWidth = itemWidth;
        }

        return maxWidth;
    }

    /**
     * Thumbnail rows in spread layout for both orientations: row 0 holds the cover alone on the
     * right, and row k holds page indexes 2k-1 and 2k. Only the tap targets depend on orientation.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // For TotalPage 10 this gives 6 rows, the last holding page 9 alone. For 9 it gives 5
            // rows, the last holding pages 7 and 8.
            return (TotalPage / 2) + 1;

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // For row 0, leftPosition is -1, which is why that row hides its left slot.
            final int leftPosition = (position * 2) - 1;
            final int rightPosition = (position * 2);

            ViewHolder viewHolder;

            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.booktumb, null);

                viewHolder = new ViewHolder();
                viewHolder.bookThumb1 = (ImageView) (convertView.findViewById(R.id.bookThumb1));
                viewHolder.bookThumb2 = (ImageView) (convertView.findViewById(R.id.bookThumb2));
                viewHolder.bookmark1 = (ImageView) (convertView.findViewById(R.id.bookmark1));
                viewHolder.bookmark2 = (ImageView) (convertView.findViewById(R.id.bookmark2));
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder holder = viewHolder;

            // Loading waits for the pre-draw pass so the slot has a measured size. The listener
            // removes itself, so each bind loads its images once.
            viewHolder.bookThumb1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    holder.bookThumb1.getViewTreeObserver().removeOnPreDrawListener(this);

                    // The first pass records the measured size into Width and Height, then loads.
                    if (Width == 0) {
                        Height = holder.bookThumb1.getMeasuredHeight();
                        Width = holder.bookThumb1.getMeasuredWidth();
                    }

                        // INVISIBLE keeps the left slot's space, so the cover sits on the right
                        // half. The hidden slot still has the same image loaded into it.
                        if (position == 0) {

                            holder.bookThumb1.setVisibility(View.INVISIBLE);
                            holder.bookmark1.setVisibility(View.GONE);
                            holder.bookThumb2.setVisibility(View.VISIBLE);
                            holder.bookmark2.setVisibility(View.GONE);

                            showThumb(holder.bookThumb1, rightPosition + 1, Height, Width);
                            showThumb(holder.bookThumb2, rightPosition + 1, Height, Width);

                            // Both markers are reset above on every bind, so recycled rows do not
                            // keep markers from an earlier row. A marker is shown when any
                            // bookmark matches the page.
                            for (int i = 0; i < Page.length; i++) {
                                if (Page[i] == rightPosition) {
                                    holder.bookmark2.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            // Closing row of an even-length book: the right index would be
                            // TotalPage, one past the last page, so only the left slot is shown.
                            if (TotalPage % 2 == 0 && TotalPage / 2 == position) {
                                holder.bookThumb1.setVisibility(View.VISIBLE);
                                holder.bookmark1.setVisibility(View.GONE);
                                holder.bookThumb2.setVisibility(View.INVISIBLE);
                                holder.bookmark2.setVisibility(View.GONE);

                                showThumb(holder.bookThumb1, leftPosition + 1, Height, Width);
                                showThumb(holder.bookThumb2, leftPosition + 1, Height, Width);

                                for (int i = 0; i < Page.length; i++) {
                                    if (Page[i] == leftPosition) {
                                        holder.bookmark1.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                holder.bookThumb1.setVisibility(View.VISIBLE);
                                holder.bookmark1.setVisibility(View.GONE);
                                holder.bookThumb2.setVisibility(View.VISIBLE);
                                holder.bookmark2.setVisibility(View.GONE);

                                showThumb(holder.bookThumb1, leftPosition + 1, Height, Width);
                                showThumb(holder.bookThumb2, rightPosition + 1, Height, Width);

                                // Each bookmark is checked against both page indexes of the row,
                                // and a page shows one marker however often it is bookmarked.
                                for (int i = 0; i < Page.length; i++) {
                                    if (Page[i] == leftPosition) {
                                        holder.bookmark1.setVisibility(View.VISIBLE);
                                    } else if (Page[i] == rightPosition) {
                                        holder.bookmark2.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    return true;
                }
            });

            viewHolder.bookThumb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Portrait jumps to the tapped page; landscape jumps to the whole spread,
                    // whose index equals the row.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        muPDFReaderView.setDisplayedViewIndex(leftPosition);
                    } else {
                        muPDFReaderView.setDisplayedViewIndex(position);
                    }
                }
            });

            viewHolder.bookThumb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        muPDFReaderView.setDisplayedViewIndex(rightPosition);
                    } else {
                        muPDFReaderView.setDisplayedViewIndex(position);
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

        ;
    }

    /**
     * Lists the bookmarked pages from Page, two per row in the order Page holds them, with a
     * marker on each thumbnail.
     */
    private class BookmarkListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is Page.length/2 rounded up: 5 bookmarks give 3 rows, the last holding
            // one.
            return (Page.length == 0) ? 0 : (Page.length % 2 == 0) ? (Page.length / 2) : (Page.length / 2) + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Row k shows Page[2k] and Page[2k+1], entries of the bookmark array rather than page
            // numbers.
            final int leftPosition = (position * 2);
            final int rightPosition = (position * 2) + 1;

            ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.booktumb, null);

                viewHolder = new ViewHolder();
                viewHolder.bookThumb1 = (ImageView) (convertView.findViewById(R.id.bookThumb1));
                viewHolder.bookThumb2 = (ImageView) (convertView.findViewById(R.id.bookThumb2));
                viewHolder.bookmark1 = (ImageView) (convertView.findViewById(R.id.bookmark1));
                viewHolder.bookmark2 = (ImageView) (convertView.findViewById(R.id.bookmark2));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder holder = viewHolder;

            viewHolder.bookThumb1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    holder.bookThumb1.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (Width == 0) {
                        Height = holder.bookThumb1.getMeasuredHeight();
                        Width = holder.bookThumb1.getMeasuredWidth();
                    }

                        // True only on the last row when the bookmark count is odd. The right slot
                        // is then hidden but keeps its space.
                        if (leftPosition == Page.length - 1) {

                            holder.bookThumb1.setVisibility(View.VISIBLE);
                            holder.bookmark1.setVisibility(View.VISIBLE);
                            holder.bookThumb2.setVisibility(View.INVISIBLE);
                            holder.bookmark2.setVisibility(View.GONE);

                            // Thumbnails take 1-based page numbers, hence the +1 on the stored
                            // 0-based bookmark.
                            showThumb(holder.bookThumb1, Page[leftPosition] + 1, Height, Width);
                            showThumb(holder.bookThumb2, Page[leftPosition] + 1, Height, Width);

                        } else {

                            holder.bookThumb1.setVisibility(View.VISIBLE);
                            holder.bookmark1.setVisibility(View.VISIBLE);
                            holder.bookThumb2.setVisibility(View.VISIBLE);
                            holder.bookmark2.setVisibility(View.VISIBLE);

                            showThumb(holder.bookThumb1, Page[leftPosition] + 1, Height, Width);
                            showThumb(holder.bookThumb2, Page[rightPosition] + 1, Height, Width);

                        }
                    return true;
                }
            });

            viewHolder.bookThumb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Portrait goes straight to the bookmarked page, and landscape converts it to
                    // its spread.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        muPDFReaderView.setDisplayedViewIndex(Page[leftPosition]);
                    } else {

                        // The cover and the last page go to the first and last spread. Any other
                        // page p goes to (p+1)/2, so pages 5 and 6 both open spread 3.
                        if (Page[leftPosition] == 0) {
                            muPDFReaderView.setDisplayedViewIndex(0);
                        } else if (Page[leftPosition] == TotalPage - 1) {
                            muPDFReaderView.setDisplayedViewIndex(muPDFPageAdapter.getCount() - 1);
                        } else {
                            muPDFReaderView.setDisplayedViewIndex((Page[leftPosition] % 2 == 0 ? Page[leftPosition] - 1 : Page[leftPosition]) / 2 + 1);
                        }
                    }

                }
            });

            viewHolder.bookThumb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        muPDFReaderView.setDisplayedViewIndex(Page[rightPosition]);
                    } else {

                        if (Page[rightPosition] == 0) {
                            muPDFReaderView.setDisplayedViewIndex(0);
                        } else if (Page[rightPosition] == TotalPage - 1) {
                            muPDFReaderView.setDisplayedViewIndex(muPDFPageAdapter.getCount() - 1);
                        } else {
                            muPDFReaderView.setDisplayedViewIndex((Page[rightPosition] % 2 == 0 ? Page[rightPosition] - 1 : Page[rightPosition]) / 2 + 1);
                        }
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

        ;
    }
}
