/*
 * Robolectric tests that open each of the four book readers with the intents they get from the
 * store, then drive them through thumbnails, bookmarks, the page seek bar, the mode popup,
 * rotation and sharing. A test first downloads a book or asks the server for its online paths,
 * then calls open, which closes any activity still running, applies the resource qualifiers and
 * runs the activity's whole start-up before settling. The choreographer is paused, so frames only
 * run when the helpers advance the clock: settle for fixed steps, waitFor until a check passes.
 * The one controller field is the shared state that close and open both rely on. Preferences and
 * the bookmark database outlive each open, so a reopened reader can be checked for the page it
 * comes back to. What is shown is read from the pager's scroll position, from Robolectric bitmap
 * descriptions and from view fields read by reflection.
 */
package mono.mbookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.filippudak.ProgressPieView.ProgressPieView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mono.database.BookMarkData;
import mono.global.InitialParams;
import utils.CustomHttpClient;
import utils.Download;
import utils.FileCache;

/** The four readers, started as BookDetail/ColLibrary start them, on books the stub serves. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Application context, set in signIn and used to build every intent, download and database
     * handle.
     */
    Context app;
    /**
     * Controller of the one reader open now; null until the first open, and replaced by each later
     * one.
     */
    ActivityController<? extends Activity> controller;

    @After
    public void close() {
        // Runs after every test and again inside open, so at most one reader is alive; it takes
        // the activity down in the lifecycle's order.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Before
    public void signIn() {
        // With frames paused, frame callbacks wait for SystemClock to move, which is why waitFor
        // and settle sleep before each idle.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // User "1" matches the user_id sent in online and the first argument of every
        // SelectBOOKMARK and add call below.
        app.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
    }

    void download(int book) throws Exception {
        // The read button is the only signal watched: its label turning into the bd_Read string
        // counts as the download having finished.
        final Button read = new Button(app);
        new Download(app).Start(1, book, "b", "F", "t", new ProgressPieView(app), read, new Button(app));
        waitFor(new Host.Check() {
            public boolean done() { return read.getText().toString().equals(app.getString(R.string.bd_Read)); }
        });
    }

    /** The read_online answer, asked as BookDetail asks it. */
    JSONObject online(int book) throws Exception {
        ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("user_id", "1"));
        p.add(new BasicNameValuePair("book_id", String.valueOf(book)));
        p.add(new BasicNameValuePair("action", "read_online"));
        p.add(new BasicNameValuePair("platform", "Android"));
        p.add(new BasicNameValuePair("mac_address", "null"));
        p.add(new BasicNameValuePair("issave", "2"));
        // The server answers with a JSON array; only its first object is read, for the path, name
        // and thumbnail fields the intent builders copy.
        return new JSONArray(CustomHttpClient.executeHttpPost("http://www.reader-app.example/application-download_pdf_v1", p)).getJSONObject(0);
    }

    /**
     * Book id and page count travel as strings, e.g. "2" and "10".
     */
    Intent offline(Class<?> reader, int book, int pages) {
        return new Intent(app, reader).putExtra("BookID", String.valueOf(book)).putExtra("BookName", "b")
                .putExtra("TotalPage", String.valueOf(pages));
    }

    <T extends Activity> T open(Class<T> c, Intent intent, String qualifiers) throws Exception {
        // The old reader must be gone before the qualifiers change, or its resources would be
        // taken from the new configuration.
        close();
        RuntimeEnvironment.setQualifiers(qualifiers);
        // setup() runs create, start, resume and makes the window visible before any view is
        // looked up.
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
        controller = ac;
        settle();
        return ac.get();
    }

    void rotate(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Hands the changed configuration to the open reader, so the same activity instance is
        // checked in the new orientation.
        controller.configurationChange(app.getResources().getConfiguration());
        settle();
    }

    /** Host.runUntil with the clock going on a frame per round, as time passes on a device while one waits. */
    static void waitFor(final Host.Check check) throws Exception {
        Host.runUntil(new Host.Check() {
            public boolean done() throws Exception {
                // 16 ms is about one frame at 60 frames a second; each round posts due frame work
                // and then runs what the main looper has queued.
                SystemClock.sleep(16);
                ShadowLooper.idleMainLooper();
                return check.done();
            }
        });
    }

    /** Lets time pass frame by frame (a strip's endless smooth scroll cannot hold the looper) and draws, so a page scroll ends. */
    void settle() throws Exception {
        // Three rounds of 400 ms (1200 ms in all). Each round draws the decor view into a 1×1
        // bitmap so draw-driven work, like a scroll's next step, runs too.
        for (int i = 0; i < 3; i++) {
            SystemClock.sleep(400);
            ShadowLooper.idleMainLooper();
            controller.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        // Runs anything the final draw posted.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The first text under the page label, e.g. "5/10".
     */
    static String label(Activity a) { return Host.texts(a.findViewById(R.id.lnSeekBarPage)).get(0); }

    /** What the pager shows now: the child at its scroll position. */
    static View shown(ViewGroup pager) {
        // A child counts as shown only when its left edge equals the pager's scroll; mid-scroll no
        // child matches and the AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("nothing shown");
    }

    /** The page files a picture view shows ("2_8 2_9" for a spread), once loaded. */
    static String files(final ViewGroup pager) throws Exception {
        // A one-slot array lets the anonymous check hand its result out.
        final String[] out = new String[1];
        waitFor(new Host.Check() {
            public boolean done() {
                Drawable d = ((ImageView) shown(pager)).getDrawable();
                // Anything but a BitmapDrawable, such as a placeholder, means the page has not
                // loaded, so polling goes on.
                if (!(d instanceof BitmapDrawable)) return false;
                out[0] = desc(((BitmapDrawable) d).getBitmap());
                return true;
            }
        });
        return out[0];
    }

    /** The page file a thumbnail shows, once loaded. */
    static String thumb(final View v) throws Exception {
        waitFor(new Host.Check() { public boolean done() { return ((ImageView) v).getDrawable() instanceof BitmapDrawable; } });
        return desc(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
    }

    static String desc(Bitmap b) {
        // A decoded file's path appears in the bitmap's shadow description.
        String d = shadowOf(b).getDescription(), out = "";
        // Each "/digits_digits" token is one page file; a spread's description yields "2_8 2_9".
        for (Matcher m = Pattern.compile("/(\\d+_\\d+)\\b").matcher(d); m.find(); ) out += " " + m.group(1);
        // With no page file named, as for a filtered copy, the whole description is returned so
        // callers can look for the filter's name.
        return out.isEmpty() ? d : out.trim();
    }

    /** Pages of the PDF view shown (0-based, "9 10" for a spread). */
    static String pdfPages(ViewGroup reader) {
        View v = shown(reader);
        // A single page is a view with an int field page; a spread is a group of two such views,
        // left then right.
        if (!(v instanceof ViewGroup)) return "" + ReflectionHelpers.<Integer>getField(v, "page");
        return ReflectionHelpers.<Integer>getField(((ViewGroup) v).getChildAt(0), "page") + " "
                + ReflectionHelpers.<Integer>getField(((ViewGroup) v).getChildAt(1), "page");
    }

    /**
     * The PDF view is the first child of frameLayout.
     */
    static ViewGroup pdfView(Activity a) { return (ViewGroup) ((ViewGroup) a.findViewById(R.id.frameLayout)).getChildAt(0); }

    static ViewGroup pager(Activity a) { return (ViewGroup) a.findViewById(R.id.viewPager); }

    /** Drags the page seek bar to step and lets go, through the listener the reader registered. */
    void seek(Activity a, int step) throws Exception {
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        // The listener comes from the shadow, so the reader's own handler runs.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // Steps are 0-based: step 7 shows label "8/10" and step 9 shows "10/37".
        bar.setProgress(step);
        l.onStopTrackingTouch(bar);
        settle();
    }

    void tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    /** Taps entry i of the latest popup's item row (share popup, or the mode popup's track). */
    void popupItem(boolean mode, int i) throws Exception {
        ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) (mode ? root.getChildAt(1) : root)).getChildAt(i).performClick();
        settle();
    }

    /** Shares through "Other" and returns the picture handed to the chooser. */
    Bitmap shareOther(Activity a) throws Exception {
        tap(a, R.id.share_all);
        // Entry 2 of the share popup is "Other".
        popupItem(false, 2);
        final Activity from = a;
        final Intent[] chooser = new Intent[1];
        // As Host.nextStarted, but with the clock going on (the online shares do not finish without it).
        waitFor(new Host.Check() {
            // The assignment keeps the first started intent, which is the chooser.
            public boolean done() { return (chooser[0] = shadowOf(from).getNextStartedActivity()) != null; }
        });
        // The chooser wraps the real send intent in EXTRA_INTENT, whose EXTRA_STREAM points at the
        // picture file decoded here.
        Uri uri = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /**
     * r counts the list's laid-out child views, not adapter positions.
     */
    static View row(Activity a, int list, int r) { return ((ListView) a.findViewById(list)).getChildAt(r); }

    @Test
    public void offlinePictureReader() throws Exception {
        // Book 2 has 10 picture pages, files 2_1 to 2_10.
        download(2);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        assertEquals("1/10", label(a));
        assertEquals("2_1", files(pager(a)));

        tap(a, R.id.thumbImg);
        // 6 rows of two for 10 pages: row 0's second slot is page 1, so row 2's second slot,
        // clicked below, is page 5.
        assertEquals(6, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("2_1", thumb(row(a, R.id.listView, 0).findViewById(R.id.bookThumb2)));
        row(a, R.id.listView, 2).findViewById(R.id.bookThumb2).performClick();
        settle();
        assertEquals("5/10", label(a));
        assertEquals("2_5", files(pager(a)));

        tap(a, R.id.img2);
        // Bookmarks are stored 0-based, so page 5 is stored as 4.
        assertArrayEquals(new int[]{4}, new BookMarkData(app).SelectBOOKMARK(1, 2));
        seek(a, 7);
        assertEquals("2_8", files(pager(a)));
        tap(a, R.id.thumbBookmark);
        // The strip's first slot is the only bookmark, page 5.
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb1).performClick();
        settle();
        assertEquals("2_5", files(pager(a)));
        tap(a, R.id.img1);
        assertEquals("2_1", files(pager(a)));
        // Back to page 8 for the mode and rotation checks.
        seek(a, 7);

        tap(a, R.id.img3);
        // Third item of the mode popup's track sets read mode 3, which also shows img5.
        popupItem(true, 2);
        assertEquals(3, ((InitialParams) app).getReadMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img5).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekBar2)).setProgress(49);
        // Progress 49 is expected to give a window brightness of 0.5.
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        // In mode 3 the page bitmap is a filtered copy, so desc returns the full description.
        assertTrue(files(pager(a)).contains("ColorMatrixColorFilter"));
        tap(a, R.id.img5);
        // Item 0 of img5's popup brings back the unfiltered page.
        popupItem(true, 0);
        assertEquals("2_8", files(pager(a)));
        rotate("land");
        // In landscape page 8 is shown with page 9 as a spread, and the label keeps the spread's
        // first page.
        assertEquals("2_8 2_9", files(pager(a)));
        assertEquals("8/10", label(a));
        Bitmap shared = shareOther(a);
        // The share of a two-page spread is expected to be 1200 wide.
        assertEquals(1200, shared.getWidth());

        // Reopening in portrait should return to page 8, the last page read.
        a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        assertEquals("8/10", label(a));
        assertEquals("2_8", files(pager(a)));
    }

    @Test
    public void offlinePdfReader() throws Exception {
        // Book 3 is a 37-page PDF.
        download(3);
        ReadOffline_Activity a = open(ReadOffline_Activity.class, offline(ReadOffline_Activity.class, 3, 37), "port");
        assertEquals("1/37", label(a));
        // pdfPages is 0-based: "0" is page 1.
        assertEquals("0", pdfPages(pdfView(a)));

        tap(a, R.id.thumbImg);
        // 19 rows of two for 37 pages, laid out as for the picture book.
        assertEquals(19, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        View thumb = row(a, R.id.listView, 2).findViewById(R.id.bookThumb2);
        // The thumbnail must be loaded before its click goes anywhere.
        thumb(thumb);
        thumb.performClick();
        settle();
        assertEquals("5/37", label(a));
        assertEquals("4", pdfPages(pdfView(a)));

        tap(a, R.id.img2);
        assertArrayEquals(new int[]{4}, new BookMarkData(app).SelectBOOKMARK(1, 3));
        seek(a, 9);
        assertEquals("10/37", label(a));
        tap(a, R.id.thumbBookmark);
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb1).performClick();
        settle();
        assertEquals("4", pdfPages(pdfView(a)));
        tap(a, R.id.img1);
        assertEquals("0", pdfPages(pdfView(a)));
        seek(a, 9);

        rotate("land");
        // Page 10 (index 9) is shown with index 10 as a spread.
        assertEquals("9 10", pdfPages(pdfView(a)));
        assertEquals("10/37", label(a));
        // A spread shares two page widths of 595 side by side.
        assertEquals(2 * 595, shareOther(a).getWidth());

        a = open(ReadOffline_Activity.class, offline(ReadOffline_Activity.class, 3, 37), "port");
        assertEquals("10/37", label(a));
        // Portrait reopening shows index 9 alone.
        assertEquals("9", pdfPages(pdfView(a)));
    }

    /** Which downloaded page of book 2 the shown online picture is (from x on; the stub draws each number). */
    int page(ViewGroup pager, int x) throws Exception {
        // files waits until a bitmap is shown; its return value is not needed here.
        files(pager);
        Bitmap shown = ((BitmapDrawable) ((ImageView) shown(pager)).getDrawable()).getBitmap();
        int best = 0, least = Integer.MAX_VALUE;
        // Each of the 10 downloaded pages is compared, and the one with fewest mismatches wins; on
        // a tie the lower page is kept, since the test is strict.
        for (int n = 1; n <= 10; n++) {
            int d = darkDiff(shown, x, BitmapFactory.decodeFile(new FileCache().MakeFile(app, 2, n).getPath()));
            if (d < least) { least = d; best = n; }
        }
        return best;
    }

    /**
     * Samples every 10th pixel of b across and down. A pixel is dark when its red channel is under
     * 128, and d counts samples whose darkness differs. a must be at least x plus b's width wide.
     */
    static int darkDiff(Bitmap a, int x, Bitmap b) {
        int d = 0;
        for (int i = 0; i < b.getWidth(); i += 10)
            for (int j = 0; j < b.getHeight(); j += 10)
                if ((Color.red(a.getPixel(x + i, j)) < 128) != (Color.red(b.getPixel(i, j)) < 128)) d++;
        return d;
    }

    /** ReadOnline_Activity's intent as BookDetail sends it. */
    Intent onlinePictures(int book, int pages) throws Exception {
        // Path and Name come from the server's answer, so the reader fetches the pages online.
        JSONObject j = online(book);
        return new Intent(app, ReadOnline_Activity.class).putExtra("BookID", "" + book).putExtra("TotalPage", "" + pages)
                .putExtra("Path", String.valueOf(j.get("path"))).putExtra("Name", String.valueOf(j.get("name"))).putExtra("BookName", "b");
    }

    @Test
    public void onlinePictureReader() throws Exception {
        download(2);
        Intent intent = onlinePictures(2, 10);
        ReadOnline_Activity a = open(ReadOnline_Activity.class, intent, "port");
        assertEquals("1/10", label(a));
        // x 0 reads the left, or only, page.
        assertEquals(1, page(pager(a), 0));

        tap(a, R.id.thumbImg);
        View thumb = row(a, R.id.listView, 2).findViewById(R.id.bookThumb2);
        thumb(thumb);
        thumb.performClick();
        settle();
        assertEquals("5/10", label(a));
        assertEquals(5, page(pager(a), 0));
        tap(a, R.id.img2);
        assertArrayEquals(new int[]{4}, new BookMarkData(app).SelectBOOKMARK(1, 2));
        seek(a, 7);
        assertEquals(8, page(pager(a), 0));

        rotate("land");
        assertEquals("8/10", label(a));
        assertEquals(8, page(pager(a), 0));
        // In the landscape spread, x 600 reads the right page, page 9.
        assertEquals(9, page(pager(a), 600));
        assertEquals(1200, shareOther(a).getWidth());

        a = open(ReadOnline_Activity.class, intent, "port");
        assertEquals("8/10", label(a));
        assertEquals(8, page(pager(a), 0));
    }

    /** ReadOnlinePDF_Activity's intent for book 3 as BookDetail sends it. */
    Intent onlinePdf() throws Exception {
        JSONObject j = online(3);
        // Besides the page path this reader also needs the thumbnail path and name.
        return new Intent(app, ReadOnlinePDF_Activity.class).putExtra("BookID", "3").putExtra("TotalPage", "37")
                .putExtra("Path", String.valueOf(j.get("path"))).putExtra("Path_Thumb", String.valueOf(j.get("path_thumb")))
                .putExtra("Name", String.valueOf(j.get("name"))).putExtra("Thumb_Name", String.valueOf(j.get("name_thumb")))
                .putExtra("BookName", "b");
    }

    @Test
    public void onlinePdfReader() throws Exception {
        Intent intent = onlinePdf();
        ReadOnlinePDF_Activity a = open(ReadOnlinePDF_Activity.class, intent, "port");
        // Opening the reader leaves SAMPLE.PDF in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "SAMPLE.PDF").isFile());
        assertEquals("1/37", label(a));
        cached(a, 1);

        tap(a, R.id.thumbImg);
        // Row 1's first slot must load before the seek.
        View thumb = row(a, R.id.listView, 1).findViewById(R.id.bookThumb1);
        thumb(thumb);
        seek(a, 9);
        assertEquals("10/37", label(a));
        cached(a, 10);
        tap(a, R.id.img2);
        // Page 10 is stored as 9.
        assertArrayEquals(new int[]{9}, new BookMarkData(app).SelectBOOKMARK(1, 3));

        rotate("land");
        assertEquals("10/37", label(a));
        // The landscape spread adds page 11, which must be fetched and cached as well.
        cached(a, 11);
        assertEquals(2 * 595, shareOther(a).getWidth());

        // Reopening straight into landscape still returns to page 10.
        a = open(ReadOnlinePDF_Activity.class, intent, "land");
        assertEquals("10/37", label(a));
    }

    /** Waits until the per-page PDF of page n is in the cache and the shown view has drawn it. */
    void cached(final Activity a, final int n) throws Exception {
        // Cache files are indexed from 0, so page n is file n - 1.
        final File f = new FileCache().MakeFileCache(app, 3, n - 1);
        waitFor(new Host.Check() {
            // A nonempty file alone is not enough; the shown view's bitmap field must also be set.
            public boolean done() { return f.length() > 0 && ReflectionHelpers.getField(shown(pdfView(a)), "bitmap") != null; }
        });
        // ISO-8859-1 maps each byte to one char, so the PDF text operator "(n) Tj", which draws
        // the number n, can be found in the raw file.
        assertTrue(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").contains("(" + n + ") Tj"));
    }

    @Test
    public void landscapeSpreadsFollowBookmarks() throws Exception {
        download(2);
        BookMarkData marks = new BookMarkData(app);
        // add takes user, book and a 0-based page: indexes 9 and 6 are pages 10 and 7.
        marks.add(1, 2, 9);
        marks.add(1, 2, 6);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "land");
        // The reader opens on the spread holding index 6 (page 7), which starts at page 6.
        assertEquals("6/10", label(a));
        assertEquals("2_6 2_7", files(pager(a)));

        tap(a, R.id.thumbBookmark);
        // Row 0's second slot is index 9, page 10, the last page, shown alone.
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb2).performClick();
        settle();
        assertEquals("10/10", label(a));
        assertEquals("2_10", files(pager(a)));
        tap(a, R.id.img1);
        // The first slot, index 6, goes back to spread 6–7.
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb1).performClick();
        settle();
        assertEquals("2_6 2_7", files(pager(a)));
        rotate("port");
        // In portrait the same bookmark shows page 7 alone.
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb1).performClick();
        settle();
        assertEquals("2_7", files(pager(a)));

        download(3);
        new BookMarkData(app).add(1, 3, 5);
        ReadOffline_Activity pdf = open(ReadOffline_Activity.class, offline(ReadOffline_Activity.class, 3, 37), "land");
        // PDF index 5 opens as the spread "5 6" in landscape.
        assertEquals("5 6", pdfPages(pdfView(pdf)));
    }

    @Test
    public void bookmarkTogglesAndStripFollowsEachOpening() throws Exception {
        download(2);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        // Step 4 is page 5.
        seek(a, 4);
        tap(a, R.id.img2);
        tap(a, R.id.thumbBookmark);
        assertEquals(1, ((ListView) a.findViewById(R.id.listView2)).getAdapter().getCount());
        // A second tap on the same page removes the bookmark from both the database and the strip.
        tap(a, R.id.img2);
        assertEquals(0, new BookMarkData(app).SelectBOOKMARK(1, 2).length);
        assertEquals(0, ((ListView) a.findViewById(R.id.listView2)).getAdapter().getCount());

        // The reopened reader returns to page 5, so its first tap stores index 4 again.
        a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        tap(a, R.id.img2);
        assertArrayEquals(new int[]{4}, new BookMarkData(app).SelectBOOKMARK(1, 2));
        assertEquals(1, ((ListView) a.findViewById(R.id.listView2)).getAdapter().getCount());
    }

    @Test
    public void landscapeShareOfLastSpreadIsLastPage() throws Exception {
        download(2);
        // The host decodes page 10 narrower, so that the shared picture tells which page it holds.
        ShadowBitmapFactory.provideWidthAndHeightHints(new FileCache().MakeFile(app, 2, 10).getPath(), 500, 800);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "land");
        // In landscape, step 5 lands on page 10, shown alone.
        seek(a, 5);
        assertEquals("2_10", files(pager(a)));
        // A width of 500 shows only page 10 was shared.
        assertEquals(500, shareOther(a).getWidth());

        // The online reader's last spread of an odd page count (pages 6 and 7 of 7) is shared whole.
        ReadOnline_Activity online = open(ReadOnline_Activity.class, onlinePictures(14, 7), "land");
        seek(online, 3);
        // The spread of pages 6 and 7 shares at 1200 wide.
        assertEquals(1200, shareOther(online).getWidth());
    }

    @Test
    public void readersOpenWithNoUserSignedIn() throws Exception {
        download(2);
        // Both online intents are built before user_id is removed, so only the readers run without
        // it.
        Intent online = onlinePictures(2, 10), pdf = onlinePdf();
        app.getSharedPreferences("mBookStore", 0).edit().remove("user_id").commit();
        Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        seek(a, 4);
        // Step 4 still shows page 5 with no user.
        assertEquals("2_5", files(pager(a)));
        a = open(ReadOnline_Activity.class, online, "port");
        seek(a, 4);
        assertEquals(5, page(pager(a), 0));
        a = open(ReadOnlinePDF_Activity.class, pdf, "port");
        seek(a, 4);
        assertEquals("5/37", label(a));
    }

    @Test
    public void pagesThatDoNotLoad() throws Exception {
        download(2);
        // The server has no pages for book 7 (not ready): every picture and the share capture fail.
        ReadOnline_Activity o = open(ReadOnline_Activity.class,
                onlinePictures(2, 10).putExtra("Path", "http://www.bookshop.example/media/page/7"), "port");
        tap(o, R.id.thumbImg);
        tap(o, R.id.share_all);
        popupItem(false, 2);
        // The share's progress dialog closes.
        waitFor(new Host.Check() { public boolean done() { return !ShadowDialog.getLatestDialog().isShowing(); } });
        assertNull(shadowOf(o).getNextStartedActivity());

        // A spread whose right page the server lacks (page 11) shows its left page alone.
        o = open(ReadOnline_Activity.class, onlinePictures(2, 11), "land");
        // With 11 pages in landscape, step 5 is the spread of pages 10 and 11.
        seek(o, 5);
        // page() compares from x 0, and page 10 is matched.
        assertEquals(10, page(pager(o), 0));

        // A page file missing on the device (which decodes to null there): the spread shows its left page,
        // and sharing it starts nothing.
        new FileCache().MakeFile(app, 2, 3).delete();
        // Without invalid image data, decoding the deleted file gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "land");
        // Step 1 is the spread of pages 2 and 3; page 3's file is gone.
        seek(a, 1);
        assertEquals("2_2", files(pager(a)));
        tap(a, R.id.share_all);
        popupItem(false, 2);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pdfPageFilesThatCannotBeOpened() throws Exception {
        File first = new FileCache().MakeFileCache(app, 3, 0);
        // The first page's cache file holds HTML instead of a PDF before the reader opens.
        Files.write(first.toPath(), "<html>".getBytes());
        ReadOnlinePDF_Activity a = open(ReadOnlinePDF_Activity.class, onlinePdf(), "port");
        // The page is still shown, and cached confirms the file now holds page 1's PDF.
        cached(a, 1);

        // The system cleared the cache: sharing the page then starts nothing.
        first.delete();
        tap(a, R.id.share_all);
        popupItem(false, 2);
        // With the cached file deleted, the share starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
