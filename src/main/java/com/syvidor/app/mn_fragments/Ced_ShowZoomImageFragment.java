/*
 * Shows one image full screen in a zoomable view, loading the URL passed under "current" with
 * Glide, and a cross icon that goes back.
 */
package com.syvidor.app.mn_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.ZoomageView;

public class Ced_ShowZoomImageFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String currentimg = this.getArguments().getString("current");
		View rootView = inflater.inflate(
				R.layout.magenative_fragment_show_zoom_image, null);
		ZoomageView imageView = (ZoomageView) rootView
				.findViewById(R.id.MageNative_image);
		ImageView cross = (ImageView) rootView
				.findViewById(R.id.MageNative_cross);
		// The cross hands over to the activity's back handling instead of closing the fragment
		// directly.
		cross.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
		// A single drawable resource id serves as the placeholder while loading and as the
		// fallback when loading fails.
		Glide.with(getActivity()).load(currentimg)
				.placeholder(2131231556).error(2131231556)
				.into(imageView);
		return rootView;

	}

}
