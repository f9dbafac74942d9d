/*
 * Gives the shipping option at index its unselected look: unchecked, grey rounded background,
 * theme text colour and a full-width 60dp row.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.LinearLayout;

import com.syvidor.app.R;

class DeselectRowRunnable implements Runnable {
    final CarrierCheckedListener listener;
    final int index;
    
    DeselectRowRunnable(CarrierCheckedListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void run() {
        
        // index must be a valid position in shippingSwitches.
        this.listener.activity.shippingSwitches.get(index).setChecked(false);
        this.listener.activity.shippingSwitches.get(index)
                .setBackground(this.listener.activity.getDrawable(R.drawable.white_background_greylight_round));
        this.listener.activity.shippingSwitches.get(index).setTextColor(this.listener.activity.getResources().getColor(R.color.AppTheme));

        // getMeasuredWidth returns 0 until shippingGroup has been measured, so running this before
        // layout gives the row zero width.
        int parentWidth = this.listener.activity.shippingGroup.getMeasuredWidth();

        // The height comes from dpToPx(60), and the weight is 1.0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentWidth,
                this.listener.activity.dpToPx(60), 1.0f);
        layoutParams.setMargins(0, 0, 0, 5);
        this.listener.activity.shippingSwitches.get(index).setLayoutParams(layoutParams);
        // setPadding takes raw pixels, not dp.
        this.listener.activity.shippingSwitches.get(index).setPadding(15,10,10,10);
        }
    }
