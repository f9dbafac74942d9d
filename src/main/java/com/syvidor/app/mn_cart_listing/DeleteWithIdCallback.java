/*
 * Handles the reply to deleting a sold-out row, reached through the adapter, item id and position
 * held by DeleteClickListener. On success it drops the id from soldOutItemIds, lowers the
 * out-of-stock flag once none remain, removes the row, publishes the new subtotal and item count,
 * and clears busy. A failure posts DeleteErrorMessageRunnable, and the unauthorised and
 * module-disabled branches also clear busy before leaving the screen.
 */
package com.syvidor.app.mn_cart_listing;

import android.content.Intent;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for deleting a sold-out row. It keeps soldOutItemIds and
 * CartMainFragment.outOfStock in step with the list.
 */
class DeleteWithIdCallback implements ResponseCallback {
    /**
     * Supplies the adapter, the row's item id holder and the bind-time position.
     */
    final DeleteClickListener clickListener;

    DeleteWithIdCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(Object result) throws JSONException{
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
            }
            else {
                if (response.getString("success").equals("true")) {
                    // Boxing with Integer.valueOf selects List.remove(Object), so the id is
                    // removed by value; a plain int would remove by index. For example, id 57
                    // removes the element 57, not the entry at index 57.
                    clickListener.adapter.soldOutItemIds.remove(Integer.valueOf(clickListener.itemId[0]));
                    // With two sold-out rows, the flag stays raised after the first deletion and
                    // is lowered after the second; only ids added by bound rows count.
                    if (clickListener.adapter.soldOutItemIds.size() == 0) {
                        CartMainFragment.outOfStock = false;
                    }

                    clickListener.adapter.subtotal = response.getDouble("subtotal");

                    clickListener.adapter.cartPreferences.setCartSubtotal(String.valueOf(clickListener.adapter.subtotal));
                    // The row is removed by the position captured at bind, with no try around it,
                    // unlike DeleteCallback.
                    clickListener.adapter.items.remove(clickListener.position);
                    Ced_NavigationActivity.pendingHomeRefresh =  true;
                    clickListener.adapter.subtotalListener.onSubtotalChanged(clickListener.adapter.subtotal);
                    clickListener.adapter.notifyDataSetChanged();
                    Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                    // The badge is updated directly here rather than posted to the UI thread.
                    Ced_NavigationActivity.updateCartBadge(true);
                    clickListener.adapter.notifyDataSetChanged();

                    clickListener.adapter.busy = false;
                } else {
                    clickListener.adapter.busy = false;
                    if (clickListener.adapter.activity == null) {
                        return;
                    }
                    clickListener.adapter.activity.runOnUiThread(new DeleteErrorMessageRunnable(this, response));
                }
            }
        } else {
            clickListener.adapter.busy = false;
            Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(clickListener.adapter.activity, Ced_NoModule.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickListener.adapter.activity.startActivity(intent);
        }
    }
}
