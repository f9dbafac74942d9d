/*
 * Shows place suggestions in an autocomplete dropdown. The adapter inflates a row for each
 * position, then passes a PlaceItemBinder to runOnUiThread to fill that row from the item map and
 * attach a click listener. Each item is a map read by the keys "id", "display_text" and "latlng".
 * The binder and click listener in this package read the adapter's items and listener fields
 * directly.
 */
package app.autocomplete;

import listeners.SearchSelectionListener;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaceAutocompleteAdapter extends ArrayAdapter {
    private Activity activity;
    ArrayList<HashMap<String,String>> items;
    SearchSelectionListener listener;
    String label="";
    public PlaceAutocompleteAdapter(final Activity activity, ArrayList<HashMap<String,String>> items, String label, SearchSelectionListener listener) {
        super(activity, R.layout.autocomplete_custom_layout_place, items);
        this.activity = activity;
        this.items = items;
        this.label=label;
        this.listener=listener;

    }

    @Override
    public int getCount() {
        // The count comes from the same list given to super, so changes made to that list show
        // here.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Each call inflates a new row and does not use convertView.
        final View v = LayoutInflater.from(activity).inflate(R.layout.autocomplete_custom_layout_place, parent, false);
        // All three checks amount to "the list is not empty"; for an empty list, the bare inflated
        // row is returned.
        if (items.size() > 0 && items.size() >= 1 && !items.isEmpty()) {
            try {
                // If runOnUiThread runs the binder at once on this thread, an out-of-range
                // position raised by items.get inside it is caught below and ignored, which leaves
                // the row unbound.
                activity.runOnUiThread(new PlaceItemBinder(this, position, v));
            } catch (IndexOutOfBoundsException e) {

            }

        }

        return v;
    }


}
