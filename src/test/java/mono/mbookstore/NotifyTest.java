/*
 * Feeds push data maps into PushMessage_Service.onMessageReceived and checks what the app builds
 * from them: the system notification, the unread badge on Main_Activity, the rows counted by
 * NotificationData.Select_UnRead, the list and detail screens, and the read receipt sent to the
 * server. Push ids are used as notification ids, as getNotification(7302) shows, and receipts are
 * found by searching the server's admin events text.
 */
package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mono.database.NotificationData;
import utils.CustomHttpClient;

/** Push messages, the notification list and the notification detail with its read receipt. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    /**
     * Builds the data map a message carries: body is title + " body" so screens can be checked for
     * both, an empty book_id or url means neither target, and time is epoch millis as text. A new
     * service is created for every push.
     */
    private static void push(String id, String title, String bookId, String url, long time) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("id", id);
        m.put("title", title);
        m.put("body", title + " body");
        m.put("book_id", bookId);
        m.put("from", "news");
        m.put("url", url);
        m.put("time", String.valueOf(time));
        Robolectric.buildService(PushMessage_Service.class).create().get().onMessageReceived(new RemoteMessage(m));
    }

    /**
     * Matches the exact JSON fragment, id then status "read" with no spaces, so a receipt written
     * in another key order would not be found.
     */
    private static boolean receiptFor(String id) throws Exception {
        return CustomHttpClient.executeHttpGet("http://store.example/stub-admin?action=events")
                .contains("\"notification_id\":\"" + id + "\",\"notification_status\":\"read\"");
    }

    @Test
    public void pushIsStoredShownCountedAndOpensItsDetail() throws Exception {
        push("7101", "Sale today", "", "", System.currentTimeMillis());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // One push gives exactly one notification, titled with the pushed title.
        assertEquals(1, shown.size());
        assertEquals("Sale today", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        final Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class));
        final TextView badge = (TextView) main.findViewById(R.id.badge);
        // The badge counts unread pushes, one here.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // The notification's content intent is started as an activity; opening the detail marks
        // the row read, and the receipt is waited for because it reaches the server later.
        Activity detail = Host.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertTrue(detail instanceof NotifyDetail_Activity);
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Sale today") && texts.contains("Sale today body"));
        assertEquals(0, new NotificationData(detail).Select_UnRead());
        Host.runUntil(new Host.Check() {
            public boolean done() throws Exception { return receiptFor("7101"); }
        });
    }

    @Test
    public void listFromActionBarShowsTimesAndOpensBookOrWebPage() throws Exception {
        long now = System.currentTimeMillis();
        // Pushes sent 2 hours and 5 minutes ago must read "2 hours ago" and "5 minutes ago", with
        // the newer row first.
        push("7201", "New book", "1", "", now - 2 * 3600000L);
        push("7202", "Web news", "", "http://www.bookshop.example/book/2", now - 5 * 60000L);
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class));
        main.findViewById(R.id.imgNotify).performClick();
        Activity list = Host.start(Host.nextStarted(main));
        // Opening the list hides the badge, clears the shown notifications and leaves no unread
        // row.
        assertEquals(View.GONE, main.findViewById(R.id.badge).getVisibility());
        assertTrue(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        LinearLayout rows = (LinearLayout) list.findViewById(R.id.lnlListNotify);
        assertEquals(2, rows.getChildCount());
        List<String> texts = Host.texts(rows);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Web news", "5 minutes ago", "New book", "2 hours ago")));
        assertTrue(texts.indexOf("Web news") < texts.indexOf("New book"));
        assertEquals(0, new NotificationData(list).Select_UnRead());

        // Row 1 is the older book push: it opens BookDetail with both the book id and the push id.
        rows.getChildAt(1).findViewById(R.id.lnlNotifyList).performClick();
        Intent book = shadowOf(list).getNextStartedActivity();
        assertEquals(BookDetail_Activity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("BookID"));
        assertEquals("7201", book.getStringExtra("id"));

        // Row 0 has a URL and no book, so it opens a web screen on that URL and sends its receipt;
        // back only finishes that screen.
        rows.getChildAt(0).findViewById(R.id.lnlNotifyList).performClick();
        Activity web = Host.start(Host.nextStarted(list));
        assertEquals("http://www.bookshop.example/book/2",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        Host.runUntil(new Host.Check() {
            public boolean done() throws Exception { return receiptFor("7202"); }
        });
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void pushRulesBookTargetOldRowsAndEmptyList() throws Exception {
        Activity list = Host.start(new Intent(RuntimeEnvironment.getApplication(), Notify_Activity.class));
        // With no rows stored the empty-list text is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtDataFound).getVisibility());

        // One push is 11 days old; the badge later reads 2 for three pushes, so that old one is
        // not counted.
        push("7301", "Old", "", "", System.currentTimeMillis() - 11 * 86400000L);
        push("7302", "Book", "3", "", System.currentTimeMillis());
        push("7303", "Plain", "", "", System.currentTimeMillis());

        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push with book_id "3" carries its book and push id in the notification's saved intent.
        Intent book = shadowOf(shadowOf(nm).getNotification(7302).contentIntent).getSavedIntent();
        assertEquals(BookDetail_Activity.class.getName(), book.getComponent().getClassName());
        assertEquals("3", book.getStringExtra("BookID"));
        assertEquals("7302", book.getStringExtra("id"));

        Activity main = Host.start(new Intent(list, Main_Activity.class));
        assertEquals("2", ((TextView) main.findViewById(R.id.badge)).getText().toString());

        Activity detail = Host.start(shadowOf(shadowOf(nm).getNotification(7303).contentIntent).getSavedIntent());
        // A push sent now reads "now" in the detail; after it is opened one unread row is left.
        // Back from a detail opened this way starts Main_Activity.
        assertTrue(Host.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Plain", "Plain body", "now")));
        assertEquals(1, new NotificationData(detail).Select_UnRead());
        detail.onBackPressed();
        assertEquals(Main_Activity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
