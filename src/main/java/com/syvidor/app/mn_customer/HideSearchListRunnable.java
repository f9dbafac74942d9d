/*
 * Hides the activity's suggestion list; it is posted through runOnUiThread when no predictions
 * arrive or when the Places request fails.
 */
package com.syvidor.app.mn_customer;

import android.view.View;

class HideSearchListRunnable implements Runnable {
    final MapsRefineActivity activity;

    HideSearchListRunnable(MapsRefineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.searchListLayout.setVisibility(View.GONE);
    }
}
