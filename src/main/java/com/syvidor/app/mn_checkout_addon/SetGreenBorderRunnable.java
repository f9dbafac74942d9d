/*
 * Marks the selected payment method on the UI thread by giving its layout the white background
 * with a green rounded border.
 */
package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class SetGreenBorderRunnable implements Runnable {

    final PaymentMethodCheckListener listener;

    SetGreenBorderRunnable(
            PaymentMethodCheckListener listener
    ) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.pmLayout.setBackground(ContextCompat.getDrawable(listener.activity, R.drawable.white_background_green_border_round));

    }
}
