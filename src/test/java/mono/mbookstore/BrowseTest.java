/*
 * Robolectric tests that drive Main_Activity's fourth tab, the list page it opens with its
 * category and mode spinners and its pager of lists, and BannerGroup_Activity, all against the
 * stub server's data. Each test starts from home() or Host.start and moves through the screens by
 * clicks. It checks grid contents through shows(), which compares adapter item names with the
 * expected arrays below and also waits until no progress dialog is showing. The spinner property
 * is set before the whole class and cleared after it, so select() can call setSelection without
 * extra listener calls. scrollToEnd() holds the app's worker executor with a latch to check that a
 * new page reaches the adapter only through the main thread.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import mono.global.InitialParams;

/** Category tab, category list, "more" list and banner group, run from their starts against the stub. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Expected order of the new-books list: a page holds the first 12, and after scrollToEnd loads
     * the next page all 14 show; in the mixed book and magazine list the last of them lands at
     * index 19 of 20.
     */
    static final String[] NEW_BOOKS = {"เรื่องสั้นยามค่ำ", "แมวน้อยผจญภัย", "รักในสายลม", "ดาบพิฆาต", "ฮีโร่ตัวจิ๋ว",
            "บริหารเงินฉบับง่าย", "เริ่มต้นธุรกิจ", "นิทานก่อนนอน", "Learning Java", "ทางสู่ความสำเร็จ", "ตำราอาหารไทย",
            "ตำราขนมหวาน", "ภาษาอังกฤษง่าย ๆ", "ประวัติศาสตร์ย่อ"};
    /**
     * Book categories in grid order; tests click positions 0, 3 and 6, whose lists are NEW_BOOKS,
     * NOVELS and FREE_BOOKS.
     */
    static final String[] BOOK_CATS = {"หนังสือใหม่", "หนังสือแนะนำ", "หนังสือยอดนิยม", "นิยาย", "การ์ตูน", "ธุรกิจ", "หนังสือฟรี"};
    /**
     * Novels in All mode; Free mode keeps the two that are also in FREE_BOOKS, and Member keeps
     * the other two, in the same order.
     */
    static final String[] NOVELS = {"เรื่องสั้นยามค่ำ", "รักในสายลม", "ดาบพิฆาต", "นิทานก่อนนอน"};
    /**
     * Free books as both the pager's Free page and the category at position 6 list them.
     */
    static final String[] FREE_BOOKS = {"แมวน้อยผจญภัย", "ดาบพิฆาต", "เริ่มต้นธุรกิจ", "นิทานก่อนนอน"};

    /** Robolectric's spinner shadow otherwise calls the listener on every setSelection, even unchanged. */
    @BeforeClass
    public static void realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    /**
     * Clearing the property after the class lets later test classes in the same JVM run with
     * Robolectric's default spinner shadow again.
     */
    @AfterClass
    public static void shadowSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    /**
     * Waits until the decor view holds more than 12 texts before a test acts on the home screen.
     */
    static Main_Activity home() throws Exception {
        final Main_Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class));
        Host.runUntil(() -> Host.texts(main.getWindow().getDecorView()).size() > 12);
        return main;
    }

    static GridView grid(Activity a, int id) { return (GridView) a.findViewById(id); }

    /**
     * Clicks the fourth tab and waits for its book_grid to have child views, so the returned grid
     * already has cells laid out for performItemClick and cell().
     */
    static GridView categoryTab(final Main_Activity main) throws Exception {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Host.runUntil(() -> grid(main, R.id.book_grid) != null && grid(main, R.id.book_grid).getChildCount() > 0);
        return grid(main, R.id.book_grid);
    }

    /**
     * Reads names from the adapter, not from the child views, so rows off screen count too; items
     * are expected to be Book_List or Category_List. A missing grid or adapter gives an empty
     * list, which keeps a wait in shows() going instead of failing it.
     */
    static List<String> names(Activity a, int id) {
        List<String> l = new ArrayList<String>();
        GridView g = grid(a, id);
        for (int i = 0; g != null && g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
            Object o = g.getAdapter().getItem(i);
            l.add(o instanceof Book_List ? ((Book_List) o).getName() : ((Category_List) o).getName());
        }
        return l;
    }

    /** Waits until the grid lists exactly these names (its first n when n > 0) and no load's progress dialog is up:
     *  the main thread then has run the whole answer of each load. */
    static void shows(final Activity a, final int id, int n, String... want) throws Exception {
        final List<String> w = Arrays.asList(want);
        try {
            // With n > 0 only the first n names are compared, and only once at least n are
            // present; for example, n = 3 against a 12-row list compares names 0 to 2, while n = 0
            // needs the whole list to match.
            Host.runUntil(() -> w.equals(n > 0 && names(a, id).size() >= n ? names(a, id).subList(0, n) : names(a, id))
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } catch (AssertionError e) {
            // If the wait ends in an AssertionError, this comparison fails again with the expected
            // and actual names side by side.
            assertEquals(w, names(a, id));
        }
    }

    static void scrollToEnd(final GridView g) throws Exception {
        g.setSelection(g.getCount() - 1);
        Host.runUntil(() -> g.getLastVisiblePosition() == g.getCount() - 1);
        // The next page waits on the app's worker until the grid's count is read; after the load it is in the
        // adapter only once the main thread runs the load's answer.
        ExecutorService worker = ((InitialParams) g.getContext().getApplicationContext()).getExecutorService();
        // The task blocks the worker on the latch, so the load started below cannot run before the
        // row count is read.
        CountDownLatch hold = new CountDownLatch(1);
        worker.submit(() -> { hold.await(); return null; });
        // An idle scroll state with the last row visible is what starts the next page's load.
        shadowOf(g).getOnScrollListener().onScrollStateChanged(g, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Read while the worker is still held, this is the count before the next page.
        int rows = g.getAdapter().getCount();
        hold.countDown();
        // Awaiting a no-op submitted after the load lets the held task and the load finish; the
        // main looper has not run in the meantime, so the count must still match.
        worker.submit(() -> { }).get();
        assertEquals(rows, g.getAdapter().getCount());
    }

    /**
     * Waits for pending loads first so the spinner holds its full list. Category spinners hold
     * Category_List items matched by name, and the mode spinner holds plain strings such as
     * "Free"; an unknown name fails with that name. Selecting the current position again triggers
     * no listener call because of the class's spinner property.
     */
    static void select(final Spinner s, String name) throws Exception {
        Host.awaitLoads(s.getContext());
        for (int i = 0; i < s.getCount(); i++) {
            Object o = s.getItemAtPosition(i);
            if (name.equals(o instanceof Category_List ? ((Category_List) o).getName() : o)) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Grid children exist only for visible positions, so the child index is pos minus the first
     * visible one; for example, first visible 2 and pos 3 give child 1.
     */
    static View cell(final GridView g, final int pos) throws Exception {
        Host.runUntil(() -> g.getFirstVisiblePosition() <= pos && g.getLastVisiblePosition() >= pos);
        return g.getChildAt(pos - g.getFirstVisiblePosition());
    }

    static List<String> cellTexts(GridView g, int pos) throws Exception {
        return Host.texts(cell(g, pos));
    }

    /** The rating the stub serves for the first book of a category_book page. */
    static double served(String query) throws Exception {
        // Asks the stub directly; the \A delimiter makes Scanner return the whole body as one
        // token for JSONArray.
        Scanner s = new Scanner(new URL("http://www.shop.example/application-category?params=category_book" + query).openStream(), "UTF-8");
        return new JSONArray(s.useDelimiter("\\A").next()).getJSONObject(0).getDouble("rating");
    }

    @Test
    public void categoryTabShowsBookAndMagazineGridsAndOpensACategory() throws Exception {
        final Main_Activity main = home();
        GridView cats = categoryTab(main);
        shows(main, R.id.book_grid, 0, BOOK_CATS);
        // Cell 3 holds only the category name, the same entry that performItemClick(3) opens
        // below.
        assertEquals(Arrays.asList("นิยาย"), cellTexts(cats, 3));
        // The magazine toggle swaps in magazine_grid with its own categories; the book toggle
        // brings cats back before the item click.
        main.findViewById(R.id.toggle_magazine).performClick();
        Host.runUntil(() -> grid(main, R.id.magazine_grid) != null && grid(main, R.id.magazine_grid).isShown());
        shows(main, R.id.magazine_grid, 0, "นิตยสารใหม่", "นิตยสารแนะนำ", "นิตยสารยอดนิยม", "ผู้หญิง", "ท่องเที่ยว", "นิตยสารฟรี");
        main.findViewById(R.id.toggle_book).performClick();
        Host.runUntil(() -> cats.isShown());

        shadowOf(cats).performItemClick(3);
        shows(main, R.id.book_all_grid, 0, NOVELS);
        // The spinner shows the opened category, and the toggle to the more pages is visible.
        assertEquals(Arrays.asList("นิยาย"), Host.texts(main.findViewById(R.id.spnCategory)));
        assertTrue(main.findViewById(R.id.toggle_more_book).isShown());
    }

    @Test
    public void categoryTabOfflineShowsReloadPanelAndReconnectLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored; with none, the tab shows its reload
        // panel instead of the pager.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final Main_Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class));
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        Host.runUntil(() -> main.findViewById(R.id.lnlReload_Category).isShown());
        assertFalse(main.findViewById(R.id.pager_cat_book).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, the reconnect button loads the categories and hides the panel.
        main.findViewById(R.id.btnReconnect_Category).performClick();
        Host.runUntil(() -> grid(main, R.id.book_grid) != null && grid(main, R.id.book_grid).isShown());
        assertFalse(main.findViewById(R.id.lnlReload_Category).isShown());
        shows(main, R.id.book_grid, 0, BOOK_CATS);
    }

    @Test
    public void categoryListFiltersByModeAndCategoryAndPages() throws Exception {
        final Main_Activity main = home();
        shadowOf(categoryTab(main)).performItemClick(3);
        shows(main, R.id.book_all_grid, 0, NOVELS);
        // The rating check below expects the served value rounded to the nearest half star: 3.7
        // gives round(7.4) = 7, so 3.5, within 0.01.
        Spinner cat = (Spinner) main.findViewById(R.id.spnCategory), mode = (Spinner) main.findViewById(R.id.spnMode);
        // A rating with a fraction is shown with it (C1).
        assertEquals(Math.round(served("&type_id=1,2&category_id=1&sale=free&sort=new&start=0&end=1") * 2) / 2f,
                ((RatingBar) cell(grid(main, R.id.book_all_grid), 2).findViewById(R.id.bookRating)).getRating(), 0.01);

        // Each mode pick reloads the list; Free and Member split NOVELS into its free two and its
        // other two.
        select(mode, "Free");
        shows(main, R.id.book_all_grid, 0, "ดาบพิฆาต", "นิทานก่อนนอน");
        select(mode, "Member");
        shows(main, R.id.book_all_grid, 0, "เรื่องสั้นยามค่ำ", "รักในสายลม");
        select(mode, "All");
        shows(main, R.id.book_all_grid, 0, NOVELS);

        // Picked from the spinner, this category lists books and magazine issues together, 12 to a
        // page, with issues at positions 1 and 2; after paging there are 20, and NEW_BOOKS[13] is
        // last.
        select(cat, "หนังสือใหม่");
        shows(main, R.id.book_all_grid, 3, NEW_BOOKS[0], "เที่ยวทั่วไทย 45", "ผู้หญิงวันนี้ 101");
        assertEquals(12, names(main, R.id.book_all_grid).size());
        scrollToEnd(grid(main, R.id.book_all_grid));
        Host.runUntil(() -> names(main, R.id.book_all_grid).size() == 20);
        assertEquals(NEW_BOOKS[13], names(main, R.id.book_all_grid).get(19));

        // The magazine toggle puts the category's issues in book_free_grid; an issue cell shows
        // its name, "Member" and its number.
        main.findViewById(R.id.toggle_more_magazine).performClick();
        shows(main, R.id.book_free_grid, 0, "เที่ยวทั่วไทย 45", "ผู้หญิงวันนี้ 101", "เที่ยวทั่วไทย 44", "ผู้หญิงวันนี้ 100", "สวยใส 7", "ทะเลใต้ 3");
        // Opened from a book category, the magazine page still shows each issue (C3).
        assertEquals(Arrays.asList("เที่ยวทั่วไทย 45", "Member", "45"), cellTexts(grid(main, R.id.book_free_grid), 0));
        // The book toggle shows only the same category's books in book_buffet_grid, starting with
        // the first 12 of NEW_BOOKS; a book cell has no number.
        main.findViewById(R.id.toggle_more_book).performClick();
        shows(main, R.id.book_buffet_grid, 12, Arrays.copyOf(NEW_BOOKS, 12));
        assertEquals(Arrays.asList(NEW_BOOKS[0], "Member"), cellTexts(grid(main, R.id.book_buffet_grid), 0));
    }

    @Test
    public void freeCategoryLocksModeAtFree() throws Exception {
        final Main_Activity main = home();
        shadowOf(categoryTab(main)).performItemClick(3);
        shows(main, R.id.book_all_grid, 0, NOVELS);
        Spinner cat = (Spinner) main.findViewById(R.id.spnCategory), mode = (Spinner) main.findViewById(R.id.spnMode);
        // The free category lists books and magazine issues mixed.
        String[] free = {"แมวน้อยผจญภัย", "เที่ยวทั่วไทย 44", "ผู้หญิงวันนี้ 100", "ดาบพิฆาต", "เริ่มต้นธุรกิจ", "นิทานก่อนนอน"};

        // From All: the free category moves the mode to Free and locks it.
        select(cat, "หนังสือฟรี");
        shows(main, R.id.book_all_grid, 0, free);
        // Position 1 of the mode spinner is Free; the spinner stays disabled while the free
        // category is picked.
        assertEquals(1, mode.getSelectedItemPosition());
        assertFalse(mode.isEnabled());
        select(cat, "นิยาย");
        // Leaving the free category keeps the mode at Free, so only the two free novels show, and
        // the spinner is usable again.
        shows(main, R.id.book_all_grid, 0, "ดาบพิฆาต", "นิทานก่อนนอน");
        assertTrue(mode.isEnabled());

        // Mode already Free: the category pick alone reloads (C4).
        select(cat, "หนังสือฟรี");
        shows(main, R.id.book_all_grid, 0, free);
        assertFalse(mode.isEnabled());
    }

    @Test
    public void moreListSortsPagesAndKeepsRowsAcrossPages() throws Exception {
        final Main_Activity main = home();
        shadowOf(categoryTab(main)).performItemClick(0);
        // Position 0 opens that category's list directly, titled with the category name.
        shows(main, R.id.book_all_grid, 0, Arrays.copyOf(NEW_BOOKS, 12));
        assertEquals("หนังสือใหม่", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
        scrollToEnd(grid(main, R.id.book_all_grid));
        shows(main, R.id.book_all_grid, 0, NEW_BOOKS);

        // Free is two pages away: once the pager is there, All is dropped and rebuilt on the way back (C2).
        main.findViewById(R.id.toggle_free).performClick();
        shows(main, R.id.book_free_grid, 0, FREE_BOOKS);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager_more_book);
        // Each pass advances the main looper by 20 ms and calls computeScroll, until the pager has
        // dropped the All page and its grid.
        Host.runUntil(() -> {
            // The frames a device draws: time passes and the pager's scroll advances.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll();
            return grid(main, R.id.book_all_grid) == null;
        });
        // Going back to All builds a new grid, which loads both pages again.
        main.findViewById(R.id.toggle_all).performClick();
        Host.runUntil(() -> grid(main, R.id.book_all_grid) != null && grid(main, R.id.book_all_grid).isShown());
        shows(main, R.id.book_all_grid, 0, NEW_BOOKS);

        main.findViewById(R.id.toggle_most).performClick();
        // The first 4 names are in most-popular order; the buffet page keeps 3 of them in order
        // and has 10 rows.
        shows(main, R.id.book_all_grid, 4, "ฮีโร่ตัวจิ๋ว", "นิทานก่อนนอน", "รักในสายลม", "ทางสู่ความสำเร็จ");
        main.findViewById(R.id.toggle_buffet).performClick();
        shows(main, R.id.book_buffet_grid, 3, "ฮีโร่ตัวจิ๋ว", "รักในสายลม", "ทางสู่ความสำเร็จ");
        assertEquals(10, names(main, R.id.book_buffet_grid).size());
    }

    @Test
    public void freeSpecialCategoryShowsOnlyTheFreePage() throws Exception {
        final Main_Activity main = home();
        // Position 6 opens only the Free page, with no toggle bar and a pager of a single page.
        shadowOf(categoryTab(main)).performItemClick(6);
        shows(main, R.id.book_free_grid, 0, FREE_BOOKS);
        assertFalse(main.findViewById(R.id.lnlMorToggle).isShown());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager_more_book)).getAdapter().getCount());
    }

    @Test
    public void bannerGroupShowsTitleCollapsedDetailAndBooks() throws Exception {
        // As Books_Fragment starts it for a banner with web target 3.
        final BannerGroup_Activity a = Host.start(new Intent(RuntimeEnvironment.getApplication(), BannerGroup_Activity.class).putExtra("BannerID", 1));
        // BannerID 1 is the only extra; the group's list mixes books and magazine issues.
        shows(a, R.id.grid_banner, 0, "รักในสายลม", "แมวน้อยผจญภัย", "ผู้หญิงวันนี้ 101", "เที่ยวทั่วไทย 45");
        // No dialog here: the title comes with the answer that fills the list on the main thread.
        final TextView title = (TextView) a.findViewById(R.id.txtTitle);
        Host.runUntil(() -> title.getText().toString().equals("หนังสือแนะนำประจำเดือน"));
        // The third cell is an issue, so it shows its name, "Member" and its number.
        assertEquals(Arrays.asList("ผู้หญิงวันนี้ 101", "Member", "101"), cellTexts(grid(a, R.id.grid_banner), 2));

        final TextView detail = (TextView) a.findViewById(R.id.txtDetail);
        // Each pass advances the looper 50 ms until the collapsed detail ends in its "View More"
        // link; the collapsed text leaves out a sentence that the expanded text has.
        Host.runUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return detail.getText().toString().endsWith("View More");
        });
        assertFalse(detail.getText().toString().contains("สมัครสมาชิก"));
        // The span toggles between "View More" and "View Less", swapping the full text and the
        // shortened text each time.
        click(detail);
        Host.runUntil(() -> detail.getText().toString().endsWith("View Less"));
        assertTrue(detail.getText().toString().contains("สมัครสมาชิกวันนี้เพื่ออ่านได้ไม่จำกัด"));
        click(detail);
        Host.runUntil(() -> detail.getText().toString().endsWith("View More"));
    }

    /**
     * Fails unless the text holds exactly one ClickableSpan, then calls its onClick as a tap on
     * the span would.
     */
    static void click(TextView t) {
        ClickableSpan[] s = ((Spanned) t.getText()).getSpans(0, t.getText().length(), ClickableSpan.class);
        assertEquals(1, s.length);
        s[0].onClick(t);
    }
}
