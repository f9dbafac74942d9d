package com.syvidor.app.mn_checkout_addon;

import android.view.View;

import com.syvidor.app.R;

/**
 * Restores the unselected family club look and clears the applied flags and amounts. Totals are
 * rebuilt by the Qr runnable queued after this one.
 */
class UncheckedResetRunnable implements Runnable {
    final CheckedChangeListener listener;

    UncheckedResetRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        this.listener.activity.fcContainer.setBackground(this.listener.activity.getDrawable(R.drawable.white_background_greylight_round));
        this.listener.activity.redeemBalanceText.setVisibility(View.VISIBLE);
        this.listener.activity.fcAvailableText.setTextColor(this.listener.activity.getResources().getColor(R.color.AppTheme));
        this.listener.activity.fcSummaryLayout.setVisibility(View.GONE);
        this.listener.activity.braveTiaApplied = false;

        this.listener.activity.fcPaid = false;
        this.listener.activity.walletAppliedAmount = 0.0;
        this.listener.activity.fcAmountToPay = 0.0;
        }
    }
