/*
 * Handles the close icon of DeliverySlotDialog: it only dismisses the dialog, so no order is
 * placed and checkout stays as it was.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DeliverySlotDialog slotDialog;

    DismissClickListener(DeliverySlotDialog deliverySlotDialog, AlertDialog alertDialog) {
        this.slotDialog = deliverySlotDialog;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
