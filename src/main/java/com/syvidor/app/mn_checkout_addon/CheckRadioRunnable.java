/*
 * Checks this listener's own radio button on the UI thread, after the loop has just unchecked it.
 */
package com.syvidor.app.mn_checkout_addon;

class CheckRadioRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    CheckRadioRunnable(CardVaultCheckedListener cardVaultCheckedListener) {
        cardVault=cardVaultCheckedListener;
    }

    @Override
    public void run() {
        cardVault.button.setChecked(true);
    }
}
