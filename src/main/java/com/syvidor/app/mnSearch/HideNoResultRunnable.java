/*
 * Hides the activity's no-result text; CategorySearchCallback posts it when a response lacks the
 * no-category marker.
 */
package com.syvidor.app.mnSearch;

import android.view.View;

class HideNoResultRunnable implements Runnable {

    final CategorySearchCallback callback;

    HideNoResultRunnable(final CategorySearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.no_result.setVisibility(View.GONE);
    }
}
