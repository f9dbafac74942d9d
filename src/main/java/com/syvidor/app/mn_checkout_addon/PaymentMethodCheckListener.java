package com.syvidor.app.mn_checkout_addon;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

/**
 * Keeps one payment method selected at a time across paymentRadioButtons, setting the button text,
 * payment flags and row background.
 */
class PaymentMethodCheckListener implements CompoundButton.OnCheckedChangeListener {

    final  EwalletShippingAndPaymentMethodListActivity th;
    final TextView pname;
    final RadioButton paymentRadio;

    final LinearLayout pmLayout;



    PaymentMethodCheckListener(
            EwalletShippingAndPaymentMethodListActivity th,
            TextView pname,
            LinearLayout pmLayout,
            RadioButton paymentRadio
    )
    {
        this.th = th;
        this.pname = pname;
        this.pmLayout = pmLayout;
        this.paymentRadio = paymentRadio;

    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean value) {

        Log.i("adddredddid1", "a: "+this.th.selectedAddressId+"  "+ button+ "  "+value);
        if (value) {
            th.continueButton.setText(th.getResources().getString(R.string.placeorder));
            th.isVaultPayment = false;
            th.usingSavedCard = (java.lang.Boolean) false;
            // The paymentCodes key is the row label with all whitespace stripped, so "Cash On
            // Delivery" looks up "CashOnDelivery".
            th.paymentCode = th.paymentCodes.get(((TextView) pname).getText().toString().replaceAll("\\s+", ""));
            th.runOnUiThread(new SetGreenBorderRunnable(this));
            Log.i("payementcode", "d: "+th.paymentCode+"  "+paymentRadio.getText().toString());

            // Uncheck every button, then re-check the selected one on the UI thread
            int i=0;
            for (RadioButton r : th.paymentRadioButtons) {
                r.setChecked(false);
                if (th.paymentRadioButtons.get(i) == button) {
                    th.runOnUiThread(new MatchCheckRunnable(this, i));
                } else {
                    th.runOnUiThread(new UnmatchCheckRunnable(this, i));
                }
                i++;
            }

        } else {
            // Unchecking only greys this row; the stored paymentCode is left as it was.
            th.runOnUiThread(new SetGreyBackgroundRunnable(this));
        }
    }
}
