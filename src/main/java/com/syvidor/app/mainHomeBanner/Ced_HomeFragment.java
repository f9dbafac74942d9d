/*
 * Shows one home-screen banner image whose URL, link type and target id come from the fragment's
 * argument bundle, and opens a category listing, product page or web link screen when the image is
 * tapped. onCreateView builds the view and sizes the banner from the screen height that
 * HomeMainFragmentNew provides. It stores the link type and id in text views, and the click
 * listener reads them back from there. Any exception during setup relaunches the splash screen in
 * a fresh task.
 */
package com.syvidor.app.mainHomeBanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

public class Ced_HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            // Inflated with no parent, so no container is used to resolve the root's layout
            // parameters.
            rootView = inflater.inflate(R.layout.magenative_banner_layout, null);

            LinearLayout bannerLayout = (LinearLayout) rootView.findViewById(R.id.linearBanner);

            // The height is 28% of the screen height: a 2000 px screen gives (int) 560.0 = 560 px.
            // The width wraps its content, and weight 1.0 lets the view share leftover space
            // inside a LinearLayout parent.
            bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (HomeMainFragmentNew.getScreenHeight() * 0.28), 1.0f));

            final ImageView bannerImage = (ImageView) rootView.findViewById(R.id.MageNative_bannerimage);
            bannerImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (HomeMainFragmentNew.getScreenHeight() * 0.28), 1.0f));
            final TextView linkTo = (TextView) rootView.findViewById(R.id.link_to);
            // The arguments are expected to hold the link_to, id and banner_image strings; a null
            // bundle throws here and falls through to the catch block.
            linkTo.setText(getArguments().getString("link_to"));
            final TextView idView = (TextView) rootView.findViewById(R.id.id);
            idView.setText(getArguments().getString("id"));
            // The same placeholder drawable is shown while the image loads and also if loading
            // fails.
            Glide.with(getActivity()).load(getArguments().getString("banner_image")).placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder).into(bannerImage);

            bannerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The three checks are separate ifs, but they test distinct strings, so at
                    // most one screen opens; any other link_to value makes the tap do nothing.
                    if (linkTo.getText().toString().equals("category")) {
                        Intent linkToCategory = new Intent(getActivity(), Ced_New_Product_Listing.class);
                        // Each target screen reads the id under its own extra key: ID for a
                        // category, product_id for a product, and link for the website URL.
                        linkToCategory.putExtra("ID", idView.getText().toString());
                        startActivity(linkToCategory);
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                    if (linkTo.getText().toString().equals("product")) {
                        Intent linkToProduct = new Intent(getActivity(), Ced_NewProductView.class);
                        linkToProduct.putExtra("product_id", idView.getText().toString());
                        startActivity(linkToProduct);

                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                    if (linkTo.getText().toString().equals("website")) {
                        Intent linkToWebsite = new Intent(getActivity(), Ced_Weblink.class);
                        linkToWebsite.putExtra("link", idView.getText().toString());
                        startActivity(linkToWebsite);
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                }
            });
        } catch (Exception e) {
            // Restart the app from the splash screen if the banner could not be built
            Intent splash = new Intent(getActivity(), SplashActivity.class);
            // CLEAR_TASK only takes effect together with NEW_TASK, so the pair discards the
            // current back stack and starts the splash screen as the root of a new task.
            splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(splash);
            getActivity().
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
        }
        // After a failure this may be null or a partly set-up view, so the fragment can end up
        // showing no banner.
        return rootView;
    }
}
