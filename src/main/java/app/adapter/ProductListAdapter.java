/*
 * Lists the products of an order in a RecyclerView. Each row shows the name, price, id, image,
 * quantity and type of one product map. Tapping the name or image opens Ced_NewProductView for the
 * id shown in the row. Configurable, bundle and downloadable products also get option lines built
 * from optionsByProductId; other types have the options area cleared and hidden. onBindViewHolder
 * swallows any exception from binding.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Maps a product id to that product's option map; the map's keys are shown and its values are
     * added hidden. Only the three-argument constructor sets it, and option-bearing rows read it.
     */
    HashMap<String,HashMap<String, String>> optionsByProductId;

    private Context context;
    private ArrayList<HashMap<String, String>> products;
    /**
     * This flag is shared by all rows and is set once any row has added an option line. Every
     * options bind clears its layout first.
     */
    boolean expanded=false;
    /**
     * Starts at 1 and rises by one for each option-bearing bind: after two configurable rows it is
     * 3.
     */
    int bindCount=1;

    public ProductListAdapter(Context context, ArrayList<HashMap<String, String>> products) {
        this.context = context;
        this.products = products;
    }
    public ProductListAdapter(Context context, ArrayList<HashMap<String, String>> products, HashMap<String,HashMap<String, String>> optionsByProductId) {
        this.context = context;
        this.products = products;
        this.optionsByProductId = optionsByProductId;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default type is used for every row, which is why onCreateViewHolder ignores
        // viewType.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A failed cast, a bad quantity or a missing option map throws; the error is dropped, and
        // the row keeps whatever it had bound up to that point or from its recycled holder.
        try {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.bindProduct(position);
        }catch (Exception e){

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attaching to the parent is left to RecyclerView, so attachToRoot is false.
        View view = LayoutInflater.from(context).inflate(R.layout.magenative_orderplaced_list,parent,false);
        ProductViewHolder productViewHolder = new ProductViewHolder(view);
        return productViewHolder;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView priceText;
        TextView uomText;
        ImageView imageView;
        TextView idText;
        LinearLayout optionsLayout;
        TextView typeText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.MageNative_prod_name);
            priceText = (TextView) itemView.findViewById(R.id.MageNative_prod_price);
            uomText = (TextView) itemView.findViewById(R.id.MageNative_uom_code);
            imageView = (ImageView) itemView.findViewById(R.id.MageNative_prod_img);
            idText = (TextView) itemView.findViewById(R.id.prod_id);
            typeText = (TextView) itemView.findViewById(R.id.MageNative_prod_type);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.MageNative_prod_options);
        }

        /**
         * Reads the product map at this position and fills every view in the holder.
         */
        public void bindProduct(int position) {
            HashMap<String,String> optionsByValue = new HashMap<>();
            HashMap<String,String> current = products.get(position);
            nameText.setText(current.get("product_name"));
            priceText.setText(current.get("product_price"));
            idText.setText(current.get("product_id"));
            // Loads at 120×120 and shows the placeholder while loading and when loading fails.
            Glide.with(context).load( current.get("product_image"))

                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).override(120, 120)
                    .into(imageView);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> searchText = new ArrayList<>();

                    Intent i = new Intent(context, Ced_NewProductView.class);
                    // The id is read from the row's text when the tap happens, so a recycled
                    // holder opens whichever product it shows now.
                    i.putExtra("product_id", idText.getText().toString());
                    context.startActivity(i);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> searchText = new ArrayList<>();
                    Intent i = new Intent(context, Ced_NewProductView.class);
                    i.putExtra("product_id", idText.getText().toString());
                    context.startActivity(i);
                }
            });

            // Parsed as a double and truncated: "2.0000" shows "Qty 2" and "1.9" shows "Qty 1". A
            // missing or non-numeric value throws, and onBindViewHolder catches it.
            int quantity=(int)Double.parseDouble(current.get("product_qty"));
            uomText.setText("Qty "+quantity);

            typeText.setText(current.get("product_type"));
            // Only these three exact lowercase type strings get option lines; any other value,
            // including a different case, hides the area.
            if(!typeText.getText().toString().equals("configurable")&&!typeText.getText().toString().equals("bundle")&&!typeText.getText().toString().equals("downloadable")){
                // Clearing matters because the holder may be recycled from a product that had
                // option lines.
                optionsLayout.removeAllViews();
                optionsLayout.setVisibility(View.GONE);
            }else {
                optionsLayout.setVisibility(View.VISIBLE);
                optionsByValue= optionsByProductId.get(current.get("product_id"));
                // Cleared before filling so lines never pile up across rebinds of the same holder.
                optionsLayout.removeAllViews();
                // HashMap order is unspecified, so option lines may appear in any order.
                for (Map.Entry<String, String> entry : optionsByValue.entrySet()) {
                    String sku = String.valueOf(entry.getKey());
                    String name = entry.getValue();

                    LinearLayout inlineLayout= new LinearLayout(context);
                    inlineLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // The value is added at index 0 but hidden, so each line shows only the key.
                    TextView textNewOption = new TextView(context);
                    textNewOption.setTextColor(context.getResources().getColor(R.color.black));
                    textNewOption.setText(name);
                    textNewOption.setPadding(0,0,3,0);
                    textNewOption.setVisibility(View.GONE);
                    inlineLayout.addView(textNewOption,0);

                    TextView textNewSKU = new TextView(context);
                    textNewSKU.setText(sku);
                    textNewSKU.setTextColor(context.getResources().getColor(R.color.black));
                    inlineLayout.addView(textNewSKU,1);

                    // Leaves 8 pixels between option lines.
                    inlineLayout.setPadding(0,0,0,8);
                    optionsLayout.addView(inlineLayout);
                    expanded=true;
                }
                bindCount++;
            }

        }
    }
}
