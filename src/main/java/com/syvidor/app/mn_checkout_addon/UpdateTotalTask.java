package com.syvidor.app.mn_checkout_addon;

/**
 * Recomputes subtotal and grand total after a carrier is picked. It is posted with runOnUiThread,
 * so it runs on the UI thread, and each nested runOnUiThread call runs at once, in the order
 * written.
 */
class UpdateTotalTask implements Runnable {
    final CarrierCheckedListener listener;

    UpdateTotalTask(CarrierCheckedListener carrierCheckedListener) {
        this.listener = carrierCheckedListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // shippingAmount is zeroed before it is added into subtotal, so this check must come
        // first.
        if (this.listener.activity.freeShipping) {
            this.listener.activity.shippingAmount = Double.valueOf(0.0d);
        }
        if (this.listener.activity.walletSelected) {
            this.listener.activity.subtotal = Double.valueOf(0.0d);
            this.listener.activity.amountToPay = Double.valueOf(0.0d);
            // Subtotal is shipping plus basket, e.g. 10.0 + 45.5 = 55.5. With the family club
            // applied, braveTiaAmount is taken off, e.g. 55.5 - 5.0 = 50.5.
            this.listener.activity.subtotal = Double.valueOf(this.listener.activity.shippingAmount + this.listener.activity.cartTotal);
            if (this.listener.activity.braveTiaApplied) {
                this.listener.activity.amountToPay = Double.valueOf(this.listener.activity.subtotal - this.listener.activity.braveTiaAmount);
            } else {
                this.listener.activity.amountToPay = this.listener.activity.subtotal;
            }
            if (this.listener.activity.walletBalance >= this.listener.activity.amountToPay) {
                this.listener.activity.runOnUiThread(new ZeroTotalsRunnable(this));
            } else {
                this.listener.activity.runOnUiThread(new RestoreBalanceRunnable(this));
            }
            // This overwrites the total computed above, so checkBraveTiaRedeem below receives
            // walletBalanceDue and not the computed total.
            this.listener.activity.amountToPay = this.listener.activity.walletBalanceDue;
            this.listener.activity.runOnUiThread(new RefreshShippingRunnable(this));
            // A braveTiaUserId of "0" means no club member. equals is called on it, so it must not
            // be null.
            if (!this.listener.activity.braveTiaUserId.equals("0")) {
                this.listener.activity.checkBraveTiaRedeem(this.listener.activity.braveTiaUserId, this.listener.activity.braveTiaNumber, String.valueOf(this.listener.activity.amountToPay), true);
            } else {
                this.listener.activity.runOnUiThread(new EnableFieldsRunnable(this));
            }
        } else {
            this.listener.activity.subtotal = Double.valueOf(0.0d);
            this.listener.activity.amountToPay = Double.valueOf(0.0d);
            this.listener.activity.subtotal = Double.valueOf(this.listener.activity.shippingAmount + this.listener.activity.cartTotal);
            // This runs before the next line, so it still sees amountToPay as 0.0 while
            // subtotal is already set.
            this.listener.activity.runOnUiThread(new ShowShippingRunnable(this));
            this.listener.activity.amountToPay = this.listener.activity.subtotal;
            if (this.listener.activity.braveTiaApplied) {
                this.listener.activity.amountToPay = Double.valueOf(this.listener.activity.amountToPay - this.listener.activity.braveTiaAmount);
            }
            this.listener.activity.runOnUiThread(new RefreshAmountRunnable(this));
            if (!this.listener.activity.braveTiaUserId.equals("0")) {
                this.listener.activity.checkBraveTiaRedeem(this.listener.activity.braveTiaUserId, this.listener.activity.braveTiaNumber, String.valueOf(this.listener.activity.amountToPay), true);
            } else {
                this.listener.activity.runOnUiThread(new ResetFlagsRunnable(this));
            }
        }
    }
}
