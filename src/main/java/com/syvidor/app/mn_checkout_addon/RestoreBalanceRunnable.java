/*
 * For UpdateTotalTask, shows a part-paid wallet checkout. The whole walletBalance is shown as
 * deducted and the card payment sections return. The remainder is shown to two decimals and stored
 * as both the amount due and the payable amount.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class RestoreBalanceRunnable implements Runnable {
    final UpdateTotalTask parent;

    RestoreBalanceRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // The deduction uses String.valueOf, so it is not padded to two decimals the way the
        // totals below are.
        this.parent.listener.activity.balanceAmountText.setText("QR -" + String.valueOf(this.parent.listener.activity.walletBalance));
        this.parent.listener.activity.paymentMethodsLayout.setVisibility(View.VISIBLE);
        this.parent.listener.activity.paymentMethodLabel.setVisibility(View.VISIBLE);

        // Saved cards only come back if any exist.
        if (this.parent.listener.activity.hasSavedCards) {
            this.parent.listener.activity.savedCardsLayout.setVisibility(View.VISIBLE);
            }

        // The whole balance is spent, so the available amount is fixed at zero.
        this.parent.listener.activity.walletAmountText.setText("My Balance available amount : 0.00");

        // For example, total 150.00 and balance 100 leaves 50.00. That becomes both
        // walletBalanceDue and payableAmount.
        this.parent.listener.activity.amountToPay -= this.parent.listener.activity.walletBalance;
        this.parent.listener.activity.totalAmountText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.grandTotalText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.walletBalanceDue = this.parent.listener.activity.amountToPay;
        this.parent.listener.activity.payableAmount = this.parent.listener.activity.amountToPay;
        }
    }
