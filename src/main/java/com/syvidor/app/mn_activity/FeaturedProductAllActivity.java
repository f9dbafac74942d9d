/*
 * Shows a paged grid of featured products that it fetches by POSTing store, customer and cart
 * identifiers to the featured-products endpoint. onCreate builds postParams once and requests page
 * 1. The grid's scroll listener bumps pageNumber and requests the next page when the last item
 * comes into view. Each response is parsed by parseFeaturedProducts, which appends one string map
 * per product to productList and rebuilds the adapter over the whole list. The cart badge and fab
 * container are held in static fields so that static refreshCartCount can update and animate them,
 * and onActivityResult patches the wishlist and quantity state of a single product.
 */
package com.syvidor.app.mn_activity;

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

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_homepage.ScrollViewExt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.adapters.ProductGridAdapter;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import storage.CacheRegistry;
import storage.LocalStore;

public class FeaturedProductAllActivity extends AppCompatActivity {

    /**
     * isGridView being true means the next tap on the layout toggle switches to two columns.
     */
    boolean isGridView = true, isListView = true;
    /**
     * Passed to every ProductGridAdapter built in this class, so an adapter rebuilt after a page
     * load keeps the column layout the user chose.
     */
    boolean twoColumns = false;
    GridView productGrid;
    ProductGridAdapter productAdapter;
    ArrayList<HashMap<String, String>> productList;
    private ScrollViewExt homeScrollView;

    /**
     * Static so that playCartAnimation and refreshCartCount, which are static, can reach the views
     * of the live instance; onDestroy clears them.
     */
    public static TextView cartCountView;
    private static RelativeLayout fabContainer;
    /**
     * Time of the last accepted playCartAnimation call, on the SystemClock.elapsedRealtime clock,
     * used as a one-second debounce.
     */
    public static long lastClickTime;


    /**
     * Calls within 1000 ms of the previous accepted call return at once; for example, calls at
     * 5000 ms and 5600 ms play only once. An accepted call gives haptic feedback, flips the fab
     * container and bounces the badge 400 ms later. When no instance has set fabContainer, the
     * resulting exception is swallowed, but lastClickTime has already been updated.
     */
    public static void playCartAnimation() {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                return;
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
        }
        try {
            fabContainer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(fabContainer);
            // A Handler built with no arguments uses the calling thread's Looper; if that thread
            // has none, the constructor throws and the outer catch swallows it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again here because onDestroy may have cleared the badge during the
                    // 400 ms delay.
                    if (cartCountView != null) {
                        YoYo.with(Techniques.BounceInDown).playOn(cartCountView);
                    }
                }
            }, 400);
        } catch (Exception ignored) {
        }
    }

    private String featuredUrl;
    private LoginPreferences configHelper;
    private LocalStore localCache;
    private LinearLayout featureGridLayout;
    ImageView gridIcon;
    LinearLayout mainLayout;
    LinearLayout sortingSection;
    FrameLayout viewToggleButton;
    FrameLayout backButton;
    FrameLayout emptyBackButton;
    LinearLayout backToTopLayout;
    ImageView gridToggleIcon;
    LinearLayout emptyItemLayout;
    FrameLayout searchButton;
    LocalStore localStore;
    String cartToken = "";
    LoginPreferences sessionHelper;
    JSONObject requestParams;
    String productsUrl;
    ArrayList<HashMap<String, String>> pendingProducts;
    CartPreferences cartSession;
    /**
     * These static filters survive across instances and are reset to empty strings in
     * onBackPressed.
     */
    static String searchText = " ";
    static String priceFilter = " ";
    static String categoryFilter = "";
    static String sortFilter = "";
    /**
     * Cleared when the scroll listener starts a load and set true again only when a response has
     * been parsed with status "enabled".
     */
    boolean canLoadMore = true;
    /**
     * Read from the "fromnotification" extra; it decides whether going back restarts the
     * navigation screen.
     */
    Boolean fromNotification = false;
    private CartPreferences cartHelper;
    private int lastFirstVisible = 1;
    public static int initialPage = 1;

    /**
     * Request body built once in onCreate and reused for every page; loadProducts only replaces
     * its "page" key before each request.
     */
    private JSONObject postParams = new JSONObject();

    @Override
    public void onDestroy() {
        // Clears the static references only when they still point at this instance's views, so a
        // newer instance that has already stored its own views keeps them.
        if (cartCountView != null && findViewById(R.id.text_count) == cartCountView) {
            cartCountView = null;
        }
        if (fabContainer != null && findViewById(R.id.relativeFab) == fabContainer) {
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
        // When offline, opens the no-connection screen and finishes this one. Exceptions from the
        // check are swallowed.
        try {
            new NetworkUtils(getApplicationContext());
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Intent noInternetIntent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                startActivity(noInternetIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e) {
        }
        
        try {
            // Re-syncs the badge with the shared count when returning from other screens;
            // "no_count" is shown as 0, and an exception such as a null count is swallowed.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_product_listing);

        // All setup sits in one try, so a failure at any step silently skips every later step,
        // including the listeners.
        try {
            fromNotification = getIntent().getBooleanExtra("fromnotification", false);
            requestParams = new JSONObject();
            localStore = new LocalStore(getApplicationContext());
            sessionHelper = new LoginPreferences(getApplicationContext());
            cartSession = new CartPreferences(getApplicationContext());
            productsUrl = sessionHelper.getBaseUrl() + "rest/V1/mobiconnect/catalog/products/";
            pendingProducts = new ArrayList<>();
            cartToken = cartSession.getTheme();

            productList = new ArrayList<>();
            configHelper = new LoginPreferences(this);
            featuredUrl = configHelper.getBaseUrl() + "rest/V1/mobiconnect/home/featured/";
            localCache = new LocalStore(this);
            cartHelper = new CartPreferences(this);

            homeScrollView = (ScrollViewExt) findViewById(R.id.parent_home);
            featureGridLayout = (LinearLayout) findViewById(R.id.feature_grid);
            gridIcon = (ImageView) findViewById(R.id.imgGridLayout);
            mainLayout = (LinearLayout) findViewById(R.id.MageNative_main);
            productGrid = (GridView) findViewById(R.id.gridview);
            sortingSection = (LinearLayout) findViewById(R.id.MageNative_sortingsectionBottom);
            // The sorting bar stays hidden on this screen, and back-to-top stays hidden until the
            // grid is scrolled.
            sortingSection.setVisibility(View.GONE);
            viewToggleButton = (FrameLayout) findViewById(R.id.butChangeview);
            gridToggleIcon = (ImageView) findViewById(R.id.imgGridLayout);
            viewToggleButton.setVisibility(View.VISIBLE);
            emptyItemLayout = (LinearLayout) findViewById(R.id.linearEmptyItem);
            backToTopLayout = (LinearLayout) findViewById(R.id.linearBacktotop);
            backToTopLayout.setVisibility(View.GONE);
            backButton = (FrameLayout) findViewById(R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            searchButton = (FrameLayout) findViewById(R.id.frameSearch);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchIntent = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(searchIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            emptyBackButton = (FrameLayout) findViewById(R.id.butBackEmpty);
            emptyBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            fabContainer = (RelativeLayout) findViewById(R.id.relativeFab);
            FloatingActionButton cartFab = (FloatingActionButton) findViewById(R.id.fab);
            cartFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartIntent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            cartCountView = (TextView) findViewById(R.id.text_count);

            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }

            try {
                // Without a store id, no identifiers are added and page 1 is still requested with
                // only the "page" key. A logged-in customer adds customer_id and hashkey.
                if (configHelper.getStoreId() != null) {
                    postParams.put("store_id", configHelper.getStoreId());

                    if (configHelper.isLoggedIn()) {
                        postParams.put("customer_id", configHelper.getCustomerId());
                        postParams.put("hashkey", configHelper.getPassword());
                    }
                    cartSession = new CartPreferences(getApplicationContext());
                    String retrievedCartId = cartSession.getCartId();
                    // A missing cart id, or the literal string "null", is sent as "0".
                    if (retrievedCartId == null || retrievedCartId.equals(null) || retrievedCartId.equals("null")) {
                        retrievedCartId = "0";
                    }
                    postParams.put("cart_id", retrievedCartId);
                }

                // Initial products load
                initialPage = 1;

                // loadProducts throws JSONException only from postParams.put; the catch below
                // swallows it.
                loadProducts();
            } catch (JSONException error) {

            }
            productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (firstVisibleItem == 0) {
                        backToTopLayout.setVisibility(View.GONE);
                    } else {
                        backToTopLayout.setVisibility(View.VISIBLE);
                    }
                    // A sum of zero means nothing is laid out yet, so no load is attempted.
                    if (firstVisibleItem + visibleItemCount == 0) {
                        return;
                    } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (canLoadMore) {
                            pageNumber = pageNumber + 1;
                            canLoadMore = false;
                            lastFirstVisible = firstVisibleItem;

                            try {
                                // With fewer than 10 products nothing is requested, but pageNumber
                                // has already moved on and canLoadMore stays false, so later
                                // scrolling loads nothing more.
                                if (productList.size() >= 10) {
                                    loadProducts();
                                }
                            } catch (JSONException error) {
                            }
                        }
                    }
                }
            });

            // Each tap alternates between two columns and one, swaps the icon and builds a new
            // adapter over the same productList with the new twoColumns flag, so items re-render
            // in that layout. The icon rotates from 0 to 180 degrees on every tap.
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGridView == true) {
                        twoColumns = true;
                        productGrid.setNumColumns(2);
                        gridToggleIcon.setImageResource(R.drawable.ic_list_layout);
                        isGridView = false;
                        isListView = true;
                        productAdapter = new ProductGridAdapter(FeaturedProductAllActivity.this, productList, twoColumns, "featured");
                        productGrid.setAdapter(productAdapter);
                        ObjectAnimator flip = ObjectAnimator.ofFloat(gridToggleIcon, "rotationY", 0f, 180f);
                        flip.setDuration(500);
                        flip.setRepeatCount(0);
                        flip.start();
                    } else {
                        twoColumns = false;
                        productGrid.setNumColumns(1);
                        gridToggleIcon.setImageResource(R.drawable.ic_grid_layout);
                        isListView = false;
                        isGridView = true;
                        productAdapter = new ProductGridAdapter(FeaturedProductAllActivity.this, productList, twoColumns, "featured");
                        productGrid.setAdapter(productAdapter);
                        ObjectAnimator flip = ObjectAnimator.ofFloat(gridToggleIcon, "rotationY", 0f, 180f);
                        flip.setDuration(500);
                        flip.setRepeatCount(0);
                        flip.start();
                    }
                }
            });
            backToTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps the grid back to the first item.
                    productGrid.setSelection(0);
                }
            });
        } catch (Exception e) {

        }
    }
    private String pendingTag = "";
    private String pendingValue = "";

    /**
     * Linear search returning the index of the first map whose "product_id" equals productId, or
     * -1. A map with no "product_id" throws, which is caught, so the result is -1 even if a later
     * entry matches.
     */
    private int findProductIndex(String productId) {
        try {
            for (int i = 0; i < productList.size(); i++) {
                HashMap<String, String> product = productList.get(i);
                if (product.get("product_id").equals(productId)) {
                    return i;
                }
            }
        } catch (Exception ignored) {

        }
        return -1;
    }

    /**
     * Applies a result from another screen to the matching product. For the wishlist, true stores
     * "IN" with the new item id, and false stores "OUT" and leaves the old id in place. For
     * quantity, the value is parsed as an int: zero or less is stored as "0" with the quantity
     * section hidden (for example "-1" becomes "0"), and anything else is stored as given with the
     * section shown.
     */
    public void updateProductState(String productId, Boolean qtyUpdate, String qty, Boolean wishUpdate, Boolean wishValue, String wishlistItemId) {
        try {
            int index = findProductIndex(productId);
            if (index != -1) {
                if (wishUpdate) {
                    if (wishValue) {
                        productList.get(index).put("Inwishlist", "IN");
                        productList.get(index).put("wishlist_item_id", wishlistItemId);
                    } else {
                        productList.get(index).put("Inwishlist", "OUT");
                    }
                    productAdapter.notifyDataSetChanged();
                }
                if (qtyUpdate) {
                    // A non-numeric qty throws here before the quantity changes, and any wishlist
                    // change already made stays; a null productAdapter throws at notify after the
                    // map has been changed. Both exceptions are swallowed.
                    int newQty = Integer.parseInt(qty);
                    productList.get(index).put("quantity", qty);
                    if (newQty <= 0) {
                        productList.get(index).put("displayqtysection", "false");
                        productList.get(index).put("quantity", "0");
                        productAdapter.notifyDataSetChanged();
                    } else {
                        productList.get(index).put("quantity", qty);
                        productList.get(index).put("displayqtysection", "true");
                    }productAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * POSTs postParams to featuredUrl through JsonResponseTask. A body that is empty or contains
     * "NO_PRODUCTS" shows the empty-state layout only when nothing has been loaded yet, and leaves
     * canLoadMore false. Any other body is parsed with the pageNumber current when the response
     * arrives, not when the request was sent.
     */
    private void loadProducts() throws JSONException {
            postParams.put("page", pageNumber);
        JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String response = result.toString();
                if (response.contains("NO_PRODUCTS") || response.isEmpty()){
                    if (productList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyItemLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    parseFeaturedProducts(result.toString(), pageNumber);
                }
            }
        }, this, "POST", postParams.toString());
        task.execute(new String[]{featuredUrl});
    }
    /**
     * Adds products only when status is "enabled" and "featured_products" is present. Required
     * fields are copied with getString, so a product missing one, such as uom_code, throws and
     * ends the loop: products already added stay in productList, the adapter is not rebuilt and
     * canLoadMore remains false.
     */
    private void parseFeaturedProducts(String response, final int page) {
        try {
            JSONObject root = new JSONObject(response);
            if (root.getString("status").equals("enabled") && root.has("featured_products")) {
                JSONArray featuredArray = root.getJSONArray("featured_products");
                for (int i = 0; i < featuredArray.length(); i++) {
                    HashMap<String, String> item = new HashMap();
                    JSONObject productObj = featuredArray.getJSONObject(i);
                    item.put("type", productObj.getString("type"));
                    item.put("product_image", productObj.getString("product_image"));
                    item.put("product_id", productObj.getString("product_id"));
                    item.put("product_name", productObj.getString("product_name"));
                    item.put("special_price", productObj.getString("special_price"));
                    item.put("regular_price", productObj.getString("regular_price"));
                    item.put("Inwishlist", productObj.getString("Inwishlist"));
                    item.put("wishlist_item_id", productObj.getString("wishlist_item_id"));
                    // Every product starts with both progress flags set to "false".
                    item.put("addprogress", "false");
                    item.put("itemprogress", "false");

                    // Optional keys get defaults: custom_option and offer "0", review "No_Review".
                    if (productObj.has("custom_option")) {
                        item.put("custom_option", productObj.getString("custom_option"));
                    } else {
                        item.put("custom_option", "0");
                    }

                    item.put("product_quantity", productObj.getString("product_quantity"));
                    item.put("uom_code", productObj.getString("uom_code"));
                    // A selected_quantity that is absent, the string "null", or zero or less gives
                    // quantity "0" with the section hidden; "3" gives quantity "3" with the
                    // section shown. A non-numeric value throws and aborts the parse.
                    if (productObj.has("selected_quantity")) {
                        if (!productObj.getString("selected_quantity").equals(null) && !productObj.getString("selected_quantity").equals("null")) {
                            if (Integer.parseInt(productObj.getString("selected_quantity")) > 0) {
                                item.put("quantity", productObj.getString("selected_quantity"));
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
                    if (productObj.has("offer")) {
                        item.put("offer", productObj.getString("offer"));
                    } else {
                        item.put("offer", "0");
                    }
                    if (productObj.has("review")) {
                        item.put("review", productObj.getString("review"));
                    } else {
                        item.put("review", "No_Review");
                    }
                    productList.add(item);
                }
                // On the UI thread, rebuilds the adapter over the whole list. setAdapter scrolls
                // back to the top, so for later pages the old first visible position plus one is
                // restored; for example, 8 becomes setSelection(9).
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        } catch(IllegalArgumentException ex){

                        }
                        productAdapter = new ProductGridAdapter(FeaturedProductAllActivity.this, productList, twoColumns, "featured");
                        int position = productGrid.getFirstVisiblePosition();
                        productGrid.setAdapter(productAdapter);
                        if (page != 1){
                            productGrid.setSelection(position + 1);
                        }
                        productAdapter.notifyDataSetChanged();
                    }
                });
                // Set on the thread doing the parse, right after posting the refresh, so it can
                // become true before the grid has been rebuilt.
                canLoadMore = true;
            }
        } catch (Exception e) {
        }
    }

    LoadingDialog loadingDialog;
    Boolean sortReversed = false;
    String sortOrder = "asc";
    private int scrollOffset = 0;
    int pageNumber = 1;
    String sortField = "name";
    String lastQuery = "";
    /**
     * Plays the cart animation, which is subject to the one-second debounce, and then copies the
     * shared count into the badge. When no badge is set, only the animation is attempted.
     */
    public static void refreshCartCount() {
        playCartAnimation();
        if (cartCountView == null) {
            return;
        }
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountView.setText("0");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            String productId = data.getStringExtra("product_id");
            Boolean shouldUpdateQuantity = data.getBooleanExtra("qtyupdatestatus", false);
            String newQuantity = data.getStringExtra("qty");
            Boolean shouldUpdateWishlist = data.getBooleanExtra("wishupdatestatus", false);
            Boolean isInWishlist = data.getBooleanExtra("wish", false);
            String wishlistItemId = data.getStringExtra("wishitemid");

            updateProductState(productId, shouldUpdateQuantity, newQuantity, shouldUpdateWishlist, isInWishlist, wishlistItemId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the shared cache entries and the static filters before leaving. When opened from a
     * notification, it starts the navigation screen as a fresh task, clearing the back stack, and
     * finishes every activity in this affinity; otherwise it goes back normally.
     */
    @Override
    public void onBackPressed() {

        CacheRegistry.entries.clear();
        categoryFilter = "";
        sortFilter = "";
        priceFilter = "";
        searchText = "";
        if (fromNotification) {
            Intent intent = new Intent(FeaturedProductAllActivity.this, Ced_NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
