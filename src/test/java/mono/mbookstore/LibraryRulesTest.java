/*
 * Robolectric tests that drive the signed-in shelf, its edit mode and the order history screen
 * against the stub server, reusing LibraryTest's static helpers for sign-in, shelf lookup,
 * downloads and confirmation. Local shelf rows are seeded straight into DownloadData with
 * timestamps from daysAgo, which places books inside or outside a history period and orders them
 * on the shelf. Tests that tap a book wait for Host.awaitLoads before writing expire_date into the
 * package settings, so their value is the one in place when the book dialog opens.
 */
package mono.mbookstore;

import static mono.mbookstore.LibraryTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import mono.database.DownloadData;
import mono.global.InitialParams;

/** The rules the library, storage and history jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    /**
     * Runs before and after each test so the stub server's recorded calls and downloads start from
     * its reset state and nothing carries into the next test.
     */
    @Before @After
    public void resetServer() throws Exception { post("stub-admin", "action", "reset"); }

    /**
     * Formats the moment the given number of days before now in the form the seeded rows use; days
     * * 86400000L is done in long, since 45 days gives 3,888,000,000 ms, more than an int holds.
     */
    static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void memberBookNeedsPackageThenReadsOnline() throws Exception {
        // Without a package, tapping book 21 shows a Buy button and no btnNO, so there is no way
        // to read online yet.
        Activity main = shelf("reader@mail.example", "pass1234");
        part(main, 21, R.id.book_selected).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btnBuy));
        assertNull(dialog.findViewById(R.id.btnNO));
        dialog.dismiss();

        // The home tab's package check rewrites the package settings when it ends.
        Host.awaitLoads(main);
        main.getSharedPreferences("mBookPackage", 0).edit().putInt("expire_date", 30).commit();
        part(main, 21, R.id.book_selected).performClick();
        // With expire_date at 30 the same tap offers btnNO, which starts ReadOnline_Activity with
        // the book id, its page count 20 and a web path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNO).performClick();
        Intent read = Host.nextStarted(main);
        assertEquals(ReadOnline_Activity.class.getName(), read.getComponent().getClassName());
        assertEquals("21", read.getStringExtra("BookID"));
        assertEquals("20", read.getStringExtra("TotalPage"));
        assertTrue(read.getStringExtra("Path").startsWith("http"));
    }

    @Test
    public void bookTheServerCannotServeLeavesTheShelfUsable() throws Exception {
        Activity main = signIn("reader@mail.example", "pass1234");
        // Seeds a local row for book 7, which the stub server cannot serve; shelf(main) is called
        // afterwards so the list is built with it.
        new DownloadData(main).add(1, 7, "Not ready", 9, "Member", null, 0, daysAgo(0), "null", "picture", 0);
        shelf(main);
        Host.awaitLoads(main);
        main.getSharedPreferences("mBookPackage", 0).edit().putInt("expire_date", 30).commit();
        part(main, 7, R.id.book_selected).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNO).performClick();
        // The dialog opened by btnNO is the loading dialog; the wait shows that it still closes
        // when the book cannot be served.
        final Dialog loading = ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !loading.isShowing());

        // The pie view is captured before the download tap; once the download of book 7 ends the
        // pie is hidden, and download(main, 3) then shows that another book still downloads
        // normally.
        final View pie = part(main, 7, R.id.progressPieView);
        part(main, 7, R.id.book_selected).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Host.runUntil(() -> pie.getVisibility() == View.GONE);
        download(main, 3);
    }

    @Test
    public void editOnEmptyShelfAsksForSelection() throws Exception {
        Activity main = shelf("test@mail.example", "test1234");
        // Select-all on an empty shelf selects nothing, so Delete and Move each only toast the
        // prompt and the application's selection array stays empty.
        main.findViewById(R.id.btnEdit).performClick();
        ((CheckBox) main.findViewById(R.id.chkAll)).performClick();
        main.findViewById(R.id.btnDelete).performClick();
        assertEquals("Please select at least one book.", toast());
        main.findViewById(R.id.btnMove).performClick();
        assertEquals("Please select at least one book.", toast());
        assertEquals(0, ((InitialParams) main.getApplication()).getSelected_myLibrary().length);
    }

    @Test
    public void selectionOnLaterShelfRowDeletesThatBook() throws Exception {
        Activity main = signIn("reader@mail.example", "pass1234");
        DownloadData db = new DownloadData(main);
        // Eight extra books, each one day older than the one before, give the shelf more than one
        // list row; eleven rows in all, as the final count of ten after one delete shows.
        int[] more = {2, 4, 5, 6, 8, 9, 22, 24};
        for (int i = 0; i < more.length; i++)
            db.add(1, more[i], "Book " + more[i], 10, "F", null, 0, daysAgo(i), "null", "picture", 0);
        shelf(main);
        main.findViewById(R.id.btnEdit).performClick();
        ShadowLooper.idleMainLooper();
        ListView shelf = (ListView) main.findViewById(R.id.listview_library);
        // Takes the first book view in the second list row; the first child of its frame_book
        // carries the book id as its view id, which row() looks up after the delete.
        View book = ((ViewGroup) ((ViewGroup) shelf.getChildAt(1)).getChildAt(0)).getChildAt(0);
        int id = ((ViewGroup) book.findViewById(R.id.frame_book)).getChildAt(0).getId();
        book.findViewById(R.id.book_selected).performClick();
        confirm(main, R.id.btnDelete, "Delete Success!");
        assertNull(row(main, id));
        assertEquals(10, db.Select_Shelf(1, "null").length);
    }

    @Test
    public void orderHistoryKeepsToThePeriod() throws Exception {
        // Writes user_id 1 directly, so the history screen opens for user 1 without a sign-in.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
        DownloadData db = new DownloadData(app);
        db.add(1, 4, "Twenty days", 8, "Member", null, 1, daysAgo(20), "null", "picture", 0);
        db.add(1, 6, "Old", 6, "F", null, 1, daysAgo(45), "null", "picture", 0);
        db.add(1, 8, "Archived", 8, "Member", null, 0, daysAgo(1), "null", "picture", 0);
        db.add(2, 9, "Other user", 6, "F", null, 1, daysAgo(1), "null", "picture", 0);
        Activity history = Robolectric.buildActivity(OrderHistory_Activity.class).setup().get();
        // The default period shows no rows; spinner position 1 shows exactly one row, the
        // twenty-day book, leaving out the 45-day row, the row with 0 as seventh argument and user
        // 2's row; position 0 then shows none again.
        list(history, R.id.listMyOrderHistory, 0);
        ((Spinner) history.findViewById(R.id.spnPeriod)).setSelection(1);
        history.findViewById(R.id.btnGO).performClick();
        assertTrue(Host.texts(list(history, R.id.listMyOrderHistory, 1)).contains("Twenty days"));
        ((Spinner) history.findViewById(R.id.spnPeriod)).setSelection(0);
        history.findViewById(R.id.btnGO).performClick();
        list(history, R.id.listMyOrderHistory, 0);
    }
}
