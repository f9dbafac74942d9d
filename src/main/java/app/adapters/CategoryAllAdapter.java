/*
 * Lists category entries as tiles of an image and a name in a RecyclerView. Rows are inflated from
 * item_category_all. Binding sets the name in a bold asset font, loads the "image" URL with Glide
 * and makes a tap on the image open Ced_New_Product_Listing with the entry's "id" as "ID" and its
 * "name" as "toolname".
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

public class CategoryAllAdapter extends RecyclerView.Adapter<CategoryAllAdapter.CategoryAllViewHolder> {
    /**
     * Caller's list, held by reference, so its changes show only after the adapter is notified;
     * each map needs "id", "name" and "image".
     */
    ArrayList<HashMap<String, String>> items;
    FragmentActivity context;

    public CategoryAllAdapter(FragmentActivity context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }


    public class CategoryAllViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;

        public CategoryAllViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.txtName);


        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(CategoryAllViewHolder holder, final int position) {

        holder.title.setText(items.get(position).get("name"));
        // The typeface is built from the font asset on every bind; createFromAsset throws if the
        // asset file is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLTBold.ttf");
        holder.title.setTypeface(font);

        // Spacing is line height × 0.5 plus 0.5 px, so a 40 px line steps by 20.5 px and a wrapped
        // name packs tightly.
        holder.title.setLineSpacing(0.5f, 0.5f);

        com.bumptech.glide.Glide.with(context).load(items.get(position).get("image"))
                .placeholder(R.drawable.placeholdergrey)

                .error(R.drawable.placeholdergrey)

                .into(holder.image);



        // Only the image gets a listener here, so tapping the title text does not open the
        // listing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Ced_New_Product_Listing.class);
                // "ID" and "toolname" are both read at click time from the entry at the position
                // captured when binding.
                i.putExtra("ID", items.get(position).get("id"));
                i.putExtra("toolname", items.get(position).get("name"));
                context.startActivity(i);
            }
        });


    }

    @Override
    public CategoryAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_all, parent, false);

        return new CategoryAllViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
