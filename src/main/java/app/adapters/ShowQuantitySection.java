/*
 * After a successful first add, sets displayqtysection to "true" so later binds show the stepper,
 * and also makes this holder's stepper visible straight away.
 */
package app.adapters;

import android.view.View;

class ShowQuantitySection implements Runnable {
			final IncreaseCallback callback;

			ShowQuantitySection(IncreaseCallback callback) {
				this.callback = callback;
			}

			@Override
			public void run() {
				this.callback.adapter.products.get(this.callback.position).put("displayqtysection", "true");
				this.callback.adapter.notifyDataSetChanged();
				this.callback.holder.quantitySection.setVisibility(View.VISIBLE);
			}
				
			
		}
