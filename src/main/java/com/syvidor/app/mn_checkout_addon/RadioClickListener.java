package com.syvidor.app.mn_checkout_addon;

import android.view.View;
import android.widget.RadioButton;

/**
 * Holds the activity, the saved card's publicHash, radio button and row view so a click can be
 * handled later by DeleteCardDialogRunnable.
 */
class RadioClickListener implements View.OnClickListener {
    final ShippingAndPaymentMethodListActivity activity;
    final String publicHash;
    final RadioButton button;
    final View cardLayout;

    RadioClickListener(ShippingAndPaymentMethodListActivity activity, String label, RadioButton button, View view) {
        this.activity = activity;
        this.publicHash = label;
        this.button = button;
        this.cardLayout = view;
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive on the UI thread, so runOnUiThread runs the runnable at once rather than
        // queuing it.
        this.activity.runOnUiThread(new DeleteCardDialogRunnable(RadioClickListener.this));

   }
}
