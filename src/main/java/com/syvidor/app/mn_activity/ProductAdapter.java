/*
 * Feeds a RecyclerView of product rows. DiffUtil compares submitted lists by product id and
 * content, and each row is inflated from one layout and bound through ProductViewHolder.bind with
 * its item and position. Every holder receives the same event label, constructor items list, JSON
 * options, amount listener and activity, so all rows share these objects.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.syvidor.app.R;

import java.util.List;

import model.ProductItem;

import org.json.JSONArray;

public class ProductAdapter extends ListAdapter < ProductItem, ProductViewHolder > {
    /**
     * The adapter never calls this itself; it only passes the listener to each holder at creation.
     */
    public interface AmountListener {
        void onAmountChanged(double amount);
    }
    JSONArray options;
    Activity activity;
    AmountListener listener;
    /**
     * Only handed on to holders. getItem reads the ListAdapter's current list, not this one.
     */
    private List < ProductItem > items;
    String label;
    /**
     * No listener is taken here, so holders built through this constructor receive a null
     * listener.
     */
    public ProductAdapter(String event_type,List < ProductItem > items,JSONArray options, Activity act) {
        super(diffCallback);
        label = event_type;
        this.items = items;
        this.options = options;
        this.listener = listener;
        activity = act;
    }

    public ProductAdapter(String event_type, List < ProductItem > items,JSONArray options, AmountListener listener, Activity act) {
        super(diffCallback);
        label = event_type;
        this.items = items;
        this.options = options;
        this.listener = listener;
        activity = act;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.productitem_layout_new, parent, false);
        // viewType is the RecyclerView default of 0, since getItemViewType is not overridden.
        return new ProductViewHolder(view,label,items,viewType,this,options,listener,activity);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        holder.bind(getItem(position),position);
    }
    @Override public void onCurrentListChanged( List < ProductItem > previousList, List < ProductItem > currentList
    ) {
        super.onCurrentListChanged(previousList, currentList);
    }
    public static final DiffUtil.ItemCallback < ProductItem > diffCallback = new DiffUtil.ItemCallback < ProductItem > () {
        @Override
        public boolean areItemsTheSame(ProductItem oldItem, ProductItem newItem) {
            // Objects.equals lets two null ids count as the same item instead of throwing.
            return java.util.Objects.equals(oldItem.getId(), newItem.getId());
        }
        @Override
        public boolean areContentsTheSame(ProductItem oldItem, ProductItem newItem) {
            // Equal content together with an equal id means DiffUtil treats the row as unchanged
            // and skips rebinding it.
            return oldItem.getContent().equals(newItem.getContent()) && oldItem.getId().equals(newItem.getId());
        }
    };
}
