/*
 * Restores the normal checkout when no wallet is applied. The payment sections are shown, the
 * total is rebuilt as shipping plus cart, and that total is copied to payableAmount.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class QrDefaultRunnable implements Runnable {
    final CheckedChangeListener listener;

    QrDefaultRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        // With freeShipping set, shipping is zeroed before the total is rebuilt, so it drops out
        // of amountToPay.
        if (this.listener.activity.freeShipping) {
            this.listener.activity.shippingAmount = 0.0;
            this.listener.activity.shippingAmountText.setText("0.00");

            }
        this.listener.activity.paymentMethodsLayout.setVisibility(View.VISIBLE);
        this.listener.activity.paymentMethodLabel.setVisibility(View.VISIBLE);

        if (this.listener.activity.hasSavedCards) {
            this.listener.activity.savedCardsLayout.setVisibility(View.VISIBLE);
            }

        if (this.listener.activity.walletBalanceTotal > 0) {
            this.listener.activity.walletContainer.setVisibility(View.VISIBLE);
            }
        // This replaces any earlier amountToPay, including one already lowered by a wallet
        // deduction.
        this.listener.activity.amountToPay = this.listener.activity.shippingAmount + this.listener.activity.cartTotal;
        this.listener.activity.totalAmountText.setText("QR " + (this.listener.activity.amountToPay));

        this.listener.activity.grandTotalText.setText("QR " + (this.listener.activity.amountToPay));


        this.listener.activity.payableAmount = this.listener.activity.amountToPay;

        }
    }
