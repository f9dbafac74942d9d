/*
 * Builds and shows the "Delete My Card" confirmation on the UI thread; its Ok and Cancel handlers
 * receive this object and reach the activity, hash and row through its delete listener.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.app.AlertDialog;

class ConfirmDeleteDialog implements Runnable {
    final CardDeleteListener deleteListener;

    ConfirmDeleteDialog(CardDeleteListener cardDeleteListener) {
        deleteListener = cardDeleteListener;
    }

    public void run() {
        new AlertDialog.Builder(deleteListener.host).setTitle("Delete My Card").setMessage("Are you sure you want to delete this card?").setPositiveButton(
                "Ok", new ConfirmDeleteListener(this)).
                setNegativeButton("Cancel", new CancelDeleteListener(this)).show();
    }
}
