/*
 * Toggles a row's product on the wishlist. While busy is clear and the user is logged in, it reads
 * the row's Inwishlist value from the adapter's items and posts either a remove request with the
 * stored wishlist item id or an add request with the product id; guests get a login-first toast
 * instead. The reply handlers update the icon, the holders and the row map through this listener's
 * fields.
 */
package com.syvidor.app.mn_cart_listing;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvidor.app.R;

import java.util.HashMap;

import app.network.JsonResponseTask;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistClickListener implements View.OnClickListener {
    final CartListAdapter adapter;
    final int position;
    /**
     * The row map passed at bind time; its wishlist_item_id and product_id feed the request
     * bodies.
     */
    final HashMap item;
    final ImageView wishlistIcon;
    /**
     * Holder shared with bindView; the reply handlers set it, but the toggle reads the row's
     * Inwishlist value instead.
     */
    final boolean[] inWishlist;
    final Context context;
    final String[] wishlistItemId;

    WishlistClickListener(CartListAdapter adapter, int position, HashMap item, ImageView wishlistIcon, boolean[] inWishlist, Context context, String[] wishlistItemId) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.wishlistIcon = wishlistIcon;
        this.inWishlist = inWishlist;
        this.context = context;
        this.wishlistItemId = wishlistItemId;
    }

    @Override
    public void onClick(View v) {
        // Checks busy but never sets it, so a pending wishlist request does not block other
        // buttons.
        if (!(adapter.busy)) {
            if (adapter.loginPreferences.isLoggedIn()) {
                // The adapter's row must carry an Inwishlist value here; "IN" selects removal, and
                // anything else selects an add.
                if (adapter.items.get(position).get("Inwishlist").equals("IN")) {
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("item_id", item.get("wishlist_item_id"));
                        parameters.put("customer_id", adapter.loginPreferences.getCustomerId());
                        parameters.put("hashkey", adapter.loginPreferences.getPassword());
                    } catch (Exception ignored) {

                    }
                    // The context must be an Activity for this cast; both request URLs are built
                    // at click time from the current base URL.
                    new JsonResponseTask(new WishlistRemoveCallback(this), (Activity) context, "POST", parameters.toString())
                            .execute(adapter.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/wishlist/remove/");
                } else {
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("prodID", item.get("product_id"));
                        parameters.put("customer_id", adapter.loginPreferences.getCustomerId());
                        parameters.put("hashkey", adapter.loginPreferences.getPassword());
                    } catch (JSONException ignored) {

                    }
                    new JsonResponseTask(new WishlistAddCallback(this), (Activity) context, "POST", parameters.toString())
                            .execute(adapter.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/wishlist/add/");
                }
            } else {
                Toast.makeText(context,
                        context.getResources().getString(R.string.loginfirsttoaddwish),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
