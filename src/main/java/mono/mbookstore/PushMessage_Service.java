/*
 * Receives a push message's data map, stores it, and posts a notification whose tap opens either
 * the book's detail screen or the message's own detail screen. The message's id keys both the
 * pending intent and the notification. A second message with the same id therefore replaces the
 * earlier notification and the extras of its intent.
 */
package mono.mbookstore;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import mono.database.NotificationData;

/**
 * Stores each push message and posts a notification that opens its book or its detail screen.
 */
public class PushMessage_Service extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "news";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The sender sends every key ("" for none); time is epoch milliseconds.
        Map<String, String> data = remoteMessage.getData();

        // Stored before posting: NotifyDetail_Activity reads the time of the stored row.
        new NotificationData(this).add(data);

        Intent intent;
        // A non-empty book_id picks the book screen; otherwise url, title and body go to the
        // detail screen.
        if (!data.get("book_id").equals("")) {
            intent = new Intent(this, BookDetail_Activity.class);
            intent.putExtra("id", data.get("id"));
            intent.putExtra("BookID", data.get("book_id"));
        } else {
            intent = new Intent(this, NotifyDetail_Activity.class);
            intent.putExtra("id", data.get("id"));
            intent.putExtra("url", data.get("url"));
            intent.putExtra("title", data.get("title"));
            intent.putExtra("body", data.get("body"));
        }
        // Needed because the activity is started from a notification rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // id must parse as an int. FLAG_UPDATE_CURRENT overwrites the extras of an earlier pending
        // intent that has this request code.
        int id = Integer.parseInt(data.get("id"));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists leaves it as
        // it is, so repeating this on every message changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.user)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(id, builder.build());
    }
}
