/*
 * Shows a bottom sheet after a location refinement has failed. onCreateView reads a "message"
 * string from the JSON handed to the constructor, shows it and restyles the reset button. It then
 * fills the location text either from addressText, when either coordinate is the text "null", or
 * from a reverse-geocode lookup that runs on a worker thread and posts back to the main thread.
 * The reset button sends the coordinates kept in LoginPreferences to the listener, marked false
 * with an empty area and region, and then closes the sheet. The JSON, coordinates, context and
 * listener all come from the constructor, so it must run before onCreateView.
 */
package com.syvidor.app.mainDilalogFragments;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvidor.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import app.account.LoginPreferences;
import common.LocationSelectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RefineLocFailBottomDialogFragment extends BottomSheetDialogFragment {

    TextView resetLocView, newLocationText, messageView, resetAreaView,secondMessageView;
    Context context;
    /**
     * messageText holds the JSON's "message" value between onCreateView and the runnable that sets
     * it on messageView; it starts empty.
     */
    String addressText, latitude, longitude,jsonData,messageText="",statusText="";
    LinearLayout locDisplayLayout;
    LocationSelectionListener listener;
    LoginPreferences locationStore;
    Boolean  autoDetect=false;
    ImageView storeChangeImage;


    public RefineLocFailBottomDialogFragment() {
    }

    /**
     * All state comes in through this constructor and is not put into the arguments. An instance
     * the framework re-creates through the empty constructor therefore has these fields null, and
     * closes itself in onCreate.
     */
    public RefineLocFailBottomDialogFragment(String jsonData, String latitude, String longitude, LocationSelectionListener locationSelectionListener, Context context, Boolean autoDetect) {
        this.jsonData = jsonData;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressText = addressText;
        this.context = context;
        this.listener = locationSelectionListener;
        this.autoDetect = autoDetect;

    }

    /**
     * Both strings are parsed before the thread starts and outside its try, so a non-numeric
     * coordinate throws NumberFormatException back to the caller. In onCreateView the outer catch
     * takes it, and the reset button is then left without a click listener.
     */
    public void reverseGeocode(String latitude, String longitude) {
        final Double dlat;
        final Double dlng;
        dlat = Double.valueOf(latitude);
        dlng = Double.valueOf(longitude);
        Log.i("pllllsaas3", "d:" + dlng);
        // The Geocoder is built from getActivity() at call time, so this method expects the
        // fragment to be attached.
        final Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Geocoder.getFromLocation blocks, so it runs on this worker thread. An
                    // IOException leaves the text as the layout set it.
                    final List<Address> listAddresses = geocoder.getFromLocation(dlat, dlng, 1);
                    Log.i("pllllsaas333", "d:" + listAddresses);
                    // The lookup can outlast the fragment, so the activity is fetched again
                    // afterwards; a detached fragment drops the result without any message.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only one match is requested. With no match, the whole location block
                            // (locDisplayLayout) is hidden rather than just the text.
                            if (null != listAddresses && listAddresses.size() != 0) {
                                Log.i("pllllsaas312", "d:" + listAddresses);
                                Log.i("plllllll", "d:" + listAddresses);
                                // Only the first address line reaches the view; the city and
                                // country are read for the log alone.
                                String addressLine = listAddresses.get(0).getAddressLine(0);
                                String city = listAddresses.get(0).getLocality();
                                listAddresses.get(0).getAdminArea();

                                String countryName = listAddresses.get(0).getCountryName();
                                String ds = addressLine;

                                Log.i("plllllll", "ds:" + ds);
                                newLocationText.setText(ds);
                                Log.i("plllllll", "d:" + city + "  " + countryName);
                            } else {
                                locDisplayLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (IOException | RuntimeException ignored) {

                }
            }
        }).start();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every step after inflating sits in one try, so a failure part way leaves the later views
        // unwired, but the sheet still opens.
        View view = inflater.inflate(R.layout.bottomsheet_refineloc_fail, container, false);
        try{
            // The preferences come from the context given to the constructor; the reset click
            // reads the stored coordinates through them.
            locationStore = new LoginPreferences(context);
            resetLocView = view.findViewById(R.id.resetmyLoc);
            newLocationText = view.findViewById(R.id.txtNewLocationFail);
            locDisplayLayout = view.findViewById(R.id.linearLocDisplay);
            resetAreaView = view.findViewById(R.id.resetDelArea);
            secondMessageView = view.findViewById(R.id.txtMessageSecond);
            storeChangeImage = (ImageView) view.findViewById(R.id.imgStoreChange);
            messageView = (TextView) view.findViewById(R.id.message);
            try {

                // A bad string or a missing "message" key throws before either runnable is posted.
                // The message then keeps its layout text, and the reset button keeps its layout
                // label and background.
                JSONObject p1 = new JSONObject(jsonData);
                Log.i("refineloc", "p2 : " + p1);
                    messageText = p1.getString("message");

                // onCreateView already runs on the main thread, where runOnUiThread runs the
                // action at once, so the text is set before the view is returned.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageView.setText(messageText);
                        }
                    });
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once the message parses, the area reset option is hidden and only
                            // the reset-to-my-location button remains, with a bordered background.
                            resetAreaView.setVisibility(View.GONE);
                            resetLocView.setText("Reset to my location");
                            resetLocView.setBackground(getActivity().getResources().getDrawable(R.drawable.black_border_white_background));

                        }
                    });
                }
            }catch (JSONException e) {

            }




            Log.i("refineloc1", "print : " + latitude+ "  "+longitude);

            // When either coordinate is the text "null", there is nothing to look up and
            // addressText is shown instead; any other pair goes to reverseGeocode.
            if (latitude.equals(null) || longitude.equals(null)||latitude.equals("null") || longitude.equals("null")) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Log.i("refineloc", "print : " + addressText);
                                // A null addressText makes equals throw, and the catch then hides
                                // the text view instead.
                                if (!addressText.equals(null) && !addressText.equals(null)) {
                                    newLocationText.setText("" + addressText);
                                } else {
                                    newLocationText.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                newLocationText.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
            else{
                reverseGeocode(latitude,longitude);
            }









            // The listener is called before dismissing, so it receives the choice even if dismiss
            // fails.
            resetLocView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String ltd=null,lng=null;
                        // ltd and lng start null and are replaced only inside this check.
                        if (!(locationStore.getLocation().get("latitude").equals(null)) && !(locationStore.getLocation().get("longitude").equals(null))) {
                            lng = locationStore.getLocation().get("longitude");
                            ltd = locationStore.getLocation().get("latitude");
                        }
                    Log.i("locationcheck", "failresetloc " + ltd+ "  "+lng);
                    // The flag false and the empty area and region set this call apart from the
                    // success sheet's confirm, which passes true with the delivery area and region
                    // id.
                    listener.onLocationSelected(ltd, lng, "", false,"");
                    try{
                    dismiss();}catch (Exception ignored){
                    }

                }
            });

        }catch (Exception ignored){ }
        return view;
    }
}
