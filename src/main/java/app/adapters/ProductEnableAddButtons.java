/*
 * Turns the increase and decrease buttons of the holder kept by the given IncreaseCallback back
 * on. run() touches views, so it belongs on the UI thread.
 */
package app.adapters;

/**
 * Re-enables the stepper buttons that addToCart disabled.
 */
class ProductEnableAddButtons implements Runnable {
			final IncreaseCallback callback;

			ProductEnableAddButtons(IncreaseCallback callback) {
				this.callback = callback;
			}

			@Override
			public void run() {
				this.callback.holder.increaseButton.setEnabled(true);
				this.callback.holder.decreaseButton.setEnabled(true);
			}

		}
