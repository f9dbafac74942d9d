/*
 * Does the same one-unit raise as IncrementAfterAdd, but for a plus-button add, taking its
 * adapter, position and holder from a ProductAddCartCallback. For example, a row "quantity" of "2"
 * becomes "3", the minus button is shown and the list rebinds.
 */
package app.adapters;

import android.view.View;

import com.syvidor.app.mn_product_page.Ced_NewProductView;

class IncrementCartQuantity implements Runnable {
			final ProductAddCartCallback callback;

			IncrementCartQuantity(ProductAddCartCallback callback) {

				this.callback = callback;
			}

			@Override
			public void run() {

this.callback.adapter.cartQuantity=Integer		.parseInt(this.callback.adapter.products.get(this.callback.position).get("quantity"));
			
								this.callback.adapter.cartQuantity+=1;
								
								this.callback.adapter.products.get(this.callback.position).put("quantity",String.valueOf(this.callback.adapter.cartQuantity));
								this.callback.holder.decreaseButton.setVisibility(View.VISIBLE);
								this.callback.adapter.notifyDataSetChanged();
							// Called after the row map is updated and the rebind is requested.
							Ced_NewProductView.updateCartBadge();
							}
		}
