// Stand-in for the outside Firebase library, written from this app's callers (MyFirebaseMessagingService).
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: its data pairs and, if it has one, a notification body. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data;
        this.notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
