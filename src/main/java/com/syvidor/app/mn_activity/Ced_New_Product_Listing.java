/*
 * Shows a paged grid of products for the category id passed in the intent, fetching ten items per
 * request from a POST endpoint and offering sort, filter, sort-direction and grid/list controls.
 * loadProductsFromServer builds a multipart form and enqueues an OkHttp call. Its response
 * callback takes the first element of the returned JSON array and hands it to
 * updateProductSection, which turns each product into a string map, appends it to the shared
 * products list and rebuilds the adapter on the UI thread. The scroll listener requests the next
 * page, using flgIsPageScrolling as a one-request-at-a-time guard. A sort, filter or direction
 * change resets the page to 1 and clears the list before reloading. The static butCart and
 * relativeFab let the static refreshCartCount and animateCartIcon update the cart badge from
 * elsewhere, and onDestroy clears them only while they still point at this instance's views.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.ProductGridAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;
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

/**
 * Ced_New_Product_Listing is the view where we display the list of
 * products after the user selects any category.
 **/

public class Ced_New_Product_Listing extends AppCompatActivity implements FilterListener2, FilterListener
{
    /**
     * Static, so the throttle in animateCartIcon is shared by every instance; it holds the
     * elapsedRealtime of the last animation that was allowed to run.
     */
    public static long lastClickTime;
    /**
     * Static, so these values outlive any one instance; onBackPressed resets all four.
     */
    static String selectedSortOrder = " ", selectedSortName = " ", selectedToolbar = "", selectedFilterName = "";
    /**
     * Replaced by a fresh LoadingDialog at the start of every loadProductsFromServer call; each
     * response or failure path dismisses whichever dialog this field references at that moment.
     */
    LoadingDialog progressDialog;
    String customerId = "";
    ProductGridAdapter productAdapter;
    FrameLayout butBack, searchIcon;
    /**
     * True means the scroll listener may request another page; it is cleared before a paging
     * request and set again after a failure or a parsed page.
     */
    boolean flgIsPageScrolling = true;
    /**
     * listToggle true means the single-column list layout is showing; gridToggle is always its
     * opposite.
     */
    boolean gridToggle = true,listToggle = false ;
    LinearLayout mainLayout, backToTop;
    private LinearLayout sortSection;
    GridView productGridView;
    FrameLayout btnChangeView, emptyBackButton;
    LoginPreferences storeSettings;
    CartPreferences sessionHelper;
    ImageView productLayoutToggle;
    LinearLayout emptyView;
    /**
     * Static so animateCartIcon can reach it without an instance; assigned in onCreate and cleared
     * in onDestroy.
     */
    private static RelativeLayout relativeFab;
    private RelativeLayout filterSection;
    ImageView sortIcon;

    /**
     * Passed to every new ProductGridAdapter so its rows match the current grid or list layout.
     */
    boolean isListVisible = false;
    String baseUrl, strResponse;
    /**
     * Current page number; starts at 1 to match the first load in onCreate and is reset to 1 by
     * every sort or filter change.
     */
    int intPageNumber = 1;
    LocalStore localStore;
    TextView txtToolBar;
    String id, cache_key = "";
    /**
     * The single list that backs every adapter built here; pages are appended to it, and sort or
     * filter changes clear it.
     */
    ArrayList<HashMap<String, String>> products;
    /**
     * Static cart badge text view, read by refreshCartCount; null once its owning activity is
     * destroyed.
     */
    public static TextView butCart;
    SortBottomDialogFragment bottomSheetDialogFragment;
    FilterBottomDialogFragment bottomDialogFragment;
    String sortby = "name";
    /**
     * Sort options read from the first non-empty response; passed to the sort sheet as a JSON
     * string.
     */
    JSONArray data;
    /**
     * Set once the first product page with at least one product has been parsed; until then the
     * sort and filter sections ignore taps.
     */
    Boolean flg_load_filter = false;
    JSONObject sendData;
    /**
     * Toggled by sortIcon between asc and desc and sent as the sort_order form part on every
     * request.
     */
    String toolname = "", sortOrder = "asc";
    ArrayList<HashMap<String, String>> arrProducts;
    /**
     * Filter definitions read from the first non-empty response and passed to the filter sheet as
     * a JSON string.
     */
    JSONObject filters;
    /**
     * fromnotification changes what Back does; fromdeals makes every request carry special_deal=1.
     */
    Boolean fromnotification = false, fromdeals = false;

    /**
     * Sent as filter_type and filter_id on every request; replaced by onFilterSelected.
     */
    String selectedFilter = "", filter_id = "";

    /**
     * Plays a haptic tap and a flip on the cart button, then a bounce on the badge 400 ms later;
     * any exception, such as relativeFab being null after onDestroy, is swallowed.
     */
    public static void animateCartIcon() {

        long delay = 400;

        try {
            // Throttle: a call within 1000 ms of the last allowed one returns early without
            // updating lastClickTime. For example, with calls at 5000 and 5600 the second returns
            // because 600 < 1000, and a call at 6001 runs.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e){
        }

        try {
            // FLAG_IGNORE_GLOBAL_SETTING makes the vibration play even when the system haptic
            // setting is off.
            relativeFab.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            YoYo.with(Techniques.FlipInX)
                    .playOn(relativeFab);
            // The no-argument Handler binds to the calling thread's Looper, so the delayed bounce
            // runs on that thread; a caller without a Looper makes this throw into the empty
            // catch.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Re-checked inside the delayed block because onDestroy may have set butCart
                    // to null during the 400 ms wait.
                    if (butCart != null)
                        YoYo.with(Techniques.BounceInDown)
                                .playOn(butCart);
                }
            }, delay);

        } catch (Exception e){
        }
    }
    /**
     * Linear scan of products that returns the first index whose product_id equals the argument,
     * or -1 when nothing matches or the scan throws, for example while products is still null.
     */
    private int findProductIndex(String productId) {

        try {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).get("product_id").equals(productId)) {
                    return i;
                }
            }
        } catch (Exception e){
            return -1;
        }

        return -1; // Product with given ID not found
    }

    /**
     * Plays the cart animation, then copies Ced_NavigationActivity.cartItemsCount into the badge,
     * showing 0 for the no_count marker; onCreate and onResume apply the same mapping.
     */
    public static void refreshCartCount() {
        animateCartIcon();
        if (butCart == null)
            return;
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count"))
            butCart.setText(Ced_NavigationActivity.cartItemsCount);
        else
            butCart.setText("0");
    }

    /**
     * To update the products section after fetching the new products.
     */
    private void updateProductSection(JSONObject jsnResult, final int type) {

        // Runs on the OkHttp callback thread: parsing happens here, but the shared products list
        // and the views are changed only inside the runOnUiThread block.
        try {
            // Expects data.products plus top-level "sort" and "filter". Any missing key throws
            // into the outer catch, which drops the page without a message.
            JSONArray prodList = jsnResult.getJSONObject("data").getJSONArray("products");
            // The page is built in this local list first, so products is changed only on the UI
            // thread.
            final ArrayList<HashMap<String, String>> pageProducts = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < prodList.length(); i++) {

                JSONObject jsnProduct;
                // Every value is stored as a string; addprogress and itemprogress always start as
                // false for a freshly loaded product.
                HashMap<String, String> _mapProduct = new HashMap<String, String>();
                jsnProduct = prodList.getJSONObject(i);
                _mapProduct.put("type", jsnProduct.getString("type"));
                _mapProduct.put("product_image", jsnProduct.getString("product_image"));
                _mapProduct.put("product_id", jsnProduct.getString("product_id"));
                _mapProduct.put("product_name", jsnProduct.getString("product_name"));
                _mapProduct.put("special_price", jsnProduct.getString("special_price"));
                _mapProduct.put("regular_price", jsnProduct.getString("regular_price"));
                _mapProduct.put("Inwishlist", jsnProduct.getString("Inwishlist"));
                _mapProduct.put("wishlist_item_id", jsnProduct.getString("wishlist_item_id"));
                _mapProduct.put("addprogress", "false");
                _mapProduct.put("itemprogress", "false");
                _mapProduct.put("product_quantity", jsnProduct.getString("product_quantity"));
                _mapProduct.put("uom_code", jsnProduct.getString("uom_code"));
                // A product gets a visible quantity section only when selected_quantity is
                // present, not the text null, and parses to more than zero. For example, 3 gives
                // quantity 3 and true, while 0 or -1 gives 0 and false; a non-numeric value throws
                // and the whole page is dropped by the outer catch.
                if (jsnProduct.has("selected_quantity") && !jsnProduct.getString("selected_quantity").equals(null) && !jsnProduct.getString("selected_quantity").equals("null"))
                {
                    if (Integer.parseInt(jsnProduct.getString("selected_quantity")) > 0) {
                        _mapProduct.put("quantity", jsnProduct.getString("selected_quantity"));
                        _mapProduct.put("displayqtysection", "true");
                    }
                    else{
                        _mapProduct.put("quantity", "0");
                        _mapProduct.put("displayqtysection", "false");
                    }
                }
                else{

                    _mapProduct.put("quantity", "0");
                    _mapProduct.put("displayqtysection", "false");
                }
                // Missing custom_option and offer default to the string 0.
                if (jsnProduct.has("custom_option")){
                    _mapProduct.put("custom_option", jsnProduct.getString("custom_option"));
                }else{
                    _mapProduct.put("custom_option", "0");
                }

                if (jsnProduct.has("offer")){
                    _mapProduct.put("offer", jsnProduct.getString("offer"));
                }else{
                    _mapProduct.put("offer", "0");
                }

                // A missing review becomes the No_Review marker rather than an absent key.
                _mapProduct.put("review", (jsnProduct.has("review")) ? jsnProduct.getString("review") : "No_Review");
                pageProducts.add(_mapProduct);

                // Sort and filter data are read inside the loop, so a page with no products never
                // sets them. After the first success they are never refreshed, even when a filter
                // later changes the result set.
                if (!flg_load_filter){

                    data = jsnResult.getJSONArray("sort");
                    filters = jsnResult.getJSONObject("filter");
                    flg_load_filter = true;
                }

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException e){

                    }
                    // Appending keeps earlier pages, so page 2 follows page 1 in the same list.
                    products.addAll(pageProducts);
                    productAdapter = new ProductGridAdapter(Ced_New_Product_Listing.this, products, isListVisible, "product_listing");
                    // The first visible position is read before setAdapter, which resets the
                    // scroll. For a later page the grid is put back one row past it, for example
                    // from 8 to 9; page 1 (type is the page number) stays at the top.
                    int pos = productGridView.getFirstVisiblePosition();
                    productGridView.setAdapter(productAdapter);
                    if (type != 1) {
                        productGridView.setSelection(pos + 1);
                    }
                    productAdapter.notifyDataSetChanged();

                }
            });

            // Re-arms paging once the page has been parsed; if parsing throws, this line is
            // skipped and the flag stays false, so scrolling requests no further page.
            flgIsPageScrolling = true;
        } catch (Exception e){
        }
    }

    /**
     * Called with the chosen sort key: it closes the sort sheet, then restarts from page 1 with an
     * empty list while keeping the current filter and direction.
     */
    @Override
    public void onSortSelected(String sortKey) {

        bottomSheetDialogFragment.dismiss();
        try {

            sortby = sortKey;
            intPageNumber = 1;
            products.clear();
            loadProductsFromServer(1, id,sortby,selectedFilter,filter_id,false);
        } catch (IOException e) {

        }
    }

    /**
     * Stores the chosen filter and restarts from page 1 with an empty list, keeping the current
     * sort key.
     */
    @Override
    public void onFilterSelected(String filterType, String filterId) {

        try {

             selectedFilter =  filterType;
             filter_id = filterId;
            intPageNumber = 1;
            products.clear();
            loadProductsFromServer(1, id,sortby,selectedFilter,filter_id,true);
        } catch (IOException e) {

        }
    }

    /**
     * Applies the wishlist and quantity changes reported in any returned intent to the matching
     * product; a null intent throws into the empty catch and nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            String productId = data.getStringExtra("product_id");
            Boolean qtyStatus = data.getBooleanExtra("qtyupdatestatus",false);
            String productQuantity = data.getStringExtra("qty");

            Boolean wishstatus = data.getBooleanExtra("wishupdatestatus",false);
            Boolean iswish = data.getBooleanExtra("wish",false);
            String wishitemid = data.getStringExtra("wishitemid");
            updateProductState(productId,qtyStatus,productQuantity,wishstatus,iswish,wishitemid);
        } catch (Exception e){

        }
    }

    /**
     * Empties the shared CacheRegistry and the static selection strings before leaving.
     */
    @Override
    public void onBackPressed() {

        try {

            CacheRegistry.entries.clear();
            selectedToolbar = "";selectedFilterName = "";selectedSortName = "";selectedSortOrder = "";
            // When opened from a notification there may be nothing beneath this screen, so the
            // navigation activity is started as a fresh task and this task's activities are
            // finished.
            if(fromnotification){
                Intent intent = new Intent (this ,Ced_NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finishAffinity();
            }
            else {
                super.onBackPressed();
            }
        } catch (Exception e){
        }
    }
    /**
     * To get the product list while pagination and show the products in the grid
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_product_listing);

        // The whole setup runs in one try, so an exception at any step silently skips every
        // listener and the first load wired after it.
        try {
            fromnotification = getIntent().getBooleanExtra("fromnotification", false);

            sortIcon = findViewById(R.id.imgSortUpDown);

            sortSection = findViewById(R.id.MageNative_sortsection);
            filterSection = findViewById(R.id.MageNative_filtersection);
            backToTop = (LinearLayout) findViewById(R.id.linearBacktotop);
            txtToolBar = findViewById(R.id.txtToolbar);
            toolname = getIntent().getStringExtra("toolname");
            txtToolBar.setText(toolname);

            emptyBackButton = (FrameLayout) findViewById(R.id.butBackEmpty);

            btnChangeView = (FrameLayout) findViewById(R.id.butChangeview);
            // The grid/list toggle starts hidden, so its click handler below can only be reached
            // once the view is made visible.
            btnChangeView.setVisibility(View.GONE);

            butBack = findViewById(R.id.butBack);
            butBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            searchIcon = findViewById(R.id.frameSearch);

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent searchpage = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(searchpage);

                }
            });

            emptyBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            emptyView = (LinearLayout) findViewById(R.id.linearEmptyItem);

            /**
             * To get Cart Activity page
             *
             *
             * **/
            relativeFab = (RelativeLayout) findViewById(R.id.relativeFab);
            FloatingActionButton butGoToCart = (FloatingActionButton) findViewById(R.id.fab);
            butGoToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                }
            });

            // Stored in the static field so refreshCartCount can update it; the no_count marker is
            // shown as 0.
            butCart = findViewById(R.id.text_count);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count"))
                butCart.setText(Ced_NavigationActivity.cartItemsCount);
            else
                butCart.setText("0");

            sendData = new JSONObject();

            // The preference helpers must exist before the first load, because
            // loadProductsFromServer reads the store id, base URL, cart id, customer id and access
            // key from them.
            localStore = new LocalStore(getApplicationContext());
            storeSettings = new LoginPreferences(getApplicationContext());
            sessionHelper = new CartPreferences(getApplicationContext());

            baseUrl = storeSettings.getBaseUrl() + "rest/V1/mobiconnect/catalog/products/";
            arrProducts = new ArrayList<>();
            customerId = sessionHelper.getTheme();

            // Created before the first load because updateProductSection appends to this list.
            products = new ArrayList<HashMap<String, String>>();

            //Get the relevant data from the intent
            id = getIntent().getStringExtra("ID");
            fromdeals = getIntent().getBooleanExtra("fromdeals", false);

            productLayoutToggle = (ImageView) findViewById(R.id.imgGridLayout);

            mainLayout = (LinearLayout) findViewById(R.id.MageNative_main);
            productGridView = (GridView) findViewById(R.id.gridview);

            try {

                sortby = "name";
                // The first page is always sorted by name, with whatever filter the fields hold at
                // this point.
                loadProductsFromServer(1, id,sortby,selectedFilter,filter_id,false);
            } catch (IOException e) {

            }


            productGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // The back-to-top control is shown only after the first row has scrolled away.
                    if (firstVisibleItem == 0) {
                        backToTop.setVisibility(View.GONE);

                    } else {
                        backToTop.setVisibility(View.VISIBLE);
                    }
                    // The end is reached when the first visible index plus the visible count
                    // equals the total. For example, 6 + 4 = 10 with 10 items requests page 2; a
                    // zero sum means an empty grid and never triggers a load.
                    if (visibleItemCount + firstVisibleItem != 0 && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                        // flgIsPageScrolling is cleared before the request and set again when the
                        // request fails or its page has been read. This stops the many onScroll
                        // callbacks at the bottom from each starting another page load.
                        if (!flgIsPageScrolling) {
                            return;
                        }
                        intPageNumber++;
                        flgIsPageScrolling = false;
                        // Records the first visible index; the grid position is restored in
                        // updateProductSection instead.
                        scrollPosition = firstVisibleItem;

                        try {
                            loadProductsFromServer(intPageNumber, id,sortby,selectedFilter,filter_id,false);
                        } catch (IOException e) {

                        }
                    } else if (visibleItemCount + firstVisibleItem == 0) {
                        backToTop.setVisibility(View.GONE);
                    }

                }

            });

            // Opens the sort sheet only after sort data has arrived, passing it as a JSON string.
            sortSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (flg_load_filter) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", String.valueOf(data)); // Pass the list as a JSON string

                        boolean isAlreadyShowing = false;

                        try {
                            // A fragment check by type stops quick repeated taps from stacking a
                            // second sort sheet.
                            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragmentList) {
                                if (fragment instanceof SortBottomDialogFragment) {
                                    isAlreadyShowing = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (isAlreadyShowing) {
                            return;
                        }

                        // The sheet receives this activity as its listener and the current sort
                        // key, and reports back through onSortSelected.
                        bottomSheetDialogFragment = new SortBottomDialogFragment(Ced_New_Product_Listing.this, sortby);
                        bottomSheetDialogFragment.setArguments(bundle);
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });

            // Works like the sort section but for filters; both sheets share one tag, so the
            // duplicate check here goes by class rather than by tag.
            filterSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (flg_load_filter) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", String.valueOf(filters)); // Pass the filters as a JSON string

                        boolean isAlreadyShowing = false;

                        try {
                            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragmentList) {
                                if (fragment instanceof FilterBottomDialogFragment) {
                                    isAlreadyShowing = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        if (isAlreadyShowing) {
                            return;
                        }

                        // The filter sheet also receives the current sort key, and its choice
                        // comes back through onFilterSelected.
                        bottomDialogFragment = new FilterBottomDialogFragment(Ced_New_Product_Listing.this, sortby);
                        bottomDialogFragment.setArguments(bundle);
                        bottomDialogFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
                    }
                }
            });

            // Switches between a two-column grid and a one-column list. Each branch builds a new
            // adapter over the same products list with the new isListVisible value, then flips the
            // icon through 180 degrees over 500 ms.
            btnChangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObjectAnimator animation = null;
                    if(listToggle){
                        isListVisible = false;
                        productGridView.setNumColumns(2);
                        productLayoutToggle.setImageResource(R.drawable.list_icon);
                        listToggle = false;
                        gridToggle = true;
                        productAdapter = new ProductGridAdapter(Ced_New_Product_Listing.this, products, isListVisible, "product_listing");
                        productGridView.setAdapter(productAdapter);
                        animation = ObjectAnimator.ofFloat(productLayoutToggle, "rotationY", 0.0f, 180f);
                    }
                    else{
                        isListVisible = true;
                        productGridView.setNumColumns(1);
                        productLayoutToggle.setImageResource(R.drawable.grid_icon);
                        gridToggle = false;
                        listToggle = true;

                        productAdapter = new ProductGridAdapter(Ced_New_Product_Listing.this, products, isListVisible, "product_listing");
                        productGridView.setAdapter(productAdapter);
                        animation = ObjectAnimator.ofFloat(productLayoutToggle, "rotationY", 0.0f, 180f);
                    }
                    animation.setDuration(500);
                    animation.setRepeatCount(0);
                    animation.start();
                }
            });

            // Up arrow matches the initial asc direction.
            sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);

            // Flips between asc and desc, swaps the arrow, and reloads from page 1 with the
            // current sort key and filter.
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(sortOrder.equals("asc")) {
                        sortOrder = "desc";
                        sortIcon.setImageResource(R.drawable.ic_down_arrow_sort);
                        try {

                            intPageNumber = 1;
                            products.clear();
                            loadProductsFromServer(1, id,sortby,selectedFilter,filter_id,false);
                        } catch (IOException e) {

                        }
                    }
                    else
                    {
                        sortOrder = "asc";
                        sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);
                        try {

                            intPageNumber = 1;
                            products.clear();
                            loadProductsFromServer(1, id,sortby,selectedFilter,filter_id,false);
                        } catch (IOException e) {

                        }
                    }
                }
            });
            // Hidden until the grid scrolls away from the first row.
            backToTop.setVisibility(View.GONE);

            backToTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Jumps straight to the first item without animation.
                    productGridView.setSelection(0);
                }
            });

        } catch (Exception e){
        }
    }

    /**
     * Written by the scroll listener with the first visible index when a page is requested.
     */
    private int scrollPosition=1;

    @Override
    public void onDestroy() {
        // The statics are cleared only while they still reference this instance's views, so a
        // newer instance that reassigned them in its own onCreate keeps working.
        if (relativeFab == findViewById(R.id.relativeFab))
            relativeFab = null;
        if (butCart == findViewById(R.id.text_count))
            butCart = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * To check network connectivity and updating the cart count on the cart
     * icon in widget.
     */
    @Override
    protected void onResume() {
        // With no connection, the no-internet screen opens and this activity finishes.
        try {
            NetworkUtils detector = new NetworkUtils(getApplicationContext());
            if (!NetworkUtils.isConnected(this)) {
                Intent intent = new Intent(getApplicationContext(),
                        Ced_NoInternetconnection.class);

                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e){
        }

        try {

            // Refreshes the badge in case the cart count changed while another screen was showing;
            // a null butCart throws into the empty catch.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count"))
                butCart.setText(Ced_NavigationActivity.cartItemsCount);
            else
                butCart.setText("0");
        } catch (Exception e){
        }
        super.onResume();
    }

    /**
     * To load more products
     *
     * @param intPageNo
     * @param id
     * @throws IOException
     */
    public void loadProductsFromServer(final int intPageNo, final String id,String sortby,String filterType ,String filterId,boolean fromFilter) throws IOException {

        // The dialog is created on the UI thread; runOnUiThread runs the block at once when
        // already on that thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                if (Ced_New_Product_Listing.this != null) {

                    progressDialog = new LoadingDialog(Ced_New_Product_Listing.this);
                    progressDialog.show();
                }
            }
        });
        // This local baseUrl shadows the field and is used to build the request URL below.
        String store_id = storeSettings.getStoreId();
        String baseUrl = storeSettings.getBaseUrl();

        // A null cart id or the literal text null is sent as 0, for example null becomes 0 and 57
        // stays 57.
        String cartId = sessionHelper.getCartId();
        if(cartId != null )
        {
            try {
                if (cartId.equals(null) || cartId.equals("null"))
                    cartId = "0";
            } catch (Exception e) {
                cartId = "0";
            }
        }
        else {
            cartId = "0";
        }


        // A missing customer id is sent as 0.
        String customer_id = storeSettings.getCustomerId();
        if (customer_id == null || customer_id.equals(null) )
            customer_id = "0";
        String reqUrl = baseUrl + "rest/V1/custom/web-app-api/get-category-products";

        OkHttpClient clients = ClientFactory.createClientForActivity(this);

        final MultipartBody.Builder parameters;

        // Every branch sends the page number, a page size of 10, the sort key, the direction and
        // the filter; the deals branch also sends special_deal=1.
        if(fromdeals)
        {
            parameters= new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category_id", id)
                    .addFormDataPart("customer_id", customer_id)
                    .addFormDataPart("store_id", store_id)
                    .addFormDataPart("page", String.valueOf(intPageNo))
                    .addFormDataPart("limit", String.valueOf(10))
                    .addFormDataPart("sort", sortby)
                    .addFormDataPart("sort_order", sortOrder)
                    .addFormDataPart("special_deal", "1")
                    .addFormDataPart("filter_type", filterType)
                    .addFormDataPart("filter_id", filterId);

        }

        else if(!fromFilter)
        {
            parameters = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category_id", id)
                    .addFormDataPart("customer_id", customer_id)
                    .addFormDataPart("store_id", store_id)
                    .addFormDataPart("page", String.valueOf(intPageNo))
                    .addFormDataPart("limit", String.valueOf(10))
                    .addFormDataPart("sort", sortby)
                    .addFormDataPart("sort_order", sortOrder)
                    .addFormDataPart("filter_type", filterType)
                    .addFormDataPart("filter_id", filterId);

        }
        else
        {
            parameters= new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category_id", id)
                    .addFormDataPart("customer_id", customer_id)
                    .addFormDataPart("store_id", store_id)
                    .addFormDataPart("page", String.valueOf(intPageNo))
                    .addFormDataPart("limit", String.valueOf(10))
                    .addFormDataPart("sort", sortby)
                    .addFormDataPart("sort_order", sortOrder)
                    .addFormDataPart("filter_type", filterType)
                    .addFormDataPart("filter_id", filterId);

        }

        // cart_id is added last, to whichever builder was chosen above.
        MultipartBody formBody = parameters
                .addFormDataPart("cart_id",cartId)
                .build();

        // Each call carries a bearer token from the stored access key and a custom header whose
        // value comes from a string resource.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + storeSettings.getAccessKey())
                .addHeader("Mobiconnectheader",getApplicationContext().getResources().getString(R.string.header))
                .url(reqUrl)
                .post(formBody).build();

        // The call runs asynchronously and its callbacks run on an OkHttp background thread, which
        // is why every view change below goes through runOnUiThread.
        clients.newCall(request)
                .enqueue(new Callback() {
                    // On a failed call the call is cancelled, the loading dialog is dismissed and
                    // the failed page is asked for again on the next scroll to the end.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                        // The page counter steps back only when the failed page is still the
                        // latest one and above 1. For example, if page 3 fails while intPageNumber
                        // is 3, it becomes 2 and the next scroll asks for page 3 again; a failed
                        // page 1 leaves the counter at 1.
                        if (intPageNo > 1 && intPageNo == intPageNumber)
                            intPageNumber--;
                        flgIsPageScrolling = true;
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ex){
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The response body can be read only once, so it is kept in strResponse.
                        strResponse = response.body().string();
                        // When LocalStore's last-request flag is off, a toast is shown and Ced_NoModule
                        // starts in a new task that replaces the current one.
                        if (localStore.isUrlValid()) {
                            // An empty body or a NO_PRODUCTS marker shows the empty view only when
                            // no products are listed yet, so reaching the end of a longer list
                            // keeps it on screen. This branch leaves flgIsPageScrolling false, so
                            // scrolling requests no more pages.
                            if (strResponse.contains("NO_PRODUCTS") || strResponse.isEmpty()) {
                                if(products == null)
                                    runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                });
                                else if (products!=null && products.size() == 0){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            emptyView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException e){

                                }
                            } else {

                                // Any other body hides the empty view, which may be showing from
                                // an earlier empty result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                            emptyView.setVisibility(View.GONE);
                                    }
                                });

                               try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException e){
                                }
                                try {
                                    // Converting string object to jsonObject
                                    JSONArray productResponse = new JSONArray(strResponse);
                                    JSONObject productObjectData = productResponse.getJSONObject(0);
                                    // The page number doubles as the type argument, so only page 1
                                    // keeps the grid at the top.
                                    updateProductSection(productObjectData,intPageNo);

                                } catch (JSONException e) {
                                    // A malformed response re-arms paging so a later scroll can
                                    // try again.
                                    flgIsPageScrolling = true;
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                }
                            });
                            Intent magenativeintent = new Intent(getApplicationContext(), Ced_NoModule.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // current task before Ced_NoModule starts.
                            magenativeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            magenativeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(magenativeintent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                        }

                    }

                });

    }

    /**
     * Updates one product's wishlist and quantity entries after they change on another screen,
     * then refreshes the adapter. An unknown product id does nothing; any exception, such as a
     * null adapter or a non-numeric quantity, is swallowed after any wishlist change already made.
     */
    public void updateProductState(String productId,Boolean qtyStatus,String qty,Boolean wishstatus,Boolean iswish,String wishitemid) {

        try {
            int index = findProductIndex(productId);
            if (index != -1) {
                if(wishstatus) {
                    if(iswish) {
                        // Joining the wishlist stores the marker IN and the new item id; leaving
                        // stores OUT and keeps the old item id.
                        products.get(index).put("Inwishlist", "IN");
                        products.get(index).put("wishlist_item_id", wishitemid);
                    }
                    else
                    {
                        products.get(index).put("Inwishlist", "OUT");
                    }
                    productAdapter.notifyDataSetChanged();
                }
                if(qtyStatus)
                {
                    // Quantities of zero or less are stored as 0 with the section hidden, for
                    // example -1 gives 0 and false; a positive value such as 2 is stored and
                    // shown.
                    int qtyval = Integer.parseInt(qty);
                    products.get(index).put("quantity", qty);
                    if (qtyval <= 0) {
                        products.get(index).put("displayqtysection", "false");
                        products.get(index).put("quantity", "0");
                        productAdapter.notifyDataSetChanged();
                    } else {
                        products.get(index).put("quantity",qty);

                        products.get(index).put("displayqtysection", "true");
                    }
                    productAdapter.notifyDataSetChanged();

                }
            }
        } catch (Exception e){
        }
    }

}
