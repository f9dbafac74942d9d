/*
 * Shows the success bottom dialog on the main thread, returning early if one is already attached
 * to the support fragment manager. The new dialog gets the response body, the activity, the
 * application context, the coordinates sent and fromPayment. It replaces activity.successDialog so
 * ResetLoadingRunnable can later dismiss it, and is shown under the tag success.
 */
package com.syvidor.app.mn_customer;

import androidx.fragment.app.Fragment;

import com.syvidor.app.mainDilalogFragments.RefineLocSuccessBottomDialogFragment;

class ShowSuccessDialogRunnable implements Runnable {
    final RefineLocationCallback callback;

    ShowSuccessDialogRunnable(RefineLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity.getFragmentManager() != null) {
            try {
                for (Fragment fragment : callback.activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RefineLocSuccessBottomDialogFragment) {
                        return;
                    }
                }
            } catch (Exception e) {
            }

            try {
                callback.activity.successDialog = new RefineLocSuccessBottomDialogFragment(
                        callback.activity.responseBody, callback.activity, callback.activity.getApplicationContext(),
                        callback.latitude, callback.longitude, callback.activity.fromPayment
                );

                callback.activity.successDialog.show(callback.activity.getSupportFragmentManager(),
                        "success");
            } catch (Exception e) {
            }
        }
    }
}
