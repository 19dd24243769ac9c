package mono.mbookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import mono.global.InitialParams;
import utils.CustomHttpClient;

/** The host's part under Robolectric: runs the main looper while the app's worker threads talk to the stub server. */
public class Host {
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

    public interface Check { boolean done() throws Exception; }

    /** Runs the main looper until check holds; fails after 20 s. */
    public static void runUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (check.done()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits until the app's shared executor has run what was queued and the main looper its answers, as the
     *  loading dialogs hold a user until a load ends. */
    public static void awaitLoads(Context context) throws Exception {
        ((InitialParams) context.getApplicationContext()).getExecutorService().submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    /** The scheme ("http" or "https") of the last call that the stub server got on path, or null. */
    public static String schemeOf(String path) throws Exception {
        String calls = CustomHttpClient.executeHttpGet("http://www.bookshop.example/stub-admin?action=calls");
        int end = calls.lastIndexOf(" " + path + "\"");
        return end < 0 ? null : calls.substring(calls.lastIndexOf('"', end) + 1, end);
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(new Check() {
            public boolean done() { return (next[0] = shadowOf(from).getNextStartedActivity()) != null; }
        });
        return next[0];
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
