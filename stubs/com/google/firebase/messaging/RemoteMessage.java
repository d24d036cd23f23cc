// Stand-in for the Firebase Cloud Messaging RemoteMessage: a pushed message with an optional
// notification part.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /** A message whose notification has this body; a null body gives a message without a notification. */
    public RemoteMessage(String body) {
        this.notification = body == null ? null : new Notification(body);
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
