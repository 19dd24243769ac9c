package mono.mbookstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.filippudak.ProgressPieView.ProgressPieView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.time.Duration;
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
    static {
        // Host: Android's URLConnection.getContent() hands back the stream for every type (ImageLoader
        // casts it); the JVM's image handlers would give an image source instead.
        try {
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                public ContentHandler createContentHandler(String type) {
                    return new ContentHandler() {
                        public Object getContent(URLConnection c) throws IOException { return c.getInputStream(); }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    Context app;
    ActivityController<? extends Activity> controller;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("mBookStore", 0).edit().putString("user_id", "1").commit();
    }

    void download(int book) throws Exception {
        final Button read = new Button(app);
        new Download(app).Start(1, book, "b", "F", "t", new ProgressPieView(app), read, new Button(app));
        Host.runUntil(new Host.Check() {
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
        return new JSONArray(CustomHttpClient.executeHttpPost("http://www.reader-app.example/application-download_pdf_v1", p)).getJSONObject(0);
    }

    Intent offline(Class<?> reader, int book, int pages) {
        return new Intent(app, reader).putExtra("BookID", String.valueOf(book)).putExtra("BookName", "b")
                .putExtra("TotalPage", String.valueOf(pages));
    }

    <T extends Activity> T open(Class<T> c, Intent intent, String qualifiers) throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers(qualifiers);
        ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
        controller = ac;
        settle();
        return ac.get();
    }

    void rotate(String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(app.getResources().getConfiguration());
        settle();
    }

    /** Runs the looper a second on, and draws twice so that a pager's page scroll ends. */
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) controller.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Host.runUntil(new Host.Check() { public boolean done() { return true; } });
    }

    static Activity a(View v) { return (Activity) v.getContext(); }

    static String label(Activity a) { return Host.texts(a.findViewById(R.id.lnSeekBarPage)).get(0); }

    /** What the pager shows now: the child at its scroll position. */
    static View shown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("nothing shown");
    }

    /** The page files a picture view shows ("2_8 2_9" for a spread), once loaded. */
    static String files(final ViewGroup pager) throws Exception {
        final String[] out = new String[1];
        Host.runUntil(new Host.Check() {
            public boolean done() {
                Drawable d = ((ImageView) shown(pager)).getDrawable();
                if (!(d instanceof BitmapDrawable)) return false;
                out[0] = desc(((BitmapDrawable) d).getBitmap());
                return true;
            }
        });
        return out[0];
    }

    static String desc(Bitmap b) {
        String d = shadowOf(b).getDescription(), out = "";
        for (Matcher m = Pattern.compile("/(\\d+_\\d+)\\b").matcher(d); m.find(); ) out += " " + m.group(1);
        return out.isEmpty() ? d : out.trim();
    }

    /** Pages of the PDF view shown (0-based, "9 10" for a spread). */
    static String pdfPages(ViewGroup reader) {
        View v = shown(reader);
        if (!(v instanceof ViewGroup)) return String.valueOf(ReflectionHelpers.getField(v, "page"));
        return ReflectionHelpers.getField(((ViewGroup) v).getChildAt(0), "page") + " "
                + ReflectionHelpers.getField(((ViewGroup) v).getChildAt(1), "page");
    }

    static ViewGroup pdfView(Activity a) { return (ViewGroup) ((ViewGroup) a.findViewById(R.id.frameLayout)).getChildAt(0); }

    static ViewGroup pager(Activity a) { return (ViewGroup) a.findViewById(R.id.viewPager); }

    /** Drags the page seek bar to step and lets go, through the listener the reader registered. */
    void seek(Activity a, int step) throws Exception {
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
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
        popupItem(false, 2);
        Intent chooser = Host.nextStarted(a);
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        return BitmapFactory.decodeFile(uri.getPath());
    }

    static View row(Activity a, int list, int r) { return ((ListView) a.findViewById(list)).getChildAt(r); }

    @Test
    public void offlinePictureReader() throws Exception {
        download(2);
        Read_Activity a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        assertEquals("1/10", label(a));
        assertEquals("2_1", files(pager(a)));

        tap(a, R.id.thumbImg);
        assertEquals(6, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        row(a, R.id.listView, 2).findViewById(R.id.bookThumb2).performClick();
        settle();
        assertEquals("5/10", label(a));
        assertEquals("2_5", files(pager(a)));

        tap(a, R.id.img2);
        assertArrayEquals(new int[]{4}, new BookMarkData(app).SelectBOOKMARK(1, 2));
        seek(a, 7);
        assertEquals("2_8", files(pager(a)));
        tap(a, R.id.thumbBookmark);
        row(a, R.id.listView2, 0).findViewById(R.id.bookThumb1).performClick();
        settle();
        assertEquals("2_5", files(pager(a)));
        tap(a, R.id.img1);
        assertEquals("2_1", files(pager(a)));
        seek(a, 7);

        tap(a, R.id.img3);
        popupItem(true, 2);
        assertEquals(3, ((InitialParams) app).getReadMode());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img5).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekBar2)).setProgress(49);
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        assertTrue(files(pager(a)).contains("ColorMatrixColorFilter"));
        tap(a, R.id.img5);
        popupItem(true, 0);
        assertEquals("2_8", files(pager(a)));
        rotate("land");
        assertEquals("2_8 2_9", files(pager(a)));
        assertEquals("8/10", label(a));
        Bitmap shared = shareOther(a);
        assertEquals(1200, shared.getWidth());

        a = open(Read_Activity.class, offline(Read_Activity.class, 2, 10), "port");
        assertEquals("8/10", label(a));
        assertEquals("2_8", files(pager(a)));
    }
}
