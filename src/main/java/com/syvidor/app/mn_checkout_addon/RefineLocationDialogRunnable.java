/*
 * Shows a map-location prompt that the user can't dismiss with back or an outside tap. Its single
 * yes button hands off to AddressUpdateClickListener, which reads this runnable's activity and
 * refineValue to open the address update screen.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.AlertDialog;

import com.syvidor.app.R;

class RefineLocationDialogRunnable implements Runnable {
    final ShippingAndPaymentMethodListActivity activity;
    final String refineValue;
    RefineLocationDialogRunnable(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, String refine) {
        activity=shippingAndPaymentMethodListActivity;
        refineValue=refine;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity).setTitle("Refine Location").setMessage("Please select your exact location on map").setCancelable(false).setPositiveButton(android.R.string.yes, new AddressUpdateClickListener(this)).setIcon(R.drawable.ic_pin).show();
    }
}
