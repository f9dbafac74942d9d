/*
 * Holds the views of one product row and opens the product screen when the row's image is tapped.
 * ProductAdapter writes the title, id and prices into these views on every bind. The image's click
 * listener then reads the id back from idView, so it targets whichever product is currently bound.
 * The Intent to Ced_NewProductView carries that id and the holder's adapter position.
 */
package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;

import java.util.ArrayList;

/**
 * The Class ProductViewHolder.
 *
 */
public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The image view.
     */
    public ImageView imageView;
    /**
     * The title, id, regular price and special price views.
     */
    public TextView titleView, idView, regularPriceView, specialPriceView;
    ArrayList<String> urls;
    Context context;


    /**
     * Instantiates a new product view holder.
     *
     * @param view    the view
     * @param urls    the url
     * @param context the context
     */
    public ProductViewHolder(View view, ArrayList<String> urls, Context context) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.MageNative_title);
        idView = (TextView) view.findViewById(R.id.MageNative_id);
        imageView = (ImageView) view.findViewById(R.id.MageNative_image);
        regularPriceView = (TextView) view.findViewById(R.id.MageNative_regularprice);
        specialPriceView = (TextView) view.findViewById(R.id.MageNative_specialprice);
        // Stored as given; the image listener set below does not use it, and only the holder's own
        // onClick reads it.
        this.urls = urls;
        this.context = context;
        try {


            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    Intent prodView = new Intent(context, Ced_NewProductView.class);

                    // The id is read at click time, not at construction, so a rebind to another
                    // product changes the target.
                    prodView.putExtra("product_id", idView.getText().toString());
                    prodView.putExtra("CURRENT", getPosition());
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    prodView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(prodView);


                }
            });
        } catch (Exception e) {
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        Intent prodView = new Intent(context, Ced_NewProductView.class);

        // Here the product id comes from urls at the adapter position instead of from idView.
        prodView.putExtra("product_id", urls.get(getPosition()));
        prodView.putExtra("CURRENT", getPosition());

        context.startActivity(prodView);


    }


}
