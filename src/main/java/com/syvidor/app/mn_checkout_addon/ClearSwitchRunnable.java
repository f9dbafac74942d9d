package com.syvidor.app.mn_checkout_addon;

class ClearSwitchRunnable implements Runnable {
    final CheckedOnRunnable parent;

    ClearSwitchRunnable(CheckedOnRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Queued by CheckedOnRunnable when walletSelected is set, before the redeem dialog.
        this.parent.listener.activity.walletSwitch.setChecked(false);
        }
    }
