/*
 * Acts on a parsed verification reply on the UI thread, choosing success or failure from
 * StatusCode alone. Status 0 saves the membership as logged in, logs a Y record, opens
 * ConvertDialog with the fragment's amount and callback, and closes the verification sheet. Any
 * other status logs an N record and shows StatusMsg through VerifyMessageRunnable.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import garveto.ConvertDialog;

class VerifyResultRunnable implements Runnable {
    final VerifyTokenCallback tokenCallback;
    final String statusCode;
    final String transactionId;
    final String statusMsg;

    VerifyResultRunnable(VerifyTokenCallback tokenCallback, String statusCode, String transactionId, String statusMsg) {
        this.tokenCallback = tokenCallback;
        this.statusCode = statusCode;
        this.transactionId = transactionId;
        this.statusMsg = statusMsg;
    }

    public void run() {
        if (statusCode.equals("0")) {
            this.tokenCallback.fragment.session.saveGarvetoLogin(this.tokenCallback.membershipId);

            try {
                tokenCallback.fragment.logPartnerTransaction("verifyQRToken", tokenCallback.membershipId, "Y", transactionId);
            } catch (Exception ignored) {
            }

            new AlertDialog.Builder(this.tokenCallback.fragment.getActivity());
            // The host activity must be an AppCompatActivity for this cast to succeed. The dialog
            // is made non-cancelable, so back presses and outside taps do not close it.
            Dialog dialog = new ConvertDialog((AppCompatActivity) tokenCallback.fragment.getActivity(), tokenCallback.membershipId, tokenCallback.fragment.amount, tokenCallback.fragment.callback);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
            // ConvertDialog is built on the activity, so it stays open after this sheet is
            // dismissed.
            this.tokenCallback.fragment.dismiss();
        }

        else {
            try {
                tokenCallback.fragment.logPartnerTransaction("verifyQRToken", tokenCallback.membershipId, "N", transactionId);
            } catch (Exception ignored) {
            }

            // This run is already on the UI thread, so the message runnable executes immediately.
            this.tokenCallback.fragment.getActivity().runOnUiThread(new VerifyMessageRunnable(this));
        }
    }
}
