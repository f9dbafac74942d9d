package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

/**
 * Closes the dialog without sending a request or changing the card list.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {

    final DeleteConfirmDialogRunnable th;

    CancelDeleteListener(
            DeleteConfirmDialogRunnable th
    ) {
        this.th = th;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
