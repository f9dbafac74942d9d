package com.syvidor.app.mn_bravetia;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import sd.d0_2;
import sd.e_2;
import sd.f_2;

class VoucherCallback implements f_2 {
    final BraveTiaHistoryActivity activity;
    final String customerId;

    VoucherCallback(BraveTiaHistoryActivity activity, String customerId) {
        this.activity = activity;
        this.customerId = customerId;
    }

    @Override
    public void a(e_2 call, IOException e) {
        call.cancel();
    }

    @Override
    public void b(e_2 call, d0_2 response) {
        String responseData = response.a().i();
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
