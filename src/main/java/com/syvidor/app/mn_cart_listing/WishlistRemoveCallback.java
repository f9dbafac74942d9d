/*
 * Handles the reply to removing a row's product from the wishlist. When "status" is "true", it
 * empties the heart icon, clears the holder, marks the row "OUT" and sets the pending cart and
 * home refresh flags. When it is "false", it posts WishlistRemoveErrorRunnable, and a disabled
 * module leads through a toast to Ced_NoModule.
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

class WishlistRemoveCallback implements ResponseCallback {
    final WishlistClickListener clickListener;

    WishlistRemoveCallback(WishlistClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResponse(Object result) throws JSONException {
        if (clickListener.adapter.localStore.isModuleEnabled()) {
            JSONObject response = new JSONObject(result.toString());
            String status = response.getString("status");
            if (status.equals("true")) {
                Ced_NavigationActivity.pendingCartRefresh = true;
                Ced_NavigationActivity.pendingHomeRefresh = true;
                clickListener.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
                clickListener.inWishlist[0] = false;
                // Marking the row "OUT" makes the next click send an add; the stored
                // wishlist_item_id stays in the map.
                clickListener.adapter.items.get(clickListener.position).put("Inwishlist", "OUT");
                clickListener.adapter.notifyDataSetChanged();
            } else if (status.equals("false")) {
                // A null activity skips the error dialog; nothing else is changed on failure.
                if (clickListener.adapter.activity == null) {
                    return;
                }
                clickListener.adapter.activity.runOnUiThread(new WishlistRemoveErrorRunnable(this, response));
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
