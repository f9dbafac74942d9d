// Stand-in for com.freshchat.consumer.sdk.UnreadCountCallback of the Freshchat SDK (not served to
// this machine).
package com.freshchat.consumer.sdk;

public interface UnreadCountCallback {
    void onResult(FreshchatCallbackStatus status, int unreadCount);
}
