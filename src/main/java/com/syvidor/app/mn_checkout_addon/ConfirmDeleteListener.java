/*
 * Handles the Ok button of the delete-card confirmation dialog: it puts the card's public hash and
 * the session's customer id into the activity's shared addressRequest, then POSTs that object's
 * text to deleteCardUrl through a JsonResponseTask whose reply goes to DeleteResponseCallback.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

import app.network.JsonResponseTask;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteConfirmDialogRunnable dialogRunnable;

    ConfirmDeleteListener(
            DeleteConfirmDialogRunnable dialogRunnable
    ) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String customerId = dialogRunnable.clickListener.activity.sessionManager.getCustomerId();

        // If either put throws, the exception is only printed and the POST below is still sent
        // with whatever fields were set.
        try {
            dialogRunnable.clickListener.activity.addressRequest.put("public_hash", dialogRunnable.clickListener.publicHash);
            dialogRunnable.clickListener.activity.addressRequest.put("customer_id", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This listener is handed to the callback so the reply handler can walk back through the
        // dialog runnable to the card's view and radio button.
        new JsonResponseTask(new DeleteResponseCallback(this),dialogRunnable.clickListener.activity, "POST", dialogRunnable.clickListener.activity.addressRequest.toString()).execute(dialogRunnable.clickListener.activity.deleteCardUrl);
    }
}
