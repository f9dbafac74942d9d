/*
 * Loads a logged-in customer's past orders one page at a time from a REST endpoint and shows them
 * in an expandable list. onCreateView builds the shared collections, checks the session and
 * requests page 1. The scroll listener asks for the next page when the last row comes on screen.
 * Each response is stored in responseText and parsed by parseOrders, which appends to orderIds,
 * ordersById and orderDetails and rebuilds the adapter over everything loaded so far. The hasMore
 * flag allows only one page request at a time: it is cleared when a next page is requested and set
 * again only after a page parses.
 */
package com.syvidor.app.mn_orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_customer.Ced_Login;

import java.util.ArrayList;
import java.util.HashMap;

import app.account.LoginPreferences;
import app.adapter.OrderPastAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

public class OrderPastfragment extends Fragment {
    LocalStore localStore;
    JSONObject requestParams;

    LoginPreferences session;

    ArrayList<String> orderIds ;
    ArrayList<HashMap<String, String>> orderItems;
    ExpandableListView orderListView;
    /**
     * Keys are the per-order maps holding just "id". HashMap compares keys by content, so two
     * orders with the same order_id share one entry.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> orderDetails;
    OrderPastAdapter adapter;
    String orderUrl = "";
    String listUrl = "";
    String customerId;
    JSONArray orderData = null;
    JSONObject responseJson = null;
    String password;
    String responseText = "";
    ProgressBar progressBar;
    /**
     * Stays false after a "no_order" reply or a JSON failure, so scrolling then requests no
     * further pages.
     */
    boolean hasMore = true;
    LinearLayout emptyView;
    HashMap<String, HashMap<String, String>> ordersById;
    /**
     * Starts at 1 to match the first fetchOrders(1); the first scroll-triggered request sends page
     * 2.
     */
    int currentPage = 1;
    private int firstVisibleItem=1;

    /**
     * Takes its input from responseText, so the caller must set that field first. A header of
     * "false" sends the user to the unauthorized-request screen with the task cleared. A
     * "no_order" status ends loading. Otherwise the orders are appended and the list is redrawn. A
     * JSONException is swallowed and leaves hasMore false.
     */
    private void parseOrders() {

        try {
            responseJson = new JSONObject(responseText);
            if (responseJson.has("header")) {

                    String status = responseJson.getString("header");
                    if (status.equals("false")) {
                        Intent intent = new Intent(getActivity(), Ced_UnAuthourizedRequestError.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }

            }
            JSONObject dataObject = responseJson.getJSONObject("data");
            if(dataObject.getString("status").equals("no_order"))
            {
                // getActivity() is null once the fragment is detached, and runOnUiThread would
                // fail.
                if(getActivity() == null)
                {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty view is shown only when no earlier page added rows, so a later
                        // empty page leaves the list as it is.
                        if(orderIds.size() == 0)
                        {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                });

                return;
            }
            // Getting JSON Array node
            orderData = responseJson.getJSONObject("data").getJSONArray("orderdata");

            for (int i = 0; i < orderData.length(); i++) {

                HashMap<String, String> orderItem = new HashMap<String, String>();
                HashMap<String, String> orderDetail = new HashMap<String, String>();
                JSONObject c = orderData.getJSONObject(i);
                String total = c.getString("total_amount");
                String date = c.getString("date");
                String shipTo = c.getString("ship_to");
                String orderStatus = c.getString("order_status");
                String orderNumber = c.getString("number");
                String time = c.getString("time");
                // Both the "order_id" and "qty_ordered" detail entries hold the response's
                // "number" value, while the response's "order_id" goes under "id".
                String id = c.getString("number");

                orderItem.put("id", c.getString("order_id"));
                orderDetail.put("ship_to", shipTo);
                orderDetail.put("order_id", id);
                orderDetail.put("date", date);
                orderDetail.put("total_amount", total);
                orderDetail.put("order_status", orderStatus);
                orderDetail.put("qty_ordered", orderNumber);
                orderDetail.put("time", time);
                orderDetail.put("id", c.getString("order_id"));

                orderDetails.put(orderItem, orderDetail);
                // orderIds keeps arrival order for the adapter, and ordersById maps the same
                // number to the key map used in orderDetails.
                orderIds.add(orderNumber);
                ordersById.put(orderNumber,orderItem);
            }
            // A new adapter is built over the whole accumulated data on every page, not just the
            // new rows.
            adapter = new OrderPastAdapter(getActivity(), orderDetails, orderIds, ordersById, getActivity());
            // Keep the current scroll position when the adapter is replaced
            int index = orderListView.getFirstVisiblePosition();
            View v = orderListView.getChildAt(0);
            // For example, a first child at top 40 in a list with top padding 16 gives 24, so
            // setSelectionFromTop puts that row back at the same pixel offset.
            int top = (v == null) ? 0 : (v.getTop() - orderListView.getPaddingTop());
            orderListView.setAdapter(adapter);
            orderListView.setSelectionFromTop(index,top);
            adapter.notifyDataSetChanged();
            // Allows the scroll listener to request the next page.
            hasMore = true;
        } catch (JSONException e) {
        }
    }
    /**
     * Reuses the one requestParams object, and put replaces existing keys, so only the page value
     * changes between calls. A store_id added once stays in later requests even if the session no
     * longer has one. The callback parses the reply only when LocalStore reports a network.
     * Otherwise it shows a toast and opens the no-module screen with the task cleared.
     */
    private void fetchOrders(int page) {


        try {
            // Read again on each call, so a page request always uses the session's current
            // customer id.
            customerId = session.getCustomerId();
            requestParams.put("hashkey", password);
            requestParams.put("customer_id", customerId);
            requestParams.put("page", page);
            requestParams.put("type","past");
            if (session.getStoreId() != null) {
                requestParams.put("store_id", session.getStoreId());
            }
        } catch (Exception ex) {

        }
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The last-request flag is checked only when the response arrives. If it is
                    // false, the user is sent to the no-module screen with the task cleared.
                    if (localStore.isNetworkAvailable()) {
                        // Must be stored before parseOrders runs, because that method reads this
                        // field.
                        responseText = response.toString();
                        parseOrders();
                    } else {
                        Toast.makeText(getActivity(),getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(getActivity(),Ced_NoModule.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                    }
                }
            }, getActivity(), "POST", requestParams.toString()).execute(new String[] { orderUrl });

        } catch (Exception ex) {

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_past_fragment, null);
        progressBar =(ProgressBar)view.findViewById(R.id.progress_loader);
        emptyView =(LinearLayout)view.findViewById(R.id.linearEmptyItem);
        session = new LoginPreferences(getActivity());
        requestParams = new JSONObject();

        localStore = new LocalStore(getActivity());

        orderItems = new ArrayList<HashMap<String, String>>();
        orderDetails = new HashMap<HashMap<String, String>, HashMap<String, String>>();
        ordersById = new HashMap<String, HashMap<String, String>>();
        orderIds = new ArrayList<String>();
        orderIds.clear();
        // The logged-out branch returns before the scroll listener is set. orderListView is
        // assigned only in this branch, so setting the listener there would fail.
        if (session.isLoggedIn()) {
         orderUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/order/";

            orderListView = (ExpandableListView) view.findViewById(R.id.MageNative_orderlist);

            // The stored password is sent as the "hashkey" request value.
            password = session.getCredentials().get("Password");
            orderIds.clear();
            fetchOrders(1);


        } else {
            Intent intent = new Intent(getActivity(), Ced_Login.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
            getActivity().finish();
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            return view;
        }

        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                view.getBottom();
                view.getHeight();
                view.getScrollY();


                // For example, first visible row 3 with 5 rows visible gives 8; if the list has 8
                // rows, the bottom is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Load the next page once the last row is on screen
                if(lastInScreen==totalItemCount){

                    // Needs at least four rows, so a short first page does not trigger paging. The
                    // zero check skips an empty list.
                    if (lastInScreen != 0 && totalItemCount >= 4) {
                        if (hasMore) {
                            currentPage = currentPage + 1;
                            // Cleared before the request, because onScroll fires repeatedly while
                            // the bottom stays visible. Without this, the same page would be
                            // fetched many times.
                            hasMore = false;
                            OrderPastfragment.this.firstVisibleItem = firstVisibleItem;
                            fetchOrders(currentPage);
                        }
                    }


                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                view.getBottom();
                view.getHeight();
                view.getScrollY();
            }

        });



        return view;
    }
}
