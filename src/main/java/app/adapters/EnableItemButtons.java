/*
 * Runs on the UI thread after an increase-quantity reply or failure to unlock the row's plus and
 * minus buttons again.
 */
package app.adapters;

class EnableItemButtons implements Runnable {
    final ItemCartCallback callback;

    EnableItemButtons(ItemCartCallback itemCartCallback) {
        this.callback = itemCartCallback;
    }

    @Override
    public void run() {
        this.callback.holder.increaseQtyButton.setEnabled(true);
        this.callback.holder.decreaseQtyButton.setEnabled(true);
    }
}
