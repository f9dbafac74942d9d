/*
 * Unchecks the payment button at index in paymentButtons; ShippingMethodCheckedListener runs it
 * for every index before the chosen button is checked.
 */
package com.syvidor.app.mn_checkout_addon;

class UncheckItemRunnable implements Runnable {
    final int index;
    final ShippingMethodCheckedListener listener;

    UncheckItemRunnable(ShippingMethodCheckedListener shippingMethodCheckedListener, int index) {
        this.listener = shippingMethodCheckedListener;
        this.index = index;
    }

    @Override 
    public void run() {
        this.listener.activity.paymentButtons.get(this.index).setChecked(false);
    }
}
