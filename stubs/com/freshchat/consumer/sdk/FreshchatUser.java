// Stand-in for com.freshchat.consumer.sdk.FreshchatUser of the Freshchat SDK (not served to this
// machine, nor its chat servers, which give a user the restore id; so it stays null).
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    FreshchatUser() {
    }

    public String getRestoreId() {
        return null;
    }
}
