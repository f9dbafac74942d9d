/*
 * Reacts to a payment option radio being checked or unchecked. Checking clears the app-payment and
 * saved-card flags, looks up paymentMethodCode, restyles the row and the continue button, and
 * leaves only one payment button selected. Unless shipping is already saved, it then either
 * fetches shipping methods, plus delivery dates if none are set, or saves the stored carrier
 * choice again. Unchecking only resets the row background.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;


class ShippingMethodCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final TextView labelView;
    final LinearLayout layout;
    final RadioButton radio;
    final ShippingAndPaymentMethodListActivity activity;

    ShippingMethodCheckedListener(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, TextView textView, LinearLayout linearLayout, RadioButton radioButton) {
        this.activity = shippingAndPaymentMethodListActivity;
        this.labelView = textView;
        this.layout = linearLayout;
        this.radio = radioButton;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.activity.appPaymentMode = false;
            this.activity.usingSavedCard = false;
            // The key is the option's label with all whitespace removed, e.g. the label "Pay
            // Later" looks up "PayLater".
            this.activity.paymentMethodCode = this.activity.paymentMethodCodes.get(this.labelView.getText().toString().replaceAll("\\s+", ""));
            this.activity.runOnUiThread(new PlaceOrderLabelRunnable(this));
            // Every button is unchecked first; the one that fired then has this listener's radio
            // checked, and each other button gets a second uncheck.
            for (int i = 0; i < this.activity.paymentButtons.size(); i++) {
                this.activity.runOnUiThread(new UncheckItemRunnable(this, i));
                if (this.activity.paymentButtons.get(i) == compoundButton) {
                    this.activity.runOnUiThread(new CheckItemRunnable(this));
                } else {
                    this.activity.runOnUiThread(new UncheckOtherItemRunnable(this, i));
                }
            }
            // When shippingInfoSaved is true, shipping is left as it is.
            if (this.activity.shippingInfoSaved) {
                return;
            }
            // shippingMethodCode becomes empty when CarrierCheckedListener sees a carrier turned
            // off; it must not be null here, since isEmpty is called on it.
            if (this.activity.shippingMethodCode.isEmpty() || this.activity.shippingMethodCode.equals("") || this.activity.shippingMethodCode.length() == 0) {
                this.activity.fetchShippingMethods();
                if (this.activity.deliveryDate.equals("") || this.activity.deliveryTime.equals("")) {
                    // Dates are fetched with the activity's static selectedRegionId and
                    // selectedRegion only when either delivery field is still empty.
                    this.activity.fetchDeliveryDates(ShippingAndPaymentMethodListActivity.selectedRegionId, ShippingAndPaymentMethodListActivity.selectedRegion);
                }
            } else if (this.activity.shippingMethodId != null && this.activity.shippingCarrierCode != null) {
                this.activity.saveShippingInformation(this.activity.shippingCarrierCode, this.activity.shippingMethodId);
            }
        } else {
            this.activity.runOnUiThread(new ResetBackgroundRunnable(this));
        }
    }
}
