/*
 * Posted to the UI thread by IncreaseCallback: sets its row's addprogress to "false", then redraws
 * every row of the adapter.
 */
package app.adapters;

class ProductClearAddProgress implements Runnable{
			final IncreaseCallback callback;

			ProductClearAddProgress(IncreaseCallback callback) {

				this.callback = callback;
			}

			@Override
			public void run() {

				this.callback.adapter.products.get(this.callback.position)
						.put("addprogress", "false");
				this.callback.adapter.notifyDataSetChanged();

			}
		}
