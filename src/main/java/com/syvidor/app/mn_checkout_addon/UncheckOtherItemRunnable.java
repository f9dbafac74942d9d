/*
 * Unchecks the payment button at index; ShippingMethodCheckedListener runs it for every button
 * except the one that fired, after UncheckItemRunnable.
 */
package com.syvidor.app.mn_checkout_addon;

class UncheckOtherItemRunnable implements Runnable {
    final int index;
    final ShippingMethodCheckedListener listener;

    UncheckOtherItemRunnable(ShippingMethodCheckedListener shippingMethodCheckedListener, int index) {
        this.listener = shippingMethodCheckedListener;
        this.index = index;
    }

    @Override 
    public void run() {
        this.listener.activity.paymentButtons.get(this.index).setChecked(false);
    }
}
