/*
 * Shows the signed-in customer's "order again" products in a paged grid and keeps each row in step
 * with cart and wishlist changes made on other screens. onCreate wires the views and asks
 * loadProducts for page 1. loadProducts posts the request with OkHttp and, on success, hands the
 * first object of the JSON array reply to parseProducts. parseProducts appends the rows to
 * productItems and rebuilds the adapter. The scroll listener asks for the next page whenever the
 * end of the list shows, and canLoadMore and pageNumber are shared between the listener and the
 * network callbacks to keep those requests in order. Static views and static methods let other
 * code bounce the cart badge and refresh its count.
 */
package com.syvidor.app.mn_activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.SortBottomDialogFragment;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_customer.Ced_Login;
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
import listeners.FilterListener;
import listeners.FilterListener2;
import app.network.ClientFactory;
import app.network.NetworkUtils;
import storage.CacheRegistry;
import storage.LocalStore;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class Ced_OrderAgain_Product_Listing extends AppCompatActivity implements FilterListener, FilterListener2 {
    /**
     * onBackPressed resets these four static strings, and they are shared by every instance of the
     * class.
     */
    static String searchFilterOne = " ";
    static String searchFilterTwo = " ";
    static String cartCountText = "";
    static String sortFilterText = "";

    /**
     * These static views point at the views from the latest onCreate, so the static methods can
     * update the badge from outside this activity. onDestroy of that instance sets them to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static RelativeLayout fabContainer;

    /**
     * This timestamp is shared and public, and it comes from SystemClock.elapsedRealtime.
     * playEntranceAnimation uses it to skip calls less than a second apart.
     */
    public static long lastClickTime;

    /**
     * onCreate, onResume and refreshCartCount write into this badge, and the delayed bounce in
     * playEntranceAnimation animates it.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView cartCountView;

    /**
     * loadProducts makes a new dialog on every request. The callbacks and onDestroy dismiss
     * whichever dialog this field holds at that moment.
     */
    LoadingDialog progressDialog;

    JSONObject requestParams;
    LocalStore sessionStore;
    LoginPreferences storeConfig;
    CartPreferences cartHelper;
    GridView productGrid;
    ArrayList<HashMap<String, String>> productList, productItems;

    LinearLayout backToTopLayout;
    LinearLayout mainLayout;

    private int scrollPosition = 1;

    LinearLayout emptyItemLayout;
    LinearLayout noProductsLayout;

    ProductGridAdapter productAdapter;

    TextView continueButton;
    TextView continueNoProductsButton;
    String responseBody;

    ImageView sortIcon;
    ImageView viewModeIcon;
    TextView toolbarTitle;

    SortBottomDialogFragment sortDialog;
    FrameLayout searchFrame;
    FrameLayout viewToggleFrame;
    FrameLayout backButtonFrame;

    String cartId = "";
    /**
     * When this flag is true the grid is showing one column. The view-toggle click then goes back
     * to two columns and clears it.
     */
    boolean isGridMode = false;
    boolean isListMode = true;
    String searchQuery = "";
    boolean isListLayout = false;
    /**
     * The scroll listener clears this flag before it requests a page. parseProducts and onFailure
     * set it back to true.
     */
    boolean canLoadMore = true;
    /**
     * This is the last page requested. The scroll listener raises it by one, and onFailure may
     * lower it again.
     */
    int pageNumber = 1;
    Boolean defaultFlag = false;
    String sortOrder = "asc";
    String filterValue = "";

    /**
     * The call gives haptic feedback on the floating cart button, flips it in with the animation
     * library, then bounces the badge 400 ms later. Any exception, such as fabContainer being null
     * after onDestroy, is swallowed, so nothing animates.
     */
    public static void playEntranceAnimation() {
        try {
            // Ignore repeated calls within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // For example, a call at elapsed 1500 ms after one at 1000 ms gives a difference of
            // 500, which is below 1000, so it returns without animating. A call at 2100 ms passes
            // and becomes the new reference time.
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {

        }
        try {
            fabContainer.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
            // new Handler() with no argument binds to the calling thread's looper. If that thread
            // has no looper, the exception is caught below and the badge bounce never runs.
            YoYo.with(Techniques.FlipInX).playOn(fabContainer);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The null check runs when the runnable fires, not when it is posted. The
                    // activity may have been destroyed in the 400 ms between.
                    if (cartCountView != null) {
                        YoYo.with(Techniques.BounceInDown).playOn(cartCountView);
                    }
                }
            }, 400L);
        } catch (Exception ignored) {
        }
    }

    /**
     * The method finds the first row whose product_id equals the given id and returns its
     * position, or -1. It also returns -1 if anything throws, for example a row without a
     * product_id key.
     */
    private int indexOfProduct(String productId) {
        try {
            int index = 0;
            for (; index < productItems.size(); index++) {
                if (productItems.get(index).get("product_id").equals(productId)) {
                    return index;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void refreshCartCount() {
        // The animation is debounced on its own, so within a second of an earlier call only the
        // text below changes. The badge text is still written on every call.
        Ced_OrderAgain_Product_Listing.playEntranceAnimation();
        if (cartCountView == null) {
            return;
        }
        // The navigation screen's shared count uses the sentinel "no_count", and that is shown as
        // 0.
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountView.setText("0");
        }
    }

    /**
     * Rows from data.products are appended to productItems, never replaced; callers clear the list
     * first when they want a fresh page 1. getString throws on any missing required key. That ends
     * the loop: no row of that batch reaches the list, the adapter is not rebuilt and
     * canLoadMore stays false. This runs on the network callback thread, so all view and list
     * work is posted to the UI thread.
     */
    private void parseProducts(JSONObject response, final int page) {
        try {

            // The reply shape expected here is {"data":{"products":[...]}}. A missing key throws
            // to the outer catch, and canLoadMore then stays false.
            JSONArray products = response.getJSONObject("data").getJSONArray("products");
            final ArrayList<HashMap<String, String>> batch = new ArrayList<>();
            for (int p = 0; p < products.length(); p++) {
                HashMap<String, String> product = new HashMap<>();
                JSONObject productDataObject = products.getJSONObject(p);
                product.put("type", productDataObject.getString("type"));
                product.put("product_image", productDataObject.getString("product_image"));
                product.put("product_id", productDataObject.getString("product_id"));
                product.put("product_name", productDataObject.getString("product_name"));
                product.put("special_price", productDataObject.getString("special_price"));
                product.put("regular_price", productDataObject.getString("regular_price"));
                product.put("Inwishlist", productDataObject.getString("Inwishlist"));
                product.put("wishlist_item_id", productDataObject.getString("wishlist_item_id"));
                // These two flags always start as "false" for a fresh row. The adapter gets them
                // as plain strings.
                product.put("addprogress", "false");
                product.put("itemprogress", "false");
                product.put("product_quantity", productDataObject.getString("product_quantity"));
                product.put("uom_code", productDataObject.getString("uom_code"));

                // Rows from the server carry selected_quantity as a string. For example, "3" gives
                // quantity "3" with the quantity section shown. "0", a negative number or the
                // literal "null" give quantity "0" with the section hidden. Text that is not a
                // number makes parseInt throw, and the whole batch is dropped.
                if (productDataObject.has("selected_quantity")) {
                    if (!productDataObject.getString("selected_quantity").equals(null) && !productDataObject.getString("selected_quantity").equals("null")) {
                        if (Integer.parseInt(productDataObject.getString("selected_quantity")) > 0) {
                            product.put("quantity", productDataObject.getString("selected_quantity"));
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

                // The optional keys default so every row has the same key set. custom_option and
                // offer default to "0", and review defaults to "No_Review".
                if (productDataObject.has("custom_option")) {
                    product.put("custom_option", productDataObject.getString("custom_option"));
                } else {
                    product.put("custom_option", "0");
                }
                if (productDataObject.has("offer")) {
                    product.put("offer", productDataObject.getString("offer"));
                } else {
                    product.put("offer", "0");
                }

                if (productDataObject.has("review")) {
                    product.put("review", productDataObject.getString("review"));
                } else {
                    product.put("review", "No_Review");
                }
                batch.add(product);
            }
            // The rows are built in a local batch first, so productItems only changes on the UI
            // thread, and only after every row of the page has parsed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productItems.addAll(batch);
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                    // A fresh adapter is built on each page rather than notifying the old one, and
                    // it always receives the current isListLayout.
                    productAdapter = new ProductGridAdapter(
                            Ced_OrderAgain_Product_Listing.this,
                            productItems,
                            isListLayout,
                            "order_again"
                    );
                    // setAdapter puts the grid back at the top. The first visible position is read
                    // before the swap so that later pages can scroll back near where the user was.
                    // For example, position 8 becomes a selection of 9. Page 1 stays at the top.
                    int currentPosition = productGrid.getFirstVisiblePosition();
                    productGrid.setAdapter(productAdapter);
                    if (page != 1) {
                        productGrid.setSelection(currentPosition + 1);
                    }
                    productAdapter.notifyDataSetChanged();
                }
            });
            // This runs on the callback thread right after the post, so a new scroll can trigger
            // the next page even before the UI runnable has added the rows.
            canLoadMore = true;
        } catch (Exception ignored) {
        }
    }

    /**
     * The list is cleared before reloading because parseProducts only appends. Without the clear,
     * page 1 would be added again after the old rows.
     */
    @Override
    public void onSortSelected(String sort) {
        sortDialog.dismiss();
        productItems.clear();
        pageNumber = 1;
        loadProducts(1);
    }

    @Override
    public void onFilterSelected(String filter, String type) {
        productItems.clear();
        pageNumber = 1;
        loadProducts(1);
    }

    /**
     * The caller returns the product id plus optional quantity and wishlist updates. A null data
     * Intent throws inside the try, and the result is then ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            updateProductInCart(
                    data.getStringExtra("product_id"),
                    data.getBooleanExtra("qtyupdatestatus", Boolean.parseBoolean("false")),
                    data.getStringExtra("qty"),
                    data.getBooleanExtra("wishupdatestatus", Boolean.parseBoolean("false")),
                    data.getBooleanExtra("wish", Boolean.parseBoolean("false")),
                    data.getStringExtra("wishitemid")
            );
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The shared cache and the static filter strings are reset before leaving, so the next
            // listing screen starts without this screen's leftovers.
            CacheRegistry.entries.clear();
            cartCountText = "";
            sortFilterText = "";
            searchFilterTwo = "";
            searchFilterOne = "";
        } catch (Exception ignored) {
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait, so rotation does not recreate it and restart paging
        // from page 1.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_product_listing_orderagain);
        sortIcon = findViewById(R.id.imgSortUpDown);
        backToTopLayout = findViewById(R.id.linearBacktotop);
        viewToggleFrame = findViewById(R.id.butChangeview);
        // The view toggle starts hidden, and its click listener is set further down. A view set to
        // GONE takes no clicks until it is made visible.
        viewToggleFrame.setVisibility(View.GONE);
        backButtonFrame = findViewById(R.id.butBack);
        backButtonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ced_OrderAgain_Product_Listing.this.onBackPressed();
            }
        });
        emptyItemLayout = findViewById(R.id.linearEmptyItem);
        noProductsLayout = findViewById(R.id.linearNoProducts);
        searchFrame = findViewById(R.id.frameSearch);
        searchFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(
                        Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                        SearchPageActivity.class
                );
                Ced_OrderAgain_Product_Listing.this.startActivity(searchIntent);
            }
        });
        continueButton = findViewById(R.id.conti);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(Ced_OrderAgain_Product_Listing.this, Ced_Login.class);
                loginIntent.putExtra("Checkout", "false");
                // These flags clear the whole task, so the login screen becomes the only activity.
                // Back from login does not come back here.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Ced_OrderAgain_Product_Listing.this.startActivity(loginIntent);
            }
        });
        continueNoProductsButton = findViewById(R.id.conti_np);
        continueNoProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static flag is set before the navigation screen starts so that screen can
                // open search when it resumes. The task is cleared and this activity finishes.
                Ced_NavigationActivity.openSearchOnResume = true;
                Intent navigationIntent = new Intent(
                        Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                        Ced_NavigationActivity.class
                );
                navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                navigationIntent.putExtra("exceptfromhome", "true");
                Ced_OrderAgain_Product_Listing.this.startActivity(navigationIntent);
                Ced_OrderAgain_Product_Listing.this.overridePendingTransition(
                        R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out
                );
                Ced_OrderAgain_Product_Listing.this.finish();
            }
        });
        toolbarTitle = findViewById(R.id.txtToolbar);
        toolbarTitle.setText("Order Again");
        // The shared static view is written here, so the static helpers act on the views of the
        // newest instance.
        fabContainer = findViewById(R.id.relativeFab);
        FloatingActionButton cartFab = findViewById(R.id.fab);
        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(
                        Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                        Ced_CartListing.class
                );
                Ced_OrderAgain_Product_Listing.this.startActivity(cartIntent);
                Ced_OrderAgain_Product_Listing.this.overridePendingTransition(
                        R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out
                );
            }
        });
        // The badge gets the same "no_count"-to-0 mapping as refreshCartCount and onResume.
        cartCountView = findViewById(R.id.text_count);
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountView.setText("0");
        }
        requestParams = new JSONObject();
        sessionStore = new LocalStore(getApplicationContext());
        storeConfig = new LoginPreferences(getApplicationContext());
        cartHelper = new CartPreferences(getApplicationContext());
        viewModeIcon = findViewById(R.id.imgGridLayout);
        mainLayout = findViewById(R.id.MageNative_main);
        productGrid = findViewById(R.id.gridview);
        productList = new ArrayList<>();
        cartId = cartHelper.getTheme();
        productItems = new ArrayList<>();
        productItems = new ArrayList<>();
        // The first request must come after the list and grid exist. parseProducts adds to
        // productItems and sets the adapter on productGrid.
        loadProducts(1);
        productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int start, int visibleItemCount, int totalItems) {
                // The back-to-top bar shows only when the first visible row is not row 0.
                if (start == 0) {
                    backToTopLayout.setVisibility(View.GONE);
                } else {
                    backToTopLayout.setVisibility(View.VISIBLE);
                }
                // For example, start 5 with 5 visible rows out of 10 gives lastVisibleItem 10,
                // which equals totalItems, so the next page is requested. An empty grid gives 0
                // and only hides the bar.
                int lastVisibleItem = start + visibleItemCount;
                if (lastVisibleItem != 0) {
                    // Request the next page once the end of the list is visible
                    if (lastVisibleItem == totalItems && canLoadMore) {
                        // The flag is cleared before the request so that the repeated onScroll
                        // calls while the end of the list stays visible do not fetch the same page
                        // twice. A successful parseProducts sets it back to true, and so does a
                        // failed request, which also steps the page back for a retry. If the
                        // response holds no products or a malformed row, it stays false and no
                        // further pages are requested from this screen.
                        pageNumber++;
                        canLoadMore = false;
                        scrollPosition = start;
                        loadProducts(pageNumber);
                    }
                } else {
                    backToTopLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        viewToggleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator rotationAnim;
                // Each branch switches column count, icon and flags together, then rebuilds the
                // adapter on the same productItems so the rows keep their quantities. Starting
                // from the default, isGridMode false, a click goes to one column and sets
                // isGridMode true.
                if (isGridMode) {
                    isListLayout = false;
                    productGrid.setNumColumns(2);
                    viewModeIcon.setImageResource(R.drawable.list_icon);
                    isGridMode = false;
                    isListMode = true;
                    productAdapter = new ProductGridAdapter(
                            Ced_OrderAgain_Product_Listing.this,
                            productItems,
                            isListLayout,
                            "product_listing"
                    );
                    productGrid.setAdapter(productAdapter);
                    rotationAnim = ObjectAnimator.ofFloat(viewModeIcon, "rotationY", 0.0F, 180.0F);
                    rotationAnim.setDuration(500L);
                    rotationAnim.setRepeatCount(0);
                    rotationAnim.start();
                } else {
                    isListLayout = true;
                    productGrid.setNumColumns(1);
                    viewModeIcon.setImageResource(R.drawable.grid_icon);
                    isListMode = false;
                    isGridMode = true;
                    productAdapter = new ProductGridAdapter(
                            Ced_OrderAgain_Product_Listing.this,
                            productItems,
                            isListLayout,
                            "product_listing"
                    );
                    productGrid.setAdapter(productAdapter);
                    rotationAnim = ObjectAnimator.ofFloat(viewModeIcon, "rotationY", 0.0F, 180.0F);
                    rotationAnim.setDuration(500L);
                    rotationAnim.setRepeatCount(0);
                    rotationAnim.start();
                }
            }
        });
        // The bar starts hidden until the first scroll past row 0. A click on it jumps to the
        // first row.
        backToTopLayout.setVisibility(View.GONE);
        backToTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productGrid.setSelection(0);
            }
        });
    }

    /**
     * The dialog is dismissed first so it does not outlive the window.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // The static views are cleared only if they still point at this instance's views. If a
        // newer instance has already replaced them in its onCreate, the comparison fails and the
        // newer views stay in place.
        if (cartCountView == findViewById(R.id.text_count)) {
            cartCountView = null;
        }
        if (fabContainer == findViewById(R.id.relativeFab)) {
            fabContainer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each return to the screen checks connectivity. When offline it opens the no-connection
     * screen and finishes this one. It then refreshes the badge in case another screen changed the
     * cart.
     */
    @Override
    protected void onResume() {
        try {
            // The instance is made and thrown away before the static isConnected check is called.
            new NetworkUtils(Ced_OrderAgain_Product_Listing.this.getApplicationContext());
            if (!NetworkUtils.isConnected(Ced_OrderAgain_Product_Listing.this)) {
                Ced_OrderAgain_Product_Listing.this.startActivity(
                        new Intent(
                                Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                                Ced_NoInternetconnection.class
                        )
                );
                Ced_OrderAgain_Product_Listing.this.overridePendingTransition(
                        R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out
                );
                Ced_OrderAgain_Product_Listing.this.finish();
            }
        } catch (Exception ignored) {
        }
        try {
            // If cartCountView has been cleared, setText throws, the exception is caught, and the
            // badge update is skipped.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountView.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountView.setText("0");
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * The method asks for one page of 10 products. A guest gets no request, only the empty layout
     * with the continue-to-login button. The reply is handled on OkHttp's callback thread, and the
     * UI work is posted back.
     */
    public void loadProducts(final int page) {
        String storeId = storeConfig.getStoreId();
        String baseUrl = storeConfig.getBaseUrl();
        String cartId = cartHelper.getCartId();
        // A null cart id or the text "null" is sent as "0", so the request always carries a
        // cart_id value.
        if (cartId != null) {
            try {
                if (cartId.equals(null) || cartId.equals("null")) {
                    cartId = "0";
                }
            } catch (Exception e) {
                cartId = "0";
            }
        } else {
            cartId = "0";
        }
        if (!storeConfig.isLoggedIn()) {
            emptyItemLayout.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
        } else {
            // The endpoint path is appended straight onto the stored base URL, so that URL has to
            // end with a slash.
            final String url = baseUrl + "rest/V1/mobiconnect/quickbuy";
            String customerId = storeConfig.getCustomerId();
            if (customerId == null || customerId.equals(null)) {
                customerId = "0";
            }
            // When the caller is already on the UI thread, as it is from onCreate and the scroll
            // listener, this runs at once. The dialog is then showing before the request is
            // queued.
            Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Ced_OrderAgain_Product_Listing.this != null) {
                        progressDialog = new LoadingDialog(Ced_OrderAgain_Product_Listing.this);
                        progressDialog.show();
                    }
                }
            });
            // Every value is sent as a string, page and limit included. For example, page 2 gives
            // {"parameters":{"customer_id":"…","store_id":"…","page":"2","limit":"10","cart_id":"0"}}.
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put(
                        "parameters",
                        new JSONObject()
                                .put("customer_id", customerId)
                                .put("store_id", storeId)
                                .put("page", String.valueOf(page))
                                .put("limit", "10")
                                .put("cart_id", cartId)
                );
            } catch (JSONException ignored) {
            }
            final OkHttpClient client = ClientFactory.createClientForActivity(Ced_OrderAgain_Product_Listing.this);
            RequestBody body = RequestBody.create(
                    MediaType.get("application/json; charset=utf-8"),
                    String.valueOf(jsonRequest)
            );
            // The request sends the stored access key as a Bearer token and a fixed header read
            // from a string resource.
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + storeConfig.getAccessKey())
                    .addHeader("Mobiconnectheader", Ced_OrderAgain_Product_Listing.this.getApplicationContext().getString(R.string.header))
                    .url(url)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Work that touches the views goes to the UI thread because this callback runs
                    // on OkHttp's thread.
                    call.cancel();
                    Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException ignored) {
                            }
                            // The page is stepped back only if no newer request has moved
                            // pageNumber on. For example, a failed page 1 from onCreate makes
                            // pageNumber 0. The next scroll to the end raises it to 1 and retries
                            // page 1.
                            if (pageNumber == page) {
                                pageNumber = page - 1;
                            }
                            canLoadMore = true;
                            Toast.makeText(
                                    Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                                    "Unable to load products",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response responseObject) throws IOException {
                    // The body can be read only once, so it is kept in the field and every check
                    // below uses that stored copy.
                    responseBody = responseObject.body().string();
                    // When LocalStore's last-request flag is off, the task is replaced by the
                    // no-module screen after a long toast.
                    if (sessionStore.isUrlAvailable()) {
                        // The marker "NO_PRODUCTS" or an empty body means there is nothing to
                        // show. The empty-state layout appears only while the list is still empty.
                        // On a later page nothing changes on screen, and canLoadMore stays false,
                        // so paging stops.
                        if (responseBody.contains("NO_PRODUCTS") || responseBody.isEmpty()) {
                            if (productItems == null) {
                                Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noProductsLayout.setVisibility(View.VISIBLE);
                                        if (!storeConfig.isLoggedIn()) {
                                            continueNoProductsButton.setVisibility(View.VISIBLE);
                                        } else {
                                            continueNoProductsButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else if (productItems.size() == 0) {
                                Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noProductsLayout.setVisibility(View.VISIBLE);
                                        if (!storeConfig.isLoggedIn()) {
                                            continueButton.setVisibility(View.VISIBLE);
                                        } else {
                                            continueButton.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                            // The dialog is dismissed whether or not the empty layout was shown,
                            // so the spinner does not stay after an empty reply.
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException ignored) {
                            }
                        } else {
                            // A reply with products hides both empty-state layouts before parsing.
                            // On page 1 after a clear, this removes an earlier "no products" view.
                            Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noProductsLayout.setVisibility(View.GONE);
                                    emptyItemLayout.setVisibility(View.GONE);
                                }
                            });
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (IllegalArgumentException ignored) {
                            }
                            try {
                                // The reply has to be a JSON array. Only its first element is
                                // parsed. A body that is not an array is swallowed here and leaves
                                // canLoadMore false.
                                JSONArray rootArray = new JSONArray(responseBody);
                                JSONObject responseJson = rootArray.getJSONObject(0);
                                parseProducts(responseJson, page);
                            } catch (JSONException ignored) {
                            }
                        }
                    } else {
                        // The toast is posted to the UI thread, but the new task is started
                        // straight from the callback thread. CLEAR_TASK together with NEW_TASK
                        // removes this screen along with the rest of the task.
                        Ced_OrderAgain_Product_Listing.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                                        Ced_OrderAgain_Product_Listing.this.getResources().getString(R.string.url_not_found),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        });
                        Intent noModuleIntent = new Intent(
                                Ced_OrderAgain_Product_Listing.this.getApplicationContext(),
                                Ced_NoModule.class
                        );
                        noModuleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        noModuleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Ced_OrderAgain_Product_Listing.this.startActivity(noModuleIntent);
                        Ced_OrderAgain_Product_Listing.this.overridePendingTransition(
                                R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out
                        );
                    }
                }
            });
        }
    }

    /**
     * Applies a change reported by a product screen to the matching row. If the id is not in the
     * list, nothing changes. The wishlist update runs before the quantity update, so a quantity
     * that is not a number still keeps the wishlist change before parseInt throws.
     */
    public void updateProductInCart(
            String productId,
            Boolean qtyUpdated,
            String qty,
            Boolean wishUpdated,
            Boolean inWishlist,
            String wishItemId
    ) {
        try {
            // The lookup finds only the first row with that id, so a duplicate id later in the
            // list is not updated.
            int index = indexOfProduct(productId);
            if (index != -1) {
                // Removing an item from the wishlist only marks it "OUT" and keeps the old
                // wishlist_item_id in the row.
                if (wishUpdated) {
                    if (inWishlist) {
                        productItems.get(index).put("Inwishlist", "IN");
                        productItems.get(index).put("wishlist_item_id", wishItemId);
                    } else {
                        productItems.get(index).put("Inwishlist", "OUT");
                    }
                    productAdapter.notifyDataSetChanged();
                }
                if (qtyUpdated) {
                    int quantity = Integer.parseInt(qty);
                    productItems.get(index).put("quantity", qty);
                    // A quantity of zero or below is stored as "0" and hides the quantity section.
                    // For example, "-1" becomes quantity "0" and displayqtysection "false", and
                    // "2" keeps "2" and shows the section.
                    if (quantity <= 0) {
                        productItems.get(index).put("displayqtysection", "false");
                        productItems.get(index).put("quantity", "0");
                        productAdapter.notifyDataSetChanged();
                    } else {
                        productItems.get(index).put("quantity", qty);
                        productItems.get(index).put("displayqtysection", "true");
                    }
                    productAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
