/*
 * Posted to the UI thread for the list position that matches the tapped button; index is only
 * logged, and it re-checks the listener's own radio button.
 */
package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

class MatchCheckRunnable implements Runnable {

    final PaymentMethodCheckListener listener;

    final int index;

    MatchCheckRunnable(
            PaymentMethodCheckListener listener,
            int index

    )
    {
        this.listener = listener;
        this.index = index;

    }

    @Override
    public void run() {
        Log.i("checkckeck1", "d1: "+this.index+" match ");
        listener.paymentRadio.setChecked(true);

    }
}
