/*
 * Binds deal groups and their product rows into an expandable list, and turns row taps into cart
 * and wishlist requests. getGroupView titles each group from a map reached through groupKeys,
 * groupMap and childMap. getChildView draws product rows from the single childItems list, and
 * those rows appear only under the group whose index was passed in as expandedGroup. Row state
 * lives in each row's HashMap as string flags (quantity, displayqtysection, itemprogress,
 * addprogress, Inwishlist). Click listeners set a flag, call notifyDataSetChanged to redraw, and
 * post JSON through JsonResponseTask; their callbacks write the server's answer back into the same
 * map and redraw again. Listeners copy view references from adapter fields when they are built, so
 * they have to be created right after getChildView fills those fields for their row.
 */
package app.dealadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mnMultilevel.DealsExpandableActivity;
import com.syvidor.app.mn_activity.Ced_NoModule;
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
 * Adapter whose view-holding fields are overwritten on every child bind, so at any moment they
 * point at the widgets of the most recently drawn row. The static listener classes below read them
 * through the adapter reference they keep.
 */
public class ProductListAdapter extends BaseExpandableListAdapter {
    /**
     * Index of the one group that reports children. getChildrenCount returns 0 for every other
     * index, and getGroupView uses it to pick the arrow drawable.
     */
    int expandedGroup;
    private TextView uomText;
    ImageView productImage, wishlistIcon;
    TextView productNameText, productIdText, priceText, reviewText, quantityText, specialPriceText;
    LinearLayout quantitySection, clickArea;
    Button addButton, increaseButton;
    Activity activity;
    private Context context;
    Button decreaseButton;
    ProgressBar progressBar;
    LocalStore localStore, localStore2;
    CartPreferences cartStore;
    /**
     * Keyed by a group's own map, as found through groupMap. getChild and getGroupView read a
     * group's title map from here.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> childMap;
    /**
     * Ordered group keys. Its size is the group count, and a group position indexes into it before
     * groupMap is consulted.
     */
    ArrayList<String> groupKeys;
    HashMap<String, HashMap<String, String>> groupMap;
    LoginPreferences sessionHelper;
    /**
     * Single-element arrays; only inWishlistFlag and wishlistItemIdHolder are written, both by the
     * wishlist callbacks. Nothing shown reads either one back.
     */
    final boolean[] inWishlistFlag = {false};
    final String[] lastIdHolder = new String[1];
    final String[] wishlistItemIdHolder = new String[1];
    String emptyText = "";
    LottieAnimationView addAnimation;
    /**
     * Scratch value shared by the add and decrease callbacks. Each callback reloads it from the
     * row's "quantity" string before changing it by one.
     */
    int cartQuantity = 0;
    /**
     * Product rows drawn under the expanded group. getChildView indexes it by childPosition and
     * ignores groupPosition.
     */
    ArrayList<HashMap<String, String>> childItems;

    /**
     * Stores the data structures as given, without copying them. It creates the login, local-store
     * and cart helpers; localStore stays unset until getGroupView runs.
     */
    public ProductListAdapter(Context mainContext, HashMap<HashMap<String, String>, HashMap<String, String>> childMap,
                              ArrayList<String> groups, HashMap<String, HashMap<String, String>> groupMap, Activity activity,
                              ArrayList<HashMap<String, String>> childItems, int expandedGroup) {
        this.childItems = childItems;
        this.activity = activity;
        this.context = mainContext;
        this.childMap = childMap;
        this.expandedGroup = expandedGroup;
        this.groupKeys = groups;
        this.groupMap = groupMap;
        sessionHelper = new LoginPreferences(context);
        localStore2 = new LocalStore(context);
        cartStore = new CartPreferences(this.context);
    }


    /**
     * Uses the child position as the id. Together with hasStableIds returning false, ids are not
     * expected to survive data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflates a fresh row view on each call instead of reusing the one passed in, so no widget
     * state carries over from an earlier row. Every visual state is rebuilt from the row map's
     * flags.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Rebuilds the preference helpers on each bind so the listeners created below read the
        // current login and cart values through these fields.
        sessionHelper = new LoginPreferences(this.context);
        localStore2 = new LocalStore(this.context);
        cartStore = new CartPreferences(this.context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.magenative_new_grid, null);
        // Every expanded group draws from this same list; groupPosition plays no part in which row
        // is shown.
        final ArrayList<HashMap<String, String>> catProductItems = childItems;

        try {
            // With an empty list nothing is bound and the bare inflated layout is returned.
            if (catProductItems.size() > 0) {

                progressBar = view.findViewById(R.id.progress_loader);
                addButton = view.findViewById(R.id.butAddtocart);
                addAnimation = view.findViewById(R.id.lottieAdd);
                quantitySection = view.findViewById(R.id.qtysection);
                wishlistIcon = view.findViewById(R.id.MageNative_wishlist1);
                productIdText = view.findViewById(R.id.MageNative_productId1);
                productNameText = view.findViewById(R.id.MageNative_productName1);
                priceText = view.findViewById(R.id.MageNative_productPrice1);
                specialPriceText = view.findViewById(R.id.MageNative_productspecailPrice1);
                reviewText = view.findViewById(R.id.MageNative_reviewtext);
                uomText = view.findViewById(R.id.txtUom_code);
                productImage = view.findViewById(R.id.MageNative_productImage1);
                decreaseButton = view.findViewById(R.id.decreaseQty);
                increaseButton = view.findViewById(R.id.increaseQty);
                quantityText = view.findViewById(R.id.currentQty);
                clickArea = view.findViewById(R.id.linearClick);


                // The server may send the literal text "null" for a missing unit code, so that
                // text is filtered along with a real null. When the code is missing, the layout's
                // own text remains.
                if (catProductItems.get(childPosition).get("uom_code") != null && !catProductItems.get(childPosition).get("uom_code").equals("null")
                        && !catProductItems.get(childPosition).get("uom_code").equals(null)) {
                    uomText.setText(catProductItems.get(childPosition).get("uom_code"));
                }

                // Price is visible only for the four listed product types; other types hide it. A
                // map without "type" throws here and ends binding through the outer catch.
                if (catProductItems.get(childPosition).get("type").equals("configurable") || catProductItems.get(childPosition).get("type").equals("simple")
                        || catProductItems.get(childPosition).get("type").equals("virtual") || catProductItems.get(childPosition).get("type").equals("downloadable")) {
                    priceText.setVisibility(View.VISIBLE);
                } else {
                    priceText.setVisibility(View.GONE);
                }

                // "no_special" marks a product without a discount. priceText then shows the
                // regular price in black with strike-through cleared, because the flag may be set
                // on the layout.
                if (catProductItems.get(childPosition).get("special_price").equals("no_special")) {
                    specialPriceText.setVisibility(View.GONE);
                    String regular = catProductItems.get(childPosition).get("regular_price");
                    try {
                        // Thousands separators are stripped before parsing. For example, "1,234.5"
                        // becomes 1234.5 and is shown as "1234.50". Text that still fails to parse
                        // is shown unchanged by the catch below.
                        Double costRegular = Double.parseDouble(regular.replace(",", ""));
                        priceText.setText("" + String.format("%.2f", costRegular));
                    } catch (Exception ex) {
                        priceText.setText(regular);
                    }
                    // Clears only the strike-through bit and keeps the other paint flags.
                    priceText.setPaintFlags(priceText.getPaintFlags()
                            & (~Paint.STRIKE_THRU_TEXT_FLAG));

                    priceText.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    specialPriceText.setVisibility(View.VISIBLE);

                    String regular = catProductItems.get(childPosition).get("regular_price");
                    String special = catProductItems.get(childPosition).get("special_price");
                    try {
                        // With a discount, the roles swap. priceText shows the special price as
                        // the main figure, and specialPriceText shows the regular price struck
                        // through. For example, special "80" and regular "100" display as "80.00"
                        // and a crossed-out "QAR 100.00".
                        Double costSpecial = Double.parseDouble(special.replace(",", ""));
                        Double costRegular = Double.parseDouble(regular.replace(",", ""));

                        priceText.setText("" + String.format("%.2f", costSpecial));
                        specialPriceText.setText("QAR " + String.format("%.2f", costRegular));
                    } catch (Exception ex) {
                        priceText.setText(special);
                        specialPriceText.setText("QAR " + regular);

                    }

                    specialPriceText.setTextColor(activity.getResources().getColor(R.color.grey_font));
                    // Starts from priceText's flags rather than its own before adding
                    // strike-through, so the two price views end up with matching paint flags plus
                    // the strike.
                    specialPriceText.setPaintFlags(priceText.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    specialPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }

                // A placeholder drawable covers both the loading state and a failed or null image
                // URL.
                Glide.with(activity)
                        .load(catProductItems.get(childPosition).get("product_image"))
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(productImage);

                productIdText.setText(catProductItems.get(childPosition).get("product_id"));
                productNameText.setText(catProductItems.get(childPosition).get("product_name"));

                // The image and the click area both open the product view for this row's
                // product_id.
                productImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent productview = new Intent(activity, Ced_NewProductView.class);
                        productview.putExtra("product_id", catProductItems.get(childPosition).get("product_id"));      // passing productid = id
                        activity.startActivity(productview);
                    }
                });

                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent productview = new Intent(activity, Ced_NewProductView.class);
                        productview.putExtra("product_id", catProductItems.get(childPosition).get("product_id"));      // passing productid = id
                        activity.startActivity(productview);
                    }
                });

                // A non-numeric or missing quantity throws NumberFormatException; the outer catch
                // then returns the view with only the fields bound so far. The minus button shows
                // only when at least one unit is in the cart.
                if (Integer.parseInt(catProductItems.get(childPosition).get("quantity")) > 0) {
                    decreaseButton.setVisibility(View.VISIBLE);
                } else {
                    decreaseButton.setVisibility(View.GONE);
                }
                quantityText.setText(catProductItems.get(childPosition).get("quantity"));

                // When the flag is "true", the ADD button and its animation give way to the
                // quantity stepper. With any other value, this step changes nothing and the layout
                // defaults stand.
                if (catProductItems.get(childPosition).get("displayqtysection").equals("true")) {
                    addButton.setVisibility(View.GONE);
                    addAnimation.setVisibility(View.GONE);
                    quantitySection.setVisibility(View.VISIBLE);
                }

                // The spinner mirrors itemprogress, which the increase and decrease listeners set
                // while their request is in flight.
                if (catProductItems.get(childPosition).get("itemprogress").equals("true")) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }

                // While an add request runs, the button text is cleared and a looping Lottie
                // animation from the assets file plays over it. Otherwise stock decides the label:
                // a product_quantity of 0 disables the button as SOLD OUT.
                if (catProductItems.get(childPosition).get("addprogress").equals("true")) {
                    addButton.setText("");
                    addAnimation.setVisibility(View.VISIBLE);
                    addButton.setBackground(activity.getResources().getDrawable(R.drawable.black_border_white_background));
                    addAnimation.setAnimation("roundlinesprogress.json");
                    addAnimation.loop(true);
                    addAnimation.playAnimation();
                } else {
                    addAnimation.setVisibility(View.GONE);
                    if (Integer.parseInt(catProductItems.get(childPosition).get("product_quantity")) == 0) {
                        addButton.setText("SOLD OUT");
                        addButton.setBackground(activity.getResources().getDrawable(R.drawable.black_border_grey_background));
                        addButton.setEnabled(false);
                    } else {
                        addButton.setText("ADD");
                        addButton.setEnabled(true);
                    }
                }

                // Zero means the product can be added directly; any other value makes the add and
                // plus buttons open the product page instead.
                int customOptionsHas = Integer.parseInt(catProductItems.get(childPosition).get("custom_option"));

                // These listeners copy the widget fields assigned just above, so they must be
                // created after the findViewById calls for this row.
                addButton.setOnClickListener(new AddButtonListener(ProductListAdapter.this,customOptionsHas,catProductItems,childPosition));

                increaseButton.setOnClickListener(new ItemAddClickListener(ProductListAdapter.this, customOptionsHas, catProductItems, childPosition));
                decreaseButton.setOnClickListener(new DecreaseClickListener(ProductListAdapter.this, catProductItems, childPosition));

                // containsKey guards rows that lack the Inwishlist key; only the exact value "IN"
                // gives the filled heart.
                if ((catProductItems.get(childPosition).containsKey("Inwishlist"))
                        && ((catProductItems.get(childPosition).get("Inwishlist")).equals("IN"))) {
                    wishlistIcon.setImageResource(R.drawable.ic_like_filled);
                } else {
                    wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
                }
                wishlistIcon.setVisibility(View.VISIBLE);
                wishlistIcon.setOnClickListener(new WishlistClickListener(ProductListAdapter.this, catProductItems, childPosition));

            }
        } catch (Exception e) {

            // Any exception while binding returns the partially filled view instead of failing the
            // list draw.
            return view;
        }

        return view;
    }

    /**
     * Only the expanded group has children. For example, with expandedGroup 2 and five items,
     * group 2 reports 5 and every other group reports 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (expandedGroup == groupPosition) {
            return childItems.size();
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates a new header for each call and titles it from the "name" entry of the group's
     * childMap map.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        try {
            // getChild ignores its second argument, so passing groupPosition twice still returns
            // the map for this group.
            HashMap<String, String> hashMap = getChild(groupPosition, groupPosition);

            sessionHelper = new LoginPreferences(context);
            // This is the only place localStore is assigned, and the cart callbacks check
            // isModuleAvailable on it.
            localStore = new LocalStore(context);
            cartStore = new CartPreferences(this.context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.order_item_active_deal, null);
            TextView txtTitle = view.findViewById(R.id.txtTitle);
            ImageView imgArrow = view.findViewById(R.id.imgArrow);
            // The down arrow needs both conditions: the list must report the group as expanded,
            // and it must be the configured expandedGroup.
            if (expandedGroup == groupPosition && isExpanded) {
                imgArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_down_arrow_filter));
            } else {
                imgArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_right_arrow_filter));
            }
            txtTitle.setText(hashMap.get("name"));
        } catch (Exception e) {

        }

        // If an exception occurs before inflation, the view passed in is returned unchanged, which
        // may be null.
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Both lookups go by group: the group key leads to the group's map in groupMap, and that map
     * is the key into childMap. childPosition is not used.
     */
    @Override
    public HashMap<String, String> getChild(int groupPosition, int childPosition) {
        return childMap.get(groupMap.get(groupKeys.get(groupPosition)));
    }

    @Override
    public HashMap<String, String> getGroup(int groupPosition) {
        return groupMap.get(groupKeys.get(groupPosition));
    }

    // === Static listener classes ===

    static class AddButtonListener implements View.OnClickListener {
        final ProductListAdapter adapter;
        final int customOption;
        final ArrayList items;
        final int position;

        /**
         * View references copied from the adapter when the listener is built, so they stay on the
         * row that was bound at that moment.
         */
        final Button increaseButton, decreaseButton;
        final LinearLayout quantitySection;

        AddButtonListener(ProductListAdapter adapter, int customOption, ArrayList items, int position) {
            this.adapter = adapter;
            this.customOption = customOption;
            this.items = items;
            this.position = position;
            this.increaseButton = adapter.increaseButton;
            this.decreaseButton = adapter.decreaseButton;
            this.quantitySection = adapter.quantitySection;
        }

        /**
         * For products without custom options, adds one unit to the cart by server call; otherwise
         * opens the product page so options can be chosen.
         */
        @Override
        public void onClick(View view) {
            if (customOption == 0) {
                // Posted to the UI thread: marks the row as adding and redraws, which starts the
                // Lottie animation in getChildView.
                adapter.activity.runOnUiThread(new AddProgressRunnable(this));
                // The stepper buttons stay disabled until AddToCartCallback re-enables them.
                increaseButton.setEnabled(false);
                decreaseButton.setEnabled(false);
                // Fixed quantity 1 and type "simple"; login fields are added only for a signed-in
                // session.
                JSONObject post_dict = new JSONObject();
                try {
                    post_dict.put("product_id", ((HashMap<String, String>) items.get(position)).get("product_id"));
                    post_dict.put("qty", "1");
                    post_dict.put("type", "simple");
                    if (adapter.sessionHelper.isLoggedIn()) {
                        post_dict.put("customer_id", adapter.sessionHelper.getCustomerId());
                        post_dict.put("hashkey", adapter.sessionHelper.getPassword());
                        post_dict.put("store_id", adapter.sessionHelper.getStoreId());
                    }
                    if (adapter.cartStore.getCartId() != null) {
                        post_dict.put("cart_id", adapter.cartStore.getCartId());
                    }
                    // Writes store_id again whenever it is non-null, overwriting the same key, so
                    // a guest request can carry it too.
                    if (adapter.sessionHelper.getStoreId() != null) {
                        post_dict.put("store_id", adapter.sessionHelper.getStoreId());
                    }
                    // "Noloader" is passed through to JsonResponseTask as given. The response
                    // arrives in AddToCartCallback.
                    JsonResponseTask task = new JsonResponseTask(new AddToCartCallback(this),
                            adapter.activity, "POST",
                            post_dict.toString(), "Noloader");
                    // A JSONException while building the payload skips the request, leaving the
                    // buttons disabled and the add progress flag set.
                    task.execute(adapter.sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/");
                } catch (JSONException e) {
                }
            } else {
                Intent productview = new Intent(adapter.activity, Ced_NewProductView.class);
                productview.putExtra("product_id", ((HashMap<String, String>) items.get(position)).get("product_id"));
                adapter.activity.startActivity(productview);
            }
        }

        /**
         * Runs on the UI thread so the flag change and the redraw happen together.
         */
        static class AddProgressRunnable implements Runnable {
            final AddButtonListener listener;

            AddProgressRunnable(AddButtonListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                ((HashMap<String, String>) listener.items.get(listener.position)).put("addprogress", "true");
                listener.adapter.notifyDataSetChanged();
            }
        }

        /**
         * Handles the add reply. The result is expected to carry a "cart_id" object that holds
         * "success", "items_count" and the cart id string.
         */
        static class AddToCartCallback implements ResponseCallback {
            final AddButtonListener listener;

            AddToCartCallback(AddButtonListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(Object result) {
                // The outer catch swallows every exception, including missing JSON keys; in that
                // case the re-enable steps at the end do not run.
                try {
                    ((HashMap<String, String>) listener.items.get(listener.position)).put("addprogress", "false");
                    listener.adapter.notifyDataSetChanged();
                    // When the module check fails, the user is told the URL was not found and sent
                    // to a fresh task with the no-module screen.
                    if (listener.adapter.localStore.isModuleAvailable()) {
                        JSONObject response = new JSONObject(result.toString());
                        JSONObject object = response.getJSONObject("cart_id");
                        // On success the row switches to the quantity stepper, the navigation
                        // activity's static refresh flag and cart count are updated, and the cart
                        // id is saved.
                        if (object.getString("success").equals("true")) {
                            ((HashMap<String, String>) listener.items.get(listener.position)).put("displayqtysection", "true");
                            listener.quantitySection.setVisibility(View.VISIBLE);
                            listener.adapter.notifyDataSetChanged();
                            Ced_NavigationActivity.pendingHomeRefresh = true;
                            Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                            String cart_id = object.getString("cart_id");
                            // The text "null" from the server is not stored as a cart id.
                            if (cart_id != null && !cart_id.equals("null") && !cart_id.equals(null))
                                listener.adapter.cartStore.setCartId(cart_id);
                            DealsExpandableActivity.updateCartCount();
                            // Increments the row's stored quantity by one. For example, "0"
                            // becomes "1", which makes the minus button visible on redraw.
                            int qty = Integer.parseInt(((HashMap<String, String>) listener.items.get(listener.position)).get("quantity"));
                            listener.adapter.cartQuantity = qty;
                            listener.adapter.cartQuantity++;
                            ((HashMap<String, String>) listener.items.get(listener.position)).put("quantity", String.valueOf(listener.adapter.cartQuantity));
                            listener.decreaseButton.setVisibility(View.VISIBLE);
                            listener.adapter.notifyDataSetChanged();
                            DealsExpandableActivity.updateCartCount();
                        } else {
                            // A failed add shows the server's "message" in a dialog on the UI
                            // thread.
                            listener.adapter.activity.runOnUiThread(new ShowAddErrorRunnable(this, object));
                        }
                    } else {
                        Toast toast = Toast.makeText(listener.adapter.activity,
                                listener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG);
                        toast.show();
                        Intent navigationIntent = new Intent(listener.adapter.activity, Ced_NoModule.class);
                        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        listener.adapter.activity.startActivity(navigationIntent);
                    }
                    // Re-enables the buttons captured when the listener was built.
                    listener.increaseButton.setEnabled(true);
                    listener.decreaseButton.setEnabled(true);
                } catch (Exception e) {
                }
            }

            /**
             * Shows the failure message; msg stays null if the response has no "message" key.
             */
            static class ShowAddErrorRunnable implements Runnable {
                final AddToCartCallback callback;
                final JSONObject object;

                ShowAddErrorRunnable(AddToCartCallback callback, JSONObject object) {
                    this.callback = callback;
                    this.object = object;
                }

                @Override
                public void run() {
                    String msg = null;
                    try {
                        msg = object.getString("message");
                    } catch (JSONException e) {
                    }
                    Ced_NavigationActivity.showMessageDialog(callback.listener.adapter.activity, msg);
                }
            }
        }
    }

    /**
     * Plus-button handler. It sends the same add request as the ADD button, but shows progress
     * through itemprogress and leaves the stepper visibility alone.
     */
    static class ItemAddClickListener implements View.OnClickListener {
        final ProductListAdapter adapter;
        final int customOption;
        final ArrayList items;
        final int position;

        final Button increaseButton, decreaseButton;

        ItemAddClickListener(ProductListAdapter adapter, int customOption, ArrayList items, int position) {
            this.adapter = adapter;
            this.customOption = customOption;
            this.items = items;
            this.position = position;
            this.increaseButton = adapter.increaseButton;
            this.decreaseButton = adapter.decreaseButton;
        }

        @Override
        public void onClick(View view) {
            // Products with custom options open the product page instead of changing quantity
            // here.
            if (customOption == 0) {
                ((HashMap<String, String>) items.get(position)).put("itemprogress", "true");
                adapter.notifyDataSetChanged();
                increaseButton.setEnabled(false);
                decreaseButton.setEnabled(false);
                JSONObject post_dict = new JSONObject();
                try {
                    post_dict.put("product_id", ((HashMap<String, String>) items.get(position)).get("product_id"));
                    post_dict.put("qty", "1");
                    post_dict.put("type", "simple");
                    if (adapter.sessionHelper.isLoggedIn()) {
                        post_dict.put("customer_id", adapter.sessionHelper.getCustomerId());
                        post_dict.put("hashkey", adapter.sessionHelper.getPassword());
                        post_dict.put("store_id", adapter.sessionHelper.getStoreId());
                    }
                    if (adapter.cartStore.getCartId() != null) {
                        post_dict.put("cart_id", adapter.cartStore.getCartId());
                    }
                    if (adapter.sessionHelper.getStoreId() != null) {
                        post_dict.put("store_id", adapter.sessionHelper.getStoreId());
                    }
                    JsonResponseTask task = new JsonResponseTask(new ItemAddCallback(this),
                            adapter.activity, "POST",
                            post_dict.toString(), "Noloader");
                    task.execute(adapter.sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/");
                } catch (JSONException e) {
                }
            } else {
                Intent productview = new Intent(adapter.activity, Ced_NewProductView.class);
                productview.putExtra("product_id", ((HashMap<String, String>) items.get(position)).get("product_id"));
                adapter.activity.startActivity(productview);
            }
        }

        /**
         * Reads the same nested "cart_id" reply as AddToCartCallback. Nothing here catches, so a
         * JSONException is thrown out of onResponse to its caller before the buttons are
         * re-enabled.
         */
        static class ItemAddCallback implements ResponseCallback {
            final ItemAddClickListener listener;

            ItemAddCallback(ItemAddClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(Object result) throws JSONException {
                ((HashMap<String, String>) listener.items.get(listener.position)).put("itemprogress", "false");
                listener.adapter.notifyDataSetChanged();
                if (listener.adapter.localStore.isModuleAvailable()) {
                    JSONObject response = new JSONObject(result.toString());
                    JSONObject object = response.getJSONObject("cart_id");
                    if (object.getString("success").equals("true")) {
                        Ced_NavigationActivity.pendingHomeRefresh = true;
                        Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                        String cart_id = object.getString("cart_id");
                        if (cart_id != null && !cart_id.equals("null") && !cart_id.equals(null))
                            listener.adapter.cartStore.setCartId(cart_id);
                        DealsExpandableActivity.updateCartCount();
                        // Same one-step increase: quantity "3" becomes "4".
                        int qty = Integer.parseInt(((HashMap<String, String>) listener.items.get(listener.position)).get("quantity"));
                        listener.adapter.cartQuantity = qty;
                        listener.adapter.cartQuantity++;
                        ((HashMap<String, String>) listener.items.get(listener.position)).put("quantity", String.valueOf(listener.adapter.cartQuantity));
                        listener.decreaseButton.setVisibility(View.VISIBLE);
                        listener.adapter.notifyDataSetChanged();
                    } else {
                        // The server's message is shown on the UI thread when success is not
                        // "true".
                        listener.adapter.activity.runOnUiThread(new ShowItemAddErrorRunnable(this, object));
                    }
                } else {
                    Toast toast = Toast.makeText(listener.adapter.activity,
                            listener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG);
                    toast.show();
                    Intent navigationIntent = new Intent(listener.adapter.activity, Ced_NoModule.class);
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    listener.adapter.activity.startActivity(navigationIntent);
                }
                listener.increaseButton.setEnabled(true);
                listener.decreaseButton.setEnabled(true);
            }

            /**
             * msg is null when the reply lacks "message".
             */
            static class ShowItemAddErrorRunnable implements Runnable {
                final ItemAddCallback callback;
                final JSONObject object;

                ShowItemAddErrorRunnable(ItemAddCallback callback, JSONObject object) {
                    this.callback = callback;
                    this.object = object;
                }

                @Override
                public void run() {
                    String msg = null;
                    try {
                        msg = object.getString("message");
                    } catch (JSONException e) {
                    }
                    Ced_NavigationActivity.showMessageDialog(callback.listener.adapter.activity, msg);
                }
            }
        }
    }

    /**
     * Minus-button handler. It asks the server to reduce the cart quantity of this row's product.
     */
    static class DecreaseClickListener implements View.OnClickListener {
        final ProductListAdapter adapter;
        final ArrayList items;
        final int position;

        final Button increaseButton, decreaseButton;
        final ProgressBar progressBar;
        final TextView quantityText;
        final LinearLayout quantitySection;

        DecreaseClickListener(ProductListAdapter adapter, ArrayList items, int position) {
            this.adapter = adapter;
            this.items = items;
            this.position = position;
            this.increaseButton = adapter.increaseButton;
            this.decreaseButton = adapter.decreaseButton;
            this.progressBar = adapter.progressBar;
            this.quantityText = adapter.quantityText;
            this.quantitySection = adapter.quantitySection;
        }

        /**
         * The spinner flag is set and the captured progress bar is shown before the quantity
         * check, so both branches below must clear them.
         */
        @Override
        public void onClick(View view) {
            ((HashMap<String, String>) items.get(position)).put("itemprogress", "true");
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
            // The count comes from the captured TextView text rather than the row map; non-numeric
            // text throws NumberFormatException.
            int quantity = Integer.parseInt(quantityText.getText().toString());
            if (quantity > 0) {
                increaseButton.setEnabled(false);
                decreaseButton.setEnabled(false);
                JSONObject post_dict = new JSONObject();
                try {
                    post_dict.put("product_id", ((HashMap<String, String>) items.get(position)).get("product_id"));
                    // Unlike the add requests, there is no qty or type field, and store_id is sent
                    // only for a signed-in session.
                    if (adapter.sessionHelper.isLoggedIn()) {
                        post_dict.put("store_id", adapter.sessionHelper.getStoreId());
                        post_dict.put("customer_id", adapter.sessionHelper.getCustomerId());
                        post_dict.put("hashkey", adapter.sessionHelper.getPassword());
                    }
                    if (adapter.cartStore.getCartId() != null) {
                        post_dict.put("cart_id", adapter.cartStore.getCartId());
                    }
                    JsonResponseTask task = new JsonResponseTask(new DecreaseCallback(this),
                            adapter.activity, "POST",
                            post_dict.toString(), "Noloader");
                    // The response is handled by DecreaseCallback.
                    task.execute(adapter.sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/checkout/reduceqty");
                } catch (JSONException e) {
                }
            } else {
                ((HashMap<String, String>) items.get(position)).put("itemprogress", "false");
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                Ced_NavigationActivity.showMessageDialog(adapter.activity, "Minimum quantity required");
            }
        }

        /**
         * Handles the reduce reply, which is read as a flat object with "success", "items_count"
         * and "message" at the top level.
         */
        static class DecreaseCallback implements ResponseCallback {
            final DecreaseClickListener listener;

            DecreaseCallback(DecreaseClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(Object result) throws JSONException {
                ((HashMap<String, String>) listener.items.get(listener.position)).put("itemprogress", "false");
                // Progress is cleared before the reply is checked, so the spinner stops even if
                // parsing later throws.
                listener.adapter.notifyDataSetChanged();
                listener.progressBar.setVisibility(View.GONE);
                if (listener.adapter.localStore.isModuleAvailable()) {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("success").equals("true")) {
                        Ced_NavigationActivity.pendingHomeRefresh = true;
                        Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                        DealsExpandableActivity.updateCartCount();
                        // Lowers the row's quantity by one. For example, "1" becomes "0"; at 0 or
                        // below, displayqtysection becomes "false" and the stepper and minus
                        // button are hidden.
                        int qty = Integer.parseInt(((HashMap<String, String>) listener.items.get(listener.position)).get("quantity"));
                        listener.adapter.cartQuantity = qty;
                        listener.adapter.cartQuantity--;
                        ((HashMap<String, String>) listener.items.get(listener.position)).put("quantity", String.valueOf(listener.adapter.cartQuantity));
                        if (listener.adapter.cartQuantity <= 0) {
                            ((HashMap<String, String>) listener.items.get(listener.position)).put("displayqtysection", "false");
                            listener.quantitySection.setVisibility(View.GONE);
                            listener.adapter.notifyDataSetChanged();
                            listener.decreaseButton.setVisibility(View.GONE);
                        } else {
                            listener.decreaseButton.setVisibility(View.VISIBLE);
                        }
                        listener.adapter.notifyDataSetChanged();
                        listener.adapter.notifyDataSetChanged();
                    } else if (object.getString("success").equals("false")) {
                        Toast.makeText(listener.adapter.activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast toast = Toast.makeText(listener.adapter.activity,
                            listener.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG);
                    toast.show();
                    Intent navigationIntent = new Intent(listener.adapter.activity, Ced_NoModule.class);
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    listener.adapter.activity.startActivity(navigationIntent);
                }
                // The buttons are re-enabled only when nothing above has thrown, since JSON errors
                // propagate out of this method.
                listener.increaseButton.setEnabled(true);
                listener.decreaseButton.setEnabled(true);
            }
        }
    }

    /**
     * Toggles the wishlist state of one row; the row's Inwishlist value decides whether to remove
     * or add.
     */
    static class WishlistClickListener implements View.OnClickListener {
        final ProductListAdapter adapter;
        final ArrayList items;
        final int position;
        /**
         * Heart icon copied from the adapter at construction; the remove callback updates this
         * view directly.
         */
        final ImageView wishlistIcon;

        WishlistClickListener(ProductListAdapter adapter, ArrayList items, int position) {
            this.adapter = adapter;
            this.items = items;
            this.position = position;
            this.wishlistIcon = adapter.wishlistIcon;
        }

        @Override
        public void onClick(View view) {
            // Guests only get a toast asking them to log in; no request is made.
            if (adapter.sessionHelper.isLoggedIn()) {
                // Comparing from the literal side tolerates a row without Inwishlist, which then
                // counts as not in the list.
                if ("IN".equals(((HashMap<String, String>) items.get(position)).get("Inwishlist"))) {
                    JSONObject post_dict = new JSONObject();
                    try {
                        // Removal is keyed by wishlist_item_id; the add callback stores that key
                        // in the row map when an add succeeds.
                        post_dict.put("item_id", ((HashMap<String, String>) items.get(position)).get("wishlist_item_id"));
                        post_dict.put("customer_id", adapter.sessionHelper.getCustomerId());
                        post_dict.put("hashkey", adapter.sessionHelper.getPassword());
                    } catch (Exception e) {
                    }
                    // Uses the four-argument JsonResponseTask constructor, without the extra
                    // option the cart requests pass.
                    JsonResponseTask task = new JsonResponseTask(new WishlistRemoveCallback(this),
                            adapter.activity, "POST", post_dict.toString());
                    task.execute(adapter.sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/wishlist/remove/");
                } else {
                    JSONObject post_dict = new JSONObject();
                    try {
                        // The add request names the product under "prodID" rather than
                        // "product_id".
                        post_dict.put("prodID", ((HashMap<String, String>) items.get(position)).get("product_id"));
                        post_dict.put("customer_id", adapter.sessionHelper.getCustomerId());
                        post_dict.put("hashkey", adapter.sessionHelper.getPassword());
                    } catch (JSONException e) {
                    }
                    JsonResponseTask task = new JsonResponseTask(new WishlistAddCallback(this),
                            adapter.activity, "POST", post_dict.toString());
                    task.execute(adapter.sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/wishlist/add/");
                }
            } else {
                Toast.makeText(adapter.activity,
                        adapter.activity.getResources().getString(R.string.loginfirsttoaddwish),
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Handles the wishlist removal reply, which reports its result under "status" rather than
         * "success".
         */
        static class WishlistRemoveCallback implements ResponseCallback {
            final WishlistClickListener listener;

            WishlistRemoveCallback(WishlistClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(Object result) throws JSONException {
                // Checks localStore2, which the constructor and getChildView assign. When the
                // check fails, the reply is ignored.
                if (listener.adapter.localStore2.isModuleAvailable()) {
                    JSONObject object = new JSONObject(result.toString());
                    String status = object.getString("status");
                    if (status.equals("true")) {
                        Ced_NavigationActivity.pendingCartRefresh = true;
                        Ced_NavigationActivity.pendingHomeRefresh = true;
                        // Sets the icon right away on the captured view, then records "OUT" in the
                        // row map so later redraws keep the empty heart.
                        listener.wishlistIcon.setImageResource(R.drawable.ic_like_unfilled);
                        listener.adapter.inWishlistFlag[0] = false;
                        ((HashMap<String, String>) listener.items.get(listener.position)).put("Inwishlist", "OUT");
                        listener.adapter.notifyDataSetChanged();
                    } else if (status.equals("false")) {
                        // When status is "false", the server message is shown in a dialog on the
                        // UI thread; other status values are ignored.
                        listener.adapter.activity.runOnUiThread(new ShowWishlistRemoveErrorRunnable(this, object));
                    }
                }
            }

            /**
             * msg stays null if the reply has no "message".
             */
            static class ShowWishlistRemoveErrorRunnable implements Runnable {
                final WishlistRemoveCallback callback;
                final JSONObject object;

                ShowWishlistRemoveErrorRunnable(WishlistRemoveCallback callback, JSONObject object) {
                    this.callback = callback;
                    this.object = object;
                }

                @Override
                public void run() {
                    String msg = null;
                    try {
                        msg = object.getString("message");
                    } catch (JSONException e) {
                    }
                    Ced_NavigationActivity.showMessageDialog(callback.listener.adapter.activity, msg);
                }
            }
        }

        /**
         * Handles the wishlist add reply; on success it records both the IN state and the new
         * wishlist item id needed for a later removal.
         */
        static class WishlistAddCallback implements ResponseCallback {
            final WishlistClickListener listener;

            WishlistAddCallback(WishlistClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResponse(Object result) throws JSONException {
                String responseText = result.toString();
                if (listener.adapter.localStore2.isModuleAvailable()) {
                    JSONObject object = new JSONObject(responseText);
                    String status = object.getString("status");
                    if (status.equals("true")) {
                        Ced_NavigationActivity.pendingCartRefresh = true;
                        Ced_NavigationActivity.pendingHomeRefresh = true;
                        listener.adapter.inWishlistFlag[0] = true;
                        // The reply's hyphenated "wishlist-item-id" is copied into the underscore
                        // key wishlist_item_id, which the remove request reads.
                        listener.adapter.wishlistItemIdHolder[0] = object.getString("wishlist-item-id");
                        ((HashMap<String, String>) listener.items.get(listener.position)).put("Inwishlist", "IN");
                        ((HashMap<String, String>) listener.items.get(listener.position)).put("wishlist_item_id", object.getString("wishlist-item-id"));
                        listener.adapter.notifyDataSetChanged();
                    } else if (status.equals("false")) {
                        // On a "false" status the flag is reset and the server's message is shown;
                        // the row map is left as it was.
                        listener.adapter.inWishlistFlag[0] = false;
                        listener.adapter.activity.runOnUiThread(new ShowWishlistAddErrorRunnable(this, object));
                    }
                }
            }

            /**
             * msg is null when the reply lacks "message".
             */
            static class ShowWishlistAddErrorRunnable implements Runnable {
                final WishlistAddCallback callback;
                final JSONObject object;

                ShowWishlistAddErrorRunnable(WishlistAddCallback callback, JSONObject object) {
                    this.callback = callback;
                    this.object = object;
                }

                @Override
                public void run() {
                    String msg = null;
                    try {
                        msg = object.getString("message");
                    } catch (JSONException e) {
                    }
                    Ced_NavigationActivity.showMessageDialog(callback.listener.adapter.activity, msg);
                }
            }
        }
    }
}
