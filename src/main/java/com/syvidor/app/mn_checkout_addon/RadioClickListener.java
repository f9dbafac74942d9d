package com.syvidor.app.mn_checkout_addon;

import android.view.View;
import android.widget.RadioButton;

/**
 * Holds the activity, label, radio button and row view so a click can be handled later by
 * RadioClickRunnable.
 */
class RadioClickListener implements View.OnClickListener {
    final ShippingAndPaymentMethodListActivity activity;
    final String label;
    final RadioButton button;
    final View view;

    RadioClickListener(ShippingAndPaymentMethodListActivity activity, String label, RadioButton button, View view) {
        this.activity = activity;
        this.label = label;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive on the UI thread, so runOnUiThread runs the runnable at once rather than
        // queuing it.
        this.activity.runOnUiThread(new RadioClickRunnable(RadioClickListener.this));

   }
}
