package mono.mbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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
        assertEquals(1, shown.size());
        assertEquals("Sale today", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        final Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), Main_Activity.class));
        final TextView badge = (TextView) main.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        Activity detail = Host.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertTrue(detail instanceof NotifyDetail_Activity);
        List<String> texts = Host.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Sale today") && texts.contains("Sale today body"));
        assertEquals(0, new NotificationData(detail).Select_UnRead());
        Host.runUntil(new Host.Check() {
            public boolean done() throws Exception { return receiptFor("7101"); }
        });
    }
}
