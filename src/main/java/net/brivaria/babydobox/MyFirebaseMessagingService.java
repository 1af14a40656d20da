package net.brivaria.babydobox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the server's push messages and posts each one as a notification. Its title and text
 * come from the message's notification part, or else from the data fields of the server's
 * notification records in the app's language. A tap opens MainActivity with context
 * "notification" and the message's notify_type.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used each time, so the createNotificationChannel call on every message keeps
     * reusing one channel instead of adding new ones.
     */
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPrefs = getSharedPreferences("net.brivaria.babydobox", MODE_PRIVATE);
        // Without this, isAr below would read the service's own configuration instead of the saved
        // choice. The "ar" default matches the activities.
        AppHelper.setAppLang(this, sharedPrefs.getString("LANG_SETTING", "ar"));
        Map<String, String> data = remoteMessage.getData();
        String title, content;
        // A notification part wins even when the data also carries the language fields. Either map
        // lookup gives null when its key is missing.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            content = remoteMessage.getNotification().getBody();
        } else if (AppHelper.isAr(this)) {
            title = data.get("titleAr");
            content = data.get("contentAr");
        } else {
            title = data.get("titleEn");
            content = data.get("contentEn");
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("context", "notification");
        // This is null when the data has no notify_type.
        intent.putExtra("notify_type", data.get("notify_type"));
        // NEW_TASK lets the activity start from outside an activity context. CLEAR_TOP reuses a
        // running MainActivity and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock is cut to an int and used as both request code and notification
        // id. Each message therefore gets its own notification and pending intent, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = getSystemService(NotificationManager.class);
        // On newer Android the channel must exist before notify, or the notification is not shown.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        // Posting under the fresh id adds a new notification rather than replacing the last one.
        manager.notify(notificationId, notification);
    }
}
