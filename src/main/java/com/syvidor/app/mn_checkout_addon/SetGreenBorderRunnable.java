package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

/**
 * Shows the listener's row as selected with the green-bordered background. It touches a view, so
 * it must run on the UI thread.
 */
class SetGreenBorderRunnable implements Runnable {

    final PaymentMethodCheckListener th;

    SetGreenBorderRunnable(
            PaymentMethodCheckListener th
    ) {
        this.th = th;
    }

    @Override
    public void run() {
        th.pmLayout.setBackground(ContextCompat.getDrawable(th.th, R.drawable.white_background_green_border_round));

    }
}
