/*
 * Robolectric tests and shared static helpers that sign a user in through Login_Activity, open the
 * shelf tab and drive downloads, edit-mode move and delete, storage usage and order history
 * against the stub server at SHOP. Each test checks the outcome on three sides: the views, the
 * local DownloadData rows through row(), and the server's download rows through serverStatus, with
 * Host.schemeOf giving the scheme of the download call. The waiting helpers rest on Host.runUntil,
 * which pumps the main looper while the app's worker threads finish; LibraryRulesTest imports
 * these helpers statically.
 */
package mono.mbookstore;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mono.database.DownloadData;
import utils.CheckResume;
import utils.CustomHttpClient;

/** Library shelf, storage usage and order history, each run from where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Base of every stub call made by post; paths are appended without a leading slash.
     */
    static final String SHOP = "http://www.shop.example/";

    /**
     * Resets the stub server around each test so recorded calls and server download rows never
     * carry from one test to the next.
     */
    @Before @After
    public void resetServer() throws Exception { post("stub-admin", "action", "reset"); }

    /**
     * Pairs kv as name, value, name, value; an odd count fails on the last name, as three strings
     * make the loop read kv[3].
     */
    static String post(String path, String... kv) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        for (int i = 0; i < kv.length; i += 2) p.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return CustomHttpClient.executeHttpPost(SHOP + path, p);
    }

    /** The server's download rows of reader@mail.example, by book id: its status, or null. */
    static String serverStatus(int book) throws Exception {
        // Signs in as the fixed reader through the login endpoint; its answer is a JSON array
        // whose first object holds user_download as a JSON string, so that string is parsed again,
        // and the first row with the book id gives the status.
        JSONArray dl = new JSONArray(new JSONArray(post("application-user_v1", "params", "user_login", "email",
                "reader@mail.example", "password", "pass1234", "login_page", "splash")).getJSONObject(0).getString("user_download"));
        for (int i = 0; i < dl.length(); i++)
            if (dl.getJSONObject(i).getInt("book_id") == book) return dl.getJSONObject(i).getString("download_status");
        return null;
    }

    /**
     * Fills the login form, taps Login and starts whatever activity the login screen launches,
     * returning it as the main activity the other helpers work on.
     */
    static Activity signIn(String email, String pw) throws Exception {
        Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(pw);
        login.findViewById(R.id.btnLogin).performClick();
        return Host.start(Host.nextStarted(login));
    }

    static Activity shelf(String email, String pw) throws Exception {
        return shelf(signIn(email, pw));
    }

    /**
     * Taps the first tab and waits until the shelf ListView exists in the activity.
     */
    static Activity shelf(final Activity main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
        Host.runUntil(new Host.Check() { public boolean done() { return main.findViewById(R.id.listview_library) != null; } });
        return main;
    }

    /**
     * Idles the looper first so pending list updates are laid out; each shelf cover carries its
     * book id as view id, so the lookup is null once the book is off the shelf.
     */
    static View cover(Activity main, int book) {
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.listview_library).findViewById(book);
    }

    /**
     * Per-book controls sit beside the cover in its parent, so the id is searched there rather
     * than across the list, where every book uses the same ids.
     */
    static View part(Activity main, int book, int id) {
        return ((View) cover(main, book).getParent()).findViewById(id);
    }

    /**
     * Reads the custom toast layout's txtName; with no toast shown yet getLatestToast is null and
     * this throws, which is why confirm checks for null first.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtName)).getText().toString();
    }

    /** Taps a shelf book and picks Download in the dialog; a tap on another book meanwhile is ignored. */
    static void download(final Activity main, final int book) throws Exception {
        // The other book is 1 when downloading 21 and 21 otherwise, so it is never the book being
        // downloaded; both views are looked up before any tap.
        View other = part(main, book == 21 ? 1 : 21, R.id.book_selected), pie = part(main, book, R.id.progressPieView);
        part(main, book, R.id.book_selected).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btnYes must read as the download label, so this helper fits only books not yet on the
        // device.
        assertEquals(main.getString(R.string.reload_btn_download), ((TextView) dialog.findViewById(R.id.btnYes)).getText());
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(View.VISIBLE, pie.getVisibility());
        other.performClick();
        // The tap on the other book during the download must open no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The download counts as finished once the book's selection control is hidden.
        Host.runUntil(new Host.Check() { public boolean done() {
            return part(main, book, R.id.book_selected).getVisibility() == View.GONE; } });
    }

    /**
     * Taps the button, accepts the alert with its positive button, then waits until the latest
     * toast shows the done text.
     */
    static void confirm(Activity main, int button, String done) throws Exception {
        main.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String text = done;
        Host.runUntil(new Host.Check() { public boolean done() { return ShadowToast.getLatestToast() != null && text.equals(toast()); } });
    }

    /**
     * Finds user 1's local shelf row whose first column is the book id, or null; column 4 reads 1
     * after a download and 0 after a move or storage delete, column 5 reads True for books fetched
     * again from history, and column 8 equals the downloaded file's byte length.
     */
    static String[] row(Activity a, int book) {
        for (String[] r : new DownloadData(a).Select_Shelf(1, "null")) if (r[0].equals(String.valueOf(book))) return r;
        return null;
    }

    @Test
    public void shelfDownloadsBookWithPieAndOpensItInReader() throws Exception {
        // Books 1 and 21 are on the shelf before any download.
        Activity main = shelf("reader@mail.example", "pass1234");
        assertNotNull(cover(main, 1));
        assertNotNull(cover(main, 21));
        download(main, 3);
        assertEquals(View.GONE, part(main, 3, R.id.progressPieView).getVisibility());
        // The device file's length must equal the size stored in the row, the local and server
        // flags both become 1, and the file fetch went over https.
        String pdf = new CheckResume(main).FileInDevice(main, 3, 1);
        assertEquals(Long.parseLong(row(main, 3)[8]), new java.io.File(pdf).length());
        assertEquals("1", row(main, 3)[4]);
        assertEquals("1", serverStatus(3));
        assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));

        // Tapping a downloaded cover opens ReadOffline_Activity with the book id and page count
        // 37.
        cover(main, 3).performClick();
        Intent read = Host.nextStarted(main);
        assertEquals(ReadOffline_Activity.class.getName(), read.getComponent().getClassName());
        assertEquals("3", read.getStringExtra("BookID"));
        assertEquals("37", read.getStringExtra("TotalPage"));
    }

    @Test
    public void editModeMovesAndDeletesOnServerAndDevice() throws Exception {
        Activity main = shelf("reader@mail.example", "pass1234");
        download(main, 3);
        // Move removes the device file and clears the local and server flags but keeps the cover
        // and clears its selection mark.
        main.findViewById(R.id.btnEdit).performClick();
        part(main, 3, R.id.book_selected).performClick();
        assertEquals(View.VISIBLE, part(main, 3, R.id.icon_selected).getVisibility());
        confirm(main, R.id.btnMove, "Achieve Success!");
        assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));
        assertEquals("null", new CheckResume(main).FileInDevice(main, 3, 1));
        assertEquals("0", row(main, 3)[4]);
        assertEquals("0", serverStatus(3));
        assertNotNull(cover(main, 3));
        assertEquals(View.GONE, part(main, 3, R.id.icon_selected).getVisibility());

        // Delete then drops book 21 from the shelf, the local table and the server, while book 1
        // keeps its server status 1 and its local row.
        part(main, 21, R.id.book_selected).performClick();
        confirm(main, R.id.btnDelete, "Delete Success!");
        assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));
        assertNull(cover(main, 21));
        assertNull(row(main, 21));
        assertNull(serverStatus(21));
        assertEquals("1", serverStatus(1));
        assertNotNull(row(main, 1));
    }

    /**
     * Opens settings from the main menu, taps the button there and starts what it launches; both
     * hops go through Host.nextStarted so each start is awaited.
     */
    static Activity fromSetting(Activity main, int button) throws Exception {
        main.findViewById(R.id.menuSetting).performClick();
        Activity setting = Host.start(Host.nextStarted(main));
        setting.findViewById(button).performClick();
        return Host.start(Host.nextStarted(setting));
    }

    /**
     * Waits until the adapter exists and both its count and the laid-out child count equal rows;
     * rowOf scans only laid-out children, so the second condition lets it find every row.
     */
    static ListView list(final Activity a, int id, final int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(id);
        Host.runUntil(new Host.Check() { public boolean done() {
            return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows; } });
        return list;
    }

    /**
     * Returns the first laid-out row whose shown texts include name exactly, or null.
     */
    static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (Host.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    @Test
    public void storageUsageListsDeviceBooksAndDeletesOneOrSeveral() throws Exception {
        Activity main = shelf("reader@mail.example", "pass1234");
        // With the package setting in place, two downloads give two storage rows whose sizes, like
        // the total, end in " MB".
        main.getSharedPreferences("mBookPackage", 0).edit().putInt("expire_date", 30).commit();
        download(main, 3);
        download(main, 1);
        Activity storage = fromSetting(main, R.id.btnStorageUsage);
        ListView list = list(storage, R.id.listStorageUsage, 2);
        View one = rowOf(list, "รักในสายลม");
        assertTrue(((TextView) one.findViewById(R.id.txtBookSize)).getText().toString().endsWith(" MB"));
        assertTrue(((TextView) storage.findViewById(R.id.txtSIZE)).getText().toString().endsWith(" MB"));

        // In edit mode each row has its own delete; deleting the row found first removes book 1's
        // file, so CheckResume.Book(1, 12) gives 0 and its flag returns to 0, leaving only the
        // other book listed.
        storage.findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        one.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        list = list(storage, R.id.listStorageUsage, 1);
        assertEquals(0, new CheckResume(main).Book(1, 12));
        assertEquals("0", row(main, 1)[4]);
        assertNotNull(rowOf(list, "แมวน้อยผจญภัย"));

        // Select-all then delete-all empties the list, removes book 3's file, resets its flag and
        // sets the total to "0 MB".
        storage.findViewById(R.id.btnSelectAll).performClick();
        storage.findViewById(R.id.btnDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        list(storage, R.id.listStorageUsage, 0);
        assertEquals("null", new CheckResume(main).FileInDevice(main, 3, 1));
        assertEquals("0", row(main, 3)[4]);
        assertEquals("0 MB", ((TextView) storage.findViewById(R.id.txtSIZE)).getText().toString());

        // Delete with no rows left: the loading dialog still closes.
        storage.findViewById(R.id.btnDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        Host.runUntil(new Host.Check() { public boolean done() { return !loading.isShowing(); } });
    }

    @Test
    public void orderHistoryListsPeriodAndDownloadsBookAgain() throws Exception {
        // The user downloaded books 2 and 6 on another device just now.
        post("application-download_pdf_v1", "user_id", "1", "book_id", "2", "action", "download", "mac_address", "tablet");
        post("application-download_pdf_v1", "user_id", "1", "book_id", "6", "action", "download", "mac_address", "tablet");
        // Sign-in comes after the stub has recorded both downloads, so the history list shows two
        // rows whose Download buttons are still visible on this device.
        Activity main = signIn("reader@mail.example", "pass1234");
        Activity history = fromSetting(main, R.id.btnMyOrderHistory);
        final ListView list = list(history, R.id.listMyOrderHistory, 2);
        final View row = rowOf(list, "ดาบพิฆาต"), second = rowOf(list, "เริ่มต้นธุรกิจ");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnDownload).getVisibility());
        // Both downloads start before either ends; the pie shows on the first, and the wait ends
        // when both Download buttons are hidden.
        row.findViewById(R.id.btnDownload).performClick();
        second.findViewById(R.id.btnDownload).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressPieView).getVisibility());
        Host.runUntil(new Host.Check() { public boolean done() {
            return row.findViewById(R.id.btnDownload).getVisibility() == View.GONE
                    && second.findViewById(R.id.btnDownload).getVisibility() == View.GONE; } });
        // For each fetched book CheckResume.Book must return the number passed as second argument
        // and the local row's column 5 must read True.
        assertEquals(10, new CheckResume(main).Book(2, 10));
        assertEquals("True", row(main, 2)[5]);
        assertEquals(6, new CheckResume(main).Book(6, 6));
        assertEquals("True", row(main, 6)[5]);
    }

    @Test
    public void orderHistoryKnowsADownloadedPdfIsOnTheDevice() throws Exception {
        Activity main = shelf("reader@mail.example", "pass1234");
        download(main, 3);
        // After a shelf download of book 3, its row in the history list must hide its Download
        // button, since the file is already on the device.
        Activity history = fromSetting(main, R.id.btnMyOrderHistory);
        ListView list = (ListView) history.findViewById(R.id.listMyOrderHistory);
        Host.runUntil(new Host.Check() { public boolean done() { return rowOf(list, "แมวน้อยผจญภัย") != null; } });
        assertEquals(View.GONE, rowOf(list, "แมวน้อยผจญภัย").findViewById(R.id.btnDownload).getVisibility());
    }
}
