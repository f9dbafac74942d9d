/*
 * Shows deals on the home screen as image-and-name tiles whose image frame is sized from the
 * screen height. Rows reuse the item_category_home layout. Each string map supplies "name",
 * "image" and "id", and a tap on the image opens Ced_New_Product_Listing with "id" as "ID", "name"
 * as "toolname" and "fromdeals" set to true.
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

public class DealsHomeAdapter extends RecyclerView.Adapter<DealsHomeAdapter.DealsHomeViewHolder> {


    /**
     * Caller's list, kept by reference rather than copied; each map needs "id", "name" and
     * "image".
     */
    ArrayList<HashMap<String, String>> items;

    FragmentActivity context;

    public DealsHomeAdapter(FragmentActivity context1, ArrayList<HashMap<String, String>> Data) {
        this.context = context1;


        this.items = Data;

    }


    public class DealsHomeViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public FrameLayout frame;

        public DealsHomeViewHolder(View view) {
            super(view);



            image = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.txtName);

            frame = (FrameLayout) view.findViewById(R.id.frameImage);

        }
    }


    /**
     * Worked frame height: a 1280 px screen gives 1280 × 0.11 = 140.8, truncated to 140 px. The
     * width wraps its content and the 1.0 weight shares spare space in a LinearLayout parent.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(DealsHomeViewHolder holder, final int position) {



        holder.title.setText(items.get(position).get("name"));
        // The typeface is built from the font asset on every bind; createFromAsset throws if the
        // asset is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/JannaLTBold.ttf");
        holder.title.setTypeface(font);

        // Spacing is line height × 0.5 plus 0.5 px, so a 40 px line steps by 20.5 px.
        holder.title.setLineSpacing(0.5f, 0.5f);
        // frame height is 11% of the screen height
        holder.frame.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ((int) ((HomeMainFragmentNew.getScreenHeight() * .11)))
                , 1.0f
        ));

        com.bumptech.glide.Glide.with(context).load(items.get(position).get("image"))
                .placeholder(R.drawable.placeholdergrey)

                .error(R.drawable.placeholdergrey)

                .into(holder.image);



        // Each bind replaces the listener a recycled view held, and the entry is read at the
        // captured position when tapped.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Ced_New_Product_Listing.class);
                i.putExtra("ID", items.get(position).get("id"));
                i.putExtra("toolname", items.get(position).get("name"));
                i.putExtra("fromdeals", true);
                context.startActivity(i);
            }
        });


    }

    @Override
    public DealsHomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies its layout params while
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_home, parent, false);

        return new DealsHomeViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
