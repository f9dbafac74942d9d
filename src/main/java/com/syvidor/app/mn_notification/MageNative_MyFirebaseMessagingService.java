/*
 * Receives Firebase messages but does nothing with them, since onMessageReceived has an empty
 * body.
 */
package com.syvidor.app.mn_notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MageNative_MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
