/*
 * OkHttp callback for the voucher request sent by generateVoucher. On a reply it parses status and
 * message, then posts VoucherSuccessTask when status is the text true and ErrorToastTask
 * otherwise. It then posts DismissDialogTask to close the loading dialog. On a network failure it
 * only closes the dialog, with no toast.
 */
package com.syvidor.app.mn_bravetia;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class VoucherCallback implements Callback {
    final BraveTiaHistoryActivity activity;
    /**
     * Kept so the success task can reload details and partners for the same customer.
     */
    final String customerId;

    VoucherCallback(BraveTiaHistoryActivity activity, String customerId) {
        this.activity = activity;
        this.customerId = customerId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        try {
            if (activity.progressDialog != null) {
                if (activity.progressDialog.isShowing()) {
                    activity.runOnUiThread(new DismissDialogTask(this));
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A body that is not JSON, or lacks status or message, posts neither task; only the dialog
        // is closed below.
        String responseData = response.body().string();
        try {
            JSONObject json = new JSONObject(responseData);
            String status = json.getString("status");
            String message = json.getString("message");
            if (status.equals("true")) {
                activity.runOnUiThread(new VoucherSuccessTask(this, message));
            } else {
                activity.runOnUiThread(new ErrorToastTask(this, message));
            }
        } catch (JSONException ignored) {
        }

        try {
            if (activity.progressDialog != null) {
                if (activity.progressDialog.isShowing()) {
                    activity.runOnUiThread(new DismissDialogTask(this));
                }
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
