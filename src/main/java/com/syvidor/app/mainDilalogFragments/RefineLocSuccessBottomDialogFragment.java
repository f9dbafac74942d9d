/*
 * Shows a bottom sheet after a location refinement has succeeded, built from the JSON and starting
 * coordinates handed to the constructor. onCreateView shows a place name: the JSON's delivery_area
 * when either starting coordinate is the text "null", otherwise an address line from a
 * reverse-geocode lookup on a worker thread. The confirm button re-parses the JSON and passes its
 * latitude, longitude, delivery_area and region_id to the listener with the flag true. The sheet
 * does not dismiss itself on confirm.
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

public class RefineLocSuccessBottomDialogFragment extends BottomSheetDialogFragment {


    TextView newLocationText, confirmLocView;
    Context context;
    /**
     * latitude, longitude, deliveryArea and regionId are set only by the confirm click, from
     * jsonData. fallbackAddress is what reverseGeocode shows when the lookup finds nothing.
     */
    String  latitude, longitude, deliveryArea, regionId, jsonData,fallbackAddress;

    LocationSelectionListener listener;
    /**
     * The constructor's coordinates are used only to choose and fill the displayed place; the
     * values sent on confirm come from jsonData instead.
     */
    String  initialLatitude, initialLongitude;
    LoginPreferences locationStore;
    boolean locationEnabled=false;


    public RefineLocSuccessBottomDialogFragment() {
    }

    /**
     * locationEnabled is unboxed into a primitive, so passing a null Boolean throws
     * NullPointerException.
     */
    public RefineLocSuccessBottomDialogFragment(String jsonData, LocationSelectionListener listener, Context context, String latitude, String longitude, Boolean locationEnabled) {
        this.jsonData = jsonData;
        this.context = context;
        this.listener = listener;
        this.initialLatitude = latitude;
        this.initialLongitude = longitude;
        this.locationEnabled = locationEnabled;
        Log.i("refineloc", "p1r : " + initialLatitude+ "  "+initialLongitude);
        Log.i("refineloc", "p1 : " + jsonData);
    }


    /**
     * Like the lookup in the failure sheet, but with no match it shows fallbackAddress, or hides
     * the view when that is unset.
     */
    public void reverseGeocode(String latitude, String longitude) {
        // The activity is captured before the thread starts; if the fragment is already detached,
        // no lookup is made.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
        Double dlat;
        Double dlng;
        // Unlike the failure sheet, parsing happens inside the worker's try, so a non-numeric
        // coordinate is swallowed and the text stays as laid out.
        try {
            dlat = Double.valueOf(latitude);
            dlng = Double.valueOf(longitude);
            Log.i("pllllsaas3", "d:" + dlng);
            List<Address> listAddresses = new Geocoder(activity, Locale.getDefault())
                    .getFromLocation(dlat, dlng, 1);

            if (null != listAddresses && listAddresses.size() != 0) {
                Log.i("pllllsaas312", "d:" + listAddresses);
                Log.i("plllllll", "d:" + listAddresses);
                String addressLine = listAddresses.get(0).getAddressLine(0);
                String city = listAddresses.get(0).getLocality();
                listAddresses.get(0).getAdminArea();

                String countryName = listAddresses.get(0).getCountryName();
                final String ds = addressLine;
                // A fragment detached during the blocking lookup drops the result; the post itself
                // goes to the activity captured earlier.
                if (getActivity() == null) {
                    return;
                }

                Log.i("plllllll", "ds:" + ds);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newLocationText.setText(ds);
                    }
                });
                Log.i("plllllll", "d:" + city + "  " + countryName);
            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fallbackAddress != null) {
                            newLocationText.setText(""+fallbackAddress);
                        } else {
                            newLocationText.setVisibility(View.GONE);
                        }
                    }
                });

            }
        } catch (IOException | RuntimeException ignored) {

        }
            }
        }).start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses the server's answer and the listener, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_refineloc_success, container, false);
        try{
        locationStore = new LoginPreferences(context);
        newLocationText = view.findViewById(R.id.txtNewLocation);
        confirmLocView = view.findViewById(R.id.txtConfirmLoc);
        try {

            // A bad string or a missing delivery_area skips the display step entirely. The confirm
            // listener below is still attached, because it sits outside this try.
            JSONObject p1 = new JSONObject(jsonData);
            Log.i("refineloc", "p2 : " + p1);
            String s2 = p1.getString("delivery_area");

            // If either starting coordinate is the text "null", no lookup is made: delivery_area
            // is shown, and a delivery_area whose text is "null" hides the view. Any other pair is
            // reverse geocoded.
            if (initialLatitude.equals(null) || initialLongitude.equals(null)||initialLatitude.equals("null") || initialLongitude.equals("null")) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Log.i("refineloc", "print : " + s2);
                                if (!s2.equals(null) && !s2.equals("null")) {
                                    newLocationText.setText("" + s2);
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
                reverseGeocode(initialLatitude,initialLongitude);
            }



        }catch (JSONException e) {

        }

        // Each click parses jsonData again. The keys are read in order, and a missing one throws
        // and stops there, so the fields after it keep their earlier values, which are null on the
        // first click. For example, without region_id the listener gets the coordinates and area
        // with a null region.
        confirmLocView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    JSONObject p1 = new JSONObject(jsonData);
                    Log.i("refineloc", "p31 : " + p1);
                    latitude = p1.getString("latitude");
                    Log.i("refineloc", "p32 : " + latitude);

                    longitude = p1.getString("longitude");
                    Log.i("refineloc", "p33 : " + longitude);

                    deliveryArea = p1.getString("delivery_area");

                    Log.i("refineloc", "p34 : " + deliveryArea);

                    // zone_no is only logged, so its absence is tolerated.
                    String zoneNo = p1.optString("zone_no");
                    Log.i("refineloc", "p35 : " + zoneNo);

                    regionId = p1.getString("region_id");
                    Log.i("refineloc", "p36 : " + regionId);

                    Log.i("locationcheck", "refineloc " + latitude+ "  "+longitude+"  " + deliveryArea);

                }catch (JSONException e) {

                }
                // This call runs even after a parse failure, with whatever the fields hold. The
                // flag true sets it apart from the failure sheet's reset, which passes false, and
                // this sheet does not dismiss itself here.
                listener.onLocationSelected(latitude,longitude,deliveryArea,true,regionId);

            }
        });

    }catch (Exception ignored){ }
        return view;
}
}
