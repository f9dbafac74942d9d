/*
 * Shows an HTML string, passed in the fragment arguments under "htmldata", inside a WebView, and
 * checks connectivity each time the fragment resumes.
 */
package com.syvidor.app.mn_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;

import app.network.NetworkUtils;

public class Ced_LoadDescription extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.magenative_fragment_load_description, null);
		Bundle bundle = this.getArguments();
		WebView webView = (WebView) rootView
				.findViewById(R.id.MageNative_loaddescriptanddetail);
		// The arguments bundle must be present and carry this key, since it is read without a
		// check.
		String htmlData = bundle.getString("htmldata");
		// With a null base URL, WebView loads the content as about:blank, so relative links and
		// images in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, htmlData, "text/html",
				"utf-8", null);

		return rootView;
	}

	@Override
	public void onResume() {
		// When online, the host activity's options menu is rebuilt. When offline, the
		// no-connection screen is started on every resume.
		new NetworkUtils(getActivity());
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			ActivityCompat.invalidateOptionsMenu(getActivity());
		} else {
			startActivity(
					new Intent(getActivity(),
							Ced_NoInternetconnection.class));
		}
		super.onResume();
	}
}
