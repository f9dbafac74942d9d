/*
 * Runs on the UI thread after a successful add from the ADD button. It flags the row to show the
 * quantity stepper, rebinds, and also shows the stepper directly on the holder.
 */
package app.adapters;

import android.view.View;

class ShowQtySection implements Runnable {
    final AddCartCallback callback;

    ShowQtySection(AddCartCallback addCartCallback) {
        this.callback = addCartCallback;
    }

    @Override
    public void run() {
        this.callback.adapter.products.get(this.callback.position).put("displayqtysection", "true");
        this.callback.adapter.notifyDataSetChanged();
        this.callback.holder.qtySection.setVisibility(View.VISIBLE);
    }
}
