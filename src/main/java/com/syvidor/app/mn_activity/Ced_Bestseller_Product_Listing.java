/*
 * Shows a paged, sortable grid of bestselling products and keeps a cart badge in sync. onCreate
 * wires the views and requests page 1, and the grid's scroll listener asks for the next page when
 * the last row comes into view. loadProducts posts a JSON request with OkHttp, and its background
 * callback hands the response to parseProducts, which appends rows to productList on the UI thread
 * and rebuilds the adapter. The canLoadMore flag is cleared before each scroll-driven request and
 * set again only by the failure callback or a successful parse. The static cartCountView and
 * fabContainer let other screens animate and refresh the cart badge through playCartAnimation and
 * refreshCartCount.
 */
package com.syvidor.app.mn_activity;

import listeners.FilterListener;
import listeners.FilterListener2;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.adapters.ProductGridAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.SortBottomDialogFragment;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.CacheRegistry;
import storage.LocalStore;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Both filter listener callbacks end the same way: they clear the rows, reset paging to page 1 and
 * reload.
 */
public class Ced_Bestseller_Product_Listing extends AppCompatActivity implements FilterListener2,FilterListener {
    FrameLayout backButton,backButtonEmpty;
    /**
     * Rows keyed by field name, all values strings. The adapter is built over this same list, so
     * rows appended or patched here show after notifyDataSetChanged or a new adapter.
     */
    ArrayList<HashMap<String, String>> productList;
    ProductGridAdapter productAdapter;
    LinearLayout mainLayout, backToTopLayout, emptyItemLayout;
    LoginPreferences sessionManager;
    CartPreferences cartPreferences;
    /**
     * Static so other screens can update the badge; onDestroy clears it only while it still points
     * at this instance's view.
     */
    public static TextView cartCountView;
    FrameLayout viewToggleButton;
    GridView productGrid;
    ArrayList<HashMap<String, String>> tempProductList;
    String storedCartId = "";
    ImageView viewToggleIcon, sortIcon;
    TextView toolbarTitle;
    /**
     * isListView and isGridView are always flipped together; isListMode is the flag actually
     * passed to the adapter.
     */
    boolean isListView = false;
    boolean isGridView = true;
    JSONObject requestParams;
    String responseBody;
    LocalStore localStore;
    private static RelativeLayout fabContainer;
    FrameLayout searchFrame;
    /**
     * elapsedRealtime of the last accepted playCartAnimation call, used to drop calls less than
     * 1000 ms apart.
     */
    public static long lastClickTime;
    LoadingDialog loadingDialog;
    String pendingQuery = "";
    boolean isListMode = false;
    /**
     * Gate for scroll-driven page loads: false while a next-page request is pending.
     */
    boolean canLoadMore = true;
    /**
     * Last page requested. Scrolling increments it, sort and filter reset it to 1, and a failed
     * next-page request rolls it back by one.
     */
    int currentPage = 1;


    /**
     * These static keys and CacheRegistry are all reset to empty strings in onBackPressed.
     */
    static String cachedSortKey = " ";
    static String cachedCategoryKey = " ";

    static String cachedSearchKey = "";
    static String cachedFilterKey = "";


    /**
     * Flips the cart button container with haptic feedback, then bounces the count badge 400 ms
     * later. new Handler() binds to the calling thread's Looper, so this is meant to be called
     * from the main thread.
     */
    public static void playCartAnimation() {
        try {
            // Ignore repeated calls within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {

        }
        // fabContainer and cartCountView are static, set in onCreate and cleared in onDestroy.
        // While they are unset, this block throws and the exception is swallowed.
        try {
            fabContainer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(fabContainer);
            // The badge is captured now so the delayed runnable still animates this view even if
            // onDestroy nulls the static field in the meantime.
            final TextView countView = cartCountView;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.BounceInDown).playOn(countView);
                }
            }, 400);
        } catch (Exception e) {

        }
    }

    /**
     * Linear scan returning the first row whose "product_id" equals the argument. For example,
     * rows with ids 5, 9, 9 and a lookup of "9" give 1. A row without that key makes pid null and
     * the equals call throws; that exception is caught and gives -1, just like no match.
     */
    private int findProductIndex(String productId) {
        try {
            for (int p = 0; p < productList.size(); p++) {
                String pid = productList.get(p).get("product_id");
                if (pid.equals(productId)) {
                    return p;
                }
            }
        } catch (Exception e) {

            return -1;
        }
        return -1;
    }

    /**
     * Does nothing to the count while cartCountView is unset, before onCreate or after onDestroy.
     * The "no_count" value is shown as "0".
     */
    public static void refreshCartCount() {
        // The animation runs before the null check, so it still goes through the throttle even
        // when there is no badge to update.
        Ced_Bestseller_Product_Listing.playCartAnimation();
        if (cartCountView == null) {
            return;
        }
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);

        } else {
            cartCountView.setText("0");
        }
    }

    private int lastFirstVisibleItem = 1;


    SortBottomDialogFragment sortDialog;
    Boolean refreshFlag = false;
    String selectedFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_product_listing_bestseller);
        try {
            sortIcon = (ImageView) findViewById(R.id.imgSortUpDown);
            backToTopLayout = (LinearLayout) findViewById(R.id.linearBacktotop);
            requestParams = new JSONObject();
            localStore = new LocalStore(getApplicationContext());
            sessionManager = new LoginPreferences(getApplicationContext());
            cartPreferences = new CartPreferences(getApplicationContext());
            tempProductList = new ArrayList<>();
            // Read once here; loadProducts reads the cart id again on every request.
            storedCartId = cartPreferences.getCartId();
            productList = new ArrayList<>();
            viewToggleIcon = (ImageView) findViewById(R.id.imgGridLayout);
            mainLayout = (LinearLayout) findViewById(R.id.MageNative_main);
            productGrid = (GridView) findViewById(R.id.gridview);
            viewToggleButton = findViewById(R.id.butChangeview);
            // The layout toggle starts hidden, so its click handler below runs only if the button
            // is made visible again.
            viewToggleButton.setVisibility(View.GONE);
            backButton = (FrameLayout) findViewById(R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            searchFrame = (FrameLayout) findViewById(R.id.frameSearch);

            searchFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(in);

                }
            });

            toolbarTitle = (TextView) findViewById(R.id.txtToolbar);
            toolbarTitle.setText("Bestsellers");
            backButtonEmpty = (FrameLayout) findViewById(R.id.butBackEmpty);
            backButtonEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            emptyItemLayout = (LinearLayout) findViewById(R.id.linearEmptyItem);
            fabContainer = (RelativeLayout) findViewById(R.id.relativeFab);
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent cartIntent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            // "no_count" is the sentinel for an unknown count; it is shown as 0.
            cartCountView = findViewById(R.id.text_count);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);

            } else {
                cartCountView.setText("0");
            }

            try {
                // Only starts the first request; the rows arrive asynchronously through the OkHttp
                // callback.
                loadProducts(1);
            } catch (IOException e) {
            }
            backToTopLayout.setVisibility(View.GONE);
            backToTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setSelection(0) jumps straight back to the first row instead of scrolling
                    // there.
                    productGrid.setSelection(0);
                }
            });

            productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (firstVisibleItem == 0)
                        backToTopLayout.setVisibility(View.GONE);
                    else
                        backToTopLayout.setVisibility(View.VISIBLE);


                    // The sum is 0 only when the grid is empty and scrolled to the start.
                    if ((firstVisibleItem + visibleItemCount) == 0) {
                        backToTopLayout.setVisibility(View.GONE);
                    } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        // Reached the end of the list: fetch the next page
                        if (canLoadMore) {
                            // The page counter moves before the request. The failure callback
                            // undoes this step when it is still current.
                            currentPage++;
                            // Cleared first, so the many onScroll events fired while the request
                            // is pending cannot ask for the same page again.
                            canLoadMore = false;
                            lastFirstVisibleItem = firstVisibleItem;
                            try {

                                loadProducts(currentPage);

                            } catch (IOException e) {

                            }
                        }
                    }
                }
            });


            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ObjectAnimator animation;
                    // List mode uses one column and grid mode two. Each switch builds a new
                    // adapter over the same productList, and both branches play the same
                    // 180-degree rotationY flip on the icon.
                    if (isListView) {
                        isListMode = false;
                        productGrid.setNumColumns(2);
                        viewToggleIcon.setImageResource(R.drawable.list_icon);
                        isListView = false;
                        isGridView = true;

                        productAdapter = new ProductGridAdapter(Ced_Bestseller_Product_Listing.this, productList, isListMode, "product_listing");
                        productGrid.setAdapter(productAdapter);

                        animation = ObjectAnimator.ofFloat(viewToggleIcon, "rotationY", 0.0f, 180.0f);
                        animation.setDuration(500);
                        animation.setRepeatCount(0);
                        animation.start();

                    } else {
                        isListMode = true;
                        productGrid.setNumColumns(1);
                        viewToggleIcon.setImageResource(R.drawable.grid_icon);
                        isGridView = false;
                        isListView = true;

                        productAdapter = new ProductGridAdapter(Ced_Bestseller_Product_Listing.this, productList, isListMode, "product_listing");
                        productGrid.setAdapter(productAdapter);

                        animation = ObjectAnimator.ofFloat(viewToggleIcon, "rotationY", 0.0f, 180.0f);
                        animation.setDuration(500);
                        animation.setRepeatCount(0);
                        animation.start();
                    }
                }
            });

            // The up arrow matches the initial "asc" sortDirection.
            sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);

            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips between "asc" and "desc" and clears the rows so the reload starts
                    // fresh. loadProducts reads the new direction into sort_order. An empty list
                    // also lets the empty-state check in onResponse apply if nothing comes back.
                    if (sortDirection.equals("asc")) {
                        sortDirection = "desc";
                        sortIcon.setImageResource(R.drawable.ic_down_arrow_sort);
                        productList.clear();
                    } else {
                        sortDirection = "asc";
                        sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);
                        productList.clear();
                    }
                    currentPage = 1;
                    try {

                        loadProducts(1);

                    } catch (IOException e) {

                    }

                }
            });

        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroy() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        // findViewById returns this instance's views. The static fields are cleared only if no
        // newer instance has already replaced them with its own views.
        if (cartCountView != null && cartCountView == findViewById(R.id.text_count)) {
            cartCountView = null;
        }
        if (fabContainer != null && fabContainer == findViewById(R.id.relativeFab)) {
            fabContainer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // When the device is offline, this opens the no-connection screen and finishes this
            // one.
            new NetworkUtils(getApplicationContext());
            if (!NetworkUtils.isNetworkAvailable(Ced_Bestseller_Product_Listing.this)) {
                Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e) {


        }
        try {
            // Refreshes the badge on each resume to pick up count changes made on other screens; a
            // null view throws and is swallowed.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);

            } else {
                cartCountView.setText("0");
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    /**
     * Either "asc" or "desc", sent as sort_order with every request.
     */
    String sortDirection = "asc";
    /**
     * Shows a loading dialog, builds the request and enqueues it, then returns before any response
     * arrives. The parameter shadows the currentPage field, and the failure callback compares the
     * two to decide whether to roll the field back. Results are handled on OkHttp's background
     * thread.
     */
    public void loadProducts(final int currentPage) throws IOException {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (Ced_Bestseller_Product_Listing.this != null) {
                            try {
                                // Each call creates a new dialog and stores it in the field that
                                // the callbacks later dismiss.
                                loadingDialog = new LoadingDialog(Ced_Bestseller_Product_Listing.this);
                                loadingDialog.show();
                            } catch (Exception e) {

                            }
                        }
                    }
                });

        String storeId = sessionManager.getStoreId();
        String baseUrl = sessionManager.getBaseUrl();
        String cartId = cartPreferences.getCartId();
        // A missing cart id, or the literal text "null", is sent as "0".
        try {
            if (cartId != null) {
                if (cartId.equals(null) || cartId.equals("null")) {
                    cartId = "0";
                }
            } else {
                cartId = "0";
            }
        } catch (Exception e) {
            cartId = "0";
        }
        String customerId = sessionManager.getCustomerId();
        // A missing customer id is sent as "0".
        if (customerId != null) {
            if (customerId.equals(null)) {
                customerId = "0";
            }
        } else {
            customerId = "0";
        }


        // The path is appended directly, so the stored base URL must end with a slash.
        final String requestUrl = baseUrl + "rest/V1/mobiconnect/bestsellers";

        // The body sent is {"parameters":{"customer_id":"0","store_id":…,"page":"2","limit":"10",
        // "cart_id":"0","sort_order":"asc"}}.
        // All values are strings, and each page holds 10 items.
        final JSONObject parameters = new JSONObject();
        try {

            parameters.put("customer_id", customerId);
            parameters.put("store_id", storeId);
            parameters.put("page", String.valueOf(currentPage));
            parameters.put("limit", "10");
            parameters.put("cart_id", cartId);
            parameters.put("sort_order", sortDirection);
        } catch (JSONException e) {

        }

        final JSONObject jsonRequest = new JSONObject();
        try {

            // The server expects the fields wrapped in a "parameters" object.
            jsonRequest.put("parameters", parameters);
        } catch (JSONException e) {

        }
        OkHttpClient okHttpClient = ClientFactory.createClientForActivity(Ced_Bestseller_Product_Listing.this);
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(jsonRequest));
        // Every request carries the session's access key as a bearer token and an app header read
        // from string resources.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + sessionManager.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(requestUrl)
                .post(body)
                .build();
        // enqueue runs asynchronously, and both callbacks run off the main thread. For that
        // reason, view changes inside them are posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        }
                    }
                });
                // Rolls back only a next-page request that is still the latest one. If scrolling
                // set the field to 3 and page 3 fails while the field is still 3, it returns to 2,
                // so the next scroll asks for 3 again. A failed page 1 is not rolled back.
                if (currentPage > 1 && Ced_Bestseller_Product_Listing.this.currentPage == currentPage) {
                    Ced_Bestseller_Product_Listing.this.currentPage--;
                }
                // Reopens scroll loading so the user can retry by scrolling.
                canLoadMore = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                responseBody = response.body().string();

                // When the module check fails, the results are ignored. A toast is shown and the
                // no-module screen opens instead.
                if (localStore.isModuleAvailable()) {

                    // A "NO_PRODUCTS" marker or an empty body is treated as no results.
                    // canLoadMore stays false on this path, so scrolling requests no further
                    // pages.
                    if (responseBody.contains("NO_PRODUCTS") || responseBody.isEmpty()) {

                        // The empty view appears only when no rows have loaded yet. A last empty
                        // page after earlier pages leaves the existing grid in place.
                        if (productList == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyItemLayout.setVisibility(View.VISIBLE);
                                }
                            });

                        } else if (productList.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyItemLayout.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        }

                    } else {
                        Ced_Bestseller_Product_Listing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyItemLayout.setVisibility(View.GONE);
                            }
                        });
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException e) {

                        }


                        try {
                            // The response is a JSON array whose first element holds the data.
                            // Parse errors are swallowed and leave canLoadMore false.
                            JSONArray jsonResponseArray = new JSONArray(responseBody);
                            JSONObject responseData = jsonResponseArray.getJSONObject(0);
                            parseProducts(responseData, currentPage);
                        } catch (JSONException e) {

                        }


                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                        }
                    });
                    Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                    // CLEAR_TASK takes effect only together with NEW_TASK, so the no-module screen
                    // starts with an empty back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }

            }
        });

    }

    /**
     * Converts data.products into string maps, then appends them to productList on the UI thread.
     * Required fields use getString, so a missing one throws and the outer catch drops the whole
     * page. In that case canLoadMore stays false.
     */
    private void parseProducts(final JSONObject responseData, final int currentPage) {
        try {

            JSONArray productsArray = responseData.getJSONObject("data").getJSONArray("products");
            final ArrayList<HashMap<String, String>> newProducts = new ArrayList<>();
            for (int i = 0; i < productsArray.length(); i++) {
                HashMap<String, String> product = new HashMap<>();
                JSONObject productData = productsArray.getJSONObject(i);
                product.put("type", productData.getString("type"));
                product.put("product_image", productData.getString("product_image"));
                product.put("product_id", productData.getString("product_id"));
                product.put("product_name", productData.getString("product_name"));
                product.put("special_price", productData.getString("special_price"));
                product.put("regular_price", productData.getString("regular_price"));
                product.put("Inwishlist", productData.getString("Inwishlist"));
                product.put("wishlist_item_id", productData.getString("wishlist_item_id"));
                // Both progress flags start at "false" for every row.
                product.put("addprogress", "false");
                product.put("itemprogress", "false");
                product.put("product_quantity", productData.getString("product_quantity"));
                product.put("uom_code", productData.getString("uom_code"));

                // A positive selected_quantity is kept and turns the quantity section on. For
                // example, "3" gives quantity "3" and displayqtysection "true". Zero, negative,
                // the text "null" or a missing key give "0" and "false". Non-numeric text throws
                // and drops the page.
                if (productData.has("selected_quantity")) {
                    if (!productData.getString("selected_quantity").equals(null) && !productData.getString("selected_quantity").equals("null")) {
                        int qtyValue = Integer.parseInt(productData.getString("selected_quantity"));
                        if (qtyValue > 0) {
                            product.put("quantity", productData.getString("selected_quantity"));
                            product.put("displayqtysection", "true");
                        } else {
                            product.put("quantity", "0");
                            product.put("displayqtysection", "false");
                        }
                    } else {
                        product.put("quantity", "0");
                        product.put("displayqtysection", "false");
                    }
                } else {
                    product.put("quantity", "0");
                    product.put("displayqtysection", "false");
                }

                // Missing optional fields get defaults: "0" for custom_option and offer, and
                // "No_Review" for review.
                if (productData.has("custom_option")) {
                    product.put("custom_option", productData.getString("custom_option"));
                } else {
                    product.put("custom_option", "0");
                }

                if (productData.has("offer")) {
                    product.put("offer", productData.getString("offer"));
                } else {
                    product.put("offer", "0");
                }

                if (productData.has("review")) {
                    product.put("review", productData.getString("review"));
                } else {
                    product.put("review", "No_Review");
                }
                newProducts.add(product);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (IllegalArgumentException e) {

                    }

                    // Rows are appended to the shared list, and then a new adapter is built over
                    // all of them, tagged "best_seller".
                    productList.addAll(newProducts);
                    productAdapter = new ProductGridAdapter(Ced_Bestseller_Product_Listing.this, productList, isListMode, "best_seller");
                    // setAdapter resets the scroll position, so it is read first. For pages after
                    // the first, the grid is restored to one past it. For example, first visible 8
                    // becomes selection 9.
                    int currentPosition = productGrid.getFirstVisiblePosition();
                    productGrid.setAdapter(productAdapter);
                    if (currentPage != 1) {
                        productGrid.setSelection(currentPosition + 1);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            });
            // Set on the callback thread as soon as parsing succeeds; the rows themselves are
            // added later, when the posted runnable runs.
            canLoadMore = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void onSortSelected(String sortDirection) {
        try {
            sortDialog.dismiss();
            productList.clear();
            currentPage = 1;
            loadProducts(1);
        } catch (IOException e) {
        }
    }

    @Override
    public void onFilterSelected(String filterCode, String filterValue) {
        try {
            productList.clear();
            currentPage = 1;
            loadProducts(1);
        } catch (IOException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent throws and is swallowed. Missing boolean extras default to false,
        // so nothing is updated.
        try {
            String productId = data.getStringExtra("product_id");
            boolean qtyUpdateStatus = data.getBooleanExtra("qtyupdatestatus", false);
            String qty = data.getStringExtra("qty");
            boolean wishUpdateStatus = data.getBooleanExtra("wishupdatestatus", false);
            boolean wishStatus = data.getBooleanExtra("wish", false);
            String wishItemId = data.getStringExtra("wishitemid");
            updateProductState(productId, qtyUpdateStatus, qty, wishUpdateStatus, wishStatus, wishItemId);
        } catch (Exception e) {
        }
    }

    /**
     * Patches one row in place and redraws. A wishlist update sets "Inwishlist" to "IN" with the
     * new item id, or to "OUT". A quantity update of "2" stores "2" and shows the section, while
     * "0" or a negative value stores "0" and hides it. If the id is not in the list, nothing
     * changes.
     */
    public void updateProductState(String productId, Boolean qtyUpdate, String qty, Boolean wishUpdate, Boolean wishStatus, String wishItemId) {
        try {
            int productPos = findProductIndex(productId);
            if (productPos != -1) {
                if (wishUpdate) {
                    if (wishStatus) {
                        productList.get(productPos).put("Inwishlist", "IN");
                        productList.get(productPos).put("wishlist_item_id", wishItemId);
                    } else {
                        productList.get(productPos).put("Inwishlist", "OUT");
                    }
                    productAdapter.notifyDataSetChanged();
                }
                if (qtyUpdate) {
                    // Parsing happens before any put, so a null or non-numeric qty throws here and
                    // leaves the row unchanged.
                    int qtyValue = Integer.parseInt(qty);
                    productList.get(productPos).put("quantity", qty);
                    if (qtyValue <= 0) {
                        productList.get(productPos).put("displayqtysection", "false");
                        productList.get(productPos).put("quantity", "0");
                        productAdapter.notifyDataSetChanged();
                    } else {
                        productList.get(productPos).put("quantity", qty);
                        productList.get(productPos).put("displayqtysection", "true");
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Leaving this screen clears the shared cache registry and resets all four static keys
            // to empty strings before the normal back handling runs.
            CacheRegistry.entries.clear();
            cachedSearchKey = "";
            cachedFilterKey = "";
            cachedCategoryKey = "";
            cachedSortKey = "";
        } catch (Exception e) {

        }
        super.onBackPressed();
    }
}
