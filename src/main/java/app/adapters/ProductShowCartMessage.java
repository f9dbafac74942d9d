/*
 * Shows the message from a refused add-to-cart reply in Ced_NavigationActivity's dialog, and runs
 * on the UI thread.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ProductShowCartMessage implements Runnable{
			final ProductAddCartCallback callback;
			final JSONObject cartObj;

			ProductShowCartMessage(ProductAddCartCallback callback, JSONObject cartObj) {

				this.callback = callback;
				this.cartObj = cartObj;
			}

			@Override
			public void run() {
				String message = null;
				try {
					message = this.cartObj.getString("message");
				} catch (JSONException e) {
					// A reply without "message" still opens the dialog, with null as its text.
					message = null;
				}
				Ced_NavigationActivity.showMessageDialog(this.callback.adapter.activity, message);
			}
		}
