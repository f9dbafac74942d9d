/*
 * Sends the delete request once the user confirms, posting the card's hash and the customer id to
 * the delete URL asynchronously, with a handler for the reply.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.content.DialogInterface;

import app.network.JsonResponseTask;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final ConfirmDeleteDialog confirmDialog;


    ConfirmDeleteListener(ConfirmDeleteDialog confirmDeleteDialog) {
        confirmDialog = confirmDeleteDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        String customerId = confirmDialog.deleteListener.host.sessionManager.getCustomerId();
        try {
            // The activity reuses one request object, so these puts replace the previous card's
            // values; a failed put is only logged and the POST still goes out.
            confirmDialog.deleteListener.host.deleteRequest.put("public_hash", confirmDialog.deleteListener.public_hash);
            confirmDialog.deleteListener.host.deleteRequest.put("customer_id", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JsonResponseTask(new DeleteResponseHandler(this), confirmDialog.deleteListener.host, "POST", confirmDialog.deleteListener.host.deleteRequest.toString()).execute(new String[]{confirmDialog.deleteListener.host.deleteUrl});
    }
}
