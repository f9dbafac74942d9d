package com.syvidor.app.mn_checkout_addon;

import android.view.View;

/**
 * Removes the card row, and hides the whole saved-cards section when savedCardCount is 1.
 */
class RemoveCardViewRunnable implements Runnable {

    final DeleteResponseCallback th;

    RemoveCardViewRunnable(
            DeleteResponseCallback th
    ) {
        this.th = th;
    }

    @Override
    public void run() {
        th.th.th.th.th.savedCardsContainer.removeView(th.th.th.th.cardView);
        if ( th.th.th.th.th.savedCardCount == 1){
            th.th.th.th.th.savedCardsLayout.setVisibility(View.GONE);
        }
    }
}
