package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapters.FeaturedProductAdapter;
import model.ProductItem;

import org.json.JSONArray;

/**
 * A product row of the wishlist and category-product lists. The row is the product tile of the
 * home page: a FeaturedProductAdapter over this one product binds it and carries out ADD, +/- and
 * the heart through its callbacks. Whenever those callbacks refresh the tile, the quantity and
 * wishlist state go back into the ProductItem; on the wishlist screens a product taken out of the
 * wishlist leaves the list, and the listener hears how many products are left.
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {
    final String label;
    final List<ProductItem> items;
    final RecyclerView.Adapter adapter;
    final ProductAdapter.AmountListener listener;
    final Activity activity;

    final ArrayList<HashMap<String, String>> row = new ArrayList<>();
    final FeaturedProductAdapter tile;
    final FeaturedProductAdapter.ItemViewHolder tileHolder;
    ProductItem item;

    public ProductViewHolder(View itemView, String label, List<ProductItem> items, int viewType, RecyclerView.Adapter adapter,
                             JSONArray options, ProductAdapter.AmountListener listener, Activity activity) {
        super(itemView);
        this.label = label;
        this.items = items;
        this.adapter = adapter;
        this.listener = listener;
        this.activity = activity;
        this.tile = new FeaturedProductAdapter(activity, row);
        this.tileHolder = tile.new ItemViewHolder(itemView);
        this.tile.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                tileChanged();
            }
        });
    }

    public void bind(ProductItem item, int position) {
        this.item = item;
        row.clear();
        row.add(toTile(item));
        showTile();
    }

    boolean isWishlist() {
        return label != null && label.startsWith("wishlist");
    }

    /**
     * The tile's keys, filled as the listing screens fill them: a positive selected quantity
     * shows the quantity section, a missing custom_option counts as none.
     */
    HashMap<String, String> toTile(ProductItem item) {
        HashMap<String, String> product = new HashMap<>();
        product.put("product_id", item.getId());
        product.put("product_name", item.getName());
        product.put("product_image", item.getImage());
        product.put("type", item.getType());
        product.put("special_price", item.getSpecialPrice());
        product.put("regular_price", item.getRegularPrice());
        product.put("product_quantity", item.getStockQuantity());
        product.put("uom_code", item.getUomCode());
        product.put("wishlist_item_id", item.getWishlistItemId());
        String wishlist = item.getWishlist();
        if (wishlist == null) {
            wishlist = isWishlist() ? "IN" : "OUT";
        }
        product.put("Inwishlist", wishlist);
        int quantity = 0;
        try {
            quantity = Integer.parseInt(item.getQuantity());
        } catch (Exception e) {
        }
        product.put("quantity", String.valueOf(Math.max(quantity, 0)));
        product.put("displayqtysection", quantity > 0 ? "true" : "false");
        product.put("custom_option", item.getCustomOption() != null ? item.getCustomOption() : "0");
        product.put("addprogress", "false");
        product.put("itemprogress", "false");
        return product;
    }

    void showTile() {
        try {
            tile.onBindViewHolder(tileHolder, 0);
        } catch (Exception e) {
            // A product missing a key the tile reads keeps the views bound so far.
        }
        View.OnClickListener openProduct = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, Ced_NewProductView.class);
                intent.putExtra("product_id", item.getId());
                activity.startActivityForResult(intent, 15);
            }
        };
        itemView.findViewById(com.syvidor.app.R.id.MageNative_productImage1).setOnClickListener(openProduct);
        itemView.findViewById(com.syvidor.app.R.id.linearClick).setOnClickListener(openProduct);
    }

    void tileChanged() {
        HashMap<String, String> product = row.get(0);
        item.setQuantity(product.get("quantity"));
        item.setWishlist(product.get("Inwishlist"));
        try {
            item.setWishlistItemId(Integer.parseInt(product.get("wishlist_item_id")));
        } catch (Exception e) {
        }
        if (isWishlist() && "OUT".equals(product.get("Inwishlist"))) {
            int position = items.indexOf(item);
            if (position >= 0) {
                items.remove(position);
                adapter.notifyItemRemoved(position);
            }
            if (listener != null) {
                listener.onAmountChanged(items.size());
            }
            return;
        }
        showTile();
    }
}
