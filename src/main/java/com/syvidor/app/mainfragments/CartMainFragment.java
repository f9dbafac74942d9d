/*
 * Shows the shopping cart inside the navigation activity. refreshCart fills requestParams from the
 * login and cart preferences, and requestCart posts them to the viewcart endpoint. The response
 * text is kept in cartResponse, and loadCart parses it into one map per item plus bundle and
 * configurable option maps that feed a CartListAdapter. The adapter reports later subtotal changes
 * through onSubtotalChanged, while applyCoupon and clearCart call their own endpoints and switch
 * the voucher and empty-cart layouts. State is shared through public static fields here
 * (outOfStock, freeShipping, discountAmount) and on Ced_NavigationActivity (cartItemsCount, the
 * cart badge, cartLoaded), and onCreateView must bind views and preferences first because every
 * later method uses those fields directly.
 */
package com.syvidor.app.mainfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.CartListAdapter;
import com.syvidor.app.mn_checkout_addon.EwalletShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements SubtotalListener so the CartListAdapter built in loadCart can push a new cart
 * subtotal back here after an item changes, passing this fragment as the listener argument.
 */
public class CartMainFragment extends Fragment implements CartListAdapter.SubtotalListener {

    /**
     * Checkout refuses to proceed while this is true and shows a toast instead; this class only
     * ever resets it to false, in onCreateView and at the end of every refreshCart.
     */
    public static boolean outOfStock = false;
    /**
     * Static so its value outlives the fragment; set by loadCart from the cart's free_shipping
     * field or by a successful applyCoupon, cleared whenever no coupon is active, and passed as
     * the freeshipping extra to the shipping and payment screen.
     */
    public static Boolean freeShipping = false;
    /**
     * Static discount taken from the cart totals or the coupon response; passed as
     * discountAmountToPay to checkout and reset to 0.0 whenever the voucher prompt is shown again
     * or a coupon is removed.
     */
    public static Double discountAmount = 0.0;
    /**
     * Recomputed on every loadCart pass: cleared before the product loop and set when any item has
     * product_type downloadable; it picks the guest login branch in the checkout listener.
     */
    static boolean hasDownloadable = false;
    public LoginPreferences sessionManager;
    public LocalStore dataStore;
    public CartPreferences cartStore;
    LocalStore cacheStore;
    View rootView;
    /**
     * Only stored by the second constructor; the methods in this class use getActivity() instead.
     */
    Activity hostActivity;
    ListView cartListView;
    String viewCartUrl;
    /**
     * Created once in onCreateView and reused by every refresh, so keys put by an earlier
     * refreshCart stay in the object unless a later call overwrites them; its text is the body
     * requestCart posts.
     */
    JSONObject requestParams;
    TextView topLineView, itemsCountView, viewAllButton, checkoutButton, discountAmountView, grandTotalView;
    LoadingDialog loadingDialog;
    HashMap<String, String> stringMap;
    HashMap<String, HashMap<String, String>> configurableOptions;
    HashMap<String, ArrayList<String>> bundleOptions;
    /**
     * One map per cart line with the keys written in loadCart; refreshCart and setUserVisibleHint
     * swap in a new list before each request, and loadCart appends to it, so it must exist before
     * loadCart runs.
     */
    ArrayList<HashMap<String, String>> cartItems;
    ArrayList<String> tempList;
    private CartListAdapter cartAdapter;
    String productType;
    /**
     * Raw text of the last viewcart response, written by requestCart's callback just before
     * loadCart is called; loadCart reads nothing else, so the two must keep that order.
     */
    String itemsCount, cartResponse = "";
    JSONArray productsArray = null;
    JSONObject responseObject = null;
    String couponCode = "";
    FrameLayout backButtonLayout;
    RelativeLayout couponHeader;
    LinearLayout footerLayout, emptyCartLayout, voucherLayout, voucherDisplayLayout, voucherBackground, voucherAppliedLayout;
    TextView voucherDisplayText, voucherApplyButton, voucherErrorView, voucherAppliedText, couponCodeText;
    EditText voucherCodeInput;
    ImageView removeVoucherIcon;
    Boolean isDiscountApplied;
    FrameLayout cartContentLayout;
    /**
     * Coupon shown in the applied banner: loadCart takes it from the server's coupon field, the
     * apply button takes it from the input box, and the remove icon sends it back with the remove
     * flag.
     */
    String currentCouponCode = "";
    LottieAnimationView loaderView;
    /**
     * Decided by the product loop in loadCart; it selects which checkout activity opens, hides the
     * voucher views and is passed to the adapter.
     */
    boolean isEwallet = false;
    /**
     * Compared at checkout as cartTotal >= minimumOrder; minimumOrder starts at 0.0 and only
     * changes when the response has minimum_order_amount, so without that key any total passes.
     */
    Double cartTotal = 0.0, minimumOrder = 0.0;
    private String emptyCartUrl;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment from saved
     * state; hostActivity stays null in that case.
     */
    public CartMainFragment() {

    }

    public CartMainFragment(Activity activityObj) {
        this.hostActivity = activityObj;
    }

    /**
     * Closes the loading dialog opened by the checkout button, then starts the e-wallet checkout
     * activity with only the ewallet flag, or the regular shipping and payment activity with four
     * extras, and applies the slide animations in both cases. Any exception, such as a null
     * activity after detaching, is swallowed and nothing opens.
     */
    private void goToCheckout() {
        try {
            if (isEwallet) {

                // The dialog is closed before leaving the screen because its window belongs to the
                // current activity; an IllegalArgumentException from a dialog whose window is
                // already gone is ignored.
                try {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // The dialog is already dismissed or has been destroyed
                }
                Intent intent = new Intent(getActivity(),
                        EwalletShippingAndPaymentMethodListActivity.class);

                intent.putExtra("ewallet", isEwallet);

                startActivity(intent);
            } else {
                try {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // The dialog is already dismissed or has been destroyed
                }
                Intent intent = new Intent(getActivity(),
                        ShippingAndPaymentMethodListActivity.class);

                // freeShipping and discountAmount are the static values last written by loadCart
                // or applyCoupon, so they must be settled before the checkout button is pressed.
                intent.putExtra("ishavingdownloadableonly", false);
                intent.putExtra("cart_activity", false);
                intent.putExtra("freeshipping", freeShipping);
                intent.putExtra("discountAmountToPay", discountAmount);

                startActivity(intent);
            }
            // Runs after either startActivity call, so both checkout targets slide in the same
            // way.
            getActivity().overridePendingTransition(
                    R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } catch (Exception ignored) {

        }
    }

    /**
     * Called by the adapter with the recomputed subtotal. The item count and total labels are
     * updated on the UI thread, cartTotal is stored for the minimum-order check, and a subtotal of
     * exactly zero marks the cart empty everywhere. For example, a subtotal of 12.5 shows as "QAR
     * 12.50".
     */
    @Override
    public void onSubtotalChanged(final double subtotal) {
        try {

            // A detached fragment has no activity to post to, so the update is dropped instead of
            // throwing.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                cartAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception ignored) {
                    }
                    // The count comes from the shared Ced_NavigationActivity value rather than
                    // from the adapter, so it shows whatever the last loadCart or clear wrote
                    // there.
                    itemsCountView.setText("(" + Ced_NavigationActivity.cartItemsCount + " items)");
                    grandTotalView.setText("QAR " + String.format("%.2f", (subtotal)));

                }
            });

            // Assigned right away on the calling thread, while the label changes above are only
            // queued, so the checkout comparison sees the new total even before the screen
            // repaints.
            cartTotal = subtotal;
            // Only an exact 0.0 counts as empty; in that case the shared count is zeroed and the
            // badge updated before the empty layout replaces the cart content.
            if (subtotal == 0) {
                Ced_NavigationActivity.cartItemsCount = "0";
                Ced_NavigationActivity.updateCartBadge(true);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyCartLayout.setVisibility(View.VISIBLE);
                        cartContentLayout.setVisibility(View.INVISIBLE);
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Parses cartResponse and rebuilds the screen: totals and coupon state, cart id and amounts
     * saved to CartPreferences, one map per product in cartItems, the bundle and configurable
     * option maps, the adapter, the voucher panels and the checkout listener. A missing key or bad
     * number throws into the catch at the end, after the empty layout has already been hidden.
     */
    public void loadCart() {
        try {

            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    emptyCartLayout.setVisibility(View.GONE);
                    cartContentLayout.setVisibility(View.VISIBLE);
                }
            });

            // The data object holds every field read below; getString and getJSONObject throw on
            // absent keys, so the server must send each of them.
            responseObject = new JSONObject(cartResponse);
            productsArray = responseObject.getJSONObject("data").getJSONArray("products");
            itemsCount = (responseObject.getJSONObject("data").getString("items_count"));
            String grandtotal = responseObject.getJSONObject("data").getString("grandtotal");
            String currency_code = responseObject.getJSONObject("data").getString("currency_code");
            String subtotal = responseObject.getJSONObject("data").getString("subtotal");
            String items_Count = responseObject.getJSONObject("data").getString("items_count");
            // getBoolean also accepts the strings "true" and "false"; only when it is true are the
            // coupon, free-shipping and discount fields read.
            isDiscountApplied=responseObject.getJSONObject("data").getBoolean("is_discount");
            if (isDiscountApplied) {
                currentCouponCode = responseObject.getJSONObject("data").getString("coupon");
                String freeShippingText = responseObject.getJSONObject("data").getString("free_shipping");
                // The discount is read from the first element of the total array, so a discounted
                // cart must have at least one total entry.
                String discountAmountText = responseObject.getJSONObject("data").getJSONArray("total").getJSONObject(0).getString("discount_amount");
                // Only the exact string "1" turns free shipping on; any other value, such as "0"
                // or "", turns it off.
                if (freeShippingText.equals("1")) {
                    freeShipping = true;
                } else {
                    freeShipping = false;
                }

                // An empty discount string keeps the previous static value; for example "15.5"
                // becomes 15.5.
                if (!(discountAmountText == null || discountAmountText.equals(""))) {
                    discountAmount = Double.valueOf(discountAmountText);
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.VISIBLE);
                        voucherAppliedText.setText("Coupon " + currentCouponCode + " applied");
                    }
                });
            } else {
                freeShipping = false;
                discountAmount = 0.0;
            }
            // The subtotal string must be a number, for example "45.00" gives 45.0; otherwise the
            // parse throws and the rest of the load is skipped.
            cartTotal = Double.valueOf(subtotal);
            itemsCountView.setText("(" + items_Count + " items)");
            // Publishes the count and refreshes the shared badge so the navigation screen matches
            // this response.
            Ced_NavigationActivity.cartItemsCount = items_Count;
            Ced_NavigationActivity.updateCartBadge(false);


            String cartId = responseObject.getJSONObject("data").getString("cart_id");
            // org.json returns the text "null" for a JSON null, so that text is screened out and
            // only a real id replaces the stored cart id.
            if (cartId != null && !cartId.equals("null") && !cartId.equals(null)) {
                cartStore.setCartId(cartId);

            }
            // Optional field; when absent, the minimum from an earlier load, or 0.0, is kept.
            if (responseObject.getJSONObject("data").has("minimum_order_amount"))
                minimumOrder = Double.valueOf(responseObject.getJSONObject("data").getString("minimum_order_amount"));
            // The same subtotal string is stored as both the cart subtotal and the cart amount,
            // together with the currency code.
            cartStore.setCartSubtotal(subtotal);
            cartStore.setCartAmount(subtotal);
            cartStore.setCartCurrencyCode(currency_code);
            Ced_NavigationActivity.cartItemsCount = items_Count;

            // Rebuilt on each load so stale item ids from a previous response do not reach the new
            // adapter; both maps are keyed by item_id.
            bundleOptions = new HashMap<>();
            configurableOptions = new HashMap<>();
            hasDownloadable = false;
            for (int p = 0; p < productsArray.length(); p++) {
                JSONObject product = productsArray.getJSONObject(p);
                String product_id = product.getString("product_id");

                // isEwallet is cleared at the first product and set by any e-wallet product, so
                // after the loop it is true when the cart holds an e-wallet item anywhere. The
                // adapter, the voucher views and the checkout target all read that final value.
                if (product_id.equals(getActivity().getResources().getString(R.string.ewalletid))) {
                    isEwallet = true;
                } else if (p == 0) {
                    isEwallet = false;
                }
                String price = product.getString("price");
                String item_id = product.getString("item_id");
                String productname = product.getString("product-name");
                String product_image = product.getString("product_image");
                int quantity = product.getInt("quantity");
                int product_quantity = product.getInt("product_quantity");
                // Text flags the adapter reads: isCustomOption is "1" only when options_selected
                // is a non-empty object, and custom_value then carries its value field.
                String isCustomOption = "0";
                String customValue = "";
                productType = product.getString("product_type");
                String Inwishlist = product.getString("Inwishlist");
                // For non-configurable items options_selected is read as an object; configurable
                // items carry it as an array, which is handled further down.
                if (product.has("options_selected") && !productType.equals("configurable")) {
                    JSONObject customO = product.getJSONObject("options_selected");
                    if (customO.length() != 0) {
                        customValue = customO.getString("value");
                        isCustomOption = "1";
                    }

                }
                // Keys written here are the contract with CartListAdapter; numbers are stored as
                // text, for example quantity 3 becomes "3".
                HashMap<String, String> p_data = new HashMap<>();
                p_data.put("product_id", product_id);
                p_data.put("product-name", productname);
                p_data.put("product_image", product_image);
                p_data.put("item_id", item_id);


                p_data.put("price", price);
                p_data.put("quantity", String.valueOf(quantity));
                p_data.put("Inwishlist", Inwishlist);
                p_data.put("wishlist_item_id", product.getString("wishlist_item_id"));

                p_data.put("Product_type", productType);
                p_data.put("isCustomOption", isCustomOption);
                p_data.put("custom_value", customValue);
                // Items whose uom_code is the text "false" get no uom_code key at all, rather than
                // an empty value.
                if (!product.getString("uom_code").equals("false")) {
                    if (!product.getString("uom_code").equals("false")) {
                        p_data.put("uom_code", product.getString("uom_code"));

                    }
                }
                p_data.put("product_quantity", String.valueOf(product_quantity));

                // Items without a delivery frequency get an empty string, so the key is always
                // present.
                if(product.has("del_frequency")) {
                    p_data.put("del_frequency", product.getString("del_frequency"));
                }else{
                    p_data.put("del_frequency", "");
                }



                // Each bundle option is flattened into one string per selected value, joined with
                // '#'; for example label "Size", title "Large", qty "2" and price "10" give
                // "Size#Large#2#10". The list is stored under the item's item_id.
                if (productType.equals("bundle")) {
                    JSONObject jsonobj1 = product.getJSONObject("bundle_options");


                    // toJSONArray takes the option objects in the order of names(), so the option
                    // keys themselves are dropped and only each object's label and value array are
                    // used.
                    JSONArray productInfo1 = jsonobj1.toJSONArray(jsonobj1.names());

                    ArrayList<String> prData = new ArrayList<>();

                    for (int pr = 0; pr < productInfo1.length(); pr++) {

                        JSONObject product1 = productInfo1.getJSONObject(pr);
                        String label = product1.getString("label");
                        JSONArray value = product1.getJSONArray("value");
                        // As options are 2D array so again loop for the values
                        for (int v = 0; v < value.length(); v++) {


                            JSONObject inValue = value.getJSONObject(v);
                            String title = inValue.getString("title");
                            String qty = inValue.getString("qty");
                            String price1 = inValue.getString("price");

                            String value1 = label + "#" + title + "#" + qty + "#" + price1;
                            prData.add(value1);

                        }

                    }

                    bundleOptions.put(item_id, prData);


                }
                // For configurable items each selected option is stored as value to label; two
                // options with the same value keep only the later label.
                if (productType.equals("configurable")) {
                    JSONArray options = product.getJSONArray("options_selected");
                    HashMap<String, String> stringMap = new HashMap<>();

                    for (int k = 0; k < options.length(); k++) {
                        JSONObject option = options.getJSONObject(k);
                        String label = option.getString("label");
                        String value = option.getString("value");
                        stringMap.put(value, label);

                    }

                    configurableOptions.put(item_id, stringMap);
                }
                if (productType.equals("downloadable")) hasDownloadable = true;

                cartItems.add(p_data);
                System.out.println("ProductData:" + cartItems);

            }
            // The adapter constructor depends on which option maps are non-empty: configurable
            // only, bundle only (marked "Bundle"), both, or neither. For example, a cart with one
            // bundle item and no configurable item uses the "Bundle" form.
            if (configurableOptions.size() > 0 && bundleOptions.size() <= 0) {

                cartAdapter = new CartListAdapter(getActivity(), cartItems, configurableOptions, this, isEwallet);
            } else if (bundleOptions.size() > 0 && configurableOptions.size() <= 0) {
                cartAdapter = new CartListAdapter(getActivity(), cartItems, bundleOptions, "Bundle", this, isEwallet);
            } else if (bundleOptions.size() > 0 && configurableOptions.size() > 0) {
                cartAdapter = new CartListAdapter(getActivity(), cartItems, bundleOptions, configurableOptions, this, isEwallet);
            } else {
                // In the plain case the adapter is built inside a UI-thread runnable; it is queued
                // before the runnable below that attaches it, so it already exists there.
                getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        cartAdapter = new CartListAdapter(getActivity(), cartItems, CartMainFragment.this, isEwallet);
                    }
                });
            }
            // Sets the voucher panels: e-wallet carts hide all three; otherwise an already visible
            // applied banner or input box is kept and the other panels hidden, and if neither is
            // visible the prompt is shown and the static discount values are cleared.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    if (isEwallet) {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherLayout.setVisibility(View.GONE);
                        voucherAppliedLayout.setVisibility(View.GONE);
                    } else {
                        if (voucherAppliedLayout.getVisibility() == View.VISIBLE) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherLayout.setVisibility(View.GONE);
                                }
                            });

                        } else if (voucherLayout.getVisibility() == View.VISIBLE) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.VISIBLE);
                                    voucherLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.GONE);
                                    freeShipping = false;
                                    discountAmount = 0.0;
                                }
                            });
                        }
                    }
                    // Only after parsing does the loader give way to the footer and the list,
                    // which then receives the new adapter.
                    loaderView.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.VISIBLE);

                    cartListView.setVisibility(View.VISIBLE);
                    cartListView.setAdapter(cartAdapter);
                    cartAdapter.notifyDataSetChanged();

                }
            });


            // The total label is filled from the subtotal field, formatted to two decimals with
            // the "QAR" prefix.
            Double grandTotal = Double.parseDouble(subtotal);
            grandTotalView.setText("QAR " + String.format("%.2f", (grandTotal)));
            // Replaces any listener set by an earlier load, so the checks always use the current
            // cartTotal, minimumOrder, outOfStock and hasDownloadable. The order is minimum
            // amount, then stock, then login; guests go to the login screen with the Checkout
            // marker instead of the checkout activities.
            checkoutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    // The click already runs on the UI thread, so this runnable executes at once
                    // and the dialog exists before any dismiss call below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                loadingDialog = new LoadingDialog(getActivity());
                                loadingDialog.show();
                            }
                        }
                    });
                        // For example, a cartTotal of 45.0 against a minimumOrder of 50.0 closes
                        // the dialog and shows "A minimum of QAR 50.0 is required for placing an
                        // order".
                        if (cartTotal >= minimumOrder) {
                            if (outOfStock == false) {
                                if (sessionManager.isLoggedIn()) {
                                    goToCheckout();
                                } else {
                                    // Guests with a downloadable item get a toast first and
                                    // isHavingdownloadable true; this branch starts the login
                                    // screen without the slide animation.
                                    if (hasDownloadable) {
                                        try {
                                            if (loadingDialog != null) {
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        } catch (IllegalArgumentException e) {
                                            // The dialog is already dismissed or has been destroyed
                                        }
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.downloadableproductsincart), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getActivity(), Ced_Login.class);
                                        // These flags clear the current task, so the navigation
                                        // activity and this fragment are finished when the login
                                        // screen opens.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("isHavingdownloadable", true);
                                        intent.putExtra("Checkout", "CheckoutModule");
                                        getActivity().startActivity(intent);
                                    } else {
                                        try {
                                            if (loadingDialog != null) {
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        } catch (IllegalArgumentException e) {
                                            // The dialog is already dismissed or has been destroyed
                                        }
                                        Intent intent = new Intent(getActivity(), Ced_Login.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("isHavingdownloadable", false);
                                        intent.putExtra("Checkout", "CheckoutModule");
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(
                                                R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                }
                            } else {
                                try {
                                    if (loadingDialog != null) {
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                } catch (IllegalArgumentException e) {
                                    // The dialog is already dismissed or has been destroyed
                                }
                                Toast.makeText(getActivity(), "Please remove out of stock products", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            try {
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            } catch (IllegalArgumentException e) {
                                // The dialog is already dismissed or has been destroyed
                            }
                            if (getActivity() == null) return;

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                    builder.setMessage("A minimum of QAR " + minimumOrder + " is required for placing an order").setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            });
                        }
                    }
            });
            // Runs only when the whole parse succeeded, because any exception jumps past it.
            topLineView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the cart on the server: shows the loader, posts a body shaped as parameters holding
     * customer_id, cart_id and store_id to the clearcart endpoint with the bearer access key and
     * the app header, and on success switches to the empty layout, zeroes the shared count and
     * updates the badge. The server message is shown as a toast either way.
     */
    public void clearCart() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            loaderView.setVisibility(View.VISIBLE);
                            loaderView.setAnimation("loader.json");
                            loaderView.loop(true);
                            loaderView.playAnimation();
                        } catch (Exception ignored) {

                        }
                    }
                });
            JSONObject jsonParam = new JSONObject();
            try {
                // Guests have no customer id, so "0" is sent in its place.
                if (sessionManager.getCustomerId() == null) {
                    jsonParam.put("customer_id", "0");
                } else {
                    jsonParam.put("customer_id", sessionManager.getCustomerId());
                }
                jsonParam.put("cart_id", cartStore.getCartId());
                jsonParam.put("store_id", sessionManager.getStoreId());


            } catch (JSONException e1) {

            }
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("parameters", jsonParam);
            } catch (JSONException e1) {

            }

            OkHttpClient httpClient = ClientFactory.createClientForActivity(getActivity());
            RequestBody formBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(jsonRequest));

            String link = sessionManager.getBaseUrl() +
                    "rest/V1/mobiconnect/checkout/clearcart";
            Request request = (new Request.Builder())
                    .addHeader("Authorization", "Bearer " + sessionManager.getAccessKey())
                    .addHeader("Mobiconnectheader", getActivity().getResources().getString(R.string.header))
                    .url(link)
                    .post(formBody)
                    .build();
            // enqueue runs the call on OkHttp's own threads, which is why both callbacks reach the
            // views only through runOnUiThread and first check that the fragment is still
            // attached.
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure hides the loader and leaves the cart views unchanged, so
                    // the user can try again.
                    call.cancel();
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                loaderView.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), "Unable to clear cart, please try again",
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception ignore) {
                            }
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call,
                                       @NonNull Response response) throws IOException {

                    try {
                        // The body stream can be read only once, so its text is kept for the parse
                        // below.
                        String responseString = response.body().string();
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    loaderView
                                            .setVisibility(View.GONE);
                                } catch (Exception ignore) {

                                }
                            }
                        });
                        // The response is a JSON array whose first object holds success and
                        // message as strings; only the exact text "true" switches the screen to
                        // empty.
                        JSONArray json = new JSONArray(responseString);
                        JSONObject firstResult = json.getJSONObject(0);
                        String successStr = firstResult.getString("success");
                        final String message = firstResult.getString("message");
                        if (successStr.equals("true")) {
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        try {
                                            Ced_NavigationActivity.cartItemsCount = "0";
                                            emptyCartLayout.setVisibility(View.VISIBLE);
                                            cartContentLayout.setVisibility(View.INVISIBLE);
                                            Ced_NavigationActivity.updateCartBadge(true);
                                            // Sets the shared pendingCartRefresh flag after a successful
                                            // clear.
                                            Ced_NavigationActivity.pendingCartRefresh = true;
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                        }
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    try {
                                        Toast.makeText(getActivity(), "" + message,
                                                Toast.LENGTH_LONG).show();
                                    } catch (

                                            Exception ignore) {

                                    }
                                }
                            });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Inflates the cart layout, binds every view and preference store, builds the endpoint URLs
     * and attaches the click listeners. Unless setUserVisibleHint already refreshed this view, it
     * then resets the voucher panels and calls refreshCart. Exceptions are swallowed, so a missing
     * view leaves the rest of the setup undone while the inflated view is still returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.magenative_activity_cart_listing, container, false);
        try {
            backButtonLayout = rootView.findViewById(R.id.butBack);
            backButtonLayout.setVisibility(View.INVISIBLE);
            // The preference stores must exist before the URLs below are built and before
            // refreshCart runs, since both read from them.
            cartStore = new CartPreferences(getActivity());
            sessionManager = new LoginPreferences(getActivity());
            dataStore = new LocalStore(getActivity());
            // The view bound as the cart content container is the one with the clear-cart id; its
            // click listener below opens the clear-cart confirmation.
            cartContentLayout = rootView.findViewById(R.id.butClearCart);
            emptyCartLayout = rootView.findViewById(R.id.linearEmptyItem);
            couponHeader = rootView.findViewById(R.id.couponheader);
            couponCodeText = rootView.findViewById(R.id.couponcodetext);
            cartListView = rootView.findViewById(R.id.MageNative_cartlist);
            TextView continueShoppingView = rootView.findViewById(R.id.conti);
            topLineView = rootView.findViewById(R.id.txtTopLine);
            footerLayout = rootView.findViewById(R.id.footer_cart);
            itemsCountView = rootView.findViewById(R.id.txtSubItemsCount);
            loaderView = rootView.findViewById(R.id.animation_view_loader);
            voucherDisplayLayout = rootView.findViewById(R.id.linearVoucherDisplay);
            voucherDisplayText = rootView.findViewById(R.id.txtVoucherDisplay);
            voucherLayout = rootView.findViewById(R.id.linearVoucher);
            voucherBackground = rootView.findViewById(R.id.linearVoucherBG);
            voucherCodeInput = rootView.findViewById(R.id.edtVoucherCode);
            voucherApplyButton = rootView.findViewById(R.id.txtVoucherApply);
            voucherErrorView = rootView.findViewById(R.id.txtVoucherError);
            voucherAppliedLayout = rootView.findViewById(R.id.linearVoucherApplied);
            voucherAppliedText = rootView.findViewById(R.id.txtVoucherApplied);
            removeVoucherIcon = rootView.findViewById(R.id.imgRemoveVoucher);
            tempList = new ArrayList<>();
            // Endpoints are built from the base URL saved in LoginPreferences; viewCartUrl is what
            // requestCart executes.
            viewCartUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/viewcart";
            emptyCartUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/emptycart";
            applyCouponUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/coupon";
            bundleOptions = new HashMap<>();
            stringMap = new HashMap<>();
            configurableOptions = new HashMap<>();
            cacheStore = new LocalStore(getActivity());
            requestParams = new JSONObject();
            discountAmountView = rootView.findViewById(R.id.discountamount);
            grandTotalView = rootView.findViewById(R.id.grandamount);
            checkoutButton = rootView.findViewById(R.id.MageNative_checkout);
            viewAllButton = rootView.findViewById(R.id.MageNative_viewall);

            // Only logged-in users can open the coupon input; it opens empty with the neutral
            // background and the error text hidden, restoring the state after a failed attempt.
            voucherDisplayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    if (sessionManager.isLoggedIn()) {
                        voucherDisplayLayout.setVisibility(View.GONE);
                        voucherCodeInput.setText("");
                        voucherLayout.setVisibility(View.VISIBLE);
                        voucherBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.white_background_greylight_round));
                        voucherErrorView.setVisibility(View.INVISIBLE);
                    } else {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Please Login first to access this", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // An empty input produces a toast; any other text becomes currentCouponCode and is
            // sent to applyCoupon as an apply request.
            voucherApplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentCouponCode = voucherCodeInput.getText().toString();
                    if (currentCouponCode.length() >= 1) {
                        applyCoupon(currentCouponCode, false);
                    } else {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Please enter coupon code", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });

            // Sends the code held in currentCouponCode with the remove flag, so that field must
            // still hold the applied coupon.
            removeVoucherIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyCoupon(currentCouponCode, true);
                }
            });

            // Sets the shared openSearchOnResume flag and goes back; the cast needs the host to be
            // a Ced_NavigationActivity, or a ClassCastException is thrown.
            continueShoppingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Ced_NavigationActivity.openSearchOnResume = true;
                    ((Ced_NavigationActivity) getActivity())
                            .onBackPressed();

                }
            });
            // Asks for confirmation before clearCart; Cancel just closes the dialog.
            cartContentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());

                            builder.setMessage(R.string.Areyousuretoclearcart);
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    clearCart();

                                }
                            });
                            builder.show();
                        }
                    });
                }
            });
            // isEwallet is read before refreshCart runs, so a new instance uses false here and a
            // reused one keeps the value from its last loadCart.
            if (isEwallet) {
                viewAllButton.setVisibility(View.GONE);
            } else {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                checkoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            viewAllButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Ced_NavigationActivity.openSearchOnResume = true;
                    ((Ced_NavigationActivity) getActivity())
                            .onBackPressed();
                }
            });

            if (getActivity().getIntent().getExtras() != null) {
                couponCode = getActivity().getIntent().getStringExtra("couponcode");
            }
            // isViewReady stays false until setUserVisibleHint(true) has seen a view, and
            // getView() is still null while onCreateView runs, so a first creation always
            // refreshes here.
            if (!isViewReady) {

                // These runnables run in queue order, so the one queued after this choice sets the
                // final state: prompt visible, input and banner hidden, discount values cleared.
                if (voucherAppliedLayout.getVisibility() == View.VISIBLE) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                voucherDisplayLayout.setVisibility(View.GONE);
                                voucherLayout.setVisibility(View.GONE);
                            }
                        });
                } else if (voucherLayout.getVisibility() == View.VISIBLE) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                voucherDisplayLayout.setVisibility(View.GONE);
                                voucherAppliedLayout.setVisibility(View.GONE);
                            }
                        });
                } else {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                voucherDisplayLayout.setVisibility(View.VISIBLE);
                                voucherLayout.setVisibility(View.GONE);
                                voucherAppliedLayout.setVisibility(View.GONE);
                                freeShipping = false;
                                discountAmount = 0.0;
                            }
                        });
                }
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            voucherDisplayLayout.setVisibility(View.VISIBLE);
                            voucherLayout.setVisibility(View.GONE);
                            voucherAppliedLayout.setVisibility(View.GONE);
                            freeShipping = false;
                            discountAmount = 0.0;
                        }
                    });
                // outOfStock is cleared before the refresh so the checkout check starts from the
                // new load.
                outOfStock = false;
                refreshCart();
            }
        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * A dialog still showing when its activity is destroyed leaks its window; dismissing it here
     * avoids that, and any error from an already closed dialog is ignored.
     */
    @Override
    public void onDestroy() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }


    /**
     * Calls setUserVisibleHint(true), which refreshes the cart when the view exists. Two seconds
     * later the shared count is checked, after the refresh has had time to update it, and a count
     * of "0" switches to the empty layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            setUserVisibleHint(true);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (Ced_NavigationActivity.cartItemsCount.equals("0")) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {

                                    public void run() {
                                        emptyCartLayout.setVisibility(View.VISIBLE);
                                        cartContentLayout.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    },
                    2000);
        } catch (Exception ignored) {

        }
    }

    /**
     * Tells onCreateView whether setUserVisibleHint already started a refresh for the current
     * view; it is set only in setUserVisibleHint.
     */
    private boolean isViewReady = false;

    /**
     * Prepares requestParams and starts the viewcart request. Logged-in users send customer id,
     * hash key and, when present, store and cart ids; guests need a stored cart id and otherwise
     * see the empty layout without any request. A fresh cartItems list and the loader come before
     * requestCart, and outOfStock is cleared at the end even after an exception.
     */
    public void refreshCart() {

        try {

            if (getActivity().getIntent().getExtras() != null) {
                couponCode = getActivity().getIntent().getStringExtra("couponcode");
            }
            if (sessionManager.isLoggedIn()) {
                try {
                    requestParams.put("customer_id",
                            sessionManager.getCustomerId());
                    requestParams.put("hashkey", sessionManager.getPassword());
                    if (sessionManager.getStoreId() != null) {
                        requestParams.put("store_id",
                                sessionManager.getStoreId());
                    }
                    if (cartStore.getCartId() != null) {
                        requestParams.put("cart_id",
                                cartStore.getCartId());
                    }
                    // loadCart appends to this list, so it is replaced before every request to
                    // keep rows from an older response out.
                    cartItems = new ArrayList<>();
                    cartItems.clear();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                loaderView.setVisibility(View.VISIBLE);
                                loaderView.setAnimation("loader.json");
                                loaderView.loop(true);
                                loaderView.playAnimation();
                            }
                        });
                    }
                    if (getActivity() != null) {
                        requestCart();
                    }

                } catch (JSONException e) {

                }

            } else {

                // A guest without a saved cart id has nothing to fetch, so the badge is zeroed and
                // the empty layout shown directly.
                if (cartStore.getCartId() == null) {

                    Ced_NavigationActivity.cartItemsCount = "0";
                    Ced_NavigationActivity.updateCartBadge(false);
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                cartContentLayout.setVisibility(View.INVISIBLE);

                            }
                        });
                } else {
                    try {
                        requestParams.put("cart_id",
                                cartStore.getCartId());
                        if (sessionManager.getStoreId() != null) {
                            requestParams.put("store_id",
                                    sessionManager.getStoreId());
                        }
                        cartItems = new ArrayList<>();
                        cartItems.clear();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    loaderView.setVisibility(View.VISIBLE);
                                    loaderView.setAnimation("loader.json");
                                    loaderView.loop(true);
                                    loaderView.playAnimation();
                                }
                            });
                        }
                        requestCart();
                    } catch (JSONException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {

        }
        outOfStock = false;
    }

    /**
     * Posts requestParams to viewCartUrl through JsonResponseTask with "NoLoader". The callback
     * marks the cart as loaded and classifies the reply: header "false" or success "false" mean an
     * empty cart, any other success value stops there, and a reply with neither key is parsed by
     * loadCart. If building or starting the task throws, the app restarts at SplashActivity in a
     * new, cleared task.
     */
    public void requestCart() {
        try {
            if (getActivity() == null) return;
            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    // Set before the attachment check, so the shared flag records the reply even
                    // when this fragment has already left its activity.
                    Ced_NavigationActivity.cartLoaded = true;
                    if (getActivity() == null) return;
                    // Saved in the field because loadCart reads the cart only from cartResponse.
                    cartResponse = response.toString();
                    JSONObject responseObject = null;
                    responseObject = new JSONObject(cartResponse);
                    if (responseObject.has("header") && responseObject.getString("header").equals("false")) {
                        Ced_NavigationActivity.cartItemsCount = "0";
                        Ced_NavigationActivity.updateCartBadge(false);
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                cartContentLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (responseObject.has("success") && responseObject.getString("success").equals("false")) {
                        Ced_NavigationActivity.cartItemsCount = "0";
                        Ced_NavigationActivity.cartItemsCount = "0";
                        if (getActivity() != null) Ced_NavigationActivity.updateCartBadge(false);
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                emptyCartLayout.setVisibility(View.VISIBLE);
                                loaderView.setVisibility(View.GONE);
                                cartContentLayout.setVisibility(View.INVISIBLE);
                            }
                        });
                    } else if (responseObject.has("success")) return;
                    else {
                        // Cleared again so a second reply for the same list does not double the
                        // rows.
                        cartItems.clear();
                        try {
                            if ((getActivity() != null))
                                loadCart();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, getActivity(), "POST", requestParams.toString(), "NoLoader");
            task.execute(viewCartUrl);
        } catch (Exception e) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(intent);
        }
    }

    String applyCouponUrl = "";

    /**
     * Applies or removes a coupon through the coupon endpoint with store id, customer id, hash key
     * and code, plus "remove" set to "1" when removing. The reply holds its result in a cart_id
     * object with success and message. Applying updates freeShipping, discountAmount and the
     * applied banner; removing returns to the prompt. Errors in building or starting the task are
     * swallowed.
     */
    public void applyCoupon(final String couponcode, final Boolean remove) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("store_id", sessionManager.getStoreId());
            jsonParam.put("customer_id", sessionManager.getCustomerId());
            jsonParam.put("hashkey", sessionManager.getPassword());
            jsonParam.put("coupon_code", couponcode);
            if (remove) {
                jsonParam.put("remove", "1");
            }
        } catch (JSONException ignored) {
        }
        try {

            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    String res = response.toString();

                    if (!remove) {
                        JSONObject responseJson = new JSONObject(res);
                        JSONObject cartResult = responseJson.getJSONObject("cart_id");

                        Boolean isSuccess = cartResult.getBoolean("success");
                        String message = cartResult.getString("message");
                        // A rejected code clears the static discount values and marks the input
                        // with the error background and message.
                        if (!isSuccess) {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    freeShipping = false;
                                    discountAmount = 0.0;
                                    voucherBackground.setBackground(getActivity().getResources().getDrawable(R.drawable.removecode));
                                    voucherErrorView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // Free shipping is true only when the field is non-empty and reads as
                            // boolean true; an empty string gives false without calling
                            // getBoolean.
                            freeShipping = cartResult.getString("free_shipping").equals("") || !Boolean.valueOf(cartResult.getBoolean("free_shipping")) ? false : true;
                            String discountAmountText = cartResult.getString("discount_amount");
                            // An empty discount string keeps the previous value; for example "20"
                            // gives 20.0.
                            if (!(discountAmountText == null || discountAmountText.equals(""))) {
                                discountAmount = Double.parseDouble(discountAmountText);
                                if (discountAmount > 0) {
                                    discountAmount = Double.valueOf(discountAmountText);
                                }
                            }
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    voucherDisplayLayout.setVisibility(View.GONE);
                                    voucherLayout.setVisibility(View.GONE);
                                    voucherAppliedLayout.setVisibility(View.VISIBLE);
                                    voucherAppliedText.setText("Coupon " + couponcode + " applied");
                                }
                            });
                        }
                    } else {
                        JSONObject responseJson = new JSONObject(res);
                        JSONObject cartResult = responseJson.getJSONObject("cart_id");
                        Boolean isSuccess = cartResult.getBoolean("success");
                        String message = cartResult.getString("message");
                        // On a successful removal the banner gives way to the prompt and both
                        // static discount values are reset.
                        if (isSuccess) {
                            voucherAppliedLayout.setVisibility(View.GONE);
                            voucherDisplayLayout.setVisibility(View.VISIBLE);
                            freeShipping = false;
                            discountAmount = 0.0;
                        } else {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), " " + message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }, getActivity(), "POST", jsonParam.toString());
            task.execute(applyCouponUrl);

        } catch (Exception ignored) {
        }
    }

    /**
     * Called by the hosting pager and by onResume. When the fragment becomes visible with a view,
     * it marks the view ready, clears the static discount values, replaces cartItems and
     * refreshes; without a view it marks it not ready so onCreateView does the refresh instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (getView() != null) {
                    isViewReady = true;
                    freeShipping = false;
                    discountAmount = 0.0;
                    cartItems = new ArrayList<>();
                    cartItems.clear();
                    refreshCart();
                } else {
                    isViewReady = false;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
