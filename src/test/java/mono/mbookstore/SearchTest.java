/*
 * Drives Search_Activity as opened from the home action bar's search button. open, search, pick
 * and toast wrap the steps the tests repeat: reaching the screen, submitting text with the
 * editor's DONE action, choosing a row in a popup menu, and waiting for a toast. BrowseTest's
 * shows, grid and cell then check what the grid holds after paging, type toggles, mode menus,
 * Cancel and empty text, and after opening a book.
 */
package mono.mbookstore;

import static mono.mbookstore.BrowseTest.grid;
import static mono.mbookstore.BrowseTest.names;
import static mono.mbookstore.BrowseTest.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search_Activity, started from the home action bar's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Thirteen titles that a search for "า" returns, in grid order. The first page holds the first
     * twelve, and scrolling to the end adds the thirteenth.
     */
    static final String[] HITS = {"เรื่องสั้นยามค่ำ", "ผู้หญิงวันนี้ 101", "ผู้หญิงวันนี้ 100", "รักในสายลม", "ดาบพิฆาต",
            "บริหารเงินฉบับง่าย", "นิทานก่อนนอน", "สวยใส 7", "ทางสู่ความสำเร็จ", "ตำราอาหารไทย", "ตำราขนมหวาน",
            "ภาษาอังกฤษง่าย ๆ", "ประวัติศาสตร์ย่อ"};

    static Search_Activity open() throws Exception {
        Main_Activity main = BrowseTest.home();
        // The search button is inside the action bar view, so it is looked up there. The intent
        // that the click records is then started as the screen under test.
        main.findViewById(R.id.action_bar).findViewById(R.id.searchImg).performClick();
        return Host.start(Host.nextStarted(main));
    }

    static void search(Search_Activity s, String text) {
        EditText e = (EditText) s.findViewById(R.id.edtSearch);
        e.setText(text);
        // Setting the text and then firing the IME DONE action submits the query as the keyboard
        // would.
        e.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void pick(Search_Activity s, int menu, int pos) {
        s.findViewById(menu).performClick();
        // The menu click opens a popup, and its list is read from the application's latest popup
        // window, so pos counts that list's rows from zero.
        ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
        shadowOf(l).performItemClick(pos);
    }

    static List<String> toast() throws Exception {
        // The toast can appear after a request returns, so this waits for one. It takes the latest
        // toast once any exists, so a test that needs a later toast must reset ShadowToast first.
        Host.runUntil(() -> ShadowToast.getLatestToast() != null);
        return Host.texts(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void searchPagesFiltersByTypeAndOpensTheBook() throws Exception {
        final Search_Activity s = open();
        search(s, "า");
        shows(s, R.id.book_search_grid, 0, Arrays.copyOf(HITS, 12));
        // The grid is kept for the cell checks below. The rating check rounds the served value to
        // the nearest half: 3.7 doubles to 7.4, rounds to 7 and halves to 3.5, and 0.01 is
        // allowed.
        final GridView g = grid(s, R.id.book_search_grid);
        // S2: the rating keeps its fraction.
        assertEquals(Math.round(BrowseTest.served("&type_id=1&category_id=1&sale=free&sort=new&start=0&end=1") * 2) / 2f,
                ((RatingBar) BrowseTest.cell(g, 4).findViewById(R.id.bookRating)).getRating(), 0.01);
        BrowseTest.scrollToEnd(g);
        shows(s, R.id.book_search_grid, 0, HITS);

        // Three hits are magazines. The magazine toggle shows just them, and the book toggle shows
        // the other ten in their original order.
        String[] mags = {HITS[1], HITS[2], HITS[7]};
        s.findViewById(R.id.toggle_magazine).performClick();
        shows(s, R.id.book_search_grid, 0, mags);
        List<String> books = new ArrayList<String>(Arrays.asList(HITS));
        books.removeAll(Arrays.asList(mags));
        s.findViewById(R.id.toggle_book).performClick();
        shows(s, R.id.book_search_grid, 0, books.toArray(new String[0]));

        // After the book toggle, cell 1 is the second of those ten. Tapping its thumbnail starts
        // BookDetail_Activity with BookID "1".
        BrowseTest.cell(g, 1).findViewById(R.id.bookThumb).performClick();
        Intent detail = Host.nextStarted(s);
        assertEquals(BookDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("BookID"));
    }

    @Test
    public void modeMenusChooseHowToSearch() throws Exception {
        final Search_Activity s = open();
        search(s, "ปิติ");
        shows(s, R.id.book_search_grid, 0, "แมวน้อยผจญภัย", "ฮีโร่ตัวจิ๋ว");
        // Row 1 of the mode menu finds nothing for this text, so a toast appears and the grid
        // empties. Row 2 brings both titles back and relabels the button with search_3.
        pick(s, R.id.btnSearchall, 1);
        assertEquals(Arrays.asList("ไม่พบหนังสือที่ค้นหา!"), toast());
        Host.runUntil(() -> grid(s, R.id.book_search_grid).getCount() == 0);
        pick(s, R.id.btnSearchall, 2);
        shows(s, R.id.book_search_grid, 0, "แมวน้อยผจญภัย", "ฮีโร่ตัวจิ๋ว");
        assertEquals(s.getString(R.string.search_3), ((TextView) s.findViewById(R.id.btnSearchall)).getText().toString());

        search(s, "า");
        // Waits for the loads that the new search started before a mode is picked.
        Host.awaitLoads(s);
        pick(s, R.id.btnFree, 1);
        shows(s, R.id.book_search_grid, 0, "ผู้หญิงวันนี้ 100", "ดาบพิฆาต", "นิทานก่อนนอน");
        assertEquals(s.getString(R.string.free_2), ((TextView) s.findViewById(R.id.btnFree)).getText().toString());
        assertEquals(s.getString(R.string.searchall), ((TextView) s.findViewById(R.id.btnSearchall)).getText().toString());
        // Sort row 2 reloads the grid. The four titles from cell 4 on are checked, and the grid
        // then holds twelve names.
        pick(s, R.id.btnSort, 2);
        shows(s, R.id.book_search_grid, 4, "รักในสายลม", "นิทานก่อนนอน", "เรื่องสั้นยามค่ำ", "ผู้หญิงวันนี้ 101");
        assertEquals(12, names(s, R.id.book_search_grid).size());
    }

    @Test
    public void cancelKeepsPagingTheSearchAndEmptyTextClearsTheGrid() throws Exception {
        final Search_Activity s = open();
        search(s, "");
        assertEquals(Arrays.asList("กรุณาใส่ข้อความที่ต้องการค้นหา!"), toast());

        search(s, "า");
        shows(s, R.id.book_search_grid, 0, Arrays.copyOf(HITS, 12));
        // Cancel empties the text box but keeps the twelve loaded results. The wait lets the
        // layout settle before the text and the count are read.
        s.findViewById(R.id.btnCancel).performClick();
        final GridView g = grid(s, R.id.book_search_grid);
        Host.runUntil(() -> !g.getRootView().isLayoutRequested());
        assertEquals("", ((EditText) s.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals(12, g.getCount());
        // 59: scrolling on after Cancel pages the search that is shown.
        BrowseTest.scrollToEnd(g);
        shows(s, R.id.book_search_grid, 0, HITS);
        // S1: a toggle with the empty text clears the grid, which then lays out with no rows.
        ShadowToast.reset();
        s.findViewById(R.id.toggle_magazine).performClick();
        assertEquals(0, g.getCount());
        assertEquals(Arrays.asList("กรุณาใส่ข้อความที่ต้องการค้นหา!"), toast());
        Host.runUntil(() -> g.getChildCount() == 0);
    }
}
