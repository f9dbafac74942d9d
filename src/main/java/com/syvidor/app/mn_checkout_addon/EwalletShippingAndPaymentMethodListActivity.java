package com.syvidor.app.mn_checkout_addon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.AddressBottomDialogFragment;
import com.syvidor.app.mnMore.TermsConditionsActivity;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_customer.Ced_UpdateAddressbook;
import com.syvidor.app.mn_customer.MapsRefineActivity;
import com.syvidor.app.mn_homepage.ScrollViewExt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Retrofit;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.mn_checkout_addon.TimeSlotAdapter;

import api.CheckoutApi;

import listeners.AddressSelectionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onAddressSelected is the AddressSelectionListener entry point; this activity passes itself to
 * AddressBottomDialogFragment. onMapReady receives the map that onCreate requests from the map
 * fragment.
 */
public class EwalletShippingAndPaymentMethodListActivity extends AppCompatActivity implements AddressSelectionListener, OnMapReadyCallback {

    /**
     * Empty until onCreate appends the save-payment path to the base URL near the end of setup.
     * saveShippingPayment posts to it once the user presses continue.
     */
    String shippingPaymentUrl = "";
    /**
     * Endpoint whose single response carries shipping methods, payment methods and saved cards.
     * loadShippingMethods posts to it.
     */
    String checkoutUrl= "";
    CartPreferences cartSession;
    LoginPreferences sessionManager;
    private Retrofit retrofit;
    private CheckoutApi apiService;
    RadioGroup shippingRadioGroup;
    LinearLayout shippingMethodLayout;
    /**
     * Holds the text of the "payments" object from the last successful checkout response, and
     * populatePaymentMethods parses it again.
     */
    String paymentMethodsJson = "";  // payment methods JSON
    /**
     * Holds either the text of the saved_cards object or the marker "nosavedcards", which
     * handleCheckoutResponse writes when its methods value is JSON null. populatePaymentMethods
     * checks for the marker before it calls populateSavedCards.
     */
    String savedCardsJson = "";
    String lastPaymentKey = "";
    String shippingCode = "";
    /**
     * The method code that processOrder sends as payment_method. An empty value means nothing is
     * chosen, and the continue button then shows a toast instead of sending. Both radio listeners
     * write it.
     */
    String paymentCode = "";
    TextView continueButton;
    /**
     * Both selection listeners set this to false, and processOrder branches on it to choose which
     * request body to build.
     */
    boolean isVaultPayment = false;
    JSONObject paymentsJson = null;
    JSONObject savedCardsObject = null;
    /**
     * Maps a payment label with all whitespace removed, plus "_new" for a repeated label, to that
     * method's "value". PaymentMethodCheckListener rebuilds the key from the row's title text to
     * look up the code.
     */
    HashMap<String , String > paymentCodes;
    LinearLayout paymentMethodsLayout,timeSlotLayout,additionalDataLayout,contentLayout;
    /**
     * Parsed from the cart subtotal in onCreate, with commas stripped. It is also the first value
     * of totalToPay.
     */
    double basketAmount;
    double discountAmount = 0;
    double couponAmount = 0;
    double taxAmount = 0;
    double handlingAmount = 0;
    boolean hasDownloadableOnly;
    String billingUrl ;
    private String orderComment;
    boolean fromCartActivity =false;
    /**
     * Filled by showDeliveryDate and showDeliveryTime when the time-slot sheet is saved.
     */
    private String selectedDate,selectedTime,selectedSlotId;
    private EditText orderCommentInput;
    private BottomSheetDialog timeSlotSheet,cardDetailsSheet;
    private AppCompatButton mySlotButton;
    private RecyclerView dateSlotList,timeSlotList;
    private TimeSlotAdapter timeSlotAdapter;
    private DateSlotAdapter dateSlotAdapter;
    ArrayList<SwitchCompat> switchList=new ArrayList<>();
    /**
     * Holds every payment radio, saved cards and regular methods alike. Each one sits in its own
     * inflated row with no shared RadioGroup, so the listeners walk this list to leave only one
     * checked.
     */
    ArrayList<RadioButton> paymentRadioButtons=new ArrayList<>();
    int[][] colorStates = new int[][] {
            new int[] { -android.R.attr.state_checked }, // off
            new int[] { android.R.attr.state_checked } // on
    };
    // Define the colors for checked and unchecked states
    int[] activeColors = new int[] {
            Color.parseColor("#ffffff"), // off
            Color.parseColor("#77bc5f") // on
    };
    /**
     * Both entries are the same colour, so anything built from this pair looks the same whether
     * checked or not.
     */
    int[] inactiveColors = new int[] {
            Color.parseColor("#e0e0e0"), // Inactive color
            Color.parseColor("#e0e0e0") // Inactive color
    };
    TextView totalAmountText,grandTotalText,basketAmountText,shippingAmountText,balanceAmountText,termsText,nameText,addressText,mobileText,addItemText;
    private AppCompatTextView changeSlotText,dateSlotText,timeSlotText,walletAmountText;
    LinearLayout snackbarAnchor,balanceLayout;
    /**
     * Local copy of the chosen address id. An empty value after an address load sends the user to
     * add an address. handleAddressResponse keeps it in step with the static id on
     * ShippingAndPaymentMethodListActivity.
     */
    String selectedAddressId="";
    ArrayList<CheckBox>checkBoxes=new ArrayList<>();
    LinearLayout savedCardsContainer,savedCardsLayout,walletLayout;
    AddressBottomDialogFragment addressDialog;
    AppCompatCheckBox termsCheckBox;
    ArrayList<HashMap<String, String>> addressList;
    /**
     * Becomes true once a "success" address response is cached in addressJson. The change-address
     * link, the map click and the refine dialog all re-parse that cache, and they check this flag
     * first. resumeCheckout clears it before each reload.
     */
    Boolean addressLoaded=false;
    // Array to store shipping address parts
    String[] addressFields = new String[15];
    /**
     * The map target. It is replaced by the geocoded region_name extra, by a refined address's
     * coordinates, or by the camera target whenever the camera stops moving.
     */
    LatLng currentLatLng = new LatLng(25.2854, 51.531);
    TextView changeAddressText,paymentSummaryText,billingAddressText;
    FrameLayout backButton,mapFrame;
    /**
     * True only after a saved-card row is checked, and reset by a regular method.
     * handleProcessOrderResponse forwards it with cardNumber, cardType and publicHash.
     */
    Boolean  usingSavedCard=false;
    String cardNumber;
    /**
     * Raw text of the last "success" address response. onAddressSelected replays it, the address
     * sheet receives it, and the map click reads it.
     */
    String addressJson;
    String cardType;
    String publicHash;
    String addressUrl;
    ScrollViewExt scrollView;
    TextView walletTotalText;
    /**
     * handleProcessOrderResponse sends min(walletAmount, totalToPay) as the wallet share.
     */
    private Double walletAmount=0.0;
    private Boolean falseFlag=false;
    private Boolean defaultFalse=false;
    GoogleMap map;
    private List<String> slotDates = new ArrayList<>();
    private Map<String, String> slotTimes = new HashMap<>();
    private String[] slotIds;
    private int selectedDateIndex = 0;
    private int selectedTimeIndex = 0;
    private Double defaultAmount=0.0;
    /**
     * Starts at 0.0 and is set from the basket subtotal in onCreate. It is sent to the next screen
     * as totalAmountToPay and caps the wallet share.
     */
    private Double totalToPay=0.0;
    List<String> countryNames;
    HashMap<String, String> countryCodes;
    HashMap<String,String> additionalData;
    String shippingCostText="0";
    String discountText="0";
    String taxText="0";
    /**
     * Request body for every address fetch. fetchCheckoutData rebuilds it from the session and the
     * cart before each load.
     */
    JSONObject addressRequest;
    boolean isPickupEnabled=false;
    double pendingAmount =0;
    private Double pendingWalletAmount=0.0;
    /**
     * Copies of selectedLatitude and selectedLongitude, set from a refined address or from the
     * geocoded region_name.
     */
    Double pendingLatitude;
    Double pendingLongitude;
    Double selectedLatitude,selectedLongitude;
    String deleteCardUrl="";
    Boolean hasSavedCards=false;
    int savedCardCount=0;
    /**
     * Mirrors the terms check box. It starts true because onCreate checks the box before adding
     * the listener.
     */
    Boolean termsAccepted=false;
    /**
     * In the vault branch of processOrder the request is also stored here under "parameters". The
     * body that gets posted is the flat object.
     */
    JSONObject paymentParameters;
    /**
     * Stores the raw slot date and shows it as "<weekday>, <day> <month name>", with the day as an
     * unpadded number and the names in the default locale. selectedDate is assigned before
     * parsing, so a string that is not in yyyy-MM-dd form is still kept while the label stays as
     * it was.
     */
    private void showDeliveryDate(String selectedDate) {
        this.selectedDate=selectedDate;
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of raising ParseException.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A ParseException is swallowed here, which leaves dateSlotText unchanged.
        try {
            // Parse input date string
            Date date = inputFormat.parse(selectedDate);
            // Create Calendar instance and set to parsed date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Extract day, month, and year
            int inputYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is the index getMonths() expects: month 0 maps
            // to the first name in the array.
            int inputMonth = calendar.get(Calendar.MONTH);
            int inputDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Get month name
            String monthName = new DateFormatSymbols().getMonths()[inputMonth];
            String weekDay = new SimpleDateFormat("EEEE").format(calendar.getTime());

            dateSlotText.setText(weekDay + ", " + inputDay + " " + monthName);
        } catch (ParseException e) {
        }

    }
    /**
     * Records the time label together with its slot id. mySlotButton passes the same slot index
     * for both, so the pair always describes one slot. The label is wrapped as " (time)" so it
     * reads after the date text.
     */
    private void showDeliveryTime(String time,String slotId) {
        this.selectedTime=time;
        this.selectedSlotId=slotId;
        timeSlotText.setText(" ("+time+")");

    }


    /**
     * Static so that any Activity can raise it. handleBillingResponse uses it when a failed
     * response has no "message". Because setCancelable(false) is set, the dialog closes only
     * through OK, whose handler cancels it.
     */
    public static void showTemporarilyUnavailableDialog(Activity activeScreen) {
        final androidx.appcompat.app.AlertDialog.Builder alertBox = new androidx.appcompat.app.AlertDialog.Builder(activeScreen);
        // set dialog message
        alertBox.setMessage("This feature is temporarily unavailable.\nTry again later").setTitle("Temporarily Unavailable").setCancelable(false).setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // show your message in alert dialog
        androidx.appcompat.app.AlertDialog alert = alertBox.create();
        alert.show();
    }
    /**
     * Parses an address-list response and either matches the address chosen elsewhere (showDialog
     * true) or adopts the first one (showDialog false). It shows that address, asks for a refined
     * map pin when refine_status is false, and then saves the address as billing and shipping
     * through saveBillingShipping. fetchAddresses calls it with a mode taken from
     * useSelectedAddress, and onAddressSelected replays the cached addressJson through it. A
     * missing key makes getString throw a JSONException back to the caller.
     */
    private void handleAddressResponse(String result,boolean showDialog) throws JSONException {
        Log.i("postmanclientrequrl", "checkoutbillingapi: applydata "  );
        Log.i("adddredddidpayment", "a1: "+selectedAddressId+"   "+showDialog );
        Log.i("userdetaaail12","d: "+ result);
        JSONObject resultJson = new JSONObject(result);

        // Check if the response contains an unauthorized header
        if (resultJson.has("header") && resultJson.getString("header").equals("false")) {
            // A "header" of "false" marks an unauthorised session. The whole task is replaced by
            // the error screen and the rest of the body is ignored.
            Intent intent= new Intent(this, Ced_UnAuthourizedRequestError.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        else{
            // Only "success" and "no_address" are acted on. Any other status leaves the screen,
            // addressJson and addressLoaded as they were.
            String success = resultJson.getJSONObject("data").getString("status");
            // Check if the address result is successful
            if (success.equals("success")) {
                Log.i("addresss","success: "+resultJson.getJSONObject("data").getString("status"));
                // The cache is stored before the loop so the refine dialog, the address sheet and
                // the map click can read it later. addressLoaded is set with it because those
                // readers check that flag.
                addressJson=result;
                addressLoaded = true;
                // Get the array of addresses
                final JSONArray addressArray = resultJson.getJSONObject("data").getJSONArray("address");
                Log.i("userdetaaail123","d: "+ addressArray);
                Log.i("addresss","data: "+addressArray);

                // Loop through the addresses
                for (int i = 0; i < addressArray.length(); i++) {
                    // Get the address object
                    JSONObject addressObject = addressArray.getJSONObject(i);

                    // Extract address details from the object
                    String addressId = addressObject.getString("address_id");
                    String firstName = addressObject.getString("firstname");
                    String lastName = addressObject.getString("lastname");
                    String region = addressObject.getString("region");
                    String country = addressObject.getString("country");
                    String phone = addressObject.getString("phone");
                    String streetNo = addressObject.getString("street_no");
                    String zoneNo = addressObject.getString("zone_no");
                    String buildingNo = addressObject.getString("building_no");
                    String regionId = addressObject.getString("region_id");
                    String refineLatitude = addressObject.getString("refine_latitude");
                    String refineLongitude = addressObject.getString("refine_longitude");
                    String landmark = addressObject.getString("landmark");
                    Boolean refineStatus = addressObject.getBoolean("refine_status");

                    Log.i("adddredd","seleonre4: "+addressId+"   "+selectedAddressId+"  "+ ShippingAndPaymentMethodListActivity.selectedAddressId);
                    Log.i("adddredddidpayment","a2: "+selectedAddressId+"   "+addressId );
                    // If showDialog is true, find the address matching the selectedAddressId
                    if(showDialog) {
                        // Matching uses the static id on ShippingAndPaymentMethodListActivity, not
                        // this.selectedAddressId. The local id is overwritten only on a match, so
                        // when nothing matches the previous local value is what gets saved after
                        // the loop.
                        if (addressId.equals(ShippingAndPaymentMethodListActivity.selectedAddressId)) {
                            // If a matching address is found, update the selectedAddressId
                            selectedAddressId=ShippingAndPaymentMethodListActivity.selectedAddressId;
                            Log.i("adddredddidpayment","a3: "+selectedAddressId+"   "+addressId+"   "+firstName );
                            // runOnUiThread runs the block at once when already on the main thread
                            // and posts it otherwise, so the three labels (building and region,
                            // street, mobile) are always set on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Show the selected address
                                            nameText.setText("Building No. "+buildingNo+" ("+region+")");
                                            addressText.setText("Street No: "+streetNo);


                                            mobileText.setText("Mobile: "+phone);
                                        }
                                    });
                                }
                            });
                            Log.i("adddredddidpayment","a31: "+refineStatus+"  "+refineLatitude+"   "+addressId+"   "+refineLongitude);
                            // If the address is not refined, show a dialog to refine the location
                            if(!refineStatus)
                            {
                                // A false refine_status raises a non-cancelable dialog whose
                                // single button opens Ced_UpdateAddressbook for this address.
                                // show() does not block, so the loop and the billing save after it
                                // carry on while the dialog is open.
                                new AlertDialog.Builder(this)
                                        .setTitle("Refine Location")
                                        .setMessage("Please select your exact location on map")
                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Checked again at tap time because resumeCheckout
                                                // can clear the flag while the dialog is open.
                                                if(addressLoaded){
                                                    try {
                                                        // The cached text is parsed only to confirm that its
                                                        // status is still "success". The fields come from
                                                        // the addressObject captured by this loop pass, so
                                                        // the editor opens on the address that matched.
                                                        JSONObject resultJson2 = new JSONObject(addressJson);
                                                        String success2 = resultJson2.getJSONObject("data").getString("status");
                                                        if (success2.equals("success")) {
                                                            final JSONArray addressArray2 = resultJson2.getJSONObject("data").getJSONArray("address");
                                                            Log.i("userdetaaail123","d: "+ addressArray2);
                                                            Log.i("userdetaaail1234","d: "+ addressArray2.length());
                                                            // Extract address details from the object
                                                            JSONObject addressObject2 = addressObject;
                                                            String addressId = addressObject2.getString("address_id");
                                                            String firstName = addressObject2.getString("firstname");
                                                            String lastName = addressObject2.getString("lastname");
                                                            String region = addressObject2.getString("region");
                                                            String country = addressObject2.getString("country");
                                                            String phone = addressObject2.getString("phone");
                                                            String streetNo = addressObject2.getString("street_no");
                                                            String zoneNo = addressObject2.getString("zone_no");
                                                            String buildingNo = addressObject2.getString("building_no");
                                                            String regionId = addressObject2.getString("region_id");
                                                            String refineLatitude = addressObject2.getString("refine_latitude");
                                                            String refineLongitude = addressObject2.getString("refine_longitude");
                                                            String landmark = addressObject2.getString("landmark");
                                                            Boolean refineStatus = addressObject2.getBoolean("refine_status");
                                                            String flatNo=addressObject2.getString("flat_no");

                                                            // Populate the addressFields array
                                                            addressFields[0] = firstName;
                                                            // The 15 slots follow the order that
                                                            // Ced_UpdateAddressbook receives as the "update"
                                                            // extra. Slots 0 to 7 are first name, last name,
                                                            // region, country, phone, street, zone and building.
                                                            // Slots 8 to 14 are address id, refine status as
                                                            // text, latitude, longitude, landmark, region id and
                                                            // flat number. Every edit path in this class reuses
                                                            // the same array object.
                                                            addressFields[1] = lastName;
                                                            addressFields[2] = region;
                                                            addressFields[3] = country;
                                                            addressFields[4] = phone;
                                                            addressFields[5] = streetNo;
                                                            addressFields[6] = zoneNo;
                                                            addressFields[7] = buildingNo;
                                                            addressFields[8] = addressId;
                                                            addressFields[9] = String.valueOf(refineStatus);
                                                            addressFields[10] = refineLatitude;
                                                            addressFields[11] = refineLongitude;
                                                            addressFields[12] = landmark;
                                                            addressFields[13] = regionId;
                                                            addressFields[14]=flatNo;

                                                            // Open the address update screen
                                                            Intent editIntent = new Intent(EwalletShippingAndPaymentMethodListActivity.this, Ced_UpdateAddressbook.class);
                                                            // All edit paths in this class send the same three
                                                            // extras: frompayment true, the field array, and
                                                            // shipping set to "shipping".
                                                            editIntent.putExtra("frompayment", true);
                                                            editIntent.putExtra("update", addressFields);
                                                            editIntent.putExtra("shipping","shipping");
                                                            startActivity(editIntent);
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            }
                                        }).setIcon(R.drawable.ic_pin).show();

                            }else{
                                // Android's org.json returns the text "null" for a JSON null, so a
                                // null coordinate skips the map update entirely. Text that is
                                // neither "null" nor a number makes Double.valueOf throw
                                // NumberFormatException.
                                if(!(refineLatitude.equals("null") || refineLongitude.equals("null"))){
                                    Log.i("adddredddidpayment","a31: "+refineLatitude+"   "+addressId+"   "+refineLongitude);
                                    selectedLongitude=Double.valueOf(refineLongitude);
                                    selectedLatitude=Double.valueOf(refineLatitude);
                                    pendingLatitude=selectedLatitude;
                                    pendingLongitude=selectedLongitude;
                                    // onMapReady also targets currentLatLng, so a map that is not
                                    // ready yet opens on this point later. A map that is already
                                    // ready animates to it now.
                                    currentLatLng = new LatLng(pendingLatitude, pendingLongitude);
                                    if(map!=null){
                                        // Create a CameraPosition centred on the address
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(currentLatLng)
                                                .zoom(17)
                                                .bearing(90.0f)
                                                .tilt(30f)
                                                .build();
                                        // Move the camera to the new position
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                    }
                                }
                            }
                        }
                    }
                    // If showDialog is false, update the selectedAddressId to the first address in the array
                    else{
                        // With no chosen address only entry 0 is used, and later iterations do
                        // nothing in this branch.
                        if(i==0){
                            Log.i("adddredddid1ergre","d: "+ addressId);
                            selectedAddressId=addressId;
                            // The first address also becomes the shared static selection. Later
                            // replays with showDialog true, and the map-click editor, then find it
                            // by id.
                            ShippingAndPaymentMethodListActivity.selectedAddressId=selectedAddressId;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Show the selected address
                                    nameText.setText("Building No. "+buildingNo+" ("+region+")");
                                    addressText.setText("Street No: "+streetNo);


                                    mobileText.setText("Mobile: "+phone);

                                }
                            });
                            if(!refineStatus)
                            {
                                // Same prompt as the matched branch, except that the tap re-reads
                                // entry 0 from the cached response instead of using a captured
                                // object.
                                new AlertDialog.Builder(this)
                                        .setTitle("Refine Location")
                                        .setMessage("Please select your exact location on map")
                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if(addressLoaded){
                                                    try {
                                                        JSONObject resultJson2 = new JSONObject(addressJson);
                                                        String success2 = resultJson2.getJSONObject("data").getString("status");
                                                        // Check if the address result is successful
                                                        if (success2.equals("success")) {
                                                            // Get the array of addresses
                                                            final JSONArray addressArray2 = resultJson2.getJSONObject("data").getJSONArray("address");
                                                            Log.i("userdetaaail123","d: "+ addressArray2);
                                                            Log.i("userdetaaail1234","d: "+ addressArray2.length());
                                                            // Extract address details from the object
                                                            JSONObject addressObject2 = addressArray2.getJSONObject(0);
                                                            // Entry 0 is the address this branch adopted, so the
                                                            // editor opens on it even if the cache was reloaded
                                                            // in between.
                                                            String addressId = addressObject2.getString("address_id");
                                                            String firstName = addressObject2.getString("firstname");
                                                            String lastName = addressObject2.getString("lastname");
                                                            String region = addressObject2.getString("region");
                                                            String country = addressObject2.getString("country");
                                                            String phone = addressObject2.getString("phone");
                                                            String streetNo = addressObject2.getString("street_no");
                                                            String zoneNo = addressObject2.getString("zone_no");
                                                            String buildingNo = addressObject2.getString("building_no");
                                                            String regionId = addressObject2.getString("region_id");
                                                            String refineLatitude = addressObject2.getString("refine_latitude");
                                                            String refineLongitude = addressObject2.getString("refine_longitude");
                                                            Boolean refineStatus = addressObject2.getBoolean("refine_status");
                                                            String flatNo=addressObject2.getString("flat_no");
                                                            // Populate the addressFields array; the landmark comes from the listed address
                                                            addressFields[0] = firstName;
                                                            addressFields[1] = lastName;
                                                            addressFields[2] = region;
                                                            addressFields[3] = country;
                                                            addressFields[4] = phone;
                                                            addressFields[5] = streetNo;
                                                            addressFields[6] = zoneNo;
                                                            addressFields[7] = buildingNo;
                                                            addressFields[8] = addressId;
                                                            addressFields[9] = String.valueOf(refineStatus);
                                                            addressFields[10] = refineLatitude;
                                                            addressFields[11] = refineLongitude;
                                                            addressFields[12] = landmark;
                                                            addressFields[13] = regionId;
                                                            addressFields[14]=flatNo;

                                                            // Open the address update screen
                                                            Intent editIntent = new Intent(EwalletShippingAndPaymentMethodListActivity.this, Ced_UpdateAddressbook.class);
                                                            editIntent.putExtra("frompayment", true);
                                                            editIntent.putExtra("update", addressFields);
                                                            editIntent.putExtra("shipping","shipping");
                                                            startActivity(editIntent);
                                                        }
                                                    } catch (JSONException e) {
                                                    }



                                                }
                                            }
                                        }).setIcon(R.drawable.ic_pin).show();

                            }else{
                                if(!(refineLatitude.equals("null") || refineLongitude.equals("null"))){
                                    Log.i("adddredddidpayment","a31: "+refineLatitude+"   "+addressId+"   "+refineLongitude);
                                    selectedLongitude=Double.valueOf(refineLongitude);
                                    selectedLatitude=Double.valueOf(refineLatitude);
                                    pendingLatitude=selectedLatitude;
                                    pendingLongitude=selectedLongitude;
                                    currentLatLng = new LatLng(pendingLatitude, pendingLongitude);
                                    if(map!=null){
                                        // Create a CameraPosition centred on the address
                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(currentLatLng)
                                                .zoom(17)
                                                .bearing(90.0f)
                                                .tilt(30f)
                                                .build();
                                        // Move the camera to the new position
                                        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }
                                }
                            }
                        }
                    }
                }
                // A non-empty id, whether picked or adopted, is saved as the cart's billing and
                // shipping address. An empty id opens MapsRefineActivity to add a new address, for
                // example on a first load whose list is empty. An exception while building or
                // sending the request is swallowed.
                if(!selectedAddressId.isEmpty()){
                    try {
                        Log.i("adddredd","passed:  "+selectedAddressId);
                        JSONObject parameters = new JSONObject();
                        parameters.put("Role", "USER");
                        parameters.put("cart_id",cartSession.getCartId() );
                        parameters.put("hashkey",sessionManager.getPassword() );
                        parameters.put("customer_id",sessionManager.getCustomerId());
                        parameters.put("store_id", sessionManager.getStoreId());
                        parameters.put("address_id", selectedAddressId);
                        Log.i("postmanclientrequrl", "checkoutbillingapi:add empty ");
                        // saveBillingShipping reports only failures, through
                        // handleBillingResponse. A successful save changes nothing on screen.
                        saveBillingShipping(parameters.toString());
                    } catch (Exception e) {

                    }
                }else{
                    Intent intent = new Intent(this, MapsRefineActivity.class);
                    intent.putExtra("frompayment", true);
                    intent.putExtra("from_addnewaddress", true);
                    startActivity(intent);
                }




            } else if (success.equals("no_address")) {
                // "no_address" goes straight to adding an address, with the same extras as the
                // empty-id case above.
                Intent intent = new Intent(this, MapsRefineActivity.class);
                intent.putExtra("frompayment", true);
                intent.putExtra("from_addnewaddress", true);
                startActivity(intent);
            }

        }

    }


    /**
     * Builds one radio row for each entry in the "methods" array of the saved-cards object and
     * adds it to savedCardsContainer and paymentRadioButtons, so saved cards follow the same
     * one-selection rule as regular methods. Checking a row sets paymentCode to the vault code and
     * copies card_number, card_type and public_hash into the fields that
     * handleProcessOrderResponse forwards. An empty array hides the section. A missing last_digit
     * or expiry_date throws a JSONException out of the loop.
     */
    private void populateSavedCards(String savedCardsResponse) throws JSONException {
        JSONObject cardsResponse = new JSONObject(savedCardsResponse);
        Log.i("savedcarddd", "object: " + cardsResponse);
        // Assuming savedCardsResponse is in JSON format
        Log.i("savedcard","3: "+cardsResponse);

        JSONArray savedCardsArray = cardsResponse.getJSONArray("methods");
        Log.i("savedcarddd", "savedCardsArray: " + savedCardsArray);
        Log.i("savedcard","4: "+savedCardsArray);
        Log.e("savedcard::", "length : " + savedCardsArray.length());
        if (savedCardsArray.length() > 0) {
            Log.e("savedcard::", "title : " + savedCardsArray.getJSONObject(0).getString("card_number"));
        }
        // hasSavedCards and savedCardCount record the array length: three cards give true and 3.
        if(savedCardsArray.length()>0){
            hasSavedCards=true;
            savedCardCount=savedCardsArray.length();
            // The section is made visible through runOnUiThread because this method runs from a
            // network response callback, by way of populatePaymentMethods.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savedCardsLayout.setVisibility(View.VISIBLE);
                }
            });
            Log.i("savedcarddd", "object: " + cardsResponse);
            Log.i("savedcarddd", "size: " + cardsResponse.length());
            for (int i = 0; i < savedCardsArray.length(); i++) {
                final JSONObject savedCard = savedCardsArray.getJSONObject(i);
                Log.i("savedcarddd", "card" + i+"  " + savedCard);
                // Each row is inflated without a parent, so its root gets full-width, wrap-height
                // params below instead of values from a container.
                View savedcardlayout = View.inflate(this, R.layout.radiobutton_payment_savedcard_checkout, null);
                TextView txtTitle = savedcardlayout.findViewById(R.id.txtCardName);
                final RadioButton radioButton = savedcardlayout.findViewById(R.id.radiopayment);

                LinearLayout linearLayout=savedcardlayout.findViewById(R.id.linearbg);
                ImageView imgview = (ImageView) savedcardlayout.findViewById(R.id.imgpaymentradio);

                TextView expiryDateTextView = savedcardlayout.findViewById(R.id.txtExpiry_date);
                RelativeLayout deleteLayout = savedcardlayout.findViewById(R.id.relativeDelete);
                // Set layout parameters
                LinearLayout linearSavedMain = savedcardlayout.findViewById(R.id.linearSavedMain);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                linearSavedMain.setLayoutParams(params);
                // Row selection listener. Unchecking only greys the row's border, which happens
                // when another row is chosen. Checking relabels the continue button as
                // place-order, records the card and clears every other radio.
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        Log.i("adddredddid1","a: "+selectedAddressId+"  "+compoundButton+"  "+isChecked);
                        if (isChecked){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    continueButton.setText(getResources().getString(R.string.placeorder));
                                }
                            });
                            // Handle the case when the savedcardlayout is checked
                            isVaultPayment=false;
                            // The vault code marks a saved-card payment. isVaultPayment stays
                            // false, so processOrder takes its regular branch and sends this code
                            // as payment_method.
                            paymentCode = "chcybersource_cc_vault";
                            Log.i("payementcode","d12: "+paymentCode);
                            usingSavedCard=true;
                            // If a key is missing, the exception is swallowed and the three card
                            // fields keep the values of the previously checked card, or null if
                            // none was checked.
                            try {
                                cardNumber = savedCard.getString("card_number");
                                cardType = savedCard.getString("card_type");
                                publicHash = savedCard.getString("public_hash");
                            } catch (JSONException e) {
                            }
                            Log.i("savedcard","d: "+cardNumber+"  "+cardType+"  "+usingSavedCard);
                            linearLayout.setBackground(ContextCompat.getDrawable(EwalletShippingAndPaymentMethodListActivity.this, R.drawable.white_background_green_border_round));
                            Log.i("payementcode","d: "+paymentCode+"  "+radioButton.getText().toString());
                            // Update UI to reflect the unchecked state of other RadioButtons
                            for (int i = 0; i < paymentRadioButtons.size(); i++) {
                                // Update UI to reflect the state of each RadioButton
                                paymentRadioButtons.get(i).setChecked(false);

                                // Together with the uncheck just above, every button in the shared
                                // list, this one included, is unchecked, and then only the button
                                // that fired is checked again. The other rows' listeners receive
                                // false and grey their backgrounds, so this row alone stays
                                // selected.
                                if (!(paymentRadioButtons.get(i) == compoundButton)) {
                                    final int index=i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("checkckeck1","d2: "+index+" notmatch ");
                                            paymentRadioButtons.get(index).setChecked(false);


                                        }
                                    });



                                } else {
                                    final int index=i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i("checkckeck1","d1: "+index+" match ");
                                            radioButton.setChecked(true);


                                        }
                                    });


                                }
                            }
                        } else {
                            // Handle the case when the savedcardlayout is unchecked
                            linearLayout.setBackground(ContextCompat.getDrawable(EwalletShippingAndPaymentMethodListActivity.this, R.drawable.white_background_greylight_round));

                        }
                    }
                });
                // Set payment logo based on card type
                Drawable cardLogo=null;
                // The card_type code picks the logo. Any code not listed falls back to the same
                // drawable as "vi".
                switch (savedCard.getString("card_type")) {
                    case "vi":
                        cardLogo=getResources().getDrawable(R.drawable.ic_visa);
                        break;
                    case "mc":
                        cardLogo=getResources().getDrawable(R.drawable.ic_mastercard);
                        break;
                    case "ae":
                        cardLogo=getResources().getDrawable(R.drawable.ic_amex);
                        break;
                    case "di":
                        cardLogo=getResources().getDrawable(R.drawable.ic_discover);
                        break;
                    case "dn":
                        cardLogo=getResources().getDrawable(R.drawable.ic_diners);
                        break;
                    case "jcb":
                        cardLogo=getResources().getDrawable(R.drawable.ic_jcb);
                        break;
                    case "mi":
                        cardLogo=getResources().getDrawable(R.drawable.ic_maestro);
                        break;
                    default:
                        // Default logo
                        cardLogo=getResources().getDrawable(R.drawable.ic_visa);
                        break;
                }
                imgview.setImageDrawable(cardLogo);
                // Get other properties as needed
                String lastDigits = savedCard.getString("last_digit");
                String expiryDate = savedCard.getString("expiry_date");
                // This local publicHash shadows the field. It is bound into this row's delete
                // listener, while the field changes only when a row is checked.
                String publicHash = savedCard.getString("public_hash");
                // Customize the UI of the savedcardlayout based on the data

                txtTitle.setText("**** **** **** " + lastDigits);

                expiryDateTextView.setText("Expires on " + expiryDate);
                // DeleteCardClickListener gets the card's hash together with the row view and its
                // radio button, so it can act on exactly this row.
                deleteLayout.setOnClickListener(new DeleteCardClickListener(this,publicHash,radioButton,savedcardlayout));
                // Add the saved card to the saved cards list
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("savedcarddd", "view  " + String.valueOf(savedcardlayout));
                        // The radio list and the visible rows are updated in the same main-thread
                        // block, which keeps paymentRadioButtons in step with what is shown.
                        paymentRadioButtons.add(radioButton);
                        savedCardsContainer.addView(savedcardlayout);
                    }
                });
            }
        }else{
            // Unlike the non-empty branch, an empty array hides the section directly, without
            // runOnUiThread.
            hasSavedCards=false;
            savedCardsLayout.setVisibility(View.GONE);

        }
    }
    // Handles selecting one of the regular payment methods
    class PaymentMethodCheckListener implements RadioButton.OnCheckedChangeListener {
        /**
         * Each listener keeps its row's title, background layout and radio. The title text yields
         * the payment code, and the layout is restyled for checked or unchecked.
         */
        TextView textradiobutton;
        LinearLayout layoutradiobutton;
        RadioButton paymentRadioButton;

        PaymentMethodCheckListener(TextView title, LinearLayout layout, RadioButton paymentRadioButton) {
            this.textradiobutton = title;
            this.layoutradiobutton = layout;
            this.paymentRadioButton = paymentRadioButton;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Choosing a regular method leaves saved-card mode. usingsavedcard is then sent as
            // false even if card fields remain from an earlier saved-card pick.
            if (isChecked) {
                usingSavedCard=false;
                isVaultPayment = false;
                // Look up the payment code stored for this label
                String labelname = textradiobutton.getText().toString().replaceAll("\\s+", "");
                // Titles are stored as two spaces plus the label, optionally ending in "_new", and
                // stripping all whitespace rebuilds the map key: "  Cash On Delivery" gives
                // "CashOnDelivery". A title with no entry gives an empty code, which the continue
                // button rejects with a toast.
                paymentCode = paymentCodes.containsKey(labelname) ? paymentCodes.get(labelname) : "";
                Log.i("payementcode", "d: " + paymentCode);
                layoutradiobutton.setBackground(ContextCompat.getDrawable(EwalletShippingAndPaymentMethodListActivity.this, R.drawable.white_background_green_border_round));
                // Same one-selection routine as the saved cards: every button is unchecked, and
                // then the one that matches this listener's radio is checked again.
                for (int i = 0; i < paymentRadioButtons.size(); i++) {
                    final int index=i;
                    // Update UI to reflect the state of each RadioButton
                    paymentRadioButtons.get(i).setChecked(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("checkckeck1","d12: "+index+" notmatch ");
                            paymentRadioButtons.get(index).setChecked(false);


                        }
                    });

                    if (paymentRadioButtons.get(i) == paymentRadioButton) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("checkckeck1","d11: "+index+" match ");
                                paymentRadioButtons.get(index).setChecked(true);
                            }
                        });

                    }
                }
            } else {
                layoutradiobutton.setBackground(ContextCompat.getDrawable(EwalletShippingAndPaymentMethodListActivity.this, R.drawable.white_background_greylight_round));

            }
        }
    }
    /**
     * Turns the "methods" object of the payments JSON into radio rows in paymentMethodsLayout. The
     * vault entry triggers the saved-card list and is then dropped, and the "banktransfer" and
     * "free" entries are dropped too. paymentRadioButtons is emptied first and paymentCodes and
     * additionalData are rebuilt, so selection and code lookup cover only this response.
     * handleCheckoutResponse calls it with the payments text.
     */
    private void populatePaymentMethods(String radiobuttons) throws JSONException {
        Log.i("shippingand123456","s81: "+radiobuttons);
        JSONObject jsonResponse = new JSONObject(radiobuttons);
        JSONObject methods_payment = jsonResponse.getJSONObject("methods");
        Log.i("shippingand123456","s82: "+methods_payment);

        // Remove all RadioButtons from the paymentRadioButtons list
        paymentRadioButtons.clear();
        // names() here lists the keys before any are removed. The count only decides whether
        // anything is built at all.
        int size = methods_payment.names().length();
        if (size > 0) {
            RadioGroup radioGroup = new RadioGroup(EwalletShippingAndPaymentMethodListActivity.this);
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            // Both maps are cleared together, but only paymentCodes' size is tested. A later
            // response therefore starts both from empty.
            if(paymentCodes.size()>0){
                paymentCodes.clear();
                additionalData.clear();
            }
            // Saved cards are listed only when this response offers the vault method and
            // savedCardsJson is not the "nosavedcards" marker. savedCardsJson must already be set
            // from the same response.
            if (methods_payment.has("chcybersource_cc_vault") ) {
                Log.i("savedcard","1: "+methods_payment);
                Log.i("shippingand123456","s84: "+methods_payment);
                if (!savedCardsJson.equals("nosavedcards")) {
                    Log.i("shippingand123456","s85: "+methods_payment);
                    Log.i("savedcard","2: "+savedCardsJson);
                    populateSavedCards(savedCardsJson);
                }else{
                    hasSavedCards=false;
                    savedCardsLayout.setVisibility(View.GONE);

                }
                Log.i("shippingand123456","s86: "+methods_payment);
                // Saved cards are listed separately
                methods_payment.remove("chcybersource_cc_vault");

            }
            if (methods_payment.has("banktransfer") ) {
                methods_payment.remove("banktransfer");
            }

            if (methods_payment.has("free") ) {
                // Remove the object with key "free"
                methods_payment.remove("free");

            }
            // length() is read after the removals, and names() is called afresh on each pass, so i
            // walks the remaining keys in the order that names() returns them.
            for (int i = 0; i < methods_payment.length(); i++) {
                final JSONObject radiobutton_payment = methods_payment.getJSONObject(String.valueOf(methods_payment.names().get(i)));
                // Labels that match any of these four spellings get no row and no paymentCodes
                // entry, so they cannot be chosen.
                if (radiobutton_payment.getString("label").equals("Apple Pay") || radiobutton_payment.getString("label").equals("ApplePay") || radiobutton_payment.getString("label").toLowerCase().equals("applepay") || radiobutton_payment.getString("label").toLowerCase().equals("apple pay")) {
                    continue;
                } else {
                    View radiobuttons_payment = View.inflate(this, R.layout.radiobutton_payment_checkout, null);
                    TextView txtTitle = radiobuttons_payment.findViewById(R.id.txtCardName);
                    final RadioButton radioButton1 = radiobuttons_payment.findViewById(R.id.radiopayment);
                    LinearLayout linearLayout=radiobuttons_payment.findViewById(R.id.linearbg);
                    ImageView imgview = (ImageView) radiobuttons_payment.findViewById(R.id.imgpaymentradio);

                    // The listener reads the title text later, so the setText calls below must
                    // produce the same form as the key stored in paymentCodes.
                    radioButton1.setOnCheckedChangeListener(new PaymentMethodCheckListener(txtTitle,linearLayout,radioButton1));
                    // Three labels get icons by exact, case-sensitive match. Other labels get no
                    // icon set here.
                    if (radiobutton_payment.getString("label").equals("Credit Card")) {
                        imgview.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card));
                    }
                    if (radiobutton_payment.getString("label").equals("Cash On Delivery")) {
                        imgview.setImageDrawable(getResources().getDrawable(R.drawable.ic_cash_on_delivery));
                    }
                    if (radiobutton_payment.getString("label").equals("Debit Card")) {
                        imgview.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card));
                    }

                    Log.i("payement","1 "+radiobutton_payment.getString("label"));
                    // When a label's whitespace-stripped key already exists, the new entry is
                    // stored under key plus "_new" and its title shows "_new". Two methods
                    // labelled "Credit Card" map to "CreditCard" and "CreditCard_new", and a third
                    // copy would overwrite the "_new" entry.
                    if(paymentCodes.containsKey(radiobutton_payment.getString("label").replaceAll("\\s+", "")) ){
                        if(radiobutton_payment.has("additional_data")){
                            // additionalData is keyed by the raw label, spaces included, so for a
                            // multi-word label its keys differ from paymentCodes keys: "Credit
                            // Card" against "CreditCard".
                            additionalData.put(radiobutton_payment.getString("label")+"_new",radiobutton_payment.get("additional_data").toString());
                        }
                        paymentCodes.put(radiobutton_payment.getString("label").replaceAll("\\s+", "")+"_new",radiobutton_payment.getString("value"));
                        txtTitle.setText("  "+ radiobutton_payment.getString("label")+"_new");
                    }else{
                        if(radiobutton_payment.has("additional_data")){
                            additionalData.put(radiobutton_payment.getString("label"),radiobutton_payment.get("additional_data").toString());
                        }
                        Log.i("payement","2 "+radiobutton_payment.getString("label"));
                        paymentCodes.put(radiobutton_payment.getString("label").replaceAll("\\s+", ""),radiobutton_payment.getString("value"));
                        Log.i("payement","3 "+paymentCodes);
                        txtTitle.setText("  "+ radiobutton_payment.getString("label"));
                    }

                    // Adding the radio to the shared list brings it under the one-selection
                    // routine along with the saved cards.
                    paymentRadioButtons.add(radioButton1);
                    paymentMethodsLayout.addView(radiobuttons_payment);

                }
            }


        }

    }
    /**
     * Reads the checkout response. On success it keeps the saved-cards object, or the
     * "nosavedcards" marker, and the payments object, then builds the payment rows. On failure it
     * shows the server message, and OK returns to Ced_NavigationActivity. savedCardsJson is set
     * before populatePaymentMethods runs because that method uses it to decide whether to list
     * saved cards.
     */
    private void handleCheckoutResponse(String shipping) throws JSONException {
        Log.i("shippingand1234","s: "+shipping);
        Log.i("shippingand1234","s11: "+shipping);
        JSONObject jsonResponse = new JSONObject(shipping);
        Log.i("shippingand1234","s13: "+jsonResponse.toString());
        String success=jsonResponse.getString("success");
        Log.i("shippingand1234","s12: "+success);
        // getString yields the text "true" for a JSON boolean true as well, so either a boolean or
        // a string true reaches the success branch. Comparing a String with a Boolean is never
        // equal, so only the second test can pass.
        if(success.equals(true) || success.equals("true")){

            Log.i("shippingand1234","s1: "+shipping);
            // saved_cards must be present as an object, and a "methods" key must exist inside it.
            // Otherwise a JSONException goes back to the response callback and no rows are built.
            JSONObject savedCards = jsonResponse.getJSONObject("saved_cards");
            Log.i("shippingand1234","s2: "+savedCards.get("methods"));
            // org.json's NULL object equals null, so a JSON null "methods" takes the else branch
            // and stores the marker.
            if (!savedCards.get("methods").equals(null)) {
                Log.i("shippingand1234","s3: "+savedCards.getJSONArray("methods"));
                savedCardsObject = jsonResponse.getJSONObject("saved_cards");

                Log.i("c","5: "+savedCardsObject);
                savedCardsJson = savedCardsObject.toString();
                Log.i("savedcard","6: "+savedCardsJson);
            }else{
                Log.i("shippingand1234","s4: "+shipping);
                savedCardsJson = "nosavedcards";
            }
            Log.i("shippingand1234","s5: "+jsonResponse.toString());
            // When no method applies, "payments" holds this message string instead of an object.
            // That exact text means no payment rows are built.
            if (!jsonResponse.get("payments").equals("No Payment Method Availabile.")) {
                Log.i("shippingand12345","s: "+jsonResponse.toString());
                paymentsJson = jsonResponse.getJSONObject ("payments");
                Log.i("shippingand12345","s51: "+paymentsJson);
                paymentMethodsJson=paymentsJson.toString();
                if (!paymentMethodsJson.equals("nopayment")) {
                    Log.i("shippingand12345","s53: "+paymentsJson);
                    populatePaymentMethods(paymentMethodsJson);
                    Log.i("shippingand123456","s541: "+paymentMethodsJson);
                }
                Log.i("shippingand123456","s54: "+paymentMethodsJson);
            }
        }else{
            // The failure dialog cannot be dismissed without OK. Its handler opens the navigation
            // activity with CLEAR_TOP and NEW_TASK.
            final androidx.appcompat.app.AlertDialog.Builder alertBox = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertBox.setMessage(jsonResponse.getString("message")).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Create an Intent to start the target activity
                    Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    // Set flags to clear the activity stack and create a new task
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Start the new activity
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }
            });

            androidx.appcompat.app.AlertDialog alert = alertBox.create();
            alert.show();
        }

    }
    /**
     * Builds the save-payment request from the current selection and posts it with
     * saveShippingPayment. The regular branch sends paymentCode as payment_method with zero
     * shipping and balance amounts. If the additional-data container holds a row of three views,
     * that row's input is required and its value is sent under the row's label text. An empty
     * input sets an error on the field and returns without sending anything.
     */
    private void processOrder() {
        Log.i("paymentlisst4","p: "+isVaultPayment);
        if (isVaultPayment) {
            Log.i("paymentlisst41","p: ");
            JSONObject parameters = new JSONObject();
            try {
                // Guests send only Role "Guest" and cart_id. Logged-in users also send hashkey,
                // customer_id and store_id.
                if(sessionManager.isLoggedIn()){
                    parameters.put("Role", "USER");
                    parameters.put("cart_id", cartSession.getCartId());
                    parameters.put("hashkey", sessionManager.getPassword());
                    parameters.put("customer_id", sessionManager.getCustomerId());
                    parameters.put("store_id", sessionManager.getStoreId());
                }else{
                    parameters.put("Role", "Guest");
                    parameters.put("cart_id", cartSession.getCartId());
                }
                parameters.put("payment_method", "chcybersource");
                // Android's JSONObject.put with a null value removes the key, so shipping_method
                // is left out of the body.
                parameters.put("shipping_method", null);
                parameters.put("shipping_amount", 0);
                parameters.put("my_balance", false);
                parameters.put("my_balance_amount", 0);
                parameters.put("bravetia", false);
                parameters.put("bravetia_amount", 0);
                // The same object is nested under "parameters" in paymentParameters. The request
                // posted below is the flat object itself.
                paymentParameters.put("parameters", parameters);
                Log.i("paymentlisst41c","p: ");
            } catch (JSONException e) {
            }
            saveShippingPayment(parameters.toString());
        } else {
            Log.i("paymentlisst42","p: "+isVaultPayment);
            // Non-vault payment code
            final String value = paymentCode;
            Log.e("ProcessOrder::", "paymentcode : " + value);
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Role", "USER");
                parameters.put("cart_id", cartSession.getCartId());
                parameters.put("hashkey", sessionManager.getPassword());
                parameters.put("customer_id", sessionManager.getCustomerId());
                parameters.put("store_id", sessionManager.getStoreId());
                parameters.put("payment_method", value);
                // As in the vault branch, the null value leaves shipping_method out of the body.
                parameters.put("shipping_method", null);
                parameters.put("shipping_amount", 0);
                parameters.put("my_balance", false);
                parameters.put("my_balance_amount", 0);
                parameters.put("bravetia", false);
                parameters.put("bravetia_amount", 0);
                // Only the first child of additionalDataLayout is checked, and only when it has
                // exactly three children: index 1 is read as the label and index 2 as the input. A
                // row of any other shape is sent without extra data.
                if (additionalDataLayout.getChildCount() > 0) {
                    Log.i("paymentlisst41n1","p: ");
                    // Get the child at index 0 of the additional data container
                    LinearLayout childLayout = (LinearLayout) additionalDataLayout.getChildAt(0);
                    // Check if the childLayout has exactly 3 child views
                    if (childLayout.getChildCount() == 3) {
                        Log.i("paymentlisst41n12","p: ");
                        // Get the TextView and EditText from the child views
                        TextView textView = (TextView) childLayout.getChildAt(1);
                        EditText editText = (EditText) childLayout.getChildAt(2);
                        String editTextValue = editText.getText().toString();
                        // Check if the EditText value is empty
                          if (editTextValue.isEmpty()) {
                            // Handle empty EditText value (Show a message to the user, etc.)
                              editText.setError(getResources().getString(R.string.fillsomevaluefirst));
                              editText.requestFocus();
                              // Returning skips the request. The user fills the field and presses
                              // continue again, which rebuilds the whole body.
                              return;
                        } else {
                            // If not empty, add the EditText value along with its label to the JSONObject
                            parameters.put(textView.getText().toString(), editText.getText().toString());
                            Log.i("paymentlisst41n13","p: ");
                        }
                    }
                }
                // Reached with or without extra data. A JSONException while building the body
                // jumps past this line, and then no request is sent.
                saveShippingPayment(parameters.toString());
            } catch (JSONException e) {
            }


        }
    }

    /**
     * When "success" is "true" it opens ProceesOrder with the payment code, the amount to pay, the
     * wallet share and the saved-card details. Otherwise it shows the server message as a toast,
     * marks the home screen for refresh and returns to the cart list. saveShippingPayment always
     * passes false for cardsave, and that value is forwarded as cardSavePermission.
     */
    private void handleProcessOrderResponse(final String response, boolean cardsave) throws JSONException {
        Log.i("paymentlisstprocess","p: "+paymentCode+"   "+cardsave);
        final JSONObject jsonObject = new JSONObject(response);
        String success = jsonObject.getString("success");
        if (success.equals("true")) {
            Log.i("paymentlisstprocess1","p: "+paymentCode+"   "+cardsave);
            Log.i("paymentlisstprocess21","p: "+paymentCode+"   "+cardsave);
            Intent intent = new Intent(this, ProceesOrder.class);
            intent.putExtra("ewallet",true);
            intent.putExtra("paymentcode",paymentCode);
            intent.putExtra("walletPayment",false);
            // The wallet share is the smaller of walletAmount and totalToPay, sent as text. With
            // 50.0 in the wallet and 30.0 to pay it is "30.0". With the starting value of 0.0 it
            // is "0.0".
            intent.putExtra("walletAmount",String.valueOf((walletAmount>totalToPay)?totalToPay:walletAmount));
            // The delivery extras are fixed strings here; the slot chosen in the time-slot sheet
            // is not sent.
            intent.putExtra("deliveryDate","0.0");
            intent.putExtra("deliveryTime","0.0");
            intent.putExtra("deliveryTIntervalId","0");
            intent.putExtra("deliveryComment","null");
            intent.putExtra("totalAmountToPay",totalToPay);
            intent.putExtra("cardSavePermission",cardsave);
            intent.putExtra("totalAmountToPay",totalToPay);
            intent.putExtra("totalAmountToPay",totalToPay);
            intent.putExtra("totalAmountToPay",totalToPay);
            // The card fields hold whatever the last checked saved card set, or null if none was
            // checked. usingsavedcard tells the next screen whether they apply.
            intent.putExtra("card_number",cardNumber);
            intent.putExtra("card_type",cardType);
            intent.putExtra("public_hash",publicHash);
            intent.putExtra("usingsavedcard",usingSavedCard);
            Log.i("paymentlisstprocess212","p: "+paymentCode+"\n   false\n   "+walletAmount+"\n   "+selectedDate+"\n   "+selectedTime+"\n   "+selectedSlotId+"\n   "+totalToPay+"\n   "+cardsave+"\n   ");
            startActivity(intent);

            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else {
            String message = jsonObject.getString("message");
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            // The static pendingHomeRefresh flag on Ced_NavigationActivity is set before returning
            // to the cart list with CLEAR_TOP.
            Ced_NavigationActivity.pendingHomeRefresh = true;
            Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    /**
     * Posts addressRequest to addressUrl and passes the body to handleAddressResponse in one of
     * two modes. addressRequest must already be built, which fetchCheckoutData does before
     * resumeCheckout calls this. A JSONException while handling the response, or any exception
     * while starting the request, is swallowed and leaves the screen unchanged.
     */
    private void fetchAddresses() {
        Log.i("addresss","fetchadd: ");
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    try {
                        Log.i("addresss","fetchadd1: "+ShippingAndPaymentMethodListActivity.useSelectedAddress);
                        Log.i("addresss","fetchadd1: "+result.toString());
                        // useSelectedAddress is used up by one response. When it is set, the
                        // response is matched against the chosen address; otherwise the first
                        // address is taken.
                        if(ShippingAndPaymentMethodListActivity.useSelectedAddress){
                            ShippingAndPaymentMethodListActivity.useSelectedAddress=false;
                            handleAddressResponse(result.toString(),true);
                        }else{
                            handleAddressResponse(result.toString(),false);
                        }
                        Log.i("userdetaaail1","d: "+ result.toString());
                    } catch (JSONException e) {

                    }
                }
            }, this, "POST", addressRequest.toString(),"NoLoader").execute(addressUrl);
            Log.i("postmanfetchadd1",""+addressUrl);
        } catch (Exception ex) {

        }
    }

    /**
     * Only failures are reported. A "message" is shown in a snackbar anchored to snackbarAnchor,
     * and without one the generic unavailable dialog appears. A "true" success changes nothing on
     * screen.
     */
    private void handleBillingResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if(!jsonObject.getString("success").equals("true")){
            if(jsonObject.has("message")){
                final Snackbar snackbar = Snackbar.make(snackbarAnchor, "" + jsonObject.getString("message"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }else{
                showTemporarilyUnavailableDialog(EwalletShippingAndPaymentMethodListActivity.this);
            }
        }
    }
    /**
     * Clears addressLoaded so the change-address link, the map click and the refine dialog ignore
     * the old cache until the new response arrives. It resets the country lists to a single entry
     * and fetches addresses when logged in. A logged-out user is sent to the unauthorised screen
     * with the task cleared.
     */
    private void resumeCheckout() {
        Log.i("postmanclientrequrl", "checkoutresumegetcon: ");
        addressLoaded=false;
        Log.i("addresss","getc: ");
        countryNames=new ArrayList<>();
        countryCodes=new HashMap<>();
        countryCodes.put("Qatar","QA");

        countryNames.add("Qatar");
        if(sessionManager.isLoggedIn()){
            Log.i("addresss","log: ");
            fetchAddresses();
        }else{
            Intent intent= new Intent(this, Ced_UnAuthourizedRequestError.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }
    /**
     * The body is parsed and serialised again before it is passed on, so malformed text fails here
     * with a JSONException.
     */
    private void handleShippingResponse(String shipping) throws JSONException {
        Log.i("shippingand123","s: "+shipping);
        JSONObject jsonResponse = new JSONObject(shipping);
        handleCheckoutResponse(jsonResponse.toString());

    }

    /**
     * Stores the map and, if a location permission is granted, moves the camera to currentLatLng
     * and tracks later camera moves. With neither fine nor coarse location granted it returns
     * right after storing the map, so no idle listener is added. handleAddressResponse can still
     * animate the stored map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;
        if (ContextCompat.checkSelfPermission(EwalletShippingAndPaymentMethodListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(EwalletShippingAndPaymentMethodListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The my-location layer needs fine location. Coarse location alone still gets the camera
        // move and the idle listener.
        if (ContextCompat.checkSelfPermission(EwalletShippingAndPaymentMethodListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(map!=null) {
                map.setMyLocationEnabled(true);
            }
        }
        // Same camera settings as in handleAddressResponse: zoom 17, bearing 90 and tilt 30 around
        // the target.
        if(map!=null){
            // Create a CameraPosition centred on the current location
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)
                    .zoom(17)
                    .bearing(90.0f)
                    .tilt(30f)
                .build();
            // Move the camera to the new position
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // Keep the camera's target as the current location
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng target = map.getCameraPosition().target;
                // Each time the camera stops, its target replaces currentLatLng, so the point the
                // user drags to becomes the value that later code reads.
                currentLatLng = target;
            }
        });
    }

    /**
     * Callback from the address picker. The id "deleted" marks a removal: when
     * resetAddressOnDelete is set, the shared id goes back to "false" and the local id to ""
     * before fetchCheckoutData reloads, so the first address is adopted again. Any other id is
     * stored, and the cached addressJson is replayed with showDialog true.
     */
    @Override
    public void onAddressSelected(String selectedAddressId) {
        if(selectedAddressId.equals("deleted")){
            if(ShippingAndPaymentMethodListActivity.resetAddressOnDelete){
                ShippingAndPaymentMethodListActivity.resetAddressOnDelete=false;
                // fetchCheckoutData clears reloadAddressesOnResume as its first step, so the
                // reload happens here, not on the next onResume.
                ShippingAndPaymentMethodListActivity.reloadAddressesOnResume=true;
                ShippingAndPaymentMethodListActivity.selectedAddressId="false";
                this.selectedAddressId="";
            }
            fetchCheckoutData();
        }
        else{
            this.selectedAddressId=selectedAddressId;
            Log.i("adddredddidpayment","a: "+this.selectedAddressId);
            try {
                Log.i("postmanclientrequrl", "checkoutbillingapi:deletecheck ");
                // handleAddressResponse matches against the static id, so this replay finds the
                // address only when that id is in the list. Otherwise the id stored above is saved
                // as it is.
                handleAddressResponse(addressJson,true);
            } catch (JSONException e) {

            }
        }
    }
    /**
     * Rebuilds addressRequest from the current session and cart and then starts the address load
     * through resumeCheckout. onCreate, onResume and onAddressSelected call it. Clearing
     * reloadAddressesOnResume first means a load started here is not repeated by the next
     * onResume. An exception while building the request is swallowed, and then no fetch starts.
     */
    public void fetchCheckoutData(){
        ShippingAndPaymentMethodListActivity.reloadAddressesOnResume=false;
        addressRequest=new JSONObject();
        try {
            if(sessionManager.isLoggedIn()){
                addressRequest.put("hashkey",sessionManager.getPassword());
                addressRequest.put("customer_id",sessionManager.getCustomerId());
                addressRequest.put("type","checkout");
            }
            // cart_id and store_id are left out of the body when the preferences return null.
            // hashkey, customer_id and type are sent only when logged in.
            if( cartSession.getCartId()!=null)
                addressRequest.put("cart_id",cartSession.getCartId());
            if(sessionManager.getStoreId()!=null)
                addressRequest.put("store_id", sessionManager.getStoreId());
            resumeCheckout();
        } catch (Exception e) {

        }
    }
    /**
     * The layout's back button calls this too, so both back paths behave the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Sets up the screen and starts both requests. The static ShippingAndPaymentMethodListActivity
     * flags are reset first so a previous checkout's selection is not picked up, and the session
     * objects exist before any URL or request is built. Everything runs inside one try, so an
     * exception at any step stops the rest of setup without a message, including the continue
     * button's listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewallet_shipping_and_payment_method_list);
        try {
            // The text "false" means no address has been chosen yet. The map click tests for it,
            // and onAddressSelected writes it back after a deletion.
            ShippingAndPaymentMethodListActivity.selectedAddressId="false";
            ShippingAndPaymentMethodListActivity.resetAddressOnDelete=false;
            ShippingAndPaymentMethodListActivity.useSelectedAddress=false;
            ShippingAndPaymentMethodListActivity.reloadAddressesOnResume=false;
            ShippingAndPaymentMethodListActivity.refreshSkipped=false;
            cartSession = new CartPreferences(EwalletShippingAndPaymentMethodListActivity.this);
            sessionManager = new LoginPreferences(EwalletShippingAndPaymentMethodListActivity.this);
            // Every endpoint is the LoginPreferences base URL plus a fixed REST path.
            checkoutUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/getshippingpayament";
            // When true, the shipping section is hidden and the shipping and payment request
            // further down is never made.
            hasDownloadableOnly = getIntent().getBooleanExtra("ishavingdownloadableonly", false);
            addressUrl=sessionManager.getBaseUrl()+"rest/V1/mobiconnect/customer/address";
            billingUrl=sessionManager.getBaseUrl()+"rest/V1/mobiconnect/checkout/savebillingshipping";
            fromCartActivity=getIntent().getBooleanExtra("cart_activity",false);
            deleteCardUrl=sessionManager.getBaseUrl()+"rest/V1/mobiconnect/customer/delete-stored-cards";
            additionalDataLayout=findViewById(R.id.additionaldata);
            // Look up the Android system's check box drawable
            Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
            walletTotalText=findViewById(R.id.txtTotalMyBalanceAmount);
            walletAmountText=findViewById(R.id.wallet_amount);
            walletLayout=findViewById(R.id.linearBgWallet);
            savedCardsContainer = findViewById(R.id.radiogroupSavedCards);
            savedCardsLayout=findViewById(R.id.linearSavedCards);
            addressList = new ArrayList<>();
            addressList.clear();
            backButton = findViewById(R.id.butBack);
            // Set OnClickListener to the back button
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle the back button click here
                    onBackPressed();
                }
            });
            changeAddressText=findViewById(R.id.changeAddress);
            paymentSummaryText=findViewById(R.id.txtPaymentSummery);
            billingAddressText=findViewById(R.id.billingaddresstext);
            shippingMethodLayout=findViewById(R.id.relative_shipping_method);
            nameText=findViewById(R.id.txtName);
            addressText=findViewById(R.id.txtAddress);
            mobileText=findViewById(R.id.txtMobile);
            mapFrame=findViewById(R.id.frameMap);
            scrollView=findViewById(R.id.scrollView);
            timeSlotLayout = findViewById(R.id.timeSlot);
            grandTotalText=findViewById(R.id.grandamount);
            shippingRadioGroup = findViewById(R.id.radiogroup_shipping);
            changeSlotText = findViewById(R.id.changeSlot);
            dateSlotText = findViewById(R.id.textDateSlot);
            timeSlotText = findViewById(R.id.textTimeSlot);
            // setSelected(true) lets a marquee ellipsize scroll the time label, if the layout sets
            // one.
            timeSlotText.setSelected(true);
            orderCommentInput = findViewById(R.id.orderComment);
            addItemText=findViewById(R.id.addItem);
            basketAmountText=findViewById(R.id.txtBasketAmount);
            shippingAmountText=findViewById(R.id.txtShippingAmount);
            balanceAmountText=findViewById(R.id.txtBalanceAmount);
            totalAmountText = findViewById(R.id.txtTotalAmount);
            balanceLayout = findViewById(R.id.linearBalanceAmount);
            snackbarAnchor = findViewById(R.id.relativeSnack);
            contentLayout = findViewById(R.id.linearContent);
            termsCheckBox=findViewById(R.id.fcAgreeTC);
            termsText=findViewById(R.id.txtTermsAndConditions);
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(EwalletShippingAndPaymentMethodListActivity.this, TermsConditionsActivity.class);
                    startActivity(intent);
                }
            });


            fetchCheckoutData();
            if(cartSession.getCartSubtotal().length()!=0){
                // Commas are stripped before parsing: "1,250.50" becomes 1250.5 and shows as "QR
                // 1250.5". An empty subtotal leaves basketAmount and totalToPay at 0.
                basketAmount = Double.parseDouble(cartSession.getCartSubtotal().replace(",", ""));
                basketAmountText.setText("QR "+basketAmount);
                totalToPay=basketAmount;
                totalAmountText.setText("QR "+totalToPay);
                grandTotalText.setText("QR "+totalToPay);
            }
            // Terms start accepted. The listener keeps termsAccepted equal to the box, and the
            // continue button reads the flag, not the view.
            termsCheckBox.setChecked(true);
            termsAccepted=true;
            termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    termsAccepted=isChecked?true:false;
                }
            });

            changeAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored until an address response is cached. If an
                    // AddressBottomDialogFragment is already attached, the handler returns, so
                    // repeated taps do not stack sheets.
                    if(addressLoaded ){
                        try {
                            // Retrieve the fragments attached to the FragmentManager
                            List<Fragment> dialogFragments = getSupportFragmentManager().getFragments();
                            // Iterate through each fragment
                            for (Fragment fr : dialogFragments) {
                                // Check if the fragment is of the desired type
                                if (fr instanceof AddressBottomDialogFragment) {
                                    return; // Exit the method if the desired dialog fragment is found
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // The sheet receives the cached response text and this activity. It can
                        // reach onAddressSelected through the AddressSelectionListener interface
                        // that this activity implements.
                        addressDialog=new AddressBottomDialogFragment(EwalletShippingAndPaymentMethodListActivity.this, addressJson);

                        addressDialog.show(getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });




            String regionName=getIntent().getStringExtra("region_name");
            // The region_name extra, when present and not the text "null", is geocoded to its
            // first match. The result becomes currentLatLng before the map is requested, so the
            // map can open there. No match, or an IOException, leaves the starting point
            // unchanged.
            if (regionName!=null && !regionName.equals("null")){
                Log.i("storeeeeedrop1","d: "+regionName);
                Geocoder coder = new Geocoder(this);
                List<Address> addresses = null;
                try {
                    addresses = coder.getFromLocationName(regionName, 1);
                } catch (IOException e) {
                }
                if(addresses!=null){
                    if(addresses.size()!=0){
                        Address address=addresses.get(0);
                        LatLng temp=new LatLng(address.getLatitude(),address.getLongitude());
                        selectedLongitude = address.getLongitude();
                        selectedLatitude=address.getLatitude();
                        pendingLatitude=selectedLatitude;
                        pendingLongitude=selectedLongitude;
                        currentLatLng = new LatLng(selectedLatitude, selectedLongitude);
                        Log.i("storeeeeedrop12","d: "+selectedLatitude+"    "+selectedLongitude);
                    }
                }

            }      // Register the current activity as the callback for the map

            ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
            // Opens the address editor: on the first address while the shared id is still "false",
            // otherwise on the address whose id matches. Nothing happens before addresses are
            // cached. JSON errors, including an empty list in the "false" case, are swallowed.
            mapFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(addressLoaded){
                        try {
                            JSONObject resultJson = new JSONObject(addressJson);
                            String success = resultJson.getJSONObject("data").getString("status");
                            if (success.equals("success")) {
                                final JSONArray addressArray = resultJson.getJSONObject("data").getJSONArray("address");
                                Log.i("userdetaaail123","d: "+ addressArray);
                                Log.i("userdetaaail1234","d: "+ addressArray.length());
                                if(ShippingAndPaymentMethodListActivity.selectedAddressId.equals("false")){
                                    Log.i("userdetaaail123","d: "+ addressArray);
                                    Log.i("userdetaaail1234","d: "+ addressArray.length());
                                    // Extract address details from the object
                                    JSONObject addressObject = addressArray.getJSONObject(0);
                                    String addressId = addressObject.getString("address_id");
                                    String firstName = addressObject.getString("firstname");
                                    String lastName = addressObject.getString("lastname");
                                    String region = addressObject.getString("region");
                                    String country = addressObject.getString("country");
                                    String phone = addressObject.getString("phone");
                                    String streetNo = addressObject.getString("street_no");
                                    String zoneNo = addressObject.getString("zone_no");
                                    String buildingNo = addressObject.getString("building_no");
                                    String regionId = addressObject.getString("region_id");
                                    String refineLatitude = addressObject.getString("refine_latitude");
                                    String refineLongitude = addressObject.getString("refine_longitude");
                                    String landmark = addressObject.getString("landmark");
                                    String flatNo=addressObject.getString("flat_no");
                                    Boolean refineStatus = addressObject.getBoolean("refine_status");

                                    // Populate the addressFields array
                                    addressFields[0] = firstName;
                                    addressFields[1] = lastName;
                                    addressFields[2] = region;
                                    addressFields[3] = country;
                                    addressFields[4] = phone;
                                    addressFields[5] = streetNo;
                                    addressFields[6] = zoneNo;
                                    addressFields[7] = buildingNo;
                                    addressFields[8] = addressId;
                                    addressFields[9] = String.valueOf(refineStatus);
                                    addressFields[10] = refineLatitude;
                                    addressFields[11] = refineLongitude;
                                    addressFields[12] = landmark;
                                    addressFields[13] = regionId;
                                    addressFields[14]=flatNo;

                                    // Open the address update screen
                                    Intent editIntent = new Intent(EwalletShippingAndPaymentMethodListActivity.this, Ced_UpdateAddressbook.class);
                                    editIntent.putExtra("frompayment", true);
                                    editIntent.putExtra("update", addressFields);
                                    editIntent.putExtra("shipping","shipping");
                                    startActivity(editIntent);
                                }
                                else{
                                    // Every address whose id equals the shared id opens an editor.
                                    for (int i = 0; i < addressArray.length(); i++) {
                                        // Get the address object
                                        JSONObject addressObject = addressArray.getJSONObject(i);

                                        // Extract address details from the object
                                        String addressId = addressObject.getString("address_id");
                                        if(addressId.equals(ShippingAndPaymentMethodListActivity.selectedAddressId)){
                                            String firstName = addressObject.getString("firstname");
                                            String lastName = addressObject.getString("lastname");
                                            String region = addressObject.getString("region");
                                            String country = addressObject.getString("country");
                                            String phone = addressObject.getString("phone");
                                            String streetNo = addressObject.getString("street_no");
                                            String zoneNo = addressObject.getString("zone_no");
                                            String buildingNo = addressObject.getString("building_no");
                                            String regionId = addressObject.getString("region_id");
                                            String refineLatitude = addressObject.getString("refine_latitude");
                                            String refineLongitude = addressObject.getString("refine_longitude");
                                            String landmark = addressObject.getString("landmark");
                                            Boolean refineStatus = addressObject.getBoolean("refine_status");
                                            String flatNo=addressObject.getString("flat_no");
                                            // Populate the addressFields array
                                            addressFields[0] = firstName;
                                            addressFields[1] = lastName;
                                            addressFields[2] = region;
                                            addressFields[3] = country;
                                            addressFields[4] = phone;
                                            addressFields[5] = streetNo;
                                            addressFields[6] = zoneNo;
                                            addressFields[7] = buildingNo;
                                            addressFields[8] = addressId;
                                            addressFields[9] = String.valueOf(refineStatus);
                                            addressFields[10] = refineLatitude;
                                            addressFields[11] = refineLongitude;
                                            addressFields[12] = landmark;
                                            addressFields[13] = regionId;
                                            addressFields[14]=flatNo;

                                            // Open the address update screen
                                            Intent editIntent = new Intent(EwalletShippingAndPaymentMethodListActivity.this, Ced_UpdateAddressbook.class);
                                            editIntent.putExtra("frompayment", true);
                                            editIntent.putExtra("update", addressFields);
                                            editIntent.putExtra("shipping","shipping");
                                            startActivity(editIntent);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            });
            Log.e("SHIPPINGPAYMENT::","customer_id : " + sessionManager.getCustomerId());
            // Role is always USER. cart_id is added only when stored, and the customer fields only
            // when logged in.
            JSONObject parameters = new JSONObject();
            try {
                parameters.put("Role", "USER");
                if(cartSession.getCartId()!=null){
                    parameters.put("cart_id", cartSession.getCartId());
                }
                if(sessionManager.isLoggedIn()){
                    parameters.put("hashkey", sessionManager.getPassword());
                    parameters.put("customer_id", sessionManager.getCustomerId());
                    parameters.put("store_id", sessionManager.getStoreId());
                }
            } catch (JSONException e) {
            }

            // Payment methods and saved cards come back in the same response as shipping methods,
            // so for a downloadable-only cart this method requests none of them.
            if (hasDownloadableOnly) {
                shippingMethodLayout.setVisibility(View.GONE);
            } else {
                Log.i("shippingand1","s: "+hasDownloadableOnly);
                // The response reaches populatePaymentMethods, which uses paymentCodes,
                // additionalData and paymentMethodsLayout. Those are assigned further down in this
                // method and must exist by the time the response is handled.
                loadShippingMethods(parameters.toString());
            }
            // set up the time slot sheet
            timeSlotSheet = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_time_slot, null);
            timeSlotSheet.setContentView(sheetView);
            // set up the recycler views
            dateSlotList = sheetView.findViewById(R.id.recyclerViewDateSlot);
            // Dates scroll horizontally in one row, and times fill a vertical grid three columns
            // wide.
            LinearLayoutManager dateLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            dateSlotList.setLayoutManager(dateLayoutManager);
            mySlotButton = sheetView.findViewById(R.id.btnMySlot);
            timeSlotList = sheetView.findViewById(R.id.recyclerViewTimeSlot);
            GridLayoutManager timeLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
            timeSlotList.setLayoutManager(timeLayoutManager);
            // set up the change slot text
            changeSlotText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeSlotSheet.show();
                }
            });
            // set up the save slot button
            mySlotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving copies the adapters' current positions into the saved indices. It
                    // then shows the date from slotDates and the time label found by using
                    // slotIds[index] as the key into slotTimes.
                    selectedDateIndex = dateSlotAdapter.getSelectedPosition();
                    selectedTimeIndex = timeSlotAdapter.getSelectedPosition();
                    // show the selected date and time
                    showDeliveryDate(slotDates.get(selectedDateIndex));
                    showDeliveryTime(slotTimes.get(slotIds[selectedTimeIndex]),slotIds[selectedTimeIndex]);
                    // cancel() also fires the cancel listener, which re-applies the indices just
                    // saved, so the adapters stay where they are.
                    timeSlotSheet.cancel();
                }
            });
            // restore the adapter state when the dialog is dismissed
            timeSlotSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Closing without saving puts both adapters back on the last saved positions,
                    // which discards any slots browsed in the meantime.
                    dateSlotAdapter.setSelectedPosition(selectedDateIndex);
                    timeSlotAdapter.setSelectedPosition(selectedTimeIndex);
                }
            });

            // Create a Bottom Sheet Dialog
            cardDetailsSheet = new BottomSheetDialog(this);

            // Inflate the layout for the Bottom Sheet
            View sheetViewCard = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_card_details, null);
            cardDetailsSheet.setContentView(sheetViewCard);
            // Retrofit client on the session base URL with Gson conversion and an OkHttp client
            // from ClientFactory. apiService is its CheckoutApi proxy.
            retrofit=new Retrofit.Builder()
                    .baseUrl(sessionManager.getBaseUrl())
                    .client(ClientFactory.createClientForActivity(EwalletShippingAndPaymentMethodListActivity.this))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
            apiService=retrofit.create(CheckoutApi.class);
            cartSession = new CartPreferences(EwalletShippingAndPaymentMethodListActivity.this);
            sessionManager = new LoginPreferences(EwalletShippingAndPaymentMethodListActivity.this);
            // The save-payment URL is known only from here on. saveShippingPayment needs it once
            // the user presses continue.
            shippingPaymentUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/saveshippingpayament";
            Log.i("shippingand","g1: "+paymentMethodsJson);
            Log.e("ProcessOrder::","payemntmenthods : " + paymentMethodsJson);
            Log.e("ProcessOrder::","saved_cards : " + savedCardsJson);
            Log.e("ProcessOrder::","shippingcode : " + shippingCode);
            Log.e("ProcessOrder::","P oComment : " + orderComment);
            paymentMethodsLayout = findViewById(R.id.radiogroup);
            continueButton = findViewById(R.id.continueshipping);
            // Both maps start empty. populatePaymentMethods fills them from each checkout
            // response.
            paymentCodes=new HashMap<>();
            additionalData=new  HashMap<>();
            paymentParameters =new JSONObject();
            // Set OnClickListener for the add item text
            addItemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR_TASK with NEW_TASK replaces the whole task with the navigation
                    // activity, with addmore set, and this screen then finishes.
                    Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Start the new activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("addmore", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    orderComment = orderCommentInput.getText().toString();
                    Log.i("paymentlisst1","p: ");
                    // The checks run in order: a payment must be chosen, then the terms must be
                    // accepted. Only then does processOrder build and send the request.
                    if (paymentCode.isEmpty()) {
                        Toast.makeText(EwalletShippingAndPaymentMethodListActivity.this, getResources().getString(R.string.selectpaymentfirst), Toast.LENGTH_LONG).show();

                    } else {
                        Log.i("paymentlisst12","p1: "+paymentCode);
                        Log.i("paymentlisst123","p: ");
                        if(!termsAccepted){
                            Toast.makeText(EwalletShippingAndPaymentMethodListActivity.this, getResources().getString(R.string.termsconditions), Toast.LENGTH_LONG).show();
                        }else{
                            processOrder();
                        }
                    }
                }
            });
        }catch (Exception ex){
        }


    }
    /**
     * Runs on every return to this screen, including after the address editor or
     * MapsRefineActivity opened from here.
     */
    @Override
    protected void onResume() {
        Log.i("adddredd","seleonre1: "+ShippingAndPaymentMethodListActivity.selectedAddressId);
        Log.i("postmanclientrequrl", "checkoutresume: "+ShippingAndPaymentMethodListActivity.reloadAddressesOnResume);
        // reloadAddressesOnResume is used up by one resume. Without it, only the pending resume check is
        // cleared.
        if(ShippingAndPaymentMethodListActivity.reloadAddressesOnResume){
            ShippingAndPaymentMethodListActivity.reloadAddressesOnResume=false;
            Log.i("postmanclientrequrl", "checkoutresume1: "+ShippingAndPaymentMethodListActivity.refreshSkipped);
            fetchCheckoutData();
        }else{
            ShippingAndPaymentMethodListActivity.refreshSkipped=false;
        }
        super.onResume();
    }

    /**
     * Posts the body built in onCreate to checkoutUrl and passes the reply to
     * handleShippingResponse. This call uses the four-argument JsonResponseTask constructor, while
     * the address and billing calls also pass "NoLoader". An exception while starting the request
     * is swallowed.
     */
    public void loadShippingMethods(final String data) {
        Log.e("SHIPPINGPAYMENT::","DATA : ");
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) throws JSONException {
                    Log.i("cd12","s: "+result);
                    handleShippingResponse(result.toString());
                }
            }, this, "POST", data).execute(checkoutUrl);
        } catch (final Exception ex) {


        }
    }
    /**
     * Posts the body built by processOrder to shippingPaymentUrl. The reply is always handled with
     * cardsave false. An exception while starting the request is swallowed, and then nothing
     * happens after the press.
     */
    public void saveShippingPayment(final String data) {
        Log.i("paymentlisstpost","p: ");
        try {
            new JsonResponseTask(new ResponseCallback() {
                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(Object result) throws JSONException {
                    Log.i("postmanclientrequrlyisstpost1","p: ");
                    handleProcessOrderResponse(result.toString(),false);
                }
            }, this, "POST", data).execute(shippingPaymentUrl);
        } catch (final Exception ex) {

        }
    }
    /**
     * Posts the address_id request built by handleAddressResponse to billingUrl, passing
     * "NoLoader" like the address fetch. handleBillingResponse reports only failures.
     */
    public void saveBillingShipping(final String data) {
        Log.i("postmanclientrequrl", "checkoutbillingapi: ");
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) throws JSONException {
                    Log.i("postmanclientrequrl", "checkoutbillingapi result: ");
                    Log.i("postmanbillres",""+result.toString());
                    handleBillingResponse(result.toString());
                }
            }, this, "POST", data,"NoLoader").execute(billingUrl);
            Log.i("postmanbillres2url",""+billingUrl);
            Log.i("postmanbillres2","");
        } catch (final Exception ex) {

        }
    }
}
