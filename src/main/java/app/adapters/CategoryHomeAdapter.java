/*
 * Shows category entries on the home screen as tiles of an image and a name, with the image frame
 * sized from the screen height. Each row comes from item_category_home. Binding sets the name in a
 * bold asset font, sizes the frame, loads "image" with Glide and wires a tap that opens
 * Ced_New_Product_Listing with "id" as "ID" and "name" as "toolname".
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryHomeAdapter extends RecyclerView.Adapter<CategoryHomeAdapter.CategoryHomeViewHolder> {

    FragmentActivity context;
    /**
     * Caller's list, kept by reference rather than copied; each map needs "id", "name" and
     * "image".
     */
    ArrayList<HashMap<String, String>> items;

    public CategoryHomeAdapter(FragmentActivity context1, ArrayList<HashMap<String, String>> Data) {
        this.context = context1;
        this.items = Data;
    }


    public class CategoryHomeViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public FrameLayout frame;
        public TextView title;

        public CategoryHomeViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.txtName);

            frame = (FrameLayout) view.findViewById(R.id.frameImage);

        }
    }
    /**
     * Worked frame height: on a 2340 px screen, 2340 × 0.11 = 257.4, truncated to 257 px by the
     * cast. The 1.0 weight shares spare space in a LinearLayout parent while the width wraps its
     * content.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(CategoryHomeAdapter.CategoryHomeViewHolder holder, final int position) {
        holder.title.setText(items.get(position).get("name"));

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLTBold.ttf");
        holder.title.setTypeface(font);

        // Line spacing is half the normal line height plus 0.5 px, so a 40 px line steps by 20.5
        // px.
        holder.title.setLineSpacing(0.5f, 0.5f);

        // frame height is 11% of the screen height
        holder.frame.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ((int) ((HomeMainFragmentNew.getScreenHeight() * .11)))
                , 1.0f
        ));




        // The grey drawable shows both while loading and when a load fails.
        com.bumptech.glide.Glide.with(context).load(items.get(position).get("image"))
                .placeholder(R.drawable.placeholdergrey)

                .error(R.drawable.placeholdergrey)

                .into(holder.image);



        // A fresh listener replaces the one a recycled view held, and it reads the entry at the
        // bind-time position only when tapped.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Ced_New_Product_Listing.class);
                i.putExtra("ID", items.get(position).get("id"));
                i.putExtra("toolname", items.get(position).get("name"));
                context.startActivity(i);
            }
        });


    }

    @Override
    public CategoryHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching applies the parent's layout params and
        // leaves adding the row to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_home, parent, false);

        return new CategoryHomeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
