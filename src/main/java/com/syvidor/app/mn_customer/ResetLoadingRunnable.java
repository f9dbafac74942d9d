/*
 * Restores the status text, hides the loader and dismisses both result dialogs. Each dismissal
 * sits in its own try, so one failing still lets the other run.
 */
package com.syvidor.app.mn_customer;

import android.view.View;

class ResetLoadingRunnable implements Runnable {
    final RefineLocationCallback callback;

    ResetLoadingRunnable(RefineLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.detectingText.setText("Detecting Location");
        callback.activity.loaderAnimation.setVisibility(View.GONE);

        if (callback.activity.getFragmentManager() != null) {
            try {
                callback.activity.successDialog.dismiss();
            } catch (Exception e) {
            }

            try {
                callback.activity.failDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
