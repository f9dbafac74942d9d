/*
 * Supplies gallery cells for an adapter-backed view, one cell for each entry in the URL array
 * passed at construction. getCount sizes the list from that array. getView inflates a cell or
 * reuses one and has Glide load the image for that index. getItem and getItemId both return the
 * position itself. The array is held by reference, so changing its contents afterwards changes
 * what later getView calls load.
 */
package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvidor.app.R;

public class GalleryImageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Image URLs indexed by adapter position; a null array makes getCount throw.
     */
    String[] urls;

    private Context context;

    /**
     * Instantiates a new gallery image adapter.
     *
     * @param context the context
     * @param url     the url
     */
    public GalleryImageAdapter(Context context, String[] url) {
        this.context = context;
        this.urls = url;
        // The inflater is per adapter, so no inflater keeps a finished activity.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return urls.length;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The position stands in for the item, so callers get an Integer, not a URL.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View galleryView;
        // A recycled cell is reused as it is; only a null convertView causes a new inflation.
        if (convertView == null) {
            galleryView = inflater.inflate(R.layout.magenative_gallerycards_2,
                    null);
        } else {
            galleryView = convertView;
        }
            try {
                ImageView image = (ImageView) galleryView
                        .findViewById(R.id.MageNative_galleryimage);
                // Glide shows the placeholder while the image loads and again if loading fails,
                // and decodes the image at 90 by 90 pixels.
                com.bumptech.glide.Glide.with(context).load(urls[position])
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder).override(90, 90)
                        .into(image);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // setPadding takes raw pixels, so this is 10 px on each side at any screen
                // density.
                galleryView.setPadding(10, 10, 10, 10);

            } catch (Exception e) {
            }
            return galleryView;

    }
}
