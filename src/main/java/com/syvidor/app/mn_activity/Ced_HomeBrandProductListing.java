/*
 * Shows a paged grid of one brand's products, where the brand id comes from the launching intent's
 * "ID" extra. loadProducts posts a multipart form for one page of ten products through OkHttp, and
 * the callback hands the JSON to parseProducts. parseProducts turns each product into a string
 * map, appends it to productItems and rebuilds the grid adapter on the UI thread. The scroll
 * listener, the sort dialog callback and the sort arrow all call loadProducts again, and they
 * coordinate through pageNumber, canLoadMore, sortField and sortOrder. Static view fields let
 * updateCartCount refresh this screen's cart badge from elsewhere, and onActivityResult feeds
 * product changes into updateProductState.
 */
package com.syvidor.app.mn_activity;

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
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.adapters.ProductGridAdapter;
import app.network.ClientFactory;
import storage.CacheRegistry;
import storage.LocalStore;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/**
 * onSortSelected is the FilterListener2 callback, and this activity passes itself to
 * SortBottomDialogFragment when it builds the dialog.
 */
public class Ced_HomeBrandProductListing extends AppCompatActivity implements
        FilterListener2 {

    /**
     * These are static, so every instance shares them. onBackPressed resets all four before
     * leaving the screen.
     */
    static String cartCount = " ", searchText = " ", lastSearchText = "", lastSortText = "";
    private static RelativeLayout fabContainer;
    /**
     * Holds the SystemClock.elapsedRealtime value of the last badge animation that played, and
     * animateCartCount uses it to throttle. Being static, the throttle covers all callers.
     */
    public static long lastClickTime = 0;
    GridView productGrid;
    ProductGridAdapter adapter;
    LoadingDialog progressDialog;
    String baseUrl, brandId;
    String responseBody;
    SortBottomDialogFragment sortDialog;
    ImageView sortArrow;
    ImageView gridToggleIcon;
    LoginPreferences appConfig;
    LocalStore localStore;
    /**
     * isGridView and isListView always hold opposite values. isGridView is true while the grid
     * shows one column and isListLayout is true, and the toggle button flips all three together.
     */
    boolean isGridView = false;
    boolean isListView = true;
    String selectedFilter = "";
    LinearLayout mainLayout;
    CartPreferences cartHelper;
    JSONArray sortData;
    LinearLayout backToTop;
    ArrayList<HashMap<String, String>> productItems;
    String cartId = "";
    /**
     * Passed to every ProductGridAdapter built here, so a rebuilt adapter keeps the layout chosen
     * by the toggle.
     */
    boolean isListLayout = false;
    /**
     * Gates scroll paging. It is cleared before a page request and set again when a page parses
     * fully or a request fails.
     */
    boolean canLoadMore = true;
    /**
     * The 1-based number of the latest page requested. A sort change resets it to 1, and a failed
     * request for the newest page steps it back.
     */
    int pageNumber = 1;
    /**
     * Sent as the "sort" form field. The sort dialog replaces it through onSortSelected.
     */
    String sortField = "name";
    /**
     * Stays false until the first parsed page supplies sortData. Until then, taps on the sort
     * section do nothing.
     */
    Boolean sortEnabled = false;
    /**
     * Either "asc" or "desc". The sort arrow flips it, and it is sent as "sort_order".
     */
    String sortOrder = "asc";
    /**
     * Read from the "fromnotification" extra. It decides whether back returns to the navigation
     * screen in a fresh task.
     */
    Boolean fromNotification = false;
    /**
     * Static so updateCartCount can reach it from other screens. It refers to the view of the
     * most recently created instance until that instance is destroyed.
     */
    public static TextView cartCountView;

    @Override
    public void onSortSelected(String sortKey) {
        // sortDialog was assigned when the sort section opened the dialog, which is the only path
        // that leads to this callback. Resetting to page 1 makes later scroll paging continue from
        // page 2 under the new sort.
        sortDialog.dismiss();
        try {
            sortField = sortKey;
            pageNumber = 1;
            productItems.clear();
            loadProducts(1, sortField);
        } catch (IOException e) {
        }
    }

    public static void animateCartCount() {
        // Animate at most once per second
        try {
            // Example: if the last animation played at 5000 ms and now is 5600 ms, the gap of 600
            // is under 1000, so nothing plays. At 6100 ms the animation plays and the stored time
            // moves on. elapsedRealtime is monotonic, so changing the wall clock does not affect
            // this.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {

        }
        try {
            // fabContainer is null before any instance is created and after its owner is
            // destroyed. The call then throws and the catch swallows it, although lastClickTime
            // has already been updated.
            fabContainer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(fabContainer);
            // new Handler() binds to the calling thread's Looper, so this needs a Looper thread
            // such as the main thread, or the constructor throws into the catch. The 400 ms delay
            // starts the bounce after the flip has begun. The null check covers the view being
            // cleared by onDestroy in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cartCountView == null) {
                        return;
                    }
                    YoYo.with(Techniques.BounceInDown).playOn(cartCountView);
                }
            }, 400);

        } catch (Exception e) {

        }
    }


    /**
     * Linear scan that returns the index of the first map whose "product_id" equals productId, or
     * -1. A map without "product_id" makes equals run on null, and the catch also turns that into
     * -1.
     */
    private int indexOfProduct(String productId) {
        int i = 0;
        int result = -1;
        try {
            while (true) {
                if (i >= productItems.size()) {
                    break;
                }
                if (productItems.get(i).get("product_id").equals(productId)) {
                    result = i;
                    break;
                }
                i++;
            }
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    FrameLayout backButton;
    JSONObject emptyJson;
    ArrayList<HashMap<String, String>> productList;
    FrameLayout viewToggleButton;
    private LinearLayout sortSectionBottom;
    private LinearLayout sortSection;

    /**
     * Static so other screens can refresh the badge. The animation is throttled, but the text is
     * always updated. Example: a cartItemsCount of "3" shows 3, and "no_count" shows 0.
     */
    public static void updateCartCount() {
        if (cartCountView == null) {
            return;
        }
        animateCartCount();
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountView.setText("0");
        }
    }

    FrameLayout backButtonEmpty, searchFrame;

    /**
     * Expects an object with data.products, an array of product objects, and a top-level "sort"
     * array. Every key read with getString must be present, because one missing key throws and
     * drops the whole page, including the products already parsed. pageNum only decides whether
     * the scroll position is restored.
     */
    private void parseProducts(JSONObject infoJson, final int pageNum) {
        try {
            JSONObject res_data = infoJson.getJSONObject("data");
            JSONArray products = res_data.getJSONArray("products");
            final ArrayList<HashMap<String, String>> newItems = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jSingleProduct = products.getJSONObject(i);
                map.put("type", jSingleProduct.getString("type"));
                map.put("product_image", jSingleProduct.getString("product_image"));
                map.put("product_id", jSingleProduct.getString("product_id"));
                map.put("product_name", jSingleProduct.getString("product_name"));
                map.put("special_price", jSingleProduct.getString("special_price"));
                map.put("regular_price", jSingleProduct.getString("regular_price"));
                map.put("Inwishlist", jSingleProduct.getString("Inwishlist"));
                map.put("wishlist_item_id", jSingleProduct.getString("wishlist_item_id"));
                // Both progress flags start as the text "false" for every freshly parsed product.
                map.put("addprogress", "false");
                map.put("itemprogress", "false");
                map.put("product_quantity", jSingleProduct.getString("product_quantity"));
                map.put("uom_code", jSingleProduct.getString("uom_code"));
                // Maps selected_quantity to a pair of quantity and displayqtysection. A missing
                // key, a JSON null (which org.json returns as the text "null") and any value of 0
                // or less all give "0" and "false". A positive value such as "2" gives "2" and
                // "true". Non-numeric text throws NumberFormatException and discards the page.
                if (!jSingleProduct.has("selected_quantity")) {
                    map.put("quantity", "0");
                    map.put("displayqtysection", "false");
                } else if (jSingleProduct.getString("selected_quantity").equals(null) || jSingleProduct.getString("selected_quantity").equals("null")) {
                    map.put("quantity", "0");
                    map.put("displayqtysection", "false");
                } else if (Integer.parseInt(jSingleProduct.getString("selected_quantity")) > 0) {
                    map.put("quantity", jSingleProduct.getString("selected_quantity"));
                    map.put("displayqtysection", "true");
                } else {
                    map.put("quantity", "0");
                    map.put("displayqtysection", "false");
                }
                // The three optional keys fall back to "0", "0" and "No_Review" respectively.
                if (jSingleProduct.has("custom_option")) {
                    map.put("custom_option", jSingleProduct.getString("custom_option"));
                } else {
                    map.put("custom_option", "0");
                }
                if (jSingleProduct.has("offer")) {
                    map.put("offer", jSingleProduct.getString("offer"));
                } else {
                    map.put("offer", "0");
                }
                if (jSingleProduct.has("review")) {
                    map.put("review", jSingleProduct.getString("review"));
                } else {
                    map.put("review", "No_Review");
                }
                newItems.add(map);
            }
            // The sort options come with the first page that has products.
            if (!sortEnabled) {
                // The first page is required to carry "sort". If it is missing, this throws, that
                // page's products are never shown, and sortEnabled stays false.
                sortData = infoJson.getJSONArray("sort");
                sortEnabled = true;
            }
            // Products are parsed on the network callback thread. Only the list append, dialog and
            // grid updates are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ex) {
                    }
                    // Every page builds a new adapter over the same growing list. setAdapter
                    // scrolls back to the top, so the first visible position is read before it.
                    // Example: with row 7 first visible when page 2 arrives, the grid is
                    // reselected at row 8. Page 1 stays at the top.
                    productItems.addAll(newItems);
                    adapter = new ProductGridAdapter(Ced_HomeBrandProductListing.this, productItems, isListLayout, "brand");
                    int pos = productGrid.getFirstVisiblePosition();
                    productGrid.setAdapter(adapter);
                    if (pageNum != 1) {
                        productGrid.setSelection(pos + 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            // This runs after the whole page is parsed. Any exception above skips it, and paging
            // then stays stopped.
            canLoadMore = true;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Intent intent = data;
            updateProductState(intent.getStringExtra("product_id"), Boolean.valueOf(intent.getBooleanExtra("qtyupdatestatus", false)), intent.getStringExtra("qty"), Boolean.valueOf(intent.getBooleanExtra("wishupdatestatus", false)), Boolean.valueOf(intent.getBooleanExtra("wish", false)), intent.getStringExtra("wishitemid"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // CacheRegistry.items and the static strings are shared across instances, so they are
        // cleared here on every back press.
        CacheRegistry.items.clear();
        lastSearchText = "";
        lastSortText = "";
        searchText = "";
        cartCount = "";
        if(fromNotification) {
            Intent intent = new Intent(this, Ced_NavigationActivity.class);
            // When opened from a notification, this screen may have no parent in its task. The new
            // task with CLEAR_TASK, together with finishAffinity, leaves the navigation screen as
            // the only one left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finishAffinity();
            startActivity(intent);
            overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in,
                com.syvidor.app.R.anim.magenative_slide_out);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation never recreates the activity and the loaded pages are
        // kept.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.syvidor.app.R.layout.new_product_listing);
        // All setup shares one try. If any lookup or call throws, for example because a view id is
        // missing, the remaining listeners and the first load are skipped silently.
        try {
            fromNotification = getIntent().getBooleanExtra("fromnotification", false);
            sortArrow = findViewById(com.syvidor.app.R.id.imgSortUpDown);
            sortSection = findViewById(com.syvidor.app.R.id.MageNative_sortsection);
            sortSectionBottom = findViewById(com.syvidor.app.R.id.MageNative_sortingsectionBottom);
            sortSectionBottom.setVisibility(View.GONE);
            backToTop = findViewById(com.syvidor.app.R.id.linearBacktotop);
            backToTop.setVisibility(View.GONE);
            viewToggleButton = findViewById(com.syvidor.app.R.id.butChangeview);
            // The toggle button starts hidden, but its click listener is still attached further
            // down.
            viewToggleButton.setVisibility(View.GONE);
            backButton = findViewById(com.syvidor.app.R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            backButtonEmpty = findViewById(com.syvidor.app.R.id.butBackEmpty);
            backButtonEmpty.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            searchFrame = findViewById(com.syvidor.app.R.id.frameSearch);
            searchFrame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent searchIntent = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(searchIntent);
                }
            });
            // Stored in the static field so that animateCartCount can reach it without an
            // instance.
            fabContainer = ((RelativeLayout) findViewById(com.syvidor.app.R.id.relativeFab));
            ((FloatingActionButton) findViewById(com.syvidor.app.R.id.fab)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent cartIntent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartIntent);
                    overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
                }
            });
            // Overwrites any earlier instance's badge view, so updateCartCount always targets the
            // most recently created screen.
            cartCountView = findViewById(com.syvidor.app.R.id.text_count);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }
            emptyJson = new JSONObject();
            localStore = new LocalStore(getApplicationContext());
            appConfig = new LoginPreferences(getApplicationContext());
            cartHelper = new CartPreferences(getApplicationContext());
            // loadProducts builds its URL from its own local baseUrl and does not use this field.
            baseUrl = appConfig.getBaseUrl() + "rest/V1/mobiconnect/catalog/products/";
            gridToggleIcon = findViewById(com.syvidor.app.R.id.imgGridLayout);
            mainLayout = findViewById(com.syvidor.app.R.id.MageNative_main);
            productGrid = findViewById(com.syvidor.app.R.id.gridview);
            sortArrow.setImageResource(com.syvidor.app.R.drawable.ic_up_arrow_sort);
            productList = new ArrayList<>();
            // loadProducts does not use this value. It reads getCartId into a local cartId of its
            // own.
            cartId = cartHelper.getTheme();
            productItems = new ArrayList<>();
            // Sent as the "brand_id" form field of every page request.
            brandId = getIntent().getStringExtra("ID");
            try {
                sortField = "name";
                // The first page is requested before the scroll listener is attached, with
                // canLoadMore still at its initial true.
                loadProducts(1, sortField);
            } catch (IOException e) {
            }
            productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The back-to-top button appears as soon as the first row has scrolled out of
                    // view.
                    if (firstVisibleItem == 0) {
                        backToTop.setVisibility(View.GONE);
                    } else {
                        backToTop.setVisibility(View.VISIBLE);
                    }
                    int lastItem = firstVisibleItem + visibleItemCount;
                    // lastItem != 0 skips the first empty layout pass, when 0 == 0 would otherwise
                    // count as the end. canLoadMore is cleared before the request and set again
                    // at the end of parseProducts, or by a failed request, which also steps the
                    // page back, so one scroll fires one request. An empty or unparsable page
                    // leaves it false and no more pages are requested.
                    if (lastItem != 0 && lastItem == totalItemCount && canLoadMore) {
                        pageNumber++;
                        canLoadMore = false;
                        lastFirstVisible = firstVisibleItem;
                        try {
                            loadProducts(pageNumber, sortField);
                        } catch (IOException e) {
                        }
                    }
                }
            });
            sortSection.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Does nothing until the first page has supplied sortData. sortData then goes
                    // to the dialog as its JSON text under "data".
                    if (sortEnabled) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", String.valueOf(sortData));
                        try {
                            // If a sort dialog is already attached, for example after a quick
                            // double tap, the method returns so that a second dialog is not
                            // stacked.
                            for (Fragment instance: getSupportFragmentManager().getFragments()) {
                                if (instance instanceof SortBottomDialogFragment) {
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The dialog receives the current sortField and this activity, and the
                        // activity receives the choice back through onSortSelected.
                        sortDialog = new SortBottomDialogFragment(Ced_HomeBrandProductListing.this, sortField);
                        sortDialog.setArguments(bundle);
                        sortDialog.show(getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });
            viewToggleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ObjectAnimator oa;
                    // Flips between two columns and one column. Example: starting with isGridView
                    // false, a tap sets one column, the grid icon, isListLayout true and
                    // isGridView true. The next tap restores two columns. Each branch rebuilds the
                    // adapter so the item layout matches the new isListLayout.
                    if (isGridView) {
                        isListLayout = false;
                        productGrid.setNumColumns(2);
                        gridToggleIcon.setImageResource(com.syvidor.app.R.drawable.list_icon);
                        isGridView = false;
                        isListView = true;
                        adapter = new ProductGridAdapter(Ced_HomeBrandProductListing.this, productItems, isListLayout, "brand");
                        productGrid.setAdapter(adapter);
                        oa = ObjectAnimator.ofFloat(gridToggleIcon, "rotationY", new float[]{0.0f, 180.0f});
                    } else {
                        isListLayout = true;
                        productGrid.setNumColumns(1);
                        gridToggleIcon.setImageResource(com.syvidor.app.R.drawable.grid_icon);
                        isListView = false;
                        isGridView = true;
                        adapter = new ProductGridAdapter(Ced_HomeBrandProductListing.this, productItems, isListLayout, "brand");
                        productGrid.setAdapter(adapter);
                        oa = ObjectAnimator.ofFloat(gridToggleIcon, "rotationY", new float[]{0.0f, 180.0f});
                    }
                    // Both branches rotate the icon from 0 to 180 degrees over 500 ms, so every
                    // tap replays the same half turn starting from 0.
                    oa.setDuration(500);
                    oa.setRepeatCount(0);
                    oa.start();
                }
            });
            sortArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Toggles sortOrder and reloads from page 1 with the same sortField. The
                    // adapter is notified after the clear so the grid empties at once, before the
                    // new page arrives.
                    if (sortOrder.equals("asc")) {
                        sortOrder = "desc";
                        sortArrow.setImageResource(com.syvidor.app.R.drawable.ic_down_arrow_sort);
                        try {
                            pageNumber = 1;
                            productItems.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            loadProducts(1, sortField);
                            return;
                        } catch (IOException e) {
                            return;
                        }
                    }
                    sortOrder = "asc";
                    sortArrow.setImageResource(com.syvidor.app.R.drawable.ic_up_arrow_sort);
                    try {
                        pageNumber = 1;
                        productItems.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        loadProducts(1, sortField);
                    } catch (IOException e) {
                    }
                }
            });
            backToTop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Jumps to the first row. The scroll callback that follows hides this button
                    // again.
                    productGrid.setSelection(0);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Each static is cleared only if it still belongs to this instance, because a newer
        // instance may already have replaced it and that view must stay reachable.
        if (fabContainer != null && fabContainer.getContext() == this) {
            fabContainer = null;
        }
        if (cartCountView != null && cartCountView.getContext() == this) {
            cartCountView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Picks up cart changes made on other screens. If onCreate failed before cartCountView was
        // set, the null access is caught here.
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

    private int lastFirstVisible = 1;

    /**
     * Can be called from the network callback thread, since the dismissal is posted to the UI
     * thread. Dismissing a dialog whose window is already detached throws
     * IllegalArgumentException, which is ignored.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException ex) {
                }
            }
        });
    }

    /**
     * Returns at once, and the page arrives later on an OkHttp callback thread. Each call posts a
     * new LoadingDialog and stores it in progressDialog, replacing the reference to any dialog
     * still showing. The form asks for pageNum with a limit of 10 products.
     */
    public void loadProducts(final int pageNum, final String sortBy) throws IOException {
        runOnUiThread(new Runnable() {
            public void run() {
                if (Ced_HomeBrandProductListing.this != null) {
                    progressDialog = new LoadingDialog(Ced_HomeBrandProductListing.this);
                    progressDialog.show();
                }
            }
        });
        String storeId = appConfig.getStoreId();
        String baseUrl = appConfig.getBaseUrl();
        String customerId = appConfig.getCustomerId();
        // A customer id of null is sent as "0", and a cart id of null or the text "null" is also
        // sent as "0".
        if (customerId == null || customerId.equals(null)) {
            customerId = "0";
        }
        cartHelper = new CartPreferences(getApplicationContext());
        String cartId = cartHelper.getCartId();
        try {
            if (cartId == null || cartId.equals(null) || cartId.equals("null")) {
                cartId = "0";
            }
        } catch (Exception e) {
        }

        String url = baseUrl + "rest/V1/custom/web-app-api/get-brand-products";

        OkHttpClient client = ClientFactory.createClientForActivity(this);
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("brand_id", brandId)
                .addFormDataPart("customer_id", customerId)
                .addFormDataPart("store_id", storeId)
                .addFormDataPart("page", String.valueOf(pageNum))
                .addFormDataPart("limit", "10")
                .addFormDataPart("sort", sortBy)
                .addFormDataPart("sort_order", sortOrder)
                .addFormDataPart("cart_id", cartId)
                .build();
        // The bearer token comes from the stored access key, and the second header comes from a
        // string resource.
        client.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + appConfig.getAccessKey())
                    .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(com.syvidor.app.R.string.header))
                    .url(url)
                    .post(formBody)
                    .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The failure callback runs off the UI thread. The page rollback and the
                        // flag reset are posted so that they are ordered with the scroll listener.
                        // Example: if page 3 fails while pageNumber is still 3, pageNumber drops
                        // to 2 and the next scroll to the bottom requests page 3 again. A failed
                        // page 1 is never rolled back.
                        call.cancel();
                        dismissLoadingDialog();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (pageNum > 1 && pageNum == pageNumber) {
                                    pageNumber--;
                                }
                                canLoadMore = true;
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into responseBody. Only when isModuleEnabled
                        // returns true is it parsed.
                        responseBody = response.body().string();
                        if (localStore.isModuleEnabled()) {
                            // An empty body, or one containing "NO_PRODUCTS" anywhere, takes the
                            // no-products path. Otherwise the body must be a JSON array whose
                            // first element is the page object. A JSONException only closes the
                            // dialog and leaves canLoadMore false.
                            if (!responseBody.contains("NO_PRODUCTS") && !responseBody.isEmpty()) {
                                try {
                                    JSONArray res = new JSONArray(responseBody);
                                    JSONObject jsonobject = res.getJSONObject(0);
                                    parseProducts(jsonobject, pageNum);
                                } catch (JSONException e) {
                                    dismissLoadingDialog();
                                }
                            } else {
                                // The empty layout replaces the screen only while nothing has been
                                // loaded, as on the first page or after a sort reset. When a later
                                // page has no products, the loaded items stay, and canLoadMore
                                // remains false, so paging ends.
                                if (productItems == null) {
                                    setContentView(com.syvidor.app.R.layout.magenative_no_product_listing);
                                } else if (productItems.size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            setContentView(com.syvidor.app.R.layout.magenative_no_product_listing);
                                        }
                                    });
                                }
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException e) {
                                }
                            }
                        } else {
                            // When isModuleEnabled returns false, the app shows a toast and starts
                            // Ced_NoModule in a new task that clears the current one.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(com.syvidor.app.R.string.url_not_found), Toast.LENGTH_LONG).show();
                                }
                            });
                            Intent noModuleIntent = new Intent(getApplicationContext(), Ced_NoModule.class);
                            noModuleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            noModuleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(noModuleIntent);
                            overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
                        }
                    }
                });

    }

    /**
     * wishUpdate and qtyStatus say which parts changed. inWishlist picks IN or OUT, and wishItemId is stored
     * only for IN. A quantity of 0 or less hides the quantity section and stores "0". A
     * non-numeric qty throws after any wishlist change has already been applied.
     */
    public void updateProductState(String productId, Boolean qtyStatus, String qty, Boolean wishUpdate, Boolean inWishlist, String wishItemId) {
        try {
            // An id that is not in the loaded list returns -1, and the method then changes
            // nothing.
            int index = indexOfProduct(productId);
            if (index != -1) {
                if (wishUpdate.booleanValue()) {
                    if (inWishlist) {
                        productItems.get(index).put("Inwishlist", "IN");
                        productItems.get(index).put("wishlist_item_id", wishItemId);
                    } else {
                        productItems.get(index).put("Inwishlist", "OUT");
                    }
                    // The adapter exists only after a page has been parsed. Before that, this
                    // throws into the catch, and the map changes above stay in place.
                    adapter.notifyDataSetChanged();
                }
                // qty is parsed only when qtyStatus is true, because the && stops early. Example:
                // "3" stores quantity "3" and displayqtysection "true", while "0" or "-1" stores
                // "0" and "false".
                if (qtyStatus.booleanValue() && Integer.parseInt(qty) <= 0) {
                    productItems.get(index).put("displayqtysection", "false");
                    productItems.get(index).put("quantity", "0");
                    adapter.notifyDataSetChanged();
                } else if (qtyStatus.booleanValue()) {
                    productItems.get(index).put("quantity", qty);
                    productItems.get(index).put("displayqtysection", "true");
                }
                if (qtyStatus.booleanValue()) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }
}
