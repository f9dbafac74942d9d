/*
 * Handles the dialog's No button by cancelling the dialog; no request is sent and the row stays
 * visible.
 */
package app.address;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener{
    final DeleteConfirmRunnable deleteRunnable;

    CancelDeleteListener(DeleteConfirmRunnable deleteRunnable) {
        this.deleteRunnable = deleteRunnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
