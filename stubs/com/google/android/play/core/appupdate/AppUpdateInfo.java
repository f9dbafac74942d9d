// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo of Play Core in-app updates
// (com.google.android.play:app-update, whose dependency tree is not all served to this machine):
// an update of either type is allowed only while one is available or in progress.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == 2 || updateAvailability == 3;
    }
}
