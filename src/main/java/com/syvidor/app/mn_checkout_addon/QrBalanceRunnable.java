/*
 * Shows the checkout when the wallet covers only part of the total. The whole balance is shown as
 * deducted, the card payment sections return, and the remainder stays due.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class QrBalanceRunnable implements Runnable {
    final CheckedChangeListener listener;

    QrBalanceRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // The deduction shows the full wallet balance, unformatted.
        this.listener.activity.balanceAmountText.setText("QR -" + String.valueOf(this.listener.activity.walletBalance));
        this.listener.activity.paymentMethodsLayout.setVisibility(View.VISIBLE);
        this.listener.activity.paymentMethodLabel.setVisibility(View.VISIBLE);
        if (this.listener.activity.hasSavedCards) {
            this.listener.activity.savedCardsLayout.setVisibility(View.VISIBLE);
            }

        // The wallet row only appears when the total wallet balance is positive.
        if (this.listener.activity.walletBalanceTotal > 0) {
            this.listener.activity.walletContainer.setVisibility(View.VISIBLE);
            }

        // The whole balance is spent, so the text shows nothing left.
        this.listener.activity.walletAmountText.setText("My Balance available amount : 0.00");

        // For example, total 150 and balance 100 leaves 50. Both walletBalanceDue and
        // payableAmount then get that 50.
        this.listener.activity.amountToPay -= this.listener.activity.walletBalance;
        // amountToPay is not formatted, so a double shows in Java's default form, for example
        // 50.0.
        this.listener.activity.totalAmountText.setText("QR " + (this.listener.activity.amountToPay));
        this.listener.activity.grandTotalText.setText("QR " + (this.listener.activity.amountToPay));
        this.listener.activity.walletBalanceDue = this.listener.activity.amountToPay;
        this.listener.activity.payableAmount = this.listener.activity.amountToPay;
        }
    }
