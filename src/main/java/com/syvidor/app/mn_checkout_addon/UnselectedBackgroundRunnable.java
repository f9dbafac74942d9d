/*
 * Puts back the plain grey rounded background on a saved-card row when its radio button is
 * unchecked.
 */
package com.syvidor.app.mn_checkout_addon;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

class UnselectedBackgroundRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    UnselectedBackgroundRunnable(CardVaultCheckedListener cardVaultCheckedListener) {
        cardVault=cardVaultCheckedListener;
    }

    @Override
    public void run() {
        cardVault.layout.setBackground(ContextCompat.getDrawable(cardVault.activity,R.drawable.white_background_greylight_round));
    }
}
