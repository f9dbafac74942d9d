// Stand-in for com.freshchat.consumer.sdk.FreshchatConfig of the Freshchat SDK (not served to this
// machine): the settings only shape the real chat screens, which don't open here.
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    public FreshchatConfig(String appId, String appKey) {
    }

    public FreshchatConfig setDomain(String domain) {
        return this;
    }

    public FreshchatConfig setCameraCaptureEnabled(boolean enabled) {
        return this;
    }

    public FreshchatConfig setGallerySelectionEnabled(boolean enabled) {
        return this;
    }

    public FreshchatConfig setResponseExpectationEnabled(boolean enabled) {
        return this;
    }
}
