/*
 * Handles the reply to a wishlist add sent by WishlistClickListener, and acts only when the store
 * is configured. On status "true" it sets Ced_NavigationActivity.pendingCartRefresh and
 * pendingHomeRefresh, marks the row IN, stores the new wishlist item id on the row and rebinds so
 * the heart fills. On status "false" it shows the server message instead.
 */
package app.adapters;

import app.network.ResponseCallback;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class WishlistAddCallback implements ResponseCallback {
						final WishlistClickListener clickListener;

						WishlistAddCallback(WishlistClickListener clickListener) {
							this.clickListener = clickListener;
						}

						@Override
						public void onResponse(Object result) throws JSONException {
							String data = result.toString();
							if (clickListener.adapter.localStore.isConfigured()) {
								JSONObject object = new JSONObject(data);
								String status = object.getString("status");
								if (status.equals("true")) {
									Ced_NavigationActivity.pendingCartRefresh = true;
									Ced_NavigationActivity.pendingHomeRefresh = true;
									clickListener.adapter.wishlistFlags[0] = true;
									// The id is kept on the row so a later tap can send it as
									// item_id to remove the entry.
									clickListener.adapter.wishlistItemIds[0] = object.getString("wishlist-item-id");
									clickListener.adapter.products.get(clickListener.position).put("Inwishlist", "IN");
									clickListener.adapter.products.get(clickListener.position).put("wishlist_item_id", clickListener.adapter.wishlistItemIds[0]);
									clickListener.adapter.notifyDataSetChanged();
								}
								else if (status.equals("false")) {

									clickListener.adapter.wishlistFlags[0] = false;
									clickListener.adapter.activity.runOnUiThread(new ShowWishlistAddMessage(this, object));
								}
							}


						}
					}
