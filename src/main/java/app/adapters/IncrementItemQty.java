/*
 * Runs on the UI thread after a successful plus-button add. It calls updateCartBadge and raises
 * the row's stored count by one, e.g. "2" becomes "3". It then shows the minus button and rebinds
 * so the stepper displays the new count.
 */
package app.adapters;

import android.view.View;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

class IncrementItemQty implements Runnable {
    final ItemCartCallback callback;

    IncrementItemQty(ItemCartCallback itemCartCallback) {
        this.callback = itemCartCallback;
    }

    @Override
    public void run() {
        Ced_NavigationActivity.updateCartBadge(true);
        this.callback.adapter.quantity = Integer.parseInt(this.callback.adapter.products.get(this.callback.position).get("quantity"));
        this.callback.adapter.quantity++;
        this.callback.adapter.products.get(this.callback.position).put("quantity", String.valueOf(this.callback.adapter.quantity));
        this.callback.holder.decreaseQtyButton.setVisibility(View.VISIBLE);
        this.callback.adapter.notifyDataSetChanged();
    }
}
