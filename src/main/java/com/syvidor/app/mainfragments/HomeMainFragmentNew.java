/*
 * Builds and drives the shop's home screen: onCreateView inflates the layout, sizes the banner and
 * tile sections from the screen height, wires every click target and starts the first load through
 * loadHomePage. loadHomePage builds the home-page URL and hands it to fetchHomePage, whose
 * response is split by section into setupBanners, loadFeaturedProducts, loadFeaturedCategories,
 * loadBrands and loadSpecialDeals. Each loader copies its JSON into a list of string maps, then on
 * the UI thread attaches a fresh adapter and reveals the section. The fc button runs a chain of
 * checks: login, stored phone, phone verification through checkPhoneVerification, then a customer
 * lookup in checkCustomerDetails, which opens a success or create-account dialog. onClaimResult,
 * the ClaimListener callback, shows the QR dialog, and a Timer-driven BannerSlideTask advances the
 * banner pager until onDestroyView cancels it.
 */
package com.syvidor.app.mainfragments;

import listeners.ClaimListener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.PrayerTimeDialogFragment;
import com.syvidor.app.mainDilalogFragments.RefineLocSuccessBottomDialogFragment;
import com.syvidor.app.mainfragments.Receipt.ReceiptActivity;
import com.syvidor.app.mnMultilevel.DealsExpandableActivity;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_activity.CategoryAllActivity;
import com.syvidor.app.mn_activity.Ced_Bestseller_Product_Listing;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_OrderAgain_Product_Listing;
import com.syvidor.app.mn_activity.DealsAllActivity;
import com.syvidor.app.mn_activity.FeaturedProductAllActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_bravetia.BraveTiaAddNumDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaCreateAccountDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaSuccessLoginDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaVerificationDialogFragment;
import com.syvidor.app.mn_bravetia.FcQrDialogFragment;
import com.syvidor.app.mn_homepage.ViewPagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import app.account.LoginPreferences;

import app.adapters.BrandHomeAdapter;
import app.adapters.CategoryHomeAdapter;
import app.adapters.DealsHomeAdapter;
import app.adapters.FeaturedProductAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import banner.BannerPagerAdapter;

/**
 * Main home screen fragment — displays banner carousel, featured products, brands, deals, and categories.
 */
public class HomeMainFragmentNew extends Fragment implements ClaimListener {

    /**
     * Static, so it is shared by every instance of the fragment; both onCreateView and
     * loadHomePage reset it to 1 before a load starts.
     */
    public static int homeLoadStage = 1;
    public static Boolean startupFlag = false;
    private String homeUrl;
    private ViewPager bannerPager;
    private ViewPagerIndicator bannerIndicator;
    public LocalStore appSession;
    public LoginPreferences customerSession;
    public RecyclerView categoriesRecycler;
    View rootView;
    private FrameLayout bannerSection;
    ImageView clearIcon, searchIconRight, searchIcon, couponIcon;
    FrameLayout searchFrame, couponFrame, fcButton, firstCategoryFrame,
            firstDealFrame, orderAgainFrame, bestSellerFrame;
    TextView searchText, categoryTitle, brandsViewAll, brandTitle, dealsViewAll, dealsTitle,
            firstDealName, categoryViewAll, firstCategoryName, bestsellerText, orderAgainText,
            featuredViewAll;
    ImageView firstCategoryImage, dealsFirstImage;
    RecyclerView dealsRecycler;
    String linkType, linkId;
    LinearLayout orderSellerLayout;
    private FeaturedProductAdapter featuredAdapter;
    private CategoryHomeAdapter categoriesAdapter;
    private BrandHomeAdapter brandsAdapter;
    private DealsHomeAdapter dealsAdapter;
    RelativeLayout searchLayout, ramadanLayout;
    LottieAnimationView loaderAnimation;
    RecyclerView featuredRecycler, brandRecycler;
    String verifyUrl, userFcId;
    FcQrDialogFragment qrDialog;
    BraveTiaAddNumDialogFragment addNumDialog;
    BraveTiaCreateAccountDialogFragment createAccountDialog;
    BraveTiaSuccessLoginDialogFragment successLoginDialog;
    BraveTiaVerificationDialogFragment verificationDialog;
    PrayerTimeDialogFragment prayerTimeDialog;
    ArrayList<HashMap<String, String>> brandList;
    ArrayList<HashMap<String, String>> featuredProducts;
    Activity hostActivity;
    public String searchQuery = "", searchSource = "";
    /**
     * Set by loadFeaturedCategories and loadSpecialDeals once their adapters are attached. The
     * order-again, best-seller, first-category and first-deal taps do nothing until the matching
     * flag is true, so a tap during loading is ignored.
     */
    boolean categoriesLoaded = false, dealsLoaded = false;
    /**
     * categoryList feeds the horizontal category recycler, while firstCategoryList holds only the
     * first category, which is shown in its own large tile and read when that tile is tapped.
     */
    ArrayList<HashMap<String, String>> categoryList, dealsList, extraList, firstCategoryList;
    /**
     * Index of the next banner page the slide timer will show. It is advanced by BannerSlideTask
     * and wraps to 0 at the end of bannerArray.
     */
    private int bannerPosition = 0;
    private JSONArray bannerArray;
    /**
     * Timestamps from SystemClock.elapsedRealtime used as throttles: lastRefreshTime drops home
     * reloads closer than 500 ms apart, and lastClickTime drops fc button taps closer than 1000 ms
     * apart.
     */
    private long lastRefreshTime = 0, lastClickTime = 0;
    private Timer bannerTimer;
    /**
     * Holds the login store's lucky-draw status as text, and only the exact string "true" switches
     * the header to the coupon-and-search-frame layout.
     */
    String fcEnabled = "false";
    private TextView featuredTitle;
    /**
     * Gates both the banner auto-slide ticks and the pager refresh in fetchHomePage's catch block;
     * onResume sets it back to true.
     */
    private boolean bannerAutoScroll = true;
    boolean isActive = true;

    /**
     * The no-argument constructor is the one the Android framework uses when it recreates the
     * fragment from saved state.
     */
    public HomeMainFragmentNew() {
    }

    /**
     * Stores the given activity, but onCreateView replaces hostActivity with getActivity(), so the
     * attached activity wins once the view exists.
     */
    public HomeMainFragmentNew(Activity thisActivity) {
        this.hostActivity = thisActivity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        com.facebook.FacebookSdk.sdkInitialize(getActivity());
        // Retaining the instance keeps fields such as the lists, adapters and timer across a
        // configuration change while only the view is rebuilt.
        setRetainInstance(true);
        isActive = true;

        rootView = inflater.inflate(R.layout.home_fragment_new, container, false);

        hostActivity = getActivity();

        try {

            homeLoadStage = 1;
            appSession = new LocalStore(getActivity());
            customerSession = new LoginPreferences(getActivity());

            // Both endpoint URLs derive from the base URL saved in the login preferences;
            // loadHomePage rebuilds homeUrl with the customer and store ids before each request.
            homeUrl = customerSession.getBaseUrl() + "rest/V1/mobiconnect/module/gethomepage/";
            verifyUrl = customerSession.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";
            fcEnabled = customerSession.getLuckyDrawStatus();

            clearIcon = rootView.findViewById(R.id.imgClear);
            searchText = rootView.findViewById(R.id.textSearch);
            searchIconRight = rootView.findViewById(R.id.imgSearchRL);
            searchFrame = rootView.findViewById(R.id.frameSearch);
            searchIcon = rootView.findViewById(R.id.imgSearch);
            couponFrame = rootView.findViewById(R.id.frameCoupon);
            couponIcon = rootView.findViewById(R.id.imgCoupon);
            searchLayout = rootView.findViewById(R.id.relativeSearch);

            ramadanLayout = rootView.findViewById(R.id.relativeRamadan);
            ramadanLayout.setVisibility(View.GONE);

            loaderAnimation = rootView.findViewById(R.id.animation_view_loader);
            bannerPager = (ViewPager) rootView.findViewById(R.id.MageNative_homepagebanner);
            bannerIndicator = (ViewPagerIndicator) rootView.findViewById(R.id.indicator);
            bannerSection = (FrameLayout) rootView.findViewById(R.id.bannersection);
            featuredTitle = rootView.findViewById(R.id.featuretittle);
            categoryViewAll = rootView.findViewById(R.id.butCategoryViewAll);
            categoryTitle = rootView.findViewById(R.id.categoryTitle);
            firstCategoryName = rootView.findViewById(R.id.txtNameFirstCategory);
            featuredViewAll = rootView.findViewById(R.id.butFeatureViewAll);
            firstCategoryImage = rootView.findViewById(R.id.imgCategoryFirst);
            brandsViewAll = rootView.findViewById(R.id.butBrandsViewAll);
            brandTitle = rootView.findViewById(R.id.brandTitle);
            brandRecycler = rootView.findViewById(R.id.brandRecycler);
            dealsViewAll = rootView.findViewById(R.id.butDealsViewAll);
            dealsTitle = rootView.findViewById(R.id.dealsTitle);
            dealsFirstImage = rootView.findViewById(R.id.imgDealsFirst);
            dealsRecycler = rootView.findViewById(R.id.recycler_deals);
            firstDealName = rootView.findViewById(R.id.txtNameFirstDeals);
            firstDealFrame = (FrameLayout) rootView.findViewById(R.id.frameDealsFirst);
            firstCategoryFrame = (FrameLayout) rootView.findViewById(R.id.frameCategoryFirst);
            bestsellerText = rootView.findViewById(R.id.txtBestseller);
            orderAgainText = rootView.findViewById(R.id.txtOrderAgain);
            orderAgainFrame = (FrameLayout) rootView.findViewById(R.id.frameOrderAgain);
            bestSellerFrame = (FrameLayout) rootView.findViewById(R.id.frameBestSeller);
            orderSellerLayout = (LinearLayout) rootView.findViewById(R.id.linearOrderSeller);

            // Section heights are fractions of the display height in pixels. On a 2000 px tall
            // screen the banner gets 560 px, the first-category and first-deal tiles 480 px, and
            // the order-again and best-seller tiles 220 px.
            int imageHeightBanner = (int) (getScreenHeight() * 0.28);

            bannerSection.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeightBanner,
                    1f
            ));

            int imageHeight = (int) (getScreenHeight() * 0.24);

            firstCategoryFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeight,
                    1f
            ));

            int imageHeightOrder = (int) (getScreenHeight() * 0.11);

            orderAgainFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeightOrder,
                    1f
            ));

            firstDealFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeight,
                    1f
            ));

            // Order-again gets 10 px of right padding and best-seller gets 10 px of left padding,
            // so together they leave a 20 px gap where the two tiles meet.
            orderAgainFrame.setPadding(0,
                    0,
                    10,
                    0);

            bestSellerFrame.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    imageHeightOrder,
                    1f
            ));

            bestSellerFrame.setPadding(10,
                    0,
                    0,
                    0);

            Typeface tfextra = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JannaLTBold.ttf");


            bestsellerText.setTypeface(tfextra);
            // setLineSpacing takes an extra amount and a multiplier, so a multiplier of 0.6 packs
            // the two-line labels into 60 percent of the normal line height plus 0.6 px.
            bestsellerText.setLineSpacing(0.6F, 0.6F);
            orderAgainText.setTypeface(tfextra);
            orderAgainText.setLineSpacing(0.6F, 0.6F);

            featuredProducts = new ArrayList<>();
            featuredRecycler = rootView.findViewById(R.id.featuredRecycler);
            featuredRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            categoryList = new ArrayList<>();
            firstCategoryList = new ArrayList<>();
            categoriesRecycler = rootView.findViewById(R.id.recycler_view_categories);
            categoriesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            brandList = new ArrayList<>();
            dealsRecycler = rootView.findViewById(R.id.brandRecycler);
            brandRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            dealsList = new ArrayList<>();
            extraList = new ArrayList<>();
            dealsRecycler = rootView.findViewById(R.id.recycler_deals);
            dealsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

            // Place the Ramadan button below the banner and the order-again row
            try {
                // The offset is summed in dp and converted back to px. With a 2000 px screen and
                // density 2.0, 560 px becomes 280 dp and 220 px becomes 110 dp, and adding 55
                // gives 445 dp, so topMargin is 890 px and the width is 110 px. The layout is
                // hidden just above, and any failure here, such as layout params that are not
                // margin params, is ignored.
                int totalHeight = pxToDp((int) (getScreenHeight() * 0.28)) + pxToDp((int) (getScreenHeight() * 0.11)) + 55;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ramadanLayout.getLayoutParams();
                params.width = dpToPx(55);
                params.leftMargin = 0;
                params.topMargin = dpToPx(totalHeight);
            } catch (Exception e) {

            }


            fcButton = (FrameLayout) rootView.findViewById(R.id.butFC);

            final SwipeRefreshLayout pullToRefresh = rootView.findViewById(R.id.pullToRefresh);
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh casts the context to Ced_NavigationActivity, so the fragment
                    // must be hosted by that activity. Instead of reloading directly, it asks the
                    // activity to rebuild its pager and clears the activity's pending-refresh
                    // flags.
                    Ced_NavigationActivity.categoriesTabShown = false;
                    ((Ced_NavigationActivity) getContext()).refreshPager();
                    Ced_NavigationActivity.pendingHomeRefresh = false;
                    Ced_NavigationActivity.pendingCartRefresh = false;

                    // The spinner is stopped at once rather than when data arrives, because the
                    // reload is left to the rebuilt pager.
                    pullToRefresh.setRefreshing(false);
                }
            });

            // A null status would throw here, and the outer catch would then skip every later step
            // of setup, including the home-page load. INVISIBLE keeps the plain search bar's space
            // in the layout, while GONE removes the coupon and search frames entirely.
            if (fcEnabled.equals("true")) {

                couponFrame.setVisibility(View.VISIBLE);
                searchFrame.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
            } else {
                couponFrame.setVisibility(View.GONE);
                searchFrame.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }

            // The search frame, the clear icon, the search text and the right-hand search icon all
            // open the same SearchPageActivity; none of them passes a query.
            searchFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });

            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });

            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });

            searchIconRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });

            couponFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Guests are sent to login with fromfclogin set to "false", which differs from
                    // the fc button's login intent only in that extra.
                    Intent couponIntent;
                    if (customerSession.isLoggedIn()) {
                        couponIntent = new Intent(getActivity(), ReceiptActivity.class);

                    } else {
                        couponIntent = new Intent(getActivity(), Ced_Login.class);
                        couponIntent.putExtra("fromfclogin", "false");
                        couponIntent.putExtra("Checkout", "false");
                    }
                    startActivity(couponIntent);
                }
            });

            // This load runs while onCreateView is still executing. onResume calls loadHomePage
            // again right afterwards, and that call normally falls inside the 500 ms throttle and
            // is dropped.
            loadHomePage();

            fcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: a tap at 5000 ms stores 5000, so a second tap at 5600 ms is ignored
                    // because 600 is less than 1000, while a tap at 6100 ms goes through.
                    long currentClickTime = SystemClock.elapsedRealtime();
                    if ((currentClickTime - lastClickTime) < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Decision order: guests go to login; logged-in users with an fc login get the
                    // QR code for their stored FCUserId; everyone else goes through the phone
                    // flow, which asks for a number, verifies it, or looks up the customer.
                    if (customerSession.isLoggedIn()) {
                        if (customerSession.isFcLoggedIn()) {
                            // The FCUserId value from the fc details map becomes the QR dialog's
                            // code.
                            userFcId = customerSession.getFcDetails()
                                    .get("FCUserId");

                            if (!userFcId.equals(null)) {
                                if (getActivity() == null) {
                                    return;
                                }

                                // The activity's fragment manager is scanned for an existing QR
                                // dialog so that repeated taps do not stack copies. If the scan
                                // itself throws, the error is ignored and the dialog is still
                                // shown.
                                try {
                                    for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof FcQrDialogFragment) {
                                            return;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                qrDialog = new FcQrDialogFragment(getActivity(), userFcId);
                                qrDialog.show(getActivity().getSupportFragmentManager(), "ActionBottomDialog");
                            } else {
                                String phone = customerSession.getPhone();
                                // The null test comes first so that the later calls cannot be made
                                // on a null reference. Besides empty text, the literal string
                                // "null" also counts as having no phone.
                                if (phone == null ||
                                        phone.length() == 0 ||
                                        phone.equals("") ||
                                        phone.equals(null) ||
                                        phone.equals("null")) {
                                    if (getActivity() == null) {
                                    } else {

                                        try {
                                            for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                                if (fragment instanceof BraveTiaAddNumDialogFragment) {
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        // The add-number dialog is given this fragment as its
                                        // constructor argument and is shown at most once at a time
                                        // because of the scan above.
                                        addNumDialog = new BraveTiaAddNumDialogFragment(HomeMainFragmentNew.this);
                                        addNumDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                    }
                                } else {
                                    // An unverified number is checked with the server first; an
                                    // already verified number goes straight to the customer lookup
                                    // by phone, with isCustomerId set to false.
                                    if (!customerSession.isPhoneVerified()) {
                                        checkPhoneVerification(phone);
                                    } else {
                                        checkCustomerDetails(phone, false);
                                    }
                                }
                            }
                        } else {
                            String phone = customerSession.getPhone();
                            if (phone == null ||
                                    phone.length() == 0 ||
                                    phone.equals("") ||
                                    phone.equals(null) ||
                                    phone.equals("null")) {
                                if (getActivity() == null) {
                                } else {

                                    try {
                                        for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                            if (fragment instanceof BraveTiaAddNumDialogFragment) {
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    addNumDialog = new BraveTiaAddNumDialogFragment(HomeMainFragmentNew.this);
                                    addNumDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }
                            } else {
                                if (!customerSession.isPhoneVerified()) {
                                    checkPhoneVerification(phone);
                                } else {
                                    checkCustomerDetails(phone, false);
                                }
                            }
                        }
                    } else {
                        // Login is opened with fromfclogin set to "fclogin", which sets this path
                        // apart from the coupon button's login intent.
                        Intent intent = new Intent(getActivity(), Ced_Login.class);
                        intent.putExtra("fromfclogin", "fclogin");
                        intent.putExtra("Checkout", "false");
                        startActivity(intent);


                    }
                }
            });

            featuredViewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {
                    Intent intent = new Intent(getActivity(), FeaturedProductAllActivity.class);

                    startActivity(intent);
                }
            });

            dealsViewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {
                    Intent intent = new Intent(getActivity(), DealsAllActivity.class);

                    startActivity(intent);
                }
            });

            categoryViewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {
                    Intent intent = new Intent(getActivity(), CategoryAllActivity.class);

                    startActivity(intent);
                }
            });

            orderAgainFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {

                    // Both the order-again and best-seller tiles wait on categoriesLoaded, not on
                    // a flag of their own, so they become active once the categories section has
                    // loaded.
                    if (categoriesLoaded) {
                        Intent intent = new Intent(getActivity(), Ced_OrderAgain_Product_Listing.class);
                        getActivity().startActivity(intent);
                    }

                }
            });

            bestSellerFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {


                    if (categoriesLoaded) {
                        Intent intent = new Intent(getActivity(), Ced_Bestseller_Product_Listing.class);
                        getActivity().startActivity(intent);
                    }
                }
            });

            firstCategoryImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {

                    if (categoriesLoaded) {
                        Intent intent = new Intent(getActivity(), Ced_New_Product_Listing.class);
                        // The category id comes from the first entry of firstCategoryList, which
                        // loadFeaturedCategories fills from element 0 of the response.
                        intent.putExtra("ID", firstCategoryList.get(0).get("id"));
                        getActivity().startActivity(intent);
                    }
                }

            });

            dealsFirstImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {

                    // The tap opens the deals screen without extras; the linkType and linkId read
                    // from the deal banner are not passed on here.
                    if (dealsLoaded) {
                        Intent intent = new Intent(getActivity(), DealsExpandableActivity.class);
                        startActivity(intent);
                    }
                }
            });

            ramadanLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View buttonView) {

                    // get prev open BottomSheetDialogFragment
                    try {
                        // The guard returns if a RefineLocSuccessBottomDialogFragment is already
                        // among the activity's fragments; the dialog shown below is a
                        // PrayerTimeDialogFragment tagged "success".
                        for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof RefineLocSuccessBottomDialogFragment) {
                                return;
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {

                        prayerTimeDialog = new PrayerTimeDialogFragment();
                        prayerTimeDialog.show(getActivity().getSupportFragmentManager(), "success");

                    } catch (Exception e) {

                    }

                }
            });


        } catch (Exception e) {

        }

        return rootView;
    }

    /**
     * Reads the display metrics from the system Resources, so the value does not depend on the
     * fragment being attached, and it is reported in pixels.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private void loadHomePage() {

        // The throttle runs before the URL is rebuilt, so a call made within 500 ms of the last
        // accepted one changes nothing at all.
        if ((SystemClock.elapsedRealtime() - lastRefreshTime) < 500) {
            return;
        }
        lastRefreshTime = SystemClock.elapsedRealtime();

        // Example: customer id 42 and store id 3 give base +
        // "rest/V1/mobiconnect/module/gethomepage/42/3"; a guest without a store id gets
        // ".../gethomepage/0/".
        homeUrl = customerSession.getBaseUrl() +
                "rest/V1/mobiconnect/module/gethomepage/";

        if (customerSession.getCustomerId() != null) {
            homeUrl = homeUrl + customerSession.getCustomerId() + "/";
        } else {
            homeUrl = homeUrl + "0" + "/";
        }
        if (customerSession.getStoreId() != null) {
            homeUrl = homeUrl + customerSession.getStoreId();
        }

        homeLoadStage = 1;

        if (getActivity() == null) {
            return;
        } else {
            if (getActivity() != null) {
                // The loader animation is a view, so it is started on the UI thread, and
                // fetchHomePage is called from inside the same runnable after the animation
                // begins.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        loaderAnimation.setVisibility(View.VISIBLE);
                        loaderAnimation.setAnimation("loader.json");
                        loaderAnimation.loop(true);
                        loaderAnimation.playAnimation();

                        fetchHomePage(homeUrl, "category");
                    }
                });
            }
        }
    }

    /**
     * Posts the phone to verifyUrl. On a verified result it stores that fact and moves on to
     * checkCustomerDetails; otherwise it opens the code-verification dialog, and an "error" status
     * is shown to the user as a toast.
     */
    private void checkPhoneVerification(final String phone) {

        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("telephone", phone);

            // This local LoginPreferences shadows the field only for building the request; the
            // response handler writes through the field.
            LoginPreferences customerSession = new LoginPreferences(getActivity());
            jsonParam.put("customer_id", customerSession.getCustomerId());
            jsonParam.put("device_id", Ced_NavigationActivity.deviceId);
            if (customerSession.getStoreId() != null) {
                jsonParam.put("store_id", customerSession.getStoreId());
            }
        } catch (Exception e) {

        }

        // The body is the JSON text of jsonParam; if building it failed part-way, whatever keys
        // were already added are still sent.
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String responseString = result.toString();
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // The result is read from the first element of data.customer; any missing key
                    // throws JSONException, which the catch below swallows, so the tap ends
                    // silently.
                    JSONObject customer = jsonObj.getJSONObject("data").getJSONArray("customer").getJSONObject(0);
                    final String message = customer.getString("message");
                    String status = customer.getString("status");
                    if (status.equals("error")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        });


                    } else {

                        // Storing the verified flag makes the next fc tap skip this request and go
                        // straight to checkCustomerDetails.
                        String isPhoneVerified = customer.getString("is_phone_verified");
                        if (isPhoneVerified.equals("true")) {
                            customerSession.setPhoneVerified(Boolean.TRUE);
                            checkCustomerDetails(phone, false);
                        } else {
                            if (getActivity() == null) {
                                return;
                            }

                            if (getActivity() == null) {
                            } else {

                                // A verification dialog that is already open stops a second one
                                // from opening; the new dialog is given the phone number and this
                                // fragment.
                                try {
                                    for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof BraveTiaVerificationDialogFragment) {
                                            return;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                verificationDialog = new BraveTiaVerificationDialogFragment(phone, HomeMainFragmentNew.this);
                                verificationDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }, getActivity(), "POST", jsonParam.toString()).execute(verifyUrl);
    }

    /**
     * Parses the full home response itself rather than taking a section, and only a data.status of
     * exactly "enabled" shows and fills the banner pager; any other value leaves the section as it
     * is.
     */
    private void setupBanners(String data) {

        try {
            JSONObject jsonObj = new JSONObject(data);
            String bannerStatus = String.valueOf(jsonObj.getJSONObject("data").getString("status"));
            if (bannerStatus.equals("enabled")) {

                bannerSection.setVisibility(View.VISIBLE);

                bannerArray = jsonObj.getJSONObject("data").getJSONArray("banner");

                // The banner pages are managed through this fragment's child fragment manager, so
                // they belong to this fragment rather than to the activity.
                BannerPagerAdapter adapter = new BannerPagerAdapter(getChildFragmentManager(), getActivity(), bannerArray);
                bannerPager.setAdapter(adapter);

                // 30 becomes a period of 30 × 200 = 6000 ms in startBannerTimer, and each new
                // banner load restarts the slideshow from a fresh timer.
                startBannerTimer(30);

                bannerIndicator.setViewPager(bannerPager);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the Timer's background thread at each tick and moves the pager only through
     * runOnUiThread, because views may only be changed on the UI thread.
     */
    class BannerSlideTask extends TimerTask {
        public void run() {

            try {
                // The tick is skipped when the fragment is no longer attached to an activity or
                // when auto-scrolling is off; the timer itself keeps running.
                if (getActivity() == null) {
                    return;
                }

                if (!bannerAutoScroll) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {

                            // bannerPosition holds the next page to show and is post-incremented
                            // after each slide. With 3 banners the ticks set items 0, 1 and 2.
                            // Then 3 reaches the count, the position resets, and the cycle
                            // restarts at item 0.
                            if (bannerPosition >= bannerArray.length()) {
                                bannerPosition = 0;
                                bannerPager.setCurrentItem(bannerPosition++);
                            } else {
                                bannerPager.setCurrentItem(bannerPosition++);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * The request is sent with "NoLoader", and the response is split into its sections in a fixed
     * order: banners, featured products, featured categories, brands and then special deals.
     */
    private void fetchHomePage(String pUrl, final String pMode) {

        try {

            String homePageUrl = pUrl;
            Log.i("REposnse", "url: " + pUrl);

            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) throws JSONException {
                    Log.i("REposnse", "output: " + result.toString());
                    if (getActivity() == null) {
                        return;
                    }

                    if (getActivity() != null) {
                        // The loader is hidden and the order-again and best-seller row shown as
                        // soon as any response arrives, before it is parsed.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                loaderAnimation.setVisibility(View.GONE);
                                orderSellerLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                    JSONObject jsonObj;

                    // setupBanners catches its own errors, so a bad banner block does not stop the
                    // sections parsed after it.
                    setupBanners(result.toString());


                    jsonObj = new JSONObject(result.toString());
                    // Each section is read with getJSONArray or getJSONObject, which throw
                    // JSONException on a missing key. That exception leaves the callback, so every
                    // section after the missing one is not loaded.
                    JSONArray featuredProducts = jsonObj.getJSONObject("data").getJSONArray("featured_products");
                    loadFeaturedProducts(featuredProducts);

                    JSONArray categories = jsonObj.getJSONObject("data").getJSONArray("featured_categories");
                    loadFeaturedCategories(categories);

                    JSONArray brands = jsonObj.getJSONObject("data").getJSONArray("brands");
                    loadBrands(brands);

                    // When special_deal_banner.success is not "true" a null banner is passed on,
                    // and loadSpecialDeals reads the banner only when that same status is "true".
                    JSONObject dealDesc = jsonObj.getJSONObject("data").getJSONObject("special_deal_banner");
                    String dealStatus = dealDesc.getString("success");
                    JSONObject dealsBanner = null;

                    if (dealStatus.equals("true")) {
                        dealsBanner = dealDesc.getJSONArray("data").getJSONObject(0);
                    }
                    // Only the categories of the first special_deals entry are shown; any further
                    // entries are ignored.
                    JSONObject dealsList = jsonObj.getJSONObject("data").getJSONArray("special_deals").getJSONObject(0);
                    JSONArray dealsAll = dealsList.getJSONArray("categories");

                    loadSpecialDeals(dealsAll, dealsBanner, dealStatus);

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    orderSellerLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {

                                }

                            }
                        });
                    }
                }
            }, getActivity(), "NoLoader").execute(homePageUrl);

        } catch (final Exception e) {

            // This catch covers exceptions thrown while building or starting the request; in that
            // case the host activity is asked to rebuild its pager when auto-scroll is on.
            if (bannerAutoScroll) {
                ((Ced_NavigationActivity) getContext()).refreshPager();
                Ced_NavigationActivity.pendingHomeRefresh = false;
                Ced_NavigationActivity.pendingCartRefresh = false;
            }

        }
    }

    /**
     * Splits the categories in two. With five categories, element 0 fills the large first tile and
     * firstCategoryList, and elements 1 to 4 go to categoryList for the recycler. An empty array
     * leaves both lists empty and the tile unchanged.
     */
    private void loadFeaturedCategories(JSONArray pCategories) {
        try {
            if (getActivity() == null) {
                return;
            }

            firstCategoryList.clear();
            categoryList.clear();
            for (int i = 0; i < pCategories.length(); i++) {

                if (i == 0) {

                    firstCategoryFrame.setVisibility(View.VISIBLE);

                    JSONObject catObj = pCategories.getJSONObject(0);
                    // Glide shows the grey placeholder while the image loads and also when loading
                    // fails.
                    Glide
                            .with(getActivity())
                            .load(catObj.getString("image"))
                            .placeholder(R.drawable.placeholdergrey)
                            .error(R.drawable.placeholdergrey)
                            .into(firstCategoryImage);


                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", catObj.getString("id"));
                    map.put("name", catObj.getString("name"));
                    map.put("image", catObj.getString("image"));
                    firstCategoryList.add(map);

                    firstCategoryName.setText(catObj.getString("name"));

                    Typeface tfextra = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JannaLTBold.ttf");

                    firstCategoryName.setTypeface(tfextra);
                    firstCategoryName.setLineSpacing(0.5F, 0.5F);
                } else {

                    // A category missing id, name or image makes getString throw; the catch then
                    // ends the loop with the list only partly filled and skips the adapter update.
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject catObj = pCategories.getJSONObject(i);
                    map.put("id", catObj.getString("id"));
                    map.put("name", catObj.getString("name"));
                    map.put("image", catObj.getString("image"));
                    categoryList.add(map);
                }
            }

            if (getActivity() == null) {
                return;
            }
            // A new adapter is built over the refilled list on every load, and categoriesLoaded is
            // set only here, after the loop has finished.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    categoriesLoaded = true;

                    firstCategoryName.setVisibility(View.VISIBLE);

                    categoryViewAll.setVisibility(View.VISIBLE);
                    categoryTitle.setVisibility(View.VISIBLE);
                    categoriesRecycler.setVisibility(View.VISIBLE);
                    firstCategoryImage.setVisibility(View.VISIBLE);

                    categoriesAdapter =
                            new CategoryHomeAdapter(getActivity(), categoryList);
                    categoriesRecycler.setAdapter(categoriesAdapter);
                    categoriesAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only brand_id and image for each brand; an entry missing either key ends the loop and
     * leaves the recycler without its new adapter.
     */
    private void loadBrands(JSONArray pBrands) {
        try {
            brandList.clear();
            for (int i = 0; i < pBrands.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject catObj = pBrands.getJSONObject(i);
                map.put("brand_id", catObj.getString("brand_id"));
                map.put("image", catObj.getString("image"));
                brandList.add(map);
            }

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    brandTitle.setVisibility(View.VISIBLE);
                    brandRecycler.setVisibility(View.VISIBLE);

                    brandsAdapter =
                            new BrandHomeAdapter(getActivity(), brandList);
                    brandRecycler.setAdapter(brandsAdapter);
                    brandsAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * The first deal tile is filled from dealBanner only when dealStatus is "true"; the category
     * list below is rebuilt in both cases.
     */
    private void loadSpecialDeals(JSONArray pCategories, JSONObject dealBanner, String dealStatus) {
        try {

            if (dealStatus.equals("true")) {

                dealsFirstImage.setVisibility(View.VISIBLE);
                firstDealName.setVisibility(View.VISIBLE);
                // These two reads keep no value, but a missing id or link_name still throws
                // JSONException, and the catch then skips the deal list as well.
                dealBanner.getString("id");
                String name = dealBanner.getString("title");
                dealBanner.getString("link_name");

                // linkType and linkId are kept in fields and overwritten by each load that has a
                // banner.
                linkType = dealBanner.getString("link_type");
                linkId = dealBanner.getString("link_id");
                String image = dealBanner.getString("image");

                Glide
                        .with(getActivity())
                        .load(image)
                        .placeholder(R.drawable.placeholdergrey)
                        .error(R.drawable.placeholdergrey)
                        .into(dealsFirstImage);

                firstDealName.setText(name);

                Typeface tfextra = Typeface.createFromAsset(getActivity().getAssets(), "fonts/JannaLTBold.ttf");

                firstDealName.setTypeface(tfextra);
                firstDealName.setLineSpacing(0.5F, 0.5F);
            } else {
                // Only the image is hidden here; the name view keeps the visibility and text it
                // already had.
                dealsFirstImage.setVisibility(View.GONE);
            }

            // Each deal keeps id, name, image, product_count and display_text, all as strings read
            // straight from the JSON.
            dealsList.clear();
            for (int i = 0; i < pCategories.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject catObj = pCategories.getJSONObject(i);
                map.put("id", catObj.getString("id"));
                map.put("name", catObj.getString("name"));
                map.put("image", catObj.getString("image"));
                map.put("product_count", catObj.getString("product_count"));
                map.put("display_text", catObj.getString("display_text"));
                dealsList.add(map);
            }

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    dealsLoaded = true;

                    dealsTitle.setVisibility(View.VISIBLE);
                    dealsViewAll.setVisibility(View.VISIBLE);
                    dealsRecycler.setVisibility(View.VISIBLE);

                    dealsAdapter =
                            new DealsHomeAdapter(getActivity(), dealsList);
                    dealsRecycler.setAdapter(dealsAdapter);
                    dealsAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Copies each featured product into a string map for FeaturedProductAdapter. Optional fields
     * get fixed defaults, and the cart quantity is worked out from selected_quantity.
     */
    private void loadFeaturedProducts(JSONArray pProducts) {
        try {
            if (getActivity() == null) {
                return;
            }

            featuredProducts.clear();
            for (int i = 0; i < pProducts.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject prodObj = pProducts.getJSONObject(i);

                map.put("type", prodObj.getString("type"));
                map.put("product_image", prodObj.getString("product_image"));
                map.put("product_id", prodObj.getString("product_id"));
                map.put("product_name", prodObj.getString("product_name"));
                map.put("special_price", prodObj.getString("special_price"));
                map.put("regular_price", prodObj.getString("regular_price"));
                map.put("Inwishlist", prodObj.getString("Inwishlist"));
                map.put("wishlist_item_id", prodObj.getString("wishlist_item_id"));
                // Both progress flags start as "false" for every product on each load.
                map.put("addprogress", "false");
                map.put("itemprogress", "false");
                map.put("product_quantity", prodObj.getString("product_quantity"));
                map.put("uom_code", prodObj.getString("uom_code"));

                // Example: a selected_quantity of "3" gives quantity "3" and displayqtysection
                // "true"; "0", a negative value, "null" or no key at all gives "0" and "false".
                // Text that is not a number makes parseInt throw, and the catch then ends the
                // whole load.
                if (prodObj.has("selected_quantity")) {
                    if (!prodObj.getString("selected_quantity").equals(null) && !prodObj.getString("selected_quantity").equals("null")) {
                        if (Integer.parseInt(prodObj.getString("selected_quantity")) > 0) {
                            map.put("quantity", prodObj.getString("selected_quantity"));
                            map.put("displayqtysection", "true");
                        } else {
                            map.put("quantity", "0");
                            map.put("displayqtysection", "false");
                        }
                    } else {
                        map.put("quantity", "0");
                        map.put("displayqtysection", "false");
                    }
                } else {
                    map.put("quantity", "0");
                    map.put("displayqtysection", "false");

                }

                // The defaults when a key is missing are "0" for custom_option and offer, and
                // "No_Review" for review.
                if(prodObj.has("custom_option")) {
                    map.put("custom_option", prodObj.getString("custom_option"));
                } else {
                    map.put("custom_option", "0");
                }

                if(prodObj.has("offer")) {
                    map.put("offer", prodObj.getString("offer"));
                } else {
                    map.put("offer", "0");
                }

                if (prodObj.has("review")) {
                    map.put("review", prodObj.getString("review"));
                } else {
                    map.put("review", "No_Review");

                }
                featuredProducts.add(map);
            }

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    featuredTitle.setVisibility(View.VISIBLE);
                    featuredViewAll.setVisibility(View.VISIBLE);
                    featuredRecycler.setVisibility(View.VISIBLE);

                    featuredAdapter =
                            new FeaturedProductAdapter(getActivity(), featuredProducts);
                    featuredRecycler.setAdapter(featuredAdapter);
                    featuredAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the QR dialog for the given code unless one is already among the activity's fragments,
     * and ignores any error while doing so; onClaimResult is the only caller in this class.
     */
    private void showQrDialog(String code) {

        try {
            if (getActivity() == null) {
                return;
            }


            try {
                for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof FcQrDialogFragment) {
                        return;
                    }
                }
            } catch (Exception e) {

            }

            qrDialog = new FcQrDialogFragment(getActivity(), code);
            qrDialog.show(getActivity().getSupportFragmentManager(), "ActionBottomDialog");
        } catch (Exception e) {

        }
    }

    /**
     * Looks up a customer in the fc service, by phone number when isCustomerId is false or by
     * numeric customer id when it is true. It shows the loader while the request runs and opens a
     * success or create-account dialog from the reply.
     */
    public void checkCustomerDetails(final String phoneToCheck, final boolean isCustomerId) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    loaderAnimation.setVisibility(View.VISIBLE);

                    loaderAnimation.setAnimation("loader.json");
                    loaderAnimation.loop(true);
                    loaderAnimation.playAnimation();
                }
            });
        }

        if (getActivity() == null) {
            return;
        }

        // The service base URL and the access token header both come from string resources rather
        // than from the login preferences used by the other requests.
        final String url = getActivity().getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CustomerDetails";

        // Example: ("1234", true) sends {"custId":1234}, and ("0555", false) sends
        // {"phonenumber":"0555"}. A value that is not a number with isCustomerId true makes
        // Integer.parseInt throw before any request is sent.
        final int phoneId;
        if (isCustomerId) {
            phoneId = Integer.parseInt(phoneToCheck);
        } else {
            phoneId = 0;
        }
        JSONObject jsonParam = new JSONObject();
        try {
            if (isCustomerId) {
                jsonParam.put("custId", phoneId);
            } else {
                jsonParam.put("phonenumber", phoneToCheck);
            }
        } catch (JSONException e) {

        }

        // The client comes from ClientFactory for this activity, and the body is the JSON text
        // sent as UTF-8 application/json.
        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());

        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(jsonParam));

        Request request = new Request.Builder()
                .addHeader("x-access-token", getActivity().getResources().getString(R.string.xaccesstoken))
                .url(url)
                .post(body)
                .build();

        Call call = client.newCall(request);
        // enqueue runs the call off the main thread and delivers both callbacks on an OkHttp
        // worker thread, which is why every view change below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                loaderAnimation.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                try {
                    JSONObject jsonObj = new JSONObject(responseString);

                    String statusMessage = jsonObj.getString("statusMessage");

                    // Success needs both statusMessage "Success" and statusCode "1"; any other
                    // combination is treated as an unknown customer and leads to the
                    // create-account branch.
                    if (statusMessage.equals("Success") && jsonObj.getString("statusCode").equals("1")) {
                        String custId = jsonObj.getString("custId");
                        String phonenumber = jsonObj.getString("phonenumber");
                        String custname = jsonObj.getString("custname");
                        // The JSON values are read as int and widened to long, so values beyond
                        // the int range cannot be read. Example: avlpoint 150 and redeempoint 50
                        // give a finalPoint of 200.
                        long totalPoint = jsonObj.getInt("avlpoint");
                        long totalAmount = jsonObj.getInt("avlamount");
                        String accountNumber = jsonObj.getString("accountnumber");
                        long redeemPoint = jsonObj.getInt("redeempoint");
                        long redeemAmount = jsonObj.getInt("redeemamount");

                        // Totals include the already redeemed points and amount
                        long finalPoint = totalPoint + redeemPoint;
                        long finalAmount = totalAmount + redeemAmount;

                        // Only phone lookups open the success dialog; a successful lookup by
                        // customer id goes straight to hiding the loader.
                        if (!isCustomerId) {
                            if (getActivity() == null) {
                                return;
                            }

                            if (getActivity() != null) {

                                try {
                                    for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof BraveTiaSuccessLoginDialogFragment) {
                                            return;
                                        }
                                    }
                                    successLoginDialog = new BraveTiaSuccessLoginDialogFragment(custId, phonenumber,
                                            custname, finalPoint, finalAmount, accountNumber, HomeMainFragmentNew.this);
                                    successLoginDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                } catch (Exception e) {

                                }
                            }

                        }
                    } else {
                        // The create-account dialog is given phoneToCheck as it was passed in,
                        // which for a customer-id lookup is the id text rather than a phone
                        // number.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getActivity() == null) {
                        } else {

                            try {
                                for (androidx.fragment.app.Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof BraveTiaCreateAccountDialogFragment) {
                                        return;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            createAccountDialog = new BraveTiaCreateAccountDialogFragment(phoneToCheck, HomeMainFragmentNew.this);
                            createAccountDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                        }
                    }
                } catch (final JSONException e) {

                }
                // Reached after either branch and after a swallowed JSONException, so a reply that
                // cannot be parsed still hides the loader.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                loaderAnimation.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The ClaimListener callback. For a claim that was not made by customer id, the account number
     * is shown in the QR dialog through showQrDialog.
     */
    @Override
    public void onClaimResult(long finalPoint, long finalAmount, String accountNumber, boolean isCustomerId) {

        if (!isCustomerId) {
            try {
                showQrDialog(accountNumber);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 55 dp is 151.25, which gives 151 px. It needs
     * an attached activity, because getActivity() is dereferenced.
     */
    public int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Truncates instead of rounding: at density 2.75, 560 px is 203.6 dp, which gives 203. Used
     * with dpToPx for the Ramadan button offset.
     */
    public int pxToDp(int px) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return (int) (px / density);
    }

    /**
     * Cancels the previous timer before creating a new one, because a cancelled Timer cannot be
     * rescheduled and two timers would slide the banners twice as often.
     */
    public void startBannerTimer(int totalBannerDuaration) {
        try {
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            bannerTimer = new Timer();
            // The first slide runs at once, with no delay, and then every totalBannerDuaration ×
            // 200 ms. A value of 0 or less gives a period that is not positive, so
            // scheduleAtFixedRate throws and the catch leaves no timer running.
            bannerTimer.scheduleAtFixedRate(new BannerSlideTask(), 0, totalBannerDuaration * 200);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroyView() {
        // The banners go with the view, so their slideshow stops; a new view starts its own.
        if (bannerTimer != null)
            bannerTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Resuming turns auto-scroll back on. A new banner load then restarts the timer that
        // onDestroyView cancelled.
        isActive = true;
        bannerAutoScroll = true;


        try {
            if (getView() != null) {
                // The login preferences are recreated so that a login or logout done on another
                // screen changes the customer id in the reloaded URL. The reload is skipped when
                // no view exists, and it is also subject to the 500 ms throttle.
                customerSession = new LoginPreferences(getActivity());
                loadHomePage();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Passes the visibility hint to the base class and does nothing more, so no loading here
     * depends on visibility hints.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }
}
