/*
 * Gives the checked saved-card row its green-bordered background; UnselectedBackgroundRunnable
 * puts back the grey one.
 */
package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class SelectedBackgroundRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    SelectedBackgroundRunnable(CardVaultCheckedListener cardVaultCheckedListener) {
        cardVault=cardVaultCheckedListener;
    }

    @Override
    public void run() {
        cardVault.layout.setBackground(ContextCompat.getDrawable(cardVault.activity,R.drawable.white_background_green_border_round));
    }
}
