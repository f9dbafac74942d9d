/*
 * Runs the app's main screen: a five-page ViewPager (home, search categories, cart, wish list,
 * more) kept in step with a bottom navigation bar, with a count badge on the cart tab. onCreate
 * wires preferences, the pager and its two-way sync with the bar, starts the push-token service,
 * looks up an account number and may show a biometric sheet. Each onResume with a network rebuilds
 * the cart request parameters and posts them to the cart-count endpoint. The JSON reply updates
 * the static cartItemsCount and badge, logs an inactive customer out, or redirects to an error
 * screen. Public static flags such as openSearchOnResume, openCartOnResume and the pending refresh
 * pair are read in onResume and onPageSelected to pick a page or rebuild the pages.
 */
package com.syvidor.app.mn_app_navigation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.account.CartPreferences;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import adapters.MainPagerAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.BiometricBottomDialogFragment;
import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mainfragments.MoreMainFragment;
import com.syvidor.app.mainfragments.SearchCategoriesMainFragment;
import com.syvidor.app.mainfragments.WishListMainFragment;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_notification.FcmTokenRegistrationService;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quality.QualityLevel;
import quality.QualityMonitor;

import storage.CacheRegistry;
import storage.LocalStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Ced_NavigationActivity extends AppCompatActivity {

    /**
     * cartItemsCount keeps the count text exactly as the server returns it, with "no_count"
     * meaning no count has arrived yet; both badge writers show "0" in that case. deviceId is
     * filled from the Android ID in onCreate.
     */
    public static String cartItemsCount = "no_count", deviceId, cartSummary;
    /**
     * openSearchOnResume and openCartOnResume are one-shot: whoever acts on them switches the page
     * and clears them. pendingHomeRefresh and pendingCartRefresh make the pages rebuild when the
     * home (0) or wish list (3) page is selected or resumed, and both are then cleared together.
     */
    public static boolean isHavingDownloadableOnly, openSearchOnResume = false, fromFcLogin = false,
            categoriesTabShown = false,
            cartLoaded = false,
            pendingHomeRefresh = false,
            pendingCartRefresh = false;
    /**
     * Static so that the static updateCartBadge can reach the bar's cart item; it is assigned in
     * onCreate.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * The count TextView inflated into the cart tab in onCreate; it is static so that static code
     * can set its text without an activity reference.
     */
    @SuppressLint("StaticFieldLeak")
    public static TextView cartBadgeView;
    public static boolean openCartOnResume = false, braveTiaUpdated = false;
    public String pendingUrl = "", pendingTitle = "";
    /**
     * Read from the "addmore" and "tocart" extras; once the pages are set up, addmore opens page
     * 1, otherwise tocart opens page 2.
     */
    public boolean addMoreRequested = false, toCartRequested = false;
    public LoginPreferences loginSession;
    public LocalStore guestCartSession;
    public CartPreferences customerPrefs;
    HomeMainFragmentNew homeFragment;
    CartMainFragment cartFragment;
    WishListMainFragment wishListFragment;
    MoreMainFragment moreFragment;
    String cartResponse;
    Fragment currentFragment = null;
    /**
     * Index 0 to 4 of the shown pager page, in the same order as the bar items. Tab taps, swipes
     * and page selections update it, and onBackPressed and onResume read it.
     */
    int currentTabIndex = 0;
    String fromFcLoginExtra = "false";
    /**
     * The bar item checked last; onPageSelected unchecks it, or item 0 on the first call, before
     * checking the new one.
     */
    MenuItem prevMenuItem;
    /**
     * True for 2000 ms after a first back press on the home page; a second press inside that
     * window leaves for the launcher.
     */
    boolean backPressedOnce = false;
    /**
     * Its isModuleAvailable result decides whether handleCartResponse parses the reply or
     * redirects to Ced_NoModule.
     */
    LocalStore cartManager;
    /**
     * Session base URL plus the cart-count REST path; fetchCartCount rebuilds it before each
     * request, so a changed base URL is picked up.
     */
    String cartCountUrl;
    BiometricBottomDialogFragment biometricDialog;
    LoginPreferences sessionStore;
    MainPagerAdapter pagerAdapter;
    private FirebaseAnalytics firebaseAnalytics;
    private QualityMonitor connectionQuality;
    private ViewPager mainPager;
    /**
     * Built by buildCartParameters and sent by fetchCartCount as the "parameters" field, so it
     * must be built before each request.
     */
    JSONObject cartParameters;
    private QualityLevel networkState = QualityLevel.UNKNOWN;
    private AlertDialog alertDialog = null;
    private ArrayList<String> recentSearches = new ArrayList<>();
    private ArrayList<String> recentCategories = new ArrayList<>();

    /**
     * Child 0 of the bar is its menu view, and each of its children is one item. The loop clears
     * the padding on each item's large label, found by the Material id largeLabel, and skips the
     * item if that view is not a TextView.
     */
    private void styleBottomNavLabels() {
        ViewGroup navBar = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        for (int idx = 0; idx < navBar.getChildCount(); idx++) {
            BottomNavigationItemView navItem = (BottomNavigationItemView) navBar.getChildAt(idx);
            View labelView = navItem.findViewById(R.id.largeLabel);
            if (labelView instanceof TextView) {
                ((TextView) labelView).setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Starts FcmTokenRegistrationService from this activity; the ctx argument is not used. Any
     * exception from startService is swallowed, so a failed start does not stop onCreate or the
     * permission callback.
     */
    private void startFcmService(Context ctx) {
        try {
            Intent serviceIntent = new Intent(this, FcmTokenRegistrationService.class);
            startService(serviceIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new adapter and five new fragments, added in a fixed order that makes page indices
     * 0 to 4 match the bar items. Setting the adapter replaces the previous one, which is how
     * refreshPager rebuilds every page. setCurrentItem(1) for search, setCurrentItem(2) for cart,
     * and the child index 2 used for the cart badge all rely on this order.
     */
    private void setupPagerFragments(ViewPager pager) {
        try {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

            homeFragment = new HomeMainFragmentNew(this);
            searchFragment = new SearchCategoriesMainFragment(this);
            cartFragment = new CartMainFragment(this);
            wishListFragment = new WishListMainFragment(this);
            moreFragment = new MoreMainFragment(this);

            pagerAdapter.addFragment(homeFragment);
            pagerAdapter.addFragment(searchFragment);
            pagerAdapter.addFragment(cartFragment);
            pagerAdapter.addFragment(wishListFragment);
            pagerAdapter.addFragment(moreFragment);

            pager.setAdapter(pagerAdapter);
        } catch (Exception ignored) {
        }
    }


    /**
     * Page 1 of the pager; assigned in setupPagerFragments along with the other four pages.
     */
    SearchCategoriesMainFragment searchFragment;

    /**
     * Shows a non-cancelable alert with a fixed "temporarily unavailable" title and message, and
     * OK only dismisses it. Any exception while building or showing the dialog is ignored, so the
     * caller always carries on.
     */
    public static void showUnavailableDialog(Activity activity) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage("This feature is temporarily unavailable.\nTry again later")
                    .setTitle("Temporarily Unavailable")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the count into the badge, or "0" while it is still the sentinel. When animate is
     * true, it also bounces the badge with YoYo and plays a virtual-key haptic on the cart tab
     * that ignores the global haptic setting. The method touches views, so callers must be on the
     * UI thread.
     */
    public static void updateCartBadge(boolean animate) {
        try {
            try {
                if (!cartItemsCount.equals("no_count") && cartBadgeView != null) {
                    cartBadgeView.setText(cartItemsCount);
                } else {
                    cartBadgeView.setText("0");
                }
            } catch (Exception ignored) {
            }
            if (animate) {
                // Child 0 of the bar is the menu view, and its child 2 is the cart item, matching
                // cart page index 2.
                BottomNavigationMenuView navMenu = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
                BottomNavigationItemView cartTab = (BottomNavigationItemView) navMenu.getChildAt(2);
                YoYo.with(Techniques.BounceIn).playOn(cartBadgeView);
                cartTab.setHapticFeedbackEnabled(true);
                cartTab.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the same dialog as showUnavailableDialog unless the message is longer than five
     * characters, in which case that message is shown with no title. For example, "Error" (5
     * characters) falls back to the generic text, while "Out of stock" (12) is shown as given. A
     * null message throws inside the try, and no dialog appears.
     */
    public static void showMessageDialog(Activity activity, String message) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            if (message.length() > 5) {
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            } else {
                builder.setMessage("This feature is temporarily unavailable.\nTry again later")
                        .setTitle("Temporarily Unavailable")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the first object of the JSON array held in cartResponse. It is called from
     * fetchCartCount's OkHttp callback and so runs off the main thread, which is why badge and
     * toast updates are posted with runOnUiThread. JSON errors propagate to that callback, which
     * prints them.
     */
    public void handleCartResponse() throws JSONException {
        Intent redirectIntent;
        if (cartManager.isModuleAvailable()) {
            JSONArray responseArray = new JSONArray(cartResponse);
            JSONObject cartData = responseArray.getJSONObject(0);
            // A "header" value of "false" opens Ced_UnAuthourizedRequestError in a new, cleared
            // task and skips the rest of the parsing.
            if (cartData.has("header")) {
                if (cartData.getString("header").equals("false")) {
                    redirectIntent = new Intent(this, Ced_UnAuthourizedRequestError.class);
                    redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(redirectIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    return;
                }
            }
            // For example, {"success":"true","items_count":"3"} stores "3" and shows 3 on the
            // badge. The name and gender below are then read with getString, which throws if
            // either key is missing.
            if (cartData.getString("success").equals("true")) {
                cartItemsCount = cartData.getString("items_count");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cartItemsCount.equals("no_count")) {
                            cartBadgeView.setText(cartItemsCount);
                        } else {
                            cartBadgeView.setText("0");
                        }
                    }
                });
            } else {
                // A reply that is not a success still updates the name and gender when it carries
                // "gender"; without that key, nothing is stored.
                if (!cartData.has("gender")) {
                    return;
                }
            }
            // Gender is lower-cased before it is saved, so "Male" is stored as "male".
            customerPrefs.setGender(cartData.getString("gender").toLowerCase());
            customerPrefs.setName(cartData.getString("name"));
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Ced_NavigationActivity.this, getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                }
            });
            // The NEW_TASK and CLEAR_TASK flags drop the existing back stack, so Ced_NoModule
            // becomes the only screen.
            redirectIntent = new Intent(this, Ced_NoModule.class);
            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(redirectIntent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The search page is selected 100 ms later, after the tab switch below has run in this
        // same call, so the pager ends on page 1.
        if (openSearchOnResume) {
            openSearchOnResume = false;
            mainPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainPager.setCurrentItem(1);
                }
            }, 100);
        }

        // From any page other than home, back returns to the home page instead of leaving.
        if (currentTabIndex != 0) {
            currentTabIndex = 0;
            mainPager.setCurrentItem(0);
        } else if (backPressedOnce) {
            // The second press sends the launcher's home intent rather than finishing, so this
            // activity stays in its task.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } else {
            try {
                Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
            } catch (Exception looperError) {
            }
            backPressedOnce = true;
            // Posting on the main looper clears the flag after 2000 ms, which closes the
            // double-press window.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a set order: layout before any findViewById, preferences before URLs,
        // listeners before the pages are set up, pages before setCurrentItem, and the bar before
        // the badge. The whole body sits in one try, so an exception at any step silently skips
        // every later step.
        super.onCreate(savedInstanceState);
        int sdkVersion = Build.VERSION.SDK_INT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_nav_main);
        try {
            deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
            Ced_NoInternetconnection.fromSplash = Boolean.FALSE;

            try {
                // On API 33 and above, notification posting needs a runtime grant. Request code 1
                // is matched in onRequestPermissionsResult, which starts the service again when
                // the grant arrives; the call below starts it either way.
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new
                                String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                startFcmService(getApplicationContext());
            } catch (Exception ignored) {
            }

            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            } catch (Exception ignored) {
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            sessionStore = new LoginPreferences(this);
            cartCountUrl = sessionStore.getBaseUrl() + "rest/V1/mobiconnect/checkout/getcartcount";
            connectionQuality = QualityMonitor.getInstance();
            customerPrefs = new CartPreferences(this);
            this.loginSession = new LoginPreferences(this);
            this.guestCartSession = new LocalStore(this);
            cartManager = new LocalStore(this);
            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            this.addMoreRequested = getIntent().getBooleanExtra("addmore", false);
            this.toCartRequested = getIntent().getBooleanExtra("tocart", false);
            this.fromFcLoginExtra = getIntent().getStringExtra("fromfclogin");
            // fromFcLogin becomes true only when "fromfclogin" equals "fclogin"; nothing here sets
            // it back to false.
            if (getIntent().getStringExtra("fromfclogin") != null && getIntent().getStringExtra("fromfclogin").equals("fclogin")) {
                fromFcLogin = true;
            }
            mainPager = (ViewPager) findViewById(R.id.viewpager);
            // A limit of four neighbours keeps all five pages alive, so switching tabs does not
            // recreate their fragments.
            mainPager.setOffscreenPageLimit(4);

            try {
                new NetworkUtils(getApplicationContext());
                if (NetworkUtils.isNetworkAvailable(this)) {
                    loginSession = new LoginPreferences(this);
                    // Only a user logged in both normally and through FC gets the asynchronous
                    // account-number lookup, keyed by the "FCUserId" entry of the FC details.
                    if (loginSession.isLoggedIn() && loginSession.isFcLoggedIn()) {
                        Map<?, ?> fcDetails = loginSession.getFcDetails();
                        String fcUserId = (String) fcDetails.get("FCUserId");
                        fetchAccountNumber(fcUserId);
                    }
                }
            } catch (Exception ignored) {
            }

            // Each tap moves the pager to the matching page and returns false, so the bar does not
            // check the item itself; onPageSelected does the checking, which keeps taps and swipes
            // on one path.
            bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.tab_home:
                            currentTabIndex = 0;
                            mainPager.setCurrentItem(0);
                            return false;
                        case R.id.tab_search:
                            currentTabIndex = 1;
                            mainPager.setCurrentItem(1);
                            return false;
                        case R.id.tab_cart:
                            currentTabIndex = 2;
                            mainPager.setCurrentItem(2);
                            return false;
                        case R.id.tab_favourite:
                            currentTabIndex = 3;
                            mainPager.setCurrentItem(3);
                            return false;
                        case R.id.tab_more:
                            currentTabIndex = 4;
                            mainPager.setCurrentItem(4);
                            return false;
                        default:
                            return false;
                    }
                }
            });

            mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a swipe, position is the leftmost visible page, so currentTabIndex
                    // follows the drag before a page is selected.
                    currentTabIndex = position;
                    // The themed status bar colour and the fullscreen layout flag are reapplied on
                    // every scroll and selection, replacing the white bar set at the start of
                    // onCreate.
                    getWindow().setStatusBarColor(getResources().getColor(R.color.AppTheme));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                @Override
                public void onPageSelected(int position) {
                    currentTabIndex = position;
                    getWindow().setStatusBarColor(getResources().getColor(R.color.AppTheme));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    // Selecting home or wish list while a refresh is pending sets
                    // HomeMainFragmentNew.homeLoadStage to 1 and has the adapter refresh its
                    // fragments. Both flags are then cleared, so the refresh happens once.
                    if (position == 0 && (pendingCartRefresh || pendingHomeRefresh)) {
                        HomeMainFragmentNew.homeLoadStage = 1;
                        pagerAdapter.refreshFragments();
                        pendingHomeRefresh = false;
                        pendingCartRefresh = false;
                    }
                    if (position == 3 && (pendingCartRefresh || pendingHomeRefresh)) {
                        HomeMainFragmentNew.homeLoadStage = 1;
                        pagerAdapter.refreshFragments();
                        pendingHomeRefresh = false;
                        pendingCartRefresh = false;
                    }
                    // Keeps the bar's checked item in step with swipes, which relies on menu items
                    // being in page order. For example, swiping from page 0 to page 2 unchecks
                    // item 0 and checks item 2.
                    MenuItem selectedItem = prevMenuItem;
                    if (selectedItem == null) {
                        selectedItem = bottomNavigation.getMenu().getItem(0);
                    }
                    selectedItem.setChecked(false);
                    bottomNavigation.getMenu().getItem(position).setChecked(true);
                    prevMenuItem = bottomNavigation.getMenu().getItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The pages are set up after both listeners are attached, so the selection below also
            // updates the bar and currentTabIndex.
            setupPagerFragments(mainPager);
            if (addMoreRequested) {
                mainPager.setCurrentItem(1);
            } else if (toCartRequested) {
                mainPager.setCurrentItem(2);
            }

            ViewGroup navBarMenu = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            styleBottomNavLabels();
            BottomNavigationItemView cartNavItem = (BottomNavigationItemView) navBarMenu.getChildAt(2);
            // attachToRoot is true, so inflate returns the cart item itself, and the badge
            // TextView is then found inside it.
            View rootView = LayoutInflater.from(this).inflate(R.layout.notification_badge, cartNavItem, true);
            cartBadgeView = (TextView) rootView.findViewById(R.id.notifcount);

            // The quality is compared by its name, so only the "POOR" level triggers the
            // low-connection toast.
            if (connectionQuality.getQuality().toString().equals("POOR")) {
                Toast.makeText(this, "Low Network connection is detected", Toast.LENGTH_LONG).show();
            }

            // On API levels above 29, a logged-in user with usable biometrics who has not skipped
            // them gets the biometric sheet. The loop first checks the fragment manager so that a
            // sheet already present is not added twice; returning there ends onCreate, and this is
            // its last step anyway.
            if (this.loginSession.isLoggedIn() && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                BiometricManager biometricManager = BiometricManager.from(getApplicationContext());
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS &&
                        !loginSession.isBiometricSkipped()) {
                    try {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        for (Fragment frag : fragments) {
                            if (frag instanceof BiometricBottomDialogFragment) {
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    biometricDialog = new BiometricBottomDialogFragment();
                    biometricDialog.show(getSupportFragmentManager(), "REpo");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        // Code 1 is the notification request made in onCreate; when it is granted, the push-token
        // service is started.
        if (code == 1) {
            try {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
                    startFcmService(getApplicationContext());
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        // With a network, every resume rebuilds the parameters and posts a cart-count request,
        // then chooses the page: search first, then cart, then the refresh rules for the current
        // tab. Without a network, it opens Ced_NoInternetconnection with "fromsplash" set to
        // false. super.onResume runs at the end even when an exception is swallowed.
        try {
            new NetworkUtils(this);
            if (NetworkUtils.isNetworkAvailable(this)) {
                buildCartParameters();
                if (openSearchOnResume) {
                    mainPager.setCurrentItem(1);
                    openSearchOnResume = false;
                } else if (openCartOnResume) {
                    mainPager.setCurrentItem(2);
                    openCartOnResume = false;
                } else {
                    // On home, the pages are rebuilt only when a refresh is pending, but the flags
                    // are cleared either way. On wish list, both the rebuild and the clearing
                    // happen only when a refresh is pending, and other tabs leave the flags set.
                    if (currentTabIndex == 0) {
                        if (pendingCartRefresh || pendingHomeRefresh) {
                            refreshPager();
                        }
                        mainPager.setCurrentItem(currentTabIndex);
                        pendingHomeRefresh = false;
                        pendingCartRefresh = false;
                    } else if (currentTabIndex == 3) {
                        if (pendingCartRefresh || pendingHomeRefresh) {
                            refreshPager();
                            mainPager.setCurrentItem(currentTabIndex);
                            pendingHomeRefresh = false;
                            pendingCartRefresh = false;
                        }
                    }
                }
            } else {
                Intent noNetworkIntent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                noNetworkIntent.putExtra("fromsplash", false);
                startActivity(noNetworkIntent);
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * Rebuilds every page by creating a new adapter and new fragments.
     */
    public void refreshPager() {
        setupPagerFragments(mainPager);
    }

    /**
     * Sends {"parameters": cartParameters} with a bearer access key and a header string taken from
     * resources. If cartParameters is null, org.json's put removes the key, and the body is {}.
     * The call is enqueued, so it returns at once, and the reply is handled on an OkHttp thread.
     */
    public void fetchCartCount() {
        sessionStore = new LoginPreferences(this);
        cartCountUrl = sessionStore.getBaseUrl() + "rest/V1/mobiconnect/checkout/getcartcount";

        final JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("parameters", this.cartParameters);
        } catch (JSONException ignored) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(this);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(requestBody));

        Request req = new Request.Builder()
                .addHeader("Authorization", "Bearer " + sessionStore.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(cartCountUrl)
                .post(body)
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call; the badge keeps its last value.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in cartResponse, where
                // handleCartResponse reads it.
                cartResponse = response.body().string();
                // A reply that mentions neither "success" nor "items_count" is ignored.
                if (cartResponse.contains("success") || cartResponse.contains("items_count")) {
                    JSONArray cartResponseArray = null;
                    try {
                        cartResponseArray = new JSONArray(cartResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    JSONObject cartData = null;
                    try {
                        cartData = cartResponseArray.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A "customer_is_active" value of "0" means the account was deactivated. Any
                    // other value, or a failed read that leaves the default "1", goes to normal
                    // handling.
                    if (cartResponse.contains("customer_is_active")) {
                        String isActive = "1";
                        try {
                            isActive = cartData.getString("customer_is_active");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isActive.equals("0")) {
                            try {
                                // Full logout: clears the cart, name, gender and default address,
                                // logs out of the Facebook SDK and the session, resets the cached
                                // user fields and sets the cart id and customer group to "0". It
                                // then restarts this activity in a fresh task, so every page
                                // reloads as a guest.
                                cartItemsCount = "0";
                                customerPrefs.clearCart();
                                customerPrefs.clearNameAndGender();
                                customerPrefs.setCartId("0");
                                DefaultAddressStore dAddress = new DefaultAddressStore(getApplicationContext());
                                dAddress.deleteAddress();
                                cartItemsCount = "0";
                                // The Facebook SDK is initialized first, before LoginManager is
                                // used to log out.
                                FacebookSdk.sdkInitialize(getApplicationContext());
                                LoginManager.getInstance().logOut();
                                sessionStore.setCustomerGroupId("0");
                                customerPrefs.setCartId("0");
                                sessionStore.logout();
                                CacheRegistry.cachedUserInfo = "";
                                CacheRegistry.cachedUserDetail = "";
                                CacheRegistry.cachedUserCode = "";
                                CacheRegistry.userDataLoaded = false;
                                CacheRegistry.userDataSynced = false;
                                customerPrefs.setCartId("0");

                                // Redirect to a fresh instance of the current activity
                                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            } catch (Exception e) {
                                return;
                            }

                            return;
                        } else {
                            try {
                                handleCartResponse();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            handleCartResponse();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void buildCartParameters() {
        // A logged-in user sends hashkey, customer_id and store_id when set. A guest with no cart
        // id sends only cart_id "0". A guest with a cart id sends it along with store_id when set;
        // for example, cart "57" in store "1" gives {"cart_id":"57","store_id":"1"}. The request
        // is sent right after, so each one uses freshly built parameters.
        try {
            this.cartParameters = new JSONObject();
            if (sessionStore.isLoggedIn()) {
                cartParameters.put("hashkey", sessionStore.getPassword());
                cartParameters.put("customer_id", sessionStore.getCustomerId());
                if (sessionStore.getStoreId() != null) {
                    cartParameters.put("store_id", sessionStore.getStoreId());
                }
            } else if (customerPrefs.getCartId() == null) {
                cartParameters.put("cart_id", "0");
            } else {
                cartParameters.put("cart_id", customerPrefs.getCartId());
                if (sessionStore.getStoreId() != null) {
                    cartParameters.put("store_id", sessionStore.getStoreId());
                }
            }
            fetchCartCount();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts {"customer_id": fcUserId} with an x-access-key header to the FC redeem base URL plus
     * the account-number path. The call is asynchronous, and a failure, a JSON error or any other
     * status leaves the session unchanged.
     */
    public void fetchAccountNumber(String fcUserId) {
        try {
            final String apiUrl = getResources().getString(R.string.fc_redeem_baseUrl) + "customer/GetAccountNumber";

            final JSONObject postData = new JSONObject();
            try {
                postData.put("customer_id", fcUserId);
            } catch (JSONException e) {
            }

            OkHttpClient client = ClientFactory.createClientForActivity(this);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(postData));

            Request request = new Request.Builder()
                    .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
                    .url(apiUrl)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    JSONObject responseObj = null;

                    try {
                        responseObj = new JSONObject(responseBody);
                        String statusText = responseObj.getString("status");
                        // Locale.ROOT keeps the case folding independent of the device language,
                        // so "TRUE" and "True" both match.
                        if (statusText.toLowerCase(Locale.ROOT).equals("true")) {
                            String accountNumber = responseObj.getString("account_number");
                            // The account number is saved in the login session, and the session
                            // records that the lookup API has been called.
                            loginSession.setFcAccountNumber(accountNumber);
                            loginSession.markApiCalled();
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
