/*
 * Lets a customer whose credentials are held in LoginPreferences enter a delivery address, pin it
 * on a Google map and save it to the store's REST endpoint. onCreate wires the form, reads any
 * already refined coordinates from the launching intent and registers the map callback. Tapping
 * the map or the refine link opens MapsRefineActivity with request code 1, and onActivityResult
 * copies the chosen region and coordinates back into shared fields. Saving is allowed only after a
 * refinement succeeded; the POST response goes through handleAddressResponse, which caches the
 * address in DefaultAddressStore and then returns to checkout or opens the address book. onResume
 * and onRequestPermissionsResult share a retry counter that limits the location-permission
 * prompts.
 */
package com.syvidor.app.mn_customer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LocationTrack;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import storage.LocalStore;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Activity that also receives the map through OnMapReadyCallback; most state lives in
 * package-private fields shared by the click listeners, the activity-result handler, the map
 * callbacks and the network callback.
 */
public class Ced_AddAddress  extends Activity implements OnMapReadyCallback{

		/**
		 * requestParams is created once in onCreate and filled by the save button; responseJson
		 * holds the parsed save response inside handleAddressResponse.
		 */
		JSONObject requestParams, responseJson = null;
		JSONArray customerArray = null;
		boolean isFlagSet = false, isLoadFlagSet = false, isSaveFlagSet = false, isErrorFlagSet = false, isMapFlagSet = false;
		String isPendingFlagSet = "", isCancelFlagSet = "";
		boolean shouldSubmit = true;
		/**
		 * Permissions still ungranted when onResume last ran; onRequestPermissionsResult rechecks
		 * exactly these.
		 */
		private ArrayList<String> pendingPermissions;
		/**
		 * Collects permissions found still denied after a permission result; its first entry
		 * decides whether the settings dialog is offered.
		 */
		private ArrayList<String> deniedPermissions = new ArrayList<>();
		private ArrayList<String> requestedPermissions = new ArrayList<>();
		/**
		 * Counts permission results for request code 101; once it reaches 2, onResume stops
		 * checking the network and asking for permissions, and later results are ignored.
		 */
		int permissionRetryCount = 0;
		Button saveButton;
		FrameLayout backButton;
		TextView toolbarTitle;
		TextView refineLocationView;
		TextView regionDropdown;
		/********
		 * Get From Respective textviews/EditText
		 *******/
		LinearLayout middleNameSection, taxvatSection, prefixSection, suffixSection;
		TextView prefixLabel, suffixLabel, middleNameLabel, taxvatLabel;
		RadioGroup prefixGroup, suffixGroup;
		TextView prefixNameLabel, suffixNameLabel, taxvatNameLabel, middleNameTitle, prefixOptions, suffixOptions;
		TextInputEditText firstNameField, lastNameField, buildingNoField, flatNoField, zoneNoField, streetNoField, landmarkField;
		EditText phoneField, middleNameField, taxvatInput;

		EditText emailField;
		String prefixOption = "", suffixOption = "";
		String email, password, firstName, lastName, phone, region, streetNo, zoneNo, buildingNo, country, customerId;
		/**
		 * saveUrl is the POST target for the save button; the other two URLs are built in onCreate
		 * from the same base URL.
		 */
		String flatNo, landmark, status, message, saveUrl = "", requiredFieldsUrl="" , countryUrl = "", addressId, responseBody;

		List<String> countryNames, stateNames, zoneNames, countryCodes;
		/**
		 * fromPayment marks a launch from the checkout address list, which changes where a
		 * successful save returns; refineSuccess blocks saving until a map refinement has reported
		 * success.
		 */
		Boolean fromPayment = false, refineSuccess = false;

		/**
		 * The refined coordinates arrive as strings and are sent to the server as strings;
		 * latitude and longitude are their parsed Double forms, which are passed on to the refine
		 * screen.
		 */
		String refineLatitude, refineLongitude, regionId;
		Double latitude, longitude;
		GoogleMap googleMap;
		MapFragment mapFragment;
		FrameLayout mapFrame;

		/**
		 * sessionManager and apiConfig are two LoginPreferences instances; one supplies
		 * credentials, customer id and store id, the other the base URL.
		 */
		LoginPreferences sessionManager;

		String regionName;
		public LoginPreferences apiConfig;
		/**
		 * Map centre used by onMapReady until a refined position or a camera move replaces it.
		 */
		LatLng currentLatLng = new LatLng(25.2854, 51.5310);
		LocalStore moduleChecker;
		DefaultAddressStore addressStore;
		LocationTrack locationTracker;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Locking to portrait keeps rotation from recreating the activity and rebuilding the
			// form.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			sessionManager = new LoginPreferences(Ced_AddAddress.this);
			requestParams = new JSONObject();
			setContentView(R.layout.magenative_add_customer_address_page);

            // Any exception during setup is caught by the outer catch and dropped, so the steps
            // after the failing one do not run and their views get no listeners.
            try {
                /************
                 * ToolBar
                 **********/
                fromPayment = getIntent().getBooleanExtra("frompayment", false);
                if (fromPayment) {
                    // Setting this static flag up front makes the checkout list reload its
                    // addresses when the user returns, even if nothing is saved here.
                    ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = Boolean.TRUE;
                }
                toolbarTitle = (TextView) findViewById(R.id.toolbarName);
                toolbarTitle.setText("ADD NEW ADDRESS");
                backButton = (FrameLayout) findViewById(R.id.butBack);

                backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });

                apiConfig = new LoginPreferences(this);

                // All three endpoints share the base URL from LoginPreferences; requiredFieldsUrl
                // gets the customer id appended below.
                saveUrl = apiConfig.getBaseUrl() + "rest/V1/mobiconnect/customer/saveaddress";
                countryUrl = apiConfig.getBaseUrl() + "rest/V1/mobiconnect/module/getcountry/";
                requiredFieldsUrl = apiConfig.getBaseUrl() + "rest/V1/mobiconnect/customer/getRequiredFields/";

                /***********
                 * Module Check
                 **********/
                moduleChecker = new LocalStore(getApplicationContext());

                addressStore = new DefaultAddressStore(getApplicationContext());
                // open() hands back the store instance to use, so the reassignment keeps the
                // opened one.
                addressStore = addressStore.open();

                emailField = (EditText) findViewById(R.id.MageNative_email);
                // The stored credentials give the email shown in the form and the password that
                // the save request sends under hashkey.
                HashMap<String, String> user = sessionManager.getCredentials();
                email = user.get("Email");
                emailField.setText(email);
                customerId = sessionManager.getCustomerId();
                requiredFieldsUrl += customerId;
                // Removing the key listener stops keyboard edits; the request uses the session
                // email variable, not the field text.
                emailField.setKeyListener(null);

                password = user.get("Password");

                firstNameField = (TextInputEditText) findViewById(R.id.MageNative_User_firstname);
                lastNameField = (TextInputEditText) findViewById(R.id.MageNative_User_LastName);
                phoneField = (EditText) findViewById(R.id.MageNative_Phone);
                buildingNoField = (TextInputEditText) findViewById(R.id.MageNative_client_building_no);
                flatNoField = (TextInputEditText) findViewById(R.id.MageNative_client_flat_no);

                zoneNoField = (TextInputEditText) findViewById(R.id.MageNative_zone_no);
                streetNoField = (TextInputEditText) findViewById(R.id.MageNative_street_no);
                regionDropdown = (TextView) findViewById(R.id.MageNative_state_dropdown);
                landmarkField = (TextInputEditText) findViewById(R.id.MageNative_client_landmark);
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
                prefixNameLabel = (TextView) findViewById(R.id.prefixname);
                suffixNameLabel = (TextView) findViewById(R.id.suffixname);
                taxvatNameLabel = (TextView) findViewById(R.id.taxvatname);
                middleNameTitle = (TextView) findViewById(R.id.midllenamename);
                prefixOptions = (TextView) findViewById(R.id.prefixoptions);
                suffixOptions = (TextView) findViewById(R.id.suffixoptions);
                middleNameField = (EditText) findViewById(R.id.MageNative_midllename);
                taxvatInput = (EditText) findViewById(R.id.MageNative_taxvat);

                // Fills the country lists with the single Qatar entry; the save request sends QA
                // directly rather than reading these lists.
                populateCountries();

                fromPayment = getIntent().getBooleanExtra("frompayment", false);
                refineLatitude = getIntent().getStringExtra("lat");
                refineLongitude = getIntent().getStringExtra("lng");
                regionId = getIntent().getStringExtra("region_id");
                region = getIntent().getStringExtra("address");
                // These parse the lat and lng extras, so the launching intent must supply both as
                // numeric strings; a parse failure lands in the outer catch and the rest of setup
                // is skipped.
                latitude = Double.valueOf(refineLatitude);
                longitude = Double.valueOf(refineLongitude);

                refineSuccess = getIntent().getBooleanExtra("refine_success", false);
                if (refineSuccess) {
                    // When the caller already refined the location, the map opens on that point;
                    // otherwise it keeps the default centre.
                    currentLatLng = new LatLng(latitude, longitude);

                    // googleMap is only assigned in onMapReady, and onMapReady is registered further down, so during
                    // onCreate this is still null. The currentLatLng stored above is what onMapReady
                    // centres on once the map arrives.
                    if (googleMap != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(currentLatLng)
                                .zoom(13)
                                .bearing(90)
                                .tilt(30)
                                .build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }

                }

                mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                // Registers onMapReady; the map arrives later, so code in onCreate cannot use
                // googleMap yet.
                mapFragment.getMapAsync(Ced_AddAddress.this);

                refineLocationView = (TextView) findViewById(R.id.refineLocation);

                refineLocationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the refine screen with the current coordinates and region name;
                        // request code 1 is the one onActivityResult listens for.
                        Intent intent = new Intent(getApplicationContext(), MapsRefineActivity.class);
                        intent.putExtra("frompayment", fromPayment);

                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("region_name", regionName);
                        startActivityForResult(intent, 1); // Activity is started with requestCode 1
                    }
                });

                mapFrame = (FrameLayout) findViewById(R.id.frameMap);

                mapFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the map frame starts the same refine screen with the same extras
                        // as the refine link.
                        Intent intent = new Intent(getApplicationContext(), MapsRefineActivity.class);
                        intent.putExtra("frompayment", fromPayment);

                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("region_name", regionName);
                        startActivityForResult(intent, 1); // Activity is started with requestCode 1
                    }
                });

                saveButton = (Button) findViewById(R.id.MageNative_saveAddress);

                countryNames = new ArrayList<String>();
                stateNames = new ArrayList<String>();
                countryCodes = new ArrayList<String>();
                zoneNames = new ArrayList<>();

                // Validation checks fields in a fixed order and marks only the first failing one,
                // so each tap shows at most one error or the refine dialog.
                saveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        firstName = firstNameField.getText().toString();
                        lastName = lastNameField.getText().toString();
                        phone = phoneField.getText().toString();
                        streetNo = streetNoField.getText().toString();
                        zoneNo = zoneNoField.getText().toString();
                        buildingNo = buildingNoField.getText().toString();
                        landmark = landmarkField.getText().toString();
                        flatNo = flatNoField.getText().toString();
                        if (firstName.length() == 0) {
                            firstNameField.setError(getResources().getString(R.string.empty));
                        }else if (lastName.length() == 0) {

                            lastNameField.setError(getResources().getString(R.string.empty));
                        }else if (phone.length() == 0 || phone.length() > 9) {

                            phoneField.setError("Enter a valid phone number");
                        }else if(region.length() == 0){

                            regionDropdown.setError(getResources().getString(R.string.empty));
                        }else if(streetNo.length() == 0){

                            streetNoField.setError(getResources().getString(R.string.empty));
                        }else if(zoneNo.length() == 0){

                            zoneNoField.setError(getResources().getString(R.string.empty));
                        }else if(buildingNo.length() == 0){

                            buildingNoField.setError(getResources().getString(R.string.empty));
                        }
                        else if (flatNo.length() != 0 && flatNo.length() > 20) {
                            flatNoField.setError("Please enter a valid flat no.");
                        }
                        else if(!refineSuccess) {


                        	new AlertDialog.Builder(Ced_AddAddress.this)
                                .setTitle("Refine Location")
                                .setMessage("Please select your exact location on map")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Intent intent = new Intent(getApplicationContext(), MapsRefineActivity.class);
                                        intent.putExtra("frompayment", fromPayment);
                                        intent.putExtra("region_name", regionName);
                                        intent.putExtra("latitude", latitude);
                                        intent.putExtra("longitude", longitude);

                                        startActivityForResult(intent, 1);

                                    }
                                }).setIcon(R.drawable.ic_pin).show();
                        } else {
                            try {

                                // Keys are written into the shared requestParams; country_id is
                                // fixed to QA, and the region, region id and refined coordinates
                                // come from the last successful refinement.
                                requestParams.put("email", email);
                                requestParams.put("firstname", firstName);
                                requestParams.put("lastname", lastName);
                                requestParams.put("telephone", phone);
                                requestParams.put("region", region);
                                requestParams.put("street_no", streetNo);
                                requestParams.put("zone_no", zoneNo);
                                requestParams.put("building_no", buildingNo);
                                requestParams.put("country_id", "QA");


                                requestParams.put("hashkey", password);
                                requestParams.put("customer_id", customerId);

                                requestParams.put("region_id", regionId);
                                requestParams.put("refine_latitude", refineLatitude);
                                requestParams.put("refine_longitude", refineLongitude);
                                // Optional fields are added only when non-empty.
                                if (landmark.length() != 0) {
                                    requestParams.put("landmark", landmark);
                                }
                                if (flatNo.length() != 0) {
                                    requestParams.put("flat_no", flatNo);
                                }
                                // store_id is included only when the session has one.
                                if (!(sessionManager.getStoreId() == null)) {
                                    requestParams.put("store_id", sessionManager.getStoreId());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (shouldSubmit) {

                                // The task posts the JSON body to saveUrl and passes the response
                                // to this callback; handleAddressResponse reads responseBody, so
                                // it must be assigned first.
                                JsonResponseTask saveTask = new JsonResponseTask (new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        try {
                                            responseBody = response.toString();
                                            // If the module check fails, the task is replaced by
                                            // the no-module screen instead of processing the
                                            // response.
                                            if (moduleChecker.isModuleEnabled()) {
                                                handleAddressResponse();
                                            } else {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                                Intent i = new Intent(getApplicationContext(), Ced_NoModule.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(getApplicationContext(), "Unable to save the address. Please try again.", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }, Ced_AddAddress.this, "POST", requestParams.toString());
                                saveTask.execute(saveUrl);
                            }

                        }

                    }

                });
            }catch (Exception ex){
            }
		}


		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only results of the refine screen, started with request code 1, are handled; a
			// cancelled result leaves the earlier refinement in place.
			if (requestCode == 1) {

				// Make sure the request was successful
				if (resultCode == RESULT_OK) {

					// A result without refine_success resets the flag to false, which blocks
					// saving again until a new refinement succeeds.
					refineSuccess = data.getBooleanExtra("refine_success", false);

					if (refineSuccess) {
						regionId = data.getStringExtra("region_id");
						region = data.getStringExtra("address");
						refineLatitude = data.getStringExtra("lat");
						refineLongitude = data.getStringExtra("lng");
						// Both coordinates are parsed again so later refine launches start from
						// the new point.
						latitude = Double.valueOf(refineLatitude);
						longitude = Double.valueOf(refineLongitude);
						currentLatLng = new LatLng(latitude, longitude);

						// If the map is not ready yet, onMapReady centres on currentLatLng when it arrives.
						if (googleMap != null) {
							CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(currentLatLng)
									.zoom(13)
									.bearing(90)
									.tilt(30)
									.build();
							googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
						}
					}
				}
			}


			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * Replaces both lists with single-entry lists holding Qatar and its code QA at index 0, so
		 * the two lists stay aligned by position.
		 */
		private void populateCountries() {
			countryCodes = new ArrayList<String>();
			countryNames = new ArrayList<String>();
			countryCodes.add("QA");


			countryNames.add("Qatar");

		}


		@Override
		public void onMapReady(GoogleMap googleMap) {
			// The parameter shadows the field, so the null checks below test the parameter while
			// the idle listener reads the field.
			this.googleMap = googleMap;

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Without a location permission the my-location layer stays off; the camera is still centred below.
			}
			// This if has no braces, so it only guards the next if: googleMap.setMyLocationEnabled(true) is called
			// only when fine location is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				if (googleMap != null) {
					googleMap.setMyLocationEnabled(true);
				}

			if (googleMap != null) {
				// currentLatLng is the default centre or the refined point set in onCreate or
				// onActivityResult; zoom 13, bearing 90 and tilt 30 match the other two camera
				// moves.
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(currentLatLng)
						.zoom(13)
						.bearing(90)
						.tilt(30)
						.build();
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}

			// Keep the map's current centre as the selected position
			googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
				@Override
				public void onCameraIdle() {
					// After every pan or zoom the centre becomes currentLatLng, so a later
					// onMapReady call, such as the one registered again after a permission result,
					// centres on where the user left the map.
					LatLng center = Ced_AddAddress.this.googleMap.getCameraPosition().target;
					currentLatLng = center;

					double lat = center.latitude;
				}
			});
		}




		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The home action closes the activity directly instead of going through onBackPressed.
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					return true;
			}

			return super.onOptionsItemSelected(item);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,
											   int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			switch (requestCode) {
				case 101: {
					// Only the first result is processed: the counter goes from 0 to 1 and passes
					// the check, while a second result takes it to 2 and is skipped.
					permissionRetryCount = permissionRetryCount + 1;
					if (permissionRetryCount < 2) {
						// Rechecks each permission asked for in onResume and records the ones
						// still denied.
						for (String eachPermission : pendingPermissions) {
							if (!isPermissionGranted(eachPermission)) {
								deniedPermissions.add(eachPermission);
							}
						}
						if (deniedPermissions.size() > 0) {
							// The settings dialog is offered only when the system reports that a
							// rationale should be shown for the first denied permission.
							if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Ced_AddAddress.this);
										builder.setTitle("Location Permission Denied");
										builder.setMessage("These permissions are mandatory for the application. Please allow access.");
										builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// Opens this app's details page in system settings;
													// if that cannot be started, the activity closes.
													Intent settingsIntent = new Intent();
													settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
													startActivity(settingsIntent);
												} catch (Exception e) {
													finish();
												}
											}
										});
										builder.show();
									}
								});
							}
						}
						try {
							// Registers the map callback again so onMapReady repeats its permission checks
							// after the user has answered.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mapFragment.getMapAsync(Ced_AddAddress.this);
								}
							});
						} catch (Exception e) {

						}
					}
				}
				break;
			}
		}

		@Override
		protected void onResume() {

			// While fewer than two permission results have arrived, each resume checks
			// connectivity, asks for missing location permissions and prompts to enable location;
			// afterwards it only calls super.
			if (permissionRetryCount < 2) {
				NetworkUtils networkHelper = new NetworkUtils(getApplicationContext());
				if (!networkHelper.isConnected(this)) {
					// Without a connection the no-internet screen is pushed on top, but the rest
					// of this resume still runs.
					startActivity(new Intent(getApplicationContext(), Ced_NoInternetconnection.class));
					overridePendingTransition(R.anim.magenative_slide_in,
							R.anim.magenative_slide_out);
				}
				super.onResume();
				requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				requestedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				// Only ungranted permissions are requested, so no system dialog appears when both
				// are granted; code 101 ties the answer to onRequestPermissionsResult.
				pendingPermissions = filterUngrantedPermissions(requestedPermissions);
				if (pendingPermissions.size() > 0) {
					requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 101);
				}

				// A new tracker is built on each qualifying resume to check whether device
				// location is switched on.
				locationTracker = new LocationTrack(this);
				if (!locationTracker.isLocationEnabled()) {
					locationTracker.promptEnableLocation();
				}
			} else {
				super.onResume();
			}
		}

		/**
		 * Returns a new list of the entries that are not yet granted, in their original order; an
		 * empty input gives an empty list.
		 */
		private ArrayList<String> filterUngrantedPermissions(ArrayList<String> permissions) {
			ArrayList<String> pending = new ArrayList<String>();
			for (String eachPermission : permissions) {
				if (!isPermissionGranted(eachPermission)) {
					pending.add(eachPermission);
				}
			}
			return pending;
		}

		/**
		 * Uses the activity's own checkSelfPermission, which needs API 23;
		 * isPermissionCheckEnabled returns true, so the check always runs.
		 */
		private boolean isPermissionGranted(String permission) {
			if (!isPermissionCheckEnabled()) return true;
			return checkSelfPermission(permission)
					== PackageManager.PERMISSION_GRANTED;
		}
		private boolean isPermissionCheckEnabled() {
			return true;
		}


		/**
		 * Parses the save response kept in responseBody; a header of false sends the user to the
		 * unauthorized screen with a cleared task, otherwise each entry of data.customer is read,
		 * errors are shown and a success records its address_id.
		 */
		private void handleAddressResponse() {
			try {

				responseJson = new JSONObject(responseBody);
				if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
					Intent i = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.magenative_slide_in,
							R.anim.magenative_slide_out);
				} else {
					JSONObject data = responseJson.getJSONObject("data");
					customerArray = data.getJSONArray("customer");
					for (int i = 0; i < customerArray.length(); i++) {
						JSONObject jsonobject = customerArray.getJSONObject(i);

						// status is a field overwritten per entry, so the success check after the
						// loop uses the last entry's status.
						status = jsonobject.getString("status");

						if(status.equals("error")) {
							message = jsonobject.getString("message");
							// The server message may contain HTML, so it is rendered before being
							// shown.
							Toast.makeText(getApplicationContext(), Html.fromHtml(message), Toast.LENGTH_SHORT).show();
						}else if(status.equals("success")){

							addressId = jsonobject.getString("address_id");
						}

					}



					if(status.equals("success")){
						// The locally cached address is replaced: an existing one is deleted
						// first, then the new address is written with the id returned by the
						// server.
						if(addressStore.getAddressStatus().equals("Exists")){

							addressStore.deleteAddress();

							if(region.length() == 0){
								addressStore.saveAddress(addressId, firstName, lastName, phone, region, country, streetNo, zoneNo, buildingNo, landmark, email);
							}else {
								addressStore.saveAddress(addressId, firstName, lastName, phone, region, country, streetNo, zoneNo, buildingNo, landmark, email);
							}

						}else {

							if(region.length() == 0) {
								addressStore.saveAddress(addressId, firstName, lastName, phone, region, country, streetNo, zoneNo, buildingNo, landmark, email);
							}else {
								addressStore.saveAddress(addressId, firstName, lastName, phone, region, country, streetNo, zoneNo, buildingNo, landmark, email);
							}
						}

						// From checkout, static fields on ShippingAndPaymentMethodListActivity
						// make it reload its addresses and reset the selected id to the string
						// false before this screen closes; otherwise the address book opens, with
						// CLEAR_TOP reusing an instance already in the back stack.
						if (fromPayment) {
							ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = Boolean.TRUE;
							ShippingAndPaymentMethodListActivity.selectedAddressId = "false";
							onBackPressed();
						} else {
							Intent i = new Intent(getApplicationContext(), Ced_Addressbook.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							overridePendingTransition(R.anim.magenative_slide_in,
									R.anim.magenative_slide_out);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key ends here with a retry message, and the user
				// stays on the form.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Unable to save the address. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}

}
