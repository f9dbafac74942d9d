/*
 * Binds cross-sell products into a RecyclerView, one row for each CrossSellItem in the list given
 * at construction. onCreateViewHolder inflates a row and wraps it in a ProductViewHolder.
 * onBindViewHolder fills that holder with the item's image, title and id, and with one of two
 * prices chosen by whether a special price is set. The same context is handed to Glide, to the
 * colour lookups and to each holder for its click handling.
 */
package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    /**
     * Held by reference, not copied; getItemCount treats null as an empty list.
     */
    private ArrayList<CrossSellItem> products;
    private Context context;
    private ArrayList<String> urls;

    /**
     * Instantiates a new product adapter.
     *
     * @param context the context
     * @param list    the list
     */
    public ProductAdapter(Context context, ArrayList<CrossSellItem> list) {
        this.context = context;
        this.products = list;

    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {

        // Get the current product item
        CrossSellItem item = products.get(position);

        com.bumptech.glide.Glide.with(context).
                load(item.getImage()).
                placeholder(R.drawable.placeholder).
                error(R.drawable.placeholder).
                into(holder.imageView);
        Log.i("regularspecialprice", "regular " + item.getRegularPrice() + "special " + item.getSpecialPrice());
        // A special price counts as absent when it is null, the text "null" or "no_sp"; any other
        // value takes the else branch and must parse as a double.
        if (item.getSpecialPrice() == null || item.getSpecialPrice().equals("null") || item.getSpecialPrice().equals("no_sp")) {
            holder.specialPriceView.setVisibility(View.GONE);
            holder.regularPriceView.setVisibility(View.VISIBLE);
            // The strike-through is cleared because a recycled holder may still carry it from an
            // earlier special-price bind.
            holder.regularPriceView.setPaintFlags(holder.regularPriceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            holder.regularPriceView.setTextColor(context.getResources().getColor(R.color.AppTheme));
            Log.i("pricedata", "s1: " + item.getRegularPrice());
            if (item.getRegularPrice() != null) {
                // Formats to two decimals in the default locale, so "12.5" shows as "12.50". A
                // non-numeric string throws NumberFormatException, and a null regular price leaves
                // the old text in place.
                double s1 = Double.parseDouble(item.getRegularPrice());
                holder.regularPriceView.setText(String.format("%.2f", s1));
            }
        } else {
            holder.specialPriceView.setVisibility(View.VISIBLE);
            holder.regularPriceView.setVisibility(View.GONE);
            holder.regularPriceView.setPaintFlags(holder.regularPriceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            // This replaces every paint flag with strike-through alone, while the regular view
            // stays hidden in this branch.
            holder.regularPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.specialPriceView.setTextColor(context.getResources().getColor(R.color.AppTheme));
            holder.regularPriceView.setTextColor(context.getResources().getColor(R.color.textcolordark));

            // Printed with Double's own string form, so "10" shows as "10.0" and "9.5" as "9.5",
            // with no padding to two places.
            double s1 = Double.parseDouble(item.getSpecialPrice());
            holder.specialPriceView.setText("" + s1);
        }

        holder.titleView.setText(item.getTitle());
        // ProductViewHolder reads this id text back when its image is tapped.
        holder.idView.setText(item.getId());


    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        ViewGroup group = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magenative_item_row, parent, false);
        return new ProductViewHolder(group, urls, context);
    }

    @Override
    public int getItemCount() {

        // A null list reports zero rows instead of throwing.
        return (null != products ? products.size() : 0);
    }

}
