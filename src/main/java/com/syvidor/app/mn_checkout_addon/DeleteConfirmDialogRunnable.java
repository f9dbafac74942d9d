/*
 * Builds and shows the delete-card confirmation dialog on the UI thread; Ok leads to
 * ConfirmDeleteListener and Cancel to CancelDeleteListener, each given this runnable as its path
 * back to the activity and card data.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.AlertDialog;

class DeleteConfirmDialogRunnable implements Runnable {

    final DeleteCardClickListener clickListener;

    DeleteConfirmDialogRunnable(
            DeleteCardClickListener clickListener
    ) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(clickListener.activity)
                .setTitle("Delete My Card")
                .setMessage("Are you sure you want to delete this card?")
                .setPositiveButton("Ok", new ConfirmDeleteListener(this))
                .setNegativeButton("Cancel", new CancelDeleteListener(this))
                .show();    }
}
