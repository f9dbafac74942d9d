/*
 * Refreshes the navigation cart badge when DeleteCallback posts it to the UI thread after a
 * successful deletion.
 */
package com.syvidor.app.mn_cart_listing;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

class DeleteRefreshRunnable implements Runnable {
    final DeleteCallback callback;

    DeleteRefreshRunnable(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Ced_NavigationActivity.updateCartBadge(true);
    }
}
