/*
 * Checks the radio held by the given payment listener; ShippingMethodCheckedListener runs it for
 * the button that fired.
 */
package com.syvidor.app.mn_checkout_addon;

class CheckItemRunnable implements Runnable {
    final ShippingMethodCheckedListener listener;

    CheckItemRunnable(ShippingMethodCheckedListener shippingMethodCheckedListener) {
        this.listener = shippingMethodCheckedListener;
    }

    @Override 
    public void run() {
        this.listener.radio.setChecked(true);
    }
}
