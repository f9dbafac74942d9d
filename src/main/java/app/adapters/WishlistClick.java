/*
 * Click handler for a row's wishlist heart. For a logged-in user it sends a remove request when
 * the row's map says "IN", and an add request otherwise. RemoveWishlistCallback or
 * AddWishlistCallback handles the reply. Guests only get a toast asking them to log in.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import com.syvidor.app.R;
import app.network.JsonResponseTask;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistClick implements View.OnClickListener {
    final FeaturedProductAdapter adapter;
    final int position;
    final FeaturedProductAdapter.ItemViewHolder holder;

    WishlistClick(FeaturedProductAdapter adapter, int position, FeaturedProductAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.loginPreferences.isLoggedIn()) {
            // Unlike onBindViewHolder, this reads Inwishlist without checking for the key, so the
            // map must hold a value here; "OUT" or any value other than "IN" leads to an add.
            if (this.adapter.products.get(this.position).get("Inwishlist").equals("IN")) {
                JSONObject params = new JSONObject();
                try {
                    // Removal uses the wishlist_item_id that AddWishlistCallback stored in the
                    // map, not the product id.
                    params.put("item_id", this.adapter.products.get(this.position).get("wishlist_item_id"));
                    params.put("customer_id", this.adapter.loginPreferences.getCustomerId());
                    params.put("hashkey", this.adapter.loginPreferences.getPassword());
                } catch (Exception e) {
                }
                new JsonResponseTask(new RemoveWishlistCallback(this), this.adapter.activity, "POST", params.toString()).execute(new String[]{this.adapter.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/wishlist/remove/"});
                return;
            }
            JSONObject addParams = new JSONObject();
            try {
                // Adding sends the product id under "prodID", together with the user's id and the
                // stored password as hashkey.
                addParams.put("prodID", this.adapter.products.get(this.position).get("product_id"));
                addParams.put("customer_id", this.adapter.loginPreferences.getCustomerId());
                addParams.put("hashkey", this.adapter.loginPreferences.getPassword());
            } catch (JSONException e) {
            }
            new JsonResponseTask(new AddWishlistCallback(this), this.adapter.activity, "POST", addParams.toString()).execute(new String[]{this.adapter.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/wishlist/add/"});
            return;
        }
        Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.loginfirsttoaddwish), Toast.LENGTH_LONG).show();
    }
}
