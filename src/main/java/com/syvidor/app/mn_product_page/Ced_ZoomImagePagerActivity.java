/*
 * Shows product images full screen in a swipeable pager, with a thumbnail gallery beneath that
 * stays in step with it. onCreate reads the image URL array and the starting index from the
 * launching intent. It feeds that one array to both the fragment pager adapter and the gallery
 * adapter, so index N means the same image in each. Each widget's selection listener moves the
 * other to the same index. Each time the screen resumes, it checks connectivity and opens the
 * no-connection screen when no network is available.
 */
package com.syvidor.app.mn_product_page;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.network.NetworkUtils;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_fragments.Ced_ShowZoomImageFragment;

public class Ced_ZoomImagePagerActivity extends FragmentActivity {
    private ViewPager viewPager = null;
    private ImagePagerAdapter pagerAdapter;
    Gallery gallery;
    GalleryImageAdapter galleryAdapter;
    /**
     * Both adapters index into this one array, so a pager page and a gallery thumbnail with the
     * same index show the same URL.
     */
    String[] imageUrls;
    /**
     * Index of the image to show first; it falls back to 0 when the intent has no "POS" extra.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_content_zoom_image_pager);
        try {
            Intent intent = getIntent();
            imageUrls = intent.getStringArrayExtra("IMAGEURL");
            position = intent.getIntExtra("POS", 0);
            gallery = (Gallery) findViewById(R.id.MageNative_productgallery);
            viewPager = (ViewPager) findViewById(R.id.MageNative_pager);
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Opens the pager on the requested image, e.g. POS 3 shows the fourth URL.
            viewPager.setCurrentItem(position);
            galleryAdapter = new GalleryImageAdapter(getApplicationContext(), imageUrls);
            gallery.setAdapter(galleryAdapter);
            // The gallery starts on the same index as the pager so the two agree before any user
            // input.
            gallery.setSelection(position);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Picking a thumbnail moves the pager to that page; the pager's own listener
                    // then sets the gallery to the index it already has.
                    viewPager.setCurrentItem(position);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe in the pager moves the gallery highlight, completing the two-way
                    // sync with the gallery listener above.
                    gallery.setSelection(position);

                }
            });
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        new NetworkUtils(getApplicationContext());
        // Runs on every resume, so coming back from the no-connection screen checks the network
        // again.
        if (!NetworkUtils.isNetworkAvailable(Ced_ZoomImagePagerActivity.this)) {
            Intent nointernet = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(nointernet);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        // super.onResume runs after the redirect is started, so the check happens even before the
        // base class resumes.
        super.onResume();
    }

    public class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per URL, matching the gallery's item count.
            return imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Create fragment object
            Fragment fragment = new Ced_ShowZoomImageFragment();
            // Attach some data to it that we'll
            // use to populate our fragment layouts
            Bundle args = new Bundle();
            // The fragment gets its image through the "current" argument, e.g. position 2 passes
            // imageUrls[2].
            args.putString("current", imageUrls[position]);
            fragment.setArguments(args);
            return fragment;
        }

    }
}
