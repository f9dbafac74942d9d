package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

/**
 * Unchecks the button at index, so index must still be a valid position in paymentRadioButtons when
 * this runs.
 */
class UnmatchCheckRunnable implements Runnable {

    final PaymentMethodCheckListener listener;

    final int index;

    UnmatchCheckRunnable(
            PaymentMethodCheckListener listener,
            int index

    )
    {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void run() {
        Log.i("checkckeck1", "d2: "+this.index+" notmatch ");
        listener.activity.paymentRadioButtons.get(this.index).setChecked(false);

    }
}
