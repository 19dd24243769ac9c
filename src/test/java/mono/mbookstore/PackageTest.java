/*
 * Tests the package screens and the stored package state against the test server, whose answers
 * report no paid package. Sign-in is simulated by writing user_id to "mBookStore", and package
 * state by writing "mBookPackage" in the form CheckPackage reads, with times as GMT+7 strings.
 * Network reachability is set on the ConnectivityManager shadow, since offline and online checks
 * give different results. Server calls run on the application's shared executor, so tests wait on
 * a condition, flush that executor and the main looper, or block it with a latch to hold a load
 * back.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mono.global.InitialParams;

/** Packages, cards, order form and the package state, against the stub server (which answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {
    /**
     * Milliseconds per day and per hour, used to place stored times relative to the device clock.
     */
    private static final long DAY = 86400000L, HOUR = 3600000L;
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) { return app.getSharedPreferences(name, Context.MODE_PRIVATE); }

    /**
     * Only user_id is written, with no server login; commit() writes before returning, so the next
     * screen sees it.
     */
    private void signIn() { prefs("mBookStore").edit().putString("user_id", "1").commit(); }

    /** The app's own package state as CheckPackage stores it; times are server time (GMT+7). */
    private static SimpleDateFormat gmt7() {
        // The same zone is used for writing and parsing, so a time written and read back is the
        // same instant whatever the device's default zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        return f;
    }

    private void setPackage(int days, long today, long end) {
        SimpleDateFormat f = gmt7();
        // format_expire is the prefix CheckPackage_MSG starts with, as the expiry test shows.
        prefs("mBookPackage").edit().putInt("expire_date", days).putString("format_expire", "left ")
                .putString("today", f.format(new Date(today))).putString("expire_date_time", f.format(new Date(end))).commit();
    }

    private void setOnline(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Waits for the server calls queued on the app's shared worker, and their results on the main thread. */
    private void waitForTasks() throws Exception {
        ((InitialParams) app).getExecutorService().submit(new Runnable() { public void run() { } }).get();
        // get() returns once the empty task has run on the executor; idling the main looper then
        // runs what the finished tasks posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private Package_Activity openList() throws Exception {
        // The list counts as loaded once the adapter holds five rows.
        Package_Activity list = Robolectric.buildActivity(Package_Activity.class).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        Host.runUntil(new Host.Check() {
            public boolean done() { return rv.getAdapter().getItemCount() == 5; }
        });
        return list;
    }

    /** A finger tap on the row: down and up on its centre. */
    private static Intent tapRow(Package_Activity list, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        Host.runUntil(new Host.Check() {
            public boolean done() { return rv.findViewHolderForAdapterPosition(position) != null; }
        });
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the RecyclerView, so the point is in its own
        // coordinates: a row at left 0, width 320, top 100, height 80 is tapped at (160, 140).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the list sees a tap rather
        // than a drag; the intent it starts is returned.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return Host.nextStarted(list);
    }

    private static String toastText() throws Exception {
        Host.runUntil(new Host.Check() {
            public boolean done() { return ShadowToast.getLatestToast() != null; }
        });
        // Host.texts gives a list, so its toString wraps a single text in brackets, as the "[...]"
        // in the assertions shows.
        return Host.texts(ShadowToast.getLatestToast().getView()).toString();
    }

    /** Picasso delivers in batches after a delay, so the clock moves on while waiting. */
    private static void waitForImage(final Activity a) throws Exception {
        final ImageView img = (ImageView) a.findViewById(R.id.imgSponsor);
        Host.runUntil(new Host.Check() {
            public boolean done() {
                // Each check moves the main looper clock on by 100 ms, so delayed deliveries come
                // due.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return img.getDrawable() != null;
            }
        });
    }

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \\A delimiter makes next() return the whole stream as one token; an empty response
        // would throw.
        try { return new Scanner(in, "UTF-8").useDelimiter("\\A").next(); } finally { in.close(); }
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is not showing, and throws if no dialog was shown at all.
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void packageListOpensTheScreenOfEachKind() throws Exception {
        signIn();
        Package_Activity list = openList();
        // Rows are in server order: SMS, mBook card, partner card, then the 30-day package with
        // its price.
        assertTrue(Host.texts(list.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "แพ็กเกจรายวัน ผ่าน SMS", "บัตรเอ็มการ์ด", "แพ็กเกจ 30 วัน", "ราคาเพียง 99.0 บาท")));
        assertEquals(Package_SMS_Activity.class.getName(), tapRow(list, 0).getComponent().getClassName());
        // Each later tap uses a freshly opened list.
        assertEquals(Package_Card_Activity.class.getName(), tapRow(openList(), 1).getComponent().getClassName());
        Intent join = tapRow(openList(), 2);
        assertEquals(Package_JoinCard_Activity.class.getName(), join.getComponent().getClassName());
        assertEquals("บัตรร่วมจากพันธมิตร", join.getStringExtra("txt_title"));
        Intent form = tapRow(openList(), 3);
        assertEquals(Package_Form_Activity.class.getName(), form.getComponent().getClassName());
        // All five extras the form needs come from row 3 and are joined to compare in one
        // assertion.
        assertEquals("PKG30|3|แพ็กเกจ 30 วัน|อ่านได้ทุกเล่ม 30 วัน|ราคาเพียง 99.0 บาท", form.getStringExtra("product_id") + "|"
                + form.getStringExtra("package_id") + "|" + form.getStringExtra("package_name") + "|"
                + form.getStringExtra("package_detail") + "|" + form.getStringExtra("package_price"));
        assertTrue(form.getStringExtra("thumb_image").endsWith("/pkg30.png"));

        // P3: a row holder that showed the mBook card (price hidden) shows the price of the next package.
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
        // A holder of view type 0 is bound by hand to position 1, whose price is hidden, then to
        // 3, to check that binding sets the price visible again.
        Package_Adapter.ViewHolder holder = (Package_Adapter.ViewHolder) rv.getAdapter().createViewHolder(rv, 0);
        ((Package_Adapter) rv.getAdapter()).onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.mPriceTextView.getVisibility());
        ((Package_Adapter) rv.getAdapter()).onBindViewHolder(holder, 3);
        assertEquals(View.VISIBLE, holder.mPriceTextView.getVisibility());
    }

    @Test
    public void signedOutTapLogsInFirstThenOpensTheOrderForm() throws Exception {
        // Signed out, the package tap goes to login first.
        Intent next = tapRow(openList(), 3);
        assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
        Login_Activity login = Host.start(next);
        ((EditText) login.findViewById(R.id.edtUsername)).setText("reader@mail.example");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("pass1234");
        login.findViewById(R.id.btnLogin).performClick();
        // After login Main opens, and the intent Main starts next is the order form with the
        // package's extras.
        Intent form = Host.nextStarted(Host.start(Host.nextStarted(login)));
        assertEquals(Package_Form_Activity.class.getName(), form.getComponent().getClassName());
        assertEquals("PKG30", form.getStringExtra("product_id"));
        assertEquals("3", form.getStringExtra("package_id"));
        assertEquals("ราคาเพียง 99.0 บาท", form.getStringExtra("package_price"));
    }

    @Test
    public void smsPackagePageLoadsAndBackOpensTheList() throws Exception {
        Package_Webview_Activity web = Robolectric.buildActivity(Package_Webview_Activity.class).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL must be the SMS package page with word-valued size and dpi parameters,
        // and the page itself is fetched and checked.
        assertTrue(url, url.matches("https://www\\.shop-portal\\.example/app/package-sms\\.php\\?size=\\w+&dpi=\\w+"));
        assertTrue(fetch(url).contains("<h1>package-sms</h1>"));
        web.onBackPressed();
        // Back from this page starts the package list.
        assertEquals(Package_Activity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mbookCardShowsLogoRefusesShortCodeAndShowsTheServerAnswer() throws Exception {
        signIn();
        Package_Card_Activity card = Robolectric.buildActivity(Package_Card_Activity.class).setup().get();
        waitForImage(card);
        EditText code = (EditText) card.findViewById(R.id.edtCode);
        // Dashes count toward the length: "1234-5678-9" has 11 characters and is refused on the
        // field, while "1234-5678-90" has 12 and is sent.
        code.setText("1234-5678-9");
        card.findViewById(R.id.btnSend).performClick();
        assertEquals("The mBook-Code must be least 12 characters.", String.valueOf(code.getError()));
        code.setText("1234-5678-90");
        card.findViewById(R.id.btnSend).performClick();
        // The server's refusal is shown as a toast.
        assertEquals("[รหัสบัตรไม่ถูกต้อง]", toastText());
        assertEquals("https", Host.schemeOf("/application-mbookcard"));
    }

    /** Back from the card screen: to the book that opened it (still under it), else to the package list. */
    @Test
    public void cardBackGoesToTheBookThatOpenedItElseToThePackageList() throws Exception {
        signIn();
        ActivityController<BookDetail_Activity> c = Robolectric.buildActivity(BookDetail_Activity.class,
                new Intent().putExtra("BookID", "5")).setup();
        // The code button is waited for until visible before it is clicked.
        final View code = c.get().findViewById(R.id.btnmBookCode);
        Host.runUntil(new Host.Check() {
            public boolean done() { return code.getVisibility() == View.VISIBLE; }
        });
        code.performClick();
        Activity card = Host.start(Host.nextStarted(c.get()));
        // Opened from the book, back only finishes the card screen, leaving the book beneath it.
        card.findViewById(R.id.imvBack).performClick();
        assertTrue(card.isFinishing());
        assertNull(shadowOf(card).getNextStartedActivity());
        // The book is paused and resumed as if it came back to the front.
        c.pause().resume();
        card = Host.start(tapRow(openList(), 1));
        // Opened from the package list, back starts the list.
        card.findViewById(R.id.imvBack).performClick();
        assertEquals(Package_Activity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list left while it loads takes its loading dialog along; the answer comes into no list before it is told. */
    @Test
    public void packageListLeftWhileLoadingDropsItsDialog() throws Exception {
        // The latch blocks one task on the shared executor, so the list's load waits behind it
        // while the loading dialog is checked.
        final CountDownLatch hold = new CountDownLatch(1);
        ((InitialParams) app).getExecutorService().submit(new Callable<Object>() {
            public Object call() throws Exception { hold.await(); return null; }
        });
        ActivityController<Package_Activity> c = Robolectric.buildActivity(Package_Activity.class).setup();
        Dialog loading = shownDialog();
        // Releasing the latch and waiting for an empty task lets the load finish on the worker;
        // the main looper is not idled, and the adapter still reports one item, not the five
        // openList waits for.
        hold.countDown();
        ((InitialParams) app).getExecutorService().submit(new Runnable() { public void run() { } }).get();
        assertEquals(1, ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Destroying the activity must take the loading dialog down with it.
        c.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void partnerCardShowsItsTitleLogoAndTheServerAnswer() throws Exception {
        signIn();
        // Without a txt_title extra the screen shows its own default title; with one, that title
        // is shown.
        Activity afterLogin = Robolectric.buildActivity(Package_JoinCard_Activity.class).setup().get();
        assertEquals("กรอกรหัสบัตรสมาชิกร่วม เพื่อเปิดใช้งานแพ็กเกจ", ((TextView) afterLogin.findViewById(R.id.txtTitle)).getText().toString());
        Activity card = Robolectric.buildActivity(Package_JoinCard_Activity.class,
                new Intent().putExtra("txt_title", "บัตรร่วมจากพันธมิตร")).setup().get();
        assertEquals("บัตรร่วมจากพันธมิตร", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        waitForImage(card);
        EditText code = (EditText) card.findViewById(R.id.edtCode);
        code.setText("2222-3333-44");
        card.findViewById(R.id.btnSend).performClick();
        assertEquals("[รหัสบัตรไม่ถูกต้อง]", toastText());
        assertEquals("https", Host.schemeOf("/application-mbookcard"));
    }

    /**
     * Builds the intent row 3 of the list would send; package id "3" has payment methods on the
     * server and "99" has none.
     */
    private Intent formIntent(String packageId) {
        return new Intent(app, Package_Form_Activity.class).putExtra("product_id", "PKG30").putExtra("package_id", packageId)
                .putExtra("package_name", "แพ็กเกจ 30 วัน").putExtra("package_detail", "อ่านได้ทุกเล่ม 30 วัน")
                .putExtra("package_price", "ราคาเพียง 99.0 บาท")
                .putExtra("thumb_image", "http://www.bookshop.example/media/images/package/pkg30.png");
    }

    @Test
    public void orderFormListsPaymentMethodsAndOpensThePaymentPage() throws Exception {
        signIn();
        final Activity form = Host.start(formIntent("3"));
        final View confirm = form.findViewById(R.id.btnConfirm);
        // The confirm button becomes visible once payment methods load.
        Host.runUntil(new Host.Check() {
            public boolean done() { return confirm.getVisibility() == View.VISIBLE; }
        });
        assertTrue(Host.texts(form.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "แพ็กเกจ 30 วัน", "อ่านได้ทุกเล่ม 30 วัน", "ราคาเพียง 99.0 บาท", "ชําระผ่าน บัตรเครดิต")));
        confirm.performClick();
        Intent pay = Host.nextStarted(form);
        // The order request must use https, and the payment URL it returns holds a numeric order
        // id.
        assertEquals("https", Host.schemeOf("/application-package"));
        String url = pay.getStringExtra("url_payment");
        assertTrue(url, url.matches("http://www\\.store-api\\.example/app/payment\\.php\\?order_id=\\d+"));
        Activity web = Host.start(pay);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        String page = fetch(url);
        // The payment page must name the package and show it waiting for payment.
        assertTrue(page, page.contains("แพ็กเกจ 30 วัน") && page.contains("waiting for payment"));

        // No payment method for the package: no order button.
        final Activity none = Host.start(formIntent("99"));
        // A set spinner adapter marks the methods answer as handled, after which the confirm
        // button stays hidden.
        Host.runUntil(new Host.Check() {
            public boolean done() { return ((android.widget.Spinner) none.findViewById(R.id.spnPayment)).getAdapter() != null; }
        });
        assertEquals(View.GONE, none.findViewById(R.id.btnConfirm).getVisibility());
    }

    @Test
    public void homeActionBarShowsDaysLeftAndItsDialogBuysAPackage() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // Stored state: 5 days, last server time an hour ago, end 4 days and 1 hour ahead;
        // offline, the action bar shows the stored 5.
        setPackage(5, now - HOUR, now + 4 * DAY + HOUR);
        setOnline(false);
        Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        assertEquals("5", ((TextView) main.findViewById(R.id.txtActiveDay)).getText().toString());
        main.findViewById(R.id.lnlActiveDay).performClick();
        Dialog dialog = shownDialog();
        assertEquals("5", ((TextView) dialog.findViewById(R.id.txtNum)).getText().toString());
        // Buy opens the package list.
        dialog.findViewById(R.id.btnBuy).performClick();
        assertEquals(Package_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Online the server's answer (unpaid) replaces the stored state.
        setOnline(true);
        // Online, the tap asks the server; after its task and the main looper run, the dialog and
        // CheckPackage both give 0, the unpaid answer.
        main.findViewById(R.id.lnlActiveDay).performClick();
        waitForTasks();
        assertEquals("0", ((TextView) shownDialog().findViewById(R.id.txtNum)).getText().toString());
        assertEquals(0, new CheckPackage(main).CheckPackage_Expire());
    }

    @Test
    public void expiryDaysAndClockCheck() throws Exception {
        signIn();
        CheckPackage check = new CheckPackage(app);
        long now = System.currentTimeMillis();
        setOnline(false);
        // With no package stored the count is 0.
        assertEquals(0, check.CheckPackage_Expire());                 // no package stored

        setPackage(9, now - DAY, now + 4 * DAY + HOUR);               // device ahead of the last server time
        // The device is later than the stored server time, so the remainder is counted from the
        // device clock: 4 days and 1 hour left gives 5, so a part day counts as a day, and the new
        // count is stored.
        assertEquals(5, check.CheckPackage_Expire());
        assertEquals("left 5 วัน", check.CheckPackage_MSG());
        assertEquals(5, prefs("mBookPackage").getInt("expire_date", 0));
        long today = gmt7().parse(prefs("mBookPackage").getString("today", "")).getTime();
        assertTrue(Math.abs(today - now) < 60000);                    // last server time moved to the device's

        setPackage(9, now + 5 * 60000, now + 2 * DAY + HOUR);         // clock up to 10 min behind: tolerated
        // Stored time 5 minutes ahead of the device: counting goes on, and 2 days and 1 hour left
        // gives 3.
        assertEquals(3, check.CheckPackage_Expire());
        setPackage(9, now + HOUR, now + 2 * DAY + HOUR);              // clock turned back
        // A stored time an hour ahead of the device gives -1, and CheckPackage_DATE then writes
        // "0" into the view.
        assertEquals(-1, check.CheckPackage_Expire());
        TextView days = new TextView(app);
        check.CheckPackage_DATE(1, days);
        assertEquals("0", days.getText().toString());
        setPackage(9, now - 3 * DAY, now - HOUR);                     // expired
        // An end time already passed gives 0.
        assertEquals(0, check.CheckPackage_Expire());

        setOnline(true);                                              // online: the server's last count
        setPackage(9, now - 3 * DAY, now - HOUR);
        // Online, the same expired state returns the stored count 9 with no date check.
        assertEquals(9, check.CheckPackage_Expire());
    }

    @Test
    public void memberBookAsksForTheRightClock() throws Exception {
        signIn();
        final BookDetail_Activity detail = Robolectric.buildActivity(BookDetail_Activity.class,
                new Intent().putExtra("BookID", "1")).setup().get();
        final View read = detail.findViewById(R.id.btnRead);
        Host.runUntil(new Host.Check() {
            public boolean done() { return read.isShown(); }
        });
        // Tasks started by the detail screen are flushed before the package state is written.
        waitForTasks();
        long now = System.currentTimeMillis();
        // The stored server time is an hour ahead of the device and the device is offline, so Read
        // must show the problem dialog and start nothing.
        setPackage(5, now + HOUR, now + 4 * DAY);
        setOnline(false);
        read.performClick();
        assertTrue(Host.texts(shownDialog().getWindow().getDecorView()).contains(" พบปัญหาขัดข้อง! "));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
