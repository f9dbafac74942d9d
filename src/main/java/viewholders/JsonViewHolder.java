package viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_Categories_New_SubCat;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;

import org.json.JSONObject;

/**
 * One category tile of the category grids: the category's "category_name" over its "banner_icon".
 * A tap opens the sub-categories when the category has a non-empty "child" object, else the
 * product listing of its "id", as the banners above the grids do.
 */
public class JsonViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView;
    final ImageView imageView;

    public JsonViewHolder(View itemView, String itemType) {
        super(itemView);
        nameView = itemView.findViewById(R.id.categoryname);
        imageView = itemView.findViewById(R.id.categoryimage);
    }

    public void bind(final JSONObject category) {
        final Context context = itemView.getContext();
        final String name = category.optString("category_name");
        final String image = category.optString("banner_icon");
        nameView.setText(name);
        nameView.setTag(image);
        Glide.with(context).load(image).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                JSONObject child = category.optJSONObject("child");
                if (child != null && child.length() > 0) {
                    intent = new Intent(context, Ced_Categories_New_SubCat.class);
                    intent.putExtra("cat_id", name);
                    intent.putExtra("cat_img", image);
                } else {
                    intent = new Intent(context, Ced_New_Product_Listing.class);
                    intent.putExtra("ID", category.optString("id"));
                }
                context.startActivity(intent);
            }
        });
    }
}
