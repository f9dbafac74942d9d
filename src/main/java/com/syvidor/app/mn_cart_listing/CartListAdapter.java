/*
 * Backs the cart list: each row is inflated fresh and filled from one string map in items, and its
 * buttons post quantity, delete and wishlist requests built from the login and cart preferences.
 * Quantity changes go to updateQtyUrl and deletions to deleteUrl; the delete and wishlist icons
 * hand off to DeleteClickListener and WishlistClickListener, whose callbacks reach back into this
 * adapter's package-private fields. Each successful quantity or delete reply rewrites items,
 * subtotal and the stored cart subtotal, calls notifyDataSetChanged, reports the subtotal through
 * SubtotalListener and updates the static badge state on Ced_NavigationActivity. The busy flag is
 * shared by all rows, and soldOutItemIds records rows found out of stock so deletion can pick the
 * callback that also lowers CartMainFragment.outOfStock.
 */
package com.syvidor.app.mn_cart_listing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import java.util.ArrayList;
import java.util.HashMap;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are only drawn fully when their maps carry numeric "quantity" and "product_quantity" values
 * and a "product_id"; otherwise bindView leaves the inflated layout unfilled.
 */
public class CartListAdapter extends BaseAdapter {
    /**
     * Host activity, used to inflate rows, start screens and run requests; the listener and
     * callback classes in this package read it too.
     */
    Activity activity;
    /**
     * Row data keyed by strings such as "quantity", "price" and "product_id"; the list is stored
     * by reference, so quantity writes, wishlist marks and row removals made by the handlers also
     * change the caller's list.
     */
    ArrayList<HashMap<String, String>> items;
    private HashMap<String, ArrayList<String>> itemOptions;
    /**
     * One flag for all rows: the delete, wishlist and both quantity buttons do nothing while it is
     * true. Delete requests set it and their replies clear it, and bindView clears it on every
     * bind.
     */
    boolean busy = false;
    /**
     * Scratch values written by bindView for the row being bound, so between binds they hold the
     * last bound row's numbers.
     */
    int lastQuantity = 0, stockQuantity, cartQuantity;
    /**
     * Reassigned on every bind, so these refer to the last bound row's views.
     */
    ProgressBar progressBar;
    LinearLayout clickArea;
    /**
     * Built in setup from the stored base URL; every quantity change posts here with the new count
     * in "qty".
     */
    private String updateQtyUrl = "";
    private HashMap<String, HashMap<String, String>> itemDetails;
    /**
     * Every response handler checks isModuleEnabled first and, when it is false, sends the user to
     * Ced_NoModule with a cleared task.
     */
    LocalStore localStore;
    /**
     * lastResponse holds the raw text of the most recent reply to any quantity or delete request
     * from any row.
     */
    String deleteUrl = "", lastResponse = "";
    /**
     * Latest cart subtotal from the server, overwritten by each successful quantity or delete
     * reply and then copied to cartPreferences and subtotalListener.
     */
    double subtotal = 0;
    /**
     * Numeric item ids of rows bindView found out of stock, kept without duplicates;
     * DeleteClickListener uses membership to choose DeleteWithIdCallback, which removes the id
     * again.
     */
    ArrayList<Integer> soldOutItemIds = new ArrayList<>();
    boolean wishlistEnabled = false;
    CartPreferences cartPreferences;
    LoginPreferences loginPreferences;
    /**
     * Called with the new subtotal after each successful quantity or delete reply, with no null
     * check, so callers must pass a non-null listener.
     */
    SubtotalListener subtotalListener;
    /**
     * The host implements this to show the cart total; the value passed is the server's "subtotal"
     * field.
     */
    public interface SubtotalListener {
        void onSubtotalChanged(double newSubtotal);
    }
    /**
     * Every constructor resets CartMainFragment.outOfStock, so only rows bound by this adapter
     * can set it again.
     */
    public CartListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, SubtotalListener subtotalListener, boolean wishlistEnabled) {
        CartMainFragment.outOfStock = false;
        setup(activity,items);
        this.subtotalListener = subtotalListener;
        this.wishlistEnabled = wishlistEnabled;
        busy = false;
    }
    /**
     * The remaining constructors differ only in whether they keep itemDetails, itemOptions or
     * both; each runs setup and sets the listener, the wishlist flag, busy and the out-of-stock
     * flag the same way.
     */
    public CartListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, HashMap<String, HashMap<String, String>> itemDetails,SubtotalListener subtotalListener, boolean wishlistEnabled) {
        this.itemDetails = itemDetails;
        setup(activity,items);
        this.subtotalListener = subtotalListener;
        this.wishlistEnabled = wishlistEnabled;
        CartMainFragment.outOfStock = false;
        busy = false;

    }
    public CartListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, HashMap<String, ArrayList<String>> itemOptions, String cId, SubtotalListener subtotalListener, boolean wishlistEnabled) {
        this.itemOptions = itemOptions;
        setup(activity,items);
        this.subtotalListener = subtotalListener;
        this.wishlistEnabled = wishlistEnabled;
        CartMainFragment.outOfStock = false;
        busy = false;
    }
    public CartListAdapter(Activity activity, ArrayList<HashMap<String, String>> items, HashMap<String, ArrayList<String>> itemOptions, HashMap<String, HashMap<String, String>> itemDetails, SubtotalListener subtotalListener, boolean wishlistEnabled) {
        this.itemOptions = itemOptions;
        this.itemDetails = itemDetails;
        setup(activity,items);
        this.subtotalListener = subtotalListener;
        this.wishlistEnabled = wishlistEnabled;
        CartMainFragment.outOfStock = false;
        busy = false;
    }
    /**
     * Creates the preference and store helpers for this activity and builds both request URLs by
     * appending fixed REST paths to the base URL as it is at construction, so a base URL changed
     * later is not seen here, unlike the wishlist URLs that are built at click time.
     */
    private void setup(Activity activity, ArrayList<HashMap<String, String>> items) {
        localStore = new LocalStore(activity);
        loginPreferences = new LoginPreferences(activity);
        cartPreferences = new CartPreferences(activity);
        this.activity = activity;
        this.items = items;
        deleteUrl = loginPreferences.getBaseUrl()+"rest/V1/mobiconnect/checkout/delete";
        updateQtyUrl = loginPreferences.getBaseUrl()+"rest/V1/mobiconnect/checkout/updateqty";
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int pos) {
        return pos;
    }
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(activity).inflate(R.layout.cart_product_item, parent, false);
        bindView(row, items.get(position), position);
        return row;
    }
    /**
     * Fills one row in three guarded stages. A failure in the first stage (missing or non-numeric
     * quantity or stock, a missing product id, a non-integer review) returns with the layout
     * unfilled. A failure while reading the delivery frequency only leaves that label alone. A
     * failure in the last stage, such as an unparsable price or a missing isCustomOption, skips
     * everything after it, including all click listeners.
     */
    private void bindView( View view,  HashMap<String, String> item, final int position) {
        // *Declarations
        ImageView productImage;
        ImageView wishlist;
        ImageView delete;
        Button increase;
        Button decrease;
        TextView text;
        TextView regularprice;
        TextView deptItem;
        TextView product_dis;
        Context context;
        // Single-element holders shared with the click listeners
        String[] itemId = new String[1];
        String[] productId = new String[1];
        String[] wishlistItemId = new String[1];
        boolean[] inWishlist = {false};

        try {
            // ** Initialisation
            busy = false;
            // parseInt throws on null or non-numeric text, which ends the bind through the catch
            // below; for example, "2" and "5" give a cart quantity of 2 and a stock of 5.
            cartQuantity = Integer.parseInt(item.get("quantity"));
            stockQuantity = Integer.parseInt(item.get("product_quantity"));
            RelativeLayout ratingSection = (RelativeLayout) view.findViewById(R.id.ratingSectionCart);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBarCart);
            TextView ratingText = (TextView) view.findViewById(R.id.ratingTextCart);
            productImage = (ImageView) view.findViewById(R.id.MageNative_productImage1);
            wishlist = (ImageView) view.findViewById(R.id.MageNative_wishlist1);
            TextView product_name = (TextView) view.findViewById(R.id.MageNative_productName1);
            regularprice = (TextView) view.findViewById(R.id.regularprice);
            TextView specialprice = (TextView) view.findViewById(R.id.specialprice);
            decrease = (Button) view.findViewById(R.id.decreaseQty);
            increase = (Button) view.findViewById(R.id.increaseQty);
            text = (TextView) view.findViewById(R.id.currentQty);
            TextView uom = (TextView) view.findViewById(R.id.txtUom_code);
            product_dis = (TextView) view.findViewById(R.id.txtCustomValue);
            TextView sold = (Button) view.findViewById(R.id.butSoldOut);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_loader);
            clickArea = (LinearLayout) view.findViewById(R.id.linearClick);
            context = view.getContext();
            deptItem = (TextView) view.findViewById(R.id.txtDeptItem);
            LinearLayout layoutQty = (LinearLayout) view.findViewById(R.id.qtysection);
            delete = (ImageView) view.findViewById(R.id.MageNative_delete);
            TextView productDelete = (TextView) view.findViewById(R.id.MageNative_productDelete);
            // The product whose id equals the ewalletid string resource gets no wishlist or
            // quantity controls and skips the stock check, so it never enters soldOutItemIds.
            if(item.get("product_id").equals(context.getResources().getString(R.string.ewalletid))){
                wishlist.setVisibility(View.GONE);
               layoutQty.setVisibility(View.GONE);
            }else {
                // A row is sold out when the cart holds more than the stock or the stock is zero.
                // Cart 3 with stock 2, or any cart with stock 0, hides the quantity controls and
                // shows the sold-out button; cart 2 with stock 5 stays editable.
                if (cartQuantity > stockQuantity || stockQuantity == 0) {
                    int id = Integer.parseInt(item.get("item_id"));
                    // Without this check, rebinding the same row would add its id twice; the item
                    // id must parse, or the bind ends here.
                    if (!soldOutItemIds.contains(id)) {
                        soldOutItemIds.add(id);
                    }
                    // Raised for any sold-out row, and lowered again only by the constructors or
                    // by DeleteWithIdCallback once soldOutItemIds is empty.
                    CartMainFragment.outOfStock = true;
                    layoutQty.setVisibility(View.GONE);
                    sold.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    wishlist.setVisibility(View.GONE);

                } else {
                    layoutQty.setVisibility(View.VISIBLE);
                    wishlist.setVisibility(View.VISIBLE);
                    delete.setVisibility(View.VISIBLE);
                    productDelete.setVisibility(View.GONE);
                }
            }

            // *Rating Handling
            if (item.containsKey("review") && !item.get("review").equals("0")) {
                ratingSection.setVisibility(View.VISIBLE);

                ratingBar.setNumStars(Integer.valueOf(item.get("review")));

                ratingText.setText("("+item.get("review_count")+")");
            } else {
                ratingSection.setVisibility(View.GONE);
            }

            // The unit label keeps its layout text when uom_code is missing or is the literal
            // string "null".
            if(item.get("uom_code") != null && !item.get("uom_code").equals("null") && !item.get("uom_code").equals(null)){
                uom.setText(item.get("uom_code"));
            }
            // ** Title and On-Click
            product_name.setText(item.get("product-name"));
            product_name.setTag(item.get("product_id"));
            // The holders are filled before any listener is created; wishlistItemId stays null
            // when the row has no wishlist item id.
            itemId[0] = item.get("item_id");//Item Id
            productId[0] = item.get("product_id"); //Product Id
            if (item.containsKey("wishlist_item_id")) {
                wishlistItemId[0] = item.get("wishlist_item_id"); // Wishlist Item Id
            }
        } catch (Exception ignore) {
            return;
        }

        try{
            // A missing key makes equals throw, which leaves the label as inflated. An empty value
            // or the text "null" hides the label, and any other value is shown unchanged.
            String deliveryFrequency = item.get("del_frequency");
            if(deliveryFrequency.equals("") || deliveryFrequency.equals("null")){
                deptItem.setVisibility(View.GONE);
            }else{
                deptItem.setVisibility(View.VISIBLE);
                deptItem.setText(""+deliveryFrequency);
            }
        }catch (Exception e){}

        try{
            // Commas are stripped before parsing and two decimals are shown, so "1,234.5" becomes
            // 1234.50; the format uses the default locale, which may print a comma as the decimal
            // mark.
            regularprice.setText(String.format("%.2f", Double.parseDouble(item.get("price").replace(",", ""))));
            lastQuantity = Integer.parseInt(item.get("quantity"));
            // Only the exact value "1" shows custom_value; a missing isCustomOption throws and
            // skips the rest of this stage.
            if(item.get("isCustomOption").equals("1")){
                product_dis.setVisibility(View.VISIBLE);
                product_dis.setText(item.get("custom_value"));
            }else{
                product_dis.setVisibility(View.GONE);
            }

            // The quantity text doubles as state: both quantity handlers read it back to compute
            // the next count.
            text.setText(item.get("quantity"));
            Glide.with(activity)
                    .load(item.get("product_image"))
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(productImage);
            // Any value other than "IN" leaves the icon the layout provides.
            if (item.containsKey("Inwishlist") && item.get("Inwishlist").equals("IN")) {
                wishlist.setImageResource(R.drawable.ic_like_filled);
            }
            // Replaces the shared field with one built from this row's context; the wishlist
            // listener and the quantity handlers read it through the field at click time.
            loginPreferences = new LoginPreferences(context);

            // position is fixed at bind time; after a removal, notifyDataSetChanged rebinds the
            // remaining rows, which gives their new listeners the shifted positions.
            delete.setOnClickListener(new DeleteClickListener(this, itemId, productId, position));

            wishlist.setOnClickListener(new WishlistClickListener(this, position, item, wishlist, inWishlist, context, wishlistItemId));

            // The image and the surrounding click area both open the product page, passing the
            // product id and this row's position as "CURRENT".
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, Ced_NewProductView.class);
                    intent.putExtra("product_id", item.get("product_id"));

                    intent.putExtra("CURRENT", position);

                    activity.startActivity(intent);

                }
            });
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, Ced_NewProductView.class);
                    intent.putExtra("product_id", item.get("product_id"));
                    intent.putExtra("CURRENT", position);
                    activity.startActivity(intent);
                }
            });

            // ///////////////* Quantity Changers *////////////////////////////////
            // 1) Increase
            View.OnClickListener onClickIncreament = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The requested count is not compared with the stock on the device; the
                    // server's success flag decides whether it is accepted.
                    if (!busy) {
                        try {

                            // Both buttons stay disabled until a reply arrives, so further taps on
                            // this row's buttons are ignored in the meantime.
                            increase.setEnabled(false);
                            decrease.setEnabled(false);
                            JSONObject paramsQty = new JSONObject();

                            // Logged-in requests carry hashkey and customer_id and include cart_id
                            // only when one is stored; guest requests put cart_id unconditionally.
                            if (loginPreferences.isLoggedIn()) {
                                paramsQty.put("hashkey", loginPreferences.getPassword());
                                paramsQty.put("customer_id", loginPreferences.getCustomerId());
                                if (cartPreferences.getCartId() != null) {
                                    paramsQty.put("cart_id", cartPreferences.getCartId());
                                }
                                paramsQty.put("item_id", itemId[0]);
                                paramsQty.put("product_id", productId[0]);
                                if (loginPreferences.getStoreId() != null) {
                                    paramsQty.put("store_id", loginPreferences.getStoreId());
                                }
                            } else {
                                paramsQty.put("cart_id", cartPreferences.getCartId());
                                paramsQty.put("item_id", itemId[0]);
                                paramsQty.put("product_id", productId[0]);
                                if (loginPreferences.getStoreId() != null) {
                                    paramsQty.put("store_id", loginPreferences.getStoreId());
                                }
                            }
                            // The new count is the shown count plus one; for example, "2" sends
                            // qty 3.
                            paramsQty.put("qty", Integer.valueOf(text.getText().toString()) + 1);
                            new JsonResponseTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object result) throws JSONException {
                                    JSONObject response;
                                    // A disabled module goes to Ced_NoModule and a "header" of
                                    // "false" goes to the unauthorised screen, both with a cleared
                                    // task; otherwise "success" decides between updating the row
                                    // and showing the server's message.
                                    lastResponse = result.toString();
                                    if (localStore.isModuleEnabled()) {
                                        response = new JSONObject(lastResponse);
                                        if (response.has("header") && response.getString("header").equals("false")) {
                                            Intent intent = new Intent(activity, Ced_UnAuthourizedRequestError.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);

                                        }
                                        else {
                                            if (response.getString("success").equals("true")) {
                                                Ced_NavigationActivity.pendingHomeRefresh = true;
                                                Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                                                Ced_NavigationActivity.updateCartBadge(true);
                                                subtotal = response.getDouble("subtotal");
                                                cartPreferences.setCartSubtotal(String.valueOf(subtotal));
                                                int index = position;
                                                // The stored quantity is recomputed from the shown
                                                // text rather than read from the reply: "2" becomes
                                                // "3" in the row map, and the rebind then displays
                                                // it.
                                                int updatedQuantity = Integer.valueOf(text.getText().toString());
                                                updatedQuantity = updatedQuantity + 1;

                                                items.get(index).put("quantity", String.valueOf(updatedQuantity));

                                                // Inform the adapter about the data change
                                                notifyDataSetChanged();
                                                decrease.setEnabled(true);
                                                increase.setEnabled(true);
                                                Ced_NavigationActivity.updateCartBadge(true);
                                                notifyDataSetChanged();
                                                Ced_NavigationActivity.pendingHomeRefresh = true;
                                                subtotalListener.onSubtotalChanged(subtotal);
                                            } else {
                                                // Failures here show a toast; the decrease handler
                                                // shows a dialog instead.
                                                if (context == null) {
                                                    return;
                                                } else {
                                                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(activity, Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                    // Runs after every outcome; these are the buttons of the view
                                    // bound at click time, which a rebind may already have
                                    // replaced.
                                    decrease.setEnabled(true);
                                    increase.setEnabled(true);

                                }
                            }, activity, "POST", paramsQty.toString()).execute(updateQtyUrl);
                        } catch (Exception ignored) {

                        }
                    }
                }
            };
            increase.setOnClickListener(onClickIncreament);
            // 2) Decrease
            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!busy) {
                        // Counts above one are lowered by one; at one the row is deleted instead,
                        // so this button never sends a quantity of zero.
                        if (Integer.valueOf(text.getText().toString()) > 1) {
                            try {

                                increase.setEnabled(false);
                                decrease.setEnabled(false);
                                JSONObject paramsQty = new JSONObject();

                                if (loginPreferences.isLoggedIn()) {
                                    paramsQty.put("hashkey", loginPreferences.getPassword());
                                    paramsQty.put("customer_id", loginPreferences.getCustomerId());
                                    paramsQty.put("product_id", productId[0]);
                                    if (cartPreferences.getCartId() != null) {
                                        paramsQty.put("cart_id", cartPreferences.getCartId());
                                    }
                                    paramsQty.put("item_id", itemId[0]);
                                    if (loginPreferences.getStoreId() != null) {
                                        paramsQty.put("store_id", loginPreferences.getStoreId());
                                    }
                                } else {
                                    paramsQty.put("product_id", productId[0]);
                                    paramsQty.put("cart_id", cartPreferences.getCartId());
                                    paramsQty.put("item_id", itemId[0]);
                                    if (loginPreferences.getStoreId() != null) {
                                        paramsQty.put("store_id", loginPreferences.getStoreId());
                                    }
                                }
                                // For example, a shown "3" sends qty 2.
                                paramsQty.put("qty", Integer.valueOf(text.getText().toString()) - 1);

                                new JsonResponseTask(new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object result) throws JSONException {
                                        lastResponse = result.toString();
                                        if (localStore.isModuleEnabled()) {
                                            JSONObject response = new JSONObject(lastResponse);
                                            if (response.has("header") && response.getString("header").equals("false")) {
                                                Intent intent = new Intent(activity, Ced_UnAuthourizedRequestError.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);

                                            }
                                            else {
                                                if (response.getString("success").equals("true")) {
                                                    Ced_NavigationActivity.pendingHomeRefresh = true;
                                                    Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                                                    Ced_NavigationActivity.updateCartBadge(true);
                                                    subtotal = response.getDouble("subtotal");
                                                    int index = position;
                                                    // As with increase, the new count is the shown text
                                                    // minus one, not a value from the reply.
                                                    int updatedQuantity = Integer.valueOf(text.getText().toString());
                                                    updatedQuantity = updatedQuantity - 1;
                                                    items.get(index).put("quantity", String.valueOf(updatedQuantity));
                                                    notifyDataSetChanged();
                                                    Ced_NavigationActivity.pendingHomeRefresh = true;
                                                    subtotalListener.onSubtotalChanged(subtotal);
                                                    cartPreferences.setCartSubtotal(String.valueOf(subtotal));
                                                    Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                                                    Ced_NavigationActivity.updateCartBadge(true);
                                                } else {

                                                    // Failures are shown as a dialog posted to the UI
                                                    // thread, with a null message when the reply has no
                                                    // "message".
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String errorMessage = null;
                                                            try {
                                                                errorMessage = response.getString("message");
                                                            } catch (JSONException ignored) {
                                                            }
                                                            Ced_NavigationActivity.showMessageDialog(activity, errorMessage);
                                                        }
                                                    });

                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(activity, Ced_NoModule.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                        }

                                        decrease.setEnabled(true);
                                        increase.setEnabled(true);
                                    }
                                }, activity, "POST", paramsQty.toString()).execute(updateQtyUrl);
                            } catch (Exception ignored) {

                            }
                        } else {
                            // Deleting from the quantity button uses the same body and URL as
                            // DeleteClickListener but sets busy, which blocks the delete, wishlist
                            // and quantity buttons of every row until one of the reply branches
                            // below clears it.
                            busy = true;
                            JSONObject paramsCartDelete = new JSONObject();
                            try {
                                // Fresh preference objects are read at click time; they shadow the
                                // adapter's fields inside this block.
                                LoginPreferences loginPreferences = new LoginPreferences(activity);
                                CartPreferences cartPreferences = new CartPreferences(activity);
                                if (loginPreferences.isLoggedIn()) {
                                    paramsCartDelete.put("hashkey", loginPreferences.getPassword());
                                    paramsCartDelete.put("customer_id", loginPreferences.getCustomerId());
                                    if (cartPreferences.getCartId() != null) {
                                        paramsCartDelete.put("cart_id", cartPreferences.getCartId());

                                    }
                                    paramsCartDelete.put("item_id", itemId[0]);
                                    paramsCartDelete.put("product_id", productId[0]);
                                    if (loginPreferences.getStoreId() != null) {
                                        paramsCartDelete.put("store_id", loginPreferences.getStoreId());
                                    }
                                } else {
                                    paramsCartDelete.put("cart_id", cartPreferences.getCartId());
                                    paramsCartDelete.put("item_id", itemId[0]);
                                    paramsCartDelete.put("product_id", productId[0]);
                                    if (loginPreferences.getStoreId() != null) {
                                        paramsCartDelete.put("store_id", loginPreferences.getStoreId());
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                            try {
                                // Sold-out rows have their quantity section hidden, so this
                                // handler only deletes in-stock rows and does not touch
                                // soldOutItemIds.
                                new JsonResponseTask(new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object result) throws JSONException {
                                        JSONObject response;
                                        lastResponse = result.toString();
                                        if (localStore.isModuleEnabled()) {
                                            response = new JSONObject(lastResponse);
                                            if (response.has("header") && response.getString("header").equals("false")) {
                                                busy = false;
                                                Intent intent = new Intent(activity, Ced_UnAuthourizedRequestError.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                activity.startActivity(intent);

                                            } else {
                                                if (response.getString("success").equals("true")) {
                                                    try {
                                                        // Removes the row at the position captured at bind;
                                                        // an out-of-range index is caught and clears busy,
                                                        // and the rest of the update still runs.
                                                        items.remove(position);

                                                    } catch (Exception exception) {
                                                        busy = false;
                                                    }
                                                    notifyDataSetChanged();
                                                    Ced_NavigationActivity.cartItemsCount = response.getString("items_count");
                                                    // The badge update is posted to the UI thread here,
                                                    // while the increase and decrease paths call it
                                                    // directly.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Ced_NavigationActivity.updateCartBadge(true);
                                                        }
                                                    });
                                                    subtotal = response.getDouble("subtotal");

                                                    cartPreferences.setCartSubtotal(String.valueOf(subtotal));
                                                    Ced_NavigationActivity.pendingHomeRefresh = true;
                                                    subtotalListener.onSubtotalChanged(subtotal);
                                                    notifyDataSetChanged();
                                                    busy = false;
                                                } else {

                                                    busy = false;
                                                    if (activity == null) {
                                                        return;
                                                    }
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            String errorMessage = null;
                                                            try {
                                                                errorMessage = response.getString("message");
                                                            } catch (JSONException ignored) {
                                                            }
                                                            Ced_NavigationActivity.showMessageDialog(activity, errorMessage);
                                                        }
                                                    });

                                                }
                                            }
                                        } else {
                                            // Every branch of this reply clears busy, so the gate
                                            // set above is released whatever the server answers.
                                            busy = false;
                                            Toast.makeText(activity, activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(activity, Ced_NoModule.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                        }
                                    }
                                }, activity, "POST", paramsCartDelete.toString()).execute(deleteUrl);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            });

        } catch (Exception ignored) {

        }

    }
}
