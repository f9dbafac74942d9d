// Stand-in for com.freshchat.consumer.sdk.Freshchat of the Freshchat SDK (not served to this
// machine, nor its chat servers): set-up is accepted, no conversation opens, and nothing is ever
// unread.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    private static final Freshchat INSTANCE = new Freshchat();
    private final FreshchatUser user = new FreshchatUser();

    private Freshchat() {
    }

    public static Freshchat getInstance(Context context) {
        return INSTANCE;
    }

    public static void showConversations(Context context) {
        // no chat server to show conversations from
    }

    public void init(FreshchatConfig config) {
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
    }

    public void getUnreadCountAsync(UnreadCountCallback callback) {
        callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, 0);
    }

    public FreshchatUser getUser() {
        return user;
    }
}
