/*
 * Shows the shopping cart and drives its checkout. refreshCart builds request parameters from the
 * login and cart preferences, fetchCart posts them to the view-cart endpoint, and populateCart
 * turns the returned JSON into item maps, option maps and totals for a CartListAdapter bound to
 * the list. The adapter reports subtotal changes back through onSubtotalChanged, which updates the
 * total and shows the empty-cart view at zero. applyCoupon applies or removes a coupon, and
 * clearCart empties the cart over OkHttp. Discount and free-shipping state lives in static fields
 * of CartMainFragment, and the item count in static fields of Ced_NavigationActivity, so other
 * screens read what this one writes.
 */
package com.syvidor.app.mn_cart_listing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.LocalStore;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_checkout_addon.EwalletShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements SubtotalListener so the adapter built in populateCart can call onSubtotalChanged with
 * a new subtotal whenever item rows change.
 */
public class Ced_CartListing extends AppCompatActivity implements CartListAdapter.SubtotalListener {

    /**
     * The field is static, so it is shared by every instance of this screen. populateCart clears
     * it before reading each cart's products.
     */
    static boolean hasDownloadable;
    /**
     * Session data for the shop: the base URL, store id, customer id, hash key, access key and
     * login state used by every request here.
     */
    public LoginPreferences userSession;
    public LocalStore cartHelper;
    /**
     * Persists the cart id, subtotal, amount and currency code that populateCart reads from each
     * view-cart response.
     */
    public CartPreferences cartStore;
    /**
     * Raw view-cart response text; fetchCart writes it and populateCart parses it, so it must be
     * set before populateCart runs.
     */
    String cartJson = "";
    /**
     * Overwritten for each product in the populateCart loop, so after the loop it holds the type
     * of the last product.
     */
    String productType;
    String itemsCount;

    TextView topLineText;


    TextView itemsCountView;
    LoadingDialog progressDialog;
    /**
     * Taken from the response's is_discount flag; when true, populateCart shows the coupon the
     * server reports as applied.
     */
    Boolean isDiscount;
    LottieAnimationView loaderAnimation;
    FrameLayout homeButton, backButton, clearCartButton;
    JSONArray productsArray = null;
    JSONObject cartResponse = null;
    TextView discountAmountText, grandTotalText, viewAllButton, checkoutButton;
    String intentCouponCode = "";
    /**
     * Checkout compares subtotal with minimumOrderAmount. minimumOrderAmount stays 0.0 unless the
     * response carries minimum_order_amount, so without that field any subtotal of zero or more
     * passes.
     */
    Double subtotal = 0.0, minimumOrderAmount = 0.0;
    String pendingCouponCode = "";
    String placeholderText = "";
    boolean isLoading = false;
    /**
     * Starts false and is set from the products in populateCart; it hides the voucher UI and picks
     * the e-wallet payment screen.
     */
    boolean isEwallet = false;
    /**
     * Holds the typed code when Apply is tapped and the server's coupon after a load; the remove
     * button sends whatever it holds at that moment.
     */
    String couponCode = "";
    LinearLayout emptyCartLayout;
    RelativeLayout couponheader;
    TextView couponCodeText;
    ListView cartListView;
    private LinearLayout footerLayout;
    /**
     * Recreated by refreshCart before each load, filled with one map per product by populateCart,
     * and handed to the adapter.
     */
    ArrayList<HashMap<String, String>> cartItems;
    ArrayList<String> itemLabels;
    HashMap<String, String> extraMap;

    /**
     * Maps item id to a value-to-label map of that item's chosen options. It is created once in
     * onCreate, so later loads add entries or overwrite them by item id.
     */
    HashMap<String, HashMap<String, String>> configurableOptions;
    /**
     * Maps item id to strings of the form label#title#qty#price, one for each chosen bundle value.
     */
    HashMap<String, ArrayList<String>> bundleOptions;
    /**
     * Endpoints are built in onCreate by appending fixed REST paths to the session base URL.
     */
    String viewCartUrl;
    private String emptyCartUrl;
    /**
     * Shared body for view-cart requests. refreshCart puts keys into the same object on every
     * call, so a key set by an earlier call stays unless it is put again.
     */
    JSONObject requestParams;

    LocalStore checkoutHelper;
    private CartListAdapter cartAdapter;

    /**
     * Coupon endpoint used by applyCoupon for both applying and removing.
     */
    String couponUrl = "";

    LinearLayout voucherDisplayLayout, voucherLayout, voucherBackground, voucherAppliedLayout;
    EditText voucherCodeInput;
    TextView voucherApplyButton, voucherErrorText, voucherAppliedText, voucherDisplayText;
    ImageView removeVoucherButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup sits in one try block, so an exception partway through, such as a
        // missing view, silently skips every step after it, including the first cart load.
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_activity_cart_listing_new);

        try {

            backButton = findViewById(R.id.butBack);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


            homeButton = findViewById(R.id.butHome);
            homeButton.setVisibility(View.VISIBLE);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home restarts the navigation activity in a fresh task and finishes every
                    // activity in this task's affinity.
                    Intent backIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(backIntent);
                    finishAffinity();
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            // The preferences and the local store must exist before the click handlers and
            // refreshCart use them.
            cartStore = new CartPreferences(this);
            userSession = new LoginPreferences(this);
            cartHelper = new LocalStore(this);

            clearCartButton = findViewById(R.id.butClearCart);

            emptyCartLayout = findViewById(R.id.linearEmptyItem);
            couponheader = findViewById(R.id.couponheader);
            couponCodeText = findViewById(R.id.couponcodetext);
            cartListView = findViewById(R.id.MageNative_cartlist);

            TextView conti = findViewById(R.id.conti);

            topLineText = findViewById(R.id.txtTopLine);
            footerLayout = findViewById(R.id.footer_cart);

            itemsCountView = findViewById(R.id.txtSubItemsCount);

            loaderAnimation = findViewById(R.id.animation_view_loader);


            // Coupon code UI
            voucherDisplayLayout = findViewById(R.id.linearVoucherDisplay);
            voucherDisplayText = findViewById(R.id.txtVoucherDisplay);

            voucherLayout = findViewById(R.id.linearVoucher);
            voucherBackground = findViewById(R.id.linearVoucherBG);
            voucherCodeInput = findViewById(R.id.edtVoucherCode);
            voucherApplyButton = findViewById(R.id.txtVoucherApply);
            voucherErrorText = findViewById(R.id.txtVoucherError);

            voucherAppliedLayout = findViewById(R.id.linearVoucherApplied);
            voucherAppliedText = findViewById(R.id.txtVoucherApplied);
            removeVoucherButton = findViewById(R.id.imgRemoveVoucher);

            // Tapping the voucher prompt opens the code entry only for logged-in users; guests get
            // a toast instead.
            voucherDisplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userSession.isLoggedIn()){
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherCodeInput.setText("");
                        voucherLayout.setVisibility(View.VISIBLE);
                        // Restores the normal input background, replacing the error background
                        // that a failed apply sets.
                        voucherBackground.setBackground(getResources().getDrawable(R.drawable.white_background_greylight_round));
                        voucherErrorText.setVisibility(View.INVISIBLE);
                    }else {
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Toast.makeText(Ced_CartListing.this, "Please Login first to access this", Toast.LENGTH_LONG).show();
                    }
                }
            });

            voucherApplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty code only shows a toast; a non-empty one is sent to applyCoupon
                    // with remove set to false.
                    couponCode = voucherCodeInput.getText().toString();
                    if (couponCode.length() < 1) {
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Ced_CartListing.this, "Please enter coupon code", Toast.LENGTH_LONG).show();

                            }
                        });
                    } else {
                        applyCoupon(couponCode, false);
                    }
                }
            });

            removeVoucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal posts the current couponCode with the remove flag set.
                    applyCoupon(couponCode, true);
                }
            });

            conti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the static openSearchOnResume flag on Ced_NavigationActivity, then
                    // restarts that activity in a cleared task with the exceptfromhome extra and
                    // closes this one.
                    Ced_NavigationActivity.openSearchOnResume = true;

                    Intent backIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    backIntent.putExtra("exceptfromhome", "true");
                    startActivity(backIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finish();
                }
            });

            // Clearing asks for confirmation first; only the positive button calls clearCart.
            clearCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Ced_CartListing.this != null) {
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Ced_CartListing.this);
                                builder.setMessage(R.string.Areyousuretoclearcart);
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearCart();
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
            });

            // Label list created here; nothing else in this class fills it.
            itemLabels = new ArrayList<>();

            // Each endpoint is the base URL plus a fixed path.
            viewCartUrl = userSession.getBaseUrl() + "rest/V1/mobiconnect/checkout/viewcart";

            emptyCartUrl = userSession.getBaseUrl() + "rest/V1/mobiconnect/checkout/emptycart";

            couponUrl = userSession.getBaseUrl() + "rest/V1/mobiconnect/checkout/coupon";

            bundleOptions = new HashMap<>();
            extraMap = new HashMap<>();
            configurableOptions = new HashMap<>();

            // Second LocalStore instance, separate from cartHelper.
            checkoutHelper = new LocalStore(this);
            requestParams = new JSONObject();


            discountAmountText = findViewById(R.id.discountamount);
            grandTotalText = findViewById(R.id.grandamount);

            checkoutButton = (TextView) findViewById(R.id.MageNative_checkout);
            viewAllButton = (TextView) findViewById(R.id.MageNative_viewall);

            // isEwallet is still false at this point because no products have loaded yet, so
            // onCreate always takes the else branch: view-all is shown and both buttons get 14sp
            // text.
            if (isEwallet) {
                viewAllButton.setVisibility(View.GONE);
            } else {

                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            }

            // View-all restarts the navigation activity in a cleared task with the addmore extra
            // set to true.
            viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent homeIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    homeIntent.putExtra("addmore", true);
                    startActivity(homeIntent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    finish();
                }
            });

            // Reads an optional couponcode extra; refreshCart reads the same extra again before
            // each load.
            if (getIntent().getExtras() != null) {
                intentCouponCode = getIntent().getStringExtra("couponcode");
            }

            // These checks read the visibilities the layout was inflated with, so which branch
            // runs depends on the layout defaults.
            if (voucherAppliedLayout.getVisibility() == View.VISIBLE){
                Ced_CartListing.this.runOnUiThread(new Runnable() {
                    public void run() {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherLayout.setVisibility(View.GONE);
                    }
                });
            } else if (voucherLayout.getVisibility() == View.VISIBLE) {
                Ced_CartListing.this.runOnUiThread(new Runnable() {
                    public void run() {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                Ced_CartListing.this.runOnUiThread(new Runnable() {
                    public void run() {
                        voucherDisplayLayout.setVisibility(View.VISIBLE);
                        voucherLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.GONE);
                        CartMainFragment.freeShipping = Boolean.FALSE;
                        CartMainFragment.discountAmount = 0.0;
                    }
                });
            }

            // Runs after the branch above, so the voucher UI always ends in its prompt state and
            // the static discount and free-shipping values are reset to none before the first
            // load.
            Ced_CartListing.this.runOnUiThread(new Runnable() {
                public void run() {
                    voucherDisplayLayout.setVisibility(View.VISIBLE);
                    voucherLayout.setVisibility(View.GONE);
                    voucherAppliedLayout.setVisibility(View.GONE);
                    CartMainFragment.freeShipping = Boolean.FALSE;
                    CartMainFragment.discountAmount = 0.0;
                }
            });

            // Clears the out-of-stock flag before the first load.
            CartMainFragment.outOfStock = false;
            refreshCart();
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Show the empty cart view once the badge count has dropped to zero
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count is a string written by populateCart, fetchCart, clearCart and
                    // onSubtotalChanged.
                    if (Ced_NavigationActivity.cartItemsCount.equals("0")) {
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                clearCartButton.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }, 2000L);
        } catch (Exception e) {

        }
    }

    /**
     * Apply coupon
     */

    public void applyCoupon(String coupon, Boolean remove) {
        // A local object shadows the requestParams field, so coupon calls never add keys to the
        // view-cart body.
        JSONObject requestParams = new JSONObject();
        try {

            requestParams.put("store_id", userSession.getStoreId());
            requestParams.put("customer_id", userSession.getCustomerId());
            // The hashkey value comes from the session's getPassword.
            requestParams.put("hashkey", userSession.getPassword());
            requestParams.put("coupon_code", coupon);
            // The remove key is sent only for removal, with the value "1"; apply requests leave it
            // out.
            if (remove) {
                requestParams.put("remove", "1");
            }

        } catch (JSONException e) {
        }
        try {
            // JsonResponseTask posts the JSON body to couponUrl and hands the response to this
            // callback. A JSONException thrown inside the callback, such as a missing key, is not
            // caught here.
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object json) throws JSONException {
                    String response = json.toString();
                    if (!remove) {
                        JSONObject jObject = new JSONObject(response);
                        // The result sits in an object under the cart_id key, holding success and
                        // message.
                        JSONObject cartResult = jObject.getJSONObject("cart_id");
                        boolean success = cartResult.getBoolean("success");
                        String message = cartResult.getString("message");
                        if (success) {
                            // free_shipping is first read as a string to skip an empty value, then
                            // read as a boolean. For example, "true" turns free shipping on,
                            // "false" turns it off, and "" goes to the else branch without
                            // parsing.
                            String discountString = cartResult.getString("free_shipping");
                            if (!discountString.equals("") && Boolean.valueOf(cartResult.getBoolean("free_shipping"))) {
                                CartMainFragment.freeShipping = Boolean.TRUE;

                            } else {
                                CartMainFragment.freeShipping = Boolean.FALSE;

                            }
                            // A non-empty discount_amount replaces the static discount whatever
                            // its sign. For example, "12.50" stores 12.5 and "0" stores 0.0; text
                            // that is not a number throws NumberFormatException.
                            discountString = cartResult.getString("discount_amount");
                            if (discountString != null && !discountString.equals("")) {
                                double discount_amount = Double.parseDouble(discountString);
                                CartMainFragment.discountAmount = discount_amount;
                                if (discount_amount > 0) {
                                    CartMainFragment.discountAmount = discount_amount;
                                }
                            }
                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            // On success the prompt and entry are hidden and the applied banner
                            // shows the code the user sent.
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.VISIBLE);
                                    voucherAppliedText.setText("Coupon " + coupon + " applied");
                                }
                            });
                        } else {
                            if(Ced_CartListing.this == null) {
                                return;
                            }else {

                                // On failure the discount is reset, the input gets an error
                                // background and the error text appears; the server message is not
                                // shown on this path.
                                Ced_CartListing.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        CartMainFragment.freeShipping = Boolean.FALSE;
                                        CartMainFragment.discountAmount = 0.0;
                                        voucherBackground.setBackground(getResources().getDrawable(2131231587));
                                        voucherErrorText.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } else {
                        // Removal reads the same cart_id result shape as apply.
                        JSONObject jObject = new JSONObject(response);
                        JSONObject cartResult = jObject.getJSONObject("cart_id");
                        boolean success = cartResult.getBoolean("success");
                        String message = cartResult.getString("message");
                        // After a successful removal the prompt shows again and the discount and
                        // free-shipping statics go back to none.
                        if (success) {
                            voucherAppliedLayout.setVisibility(View.GONE);
                            voucherDisplayLayout.setVisibility(View.VISIBLE);
                            CartMainFragment.freeShipping = Boolean.FALSE;
                            CartMainFragment.discountAmount = 0.0;
                        } else {
                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            // A failed removal only shows the server's message; the applied banner
                            // stays visible.
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(Ced_CartListing.this, " " + message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }

            }, this, "POST", requestParams.toString()).execute(couponUrl);
        } catch (Exception e) {

        }
    }

    @Override
    public void onSubtotalChanged(double subtotal) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            public void run() {
                                cartAdapter.notifyDataSetChanged();
                            }
                        });

                    } catch (Exception e) {

                    }
                    itemsCountView.setText("(" + Ced_NavigationActivity.cartItemsCount + " items)");
                    // Formats to two decimals, so 37.5 shows as "QAR 37.50".
                    grandTotalText.setText("QAR " + String.format("%.2f", subtotal));
                }
            });

            // Stored so the checkout minimum-order check uses the latest value instead of the one
            // from the last load.
            this.subtotal = subtotal;
            // A subtotal of exactly zero sets the shared count to "0", updates the badge and shows
            // the empty-cart view.
            if (subtotal == 0) {
                Ced_NavigationActivity.cartItemsCount = "0";
                Ced_NavigationActivity.updateCartBadge(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyCartLayout.setVisibility(View.VISIBLE);
                        clearCartButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Expects cartJson to hold a view-cart response with a data object, and cartItems to be
     * non-null, as refreshCart ensures. Any missing key throws, and the catch at the end prints
     * the error and skips every step after it.
     */
    public void populateCart() {
        try {
            // Hides the empty view before parsing; if parsing fails later, it stays hidden.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyCartLayout.setVisibility(View.GONE);
                    clearCartButton.setVisibility(View.VISIBLE);
                }
            });
            cartResponse = new JSONObject(cartJson);

            productsArray = cartResponse.getJSONObject("data").getJSONArray("products");

            // items_count is kept as text and later written both to the label and to the shared
            // count.
            itemsCount = cartResponse.getJSONObject("data").getString("items_count");
            // getString throws when grandtotal is absent, so the response must carry it even
            // though the total shown is built from subtotal.
            cartResponse.getJSONObject("data").getString("grandtotal");
            String currencyCode = cartResponse.getJSONObject("data").getString("currency_code");

            String subtotalText = cartResponse.getJSONObject("data").getString("subtotal");
            String allItems = cartResponse.getJSONObject("data").getString("items_count");

            isDiscount = cartResponse.getJSONObject("data").getBoolean("is_discount");
            if (isDiscount) {
                // With a server-side discount, free_shipping "1" turns free shipping on and any
                // other value turns it off. The discount amount comes from the first element of
                // the total array.
                couponCode = cartResponse.getJSONObject("data").getString("coupon");
                String free_shipping = cartResponse.getJSONObject("data").getString("free_shipping");
                String discount_amount = cartResponse.getJSONObject("data").getJSONArray("total").getJSONObject(0).getString("discount_amount");

                if (free_shipping.equals("1")) {
                    CartMainFragment.freeShipping = Boolean.TRUE;
                } else {
                    CartMainFragment.freeShipping = Boolean.FALSE;
                }

                // An empty discount string leaves the static discount as it was; Double.valueOf
                // throws on text that is not a number.
                if (discount_amount != null && !discount_amount.equals("")) {
                    CartMainFragment.discountAmount = Double.valueOf(discount_amount);
                }

                // Posted before the voucher-state runnable below, so that runnable already sees
                // the applied banner as visible.
                runOnUiThread(new Runnable() {
                    public void run() {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.VISIBLE);
                        voucherAppliedText.setText("Coupon " + couponCode + " applied");
                    }
                });
            } else {
                // Without a server-side discount, the discount and free-shipping statics are
                // reset.
                CartMainFragment.freeShipping = Boolean.FALSE;
                CartMainFragment.discountAmount = 0.0;
            }

            subtotal = Double.valueOf(subtotalText);

            itemsCountView.setText("(" + allItems + " items)");
            // Publishes the count to the shared static and refreshes the badge.
            Ced_NavigationActivity.cartItemsCount = allItems;
            Ced_NavigationActivity.updateCartBadge(false);

            String cartId = cartResponse.getJSONObject("data").getString("cart_id");


            // JSON null comes back from getString as the text "null", so that value is skipped and
            // the stored cart id is kept.
            if (cartId != null && !cartId.equals("null") && !cartId.equals(null)) {
                cartStore.setCartId(cartId);
            }

            // The minimum order is optional; when it is absent, the earlier value, 0.0 at first,
            // remains.
            if (cartResponse.getJSONObject("data").has("minimum_order_amount")) {
                minimumOrderAmount = Double.valueOf(cartResponse.getJSONObject("data").getString("minimum_order_amount"));
            }

            // The same subtotal text is stored as both the cart subtotal and the cart amount.
            cartStore.setCartSubtotal(subtotalText);
            cartStore.setCartAmount(subtotalText);
            cartStore.setCartCurrencyCode(currencyCode);
            Ced_NavigationActivity.cartItemsCount = allItems;
            // Reset before the loop so only products in this response can set it.
            hasDownloadable = false;

            for (int i = 0; i < productsArray.length(); i++) {
                JSONObject cartData = productsArray.getJSONObject(i);
                HashMap<String, String> itemMap;
                String productId = cartData.getString("product_id");

                // isEwallet is cleared at the first product and set by any e-wallet product, so
                // after the loop it is true when the cart holds an e-wallet item anywhere.
                if (productId.equals(getResources().getString(R.string.ewalletid))) {
                    isEwallet = true;
                } else if (i == 0) {
                    isEwallet = false;
                }
                String productPrice = cartData.getString("price");
                String itemId = cartData.getString("item_id");
                String productName = cartData.getString("product-name");
                String productImage = cartData.getString("product_image");
                // quantity and product_quantity must be integers, or getInt throws and the load
                // aborts.
                int itemQuantity = cartData.getInt("quantity");
                int product_quantity = cartData.getInt("product_quantity");
                productType = cartData.getString("product_type");
                String inWishlist = cartData.getString("Inwishlist");
                String customValue = "";
                String isCustomOption = "0";

                // For non-configurable products, a non-empty options_selected object gives one
                // custom value and sets the flag to "1"; otherwise the value is empty and the flag
                // "0".
                if (cartData.has("options_selected") && !productType.equals("configurable")) {
                    JSONObject options_selected = cartData.getJSONObject("options_selected");
                    if (options_selected.length() != 0) {
                        customValue = options_selected.getString("value");
                        isCustomOption = "1";
                    }
                }
                // The adapter reads these string keys, including the mixed-case Product_type and
                // Inwishlist, so renaming one here breaks that lookup.
                itemMap = new HashMap<>();
                itemMap.put("product_id", productId);
                itemMap.put("product-name", productName);
                itemMap.put("product_image", productImage);
                itemMap.put("item_id", itemId);
                itemMap.put("price", productPrice);
                itemMap.put("quantity", String.valueOf(itemQuantity));
                itemMap.put("Inwishlist", inWishlist);
                itemMap.put("wishlist_item_id", cartData.getString("wishlist_item_id"));
                itemMap.put("Product_type", productType);
                itemMap.put("isCustomOption", isCustomOption);
                itemMap.put("custom_value", customValue);

                // uom_code is stored only when it is not the text "false".
                if (cartData.getString("uom_code").equals("false") || cartData.getString("uom_code").equals("false")) {
                } else {
                    itemMap.put("uom_code", cartData.getString("uom_code"));
                }

                // del_frequency defaults to an empty string so every map carries the key.
                if (cartData.has("del_frequency")) {
                    itemMap.put("del_frequency", cartData.getString("del_frequency"));
                } else {
                    itemMap.put("del_frequency", "");
                }
                itemMap.put("product_quantity", String.valueOf(product_quantity));

                if (productType.equals("bundle")) {

                    // Each value of bundle_options is an option group with a label and a value
                    // array. toJSONArray collects the groups in names() order.
                    JSONObject bundle_options = cartData.getJSONObject("bundle_options");
                    JSONArray array = bundle_options.toJSONArray(bundle_options.names());
                    ArrayList<String> bundleItems = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject jsonItemMap = array.getJSONObject(j);
                        String label = jsonItemMap.getString("label");

                        JSONArray valueJsonArray = jsonItemMap.getJSONArray("value");
                        for (int k = 0; k < valueJsonArray.length(); k++) {
                            JSONObject jsonValueMap = valueJsonArray.getJSONObject(k);
                            String title = jsonValueMap.getString("title");
                            String qty = jsonValueMap.getString("qty");
                            String price = jsonValueMap.getString("price");

                            // One string for each chosen value; for example, label Size, title
                            // Large, qty 2 and price 10.00 give "Size#Large#2#10.00".
                            bundleItems.add(label + "#" + title + "#" + qty + "#" + price);

                        }
                    }


                    bundleOptions.put(itemId, bundleItems);
                }
                if (productType.equals("configurable")) {
                    // For configurable products, options_selected is an array of label/value
                    // pairs, not an object as in the custom-option branch.
                    JSONArray options_selected = cartData.getJSONArray("options_selected");

                    HashMap<String, String> configurableMap = new HashMap<>();
                    for (int j = 0; j < options_selected.length(); j++) {
                        JSONObject option = options_selected.getJSONObject(j);
                        String label = option.getString("label");
                        String value = option.getString("value");
                        // The option value is the key, so two options with the same value keep
                        // only the last label.
                        configurableMap.put(value, label);

                    }
                    configurableOptions.put(itemId, configurableMap);
                }

                // Any downloadable product sets the flag, which sends guests to login with a
                // downloadable notice at checkout.
                if (productType.equals("downloadable")) {
                    hasDownloadable = true;
                }
                cartItems.add(itemMap);
                System.out.println("ProductData:" + cartItems);
            }
            CartListAdapter adapter;
            // The adapter constructor depends on which option maps are non-empty. For example, one
            // configurable item and no bundles use the first form; both kinds use the third form.
            if (configurableOptions.size() > 0 && bundleOptions.size() <= 0) {
                adapter = new CartListAdapter(this, cartItems, configurableOptions, this, isEwallet);
                cartAdapter = adapter;
            } else if (bundleOptions.size() > 0 && configurableOptions.size() <= 0) {
                adapter = new CartListAdapter(this, cartItems, bundleOptions, "Bundle", this, isEwallet);
                cartAdapter = adapter;
            } else if (bundleOptions.size() > 0 && configurableOptions.size() > 0) {
                adapter = new CartListAdapter(this, cartItems, bundleOptions, configurableOptions, this, isEwallet);
                cartAdapter = adapter;
            } else {
                // The plain adapter is created in a UI runnable that is queued before the binding
                // runnable below, so cartAdapter is set by the time it is bound.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cartAdapter = new CartListAdapter(Ced_CartListing.this, cartItems, Ced_CartListing.this, isEwallet);
                    }
                });
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    // E-wallet carts hide all voucher UI.
                    if (isEwallet) {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.GONE);
                    } else {
                        // For other carts, the current voucher state is kept. If neither the
                        // banner nor the entry is visible, the prompt shows and the discount
                        // statics are reset.
                        if (voucherAppliedLayout.getVisibility() == View.VISIBLE){
                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherLayout.setVisibility(View.GONE);
                                }
                            });
                        } else if (voucherLayout.getVisibility() == View.VISIBLE) {
                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.VISIBLE);
                                    voucherLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.GONE);
                                    CartMainFragment.freeShipping = Boolean.FALSE;
                                    CartMainFragment.discountAmount = 0.0;
                                }
                            });
                        }
                    }
                    loaderAnimation.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.VISIBLE);
                    cartListView.setVisibility(View.VISIBLE);
                    // Binds whichever adapter was chosen above and refreshes it.
                    cartListView.setAdapter(cartAdapter);
                    cartAdapter.notifyDataSetChanged();
                }
            });
            // The label shows the subtotal, not grandtotal; "120.5" becomes "QAR 120.50".
            double roundOff = Double.parseDouble(subtotalText);
            grandTotalText.setText("QAR " + String.format("%.2f", roundOff));

            // The listener is set again on each load and replaces the previous one, so checkout
            // uses that load's minimum and flags.
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Ced_CartListing.this == null) {
                        return;
                    }
                    Ced_CartListing.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Ced_CartListing.this != null) {
                                // The loading dialog is shown first; each branch below dismisses
                                // it before leaving or showing a message.
                                progressDialog = new LoadingDialog(Ced_CartListing.this);
                                progressDialog.show();
                            }
                        }
                    });


                    // Stops checkout when the subtotal is below the minimum. For example, a
                    // subtotal of 80.0 with a minimum of 100.0 shows the dialog and returns.
                    if (!(subtotal >= minimumOrderAmount)) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ex) {
                        }

                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Ced_CartListing.this);
                                // The minimum is printed with Double's default text form, such as
                                // "QAR 100.0".
                                builder.setMessage("A minimum of QAR " + minimumOrderAmount + " is required for placing an order")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (Exception ignored) {


                                                }

                                            }
                                        });
                                //Creating dialog box
                                androidx.appcompat.app.AlertDialog alert = builder.create();
                                alert.show();

                            }
                        });
                        return;
                    }

                    // outOfStock is cleared in onCreate and in refreshCart before each load.
                    // While it is true, checkout stops here with a toast.
                    if (!CartMainFragment.outOfStock) {

                        // Logged-in users go straight to payment method selection.
                        if (userSession.isLoggedIn()) {
                            openPaymentMethods();

                        } else {
                            // Guests are sent to login marked as a checkout. With a downloadable
                            // item they also see a toast and the extra is true; otherwise the
                            // extra is false.
                            if (hasDownloadable) {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException ex) {
                                }

                                Toast.makeText(Ced_CartListing.this, getResources().getString(R.string.downloadableproductsincart), Toast.LENGTH_LONG).show();
                                Intent logincheckout = new Intent(Ced_CartListing.this, Ced_Login.class);
                                logincheckout.putExtra("isHavingdownloadable", true);
                                logincheckout.putExtra("Checkout", "CheckoutModule");

                                startActivity(logincheckout);
                            } else {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException ex) {
                                }

                                Intent intent = new Intent(Ced_CartListing.this, Ced_Login.class);
                                intent.putExtra("isHavingdownloadable", false);
                                intent.putExtra("Checkout", "CheckoutModule");
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                            }
                        }

                    } else {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ex) {
                        }

                        Toast.makeText(Ced_CartListing.this, "Please remove out of stock products", Toast.LENGTH_LONG).show();
                    }
                }
            });

            topLineText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the cart on the server through OkHttp. On a true success it updates the shared
     * count, the badge and the empty view, and in every parsed response it shows the server
     * message.
     */
    public void clearCart() {
        try {
            // The loader runs until the response or the failure handler hides it.
            Ced_CartListing.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loaderAnimation.setVisibility(View.VISIBLE);
                        loaderAnimation.setAnimation("loader.json");
                        loaderAnimation.loop(true);
                        loaderAnimation.playAnimation();
                    } catch (Exception e) {

                    }
                }
            });

            JSONObject params = new JSONObject();
            try {
                // Guests have no customer id, so "0" is sent instead.
                if (userSession.getCustomerId() == null) {
                    params.put("customer_id", "0");
                } else {
                    params.put("customer_id", userSession.getCustomerId());
                }
                params.put("cart_id", cartStore.getCartId());
                params.put("store_id", userSession.getStoreId());
            } catch (JSONException e) {
            }
            JSONObject data = new JSONObject();
            try {
                // The endpoint expects the fields nested under a parameters object.
                data.put("parameters", params);
            } catch (JSONException e) {
            }
            // The client comes from ClientFactory, set up for this activity.
            OkHttpClient client = ClientFactory.createClientForActivity(Ced_CartListing.this);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // Sent as a UTF-8 JSON body built from the wrapped parameters.
            RequestBody body = RequestBody.create(JSON, String.valueOf(data));

            String url = userSession.getBaseUrl() + "rest/V1/mobiconnect/checkout/clearcart";
            String header = getApplicationContext().getString(R.string.header);
            // Authenticates with a bearer access key and a custom header whose value comes from a
            // string resource.
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + userSession.getAccessKey())
                    .header("Mobiconnectheader", header)
                    .url(url)
                    .post(body)
                    .build();

            // enqueue runs the call asynchronously; OkHttp calls back on a background thread, so
            // all UI work is posted to the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On network failure the loader is hidden and a retry toast is shown.
                    call.cancel();
                    Ced_CartListing.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loaderAnimation.setVisibility(View.GONE);
                                Toast.makeText(Ced_CartListing.this, "Unable to clear cart, please try again", Toast.LENGTH_LONG).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body can be read only once, so it is kept as a string before
                        // parsing.
                        final String myResponse = response.body().string();
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {


                                    loaderAnimation.setVisibility(View.GONE);

                                } catch (Exception ignored) {

                                }
                            }
                        });

                        // The response is an array whose first element carries success and message
                        // as strings. A response in another shape throws JSONException, which is
                        // only printed.
                        JSONArray jsonArray = new JSONArray(myResponse);
                        JSONObject jsonData = jsonArray.getJSONObject(0);
                        String success = jsonData.getString("success");
                        String message = jsonData.getString("message");

                        // Only the exact text "true" counts as success. It then zeroes the count,
                        // shows the empty view, updates the badge and sets pendingCartRefresh for
                        // the navigation activity.
                        if (success.equals("true")) {
                            if (Ced_CartListing.this != null) {
                                Ced_CartListing.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            Ced_NavigationActivity.cartItemsCount = "0";
                                            emptyCartLayout.setVisibility(View.VISIBLE);
                                            clearCartButton.setVisibility(View.INVISIBLE);
                                            Ced_NavigationActivity.updateCartBadge(true);
                                            Ced_NavigationActivity.pendingCartRefresh = true;

                                        } catch (Exception ignored) {

                                        }

                                    }
                                });
                            }

                        }
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        // The server message is shown whether or not the clear succeeded.
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Toast.makeText(Ced_CartListing.this, "" + message, Toast.LENGTH_LONG).show();

                                } catch (Exception ignored) {

                                }

                            }
                        });

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Prepares the view-cart request and starts the loader before calling fetchCart. A guest with
     * no stored cart id gets the empty view directly, without a request.
     */
    public void refreshCart() {
        try {
            CartMainFragment.outOfStock = false;
            if (getIntent().getExtras() != null) {

                intentCouponCode = getIntent().getStringExtra("couponcode");
            }
            // Logged-in requests carry the customer id and hash key, plus store id and cart id
            // when they are known.
            if (userSession.isLoggedIn()) {
                try {
                    requestParams.put("customer_id", userSession.getCustomerId());
                    requestParams.put("hashkey", userSession.getPassword());

                    if (userSession.getStoreId() != null) {
                        requestParams.put("store_id", userSession.getStoreId());
                    }
                    if (cartStore.getCartId() != null) {
                        requestParams.put("cart_id", cartStore.getCartId());
                    }
                    // A fresh list replaces the one the previous adapter holds before the new load
                    // fills it.
                    cartItems = new ArrayList<>();
                    cartItems.clear();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderAnimation.setVisibility(View.VISIBLE);
                            loaderAnimation.setAnimation("loader.json");
                            loaderAnimation.loop(true);
                            loaderAnimation.playAnimation();
                        }
                    });
                    fetchCart();
                } catch (JSONException e) {
                }
            } else {
                // A guest without a cart id has nothing to load, so the count becomes "0" and the
                // empty view is shown.
                if (cartStore.getCartId() == null) {
                    Ced_NavigationActivity.cartItemsCount = "0";
                    Ced_NavigationActivity.updateCartBadge(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyCartLayout.setVisibility(View.VISIBLE);
                            clearCartButton.setVisibility(View.INVISIBLE);
                        }
                    });

                    return;
                } else {
                    try {
                        // Guest requests carry only the cart id and store id. Any keys put by an
                        // earlier logged-in call stay in the shared object.
                        requestParams.put("cart_id", cartStore.getCartId());
                        if (userSession.getStoreId() != null) {
                            requestParams.put("store_id", userSession.getStoreId());
                        }
                        cartItems = new ArrayList<>();
                        cartItems.clear();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderAnimation.setVisibility(View.VISIBLE);
                                loaderAnimation.setAnimation("loader.json");
                                loaderAnimation.loop(true);
                                loaderAnimation.playAnimation();
                            }
                        });
                        fetchCart();
                    } catch (JSONException e) {
                    }

                }
            }

        } catch (Exception e) {

        }

    }


    /**
     * Posts requestParams to the view-cart endpoint and sends the response to one of three
     * outcomes: empty cart, failed cart or populateCart.
     */
    public void fetchCart() {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object json) throws JSONException {
                    // cartLoaded is raised on any response, including empty or failed ones.
                    Ced_NavigationActivity.cartLoaded = true;
                    if (Ced_CartListing.this == null){
                        return;
                    }
                    // Stored in the field because populateCart parses cartJson, not its argument.
                    Ced_CartListing.this.cartJson = json.toString();
                    JSONObject responseJson = new JSONObject(cartJson);
                    // A header value of "false" means no cart: the count becomes "0" and the empty
                    // view is shown; the loader is not hidden on this path.
                    if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
                        Ced_NavigationActivity.cartItemsCount = "0";
                        Ced_NavigationActivity.updateCartBadge(false);
                        if (Ced_CartListing.this == null) {
                            return;
                        }
                        Ced_CartListing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                clearCartButton.setVisibility(View.INVISIBLE);
                            }
                        });

                    } else if (responseJson.has("success")) {
                        // success "false" also means an empty cart and hides the loader. A
                        // response whose success holds any other value falls through without
                        // updating the screen.
                        if (responseJson.getString("success").equals("false")) {

                            Ced_NavigationActivity.cartItemsCount = "0";
                            Ced_NavigationActivity.cartItemsCount = "0";
                            if (Ced_CartListing.this != null) {
                                Ced_NavigationActivity.updateCartBadge(false);
                            }

                            if (Ced_CartListing.this == null) {
                                return;
                            }
                            Ced_CartListing.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyCartLayout.setVisibility(View.VISIBLE);
                                    loaderAnimation.setVisibility(View.GONE);
                                    clearCartButton.setVisibility(View.INVISIBLE);

                                }
                            });


                        }
                    } else {
                        // Responses with neither key are treated as cart data; the list is emptied
                        // so populateCart does not add duplicates.
                        cartItems.clear();
                        try {
                            if (Ced_CartListing.this != null) {
                                populateCart();
                            }
                        } catch (Exception e) {

                        }

                    }
                }

            }, this, "POST", requestParams.toString(), "NoLoader").execute(viewCartUrl);

        } catch (Exception e) {
            // If the task cannot be created or started, the user is sent to the splash screen in a
            // cleared task.
            Intent backIntent = new Intent(this, SplashActivity.class);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(backIntent);
        }
    }

    /**
     * Dismisses the checkout loading dialog and opens the payment screen for the cart kind: the
     * e-wallet screen for e-wallet carts, otherwise the shipping and payment screen.
     */
    private void openPaymentMethods() {
        try {
            Intent paymentMethodsIntent;
            if (isEwallet) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {

                }
                // this conditon is for Ewallet Products checkout

                paymentMethodsIntent = new Intent(Ced_CartListing.this, EwalletShippingAndPaymentMethodListActivity.class);
                // The e-wallet screen gets only the ewallet flag, without the discount or
                // free-shipping values.
                paymentMethodsIntent.putExtra("ewallet", isEwallet);


            } else {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {

                }
                // add lines only for normal products
                paymentMethodsIntent = new Intent(Ced_CartListing.this, ShippingAndPaymentMethodListActivity.class);
                paymentMethodsIntent.putExtra("ishavingdownloadableonly", false);
                paymentMethodsIntent.putExtra("cart_activity", false);
                // Passes the static free-shipping flag and discount set by the last load or coupon
                // call to the next screen.
                paymentMethodsIntent.putExtra("freeshipping", CartMainFragment.freeShipping);
                paymentMethodsIntent.putExtra("discountAmountToPay", CartMainFragment.discountAmount);

            }
            // next line is for common intents for normal products and e wallet products checkout
            startActivity(paymentMethodsIntent);
            // Slide animation used for both checkout paths.
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } catch (Exception ex) {

        }
    }
}
