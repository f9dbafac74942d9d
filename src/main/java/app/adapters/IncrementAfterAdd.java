/*
 * Runs on the UI thread after a successful first add. It reads the row's "quantity" string, adds
 * one, writes it back and shows the minus button; for example, "0" becomes "1". It then rebinds
 * the list and calls Ced_NewProductView.updateCartBadge.
 */
package app.adapters;

import android.view.View;

import com.syvidor.app.mn_product_page.Ced_NewProductView;

class IncrementAfterAdd implements Runnable{
					final IncreaseCallback callback;

					IncrementAfterAdd(IncreaseCallback callback) {
						this.callback = callback;
					}

					@Override
					public void run() {

						// adapter.cartQuantity is shared by all rows, so it is reloaded from this
						// row before the change.
						this.callback.adapter.cartQuantity=Integer.parseInt(this.callback.adapter.products.get(this.callback.position).get("quantity"));

						this.callback.adapter.cartQuantity+=1;

						this.callback.adapter.products.get(this.callback.position).put("quantity",String.valueOf(this.callback.adapter.cartQuantity));
						this.callback.holder.decreaseButton.setVisibility(View.VISIBLE);
						this.callback.adapter.notifyDataSetChanged();
						Ced_NewProductView.updateCartBadge();
					}
				}
