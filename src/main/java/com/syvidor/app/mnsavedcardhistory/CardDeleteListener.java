/*
 * Reacts to a tap on a card row's delete area by posting the confirmation dialog to the UI thread,
 * carrying the card's hash and row view along.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.view.View;

class CardDeleteListener implements View.OnClickListener {
    final SavedCardHistory host;
    final String public_hash;
    final View view;

    CardDeleteListener(SavedCardHistory savedCardHistory, String publicHash, View cardRow) {
        host = savedCardHistory;
        public_hash = publicHash;
        view = cardRow;
    }

    public void onClick(View v) {
        host.runOnUiThread(new ConfirmDeleteDialog(this));
    }
}
