/*
 * Runs when a payment option is unchecked. It returns that option's row to the grey rounded
 * background, undoing the green border set by PlaceOrderLabelRunnable.
 */
package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class ResetBackgroundRunnable implements Runnable {
    final ShippingMethodCheckedListener listener;

    ResetBackgroundRunnable(ShippingMethodCheckedListener shippingMethodCheckedListener) {
        this.listener = shippingMethodCheckedListener;
    }

    @Override 
    public void run() {
        this.listener.layout.setBackground(ContextCompat.getDrawable(this.listener.activity, R.drawable.white_background_greylight_round));
    }
}
