/*
 * For UpdateTotalTask, shows that the total is fully covered: the payment method is "free", the
 * card sections are hidden and every total is set to zero.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class ZeroTotalsRunnable implements Runnable {
    final UpdateTotalTask parent;

    ZeroTotalsRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // This is read before amountToPay is zeroed, so the deduction shows the full amount to two
        // decimals.
        this.parent.listener.activity.balanceAmountText.setText("QR -" + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.paymentMethodCode = "free";
        this.parent.listener.activity.clearPaymentSelection();

        this.parent.listener.activity.paymentMethodsLayout.setVisibility(View.GONE);
        this.parent.listener.activity.paymentMethodLabel.setVisibility(View.GONE);
        this.parent.listener.activity.savedCardsLayout.setVisibility(View.GONE);
        // For example, a balance of 200 and a total of 150 shows 50.0, and this difference is not
        // formatted.
        this.parent.listener.activity.walletAmountText.setText("My Balance available amount : " + (this.parent.listener.activity.walletBalance - this.parent.listener.activity.amountToPay));


        this.parent.listener.activity.totalAmountText.setText("QR 0.0");
        this.parent.listener.activity.grandTotalText.setText("QR 0.0");
        this.parent.listener.activity.walletBalanceDue = 0.0;
        // Unlike QrFreeRunnable, this leaves walletBalance and the wallet container as they were.
        this.parent.listener.activity.amountToPay = 0.0;
        this.parent.listener.activity.payableAmount = 0.0;
        }
    }
