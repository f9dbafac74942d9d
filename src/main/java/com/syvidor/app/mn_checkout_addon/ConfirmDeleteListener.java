package com.syvidor.app.mn_checkout_addon;

import android.content.DialogInterface;

import app.network.JsonResponseTask;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteConfirmDialogRunnable th;

    ConfirmDeleteListener(
            DeleteConfirmDialogRunnable th
    ) {
        this.th = th;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String customerId = th.th.th.sessionManager.getCustomerId();

        // Keys are written onto the shared addressRequest, so any other keys it already holds are
        // sent too.
        try {
            th.th.th.addressRequest.put("public_hash", th.th.publicHash);
            th.th.th.addressRequest.put("customer_id", customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request is sent even if a put failed. DeleteResponseCallback handles the reply.
        new JsonResponseTask(new DeleteResponseCallback(this),th.th.th, "POST", th.th.th.addressRequest.toString()).execute(th.th.th.deleteCardUrl);
    }
}
