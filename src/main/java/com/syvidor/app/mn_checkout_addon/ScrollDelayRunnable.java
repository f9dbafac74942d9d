/*
 * Starts a scroll-and-highlight chain: after 500 ms on the main looper it scrolls to the view,
 * then a pulse follows 100 ms later.
 */
package com.syvidor.app.mn_checkout_addon;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

class ScrollDelayRunnable implements Runnable {
    final ShippingAndPaymentMethodListActivity activity;
    final TextView view;
    ScrollDelayRunnable(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, TextView textView) {
        activity=shippingAndPaymentMethodListActivity;
        view=textView;
    }

    @Override
    public void run() {
        // Tying the handler to the main looper lets this run from any thread and still touch
        // views.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new ScrollToViewRunnable(this,handler), 500);
    }
}
