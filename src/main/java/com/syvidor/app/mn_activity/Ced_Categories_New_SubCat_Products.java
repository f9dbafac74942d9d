/*
 * Lists the products of one category page by page from a REST endpoint. They are shown in a
 * RecyclerView inside a NestedScrollView, under a horizontal strip of sibling subcategories built
 * from cached category JSON. onCreate wires the views and listeners, builds the strip with
 * loadSubCategories and requests page 1 through fetchProducts. The network callback passes each
 * page to handleProductResponse, which fills the shared products list and rebuilds the adapter.
 * Reaching the bottom, flipping the sort order or choosing in the sort or filter sheets calls
 * fetchProducts again. The fields pageNumber, canLoadMore and productsLoaded carry the paging
 * state between the scroll listener, the callback and the parser.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.FilterBottomDialogFragment;
import com.syvidor.app.mainDilalogFragments.SortBottomDialogFragment;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;

import storage.CacheRegistry;
import storage.LocalStore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import listeners.FilterListener;
import listeners.FilterListener2;

import model.ProductItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

/**
 * The sort and filter bottom sheets are built with this activity as their listener, and they
 * report a choice back through onSortSelected and onFilterSelected.
 */
public class Ced_Categories_New_SubCat_Products extends AppCompatActivity implements FilterListener2, FilterListener {

    /**
     * Id of the category whose products are requested, read from the "ID" extra. loadSubCategories
     * also compares it with each subcategory id to decide which entry to highlight.
     */
    private String categoryId;
    /**
     * Expected to hold parts joined by "##". For "a##b", "a" and "b" are the keys used to walk the
     * cached category JSON, and "B" (the second part upper-cased) becomes the toolbar title. It is
     * empty until the "catName" extra is read.
     */
    private String categoryName;
    LoadingDialog loadingDialog;
    /**
     * Sent with every request; the sort sheet replaces it through onSortSelected.
     */
    String sortBy = "name";
    /**
     * Toggled between "asc" and "desc" by sortIcon and sent as "sort_order".
     */
    String sortOrder = "asc";
    /**
     * Both stay empty until onFilterSelected stores the chosen filter, and both are then sent with
     * every later page request.
     */
    String filterType = "", filterId = "";
    /**
     * Captured from the first parsed response and handed to the sort sheet as a string; it stays
     * null until then.
     */
    JSONArray sortOptions;
    JSONObject filterOptions;
    SortBottomDialogFragment sortDialog;
    FilterBottomDialogFragment filterDialog;
    /**
     * False until the first response is parsed. After that, every response is appended to products
     * instead of replacing it, which is why each page-1 refetch clears products first. It also
     * keeps the sort and filter sections inactive until their options exist.
     */
    Boolean productsLoaded = false;
    Boolean flag = false;
    private String cartId = "";
    public CartPreferences cartSession;
    public LoginPreferences apiConfig;
    public LocalStore localStore;
    private String selectedFilter = "";
    private RecyclerView productList;
    /**
     * Blocks repeated page requests from the scroll listener. The listener sets it to false before
     * fetching, and it becomes true again after a page is parsed or after a transport failure.
     */
    private boolean canLoadMore = true;
    private boolean isRefreshing = false;
    private JSONArray pendingCartData = null;
    private JSONArray pendingWishData = null;
    ImageView sortIcon;
    private LinearLayout sortSection;
    private RelativeLayout filterSection;
    /**
     * Static, so the static playCartAnimation can reach it without an instance; onDestroy clears
     * it.
     */
    private static RelativeLayout fabContainer;
    private String requestTag = "REpo";
    /**
     * Static badge view updated by refreshCartCount, onResume and onCreate; onDestroy clears it.
     */
    public static TextView cartCountText;
    FloatingActionButton cartFab;
    private TextView productCountText;
    private LinearLayout emptyView;
    /**
     * Null until the first response. That response replaces it with the parsed list, and later
     * pages are appended with addAll.
     */
    private List<ProductItem> products;
    private com.google.gson.Gson jsonParser;
    private ProductAdapter productAdapter;
    private String baseUrl;
    private JSONObject pendingParams;
    /**
     * Gson needs a Type token for List<ProductItem>, because the element type is erased at runtime
     * and a plain class literal would not carry it.
     */
    private Type productListType;
    private String selectedSubCategoryName = "";
    /**
     * Starts at 1. The scroll listener increments it, sort and filter changes reset it to 1, and a
     * failed request for the newest page decrements it.
     */
    private int pageNumber;
    private int resultOffset;
    LinearLayout backToTopButton;
    private NestedScrollView productsScroll;
    /**
     * True until the first response arrives while LocalStore reports a connection; its value is
     * passed to handleProductResponse.
     */
    private boolean firstLoad;
    private LinearLayout subCategoryContainer;
    boolean isFirstLaunch = false;
    private ImageView categoryBannerImage;
    FrameLayout backButton, searchButton;
    private LottieAnimationView loadingAnimation;
    HorizontalScrollView categoryScroll;
    String subCatImageUrl;
    TextView toolbarText;
    ImageView backIcon, searchIcon;

    /**
     * Runs before onCreate, so the Gson instance, list type and paging counters are ready before
     * any request is made.
     */
    public Ced_Categories_New_SubCat_Products() {
        categoryName = "";
        jsonParser = new com.google.gson.Gson();
        productListType = new TypeToken<List<ProductItem>>(){}.getType();
        pageNumber = 1;
        resultOffset = 0;
        firstLoad = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );
        setContentView(R.layout.new_sub_category_product_layout);
        try {
            sortIcon = findViewById(R.id.imgSortUpDown);
            cartSession = new CartPreferences(
                    Ced_Categories_New_SubCat_Products.this);
            apiConfig = new LoginPreferences(
                    Ced_Categories_New_SubCat_Products.this);
            localStore = new LocalStore(
                    Ced_Categories_New_SubCat_Products.this);
            isFirstLaunch = getIntent().getBooleanExtra("first", false);
            backToTopButton = findViewById(R.id.linearBacktotop);
            backToTopButton.setVisibility(View.GONE);
            loadingAnimation = findViewById(R.id.animation_view);
            backIcon = findViewById(R.id.imgButBack);
            searchIcon = findViewById(R.id.imgButSearch);
            backButton = findViewById(R.id.butBack);
            searchButton = findViewById(R.id.butSearch);
            toolbarText = findViewById(R.id.txtToolbar);
            productsScroll = findViewById(R.id.productsScroll);
            categoryBannerImage = findViewById(R.id.categoryheaderimage);
            pendingParams = new JSONObject();
            baseUrl = apiConfig.getBaseUrl()
                    + "rest/V1/mobiconnect/catalog/products/";
            pendingItems = new ArrayList<>();
            cartId = cartSession.getTheme();
            sortSection = (LinearLayout) findViewById(R.id.MageNative_sortsection);
            subCategoryContainer = findViewById(R.id.subcategory_content);
            emptyView = (LinearLayout) findViewById(R.id.linearEmptyItem);
            productCountText = (TextView) findViewById(R.id.productCount);
            fabContainer = findViewById(R.id.relativeFab);
            filterSection = (RelativeLayout) findViewById(R.id.MageNative_filtersection);
            productList = findViewById(R.id.product_list);
            // Disables the list's own nested scrolling so the outer NestedScrollView does the
            // scrolling. The scroll listener below depends on that outer scroll to detect the
            // bottom.
            productList.setNestedScrollingEnabled(false);
            categoryScroll = findViewById(R.id.categorysection);
            cartCountText = findViewById(R.id.text_count);
            cartFab = (FloatingActionButton) findViewById(R.id.fab);
            backButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
            searchButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent searchIntent = new Intent(
                                    Ced_Categories_New_SubCat_Products.this
                                            .getApplicationContext(),
                                    SearchPageActivity.class);
                            startActivity(searchIntent);
                        }
                    });
            cartFab.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent cartIntent = new Intent(
                                    Ced_Categories_New_SubCat_Products.this
                                            .getApplicationContext(),
                                    Ced_CartListing.class);
                            Ced_Categories_New_SubCat_Products.this
                                    .startActivity(cartIntent);
                            Ced_Categories_New_SubCat_Products.this
                                    .overridePendingTransition(
                                            R.anim.magenative_slide_in,
                                            R.anim.magenative_slide_out);
                        }
                    });
            // The badge mirrors Ced_NavigationActivity.cartItemsCount; the marker "no_count" is
            // shown as "0".
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountText.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountText.setText("0");
            }
            if (productsScroll != null) {
                productsScroll.setOnScrollChangeListener(
                        new NestedScrollView.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(
                                    NestedScrollView scrollView,
                                    int scrollX, int scrollY,
                                    int oldScrollX, int oldScrollY) {
                                // The back-to-top button shows only while the view is scrolled
                                // away from the very top.
                                boolean isAtTop = scrollY == 0;
                                backToTopButton.setVisibility(
                                        isAtTop ? View.GONE : View.VISIBLE);
                                // At the bottom, scrollY equals content height minus viewport
                                // height. For example, 3000 px of content in an 1800 px viewport
                                // reaches the bottom at exactly scrollY 1200. Only exact equality
                                // counts.
                                boolean atBottom = scrollY == scrollView
                                        .getChildAt(0).getMeasuredHeight()
                                        - scrollView.getMeasuredHeight();
                                // Load the next page once the bottom is reached
                                if (atBottom && canLoadMore) {
                                    // canLoadMore is cleared before the request, so further scroll
                                    // events at the bottom do not ask for the same page again
                                    // while this one is in flight.
                                    pageNumber = pageNumber + 1;
                                    canLoadMore = false;
                                    pendingParams = new JSONObject();
                                    try {
                                        fetchProducts(pageNumber, categoryId, filterType, filterId, false);
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        });
            }
            invalidateOptionsMenu();
            // Read after the scroll listener is attached, but before any request is made, so every
            // fetch sees the category id.
            categoryId = getIntent().getStringExtra("ID");
            if (getIntent().hasExtra("catName")) {
                categoryName = getIntent()
                        .getStringExtra("catName");
            }
            final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            final TextView tv = findViewById(R.id.txtCollapsingToolbar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = true;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total scroll range is taken from the first offset callback, when the bar
                    // has been laid out, and is then reused for later callbacks.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Fully collapsed when the offset equals minus the range; for example, a range
                    // of 600 with an offset of -600 sums to 0. The title and dark backgrounds are
                    // then applied on every collapsed callback. isShow makes the expanded-state
                    // branch run only once after the bar leaves the collapsed state.
                    if (scrollRange + verticalOffset == 0) {
                        tv.setText(categoryName.split("##")[1].toUpperCase());
                        isShow = true;
                        backButton.setBackground(getResources().getDrawable(R.drawable.round_bg_dark));
                        searchButton.setBackground(getResources().getDrawable(R.drawable.round_bg_dark));
                        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_new));
                        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));
                    } else if (isShow) {
                        tv.setText(" ");
                        isShow = false;
                        backButton.setBackground(getResources().getDrawable(R.drawable.round_bg));
                        searchButton.setBackground(getResources().getDrawable(R.drawable.round_bg));
                        backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_new_dark));
                        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                    }
                }
            });
            // With a "catName" extra, the strip, title, optional banner and subcategories are set
            // up; without one, the strip is hidden. The title expects at least two "##" parts.
            if (getIntent().hasExtra("catName")) {
                subCategoryContainer.setVisibility(View.VISIBLE);
                categoryName = getIntent().getStringExtra("catName");
                toolbarText.setText(categoryName.split("##")[1].toUpperCase());
                if (getIntent().hasExtra("subCatImage")) {
                    subCatImageUrl = getIntent().getStringExtra("subCatImage");
                    // The same placeholder drawable is shown while the banner loads and if it
                    // fails to load.
                    Glide.with(this)
                            .load(subCatImageUrl)
                            .placeholder(R.drawable.bannerplaceholder)
                            .error(R.drawable.bannerplaceholder)
                            .into(categoryBannerImage);
                }
                // loadSubCategories throws JSONException when a key along its path is missing;
                // catching it here leaves the strip empty while the product request below still
                // runs.
                try {
                    loadSubCategories();
                } catch (JSONException ex) {
                }
            } else {
                subCategoryContainer.setVisibility(View.GONE);
            }
            try {
                // Requests page 1. The call is enqueued, so onCreate continues while the response
                // is awaited.
                fetchProducts(1, categoryId, filterType, filterId, false);
            } catch (IOException e) {
            }
            sortSection.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored until the first page has been parsed, because the
                            // sort options come from that response.
                            if (productsLoaded) {
                                Bundle args = new Bundle();
                                args.putString("data", String.valueOf(sortOptions));
                                try {
                                    // Returns early if a sort sheet is already attached, so fast
                                    // repeated taps do not stack two sheets.
                                    for (Fragment bottomSheetFragment : getSupportFragmentManager().getFragments()) {
                                        if (bottomSheetFragment instanceof SortBottomDialogFragment) {
                                            return;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                                sortDialog
                                        = new SortBottomDialogFragment(
                                        Ced_Categories_New_SubCat_Products.this,
                                        sortBy);
                                sortDialog.setArguments(args);
                                sortDialog.show(
                                        getSupportFragmentManager(),
                                        "ActionBottomDialog");
                            }
                        }
                    });
            filterSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the sort section, this opens only after the first page, since
                    // filterOptions is captured from that response; an attached filter sheet also
                    // blocks a second one.
                    if (productsLoaded) {
                        Bundle args = new Bundle();
                        args.putString("data", String.valueOf(filterOptions));
                        try {
                            for (Fragment bottomSheetFragment : getSupportFragmentManager().getFragments()) {
                                if (bottomSheetFragment instanceof FilterBottomDialogFragment) {
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        filterDialog
                                = new FilterBottomDialogFragment(
                                Ced_Categories_New_SubCat_Products.this,
                                sortBy);
                        filterDialog.setArguments(args);
                        filterDialog.show(
                                getSupportFragmentManager(),
                                "ActionBottomDialog");
                    }
                }
            });
            // The initial arrow matches the default "asc" order.
            sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each toggle resets to page 1 and clears products before refetching.
                    // Otherwise the new first page would be appended after the old pages, because
                    // productsLoaded is already true.
                    if (sortOrder.equals("asc")) {
                        sortOrder = "desc";
                        sortIcon.setImageResource(R.drawable.ic_down_arrow_sort);
                        try {
                            pageNumber = 1;
                            if (products != null) products.clear();
                            fetchProducts(1, categoryId, filterType, filterId, false);
                        } catch (IOException e) {
                        }
                    } else {
                        sortOrder = "asc";
                        sortIcon.setImageResource(R.drawable.ic_up_arrow_sort);
                        try {
                            pageNumber = 1;
                            if (products != null) products.clear();
                            fetchProducts(1, categoryId, filterType, filterId, false);
                        } catch (IOException e) {
                        }
                    }
                }
            });
            backToTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls the outer view to the top; the scroll listener then sees scrollY 0
                    // and hides this button.
                    productsScroll.fullScroll(View.FOCUS_UP);
                }
            });
        } catch (Exception e) {
        }
    }

    // Scrolls the subcategory strip to the child at the given position
    private final void scrollCategoryTo(int index) {
        // post defers the scroll until after layout, when getLeft is valid. It also means the
        // child at index exists by then, even though loadSubCategories calls this before adding
        // that child.
        categoryScroll.post(() -> categoryScroll.smoothScrollTo(
                subCategoryContainer.getChildAt(index).getLeft(), 0));
    }

    
    /**
     * Walks the cached category JSON along category_info, its first key, "child", the first "##"
     * part, "child", the second part, then "child" once more. Each key of that last object is a
     * subcategory name. org.json's getJSONObject throws on a missing key rather than returning
     * null, so a broken path ends in a JSONException for the caller.
     */
    private void loadSubCategories() throws JSONException {
        JSONObject categoryInfo;
        if (categoryName == null) {
            return;
        }
        String[] ids = categoryName.split("##");
        // Without cached category JSON, no strip is built and the screen shows products only.
        if (CacheRegistry.categoryJson == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject(CacheRegistry.categoryJson).getJSONObject("category_info");
        if (jsonObject == null) {
            return;
        }
        JSONArray names = jsonObject.names();
        String catName = names.getString(0);
        JSONObject cat = jsonObject.getJSONObject(catName);
        JSONObject children = cat.getJSONObject("child");
        if (children == null) {
            return;
        }
        categoryInfo = children.getJSONObject(ids[0]);
        JSONObject childObj = categoryInfo.getJSONObject("child");
        if (childObj == null) {
            return;
        }
        JSONObject child = childObj.getJSONObject(ids[1]);
        JSONObject onlySubObj = child.getJSONObject("child");
        if (onlySubObj == null) {
            return;
        }
        JSONArray subCategories = onlySubObj.names();
        if (subCategories == null) {
            return;
        }
        View subCat;
        for (int i = 0; i < subCategories.length(); i++) {
            final JSONObject category = onlySubObj.getJSONObject(
                    subCategories.getString(i));
            subCat = View.inflate(
                    Ced_Categories_New_SubCat_Products.this,
                    R.layout.subcategories_title_text, null);
            final TextView titleView = subCat.findViewById(R.id.cat_title);
            final TextView imageDataView = subCat.findViewById(R.id.imageData);
            final TextView line = subCat.findViewById(R.id.txtUnderLine);
            // The key itself is the label shown, and the entry's "id" is kept as the tag so the
            // click handler can read it.
            final String subName = subCategories.getString(i);
            titleView.setText(subName);
            titleView.setTag(category.getString("id"));
            // The entry whose id matches the current category is coloured, underlined and scrolled
            // into view.
            if (category.getString("id").equals(categoryId)) {
                selectedSubCategoryName = subCategories.getString(i);
                titleView.setTextColor(getResources().getColor(
                        R.color.AppThemeGoldenYelow));
                line.setBackgroundColor(getResources().getColor(
                        R.color.AppThemeGoldenYelow));
                scrollCategoryTo(i);
            } else {
                selectedSubCategoryName = categoryName.split("##")[1];
            }
            // The banner icon is stored as a tag only when the entry has one.
            if (category.has("banner_icon")) {
                imageDataView.setTag(category.getString("banner_icon"));
            }
            // A tap opens a fresh instance of this activity for the chosen id, with the same
            // catName and banner, and finishes this one, so repeated taps do not stack screens.
            subCat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent cat = new Intent(
                            Ced_Categories_New_SubCat_Products.this,
                            Ced_Categories_New_SubCat_Products.class);
                    cat.putExtra("catName", categoryName);
                    cat.putExtra("ID", titleView.getTag().toString());
                    cat.putExtra("subCatImage", subCatImageUrl);
                    startActivity(cat);
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                    finish();
                }
            });
            subCategoryContainer.addView(subCat);
        }
    }

    @Override
    public void onSortSelected(String sort) {
        // products is non-null here, because the sort sheet opens only after the first page set
        // productsLoaded.
        sortDialog.dismiss();
        try {
            this.sortBy = sort;
            pageNumber = 1;
            products.clear();
            fetchProducts(1, categoryId, filterType, filterId, false);
        } catch (IOException e) {

        }
    }

    /**
     * Stores the chosen filter for all later page requests, then refetches page 1 into a cleared
     * list with newSort set to true.
     */
    @Override
    public void onFilterSelected(String type, String id) {
        try {
            filterType = type;
            filterId = id;
            pageNumber = 1;
            products.clear();
            fetchProducts(1, categoryId, filterType, filterId, true);
        } catch (IOException e) {
        }
    }

    /**
     * Expects a payload shaped like {"data":{"products":[...]},"sort":[...],"filter":{...}}. Work
     * is posted to the UI thread, so products is changed on the same thread the adapter reads
     * from. Each call builds a new adapter over the whole list plus the raw array of the latest
     * page only.
     */
    private void handleProductResponse(final JSONObject json, boolean resetList) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONArray productsArray = null;
                    try {
                        productsArray = json.getJSONObject("data")
                                .getJSONArray("products");
                    } catch (JSONException e) {

                    }
                    if (!productsLoaded) {
                        products = jsonParser.fromJson(
                                productsArray.toString(),
                                productListType);
                        // Cleared first, so a response without "sort" leaves it null. If "sort" is
                        // missing, the exception also skips reading "filter", and filterOptions
                        // keeps its earlier value.
                        sortOptions = null;
                        try {
                            sortOptions = json.getJSONArray("sort");
                            filterOptions = json.getJSONObject("filter");
                        } catch (JSONException e) {

                        }
                        productsLoaded = true;
                    } else {
                        List<ProductItem> parsed = jsonParser.fromJson(
                                productsArray.toString(),
                                productListType);
                        products.addAll(parsed);
                    }
                    final JSONArray loadedArray = productsArray;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.GONE);
                            productList.setVisibility(View.VISIBLE);
                            productAdapter = new ProductAdapter(
                                    "subcatogory_products",
                                    products,
                                    loadedArray,
                                    Ced_Categories_New_SubCat_Products.this);
                            productList.setAdapter(productAdapter);
                            productAdapter.submitList(products);
                            productAdapter.notifyDataSetChanged();
                            try {
                                if (loadingDialog != null
                                        && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } catch (IllegalArgumentException ignored) {
                            }
                        }
                    });
                    // Reopens the bottom-of-scroll trigger once the page has been merged into
                    // products.
                    canLoadMore = true;
                }
            });
        } catch (final Exception e) {
            Intent intent = new Intent(
                    getApplicationContext(),
                    SplashActivity.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(
                    R.anim.magenative_slide_in,
                    R.anim.magenative_slide_out);
        }
    }

    /**
     * Debounced by the shared lastClickTime. For example, calls at 5000 ms and 5600 ms of elapsed
     * time run only the first, since 600 is below 1000. If fabContainer is null, the failure is
     * caught and nothing plays.
     */
    public static void playCartAnimation() {
        try {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
        }
        try {
            fabContainer.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            YoYo.with(Techniques.FlipInX).playOn(fabContainer);
            // The Handler binds to the calling thread's Looper, and the badge bounces 400 ms after
            // the fab flip starts.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (cartCountText != null) {
                        YoYo.with(Techniques.BounceInDown).playOn(cartCountText);
                    }
                }
            }, 400);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Reads the product's updated cart quantity and wishlist state from the returned
            // extras; a null intent throws and the result is ignored.
            String productId = data.getStringExtra("product_id");
            Boolean qtyupdated = data.getBooleanExtra("qtyupdatestatus", false);
            String productQty = data.getStringExtra("qty");
            Boolean wishupdated = data.getBooleanExtra("wishupdatestatus", false);
            Boolean wishliststatus = data.getBooleanExtra("wish", false);
            String wishlistId = data.getStringExtra("wishitemid");
            applyProductUpdate(productId, qtyupdated, productQty, wishupdated, wishliststatus, wishlistId);
        } catch (final Exception e) {
        }
    }

    /**
     * Finds the product by id, then applies the wishlist change and the quantity change
     * independently. A wishlist add stores "IN" with the parsed item id, and a removal stores
     * "OUT" with 0. A quantity of zero or less is stored as "0", so "-2" becomes "0" and "3" stays
     * "3". A non-numeric value throws and is swallowed after any wishlist change is already
     * applied.
     */
    public void applyProductUpdate(
            String productId,
            Boolean qtyUpdated,
            String productQty,
            Boolean wishUpdated,
            Boolean wishStatus,
            String wishlistId) {

        try {
            int index = indexOfProduct(productId);
            if (index == -1) {
                return;
            }
            if (wishUpdated) {
                if (wishStatus) {
                    products.get(index).setWishlist("IN");
                    if (!wishlistId.equals(null))
                        products.get(index).setWishlistItemId(Integer.parseInt(wishlistId));
                } else {
                    products.get(index).setWishlist("OUT");
                    products.get(index).setWishlistItemId(0);
                }
                productAdapter.notifyDataSetChanged();
            }
            if (qtyUpdated) {
                int qty = Integer.parseInt(productQty);
                products.get(index).setQuantity(productQty);
                if (qty <= 0) {
                    products.get(index).setQuantity("0");
                    productAdapter.notifyDataSetChanged();
                } else {
                    products.get(index).setQuantity(productQty);
                }
                productAdapter.notifyDataSetChanged();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Linear search by product id. It returns -1 when no product matches, or when products is
     * still null.
     */
    private int indexOfProduct(String productId) {
        try {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getId().equals(productId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    /**
     * Besides closing the screen, it empties the shared CacheRegistry.cache and resets the static
     * title fields.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CacheRegistry.cache.clear();
        lastCategoryName = "";
        lastCategoryId = "";
        subtitleText = "";
        titleText = "";
    }

    private ArrayList<HashMap<String, String>> pendingItems;
    /**
     * Shared by every playCartAnimation call, whichever screen triggers it.
     */
    public static long lastClickTime = 0;
    static String titleText = " ";
    static String subtitleText = " ";
    static String lastCategoryName = "";
    static String lastCategoryId = "";

    /**
     * Plays the animation first, then refreshes the badge text only if a badge view is still
     * attached.
     */
    public static void refreshCartCount() {
        playCartAnimation();
        if (cartCountText == null) {
            return;
        }
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            cartCountText.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            cartCountText.setText("0");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return true;
    }

    /**
     * Refreshes the badge each time the screen returns to the foreground, for example after the
     * cart screen closes.
     */
    @Override
    protected void onResume() {
        try {
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                cartCountText.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                cartCountText.setText("0");
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only while they still point at this instance's views. A newer
        // instance, such as one opened from the subcategory strip, may already have stored its own
        // views, and clearing them would break its badge.
        if (cartCountText == findViewById(R.id.text_count)) {
            cartCountText = null;
        }
        if (fabContainer == findViewById(R.id.relativeFab)) {
            fabContainer = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a loading dialog on the UI thread, then POSTs a multipart form asking for 10 products
     * of the given page and enqueues it. The parameters shadow the fields of the same names, so
     * the failure callback can compare the requested page with the current one.
     */
    public void fetchProducts(int pageNumber, String categoryId, String filterType, String filterId, boolean newSort) throws IOException {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(Ced_Categories_New_SubCat_Products.this);
                loadingDialog.show();
            }
        });
        String store_id = apiConfig.getStoreId();
        String baseUrl = apiConfig.getBaseUrl();
        String customerId = apiConfig.getCustomerId();
        // A missing customer id is sent as "0".
        if (customerId == null || customerId.equals(null)) {
            customerId = "0";
        }
        // Starts as "0" and takes the saved cart id only when it is neither null nor the literal
        // string "null".
        String cartId = "0";
        cartSession = new CartPreferences(getApplicationContext());
        String savedCartId = cartSession.getCartId();
        if (savedCartId != null) {
            try {
                if (!savedCartId.equals(null) && !savedCartId.equals("null")) {
                    cartId = savedCartId;
                }
            } catch (Exception ex) {

            }
        }
        String endpoint = baseUrl + "rest/V1/custom/web-app-api/get-category-products";
        OkHttpClient httpClient = ClientFactory.createClientForActivity(this);

        MultipartBody requestBody;
        if (newSort == false) {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category_id", categoryId)
                    .addFormDataPart("customer_id", customerId)
                    .addFormDataPart("store_id", store_id)
                    .addFormDataPart("page", String.valueOf(pageNumber))
                    .addFormDataPart("limit", "10")
                    .addFormDataPart("sort", sortBy) // Add the value dynamically
                    .addFormDataPart("sort_order", sortOrder)
                    .addFormDataPart("filter_type", filterType) // Dynamically set
                    .addFormDataPart("filter_id", filterId) // Dynamically set
                    .addFormDataPart("cart_id", cartId)
                    .build();
        } else {
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category_id", categoryId)
                    .addFormDataPart("customer_id", customerId)
                    .addFormDataPart("store_id", store_id)
                    .addFormDataPart("page", String.valueOf(pageNumber))
                    .addFormDataPart("limit", "10")
                    .addFormDataPart("sort", sortBy) // Add the value dynamically
                    .addFormDataPart("sort_order", sortOrder)
                    .addFormDataPart("filter_type", filterType)
                    .addFormDataPart("filter_id", filterId)
                    .addFormDataPart("cart_id", cartId)
                    .build();
        }


        // Build the request
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + apiConfig.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(endpoint)
                .post(requestBody)
                .build();

        // Execute the request asynchronously
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the call is cancelled, the loading dialog is closed and
                // the failed page is asked for again on the next scroll to the bottom.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failure for the newest page above 1 rolls the counter back. For
                        // example, with the field at 3 and page 3 failing, the field becomes 2,
                        // and the next bottom reach asks for page 3 again.
                        if (pageNumber > 1 && pageNumber == Ced_Categories_New_SubCat_Products.this.pageNumber) {
                            Ced_Categories_New_SubCat_Products.this.pageNumber--;
                        }
                        canLoadMore = true;
                        try {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body on OkHttp's background thread; UI work from here is posted
                // with runOnUiThread.
                final String result = response.body().string();
                if (localStore.isConnected()) {
                    // Any body containing "NO_PRODUCTS" ends paging, because canLoadMore stays
                    // false. The empty view appears only when nothing was loaded before, so
                    // earlier pages stay visible.
                    if (result.contains("NO_PRODUCTS")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (products == null || products.size() == 0) {
                                            emptyView.setVisibility(View.VISIBLE);
                                            productList.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                try {
                                    if (loadingDialog != null
                                            && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                        });
                    } else {
                        try {
                            // Otherwise the body is parsed as a JSON array whose first element is
                            // the payload passed on for parsing.
                            JSONArray productArray = new JSONArray(result);
                            JSONObject productsJson = productArray.getJSONObject(0);
                            handleProductResponse(productsJson, firstLoad);
                        } catch (JSONException e) {
                        }
                    }
                    // Set after both the empty and the product outcome, so firstLoad is true only
                    // until the first connected response.
                    firstLoad = false;
                } else {
                    // When LocalStore's last-request flag is off, the response is ignored, and the app
                    // jumps to the no-module screen in a cleared task.
                    runOnUiThread(() -> Toast.makeText(Ced_Categories_New_SubCat_Products.this.getApplicationContext(),
                            Ced_Categories_New_SubCat_Products.this.getResources().getString(R.string.url_not_found),
                            Toast.LENGTH_LONG).show());
                    // Opens the no-module screen as the root of a fresh task, replacing the
                    // activities before it.
                    Intent intent = new Intent(Ced_Categories_New_SubCat_Products.this.getApplicationContext(),
                            Ced_NoModule.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Ced_Categories_New_SubCat_Products.this.startActivity(intent);
                    Ced_Categories_New_SubCat_Products.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            }
        });
    }
}
