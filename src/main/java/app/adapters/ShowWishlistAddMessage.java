/*
 * Shows the message from a failed wishlist add in a dialog, reaching the activity through
 * WishlistAddCallback and its click listener.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowWishlistAddMessage implements Runnable{
								final WishlistAddCallback callback;
								private final JSONObject object;

								ShowWishlistAddMessage(WishlistAddCallback callback, JSONObject object) {
									this.callback = callback;
									this.object = object;
								}

								@Override
								public void run() {
									String message =null;
									try {
										message = this.object.getString("message");
									} catch (JSONException e) {
									}
									Ced_NavigationActivity.showMessageDialog(this.callback.clickListener.adapter.activity, message);
								}
							}
