/*
 * Receives the reply to a verification request on an OkHttp thread and turns it into work for the
 * UI thread. A parsed VerifyQRTokenResponse goes to VerifyResultRunnable, while a missing wrapper
 * or an unparseable body is logged as N and shown as a generic error. Whatever the outcome,
 * handling ends by posting VerifyDismissRunnable to close the loading dialog the fragment opened.
 * A network failure goes to VerifyFailureRunnable instead.
 */
package com.syvidor.app.mn_bravetia.garveto;

import java.io.IOException;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class VerifyTokenCallback implements Callback {
    final GarvetoVerificationDialogFragment fragment;
    final String membershipId;

    VerifyTokenCallback(GarvetoVerificationDialogFragment fragment, String membershipId) {
        this.fragment = fragment;
        this.membershipId = membershipId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        call.cancel();
        try {
            if (this.fragment.getActivity() == null)
                return;
            // This check runs on the background thread, and a failure with no dialog showing
            // produces no message.
            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing())
                this.fragment.getActivity().runOnUiThread(new VerifyFailureRunnable(this));
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseString = response.body().string();
        try {
            JSONObject reply = new JSONObject(responseString);
            // Unlike the generation callback, a null activity does not end handling early; each
            // post is guarded instead, and logPartnerTransaction returns without sending once the
            // activity is gone.
            Activity activity = this.fragment.getActivity();
            if (reply.has("VerifyQRTokenResponse")) {
                JSONObject tokenResponse = reply.getJSONObject("VerifyQRTokenResponse");
                final String transactionId = tokenResponse.getString("TransactionId");
                // The value is not kept, but a missing key makes getString throw and routes the
                // reply to the JSONException path.
                tokenResponse.getString("MembershipId");
                final String statusMsg = tokenResponse.getString("StatusMsg");
                final String statusCode = tokenResponse.getString("StatusCode");
                if (activity != null)
                    activity.runOnUiThread(new VerifyResultRunnable(this, statusCode, transactionId, statusMsg));
            } else {
                try {
                    fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", "");
                } catch (Exception ignored) {
                }

                if (activity != null)
                    activity.runOnUiThread(new VerifyErrorRunnable(this));
            }
        } catch (JSONException e) {
            try {
                fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", "");
            } catch (Exception ignored) {
            }

            Activity activity = fragment.getActivity();
            if (activity != null)
                activity.runOnUiThread(new VerifyErrorRunnable(this));
        }
        // This dismiss is queued after the result or error runnable, so on success ConvertDialog
        // is shown and the sheet dismissed before the loading dialog closes.
        try {
            if (this.fragment.getActivity() == null)
                return;
            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing())
                this.fragment.getActivity().runOnUiThread(new VerifyDismissRunnable(this));
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            return;
        }
    }
}
