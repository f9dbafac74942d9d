/*
 * Handles a tap on a saved card's delete control by posting the confirmation dialog to the UI
 * thread; it holds the card's public hash, radio button and view so each later step of the delete
 * flow can reach them through this object.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;
import android.widget.RadioButton;

class DeleteCardClickListener implements View.OnClickListener {

    final String publicHash;
    final EwalletShippingAndPaymentMethodListActivity activity;
    final RadioButton radioButton;
    final View cardView;


    DeleteCardClickListener(
            EwalletShippingAndPaymentMethodListActivity activity,
            String publicHash,
            RadioButton radioButton,
            View cardView
    ) {
        this.activity = activity;
        this.publicHash = publicHash;
        this.radioButton = radioButton;
        this.cardView = cardView;
    }


    @Override
    public void onClick(View view) {
        activity.runOnUiThread(new DeleteConfirmDialogRunnable(this));
    }
}
