/*
 * Handles the server's reply to an add-to-cart request for one row of ProductAdapter. OkHttp calls
 * it off the main thread, so each UI change is posted to the adapter's activity as a Runnable. The
 * row's itemprogress flag is cleared first. Then a success stores the cart id and item count and
 * bumps the quantity, while a refusal shows the server's message. The cart buttons are re-enabled
 * last, and that step also runs after a JSON error.
 */
package app.adapters;

import android.content.Intent;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class ProductAddCartCallback implements Callback {
		final ProductAdapter adapter;
		final int position;
		final ProductAdapter.ProductViewHolder holder;

		ProductAddCartCallback(ProductAdapter adapter,final int position,final ProductAdapter.ProductViewHolder holder) {

			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// Cancels the call, then clears itemprogress and re-enables the buttons as a reply does.
			call.cancel();
			adapter.activity.runOnUiThread(new ProductClearItemProgress(this));
			adapter.activity.runOnUiThread(new EnableCartButtons(this));

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			adapter.activity.runOnUiThread(new ProductClearItemProgress(this));
			try {
				String data = response.body().string();
				if (adapter.localStore.isConfigured()) {
					JSONArray array = new JSONArray(data);
					// The reply is an array: the first element holds a "cart_id" object, which
					// carries "success", "cart_id" and "items_count".
					JSONObject cartObj = array.getJSONObject(0).getJSONObject(
							"cart_id");

					// The flag is compared as text, so only the string "true" counts as success.
					if (cartObj.getString("success").equals("true")) {
						Ced_NavigationActivity.pendingHomeRefresh = true;
						String activecartID = cartObj.getString("cart_id");

						// A JSON null reads back as the text "null", and in that case the stored
						// cart id is kept.
						if(activecartID != null && !activecartID.equals("null") && !activecartID.equals(null)) {
							adapter.cartManager.setCartId(activecartID);
						}
						Ced_NavigationActivity.cartItemsCount = cartObj.getString("items_count");
						adapter.activity.runOnUiThread(new IncrementCartQuantity(this));



					} else {
						adapter.activity.runOnUiThread(new ProductShowCartMessage(this, cartObj));
					}
				} else {
					adapter.activity.runOnUiThread(() -> Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.url_not_found),
							Toast.LENGTH_LONG).show());
					// With no configured store, the new task replaces every screen with
					// Ced_NoModule.
					Intent mag = new Intent(adapter.activity,
							Ced_NoModule.class);
					mag.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adapter.activity.startActivity(mag);
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
			adapter.activity.runOnUiThread(new EnableCartButtons(this));
		}
	}
