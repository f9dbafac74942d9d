/*
 * Handles the server reply to a one-unit decrease started by DecreaseClickListener, reaching the
 * adapter, row position and holder through that listener. It first clears the row's itemprogress
 * flag and spinner. Then, if the store is configured, it parses the reply; on success it lowers
 * the row's "quantity" by one and hides the stepper once the quantity reaches zero. If the store
 * is not configured, it opens Ced_NoModule in a cleared task. Both stepper buttons, which the
 * listener disabled before sending, are re-enabled at the end.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import org.json.JSONException;
import org.json.JSONObject;

class DecreaseCallback implements ResponseCallback {
						final DecreaseClickListener clickListener;

						DecreaseCallback(DecreaseClickListener clickListener) {
							this.clickListener = clickListener;
						}

						@Override
						public void onResponse(Object result) throws JSONException {
							// Cleared before any parsing so the spinner stops whatever the reply
							// says.
							clickListener.adapter.products.get(clickListener.position).put("itemprogress", "false");
							clickListener.adapter.notifyDataSetChanged();
							clickListener.holder.itemProgress.setVisibility(View.GONE);
							if (clickListener.adapter.localStore.isConfigured()) {

								JSONObject cart = new JSONObject(result.toString());

								if (cart.getString("success").equals("true")) {
									Ced_NavigationActivity.pendingHomeRefresh = true;
									// items_count is stored as the server's string, while the row
									// quantity below is tracked on its own.
									Ced_NavigationActivity.cartItemsCount = cart.getString("items_count");
									// The count is reread from the row map, not from the screen.
									// For example, "3" is parsed, becomes 2 and is written back as
									// "2".
									clickListener.adapter.cartQuantity = Integer.parseInt(clickListener.adapter.products.get(clickListener.position).get("quantity"));
									clickListener.adapter.cartQuantity--;
									clickListener.adapter.products.get(clickListener.position).put("quantity", String.valueOf(clickListener.adapter.cartQuantity));
									// At zero, displayqtysection "false" makes later binds show
									// the ADD button instead of the stepper. For example, "1"
									// drops to 0 here.
									if (clickListener.adapter.cartQuantity <= 0) {
										clickListener.adapter.products.get(clickListener.position).put("displayqtysection", "false");
										clickListener.holder.quantitySection.setVisibility(View.GONE);
										clickListener.adapter.notifyDataSetChanged();
										clickListener.holder.decreaseButton.setVisibility(View.GONE);
									} else {
										clickListener.holder.decreaseButton.setVisibility(View.VISIBLE);
									}
									clickListener.adapter.notifyDataSetChanged();
									clickListener.adapter.notifyDataSetChanged();

									Ced_NewProductView.updateCartBadge();
								} else if (cart.getString("success").equals("false")) {
									Toast.makeText(clickListener.adapter.activity, cart.getString("message"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(clickListener.adapter.activity, clickListener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
								// CLEAR_TASK together with NEW_TASK removes the current task's
								// activities, so Ced_NoModule becomes the only screen.
								Intent mag = new Intent(clickListener.adapter.activity, Ced_NoModule.class);
								mag.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								mag.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								clickListener.adapter.activity.startActivity(mag);
							}
							// Reached on every path that does not throw, undoing the disable done
							// in DecreaseClickListener.onClick.
							clickListener.holder.increaseButton.setEnabled(true);
							clickListener.holder.decreaseButton.setEnabled(true);
						}
					}
