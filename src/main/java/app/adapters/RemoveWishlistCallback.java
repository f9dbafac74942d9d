/*
 * Applies the reply to a wishlist-remove request made by WishlistClick. On "true" it marks the row
 * "OUT", so the next bind and the next tap treat it as not in the wishlist, and it empties the
 * icon at once.
 */
package app.adapters;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class RemoveWishlistCallback implements ResponseCallback {
    final WishlistClick click;

    RemoveWishlistCallback(WishlistClick wishlistClick) {
        this.click = wishlistClick;
    }

    @Override
    public void onResponse(Object response) throws JSONException {
        if (this.click.adapter.localStore.isModuleEnabled()) {
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.getString("status").equals("true")) {
                Ced_NavigationActivity.pendingCartRefresh = true;
                Ced_NavigationActivity.pendingHomeRefresh = true;
                this.click.holder.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
                this.click.adapter.wishlistState[0] = false;
                this.click.adapter.products.get(this.click.position).put("Inwishlist", "OUT");
                this.click.adapter.notifyDataSetChanged();
                return;
            }
            // Any status other than "true" reaches this line and shows the server's message, while
            // the add callback reacts only to "false".
            this.click.adapter.activity.runOnUiThread(new ShowRemoveWishlistError(this, jsonObject));
        }
    }
}
