/*
 * Runs a product listing screen for a search keyword and category, loading results ten per page
 * from a REST endpoint with OkHttp and showing them in a GridView that switches between one and
 * two columns. loadProducts posts a multipart form, and its callback hands the response's "data"
 * object to handleProductResponse on the UI thread. That method appends each product to `products`
 * as a map of strings, keeps the sort and filter options from the first successful response,
 * rebuilds the adapter and re-enables paging. Sort, sort-order and filter changes reset to page 1,
 * clear the list and reload, while scrolling to the last row asks for the next page. A generation
 * counter tags each request so that answers to superseded listings are dropped, and static view
 * fields let other code update and animate the cart badge.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.FilterBottomDialogFragment;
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

import app.network.ClientFactory;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import storage.CacheRegistry;
import storage.LocalStore;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import app.adapters.ProductGridAdapter;

public class Ced_Searchview extends AppCompatActivity  implements FilterListener2, FilterListener {
    ImageView sortArrow;
    private LinearLayout sortSection;
    private RelativeLayout filterSection;
    LinearLayout backToTopButton;
    LinearLayout emptyView;
    LinearLayout mainLayout;
    GridView gridView;
    FrameLayout backButton;
    FrameLayout changeViewButton;
    ImageView gridLayoutIcon;
    FrameLayout emptyBackButton;
    CartPreferences cartStore;
    FrameLayout searchButton;
    /**
     * Static so that the static animateCartButton can reach it; onCreate assigns it and onDestroy
     * clears it only while it still points at this activity's view.
     */
    private static RelativeLayout fabLayout;
    /**
     * One map of string fields per product, built by handleProductResponse and updateProductState;
     * each new adapter is constructed over this same list, and sort or filter changes clear it
     * before reloading.
     */
    ArrayList<HashMap<String, String>> products;
    ArrayList<HashMap<String, String>> cachedProducts;
    String productsUrl;
    ProductGridAdapter adapter;
    String cartId = "";
    boolean isSingleColumn = true;
    String keyword;
    String categoryId;
    boolean gridViewActive = false;

    String pendingFilterType = "";

    /**
     * These four statics are reset to empty strings in onBackPressed.
     */
    static String savedFilterType=" ";
    static String savedFilterId=" ";
    static String savedSortKey="";
    static String savedSortOrder="";


    LoadingDialog loadingDialog;
    boolean searchCompleted = false;
    LoginPreferences settings;
    LocalStore localStore;
    boolean isGridView = false;
    /**
     * Gate for scroll paging: the scroll listener clears it when it asks for a page, and it
     * becomes true again only after handleProductResponse finishes, or in onFailure for the
     * current generation.
     */
    boolean canLoadMore = true;
    String sortOrder = "desc";
    /**
     * One-based page of the current listing; the scroll listener increments it and onFailure steps
     * it back.
     */
    int pageNumber = 1;
    String sortBy = "relevance";
    JSONArray sortOptions;
    JSONObject filterOptions;
    /**
     * The sort and filter sections ignore taps until a response has supplied sortOptions and
     * filterOptions.
     */
    Boolean optionsLoaded = false;
    SortBottomDialogFragment sortDialog;
    FilterBottomDialogFragment filterDialog;
    String filterType = "";
    String filterId = "";

    private int scrollPosition = 1;
    JSONObject pageParams;
    public static TextView cartCountView;
    /**
     * Counts adapter rebuilds since the last reset to 0; the rebuild that brings it to 1 leaves
     * the list at the top, and later ones restore the scroll position.
     */
    int pageLoadCount = 0;
    /**
     * Incremented by every page-1 load, and each request keeps a copy. A response is applied only
     * while the copies match: if sort A starts generation 3 and sort B starts 4 before A answers,
     * A's result (3 != 4) is discarded.
     */
    int loadGeneration = 0;
    public static long lastAnimationTime;

    /**
     * Throttles to one run per 1000 ms, measured with elapsedRealtime, which does not jump when
     * the wall clock changes. It then plays haptic feedback and a flip on fabLayout, and 400 ms
     * later a bounce on the count badge. new Handler() binds to the calling thread's Looper, so
     * the caller must be on a thread that has one. Failures, including a null fabLayout after
     * onDestroy, are swallowed.
     */
    public static void animateCartButton() {
        try {
            long currentTime = SystemClock.elapsedRealtime();
            // Example: a last run at 5000 ms and a call at 5600 ms gives 600 < 1000, so it
            // returns; a call at 6100 ms proceeds and records 6100.
            if (currentTime - lastAnimationTime < 1000) {
                return;
            }
            lastAnimationTime = currentTime;
        } catch (Exception exception) {
        }
        try {
            fabLayout.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(fabLayout);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cartCountView != null) {
                        YoYo.with(Techniques.BounceInDown).playOn(cartCountView);
                    }
                }
            }, 400);
        } catch (Exception exception) {
        }
    }


    /**
     * Linear scan returning the index of the first row whose "product_id" equals productId, or -1.
     * A row without that key throws inside the try, which also returns -1 and ends the search at
     * that row.
     */
    private int findProductIndex(String productId) {
        int result = 0;
        for (int index = 0; index < this.products.size(); index++) {
            try {
                if (this.products.get(index).get("product_id").equals(productId)) {
                    result = index;
                    return result;
                }
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }
    /**
     * Animates the cart button first, even when the badge is gone, and then copies the navigation
     * activity's shared count into the badge, showing "0" for the "no_count" marker.
     */
    public static void updateCartCount() {
        animateCartButton();
        if (cartCountView == null) {
            return;
        }
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            Ced_Searchview.cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            Ced_Searchview.cartCountView.setText("0");
        }
    }

    /**
     * Runs on the UI thread and only for a current generation. The required product keys use
     * getString, so a missing key, or a non-numeric selected_quantity, throws into the outer
     * catch. In that case the rest of the page is skipped, rows already appended stay in
     * `products`, the adapter is not rebuilt and canLoadMore stays false.
     */
    private void handleProductResponse(JSONObject response) {
        JSONObject data;

        try {
            JSONArray productArray = response.getJSONArray("products");
            int i = 0;
            while (true) {
                String selectedQuantityKey = "selected_quantity";
                if (i < productArray.length()) {
                    HashMap hashMap = new HashMap();
                    JSONObject product = productArray.getJSONObject(i);
                    hashMap.put("type", product.getString("type"));
                    hashMap.put("product_image", product.getString("product_image"));
                    hashMap.put("product_id", product.getString("product_id"));
                    hashMap.put("product_name", product.getString("product_name"));
                    hashMap.put("special_price", product.getString("special_price"));
                    hashMap.put("regular_price", product.getString("regular_price"));
                    hashMap.put("Inwishlist", product.getString("Inwishlist"));
                    hashMap.put("wishlist_item_id", product.getString("wishlist_item_id"));
                    hashMap.put("product_quantity", product.getString("product_quantity"));
                    hashMap.put("uom_code", product.getString("uom_code"));

                    // Products without a custom_option field are stored with "0".
                    if (product.has("custom_option")) {
                        hashMap.put("custom_option", product.getString("custom_option"));
                    }else{
                        hashMap.put("custom_option", "0");
                    }
                    // Every row starts with both of these flags set to "false".
                    hashMap.put("addprogress", "false");
                    hashMap.put("itemprogress", "false");
                    // A positive integer selected_quantity becomes the row's quantity and sets
                    // displayqtysection to "true"; a missing key, the text "null", or a value <= 0
                    // gives quantity "0" and "false". Example: "3" gives ("3", "true"), "0" gives
                    // ("0", "false").
                    if (product.has(selectedQuantityKey)) {
                        if (!product.getString(selectedQuantityKey).equals(null) && !product.getString(selectedQuantityKey).equals("null")) {
                            if (Integer.parseInt(product.getString(selectedQuantityKey)) > 0) {
                                hashMap.put("quantity", product.getString(selectedQuantityKey));
                                hashMap.put("displayqtysection", "true");
                            } else {
                                hashMap.put("quantity", "0");
                                hashMap.put("displayqtysection", "false");
                            }
                        } else {
                            hashMap.put("quantity", "0");
                            hashMap.put("displayqtysection", "false");
                        }
                    } else {
                        hashMap.put("quantity", "0");
                        hashMap.put("displayqtysection", "false");
                    }
                    this.products.add(hashMap);
                    i++;
                } else {
                    // Sort and filter options come only from the first successful response; later
                    // pages and reloads for a new sort or filter leave them unchanged.
                    if (!this.optionsLoaded) {
                        data = response;
                        this.sortOptions = data.getJSONArray("sort");
                        this.filterOptions = data.getJSONObject("filter");
                        this.optionsLoaded = true;
                    } else {
                        data = response;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dismissing can throw IllegalArgumentException if the dialog's
                                // window has already been detached, so that case is ignored.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (IllegalArgumentException e) {
                            }

                            //pageLoadCount for pagination
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Already on the UI thread, so this inner runOnUiThread runs
                                    // its body at once rather than queueing it.
                                    pageLoadCount++;
                                    gridView.setVisibility(View.VISIBLE);
                                    // A fresh adapter is built over the whole list on every page.
                                    // The first visible position is read before setAdapter,
                                    // because setting an adapter sends the GridView back to the
                                    // top.
                                    adapter = new ProductGridAdapter(Ced_Searchview.this, products, isGridView, "search_view");
                                    int currentPosition = gridView.getFirstVisiblePosition();

                                    gridView.setAdapter(adapter);
                                    // Restores the position only after the first rebuild of a
                                    // listing. Example: with row 7 first visible before the
                                    // rebuild, the selection moves to row 8.
                                    if (pageLoadCount != 1) {
                                        gridView.setSelection(currentPosition + 1);
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                    // Paging is re-enabled here only after the whole response has parsed (and in
                    // onFailure, which steps back to the failed page).
                    canLoadMore = true;
                    return;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Copies quantity and wishlist changes reported by a returning activity onto the matching row.
     * A null intent or a missing product_id throws, and the exception is swallowed, so nothing
     * changes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            String productId = intent.getStringExtra("product_id");
            Boolean qtyupdatestatus = intent.getBooleanExtra("qtyupdatestatus", false);
            String qty = intent.getStringExtra("qty");
            Boolean wishupdatestatus = intent.getBooleanExtra("wishupdatestatus", false);
            Boolean wish = intent.getBooleanExtra("wish", false);
            String wishlistItemId = intent.getStringExtra("wishitemid");

            updateProductState(productId, qtyupdatestatus, qty, wishupdatestatus, wish, wishlistItemId);
        } catch (Exception exception) {
        }
    }

    /**
     * Dismisses the dialog held in sortDialog, then restarts the listing from page 1 with the new
     * sort key; loadProducts with page 1 starts a new generation, so any older response still in
     * flight is ignored.
     */
    @Override
    public void onSortSelected(String sortKey) {
        sortDialog.dismiss();
        pageLoadCount = 0;
        pageNumber = 1;
        sortBy = sortKey;
        products.clear();
        loadProducts(keyword, 1, sortBy, filterType, filterId, false);
    }

    @Override
    public void onFilterSelected(String selectedFilterType, String selectedFilterId) {
        pageLoadCount = 0;
        pageNumber = 1;
        filterType = selectedFilterType;
        filterId = selectedFilterId;
        products.clear();
        loadProducts(keyword, 1, sortBy, filterType, filterId, true);
    }

    /**
     * After the default back handling, it clears the shared CacheRegistry entries and resets the
     * static sort and filter values.
     */
    public void onBackPressed() {

        super.onBackPressed();
        CacheRegistry.entries.clear();
        savedSortKey = "";
        savedSortOrder = "";
        savedFilterId = "";
        savedFilterType = "";

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only, so orientation changes never recreate the activity and restart the load.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_product_listing_search);
        try {
            sortArrow = (ImageView) findViewById(R.id.imgSortUpDown);
            sortSection = (LinearLayout) findViewById(R.id.MageNative_sortsection);
            filterSection = (RelativeLayout) findViewById(R.id.MageNative_filtersection);
            this.backToTopButton = (LinearLayout) findViewById(R.id.linearBacktotop);
            this.backToTopButton.setVisibility(View.GONE);
            this.backButton = (FrameLayout) findViewById(R.id.butBack);
            this.changeViewButton = (FrameLayout) findViewById(R.id.butChangeview);
            this.gridLayoutIcon = (ImageView) findViewById(R.id.imgGridLayout);
            this.backButton.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    Ced_Searchview.this.onBackPressed();
                }
            });
            this.emptyBackButton = (FrameLayout) findViewById(R.id.butBackEmpty);
            this.emptyBackButton.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    Ced_Searchview.this.onBackPressed();
                }
            });
            this.searchButton = (FrameLayout) findViewById(R.id.frameSearch);
            this.searchButton.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Ced_Searchview.this.getApplicationContext(), SearchPageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Ced_Searchview.this.startActivity(intent);
                    Ced_Searchview.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            this.emptyView = (LinearLayout) findViewById(R.id.linearEmptyItem);

            fabLayout = (RelativeLayout) findViewById(R.id.relativeFab);
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            // The badge starts with the navigation activity's shared count, with "no_count" shown
            // as "0".
            cartCountView = (TextView) findViewById(R.id.text_count);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }
            cartCountView = (TextView) findViewById(R.id.text_count);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }

            pageParams = new JSONObject();
            this.localStore = new LocalStore(getApplicationContext());

            settings = new LoginPreferences(getApplicationContext());
            cartStore = new CartPreferences(getApplicationContext());
            // Base URL from the login preferences plus the products endpoint path.
            productsUrl = settings.getBaseUrl() + "rest/V1/custom/web-app-api/get-products";
            this.cartId = this.cartStore.getTheme();
            this.products = new ArrayList();
            this.cachedProducts = new ArrayList();
            // keyword and category_id come from the launching intent. category_id is sent with
            // every request through toString().
            this.keyword = getIntent().getStringExtra("keyword");
            this.categoryId = getIntent().getStringExtra("category_id");
            getIntent().getExtras();
            try {
                sortBy = "relevance";
                // The first load starts before gridView is looked up below. Its result is handled
                // in a runnable queued from the OkHttp thread, which can only run after onCreate
                // returns, so gridView is set by then.
                loadProducts(this.keyword, 1, sortBy, filterType, filterId, false);
            } catch (Exception e) {
            }

            this.mainLayout = (LinearLayout) findViewById(R.id.MageNative_main);
            this.gridView = (GridView) findViewById(R.id.gridview);
            this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The back-to-top control shows once the first row has scrolled out of view.
                    if (firstVisibleItem == 0) {
                        Ced_Searchview.this.backToTopButton.setVisibility(View.GONE);
                    } else {
                        Ced_Searchview.this.backToTopButton.setVisibility(View.VISIBLE);
                    }
                    // Load the next page once the last item is on screen
                    if (!(firstVisibleItem + visibleItemCount == 0 || firstVisibleItem + visibleItemCount != totalItemCount || !canLoadMore)) {
                        pageNumber++;
                        canLoadMore = false;
                        scrollPosition = firstVisibleItem;
                        pageParams.remove("page");
                        try {
                            pageParams.put("page", pageNumber);
                        } catch (JSONException e) {
                        }
                        // A first page holds at most 10 rows, the limit sent in the form. With 9
                        // or fewer rows there is nothing further to fetch, so no request is made
                        // and canLoadMore stays false.
                        int productCount = products.size();
                        if (productCount > 9) {
                            loadProducts(keyword, pageNumber, sortBy, filterType, filterId, false);
                        }
                    }
                }

                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }
            });
            // Toggles between one column and two. The adapter receives the grid flag at
            // construction, so it is rebuilt over the same list, and the icon is swapped and
            // flipped 180 degrees over 500 ms.
            this.changeViewButton.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    ObjectAnimator objectAnimator;
                    if (isSingleColumn) {
                        isGridView = true;
                        gridView.setNumColumns(2);
                        gridLayoutIcon.setImageResource(R.drawable.ic_list_layout);
                        isSingleColumn = false;
                        gridViewActive = true;
                        adapter = new ProductGridAdapter(Ced_Searchview.this, products, isGridView, "search_view");
                        gridView.setAdapter(adapter);
                        objectAnimator = ObjectAnimator.ofFloat(gridLayoutIcon, "rotationY", new float[]{0.0f, 180.0f});
                    } else {
                        isGridView = false;
                        gridView.setNumColumns(1);
                        gridLayoutIcon.setImageResource(R.drawable.ic_grid_layout);
                        gridViewActive = false;
                        isSingleColumn = true;
                        adapter = new ProductGridAdapter(Ced_Searchview.this, products, isGridView, "search_view");
                        gridView.setAdapter(adapter);
                        objectAnimator = ObjectAnimator.ofFloat(gridLayoutIcon, "rotationY", new float[]{0.0f, 180.0f});
                    }
                    objectAnimator.setDuration(500);
                    objectAnimator.setRepeatCount(0);
                    objectAnimator.start();
                }
            });
            this.sortSection.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    // Ignored until the first response has loaded the options; the JSON array is
                    // passed to the dialog as a string argument.
                    if (Ced_Searchview.this.optionsLoaded) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", String.valueOf(Ced_Searchview.this.sortOptions));
                        try {
                            // Returns if a sort dialog fragment is already attached, so repeated
                            // taps never stack dialogs.
                            for (Fragment next : Ced_Searchview.this.getSupportFragmentManager().getFragments()) {
                                if (next instanceof SortBottomDialogFragment) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        Ced_Searchview.this.sortDialog = new SortBottomDialogFragment(Ced_Searchview.this, Ced_Searchview.this.sortBy);
                        Ced_Searchview.this.sortDialog.setArguments(bundle);
                        Ced_Searchview.this.sortDialog.show(Ced_Searchview.this.getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });
            this.filterSection.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    // Mirrors the sort section: it waits for the loaded options, passes the filter
                    // object as a string, and shows at most one filter dialog.
                    if (Ced_Searchview.this.optionsLoaded) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", String.valueOf(Ced_Searchview.this.filterOptions));
                        try {
                            for (Fragment next : Ced_Searchview.this.getSupportFragmentManager().getFragments()) {
                                if (next instanceof FilterBottomDialogFragment) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        Ced_Searchview.this.filterDialog = new FilterBottomDialogFragment(Ced_Searchview.this, Ced_Searchview.this.sortBy);
                        Ced_Searchview.this.filterDialog.setArguments(bundle);
                        Ced_Searchview.this.filterDialog.show(Ced_Searchview.this.getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });
            sortArrow.setImageResource(R.drawable.ic_down_arrow_sort);
            sortArrow.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    // Flips sortOrder between "asc" and "desc", updates the arrow, and restarts
                    // from page 1. loadProducts reads sortOrder from the field rather than from a
                    // parameter.
                    if (Ced_Searchview.this.sortOrder.equals("asc")) {
                        Ced_Searchview.this.sortOrder = "desc";
                        Ced_Searchview.this.sortArrow.setImageResource(R.drawable.ic_down_arrow_sort);
                        Ced_Searchview.this.pageLoadCount = 0;
                        Ced_Searchview.this.pageNumber = 1;
                        Ced_Searchview.this.products.clear();
                        Ced_Searchview.this.loadProducts(Ced_Searchview.this.keyword, 1, Ced_Searchview.this.sortBy, Ced_Searchview.this.filterType, Ced_Searchview.this.filterId, false);
                        return;
                    }
                    Ced_Searchview.this.sortOrder = "asc";
                    Ced_Searchview.this.sortArrow.setImageResource(R.drawable.ic_up_arrow_sort);
                    Ced_Searchview.this.pageLoadCount = 0;
                    Ced_Searchview.this.pageNumber = 1;
                    Ced_Searchview.this.products.clear();
                    Ced_Searchview.this.loadProducts(Ced_Searchview.this.keyword, 1, Ced_Searchview.this.sortBy, Ced_Searchview.this.filterType, Ced_Searchview.this.filterId, false);
                }
            });
            this.backToTopButton.setOnClickListener(new  View.OnClickListener() {
                public void onClick(View view) {
                    Ced_Searchview.this.gridView.setSelection(0);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the loading dialog so its window does not outlive the activity. The static views
     * are cleared only if they still belong to this instance, because a newer instance of this
     * screen may already have replaced them and must keep its references.
     */
    public void onDestroy() {
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (cartCountView == findViewById(R.id.text_count)) {
            cartCountView = null;
        }
        if (fabLayout == findViewById(R.id.relativeFab)) {
            fabLayout = null;
        }
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Posts the dismissal to the UI thread, so OkHttp callback threads can call it.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }
            }
        });
    }

    /**
     * Refreshes the badge whenever the screen returns, since the cart may have changed in another
     * screen; a null badge throws and is ignored.
     */
    protected void onResume() {
        try {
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
     * Updates the row found by findProductIndex. A wishlist change stores "IN" with the item id or
     * "OUT". A quantity is parsed first, so non-numeric text throws before anything changes.
     * Example: "2" gives ("2", "true"), "-1" gives ("0", "false"). Before any page has loaded the
     * adapter is null, and the exception is swallowed.
     */
    public void updateProductState(String productId, Boolean qtyUpdated, String qty, Boolean wishUpdated, Boolean inWishlist, String wishitemId) {
        String quantityKey = "quantity";
        try {
            int index = findProductIndex(productId);
            if (index != -1) {
                if (wishUpdated) {
                    if (inWishlist) {
                        this.products.get(index).put("Inwishlist", "IN");
                        this.products.get(index).put("wishlist_item_id", wishitemId);
                    } else {
                        this.products.get(index).put("Inwishlist", "OUT");
                    }
                    this.adapter.notifyDataSetChanged();
                }
                if (qtyUpdated) {
                    int parsedQty = Integer.parseInt(qty);
                    this.products.get(index).put(quantityKey, qty);
                    if (parsedQty <= 0) {
                        this.products.get(index).put("displayqtysection", "false");
                        this.products.get(index).put(quantityKey, "0");
                        this.adapter.notifyDataSetChanged();
                    } else {
                        this.products.get(index).put(quantityKey, qty);
                        this.products.get(index).put("displayqtysection", "true");
                    }
                    this.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The pageNumber parameter shadows the field, so callers keep the field in step themselves.
     * Only page 1 starts a new generation, which lets later pages of one listing share its
     * generation.
     */
    public void loadProducts(final String searchKeyword, final int pageNumber, String sortBy, String filterType, String filterId, final boolean isFilterSelected) {
        if (pageNumber == 1) {
            loadGeneration++;
        }
        final int requestGeneration = loadGeneration;
        // Any previous dialog is dismissed before a new one is created, so loadingDialog always
        // refers to the newest.
        runOnUiThread(new Runnable() {
            public void run() {
                dismissLoadingDialog();
                loadingDialog = new LoadingDialog(Ced_Searchview.this);
                loadingDialog.show();

            }
        });
        String url = this.settings.getBaseUrl() + "rest/V1/custom/web-app-api/get-products";
        String storeId = this.settings.getStoreId();
        String customerId = this.settings.getCustomerId();
        // A missing customer id, or the text "null", is sent as "0".
        if (customerId == null || customerId.equals("null")) {
            customerId = "0";
        }
        this.cartStore = new CartPreferences(getApplicationContext());
        String cartId = this.cartStore.getCartId();
        String cartIdValue = "0";
        // A missing cart id, or the text "null", is sent as cart_id "0".
        if (cartId != null) {
            try {
                if (!cartId.equals(null) && !cartId.equals("null")) {
                    cartIdValue = cartId;
                }
            } catch (Exception e) {
            }
        }
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        // The form sends the category, keyword, page, store, customer, sort key and order, filter
        // type and id and cart id, with limit fixed at 10, the page size the scroll listener
        // assumes.
        MultipartBody formBody = isFilterSelected ? new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("category_id", this.categoryId.toString())
                .addFormDataPart("keyword", searchKeyword)
                .addFormDataPart("page", String.valueOf(pageNumber))
                .addFormDataPart("store_id", storeId)
                .addFormDataPart("customer_id", customerId)
                .addFormDataPart("limit", "10")
                .addFormDataPart("sort", sortBy)
                .addFormDataPart("sort_order", this.sortOrder)
                .addFormDataPart("filter_type", filterType)
                .addFormDataPart("filter_id", filterId)
                .addFormDataPart("cart_id", cartIdValue)
                .build()
                : new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("category_id", this.categoryId.toString())
                .addFormDataPart("keyword", searchKeyword)
                .addFormDataPart("page", String.valueOf(pageNumber))
                .addFormDataPart("store_id", storeId)
                .addFormDataPart("customer_id", customerId)
                .addFormDataPart("limit", "10")
                .addFormDataPart("sort", sortBy)
                .addFormDataPart("sort_order", this.sortOrder)
                .addFormDataPart("filter_type", filterType)
                .addFormDataPart("filter_id", filterId)
                .addFormDataPart("cart_id", cartIdValue)
                .build();
        // Sends the access key as a Bearer token plus a header taken from a string resource.
        // enqueue runs asynchronously and calls back on an OkHttp worker thread, so every UI
        // change below goes through runOnUiThread.
        client.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + this.settings.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .url(url)
                .post(formBody)
                .build()
        ).enqueue(new Callback() {
            // For the current generation it steps the field back to the page before the failed
            // one, so the next scroll asks for it again. Example: page 3 fails, so pageNumber
            // becomes 2 and the next scroll requests 3. A stale failure leaves a newer listing's
            // paging unchanged, and the empty view is shown either way.
            public void onFailure(Call call, IOException exception) {
                call.cancel();
                Ced_Searchview.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (requestGeneration == loadGeneration) {
                            Ced_Searchview.this.pageNumber = pageNumber - 1;
                            canLoadMore = true;
                        }
                        Ced_Searchview.this.emptyView.setVisibility(View.VISIBLE);
                    }
                });
                dismissLoadingDialog();
            }

            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string, and every check below works on that copy.
                String responseBody = response.body().string();
                try {
                    // A body containing "NO_PRODUCTS" skips parsing. The empty view appears only
                    // if the list has no rows, and canLoadMore stays false, so scrolling requests
                    // no more pages.
                    if (!responseBody.contains("NO_PRODUCTS")) {
                        Ced_Searchview.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Ced_Searchview.this.emptyView.setVisibility(View.GONE);
                            }
                        });
                        // Expects a JSON array whose first element holds a "data" object; parsing
                        // errors go to the JSONException handler below.
                        JSONArray responseArray = new JSONArray(responseBody);
                        JSONObject data = responseArray.getJSONObject(0).getJSONObject("data");
                        // Success means "success" reads as the string "true"; otherwise the dialog
                        // is dismissed and the empty view shown.
                        if (data.getString("success").equals("true") || data.getString("success").equals(Boolean.valueOf(true))) {
                            // throws if the response has no product list
                            data.getJSONArray("products");
                            final JSONObject productData = data;
                            Ced_Searchview.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A response is dropped if a newer page-1 load has started
                                    // since this request was sent.
                                    if (requestGeneration == loadGeneration) {
                                        Ced_Searchview.this.handleProductResponse(productData);
                                    }
                                }
                            });
                            return;
                        }
                        dismissLoadingDialog();
                        Ced_Searchview.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Ced_Searchview.this.emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    }
                    Ced_Searchview.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (products == null) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Ced_Searchview.this.emptyView.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else if (products.size() == 0) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Ced_Searchview.this.emptyView.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                            try {
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    });


                } catch (JSONException e) {
                    dismissLoadingDialog();
                    Ced_Searchview.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Ced_Searchview.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });

    }
}
