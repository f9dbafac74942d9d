/*
 * Feeds a fragment-based pager with one image fragment per URL. The constructor copies the list
 * into an array once, and that array fixes the page count. Each page's fragment receives its own
 * URL, the whole array and its index as arguments.
 */
package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ProductImagePagerAdapter extends FragmentPagerAdapter {

    Context context;
    ArrayList<String> urls;
    CharSequence[] urlArray;

    /**
     * Instantiates a new product image pager adapter.
     *
     * @param fm      the fragment manager
     * @param context the context
     * @param urls    the image urls
     */
    public ProductImagePagerAdapter(FragmentManager fm, Context context, ArrayList<String> urls) {
        super(fm);
        this.context = context;
        this.urls = urls;
        // Later changes to the list change neither getCount nor the pages, and a null list throws
        // here.
        urlArray = urls.toArray(new String[urls.size()]);
    }

    @Override
    public int getCount() {
        return urlArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and the bundle is the only state it gets from
        // here.
        Fragment fragment = new Ced_ProductViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", String.valueOf(urlArray[position]));
        bundle.putCharSequenceArray("stack", urlArray);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

}
