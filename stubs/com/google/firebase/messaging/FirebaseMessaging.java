// Stand-in for com.google.firebase.messaging.FirebaseMessaging of Firebase Cloud Messaging
// (firebase-messaging, not served to this machine, nor Firebase's servers). It hands out one
// registration token per process, which the app then registers with its own server; topic
// subscriptions succeed and are kept for nothing, since no message ever comes from Firebase here.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
