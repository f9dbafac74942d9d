// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager of Play Core in-app updates
// (com.google.android.play:app-update, whose dependency tree is not all served to this machine,
// nor is there an app store to ask). It answers that no update is available (availability 1,
// UPDATE_NOT_AVAILABLE); setUpdateAvailability is the tests' own call to answer otherwise
// (2 UPDATE_AVAILABLE, 3 DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS). The update flow opens the app's
// store page for a result, in place of the store's own update screen.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AppUpdateManager {
    private static volatile int updateAvailability = 1;

    AppUpdateManager() {
    }

    /** For tests: the availability that update checks answer from now on. */
    public static void setUpdateAvailability(int availability) {
        updateAvailability = availability;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateAvailability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
        return true;
    }
}
