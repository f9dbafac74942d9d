/*
 * Handles a tap on a bound row by passing the item's "id", "display_text" and "latlng" values, in
 * that order, to the adapter's SearchSelectionListener.
 */
package app.autocomplete;

import android.view.View;

class PlaceItemClickListener implements View.OnClickListener {
    final PlaceItemBinder binder;

    PlaceItemClickListener(PlaceItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        PlaceItemBinder b = binder;
        b.adapter.listener.onSearchSelected(b.adapter.items.get(b.position).get("id"),
                b.adapter.items.get(b.position).get("display_text"),
                b.adapter.items.get(b.position).get("latlng"));
    }
}
