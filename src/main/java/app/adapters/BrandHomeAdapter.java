/*
 * Shows a list of brand entries, each a map of strings, as image tiles in a RecyclerView.
 * onCreateViewHolder inflates item_brand_home, and onBindViewHolder sizes the tile frame from the
 * screen height, loads the map's "image" URL with Glide and wires a tap that opens
 * Ced_HomeBrandProductListing with "brand_id" as the "ID" extra.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mn_activity.Ced_HomeBrandProductListing;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandHomeAdapter extends RecyclerView.Adapter<BrandHomeAdapter.BrandViewHolder> {
    /**
     * Caller's list, kept by reference rather than copied; each map is read for "image" and
     * "brand_id".
     */
    ArrayList<HashMap<String, String>> items;

    FragmentActivity context;

    public BrandHomeAdapter(FragmentActivity context1, ArrayList<HashMap<String, String>> Data1) {
        this.context = context1;


        this.items = Data1;

    }


    public class BrandViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public FrameLayout frame;

        public BrandViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

            frame = (FrameLayout) view.findViewById(R.id.frameImage);

        }
    }


    /**
     * Worked frame height: a 1920 px screen gives 1920 × 0.11 = 211.2, which the int cast cuts to
     * 211 px. The width wraps the content and the 1.0 weight shares spare space in a LinearLayout
     * parent.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(BrandViewHolder holder, final int position) {


        // frame height is 11% of the screen height
        holder.frame.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ((int) ((HomeMainFragmentNew.getScreenHeight() * .11)))
                , 1.0f
        ));

        // The same grey drawable serves as placeholder and error image, so a failed load looks
        // like one still pending.
        com.bumptech.glide.Glide.with(context).load(items.get(position).get("image"))
                .placeholder(R.drawable.placeholdergrey)

                .error(R.drawable.placeholdergrey)

                .into(holder.thumbnail);






        // Each bind sets a new listener, replacing the one a recycled view carried, so a tap
        // follows the entry bound last.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, Ced_HomeBrandProductListing.class);

                in.putExtra("ID", items.get(position).get("brand_id"));
                context.startActivity(in);

            }
        });

    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // and leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brand_home, parent, false);

        return new BrandViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
