/*
 * Refreshes the shipping, total and grand-total views to two decimals for UpdateTotalTask and
 * keeps payableAmount in step with them.
 */
package com.syvidor.app.mn_checkout_addon;

/**
 * Only displays and copies amountToPay, so amountToPay must already include the current shipping.
 */
class RefreshShippingRunnable implements Runnable {
    final UpdateTotalTask parent;

    RefreshShippingRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // For example, a shippingAmount of 10 shows as QR 10.00.
        this.parent.listener.activity.shippingAmountText.setText("QR " + String.format("%.2f", this.parent.listener.activity.shippingAmount));
        this.parent.listener.activity.totalAmountText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.grandTotalText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        // payableAmount follows the shown total, not a recomputed one.
        this.parent.listener.activity.payableAmount = this.parent.listener.activity.amountToPay;
        }
    }
