/*
 * Shows shippingAmount unformatted, so 10.0 appears as QR 10.0.
 */
package com.syvidor.app.mn_checkout_addon;

class ShowShippingRunnable implements Runnable {
    final UpdateTotalTask parent;

    ShowShippingRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        this.parent.listener.activity.shippingAmountText.setText("QR " + (this.parent.listener.activity.shippingAmount));
        }
    }
