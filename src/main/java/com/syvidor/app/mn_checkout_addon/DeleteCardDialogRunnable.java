/*
 * Shows the delete-card confirmation dialog for the RadioClickListener's card. Ok hands off to
 * DeleteCardConfirmListener, which posts the deletion request, and Cancel only closes the dialog.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.AlertDialog;

class DeleteCardDialogRunnable implements Runnable {
    final RadioClickListener radioClick;
    DeleteCardDialogRunnable(RadioClickListener radioClickListener) {
        radioClick=radioClickListener;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(radioClick.activity).setTitle("Delete My Card").setMessage("Are you sure you want to delete this card?").setPositiveButton("Ok", new DeleteCardConfirmListener(this)).setNegativeButton("Cancel", new CancelDialogClickListener(this)).show();
    }
}
