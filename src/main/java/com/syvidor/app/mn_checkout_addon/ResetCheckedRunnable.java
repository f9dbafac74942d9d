/*
 * Undoes a redeem when the dialog was not shown. It unchecks braveTiaSwitch and clears the applied
 * and redeemed flags, the wallet amount due and the redeemed amount.
 */
package com.syvidor.app.mn_checkout_addon;

class ResetCheckedRunnable implements Runnable {
    final CheckedDialogRunnable parent;

    ResetCheckedRunnable(CheckedDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.listener.activity.braveTiaSwitch.setChecked(false);
        this.parent.parent.listener.activity.braveTiaApplied = false;
        this.parent.parent.listener.activity.braveTiaSwitch.setChecked(false);
        this.parent.parent.listener.activity.braveTiaRedeemed = false;
        this.parent.parent.listener.activity.walletBalanceDue = 0.0;
        this.parent.parent.listener.activity.braveTiaAmount = 0.0;
    }
}
