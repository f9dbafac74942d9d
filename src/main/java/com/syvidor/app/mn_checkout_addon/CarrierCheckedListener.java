/*
 * Handles a carrier switch in the shipping list being turned on or off, using that carrier's map
 * of strings. Turning it on stores availability and error text in shared static fields, restyles
 * every switch, records the carrier's codes and price on the activity, saves the shipping choice
 * and then runs UpdateTotalTask, which recomputes totals from shippingAmount. Turning it off
 * clears shippingMethodCode, which makes the payment listener fetch shipping methods again, and
 * leaves restyling to UncheckOtherButtonsRunnable.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.HashMap;

class CarrierCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ShippingAndPaymentMethodListActivity activity;
    final HashMap info;
    final SwitchCompat toggle;

    CarrierCheckedListener(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, HashMap hashMap, SwitchCompat switchCompat) {
        this.activity = shippingAndPaymentMethodListActivity;
        this.info = hashMap;
        this.toggle = switchCompat;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Set before the branch, so turning a carrier off also marks shipping as selected.
        this.activity.shippingSelected = true;
        try {
            if (isChecked) {
                // parseBoolean gives true only for "true" in any letter case; a missing key or any
                // other text gives false.
                ShippingAndPaymentMethodListActivity.shippingAvailable = Boolean.valueOf(Boolean.parseBoolean((String) this.info.get("available")));
                if (ShippingAndPaymentMethodListActivity.shippingAvailable) {
                    ShippingAndPaymentMethodListActivity.shippingAvailable = Boolean.valueOf(Boolean.parseBoolean((String) this.info.get("available")));
                } else {
                    // shippingErrorMessage is written only when the carrier is unavailable.
                    ShippingAndPaymentMethodListActivity.shippingErrorMessage = (String) this.info.get("error_message");
                }
                this.activity.runOnUiThread(new CarrierVisibilityRunnable(this));
                // The switch that fired gets SelectRowRunnable and each other index gets
                // DeselectRowRunnable; called from the UI thread, runOnUiThread runs each one at
                // once, in list order.
                for (int i = 0; i < this.activity.shippingSwitches.size(); i++) {
                    if (this.activity.shippingSwitches.get(i) == compoundButton) {
                        this.activity.runOnUiThread(new SelectRowRunnable(this));
                    } else {
                        this.activity.runOnUiThread(new DeselectRowRunnable(this, i));
                    }
                }
                // Carrier code and method code without whitespace, joined by "_"
                this.activity.shippingMethodCode = (String) this.info.get("carrier_code") + "_" + ((String) this.info.get("method_code")).replaceAll("\\s+", "");
                // A missing or non-numeric "amount" throws here, after shippingMethodCode is
                // already set; the empty catch ends the handler, so the save and the total update
                // are skipped.
                this.activity.shippingAmount = Double.valueOf(Double.parseDouble((String) this.info.get("amount")));
                this.activity.shippingCarrierCode = (String) this.info.get("carrier_code");
                this.activity.shippingMethodId = (String) this.info.get("method_code");
                this.activity.saveShippingInformation((String) this.info.get("carrier_code"), (String) this.info.get("method_code"));
                // Must come after the shippingAmount write above, since UpdateTotalTask adds
                // shippingAmount to cartTotal.
                this.activity.runOnUiThread(new UpdateTotalTask(this));
                return;
            }
            this.activity.shippingMethodCode = "";
            this.activity.runOnUiThread(new UncheckOtherButtonsRunnable(this, compoundButton));
        } catch (Exception e) {
        }
    }
}
