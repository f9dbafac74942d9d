package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The product tiles of the listing screens (category, brand, best sellers, order again, featured,
 * search), shown in a GridView of one or two columns. Each tile is bound by a FeaturedProductAdapter
 * over the same list, so ADD, +/-, the heart and their replies go through that adapter's callbacks;
 * when those callbacks refresh it, the grid is refreshed too. A tile opens the product page for a
 * result, which the listing screen reads in onActivityResult to update the row.
 */
public class ProductGridAdapter extends BaseAdapter {
    static final int PRODUCT_PAGE_REQUEST = 15;

    AppCompatActivity activity;
    ArrayList<HashMap<String, String>> products;
    FeaturedProductAdapter tiles;

    /**
     * listMode (single column) and listName (the screen that lists the products) are not needed:
     * the tile is the same in one or two columns, and the screen sets the grid's column count.
     */
    public ProductGridAdapter(AppCompatActivity activity, ArrayList<HashMap<String, String>> products, boolean listMode, String listName) {
        this.activity = activity;
        this.products = products;
        this.tiles = new FeaturedProductAdapter(activity, products);
        this.tiles.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ProductGridAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return this.products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeaturedProductAdapter.ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.magenative_new_grid, parent, false);
            holder = this.tiles.new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FeaturedProductAdapter.ItemViewHolder) convertView.getTag();
        }
        this.tiles.onBindViewHolder(holder, position);
        View.OnClickListener openProduct = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductGridAdapter.this.activity, Ced_NewProductView.class);
                intent.putExtra("product_id", ProductGridAdapter.this.products.get(position).get("product_id"));
                ProductGridAdapter.this.activity.startActivityForResult(intent, PRODUCT_PAGE_REQUEST);
            }
        };
        holder.productImage.setOnClickListener(openProduct);
        holder.itemLayout.setOnClickListener(openProduct);
        return convertView;
    }
}
