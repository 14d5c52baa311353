/*
 * Receives Firebase Cloud Messaging pushes. For each entry in the data payload, it posts a system
 * notification showing the value and passes the value to MyNotice.getInstance(). A notification
 * part of the message, if there is one, is only logged. Every notification uses ID 0, so a new one
 * replaces the last. Tapping it opens Sys_main.
 */
package tw.org.ELRONIA;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

@SuppressWarnings("deprecation")
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getNotification() != null)
            Log.e("fcm message",String.valueOf(remoteMessage.getNotification().getBody()));

        Map<String, String> data = remoteMessage.getData();
        // Each data key gives one notification and one MyNotice call, so a message with an empty
        // data map posts nothing.
        for (String key : data.keySet()) {
            String value = data.get(key);
            Log.e("fcm data:",value);
            sendNotification(value);
            //send to MyNotice class
            MyNotice.getInstance().notifyOnMessageReceived(value);
        }


    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Sys_main.class);
        // Reuses an existing Sys_main and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this , 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The notification plays the device's default notification sound, and its title is always
        // the fixed text "FCM Message".
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setNumber(0)
                        .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
