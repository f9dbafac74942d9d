/*
 * Shows special-deal categories as the groups of an ExpandableListView, loading them page by page
 * from the store's REST API, and loads a group's products when that group is tapped. onCreate
 * wires the buttons, shows a loading dialog and requests category page 1 through loadCategories;
 * later pages are requested from the scroll listener. Each successful page is appended to the
 * shared category collections on the UI thread, and the ProductListAdapter is rebuilt. Tapping a
 * collapsed group calls loadProducts, whose response goes through parseProducts; that method
 * replaces productList and rebuilds the adapter with the group expanded. The static animateCart
 * and updateCartCount let other code animate the cart button and refresh the count badge of the
 * latest instance.
 */
package com.syvidor.app.mnMultilevel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.dealadapter.ProductListAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;

import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

public class DealsExpandableActivity extends AppCompatActivity {
    /**
     * Holds the store id, base URL and access key that loadCategories sends. loadProducts reads
     * the same kinds of values from appSettings instead.
     */
    public LoginPreferences storeSettings;
    /**
     * Keys are small maps holding only "id", and values hold the id, name, display_text and image
     * of that category. The same key instance is stored in categoryIdMap under the id string, so
     * categoryMap.get(categoryIdMap.get(id)) yields a category's details.
     */
    HashMap<HashMap<String, String>, HashMap<String, String>> categoryMap;
    /**
     * Category ids in arrival order, across all pages. Group position n is read as
     * categoryIds.get(n) when a group is tapped, so this order must match the adapter's group
     * order.
     */
    ArrayList<String> categoryIds;
    ExpandableListView expandableList;
    ProductListAdapter adapter;
    LinearLayout emptyView;
    FrameLayout backButton, searchButton;
    LoginPreferences appSettings;
    private boolean categoriesLoaded = true;
    private boolean initialLoad = true;
    /**
     * Gets one empty map per loaded category. Only its size is read, to decide whether the empty
     * view should appear.
     */
    ArrayList<HashMap<String, String>> categoryList;
    /**
     * Holds the products of one category at a time, because parseProducts clears it before adding
     * a new group's products.
     */
    ArrayList<HashMap<String, String>> productList;
    com.syvidor.app.mainHelper.LoadingDialog loadingDialog;
    public LocalStore cartSession;
    /**
     * These are static so animateCart and updateCartCount can reach them without an instance. They
     * point at the views of the most recently created instance and are null until onCreate has run
     * once and again after that instance's onDestroy.
     */
    public static TextView textCount;
    private static RelativeLayout fabLayout;
    LocalStore sessionHelper;
    HashMap<String, HashMap<String, String>> categoryIdMap;
    CartPreferences quoteHelper;
    private String repoTag = "REpo";
    OkHttpClient httpClient;
    /**
     * Number of the last category page requested. The scroll listener pre-increments it, and a
     * failed request rolls it back.
     */
    int currentPage = 1;
    /**
     * Position of the group whose products were last requested, or -1 after the user collapses it.
     * Each category-page rebuild expands this group again.
     */
    int expandedGroup = -1;
    /**
     * Paging gate: it is cleared before a category request is made from scrolling, and set again
     * once a page has been shown or its request has failed.
     */
    boolean canLoadMore = true;
    int scrollX, scrollY;
    /**
     * elapsedRealtime of the last cart animation that ran. With calls at 5000 ms and 5600 ms the
     * second is skipped (600 < 1000), while a call at 6100 ms runs (1100 ≥ 1000).
     */
    public static long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_order_latest_deal);
        backButton = (FrameLayout)findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        searchButton = (FrameLayout)findViewById(R.id.butSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchPageActivity.class);
                startActivity(intent);
            }
        });

        // get app settings from login preferences
        appSettings = new LoginPreferences(this);
        // Its isLoggedIn result decides whether loadProducts uses a product response at all.
        sessionHelper = new LocalStore(this);

        fabLayout = (RelativeLayout) findViewById(R.id.relativeFab);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                startActivity(intent);
            }
        });
        textCount = (TextView) findViewById(R.id.text_count);
        // cartItemsCount must be non-null here because equals is called on it. The marker
        // "no_count" is shown as 0.
        if (!(Ced_NavigationActivity.cartItemsCount.equals("no_count"))) {
            textCount.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            textCount.setText("0");
        }
        emptyView = (LinearLayout) findViewById(R.id.linearEmptyItem);
        expandableList = (ExpandableListView) findViewById(R.id.MageNative_deal);
        categoryMap = new HashMap<HashMap<String, String>, HashMap<String, String>>();
        categoryIdMap = new HashMap<String, HashMap<String, String>>();
        categoryIds = new ArrayList<String>();

        productList = new ArrayList<HashMap<String, String>>();
        // Shared client used by loadCategories. loadProducts builds its own client on each call.
        httpClient = ClientFactory.createClientForActivity(this);
        cartSession=new LocalStore(this);
        storeSettings=new LoginPreferences(this);
        categoryList = new ArrayList<HashMap<String, String>>();
        loadingDialog=new com.syvidor.app.mainHelper.LoadingDialog(this);
        categoryList.clear();
        try {
            // onCreate runs on the main thread, so runOnUiThread runs this at once. The dialog is
            // therefore showing before page 1 is enqueued, and the dismiss calls in loadCategories
            // find it showing.
            runOnUiThread(new Runnable() {
                public void run() {

                    loadingDialog=new com.syvidor.app.mainHelper.LoadingDialog(DealsExpandableActivity.this);
                    loadingDialog.show();
                }
            });
            // currentPage already starts at 1, so the first scroll-state change asks for page 2.
            loadCategories(1);
        } catch (Exception ignored) {
        }

        // Returning true stops the list from toggling the group itself. Collapsing is done here,
        // and expanding waits until parseProducts calls expandGroup after the products arrive.
        // expandedGroup is set first so that a category page arriving meanwhile keeps this group
        // open.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                final ImageView arrow = (ImageView) v.findViewById(R.id.imgArrow);
                expandedGroup = groupPosition;
                final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_loader);
                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
                // An open group is collapsed and expandedGroup is cleared, so later rebuilds leave
                // it closed. A closed group shows the down arrow and spinner until the callbacks
                // of loadProducts hide the spinner.
                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroup(groupPosition);
                    expandedGroup = -1;
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
                } else {
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrow_filter));
                    progressBar.setVisibility(View.VISIBLE);
                    loadProducts(1, categoryIds.get(groupPosition), groupPosition, progressBar, arrow);
                }
                return true;
            }
        });

        // This fires on every scroll-state change, not only at the end of the list. canLoadMore is
        // set back to true after a category page succeeds or its request fails, and a failed page
        // is asked for again. That allows one page request at a time, and paging stops after an
        // empty or unsuccessful response.
        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (canLoadMore) {
                    canLoadMore = false;
                    try {
                        loadCategories(++currentPage);
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollX = view.getScrollX();
                scrollY = view.getScrollY();
            }
        });

    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so that its window does not outlive the activity, and any
        // exception from dismissing is ignored.
        try { if (loadingDialog!=null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        } }
        catch (Exception ignored) { }
        // Compared by identity with this instance's own views, so a newer instance that has
        // already replaced the static references keeps them.
        if (textCount == findViewById(R.id.text_count)) {
            textCount = null;
        }
        if (fabLayout == findViewById(R.id.relativeFab)) {
            fabLayout = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            new NetworkUtils(getApplicationContext());
            // When offline, the no-connection screen opens and this activity finishes. The badge
            // refresh below still runs.
            if (!NetworkUtils.isOnline(this)) {
                Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class); //show nointernet page
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }

        } catch (Exception ignore) {

        }
        try {
            // Refreshed on each resume because the cart may have changed on another screen. A null
            // textCount or null count is absorbed by the catch.
            if (!(Ced_NavigationActivity.cartItemsCount.equals("no_count"))) {
                textCount.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                textCount.setText("0");
            }
        } catch (Exception ignore) {
        }

        super.onResume();
    }

    /**
     * Posts a multipart form to get-category-products for page 20-item page of categoryId, limited
     * to special deals and sorted by name ascending. It sends customer and cart ids, or "0" when
     * either is missing. The callback runs on an OkHttp thread, so every view change is posted to
     * the UI thread. A failure, an empty body or a body with "NO_PRODUCTS" hides progressBar,
     * resets arrow and shows a toast. Any other body has the first element of its JSON array
     * handed to parseProducts with the same group, spinner and arrow. The group click always
     * passes page 1.
     */
    public void loadProducts(final int page, String categoryId, final int groupPosition, final ProgressBar progressBar, final ImageView arrow) {
        final String storeId = appSettings.getStoreId();
        final String baseUrl = appSettings.getBaseUrl();
        String currentCustomerId = appSettings.getCustomerId();
        if (currentCustomerId == null || currentCustomerId.equals(null)) {
            currentCustomerId = "0";
        }
        final String customerId = currentCustomerId;
        quoteHelper = new CartPreferences(getApplicationContext());

        String cartId = quoteHelper.getCartId();
        // A stored text value of "null" counts as no cart and becomes "0", just like a missing id.
        if (cartId == null || cartId.equals(null) || cartId.equals("null")) {
            cartId = "0";
        }
        final String quoteId = cartId;

        String storeUrl = baseUrl + "rest/V1/custom/web-app-api/get-category-products";

        OkHttpClient client = ClientFactory.createClientForActivity(this);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("category_id", categoryId);
        builder.addFormDataPart("customer_id", customerId);
        builder.addFormDataPart("store_id", storeId);
        builder.addFormDataPart("page", String.valueOf(page));
        builder.addFormDataPart("limit", "20");
        builder.addFormDataPart("sort", "name");
        builder.addFormDataPart("sort_order", "asc");
        builder.addFormDataPart("special_deal","1");
        builder.addFormDataPart("filter_type", "");
        builder.addFormDataPart("filter_id", "");
        builder.addFormDataPart("cart_id", quoteId);
        MultipartBody formBody = builder.build();

        // Sends a bearer access key plus the Mobiconnectheader string resource, the same two
        // headers loadCategories uses.
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + appSettings.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(storeUrl)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
                        Toast.makeText(getApplicationContext(),"Unable to load products",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as a string on the callback thread, before any check is
                // made.
                final String products = response.body().string();
                // When LocalStore.isLoggedIn() is false (it reports whether the last request
                // succeeded), the response is dropped and the progress bar stays visible.
                if(sessionHelper.isLoggedIn()){
                    // The marker only has to appear somewhere in the body, not as a whole field,
                    // for the response to count as empty.
                    if (products.contains("NO_PRODUCTS") || products.isEmpty()) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
                                Toast.makeText(getApplicationContext(),"No products available",Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        // The response must be a JSON array whose first element carries
                        // data.products. A parse error is swallowed after the spinner has gone,
                        // which leaves the down arrow showing and no products.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(products);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            parseProducts(jsonObject, page, groupPosition, progressBar, arrow);

                        } catch (JSONException ignored) {
                        }

                    }
                }

            }
        });

    }

    /**
     * Runs on the callback thread and turns each product into a map of strings, filling defaults
     * for optional keys. addprogress and itemprogress always start as "false". The finished list
     * is then posted to the UI thread, where it replaces productList and a new adapter is set with
     * groupPosition expanded. When no product survives parsing, the spinner and arrow are reset
     * and a toast shows instead.
     */
    final void parseProducts(final JSONObject jsonObject, int execPage, final int groupPosition, final ProgressBar progressBar, final ImageView arrow) {

        try {
            final ArrayList<HashMap<String, String>> newProducts = new ArrayList<HashMap<String, String>>();
            // A missing data or products key throws here, and the outer catch then drops the whole
            // response without touching the UI.
            final JSONArray products = jsonObject.getJSONObject("data").getJSONArray("products");
            for (int index = 0; index < products.length(); index++) {
                try {

                HashMap<String, String> item = new HashMap<String, String>();
                JSONObject eachProduct = products.getJSONObject(index);
                item.put("type", eachProduct.getString("type"));
                item.put("product_image", eachProduct.getString("product_image"));
                item.put("product_id", eachProduct.getString("product_id"));
                item.put("product_name", eachProduct.getString("product_name"));
                item.put("special_price", eachProduct.getString("special_price"));
                item.put("regular_price", eachProduct.getString("regular_price"));
                item.put("Inwishlist", eachProduct.getString("Inwishlist"));
                item.put("wishlist_item_id", eachProduct.getString("wishlist_item_id"));
                item.put("addprogress", "false");
                item.put("itemprogress", "false");
                item.put("product_quantity", eachProduct.getString("product_quantity"));
                item.put("uom_code", eachProduct.getString("uom_code"));

                // Example: a selected_quantity of "3" gives quantity "3" with displayqtysection
                // "true". A value of "0" or "-2", the text "null", or a missing key gives quantity
                // "0" with "false".
                if (eachProduct.has("selected_quantity")) {
                    if (!(eachProduct.getString("selected_quantity").equals(null)) && !(eachProduct.getString("selected_quantity").equals("null"))) {
                        // A value that is not an integer, such as "1.5", throws
                        // NumberFormatException. The catch in the loop then skips only that
                        // product. The same happens when a product lacks one of the keys read
                        // with getString above.
                        int selected_quantity = Integer.parseInt(eachProduct.getString("selected_quantity"));
                        if (selected_quantity > 0) {

                            item.put("quantity", eachProduct.getString("selected_quantity"));
                            item.put("displayqtysection", "true");
                        } else {
                            item.put("quantity", "0");
                            item.put("displayqtysection", "false");

                        }


                    } else {
                        item.put("quantity", "0");
                        item.put("displayqtysection", "false");
                    }
                } else {
                    item.put("quantity", "0");
                    item.put("displayqtysection", "false");
                }

                // Optional keys default to "0" for custom_option and offer, and to "No_Review" for
                // review.
                if (eachProduct.has("custom_option")) {
                    item.put("custom_option", eachProduct.getString("custom_option"));
                } else {
                    item.put("custom_option", "0");
                }
                if (eachProduct.has("offer")) {
                    item.put("offer", eachProduct.getString("offer"));
                } else {
                    item.put("offer", "0");
                }
                if (eachProduct.has("review")) {
                    item.put("review", eachProduct.getString("review"));
                } else {
                    item.put("review", "No_Review");
                }
                newProducts.add(item);
                } catch (Exception ignore) {
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Clearing first keeps productList limited to the most recently loaded
                        // group's products.
                        if(newProducts.size() > 0) {
                            productList.clear();
                            productList.addAll(newProducts);

                            // setAdapter returns the list to the top, so the first visible
                            // position and its pixel offset are saved and restored. Example: item
                            // 4 partly scrolled off with top -30 and paddingTop 0 gives offset
                            // -30, and setSelectionFromTop puts item 4 back at -30.
                            int position = expandableList.getFirstVisiblePosition();
                            View view = expandableList.getChildAt(0);
                            int offset = 0;
                            if (view != null) {
                                offset = view.getTop() - expandableList.getPaddingTop();
                            }

                            adapter = new ProductListAdapter(DealsExpandableActivity.this, categoryMap,
                                    categoryIds, categoryIdMap, DealsExpandableActivity.this, productList, groupPosition);
                            expandableList.setAdapter(adapter);
                            expandableList.setSelectionFromTop(position, offset);
                            adapter.notifyDataSetChanged();
                            // Needed because the group click returned true and did not expand the
                            // group.
                            expandableList.expandGroup(groupPosition);
                        }
                        else{
                            // This code is already on the UI thread, so the inner runnable is only
                            // queued to run after the current one. It is reached when the products
                            // array was empty or every product failed to parse.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow_filter));
                                    Toast.makeText(getApplicationContext(),"No products available",Toast.LENGTH_LONG).show();
                                }
                            });


                        }
                    } catch (ConcurrentModificationException ignored) {
                    }


                }
            });


        } catch (Exception ignore) {
        }
    }


    /**
     * Posts store_id, page and a limit of 20 to get-special-deal-category using the shared
     * httpClient. Any response or failure dismisses the loading dialog. A body containing
     * "NO_CATEGORY" shows the empty view only when no category has been loaded yet. Otherwise,
     * when data.success reads "true", each category is appended through its own posted runnable,
     * and one more runnable rebuilds the adapter and sets canLoadMore again.
     */
    public void loadCategories(final int page) {

        String storeId = storeSettings.getStoreId();
        String storeUrl = storeSettings.getBaseUrl() + "rest/V1/custom/web-app-api/get-special-deal-category";

        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("store_id", storeId);
        builder.addFormDataPart("page", String.valueOf(page));
        builder.addFormDataPart("limit", "20");
        MultipartBody formBody = builder.build();

        final Request request = new Request.Builder().addHeader("Authorization","Bearer " + storeSettings.getAccessKey())
                .addHeader("Mobiconnectheader",getApplicationContext() .getString(R.string.header))
                .url(storeUrl)
                .post(formBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                DealsExpandableActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            if (loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (IllegalArgumentException ie){
                        }
                        // Rolling back lets the next scroll-state change pre-increment to the same
                        // page. Example: page 3 fails, currentPage becomes 2, and ++currentPage
                        // asks for 3 again.
                        currentPage = page - 1;
                        canLoadMore = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Dismissed on the UI thread before the body is read, so the dialog closes even
                // when parsing fails later.
                DealsExpandableActivity.this.runOnUiThread(new Runnable() {
                    public void run() {


                        try{
                            if (loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        } catch (IllegalArgumentException ie){
                        }
                    }
                });
                final String responseBody = response.body().string();

                if (responseBody.contains("NO_CATEGORY")) {
                    DealsExpandableActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // categoryList only changes on the UI thread, so this check, also on
                            // the UI thread, sees every category from earlier pages. A later page
                            // with no categories leaves the list as it is.
                            if(categoryList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                try{
                                    if (loadingDialog!=null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                } catch (IllegalArgumentException ie){
                                }
                            }
                        }
                    });
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(responseBody);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        JSONObject data = jsonObject.getJSONObject("data");
                        categoriesLoaded = true;
                        if (data.getString("success").equals("true") || data.getString("success").equals(true)) {


                            final JSONArray categories = data.getJSONArray("categories");
                            for (int index = 0; index < categories.length(); index++) {

                                // A category id that arrives twice has its details replaced in
                                // categoryMap and categoryIdMap, since keys holding the same "id"
                                // are equal maps. The id itself is appended to categoryIds a
                                // second time.
                                final HashMap<String, String> eachCategoryIdMap = new HashMap<String, String>();
                                final HashMap<String, String> eachCategoryMap = new HashMap<String, String>();
                                final JSONObject categoryJson = categories.getJSONObject(index);
                                final String id = categoryJson.getString("id");
                                String name = categoryJson.getString("name");
                                String displayText = categoryJson.getString("display_text");
                                String image = categoryJson.getString("image");
                                // The value is not kept. A category without a numeric
                                // product_count throws here and ends the page: categories already
                                // posted are still added, but no rebuild is posted and canLoadMore
                                // stays false.
                                categoryJson.getInt("product_count");

                                // Empty placeholder that is counted in categoryList and never
                                // read.
                                final HashMap<String, String> item = new HashMap<String, String>();

                                eachCategoryIdMap.put("id", id);
                                eachCategoryMap.put("id", id);
                                eachCategoryMap.put("name", name);
                                eachCategoryMap.put("display_text", displayText);
                                eachCategoryMap.put("image", image);
                                // The collections are read by the adapter on the UI thread, so
                                // they are changed only there.
                                DealsExpandableActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {

                                categoryMap.put(eachCategoryIdMap, eachCategoryMap);   //child hashmap bound to parent hashmap, accessible using categoryMap.get(eachCategoryIdMap).get()
                                categoryIds.add(id);
                                categoryIdMap.put(id, eachCategoryIdMap);

                                categoryList.add(item);
                                    }
                                });


                            }

                            // Runnables posted from one thread run in order, so this rebuild runs
                            // after every category runnable of this page and sees the whole page.
                            DealsExpandableActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    int position = expandableList.getFirstVisiblePosition();
                                    View view = expandableList.getChildAt(0);
                                    int offset = 0;
                                    if (view != null) {
                                        offset = view.getTop() - expandableList.getPaddingTop();
                                    }
                                    // productList still holds the products of the group that was
                                    // open, so expandedGroup is passed in and expanded again after
                                    // the reset.
                                    adapter = new ProductListAdapter(DealsExpandableActivity.this, categoryMap,
                                            categoryIds, categoryIdMap, DealsExpandableActivity.this, productList, expandedGroup);
                                    expandableList.setAdapter(adapter);
                                    expandableList.setSelectionFromTop(position, offset);
                                    adapter.notifyDataSetChanged();
                                    if (expandedGroup != -1)
                                        expandableList.expandGroup(expandedGroup);
                                    // Set only once the page is on screen, so the next
                                    // scroll-state change can request the following page.
                                    canLoadMore = true;
                                }
                            });

                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
    }

    /**
     * At most one animation runs per second: the fab flips and vibrates, and the count badge
     * bounces 400 ms later. new Handler() binds to the calling thread's Looper, so this must be
     * called from a thread that has one, such as the main thread. A null fabLayout after the
     * instance has been destroyed ends in the catch.
     */
    public static void animateCart() {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {

        }
        try {
            fabLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX)
                    .playOn(fabLayout);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (textCount != null) {
                        YoYo.with(Techniques.BounceInDown)
                                .playOn(textCount);
                    }
                }
            }, 400);
        } catch (Exception ignored) {

        }
    }

    /**
     * The badge text is updated even when the 1-second window skipped the animation. When no
     * instance is live, the method returns after the attempted animation. Example: a count of "5"
     * shows 5, and "no_count" shows 0.
     */
    public static void updateCartCount() {
        animateCart();
        if (textCount == null) {
            return;
        }
        if (!(Ced_NavigationActivity.cartItemsCount.equals("no_count"))) {
            textCount.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            textCount.setText("0");
        }
    }

}
