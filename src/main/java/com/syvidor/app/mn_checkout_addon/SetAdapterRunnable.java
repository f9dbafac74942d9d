/*
 * Attaches the activity's newest dateAdapter to the date list; ShippingMethodsCallback posts it
 * through runOnUiThread.
 */
package com.syvidor.app.mn_checkout_addon;

class SetAdapterRunnable implements Runnable {
    final ShippingMethodsCallback callback;
    SetAdapterRunnable(ShippingMethodsCallback shippingMethodsCallback) {
        callback=shippingMethodsCallback;
    }

    @Override
    public void run() {
        callback.activity.dateRecycler.setAdapter(callback.activity.dateAdapter);
    }
}
