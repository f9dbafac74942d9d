/*
 * Given to TimeSlotAdapter, it fetches time slots for the picked date using the region id and name
 * held by ShippingMethodsCallback.
 */
package com.syvidor.app.mn_checkout_addon;

class PaymentMethodResponseCallback implements TimeSlotAdapter.OnDateSelectedListener {
    final ShippingMethodsCallback callback;
    PaymentMethodResponseCallback(ShippingMethodsCallback shippingMethodsCallback) {
        callback=shippingMethodsCallback;
    }

    @Override
    public void onDateSelected(String date) {
        callback.activity.fetchTimeSlots(date, callback.regionId, callback.region);
    }
}
