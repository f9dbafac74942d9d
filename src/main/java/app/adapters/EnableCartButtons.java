package app.adapters;

/**
 * Re-enables the stepper buttons that addItemToCart disabled.
 */
class EnableCartButtons implements Runnable {
			final AddCartCallback callback;

			EnableCartButtons(AddCartCallback callback) {
				this.callback = callback;
			}

			@Override
			public void run() {
				this.callback.holder.increaseButton.setEnabled(true);
				this.callback.holder.decreaseButton.setEnabled(true);
			}

		}
