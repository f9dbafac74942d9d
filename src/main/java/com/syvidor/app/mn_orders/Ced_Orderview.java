/*
 * Shows one past order and lets the customer order it again. onCreate binds the detail views and
 * reads the order id, number and status from the launching Intent. It builds a JSON body with the
 * session's customer id and hash key and POSTs it to the orderview endpoint through
 * JsonResponseTask. The response callback stores the raw body and calls populateOrder, which
 * parses address, totals and ordered items into fields, builds the item list and option map for
 * the RecyclerView adapter, and fills the summary text views. The reorder button POSTs a second
 * request to the checkout reorder endpoint and, when the server reports success, restarts
 * navigation with the cart flagged to open.
 */
package com.syvidor.app.mn_orders;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.adapter.ProductListAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.AnalyticsApplication;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Orderview extends AppCompatActivity {

    /**
     * Raw orderview response text, written by the fetch callback just before populateOrder parses
     * it.
     */
    String responseBody;
    JSONObject requestJson,responseJson = null;
    JSONArray orderViewArray,orderedItems = null;
    /**
     * The reorder and cancel controls are plain TextViews that act as buttons through their click
     * listeners.
     */
    TextView orderIdView,itemsText,statusView,paymentMethodView,subtotalView,shippingView,grandTotalView,balanceView,braveTiaView,discountView,reorderButton,cancelButton;
    ProductListAdapter adapter;
    RecyclerView itemsRecycler;
    NestedScrollView scrollView;
    LocalStore localStore;
    FrameLayout backButton;
    ArrayList<HashMap<String, String>> itemList;

    /**
     * Set to the ordered_items length of the last orderview entry parsed.
     */
    int itemCount = 0;

    LoginPreferences session;
    /**
     * Scalar order fields are overwritten once per orderview entry, so when the array holds
     * several entries only the last entry's values reach the views.
     */
    String orderId,orderNumber,shipTo,street,city,state,pincode,country,shippingMethod,methodCode,methodTitle,shipping,discount,subtotal,grandTotal,customerId,productName,productId,productImage,orderStatus,productPrice,productQty,rowSubtotal,productType,hashKey,usedWalletAmt,usedBraveTiaAmt,orderDate,orderLabel;

    JSONObject reorderRequest;
    /**
     * Maps a product id to that item's selected options, keyed as set in populateOrder.
     */
    HashMap<String, HashMap<String, String>> optionsMap;
    /**
     * Stays empty until onCreate appends the orderview path to the session base URL.
     */
    String endpointUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
        session = new LoginPreferences(Ced_Orderview.this);
        // The path has no leading slash, so the stored base URL must end with "/" for a
        // well-formed endpoint.
        endpointUrl = session.getBaseUrl()+"rest/V1/mobiconnect/customer/orderview/";

        optionsMap = new HashMap<>();
        localStore = new LocalStore(getApplicationContext());
        setContentView(R.layout.order_detailview);
        statusView = (TextView) findViewById(R.id.txtOrderStatus);
        backButton = (FrameLayout) findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        requestJson = new JSONObject();
        itemList = new ArrayList<>();
        itemsText = (TextView) findViewById(R.id.items_text);
        orderIdView = (TextView) findViewById(R.id.MageNative_OrderId);

        scrollView = (NestedScrollView) findViewById(R.id.MageNative_mainScrollView);
        // The scroll to the top is requested before any order content has been loaded.
        scrollView.fullScroll(View.FOCUS_UP);


        paymentMethodView = (TextView) findViewById(R.id.MageNative_payment_method);
        subtotalView = (TextView) findViewById(R.id.MageNative_Subtotal);
        shippingView = (TextView) findViewById(R.id.MageNative_Shipping_Charges);
        grandTotalView = (TextView) findViewById(R.id.MageNative_Grand_Total);
        itemsRecycler = (RecyclerView) findViewById(R.id.MageNative_orderplaced);
        reorderButton = (TextView) findViewById(R.id.but_reorder);
        cancelButton = (TextView) findViewById(R.id.but_cancel);
        balanceView = (TextView) findViewById(R.id.MageNative_MyBalance);
        braveTiaView = (TextView) findViewById(R.id.MageNative_BraveTia);
        discountView = (TextView) findViewById(R.id.txtDiscountAmount);


        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderid");
        orderNumber = intent.getStringExtra("ordernumber");
        // The status must be a non-empty string, because populateOrder capitalises it with
        // substring calls.
        orderStatus = intent.getStringExtra("orderstatus");

        // The hash key is read from the stored credentials under "Password", while reorder reads
        // it through getPassword.
        hashKey = session.getCredentials().get("Password");
        customerId = session.getCustomerId();

        // A failing put is swallowed, so the request is still sent with the keys added up to that
        // point.
        try {
            requestJson.put("order_id", orderId);
            requestJson.put("hashkey", hashKey);
            requestJson.put("customer_id", customerId);
            // store_id is sent only when the session has one; without it the request carries three
            // keys.
            if (session.getStoreId() != null) {
                requestJson.put("store_id", session.getStoreId());
            }

        } catch (Exception e) {

        }

        // The request body is serialised from requestJson at this call, so every key must be in
        // place before it.
        fetchOrderDetails();

        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reorders by the order id taken from the Intent, not by any id in the response.
                reorder(orderId);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back frame and only leaves this screen.
                onBackPressed();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up action closes this screen; every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchOrderDetails() {
        // POSTs requestJson to endpointUrl, and the callback either parses the body or sends the
        // user to Ced_NoModule.
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {


                // The last-request flag is checked after the response has arrived; when it is
                // false, the response is discarded and the task is replaced by Ced_NoModule.
                if (localStore.isAvailable()) {
                    responseBody = response.toString();
                    populateOrder();
                } else {
                    Toast.makeText(Ced_Orderview.this.getApplicationContext(),
                            Ced_Orderview.this.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(),
                            Ced_NoModule.class);
                    // CLEAR_TASK together with NEW_TASK drops this activity and its back stack,
                    // leaving Ced_NoModule alone in the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                }
            }
        }, this
                , "POST",requestJson.toString()).execute(endpointUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateOrder() {
        // A missing key raises JSONException and ends parsing at that point; views not yet filled
        // stay as they were, the adapter may never be attached, and the scroll view may already be
        // visible. The url_not_found toast then tells the user the order could not be shown.
        try {
            responseJson = new JSONObject(responseBody);
            // getString also turns a boolean false into "false", so either form is treated as an
            // unauthorised request.
            if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
                Intent UnAuthorized = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                UnAuthorized.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                UnAuthorized.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(UnAuthorized);
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                JSONObject dataObject = responseJson.getJSONObject("data");

                orderViewArray = dataObject.getJSONArray("orderview");

                // Each entry overwrites the order fields, but its ordered items are appended to
                // itemList, so items from every entry are listed.
                for (int i=0;i<orderViewArray.length();i++){
                    JSONObject jsonObject = orderViewArray.getJSONObject(i);
                    orderDate = jsonObject.getString("orderdate");
                    orderLabel = jsonObject.getString("orderlabel");
                    shipTo = jsonObject.getString("ship_to");
                    street = jsonObject.getString("street");
                    city = jsonObject.getString("city");
                    state = jsonObject.getString("state");
                    pincode = jsonObject.getString("pincode");
                    country = jsonObject.getString("country");
                    shippingMethod = jsonObject.getString("shipping_method");

                    usedWalletAmt = jsonObject.getString("used_wallet_amt");
                    usedBraveTiaAmt = jsonObject.getString("used_bravetia_amt");
                    discount = jsonObject.getString("discount");

                    methodCode = jsonObject.getString("method_code");
                    methodTitle = jsonObject.getString("method_title");
                    subtotal = jsonObject.getString("subtotal");
                    shipping = jsonObject.getString("shipping");
                    grandTotal = jsonObject.getString("grandtotal");
                    orderedItems = jsonObject.getJSONArray("ordered_items");
                    itemCount = orderedItems.length();

                    for (int k=0; k < orderedItems.length(); k++){
                        JSONObject orderedItemsObject = orderedItems.getJSONObject(k);
                        productId = orderedItemsObject.getString("product_id");
                        productName = orderedItemsObject.getString("product_name");
                        productPrice = orderedItemsObject.getString("product_price");
                        productImage = orderedItemsObject.getString("product_image");
                        productQty = orderedItemsObject.getString("product_qty");
                        rowSubtotal = orderedItemsObject.getString("rowsubtotal");
                        productType = orderedItemsObject.getString("product_type");

                        // Each item is stored as a string map that reuses the JSON field names as
                        // its keys.
                        HashMap<String, String> itemObject = new HashMap<String, String>();

                        itemObject.put("product_id", productId);
                        itemObject.put("product_name", productName);
                        itemObject.put("product_price", productPrice);
                        itemObject.put("product_image", productImage);
                        itemObject.put("product_qty", productQty);
                        itemObject.put("rowsubtotal", rowSubtotal);
                        itemObject.put("product_type", productType);

                        itemList.add(itemObject);
                        // Selected options per product id, keyed by option value (link title for downloads)
                        if(productType.equals("configurable") || productType.equals("bundle") || productType.equals("downloadable")){
                            // Items of these three types must carry an "option" array, otherwise
                            // JSONException ends parsing here.
                            JSONArray options = orderedItemsObject.getJSONArray("option");
                            HashMap<String,String> optionsObject = new HashMap<>();
                            for (int j=0;j<options.length();j++){
                                JSONObject option = options.getJSONObject(j);
                                if(productType.equals("downloadable")){
                                    // For downloads the link title is both key and value, so two
                                    // links with the same title collapse into one entry.
                                    String option_title = option.getString("link_title");
                                    optionsObject.put(option_title,option_title);
                                }else{
                                    // Keying by value means two options sharing a value keep only
                                    // the later title; for example Color=Red then Trim=Red leaves
                                    // {Red: Trim}.
                                    String option_title = option.getString("option_title");
                                    String option_value = option.getString("option_value");
                                    optionsObject.put(option_value,option_title);
                                }
                            }
                            // A later item with the same product id replaces the earlier item's
                            // options.
                            optionsMap.put(productId,optionsObject);
                        }
                    }

                }
                if(optionsMap.size()>0){
                    itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
                    adapter = new ProductListAdapter(Ced_Orderview.this, itemList);
                }
                itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
                // The three-argument adapter receives optionsMap even when it is empty, as it is
                // for simple products.
                adapter = new ProductListAdapter(Ced_Orderview.this, itemList,optionsMap);

                itemsRecycler.setAdapter(adapter);




                // The number shown comes from the Intent, not from the response.
                orderIdView.setText(orderNumber);

                // Upper-cases the first character and lower-cases the rest; for example "PENDING"
                // becomes "Pending" and "on_hold" becomes "On_hold".
                String status =  orderStatus.substring(0, 1).toUpperCase() + orderStatus.substring(1).toLowerCase();
                statusView.setText(status);
                // The amounts are shown exactly as the server sent them, with no formatting or
                // currency handling here.
                paymentMethodView.setText(methodTitle);
                subtotalView.setText(subtotal);
                shippingView.setText(shipping);
                balanceView.setText(usedWalletAmt);
                braveTiaView.setText(usedBraveTiaAmt);
                discountView.setText(discount);
                grandTotalView.setText(grandTotal);

            }
        } catch (JSONException e) {
            Toast.makeText(Ced_Orderview.this.getApplicationContext(),
                    Ced_Orderview.this.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
        }

    }



    /**
     * Sends the order id with the session's customer id, hash key and store id to the reorder
     * endpoint, then acts on the cart_id object in the reply: success opens navigation with the
     * cart, failure only shows the server message.
     */
    public void reorder(String orderId) {

        reorderRequest = new JSONObject();

        String storeId, hashkey, customerId;
        storeId = session.getStoreId();
        hashkey = session.getPassword();
        customerId = session.getCustomerId();
        String reorderUrl;

        try {
            reorderRequest.put("customer_id" , customerId);
            reorderRequest.put("hashkey", hashkey);
            // store_id is put even when it is null; org.json removes the key for a null value, so
            // the field is then left out.
            reorderRequest.put("store_id", storeId);
            reorderRequest.put("order_id", orderId);
        } catch (JSONException e) {

        }

        // The same trailing-slash rule as the orderview URL applies to the base URL here.
        reorderUrl = session.getBaseUrl()+"rest/V1/mobiconnect/checkout/reorder";


        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    String result = response.toString();
                    try {
                        JSONObject jsonobject = new JSONObject(result);

                        // Both the success flag and the message are nested inside the "cart_id"
                        // object, not at the top level of the reply.
                        final JSONObject cartId = jsonobject.getJSONObject("cart_id");

                        // equals(true) compares with Boolean.TRUE, so only a JSON boolean true
                        // counts, and a string "true" takes the failure branch.
                        if(cartId.get("success").equals(true)) {

                            // Toasts are posted with runOnUiThread, so they are shown on the main
                            // thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if(cartId.has("message")){
                                            Toast.makeText(Ced_Orderview.this, ""+cartId.get("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }
                            });

                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            // The static flag is set before startActivity, so it is already true
                            // when the new navigation activity runs.
                            Ced_NavigationActivity.openCartOnResume = true;
                            // Replacing the task removes this order screen and everything beneath
                            // it from the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in,
                                    R.anim.magenative_slide_out);

                        } else {
                            // On failure the user stays on this screen; a toast appears only if
                            // the server supplied a message.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if(cartId.has("message")){
                                            Toast.makeText(Ced_Orderview.this, ""+cartId.get("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks cart_id or success, ends here
                        // with the generic url_not_found toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Ced_Orderview.this, Ced_Orderview.this.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

            }, this
                    , "POST", reorderRequest.toString()).execute(
                    reorderUrl );




        } catch (Exception e) {
            // Any exception thrown while creating or starting the request task restarts the app at
            // SplashActivity in a fresh task.
            Intent intent = new Intent( this, SplashActivity.class );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( intent );
        }

    }
}
