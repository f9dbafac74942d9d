/*
 * Shows past orders in an expandable list and lets the user reorder one. Group positions resolve
 * to an order map through groupKeys, groupsByKey and childrenByGroup. Group rows show the order's
 * fields; tapping the row opens Ced_Orderview, and tapping the reorder block calls reorder with
 * the order's "id". reorder posts the customer, store and order ids to the reorder endpoint
 * through JsonResponseTask. When the response reports success it opens Ced_CartListing with the
 * returned cart id. reorder reads the session, which only getGroupView assigns, so a row must have
 * been bound before reorder runs.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_orders.Ced_Orderview;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import app.account.LoginPreferences;
import storage.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPastAdapter extends BaseExpandableListAdapter {
    private Context context;
    HashMap<HashMap<String, String>,HashMap<String, String>> childrenByGroup;
    ArrayList<String> groupKeys;
    HashMap<String, HashMap<String, String>> groupsByKey;
    LoginPreferences session;
    LocalStore helper;
    Activity activity;
    /**
     * Built again on each reorder call, so no state carries over between requests.
     */
    JSONObject requestBody;
    public String endpointUrl="";
    public String baseUrl="";
    public OrderPastAdapter(Context context, HashMap<HashMap<String, String>, HashMap<String, String>> childrenByGroup,
                            ArrayList<String> groupKeys, HashMap<String, HashMap<String, String>> groupsByKey, Activity activity) {
        this.context= context;
        this.childrenByGroup = childrenByGroup;
        this.groupKeys = groupKeys;
        this.groupsByKey = groupsByKey;
        this.activity=activity;
    }
    @Override
    public HashMap<String, String> getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupsByKey.get(groupKeys.get(groupPosition)));
    }

    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        return  groupsByKey.get(groupKeys.get(groupPosition));
    }
    /**
     * Takes the order's "id" field from the tapped row. It builds the POST body from session
     * values, appends the endpoint path to the stored base URL and runs the request.
     */
    public void reorder(String magento_id)
    {
        requestBody = new JSONObject();
        final String  request_type = "POST";
        final String  store_id = session.getStoreId();
        final String  hashkey = session.getPassword();
        final String customer_id = session.getCustomerId();
        try {
            requestBody.put("customer_id", customer_id);
            requestBody.put("hashkey", hashkey);
            requestBody.put("store_id", store_id);
            requestBody.put("order_id", magento_id);
        }catch (JSONException je)
        {   }
        // The path is appended directly, so the stored base URL must end with a slash for the
        // endpoint to be well formed.
        baseUrl=session.getBaseUrl();
        endpointUrl=baseUrl + "rest/V1/mobiconnect/checkout/reorder";
        try {
            // The callback turns the response's toString() into JSON; the body is sent as a
            // string, and the endpoint is passed to execute.
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    String re = response.toString();
                    try{
                        JSONObject jsonObject = new JSONObject(re);
                        // The response must hold a "cart_id" object with "success", "cart_id" and
                        // "message". Any other shape ends in the catch, which tells the user the
                        // reorder failed.
                        JSONObject json_cart_id = jsonObject.getJSONObject("cart_id");
                        // equals(true) matches only a JSON boolean true; a string "true" or the
                        // number 1 falls through to the message toast alone.
                        if(json_cart_id.get("success").equals(true))
                        {
                            Intent in = new Intent(context , Ced_CartListing.class);

                            // The returned cart id goes out under the "order_id" extra, with
                            // "reorder" set so the cart screen can tell it came from a reorder.
                            in.putExtra("order_id" , String.valueOf(json_cart_id.get("cart_id")));
                            in.putExtra("reorder" , true);
                            context.startActivity(in);
                        }
                        // Runs on both outcomes. If "message" is missing, get throws and the catch
                        // shows "Reorder failed", even after a successful start of the cart
                        // screen.
                        Toast.makeText(context, ""+json_cart_id.get("message"),Toast.LENGTH_LONG).show();
                    } catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(context, "Reorder failed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            },activity, request_type, requestBody.toString()).execute(endpointUrl);
        } catch (Exception e)
        {
            // Any exception while building or starting the task sends the user to SplashActivity;
            // CLEAR_TASK with NEW_TASK empties the back stack first.
            Intent intent = new Intent(this.context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final HashMap<String, String> product = getChild(groupPosition, childPosition);
        convertView =((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_item, null);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each order has exactly one child, and getChild ignores the child index.
        return 1;
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // getChild ignores the second argument, so passing groupPosition still returns this
        // group's order map.
        final HashMap<String, String> order = getChild(groupPosition, groupPosition);
        // This is the only place session is assigned, and the reorder request depends on it.
        session=new LoginPreferences(this.context);
        helper=new LocalStore(this.context);
        convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.order_item_past, null);
        TextView txtTotalPrice=(TextView)convertView.findViewById(R.id.txtTotalPrice);
        TextView txtReceiptNo=(TextView)convertView.findViewById(R.id.txtReceiptNo);
        TextView txtOrderStatus=(TextView)convertView.findViewById(R.id.txtOrderStatus);
        final TextView order_date = (TextView)convertView.findViewById(R.id.order_date);
        LinearLayout linearOrder = (LinearLayout)convertView.findViewById(R.id.linearOrder);

        txtReceiptNo.setText(order.get("order_id"));
        txtTotalPrice.setText(order.get("total_amount"));
        // Turns "complete" into "Complete". An empty or null status throws here.
        txtOrderStatus.setText(order.get("order_status").substring(0, 1).toUpperCase() + order.get("order_status").substring(1).toLowerCase());
        order_date.setText(order.get("date"));
        RelativeLayout relativeReorder = (RelativeLayout) convertView.findViewById(R.id.relativeReorder);
        TextView order_status_text = (TextView)convertView.findViewById(R.id.order_status_text);
        TextView ship_to_text = (TextView)convertView.findViewById(R.id.ship_to_text);


        relativeReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is read when the listener is created, so the tap reorders the order
                // this view was bound to.
                reorder(order.get("id"));
            }
        });
        linearOrder.setClickable(true);
        // Opens the order view with the order number, the raw status and the "id".
        linearOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in1=new Intent(activity, Ced_Orderview.class);
                in1.putExtra("ordernumber", order.get("order_id"));
                in1.putExtra("orderstatus", order.get("order_status"));
                in1.putExtra("orderid",order.get("id"));
                activity.startActivity(in1);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are plain positions, which change when the lists change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
