/*
 * Sets the continue button to the place-order string; CardVaultCheckedListener posts it when a
 * saved card is checked.
 */
package com.syvidor.app.mn_checkout_addon;

import com.syvidor.app.R;

class PlaceOrderTextRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    PlaceOrderTextRunnable(CardVaultCheckedListener cardVaultCheckedListener) {
        cardVault=cardVaultCheckedListener;
    }

    @Override
    public void run() {
        cardVault.activity.continueButton.setText(cardVault.activity.getResources().getString(R.string.placeorder));
    }
}
