/*
 * Handles the reply to adding a row's product to the wishlist. When "status" is "true", it fills
 * the heart icon, stores the returned wishlist item id in both the listener's holder and the row
 * map, marks the row "IN" and sets the pending cart and home refresh flags. When it is "false", it
 * posts WishlistAddErrorRunnable, and any other status does nothing. busy is never touched here.
 */
package com.syvidor.app.mn_cart_listing;

import android.content.Intent;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistAddCallback implements ResponseCallback {
    final WishlistClickListener clickListener;

    WishlistAddCallback(WishlistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(Object result) throws JSONException {
        String responseText = result.toString();
        // When the module is disabled, the listener's context shows the url_not_found toast and
        // opens Ced_NoModule with a cleared task.
        if (clickListener.adapter.localStore.isModuleEnabled()) {
            JSONObject response = new JSONObject(responseText);
            String status = response.getString("status");
            if (status.equals("true")) {
                Ced_NavigationActivity.pendingCartRefresh = true;
                Ced_NavigationActivity.pendingHomeRefresh = true;
                clickListener.wishlistIcon.setImageResource(R.drawable.ic_like_filled);
                clickListener.inWishlist[0] = true;
                // The reply's "wishlist-item-id" is also written to the row map as
                // "wishlist_item_id", which is what the next remove request reads.
                clickListener.wishlistItemId[0] = response.getString("wishlist-item-id");
                clickListener.adapter.items.get(clickListener.position).put("Inwishlist", "IN");
                clickListener.adapter.items.get(clickListener.position).put("wishlist_item_id", response.getString("wishlist-item-id"));
                // The rebind that follows gives the row a fresh listener whose holders start from
                // the updated map.
                clickListener.adapter.notifyDataSetChanged();
            } else if (status.equals("false")) {
                clickListener.inWishlist[0] = false;
                if (clickListener.adapter.activity == null) {
                    return;
                }
                clickListener.adapter.activity.runOnUiThread(new WishlistAddErrorRunnable(this, response));
            }
        } else {
            Toast.makeText(clickListener.context,
                    clickListener.context.getResources().getString(R.string.url_not_found),
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(clickListener.context, Ced_NoModule.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clickListener.context.startActivity(intent);
        }

    }
}
