/*
 * Handles the reply to a code-generation request on an OkHttp background thread, and moves each
 * user-visible step onto the UI thread through the fragment's activity. The reply's StatusCode
 * chooses the toast, and also whether the record sent through logPartnerTransaction is marked Y or
 * N. The loading dialog the fragment opened is dismissed afterwards. Handling first checks that
 * the fragment still has an activity, since it may have been detached while the request ran.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class GenerateTokenCallback implements Callback {
  final GarvetoVerificationDialogFragment fragment;
  final String membershipId;

  GenerateTokenCallback(GarvetoVerificationDialogFragment fragment, String membershipId) {
    this.fragment = fragment;
    this.membershipId = membershipId;
  }
  
  @Override
  public void onFailure(Call call, IOException e) {
    call.cancel();
    try {
      if (this.fragment.getActivity() == null)
        return; 
      // When no loading dialog is showing, a network failure is dropped without any message.
      if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing())
        this.fragment.getActivity().runOnUiThread(new Runnable() {
              public void run() {
                fragment.progressDialog.dismiss();
                Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
              }
            }); 
      return;
    } catch (IllegalArgumentException illegalArgumentException) {
      return;
    } 
  }
  
  /**
   * A JSONException, including a missing field, logs a failed attempt and shows a generic error. Control still reaches
   * the dismiss step below.
   */
  @Override
  public void onResponse(Call call, Response response) throws IOException {
    // Replies with an error HTTP status also arrive here, so only the JSON content decides the
    // outcome.
    String responseString = response.body().string();
    try {
      JSONObject reply = new JSONObject(responseString);
      final Activity activity = this.fragment.getActivity();
      // A detached fragment ends handling here, before the dismiss step, and nothing is logged.
      if (activity == null)
        return;
      if (reply.has("GenerateQRTokenResponse")) {
        JSONObject tokenResponse = reply.getJSONObject("GenerateQRTokenResponse");
        final String transactionId = tokenResponse.getString("TransactionId");
        // The value is not kept, but getString throws when the key is missing, which sends the
        // reply to the JSONException path.
        tokenResponse.getString("MembershipId");
        final String statusMsg = tokenResponse.getString("StatusMsg");
        final String statusCode = tokenResponse.getString("StatusCode");
        activity.runOnUiThread(new Runnable() {
              public void run() {
                String msg = "";
                // Code 0 marks the record Y and tells the user to check for the code. Codes 108,
                // 102 and 115 show the server's StatusMsg unchanged, 116 puts Invalid Membership
                // ID in front of it, and any other code shows a generic error.
                if (statusCode.equals("0")) {
                  try {
                    fragment.logPartnerTransaction("verifyQRToken", membershipId, "Y", transactionId);
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Please check OTP", Toast.LENGTH_LONG).show();
                  } catch (Exception exception) {}
                  return;
                } 
                if (statusCode.equals("108") || statusCode.equals("102") || statusCode.equals("115")) {
                  try {
                    fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", transactionId);
                    msg = "" + statusMsg;
                    Toast.makeText(FacebookSdk.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                  } catch (Exception exception) {}
                  return;
                } 
                if (statusCode.equals("116")) {
                  try {
                    fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", transactionId);
                    msg = "Invalid Membership ID" + statusMsg;
                    Toast.makeText(FacebookSdk.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                  } catch (Exception exception) {}
                  return;
                } 
                // This block already runs on the UI thread, so runOnUiThread executes the nested
                // block immediately.
                activity.runOnUiThread(new Runnable() {
                      public void run() {
                        try {
                          fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", transactionId);
                          Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                        } catch (Exception exception) {}
                      }
                    });
              }
            });
      } else {
        // A reply without the GenerateQRTokenResponse object is logged as N with no transaction
        // id.
        activity.runOnUiThread(new Runnable() {
              public void run() {
                try {
                  fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", "");
                  Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                } catch (Exception exception) {}
              }
            });
      } 
    } catch (JSONException e) {
      final Activity failedActivity = this.fragment.getActivity();
      if (failedActivity != null)
        failedActivity.runOnUiThread(new Runnable() {
              public void run() {
                try {
                  fragment.logPartnerTransaction("verifyQRToken", membershipId, "N", "");
                  Toast.makeText(FacebookSdk.getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                } catch (Exception exception) {}
              }
            });
    } 
    // Every path reaches this step except the detached-activity return. The dismiss is queued
    // after the result block, so the toast appears before the loading dialog closes.
    try {
      if (this.fragment.getActivity() == null)
        return; 
      if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing())
        this.fragment.getActivity().runOnUiThread(new Runnable() {
              public void run() {
                fragment.progressDialog.dismiss();
              }
            }); 
      return;
    } catch (IllegalArgumentException illegalArgumentException) {
      return;
    } 
  }
}
