/*
 * Shows the fail bottom dialog on the main thread, returning early if one is already attached to
 * the support fragment manager. The new dialog gets the response body, the coordinates sent, the
 * activity, the application context and fromPayment. It replaces activity.failDialog so
 * ResetLoadingRunnable can later dismiss it, and is shown under the tag success.
 */
package com.syvidor.app.mn_customer;

import androidx.fragment.app.Fragment;

import com.syvidor.app.mainDilalogFragments.RefineLocFailBottomDialogFragment;

class ShowFailDialogRunnable implements Runnable {
    final RefineLocationCallback callback;

    ShowFailDialogRunnable(RefineLocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity.getFragmentManager() != null) {
            try {
                for (Fragment fragment : callback.activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RefineLocFailBottomDialogFragment) {
                        return;
                    }
                }
            } catch (Exception e) {
            }

            try {
                callback.activity.failDialog = new RefineLocFailBottomDialogFragment(
                        callback.activity.responseBody, callback.latitude, callback.longitude,
                        callback.activity, callback.activity.getApplicationContext(),
                        callback.activity.fromPayment
                );

                callback.activity.failDialog.show(callback.activity.getSupportFragmentManager(), "success");
            } catch (Exception e) {
            }
        }
    }
}
