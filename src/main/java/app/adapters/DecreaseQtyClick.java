/*
 * Click handler for a row's minus button. It shows the row's loader and reads the count shown on
 * screen. If the count is above zero, it locks both quantity buttons and POSTs a reduce-quantity
 * request, whose reply ReduceQtyCallback applies. Otherwise it undoes the loader and shows a
 * dialog.
 */
package app.adapters;

import android.view.View;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.network.JsonResponseTask;

import org.json.JSONException;
import org.json.JSONObject;

class DecreaseQtyClick implements View.OnClickListener {
    final FeaturedProductAdapter adapter;
    final int position;
    final FeaturedProductAdapter.ItemViewHolder holder;

    DecreaseQtyClick(FeaturedProductAdapter adapter, int position, FeaturedProductAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        this.adapter.products.get(this.position).put("itemprogress", "true");
        this.adapter.notifyDataSetChanged();
        this.holder.progressLoader.setVisibility(View.VISIBLE);
        // The count comes from the text view, not the map, and lands in the adapter's shared
        // quantity field; text that is not a whole number makes parseInt throw.
        this.adapter.quantity = Integer.parseInt(this.holder.currentQtyText.getText().toString());
        if (this.adapter.quantity > 0) {
            // Both buttons stay disabled until ReduceQtyCallback re-enables them, so no second tap
            // reaches either button while the request is pending.
            this.holder.increaseQtyButton.setEnabled(false);
            this.holder.decreaseQtyButton.setEnabled(false);
            JSONObject params = new JSONObject();
            try {
                params.put("product_id", this.adapter.products.get(this.position).get("product_id"));
                // Guests send only product_id and, if one is stored, cart_id. Logged-in users also
                // send their store, customer id and stored password as hashkey.
                if (this.adapter.loginPreferences.isLoggedIn()) {
                    params.put("store_id", this.adapter.loginPreferences.getStoreId());
                    params.put("customer_id", this.adapter.loginPreferences.getCustomerId());
                    params.put("hashkey", this.adapter.loginPreferences.getPassword());
                }
                if (this.adapter.cartPreferences.getCartId() != null) {
                    params.put("cart_id", this.adapter.cartPreferences.getCartId());
                }
                new JsonResponseTask(new ReduceQtyCallback(this), this.adapter.activity, "POST", params.toString(), "Noloader").execute(new String[]{this.adapter.loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/reduceqty"});
            } catch (JSONException e) {
            }
        } else {
            // A count of zero or less sends nothing; the loader set at the start is undone first.
            this.adapter.products.get(this.position).put("itemprogress", "false");
            this.adapter.notifyDataSetChanged();
            this.holder.progressLoader.setVisibility(View.GONE);
            Ced_NavigationActivity.showMessageDialog(this.adapter.activity, "Minimum quantity required");
        }
    }
}
