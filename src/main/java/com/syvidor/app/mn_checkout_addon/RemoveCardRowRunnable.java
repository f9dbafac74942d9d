/*
 * Removes one saved-card row from the saved-cards group, reaching the activity and the row through
 * the delete callback's chain of confirm, dialog and radio-click objects, and hides the section
 * when one card was counted.
 */
package com.syvidor.app.mn_checkout_addon;

import android.view.View;

class RemoveCardRowRunnable implements Runnable {
    final DeleteCardResponseCallback callback;
    RemoveCardRowRunnable(DeleteCardResponseCallback deleteCardResponseCallback) {
        callback=deleteCardResponseCallback;
    }

    @Override
    public void run() {
        callback.confirm.dialog.radioClick.activity.savedCardsGroup.removeView(callback.confirm.dialog.radioClick.cardLayout);
        // savedCardCount is only read here, not lowered, so a count of 1 means the row just
        // removed was the only card listed.
        if (callback.confirm.dialog.radioClick.activity.savedCardCount == 1) {
            callback.confirm.dialog.radioClick.activity.savedCardsLayout.setVisibility(View.GONE);
        }
    }
}
