/*
 * Handles the reply to a wishlist removal sent by WishlistClickListener, and acts only when the
 * store is configured. On status "true" it sets Ced_NavigationActivity.pendingCartRefresh and
 * pendingHomeRefresh, empties the heart and marks the row OUT so later binds keep it empty. Any
 * other status shows the server message.
 */
package app.adapters;

import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistRemoveCallback implements ResponseCallback {
						final WishlistClickListener clickListener;

						WishlistRemoveCallback(WishlistClickListener clickListener) {
							this.clickListener = clickListener;
						}

						@Override
						public void onResponse(Object result) throws JSONException {
							if (clickListener.adapter.localStore.isConfigured()) {
								JSONObject return_object = new JSONObject(result.toString());
								String status = return_object.getString("status");
								if (status.equals("true")) {
									Ced_NavigationActivity.pendingCartRefresh = true;
									Ced_NavigationActivity.pendingHomeRefresh = true;
									// The icon is set directly as well as through the row flag, so
									// the change shows without waiting for the rebind.
									clickListener.holder.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
									clickListener.adapter.wishlistFlags[0] = false;
									clickListener.adapter.products.get(clickListener.position).put("Inwishlist", "OUT");
									clickListener.adapter.notifyDataSetChanged();
								}
								else {
									clickListener.adapter.activity.runOnUiThread(new ShowWishlistRemoveMessage(this, return_object));
								}
						    }
						 }
					}
