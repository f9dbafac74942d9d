/*
 * Handles the confirm view of DeliverySlotDialog: it dismisses the dialog, then calls placeOrder
 * with the confirmed flag and amount captured when that dialog was built.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissAndConfirmClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DeliverySlotDialog slotDialog;

    DismissAndConfirmClickListener(DeliverySlotDialog deliverySlotDialog, AlertDialog alertDialog) {
        this.slotDialog = deliverySlotDialog;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
        this.slotDialog.activity.placeOrder(this.slotDialog.confirmed, this.slotDialog.amount);
    }
}
