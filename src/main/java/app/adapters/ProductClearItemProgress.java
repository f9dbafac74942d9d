/*
 * Posted to the UI thread by ProductAddCartCallback on failure and before any reply is parsed:
 * sets the row's itemprogress to "false" and redraws all rows.
 */
package app.adapters;

class ProductClearItemProgress implements Runnable {
			final ProductAddCartCallback callback;

			ProductClearItemProgress(ProductAddCartCallback callback) {

				this.callback = callback;
			}

			@Override
			public void run() {

				this.callback.adapter.products.get(this.callback.position)
						.put("itemprogress", "false");
				this.callback.adapter.notifyDataSetChanged();

			}
		}
