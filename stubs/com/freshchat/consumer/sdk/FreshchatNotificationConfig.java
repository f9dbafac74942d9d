// Stand-in for com.freshchat.consumer.sdk.FreshchatNotificationConfig of the Freshchat SDK (not
// served to this machine): no chat notification comes here, so the settings shape nothing.
package com.freshchat.consumer.sdk;

import android.net.Uri;

public class FreshchatNotificationConfig {
    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        return this;
    }

    public FreshchatNotificationConfig setNotificationSound(Uri sound) {
        return this;
    }

    public FreshchatNotificationConfig setImportance(int importance) {
        return this;
    }
}
