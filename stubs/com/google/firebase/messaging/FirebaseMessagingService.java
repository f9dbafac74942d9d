// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging
// (firebase-messaging, not served to this machine, nor Firebase's servers). No message or token
// arrives from Firebase here; a test hands a subclass a RemoteMessage or a token by calling
// onMessageReceived or onNewToken itself. Both do nothing unless overridden, as in the real SDK.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
