/*
 * Shows the checkout when the wallet covers the whole total. The payment method becomes "free",
 * the card sections hide, and every total becomes zero. walletBalance is set to the amount taken
 * from the wallet.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class QrFreeRunnable implements Runnable {
    final CheckedChangeListener listener;

    QrFreeRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // amountToPay is read here, before it is zeroed at the end, so the deduction shows the
        // full total.
        this.listener.activity.balanceAmountText.setText("QR -" + String.valueOf(this.listener.activity.amountToPay));
        this.listener.activity.paymentMethodCode = "free";
        this.listener.activity.clearPaymentSelection();

        this.listener.activity.paymentMethodsLayout.setVisibility(View.GONE);
        this.listener.activity.paymentMethodLabel.setVisibility(View.GONE);
        this.listener.activity.savedCardsLayout.setVisibility(View.GONE);
        if (this.listener.activity.walletBalanceTotal > 0) {
            this.listener.activity.walletContainer.setVisibility(View.VISIBLE);
            }

        // For example, a balance of 200 and a total of 150 shows 50.0 remaining.
        this.listener.activity.walletAmountText.setText("My Balance available amount : " + (this.listener.activity.walletBalance - this.listener.activity.amountToPay));

        // From this point walletBalance holds the amount used, not the amount held.
        this.listener.activity.walletBalance = this.listener.activity.amountToPay;

        this.listener.activity.totalAmountText.setText("QR 0.0");
        this.listener.activity.grandTotalText.setText("QR 0.0");
        this.listener.activity.walletBalanceDue = 0.0;
        this.listener.activity.amountToPay = 0.0;
        this.listener.activity.payableAmount = 0.0;
        }
    }
