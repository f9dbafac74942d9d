/*
 * Handles the reply to a delete-card request, a JSON object with success and message. On success
 * it removes the card's button from paymentButtons and posts UI work that drops the card row and
 * shows the message. Otherwise it shows the message as an error toast. A missing key throws
 * JSONException to the caller.
 */
package com.syvidor.app.mn_checkout_addon;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteCardResponseCallback implements ResponseCallback {
    final DeleteCardConfirmListener confirm;
    DeleteCardResponseCallback(DeleteCardConfirmListener deleteCardConfirmListener) {
        confirm=deleteCardConfirmListener;
    }

    @Override
    public void onResponse(Object result) throws JSONException {
        String outputString = result.toString();
        JSONObject jsonObject = null;
        jsonObject = new JSONObject(outputString);
        String success = jsonObject.getString("success");
        String message = jsonObject.getString("message");

        if(success.equals(Boolean.TRUE) || success.equals("true")){
            // The list is updated at once, before the row removal runs, so later selection loops
            // no longer reach this button.
            confirm.dialog.radioClick.activity.paymentButtons.remove(confirm.dialog.radioClick.button);
            confirm.dialog.radioClick.activity.runOnUiThread(new RemoveCardRowRunnable(this));
            confirm.dialog.radioClick.activity.runOnUiThread(new ShowToastRunnable(this,message));
        }else{
            confirm.dialog.radioClick.activity.runOnUiThread(new ShowErrorToastRunnable(this,message));
        }

    }
}
