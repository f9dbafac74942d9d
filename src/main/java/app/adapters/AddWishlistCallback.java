/*
 * Applies the server's answer to a wishlist-add request made by WishlistClick. On success it marks
 * the row's map as in the wishlist and stores the returned item id. The next bind then shows a
 * filled icon, and the next tap takes WishlistClick's remove path.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class AddWishlistCallback implements ResponseCallback {
    final WishlistClick click;

    AddWishlistCallback(WishlistClick wishlistClick) {
        this.click = wishlistClick;
    }

    @Override
    public void onResponse(Object response) throws JSONException {
        String responseText = response.toString();
        if (this.click.adapter.localStore.isModuleEnabled()) {
            JSONObject jsonObject = new JSONObject(responseText);
            String status = jsonObject.getString("status");
            if (status.equals("true")) {
                Ced_NavigationActivity.pendingCartRefresh = true;
                Ced_NavigationActivity.pendingHomeRefresh = true;
                // wishlistState and wishlistItemId are single slots shared by all rows, so they
                // keep only the latest result.
                this.click.adapter.wishlistState[0] = true;
                this.click.adapter.wishlistItemId[0] = jsonObject.getString("wishlist-item-id");
                this.click.adapter.products.get(this.click.position).put("Inwishlist", "IN");
                this.click.adapter.products.get(this.click.position).put("wishlist_item_id", this.click.adapter.wishlistItemId[0]);
                this.click.adapter.notifyDataSetChanged();
            } else if (status.equals("false")) {
                this.click.adapter.wishlistState[0] = false;
                this.click.adapter.activity.runOnUiThread(new ShowAddWishlistError(this, jsonObject));
            }
        }
    }
}
