package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;

import java.io.IOException;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ShippingAndPaymentMethodListActivity activity;

    CheckedChangeListener(ShippingAndPaymentMethodListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {

            // fcRedeemAmount must be an integer string. Anything else, decimals included, throws
            // NumberFormatException here.
            int value = Integer.parseInt(this.activity.fcRedeemAmount);

                this.activity.runOnUiThread(new CheckedOnRunnable(CheckedChangeListener.this, value));

            } else {

                    this.activity.runOnUiThread(new UncheckedResetRunnable(CheckedChangeListener.this));
                    // With the wallet on, the balance is reset to its original and the total
                    // rebuilt. The order is then treated as fully or partly paid by the wallet.
                    if (this.activity.walletChecked) {
                        this.activity.walletBalance = this.activity.walletBalanceOriginal;
                        this.activity.grandTotal = this.activity.shippingAmount + this.activity.basketAmount;

                        // An equal balance counts as covering the whole order.
                        if (this.activity.walletBalance >= this.activity.grandTotal) {
                            this.activity.runOnUiThread(new QrFreeRunnable(CheckedChangeListener.this));
                        } else
                            {
                            this.activity.runOnUiThread(new QrBalanceRunnable(CheckedChangeListener.this));
                            }
                        } else {

                        this.activity.runOnUiThread(new QrDefaultRunnable(CheckedChangeListener.this));
                        }

                    // Called on the UI thread, the runnables above have already run, so grandTotal
                    // below is the adjusted total.
                    try {
                        // A fcUserId of "0" skips the redeem check.
                        if (!this.activity.fcUserId.equals("0")) {

                            this.activity.checkRedeemable(this.activity.fcUserId, this.activity.fcNumber, String.valueOf(this.activity.grandTotal), false);
                            }
                        } catch (IOException e) {

                        }
                }



        }
    }
