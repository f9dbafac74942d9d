/*
 * Reacts to a saved-card radio button. When checked, it switches the activity to vault payment and
 * copies the card number, type and public hash from the card JSON. It then posts UI work that
 * relabels the continue button, highlights this card and unchecks the other payment buttons. It
 * also starts shipping setup if shipping is not saved yet. Activity fields are written on the
 * calling thread, while view changes go through runOnUiThread in posting order. When unchecked, it
 * only restores the plain background.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;


import org.json.JSONException;
import org.json.JSONObject;

 class CardVaultCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ShippingAndPaymentMethodListActivity activity;
    final JSONObject cardInfo;
    final LinearLayout layout;
    final RadioButton button;
    CardVaultCheckedListener(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, JSONObject cardObj, LinearLayout cardLayout, RadioButton radioButton){
        activity=shippingAndPaymentMethodListActivity;
        cardInfo=cardObj;
        layout=cardLayout;
        button=radioButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            activity.runOnUiThread(new PlaceOrderTextRunnable(this));
            activity.appPaymentMode = false;
            activity.paymentMethodCode = "chcybersource_cc_vault";
            activity.usingSavedCard = true;
            try {
                activity.cardNumber = cardInfo.getString("card_number");
                activity.cardType = cardInfo.getString("card_type");
                activity.publicHash = cardInfo.getString("public_hash");
            } catch (JSONException e) {}
            activity.runOnUiThread(new SelectedBackgroundRunnable(this));
            // Each index first gets an uncheck, and the index of this button is then checked
            // again, so only this button ends up selected.
            for (int i = 0; i < activity.paymentButtons.size(); i++) {
                activity.runOnUiThread(new UncheckAtRunnable(this,i));
                if (activity.paymentButtons.get(i) == compoundButton) {
                    activity.runOnUiThread(new CheckRadioRunnable(this));
                } else {
                    activity.runOnUiThread(new UncheckOtherRunnable(this,i));
                }
            }
            // Shipping setup happens here only while shippingInfoSaved is false.
            if (!activity.shippingInfoSaved) {
                // With no shipping method code, shipping methods are fetched first.
                if (activity.shippingMethodCode.isEmpty() || activity.shippingMethodCode.equals("") || activity.shippingMethodCode.length() == 0) {
                    activity.fetchShippingMethods();
                    // Delivery dates are requested only when the date or the time is still empty.
                    if (!activity.deliveryDate.equals("") && !activity.deliveryTime.equals("")) {
                        // delivery date and time are already chosen
                    }else{
                        activity.fetchDeliveryDates(ShippingAndPaymentMethodListActivity.selectedRegionId, ShippingAndPaymentMethodListActivity.selectedRegion);
                    }

                } else {
                    // Shipping information is saved only when both shippingMethodId and
                    // shippingCarrierCode are non-null.
                    if (activity.shippingMethodId == null) {

                    } else if (activity.shippingCarrierCode == null) {

                    } else {
                        // This runs only when a method code, method id and carrier code are all
                        // present.
                        activity.saveShippingInformation(activity.shippingCarrierCode, activity.shippingMethodId);
                    }
                }
            }
        } else {
            activity.runOnUiThread(new UnselectedBackgroundRunnable(this));
        }
    }
}
