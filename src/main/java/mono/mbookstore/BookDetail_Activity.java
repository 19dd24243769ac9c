/*
 * Shows one book's detail page. The book ID comes from a VIEW deep-link path or from a "BookID"
 * extra. GetBookDetail then fetches the book and its related titles on the app-wide executor and
 * posts OnPost to the main-thread Handler, which fills the views through setView. Worker threads
 * write fields such as BookName, BookSale, BookPage and bookData, and the main thread reads them
 * after that post. The click listeners that initialView wires up read the same fields to start a
 * download, open an offline or online reader, submit a rating, or share the book to Facebook,
 * Twitter, a generic share sheet or LINE. When the screen opens from a notification, onCreate
 * marks that notification read both locally and on the push server through SaveData.
 */
package mono.mbookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nex3z.notificationbadge.NotificationBadge;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mbookstore.font.FontHelper;

import mono.database.DownloadData;
import mono.database.NotificationData;
import mono.global.AlertDialogCustom;
import mono.global.InitialController;
import mono.global.InitialParams;
import mono.global.ToastDialogCustom;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import utils.CheckResume;
import utils.CustomHttpClient;
import utils.Download;
import utils.FileCache;
import utils.Utils;

/**
 * Activity for a single book. Its main-thread state is created in onCreate and initialView, filled
 * asynchronously by GetBookDetail, and consulted by every button and dialog listener.
 */
public class BookDetail_Activity extends Activity {
    /**
     * Request code for the Twitter authorization screen started with startActivityForResult.
     * onActivityResult does not check it; it branches on clickIcon instead.
     */
    public static final int WEBVIEW_REQUEST_CODE = 100;
    /**
     * Name of the private SharedPreferences file. It holds "user_id", "user_name" and the saved
     * Twitter token pair "TW_TOKEN" and "TW_TOKENSECRET".
     */
    public String MainKEY = "mBookStore";
    /**
     * One entry of the related-books list, filled by GetBookDetail from the "book_related" JSON
     * array and drawn by MyAdapter. bookType holds the server's "book_sale" value, not a numeric
     * type.
     */
    public class BookData {
        private int bookID;
        private String bookName, bookThumb, bookType, bookIssue, bookIssueYear;
        private double bookRating;
        private Drawable drawableTag;

        private int getBookID() {return bookID;}
        private void setBookID(int bookID) {this.bookID = bookID;}
        private String getBookName() {return bookName;}
        private void setBookName(String bookName) {this.bookName = bookName;}
        private String getBookThumb() {return bookThumb;}
        private void setBookThumb(String bookThumb) {this.bookThumb = bookThumb;}
        private void setBookType(String bookType) {this.bookType = bookType;}
        private String getBookType() {return bookType;}
        private void setBookRating(double bookRating){this.bookRating = bookRating;}
        private double getBookRating() {return bookRating;}
        public String getBookIssue() {
            return bookIssue;
        }
        public void setBookIssue(String bookIssue) {
            this.bookIssue = bookIssue;
        }
        public String getBookIssueYear() {
            return bookIssueYear;
        }
        public void setBookIssueYear(String bookIssueYear) {
            this.bookIssueYear = bookIssueYear;
        }
        public Drawable getDrawableTag() {
            return drawableTag;
        }
        public void setDrawableTag(Drawable drawableTag) {
            this.drawableTag = drawableTag;
        }
    }

    /**
     * Horizontal RecyclerView adapter over a fixed array of related books. Each item shows name,
     * cover, sale label, read-only rating and an optional tag image. Tapping the cover opens a new
     * BookDetail_Activity for that book.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Read before resizing the parent. Nothing in this class assigns true, so every view
         * holder created resizes the list to the height of its own item.
         */
        Boolean isSetHeight = false;
        private BookData[] bookData;
        public MyAdapter(BookData[] bookData) {
            this.bookData = bookData;
        }

        public MyAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inner, null);
            MyAdapter.ViewHolder viewHolder = new MyAdapter.ViewHolder(itemLayoutView);

            final View view = itemLayoutView;
            // Posting defers the height read until the item has been laid out; at creation
            // getHeight would return 0. The RecyclerView is then given full width and exactly one
            // item's height, e.g. an item measured at 220 px makes the list 220 px tall.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!isSetHeight) {
                        int height = view.getHeight();
                        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    }
                }
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder viewHolder, final int position) {
            viewHolder.bookName.setTypeface(FontBold);
            viewHolder.bookName.setText(bookData[position].getBookName());
            Picasso.with(BookDetail_Activity.this).load(bookData[position].getBookThumb()).into(viewHolder.bookThumb);
            viewHolder.bookType.setTypeface(FontNormal);
            viewHolder.bookType.setText(bookData[position].getBookType());
            viewHolder.bookIssue.setTypeface(FontNormal);
            // The issue line depends on the current book's BookType, not on the related item. Only
            // type 2 shows it; the holder hides it by default. An empty issue string shows the
            // fallback "Issue - ". getBookIssue is never null here because GetBookDetail sets it
            // with getString, which throws rather than return null.
            if (BookDetail_Activity.this.BookType == 2) {
                viewHolder.bookIssue.setVisibility(View.VISIBLE);
                if (!bookData[position].getBookIssue().equals("")) {
                    viewHolder.bookIssue.setText(bookData[position].getBookIssue());
                } else {
                    viewHolder.bookIssue.setText("Issue - ");
                }
            }
            // Ratings are stored as double and cast to float for the bar, capped at five stars,
            // e.g. 3.5 shows three and a half stars.
            viewHolder.bookRating.setMax(5);
            viewHolder.bookRating.setRating((float) bookData[position].getBookRating());
            viewHolder.bookTag.setImageDrawable(bookData[position].getDrawableTag());
            viewHolder.bookThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops this screen's running download before navigating, so it does not keep
                    // updating views of a screen the user has left.
                    if (download != null) {
                        download.Stop();
                    }

                    // isClick on the shared application object is a one-shot guard against double
                    // taps. It is cleared here and set back to true in the next
                    // BookDetail_Activity's onCreate, so a second tap before that does nothing.
                    if (initialParams.getIsClick()) {
                        initialParams.setIsClick(false);
                        Intent intent = new Intent(BookDetail_Activity.this, BookDetail_Activity.class);
                        // Sent as a string because onCreate reads "BookID" with getStringExtra and
                        // parses it with Integer.parseInt.
                        intent.putExtra("BookID", String.valueOf(bookData[position].getBookID()));
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return bookData.length;
        }

        /**
         * Caches the child views of one R.layout.inner item. The issue text starts hidden so that
         * only type-2 books, via onBindViewHolder, reveal it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View viewBook;
            public TextView bookName,bookType,bookIssue;
            public ImageView bookThumb;
            public RatingBar bookRating;
            public ImageView bookTag;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                viewBook = itemLayoutView.findViewById(R.id.lnlView);
                bookName = (TextView) itemLayoutView.findViewById(R.id.bookName);
                bookIssue = (TextView) itemLayoutView.findViewById(R.id.bookIssue);
                bookThumb = (ImageView) itemLayoutView.findViewById(R.id.bookThumb);
                bookType = (TextView) itemLayoutView.findViewById(R.id.bookType);
                bookRating = (RatingBar) itemLayoutView.findViewById(R.id.bookRating);
                bookTag = (ImageView) itemLayoutView.findViewById(R.id.bookTag);

                bookIssue.setVisibility(View.GONE);
                bookRating.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consume touches so the rating stays read-only
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Application-wide object obtained by casting getApplicationContext. It carries the double-tap
     * guard, the page to return to after login, the premium book ID, the shared executor and the
     * analytics tracker across screens.
     */
    private InitialParams initialParams;
    private SharedPreferences sharedPreferences;
    /**
     * Single worker thread, so the Facebook post, Twitter post and Twitter request-token fetch run
     * one after another in submission order.
     */
    private ExecutorService executorServiceShared = Executors.newFixedThreadPool(1);
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    /**
     * Created during field initialisation on the main thread, so it posts to the main looper.
     * Worker threads use it for every dialog and view change.
     */
    private Handler handler = new Handler();
    private AlertDialogCustom alertDialogCustom;
    private ToastDialogCustom toastDialogCustom;
    /**
     * Reassigned by each action that shows a spinner. A worker's posted cancel acts on whichever
     * instance the field holds when the post runs.
     */
    private ProgressDialog progressDialog;
    private Tracker mTracker;
    private android.graphics.Typeface FontNormal,FontBold;
    /**
     * res is the raw body of the book-detail request; OnPost treats null as a failed load and
     * leaves the page unfilled. The book fields stay null until that response is parsed.
     */
    private String res, UserID, BookName = null, BookWriter = null, BookThumb = null, BookPublisher = null;
    /**
     * BookSale is "F" for books that skip the package-expiry check; BookPath is the remote file
     * path whose size becomes lengthOfFile.
     */
    private String BookURL = null, BookDetail = null, BookSN = null, BookSale = null, BookPath = null , file_pdf;
    private String BookIssue = null,BookIssueYear = null;
    private String TOKEN,TOKENSECRET;
    /**
     * file_path mirrors the server's "status_path"; false turns the read button into a disabled
     * "Coming Soon". While true, ResetRating makes the next rating-bar callback be ignored once.
     * Book_premium controls the code button.
     */
    private Boolean file_path = true, ResetRating = false, Book_premium = false;
    /**
     * StartLayout is the orientation at creation. clickIcon records which social flow the next
     * onActivityResult belongs to: 1 for Facebook, 2 for Twitter.
     */
    private int BookID, BookType,BookPage,StartLayout = 1,clickIcon;
    private double BookSize,BookRating;
    /**
     * Stays null when the server sends "book_related" as JSON null; OnPost then hides the
     * related-books header instead of attaching an adapter.
     */
    private BookData[] bookData =  null;
    private Dialog dialogShared;
    private View actionBar;
    private ImageView imvBookThumb,icon_fb,icon_tw,icon_gg,icon_ln;
    private RecyclerView recyclerBookView;
    private LinearLayout lnlAllBtn;
    private ProgressPieView progressPieView;
    private TextView txtBookName,txtWriter,txtPublisher,txtSerial,txtPage,txtSize,txtDetail
            ,txtTitleWriter,txtTitlePublisher,txtTitleSerial,txtTitlePage,txtTitleSize,txtTitleRating
            ,txtSubWriter,txtSubPublisher,txtSubSerial,txtSubPage,txtSubSize,txtTitleDescription,txtTitleRelateBook;
    private RatingBar ratingBar;
    private Button btnRead,btnReadOnline,btnShared,btnmBookCode;
    private TableRow tblWriter,tblPublisher,tblSerial;
    private EditText edtShared ;
    /**
     * The rating picked in the rating dialog. It is updated on every change and sent when the user
     * submits.
     */
    private float rating;
    /**
     * requestToken and twitter are static: the worker in the Twitter login flow sets them, and
     * onActivityResult, running later on possibly another instance, uses them to exchange the
     * verifier.
     */
    private static RequestToken requestToken;
    private static Twitter twitter;
    private String consumerKey = null;
    private String consumerSecret = null;
    private String callbackUrl = null;
    private String oAuthVerifier = null;
    private CheckPackage checkPackage ;
    private InitialController initialController;
    private NotificationData notificationData;
    private DownloadData downloadData;
    private Download download;
    /**
     * Static, so setBadge called on any instance updates the badge view found by the most recent
     * initialView.
     */
    private static NotificationBadge notificationBadge;

    /**
     * Built by SaveData and read by getHttpPost. Its first three entries become the query string
     * of the notification request.
     */
    List<NameValuePair> params;
    /**
     * lengthOfFile is the remote file size from FileCache.getFileSize, computed on the worker.
     * setView compares it with the local PDF's length to decide whether the download is complete.
     */
    private int lengthOfFile;
    private String fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_detail);
        Log.d("BookDetail","onCreate");

        notificationData = new NotificationData(this);
        // "to" decides where back navigation goes. The value "mono.mbookstore" just finishes;
        // anything else, including a missing extra stored as the text "null", opens Main_Activity.
        if(getIntent().getStringExtra("to") != null){
            from = getIntent().getStringExtra("to");
        }else{
            from = "null";
        }
        // An "id" extra means the screen was opened from a stored notification. That row is marked
        // status 1, and the remaining unread count goes to the badges.
        strId = getIntent().getStringExtra("id");
        if(strId != null) {
            // The extra must be a decimal integer; parseInt runs outside the try, so a non-numeric
            // value throws here.
            Integer id = Integer.parseInt(getIntent().getStringExtra("id"));
            notificationData.UpdateStatusWhereId(1, id);
            int count = notificationData.Select_UnRead();
            // Both badge updates sit in one try, so an exception from either is printed and
            // opening the book continues.
            try {
                Home_Fragment home_fragment = new Home_Fragment();
                home_fragment.setBadge(count);
                new BookDetail_Activity().setBadge(count);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Runs on every open, even when strId is null. It sends the current Firebase token and the
        // notification ID to the push server as read.
        SaveData(FirebaseInstanceId.getInstance().getToken() ,strId);

        initialController = new InitialController(this);
        initialParams = (InitialParams) getApplicationContext();

        alertDialogCustom = new AlertDialogCustom(this);
        checkPackage = new CheckPackage(this);

        downloadData = new DownloadData(this);
        toastDialogCustom = new ToastDialogCustom(this);
        // Resets shared per-screen flags. isClick re-enables the related-book tap guard cleared by
        // the previous detail screen.
        initialParams.setIsOpen_QRCode(true);
        initialParams.setScreenDensity(BookDetail_Activity.this);
        initialParams.setIsClick(true);
        mTracker = initialParams.getDefaultTracker();  //ไว้ track google analytics
        // Saved for onConfigurationChanged, which reads it when adjusting the button panel weight.
        StartLayout = getResources().getConfiguration().orientation;
        FontNormal = android.graphics.Typeface.createFromAsset(getAssets(), FontHelper.Normal);
        FontBold = android.graphics.Typeface.createFromAsset(getAssets(), FontHelper.Bold);

        // For a deep link the second path segment is the book ID, e.g. a path /book/123 gives
        // segments ["book", "123"] and BookID 123. With fewer than two segments BookID stays 0.
        // Otherwise a numeric "BookID" extra is required, or parseInt throws.
        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
            final List<String> segments = getIntent().getData().getPathSegments();
            if(segments.size() > 1){
                BookID = Integer.parseInt(segments.get(1));
            }
        }else{
            BookID = Integer.parseInt(getIntent().getStringExtra("BookID"));
        }

        // A null UserID means nobody is logged in. Reading, rating and the code button then route
        // to Login_Activity or show a toast.
        sharedPreferences = getSharedPreferences(MainKEY, MODE_PRIVATE);
        UserID = sharedPreferences.getString("user_id", null);
        // Must run before the background load is submitted, because OnPost and setView write into
        // the views found here.
        initialView();

        initialParams.getExecutorService().submit(new GetBookDetail());

        progressDialog = new ProgressDialog(BookDetail_Activity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // One sharing dialog is built here and reused. Facebook and Twitter each replace
        // btnShared's click listener before showing it, so the button posts to whichever network
        // was chosen last.
        dialogShared = new Dialog(BookDetail_Activity.this);
        dialogShared.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogShared.setContentView(R.layout.dialog_shared);
        dialogShared.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogShared.setCancelable(false);

        TextView txtTitle = (TextView) dialogShared.findViewById(R.id.txtTitle);
        edtShared = (EditText) dialogShared.findViewById(R.id.edtSharedTEXT);
        btnShared = (Button) dialogShared.findViewById(R.id.btnShared);
        ImageView imageView = (ImageView) dialogShared.findViewById(R.id.cancel_btn);

        txtTitle.setTypeface(FontBold);
        edtShared.setTypeface(FontNormal);
        btnShared.setTypeface(FontBold);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShared.dismiss();
            }
        });

        // Records a generic screen view now; GetBookDetail sends a second one named after the book
        // once it is known.
        mTracker.setScreenName("Page - BookDetail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Binds views, sets fonts and "-" placeholders, hides the three action buttons until OnPost
     * reveals them, and wires every click listener. The listeners read book fields that
     * GetBookDetail fills later.
     */
    private void initialView() {

        actionBar = findViewById(R.id.action_bar);

        new ActionBar(BookDetail_Activity.this, actionBar, false, true, true, true, null);
        // Same navigation rule as the tail of onBackPressed: return to the caller only when "to"
        // was "mono.mbookstore", otherwise go to Main_Activity.
        ActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(from.equals("mono.mbookstore")){
                    finish();
                }else {
                    Intent intent = new Intent(BookDetail_Activity.this, Main_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        FontHelper.applyFont(this, findViewById(R.id.action_bar), FontHelper.Bold);

        // Stored in the static field so setBadge can reach it from other instances.
        notificationBadge = (NotificationBadge) actionBar.findViewById(R.id.badge);

        tblWriter = (TableRow) findViewById(R.id.tblWriter);
        tblPublisher = (TableRow) findViewById(R.id.tblPublisher);
        tblSerial = (TableRow) findViewById(R.id.tblSerial);
        txtBookName = (TextView) findViewById(R.id.txtBookName);
        txtWriter = (TextView) findViewById(R.id.txtWriter);
        txtPublisher = (TextView) findViewById(R.id.txtPublisher);
        txtSerial = (TextView) findViewById(R.id.txtSerial);
        txtPage = (TextView) findViewById(R.id.txtPage);
        txtSize = (TextView) findViewById(R.id.txtSize);
        txtTitleWriter = (TextView) findViewById(R.id.txtTitleWriter);
        txtTitlePublisher = (TextView) findViewById(R.id.txtTitlePublisher);
        txtTitleSerial = (TextView) findViewById(R.id.txtTitleSerial);
        txtTitlePage = (TextView) findViewById(R.id.txtTitlePage);
        txtTitleSize = (TextView) findViewById(R.id.txtTitleSize);
        txtSubWriter = (TextView) findViewById(R.id.txtSubWriter);
        txtSubPublisher = (TextView) findViewById(R.id.txtSubPublisher);
        txtSubSerial = (TextView) findViewById(R.id.txtSubSerial);
        txtSubPage = (TextView) findViewById(R.id.txtSubPage);
        txtSubSize = (TextView) findViewById(R.id.txtSubSize);
        txtTitleDescription = (TextView) findViewById(R.id.txtDescription);
        txtTitleRelateBook = (TextView) findViewById(R.id.txtRelated);
        txtTitleRating = (TextView) findViewById(R.id.txtRating);
        imvBookThumb = (ImageView) findViewById(R.id.imgBook);
        recyclerBookView = (RecyclerView) findViewById(R.id.bookDetail_recyclerView);
        lnlAllBtn = (LinearLayout) findViewById(R.id.lnlAllBtn);
        txtDetail = (TextView) findViewById(R.id.txtDetail);
        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        progressPieView = (ProgressPieView) findViewById(R.id.progressPieView);
        progressPieView.setVisibility(View.GONE);
        progressPieView.setTextColor(getResources().getColor(R.color.white));
        progressPieView.setStrokeColor(getResources().getColor(R.color.transparent));
        progressPieView.setProgressColor(getResources().getColor(R.color.red_transparen_2));
        progressPieView.setBackgroundColor(getResources().getColor(R.color.red_transparen_1));
        btnRead = (Button) findViewById(R.id.btnRead);
        btnReadOnline = (Button) findViewById(R.id.btnReadOnline);
        btnmBookCode = (Button) findViewById(R.id.btnmBookCode);
        btnRead.setVisibility(View.GONE);
        btnReadOnline.setVisibility(View.GONE);
        btnmBookCode.setVisibility(View.GONE);
        icon_fb = (ImageView) findViewById(R.id.icon_ff);
        icon_tw = (ImageView) findViewById(R.id.icon_tw);
        icon_gg = (ImageView) findViewById(R.id.icon_gg);
        icon_ln = (ImageView) findViewById(R.id.icon_ln);

        txtBookName.setTypeface(FontBold);

        txtWriter.setTypeface(FontNormal);
        txtPublisher.setTypeface(FontNormal);
        txtSerial.setTypeface(FontNormal);
        txtPage.setTypeface(FontNormal);
        txtSize.setTypeface(FontNormal);
        txtDetail.setTypeface(FontNormal);
        txtTitleWriter.setTypeface(FontBold);
        txtTitlePublisher.setTypeface(FontBold);
        txtTitleSerial.setTypeface(FontBold);
        txtTitlePage.setTypeface(FontBold);
        txtTitleSize.setTypeface(FontBold);
        txtSubWriter.setTypeface(FontBold);
        txtSubPublisher.setTypeface(FontBold);
        txtSubSerial.setTypeface(FontBold);
        txtSubPage.setTypeface(FontBold);
        txtSubSize.setTypeface(FontBold);
        txtTitleDescription.setTypeface(FontBold);
        txtTitleRelateBook.setTypeface(FontBold);
        txtTitleRating.setTypeface(FontBold);
        btnRead.setTypeface(FontBold);
        btnReadOnline.setTypeface(FontBold);
        btnmBookCode.setTypeface(FontBold);

        // Placeholders remain if the load fails, because OnPost only calls setView when res is
        // non-null.
        txtBookName.setText("-");
        txtWriter.setText("-");
        txtPublisher.setText("-");
        txtSerial.setText("-");
        txtPage.setText("-");
        txtSize.setText("-");
        txtDetail.setText("-");


        // Related books scroll sideways in one row, matching the single-item height MyAdapter
        // forces on this list.
        LinearLayoutManager bookLayoutManager = new LinearLayoutManager(BookDetail_Activity.this);
        bookLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerBookView.setLayoutManager(bookLayoutManager);
        // Clears any premium book ID left by another screen; the code button sets it to this book
        // just before opening Package_Card_Activity.
        initialParams.setIsPremium(0);

        btnmBookCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserID != null) {
                    initialParams.setCurrentPage(BookDetail_Activity.class, String.valueOf(BookID), "", "", "", "", "");
                    initialParams.setIsPremium(BookID);
                    Intent intent = new Intent(BookDetail_Activity.this,Package_Card_Activity.class);
                    startActivity(intent);
                }else{
                    initialParams.setCurrentPage(BookDetail_Activity.class, String.valueOf(BookID), "", "", "", "", "");
                    Intent intent = new Intent(BookDetail_Activity.this,Login_Activity.class);
                    startActivity(intent);
                }
            }
        });
        // When the read button's label becomes bd_Read, a finished download is assumed. The
        // download reference is dropped, so back no longer asks to stop it and the next tap opens
        // the reader.
        btnRead.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (download != null && String.valueOf(s).equals(getResources().getString(R.string.bd_Read))) {
                    download = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnRead.getText().toString().equals(getResources().getString(R.string.bd_Read))){
                    Log.e("setOnClickListener", "setOnClickListener");
                }

                // Free books ("F") skip the package check. Otherwise a result of 0 or below blocks
                // reading: 0 shows the package dialog or an expiry toast, and a negative value,
                // e.g. -1, calls DateNotMatch. BookSale is non-null here because the button is
                // only visible after OnPost.
                Boolean checkExpire = true;
                int valueExpire = 1;

                if(!BookSale.equals("F")) {
                    valueExpire = checkPackage.CheckPackage_Expire();
                    if (valueExpire <= 0) {
                        checkExpire = false;
                    }
                }

                if (UserID != null && !btnRead.getText().toString().equals(getResources().getString(R.string.bd_Read)) && download == null) {
                    if (checkExpire) {
                        // Both read buttons stop responding while the download runs. Download
                        // receives the pie and both buttons so it can show progress and change the
                        // label.
                        progressPieView.setVisibility(View.VISIBLE);
                        btnRead.setClickable(false);
                        btnReadOnline.setClickable(false);
                        download = new Download(BookDetail_Activity.this);
                        download.Start(Integer.parseInt(UserID),
                                BookID,
                                BookName,
                                BookSale,
                                BookThumb,
                                progressPieView,
                                btnRead,
                                btnReadOnline);
                    } else {
                        if(valueExpire == 0){
                            alertDialogCustom.DialogPackage();
                        }else {
                            checkPackage.DateNotMatch();
                        }
                    }
                } else if ((UserID != null) && btnRead.getText().toString().equals(getResources().getString(R.string.bd_Read))) {

                    if (checkExpire) {
                        // The reader depends on the locally stored file type: "pdf" opens
                        // ReadOffline_Activity, "picture" opens Read_Activity, and any other
                        // value, including null, does nothing.
                        if("pdf".equals(downloadData.getFileType(Integer.parseInt(UserID), BookID))) {
                            Intent intent = new Intent(BookDetail_Activity.this, ReadOffline_Activity.class);
                            intent.putExtra("BookID", String.valueOf(BookID));
                            intent.putExtra("BookName", BookName);
                            intent.putExtra("TotalPage", String.valueOf(BookPage));
                            startActivity(intent);
                        }else if("picture".equals(downloadData.getFileType(Integer.parseInt(UserID), BookID))){
                            Intent intent = new Intent(BookDetail_Activity.this, Read_Activity.class);
                            intent.putExtra("BookID", String.valueOf(BookID));
                            intent.putExtra("BookName", BookName);
                            intent.putExtra("TotalPage", String.valueOf(BookPage));
                            startActivity(intent);
                        }
                    } else {
                        if(valueExpire == 0){
                            toastDialogCustom.ToastDialog("Your Package's Expire");
                        }else {
                            checkPackage.DateNotMatch();
                        }
                    }
                } else {
                    initialParams.setCurrentPage(BookDetail_Activity.class, String.valueOf(BookID), "", "", "", "", "");
                    Intent intent = new Intent(BookDetail_Activity.this, Login_Activity.class);
                    startActivity(intent);
                }
            }
        });

        btnReadOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserID != null) {
                    if (initialController.isOnline()) {
                        Boolean checkExpire = true;
                        int valueExpire = 1;

                        if(!BookSale.equals("F")) {
                            valueExpire = checkPackage.CheckPackage_Expire();
                            if (valueExpire <= 0) {
                                checkExpire = false;
                            }
                        }

                        if (checkExpire) {
                            // These local typefaces shadow the activity fields of the same names;
                            // they are loaded again from the same font assets.
                            final Typeface FontBold = Typeface.createFromAsset(getAssets(), FontHelper.Bold);
                            final Typeface FontNormal = Typeface.createFromAsset(getAssets(), FontHelper.Normal);

                            final Dialog dialog = new Dialog(BookDetail_Activity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_confirm_library);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCancelable(false);

                            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                            TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);

                            txtTitle.setTypeface(FontBold);
                            txtMsg.setTypeface(FontNormal);

                            final ImageView cancel_btn = (ImageView) dialog.findViewById(R.id.cancel_btn);
                            cancel_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                            Button btnNo = (Button) dialog.findViewById(R.id.btnNO);

                            btnYes.setTypeface(FontBold);
                            btnNo.setTypeface(FontBold);

                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Timestamp in year-month-day hour:minute:second form, stored
                                    // with the new local record.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String date = sdf.format(new Date());
                                    Log.d("date", date);
                                    // Saves a local record for this user and book with the
                                    // timestamp, the telephony device ID and file type "picture".
                                    // setView later finds this type when choosing the read button
                                    // state.
                                    downloadData.add(Integer.parseInt(UserID), BookID, BookName, BookPage, BookSale, BookThumb, 2, date, String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()), "picture", 0);
                                    dialog.dismiss();
                                    // Yes sends issave 1 to the server and No sends issave 2; both
                                    // then open the online reader.
                                    ReadOnline(1);
                                }
                            });

                            btnNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ReadOnline(2);
                                }
                            });

                            dialog.show();
                        } else {
                            if(valueExpire == 0){
                                alertDialogCustom.DialogPackage();
                            }else {
                                checkPackage.DateNotMatch();
                            }
                        }

                    } else {
                        toastDialogCustom.ToastDialog(getResources().getString(R.string.toast_changePassword_5));
                    }
                }else {
                    initialParams.setCurrentPage(BookDetail_Activity.class, String.valueOf(BookID), "", "", "", "", "");
                    Intent intent = new Intent(BookDetail_Activity.this,Login_Activity.class);
                    startActivity(intent);
                }
            }
        });

        // clickIcon 1 routes the later onActivityResult to the Facebook session. An existing
        // active session goes straight to sharedFB; otherwise openActiveSession shows login and
        // calls sharedFB from its callback.
        icon_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickIcon = 1;
                progressDialog = new ProgressDialog(BookDetail_Activity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();

                Session session = Session.getActiveSession();

                if (session != null) {
                    sharedFB(session);
                } else {
                    Session.openActiveSession(BookDetail_Activity.this, true, new Session.StatusCallback() {

                        @Override
                        public void call(final Session session, SessionState state, Exception exception) {
                            sharedFB(session);
                        }
                    });
                }
                // Runs as soon as the click handler finishes, before any login completes, so the
                // spinner only covers the synchronous part of this click.
                progressDialog.cancel();
            }
        });

        // Twitter settings come from string resources. oAuthVerifier is used as the extra key when
        // reading the verifier in onActivityResult.
        consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifier = getString(R.string.twitter_oauth_verifier);

        icon_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickIcon 2 routes onActivityResult to Twitter. If both saved tokens are
                // non-empty, the compose dialog opens directly; otherwise a request token is
                // fetched and the authorization screen is shown.
                clickIcon = 2;
                SharedPreferences shared = getSharedPreferences(MainKEY, MODE_PRIVATE);
                TOKEN = (shared.getString("TW_TOKEN", ""));
                TOKENSECRET = (shared.getString("TW_TOKENSECRET", ""));

                if (((!TOKEN.equals("")) && (!TOKENSECRET.equals("")))) {
                    btnShared.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressDialog = new ProgressDialog(BookDetail_Activity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // The worker re-reads the tokens from preferences instead of using the
                            // TOKEN fields, so it sees whatever was last committed.
                            executorServiceShared.submit(new Runnable() {
                                public void run() {
                                    try {
                                        SharedPreferences shared = getSharedPreferences(MainKEY, MODE_PRIVATE);

                                        String TOKEN = (shared.getString("TW_TOKEN", ""));
                                        String TOKENSECRET = (shared.getString("TW_TOKENSECRET", ""));

                                        ConfigurationBuilder cb = new ConfigurationBuilder();
                                        cb.setDebugEnabled(true)
                                                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                                                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                                                .setOAuthAccessToken(TOKEN)
                                                .setOAuthAccessTokenSecret(TOKENSECRET);

                                        TwitterFactory tf = new TwitterFactory(cb.build());
                                        Twitter nTwitter = tf.getInstance();

                                        try {
                                            // Tweet text is the user's message, two spaces, then
                                            // the share URL. A TwitterException is only logged,
                                            // and the spinner is cancelled either way.
                                            nTwitter.updateStatus(edtShared.getText().toString() + "  " + BookURL);
                                        } catch (TwitterException e) {
                                            Log.e("TwitterException", e.toString());  //ไอตอน update status
                                        }
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The dialog closes right after the post is queued, without waiting
                            // for the network result.
                            dialogShared.dismiss();
                        }
                    });

                    dialogShared.show();
                } else {
                    progressDialog = new ProgressDialog(BookDetail_Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    executorServiceShared.submit(new Runnable() {
                        public void run() {
                            ConfigurationBuilder builder = new ConfigurationBuilder();
                            builder.setOAuthConsumerKey(consumerKey);
                            builder.setOAuthConsumerSecret(consumerSecret);
                            Configuration configuration = builder.build();
                            TwitterFactory factory = new TwitterFactory(configuration);
                            twitter = factory.getInstance();

                            try {
                                // getOAuthRequestToken does network I/O, which is why this block
                                // runs on the worker. The static fields keep the token and client
                                // for onActivityResult.
                                requestToken = twitter.getOAuthRequestToken(callbackUrl);
                                Intent intent = new Intent(BookDetail_Activity.this, WebViewActivity.class);
                                intent.putExtra(WebViewActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                                startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
                            } catch (TwitterException e) {
                                e.printStackTrace();
                            }
                            // Cancels the spinner whether or not the request token was obtained.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                }
                            });
                        }
                    });
                }
            }
        });

        icon_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text: book name, the description with HTML tags removed by
                // Html.fromHtml, the share URL, and a "via ReaderApp" line, through the system
                // chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, BookName + "\n" + Html.fromHtml(BookDetail) + "\n" + BookURL + "\n" + "via ReaderApp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Sent"));
            }
        });

        icon_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same text as the generic share, but addresses LINE's chat picker
                // activity by explicit class name. If Utils reports LINE as not installed, a toast
                // is shown instead.
                boolean isExist = Utils.checkLineInstalled(BookDetail_Activity.this);
                if(isExist){
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, BookName + "\n" + Html.fromHtml(BookDetail) + "\n" + BookURL + "\n" + "via ReaderApp");
                    intent.setType("text/plain");
                    startActivity(intent);
                }else{
                    new ToastDialogCustom(BookDetail_Activity.this).ToastDialog("LINE NOT INSTALL");
                    Log.e("SHARED LINE", "LINE NOT INSTALL");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BookDetail","onResume");
        initialParams.setCurrentPage(null, "", "", "", "", "", "");
        new ActionBar(BookDetail_Activity.this, actionBar, false, true, true, true, null);
    }

    /**
     * Acts only on an open session; for any other state nothing is shown. Wires btnShared to post
     * the message, name, caption, link, plain-text description and cover to "me/feed" on the
     * worker, cancelling the spinner on success or exception.
     */
    private void sharedFB(final Session session) {

        if (session.isOpened()) {
            btnShared.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog = new ProgressDialog(BookDetail_Activity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The legacy Facebook client is built from the session's access token; the
                    // same token is also sent in the request parameters.
                    final com.facebook.android.Facebook face = new com.facebook.android.Facebook(session.getAccessToken());
                    executorServiceShared.submit(new Runnable() {
                        public void run() {
                            try {
                                Bundle params = new Bundle();
                                params.putString("message", edtShared.getText().toString());
                                params.putString("access_token", session.getAccessToken());
                                params.putString("name", BookName);
                                params.putString("caption", BookName);
                                params.putString("link", BookURL);
                                params.putString("description", String.valueOf(Html.fromHtml(BookDetail)));
                                params.putString("picture", BookThumb);

                                String response = face.request("me/feed", params, "POST");

                                Log.e("UPDATE RESPONSE", "" + response);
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
    }

    /**
     * Asks the server where to read the book online. The first object of the JSON array response
     * decides the reader: "picture" opens ReadOnline_Activity with path and name, and any other
     * type opens ReadOnlinePDF_Activity with thumbnail path and name too. Failures only cancel the
     * spinner.
     */
    private void ReadOnline(final int isSave) {
        progressDialog = new ProgressDialog(BookDetail_Activity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();

        initialParams.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("user_id", String.valueOf(UserID)));
                postParameters.add(new BasicNameValuePair("book_id", String.valueOf(BookID)));
                postParameters.add(new BasicNameValuePair("action", "read_online"));
                postParameters.add(new BasicNameValuePair("platform", "Android"));
                postParameters.add(new BasicNameValuePair("issave", String.valueOf(isSave)));

                try {
                    // The telephony device ID is sent under the name "mac_address"; reading it
                    // inside the try means any exception it throws falls to the catch below.
                    postParameters.add(new BasicNameValuePair("mac_address", String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())));
                    String URL = "https://www.reader-app.example/application-download_pdf_v1";
                    String res = CustomHttpClient.executeHttpPost(URL, postParameters);
                    Log.d("A1 read_online ", "" + postParameters);
                    Log.d("A1 read_online ", res);

                    // The body must be a JSON array; a parse error or empty array reaches the
                    // outer catch, which only cancels the spinner.
                    final JSONArray jsonArray = new JSONArray(res);
                    final JSONObject jsonObject = jsonArray.getJSONObject(0);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.cancel();
                                if (jsonObject.getString("file_type").equals("picture")) {
                                    Intent intent = new Intent(BookDetail_Activity.this, ReadOnline_Activity.class);
                                    intent.putExtra("BookID", String.valueOf(BookID));
                                    intent.putExtra("TotalPage", String.valueOf(BookPage));
                                    intent.putExtra("Path", String.valueOf(jsonObject.get("path")));
                                    intent.putExtra("Name", String.valueOf(jsonObject.get("name")));
                                    intent.putExtra("BookName", BookName);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(BookDetail_Activity.this, ReadOnlinePDF_Activity.class);
                                    intent.putExtra("BookID", String.valueOf(BookID));
                                    intent.putExtra("TotalPage", String.valueOf(BookPage));
                                    intent.putExtra("Path", String.valueOf(jsonObject.get("path")));
                                    intent.putExtra("Path_Thumb", String.valueOf(jsonObject.get("path_thumb")));
                                    intent.putExtra("Name", String.valueOf(jsonObject.get("name")));
                                    intent.putExtra("Thumb_Name", String.valueOf(jsonObject.get("name_thumb")));
                                    intent.putExtra("BookName", BookName);
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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
            }
        });
    }

    /**
     * Opened from the main rating bar with the value the user touched. Closing with the image
     * button sets ResetRating before restoring the server rating, so the change callback that
     * restore triggers is swallowed instead of reopening this dialog.
     */
    private void AddRating(float newRating) {
        rating = newRating;
        final Dialog dialog = new Dialog(BookDetail_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRating = true;
                ratingBar.setRating((float)BookRating);
                dialog.cancel();
            }
        });

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) dialog.findViewById(R.id.txtDescription);
        final RatingBar dialogRatingBar = (RatingBar) dialog.findViewById(R.id.rating);
        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);

        dialogRatingBar.setMax(5);
        dialogRatingBar.setRating(rating);
        final EditText edtDescription = (EditText) dialog.findViewById(R.id.edtDescription);

        txtTitle.setTypeface(FontBold);
        txtDescription.setTypeface(FontNormal);
        edtDescription.setTypeface(FontNormal);

        // Appends the stored "user_name" to the title from the layout; an absent name adds only a
        // trailing space.
        txtTitle.setText(txtTitle.getText().toString() + " " + sharedPreferences.getString("user_name", ""));

        // Keeps the rating field in step with the dialog's stars so submit sends the latest value.
        dialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                dialogRatingBar.setRating(rating);
                BookDetail_Activity.this.rating = rating;
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetRating = false;
                progressDialog = new ProgressDialog(BookDetail_Activity.this);
                progressDialog.setCancelable(false);
                progressDialog.show();
                
                if (Utils.isConnectInternet(BookDetail_Activity.this)) {
                    // A new single-thread pool is created for each submit rather than reusing the
                    // activity's executors.
                    Executors.newFixedThreadPool(1).submit(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                            postParameters.add(new BasicNameValuePair("params", "add_rating"));
                            postParameters.add(new BasicNameValuePair("user_id", String.valueOf(sharedPreferences.getString("user_id", ""))));
                            postParameters.add(new BasicNameValuePair("book_id", String.valueOf(BookID)));
                            // The float is sent as Java prints it, e.g. four stars becomes "4.0".
                            postParameters.add(new BasicNameValuePair("rating", String.valueOf(rating)));
                            postParameters.add(new BasicNameValuePair("comment", edtDescription.getText().toString()));

                            try {
                                String URL = "https://www.reader-app.example/application-rating";
                                String res = CustomHttpClient.executeHttpPost(URL, postParameters);

                                if (res != null) {
                                    Log.e("TAG", "" + res);
                                    final JSONArray jsonArray = new JSONArray(res);
                                    final JSONObject jsonObject = jsonArray.getJSONObject(0);

                                    if (jsonObject.getString("status").equals("true")) {

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                                dialog.cancel();
                                                toastDialogCustom.ToastDialog("Complete");
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.cancel();
                                                dialog.cancel();
                                                toastDialogCustom.ToastDialog("Error");
                                            }
                                        });
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.cancel();
                                        toastDialogCustom.ToastDialog("Error");
                                    }
                                });
                            }
                        }
                    });
                } else {
                    progressDialog.cancel();
                    toastDialogCustom.ToastDialog("Error");
                }
            }
        });

        dialog.show();
    }

    /**
     * Background load of the book. It posts the "book_detail" request, copies the first detail
     * object into the activity fields, builds bookData from "book_related", and reads
     * "status_path". OnPost is posted after the try, so it runs whether parsing succeeded or
     * threw.
     */
    private class GetBookDetail implements Runnable {
        @Override
        public void run() {
            try {
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("params", "book_detail"));
                postParameters.add(new BasicNameValuePair("platform", "Android"));
                postParameters.add(new BasicNameValuePair("book_id", String.valueOf(BookID)));
                // The telephony device ID is sent as "mac_address"; user_id is added only when
                // someone is logged in.
                postParameters.add(new BasicNameValuePair("mac_address", String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())));

                if (UserID != null)
                    postParameters.add(new BasicNameValuePair("user_id", String.valueOf(UserID)));

                String URL = "https://www.reader-app.example/application-book_v1";
                // Cleared first so a failed request leaves null, which tells OnPost to skip
                // filling the page.
                res = null;
                res = CustomHttpClient.executeHttpPost(URL, postParameters);

                Log.e("GetBookDetail", "" + postParameters);
                Log.e("RES", res);

                if (res != null) {
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONArray jsonArray_BookDetail = new JSONArray(jsonObject.getString("book_detail"));

                    Log.d("jsonArray_BookDetail", "" + jsonArray_BookDetail);

                    // isNull(0) is true for an empty array or a JSON null first element. The
                    // activity then finishes, and OnPost sees isFinishing and leaves the views
                    // alone.
                    if (jsonArray_BookDetail.isNull(0)) {
                        finish();
                    } else {
                        JSONObject jsonObject_BookDetail = jsonArray_BookDetail.getJSONObject(0);
                        if (jsonObject_BookDetail != null) {
                            // Every getString, getInt or getDouble throws JSONException when its
                            // key is missing. That abandons the rest of parsing and goes to the
                            // catch, leaving later fields at their previous values.
                            BookType = jsonObject_BookDetail.getInt("book_type");
                            BookName = jsonObject_BookDetail.getString("book_name");
                            BookWriter = jsonObject_BookDetail.getString("write_name");
                            BookPage = jsonObject_BookDetail.getInt("book_page");
                            BookSize = jsonObject_BookDetail.getDouble("book_size");
                            BookSale = jsonObject_BookDetail.getString("book_sale");
                            BookRating = jsonObject_BookDetail.getDouble("rating");
                            BookSN = jsonObject_BookDetail.getString("serial_number");
                            BookDetail = jsonObject_BookDetail.getString("book_detail");
                            BookIssue = jsonObject_BookDetail.getString("issue");
                            BookIssueYear = jsonObject_BookDetail.getString("issue_year");
                            BookThumb = jsonObject_BookDetail.getString("thumb_image");
                            BookPublisher = jsonObject_BookDetail.getString("publisher_name");
                            BookURL = jsonObject_BookDetail.getString("share_url");
                            BookPath = jsonObject_BookDetail.getString("file_path");
                            file_pdf = jsonObject_BookDetail.getString("file_pdf");
                            // Optional key; when absent Book_premium keeps its default false and
                            // setView hides the code button.
                            if (jsonObject_BookDetail.has("book_premium")) {
                                Book_premium = jsonObject_BookDetail.getBoolean("book_premium");
                            }

                            lengthOfFile = FileCache.getFileSize(BookPath);
                            Log.d("GetBookDetail", "BookType is " + file_pdf);
                            Log.d("GetBookDetail", "BookPath is " + BookPath);

                            mTracker.setScreenName("BookDetail - " + BookName);
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }

                        // Compared as text because a JSON null converted with toString gives
                        // "null".
                        if (!jsonObject.get("book_related").toString().equals("null")) {
                            JSONArray jsonArray_BookRelated = new JSONArray(jsonObject.get("book_related").toString());
                            bookData = new BookData[jsonArray_BookRelated.length()];

                            for (int i = 0; i < jsonArray_BookRelated.length(); i++) {
                                JSONObject jsonObject_BookRelated = jsonArray_BookRelated.getJSONObject(i);

                                bookData[i] = new BookData();
                                bookData[i].setBookID(jsonObject_BookRelated.getInt("book_id"));
                                bookData[i].setBookName(jsonObject_BookRelated.getString("book_name"));
                                bookData[i].setBookThumb(jsonObject_BookRelated.getString("thumb_image"));
                                // The sale value is stored as the item's type and shown under the
                                // related book's name.
                                bookData[i].setBookType(jsonObject_BookRelated.getString("book_sale"));

                                // A null rating becomes 0, so the item shows no stars instead of
                                // throwing.
                                float ratting = 0;
                                if (!jsonObject_BookRelated.isNull("rating"))
                                    ratting = (float)jsonObject_BookRelated.getDouble("rating");

                                bookData[i].setBookRating(ratting);
                                bookData[i].setBookIssue(jsonObject_BookRelated.getString("issue"));
                                bookData[i].setBookIssueYear(jsonObject_BookRelated.getString("issue_year"));

                                // Tags 1 to 4 select the hot, new, on-TV and free badges; any
                                // other number leaves the item without a tag image.
                                switch (jsonObject_BookRelated.getInt("tag")) {

                                    case 1:
                                        bookData[i].setDrawableTag(getResources().getDrawable(R.drawable.rank_hot));
                                        break;

                                    case 2:
                                        bookData[i].setDrawableTag(getResources().getDrawable(R.drawable.rank_new));
                                        break;

                                    case 3:
                                        bookData[i].setDrawableTag(getResources().getDrawable(R.drawable.rank_ontv));
                                        break;

                                    case 4:
                                        bookData[i].setDrawableTag(getResources().getDrawable(R.drawable.rank_free));
                                        break;

                                    default:
                                        bookData[i].setDrawableTag(null);
                                        break;
                                }
                            }
                        }

                        // Read only when detail data exists; a missing key throws and file_path
                        // stays true.
                        file_path = jsonObject.getBoolean("status_path");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(new OnPost());
        }

        /**
         * Runs on the main thread. It cancels the loading spinner and, when a response arrived and
         * the activity is not finishing, reveals the buttons, fills the page, and attaches the
         * related list or hides its header.
         */
        private class OnPost implements Runnable {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                if (res != null && !isFinishing()) {

                    btnRead.setVisibility(View.VISIBLE);
                    btnReadOnline.setVisibility(View.VISIBLE);
                    btnmBookCode.setVisibility(View.VISIBLE);

                    // Runs before the file_path check, so "Coming Soon" overrides whatever label
                    // setView picked.
                    setView();

                    if (bookData != null) {
                        MyAdapter myAdapter = new MyAdapter(bookData);
                        recyclerBookView.setAdapter(myAdapter);
                        recyclerBookView.setItemAnimator(new DefaultItemAnimator());
                    } else {
                        txtTitleRelateBook.setVisibility(View.GONE);
                    }

                    if (!file_path) {
                        btnRead.setText("Coming Soon");
                        btnReadOnline.setVisibility(View.GONE);
                        btnRead.setEnabled(false);
                    }
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void setView() {
        if (BookType == 1) {
            // The serial caption depends on BookType: 1 shows ISBN, every other value shows ISSN.
            txtTitleSerial.setText("ISBN");
        } else {
            txtTitleSerial.setText("ISSN");
        }
        // Replace SARA AM with NIKHAHIT + SARA AA
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            // Each field is checked for null first, since replace would throw on a missing value.
            if (BookName != null) {
                BookName = BookName.replace("ำ", "ํา");
            }

            if (BookWriter != null) {
                BookWriter = BookWriter.replace("ำ", "ํา");
            }
            if (BookPublisher != null) {
                BookPublisher = BookPublisher.replace("ำ", "ํา");
            }

            if (BookDetail != null) {
                BookDetail = BookDetail.replace("ำ", "ํา");
            }
        }
        // The title joins name and issue with a space, then " : " and the year when the year is
        // non-empty. E.g. name "Tales", issue "Vol 3" and an empty year give "Tales Vol 3".
        String allBookName = BookName + " " + BookIssue;
        if(!BookIssueYear.equals("")){
            allBookName = allBookName + " : "+ BookIssueYear;
        }

        txtBookName.setText(allBookName);

        // Writer, publisher and serial must be non-null here. An empty value hides the whole table
        // row instead of showing "-".
        if (BookWriter.length() == 0) {
            tblWriter.setVisibility(View.GONE);
        } else {
            txtWriter.setText(BookWriter);
        }
        if (BookPublisher.length() == 0) {
            tblPublisher.setVisibility(View.GONE);
        } else {
            txtPublisher.setText(BookPublisher);
        }
        if (BookSN.length() == 0) {
            tblSerial.setVisibility(View.GONE);
        } else {
            txtSerial.setText(BookSN);
        }
        // Page count gets a fixed suffix. Size is printed as a double with " MB", e.g. 12.5 gives
        // "12.5 MB".
        txtPage.setText(String.valueOf(BookPage)+" หน้า");
        txtSize.setText(String.valueOf(BookSize)+" MB");

        Picasso.with(BookDetail_Activity.this).load(BookThumb).into(imvBookThumb);

        ratingBar.setMax(5);
        ratingBar.setRating((float)BookRating);
        // Description HTML is rendered as styled text; a null or empty description hides both its
        // caption and its text view.
        if(BookDetail != null && !BookDetail.equals("")) {
            txtDetail.setText(Html.fromHtml(BookDetail));
        }else{
            txtTitleDescription.setVisibility(View.GONE);
            txtDetail.setVisibility(View.GONE);
        }
        // Line count is only known after layout, so the check waits for the first pre-draw and
        // removes its listener at once, running only once. More than three lines collapses the
        // text to three with a "View More" link.
        ViewTreeObserver vto_txt = txtDetail.getViewTreeObserver();
        vto_txt.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                txtDetail.getViewTreeObserver().removeOnPreDrawListener(this);
                Log.e("TAG", "LOOP");
                if(txtDetail.getLineCount() == 0){
                    txtDetail.getViewTreeObserver().removeOnPreDrawListener(this);
                }else if(txtDetail.getLineCount() > 3){
                    initialController.makeTextViewResizable(txtDetail, 3, "View More", true);
                }
                return true;
            }
        });

        if(Book_premium){
            btnmBookCode.setVisibility(View.VISIBLE);
        }else{
            btnmBookCode.setVisibility(View.GONE);
        }

        // Same expiry rule as the read buttons: free books always pass, others need
        // CheckPackage_Expire above 0.
        Boolean checkExpire = true;

        if(!BookSale.equals("F")){
            if(checkPackage.CheckPackage_Expire() <= 0){
                checkExpire = false;
            }
        }

        if(!checkExpire){
            // "Member" is not the bd_Read label, so a tap takes the download branch of btnRead,
            // finds the package expired and shows the package dialog or DateNotMatch.
            btnRead.setText("Member");
            btnReadOnline.setVisibility(View.GONE);
        }
        else {
            CheckResume checkResume = new CheckResume(getApplicationContext());
            // CheckResume.Book gives the page reached for this book; the branches below compare it
            // with BookPage to choose between the Resume label with a pie, the Read label, or no
            // change.
            int CurrentPage = checkResume.Book(BookID, BookPage);

            int intUserId;

            // Anonymous users are looked up as user 0 in the download records.
            if (UserID != null) {
                intUserId = Integer.parseInt(UserID);
            } else {
                intUserId = 0;
            }

            String fileType = downloadData.getFileType(intUserId, BookID);
            if (fileType != null) {
                // A non-PDF book read partway shows a pie and the Resume label. E.g. page 30 of
                // 120 gives 25.0, formatted by "00.00" as "25.00 %"; page 6 of 120 gives "05.00
                // %".
                if (!fileType.equals("pdf") && CurrentPage > 0 && CurrentPage < BookPage) {
                    double MaxPage = BookPage;
                    double NowPage = CurrentPage;
                    double Percent = (NowPage / MaxPage) * 100;

                    DecimalFormat decimalFormat = new DecimalFormat("00.00");

                    progressPieView.setVisibility(View.VISIBLE);
                    progressPieView.setMax(BookPage);
                    progressPieView.setProgress(CurrentPage);
                    progressPieView.setText(decimalFormat.format(Percent) + " %");
                    btnRead.setText(getResources().getString(R.string.bd_Resume));
                } else if (CurrentPage != 0) {
                    if (fileType.equals("picture")) {
                        if(CurrentPage == BookPage){
                            progressPieView.setVisibility(View.GONE);
                            btnReadOnline.setVisibility(View.GONE);
                            btnRead.setText(getResources().getString(R.string.bd_Read));
                        }
                    } else if (fileType.equals("pdf")) {
                        // FileInDevice yields a path or the text "null"; in the latter case the
                        // size stays 0 and equals lengthOfFile only when that is also 0.
                        String FileInDevice = checkResume.FileInDevice(BookDetail_Activity.this, BookID, 1);
                        int CurrentFileSize = 0;
                        if (!FileInDevice.equals("null")) {
                            Log.e("File Type", "FileInDevice");
                            File origin_file = new File(FileInDevice);
                            CurrentFileSize = (int) origin_file.length();
                        }
                        Log.d("Size", String.valueOf(CurrentFileSize) + " " + String.valueOf(lengthOfFile));
                        if (CurrentFileSize == lengthOfFile) {
                            Log.d("setView", "if line 922");
                            progressPieView.setVisibility(View.GONE);
                            btnReadOnline.setVisibility(View.GONE);
                            btnRead.setText(getResources().getString(R.string.bd_Read));
                        }
                    }
                }
            } else if (CurrentPage > 0 && CurrentPage < BookPage) {
                double MaxPage = BookPage;
                double NowPage = CurrentPage;
                double Percent = (NowPage / MaxPage) * 100;

                DecimalFormat decimalFormat = new DecimalFormat("00.00");

                progressPieView.setVisibility(View.VISIBLE);
                progressPieView.setMax(BookPage);
                progressPieView.setProgress(CurrentPage);
                progressPieView.setText(decimalFormat.format(Percent) + " %");
                btnRead.setText(getResources().getString(R.string.bd_Resume));
            } else if (CurrentPage != 1 && CurrentPage <= BookPage) {
                progressPieView.setVisibility(View.GONE);
            } else {
                progressPieView.setVisibility(View.GONE);
                btnReadOnline.setVisibility(View.GONE);
                btnRead.setText(getResources().getString(R.string.bd_Read));
            }
        }
        // Logged-in users get the rating dialog unless ResetRating marks this callback as a
        // programmatic restore. Anonymous users see a toast and the bar snaps back to the server
        // rating.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (UserID != null) {

                    if (!ResetRating) {
                        AddRating(rating);
                    } else {
                        ResetRating = false;
                    }

                } else {
                    toastDialogCustom.ToastDialog("กรุณา Log in ก่อนให้ Rating ค่ะ.");
                    ratingBar.setRating((float)BookRating);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (clickIcon == 1) {
            // Expects an active session, since clickIcon 1 is only set by the Facebook click,
            // which uses or opens one.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE && resultCode == Activity.RESULT_CANCELED) {
                progressDialog.cancel();
            }
        } else if (clickIcon == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK is handled for Twitter; cancelling authorization leaves the saved
                // tokens empty, so the next click starts login again.
                final String verifier = data.getExtras().getString(oAuthVerifier);
                initialParams.getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the static client and request token kept by the icon_tw worker;
                            // if that worker failed they are stale or null and the exception is
                            // printed.
                            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                            // Shared Preferences
                            SharedPreferences app_preferences = getApplicationContext().getSharedPreferences(MainKEY, MODE_PRIVATE);
                            SharedPreferences.Editor editor = app_preferences.edit();

                            String TOKEN = accessToken.getToken();
                            String TOKENSECRET = accessToken.getTokenSecret();
                            editor.putString("TW_TOKEN", TOKEN);
                            editor.putString("TW_TOKENSECRET", TOKENSECRET);
                            // commit writes synchronously, so the share worker's later preference
                            // read sees the new tokens.
                            editor.commit();
                            // end Shared Preferences

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same post as the saved-token path of icon_tw: message, two
                                    // spaces and the share URL, sent from the shared worker.
                                    btnShared.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            progressDialog = new ProgressDialog(BookDetail_Activity.this);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();

                                            executorServiceShared.submit(new Runnable() {
                                                public void run() {
                                                    try {
                                                        SharedPreferences shared = getSharedPreferences(MainKEY, MODE_PRIVATE);

                                                        String TOKEN = (shared.getString("TW_TOKEN", ""));
                                                        String TOKENSECRET = (shared.getString("TW_TOKENSECRET", ""));

                                                        ConfigurationBuilder cb = new ConfigurationBuilder();
                                                        cb.setDebugEnabled(true)
                                                                .setOAuthConsumerKey(getString(R.string.twitter_consumer_key))
                                                                .setOAuthConsumerSecret(getString(R.string.twitter_consumer_secret))
                                                                .setOAuthAccessToken(TOKEN)
                                                                .setOAuthAccessTokenSecret(TOKENSECRET);

                                                        TwitterFactory tf = new TwitterFactory(cb.build());
                                                        Twitter nTwitter = tf.getInstance();
                                                        try {
                                                            nTwitter.updateStatus(edtShared.getText().toString() + "  " + BookURL);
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
                                                    }
                                                }
                                            });
                                            dialogShared.dismiss();
                                        }
                                    });
                                    dialogShared.show();
                                }
                            });

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        Log.d("onBackPressed", "This");
        if (download != null) {
            final Dialog dialog = new Dialog(BookDetail_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_stopdownload);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.cancel_btn);
            imageView.setVisibility(View.GONE);

            Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            Button btnNO = (Button) dialog.findViewById(R.id.btnNO);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            TextView txtMsh = (TextView) dialog.findViewById(R.id.txtMsg);

            txtTitle.setTypeface(FontBold);
            txtMsh.setTypeface(FontNormal);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download.Stop();
                    dialog.dismiss();
                    finish();
                }
            });

            btnNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
            // Wait for the user's answer before leaving
            return;
        } else {
            super.onBackPressed();

        }
        if(from.equals("mono.mbookstore")){
            finish();
        }else {
            Intent intent = new Intent(BookDetail_Activity.this, Main_Activity.class);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Defaults to the text "null", matching the value onCreate stores when the "to" extra is
     * missing.
     */
    private String from = "null";
    /**
     * Holds the notification ID extra; null when the screen was not opened from a notification.
     */
    private String strId = "";
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (StartLayout == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lnlAllBtn.getLayoutParams());
                params.weight = 1;
                lnlAllBtn.setLayoutParams(params);
            } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lnlAllBtn.getLayoutParams());
                params.weight = 2;
                lnlAllBtn.setLayoutParams(params);
            }
        } else if (StartLayout == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lnlAllBtn.getLayoutParams());
                params.weight = 1;
                lnlAllBtn.setLayoutParams(params);
            } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lnlAllBtn.getLayoutParams());
                params.weight = 2;
                lnlAllBtn.setLayoutParams(params);
            }
        }
    }

    /**
     * A positive count shows that number on the badge; zero or negative sets 0 and hides it. If no
     * initialView has run, the badge is null and the resulting exception is printed.
     */
    public void setBadge(int badge) {
        if (badge > 0) {
            try{
                notificationBadge.setNumber(badge);
                notificationBadge.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            try {
                notificationBadge.setNumber(0);
                notificationBadge.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the notification-read request off the main thread; the response is discarded.
     */
    private class autoAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String strUrl = "https://push.reader-app.example/notification_receive";
                getHttpPost(strUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Despite its name, this issues an HTTP GET. The first three entries of params are appended as
     * name=value pairs joined by "&", e.g.
     * "?token=abc&notification_id=7&notification_status=read". On status 200 the body lines are
     * concatenated without newlines; any other status or an I/O error yields an empty or partial
     * string.
     */
    public String getHttpPost(String url) {

        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();

        url = url.concat("?" + params.get(0).toString() + "&" + params.get(1).toString() + "&" + params.get(2).toString());
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();

                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    str.append(line);
                }
            } else {
                Log.e("Log", "Failed to result..");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str.toString();
    }
    /**
     * params is assigned before the task starts, so doInBackground reads this call's values. The
     * method always returns true, whatever the network result.
     */
    public boolean SaveData(String token,String notification_id) {

        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("notification_id", notification_id));
        params.add(new BasicNameValuePair("notification_status", "read"));
        new autoAsync().execute();
        return true;
    }
}
