/*
 * Lists deal categories as image-and-name tiles, reusing the item_category_all row layout. Binding
 * is wrapped so that any exception is caught and dropped, leaving the row as the recycled view
 * last showed it. A tap on the image opens Ced_New_Product_Listing with the entry's "id", a
 * "fromdeals" flag set to true and its "display_text" as "toolname", while the tile itself shows
 * "name".
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;

import java.util.ArrayList;
import java.util.HashMap;

public class DealsCategoryAdapter extends RecyclerView.Adapter<DealsCategoryAdapter.DealsCategoryViewHolder> {

    /**
     * Caller's list, held by reference; each map is read for "id", "name", "display_text" and
     * "image".
     */
    ArrayList<HashMap<String, String>> items;

    FragmentActivity context;

    public DealsCategoryAdapter(FragmentActivity context1, ArrayList<HashMap<String, String>> Data1) {
        this.context = context1;

        this.items = Data1;
    }


    public class DealsCategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public DealsCategoryViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.txtName);


        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(DealsCategoryViewHolder holder, final int position) {
        try {

            // Binding runs only when the list holds at least one entry.
            if (items.size() >= 1 && !items.isEmpty()) {
                holder.title.setText(items.get(position).get("name"));
                // The font asset is loaded on each bind; a missing asset throws, and the catch
                // below drops that.
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLTBold.ttf");
                holder.title.setTypeface(font);

                // Spacing is line height × 0.5 plus 0.5 px, so a 40 px line steps by 20.5 px.
                holder.title.setLineSpacing(0.5f, 0.5f);

                com.bumptech.glide.Glide.with(context).load(items.get(position).get("image"))
                        .placeholder(R.drawable.placeholdergrey)

                        .error(R.drawable.placeholdergrey)

                        .into(holder.image);


                // Setting a listener on each bind replaces any left from recycling, so a tap
                // follows the entry bound last.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, Ced_New_Product_Listing.class);
                        i.putExtra("ID", items.get(position).get("id"));
                        // Both deals adapters set "fromdeals" to true; the category adapters do
                        // not set it.
                        i.putExtra("fromdeals", true);
                        // The title extra comes from "display_text", not from the "name" shown on
                        // the tile.
                        i.putExtra("toolname", items.get(position).get("display_text"));
                        context.startActivity(i);
                    }
                });
            }
        } catch (Exception e) {


        }
    }

    @Override
    public DealsCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_all, parent, false);

        return new DealsCategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
