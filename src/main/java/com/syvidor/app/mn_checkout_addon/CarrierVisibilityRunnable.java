/*
 * Shows the activity's time-slot layout for every carrier code in the listener's info except EX01,
 * which hides it.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class CarrierVisibilityRunnable implements Runnable {
    final CarrierCheckedListener listener;

    CarrierVisibilityRunnable(CarrierCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        
        this.listener.activity.timeSlotLayout.setVisibility(
            this.listener.info.get("carrier_code").equals("EX01") 
            ? View.GONE
            : View.VISIBLE
        );
    }
}
