/*
 * Runs on the UI thread after a successful voucher reply. It reloads details and partners for the
 * customer, rebuilds the tabs and shows the server's message. An exception at any step, such as a
 * non-numeric id, skips the steps after it.
 */
package com.syvidor.app.mn_bravetia;

import android.widget.Toast;

class VoucherSuccessTask implements Runnable {
    final VoucherCallback callback;
    final String message;

    VoucherSuccessTask(VoucherCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            callback.activity.fetchCustomerDetails(callback.customerId);
            callback.activity.fetchPartners(callback.customerId);

            callback.activity.pgAdapter.notifyDataSetChanged();
            Toast.makeText(callback.activity.getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }
}
