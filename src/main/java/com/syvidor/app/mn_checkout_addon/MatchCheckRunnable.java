package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

/**
 * Re-checks the listener's own radio after the unchecking loop. The index is only logged.
 */
class MatchCheckRunnable implements Runnable {

    final PaymentMethodCheckListener th;

    final int i;

    MatchCheckRunnable(
            PaymentMethodCheckListener th,
            int i

    )
    {
        this.th = th;
        this.i = i;

    }

    @Override
    public void run() {
        Log.i("checkckeck1", "d1: "+this.i+" match ");
        th.paymentRadio.setChecked(true);

    }
}
