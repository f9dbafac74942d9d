/*
 * Re-enables the plus and minus buttons of the holder held by a ProductAddCartCallback, wrapped as
 * a Runnable so it can be posted to the UI thread.
 */
package app.adapters;

class EnableCartButtons implements Runnable {
			final ProductAddCartCallback callback;

			EnableCartButtons(ProductAddCartCallback callback) {
				this.callback = callback;
			}

			@Override
			public void run() {
				this.callback.holder.increaseButton.setEnabled(true);
				this.callback.holder.decreaseButton.setEnabled(true);
			}

		}
