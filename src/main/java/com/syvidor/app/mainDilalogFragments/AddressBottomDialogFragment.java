/*
 * Shows the customer's saved addresses in a bottom sheet, built from a JSON string given at
 * construction, and lets the user pick, edit or delete one, or add a new one. onCreateView finds
 * the views and builds request parameters from the login and cart preferences. It then calls
 * loadAddresses, which inflates one row per address and wires each row's checkbox, edit action and
 * DeleteClickListener. Checking a row unchecks the others, writes the id to the static
 * ShippingAndPaymentMethodListActivity.selectedAddressId and reports it through the
 * AddressSelectionListener. The delete classes read and write this fragment's package-visible
 * fields (requestParams, selectedAddressId, deleteAddressUrl, callback), so onCreateView must set
 * them up before any row is tapped.
 */
package com.syvidor.app.mainDilalogFragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_customer.Ced_UpdateAddressbook;
import com.syvidor.app.mn_customer.MapsRefineActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import listeners.AddressSelectionListener;

public class AddressBottomDialogFragment extends BottomSheetDialogFragment {
    List<String> addressIds;
    List<String> addressTitles;
    TextView addNewAddressButton, continueButton;
    LinearLayout addressContainer;
    /**
     * Gets hashkey, customer_id, cart_id and store_id in onCreateView when they are available;
     * DeleteConfirmListener later adds address_id and region_id to this same object and posts it.
     */
    JSONObject requestParams;
    boolean hasDownloadableOnly;
    FrameLayout frameAddArrow;
    CartPreferences cartHelper;
    HashMap<String, String> streetNoMap, zoneNoMap, buildingNoMap;
    /**
     * deleteAddressUrl is built in onCreateView, hashKey and customerId are filled by
     * DeleteConfirmListener, and DeleteResponseHandler stores the raw reply in responseText.
     */
    String responseText, deleteAddressUrl, customerId,hashKey;
    LoginPreferences loginSession, appSession = null;
    /**
     * One array shared by all rows; each edit click overwrites all 15 slots before passing it to
     * the edit screen.
     */
    String[] addressFields = new String[15];
    ImageView imgArrow;
    LocalStore addressHelper;
    JSONObject responseJson;
    /**
     * Holds one checkbox per row, in row order; it is cleared on each successful load and walked
     * to uncheck every row except the one just checked.
     */
    ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    boolean isLoading = false;
    boolean fromEwallet = false;
    boolean fromCart = false;
    RelativeLayout snackLayout;
    LottieAnimationView loaderAnimation;
    AddressSelectionListener callback;
    String addressJson;
    boolean hasLoaded = false;
    /**
     * Id of the checked row, empty until a row is preselected or checked; DeleteConfirmListener
     * also sets it to the id of the row being deleted.
     */
    String selectedAddressId = "";
    boolean isEnabled = true;
    private NestedScrollView scrollView;

    public AddressBottomDialogFragment() {
    }

    /**
     * Only this constructor sets callback and addressJson. The no-argument constructor leaves both
     * null, so checking a row would throw on the callback call. An instance the system re-creates
     * that way closes itself in onCreate.
     */
    public AddressBottomDialogFragment(AddressSelectionListener listener, String addressJson) {
        this.callback = listener;
        this.addressJson = addressJson;
    }

    /**
     * Reads the first element of the JSON array and rebuilds the rows from its data object.
     * Missing keys or malformed JSON throw JSONException, and onCreateView ignores that exception.
     * Rows are added only at the end of each pass, so a failure keeps the rows already added and
     * drops the rest.
     */
    private void loadAddresses(String addressJson) throws JSONException {
        // Clears earlier rows so that calling this again does not show duplicates.
        addressContainer.removeAllViews();
        JSONObject jsonObject = new JSONArray(addressJson).getJSONObject(0);
        if (jsonObject.has("header")) {
            if (jsonObject.getString("header").equals("false")) {
                // A header of "false" opens the unauthorized-request screen as a new task that
                // clears the current one, and no rows are built.
                Intent intent = new Intent(getActivity(), Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return;
            }
        }
        // Only "success" builds rows; "no_address" hides the list, the add button and its arrow;
        // any other status leaves the container empty.
        if (jsonObject.getJSONObject("data").getString("status").equals("success")) {
            JSONArray addressArray = jsonObject.getJSONObject("data").getJSONArray("address");
            checkBoxes.clear();
            for (int l = 0; l < addressArray.length(); l++) {
                View rowView = View.inflate(getActivity(), R.layout.address_payment_bottomsheet, null);
                JSONObject object = addressArray.getJSONObject(l);
                // Each key is read with getString or getBoolean, so one missing field in any
                // address ends the load at that row.
                final String addressId = object.getString("address_id");
                String firstName = object.getString("firstname");
                String lastName = object.getString("lastname");
                String region = object.getString("region");
                String countryId = object.getString("country");
                String phoneNumber = object.getString("phone");
                String streetNo = object.getString("street_no");
                String zoneNo = object.getString("zone_no");
                String buildingNo = object.getString("building_no");
                String region_id = object.getString("region_id");
                String latitude = object.getString("refine_latitude");
                String longitude = object.getString("refine_longitude");
                String landmark = object.getString("landmark");
                Boolean refineStatus = object.getBoolean("refine_status");
                String flat_number = object.getString("flat_no");
                final TextView buildingNoView = (TextView) rowView.findViewById(R.id.MageNative_client_buildingNo);
                final TextView streetNoView = (TextView) rowView.findViewById(R.id.MageNative_client_streetNo);
                final TextView phoneNoView = (TextView) rowView.findViewById(R.id.MageNative_client_phone);
                final AppCompatCheckBox selectAddress = (AppCompatCheckBox) rowView.findViewById(R.id.selectaddress);
                final TextView addressIdView = (TextView) rowView.findViewById(R.id.txtAddressId);
                final LinearLayout deleteView = (LinearLayout) rowView.findViewById(R.id.linearDelete);
                final LinearLayout editView = (LinearLayout) rowView.findViewById(R.id.linearEdit);
                final ProgressBar progressLoader = (ProgressBar) rowView.findViewById(R.id.progress_loader);
                final FrameLayout frameBg = (FrameLayout) rowView.findViewById(R.id.framebg);
                // "false" means no address has been chosen yet, so the first one is preselected
                if(ShippingAndPaymentMethodListActivity.selectedAddressId.equals("false")){
                    // Example: with the stored id "false" and three addresses, only the row at
                    // index 0 is checked and outlined green, and its id becomes selectedAddressId.
                    if(l == 0){
                        selectAddress.setChecked(true);
                        frameBg.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_background_green_border_round));
                        selectedAddressId = addressId;
                    }
                }else{
                    // If no row matches the stored id, no row is checked and selectedAddressId
                    // keeps its earlier value.
                    if (addressId.equals(ShippingAndPaymentMethodListActivity.selectedAddressId)) {
                        selectAddress.setChecked(true);
                        frameBg.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.white_background_green_border_round));
                        selectedAddressId = addressId;
                    }
                }
                // With a single address its checkbox cannot be tapped, so it cannot be toggled
                // off.
                if (addressArray.length() == 1) {
                    selectAddress.setClickable(false);
                }
                // The check and delete handlers read the id back from this view rather than from
                // the captured string.
                addressIdView.setText(addressId);
                buildingNoView.setText("Building No. " + buildingNo + " (" + region + ")");
                streetNoView.setText("Street No. " + streetNo);
                phoneNoView.setText("Mobile: " + phoneNumber);
                // The platform drawable is looked up by name at runtime; getIdentifier returns 0
                // if it does not exist.
                selectAddress.setButtonDrawable(Resources.getSystem().
                        getIdentifier("btn_check_holo_light", "drawable", "android"));
                checkBoxes.add(selectAddress);

                // Copies captured by the edit listener below.
                final String finalregion_id = region_id;
                final String finalcountryId = countryId;
                final String finalfirstName = firstName;
                final String finallastName = lastName;
                final String finalregion = region;
                final String finalPhoneNumber = phoneNumber;
                final String finalstreetNo = streetNo;
                final String finalzoneNo = zoneNo;
                final String finalbuildingNo = buildingNo;
                final Boolean finalrefineStatus = refineStatus;
                final String finallongitude = longitude;
                final String finallatitude = latitude;
                final String finallandmark = landmark;
                final String finalflat_number = flat_number;
                // Checking turns the row green, records its id in this fragment and in the static
                // field, then walks checkBoxes. Exactly one entry is this button, so the callback
                // fires once per check, and setting the other boxes to false runs their own
                // listeners. Unchecking turns the row grey and re-checks it if it is still the
                // selected id. Example: tapping the checked row A delivers false,
                // selectedAddressId is A, so setChecked(true) runs this listener again with true,
                // which makes A green and reports A again. The selection cannot be cleared by
                // tapping it.
                selectAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final LinearLayout parentLayout = (LinearLayout) selectAddress.getParent();
                        if (isChecked) {
                            frameBg.setBackground(ContextCompat.getDrawable(getActivity(),
                                    R.drawable.white_background_green_border_round));
                            selectedAddressId = addressIdView.getText().toString();
                            ShippingAndPaymentMethodListActivity.selectedAddressId = selectedAddressId;
                            for (int j = 0; j < checkBoxes.size(); j++) {
                                if (checkBoxes.get(j) == buttonView) {
                                    selectAddress.setChecked(true);
                                    callback.onAddressSelected(selectedAddressId);
                                } else {
                                    checkBoxes.get(j).setChecked(false);
                                }
                            }
                        } else {
                            frameBg.setBackground(ContextCompat.getDrawable(getActivity(),
                                    R.drawable.white_background_greylight_round));
                            if(selectedAddressId.equals(addressIdView.getText().toString())){
                                selectAddress.setChecked(true);
                            }else{
                                // A row unchecked because another was picked stays unchecked,
                                // since its id no longer equals selectedAddressId.
                                selectAddress.setChecked(false);
                            }
                        }
                    }
                });

                // The row's loader, id view, region id and view are passed along so a successful
                // delete can remove exactly this row.
                deleteView.setOnClickListener(new DeleteClickListener(this, progressLoader, addressIdView, finalregion_id, rowView));

                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressLoader.setVisibility(View.VISIBLE);
                        // Slot order the edit screen receives under "update": 0 first name, 1 last
                        // name, 2 region, 3 country, 4 phone, 5 street, 6 zone, 7 building, 8
                        // address id, 9 refine status, 10 latitude, 11 longitude, 12 landmark, 13
                        // region id, 14 flat number.
                        addressFields[0] = finalfirstName;
                        addressFields[1] = finallastName;
                        addressFields[2] = finalregion;
                        addressFields[3] = finalcountryId;
                        addressFields[4] = finalPhoneNumber;
                        addressFields[5] = finalstreetNo;
                        addressFields[6] = finalzoneNo;
                        addressFields[7] = finalbuildingNo;
                        addressFields[8] = addressId;
                        addressFields[9] = String.valueOf(finalrefineStatus);
                        addressFields[10] = finallatitude;
                        addressFields[11] = finallongitude;
                        addressFields[12] = finallandmark;
                        addressFields[13] = finalregion_id;
                        addressFields[14] = finalflat_number;

                        progressLoader.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), Ced_UpdateAddressbook.class);
                        intent.putExtra("frompayment", true);
                        intent.putExtra("update", addressFields);
                        intent.putExtra("shipping", "shipping");
                        getActivity().startActivity(intent);
                        // The sheet closes 100 ms after the edit screen starts; any exception from
                        // dismiss is ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    dismiss();
                                }catch (Exception ignored){}
                            }
                        }, 100);
                    }
                });

                // A row is added only after its listeners are wired.
                addressContainer.addView(rowView);
            }
        } else if (jsonObject.getJSONObject("data").getString("status").equals("no_address")) {
                addressContainer.setVisibility(View.GONE);
            addNewAddressButton.setVisibility(View.GONE);
            frameAddArrow.setVisibility(View.GONE);
           }
    }


    /**
     * The sheet is dismissed here only when the system re-creates it with a saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses callback and addressJson, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
                // All setup below runs inside a try that ignores exceptions, so a failure leaves
                // the sheet partly wired but still returns the view.
                View v = inflater.inflate(R.layout.bottomsheet_address, container, false);


        try {
            // Resets the checkout screen's static flag each time the sheet's view is built.
            ShippingAndPaymentMethodListActivity.refreshSkipped = false;
            loginSession = new LoginPreferences(getActivity());
            addNewAddressButton = v.findViewById(R.id.addnewaddress);
            continueButton = v.findViewById(R.id.continueaddress);
            snackLayout = v.findViewById(R.id.relativeSnack);
            scrollView = v.findViewById(R.id.parent_home);
            frameAddArrow = v.findViewById(R.id.frameAddArrow);
            addressHelper = new LocalStore(getActivity());
            cartHelper = new CartPreferences(getActivity());
            appSession = new LoginPreferences(getActivity());
            // DeleteConfirmListener posts the delete request to this endpoint.
            deleteAddressUrl = appSession.getBaseUrl() + "rest/V1/mobiconnect/customer/deleteaddress/";
            addressIds = new ArrayList<>();
            addressTitles = new ArrayList<>();
            streetNoMap = new HashMap<>();
            zoneNoMap = new HashMap<>();
            buildingNoMap = new HashMap<>();
            addressContainer = v.findViewById(R.id.defaultaddress);
            // These flags come from the host activity's intent and default to false.
            hasDownloadableOnly = getActivity().getIntent().getBooleanExtra("ishavingdownloadableonly", false);
            fromCart = getActivity().getIntent().getBooleanExtra("cart_activity", false);
            fromEwallet = getActivity().getIntent().getBooleanExtra("ewallet", false);
            loaderAnimation = v.findViewById(R.id.animation_view);
            imgArrow = v.findViewById(R.id.imgArrow);
            requestParams = new JSONObject();
            // hashkey and customer_id are added only when logged in, and cart_id and store_id only
            // when they are non-null; any error while adding them is ignored.
            try {
                if (appSession.isLoggedIn()) {
                    requestParams.put("hashkey", appSession.getPassword());
                    requestParams.put("customer_id", appSession.getCustomerId());
                }
                if (cartHelper.getCartId() != null) {
                    requestParams.put("cart_id", cartHelper.getCartId());
                }
                if (appSession.getStoreId() != null) {
                    requestParams.put("store_id", appSession.getStoreId());
                }

            } catch (Exception e) {
            }
            try {
                // Uses the JSON given to the constructor; a parse failure is ignored, so the sheet
                // shows whatever rows were built before it.
                loadAddresses(addressJson);
            } catch (Exception ignored) {
            }
            // Adding an address opens the map screen with both flags set, then closes the sheet
            // after 100 ms, ignoring any exception from dismiss.
            addNewAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MapsRefineActivity.class);
                    intent.putExtra("frompayment", true);
                    intent.putExtra("from_addnewaddress", true);
                    startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismiss();
                            }catch (Exception ignored){}
                        }
                    }, 100);
                }
            });
        } catch (Exception ignored) {
        }

        return v;

    }

}
