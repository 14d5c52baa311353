// Stand-in for the outside Firebase library, written from this app's callers (MyFirebaseMessagingService).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * A message reaches the service as an intent (action com.google.firebase.MESSAGING_EVENT): the
 * extra BODY is the notification body, every other string extra is a data pair.
 */
public class FirebaseMessagingService extends Service {
    public static final String BODY = "gcm.notification.body";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : intent.getExtras().keySet()) {
                if (!BODY.equals(key) && intent.getStringExtra(key) != null) {
                    data.put(key, intent.getStringExtra(key));
                }
            }
            onMessageReceived(new RemoteMessage(data, intent.getStringExtra(BODY)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
