/*
 * Toggles one product row in the wishlist when its heart is tapped. It chooses remove or add from
 * the row's Inwishlist value and sends the request through JsonResponseTask to the matching
 * endpoint. WishlistRemoveCallback or WishlistAddCallback then update the row. A guest gets a
 * toast and no request is sent.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import app.adapters.ProductAdapter.ProductViewHolder;
import app.network.JsonResponseTask;

import com.syvidor.app.R;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistClickListener implements View.OnClickListener {
		final ProductAdapter adapter;
		final int position;
		final ProductViewHolder holder;

		WishlistClickListener(ProductAdapter adapter, final int position, final ProductViewHolder holder) {

			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (adapter.session.isLoggedIn()) {

				// Inwishlist must be present on the row here; "IN" means remove, and anything else
				// means add.
				if (adapter.products.get(this.position).get("Inwishlist").equals("IN")) {
					JSONObject obj = new JSONObject();

					try {
						// Removal sends the row's wishlist_item_id, which WishlistAddCallback sets
						// after a successful add.
						obj.put("item_id", adapter.products.get(this.position).get("wishlist_item_id"));
						obj.put("customer_id", adapter.session.getCustomerId());
						obj.put("hashkey", adapter.session.getPassword());
					} catch (Exception e) {
					}


					JsonResponseTask task = new JsonResponseTask(new WishlistRemoveCallback(this),  adapter.activity, "POST", obj.toString());
					task.execute(adapter.session.getBaseUrl() + "rest/V1/mobiconnect/wishlist/remove/");
				} else {
					JsonResponseTask task;
					JSONObject parameters = new JSONObject();

					try {
						// The add request names the product prodID rather than product_id.
						parameters.put("prodID", adapter.products.get(this.position).get("product_id"));
						parameters.put("customer_id", adapter.session.getCustomerId());
						parameters.put("hashkey", adapter.session.getPassword());

					} catch (JSONException e) {

					}
					task = new JsonResponseTask(new WishlistAddCallback(this), adapter.activity, "POST", parameters.toString());
					task.execute(adapter.session.getBaseUrl() + "rest/V1/mobiconnect/wishlist/add/");

				}

			} else {
				Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.loginfirsttoaddwish), Toast.LENGTH_LONG).show();
			}
		}
	}
