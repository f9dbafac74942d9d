/*
 * Shows the logged-in customer's active orders as an expandable list inside a fragment.
 * onCreateView builds the POST body and calls fetchOrders, whose callback stores the reply in the
 * response field and calls parseOrders. parseOrders fills three shared collections and hands them
 * to OrderActiveAdapter, with this fragment as its listener. When the adapter reports a selection,
 * onOrderSelected swaps in TrackActiveChildFragment for that order on the back stack. A customer
 * who is not logged in is sent to the login screen and no request is made.
 */
package com.syvidor.app.mn_orders;

import listeners.OrderListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.account.LoginPreferences;
import app.adapter.OrderActiveAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_customer.Ced_Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

/**
 * Implements OrderListener so the adapter built in parseOrders can call back into onOrderSelected.
 */
public class OrderActiveFragment extends Fragment implements OrderListener {
    String apiUrl = "";
    String password;
    String customerId;
    LoginPreferences session;
    JSONObject requestParams;
    /**
     * Raw reply text, written by the fetchOrders callback just before parseOrders reads it.
     */
    String response = "";
    LocalStore localStore;
    JSONObject responseJson = null;
    JSONArray orderData = null;
    ExpandableListView orderList;
    OrderActiveAdapter orderAdapter;
    /**
     * Details per order, keyed by a map holding only "id" (the server order_id); since HashMap
     * keys compare by content, two orders with the same order_id leave only the later one.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> orderItems;
    /**
     * Maps an order number to the same key map used in orderItems, so the adapter can go from a
     * number to its details in two lookups.
     */
    HashMap<String, HashMap<String, String>> ordersByNumber;
    /**
     * Order numbers in server array order; a repeated number is listed twice, though
     * ordersByNumber keeps one entry for it.
     */
    ArrayList<String> orderNumbers;
    String orderId = "";
    LinearLayout emptyItemLayout;

    /**
     * Needs apiUrl and requestParams from onCreateView first. Any exception while starting the
     * task is swallowed, so a failed start leaves the list without an adapter and shows no
     * message.
     */
    private void fetchOrders() {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    // The last-request flag is checked when the response arrives, not before
                    // sending. When it is false, the received result is dropped and the task is
                    // restarted on the no-module screen.
                    if (localStore.isConnected()) {
                        response = result.toString();
                        parseOrders();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Ced_NoModule.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                }
            }, getActivity(), "POST", requestParams.toString()).execute(apiUrl);
        } catch (Exception e) {
        }

    }

    /**
     * Expects a body like {"data":{"status":...,"orderdata":[...]}}; a top-level "header" of
     * "false" sends the user to the unauthorized-request screen in a cleared task and stops.
     */
    private void parseOrders() {
        try {
            responseJson = new JSONObject(response);
            if (responseJson.has("header")) {
                String header = responseJson.getString("header");
                if (header.equals("false")) {
                    Intent intent = new Intent(getActivity(), Ced_UnAuthourizedRequestError.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            }

            JSONObject tempObject = responseJson.getJSONObject("data");
            String status = tempObject.getString("status");
            // The status "no_order" only reveals the empty view; the list keeps no adapter.
            if (status.equals("no_order")) {
                // Without an attached activity there is no UI thread to post to, so the method
                // ends here.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyItemLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                orderData = tempObject.getJSONArray("orderdata");
                for (int i = 0; i < orderData.length(); i++) {
                    HashMap<String, String> keyMap = new HashMap<String, String>();
                    HashMap<String, String> valueMap = new HashMap<String, String>();
                    JSONObject object = orderData.getJSONObject(i);
                    // Each of these five keys is required: a missing one throws to the outer
                    // catch, which abandons the whole parse, so even orders read earlier are never
                    // shown.
                    String orderDate = object.getString("date");
                    String orderShippedTo = object.getString("ship_to");
                    String orderNumber = object.getString("number");
                    String orderAmount = object.getString("total_amount");
                    String orderTime = object.getString("time");
                    // A missing order_status or order_id returns at once, dropping this order, the
                    // rest, and the adapter for the orders already read.
                    try {
                        String orderStatus = object.getString("order_status");
                        keyMap.put("id", object.getString("order_id"));
                        valueMap.put("ship_to", orderShippedTo);
                        // Within valueMap, "order_id" and "qty_ordered" both carry the order
                        // number, while "id" carries the server's order_id field.
                        valueMap.put("order_id", orderNumber);
                        valueMap.put("date", orderDate);
                        valueMap.put("total_amount", orderAmount);
                        valueMap.put("order_status", orderStatus);
                        valueMap.put("qty_ordered", orderNumber);
                        valueMap.put("time", orderTime);
                        valueMap.put("id", object.getString("order_id"));
                    } catch (JSONException e) {
                        return;
                    }
                    // The collections are only appended to here; they start empty because
                    // onCreateView recreates them.
                    orderItems.put(keyMap, valueMap);
                    orderNumbers.add(orderNumber);
                    ordersByNumber.put(orderNumber, keyMap);
                }
                // The activity is passed twice and this fragment last, as the OrderListener that
                // receives selections.
                orderAdapter = new OrderActiveAdapter(getActivity(), orderItems, orderNumbers, ordersByNumber, getActivity(), this);
                orderList.setAdapter(orderAdapter);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so layout params meant for a container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.order_active_fragment, null);
        session = new LoginPreferences(getActivity());
        requestParams = new JSONObject();
        localStore = new LocalStore(getActivity());
        // Arguments must be set by the creator; OrderHistoryActivity passes "order_id", which may
        // be null.
        orderId = getArguments().getString("order_id");
        orderList = (ExpandableListView) view.findViewById(R.id.MageNative_orderlist);
        orderItems = new HashMap<>();
        ordersByNumber = new HashMap<>();
        orderNumbers = new ArrayList<>();
        FrameLayout toolbar = (FrameLayout) view.findViewById(R.id.container);
        emptyItemLayout = (LinearLayout) view.findViewById(R.id.linearEmptyItem);
        if (session.isLoggedIn()) {
            apiUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/order/";
            // The stored password is sent as the "hashkey" field.
            password = session.getCredentials().get("Password");
            try {
                customerId = (session.getCustomerId());
                requestParams.put("hashkey", password);
                requestParams.put("customer_id", customerId);
                // Only the first page is requested, with type "active"; this class never fetches a
                // later page.
                requestParams.put("page", 1);
                requestParams.put("type", "active");
                if (session.getStoreId() != null) {
                    requestParams.put("store_id", session.getStoreId());
                }
                ;
                // order_id is sent only when it is non-null and non-empty.
                if (orderId != null && !orderId.equals("")) {
                    requestParams.put("order_id", orderId);
                }
            } catch (Exception e) {
            }
            fetchOrders();
        } else {
            // Not logged in: the host activity finishes before the login screen starts, with
            // "Checkout" set to "false", and NO_HISTORY keeps login out of the back stack once
            // left.
            Intent intent = new Intent(getActivity(), Ced_Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Checkout", "false");
            getActivity().finish();
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        return view;
    }

    @Override
    public void onOrderSelected(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", number);
        bundle.putBoolean("fromconfirmationpage",false);
        Fragment track_order_fragment = new TrackActiveChildFragment();
        track_order_fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, track_order_fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
