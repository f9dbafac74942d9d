/*
 * Unchecks the payment button at the index; it is posted for each index other than the one just
 * checked.
 */
package com.syvidor.app.mn_checkout_addon;

class UncheckOtherRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    final int index;
    UncheckOtherRunnable(CardVaultCheckedListener cardVaultCheckedListener, int index) {
        cardVault = cardVaultCheckedListener;
        this.index = index;
    }

    @Override
    public void run() {
        cardVault.activity.paymentButtons.get(index).setChecked(false);
    }
}
