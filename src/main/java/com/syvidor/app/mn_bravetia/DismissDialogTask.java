/*
 * Runnable that VoucherCallback posts to close the activity's loading dialog on the UI thread.
 */
package com.syvidor.app.mn_bravetia;

class DismissDialogTask implements Runnable {
    final VoucherCallback callback;

    DismissDialogTask(VoucherCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.progressDialog.dismiss();
    }
}
