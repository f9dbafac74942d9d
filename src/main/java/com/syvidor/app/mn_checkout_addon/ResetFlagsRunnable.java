/*
 * Sets braveTiaRedeemed and clears braveTiaVisible, then hides the redeem layout, its summary and
 * the loyalty text, just as EnableFieldsRunnable does.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class ResetFlagsRunnable implements Runnable {
    final UpdateTotalTask parent;

    ResetFlagsRunnable(UpdateTotalTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        this.parent.listener.activity.braveTiaRedeemed = true;
        this.parent.listener.activity.braveTiaVisible = false;
        this.parent.listener.activity.braveTiaLayout.setVisibility(View.GONE);
        this.parent.listener.activity.braveTiaSummaryLayout.setVisibility(View.GONE);

        this.parent.listener.activity.loyaltyText.setVisibility(View.GONE);
        }
    }
