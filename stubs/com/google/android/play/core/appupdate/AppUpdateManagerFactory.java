// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory of Play Core in-app
// updates (com.google.android.play:app-update, whose dependency tree is not all served to this
// machine, nor is there an app store to ask).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
