/*
 * Writes the current total to the total and grand-total views for UpdateTotalTask. amountToPay
 * itself is left unchanged.
 */
package com.syvidor.app.mn_checkout_addon;

/**
 * Shows amountToPay to two decimals, e.g. 12.5 as QR 12.50, and copies it into payableAmount.
 */
class RefreshAmountRunnable implements Runnable {
    final UpdateTotalTask parent;

    RefreshAmountRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // String.format uses the default locale, so the decimal separator can differ between
        // devices.
        this.parent.listener.activity.totalAmountText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.grandTotalText.setText("QR " + String.format("%.2f", this.parent.listener.activity.amountToPay));
        this.parent.listener.activity.payableAmount = this.parent.listener.activity.amountToPay;
        }
    }
