/*
 * Binds each element of a JSONArray, in order, to a viewholders.JsonViewHolder inflated from
 * single_layout. Every holder gets the same itemType string.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonItemAdapter extends RecyclerView.Adapter<viewholders.JsonViewHolder> {
    JSONArray jsonItems;
    String itemType;

    public JsonItemAdapter(JSONArray jsonItems, String itemType) {
        this.jsonItems = jsonItems;
        this.itemType = itemType;
    }

    @Override
    public void onBindViewHolder(viewholders.JsonViewHolder holder, int position) {
        try {
            // An element that is not a JSON object raises JSONException, which is caught, so that
            // row stays unbound.
            holder.bind(jsonItems.getJSONObject(position));
        } catch (JSONException e) {

        }
    }

    @Override
    public viewholders.JsonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_layout, parent, false);

        // itemType is handed to every holder, so all rows share one type.
        return new viewholders.JsonViewHolder(itemView, itemType);
    }

    @Override
    public int getItemCount() {
        // The count follows the array's current length.
        return jsonItems.length();
    }
}
