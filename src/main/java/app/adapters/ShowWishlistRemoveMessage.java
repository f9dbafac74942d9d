/*
 * Shows the message from a wishlist removal reply whose status is not "true", reaching the
 * activity through WishlistRemoveCallback and its click listener.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowWishlistRemoveMessage implements Runnable{
							final WishlistRemoveCallback callback;
							private final JSONObject return_object;

							ShowWishlistRemoveMessage(WishlistRemoveCallback callback, JSONObject return_object) {
								this.callback = callback;
								this.return_object = return_object;
							}

							@Override
							public void run() {
								String message =null;
								try {
									message = this.return_object.getString("message");
								} catch (JSONException e) {
								}
								Ced_NavigationActivity.showMessageDialog(this.callback.clickListener.adapter.activity, message);
							}
						}
