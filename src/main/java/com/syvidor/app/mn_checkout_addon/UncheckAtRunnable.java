/*
 * Unchecks the payment button at the index; the index is looked up when the runnable runs, not
 * when it is posted.
 */
package com.syvidor.app.mn_checkout_addon;

class UncheckAtRunnable implements Runnable {
    final CardVaultCheckedListener cardVault;
    final int index;
    UncheckAtRunnable(CardVaultCheckedListener cardVaultCheckedListener,int index) {
        cardVault=cardVaultCheckedListener;
        this.index=index;
    }

    @Override
    public void run() {
        cardVault.activity.paymentButtons.get(index).setChecked(false);
    }
}
