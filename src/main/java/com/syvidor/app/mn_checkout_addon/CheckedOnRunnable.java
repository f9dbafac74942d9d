/*
 * Runs when the switch turns on. If the wallet is selected, it first unchecks the wallet switch,
 * then queues the redeem dialog.
 */
package com.syvidor.app.mn_checkout_addon;

class CheckedOnRunnable implements Runnable {
    final CheckedChangeListener listener;
    /**
     * This is the integer redeem amount parsed by CheckedChangeListener, and it is handed on to
     * the dialog.
     */
    final int value;

    CheckedOnRunnable(CheckedChangeListener listener, int value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void run() {

        if (this.listener.activity.walletSelected) {

            this.listener.activity.runOnUiThread(new ClearSwitchRunnable(CheckedOnRunnable.this));

        }

        this.listener.activity.runOnUiThread(new CheckedDialogRunnable(CheckedOnRunnable.this));

        }
    }
