/*
 * Starts a one-unit decrease for one product row when its minus button is tapped, keeping the
 * adapter, position and holder for DecreaseCallback to use. It shows the row spinner and posts a
 * flat JSON body to the reduce-quantity endpoint through JsonResponseTask. Both stepper buttons
 * stay disabled until the callback runs.
 */
package app.adapters;

import android.view.View;

import app.network.JsonResponseTask;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class DecreaseClickListener implements View.OnClickListener {
		final ProductAdapter adapter;
		final int position;
		final ProductAdapter.ProductViewHolder holder;

		DecreaseClickListener(ProductAdapter adapter, final int position, final ProductAdapter.ProductViewHolder holder) {

			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			adapter.products.get(this.position).put("itemprogress", "true");
			adapter.notifyDataSetChanged();

			this.holder.itemProgress.setVisibility(View.VISIBLE);

			// Reads the quantity shown on screen, which onBindViewHolder set from the row's
			// "quantity". It must be integer text or parseInt throws.
			int cartquantity = Integer.parseInt(this.holder.quantityText
					.getText().toString());
			if (cartquantity > 0) {
				// Disabling both buttons stops a second tap from sending another request before
				// this one is answered.
				this.holder.increaseButton.setEnabled(false);
				this.holder.decreaseButton.setEnabled(false);
				JSONObject data = new JSONObject();

				// Unlike the add request, this body is not wrapped in a parameters object.
				// Customer fields are sent only for a logged-in session, and cart_id only when one
				// is stored.
				try {
					data.put("product_id", adapter.products.get(this.position)
							.get("product_id"));
					if(adapter.session.isLoggedIn()){
					data.put(
								"store_id",
								adapter.session.getStoreId());
						data.put(
								"customer_id",
								adapter.session.getCustomerId());
					data.put("hashkey", adapter.session.getPassword());
				}

					if (adapter.cartManager.getCartId() != null) {
						data.put("cart_id",adapter.cartManager.getCartId());
				}
					JsonResponseTask task = new JsonResponseTask(new DecreaseCallback(this), adapter.activity, "POST", data.toString(), "Noloader");
					task.execute(adapter.session.getBaseUrl() + "rest/V1/mobiconnect/checkout/reduceqty");
				} catch (JSONException e) {

				}
			} else {
				// At zero, no request is sent.
				Ced_NavigationActivity.showMessageDialog(adapter.activity, "Minimum quantity required");
			}
		}
	}
