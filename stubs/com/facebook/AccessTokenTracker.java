// Stand-in for com.facebook.AccessTokenTracker of the Facebook SDK (facebook-core; Facebook can't
// be reached from this machine). A tracker tracks from its creation until stopTracking and is told
// each change of the current token.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new CopyOnWriteArrayList<>();

    protected AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!TRACKING.contains(this)) {
            TRACKING.add(this);
        }
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void currentChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : TRACKING) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
