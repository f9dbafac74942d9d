/*
 * Makes the activity's no-result text visible; CategorySearchCallback posts it when the response
 * holds the no-category marker.
 */
package com.syvidor.app.mnSearch;

import android.view.View;

class ShowNoResultRunnable implements Runnable {

    final CategorySearchCallback callback;

    ShowNoResultRunnable(final CategorySearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.no_result.setVisibility(View.VISIBLE);
    }
}
