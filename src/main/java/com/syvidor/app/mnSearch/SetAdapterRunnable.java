package com.syvidor.app.mnSearch;

import android.widget.BaseAdapter;

import java.util.ConcurrentModificationException;

import app.adapter.CategoryAdapter;

/**
 * A new adapter is built for every response. It wraps searchCat itself, so later responses
 * change what it shows.
 */
class SetAdapterRunnable implements Runnable {

    final UpdateCategoriesRunnable updateRunnable;

    SetAdapterRunnable(final UpdateCategoriesRunnable updateRunnable) {
        this.updateRunnable = updateRunnable;
    }

    @Override
    public void run() {
        try {
            final BaseAdapter adapter = new CategoryAdapter(
                    this.updateRunnable.callback.activity,
                    this.updateRunnable.callback.activity.searchCat,
                    this.updateRunnable.callback.query
            );
            // If the list is modified while the adapter is being built, the exception is swallowed
            // and the previous adapter stays.
            this.updateRunnable.callback.activity.category_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (final ConcurrentModificationException ignored) {
        }
    }
}
