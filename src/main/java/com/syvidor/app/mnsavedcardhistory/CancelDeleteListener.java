/*
 * Handles the Cancel button of the delete-confirmation dialog by cancelling the dialog, so no
 * delete request is sent.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteDialog confirmDialog;

    CancelDeleteListener(ConfirmDeleteDialog confirmDeleteDialog) {
        confirmDialog = confirmDeleteDialog;
    }

    public void onClick(DialogInterface di, int which) {
        di.cancel();
    }
}
