/*
 * Shows the customer's latest orders in an expandable list, with a link to the full history.
 * onCreate reads the intent extras, wires the back and see-all views, builds the POST body with
 * type "new" and calls loadOrders. The loadOrders callback stores the reply in the response field
 * and calls parseOrders, which fills three collections and hands them to OrderActiveAdapter.
 * Unlike OrderActiveFragment, a reply that fails to parse reveals the empty view. A customer who
 * is not logged in is sent to login and this activity finishes.
 */
package com.syvidor.app.mn_orders;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.adapter.OrderActiveAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

public class OrderLatestActivity extends AppCompatActivity {

    String apiUrl = "";
    LoginPreferences session;
    String password;
    String customerId;
    JSONObject requestParams;
    FrameLayout backButton;

    LocalStore localStore;

    ExpandableListView orderList;
    OrderActiveAdapter orderAdapter;

    /**
     * Details per order, keyed by a map holding only the server order_id, so orders sharing an
     * order_id overwrite one another.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> orderItems;
    /**
     * Maps an order number to the key map in orderItems, for lookups starting from orderNumbers.
     */
    HashMap<String, HashMap<String, String>> ordersByNumber;
    ArrayList<String> orderNumbers;

    /**
     * Set by the loadOrders callback just before parseOrders reads it.
     */
    String response = "";
    /**
     * Holds the whole reply object, not just its "data" part.
     */
    JSONObject orderData = null;
    JSONArray orderDataArray = null;

    TextView seeAllText;
    LinearLayout emptyItemLayout;

    Boolean fromNotification = false;
    Boolean fromConfirmationPage = false;
    String orderId = "";

    /**
     * When opened from a confirmation page or notification, back starts the navigation screen as a
     * new task, replacing this one; otherwise it pops normally.
     */
    @Override
    public void onBackPressed() {
        if (fromConfirmationPage || fromNotification) {
            Intent intent = new Intent(this, Ced_NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_order_latest);

        session = new LoginPreferences(OrderLatestActivity.this);
        requestParams = new JSONObject();
        localStore = new LocalStore(getApplicationContext());

        // Both flags default to false when their extras are absent, and orderId is then null.
        fromConfirmationPage = getIntent().getBooleanExtra("fromconfirmationpage",false);
        fromNotification = getIntent().getBooleanExtra("fromnotification",false);
        orderId = getIntent().getStringExtra("order_id");


        backButton = (FrameLayout) findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        orderList = (ExpandableListView) findViewById(R.id.MageNative_orderlist);
        orderItems = new HashMap<>();
        ordersByNumber = new HashMap<>();
        orderNumbers = new ArrayList<>();
        seeAllText = (TextView) findViewById(R.id.txtSeeAll);
        emptyItemLayout = (LinearLayout) findViewById(R.id.linearEmptyItem);
        seeAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the history screen opens with its list tabs and its
                // normal back behaviour.
                Intent intent = new Intent(getApplicationContext(), OrderHistoryActivity.class);
                startActivity(intent);
            }
        });


        if (session.isLoggedIn()) {
            apiUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/order/";
            // The stored password travels as "hashkey".
            password = session.getCredentials().get("Password");
            try {
                customerId = (session.getCustomerId());
                requestParams.put("hashkey", password);
                requestParams.put("customer_id", customerId);
                requestParams.put("page", 1);
                // store_id is sent only when known, and order_id only when it is non-null and
                // non-empty.
                if (session.getStoreId() != null) {
                    requestParams.put("store_id", session.getStoreId());
                }
                if (orderId != null && !orderId.equals("")) {
                    requestParams.put("order_id", orderId);
                }
                // Requests the first page of type "new"; no further page is fetched here.
                requestParams.put("type", "new");
            } catch (Exception e) {
            }
            // Runs even if a put above failed, sending whatever fields were added.
            loadOrders();
        } else {
            Intent intent = new Intent(getApplicationContext(), Ced_Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Checkout", "false");
            // Finishes before starting login, so back from login does not return here; NO_HISTORY
            // keeps login itself out of the back stack once left.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    /**
     * Requires apiUrl and requestParams from onCreate; an exception while starting the task is
     * swallowed and no message is shown.
     */
    private void loadOrders() {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    // The last-request flag is checked after the response arrives. When it is false,
                    // the result is dropped and the no-module screen replaces the task.
                    if (localStore.isConnected()) {
                        response = result.toString();
                        parseOrders();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                }
            }, this, "POST", requestParams.toString()).execute(apiUrl);
        } catch (Exception e) {
        }
    }

    /**
     * A top-level "header" of "false" sends the user to the unauthorized-request screen in a
     * cleared task and stops before "data" is read.
     */
    private void parseOrders() {
        try {
            orderData = new JSONObject(response);
            if (orderData.has("header")) {
                String header = orderData.getString("header");
                if (header.equals("false")) {
                    Intent intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            }
            JSONObject tempObject = orderData.getJSONObject("data");
            String status = tempObject.getString("status");
            // No orders: only the empty view is shown, and the list keeps no adapter.
            if (status.equals("no_order")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyItemLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {

                orderDataArray = tempObject.getJSONArray("orderdata");
                for (int i = 0; i < orderDataArray.length(); i++) {
                    HashMap<String, String> keyMap = new HashMap<String, String>();
                    HashMap<String, String> valueMap = new HashMap<String, String>();
                    JSONObject object = orderDataArray.getJSONObject(i);
                    // These five keys are required; a missing one jumps to the catch below, so the
                    // empty view appears even if earlier orders were read.
                    String orderDate = object.getString("date");
                    String orderShippedTo = object.getString("ship_to");
                    String orderNumber = object.getString("number");
                    String orderAmount = object.getString("total_amount");
                    String orderTime = object.getString("time");
                    // A missing order_status or order_id returns at once, without showing the
                    // empty view and without an adapter for orders already read.
                    try {
                        String orderStatus = object.getString("order_status");
                        keyMap.put("id", object.getString("order_id"));
                        valueMap.put("ship_to", orderShippedTo);
                        // order_id and qty_ordered both hold the order number, while id holds the
                        // server order_id.
                        valueMap.put("order_id", orderNumber);
                        valueMap.put("date", orderDate);
                        valueMap.put("total_amount", orderAmount);
                        valueMap.put("order_status", orderStatus);
                        valueMap.put("qty_ordered", orderNumber);
                        valueMap.put("time", orderTime);
                        valueMap.put("id",object.getString("order_id"));

                    } catch (JSONException e) {
                        return;
                    }
                    orderItems.put(keyMap, valueMap);
                    orderNumbers.add(orderNumber);
                    ordersByNumber.put(orderNumber, keyMap);
                }
                // The activity is passed both as the context and in the last position.
                orderAdapter = new OrderActiveAdapter(this, orderItems, orderNumbers, ordersByNumber, this);
                orderList.setAdapter(orderAdapter);
            }
        } catch (JSONException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyItemLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
