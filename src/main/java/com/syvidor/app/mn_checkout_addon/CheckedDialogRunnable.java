/*
 * Opens the redeem confirmation dialog for the parsed value when the activity holds a redeem
 * message. Otherwise it drops the redeem by clearing braveTiaApplied and queuing
 * ResetCheckedRunnable.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

import app.bravetia.ui.RedeemConfirmDialog;

class CheckedDialogRunnable implements Runnable {
    final CheckedOnRunnable parent;

    CheckedDialogRunnable(CheckedOnRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // The literal text "null" is treated the same as having no message.
        if (!this.parent.listener.activity.redeemMessage.equals("null")
                && !this.parent.listener.activity.redeemMessage.equals(null)) {
            Dialog dialog = new RedeemConfirmDialog(this.parent.listener.activity, this.parent.listener.activity, this.parent.value, this.parent.listener.activity.redeemMessage,
                    this.parent.listener.activity.redeemMessageFlag,
                    this.parent.listener.activity.redeemEligible,
                    this.parent.listener.activity.redeemSecondMessage);

            // A transparent window background means only the dialog's own layout is drawn.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Because the dialog is not cancelable, the back key and touches outside it do not
            // dismiss it.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            this.parent.listener.activity.braveTiaApplied = false;

            this.parent.listener.activity.runOnUiThread(new ResetCheckedRunnable(CheckedDialogRunnable.this));
        }

        }
    }
