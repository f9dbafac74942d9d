package com.syvidor.app.mn_product_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;

/**
 * One page of the product page's image pager. ProductImagePagerAdapter hands it the page's image
 * under "url", all the product's images under "stack" and the page's index under "position"; a tap
 * opens them all in Ced_ZoomImagePagerActivity at that index.
 */
public class Ced_ProductViewImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_view_image, container, false);
        ImageView imageView = rootView.findViewById(R.id.MageNative_image);

        final Bundle args = getArguments();
        if (args == null) {
            return rootView;
        }
        Glide.with(this).load(args.getString("url"))
                .placeholder(R.drawable.zoom_image_placeholder)
                .error(R.drawable.zoom_image_placeholder)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CharSequence[] stack = args.getCharSequenceArray("stack");
                if (stack == null || getActivity() == null) {
                    return;
                }
                // The zoom pager reads a String array, so the CharSequence array is copied over.
                String[] urls = new String[stack.length];
                for (int i = 0; i < stack.length; i++) {
                    urls[i] = String.valueOf(stack[i]);
                }
                Intent intent = new Intent(getActivity(), Ced_ZoomImagePagerActivity.class);
                intent.putExtra("IMAGEURL", urls);
                intent.putExtra("POS", args.getInt("position", 0));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        });
        return rootView;
    }
}
