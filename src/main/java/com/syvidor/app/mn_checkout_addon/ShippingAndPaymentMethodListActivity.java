/*
 * Runs the checkout screen where a logged-in customer confirms a delivery address, date and time
 * slot, a shipping carrier and a payment method, can offset the total with wallet balance or a
 * braveTia redemption, and is then sent to ProceesOrder. onCreate computes the opening total from
 * the cached cart subtotal and discount, then starts two request chains. The first loads
 * addresses, which leads to the billing/shipping save, delivery dates, time slots and shipping
 * methods. The second fetches shipping and payment data and builds the payment rows. OkHttp
 * callbacks run off the main thread and post view work with runOnUiThread, while every listener
 * reads and rewrites the shared total and selection fields.
 */
package com.syvidor.app.mn_checkout_addon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.AddressBottomDialogFragment;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mainHelper.LocationTrack;
import com.syvidor.app.mnMore.TermsConditionsActivity;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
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

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.syvidor.app.mn_checkout_addon.TimeSlotAdapter;
import api.ApiService;
import listeners.AddressSelectionListener;
import callbacks.RedeemConfirmListener;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import app.network.ClientFactory;
import app.account.CartPreferences;
import app.account.LoginPreferences;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements AddressSelectionListener so the address picker can report a choice or a deletion, and
 * RedeemConfirmListener for the outcome of the braveTia confirmation. It also implements
 * OnMapReadyCallback, so every getMapAsync(this) call ends in onMapReady, which re-centres the
 * camera on mapLocation.
 */
public class ShippingAndPaymentMethodListActivity extends AppCompatActivity
        implements AddressSelectionListener, RedeemConfirmListener, OnMapReadyCallback {
    /**
     * Static, so it outlives this instance. The braveTia login check in onCreate and the wallet
     * listener set it. fetchShippingMethods and each shipping switch read it to decide whether the
     * braveTia section shows and whether a redeem check is sent.
     */
    public static boolean braveTiaVisible;
    /**
     * Static id of the address chosen for checkout, or the text "false" while none is chosen.
     * onCreate resets it, and handleAddressResponse either matches against it in selected mode or
     * sets it to the first address. The map frame click uses "false" to fall back to the first
     * address.
     */
    public static String selectedAddressId = "false";
    /**
     * Read once by onAddressSelected on a "deleted" report. When true it is cleared and the
     * current selection is dropped, so the reload picks the first address again.
     */
    public static boolean resetAddressOnDelete;
    /**
     * Region name of the applied address, sent together with selectedRegionId in the
     * estimate-shipping, shipping-information, delivery-date and time-slot requests.
     */
    public static String selectedRegion = "";
    /**
     * A changed region id is what makes a first-address reload refetch dates and shipping methods;
     * onCreate resets it to "".
     */
    public static String selectedRegionId = "";
    /**
     * Server error text of the chosen shipping method, shown in the dialog the continue button
     * opens when shippingAvailable is false.
     */
    public static String shippingErrorMessage;
    /**
     * One-shot flag consumed by the next fetchAddresses response. TRUE makes that response run
     * handleAddressResponse in selected-address mode, and the flag is then reset to FALSE.
     */
    public static Boolean useSelectedAddress = Boolean.FALSE;
    /**
     * Copied from the chosen method's "available" entry. The continue button goes no further while
     * it is false, so it starts false until a shipping switch is turned on.
     */
    public static boolean shippingAvailable = false;
    public static Boolean refreshSkipped = Boolean.FALSE;
    /**
     * Set before opening screens that may change the address book. onResume consumes it and
     * reloads addresses one second later, and prepareAddressRequest clears it.
     */
    public static Boolean reloadAddressesOnResume = Boolean.FALSE;
    LinearLayout contentLayout;
    LinearLayout timeSlotLayout;
    private Retrofit retrofit;
    LinearLayout discountSummaryLayout;
    TextView addressNameText;
    private ApiService apiService;
    TextView discountAmountText;
    TextView addressStreetText;
    AppCompatTextView walletAmountText;
    TextView addressMobileText;
    TextView totalMyBalanceText;
    LinearLayout paymentMethodsLayout;
    TextView basketAmountText;
    TextView continueButton;
    TextView shippingAmountText;
    LinearLayout walletBackgroundLayout;
    TextView balanceAmountText;
    LinearLayout savedCardsLayout;
    HashMap<String, String> paymentMethodCodes;
    TextView totalAmountText;
    RadioGroup savedCardsGroup;
    LinearLayout balanceAmountLayout;
    /**
     * Key of the chosen time slot, taken from the slot option's value field and handed to
     * ProceesOrder as the "deliveryTIntervalId" extra.
     */
    private String deliveryIntervalId;
    private String deliveryComment;
    private BottomSheetDialog cardDetailsSheet;
    LinearLayout braveTiaContainer;
    private AppCompatTextView changeSlotText;
    AppCompatCheckBox termsCheckBox;
    private AppCompatTextView deliveryDateText;
    TextView termsText;
    LinearLayout snackbarParent;
    private AppCompatTextView deliveryTimeText;
    TextView addItemText;
    private BottomSheetDialog timeSlotSheet;
    RecyclerView dateRecycler;
    ScrollViewExt scrollView;
    private RecyclerView timeRecycler;
    TextView redeemBalanceText;
    private AppCompatButton confirmSlotButton;
    TimeSlotAdapter dateAdapter;
    ArrayList<HashMap<String, String>> shippingMethods;
    private TimeSlotAdapter timeAdapter;
    LoadingDialog progressDialog;
    TextView grandTotalText;
    TextView changeAddressText;
    /**
     * Keys of timeSlots in the order the server listed them; selectedTimeIndex and the time
     * adapter's positions index into this array.
     */
    private String[] timeSlotIds;
    private EditText orderCommentInput;
    AddressBottomDialogFragment addressDialog;
    TextView shippingMethodLabel;
    FrameLayout backButton;
    TextView savedCardText;
    String addressUrl;
    String braveTiaUserId;
    LinearLayout termsLayout;
    String billingShippingUrl;
    String braveTiaNumber;
    /**
     * Parameters for the address request, rebuilt by prepareAddressRequest and wrapped under
     * "parameters" by fetchAddresses.
     */
    JSONObject addressRequest;
    long braveTiaTotalPoints;
    HashMap<String, String> paymentAdditionalData;
    List<String> countries;
    long braveTiaTotalAmount;
    HashMap<String, String> countryCodes;
    Double braveTiaAmount;
    private ArrayList<String> missingPermissions;
    LinearLayout braveTiaLayout;
    TextView braveTiaAvailableText;
    String addressResponse;
    TextView braveTiaTotalText;
    LocationTrack locationTrack;
    CartPreferences cartPreferences;
    SwitchCompat braveTiaSwitch;
    LoginPreferences loginPreferences;
    TextView loyaltyText;
    GoogleMap googleMap;
    Double longitude;
    TextView braveTiaSummaryText;
    SwitchCompat walletSwitch;
    Double latitude;
    LinearLayout braveTiaSummaryLayout;
    LinearLayout walletContainer;
    MapFragment mapFragment;
    LinearLayout additionalDataLayout;
    Double refinedLatitude;
    /**
     * Vouchers returned by every successful redemption in this instance. redeemBraveTia appends
     * them, and they are sent as bravetia_data when braveTiaApplied is set.
     */
    JSONArray vouchers;
    JSONObject checkoutRequest;
    Double refinedLongitude;
    String cardNumber;
    FrameLayout mapFrame;
    String cardType;
    LinearLayout shippingMethodLayout;
    String publicHash;
    LoadingDialog redeemProgressDialog;
    TextView paymentMethodLabel;
    RadioGroup shippingGroup;
    TextView paymentSummaryText;
    /**
     * Discount passed in the "discountAmountToPay" extra. onCreate subtracts it from cartTotal
     * when it does not exceed the subtotal.
     */
    double discountAmount;
    String saveShippingPaymentUrl = "";
    String paymentsResponse = "";
    String savedCardsResponse = "";
    String paymentText = "";
    /**
     * Chosen shipping method as carrier_code + "_" + method_code. Empty means no shipping switch
     * has been turned on, which the braveTia row tap and the continue button both test.
     */
    String shippingMethodCode = "";
    /**
     * Payment method sent with the save-shipping-payment request. It is "chcybersource_cc_vault"
     * for a saved card and "free" when wallet balance or braveTia covers the whole total;
     * otherwise it is the code mapped from the tapped row's label.
     */
    String paymentMethodCode = "";
    /**
     * When true, placeOrder sends "apppayment" and builds a guest request for logged-out users.
     * Turning on wallet balance or applying braveTia sets it back to false.
     */
    boolean appPaymentMode = false;
    JSONObject paymentsJson = null;
    JSONObject savedCardsJson = null;
    String shippingPaymentUrl = "";
    /**
     * Cart subtotal after the discount. Every recomputation of amountToPay starts from this value
     * and adds shippingAmount once a shipping switch is on.
     */
    double cartTotal = 0.0;
    double walletBalanceDue = 0.0;
    double adjustmentAmount = 0.0;
    double braveTiaBalanceDue = 0.0;
    double discountBalanceDue = 0.0;
    boolean fromCart = false;
    /**
     * Every shipping switch currently built. A switch that is turned on unchecks every other one
     * in this list, so the switches behave as a single choice.
     */
    ArrayList<SwitchCompat> shippingSwitches = new ArrayList<>();
    /**
     * Radio buttons of both the saved-card rows and the regular payment rows. They live in
     * separate containers, so each row's listener unchecks the others in this list to keep a
     * single selection.
     */
    ArrayList<RadioButton> paymentButtons = new ArrayList<>();
    /**
     * Two tint states for the switches: index 0 is unchecked and index 1 is checked. They are
     * matched position by position with thumbColors and trackColors.
     */
    int[][] switchStates = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
    int[] thumbColors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#77bc5f")};
    int[] trackColors = new int[]{Color.parseColor("#e0e0e0"), Color.parseColor("#e0e0e0")};
    /**
     * Address id that saveBillingShipping sends. handleAddressResponse sets it when an address is
     * applied, and only calls saveBillingShipping when it is non-empty.
     */
    String selectedAddressKey = "";
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    Boolean addressesLoaded = Boolean.FALSE;
    /**
     * Fifteen fields handed to Ced_UpdateAddressbook as the "update" extra. All three places that
     * fill it use the same slot order, from first name at 0 to flat number at 14.
     */
    String[] addressFields = new String[15];
    /**
     * Camera target for onMapReady. It is replaced by an address's refined coordinates, and by the
     * camera idle listener whenever the user stops moving the map.
     */
    LatLng mapLocation = new LatLng(25.2854, 51.531);
    Boolean usingSavedCard = Boolean.FALSE;
    /**
     * Balance offered or used. The wallet listener resets it to walletBalanceTotal on each toggle.
     * When it covers the total, it is lowered to the amount actually used, which is the value the
     * order sends.
     */
    Double walletBalance = 0.0;
    /**
     * Full balance from fetchWalletAmount, kept so each wallet toggle can restart from it.
     */
    Double walletBalanceTotal = 0.0;
    Boolean walletSelected = Boolean.FALSE;
    Boolean shippingSelected = Boolean.FALSE;
    /**
     * Raw delivery date, handed to ProceesOrder as an extra. The continue button sends nothing
     * while either this or deliveryTime is empty.
     */
    String deliveryDate = "";
    /**
     * Label of the chosen slot, also passed to ProceesOrder as an extra.
     */
    String deliveryTime = "";
    List<String> deliveryDates = new ArrayList<>();
    /**
     * Maps slot value to label, in server order because a LinkedHashMap keeps insertion order.
     * fetchTimeSlots replaces it with each successful response.
     */
    private Map<String, String> timeSlots = new LinkedHashMap<>();
    int selectedDateIndex = 0;
    private int selectedTimeIndex = 0;
    /**
     * Charge of the chosen shipping method; it is 0.0 when the "freeshipping" extra is set.
     */
    Double shippingAmount = 0.0;
    /**
     * Amount left to pay after the deductions applied so far. The shipping switch, the wallet
     * listener and applyBraveTia recompute it, and it is shown in the total labels.
     */
    Double amountToPay = 0.0;
    /**
     * Shipping plus cart total, before any wallet or family club deduction. UpdateTotalTask fills
     * it when a carrier is picked.
     */
    Double subtotal = 0.0;
    Boolean braveTiaApplied = Boolean.FALSE;
    String availablePoints = "0";
    String availableAmount = "0";
    /**
     * Redeemable amount from the last eligible check, held as integer text. The confirm dialog
     * parses it and passes it to redeemBraveTia.
     */
    String redeemAmount = "0";
    /**
     * Set together with redeemEligible when the check returns msgFlag TRUE. Both must hold for the
     * braveTia switch to open the confirm dialog instead of a toast.
     */
    boolean redeemAvailable = false;
    /**
     * braveTia amount from the stored totals. Turning wallet balance off shows the braveTia
     * section again when this is at least 25.0.
     */
    double braveTiaBalance = 0.0;
    /**
     * Set from the "freeshipping" extra. It makes every shipping switch charge 0.0, while the
     * switch label still shows the server amount.
     */
    boolean freeShipping = false;
    private Double extraCharge = 0.0;
    String deleteCardUrl = "";
    Boolean hasSavedCards = Boolean.FALSE;
    Boolean braveTiaRedeemed = Boolean.FALSE;
    int savedCardCount = 0;
    Boolean termsAccepted = Boolean.FALSE;
    Boolean destroyed = Boolean.FALSE;
    /**
     * True from the moment the user confirms a redemption until redeemBraveTia's callback
     * finishes. The wallet switch is forced off while it holds.
     */
    private boolean redeemInProgress = false;
    /**
     * Allows one automatic retry of a failed estimate-shipping call. A successful response resets
     * it, so a later failure may retry again.
     */
    private boolean shippingMethodsRetried = false;
    /**
     * Message shown when the braveTia switch is turned on without an eligible redemption. It holds
     * the text "null" until a check returns a message.
     */
    String redeemMessage = "null";
    String redeemSecondMessage = "";
    String redeemMessageFlag = "FALSE";
    Boolean redeemEligible = Boolean.FALSE;
    /**
     * Set TRUE by any response to the shipping-information request. While it is FALSE, the
     * continue button first tries to save the shipping information again.
     */
    Boolean shippingInfoSaved = Boolean.FALSE;
    String shippingCarrierCode = null;
    String shippingMethodId = null;
    /**
     * Limits the shipping-information retry to one per instance when a response has no
     * payment_methods.
     */
    Boolean shippingInfoRetried = Boolean.FALSE;
    /**
     * Amount that still needs a payment method. The continue button treats code "free" combined
     * with a positive value here as no payment chosen.
     */
    double payableAmount = 0.0;
    Boolean freePaymentAvailable = Boolean.FALSE;
    int resumeCount = 0;
    /**
     * Count of results for request 101. The first result is handled and raises it to 1. The second
     * raises it to 2, is not handled, and stops onResume from asking again.
     */
    int permissionRequestCount = 0;
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private ArrayList<String> requiredPermissions = new ArrayList<>();

    /**
     * Applies an address-book response. With useSelected it applies the address whose id equals
     * selectedAddressId; otherwise it applies the first address. Applying shows the labels, may
     * start the date and shipping requests, and either moves the map or asks for a refined
     * location. Afterwards the chosen id is saved as billing/shipping, or the new-address map
     * screen opens when none was applied. Any exception ends it silently.
     */
    private void handleAddressResponse(String response, boolean useSelected) {
        try {
            // The body is a JSON array whose first object carries an optional "header" and a
            // "data" object. "data" holds "status" and, on success, an "address" array.
            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
            // A "false" header is treated as a rejected session. The flags clear the task, so the
            // user cannot go back into checkout.
            if (jsonObject.has("header") && jsonObject.getString("header").equals("false")) {
                Intent intent = new Intent(this, Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                Intent intent;
                if (jsonObject.getJSONObject("data").getString("status").equals("success")) {
                    // Kept for the change-address dialog, the map frame click and the refine
                    // dialog, which reparse it instead of refetching.
                    addressResponse = response;
                    addressesLoaded = Boolean.TRUE;
                    JSONArray addresses = jsonObject.getJSONObject("data").getJSONArray("address");
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject address = addresses.getJSONObject(i);
                        String addressId = address.getString("address_id");
                        // This and the other getString calls whose result is dropped still throw
                        // when the key is missing. An address lacking any of these keys therefore
                        // aborts the whole loop through the outer catch.
                        address.getString("firstname");
                        address.getString("lastname");
                        String region = address.getString("region");
                        address.getString("country");
                        String phone = address.getString("phone");
                        String streetNo = address.getString("street_no");
                        address.getString("zone_no");
                        String buildingNo = address.getString("building_no");
                        String regionId = address.getString("region_id");
                        String refineLatitude = address.getString("refine_latitude");
                        String refineLongitude = address.getString("refine_longitude");
                        address.getString("landmark");
                        // org.json's getBoolean accepts a boolean or the strings "true" and
                        // "false"; anything else throws and ends the method.
                        Boolean refineStatus = address.getBoolean("refine_status");
                        if (useSelected) {
                            // Only the address whose id equals the static selectedAddressId is
                            // applied; the others pass through the loop untouched.
                            if (addressId.equals(selectedAddressId)) {
                                selectedAddressKey = selectedAddressId;
                                // In this mode the dates and shipping methods are refetched even
                                // when the region is unchanged. The inner runOnUiThread runs at
                                // once, because the outer runnable is already on the main thread.
                                runOnUiThread(() -> {
                                    runOnUiThread(() -> {
                                        addressNameText.setText("Building No. " + buildingNo + " (" + region + ")");
                                        addressStreetText.setText("Street No: " + streetNo);
                                        addressMobileText.setText("Mobile: " + phone);
                                    });
                                    selectedRegion = region;
                                    selectedRegionId = regionId;
                                    fetchDeliveryDates(regionId, selectedRegion);
                                    fetchShippingMethods();
                                });
                                Runnable runnable;
                                // A refined address with both coordinates moves the map there. A
                                // "null" coordinate skips the rest of this address with continue,
                                // so neither the map nor the refine dialog is touched.
                                if (refineStatus) {
                                    if (refineLatitude.equals("null") || refineLongitude.equals("null")) {
                                        continue;
                                    }
                                    longitude = Double.valueOf(refineLongitude);
                                    // Chained assignment, so latitude and refinedLatitude get the
                                    // same parsed value. Double.valueOf throws on non-numeric
                                    // text, which ends the method.
                                    refinedLatitude = latitude = Double.valueOf(refineLatitude);
                                    refinedLongitude = longitude;
                                    mapLocation = new LatLng(refinedLatitude, refinedLongitude);
                                    // Before the first onMapReady, googleMap is null. mapLocation
                                    // is already updated at this point, so a later first
                                    // onMapReady can still animate to these coordinates.
                                    if (googleMap == null) {
                                        continue;
                                    }
                                    // Asking for the map again runs onMapReady, which animates the
                                    // camera to the new mapLocation.
                                    runnable = () -> runOnUiThread(() -> mapFragment.getMapAsync(this));
                                } else {
                                    // A dialog the user cannot cancel. Its positive button fills
                                    // addressFields from the selected address and opens the
                                    // address edit screen in shipping mode.
                                    runnable = () -> new AlertDialog.Builder(this)
                                            .setTitle("Refine Location")
                                            .setMessage("Please select your exact location on map")
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                                // addressesLoaded is already TRUE here. The reparse
                                                // only confirms that the stored response still has
                                                // success status before the captured address is
                                                // used.
                                                if (addressesLoaded) {
                                                    try {
                                                        JSONObject result = new JSONArray(addressResponse).getJSONObject(0);
                                                        if (result.getJSONObject("data").getString("status").equals("success")) {
                                                            // Despite its name, this is the address matched in
                                                            // the loop and captured by the lambda, not the first
                                                            // entry of the list.
                                                            JSONObject firstAddress = address;
                                                            String id = firstAddress.getString("address_id");
                                                            String firstName = firstAddress.getString("firstname");
                                                            String lastName = firstAddress.getString("lastname");
                                                            String regionName = firstAddress.getString("region");
                                                            String country = firstAddress.getString("country");
                                                            String mobile = firstAddress.getString("phone");
                                                            String street = firstAddress.getString("street_no");
                                                            String zone = firstAddress.getString("zone_no");
                                                            String building = firstAddress.getString("building_no");
                                                            String regionCode = firstAddress.getString("region_id");
                                                            String lat = firstAddress.getString("refine_latitude");
                                                            String lng = firstAddress.getString("refine_longitude");
                                                            String landmarkText = firstAddress.getString("landmark");
                                                            Boolean refined = firstAddress.getBoolean("refine_status");
                                                            String flatNo = firstAddress.getString("flat_no");
                                                            // Same slot order as the map frame click uses, so
                                                            // Ced_UpdateAddressbook receives the fields in one
                                                            // layout wherever it is opened from.
                                                            addressFields[0] = firstName;
                                                            addressFields[1] = lastName;
                                                            addressFields[2] = regionName;
                                                            addressFields[3] = country;
                                                            addressFields[4] = mobile;
                                                            addressFields[5] = street;
                                                            addressFields[6] = zone;
                                                            addressFields[7] = building;
                                                            addressFields[8] = id;
                                                            addressFields[9] = String.valueOf(refined);
                                                            addressFields[10] = lat;
                                                            addressFields[11] = lng;
                                                            addressFields[12] = landmarkText;
                                                            addressFields[13] = regionCode;
                                                            addressFields[14] = flatNo;
                                                            Intent editIntent = new Intent(this, Ced_UpdateAddressbook.class);
                                                            editIntent.putExtra("frompayment", true);
                                                            editIntent.putExtra("update", addressFields);
                                                            editIntent.putExtra("shipping", "shipping");
                                                            startActivity(editIntent);
                                                        }
                                                    } catch (JSONException e) {
                                                    }
                                                }
                                            }).setIcon(R.drawable.ic_pin).show();
                                }
                                // Shows the dialog or requests the map on the main thread;
                                // getMapAsync's own runOnUiThread then runs immediately.
                                runOnUiThread(runnable);
                            }
                        } else if (i == 0) {
                            selectedAddressKey = addressId;
                            selectedAddressId = addressId;
                            runOnUiThread(() -> {
                                addressNameText.setText("Building No. " + buildingNo + " (" + region + ")");
                                addressStreetText.setText("Street No: " + streetNo);
                                addressMobileText.setText("Mobile: " + phone);
                            });
                            // Dates and shipping methods are refetched only when the region id
                            // differs. On the first load onCreate has set selectedRegionId to "",
                            // so any non-empty region id triggers them.
                            if (!regionId.equals(selectedRegionId)) {
                                selectedRegion = region;
                                selectedRegionId = regionId;
                                fetchDeliveryDates(regionId, region);
                                fetchShippingMethods();
                            }
                            Runnable runnable;
                            if (refineStatus) {
                                if (refineLatitude.equals("null") || refineLongitude.equals("null")) {
                                    continue;
                                }
                                longitude = Double.valueOf(refineLongitude);
                                refinedLatitude = latitude = Double.valueOf(refineLatitude);
                                refinedLongitude = longitude;
                                mapLocation = new LatLng(refinedLatitude, refinedLongitude);
                                if (googleMap == null) {
                                    continue;
                                }
                                runnable = () -> runOnUiThread(() -> mapFragment.getMapAsync(this));
                            } else {
                                // Ask the user to refine the address location on the map
                                runnable = () -> new AlertDialog.Builder(this)
                                        .setTitle("Refine Location")
                                        .setMessage("Please select your exact location on map")
                                        .setCancelable(false)
                                        .setPositiveButton(android.R.string.yes, (dialog, which) -> mapFrame.performClick())
                                        .setIcon(R.drawable.ic_pin).show();
                            }
                            runOnUiThread(runnable);
                        }
                    }
                    // A non-empty key means an address was applied. It is saved as the cart's
                    // billing and shipping address, and the new-address screen is skipped.
                    if (!selectedAddressKey.isEmpty()) {
                        JSONObject request = new JSONObject();
                        request.put("Role", "USER");
                        request.put("cart_id", cartPreferences.getCartId());
                        request.put("hashkey", loginPreferences.getPassword());
                        request.put("customer_id", loginPreferences.getCustomerId());
                        request.put("store_id", loginPreferences.getStoreId());
                        request.put("address_id", selectedAddressKey);
                        saveBillingShipping(request);
                        return;
                    }
                    // No screen is started once onDestroy has run, since this code can be reached
                    // from a late network callback.
                    if (destroyed) {
                        return;
                    }
                    // Lets onResume reload the addresses when the user returns from adding one.
                    reloadAddressesOnResume = Boolean.TRUE;
                    intent = new Intent(this, MapsRefineActivity.class);
                    intent.putExtra("frompayment", true);
                } else {
                    // Only "no_address" opens the add-address map; any other non-success status
                    // leaves the screen as it is.
                    if (!jsonObject.getJSONObject("data").getString("status").equals("no_address") || destroyed) {
                        return;
                    }
                    reloadAddressesOnResume = Boolean.TRUE;
                    intent = new Intent(this, MapsRefineActivity.class);
                    intent.putExtra("frompayment", true);
                }
                // Both routes to MapsRefineActivity carry the frompayment and from_addnewaddress
                // extras.
                intent.putExtra("from_addnewaddress", true);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true, so hasPermission queries the system for every permission.
     */
    private boolean shouldCheckPermissions() {
        return true;
    }

    /**
     * Adds one row per saved card to savedCardsGroup from the "methods" array of the saved-cards
     * JSON and shows the section; an empty array hides it. Selecting a row makes the vault method
     * the payment method and keeps the card details for ProceesOrder. The delete control removes
     * the row from the screen and clears those details if it was the selected card.
     */
    private void showSavedCards(String response) throws JSONException {
        JSONArray cards = new JSONObject(response).getJSONArray("methods");
        Log.e("savedcard::", "length : " + cards.length());
        if (cards.length() > 0) {
            hasSavedCards = Boolean.TRUE;
            savedCardCount = cards.length();
            runOnUiThread(() -> savedCardsLayout.setVisibility(View.VISIBLE));
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                // Inflated with no parent, so linearSavedMain is given match-parent width
                // explicitly just below.
                View view = View.inflate(this, R.layout.radiobutton_payment_savedcard_checkout, null);
                TextView cardNameText = view.findViewById(R.id.txtCardName);
                RadioButton radioButton = view.findViewById(R.id.radiopayment);
                LinearLayout background = view.findViewById(R.id.linearbg);
                ImageView cardIcon = view.findViewById(R.id.imgpaymentradio);
                TextView expiryText = view.findViewById(R.id.txtExpiry_date);
                RelativeLayout deleteLayout = view.findViewById(R.id.relativeDelete);
                view.findViewById(R.id.linearSavedMain).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                // Saved-card and regular payment rows share paymentButtons, so checking any row
                // unchecks every other one, whichever container it sits in.
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        for (RadioButton other : paymentButtons) {
                            if (other != radioButton) {
                                other.setChecked(false);
                            }
                        }
                        try {
                            // Kept for the ProceesOrder extras. If a card lacks one of these keys,
                            // the fields after the failing one keep whatever the previous
                            // selection left.
                            cardNumber = card.getString("card_number");
                            cardType = card.getString("card_type");
                            publicHash = card.getString("public_hash");
                        } catch (JSONException e) {
                        }
                        usingSavedCard = Boolean.TRUE;
                        // The vault method code is the same for any saved card; the card itself is
                        // identified later by publicHash.
                        paymentMethodCode = "chcybersource_cc_vault";
                        background.setBackground(getResources().getDrawable(R.drawable.white_background_green_border_round));
                    } else {
                        background.setBackground(getResources().getDrawable(R.drawable.white_background_greylight_round));
                    }
                });
                runOnUiThread(() -> {
                    try {
                        Drawable drawable;
                        // Maps card_type codes to icons. An unrecognised code gets the same icon
                        // as "vi".
                        if (card.getString("card_type").equals("vi")) {
                            drawable = getResources().getDrawable(R.drawable.ic_visa);
                        } else if (card.getString("card_type").equals("mc")) {
                            drawable = getResources().getDrawable(R.drawable.ic_mastercard);
                        } else if (card.getString("card_type").equals("ae")) {
                            drawable = getResources().getDrawable(R.drawable.ic_amex);
                        } else if (card.getString("card_type").equals("di")) {
                            drawable = getResources().getDrawable(R.drawable.ic_discover);
                        } else if (card.getString("card_type").equals("dn")) {
                            drawable = getResources().getDrawable(R.drawable.ic_diners);
                        } else if (card.getString("card_type").equals("jcb")) {
                            drawable = getResources().getDrawable(R.drawable.ic_jcb);
                        } else if (card.getString("card_type").equals("mi")) {
                            drawable = getResources().getDrawable(R.drawable.ic_maestro);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.ic_visa);
                        }
                        cardIcon.setImageDrawable(drawable);
                    } catch (Exception e) {
                    }
                });
                // Read on the calling thread. A card without one of these keys throws out of this
                // method, which stops the remaining cards and the regular payment rows from being
                // built.
                String lastDigit = card.getString("last_digit");
                String expiryDate = card.getString("expiry_date");
                String cardHash = card.getString("public_hash");
                runOnUiThread(() -> {
                    cardNameText.setText("**** **** **** " + lastDigit);
                    expiryText.setText("Expires on " + expiryDate);
                });
                // Only the row on screen is removed; no request is sent here. If it was the
                // selected card, the card hash and payment code are cleared, so continuing asks
                // for a payment method again.
                deleteLayout.setOnClickListener(v -> {
                    if (cardHash.equals(publicHash)) {
                        publicHash = null;
                        usingSavedCard = Boolean.FALSE;
                        paymentMethodCode = "";
                    }
                    paymentButtons.remove(radioButton);
                    savedCardsGroup.removeView(view);
                });
                // Queued after the icon and text updates, so the row is filled in the same order
                // it is attached.
                runOnUiThread(() -> {
                    paymentButtons.add(radioButton);
                    savedCardsGroup.addView(view);
                });
            }
        } else {
            // An empty array hides the saved-card section and records that none exist, so later
            // total changes do not reveal it.
            runOnUiThread(() -> {
                hasSavedCards = Boolean.FALSE;
                savedCardsLayout.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Rebuilds the payment rows from the "methods" object, which is keyed by method code. The
     * vault key triggers the saved-card rows and "free" triggers the wallet balance fetch; both
     * keys are then removed so they get no regular row. Each remaining method gets a radio row.
     * The row's label text, stripped of whitespace, is the key into paymentMethodCodes for the
     * code sent with the order.
     */
    private void showPaymentMethods(String response) throws JSONException {
        JSONObject methods = new JSONObject(response).getJSONObject("methods");
        // Cleared before showSavedCards runs below, so the saved-card buttons it adds are kept in
        // the new list.
        paymentButtons.clear();
        if (methods.names().length() > 0) {
            new RadioGroup(this).setOrientation(LinearLayout.VERTICAL);
            // Both maps are emptied together, so a repeated response does not see the old labels
            // as duplicates.
            if (paymentMethodCodes.size() > 0) {
                paymentMethodCodes.clear();
                paymentAdditionalData.clear();
            }
            // Saved cards are shown only when the server offers the vault method and
            // savedCardsResponse holds cards rather than "nosavedcards".
            if (methods.has("chcybersource_cc_vault")) {
                if (!savedCardsResponse.equals("nosavedcards")) {
                    showSavedCards(savedCardsResponse);
                } else {
                    runOnUiThread(() -> {
                        hasSavedCards = Boolean.FALSE;
                        savedCardsLayout.setVisibility(View.GONE);
                    });
                }
                methods.remove("chcybersource_cc_vault");
            }
            // Wallet balance is offered only when the "free" method exists; otherwise the wallet
            // switch and container are hidden.
            if (methods.has("free")) {
                freePaymentAvailable = Boolean.TRUE;
                fetchWalletAmount();
                methods.remove("free");
            } else {
                runOnUiThread(() -> {
                    walletSwitch.setVisibility(View.GONE);
                    walletContainer.setVisibility(View.GONE);
                });
            }
            // Runs over what is left after the removals, reading names() on each pass in the order
            // JSONObject returns them.
            for (int i = 0; i < methods.length(); i++) {
                JSONObject method = methods.getJSONObject(String.valueOf(methods.names().get(i)));
                // Four spellings of one label are filtered out, so that method gets no row at all.
                if (!method.getString("label").equals("Apple Pay")
                        && !method.getString("label").equals("ApplePay")
                        && !method.getString("label").toLowerCase().equals("applepay")
                        && !method.getString("label").toLowerCase().equals("apple pay")) {
                    View view = View.inflate(this, R.layout.radiobutton_payment_checkout, null);
                    TextView labelText = view.findViewById(R.id.txtCardName);
                    RadioButton radioButton = view.findViewById(R.id.radiopayment);
                    LinearLayout background = view.findViewById(R.id.linearbg);
                    ImageView icon = view.findViewById(R.id.imgpaymentradio);
                    // A tap anywhere on the row checks its radio button.
                    background.setOnClickListener(v -> radioButton.setChecked(true));
                    radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            for (RadioButton other : paymentButtons) {
                                if (other != radioButton) {
                                    other.setChecked(false);
                                }
                            }
                            // The map keys are the labels without whitespace
                            String label = labelText.getText().toString().replaceAll("\\s+", "");
                            // Trace: a row shown as "  Cash On Delivery" becomes "CashOnDelivery",
                            // the key written when the row was built. A duplicate shown as "
                            // Credit Card_new" becomes "CreditCard_new", which matches its
                            // suffixed key.
                            paymentMethodCode = paymentMethodCodes.get(label);
                            usingSavedCard = Boolean.FALSE;
                            background.setBackground(getResources().getDrawable(R.drawable.white_background_green_border_round));
                        } else {
                            background.setBackground(getResources().getDrawable(R.drawable.white_background_greylight_round));
                        }
                    });
                    // The map entries are written when this runnable runs on the main thread,
                    // before any tap can reach the row listener.
                    runOnUiThread(() -> {
                        try {
                            if (method.getString("label").equals("Credit Card")) {
                                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card));
                            }
                            if (method.getString("label").equals("Cash On Delivery")) {
                                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_cash_on_delivery));
                            }
                            if (method.getString("label").equals("Debit Card")) {
                                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card));
                            }
                            String text;
                            // A label whose stripped form is already a key is treated as a
                            // duplicate and is stored and shown with a "_new" suffix. A third
                            // duplicate takes the same suffixed key and replaces the second one's
                            // code.
                            if (paymentMethodCodes.containsKey(method.getString("label").replaceAll("\\s+", ""))) {
                                if (method.has("additional_data")) {
                                    // paymentAdditionalData is keyed by the raw label with its
                                    // spaces kept, unlike paymentMethodCodes.
                                    paymentAdditionalData.put(method.getString("label") + "_new",
                                            method.get("additional_data").toString());
                                }
                                paymentMethodCodes.put(method.getString("label").replaceAll("\\s+", "") + "_new",
                                        method.getString("value"));
                                text = "  " + method.getString("label") + "_new";
                            } else {
                                if (method.has("additional_data")) {
                                    paymentAdditionalData.put(method.getString("label"),
                                            method.get("additional_data").toString());
                                }
                                paymentMethodCodes.put(method.getString("label").replaceAll("\\s+", ""),
                                        method.getString("value"));
                                text = "  " + method.getString("label");
                            }
                            labelText.setText(text);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    // Queued after the label runnable, so the row is registered and attached only
                    // once its text and codes are set.
                    runOnUiThread(() -> {
                        paymentButtons.add(radioButton);
                        paymentMethodsLayout.addView(view);
                    });
                }
            }
        }
    }

    /**
     * Handles the shipping-payment object. A failed response shows its message in a dialog that
     * returns to Ced_NavigationActivity. A successful one records the saved cards, or
     * "nosavedcards", and renders the payment rows. Exceptions end it silently.
     */
    private void handleShippingPaymentResponse(String body) {
        try {
            JSONObject response = new JSONObject(body);
            String success = response.getString("success");
            // getString turns a boolean true into "true", so both a boolean and a string success
            // pass this test.
            if (!success.equals(Boolean.TRUE) && !success.equals("true")) {
                runOnUiThread(() -> {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    try {
                        // The dialog can only be closed with OK, which leaves checkout for the
                        // navigation screen with CLEAR_TOP.
                        builder.setMessage(response.getString("message")).setCancelable(false)
                                .setPositiveButton("OK", (dialog, which) -> {
                                    Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    builder.create().show();
                });
            } else {
                JSONObject savedCards = response.getJSONObject("saved_cards");
                String savedCardsText;
                // org.json's JSONObject.NULL equals null, so a JSON null "methods" value counts as
                // no saved cards.
                if (!savedCards.get("methods").equals(null)) {
                    // The result is dropped, but the call throws when "methods" is not an array,
                    // which ends the method before any payment row is built.
                    savedCards.getJSONArray("methods");
                    savedCardsText = (savedCardsJson = response.getJSONObject("saved_cards")).toString();
                } else {
                    savedCardsText = "nosavedcards";
                }
                // Set before showPaymentMethods runs, because that method reads it to decide on
                // the saved-card rows.
                savedCardsResponse = savedCardsText;
                // When "payments" holds the literal no-method message, no rows are built.
                // Otherwise it must be an object, and its text is kept in paymentsResponse.
                if (!response.get("payments").equals("No Payment Method Availabile.")
                        && !(paymentsResponse = (paymentsJson = response.getJSONObject("payments")).toString())
                        .equals("nopayment")) {
                    showPaymentMethods(paymentsResponse);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the save-shipping-payment request from the current selections and sends it through
     * saveShippingPayment. The continue button is disabled first, so a second tap cannot send a
     * duplicate. handleSaveShippingPaymentResponse re-enables it on failure, and onResume on
     * return. useBalance and balanceAmount are sent as my_balance and my_balance_amount.
     */
    final void placeOrder(boolean useBalance, Double balanceAmount) {
        try {
            continueButton.setEnabled(false);
            continueButton.setClickable(false);
            // In app-payment mode the request uses method "apppayment" and a guest role when not
            // logged in. It is also stored in checkoutRequest under "parameters".
            if (appPaymentMode) {
                JSONObject request = new JSONObject();
                try {
                    if (loginPreferences.isLoggedIn()) {
                        request.put("Role", "USER");
                        request.put("cart_id", cartPreferences.getCartId());
                        request.put("hashkey", loginPreferences.getPassword());
                        request.put("customer_id", loginPreferences.getCustomerId());
                        request.put("store_id", loginPreferences.getStoreId());
                    } else {
                        request.put("Role", "Guest");
                        request.put("cart_id", cartPreferences.getCartId());
                    }
                    request.put("payment_method", "apppayment");
                    request.put("shipping_method", shippingMethodCode);
                    request.put("shipping_amount", shippingAmount);
                    // Both request shapes send wallet as false with amount 0; the balance chosen
                    // with the wallet switch travels as my_balance instead.
                    request.put("wallet", false);
                    request.put("wallet_amount", 0);
                    request.put("my_balance", useBalance);
                    request.put("my_balance_amount", balanceAmount);
                    request.put("bravetia", braveTiaApplied);
                    request.put("bravetia_amount", braveTiaAmount);
                    if (braveTiaApplied) {
                        request.put("bravetia_data", vouchers);
                    }
                    checkoutRequest.put("parameters", request);
                } catch (JSONException e) {
                }
                saveShippingPayment(request.toString());
            } else {
                JSONObject request = new JSONObject();
                try {
                    request.put("Role", "USER");
                    request.put("cart_id", cartPreferences.getCartId());
                    request.put("hashkey", loginPreferences.getPassword());
                    request.put("customer_id", loginPreferences.getCustomerId());
                    request.put("store_id", loginPreferences.getStoreId());
                    // May be "free", the vault code for a saved card, or the code mapped from the
                    // tapped row.
                    request.put("payment_method", paymentMethodCode);
                    request.put("shipping_method", shippingMethodCode);
                    request.put("shipping_amount", shippingAmount);
                    request.put("wallet", false);
                    request.put("wallet_amount", 0);
                    request.put("my_balance", useBalance);
                    request.put("my_balance_amount", balanceAmount);
                    request.put("bravetia", braveTiaApplied);
                    // bravetia_data carries every voucher collected by redeemBraveTia in this
                    // instance.
                    if (braveTiaApplied) {
                        request.put("bravetia_amount", braveTiaAmount);
                        request.put("bravetia_data", vouchers);
                    } else {
                        request.put("bravetia_amount", 0);
                    }
                    // Only the first row of additionalDataLayout is read, and only when it has
                    // exactly three children: child 1 is the key label and child 2 is the input.
                    if (additionalDataLayout.getChildCount() > 0) {
                        LinearLayout row = (LinearLayout) additionalDataLayout.getChildAt(0);
                        if (row.getChildCount() == 3) {
                            TextView keyText = (TextView) row.getChildAt(1);
                            EditText input = (EditText) row.getChildAt(2);
                            // An empty value stops here with an inline error, before any request
                            // is sent.
                            if (input.getText().toString().isEmpty()) {
                                runOnUiThread(() -> {
                                    input.setError(getResources().getString(R.string.fillsomevaluefirst));
                                    input.requestFocus();
                                });
                                return;
                            }
                            // The label text itself becomes the JSON key for the entered value.
                            request.put(keyText.getText().toString(), input.getText().toString());
                        }
                    }
                    saveShippingPayment(request.toString());
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns, in input order, the permissions that hasPermission reports as not granted.
     */
    private ArrayList<String> findMissingPermissions(ArrayList<String> permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Posted so the scroll uses the view's position after any pending layout pass.
     */
    private final void scrollToView(TextView view) {
        try {
            scrollView.post(() -> scrollView.smoothScrollTo(0, view.getTop()));
        } catch (Exception e) {
        }
    }

    /**
     * Waits for layout and then 500 ms more before scrolling to the bottom of the payment summary.
     * 100 ms later it pulses the terms row to draw the eye to the checkbox.
     */
    private final void scrollToTerms() {
        try {
            scrollView.post(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                scrollView.smoothScrollTo(0, paymentSummaryText.getBottom());
                new Handler().postDelayed(() -> YoYo.with(Techniques.Pulse).playOn(termsLayout), 100L);
            }, 500L));
        } catch (Exception e) {
        }
    }

    /**
     * Resets addressesLoaded so the change-address and map taps wait for fresh data. It fixes the
     * country list to the single entry Qatar/"QA" and fetches addresses. A logged-out user is sent
     * to the unauthorized screen with the task cleared.
     */
    private void loadAddresses() {
        try {
            addressesLoaded = Boolean.FALSE;
            countries = new ArrayList<>();
            (countryCodes = new HashMap<>()).put("Qatar", "QA");
            countries.add("Qatar");
            if (loginPreferences.isLoggedIn()) {
                if (!destroyed) {
                    fetchAddresses();
                }
            } else {
                Intent intent = new Intent(this, Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Granted means checkSelfPermission returns PERMISSION_GRANTED; with shouldCheckPermissions
     * returning true, that is the only test.
     */
    private boolean hasPermission(String permission) {
        return !shouldCheckPermissions() || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the raw yyyy-MM-dd value in deliveryDate and shows it as weekday, day of month and
     * month name in the device locale. deliveryDate is stored before parsing, so an unparseable
     * value still counts as chosen while the label keeps its old text.
     */
    final void showDeliveryDate(String date) {
        try {
            deliveryDate = date;
            Date parsed = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, which matches the index into getMonths().
            String monthName = new DateFormatSymbols().getMonths()[month];
            String dayName = new SimpleDateFormat("EEEE").format(calendar.getTime());
            runOnUiThread(() -> deliveryDateText.setText(dayName + ", " + day + " " + monthName));
        } catch (ParseException e) {
        }
    }

    /**
     * Stores the slot label and its key, and shows the label in parentheses after the date.
     */
    private void showDeliveryTime(String time, String intervalId) {
        try {
            deliveryTime = time;
            deliveryIntervalId = intervalId;
            runOnUiThread(() -> deliveryTimeText.setText(" (" + time + ")"));
        } catch (Exception e) {
        }
    }

    /**
     * Converts 24-hour "H:mm" to 12-hour "h:mm aa". "13:05" becomes "1:05 PM" and "12:30"
     * "12:30 PM". Text that cannot be parsed is returned unchanged.
     */
    final String formatTime(String time) {
        try {
            Date date = new SimpleDateFormat("H:mm").parse(time);
            time = new SimpleDateFormat("h:mm aa").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * On success, opens ProceesOrder with the chosen payment, delivery, amount and saved-card
     * extras. On failure, shows the server message, re-enables the continue button and restarts
     * Ced_NavigationActivity with a cleared task. cardSavePermission is passed through as an
     * extra.
     */
    private void handleSaveShippingPaymentResponse(String body, boolean cardSavePermission) {
        try {
            JSONObject response = new JSONObject(body);
            if (response.getString("success").equals("true")) {
                Intent intent = new Intent(this, ProceesOrder.class);
                intent.putExtra("paymentcode", paymentMethodCode);
                intent.putExtra("walletPayment", walletSwitch.isChecked());
                intent.putExtra("walletAmount", walletBalance);
                intent.putExtra("deliveryDate", deliveryDate);
                intent.putExtra("deliveryTime", deliveryTime);
                intent.putExtra("deliveryTIntervalId", deliveryIntervalId);
                intent.putExtra("deliveryComment", deliveryComment);
                intent.putExtra("totalAmountToPay", amountToPay);
                intent.putExtra("cardSavePermission", cardSavePermission);
                intent.putExtra("totalAmountToPay", amountToPay);
                intent.putExtra("totalAmountToPay", amountToPay);
                intent.putExtra("totalAmountToPay", amountToPay);
                intent.putExtra("card_number", cardNumber);
                intent.putExtra("card_type", cardType);
                intent.putExtra("public_hash", publicHash);
                intent.putExtra("usingsavedcard", usingSavedCard);
                // The balance extras follow the switches: the wallet amount used or 0, and
                // braveTiaAmount or 0.
                if (walletSwitch.isChecked()) {
                    intent.putExtra("totalBalanceAmountToPay", walletBalance);
                } else {
                    intent.putExtra("totalBalanceAmountToPay", 0);
                }
                if (braveTiaSwitch.isChecked()) {
                    intent.putExtra("totalFCAmountToPay", braveTiaAmount);
                } else {
                    intent.putExtra("totalFCAmountToPay", 0);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                runOnUiThread(() -> {
                    try {
                        // Uses the application context, so the toast can still show after the task
                        // is cleared below.
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                        continueButton.setEnabled(true);
                        continueButton.setClickable(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                Ced_NavigationActivity.pendingCartRefresh = true;
                Ced_NavigationActivity.pendingHomeRefresh = true;
                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The body is an array whose first object has "success". A failure carrying "message" is shown
     * in a Snackbar; a success is silent.
     */
    private void handleBillingShippingResponse(String body) throws JSONException {
        JSONObject response = new JSONArray(body).getJSONObject(0);
        if (!response.getString("success").equals("true") && response.has("message")) {
            Snackbar.make(snackbarParent, "" + response.getString("message"), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Unwraps the first element of the array body and hands it on; a body that is not an array is
     * ignored.
     */
    private void parseShippingPaymentResponse(String body) {
        try {
            handleShippingPaymentResponse(new JSONArray(body).getJSONObject(0).toString());
        } catch (Exception e) {
        }
    }

    /**
     * Shows the slot and total in DeliverySlotDialog on the UI thread; its confirm button places
     * the order.
     */
    private void submitOrder(boolean useBalance, Double balanceAmount) {
        try {
            // DeliverySlotDialog is passed as the Runnable, so it runs on the main thread with the
            // balance flag and amount.
            runOnUiThread(new DeliverySlotDialog(this, useBalance, balanceAmount));
        } catch (Exception e) {
        }
    }

    /**
     * Clears the reload flag first, so the current onResume cycle does not reload again. It then
     * builds addressRequest, with credentials and type "checkout" only when logged in, plus cart
     * and store ids when present. Finally it starts loadAddresses unless the screen is destroyed.
     */
    public void prepareAddressRequest() {
        reloadAddressesOnResume = Boolean.FALSE;
        addressRequest = new JSONObject();
        try {
            if (loginPreferences.isLoggedIn()) {
                addressRequest.put("hashkey", loginPreferences.getPassword());
                addressRequest.put("customer_id", loginPreferences.getCustomerId());
                addressRequest.put("type", "checkout");
            }
            if (cartPreferences.getCartId() != null) {
                addressRequest.put("cart_id", cartPreferences.getCartId());
            }
            if (loginPreferences.getStoreId() != null) {
                addressRequest.put("store_id", loginPreferences.getStoreId());
            }
            if (!destroyed) {
                loadAddresses();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the redemption for amount to the fcbaseUrl service under the x-access-token header,
     * showing a loading dialog meanwhile. Success adds the returned vouchers and applies the
     * amount through applyBraveTia. A refusal shows the status message and resets the braveTia
     * fields. A network or parse failure unchecks the switch.
     */
    public void redeemBraveTia(int amount) {
        runOnUiThread(() -> {
            redeemProgressDialog = new LoadingDialog(this);
            redeemProgressDialog.show();
        });
        String url = getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/Redemption";
        OkHttpClient client = ClientFactory.getClient(this);
        JSONObject request = new JSONObject();
        try {
            // Integer.parseInt throws NumberFormatException on a non-numeric user id. This
            // JSONException catch does not stop it, so the exception reaches the caller.
            request.put("custId", Integer.parseInt(braveTiaUserId));
            request.put("totalAmount", amount);
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder()
                .addHeader("x-access-token", getResources().getString(R.string.xaccesstoken)).url(url)
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure unchecks the switch and ends the redemption.
                runOnUiThread(() -> {
                    braveTiaSwitch.setChecked(false);
                    if (redeemProgressDialog != null && redeemProgressDialog.isShowing()) {
                        redeemProgressDialog.dismiss();
                    }
                });
                redeemInProgress = false;
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String result = response.body().string();
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = json.getString("statusCode");
                    String statusMessage = json.getString("statusMessage");
                    try {
                        if (redeemProgressDialog != null && redeemProgressDialog.isShowing()) {
                            redeemProgressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {
                    }
                    // Both statusMessage "Success" and statusCode "1" are needed; anything else is
                    // treated as a refusal.
                    if (statusMessage.equals("Success") && statusCode.equals("1")) {
                        JSONArray voucherList = json.getJSONArray("voucher");
                        for (int i = 0; i < voucherList.length(); i++) {
                            JSONObject voucher = voucherList.getJSONObject(i);
                            // Appended, so vouchers from earlier redemptions in this instance stay
                            // in the list.
                            vouchers.put(voucher);
                        }
                        Ced_NavigationActivity.braveTiaUpdated = true;
                        applyBraveTia(Boolean.TRUE, (double) amount);
                    } else {
                        // A refusal resets the braveTia state on the main thread, so the switch,
                        // amount and balance fields agree again.
                        runOnUiThread(() -> {
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
                            redeemAvailable = false;
                            braveTiaApplied = Boolean.FALSE;
                            braveTiaSwitch.setChecked(false);
                            braveTiaRedeemed = Boolean.FALSE;
                            walletBalanceDue = 0.0;
                            braveTiaAmount = 0.0;
                        });
                        redeemInProgress = false;
                    }
                } catch (JSONException e) {
                    runOnUiThread(() -> {
                        braveTiaSwitch.setChecked(false);
                        if (redeemProgressDialog != null && redeemProgressDialog.isShowing()) {
                            redeemProgressDialog.dismiss();
                        }
                    });
                    redeemInProgress = false;
                }
            }
        });
    }

    /**
     * Converts dp to pixels using the display density, rounded. At density 2.0, 60 dp gives 120
     * px; at 0.75, 5 dp gives 3.75, which rounds to 4.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Posts addressRequest wrapped under "parameters", with bearer and header authentication. A
     * failure is dropped, leaving addressesLoaded FALSE, so the change-address and map taps do
     * nothing.
     */
    public void fetchAddresses() {
        try {
            JSONObject request = new JSONObject();
            try {
                request.put("parameters", addressRequest);
            } catch (JSONException e) {
            }
            OkHttpClient client = ClientFactory.getClient(this);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
            client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                    .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                    .url(addressUrl).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!destroyed) {
                        String result = response.body().string();
                        boolean useSelected = true;
                        // Consumes the one-shot flag, so only the first response after it was set
                        // runs in selected-address mode.
                        if (useSelectedAddress) {
                            useSelectedAddress = Boolean.FALSE;
                        } else {
                            useSelected = false;
                        }
                        handleAddressResponse(result, useSelected);
                    } else {
                        // Closes the unread body once the screen is gone.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Asks the fcbaseUrl service whether the current total can be redeemed. With msgFlag "TRUE" it
     * records both messages and the amount and makes the switch usable. Otherwise it marks the
     * customer ineligible and keeps the first message for the toast. The available-amount label is
     * updated unless the status check fails or the response cannot be parsed.
     */
    public void checkBraveTiaRedeem(String customerId, String braveTiaNo, String totalAmount, Boolean showProgress) {
        if (showProgress) {
            runOnUiThread(() -> {
                if (this != null) {
                    progressDialog = new LoadingDialog(this);
                    progressDialog.show();
                }
            });
        }
        String url = getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CheckRedeem";
        int custId = Integer.parseInt(customerId);
        // Only the whole part of the total is sent: "57.5" gives 57 and "100.0" gives 100.
        int total = Integer.parseInt(totalAmount.split("\\.")[0]);
        OkHttpClient client = ClientFactory.getClient(this);
        JSONObject request = new JSONObject();
        try {
            request.put("custId", custId);
            request.put("totalAmount", total);
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder()
                .addHeader("x-access-token", getResources().getString(R.string.xaccesstoken)).url(url)
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    if (showProgress && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                }
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }
                String amount;
                try {
                    JSONObject json = new JSONObject(result);
                    String statusCode = json.getString("statusCode");
                    String statusMessage = json.getString("statusMessage");
                    // Any status other than "1"/"Success" marks the redemption unavailable and
                    // leaves the amount label as it was.
                    if (!statusCode.equals("1") || !statusMessage.equals("Success")) {
                        Boolean eligible = redeemEligible = Boolean.FALSE;
                        redeemMessageFlag = "FALSE";
                        braveTiaApplied = eligible;
                        return;
                    }
                    // getInt reads the redeem amount as an integer, so redeemAmount is
                    // whole-number text that Integer.parseInt accepts when the dialog confirms.
                    amount = String.valueOf(json.getInt("redeemAmount"));
                    redeemMessageFlag = json.getString("msgFlag");
                    String messageText = json.getString("msgText");
                    // msgFlag must be exactly "TRUE". msgText is then itself JSON, holding the
                    // "First" and "Second" messages for the confirm dialog.
                    if (redeemMessageFlag.equals("TRUE")) {
                        JSONObject messages = new JSONObject(messageText);
                        String first = messages.getString("First");
                        String second = messages.getString("Second");
                        redeemMessage = first;
                        redeemSecondMessage = second;
                        redeemEligible = Boolean.TRUE;
                        redeemAmount = amount;
                        runOnUiThread(() -> {
                            redeemAvailable = true;
                            runOnUiThread(() -> {
                                braveTiaSwitch.setClickable(true);
                                braveTiaAvailableText.setTypeface(braveTiaAvailableText.getTypeface(), Typeface.BOLD);
                                braveTiaAvailableText.setText("QR " + redeemAmount);
                            });
                        });
                        return;
                    }
                    // Not eligible: only the first message is kept, and it is shown as a toast
                    // when the user tries the switch.
                    String first = new JSONObject(messageText).getString("First");
                    redeemMessage = first;
                    Boolean eligible = redeemEligible = Boolean.FALSE;
                    redeemMessageFlag = "FALSE";
                    braveTiaApplied = eligible;
                } catch (JSONException e) {
                    return;
                }
                try {
                    // Reached only by the ineligible path, which still shows the amount the
                    // service returned.
                    runOnUiThread(() -> braveTiaAvailableText.setText("QR " + amount));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows a loading dialog, sets braveTia visibility and turns both switches off; if the wallet
     * was on, its listener recomputes the total without the balance. It then posts the cart id and
     * a region-only address with country "QA" to estimate-shipping-methods. Each returned method
     * becomes a map of strings, and the list is passed to showShippingMethods.
     */
    public void fetchShippingMethods() {
        runOnUiThread(() -> {
            if (this != null) {
                progressDialog = new LoadingDialog(this);
                progressDialog.show();
            }
            if (braveTiaVisible) {
                braveTiaLayout.setVisibility(View.VISIBLE);
                loyaltyText.setVisibility(View.VISIBLE);
            } else {
                braveTiaLayout.setVisibility(View.GONE);
                loyaltyText.setVisibility(View.GONE);
            }
            braveTiaSwitch.setChecked(false);
            walletSwitch.setChecked(false);
        });
        String cartId = cartPreferences.getCartId();
        loginPreferences.getCustomerId();
        String regionId = ShippingAndPaymentMethodListActivity.selectedRegionId;
        String region = ShippingAndPaymentMethodListActivity.selectedRegion;
        String url = loginPreferences.getBaseUrl() + "rest/V1/carts/mine/estimate-shipping-methods";
        OkHttpClient client = ClientFactory.getClient(this);
        JSONObject address = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            address.put("region", region);
            address.put("region_id", regionId);
            address.put("country_id", "QA");
        } catch (JSONException e) {
        }
        try {
            request = new JSONObject();
            request.put("cart_id", cartId);
            request.put("address", address);
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                .url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                }
                // Retry once when the shipping methods fail to load
                if (!shippingMethodsRetried) {
                    // Set before the call, so the retried request's own failure does not retry
                    // again.
                    shippingMethodsRetried = true;
                    fetchShippingMethods();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }
                // A response resets the retry allowance and drops the previous method list.
                shippingMethodsRetried = false;
                shippingMethods.clear();
                String result = response.body().string();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject method = array.getJSONObject(i);
                        String carrierCode = method.getString("carrier_code");
                        String methodCode = method.getString("method_code");
                        String carrierTitle = method.getString("carrier_title");
                        // Stored as text via String.valueOf, so an amount of 15 becomes "15.0",
                        // which the switch label later shows as "QR-15.0".
                        String amount = String.valueOf(method.getDouble("amount"));
                        String available = String.valueOf(method.getBoolean("available"));
                        String errorMessage = method.getString("error_message");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("carrier_code", carrierCode);
                        map.put("method_code", methodCode);
                        map.put("carrier_title", carrierTitle);
                        map.put("amount", amount);
                        map.put("available", available);
                        map.put("error_message", errorMessage);
                        shippingMethods.add(map);
                    }
                    // Called only when the whole array parses. A malformed entry leaves
                    // shippingMethods partly filled and not shown.
                    showShippingMethods(shippingMethods);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Posts the date and region to the time-slot endpoint and rebuilds timeSlots from the returned
     * options, value to label, in server order. The first slot becomes the shown choice, and a new
     * adapter at that position replaces the old one. A false success or a parse error keeps the
     * previous slots.
     */
    public void fetchTimeSlots(String date, String regionId, String region) {
        String url = loginPreferences.getBaseUrl() + "rest/V1/custom/web-app-api/get-del-time-slots";
        Log.i("outputString", "url: " + url);
        JSONObject request = new JSONObject();
        try {
            request.put("store_id", loginPreferences.getStoreId());
            request.put("date", date);
            request.put("region_id", regionId);
            request.put("region", region);
            request.put("customer_id", loginPreferences.getCustomerId());
        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.getClient(this);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                .addHeader("Mobiconnectheader", getResources().getString(R.string.header)).url(url).post(body)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("outputString", "e: " + e);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject json = new JSONArray(result).getJSONObject(0);
                        if (!json.getBoolean("success")) {
                            return;
                        }
                        JSONArray options = json.getJSONArray("options");
                        JSONObject slots = new JSONObject();
                        // A fresh map, so slots from an earlier date do not mix with these.
                        timeSlots = new LinkedHashMap<>();
                        timeSlots.clear();
                        if (options != null) {
                            for (int i = 0; i < options.length(); i++) {
                                JSONObject option = options.getJSONObject(i);
                                String label = option.getString("label");
                                String value = option.getString("value");
                                try {
                                    slots.put(value, label);
                                    timeSlots.put(value, label);
                                } catch (JSONException e) {
                                }
                            }
                        }
                        slots.toString();
                        // Rebuilt from the same map the adapter receives, so a position from the
                        // adapter indexes the matching key.
                        timeSlotIds = timeSlots.keySet().toArray(new String[0]);
                        // With no options, the shown time stays as it was while the adapter
                        // becomes empty.
                        if (timeSlotIds.length > 0) {
                            showDeliveryTime(timeSlots.get(timeSlotIds[0]), timeSlotIds[0]);
                        }
                        // The first slot is the one shown, so the adapter highlights it too.
                        selectedTimeIndex = 0;
                    } catch (IOException | JSONException e) {
                        return;
                    }
                    try {
                        timeAdapter = new TimeSlotAdapter(ShippingAndPaymentMethodListActivity.this, timeSlots,
                                selectedTimeIndex);
                        runOnUiThread(() -> timeRecycler.setAdapter(timeAdapter));
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Posts the region to the delivery-date endpoint and keeps the option values as deliveryDates.
     * If any come back, the first date is shown and highlighted, a new date adapter is set, and
     * the time slots for that date are fetched, so each slot request follows its date response.
     */
    public void fetchDeliveryDates(String regionId, String region) {
        String url = loginPreferences.getBaseUrl() + "rest/V1/custom/web-app-api/get-del-date";
        Log.i("outputString", "url: " + url);
        JSONObject request = new JSONObject();
        try {
            request.put("store_id", loginPreferences.getStoreId());
            request.put("region_id", regionId);
            request.put("region", region);
            request.put("customer_id", loginPreferences.getCustomerId());
        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.getClient(this);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                .addHeader("Mobiconnectheader", getResources().getString(R.string.header)).url(url).post(body)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONArray(response.body().string()).getJSONObject(0);
                    if (!json.getBoolean("success")) {
                        return;
                    }
                    JSONArray options = json.getJSONArray("options");
                    deliveryDates = new ArrayList<>();
                    for (int i = 0; i < options.length(); i++) {
                        deliveryDates.add(options.getJSONObject(i).getString("value"));
                    }
                    // An empty list keeps the previous adapter and date, and no slot request
                    // follows.
                    if (deliveryDates.isEmpty()) {
                        return;
                    }
                    // The first date is the one shown, so the adapter highlights it too.
                    selectedDateIndex = 0;
                    // dateAdapter is declared as TimeSlotAdapter, so DateSlotAdapter must be
                    // assignable to that type.
                    dateAdapter = new DateSlotAdapter(ShippingAndPaymentMethodListActivity.this, deliveryDates,
                            selectedDateIndex);
                    runOnUiThread(() -> dateRecycler.setAdapter(dateAdapter));
                    showDeliveryDate(deliveryDates.get(0));
                    fetchTimeSlots(deliveryDates.get(0), regionId, region);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Posts the customer id and expects the body to be a bare number, the wallet balance. A
     * positive value shows the wallet switch and both balance labels; zero or less hides them. A
     * non-numeric body is ignored and changes nothing.
     */
    public void fetchWalletAmount() {
        String url = loginPreferences.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-amount";
        Log.i("outputString", "url: " + url);
        JSONObject request = new JSONObject();
        try {
            request.put("customer_id", loginPreferences.getCustomerId());
        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.getClient(this);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                .addHeader("Mobiconnectheader", getResources().getString(R.string.header)).url(url).post(body)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("outputString", "e: " + e);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String result = response.body().string();
                    try {
                        double amount = Double.parseDouble(result);
                        walletBalance = amount;
                        walletBalanceTotal = amount;
                        if (walletBalance > 0.0) {
                            runOnUiThread(() -> {
                                walletSwitch.setVisibility(View.VISIBLE);
                                walletContainer.setVisibility(View.VISIBLE);
                                totalMyBalanceText.setText("QR " + amount);
                                walletAmountText.setText("My Balance available amount : " + amount);
                            });
                        } else {
                            runOnUiThread(() -> {
                                walletSwitch.setVisibility(View.GONE);
                                walletContainer.setVisibility(View.GONE);
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Keeps the map. When at least one location permission is granted, it enables the my-location
     * layer if fine location is granted, then animates the camera to mapLocation at zoom 17,
     * bearing 90 and tilt 30. Without either permission it returns before the camera moves.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        try {
            googleMap = map;
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                GoogleMap current = googleMap;
                if (current != null) {
                    current.setMyLocationEnabled(true);
                }
            }
            if (googleMap != null) {
                CameraPosition position = new CameraPosition.Builder().target(mapLocation).zoom(17.0F)
                        .bearing(90.0F).tilt(30.0F).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            }
            // Writes the camera centre back to mapLocation whenever movement stops. The next
            // getMapAsync therefore returns to where the user left the map, unless an address sets
            // new coordinates first.
            googleMap.setOnCameraIdleListener(() -> mapLocation = googleMap.getCameraPosition().target);
        } catch (Exception e) {
        }
    }

    /**
     * Posts parameters wrapped under "parameters" to the shipping-payment URL. The response goes
     * to parseShippingPaymentResponse, and a failure is dropped.
     */
    public void fetchShippingPayment(JSONObject parameters) {
        try {
            JSONObject request = new JSONObject();
            try {
                request.put("parameters", parameters);
            } catch (JSONException e) {
            }
            OkHttpClient client = ClientFactory.getClient(this);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
            client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                    .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                    .url(shippingPaymentUrl).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    parseShippingPaymentResponse(result);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the order body through JsonResponseTask to saveShippingPaymentUrl and handles the
     * result with cardSavePermission set to false.
     */
    public void saveShippingPayment(String body) {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                @SuppressLint("LongLogTag")
                public void onResponse(Object result) {
                    handleSaveShippingPaymentResponse(result.toString(), false);
                }
            }, this, "POST", body).execute(new String[]{saveShippingPaymentUrl});
        } catch (Exception e) {
        }
    }

    /**
     * With apply TRUE, marks braveTia as applied with amount. It recomputes amountToPay as cart
     * total, plus shipping when a shipping switch is on, and subtracts the amount. With FALSE it
     * only clears the applied flag and unchecks the switch. Both branches end by clearing
     * redeemInProgress.
     */
    public void applyBraveTia(Boolean apply, Double amount) {
        try {
            if (apply) {
                Boolean applied = braveTiaRedeemed = Boolean.TRUE;
                braveTiaAmount = amount;
                braveTiaApplied = applied;
                runOnUiThread(() -> {
                    braveTiaContainer.setBackground(getResources()
                            .getDrawable(R.drawable.white_background_green_border_round));
                    redeemBalanceText.setVisibility(View.GONE);
                    braveTiaAvailableText.setTextColor(getResources().getColor(R.color.txt_red));
                });
                runOnUiThread(() -> braveTiaSummaryLayout.setVisibility(View.VISIBLE));
                Double total;
                if (shippingSelected) {
                    amountToPay = 0.0;
                    total = shippingAmount + cartTotal;
                } else {
                    total = cartTotal;
                }
                amountToPay = total;
                // When the amount covers the total the order becomes "free". For example, with
                // cart 80 plus shipping 10 against 100, the payment sections hide, the summary
                // shows "QR -90.0" and both totals show 0.0.
                if (braveTiaAmount.doubleValue() >= amountToPay.doubleValue()) {
                    runOnUiThread(() -> {
                        paymentMethodLabel.setVisibility(View.GONE);
                        paymentMethodCode = "free";
                        clearPaymentSelection();
                        paymentMethodsLayout.setVisibility(View.GONE);
                        paymentMethodLabel.setVisibility(View.GONE);
                        walletContainer.setVisibility(View.GONE);
                        savedCardsLayout.setVisibility(View.GONE);
                        braveTiaSummaryText.setText("QR -" + String.valueOf(amountToPay));
                        totalAmountText.setText("QR 0.0");
                        grandTotalText.setText("QR 0.0");
                        braveTiaBalanceDue = 0.0;
                        payableAmount = 0.0;
                        amountToPay = 0.0;
                    });
                } else {
                    // Otherwise the rest stays payable. Cart 80 and shipping 10 with 50 redeemed
                    // leave 40.0, which becomes amountToPay, payableAmount and braveTiaBalanceDue,
                    // and the payment sections show again.
                    runOnUiThread(() -> {
                        braveTiaSummaryText.setText("QR -" + braveTiaAmount);
                        paymentMethodsLayout.setVisibility(View.VISIBLE);
                        paymentMethodLabel.setVisibility(View.VISIBLE);
                        if (hasSavedCards) {
                            savedCardsLayout.setVisibility(View.VISIBLE);
                        }
                        amountToPay = amountToPay - braveTiaAmount;
                        totalAmountText.setText("QR " + String.valueOf(amountToPay));
                        grandTotalText.setText("QR " + String.valueOf(amountToPay));
                        braveTiaBalanceDue = amountToPay;
                        payableAmount = amountToPay;
                    });
                }
                Log.e("WALLETAMOUNT::", "true");
                Log.e("WALLETAMOUNT::", "after if  " + walletBalance + "  " + amountToPay);
                // Applying braveTia resets the button label and the additional data rows, and
                // leaves app-payment mode.
                runOnUiThread(() -> {
                    continueButton.setText(getResources().getString(R.string.placeorder));
                    additionalDataLayout.removeAllViews();
                    appPaymentMode = false;
                });
                redeemInProgress = false;
            } else {
                braveTiaApplied = Boolean.FALSE;
                runOnUiThread(() -> braveTiaSwitch.setChecked(false));
                redeemInProgress = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts parameters wrapped under "parameters" to the save billing/shipping URL. A response is
     * read only while the screen is not destroyed, and a failure is dropped.
     */
    public void saveBillingShipping(JSONObject parameters) {
        try {
            JSONObject request = new JSONObject();
            try {
                request.put("parameters", parameters);
            } catch (JSONException e) {
            }
            Log.i("postmanclientrequrl", "billingaddressurl: " + billingShippingUrl);
            OkHttpClient client = ClientFactory.getClient(this);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
            client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                    .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                    .url(billingShippingUrl).post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (!destroyed) {
                            String result = response.body().string();
                            Log.i("postmanclientrequrl", "myresponse: " + result);
                            handleBillingShippingResponse(result);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A "deleted" report reloads the address book, dropping the current choice first when
     * resetAddressOnDelete is set. Any other id is stored as selectedAddressKey, and the cached
     * response is re-applied in selected mode. There the static selectedAddressId decides which
     * address matches; if none matches, this id is still what saveBillingShipping sends.
     */
    @Override
    public void onAddressSelected(String addressId) {
        try {
            if (addressId.equals("deleted")) {
                if (resetAddressOnDelete) {
                    resetAddressOnDelete = false;
                    reloadAddressesOnResume = Boolean.TRUE;
                    selectedAddressId = "false";
                    selectedAddressKey = "";
                }
                prepareAddressRequest();
            } else {
                selectedAddressKey = addressId;
                handleAddressResponse(addressResponse, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the shipping choices with one SwitchCompat per method inside a new RadioGroup.
     * Turning one on unchecks the others and records its carrier and method codes, availability,
     * error text and charge. It resets the total to charge plus cartTotal and saves the shipping
     * information. When braveTia is visible, it also checks the redemption against the new total.
     * An empty list leaves the previous choices in place.
     */
    public void showShippingMethods(ArrayList<HashMap<String, String>> methods) {
        try {
            if (methods.size() > 0) {
                RadioGroup group = new RadioGroup(this);
                group.setOrientation(LinearLayout.VERTICAL);
                // Queued before the new group is attached at the end, so the old choices are gone
                // first.
                runOnUiThread(() -> shippingGroup.removeAllViews());
                shippingSwitches.clear();
                for (int i = 0; i < methods.size(); i++) {
                    HashMap<String, String> method = methods.get(i);
                    SwitchCompat switchView = new SwitchCompat(this);
                    switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (!isChecked) {
                            switchView.setBackground(getDrawable(R.drawable.white_background_greylight_round));
                            return;
                        }
                        for (SwitchCompat other : shippingSwitches) {
                            if (other != switchView) {
                                other.setChecked(false);
                            }
                        }
                        switchView.setBackground(getDrawable(R.drawable.white_background_green_border_round));
                        shippingCarrierCode = method.get("carrier_code");
                        shippingMethodId = method.get("method_code");
                        shippingMethodCode = shippingCarrierCode + "_" + shippingMethodId;
                        shippingAvailable = "true".equals(method.get("available"));
                        shippingErrorMessage = method.get("error_message");
                        // Trace: amount "15.0" with cartTotal 80.0 gives amountToPay 95.0. With
                        // freeShipping the charge is 0.0 and the total is 80.0.
                        shippingAmount = freeShipping ? 0.0 : Double.parseDouble(method.get("amount"));
                        shippingSelected = Boolean.TRUE;
                        // Computed from shipping plus cartTotal only; wallet and braveTia
                        // deductions are not part of this figure.
                        amountToPay = shippingAmount + cartTotal;
                        payableAmount = amountToPay;
                        shippingAmountText.setText("QR " + shippingAmount);
                        totalAmountText.setText("QR " + amountToPay);
                        grandTotalText.setText("QR " + amountToPay);
                        // Each new choice is saved to the cart immediately, and that response
                        // marks shippingInfoSaved.
                        saveShippingInformation(shippingCarrierCode, shippingMethodId);
                        if (braveTiaVisible) {
                            checkBraveTiaRedeem(braveTiaUserId, braveTiaNumber, String.valueOf(amountToPay),
                                    Boolean.TRUE);
                        }
                    });
                    runOnUiThread(() -> {
                        switchView.setBackground(getDrawable(R.drawable.white_background_greylight_round));
                        DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getThumbDrawable()),
                                new ColorStateList(switchStates, thumbColors));
                        DrawableCompat.setTintList(DrawableCompat.wrap(switchView.getTrackDrawable()),
                                new ColorStateList(switchStates, trackColors));
                    });
                    // Width is taken from shippingGroup's current measurement, with a 60 dp height
                    // and a 5 px bottom margin.
                    int measuredWidth = shippingGroup.getMeasuredWidth();
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(measuredWidth, dpToPx(60), 1.0F);
                    params.setMargins(0, 0, 0, 5);
                    switchView.setLayoutParams(params);
                    switchView.setPadding(15, 10, 10, 10);
                    runOnUiThread(() -> {
                        String title;
                        // Known carrier codes get their own icon and title; any other code is
                        // labelled "Delivery" with no icon.
                        if (method.get("carrier_code").equals("HM01")) {
                            switchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_truck, 0, 0, 0);
                            title = "Home Delivery";
                        } else if (method.get("carrier_code").equals("EX01")) {
                            switchView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_truck__express, 0, 0, 0);
                            title = "Express Delivery";
                        } else {
                            title = "Delivery";
                        }
                        // The label uses the server amount text even when freeShipping makes the
                        // charge 0.0.
                        switchView.setText("  QR-" + method.get("amount") + " " + title);
                    });
                    runOnUiThread(() -> {
                        shippingSwitches.add(switchView);
                        group.addView(switchView);
                    });
                    // A lone method is turned on for the user, which runs its listener and saves
                    // the shipping information. It is made unclickable, so it cannot be turned
                    // off.
                    if (i == 0 && methods.size() == 1) {
                        try {
                            runOnUiThread(() -> {
                                switchView.setBackground(getDrawable(R.drawable.white_background_green_border_round));
                                switchView.setTextColor(getResources().getColor(R.color.AppTheme));
                                int width = shippingGroup.getMeasuredWidth();
                                ViewGroup.MarginLayoutParams singleParams = new LinearLayout.LayoutParams(width,
                                        dpToPx(60), 1.0F);
                                singleParams.setMargins(0, 0, 0, 5);
                                switchView.setLayoutParams(singleParams);
                                switchView.setPadding(15, 10, 10, 10);
                                switchView.setChecked(true);
                                switchView.setClickable(false);
                            });
                        } catch (Exception e) {
                        }
                    }
                }
                // Posted after every switch's addView, so the group is attached with all its
                // switches.
                runOnUiThread(() -> shippingGroup.addView(group));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts the region-only address as both shipping and billing address, together with the
     * carrier and method codes, to the cart's shipping-information endpoint.
     */
    public void saveShippingInformation(String carrierCode, String methodCode) {
        String cartId = cartPreferences.getCartId();
        loginPreferences.getCustomerId();
        String regionId = ShippingAndPaymentMethodListActivity.selectedRegionId;
        String region = ShippingAndPaymentMethodListActivity.selectedRegion;
        String url = loginPreferences.getBaseUrl() + "rest/V1/carts/" + cartId + "/shipping-information";
        OkHttpClient client = ClientFactory.getClient(this);
        JSONObject address = new JSONObject();
        JSONObject information = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            address.put("region", region);
            address.put("region_id", regionId);
            address.put("country_id", "QA");
        } catch (JSONException e) {
        }
        try {
            information = new JSONObject();
            information.put("shipping_address", address);
            information.put("billing_address", address);
            information.put("shipping_carrier_code", carrierCode);
            information.put("shipping_method_code", methodCode);
        } catch (JSONException e) {
        }
        try {
            request = new JSONObject();
            request.put("addressInformation", information);
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(request));
        client.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + loginPreferences.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // shippingInfoSaved is set before the body is parsed, so any response marks it,
                // even one that is not JSON; a network failure leaves it unchanged.
                Boolean saved = Boolean.TRUE;
                shippingInfoSaved = saved;
                try {
                    if (new JSONObject(result).has("payment_methods")) {
                        shippingInfoSaved = saved;
                    } else if (!shippingInfoRetried) {
                        // Retry once when no payment methods come back
                        shippingInfoSaved = saved;
                        shippingInfoRetried = saved;
                        // The retry uses the current shippingCarrierCode and shippingMethodId, not
                        // this call's arguments.
                        saveShippingInformation(shippingCarrierCode, shippingMethodId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A confirmation marks the redemption as in progress, which keeps the wallet switch off until
     * it ends, and starts redeemBraveTia. A refusal unchecks the switch and clears the braveTia
     * amount and flags.
     */
    @Override
    public void onRedeemConfirmed(Boolean confirmed, int amount) {
        if (confirmed) {
            redeemInProgress = true;
            redeemBraveTia(amount);
        } else {
            braveTiaApplied = Boolean.FALSE;
            runOnUiThread(() -> {
                braveTiaSwitch.setChecked(false);
                Boolean notApplied = Boolean.FALSE;
                braveTiaApplied = notApplied;
                braveTiaSwitch.setChecked(false);
                braveTiaRedeemed = notApplied;
                walletBalanceDue = 0.0;
                braveTiaAmount = 0.0;
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds views, computes the opening total from the cached subtotal and discount, and
     * configures the braveTia, wallet and time-slot controls with their listeners. It then starts
     * the address chain and the shipping-payment fetch. runOnUiThread calls made here run
     * immediately, because this is the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            setContentView(R.layout.activity_shipping_and_payment_method_list);
        } catch (Exception e) {
        }
        try {
            // These static fields survive earlier instances, so each new checkout starts with no
            // selected address or region.
            selectedAddressId = "false";
            selectedRegionId = "";
            resetAddressOnDelete = false;
            refreshSkipped = useSelectedAddress = Boolean.FALSE;
            cartPreferences = new CartPreferences(this);
            loginPreferences = new LoginPreferences(this);
            // Endpoint URLs are built from the stored base URL; the save-shipping-payment URL is
            // set later in this method.
            shippingPaymentUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/getshippingpayament";
            addressUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/customer/address";
            billingShippingUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/savebillingshipping";
            fromCart = getIntent().getBooleanExtra("cart_activity", false);
            deleteCardUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/customer/delete-stored-cards";
            redeemBalanceText = findViewById(R.id.txtRedeemBalanceText);
            additionalDataLayout = findViewById(R.id.additionaldata);
            Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
            walletSwitch = findViewById(R.id.walletradio);
            runOnUiThread(() -> {
                DrawableCompat.setTintList(DrawableCompat.wrap(walletSwitch.getThumbDrawable()),
                        new ColorStateList(switchStates, thumbColors));
                DrawableCompat.setTintList(DrawableCompat.wrap(walletSwitch.getTrackDrawable()),
                        new ColorStateList(switchStates, trackColors));
            });
            shippingMethodLabel = findViewById(R.id.billingaddresstext_shipping);
            savedCardText = findViewById(R.id.txtSvedCard);
            termsLayout = findViewById(R.id.linearTC);
            walletContainer = findViewById(R.id.myWalletContainer);
            totalMyBalanceText = findViewById(R.id.txtTotalMyBalanceAmount);
            walletAmountText = findViewById(R.id.wallet_amount);
            walletBackgroundLayout = findViewById(R.id.linearBgWallet);
            savedCardsGroup = findViewById(R.id.radiogroupSavedCards);
            savedCardsLayout = findViewById(R.id.linearSavedCards);
            (shippingMethods = new ArrayList<>()).clear();
            backButton = findViewById(R.id.butBack);
            backButton.setOnClickListener(v -> onBackPressed());
            changeAddressText = findViewById(R.id.changeAddress);
            paymentSummaryText = findViewById(R.id.txtPaymentSummery);
            paymentMethodLabel = findViewById(R.id.billingaddresstext);
            shippingMethodLayout = findViewById(R.id.relative_shipping_method);
            addressNameText = findViewById(R.id.txtName);
            addressStreetText = findViewById(R.id.txtAddress);
            addressMobileText = findViewById(R.id.txtMobile);
            mapFrame = findViewById(R.id.frameMap);
            scrollView = findViewById(R.id.scrollView);
            timeSlotLayout = findViewById(R.id.timeSlot);
            grandTotalText = findViewById(R.id.grandamount);
            shippingGroup = findViewById(R.id.radiogroup_shipping);
            changeSlotText = findViewById(R.id.changeSlot);
            deliveryDateText = findViewById(R.id.textDateSlot);
            deliveryTimeText = findViewById(R.id.textTimeSlot);
            runOnUiThread(() -> deliveryTimeText.setSelected(true));
            orderCommentInput = findViewById(R.id.orderComment);
            addItemText = findViewById(R.id.addItem);
            basketAmountText = findViewById(R.id.txtBasketAmount);
            shippingAmountText = findViewById(R.id.txtShippingAmount);
            balanceAmountText = findViewById(R.id.txtBalanceAmount);
            totalAmountText = findViewById(R.id.txtTotalAmount);
            balanceAmountLayout = findViewById(R.id.linearBalanceAmount);
            snackbarParent = findViewById(R.id.relativeSnack);
            contentLayout = findViewById(R.id.linearContent);
            redeemProgressDialog = new LoadingDialog(this);
            vouchers = new JSONArray();
            braveTiaSummaryText = findViewById(R.id.txtFCAmountTopaySummery);
            loyaltyText = findViewById(R.id.loyalitytext);
            braveTiaLayout = findViewById(R.id.linearFC);
            braveTiaAvailableText = findViewById(R.id.txtFCAvailAmount);
            braveTiaTotalText = findViewById(R.id.txtTotalFCAmount);
            braveTiaSwitch = findViewById(R.id.fcradio);
            braveTiaContainer = findViewById(R.id.myFCContainer);
            paymentMethodsLayout = findViewById(R.id.radiogroup);
            // Assignment inside the condition: freeShipping is stored and, when set, the shipping
            // charge starts at 0.0.
            if (freeShipping = getIntent().getBooleanExtra("freeshipping", false)) {
                shippingAmount = 0.0;
            }
            discountAmount = getIntent().getDoubleExtra("discountAmountToPay", 0.0);
            discountSummaryLayout = findViewById(R.id.linearDiscountSummery);
            discountAmountText = findViewById(R.id.txtDiscountAmountTopaySummery);
            // Commas are stripped before parsing, so "1,250.00" becomes 1250.0. The discount is
            // subtracted when it leaves a positive total, so 100 less 30 gives 70; an exact match
            // gives 0. A larger discount is not applied, and its summary row is hidden.
            if (cartPreferences.getCartSubtotal().length() != 0) {
                cartTotal = Double.parseDouble(cartPreferences.getCartSubtotal().replace(",", ""));
                runOnUiThread(() -> basketAmountText.setText("QR " + cartTotal));
                double discount = discountAmount;
                if (discount > 0.0) {
                    double total = cartTotal;
                    if (total - discount > 0.0) {
                        cartTotal = total - discount;
                        runOnUiThread(() -> {
                            discountSummaryLayout.setVisibility(View.VISIBLE);
                            discountAmountText.setText("QR -" + discountAmount);
                        });
                    } else if (total - discount == 0.0) {
                        cartTotal = total - discount;
                        runOnUiThread(() -> {
                            discountSummaryLayout.setVisibility(View.VISIBLE);
                            discountAmountText.setText("QR -" + discountAmount);
                        });
                        // A zero total with free shipping needs no payment method. The code
                        // becomes "free", and the payment, wallet and braveTia sections are
                        // hidden.
                        if (freeShipping) {
                            paymentMethodCode = "free";
                            runOnUiThread(() -> {
                                paymentMethodLabel.setVisibility(View.GONE);
                                clearPaymentSelection();
                                paymentMethodsLayout.setVisibility(View.GONE);
                                paymentMethodLabel.setVisibility(View.GONE);
                                savedCardsLayout.setVisibility(View.GONE);
                                walletContainer.setVisibility(View.GONE);
                                braveTiaVisible = false;
                                braveTiaLayout.setVisibility(View.GONE);
                                loyaltyText.setVisibility(View.GONE);
                                discountAmountText.setText("QR -" + String.valueOf(amountToPay));
                                totalAmountText.setText("QR 0.0");
                                grandTotalText.setText("QR 0.0");
                                payableAmount = 0.0;
                                amountToPay = 0.0;
                            });
                            discountBalanceDue = 0.0;
                        }
                    } else {
                        runOnUiThread(() -> discountSummaryLayout.setVisibility(View.GONE));
                    }
                }
                // The opening total is the discounted cart total; shipping is added once a
                // shipping switch is turned on.
                amountToPay = cartTotal;
                runOnUiThread(() -> {
                    totalAmountText.setText("QR " + String.valueOf(amountToPay));
                    grandTotalText.setText("QR " + String.valueOf(amountToPay));
                });
                payableAmount = amountToPay;
            }
            termsCheckBox = findViewById(R.id.fcAgreeTC);
            // The terms box starts checked, so termsAccepted is TRUE until the user unticks it.
            runOnUiThread(() -> {
                termsCheckBox.setChecked(true);
                termsAccepted = Boolean.TRUE;
            });
            termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    termsAccepted = isChecked ? Boolean.TRUE : Boolean.FALSE);
            termsText = findViewById(R.id.txtTermsAndConditions);
            termsText.setOnClickListener(v -> {
                Intent intent = new Intent(this, TermsConditionsActivity.class);
                startActivity(intent);
            });
            runOnUiThread(() -> {
                DrawableCompat.setTintList(DrawableCompat.wrap(braveTiaSwitch.getThumbDrawable()),
                        new ColorStateList(switchStates, thumbColors));
                DrawableCompat.setTintList(DrawableCompat.wrap(braveTiaSwitch.getTrackDrawable()),
                        new ColorStateList(switchStates, trackColors));
            });
            // The braveTia switch gets the same sizing as the shipping switches.
            int measuredWidth = shippingGroup.getMeasuredWidth();
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(measuredWidth, dpToPx(60), 1.0F);
            params.setMargins(0, 0, 0, 5);
            braveTiaSwitch.setLayoutParams(params);
            braveTiaSwitch.setPadding(15, 10, 10, 10);
            braveTiaSummaryLayout = findViewById(R.id.linearFCSummery);
            Runnable braveTiaRunnable;
            // braveTia details come from the stored login. A user id of "0", or no braveTia login,
            // hides the section and sets braveTiaVisible to false.
            if (loginPreferences.isFcLoggedIn()) {
                braveTiaUserId = loginPreferences.getFcDetails().get("FCUserId");
                braveTiaNumber = loginPreferences.getFcDetails().get("FCNumber");
                braveTiaTotalPoints = loginPreferences.getFcTotals().get("FCTotalPoint");
                long totalAmount = loginPreferences.getFcTotals().get("FCTotalAmount");
                braveTiaTotalAmount = totalAmount;
                // A total amount of 0 leaves braveTiaBalance at 0.0.
                if (totalAmount != 0L) {
                    try {
                        // The long total becomes a double through its text, so 250 becomes 250.0.
                        braveTiaBalance = Double.parseDouble(String.valueOf(totalAmount));
                    } catch (Exception e) {
                    }
                }
                if (!braveTiaUserId.equals("0")) {
                    braveTiaRunnable = () -> {
                        braveTiaVisible = true;
                        braveTiaLayout.setVisibility(View.VISIBLE);
                        loyaltyText.setVisibility(View.VISIBLE);
                        braveTiaTotalText.setText("" + braveTiaBalance);
                    };
                } else {
                    braveTiaRunnable = () -> {
                        braveTiaVisible = false;
                        braveTiaLayout.setVisibility(View.GONE);
                        loyaltyText.setVisibility(View.GONE);
                    };
                }
            } else {
                braveTiaRunnable = () -> {
                    braveTiaVisible = false;
                    braveTiaLayout.setVisibility(View.GONE);
                    loyaltyText.setVisibility(View.GONE);
                    braveTiaSwitch.setFocusable(false);
                };
            }
            runOnUiThread(braveTiaRunnable);
            // The row can toggle the switch only once a shipping method is chosen, since the
            // redeem check is made against the total that includes shipping.
            braveTiaLayout.setOnClickListener(v -> {
                if (!shippingMethodCode.isEmpty() && !shippingMethodCode.equals("") && shippingMethodCode.length() != 0) {
                    runOnUiThread(() -> braveTiaSwitch.toggle());
                } else {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Please select shipping method",
                            Toast.LENGTH_LONG).show());
                }
            });
            // Turning the switch on while braveTia is already applied does nothing. With an
            // eligible, available redemption it asks for confirmation; otherwise it turns itself
            // back off and shows redeemMessage. Turning it off runs no code here.
            braveTiaSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (braveTiaApplied) {
                        return;
                    }
                    if (redeemEligible && redeemAvailable) {
                        // The dialog cannot be cancelled. Yes passes redeemAmount, integer text
                        // from getInt, through Integer.parseInt to onRedeemConfirmed; No reports a
                        // refusal.
                        new androidx.appcompat.app.AlertDialog.Builder(this)
                                .setMessage(redeemMessage + "\n" + redeemSecondMessage)
                                .setCancelable(false)
                                .setPositiveButton("Yes", (dialog, which) ->
                                        onRedeemConfirmed(Boolean.TRUE, Integer.parseInt(redeemAmount)))
                                .setNegativeButton("No", (dialog, which) -> onRedeemConfirmed(Boolean.FALSE, 0))
                                .show();
                    } else {
                        braveTiaSwitch.setChecked(false);
                        Toast.makeText(getApplicationContext(), redeemMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Ignored until an address response has arrived, and also while an
            // AddressBottomDialogFragment is already attached, so repeated taps open only one
            // picker.
            changeAddressText.setOnClickListener(v -> {
                if (addressesLoaded) {
                    try {
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof AddressBottomDialogFragment) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    runOnUiThread(() -> {
                        addressDialog = new AddressBottomDialogFragment(this, addressResponse);
                        addressDialog.show(getSupportFragmentManager(), "ActionBottomDialog");
                    });
                }
            });
            (mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            // Opens the address editor for the selected address, or for the first address while
            // selectedAddressId is "false". With an empty address list, getJSONObject(0) throws
            // and the tap does nothing.
            mapFrame.setOnClickListener(v -> {
                if (addressesLoaded) {
                    try {
                        JSONObject result = new JSONArray(addressResponse).getJSONObject(0);
                        if (result.getJSONObject("data").getString("status").equals("success")) {
                            JSONArray addresses = result.getJSONObject("data").getJSONArray("address");
                            if (selectedAddressId.equals("false")) {
                                JSONObject firstAddress = addresses.getJSONObject(0);
                                String id = firstAddress.getString("address_id");
                                String firstName = firstAddress.getString("firstname");
                                String lastName = firstAddress.getString("lastname");
                                String regionName = firstAddress.getString("region");
                                String country = firstAddress.getString("country");
                                String mobile = firstAddress.getString("phone");
                                String street = firstAddress.getString("street_no");
                                String zone = firstAddress.getString("zone_no");
                                String building = firstAddress.getString("building_no");
                                String regionCode = firstAddress.getString("region_id");
                                String lat = firstAddress.getString("refine_latitude");
                                String lng = firstAddress.getString("refine_longitude");
                                String landmarkText = firstAddress.getString("landmark");
                                Boolean refined = firstAddress.getBoolean("refine_status");
                                String flatNo = firstAddress.getString("flat_no");
                                addressFields[0] = firstName;
                                addressFields[1] = lastName;
                                addressFields[2] = regionName;
                                addressFields[3] = country;
                                addressFields[4] = mobile;
                                addressFields[5] = street;
                                addressFields[6] = zone;
                                addressFields[7] = building;
                                addressFields[8] = id;
                                addressFields[9] = String.valueOf(refined);
                                addressFields[10] = lat;
                                addressFields[11] = lng;
                                addressFields[12] = landmarkText;
                                addressFields[13] = regionCode;
                                addressFields[14] = flatNo;
                                Intent editIntent = new Intent(this, Ced_UpdateAddressbook.class);
                                editIntent.putExtra("frompayment", true);
                                editIntent.putExtra("update", addressFields);
                                editIntent.putExtra("shipping", "shipping");
                                startActivity(editIntent);
                            } else {
                                for (int i = 0; i < addresses.length(); i++) {
                                    JSONObject address = addresses.getJSONObject(i);
                                    String id = address.getString("address_id");
                                    if (id.equals(selectedAddressId)) {
                                        String firstName = address.getString("firstname");
                                        String lastName = address.getString("lastname");
                                        String regionName = address.getString("region");
                                        String country = address.getString("country");
                                        String mobile = address.getString("phone");
                                        String street = address.getString("street_no");
                                        String zone = address.getString("zone_no");
                                        String building = address.getString("building_no");
                                        String regionCode = address.getString("region_id");
                                        String lat = address.getString("refine_latitude");
                                        String lng = address.getString("refine_longitude");
                                        String landmarkText = address.getString("landmark");
                                        Boolean refined = address.getBoolean("refine_status");
                                        String flatNo = address.getString("flat_no");
                                        addressFields[0] = firstName;
                                        addressFields[1] = lastName;
                                        addressFields[2] = regionName;
                                        addressFields[3] = country;
                                        addressFields[4] = mobile;
                                        addressFields[5] = street;
                                        addressFields[6] = zone;
                                        addressFields[7] = building;
                                        addressFields[8] = id;
                                        addressFields[9] = String.valueOf(refined);
                                        addressFields[10] = lat;
                                        addressFields[11] = lng;
                                        addressFields[12] = landmarkText;
                                        addressFields[13] = regionCode;
                                        addressFields[14] = flatNo;
                                        Intent editIntent = new Intent(this, Ced_UpdateAddressbook.class);
                                        editIntent.putExtra("frompayment", true);
                                        editIntent.putExtra("update", addressFields);
                                        editIntent.putExtra("shipping", "shipping");
                                        startActivity(editIntent);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            });
            // One bottom sheet holds a horizontal date list and a three-column time grid; the
            // fetch methods set their adapters later.
            timeSlotSheet = new BottomSheetDialog(this);
            View timeSlotView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_time_slot, null);
            runOnUiThread(() -> timeSlotSheet.setContentView(timeSlotView));
            dateRecycler = timeSlotView.findViewById(R.id.recyclerViewDateSlot);
            LinearLayoutManager dateLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            dateRecycler.setLayoutManager(dateLayoutManager);
            confirmSlotButton = timeSlotView.findViewById(R.id.btnMySlot);
            timeRecycler = timeSlotView.findViewById(R.id.recyclerViewTimeSlot);
            GridLayoutManager timeLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            timeRecycler.setLayoutManager(timeLayoutManager);
            changeSlotText.setOnClickListener(v -> timeSlotSheet.show());
            // Reads both adapters' positions and shows the matching date and slot. Before both
            // adapters exist the call throws and the tap does nothing.
            confirmSlotButton.setOnClickListener(v -> {
                try {
                    selectedDateIndex = dateAdapter.getSelectedPosition();
                    selectedTimeIndex = timeAdapter.getSelectedPosition();
                    showDeliveryDate(deliveryDates.get(selectedDateIndex));
                    showDeliveryTime(timeSlots.get(timeSlotIds[selectedTimeIndex]), timeSlotIds[selectedTimeIndex]);
                    timeSlotSheet.cancel();
                } catch (Exception e) {
                }
            });
            // Restores the adapters to the last confirmed positions. Confirming also ends in
            // cancel(), so at that point it restores the positions just chosen.
            timeSlotSheet.setOnCancelListener(dialog -> {
                try {
                    dateAdapter.setSelectedPosition(selectedDateIndex);
                    timeAdapter.setSelectedPosition(selectedTimeIndex);
                } catch (Exception e) {
                }
            });
            // Wallet controls stay hidden until fetchWalletAmount reports a positive balance.
            runOnUiThread(() -> {
                walletSwitch.setVisibility(View.GONE);
                walletContainer.setVisibility(View.GONE);
            });
            walletContainer.setOnClickListener(v -> walletSwitch.toggle());
            cardDetailsSheet = new BottomSheetDialog(this);
            View cardDetailsView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog_card_details, null);
            runOnUiThread(() -> cardDetailsSheet.setContentView(cardDetailsView));
            apiService = (retrofit = new Retrofit.Builder().baseUrl(loginPreferences.getBaseUrl())
                    .client(ClientFactory.getClient(this)).addConverterFactory(GsonConverterFactory.create())
                    .build()).create(ApiService.class);
            cartPreferences = new CartPreferences(this);
            loginPreferences = new LoginPreferences(this);
            // Set before the listeners that can place an order are attached.
            saveShippingPaymentUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/checkout/saveshippingpayament";
            paymentMethodsLayout = findViewById(R.id.radiogroup);
            continueButton = findViewById(R.id.continueshipping);
            continueButton.setEnabled(true);
            continueButton.setClickable(true);
            // Created here, before fetchShippingPayment starts below, because showPaymentMethods
            // reads and clears them.
            paymentMethodCodes = new HashMap<>();
            paymentAdditionalData = new HashMap<>();
            checkoutRequest = new JSONObject();
            try {
                // Recomputes the totals when the wallet is toggled. While a redemption is in
                // progress it refuses and turns itself off.
                walletSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (redeemInProgress) {
                        runOnUiThread(() -> {
                            walletSwitch.setChecked(false);
                            Toast.makeText(getApplicationContext(), "Please wait while Rewards Club amount processing",
                                    Toast.LENGTH_LONG).show();
                        });
                        return;
                    }
                    walletSelected = isChecked;
                    // Each toggle restarts from the full balance, so a smaller amount used earlier
                    // is not carried over.
                    walletBalance = walletBalanceTotal;
                    if (isChecked) {
                        runOnUiThread(() -> {
                            walletBackgroundLayout.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.white_background_green_border_round));
                            totalMyBalanceText.setTextColor(getResources().getColor(R.color.txt_red));
                        });
                        // A zero balance turns the switch back off.
                        if (walletBalance.doubleValue() == 0.0) {
                            walletSelected = Boolean.FALSE;
                            runOnUiThread(() -> {
                                walletSwitch.setChecked(false);
                                Toast.makeText(getApplicationContext(), "You have no wallet balance",
                                        Toast.LENGTH_LONG).show();
                            });
                            return;
                        }
                        // Trace: cart 80, shipping 10 and braveTia 50 leave 40.0. A balance of 100
                        // covers it: the code becomes "free", the label shows 60.0 left, and
                        // walletBalance becomes 40.0, the amount sent. A balance of 25 instead
                        // leaves 15.0 to pay with another method.
                        if (shippingSelected) {
                            amountToPay = 0.0;
                            amountToPay = shippingAmount + cartTotal;
                        } else {
                            amountToPay = cartTotal;
                        }
                        if (braveTiaApplied) {
                            amountToPay = amountToPay - braveTiaAmount;
                        }
                        // Nothing is left to pay, so the wallet changes nothing.
                        if (amountToPay <= 0.0) {
                            return;
                        }
                        runOnUiThread(() -> balanceAmountLayout.setVisibility(View.VISIBLE));
                        if (amountToPay <= walletBalance) {
                            runOnUiThread(() -> {
                                paymentMethodCode = "free";
                                clearPaymentSelection();
                                paymentMethodsLayout.setVisibility(View.GONE);
                                paymentMethodLabel.setVisibility(View.GONE);
                                savedCardsLayout.setVisibility(View.GONE);
                                walletAmountText.setText("My Balance available amount : "
                                        + (walletBalance.doubleValue() - amountToPay.doubleValue()));
                                // From here on, walletBalance is the amount taken from the wallet,
                                // which submitOrder passes on as my_balance_amount.
                                walletBalance = amountToPay;
                                balanceAmountText.setText("QR -" + String.valueOf(amountToPay));
                                totalAmountText.setText("QR 0.0");
                                grandTotalText.setText("QR 0.0");
                                walletBalanceDue = 0.0;
                                payableAmount = 0.0;
                                amountToPay = 0.0;
                                // Unless braveTia has already been redeemed, its section is
                                // hidden, because nothing is left to redeem against.
                                if (!braveTiaRedeemed) {
                                    braveTiaVisible = false;
                                    braveTiaLayout.setVisibility(View.GONE);
                                    loyaltyText.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            runOnUiThread(() -> {
                                balanceAmountText.setText("QR -" + String.valueOf(walletBalance));
                                paymentMethodsLayout.setVisibility(View.VISIBLE);
                                paymentMethodLabel.setVisibility(View.VISIBLE);
                                if (hasSavedCards) {
                                    savedCardsLayout.setVisibility(View.VISIBLE);
                                }
                                walletAmountText.setText("My Balance available amount : 0.00");
                                // The whole balance is used, and the rest remains payable by
                                // another method.
                                amountToPay = amountToPay - walletBalance;
                                totalAmountText.setText("QR " + String.valueOf(amountToPay));
                                grandTotalText.setText("QR " + String.valueOf(amountToPay));
                                walletBalanceDue = amountToPay;
                                payableAmount = amountToPay;
                            });
                        }
                        runOnUiThread(() -> {
                            continueButton.setText(getResources().getString(R.string.placeorder));
                            additionalDataLayout.removeAllViews();
                            appPaymentMode = false;
                        });
                    } else {
                        runOnUiThread(() -> {
                            walletBackgroundLayout.setBackground(ContextCompat.getDrawable(this,
                                    R.drawable.white_background_greylight_round));
                            totalMyBalanceText.setTextColor(getResources().getColor(R.color.AppTheme));
                            amountToPay = 0.0;
                        });
                        // Turning the wallet off rebuilds the total from shipping and cart, less
                        // any applied braveTia amount, and shows the payment sections again.
                        if (shippingSelected) {
                            amountToPay = shippingAmount + cartTotal;
                        } else {
                            amountToPay = cartTotal;
                        }
                        // The braveTia section comes back when its balance is at least 25.0.
                        if (braveTiaBalance >= 25.0) {
                            runOnUiThread(() -> {
                                braveTiaVisible = true;
                                braveTiaLayout.setVisibility(View.VISIBLE);
                                loyaltyText.setVisibility(View.VISIBLE);
                            });
                        }
                        if (braveTiaApplied) {
                            amountToPay = amountToPay - braveTiaAmount;
                        }
                        if (amountToPay <= 0.0) {
                            return;
                        }
                        runOnUiThread(() -> {
                            walletAmountText.setText("My Balance available amount : " + String.valueOf(walletBalance));
                            balanceAmountLayout.setVisibility(View.GONE);
                            balanceAmountText.setText("QR -" + String.valueOf(walletBalance));
                            paymentMethodsLayout.setVisibility(View.VISIBLE);
                            paymentMethodLabel.setVisibility(View.VISIBLE);
                            if (hasSavedCards) {
                                savedCardsLayout.setVisibility(View.VISIBLE);
                            }
                            totalAmountText.setText("QR " + String.valueOf(amountToPay));
                            grandTotalText.setText("QR " + String.valueOf(amountToPay));
                            payableAmount = amountToPay;
                        });
                    }
                });
                // Returns to the navigation screen with "addmore", clearing the task and finishing
                // checkout.
                addItemText.setOnClickListener(v -> {
                    Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("addmore", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finish();
                });
                // While the shipping information is unsaved, this first starts whatever is
                // missing. That means the dates when no date or slot is set, the
                // shipping-information save when both codes exist, or the shipping methods when
                // none is chosen. These requests do not stop the tap; validation continues with
                // the current state.
                continueButton.setOnClickListener(v -> {
                    if (!shippingInfoSaved) {
                        if (!shippingMethodCode.isEmpty() && !shippingMethodCode.equals("")
                                && shippingMethodCode.length() != 0) {
                            if (deliveryDate.equals("") || deliveryTime.equals("")) {
                                fetchDeliveryDates(selectedRegionId, selectedRegion);
                            } else {
                                String methodId = shippingMethodId;
                                if (methodId != null) {
                                    String carrierCode = shippingCarrierCode;
                                    if (carrierCode != null) {
                                        saveShippingInformation(carrierCode, methodId);
                                    }
                                }
                            }
                        } else {
                            fetchShippingMethods();
                        }
                    }
                    // Checks run in order: shipping available, a shipping method, a payment
                    // method, then the terms. Only the matching message is shown, and the order
                    // goes ahead only when the date and slot are both set.
                    boolean available = shippingAvailable;
                    Runnable action;
                    if (available) {
                        if (!shippingMethodCode.isEmpty() && !shippingMethodCode.equals("")
                                && shippingMethodCode.length() != 0) {
                            deliveryComment = orderCommentInput.getText().toString();
                            if (walletSwitch.isChecked()) {
                                String paymentCode = paymentMethodCode;
                                if (paymentCode == null || paymentCode.isEmpty()) {
                                    action = () -> {
                                        Toast.makeText(this, getResources().getString(R.string.selectpaymentfirst),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            scrollToView(paymentMethodLabel);
                                        } catch (Exception e) {
                                        }
                                    };
                                } else if (payableAmount > 0.0 && paymentMethodCode.equals("free")) {
                                    // Code "free" with something still payable means the covering
                                    // deduction was removed, for example by turning the wallet off
                                    // after it covered the total. The payment sections are
                                    // therefore shown again and a method is asked for.
                                    action = () -> {
                                        paymentMethodsLayout.setVisibility(View.VISIBLE);
                                        paymentMethodLabel.setVisibility(View.VISIBLE);
                                        if (hasSavedCards) {
                                            savedCardsLayout.setVisibility(View.VISIBLE);
                                        }
                                        Toast.makeText(this, getResources().getString(R.string.selectpaymentfirst),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            scrollToView(paymentMethodLabel);
                                        } catch (Exception e) {
                                        }
                                    };
                                } else if (!termsAccepted) {
                                    action = () -> {
                                        Toast.makeText(this, getResources().getString(R.string.termsconditions),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            scrollToTerms();
                                        } catch (Exception e) {
                                        }
                                    };
                                } else {
                                    if (termsAccepted) {
                                        // A missing date or slot ends the tap with no message.
                                        if (deliveryDate.equals("") || deliveryTime.equals("")) {
                                            return;
                                        }
                                        // Passes the wallet amount to use, which the wallet
                                        // listener has already limited to the total.
                                        submitOrder(true, walletBalance);
                                        return;
                                    }
                                    action = () -> {
                                        try {
                                            scrollToTerms();
                                        } catch (Exception e) {
                                        }
                                        Toast.makeText(this, getResources().getString(R.string.termsconditions),
                                                Toast.LENGTH_LONG).show();
                                    };
                                }
                            } else {
                                String paymentCode = paymentMethodCode;
                                if (paymentCode == null || paymentCode.isEmpty()) {
                                    action = () -> {
                                        try {
                                            scrollToView(paymentMethodLabel);
                                        } catch (Exception e) {
                                        }
                                        Toast.makeText(this, getResources().getString(R.string.selectpaymentfirst),
                                                Toast.LENGTH_LONG).show();
                                    };
                                } else if (payableAmount > 0.0 && paymentMethodCode.equals("free")) {
                                    action = () -> {
                                        paymentMethodsLayout.setVisibility(View.VISIBLE);
                                        paymentMethodLabel.setVisibility(View.VISIBLE);
                                        if (hasSavedCards) {
                                            savedCardsLayout.setVisibility(View.VISIBLE);
                                        }
                                        Toast.makeText(this, getResources().getString(R.string.selectpaymentfirst),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            scrollToView(paymentMethodLabel);
                                        } catch (Exception e) {
                                        }
                                    };
                                } else {
                                    if (termsAccepted) {
                                        if (deliveryDate.equals("") || deliveryTime.equals("")) {
                                            return;
                                        }
                                        // Without the wallet, no balance is used.
                                        submitOrder(false, 0.0);
                                        return;
                                    }
                                    action = () -> {
                                        Toast.makeText(this, getResources().getString(R.string.termsconditions),
                                                Toast.LENGTH_LONG).show();
                                        try {
                                            scrollToTerms();
                                        } catch (Exception e) {
                                        }
                                    };
                                }
                            }
                        } else {
                            action = () -> {
                                Toast.makeText(this, getResources().getString(R.string.selectshippinfmethodfirst),
                                        Toast.LENGTH_LONG).show();
                                try {
                                    scrollToView(shippingMethodLabel);
                                } catch (Exception e) {
                                }
                            };
                        }
                    } else {
                        // Shipping is not available, so the server's error message for the chosen
                        // method is shown in a dialog.
                        action = () -> {
                            androidx.appcompat.app.AlertDialog.Builder builder =
                                    new androidx.appcompat.app.AlertDialog.Builder(this);
                            builder.setMessage(shippingErrorMessage).setCancelable(false)
                                    .setPositiveButton("OK", (dialog, which) -> {
                                        runOnUiThread(() -> {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                            }
                                        });
                                        dialog.cancel();
                                    });
                            builder.create().show();
                        };
                    }
                    // The chosen message or dialog runs on the main thread.
                    runOnUiThread(action);
                });
            } catch (Exception e) {
            }
            // Starts the address chain. The shipping-payment request below runs in parallel, so
            // either response may arrive first.
            prepareAddressRequest();
            JSONObject addressParams = new JSONObject();
            try {
                addressParams.put("Role", "USER");
                if (cartPreferences.getCartId() != null) {
                    addressParams.put("cart_id", cartPreferences.getCartId());
                }
                if (loginPreferences.isLoggedIn()) {
                    addressParams.put("hashkey", loginPreferences.getPassword());
                    addressParams.put("customer_id", loginPreferences.getCustomerId());
                    addressParams.put("store_id", loginPreferences.getStoreId());
                }
            } catch (JSONException e) {
            }
            // Payment rows are built from this response, independent of the chosen address.
            fetchShippingPayment(addressParams);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Network callbacks check this flag so they do not start screens after the activity is
        // gone.
        destroyed = Boolean.TRUE;
        super.onDestroy();
    }

    /**
     * Handles only the first result for request 101. It collects the permissions still denied and,
     * if the system would show a rationale for the first one, offers the app settings screen. It
     * then requests the map again, so onMapReady sees the new permission state.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The counter is raised before the comparison, so the first result gives 1 and is handled,
        // while the second gives 2 and is not.
        if (requestCode == 101 && ++permissionRequestCount < 2) {
            for (String permission : missingPermissions) {
                if (!hasPermission(permission)) {
                    deniedPermissions.add(permission);
                }
            }
            // shouldShowRequestPermissionRationale is true after a plain denial and false once the
            // user has asked not to be asked again, so only the first case shows the dialog.
            if (deniedPermissions.size() > 0 && shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                runOnUiThread(() -> {
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setTitle("Location Permission Denied");
                    builder.setMessage("These permissions are mandatory for the application. Please allow access.");
                    builder.setPositiveButton("Yes", (dialog, which) -> {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        } catch (Exception e) {
                            // If the settings screen cannot be started, checkout is closed.
                            finish();
                        }
                    });
                    builder.show();
                });
            }
            try {
                runOnUiThread(() -> mapFragment.getMapAsync(this));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        try {
            // Half a second after resuming, asks for the missing location permissions while fewer
            // than two results have been handled. It also shows the location settings alert when
            // LocationTrack reports no location.
            new Handler().postDelayed(() -> {
                requiredPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                requiredPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
                missingPermissions = findMissingPermissions(requiredPermissions);
                if (missingPermissions.size() > 0) {
                    if (permissionRequestCount < 2) {
                        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 101);
                    }
                }
                locationTrack = new LocationTrack(this);
                if (!locationTrack.canGetLocation()) {
                    locationTrack.showSettingsAlert();
                }
            }, 500L);
        } catch (Exception e) {
        }
        resumeCount++;
        try {
            runOnUiThread(() -> {
                // Looks the button up again and re-enables it. placeOrder disables it, and a
                // successful order leaves it disabled while ProceesOrder is open.
                continueButton = findViewById(R.id.continueshipping);
                continueButton.setEnabled(true);
                continueButton.setClickable(true);
            });
        } catch (Exception e) {
        }
        try {
            Boolean notDestroyed = Boolean.FALSE;
            // Cleared on every resume, so callbacks resume their work.
            destroyed = notDestroyed;
            // A pending reload is consumed and run one second later; otherwise refreshSkipped is
            // reset.
            if (reloadAddressesOnResume) {
                reloadAddressesOnResume = notDestroyed;
                if (!destroyed) {
                    new Handler().postDelayed(() -> prepareAddressRequest(), 1000L);
                }
            } else {
                refreshSkipped = notDestroyed;
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Unchecks every payment radio, each on the main thread. index is copied on each pass because
     * the lambda needs an effectively final value. Each button's listener then restores its plain
     * background.
     */
    public void clearPaymentSelection() {
        int i = 0;
        try {
            for (; i < paymentButtons.size(); i++) {
                int index = i;
                runOnUiThread(() -> paymentButtons.get(index).setChecked(false));
            }
        } catch (Exception e) {
        }
    }
}
