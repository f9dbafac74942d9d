/*
 * Reacts to the switch it is attached to being toggled. Turning it on parses redeemAmount and
 * passes that value to CheckedOnRunnable, which leads to the confirm dialog. Turning it off clears
 * the redeem state through UncheckedResetRunnable and then rebuilds the total. If the wallet is
 * selected, the whole wallet balance is set against shipping plus cart, which picks either the
 * fully paid view or the part-paid view. Without the wallet, the default view comes back. The
 * redeem check then runs again with the new total.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ShippingAndPaymentMethodListActivity activity;

    CheckedChangeListener(ShippingAndPaymentMethodListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {

            // redeemAmount must be an integer string. Anything else, decimals included, throws
            // NumberFormatException here.
            int value = Integer.parseInt(this.activity.redeemAmount);

                // The parsed value travels with the runnable, so the dialog gets the amount as it
                // was at the moment of the toggle.
                this.activity.runOnUiThread(new CheckedOnRunnable(CheckedChangeListener.this, value));

            } else {

                    this.activity.runOnUiThread(new UncheckedResetRunnable(CheckedChangeListener.this));
                    if (this.activity.walletSelected) {
                        // walletBalance is reset from walletBalanceTotal before the comparison, so
                        // the whole balance is weighed against the fresh total.
                        this.activity.walletBalance = this.activity.walletBalanceTotal;
                        this.activity.amountToPay = this.activity.shippingAmount + this.activity.cartTotal;

                        // For example, a balance of 200 against 150 due picks QrFreeRunnable,
                        // while a balance of 100 picks QrBalanceRunnable.
                        if (this.activity.walletBalance >= this.activity.amountToPay) {
                            this.activity.runOnUiThread(new QrFreeRunnable(CheckedChangeListener.this));
                        } else
                            {
                            this.activity.runOnUiThread(new QrBalanceRunnable(CheckedChangeListener.this));
                            }
                        } else {

                        // QrDefaultRunnable computes amountToPay itself, so this branch needs
                        // nothing set here.
                        this.activity.runOnUiThread(new QrDefaultRunnable(CheckedChangeListener.this));
                        }

                    // Called on the UI thread, the runnables above have already run, so amountToPay
                    // below is the adjusted total.
                    // A braveTiaUserId of "0" skips the redeem check.
                    if (!this.activity.braveTiaUserId.equals("0")) {

                        this.activity.checkBraveTiaRedeem(this.activity.braveTiaUserId, this.activity.braveTiaNumber, String.valueOf(this.activity.amountToPay), false);
                        }
                }



        }
    }
