/*
 * Gives the listener's toggle its selected look: checked, green-bordered rounded background and
 * theme text colour. It gets the same full-width 60dp layout as DeselectRowRunnable, so selected
 * and unselected rows stay the same size.
 */
package com.syvidor.app.mn_checkout_addon;

import android.widget.LinearLayout;

import com.syvidor.app.R;

class SelectRowRunnable implements Runnable {
    final CarrierCheckedListener listener;

    SelectRowRunnable(CarrierCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        
        this.listener.toggle.setChecked(true);

        this.listener.toggle
            .setBackground(this.listener.activity.getResources().getDrawable(R.drawable.white_background_green_border_round));
        this.listener.toggle.setTextColor(this.listener.activity.getResources().getColor(R.color.AppTheme));

        // The width is 0 until shippingGroup has been measured.
        int parentWidth = this.listener.activity.shippingGroup.getMeasuredWidth();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentWidth,
                this.listener.activity.dpToPx(60), 1.0f);
        layoutParams.setMargins(0, 0, 0, 5);
        this.listener.toggle.setLayoutParams(layoutParams);
        // Padding is in raw pixels.
        this.listener.toggle.setPadding(15,10,10,10);
            }
        }
