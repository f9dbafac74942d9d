/*
 * Edits one saved customer address. The form is prefilled from a string array in the launching
 * intent, and the user can pick a refined map point in MapsRefineActivity. The fields are then
 * checked and POSTed as JSON to the saveaddress endpoint. The response goes to isSaveSuccessful or
 * navigateAfterSave, which update the local default-address store and the static flags on
 * ShippingAndPaymentMethodListActivity, then either go back or open the address book. onResume
 * asks for location permissions, and their result calls getMapAsync again so onMapReady can enable
 * the location layer and move the camera to currentLatLng.
 */
package com.syvidor.app.mn_customer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import storage.LocalStore;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LocationTrack;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that mapFragment.getMapAsync(this), called from onCreate and
 * after a permission result, delivers the map to onMapReady.
 */
public class Ced_UpdateAddressbook extends AppCompatActivity implements OnMapReadyCallback {

    public LoginPreferences sessionManager;
    TextInputEditText firstNameField;
    TextInputEditText lastNameField;
    EditText emailField;
    TextView stateField;
    EditText phoneField;
    TextInputEditText streetNoField;
    TextInputEditText zoneNoField;
    TextInputEditText buildingNoField;
    TextInputEditText landmarkField;
    TextInputEditText flatNoField;
    Button saveButton;
    /**
     * Form values are copied from the views when Save is tapped. navigateAfterSave reads them
     * again after the response arrives, so the local store gets the same values that were sent.
     */
    String email, firstName, lastName, phone, region, regionName, regionId, middleName, streetNo, zoneNo, buildingNo,landmark,flatNo;
    TextView toolbarTitle;
    FrameLayout backFrame;
    EditText middleNameField;
    LinearLayout prefixSection, middleNameSection, suffixSection, taxvatSection;
    TextView prefixLabel, middleNameLabel, suffixLabel, taxvatLabel;
    RadioGroup prefixGroup, suffixGroup;
    TextView prefixNameView, suffixNameView, taxvatNameView, middleNameView, prefixOptionsView, suffixOptionsView;
    EditText taxvatField;
    String responseBody;
    JSONObject responseJson = null;
    JSONArray customerArray = null;
    List<String> countryNames;
    List<String> countryCodes;
    List<String> regionNames;
    List<String> regionCodes;
    String saveAddressUrl = "";
    String countryUrl = "";
    String status;
    LocalStore localStore;
    /**
     * Replaced in onCreate by the "update" extra. The indices read are 0 first name, 1 last name,
     * 2 region text, 4 phone, 5 street, 6 zone, 7 building, 8 address id, 9 refine flag, 10 and 11
     * latitude and longitude, 12 landmark, 13 region id and 14 flat number. Index 3 is not read
     * here.
     */
    String[] updateArgs = new String[15];
    String hashKey;
    String customerId;
    TextView addressIdView;
    String addressId;
    MapFragment mapFragment;
    TextView refineLocationView;
    String refineLatitude;
    String refineLongitude;
    FrameLayout mapFrame;
    DefaultAddressStore addressStore;
    /**
     * Camera target for onMapReady. It is replaced by prefilled refine coordinates, by a refine
     * result, or by the camera target each time the map stops moving.
     */
    LatLng currentLatLng = new LatLng(25.2854, 51.5310);
    GoogleMap googleMap;
    /**
     * Value of the "shipping" extra. Only the exact value "shipping" sends a successful save down
     * the go-back-with-reload path in the save callback.
     */
    String shippingSource = null;
    /**
     * Computed in each onResume as the location permissions not yet granted.
     * onRequestPermissionsResult re-checks each of them to fill deniedPermissions.
     */
    private ArrayList<String> pendingPermissions;
    String pendingText = "";
    private ArrayList<String> deniedPermissions = new ArrayList<String>();
    private ArrayList<String> requestedPermissions = new ArrayList<String>();
    String previousRegion = "";
    /**
     * Counts results for request code 101. Only the first result is processed, and once the count
     * reaches 2, onResume stops requesting permissions.
     */
    int permissionRequestCount = 0;
    LocationTrack locationTracker;
    /**
     * Passed to MapsRefineActivity as extras. They stay null unless refine coordinates were
     * prefilled, the location tracker reported availability, or a refine result arrived.
     */
    Double latitude;
    Double longitude;
    String getRequiredFieldsUrl = "";
    LoginPreferences appSession;
    boolean locationPermissionAsked = false, hasLocationFix = false, addressEditable = false, mapReady = false;
    /**
     * fromPayment comes from the "frompayment" extra. It decides whether a successful save returns
     * to checkout or opens the address book.
     */
    Boolean fromPayment = false, refineSuccess = false;
    boolean hasSavedAddress = false;
    String lastError = "",lastMessage = "";
    boolean locationEnabled = true;

    /**
     * Builds the form from the intent and wires three click paths: the refine text and the map
     * frame both open MapsRefineActivity, and Save checks the fields and posts them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appSession = new LoginPreferences(Ced_UpdateAddressbook.this);
        setContentView(R.layout.magenative_add_customer_address_page);
        try {
            // Clears the checkout screen's refreshSkipped flag each time this editor opens.
            ShippingAndPaymentMethodListActivity.refreshSkipped = Boolean.FALSE;
            fromPayment = getIntent().getBooleanExtra("frompayment",false);
            if(fromPayment){
                // Only callers from payment set useSelectedAddress, so the checkout screen reloads
                // its address list.
                ShippingAndPaymentMethodListActivity.useSelectedAddress = Boolean.TRUE;
            }

            shippingSource = getIntent().getStringExtra("shipping");
            // Address of the save POST, built from the store's base URL kept in LoginPreferences.
            saveAddressUrl = appSession.getBaseUrl() + "rest/V1/mobiconnect/customer/saveaddress/";
            countryUrl = appSession.getBaseUrl() + "rest/V1/mobiconnect/module/getcountry";
            getRequiredFieldsUrl = appSession.getBaseUrl() + "rest/V1/mobiconnect/customer/getRequiredFields/";

            countryNames = new ArrayList<String>();
            regionNames = new ArrayList<String>();
            countryCodes = new ArrayList<String>();
            regionCodes = new ArrayList<String>();

            emailField = (EditText) findViewById(R.id.MageNative_email);
            // The "Email" credential prefills the email field and is sent as email. The "Password"
            // entry is sent as hashkey with each save.
            HashMap<String, String> user = appSession.getCredentials();
            email = user.get("Email");
            emailField.setText(email);
            localStore = new LocalStore(getApplicationContext());
            addressStore = new DefaultAddressStore(getApplicationContext());
            // open() returns the store instance that navigateAfterSave later clears and writes the
            // edited address into.
            addressStore = addressStore.open();
            hashKey = user.get("Password");
            customerId = appSession.getCustomerId();
            updateArgs = getIntent().getStringArrayExtra("update");
            addressIdView = (TextView) findViewById(R.id.MageNative_addressid);
            firstNameField = (TextInputEditText) findViewById(R.id.MageNative_User_firstname);
            lastNameField = (TextInputEditText) findViewById(R.id.MageNative_User_LastName);
            firstNameField = (TextInputEditText) findViewById(R.id.MageNative_User_firstname);
            lastNameField = (TextInputEditText) findViewById(R.id.MageNative_User_LastName);
            phoneField = (EditText) findViewById(R.id.MageNative_Phone);
            buildingNoField = (TextInputEditText) findViewById(R.id.MageNative_client_building_no);
            zoneNoField = (TextInputEditText) findViewById(R.id.MageNative_zone_no);
            streetNoField = (TextInputEditText) findViewById(R.id.MageNative_street_no);
            landmarkField = (TextInputEditText) findViewById(R.id.MageNative_client_landmark);
            flatNoField = (TextInputEditText) findViewById(R.id.MageNative_client_flat_no);
            stateField = (TextView) findViewById(R.id.MageNative_state_dropdown);
            phoneField = (EditText) findViewById(R.id.MageNative_Phone);

            prefixSection = (LinearLayout) findViewById(R.id.prefixsection);
            middleNameSection = (LinearLayout) findViewById(R.id.middlenamesection);
            suffixSection = (LinearLayout) findViewById(R.id.suffixsection);
            taxvatSection = (LinearLayout) findViewById(R.id.taxvatsection);

            prefixLabel = (TextView) findViewById(R.id.prefixlabel);
            middleNameLabel = (TextView) findViewById(R.id.middlenamelabel);
            suffixLabel = (TextView) findViewById(R.id.suffixlabel);
            taxvatLabel = (TextView) findViewById(R.id.taxvatlabel);

            prefixGroup = (RadioGroup) findViewById(R.id.prefix);
            suffixGroup = (RadioGroup) findViewById(R.id.suffix);

            prefixNameView = (TextView) findViewById(R.id.prefixname);
            suffixNameView = (TextView) findViewById(R.id.suffixname);
            taxvatNameView = (TextView) findViewById(R.id.taxvatname);
            middleNameView = (TextView) findViewById(R.id.midllenamename);

            prefixOptionsView = (TextView) findViewById(R.id.prefixoptions);
            suffixOptionsView = (TextView) findViewById(R.id.suffixoptions);

            middleNameField = (EditText) findViewById(R.id.MageNative_midllename);
            taxvatField = (EditText) findViewById(R.id.MageNative_taxvat);

            toolbarTitle = (TextView) findViewById(R.id.toolbarName);
            toolbarTitle.setText("UPDATE ADDRESS");
            backFrame = (FrameLayout) findViewById(R.id.butBack);
            backFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            firstNameField.setText(updateArgs[0]);
            lastNameField.setText(updateArgs[1]);
            stateField.setText(updateArgs[2]);
            phoneField.setText(updateArgs[4]);
            String storedStreetNo = updateArgs[5];
            // A missing value can arrive either as a real null or as the literal text "null". Both
            // leave the field empty instead of showing the word null. The same check repeats for
            // zone, building and flat number.
            if (storedStreetNo != null && !storedStreetNo.equals(null) && !updateArgs[5].equals("null")) {
                streetNoField.setText(updateArgs[5]);
            }
            String storedZoneNo = updateArgs[6];
            if (storedZoneNo != null && !storedZoneNo.equals(null) && !updateArgs[6].equals("null")) {
                zoneNoField.setText(updateArgs[6]);
            }
            String storedBuildingNo = updateArgs[7];
            if (storedBuildingNo != null && !storedBuildingNo.equals(null) && !updateArgs[7].equals("null")) {
                buildingNoField.setText(updateArgs[7]);
            }
            String storedFlatNo = updateArgs[14];
            if (storedFlatNo != null && !storedFlatNo.equals(null) && !updateArgs[14].equals("null")) {
                flatNoField.setText(updateArgs[14]);
            }
            addressIdView.setText(updateArgs[8]);
            // Boolean.valueOf(String) yields true only for "true", in any case. Null or any other
            // text gives false, so the tracker branch below runs.
            refineSuccess = Boolean.valueOf(updateArgs[9]);
            refineLatitude = updateArgs[10];
            refineLongitude = updateArgs[11];
            String storedLandmark = updateArgs[12];
            if (storedLandmark != null){
                landmarkField.setText(storedLandmark);
            }
            regionId = updateArgs[13];
            initCountryLists();
            sessionManager = new LoginPreferences(Ced_UpdateAddressbook.this);
            region = regionName = updateArgs[2];
            // With the refine flag set and both coordinates present as real text, they become the
            // camera target. For example, "25.3" and "51.5" give LatLng(25.3, 51.5), and the flag
            // is then reset to false.
            if (refineSuccess) {
                if(refineLatitude != null && refineLongitude != null && !refineLatitude.equals("null") && !refineLongitude.equals("null")){
                    refineSuccess = false;
                    latitude = Double.valueOf(refineLatitude);
                    longitude = Double.valueOf(refineLongitude);
                    currentLatLng = new LatLng(latitude, longitude);
                }
            } else {
                // Without refine data, a tracker that reports location as available only sets
                // latitude and longitude to the same fixed values as the default currentLatLng. No
                // reading is taken from the tracker here.
                locationTracker = new LocationTrack(Ced_UpdateAddressbook.this);
                if (locationTracker.canGetLocation()) {
                    latitude = Double.valueOf("25.2854");
                    longitude = Double.valueOf("51.531");
                    currentLatLng = new LatLng(latitude, longitude);
                }
            }
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            // Asynchronous: onMapReady runs later with the map and uses whatever currentLatLng
            // holds at that moment.
            mapFragment.getMapAsync(this);
            refineLocationView = (TextView) findViewById(R.id.refineLocation);

            refineLocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is matched in onActivityResult. regionName keeps the
                    // prefilled value, because onActivityResult updates region but not regionName.
                    Intent i = new Intent(getApplicationContext(), MapsRefineActivity.class);
                    i.putExtra("frompayment",fromPayment);
                    i.putExtra("region_name", regionName);
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    startActivityForResult(i, 1);

                }
            });
            mapFrame = (FrameLayout) findViewById(R.id.frameMap);
            // Tapping the map frame opens the same refine screen with the same extras as the
            // refine text.
            mapFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MapsRefineActivity.class);
                    i.putExtra("frompayment",fromPayment);
                    i.putExtra("region_name", regionName);
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    startActivityForResult(i, 1);

                }
            });

            saveButton = (Button) findViewById(R.id.MageNative_saveAddress);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are read at tap time, so edits made after a refine result, including
                    // to the state text, are what get sent.
                    firstName = firstNameField.getText().toString();
                    lastName = lastNameField.getText().toString();
                    phone = phoneField.getText().toString();
                    region = stateField.getText().toString();
                    streetNo = streetNoField.getText().toString();
                    zoneNo = zoneNoField.getText().toString();
                    buildingNo = buildingNoField.getText().toString();
                    landmark = landmarkField.getText().toString();
                    flatNo = flatNoField.getText().toString();

                    addressId = addressIdView.getText().toString();
                    // Checks run in order, and only the first failing field gets an error before
                    // the method stops. A phone must be 1 to 9 characters: "55512345" (8) passes
                    // and "1234567890" (10) is rejected. A non-empty flat number longer than 20
                    // characters is rejected.
                    if (firstName.length() == 0) {
                        firstNameField.setError(getResources().getString(R.string.empty));
                    } else if (lastName.length() == 0) {
                        lastNameField.setError(getResources().getString(R.string.empty));
                    } else if (phone.length() == 0 || phone.length() > 9) {
                        phoneField.setError("Please enter a valid phone number");
                    } else if (region.length() == 0){
                        stateField.setError(getResources().getString(R.string.empty));
                    } else if (streetNo.length() == 0){
                        streetNoField.setError(getResources().getString(R.string.empty));
                    } else if (zoneNo.length() == 0){
                        zoneNoField.setError(getResources().getString(R.string.empty));
                    } else if (buildingNo.length() == 0){
                        buildingNoField.setError(getResources().getString(R.string.empty));
                    } else if(flatNo.length() != 0 && flatNo.length() > 20){
                        flatNoField.setError("Please enter a valid flat no.");
                    } else {
                        // The country is always sent as QA. org.json drops a key whose value is
                        // null, so refine_latitude, refine_longitude or region_id are omitted when
                        // unset. landmark is sent only when non-empty, while flat_no is always
                        // sent and may be an empty string.
                        JSONObject parameters = new JSONObject();
                        try {
                            parameters.put("email", email);
                            parameters.put("firstname", firstName);
                            parameters.put("lastname", lastName);
                            parameters.put("telephone", phone);
                            parameters.put("region", region);
                            parameters.put("street_no", streetNo);
                            parameters.put("zone_no", zoneNo);
                            parameters.put("building_no", buildingNo);
                            parameters.put("country_id", "QA");
                            parameters.put("address_id", addressId);
                            parameters.put("refine_latitude", refineLatitude);
                            parameters.put("refine_longitude", refineLongitude);
                            parameters.put("hashkey", hashKey);
                            parameters.put("customer_id", customerId);
                            parameters.put("region_id", regionId);
                            if(landmark.length() != 0){
                                parameters.put("landmark", landmark);
                            }
                            parameters.put("flat_no", (flatNo.length() != 0)? flatNo : "");
                            // store_id is added only when the session holds one.
                            if(appSession.getStoreId() != null){
                                parameters.put("store_id", appSession.getStoreId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sends the JSON body as a POST to saveAddressUrl. The callback receives
                        // the response object and decides where to navigate.
                        new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(final Object responseObject) {

                                // Stored in a field because isSaveSuccessful and navigateAfterSave
                                // both parse responseBody instead of taking a parameter.
                                responseBody = responseObject.toString();
                                // Opened from shipping, a successful save sets both static flags so
                                // checkout reloads, then goes back. Every other case goes through
                                // navigateAfterSave.
                                if(shippingSource!=null) {
                                    // The shipping caller needs both useSelectedAddress and
                                    // reloadAddressesOnResume set. A failed save here still falls
                                    // through to navigateAfterSave, which shows the error toast or
                                    // the unauthorized screen.
                                    if (shippingSource.equals("shipping") && isSaveSuccessful()) {
                                        ShippingAndPaymentMethodListActivity.useSelectedAddress = ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = Boolean.TRUE;
                                        Toast.makeText(getApplicationContext(), "Successfully edited", Toast.LENGTH_LONG).show();
                                        onBackPressed();
                                    } else {
                                        navigateAfterSave();
                                    }
                                } else {
                                    navigateAfterSave();
                                }
                            }
                        }, Ced_UpdateAddressbook.this, "POST", parameters.toString()).execute(new String[]{saveAddressUrl});

                    }

                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Receives the refine result, matched by request code 1. On RESULT_OK with refine_success, it
     * adopts the returned region id, address text and coordinates. The lat and lng strings are
     * kept as the refine values sent on the next save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                refineSuccess = data.getBooleanExtra("refine_success", false);
                if(refineSuccess) {
                    regionId = data.getStringExtra("region_id");
                    region = data.getStringExtra("address");
                    stateField.setText(region);
                    refineLatitude = data.getStringExtra("lat");
                    refineLongitude = data.getStringExtra("lng");
                    latitude = Double.valueOf(refineLatitude);
                    longitude = Double.valueOf(refineLongitude);
                    currentLatLng = new LatLng(latitude, longitude);
                    // The camera moves here only if the map is already ready. Otherwise onMapReady
                    // later uses the updated currentLatLng.
                    if (googleMap != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(13).bearing(90).tilt(30).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The toolbar home action closes the screen without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runtime permission checks apply from API 23. Below that, permissions are granted at install,
     * so the helpers treat every permission as granted.
     */
    private boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Only request code 101 is handled. The first result gathers the denied permissions. If the
     * system says a rationale should be shown for the first one, a dialog offers to open the app's
     * settings. The map is then requested again so onMapReady re-checks the grants.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                permissionRequestCount++;
                if (permissionRequestCount < 2) {
                    for (String permission : pendingPermissions) {
                        if (!isPermissionGranted(permission)) {
                            deniedPermissions.add(permission);
                        }
                    }
                    if (deniedPermissions.size() > 0) {
                        // True when the user denied the permission earlier but has not chosen not
                        // to be asked again. In that case the dialog points the user to settings.
                        if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Ced_UpdateAddressbook.this);
                                    alertBuilder.setTitle("Location Permission Denied");
                                    alertBuilder.setMessage("These permissions are mandatory for the application. Please allow access.");
                                    alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        // Opens this app's system settings page
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                intent.setData(uri);
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                // If the settings screen cannot be started, the
                                                // activity closes.
                                                finish();
                                            }
                                        }
                                    });
                                    alertBuilder.show();
                                }
                            });
                        }
                    }

                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onMapReady returns early while no location permission is held.
                                // Asking for the map again after a grant lets it enable the
                                // location layer and place the camera.
                                mapFragment.getMapAsync(Ced_UpdateAddressbook.this);
                            }
                        });
                    } catch (Exception ex) {
                    }
                }
                break;

        }
    }

    /**
     * Keeps the map for later camera moves from onActivityResult. With neither fine nor coarse
     * location granted, it returns before moving the camera or attaching the idle listener.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            return;
        } else {
            // setMyLocationEnabled(true) is called only when fine location is granted. Coarse alone skips it but
            // still positions the camera.
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                if(this.googleMap != null) {
                    this.googleMap.setMyLocationEnabled(true);
                }
            }
        }
        // Camera at zoom 13 with bearing 90 and tilt 30, the same settings as after a refine
        // result.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(13).bearing(90).tilt(30).build();
        this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // After each pan, the camera target becomes currentLatLng. latitude, longitude and the
        // refine coordinates sent on save are not changed here.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = Ced_UpdateAddressbook.this.googleMap.getCameraPosition();
                LatLng latlng = cameraPosition.target;
                double cameralatitude = latlng.latitude;
                currentLatLng = latlng;
            }
        });

    }

    /**
     * Country choices are limited to one entry, code QA with name Qatar, matching the fixed
     * country_id sent on save.
     */
    private void initCountryLists() {
        countryCodes = new ArrayList<>();
        countryNames = new ArrayList<>();
        countryCodes.add("QA");
        countryNames.add("Qatar");
    }
    /**
     * When offline, the no-connection screen is started, but the rest of onResume still runs.
     * Location permissions are then requested if any is missing and fewer than two results have
     * arrived. Finally, the tracker prompts the user to turn on location services when it cannot
     * get a location.
     */
    @Override
    protected void onResume() {
       /* Checking network connection */
        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
        if (!NetworkUtils.isConnected(this)) {
            Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        super.onResume();
        // Both permissions are appended on every resume. pendingPermissions is what is actually
        // requested.
        requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        requestedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        pendingPermissions = filterUngrantedPermissions(requestedPermissions);
        // For example, with fine location denied and coarse granted, pendingPermissions is [fine],
        // and only fine location is requested with code 101.
        if (pendingPermissions.size() > 0 && permissionRequestCount < 2) {
            requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 101);
        }
        locationTracker = new LocationTrack(Ced_UpdateAddressbook.this);
        if (!locationTracker.canGetLocation()) {
            locationTracker.promptEnableLocation();
        }
    }
    /**
     * Returns the permissions not yet granted, in input order. Below API 23 it always returns an
     * empty list, so no request is made.
     */
    private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
        ArrayList<String> pending = new ArrayList<>();
        if (isRuntimePermissionRequired()) {
            for (String permission : permissions) {
                if (!isPermissionGranted(permission)) {
                    pending.add(permission);
                }
            }
        }
        return pending;
    }
    private boolean isPermissionGranted(String permission) {
        if (!isRuntimePermissionRequired()) {
            return true;
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * True when the save response is authorized and the last entry in data.customer has status
     * "success".
     */
    private boolean isSaveSuccessful() {
        // Any parse failure or missing data.customer key gives false. The shipping caller then
        // falls back to navigateAfterSave. For example, [{"status":"error"},{"status":"success"}]
        // gives true because only the last entry counts.
        try {
            JSONObject json = new JSONObject(responseBody);
            if (json.has("header") && json.getString("header").equals("false")) {
                return false;
            }
            JSONArray customers = json.getJSONObject("data").getJSONArray("customer");
            return customers.length() > 0 && "success".equals(customers.getJSONObject(customers.length() - 1).getString("status"));
        } catch (JSONException e) {
            return false;
        }
    }
    /**
     * Handles the save response. A header of "false" opens the unauthorized-request screen.
     * Otherwise the status of the last customer entry decides the outcome. Success replaces the
     * local default address and then either returns to checkout or opens the address book. Any
     * other status, or malformed JSON, shows a try-again toast and leaves the form open.
     */
    private void navigateAfterSave() {
        Intent intent = null;
        try {
            responseJson = new JSONObject(responseBody);
            if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
                intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the error screen
                // becomes its only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                customerArray = responseJson.getJSONObject("data").getJSONArray("customer");
                // The loop overwrites status on each pass, so only the last entry's status is
                // kept. This is the same rule isSaveSuccessful applies.
                for (int i = 0; i < customerArray.length(); i++) {
                    JSONObject customer = customerArray.getJSONObject(i);
                    status = customer.getString("status");
                }
                if (status.equals("success")) {
                    // The stored default address is deleted first, so exactly the newly saved
                    // values remain in the local store.
                    addressStore.deleteAddress();
                    if (region.length() == 0) {
                        addressStore.saveAddress(addressId, firstName, lastName, phone, region, middleName, streetNo, zoneNo, buildingNo, landmark, email);
                    } else {
                        addressStore.saveAddress(addressId, firstName, lastName, phone, region, middleName, streetNo, zoneNo, buildingNo, landmark, email);
                    }
                    if(fromPayment){
                        // Tells checkout to reload its addresses on resume. It then returns there
                        // instead of opening the address book.
                        ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = Boolean.TRUE;
                        onBackPressed();
                        return;
                    } else {
                        intent = new Intent(getApplicationContext(), Ced_Addressbook.class);
                        // If an address book screen is already in the task, CLEAR_TOP finishes the
                        // activities above it, this editor included, and brings it forward.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_SHORT).show();
        }

    }

}
