/*
 * Shows the server's message from a failed sold-out-row deletion in a dialog on the adapter's
 * activity; DeleteWithIdCallback posts it to the UI thread, and a reply without "message" passes
 * null.
 */
package com.syvidor.app.mn_cart_listing;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteErrorMessageRunnable implements Runnable {
    final DeleteWithIdCallback callback;
    final JSONObject response;

    DeleteErrorMessageRunnable(DeleteWithIdCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        String errorMessage = null;
        try {
            errorMessage = this.response.getString("message");
        } catch (JSONException ignored) {
        }
        Ced_NavigationActivity.showMessageDialog(this.callback.clickListener.adapter.activity, errorMessage);
    }
}
