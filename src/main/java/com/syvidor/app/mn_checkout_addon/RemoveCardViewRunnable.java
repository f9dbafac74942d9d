/*
 * Runs on the UI thread after a successful delete: it removes the deleted card's view from
 * savedCardsContainer and hides savedCardsLayout when savedCardCount is 1.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class RemoveCardViewRunnable implements Runnable {

    final DeleteResponseCallback callback;

    RemoveCardViewRunnable(
            DeleteResponseCallback callback
    ) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.confirmListener.dialogRunnable.clickListener.activity.savedCardsContainer.removeView(callback.confirmListener.dialogRunnable.clickListener.cardView);
        // savedCardCount is only read here; with a count of 1, deleting that card leaves the
        // section empty, so the whole layout is hidden.
        if ( callback.confirmListener.dialogRunnable.clickListener.activity.savedCardCount == 1){
            callback.confirmListener.dialogRunnable.clickListener.activity.savedCardsLayout.setVisibility(View.GONE);
        }
    }
}
