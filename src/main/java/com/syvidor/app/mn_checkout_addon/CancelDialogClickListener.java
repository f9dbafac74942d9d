/*
 * Negative-button handler for the delete-card dialog: it only cancels the dialog, and the stored
 * runnable is never read.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final DeleteCardDialogRunnable dialogRunnable;
    CancelDialogClickListener(DeleteCardDialogRunnable deleteCardDialogRunnable) {
        dialogRunnable=deleteCardDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterfaceCancel, int i) {
        dialogInterfaceCancel.cancel();
    }
}
