/*
 * Fills one inflated autocomplete row. The item's "latlng" value goes into the title view and its
 * "display_text" value into the subtitle view, and the row's LinearLayout is set to report taps
 * through PlaceItemClickListener. It reads the adapter's items list only when run() executes, so
 * the position must still be valid then.
 */
package app.autocomplete;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvidor.app.R;

class PlaceItemBinder implements Runnable {
    final PlaceAutocompleteAdapter adapter;
    final int position;
    final View itemView;

    PlaceItemBinder(PlaceAutocompleteAdapter adapter, int position, View itemView) {
        this.adapter = adapter;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void run() {
        Log.i("autodata", "d312: " + position + "   " + adapter.items.get(position).get("id"));
        TextView mainTextView = (TextView) itemView.findViewById(R.id.cat_title);
        TextView subTextView = (TextView) itemView.findViewById(R.id.cat_title_sub);

        Log.i("autodata", "d4: " + adapter.items.get(position).get("display_text"));
        mainTextView.setText(adapter.items.get(position).get("latlng"));
        subTextView.setText(adapter.items.get(position).get("display_text"));
        LinearLayout linearItem = (LinearLayout) itemView.findViewById(R.id.linearItem);
        linearItem.setOnClickListener(new PlaceItemClickListener(this));
    }
}
