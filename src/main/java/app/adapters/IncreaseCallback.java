/*
 * Receives the OkHttp reply to the first add sent by ProductAdapter.addToCart on an OkHttp worker
 * thread, so every view change is posted to the UI thread as a small Runnable. The ADD animation
 * is cleared first. If the store is configured, a reply with success "true" switches the row to
 * the stepper, saves the cart id and item count, and raises the row quantity; other replies show
 * the server message. The buttons are re-enabled after the JSON handling.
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

/**
 * Handles the first add from the ADD button. Its reply has the same shape as for ProductAddCartCallback:
 * a JSON array whose first element holds a "cart_id" object.
 */
class IncreaseCallback implements Callback {
		final ProductAdapter adapter;
		final int position;
		final ProductAdapter.ProductViewHolder holder;

		IncreaseCallback(ProductAdapter adapter, final int position, final ProductAdapter.ProductViewHolder holder) {
			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// Cancels the call, then clears addprogress and re-enables the buttons as a reply does.
			call.cancel();
			adapter.activity.runOnUiThread(new ProductClearAddProgress(this));
			adapter.activity.runOnUiThread(new ProductEnableAddButtons(this));
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			// Posted before parsing so the animation clears even when the body is not valid JSON.
			adapter.activity.runOnUiThread(new ProductClearAddProgress(this));
			try {
				String data = response.body().string();
				if (adapter.localStore.isConfigured()) {
					JSONArray array = new JSONArray(data);
					JSONObject cartObj = array.getJSONObject(0).getJSONObject(
							"cart_id");

					if (cartObj.getString("success").equals("true")) {
						// Posted runnables run in order, so the stepper is visible before
						// IncrementAfterAdd raises the quantity.
						adapter.activity.runOnUiThread(new ShowQuantitySection(this));

						Ced_NavigationActivity.pendingHomeRefresh = true;
						String activecartID = cartObj.getString("cart_id");

						// A cart id given as the literal text "null" is not stored, so any id
						// already saved is kept.
						if(activecartID != null && !activecartID.equals("null") && !activecartID.equals(null)) {
							adapter.cartManager.setCartId(activecartID);
						}
						// Set before IncrementAfterAdd is posted, so the count is already in place
						// when that runnable calls updateCartBadge.
						Ced_NavigationActivity.cartItemsCount = cartObj.getString("items_count");
						adapter.activity.runOnUiThread(new IncrementAfterAdd(this));



					} else {
						adapter.activity.runOnUiThread(new ShowAddMessage(this, cartObj));
					}
				} else {
					adapter.activity.runOnUiThread(() -> Toast.makeText(adapter.activity, adapter.activity.getResources().getString(R.string.url_not_found),
							Toast.LENGTH_LONG).show());
					// This Intent is started from the worker thread. CLEAR_TASK with NEW_TASK
					// leaves Ced_NoModule as the only screen in the task.
					Intent mag = new Intent(adapter.activity,
							Ced_NoModule.class);
					mag.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					adapter.activity.startActivity(mag);
				}
			} catch (JSONException e) {
				// A parse failure is only logged. The row keeps its old quantity, and the step
				// below still re-enables the buttons.
				e.printStackTrace();

			}
			adapter.activity.runOnUiThread(new ProductEnableAddButtons(this));

		}
	}
