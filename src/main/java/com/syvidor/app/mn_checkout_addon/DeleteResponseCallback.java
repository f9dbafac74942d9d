/*
 * Handles the server reply to the delete-card POST: it parses the reply as JSON and shows its
 * message in a long toast, and on success also drops the card's radio button from the activity's
 * list and posts removal of the card view to the UI thread.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ResponseCallback;

class DeleteResponseCallback implements ResponseCallback {

    final ConfirmDeleteListener confirmListener;

    DeleteResponseCallback(
            ConfirmDeleteListener confirmListener
    ) {
        this.confirmListener = confirmListener;
    }


    @Override
    public void onResponse(Object response) throws JSONException {
        String data = response.toString();
        JSONObject jsonObject = new JSONObject(data);
        // getString throws JSONException when success or message is missing, and onResponse passes
        // it on, so no toast is shown then.
        String success = jsonObject.getString("success");
        String msg = jsonObject.getString("message");

        // success is a String, so only the exact text "true" counts as success; any other value,
        // such as "1" or "TRUE", takes the failure branch.
        if(success.equals(Boolean.TRUE) || success.equals("true")){
            Toast toast = Toast.makeText(confirmListener.dialogRunnable.clickListener.activity.getApplicationContext(),msg,Toast.LENGTH_LONG);
            toast.show();

            // Dropping the button from paymentRadioButtons keeps PaymentMethodCheckListener's
            // selection loop from visiting a deleted card.
            confirmListener.dialogRunnable.clickListener.activity.paymentRadioButtons.remove(confirmListener.dialogRunnable.clickListener.radioButton);

            confirmListener.dialogRunnable.clickListener.activity.runOnUiThread(new RemoveCardViewRunnable(this)); //for remove card view
        }else {
            Toast toast = Toast.makeText(confirmListener.dialogRunnable.clickListener.activity.getApplicationContext(),msg,Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
