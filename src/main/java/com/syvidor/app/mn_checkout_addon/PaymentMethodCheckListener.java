/*
 * Reacts to a payment-method radio button changing state. When checked, it switches the activity
 * away from vault and saved-card payment, looks up the payment code by the method's shown name,
 * highlights the method's layout, and keeps a single selection by posting a check or uncheck
 * runnable for every button in paymentRadioButtons. When unchecked, it only greys the layout.
 */
package com.syvidor.app.mn_checkout_addon;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class PaymentMethodCheckListener implements CompoundButton.OnCheckedChangeListener {

    final  EwalletShippingAndPaymentMethodListActivity activity;
    final TextView pname;
    final RadioButton paymentRadio;

    final LinearLayout pmLayout;



    PaymentMethodCheckListener(
            EwalletShippingAndPaymentMethodListActivity activity,
            TextView pname,
            LinearLayout pmLayout,
            RadioButton paymentRadio
    )
    {
        this.activity = activity;
        this.pname = pname;
        this.pmLayout = pmLayout;
        this.paymentRadio = paymentRadio;

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        Log.i("adddredddid1", "a: "+this.activity.selectedAddressId+"  "+ button+ "  "+isChecked);
        if (isChecked) {
            activity.continueButton.setText(activity.getResources().getString(R.string.placeorder));
            activity.isVaultPayment = false;
            activity.usingSavedCard = false;
            // Whitespace is stripped before the lookup, so a shown name "Cash On Delivery" is
            // looked up as "CashOnDelivery".
            activity.paymentCode = activity.paymentCodes.get(pname.getText().toString().replaceAll("\\s+", ""));
            activity.runOnUiThread(new SetGreenBorderRunnable(this));
            Log.i("payementcode", "d: "+activity.paymentCode+"  "+paymentRadio.getText().toString());

            // Uncheck every button, then re-check the selected one on the UI thread
            int i=0;
            // Each button is unchecked at once, while the runnables run later on the UI thread, so
            // the tapped button ends up checked again after this loop.
            for (RadioButton r : activity.paymentRadioButtons) {
                r.setChecked(false);
                // i follows the for-each position, and the match is by reference, so two buttons
                // with the same text are still told apart.
                if (activity.paymentRadioButtons.get(i) == button) {
                    activity.runOnUiThread(new MatchCheckRunnable(this, i));
                } else {
                    activity.runOnUiThread(new UnmatchCheckRunnable(this, i));
                }
                i++;
            }

        } else {
            activity.runOnUiThread(new SetGreyBackgroundRunnable(this));
        }
    }
}
