/*
 * Copies one callback's rows into the activity's shared searchCat on the UI thread. It then shows
 * the list and posts a fresh adapter, or posts a hide.
 */
package com.syvidor.app.mnSearch;

import android.view.View;

class UpdateCategoriesRunnable implements Runnable {

    final CategorySearchCallback callback;

    UpdateCategoriesRunnable(final CategorySearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // searchCat is the list the adapter shows, so it changes here on the UI thread.
            this.callback.activity.searchCat.clear();
            this.callback.activity.searchCat.addAll(this.callback.rows);
            // Rows are empty only after the no-result branch, since the other branch adds the
            // "All" row first, so that branch ends in the hide.
            if (this.callback.activity.searchCat.size() > 0 && this.callback.query.length() >= 3) {
                if (this.callback.activity.searchCat.size() < 1 || this.callback.activity.searchCat.isEmpty()) {
                    return;
                }
                this.callback
                        .activity
                        .category_list
                        .setVisibility(View.VISIBLE);
                // Posted rather than run inline, so the adapter is built after this runnable
                // returns.
                this.callback
                        .activity
                        .runOnUiThread(new SetAdapterRunnable(UpdateCategoriesRunnable.this));

                // Keeps the cursor at the end of the typed text.
                this.callback
                        .activity
                        .user_search_view
                        .setSelection(this.callback.activity.user_search_view.getText().length());
            } else {
                this.callback
                        .activity
                        .runOnUiThread(new HideListRunnable(UpdateCategoriesRunnable.this));
            }
        } catch (final IndexOutOfBoundsException ignored) {
        }

    }
}
