/*
 * Runs when a payment option is checked. It sets the activity's continue button text to the
 * placeorder string and gives that option's row the green-bordered background, which
 * ResetBackgroundRunnable later undoes.
 */
package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class PlaceOrderLabelRunnable implements Runnable {
    final ShippingMethodCheckedListener listener;

    PlaceOrderLabelRunnable(ShippingMethodCheckedListener shippingMethodCheckedListener) {
        this.listener = shippingMethodCheckedListener;
    }

    @Override 
    public void run() {
        this.listener.activity.continueButton.setText(this.listener.activity.getResources().getString(R.string.placeorder));
        this.listener.layout.setBackground(ContextCompat.getDrawable(this.listener.activity, R.drawable.white_background_green_border_round));
    }
}
