/*
 * Full-screen viewer for the image URLs passed in the "IMAGEURL" extra, opened at index "POS"
 * (default 0). A Gallery strip shows the images through GalleryImageAdapter. Each item selected in
 * the strip is loaded by Glide into the single Ced_ScaleImageView, so the large view follows the
 * strip's selection. onResume sends the user to Ced_NoInternetconnection when the device is
 * offline.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkUtils;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mn_product_page.Ced_ScaleImageView;
import com.syvidor.app.mn_product_page.GalleryImageAdapter;

public class Ced_ShowImage extends AppCompatActivity {
    int initialPosition;
    Gallery gallery;
    GalleryImageAdapter galleryAdapter;
    String[] imageUrls;
    int imageHeight;
    int imageWidth;

    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_show_image);
        Intent intent = this.getIntent();
        // Kept as a final local so the listener can index it. Gallery positions index the same
        // array the adapter was built from.
        final String[] imageUrlArray=intent.getStringArrayExtra("IMAGEURL");
        imageUrls=imageUrlArray;
        initialPosition=intent.getIntExtra("POS",0);
        gallery=(Gallery)findViewById(R.id.MageNative_productgallery);
        galleryAdapter = new GalleryImageAdapter(Ced_ShowImage.this, imageUrlArray);
        gallery.setAdapter(galleryAdapter);
        // POS is used as given, so it must be a valid index into the URL array.
        gallery.setSelection(initialPosition);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Looked up on each selection; the large view belongs to this activity's layout,
                // not to a gallery item.
                final Ced_ScaleImageView imageView = (Ced_ScaleImageView) findViewById(R.id.MageNative_image);
                Glide.with(getApplicationContext())
                        .load(imageUrlArray[position])
                        .override(imageWidth, imageHeight)
                        .into(imageView);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }    @Override
    protected void onResume() {

        new NetworkUtils(getApplicationContext());
        // When offline, the no-connection screen is pushed on top while this one stays in the back
        // stack; otherwise the options menu is rebuilt.
        if(!NetworkUtils.isOnline(this)){
            Intent redirect = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(redirect);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }else{
            invalidateOptionsMenu();
        }

        super.onResume();
    }
}
