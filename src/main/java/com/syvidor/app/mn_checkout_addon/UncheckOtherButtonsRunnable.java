/*
 * CarrierCheckedListener posts this when a carrier switch is turned off, and it goes through
 * shippingSwitches once.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.CompoundButton;

class UncheckOtherButtonsRunnable implements Runnable {
    final CarrierCheckedListener listener;
    final CompoundButton buttonView;

    UncheckOtherButtonsRunnable(CarrierCheckedListener carrierCheckedListener, CompoundButton compoundButton) {
        this.listener = carrierCheckedListener;
        this.buttonView = compoundButton;
    }

    @Override 
    public void run() {
        // The unchecked button gets its default style back; with more than one option the others are checked
        for (int i = 0; i < this.listener.activity.shippingSwitches.size(); i++) {
            // Matched by identity. With three switches and index 1 turned off, index 1 is restyled
            // and indexes 0 and 2 are set checked; setChecked calls a switch's listener only if
            // its state changes.
            if (this.listener.activity.shippingSwitches.get(i) == this.buttonView) {
                this.listener.activity.runOnUiThread(new ResetButtonStyleRunnable(this, i));
            } else if (this.listener.activity.shippingSwitches.size() > 1) {
                this.listener.activity.shippingSwitches.get(i).setChecked(true);
            }
        }
    }
}
