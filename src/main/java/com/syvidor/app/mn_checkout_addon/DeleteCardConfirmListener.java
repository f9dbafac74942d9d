package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

import app.network.JsonResponseTask;

class DeleteCardConfirmListener implements DialogInterface.OnClickListener {
    final DeleteCardDialogRunnable dialog;
    DeleteCardConfirmListener(DeleteCardDialogRunnable deleteCardDialogRunnable) {
        dialog=deleteCardDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterfaceConfirm, int i) {
        String customerId = dialog.radioClick.activity.loginPreferences.getCustomerId();
        try {
            // Writes into the activity's shared addressRequest, so these keys remain there for
            // later requests that use it.
            dialog.radioClick.activity.addressRequest.put("public_hash", dialog.radioClick.publicHash);
            dialog.radioClick.activity.addressRequest.put("customer_id", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole addressRequest object is posted, including any keys set earlier.
        new JsonResponseTask(new DeleteCardResponseCallback(this),dialog.radioClick.activity, "POST", dialog.radioClick.activity.addressRequest.toString()).execute(dialog.radioClick.activity.deleteCardUrl);
    }
}
