/*
 * Robolectric tests of Main_Activity: its sliding menu, back key handling, tabs and action bar,
 * the e-banner dialog, the Books and Magazines feeds with their banner sliders, the quick-action
 * popup on the active tab, the category lists after an offline start, and rebuilding from saved
 * state. Expected values are fetched from the stub through CustomHttpClient, so the tests follow
 * the stub's data rather than fixed strings. main() starts the activity as the splash does and
 * waits for the Books feed. State shared between steps lives in the application object, and
 * StartTest.reset runs after every test because several tests change stub settings with
 * StartTest.set.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import mono.database.NotificationData;
import mono.global.InitialParams;
import slliding.Menu_Fragment;
import utils.CustomHttpClient;

/** The main shell, its sliding menu, the home tabs and the Books and Magazines feeds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application object holds the state the screens share: the stored user id, the type and
     * category ids, and the click flag that tests set again after each opened screen.
     */
    private final InitialParams app = (InitialParams) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        StartTest.reset();
    }

    /**
     * Performs a GET through the app's HTTP client and parses the body as a JSON array.
     */
    static JSONArray get(String url) throws Exception {
        return new JSONArray(CustomHttpClient.executeHttpGet(url));
    }

    static JSONArray banners(String host) throws Exception {
        // The banner list arrives as a JSON string in the first object's "banner" field, so it is
        // parsed a second time.
        return new JSONArray(get(host + "/application-banner?params=banner").getJSONObject(0).getString("banner"));
    }

    /** Waits until the feed of the type shows its first row's title and first book. */
    static void waitFeed(Activity a, int type) throws Exception {
        // The type is the home feed's type_id: 1 for Books and 2 for Magazines, as the tests call
        // it.
        JSONObject row = get("http://www.shopsite.example/application-home?type_id=" + type).getJSONObject(0);
        List<String> shown = Arrays.asList(row.getString("category_name"), row.getJSONArray("book").getJSONObject(0).getString("book_name"));
        // Waits until both the first row's category name and its first book's name are on screen.
        Host.runUntil(() -> Host.texts(a.getWindow().getDecorView()).containsAll(shown));
    }

    /** Main_Activity as the splash starts it, once its Books feed shows. */
    Main_Activity main() throws Exception {
        // Uses FLAG_ACTIVITY_CLEAR_TOP and an empty extras Bundle, as the splash's Intent carries;
        // setup() runs create, start and resume.
        Intent i = new Intent(app, Main_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(new Bundle());
        Main_Activity m = Robolectric.buildActivity(Main_Activity.class, i).setup().get();
        waitFeed(m, 1);
        return m;
    }

    static Fragment content(Main_Activity m) {
        // Index 0 is the Menu_Fragment, and index 1 is the content fragment that Home replaces.
        return m.getSupportFragmentManager().getFragments().get(1);
    }

    static TabWidget tabs(Activity m) {
        return (TabWidget) m.findViewById(android.R.id.tabs);
    }

    static String started(Activity a) {
        // Takes the next started Intent off the queue, so each check sees only what the last click
        // started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String title(Activity m) {
        return ((TextView) m.findViewById(R.id.txtTitle)).getText().toString();
    }

    static RecyclerView.ViewHolder row(Activity m, int recycler, int position) throws Exception {
        RecyclerView rv = (RecyclerView) m.findViewById(recycler);
        // The RecyclerView binds a holder only once its position is laid out, so the helper
        // scrolls there and waits.
        rv.scrollToPosition(position);
        Host.runUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static Dialog shownDialog(int withId) {
        // Dialogs are told apart by a view in their layout, such as txtDetail for the exit
        // question and imgPromotion for the e-banner.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(withId) != null) return d;
        return null;
    }

    static View withText(View v, String text) {
        // Searches depth-first for the first view whose text equals the given text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void back(Activity m) {
        // Sends both key down and key up, as a press on a device does.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the active tab and picks an item of the quick-action popup it shows. */
    static void pick(Main_Activity m, int tab, String item) {
        // Tapping the tab that is already active shows the quick-action popup; the click goes to
        // the label's parent view, and the pick closes the popup.
        tabs(m).getChildAt(tab).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((View) withText(popup.getContentView(), item).getParent()).performClick();
        assertFalse(popup.isShowing());
    }

    /** The drawer opens the menu; each entry opens its screen; Home puts a new home in place and closes the menu. */
    @Test
    public void slidingMenuOpensEachScreen() throws Exception {
        Main_Activity m = main();
        SlidingMenu sm = m.getSlidingMenu();
        m.findViewById(R.id.drawer).performClick();
        Host.runUntil(sm::isMenuShowing);
        Fragment menu = m.getSupportFragmentManager().getFragments().get(0);
        assertTrue(menu instanceof Menu_Fragment);
        // Parallel arrays pair each menu entry with the activity it starts.
        int[] ids = {R.id.menuSetting, R.id.menuQRCode, R.id.menuPackage, R.id.menuPackageSMS, R.id.menuFAQ, R.id.menuUserGuide};
        Class<?>[] screens = {Setting_Activity.class, DecoderActivity.class, Package_Activity.class,
                Package_Webview_Activity.class, FAQ_Webview_Activity.class, UserGuide_Webview_Activity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.getView().findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(m));
        }
        // The old content fragment is kept so the wait can tell when Home has put a new one in
        // place.
        Fragment old = content(m);
        sm.showMenu();
        Host.runUntil(sm::isMenuShowing);
        menu.getView().findViewById(R.id.menuHome).performClick();
        Host.runUntil(() -> !sm.isMenuShowing() && content(m) != old);
        assertTrue(content(m) instanceof Home_Fragment);
        waitFeed(m, 1);
    }

    /** Back first closes an open list; on a main tab it asks to exit, and Yes leaves. */
    @Test
    public void backOnMainTabAsksToExit() throws Exception {
        Main_Activity m = main();
        // Adapter position 0 is the banner slider, so row 1 is the first category; its see-all
        // opens that category's list, titled with its name.
        String category = ((TextView) row(m, R.id.recyclerView_Books, 1).itemView.findViewById(R.id.category)).getText().toString();
        row(m, R.id.recyclerView_Books, 1).itemView.findViewById(R.id.seeall).performClick();
        assertEquals(category, title(m));
        // The first back only closes the list, and no exit dialog appears.
        back(m);
        Host.runUntil(() -> m.findViewById(R.id.txtTitle) == null);
        assertNull(shownDialog(R.id.txtDetail));
        // On the tab itself, back shows the exit dialog without finishing; its Yes button finishes
        // the activity.
        back(m);
        assertFalse(m.isFinishing());
        shownDialog(R.id.txtDetail).findViewById(R.id.btnYes).performClick();
        assertTrue(m.isFinishing());
    }

    /** Home tabs and action bar: unread badge, search, notifications, the profile opens the menu. */
    @Test
    public void homeTabsAndActionBar() throws Exception {
        Map<String, String> n = new HashMap<String, String>();
        // Every field is "1" except id 7 and the current time, which gives one unread notification
        // for the badge.
        for (String k : new String[] {"title", "body", "book_id", "from", "url"}) n.put(k, "1");
        n.put("id", "7");
        n.put("time", String.valueOf(System.currentTimeMillis()));
        new NotificationData(app).add(n);
        Main_Activity m = main();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.tab_host)), Host.texts(tabs(m)));
        TextView badge = (TextView) m.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.txtActiveDay).getVisibility());
        m.findViewById(R.id.searchImg).performClick();
        assertEquals(Search_Activity.class.getName(), started(m));
        // Opening notifications hides the badge.
        m.findViewById(R.id.imgNotify).performClick();
        assertEquals(Notify_Activity.class.getName(), started(m));
        assertEquals(View.GONE, badge.getVisibility());
        m.findViewById(R.id.profile).performClick();
        Host.runUntil(m.getSlidingMenu()::isMenuShowing);

        // With a user the drawer's action bar looks up the profile picture on a thread of its own, which then ends.
        app.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
        // Threads are recorded before the ActionBar is built; the wait ends once no thread beyond
        // those carries the "pool-" prefix that the default executor thread factory uses.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new ActionBar(m, m.findViewById(R.id.action_bar), true, true, true, true, null);
        Host.runUntil(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> before.contains(t) || !t.getName().startsWith("pool-")));
    }

    /** The e-banner shows on the first home of the day (its button opens login), not again that day, again for a new image. */
    @Test
    public void eBannerOncePerDayOrNewImage() throws Exception {
        Main_Activity m = main();
        // The first home of the day shows the e-banner, and its button starts Login_Activity.
        Dialog banner = shownDialog(R.id.imgPromotion);
        banner.findViewById(R.id.button).performClick();
        assertEquals(Login_Activity.class.getName(), started(m));
        banner.dismiss();
        // A second home on the same day shows none; a changed image name in the stub brings the
        // banner back.
        main();
        assertNull(shownDialog(R.id.imgPromotion));
        StartTest.set("ebanner_image", "ebanner2.png");
        main();
        assertNotNull(shownDialog(R.id.imgPromotion));
    }

    /** Books feed: a book opens its detail, "see all" opens the category, banners follow their target. */
    @Test
    public void booksFeedOpensBooksListsAndBanners() throws Exception {
        Main_Activity m = main();
        JSONArray home = get("https://www.bookshop.example/application-home?type_id=1");
        // Recycler row 1 matches JSON row 0 because row 0 holds the slider; the first thumbnail
        // opens that book's detail with its book_id.
        RecyclerView inner = (RecyclerView) row(m, R.id.recyclerView_Books, 1).itemView.findViewById(R.id.innerrecyclerView);
        inner.getChildAt(0).findViewById(R.id.bookThumb).performClick();
        Intent detail = shadowOf(m).getNextStartedActivity();
        assertEquals(BookDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(home.getJSONObject(0).getJSONArray("book").getJSONObject(0).getString("book_id"), detail.getStringExtra("BookID"));
        app.setIsClick(true); // as the opened screen does

        // Rows with category_id below 1 are skipped; the first regular category at JSON index cat
        // is recycler row cat + 1, so cat 2 is row 3.
        int cat = 0;
        while (home.getJSONObject(cat).getInt("category_id") < 1) cat++;
        row(m, R.id.recyclerView_Books, cat + 1).itemView.findViewById(R.id.seeall).performClick();
        // The list opens as a child fragment tagged "null" and sets the app's category id to that
        // row's id.
        assertTrue(((Home_Fragment) content(m)).getChildFragmentManager().findFragmentByTag("null") instanceof CategoryMore_Fragment);
        assertEquals(home.getJSONObject(cat).getInt("category_id"), app.getCategoryId());
        back(m);

        // Target 1 opens the link; target 2 by web target: 1 the book's detail, 3 the banner group, others nothing.
        Class<?>[] screens = {null, BookDetail_Activity.class, null, BannerGroup_Activity.class, Banner_Webview_Activity.class};
        JSONArray banners = banners("https://www.bookshop.example");
        SliderLayout slider = (SliderLayout) row(m, R.id.recyclerView_Books, 0).itemView.findViewById(R.id.sliderLayout);
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            String link = b.getString("banner_link");
            // Index into screens: an empty link gives 0, target 1 gives 4 (the web view, with the
            // link as "link"), and otherwise the web target is used. For example, web target 3
            // opens BannerGroup_Activity with BannerID equal to banner_id, and web target 1 opens
            // the detail with the link as BookID; a null entry means nothing may start.
            int to = link.isEmpty() ? 0 : b.getInt("banner_target") == 1 ? 4 : b.getInt("banner_web_target");
            slider.setCurrentPosition(i);
            slider.getCurrentSlider().getView().performClick();
            Intent next = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[to] == null, next == null);
            if (next == null) continue;
            assertEquals(screens[to].getName(), next.getComponent().getClassName());
            assertEquals(to == 3 ? b.getString("banner_id") : link,
                    String.valueOf(next.getExtras().get(to == 1 ? "BookID" : to == 3 ? "BannerID" : "link")));
            // The click flag is set again after each opened screen so the next slide's tap is
            // handled.
            app.setIsClick(true);
        }
    }

    /** Magazines feed: the read-online banner opens the reader for a signed-in user, others the detail or group. */
    @Test
    public void magazinesFeedReadsOnlineFromBanner() throws Exception {
        app.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
        Main_Activity m = main();
        tabs(m).getChildAt(2).performClick();
        waitFeed(m, 2);
        Class<?>[] screens = {null, ReadOnline_Activity.class, BookDetail_Activity.class, BannerGroup_Activity.class};
        JSONArray banners = banners("http://www.shopsite.example");
        SliderLayout slider = (SliderLayout) row(m, R.id.recyclerView_Magazines, 0).itemView.findViewById(R.id.sliderLayout);
        for (int i = 0; i < banners.length(); i++) {
            JSONObject b = banners.getJSONObject(i);
            // Only target-2 banners with a link are tried; web target 1 opens ReadOnline_Activity
            // with BookID from banner_id and TotalPage from book_page.
            if (b.getString("banner_link").isEmpty() || b.getInt("banner_target") != 2) continue;
            slider.setCurrentPosition(i);
            slider.getCurrentSlider().getView().performClick();
            Intent next = Host.nextStarted(m);
            assertEquals(screens[b.getInt("banner_web_target")].getName(), next.getComponent().getClassName());
            if (b.getInt("banner_web_target") == 1) {
                assertEquals(b.getString("banner_id"), next.getStringExtra("BookID"));
                assertEquals(b.getString("book_page"), next.getStringExtra("TotalPage"));
                // The PDF endpoint is reached over https.
                assertEquals("https", Host.schemeOf("/application-download_pdf_v1"));
                // The server refuses the read: its loading dialog goes and nothing opens.
                StartTest.set("read_online", "off");
                // A second tap, with the stub refusing, shows the app's ProgressDialog, which
                // closes once the load ends, and nothing starts.
                slider.getCurrentSlider().getView().performClick();
                assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
                Host.awaitLoads(m);
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertNull(shadowOf(m).getNextStartedActivity());
            }
            app.setIsClick(true);
        }
    }

    /**
     * A tap on the active tab shows its special categories, also with no banners (H2); a pick opens
     * that list, also while a list is open (H4: the new list starts afresh, not as the free list).
     */
    @Test
    public void quickActionOpensSpecialCategory() throws Exception {
        // With banners off, the feed has no slider, yet tapping the active tab still shows the
        // popup.
        StartTest.set("banners", "off");
        Main_Activity m = main();
        pick(m, 1, "หนังสือ\nฟรี");
        assertEquals("หนังสือฟรี", title(m));
        // The free list hides the toggle bar, while the popular list shows it.
        assertEquals(View.GONE, m.findViewById(R.id.lnlMorToggle).getVisibility());
        pick(m, 1, "หนังสือ\nยอดนิยม");
        assertEquals("หนังสือยอดนิยม", title(m));
        assertEquals(View.VISIBLE, m.findViewById(R.id.lnlMorToggle).getVisibility());
        String first = get("http://www.bookshop.example/application-category?params=category_book&type_id=1"
                + "&category_id=-2&sale=all&sort=new&start=0&end=1").getJSONObject(0).getString("book_name");
        // The popular list's first item matches the first book the stub serves for category_id -2.
        Host.runUntil(() -> m.findViewById(R.id.book_all_grid) != null && ((GridView) m.findViewById(R.id.book_all_grid)).getCount() > 0);
        assertEquals(first, ((Book_List) ((GridView) m.findViewById(R.id.book_all_grid)).getItemAtPosition(0)).getName());

        tabs(m).getChildAt(2).performClick();
        waitFeed(m, 2);
        pick(m, 2, "นิตยสาร\nยอดนิยม");
        // Picking from the Magazines tab sets the app's type id to 2.
        assertEquals(2, app.getTypeId());
        assertEquals("นิตยสารยอดนิยม", title(m));
    }

    /**
     * H1: the Category tab loads after an offline start (no Books feed); after the Books feed its
     * full list is the feed's rows plus the categories, and the rows' list stays as it was.
     */
    @Test
    public void categoryTabAfterOfflineStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // When started offline through the splash, the home shows its Books reload panel.
        Main_Activity m = Host.start(Host.nextStarted(StartTest.splash()));
        assertEquals(View.VISIBLE, m.findViewById(R.id.lnlReload_Books).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        tabs(m).getChildAt(3).performClick();
        // Back online, the category tab fills the app's lists; with no Books feed, the full list
        // holds each book and magazine category id once.
        Host.runUntil(() -> app.getCategory_All() != null);
        Set<Integer> ids = new HashSet<Integer>();
        for (Category_List c : app.getCategory_Book()) ids.add(c.getId());
        for (Category_List c : app.getCategory_magazine()) ids.add(c.getId());
        assertEquals(ids.size(), app.getCategory_All().size());

        m = main();
        // After a home with the Books feed, the feed's rows form the head list; reopening the tab
        // builds a new full list with the head rows first and the categories after, and leaves the
        // head's size unchanged.
        List<Category_List> all = app.getCategory_All(), head = app.getCategory_Head();
        int rows = head.size();
        tabs(m).getChildAt(3).performClick();
        Host.runUntil(() -> app.getCategory_All() != all);
        assertEquals(rows, app.getCategory_Head().size());
        assertEquals(rows + ids.size(), app.getCategory_All().size());
        assertEquals(head.get(0).getId(), app.getCategory_All().get(0).getId());
    }

    /**
     * The home rebuilt from saved state (a configuration change) takes up its tabs and open list again; when
     * that happens while the first home's loads still wait on the network, their answers find it gone.
     */
    @Test
    public void homeRebuiltFromSavedState() throws Exception {
        CountDownLatch network = new CountDownLatch(1);
        // A task blocked on the latch holds the worker, so the first home's loads are still
        // waiting when recreate replaces that home; releasing the latch lets them answer to the
        // activity that is gone.
        app.getExecutorService().submit(() -> { network.await(); return null; });
        ActivityController<Main_Activity> c = Robolectric.buildActivity(Main_Activity.class, new Intent(app, Main_Activity.class)).setup();
        c.recreate();
        network.countDown();
        waitFeed(c.get(), 1);
        // The rebuilt home fills its own feed, and Host.awaitLoads then waits for every load to
        // end.
        Host.awaitLoads(c.get());

        tabs(c.get()).getChildAt(2).performClick();
        waitFeed(c.get(), 2);
        pick(c.get(), 2, "นิตยสาร\nยอดนิยม");
        // A second recreate keeps the open popular list and its title.
        Main_Activity m = c.recreate().get();
        waitFeed(m, 1);
        assertEquals("นิตยสารยอดนิยม", title(m));
        back(m);
        Host.runUntil(() -> m.findViewById(R.id.txtTitle) == null);
        // After back, the home's child fragment manager holds two attached fragments.
        assertEquals(2, ((Home_Fragment) content(m)).getChildFragmentManager().getFragments().stream().filter(f -> !f.isDetached()).count());
        String magazines = get("http://www.shopsite.example/application-home?type_id=2").getJSONObject(0).getString("category_name");
        // The Magazines feed is not on screen after back; tabbing to it loads it again, and the
        // popup still opens its list.
        assertFalse(Host.texts(m.getWindow().getDecorView()).contains(magazines));
        tabs(m).getChildAt(2).performClick();
        waitFeed(m, 2);
        pick(m, 2, "นิตยสาร\nยอดนิยม");
        assertEquals("นิตยสารยอดนิยม", title(m));
    }

    /** Banner_Webview_Activity shows the banner's web link; without one it closes. */
    @Test
    public void bannerWebviewShowsLink() throws Exception {
        String link = "http://www.bookshop.example/app/promo.php";
        Activity web = Robolectric.buildActivity(Banner_Webview_Activity.class,
                new Intent(app, Banner_Webview_Activity.class).putExtra("link", link)).setup().get();
        // With a link the web view loads it; without one the activity finishes as it starts.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        web = Robolectric.buildActivity(Banner_Webview_Activity.class, new Intent(app, Banner_Webview_Activity.class)).setup().get();
        assertTrue(web.isFinishing());
    }
}
