/*
 * Handles the server reply to deleting an in-stock row started by DeleteClickListener, working
 * entirely through that listener's adapter fields. On success it removes the row at the listener's
 * captured position, stores the new subtotal and reports it to the subtotal listener, and posts a
 * badge refresh. On failure it posts DeleteFailureMessageRunnable with the reply. Each of the four
 * branches, including the unauthorised and module-disabled ones, sets busy back to false.
 */
package com.syvidor.app.mn_cart_listing;

import android.content.Intent;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteCallback implements ResponseCallback {


    /**
     * The source of the adapter and the row position this reply works on.
     */
    final DeleteClickListener clickListener;

    DeleteCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(Object result) throws JSONException {
        JSONObject response;
        // The reply is stored on the adapter as its most recent response before any parsing.
        clickListener.adapter.lastResponse = result.toString();
        if (clickListener.adapter.localStore.isModuleEnabled()) {
            response = new JSONObject(clickListener.adapter.lastResponse);
            if (response.has("header") && response.getString("header").equals("false")) {
                clickListener.adapter.busy = false;
                Intent intent = new Intent(clickListener.adapter.activity, Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                clickListener.adapter.activity.startActivity(intent);

            } else {
                if (response.getString("success").equals("true")) {
                    try {
                        // An out-of-range position is caught and clears busy, and the subtotal and
                        // badge updates below still run.
                        clickListener.adapter.items.remove(clickListener.position);

                    } catch (Exception exception) {
                        clickListener.adapter.busy = false;
                    }
                    clickListener.adapter.notifyDataSetChanged();
                    Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                    // cartItemsCount is assigned first, then the badge refresh is posted to the UI
                    // thread.
                    clickListener.adapter.activity.runOnUiThread(new DeleteRefreshRunnable(this));
                    clickListener.adapter.subtotal = response.getDouble("subtotal");
                    clickListener.adapter.cartPreferences.setCartSubtotal(String.valueOf(clickListener.adapter.subtotal));
                    Ced_NavigationActivity.pendingHomeRefresh =  true;
                    clickListener.adapter.subtotalListener.onSubtotalChanged(clickListener.adapter.subtotal);
                    clickListener.adapter.notifyDataSetChanged();
                    clickListener.adapter.busy = false;
                } else {
                    clickListener.adapter.busy = false;
                    // busy is already cleared at this point, so a null activity only skips the
                    // message dialog.
                    if (clickListener.adapter.activity == null) {
                        return;
                    }
                    clickListener.adapter.activity.runOnUiThread(new DeleteFailureMessageRunnable(this, response));
                }
            }
        } else {
            // When the module is disabled, busy is cleared before the url_not_found toast and the
            // switch to Ced_NoModule.
            clickListener.adapter.busy = false;
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(clickListener.adapter.activity, Ced_NoModule.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickListener.adapter.activity.startActivity(intent);
        }
    }
}
