/*
 * Runs on the UI thread after an add-to-cart reply or failure to unlock the row's plus and minus
 * buttons.
 */
package app.adapters;

class EnableAddButtons implements Runnable {
    final AddCartCallback callback;

    EnableAddButtons(AddCartCallback addCartCallback) {
        this.callback = addCartCallback;
    }

    @Override
    public void run() {
        this.callback.holder.increaseQtyButton.setEnabled(true);
        this.callback.holder.decreaseQtyButton.setEnabled(true);
    }
}
