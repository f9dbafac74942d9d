/*
 * Shows active orders in an expandable list, where each group is one order and its single child
 * row carries no data. A group position resolves in three steps: through groupKeys to a key,
 * through groupsByKey to a group map, and through childrenByGroup, keyed by that group map, to the
 * order map whose fields fill the row. Clicking the track frame passes the order's "id" to the
 * OrderListener. Clicking the details block or the order row opens Ced_Orderview. Each call
 * inflates a new view, and convertView is never reused.
 */
package app.adapter;

import listeners.OrderListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvidor.app.R;
import com.syvidor.app.mn_orders.Ced_Orderview;

import java.util.ArrayList;
import java.util.HashMap;

import app.account.LoginPreferences;
import storage.LocalStore;

public class OrderActiveAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The keys here are whole group maps, so a lookup matches by map contents through HashMap
     * equality; two groups whose maps are equal share one child entry.
     */
    HashMap<HashMap<String, String>,HashMap<String, String>> childrenByGroup;
    ArrayList<String> groupKeys;
    HashMap<String, HashMap<String, String>> groupsByKey;
    LoginPreferences session;
    LocalStore helper;
    Activity activity;
    public String endpointUrl="";
    public String baseUrl="";
    /**
     * Receives track-order clicks from getGroupView.
     */
    OrderListener actions;
    /**
     * The maps and list are stored by reference, so changes made to them later appear on the next
     * refresh of the list.
     */
    public OrderActiveAdapter(Context context, HashMap<HashMap<String, String>, HashMap<String, String>> childrenByGroup,
                              ArrayList<String> groupKeys, HashMap<String, HashMap<String, String>> groupsByKey, Activity activity) {
        this.context= context;
        this.childrenByGroup = childrenByGroup;
        this.groupKeys = groupKeys;
        this.groupsByKey = groupsByKey;
        this.activity=activity;
        this.actions=actions;
    }
    public OrderActiveAdapter(Context context, HashMap<HashMap<String, String>, HashMap<String, String>> childrenByGroup,
                              ArrayList<String> groupKeys, HashMap<String, HashMap<String, String>> groupsByKey,
                              Activity activity, OrderListener actions) {
        this.context= context;
        this.childrenByGroup = childrenByGroup;
        this.groupKeys = groupKeys;
        this.groupsByKey = groupsByKey;
        this.activity=activity;
        this.actions=actions;
    }
    /**
     * childPosition is ignored, which matches the single child per group. A position at or beyond
     * groupKeys.size() throws, and a key missing from either map yields null.
     */
    @Override
    public HashMap<String, String> getChild(int groupPosition, int childPosition) {
        return childrenByGroup.get(groupsByKey.get(groupKeys.get(groupPosition)));
    }

    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        return  groupsByKey.get(groupKeys.get(groupPosition));
    }

    /**
     * Always 0 here, since each group has one child; hasStableIds returns false, so these ids
     * aren't relied on across data changes.
     */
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
        return 1;
    }

    /**
     * Group count follows the key list, so the key list and both maps must be kept in step.
     */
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
        // groupPosition is passed as the child position; getChild ignores that argument, so this
        // returns the order map for this group.
        final HashMap<String, String> order = getChild(groupPosition, groupPosition);
        // Both objects are built again on every bind and kept in fields.
        session=new LoginPreferences(this.context);
        helper=new LocalStore(this.context);
        convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.order_item_active, null);
        TextView txtTotalPrice=(TextView)convertView.findViewById(R.id.txtTotalPrice);
        TextView txtReceiptNo=(TextView)convertView.findViewById(R.id.txtReceiptNo);
        TextView txtOrderStatus=(TextView)convertView.findViewById(R.id.txtOrderStatus);
        final TextView order_date = (TextView)convertView.findViewById(R.id.order_date);
        final TextView txtTrackYourOrder = (TextView)convertView.findViewById(R.id.txtTrackYourOrder);
        final LinearLayout linearOrder = (LinearLayout)convertView.findViewById(R.id.linearOrder);
        final TextView txtOrderDetails = (TextView)convertView.findViewById(R.id.txtOrderDetails);

        final RelativeLayout relativeOrderDetails = (RelativeLayout) convertView.findViewById(R.id.relativeOrderDetails);
        FrameLayout frameTrackOrder = (FrameLayout) convertView.findViewById(R.id.frameTrackOrder);

        txtReceiptNo.setText(order.get("order_id"));
        txtTotalPrice.setText(order.get("total_amount"));
        // Capitalises only the first letter: "SHIPPED" becomes "Shipped". The status must be
        // non-null and non-empty, because substring(0, 1) throws on an empty string.
        txtOrderStatus.setText(order.get("order_status").substring(0, 1).toUpperCase() + order.get("order_status").substring(1).toLowerCase());
        order_date.setText(order.get("date"));
        TextView order_status_text = (TextView)convertView.findViewById(R.id.order_status_text);
        TextView ship_to_text = (TextView)convertView.findViewById(R.id.ship_to_text);
        // The listener gets the "id" value, not the "order_id" shown as the receipt number.
        frameTrackOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.onOrderSelected(order.get("id"));
            }
        });

        // Both this listener and the row listener below open the same screen. They pass the raw
        // status, not the capitalised text.
        relativeOrderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(activity, Ced_Orderview.class);
                in.putExtra("ordernumber", order.get("order_id"));
                in.putExtra("orderstatus", order.get("order_status"));
                in.putExtra("orderid",order.get("id"));
                activity.startActivity(in);
            }
        });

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
        return false;
    }

    /**
     * Returning false means taps on child rows fire no child click.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
