// Stand-in for com.freshchat.consumer.sdk.FreshchatCallbackStatus of the Freshchat SDK (not served
// to this machine).
package com.freshchat.consumer.sdk;

public enum FreshchatCallbackStatus {
    STATUS_SUCCESS
}
