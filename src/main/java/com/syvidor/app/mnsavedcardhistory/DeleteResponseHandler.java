/*
 * Handles the server reply to a delete: it parses the body as JSON, reads the "success" and
 * "message" strings and shows the message as a toast. On success it also detaches the card row
 * from its parent layout, so the list updates without fetching the cards again.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.view.ViewGroup;
import android.widget.Toast;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteResponseHandler implements ResponseCallback {
    final ConfirmDeleteListener confirmListener;

    DeleteResponseHandler(ConfirmDeleteListener confirmDeleteListener) {
        confirmListener = confirmDeleteListener;
    }

    public void onResponse(Object response) throws JSONException {
        String responseStr = response.toString();
        // A body that isn't a JSON object, or one that lacks either key, throws JSONException
        // before any toast is shown.
        JSONObject json = new JSONObject(responseStr);
        String success = json.getString("success");
        String responseText = json.getString("message");
        // Only the literal string "true" removes the row; the server message is shown in both
        // cases, as a long toast.
        if (success.equals(Boolean.TRUE) || success.equals("true")) {
            Toast.makeText(confirmListener.confirmDialog.deleteListener.host.getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
            ((ViewGroup) confirmListener.confirmDialog.deleteListener.view.getParent()).removeView(confirmListener.confirmDialog.deleteListener.view);
            return;
        }
        Toast.makeText(confirmListener.confirmDialog.deleteListener.host.getApplicationContext(), responseText, Toast.LENGTH_LONG).show();
    }
}
