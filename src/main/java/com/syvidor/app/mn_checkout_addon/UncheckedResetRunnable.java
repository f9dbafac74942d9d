/*
 * Runs first when the switch is turned off. It gives the redeem container its unselected look,
 * shows the redeem balance text, hides the summary and clears the redeem state.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

import com.syvidor.app.R;

class UncheckedResetRunnable implements Runnable {
    final CheckedChangeListener listener;

    UncheckedResetRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        this.listener.activity.braveTiaContainer.setBackground(this.listener.activity.getDrawable(R.drawable.white_background_greylight_round));
        this.listener.activity.redeemBalanceText.setVisibility(View.VISIBLE);
        this.listener.activity.braveTiaAvailableText.setTextColor(this.listener.activity.getResources().getColor(R.color.AppTheme));
        this.listener.activity.braveTiaSummaryLayout.setVisibility(View.GONE);
        this.listener.activity.braveTiaApplied = false;

        this.listener.activity.braveTiaRedeemed = false;
        // walletBalanceDue is zeroed here, and QrBalanceRunnable sets it again afterwards if the
        // wallet only partly covers the total.
        this.listener.activity.walletBalanceDue = 0.0;
        this.listener.activity.braveTiaAmount = 0.0;
        }
    }
