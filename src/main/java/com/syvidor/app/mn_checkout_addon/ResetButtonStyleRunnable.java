/*
 * Restores the unchecked look of one carrier switch, picked by its index in shippingSwitches;
 * UncheckOtherButtonsRunnable runs it for the switch that was just turned off.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.LinearLayout;

import com.syvidor.app.R;

class ResetButtonStyleRunnable implements Runnable {
    final UncheckOtherButtonsRunnable parentTask;
    final int index;

    ResetButtonStyleRunnable(UncheckOtherButtonsRunnable uncheckOtherButtonsRunnable, int index) {
        this.parentTask = uncheckOtherButtonsRunnable;
        this.index = index;
    }

    @Override 
    public void run() {
        this.parentTask.listener.activity.shippingSwitches.get(this.index).setChecked(false);
        this.parentTask.listener.activity.shippingSwitches.get(this.index).setBackground(this.parentTask.listener.activity.getDrawable(R.drawable.white_background_greylight_round));
        this.parentTask.listener.activity.shippingSwitches.get(this.index).setTextColor(this.parentTask.listener.activity.getResources().getColor(R.color.AppTheme));
        // getMeasuredWidth is 0 until shippingGroup has been measured, so a call before the first
        // layout pass gives a zero width.
        int measuredWidth = this.parentTask.listener.activity.shippingGroup.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(measuredWidth, this.parentTask.listener.activity.dpToPx(60), 1.0f);
        // These margins and the padding below are raw pixels; only the 60 height goes through
        // dpToPx.
        layoutParams.setMargins(0, 0, 0, 5);
        this.parentTask.listener.activity.shippingSwitches.get(this.index).setLayoutParams(layoutParams);
        this.parentTask.listener.activity.shippingSwitches.get(this.index).setPadding(15, 10, 10, 10);
    }
}
