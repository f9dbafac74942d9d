/*
 * Resets a deselected payment method's layout to the light grey rounded background on the UI
 * thread, after logging the activity's current payment code.
 */
package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class SetGreyBackgroundRunnable implements Runnable {

    final PaymentMethodCheckListener listener;

    SetGreyBackgroundRunnable(
            PaymentMethodCheckListener listener
    ) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i("payementcode", "el secase: "+this.listener.activity.paymentCode );
        this.listener.pmLayout.setBackground(ContextCompat.getDrawable(this.listener.activity, R.drawable.white_background_greylight_round));

    }
}
