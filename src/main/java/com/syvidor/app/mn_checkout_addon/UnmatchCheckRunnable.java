package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

/**
 * Unchecks the button at index i, so i must still be a valid position in paymentRadioButtons when
 * this runs.
 */
class UnmatchCheckRunnable implements Runnable {

    final PaymentMethodCheckListener th;

    final int i;

    UnmatchCheckRunnable(
            PaymentMethodCheckListener th,
            int i

    )
    {
        this.th = th;
        this.i = i;
    }

    @Override
    public void run() {
        Log.i("checkckeck1", "d2: "+this.i+" notmatch ");
        th.th.paymentRadioButtons.get(this.i).setChecked(false);

    }
}
