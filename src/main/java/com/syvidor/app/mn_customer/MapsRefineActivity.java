/*
 * Lets the user choose a location by moving a map, checks the point against a server refine
 * endpoint, and passes the outcome on either as an activity result or by opening Ced_AddAddress.
 * Each time the camera settles, a CountDownTimer waits refineDelayMs, copies the camera target
 * into currentLat and currentLng, and calls requestRefinedLocation. That request's
 * RefineLocationCallback shows a success or fail bottom dialog built with this activity.
 * onLocationSelected, the LocationSelectionListener callback, leaves the screen on success, or
 * recentres the map and zeroes the delay so the next idle refines at once. A search box feeds
 * Places autocomplete rows into searchResults for ShowSearchResultsRunnable, and onSearchSelected
 * geocodes a chosen address and animates the camera there. Location permissions are asked for in
 * onResume, and onMapReady skips its camera setup until they are granted.
 */
package com.syvidor.app.mn_customer;

import common.LocationSelectionListener;
import listeners.SearchSelectionListener;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.RefineLocFailBottomDialogFragment;
import com.syvidor.app.mainDilalogFragments.RefineLocSuccessBottomDialogFragment;
import com.syvidor.app.mainHelper.LocationTrack;
import com.syvidor.app.mn_activity.Ced_Searchview;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.ClientFactory;
import app.network.NetworkUtils;

import app.account.LoginPreferences;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import okhttp3.Request;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

public class MapsRefineActivity extends AppCompatActivity implements LocationSelectionListener,
        OnMapReadyCallback, SearchSelectionListener {

    MapFragment mapFragment;

    TextView detectingText;

    /**
     * Raw body of the latest refine response. RefineLocationCallback writes it, and the dialog
     * runnables read it when they build a dialog.
     */
    String responseBody;

    ImageView closeButton;

    LottieAnimationView loaderAnimation;

    RefineLocSuccessBottomDialogFragment successDialog;
    RefineLocFailBottomDialogFragment failDialog;

    ProgressBar progressBar;

    /**
     * Null until onMapReady assigns it. onLocationSelected, onSearchSelected and the geocode task
     * skip their camera move while it is null.
     */
    GoogleMap map;

    //Current Lat,Lng variable
    Double currentLat, currentLng;

    //LatLng variable
    LatLng currentLatLng = new LatLng(25.2854, 51.5310), centerLatLng = new LatLng(25.2854, 51.5310);
    /**
     * Set only when the screen opens without from_addnewaddress, from the latitude and longitude
     * extras. GeocodeAddressTask falls back to it when geocoding throws, so in the add-address
     * flow that fallback is null.
     */
    LatLng initialLatLng;

    //Latitude and longitude variable
    Double latitude, longitude;

    Boolean defaultFlag = false;
    Boolean fromPayment = false;
    public LoginPreferences storeHelper;

    //Api client
    OkHttpClient apiClient;

    FusedLocationProviderClient fusedLocationClient;

    //Location tracker variable
    LocationTrack locationTracker;

    //Session manager
    LoginPreferences sessionHelper;

    //Countdown Timer variable
    CountDownTimer idleTimer;

    int searchMode = 1;

    EditText searchInput;
    ListView searchResultsList;
    LinearLayout searchListLayout;

    PlacesClient placesClient;
    private StringBuilder predictionText;
    private boolean searchAllowed = true;

    boolean autoCenter = true;
    /**
     * Suggestion rows shared with ShowSearchResultsRunnable, which binds this list to the list
     * view. showPredictions and onTextChanged clear and refill it.
     */
    ArrayList<HashMap<String, String>> searchResults;

    /**
     * Milliseconds between the camera going idle and the refine request. It is normally 2000. A
     * failed refine, onSearchSelected and GeocodeAddressTask set it to 0 so the move they start is
     * refined at once, and onFinish restores 2000 after sending a request.
     */
    int refineDelayMs = 2000;

    /**
     * Set just before the code writes a chosen place into searchInput. onTextChanged then skips
     * that one change, so no new search starts, and clears the flag again.
     */
    boolean suppressTextWatcher = false;

    /**
     * Stored by onSearchSelected because GeocodeAddressTask takes no parameters. The task geocodes
     * pendingAddress and writes pendingTitle back into the search box.
     */
    String pendingAddress = "";
    String pendingTitle = "";

    private ArrayList<String> permissionsToRequest;
    /**
     * Filled in onRequestPermissionsResult with each permission still missing after the first
     * answer; any entry makes the denial dialog appear.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private ArrayList<String> requestedPermissions = new ArrayList<>();
    private ArrayList<String> placeNames;

    Boolean fromAddNewAddress = false;

    boolean isInitialized = false;
    /**
     * Counts answers to request 101. onResume only asks again while fewer than two answers have
     * arrived, and only the first answer is acted on.
     */
    int permissionRequestCount = 0;

    /**
     * Returns true, so isPermissionGranted depends only on checkSelfPermission.
     */
    private boolean canCheckPermissions() {
        return true;
    }

    /**
     * Keeps, in order, the permissions not yet granted. For example, with fine denied and coarse
     * granted, only fine is returned and then requested.
     */
    private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
        ArrayList<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    private boolean isPermissionGranted(String permission) {
        return !canCheckPermissions() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rebuilds searchResults from a Places autocomplete response. Each prediction becomes a map
     * holding id (the place id), display_text (the full text) and latlng (the primary text). A
     * non-empty result makes the list visible, posts ShowSearchResultsRunnable to bind an adapter
     * for keyword and moves the cursor to the end of the input. An empty result hides the list
     * instead.
     */
    private void showPredictions(String keyword, FindAutocompletePredictionsResponse response) {
        predictionText = new StringBuilder();
        // Clearing here, as well as in onTextChanged, means only this response's predictions
        // remain in the list the adapter is built on.
        searchResults.clear();
        // Passing null to getFullText and getPrimaryText asks for plain text without style spans.
        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            predictionText.append(" ").append(prediction.getFullText(null) + "\n");
            HashMap<String, String> param = new HashMap<>();
            param.put("id", String.valueOf(prediction.getPlaceId()));
            param.put("display_text", String.valueOf(prediction.getFullText(null)));
            param.put("latlng", String.valueOf(prediction.getPrimaryText(null)));
            searchResults.add(param);
        }

        if (searchResults.size() > 0) {
            if (searchResults.size() >= 1 && !searchResults.isEmpty()) {
                searchListLayout.setVisibility(View.VISIBLE);
                runOnUiThread(new ShowSearchResultsRunnable(this, keyword));
                searchInput.setSelection(searchInput.getText().length());
            }
        } else {
            runOnUiThread(new HideSearchListRunnable(this));
        }

        searchAllowed = true;
    }

    private static void handlePlacesError(Exception exception) {
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_maps_refine);

        // The rest of setup runs inside one try with an empty catch. An exception at any step ends
        // setup there without a message, and later views and listeners stay unset.
        try {
            isInitialized = true;

        apiClient = ClientFactory.createClientForActivity(this);
        searchResults = new ArrayList<HashMap<String, String>>();

        storeHelper = new LoginPreferences(MapsRefineActivity.this);

        detectingText = findViewById(R.id.txtDetectingLoc);

        // sessionHelper supplies the store id, customer id, base URL and access key that
        // requestRefinedLocation sends. storeHelper receives the start location in onMapReady.
        sessionHelper = new LoginPreferences(MapsRefineActivity.this);
        progressBar = findViewById(R.id.progress_loader);
        loaderAnimation = findViewById(R.id.lottieLoader);

        searchInput = findViewById(R.id.edtSearchPlace);
        searchResultsList = findViewById(R.id.listSearchPlace);
        closeButton = findViewById(R.id.imgClose);
        searchListLayout = findViewById(R.id.linearList);

        // Created up front so ResetLoadingRunnable always has objects to dismiss.
        // ShowSuccessDialogRunnable and ShowFailDialogRunnable replace them with the dialogs they
        // actually show.
        failDialog = new RefineLocFailBottomDialogFragment();
        successDialog = new RefineLocSuccessBottomDialogFragment();

        // from_addnewaddress chooses the mode. When true, the map centres on the device location
        // and a success continues to Ced_AddAddress. When false, the map starts from the latitude
        // and longitude extras and a success returns a result to the caller. frompayment is only
        // passed on to the dialogs and to Ced_AddAddress.
        fromAddNewAddress = getIntent().getBooleanExtra("from_addnewaddress", false);
        fromPayment = getIntent().getBooleanExtra("frompayment", false);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        if (fromAddNewAddress) {
            locationTracker = new LocationTrack(MapsRefineActivity.this);
            // LocationTrack is asked for a fix first. A reading of 0 for either latitude or
            // longitude counts as no fix, and the fused provider's last known location is used
            // instead.
            if (locationTracker.canGetLocation()) {

                if (locationTracker.getLatitude() != 0 && locationTracker.getLongitude() != 0) {
                    latitude = locationTracker.getLatitude();
                    longitude = locationTracker.getLongitude();
                    centerLatLng = new LatLng(latitude, longitude);
                } else {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without either location permission the last known location is not
                        // read here; the rest of the screen is still set up.
                    } else {
                    // The last location arrives asynchronously. When it is non-null, it replaces
                    // centerLatLng and the map is animated there, first at zoom 13 and then to a
                    // zoom 17 position with bearing 90 and tilt 40. A null location leaves
                    // centerLatLng at its default.
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    if (location != null) {
                                        try {
                                            latitude = location.getLatitude();
                                            longitude = location.getLongitude();
                                            centerLatLng = new LatLng(latitude, longitude);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                                            .zoom(17)
                                                            .bearing(90)
                                                            .tilt(40)
                                                            .build();
                                                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                                }
                                            });

                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            });
                    }
                }
            }
        } else {

            // Without from_addnewaddress, the caller's extras set the start point, and the default
            // coordinates apply when they are absent. Both initialLatLng and centerLatLng take
            // this point, and onMapReady moves the camera to it.
            latitude = getIntent().getDoubleExtra("latitude", 25.2854);
            longitude = getIntent().getDoubleExtra("longitude", 51.5310);
            initialLatLng = centerLatLng = new LatLng(latitude, longitude);

        }

        // getMapAsync calls onMapReady once the map is ready. Any exception here, such as a null
        // fragment, is ignored, and map then stays null.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        try {
            mapFragment.getMapAsync(this);
        } catch (Exception e) {

        }

        // Tapping the status text sends a new refine request for the current currentLat and
        // currentLng without reading the camera again. When offline, it only shows a toast.
        detectingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isOnline(MapsRefineActivity.this)) {

                    detectingText.setText("");
                    loaderAnimation.setVisibility(View.VISIBLE);
                    // The looping Lottie loader stands in for the status text until
                    // ResetLoadingRunnable restores the text when the request ends.
                    loaderAnimation.setAnimation("roundlinesprogress.json");
                    loaderAnimation.loop(true);
                    loaderAnimation.playAnimation();
                    requestRefinedLocation();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // Places is initialised only if nothing has done so yet, while a client is created on
        // every onCreate.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        }

        placesClient = Places.createClient(this);

        // Clearing the text fires onTextChanged with length 0, which also empties searchResults
        // unless suppressTextWatcher happens to be set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchListLayout.setVisibility(View.GONE);
            }
        });

        setupSearchListeners();

        } catch (Exception e) {

        }
    }

    /**
     * Wires the search box. The keyboard search action opens Ced_Searchview with the typed keyword
     * and category_id 0, and each text change drives the Places autocomplete.
     */
    private void setupSearchListeners() {
        placeNames = new ArrayList<>();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed. Returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent intent = new Intent(getApplicationContext(), Ced_Searchview.class);
                    intent.putExtra("keyword", searchInput.getText().toString());
                    intent.putExtra("category_id", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A set suppressTextWatcher swallows exactly one change, the programmatic setText
                // after a selection. The flag is cleared here so the next keystroke searches
                // normally.
                if (!suppressTextWatcher) {
                    // Two or fewer characters clear and hide the suggestions, and three or more
                    // start a search. For example, typing "ab" only hides the list, while "abc"
                    // queries Places.
                    if (s.length() <= 2) {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searchResults.clear();
                                    searchAllowed = true;
                                    searchListLayout.setVisibility(View.GONE);
                                }
                            });
                        } catch (IndexOutOfBoundsException exception) {

                        }
                    }

                    if (s.length() >= 3) {
                        try {
                            searchAllowed = false;
                            searchResults.clear();
                            searchPlaces(s.toString());
                        } catch (Exception e) {

                        }
                    }
                } else {
                    suppressTextWatcher = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Used in the add-address flow. With a map present and fine location granted, it jumps the
     * camera to the last known location at zoom 18. A null location, or a grant of coarse location
     * only, leaves the camera where it is.
     */
    private void moveToCurrentLocation(GoogleMap currentMap) {
        try {
            if (currentMap != null &&
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationServices.getFusedLocationProviderClient(this)
                        .getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    // This local hides the field of the same name, so the field
                                    // and currentLat and currentLng are not changed by this jump.
                                    LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                                    currentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
                                }
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Turns on the my-location layer and its button only when fine location is granted; with
     * coarse location only, neither is enabled.
     */
    private void enableMyLocation(GoogleMap map) {
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles a refine outcome. Success leaves the screen: in the add-address flow it opens
     * Ced_AddAddress with the region, address, coordinates and frompayment, then finishes.
     * Otherwise it returns the same values, without frompayment, to the caller as RESULT_OK.
     * Failure recentres the map on lat and lng at zoom 17, bearing 90 and tilt 30. The zero delay
     * then makes the following idle refine that point at once.
     */
    @Override
    public void onLocationSelected(String lat, String lng, String address, boolean refineSuccess,
                                   String regionId) {
        if (refineSuccess) {
            if (fromAddNewAddress) {
                Intent intent = new Intent(MapsRefineActivity.this, Ced_AddAddress.class);
                intent.putExtra("frompayment", fromPayment);
                intent.putExtra("region_id", regionId);
                intent.putExtra("address", address);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("refine_success", refineSuccess);
                startActivity(intent);
                finish();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("region_id", regionId);
                resultIntent.putExtra("address", address);
                resultIntent.putExtra("lat", lat);
                resultIntent.putExtra("lng", lng);
                resultIntent.putExtra("refine_success", refineSuccess);
                setResult(Activity.RESULT_OK, resultIntent);
                // super.onBackPressed closes the activity, so the caller receives the result set
                // just above.
                super.onBackPressed();
            }
        } else {
            refineDelayMs = 0;

            // lat and lng must parse as numbers, because Double.valueOf throws
            // NumberFormatException otherwise. A null for either one skips the move.
            if (lat != null && lng != null) {
                Double parsedLat = Double.valueOf(lat);
                Double parsedLng = Double.valueOf(lng);

                if (map != null) {
                    // currentLat and currentLng are updated directly, so a tap on the status text
                    // before the camera settles already refines the new point.
                    currentLatLng = new LatLng(parsedLat, parsedLng);
                    currentLat = currentLatLng.latitude;
                    currentLng = currentLatLng.longitude;
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(17)
                            .bearing(90)
                            .tilt(30)
                            .build();

                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While fewer than two permission answers have arrived, each resume asks for whichever
        // location permissions are still missing. If LocationTrack reports location unavailable,
        // it is asked to prompt for location settings.
        if (permissionRequestCount < 2) {

            requestedPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            requestedPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

            permissionsToRequest = filterUngrantedPermissions(requestedPermissions);
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        101);
            }

            locationTracker = new LocationTrack(MapsRefineActivity.this);
            if (!locationTracker.canGetLocation()) {
                locationTracker.promptLocationSettings();
            }
        }
    }

    /**
     * Stores the map, and only when fine or coarse location is granted does it position the camera
     * and attach the idle listener that drives refining. Without permission it returns early, and
     * onRequestPermissionsResult requests the map again after a grant.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (map != null) {
            enableMyLocation(googleMap);

            if (fromAddNewAddress) {
                moveToCurrentLocation(googleMap);
            } else {
                // latitude and longitude here are the extras read in onCreate. The start point is
                // also saved through storeHelper.setLocation before the camera jumps to it at zoom
                // 18.
                currentLatLng = new LatLng(latitude, longitude);

                currentLat = currentLatLng.latitude;
                currentLng = currentLatLng.longitude;

                storeHelper.setLocation(String.valueOf(currentLat), String.valueOf(currentLng));

                LatLng latLng = new LatLng(currentLat, currentLng);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            }

            // Each idle event cancels the pending timer before starting a new one. So two idle
            // events 1500 ms apart send a single request, timed from the second one.
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (idleTimer != null) {
                        idleTimer.cancel();
                    }

                    // Refine the location only once the camera has stayed put for the delay
                    idleTimer = new CountDownTimer(refineDelayMs, refineDelayMs) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // The request uses the camera target at the moment the timer ends,
                            // which becomes both centerLatLng and the currentLat and currentLng
                            // pair.
                            centerLatLng = map.getCameraPosition().target;

                            currentLat = centerLatLng.latitude;
                            currentLng = centerLatLng.longitude;

                            if (NetworkUtils.isOnline(MapsRefineActivity.this)) {

                                detectingText.setText("");
                                loaderAnimation.setVisibility(View.VISIBLE);
                                loaderAnimation.setAnimation("roundlinesprogress.json");
                                loaderAnimation.loop(true);
                                loaderAnimation.playAnimation();

                                requestRefinedLocation();

                                // The 2000 ms wait is restored only after a request is sent. When
                                // offline, a zero delay stays in place for the next idle.
                                refineDelayMs = 2000;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),
                                                "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }.start();
                }
            });

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                }
            });
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
    }

    /**
     * For request 101, only the first answer acts. Any denial shows a dialog leading to app
     * settings; a full grant requests the map again so onMapReady runs with permission. Later answers only
     * raise the counter.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            permissionRequestCount++;
            if (permissionRequestCount < 2) {
                for (String permission : permissionsToRequest) {
                    if (!isPermissionGranted(permission)) {
                        deniedPermissions.add(permission);
                    }
                }

                if (deniedPermissions.size() > 0) {
                    MapsRefineActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapsRefineActivity.this);
                            builder.setTitle("Location Permission Denied");
                            builder.setMessage("These permissions are mandatory for the application. Please allow access.");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The dialog's button opens this app's settings page and
                                        // finishes the activity. The activity also finishes if the
                                        // settings screen cannot be opened.
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", MapsRefineActivity.this.getPackageName(), null));
                                        startActivity(intent);
                                        MapsRefineActivity.this.finish();
                                    } catch (Exception e) {
                                        MapsRefineActivity.this.finish();
                                    }
                                }
                            });
                            builder.show();
                        }
                    });
                } else {
                    try {
                        MapsRefineActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                // Re-requesting the map lets onMapReady attach the camera listeners that
                                // were skipped without permission.
                                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                                try {
                                    mapFragment.getMapAsync(MapsRefineActivity.this);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Posts currentLat, currentLng, the store id and the customer id as a multipart form to the
     * refine endpoint under the session base URL. The request carries a bearer access key and the
     * Mobiconnectheader value from resources. If currentLat or currentLng is still null,
     * String.valueOf sends the text null.
     */
    public void requestRefinedLocation() {
        String storeIdStr = sessionHelper.getStoreId();
        String customerId = sessionHelper.getCustomerId();
        String latitude = String.valueOf(currentLat);
        String longitude = String.valueOf(currentLng);

        String url = sessionHelper.getBaseUrl() + "rest/V1/custom/web-app-api/get-refine-location";
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("lat", latitude)
                .addFormDataPart("lng", longitude)
                .addFormDataPart("store_id", storeIdStr)
                .addFormDataPart("customer_id", customerId)
                .build();

        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + sessionHelper.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(url)
                .post(formBody)
                .build();

        // Cancelling every call on this client's dispatcher first leaves the new request as the
        // only one in flight. RefineLocationCallback.onFailure returns early for the cancelled
        // calls.
        apiClient.dispatcher().cancelAll();

        // The callback keeps the exact strings that were sent, and the result dialogs receive
        // them.
        apiClient.newCall(request).enqueue(new RefineLocationCallback(this, latitude, longitude));
    }

    /**
     * Handles a chosen suggestion. It stores address and displayText for the background task, then
     * geocodes on the calling thread. If a point comes back, it writes displayText into the box
     * without starting a search, hides the list and the keyboard, and animates to the point with a
     * zero refine delay.
     */
    @Override
    public void onSearchSelected(String placeId, String address, String displayText) {
        try {
            pendingAddress = address;
            pendingTitle = displayText;
            // geocodeAddress returns null both when nothing matches and when it hands the work to
            // GeocodeAddressTask, so the camera block below is skipped in either case.
            LatLng geocodedLatLng = geocodeAddress(getApplicationContext(), address);

            if (geocodedLatLng != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refineDelayMs = 0;

                        suppressTextWatcher = true;
                        searchInput.setText(displayText);
                        searchListLayout.setVisibility(View.GONE);

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }

                        if (map != null) {
                            // Setting currentLat and currentLng here means a tap on the status
                            // text before the camera settles refines the chosen place.
                            currentLatLng = geocodedLatLng;
                            currentLat = currentLatLng.latitude;
                            currentLng = currentLatLng.longitude;
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(currentLatLng)
                                    .zoom(17)
                                    .bearing(90)
                                    .tilt(30)
                                    .build();

                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                });
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Resolves address to the first Geocoder match, asking a second time when the first answer is
     * an empty list. If the Geocoder throws, it starts GeocodeAddressTask, which geocodes
     * pendingAddress rather than this argument, and returns null at once.
     */
    public LatLng geocodeAddress(Context context, String address) {
        Geocoder geocoder = new Geocoder(context);

        List<Address> addressList;

        LatLng latLng = null;

        try {
            addressList = geocoder.getFromLocationName(address, 1);

            if (addressList.size() == 0) {
                addressList = geocoder.getFromLocationName(address, 1);
            }

            if (addressList.size() > 0) {
                Address addressGeocoded = addressList.get(0);
                latLng = new LatLng(addressGeocoded.getLatitude(), addressGeocoded.getLongitude());
            }
        } catch (Exception exception) {
            System.out.print(exception.getMessage());

            try {
                GeocodeAddressTask task = new GeocodeAddressTask();
                task.execute();
            } catch (Exception e) {
            }
        }

        return latLng;
    }

    /**
     * Sends one autocomplete query for keyword with a new session token on every call. Success
     * passes the response to showPredictions, while failure hides the list and shows a short
     * toast.
     */
    public void searchPlaces(String keyword) {
        // AutocompleteSessionToken for group queries to improve autocomplete UX
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Country/region filter (ISO 3166-1 Alpha-2)
        String country = "QA";

        // Build the request for autocomplete predictions
        FindAutocompletePredictionsRequest request =
                FindAutocompletePredictionsRequest.builder()
                        .setCountry(country)
                        .setSessionToken(token)
                        .setQuery(keyword)
                        .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(response -> {
                    showPredictions(keyword, response);
                })
                .addOnFailureListener(exception -> {
                    handlePlacesError(exception);
                    runOnUiThread(new HideSearchListRunnable(this));
                    Toast.makeText(getApplicationContext(),
                            "Couldn't load suggestions. Please try again.", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Background retry of geocoding for pendingAddress, started when geocodeAddress throws.
     * doInBackground makes up to two Geocoder calls. onPostExecute then applies the result the way
     * onSearchSelected does, writing pendingTitle into the box.
     */
    class GeocodeAddressTask extends AsyncTask<Void, Void, LatLng> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LatLng doInBackground(Void... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext());

            List<Address> addressList;

            LatLng returnLatLng;

            try {
                addressList = geocoder.getFromLocationName(pendingAddress, 1);

                if (addressList.size() == 0) {
                    addressList = geocoder.getFromLocationName(pendingAddress, 1);
                }

                if (addressList.size() > 0) {
                    Address addressGeocoded = addressList.get(0);
                    returnLatLng = new LatLng(addressGeocoded.getLatitude(), addressGeocoded.getLongitude());
                } else {
                    returnLatLng = null;
                }

            } catch (Exception exception) {
                // If the Geocoder throws here too, the box and pendingTitle are cleared and a
                // toast shows the message. initialLatLng then becomes the result, so a session
                // started from extras returns the camera to its start point.
                System.out.print(exception.getMessage());

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.setText("");
                            pendingTitle = "";

                            Toast.makeText(getApplicationContext(), "Exception: "
                                    + exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                }

                returnLatLng = initialLatLng;
            }

            return returnLatLng;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // As in onSearchSelected, the zero delay makes the idle that follows this
                        // animation refine the point immediately.
                        refineDelayMs = 0;

                        suppressTextWatcher = true;
                        searchInput.setText(pendingTitle);
                        searchListLayout.setVisibility(View.GONE);

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                        }

                        if (map != null) {
                            currentLatLng = latLng;
                            currentLat = currentLatLng.latitude;
                            currentLng = currentLatLng.longitude;
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(currentLatLng)
                                    .zoom(17)
                                    .bearing(90)
                                    .tilt(30)
                                    .build();

                            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                });
            } catch (Exception exception) {

            }
        }
    }
}
