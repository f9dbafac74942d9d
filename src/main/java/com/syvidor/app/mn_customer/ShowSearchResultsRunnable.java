/*
 * Binds a new PlaceAutocompleteAdapter over activity.searchResults for keyword to the suggestion
 * list, passing the activity as both context and last argument. A ConcurrentModificationException
 * while doing so is ignored.
 */
package com.syvidor.app.mn_customer;

import android.widget.BaseAdapter;

import app.autocomplete.PlaceAutocompleteAdapter;

import java.util.ConcurrentModificationException;

class ShowSearchResultsRunnable implements Runnable {
    final MapsRefineActivity activity;
    final String keyword;

    ShowSearchResultsRunnable(MapsRefineActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        try {
            BaseAdapter adapter = new PlaceAutocompleteAdapter(activity, activity.searchResults,
                    keyword, activity);

            activity.searchResultsList.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        } catch (ConcurrentModificationException exception) {

        }
    }
}
