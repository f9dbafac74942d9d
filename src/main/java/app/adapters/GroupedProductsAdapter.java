/*
 * Builds one row per child product. Each row shows the image through Glide with a placeholder, the
 * name, and a price: either the regular price alone, or the special price with the regular one
 * struck through. Its quantity field is filled from, and written back to, the static
 * Ced_NewProductView.groupedQuantities map, keyed by group-product-id. Because of that map, typed
 * quantities survive the rows being rebuilt.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The children of a grouped product on the product page (maps keyed group-prod-img,
 * group-product-id, group-product-name, stock, special_price, regular_price). The quantity typed
 * for a child goes into Ced_NewProductView.groupedQuantities under the child's id, which the cart
 * request sends as super_group; an emptied field takes the child out again.
 */
public class GroupedProductsAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> products;

    public GroupedProductsAdapter(Context context, ArrayList<HashMap<String, String>> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is never reused, so each quantity field keeps the watcher of its own child.
        View view = LayoutInflater.from(context).inflate(R.layout.grouped_product_item, parent, false);
        final HashMap<String, String> product = products.get(position);
        ImageView image = view.findViewById(R.id.groupProductImage);
        TextView name = view.findViewById(R.id.groupProductName);
        TextView price = view.findViewById(R.id.groupProductPrice);
        TextView regularPrice = view.findViewById(R.id.groupProductRegularPrice);
        EditText quantity = view.findViewById(R.id.groupProductQty);

        Glide.with(context).load(product.get("group-prod-img")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);
        name.setText(product.get("group-product-name"));
        String special = product.get("special_price");
        String regular = product.get("regular_price");
        // The special price counts as absent when it is null, empty, the text "null" or
        // "no_special"; then only the regular price is shown and the strike-through view is
        // hidden.
        if (special == null || special.isEmpty() || special.equals("null") || special.equals("no_special")) {
            price.setText(formatPrice(regular));
            regularPrice.setVisibility(View.GONE);
        } else {
            price.setText(formatPrice(special));
            regularPrice.setText(formatPrice(regular));
            // OR-ing in the strike-through flag keeps the view's other paint flags.
            regularPrice.setPaintFlags(regularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            regularPrice.setVisibility(View.VISIBLE);
        }

        // The watcher captures this id, so a row always writes under the id of the product it was
        // built for.
        final String productId = product.get("group-product-id");
        // The field is filled before the watcher is added, so this setText does not write the
        // value back into the map.
        if (Ced_NewProductView.groupedQuantities.containsKey(productId)) {
            quantity.setText(Ced_NewProductView.groupedQuantities.get(productId));
        }
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed: "  3 " is stored as "3". A blank or all-space field removes
                // the id, which leaves that child out of the cart request.
                if (s.toString().trim().isEmpty()) {
                    Ced_NewProductView.groupedQuantities.remove(productId);
                } else {
                    Ced_NewProductView.groupedQuantities.put(productId, s.toString().trim());
                }
            }
        });
        return view;
    }

    private String formatPrice(String price) {
        try {
            // Commas are removed before parsing, so "1,250.5" becomes "QAR 1250.50". A null or
            // unparsable price throws, and the catch returns "QAR " plus the raw text, for example
            // "QAR null".
            return "QAR " + String.format("%.2f", Double.parseDouble(price.replace(",", "")));
        } catch (Exception e) {
            return "QAR " + price;
        }
    }
}
