/*
 * Hides the category list on the UI thread, reaching the activity through the update runnable that
 * posted it and that runnable's callback.
 */
package com.syvidor.app.mnSearch;

import android.view.View;

class HideListRunnable implements Runnable {

    final UpdateCategoriesRunnable updateRunnable;

    HideListRunnable(final UpdateCategoriesRunnable updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    @Override
    public void run() {
        this.updateRunnable
                .callback
                .activity
                .category_list
                .setVisibility(View.GONE);
    }
}
