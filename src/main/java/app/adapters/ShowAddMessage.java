/*
 * Shows the server's message from a failed first add in a dialog on the UI thread, using
 * IncreaseCallback only to reach the activity. If the reply has no message text, null is passed to
 * Ced_NavigationActivity.showMessageDialog.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAddMessage implements Runnable{
				final IncreaseCallback callback;
				private final JSONObject cartObj;

				ShowAddMessage(IncreaseCallback callback, JSONObject cartObj) {
					this.callback = callback;
					this.cartObj = cartObj;
				}

				@Override
				public void run() {
					String message = null;
					try {
						message = this.cartObj.getString("message");
					} catch (JSONException e) {
						message = null;
					}
					Ced_NavigationActivity.showMessageDialog(this.callback.adapter.activity, message);
				}
			}
