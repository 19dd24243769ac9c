/*
 * Robolectric tests of the book detail screen. Each test opens BookDetail_Activity from a BookID
 * extra or a book link and waits until the book name leaves its "-" placeholder. It then clicks
 * views and checks started intents, dialogs, toasts, stored preferences and downloaded files
 * through the Host helper. Sign-in is simulated by writing user_id and user_name into the
 * mBookStore preferences. A paid package is simulated by writing expiry values into CheckPackage's
 * preferences after the screen's earlier tasks on the app executor.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mono.database.DownloadData;
import mono.global.InitialParams;
import utils.CheckResume;
import utils.FileCache;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    static Application app() { return RuntimeEnvironment.getApplication(); }

    /**
     * BookID is passed as a String extra.
     */
    static Intent book(String id) { return new Intent(app(), BookDetail_Activity.class).putExtra("BookID", id); }

    static BookDetail_Activity open(Intent intent) throws Exception { return open(intent, false); }

    /** Starts the detail and waits for the book; paid: the app's package prefs say 30 days left before the book shows. */
    static BookDetail_Activity open(Intent intent, boolean paid) throws Exception {
        // setup runs create, start and resume, so the screen's loading is already under way before
        // the waits below.
        final ActivityController<BookDetail_Activity> c = Robolectric.buildActivity(BookDetail_Activity.class, intent).setup();
        if (paid) {
            // the screen's own package fetches answer unpaid first; the package is set after them
            ((InitialParams) app()).getExecutorService().submit(new Runnable() { public void run() {} }).get(20, TimeUnit.SECONDS);
            // The file name comes from CheckPackage's own MainKEY, which is not the mBookStore
            // file used for sign-in.
            app().getSharedPreferences(new CheckPackage(app()).MainKEY, Context.MODE_PRIVATE).edit()
                    .putInt("expire_date", 30).putString("expire_date_time", "2099-01-01 00:00:00").commit();
        }
        // The name shows "-" until the detail arrives, so this wait marks the book as loaded.
        Host.runUntil(new Host.Check() {
            public boolean done() { return !text(c.get(), R.id.txtBookName).equals("-"); }
        });
        return c.get();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Writes the same keys Menu_Fragment reads: signIn("3") stores user_id 3 and user_name U3,
     * which the rating dialog title is checked against.
     */
    static void signIn(String id) {
        app().getSharedPreferences("mBookStore", Context.MODE_PRIVATE).edit()
                .putString("user_id", id).putString("user_name", "U" + id).commit();
    }

    static String toast() {
        // Reads txtName from the custom toast layout, so it only works for toasts built from that
        // layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtName)).getText().toString();
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    static void waitText(final Activity a, final int id, final String value) throws Exception {
        Host.runUntil(new Host.Check() { public boolean done() { return text(a, id).equals(value); } });
    }

    /**
     * Returns the intent the click started, as reported by Host.nextStarted.
     */
    static Intent tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        return Host.nextStarted(a);
    }

    @Test
    public void detailShowsTheBookFromExtraOrLink() throws Exception {
        BookDetail_Activity a = open(book("8"));
        // Texts are searched anywhere in the window, so only the strings matter, not the layout.
        assertTrue(Host.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Learning Java ", "John Reader",
                "Tech Press", "ISBN", "978-0-00-000008-0", "8 หน้า", "1.5 MB", "Member", "Related books", "บริหารเงินฉบับง่าย")));
        // Host records the scheme used for each service path; the detail service must be called
        // over https.
        assertEquals("https", Host.schemeOf("/application-book_v1"));
        final TextView detail = (TextView) a.findViewById(R.id.txtDetail);
        // The description first collapses to end with View More; clicking its first ClickableSpan
        // expands it to the full text ending with View Less.
        Host.runUntil(new Host.Check() { public boolean done() { return detail.getText().toString().endsWith("View More"); } });
        assertFalse(detail.getText().toString().contains("Exercises"));
        ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class)[0].onClick(detail);
        Host.runUntil(new Host.Check() { public boolean done() { return detail.getText().toString().endsWith("View Less"); } });
        assertTrue(detail.getText().toString().contains("Exercises with answers."));
        RecyclerView related = (RecyclerView) a.findViewById(R.id.bookDetail_recyclerView);
        // The first related book's thumbnail opens the detail of book 5.
        related.getChildAt(0).findViewById(R.id.bookThumb).performClick();
        assertEquals("5", Host.nextStarted(a).getStringExtra("BookID"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookshop.example/book/21"));
        // The link's intent filter must resolve to BookDetail_Activity first.
        assertEquals(BookDetail_Activity.class.getName(),
                app().getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        // Opened from a link, the screen takes the id from the URL path, here 21.
        a = open(link.setClass(app(), BookDetail_Activity.class));
        assertTrue(Host.texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("ผู้หญิงวันนี้ 101 101 : 2024", "ISSN", "20 หน้า")));
        assertEquals(4f, ((RatingBar) a.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnmBookCode).getVisibility());
    }

    @Test
    public void unknownBookClosesQuietly() throws Exception {
        // An id the server doesn't know makes the screen finish with the name left at "-";
        // awaitLoads lets pending loads end first, so the check after it cannot race them.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookshop.example/book/999"));
        final BookDetail_Activity a = Robolectric.buildActivity(BookDetail_Activity.class, link.setClass(app(), BookDetail_Activity.class)).setup().get();
        Host.runUntil(new Host.Check() { public boolean done() { return a.isFinishing(); } });
        Host.awaitLoads(a);
        assertEquals("-", text(a, R.id.txtBookName));
    }

    @Test
    public void comingSoonWhenTheServerHasNoFiles() throws Exception {
        // Book 7 has no files on the server: Read shows Coming Soon and is disabled, and online
        // reading is hidden.
        signIn("3");
        BookDetail_Activity a = open(book("7"));
        assertEquals("Coming Soon", text(a, R.id.btnRead));
        assertFalse(a.findViewById(R.id.btnRead).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.btnReadOnline).getVisibility());
    }

    @Test
    public void rateSendsStarsAndComment() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("24"));
        ((RatingBar) a.findViewById(R.id.ratingbar)).setRating(2);
        // Setting the bar opens the rating dialog, whose title ends with the signed-in name.
        Dialog d = dialog();
        assertTrue(((TextView) d.findViewById(R.id.txtTitle)).getText().toString().endsWith(" U3"));
        ((EditText) d.findViewById(R.id.edtDescription)).setText("ok");
        d.findViewById(R.id.btnSubmit).performClick();
        Host.runUntil(new Host.Check() { public boolean done() { return ShadowToast.getLatestToast() != null; } });
        assertEquals("Complete", toast());
        assertFalse(d.isShowing());
        assertEquals("https", Host.schemeOf("/application-rating"));
        // Reopening the same book shows 2 stars, so the submitted rating comes back with the book.
        assertEquals(2f, ((RatingBar) open(book("24")).findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    @Test
    public void rateSignedOutOrOffline() throws Exception {
        BookDetail_Activity a = open(book("2"));
        RatingBar bar = (RatingBar) a.findViewById(R.id.ratingbar);
        float shown = bar.getRating();
        // Signed out, the bar goes back to its previous value and a log-in toast shows instead of
        // a dialog.
        bar.setRating(1);
        assertEquals("กรุณา Log in ก่อนให้ Rating ค่ะ.", toast());
        assertEquals(shown, bar.getRating(), 0f);

        signIn("3");
        a = open(book("2"));
        ((RatingBar) a.findViewById(R.id.ratingbar)).setRating(1);
        Dialog rating = dialog();
        // A null active network makes isConnectInternet report offline, so submitting fails with
        // Error.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Error", toast());
        // The latest dialog is the progress one; it must be gone while the rating dialog stays
        // open for another try.
        assertFalse(dialog().isShowing()); // the progress dialog does not lock the screen
        assertTrue(rating.isShowing());
    }

    /** Downloads a book from its detail, then taps Read and returns the reader it starts. */
    static Intent downloadAndRead(String id, boolean paid) throws Exception {
        BookDetail_Activity a = open(book(id), paid);
        a.findViewById(R.id.btnRead).performClick();
        // The pie progress shows while downloading and hides once the button reads Read; the
        // second tap then starts the reader.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressPieView).getVisibility());
        waitText(a, R.id.btnRead, "Read");
        assertEquals(View.GONE, a.findViewById(R.id.progressPieView).getVisibility());
        return tap(a, R.id.btnRead);
    }

    @Test
    public void downloadThenReadOnTheDevice() throws Exception {
        signIn("3");
        Intent read = downloadAndRead("2", false);
        assertEquals(Read_Activity.class.getName(), read.getComponent().getClassName());
        // Book 2 is a picture book of 10 pages: the reader gets TotalPage 10, CheckResume.Book
        // returns 10 for it, and the file type picture is stored for user 3.
        assertEquals("10", read.getStringExtra("TotalPage"));
        assertEquals(10, new CheckResume(app()).Book(2, 10));
        assertEquals("picture", new DownloadData(app()).getFileType(3, 2));
        assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));
        // The started reader shows the page counter 1/10.
        assertTrue(Host.texts(Host.start(read).getWindow().getDecorView()).contains("1/10"));

        // Book 3 is a PDF: it opens in ReadOffline_Activity, the saved file starts with the %PDF
        // header, and the reader shows 1/37.
        read = downloadAndRead("3", false);
        assertEquals(ReadOffline_Activity.class.getName(), read.getComponent().getClassName());
        File pdf = new File(new CheckResume(app()).FileInDevice(app(), 3, 1));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF"));
        assertEquals("pdf", new DownloadData(app()).getFileType(3, 3));
        assertTrue(Host.texts(Host.start(read).getWindow().getDecorView()).contains("1/37"));
    }

    @Test
    public void backWhileDownloadingAsksToStop() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("9"));
        a.findViewById(R.id.btnRead).performClick();
        // Back during a download asks first: No keeps the screen, Yes finishes it.
        a.onBackPressed();
        Dialog stop = dialog();
        assertEquals("Stop download", ((TextView) stop.findViewById(R.id.txtTitle)).getText().toString());
        stop.findViewById(R.id.btnNO).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        dialog().findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void partlyDownloadedBookResumes() throws Exception {
        signIn("3");
        FileCache cache = new FileCache();
        // Writes 4-byte files for pages 1 and 2 of book 9, so the screen finds a partial download.
        for (int page = 1; page <= 2; page++) {
            FileOutputStream out = new FileOutputStream(cache.MakeFile(app(), 9, page));
            out.write("kept".getBytes());
            out.close();
        }
        BookDetail_Activity a = open(book("9"));
        // Partial files turn the button into Resume, with the progress shown.
        assertEquals("Resume", text(a, R.id.btnRead));
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressPieView).getVisibility());
        a.findViewById(R.id.btnRead).performClick();
        waitText(a, R.id.btnRead, "Read");
        assertEquals(6, new CheckResume(app()).Book(9, 6));
        // After resuming, page 1 still holds the 4 bytes written above while page 2 has been
        // rewritten larger.
        assertEquals("kept", new String(Files.readAllBytes(cache.MakeFile(app(), 9, 1).toPath())));
        assertTrue(cache.MakeFile(app(), 9, 2).length() > 4);
    }

    @Test
    public void memberBookNeedsPackageAndLogin() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("1"));
        // Without a package the member book's button reads Member, and tapping it opens a buy
        // dialog without starting any activity.
        assertEquals("Member", text(a, R.id.btnRead));
        assertEquals(View.GONE, a.findViewById(R.id.btnReadOnline).getVisibility());
        a.findViewById(R.id.btnRead).performClick();
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.btnBuy) != null);
        assertNull(shadowOf(a).getNextStartedActivity());

        // With the package written by open(..., true), the same book downloads and opens in
        // Read_Activity.
        assertEquals(Read_Activity.class.getName(), downloadAndRead("1", true).getComponent().getClassName());

        // Clearing the mBookStore preferences signs the user out, so Read leads to login; after
        // login the main screen reopens the detail of book 1.
        app().getSharedPreferences("mBookStore", Context.MODE_PRIVATE).edit().clear().commit();
        a = open(book("1"));
        Intent login = tap(a, R.id.btnRead);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        Activity l = Host.start(login);
        ((EditText) l.findViewById(R.id.edtUsername)).setText("test@mail.example");
        ((EditText) l.findViewById(R.id.edtPassword)).setText("test1234");
        Activity main = Host.start(tap(l, R.id.btnLogin));
        Intent back = Host.nextStarted(main);
        assertEquals(BookDetail_Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("BookID"));
    }

    @Test
    public void readOnlineOpensTheServersPath() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("6"));
        a.findViewById(R.id.btnReadOnline).performClick();
        dialog().findViewById(R.id.btnYes).performClick();
        Intent read = Host.nextStarted(a);
        assertEquals(ReadOnline_Activity.class.getName(), read.getComponent().getClassName());
        // Online reading of picture book 6 passes the server's page path, the file name prefix and
        // the page count, and stores the file type for user 3 and book 6.
        assertEquals("http://www.bookshop.example/media/page/6", read.getStringExtra("Path"));
        assertEquals("img", read.getStringExtra("Name"));
        assertEquals("6", read.getStringExtra("TotalPage"));
        assertEquals("picture", new DownloadData(app()).getFileType(3, 6));
        assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));
    }

    @Test
    public void readOnlinePdfWithPackageGetsItsOwnPageCount() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("10"), true);
        a.findViewById(R.id.btnReadOnline).performClick();
        dialog().findViewById(R.id.btnNO).performClick();
        Intent read = Host.nextStarted(a);
        // Book 10 with a package opens ReadOnlinePDF_Activity with 12 pages plus page and
        // thumbnail paths; no file type is stored for it.
        assertEquals(ReadOnlinePDF_Activity.class.getName(), read.getComponent().getClassName());
        assertEquals("12", read.getStringExtra("TotalPage"));
        assertEquals("http://www.bookshop.example/media/pdfpage/10", read.getStringExtra("Path"));
        assertEquals("http://www.bookshop.example/media/thumb/10", read.getStringExtra("Path_Thumb"));
        assertNull(new DownloadData(app()).getFileType(3, 10));
    }

    /** 62, 65: a request that fails (the JVM sends it to a closed port) lets the progress dialog go, as does a
     *  device that refuses to give its id (recent Android). */
    @Test
    public void failedReadOnlineOrRatingFreesTheScreen() throws Exception {
        signIn("3");
        BookDetail_Activity a = open(book("6"));
        // Sending https through a proxy on local port 1 makes every https request fail to connect.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            a.findViewById(R.id.btnReadOnline).performClick();
            dialog().findViewById(R.id.btnNO).performClick();
            final Dialog progress = dialog();
            // The progress dialog must close once the request has failed.
            Host.runUntil(new Host.Check() { public boolean done() { return !progress.isShowing(); } });

            ((RatingBar) a.findViewById(R.id.ratingbar)).setRating(2);
            Dialog rating = dialog();
            rating.findViewById(R.id.btnSubmit).performClick();
            Host.runUntil(new Host.Check() { public boolean done() { return ShadowToast.getLatestToast() != null; } });
            assertEquals("Error", toast());
            assertFalse(dialog().isShowing());
            assertTrue(rating.isShowing());
        } finally {
            // Cleared in finally so that later tests reach the server again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // With phone-state permission denied the device id lookup fails, and the progress dialog
        // must still close.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        a.findViewById(R.id.btnReadOnline).performClick();
        dialog().findViewById(R.id.btnNO).performClick();
        final Dialog progress = dialog();
        Host.runUntil(new Host.Check() { public boolean done() { return !progress.isShowing(); } });
    }

    /**
     * Waits for the share dialog with its text field, submits the message and waits until no
     * dialog shows; the message is returned for the log checks.
     */
    static String share(String message) throws Exception {
        Host.runUntil(new Host.Check() {
            public boolean done() { return dialog().isShowing() && dialog().findViewById(R.id.edtSharedTEXT) != null; }
        });
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edtSharedTEXT)).setText(message);
        d.findViewById(R.id.btnShared).performClick();
        Host.runUntil(new Host.Check() { public boolean done() { return !dialog().isShowing(); } });
        return message;
    }

    /**
     * Polls the Robolectric log until a message under tag contains text.
     */
    static void logged(final String tag, final String text) throws Exception {
        Host.runUntil(new Host.Check() {
            public boolean done() {
                for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) if (i.msg.contains(text)) return true;
                return false;
            }
        });
    }

    @Test
    public void shareToFacebookTwitterLineAndOthers() throws Exception {
        BookDetail_Activity a = open(book("6"));
        String url = "http://www.bookshop.example/book/6";
        // Clears any active SDK session so that this test starts signed out.
        com.facebook.Session.setActiveSession(null); // an earlier test class may have left a closed one
        a.findViewById(R.id.icon_ff).performClick();
        // The posted parameters appear in the log as JSON, so the message and the escaped link are
        // matched there.
        logged("Facebook", "\"message\":\"" + share("fb text") + "\"");
        logged("Facebook", "\"link\":\"http:\\/\\/www.bookshop.example\\/book\\/6\"");

        Intent web = tap(a, R.id.icon_tw);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity w = Host.start(web);
        // the WebView's part: the stand-in's sign-in page redirects at once to the callback
        WebView view = (WebView) w.findViewById(R.id.webView);
        // Gives the last loaded URL back to the WebViewClient, which finishes the activity with a
        // result; handing that result to the detail screen completes sign-in before the share
        // dialog.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, shadowOf(view).getLastLoadedUrl());
        assertTrue(w.isFinishing());
        shadowOf(a).receiveResult(web, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        // The posted text is the message, two spaces, then the book link.
        logged("Twitter", share("tw text") + "  " + url);

        a.findViewById(R.id.icon_ln).performClick();
        // Without the chat app a toast says so; once the package shadow installs it, the tap
        // starts its chat picker with the link in EXTRA_TEXT.
        assertEquals("LINE NOT INSTALL", toast());
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(app().getPackageManager()).installPackage(line);
        Intent send = tap(a, R.id.icon_ln);
        assertEquals("jp.naver.line.android.activity.selectchat.SelectChatActivity", send.getComponent().getClassName());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // The last icon opens the system chooser wrapping a text intent that holds the link.
        Intent chooser = tap(a, R.id.icon_gg);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }

    @Test
    public void mBookCodeOpensCardScreenAndLeavingItDropsThePendingBook() throws Exception {
        signIn("3");
        ActivityController<BookDetail_Activity> c = Robolectric.buildActivity(BookDetail_Activity.class, book("5")).setup();
        final BookDetail_Activity a = c.get();
        // Waits for the code button itself rather than calling open(), since only its visibility
        // matters here.
        Host.runUntil(new Host.Check() { public boolean done() { return a.findViewById(R.id.btnmBookCode).getVisibility() == View.VISIBLE; } });
        Intent card = tap(a, R.id.btnmBookCode);
        assertEquals(Package_Card_Activity.class.getName(), card.getComponent().getClassName());
        InitialParams params = (InitialParams) app();
        // Tapping the code button stores the pending book id 5 and the detail class as the current
        // page in the application object.
        assertEquals(5, params.getIsPremium());
        assertEquals(BookDetail_Activity.class, params.getCurrentPage());
        // Resuming the detail must clear the stored current page.
        c.pause().resume(); // back from the card screen without a code
        assertNull(params.getCurrentPage());
    }
}
