/*
 * Runs the app's launch screen: it clears the cache directory, asks Google Play whether an in-app
 * update is pending, and posts the app version to the server to fetch store settings and the list
 * of enabled modules. The server reply is saved to login and local preferences, then compared with
 * a locally stored, twice-encoded config, so each feature flag is turned on only when both lists
 * name the module. Routing then goes to a notification target, a featured-banner screen or the
 * main navigation. Each delayed route checks updateInProgress when it fires, so an update flow
 * started by startUpdateCheck takes over navigation through onActivityResult. Offline launches
 * hand off to a no-internet screen, and failures while decoding the stored config restart this
 * activity in a fresh task.
 */
package com.syvidor.app.mn_activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LocaleHelper;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.account.PushNotificationPreferences;
import config.StoredConfig;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import startup.StartupHelper;
import storage.LocalStore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SplashActivity extends AppCompatActivity {

    CardView iconCard;
    /**
     * Holds the decoded stored config from the latest loadModuleList call; it is an empty string
     * when decoding failed.
     */
    String lastResponse;
    StoredConfig ss;
    CartPreferences cartPreferences;
    LoginPreferences nss;
    LocalStore mss;
    LocaleHelper localeHelper;
    JSONObject obj;
    /**
     * Endpoint for the config request, built in onCreate from the saved base URL; fetchAppConfig
     * reads it on the first launch and on a refetch after reconnecting.
     */
    String url1 = "";
    /**
     * url2 to url9 each hold one module key, copied in handleConfigResponse when the server reply
     * lists that module; an empty string means the module was absent, and loadModuleList turns
     * each slot into one feature flag.
     */
    String url2 = "";
    String url3 = "";
    String url4 = "";
    String url5 = "";
    String url6 = "";
    String url7 = "";
    String url8 = "";
    String url9 = "";
    boolean isdecodecompleted = true;
    String textout1 = "";
    String textout2 = "";
    String textout3 = "";
    private String repo = "REpo";
    public static String noCount = "no_count";
    private PushNotificationPreferences pushPreferences;
    TextView noInternetText;
    /**
     * Set when a launch found no network, so that a later connectionStatus(true) refetches the
     * config instead of doing nothing.
     */
    boolean wasOffline = false;

    private AppUpdateManager appUpdateManager;

    /**
     * Only a successful lookup is handled; if the lookup fails, handleUpdateInfo is never called
     * and updateInProgress keeps whatever value it had.
     */
    private void startUpdateCheck() {
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this::handleUpdateInfo);
    }

    /**
     * Only the two status values tested here start the update flow. For any other value the splash
     * flow carries on by itself, unless an earlier flow left routing waiting; then it navigates.
     */
    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {

        // Both conditions must hold for a fresh update, and the flow is then started with the same
        // type value that was checked as allowed.
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            startUpdateFlow(appUpdateInfo);
        }
        else if ( appUpdateInfo.updateAvailability() == 3) {

            // resume an update that is already in progress
            startUpdateFlow(appUpdateInfo);
        }
        else if (updateInProgress) {
            // Reached when an earlier flow came back without success and a new check finds nothing
            // left to update; the flag is cleared and navigation happens here, because the delayed
            // routes skipped it while the flag was set.
            updateInProgress = false;
            openNavigationAfterUpdate();
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task that share its affinity,
     * so Back from navigation does not return to the splash.
     */
    private void openNavigationAfterUpdate() {
        Intent a = new Intent(SplashActivity.this, Ced_NavigationActivity.class);
        startActivity(a);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        finishAffinity();
    }

    /**
     * This is set before the flow starts and cleared only when the flow cannot start or no update
     * remains. While it is true, every delayed route below skips navigation, so onActivityResult
     * decides where to go next.
     */
    private boolean updateInProgress = false;
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // Remembers whether a flow had already been started, so that a failure here knows whether
        // the delayed routes may already have given up navigating.
        boolean recheck = updateInProgress;
        try {
            // Set before the call, so any delayed route that fires in the meantime sees it and
            // holds back.
            updateInProgress = true;
            // Request code 124 is matched in onActivityResult to pick up the result of this flow.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 124);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // Clearing the flag lets a still-pending delayed route navigate on its own.
            updateInProgress = false;
            // When a flow had been started earlier, the delayed route may already have fired and
            // skipped, so navigation has to happen here instead.
            if (recheck) {
                openNavigationAfterUpdate();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the update flow's request code is handled; all other results are left to the
        // superclass call above.
        if (requestCode == 124) {

            // A cancelled flow sends the user straight to navigation, and the return keeps the
            // branches below from also running.
            if (resultCode == RESULT_CANCELED) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent a = new Intent(SplashActivity.this, Ced_NavigationActivity.class);
                        startActivity(a);
                        overridePendingTransition(R.anim.magenative_slide_in,
                                R.anim.magenative_slide_out);

                        finishAffinity();
                    }
                });

                return;

            }

            // After a successful flow the activity is recreated, so onCreate runs again from the
            // start with updateInProgress back at false, including a fresh update check and config
            // request.
            if (resultCode == RESULT_OK) {

                runOnUiThread(new
                                      Runnable() {
                                          public void run() {
                                              SplashActivity.this.recreate();
                                          }
                                      }
                );


            } else {

                // Any other result code starts a new check. updateInProgress is still true from
                // startUpdateFlow, so handleUpdateInfo either restarts the flow or, if no update
                // remains, navigates by itself.
                runOnUiThread(new
                                      Runnable() {
                                          public void run() {
                                              startUpdateCheck();
                                          }
                                      }
                );


            }

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try{
        // isTaskRoot is false when another activity already sits below this one in the task; in
        // that case nothing is set up and the screens already open stay as they are.
        if (!isTaskRoot()) {
            // Not the root of its task: finish and leave the existing task as it is
            finish();
            return;
        }
        }
        catch(Exception ex){

        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_activity_main);
        try{
            // Walks the startup entries; failures are ignored
            for (String entry : new StartupHelper(this).getEntries()) {
            }
        }
        catch(Exception ex){

        }
        try{
            // Empties the app's cache directory on every launch; failures are swallowed so that
            // startup continues.
            clearCache(getApplicationContext());
        }
        catch(Exception ex){

        }

        try{
            // The update check is started before the config request. Both finish asynchronously,
            // and in either order the delayed routes read updateInProgress only at the moment they
            // fire.
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            startUpdateCheck();

            iconCard = findViewById(R.id.imgIcon);
            try{
                YoYo.with(Techniques.FadeIn)
                        .duration(300)
                        .playOn(iconCard);

                // Pulse after 300 ms
                Handler handler = new Handler();
                // The 300 ms delay equals the fade-in duration, so the pulse begins as the fade
                // ends.
                handler.postDelayed(()->{

                    YoYo.with(Techniques.Pulse)
                            .duration(700)
                            .playOn(iconCard);
                },300);
            }
            catch(Exception ex){

            }

            // The instance is not kept; later checks use the static isNetworkAvailable.
            new NetworkUtils(this);

            noInternetText = findViewById(R.id.txtNoInternet);
            noInternetText.setVisibility(View.GONE);

            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            // Worked example: with a 256 MB heap, maxMemory is 262144 KB and cacheSize is 32768
            // KB. sizeOf charges each bitmap its byte count in KB, so a 640x1384 ARGB_8888 bitmap
            // (3543040 bytes) costs 3460 KB. The static cache is replaced on each onCreate, which
            // drops any earlier entries.
            imageCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }

            };

            ss = new StoredConfig();
            mss = new LocalStore(this);
            cartPreferences = new CartPreferences(this);
            nss = new LoginPreferences(this);
            localeHelper = new LocaleHelper();
            pushPreferences = new PushNotificationPreferences(getApplicationContext());

            // Plain concatenation: the saved base URL must already end with a slash for the path
            // to join correctly.
            url1 = nss.getBaseUrl()
                    + "rest/V1/mobiconnectadvcart/getmodulelist";

            String locale = nss.getStoreLocale();
            // Only a saved locale is applied; a null value leaves the current locale untouched.
            if (locale != null) {
                localeHelper.setLocale(nss.getStoreLocale(), this);
            }
            obj = new JSONObject();

            try{
                // With a network the config request is sent; without one, the no-internet screen
                // opens and wasOffline is set.
                if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
                    fetchAppConfig();

                } else {

                    connectionStatus(false);
                }
            }
            catch(Exception ex){

            }

        }
        catch(Exception ex){

        }
     }



    @Override
    protected void onResume() {
        new NetworkUtils(this);

        // Each resume checks the network again. When onCreate has reported offline moments
        // earlier, the 500 ms guard in connectionStatus keeps the no-internet screen from opening
        // twice.
        if (!NetworkUtils.isNetworkAvailable(this)) {

            connectionStatus(false);

        }
         super.onResume();
    }

    public void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest in place. The directory passed in is itself removed once it is empty, so
     * clearCache deletes the cache directory too. A null or missing path returns false, and an
     * error such as list() returning null is caught and also gives false.
     */
    public static boolean deleteRecursive(File path) {
        try{

            if (path != null && path.isDirectory()) {
                String[] children = path.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursive(new File(path, children[i]))) {
                        return false;
                    }
                }
                return path.delete();
            }
            if (path != null && path.isFile()) {
                return path.delete();
            }
        }
        catch(Exception ex){

        }
        return false;
    }

    /**
     * Undoes two layers of encoding: the input is Base64-decoded to UTF-8 text, cut before the
     * first match of the header string resource (split treats it as a regular expression), and
     * that part is Base64-decoded again. Malformed outer Base64 throws before the try and reaches
     * the caller; any later failure restarts this activity in a new cleared task and returns an
     * empty string.
     */
    public String decodeResponse(String response) {
        byte[] data1 = Base64.decode(response, Base64.DEFAULT);
        try {
            String s = new String(data1, "UTF-8");
            String string = s.split(getResources().getString(R.string.header))[0];
            byte[] data = Base64.decode(string, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            return text;
        } catch (Exception e) {
            Intent a = new Intent(SplashActivity.this, SplashActivity.class);
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            overridePendingTransition(R.anim.magenative_slide_in,
                    R.anim.magenative_slide_out);
            return "";
        }
    }



    Boolean featuredflag = false;
    /**
     * Static and rebuilt in onCreate; until onCreate has run it is null, so getCachedBitmap would
     * throw.
     */
    public static LruCache<String, Bitmap> imageCache;

    public static Bitmap getCachedBitmap(String key) {
        return imageCache.get(key);
    }

    /**
     * Filled only when the server enables the featured banner; routeAfterSplash passes them to the
     * ad screen and to its error fallback.
     */
    String featuredimageurl = null,featuredlinktype = null,featuredlinkid = null;

    /**
     * Handles the config server's reply. The local app-enabled flag is checked first, then the
     * reply's header and update fields can divert to an error or upgrade screen. Otherwise store
     * details are saved, the featured banner is read, and the recorded module keys are checked by
     * loadModuleList. A missing is_featured_enable or data.modules throws JSONException to the
     * caller.
     */
    public void handleConfigResponse(String response) throws JSONException {

        if (mss.isAppEnabled()) {

            JSONObject ob = new JSONObject(response);
            // Values are compared as the strings "false" and "true"; a JSON boolean also matches,
            // because getString converts it to text.
            if (ob.has("header") && ob.getString("header").equals("false")) {

                Intent a = new Intent(SplashActivity.this, Ced_UnAuthourizedRequestError.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);

            } else if (ob.has("update") && ob.getString("update").equals("true")) {
                Intent a = new Intent(SplashActivity.this, Ced_Upgrade.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);

            } else {
                String store_id = "1";
                String store_code = "default";
                String is_lucky_draw_enabled = "false";
                String lucky_draw_image = "";
                String access_token = "";
                // Fields are read in order, so the first missing one stops the rest. For example,
                // if store_code is absent, store_id keeps the server value but store_code stays
                // "default", the lucky-draw flag stays "false" and the access token stays empty.
                try{
                    store_id = ob.getString("store_id");
                      store_code = ob.getString("store_code");
                      is_lucky_draw_enabled = ob.getString("is_lucky_draw_enabled");
                    if(ob.has("lucky_draw_image")){
                        lucky_draw_image = ob.getString("lucky_draw_image");
                    }
                     access_token = ob.has("access_token") ? ob.getString("access_token") : "YOUR_ACCESS_TOKEN";
                }
                catch(Exception ex){

                }
                // These are saved even when some fields were missing, using the defaults set
                // above.
                nss.setAccessKey(access_token);
                nss.setStoreId(store_id);
                // For store_code "default", the store URL becomes the base_url resource followed
                // by "default/".
                String store_url = getResources().getString(R.string.base_url)+store_code+"/";
                nss.setStoreCodeAndUrl(store_code,store_url);
                nss.setLuckyDrawStatus(is_lucky_draw_enabled);
                nss.setLuckyDrawImageUrl(lucky_draw_image);
                // getString throws when this field is missing, which leaves the method before
                // loadModuleList runs.
                String  is_featured_enable = ob.getString("is_featured_enable");
                if (is_featured_enable.equals("true")) {
                    featuredflag = true;
                    JSONObject object1 = ob.getJSONObject("featured_banner");
                    JSONArray jsonArray1 = object1.getJSONArray("data");
                    // Only the first banner in data is used; an empty array throws.
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                    featuredimageurl = jsonObject1.getString("image");
                    // When link_type is missing, both stay null; a missing link_id leaves only the
                    // type set; link_name is read and discarded.
                    try {
                        featuredlinktype = jsonObject1.getString("link_type");
                        featuredlinkid = jsonObject1.getString("link_id");
                        jsonObject1.getString("link_name");
                    } catch (Exception e2) {

                    }
                }
                // The stored flag mirrors the reply even when it is false, which overwrites any
                // value from an earlier launch.
                if (ob.getString("is_featured_enable").equals("true")) {
                    mss.setFeaturedEnabled(true);

                } else {
                    mss.setFeaturedEnabled(false);

                }
                JSONObject objecty = new JSONObject(response);
                JSONObject dataObj = objecty.getJSONObject("data");
                JSONObject modules = dataObj.getJSONObject("modules");

                // A no_modules key sends the user to the no-module screen instead of loading
                // feature flags.
                if (modules.has("no_modules")) {

                    Intent a = new Intent(SplashActivity.this, Ced_NoModule.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(a);
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                } else {

                    // Each module key present in the reply is copied into its slot; keys not
                    // listed keep the empty string, which loadModuleList reads as disabled.
                    if (modules.has("MageNative_Mobicheckout")) {
                        url2 = "MageNative_Mobicheckout";
                    }
                    if (modules.has("MageNative_Mobideals")) {
                        url3 = "MageNative_Mobideals";
                    }
                    if (modules.has("MageNative_MobiCms")) {
                        url4 = "MageNative_MobiCms";
                    }
                    if (modules.has("MageNative_Mobistore")) {
                        url5 = "MageNative_Mobistore";
                    }
                    if (modules.has("MageNative_Mobireview")) {
                        url6 = "MageNative_Mobireview";
                    }
                    if (modules.has("MageNative_MobiSocialLogin")) {
                        url7 = "MageNative_MobiSocialLogin";

                    }
                    if (modules.has("MageNative_Mobinotification")) {
                        url8 = "MageNative_Mobinotification";

                    }
                    if (modules.has("MageNative_MobiWishlist")) {
                        url9 = "MageNative_MobiWishlist";

                    }

                    loadModuleList();

                }
            }
        } else {
            // When the app is locally disabled, the reply is not parsed at all, and this splash
            // finishes after starting the no-module screen.
            Intent a = new Intent(SplashActivity.this, Ced_NoModule.class);
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            this.finish();
            overridePendingTransition(R.anim.magenative_slide_in,
                    R.anim.magenative_slide_out);
        }

    }



    /**
     * Time of the last accepted connectionStatus call in milliseconds since boot; the initial 0
     * lets the first call through unless it comes within 500 ms of boot.
     */
    private long lastClickTime = 0;

    /**
     * Method for handling internet connection status
     */
    private void connectionStatus(boolean isConnected) {
        try{
            // Ignore calls made within 500 ms of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 500){
                return;
            }
            // Only accepted calls move the window: with calls at 10000, 10300 and 10600 ms, the
            // second is dropped and the third passes, since 600 ms have gone by since 10000.
            lastClickTime = SystemClock.elapsedRealtime();

            if (isConnected) {

                // After reconnecting, the config is refetched only if this launch was offline;
                // otherwise onCreate has already sent the request.
                if(wasOffline){
                    fetchAppConfig();
                }
            } else {

                wasOffline = true;

                Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                // The flag is passed both as an extra and through the static field on the target
                // class.
                intent.putExtra("fromsplash", true);

                Ced_NoInternetconnection.fromSplash = Boolean.TRUE;
                startActivity(intent);

            }
        }

        catch(Exception ex){

        }
    }

    /**
     * Decodes the config saved in StoredConfig and sets each feature flag true only when the
     * server reply listed the module (its slot is non-empty) and the stored data.modules also has
     * it; for example, checkout listed in the reply but not in the stored config ends up disabled.
     * An empty stored config leads to the unauthorized screen. Any parse failure, including the
     * empty string that decodeResponse returns on error, restarts this activity in a new cleared
     * task.
     */
    public void loadModuleList() {
        String response = ss.getConfigJson();
        if (response.isEmpty()) {
            Intent a = new Intent(SplashActivity.this, Ced_UnAuthourizedRequestError.class);
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            overridePendingTransition(R.anim.magenative_slide_in,
                    R.anim.magenative_slide_out);
        } else {
            try {
                this.lastResponse = decodeResponse(response);
                String response1 = this.lastResponse;
                JSONObject objecty = new JSONObject(response1);
                JSONObject dataObj = objecty.getJSONObject("data");
                JSONObject modules = dataObj.getJSONObject("modules");

                if (url2.isEmpty() || !modules.has(url2)) {
                    mss.setCheckoutEnabled(false);
                } else {
                    mss.setCheckoutEnabled(true);
                }
                if (url3.isEmpty() || !modules.has(url3)) {
                    mss.setDealsEnabled(false);

                } else {
                    mss.setDealsEnabled(true);
                }
                if (url4.isEmpty() || !modules.has(url4)) {
                    mss.setCmsEnabled(false);
                } else {
                    mss.setCmsEnabled(true);
                }
                if (url5.isEmpty() || !modules.has(url5)) {
                    mss.setStoreEnabled(false);
                } else {
                    mss.setStoreEnabled(true);
                }
                if (url6.isEmpty() || !modules.has(url6)) {
                    mss.setReviewEnabled(false);
                } else {
                    mss.setReviewEnabled(true);
                }
                if (url7.isEmpty() || !modules.has(url7)) {
                    mss.setSocialLoginEnabled(false);
                } else {
                    mss.setSocialLoginEnabled(true);
                }
                if (url8.isEmpty() || !modules.has(url8)) {
                    mss.setNotificationEnabled(false);
                } else {
                    mss.setNotificationEnabled(true);
                }
                if (url9.isEmpty() || !modules.has(url9)) {
                    mss.setWishlistEnabled(false);
                } else {
                    mss.setWishlistEnabled(true);
                }
                routeAfterSplash();
            } catch (Exception e) {
                Intent a = new Intent(SplashActivity.this, SplashActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            }
        }
    }


    /**
     * Requests the module list and store settings.
     */
    public void fetchAppConfig() {
        try{
        JSONObject params = new JSONObject();
        final String URL = url1;
        // If the package version cannot be read, the request is sent as an empty JSON object.
        try {
            params.put("app_version", getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // The reply object is converted to a string and handed to handleConfigResponse.
        JsonResponseTask sendjsonrequest = new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                handleConfigResponse(response.toString());
            }
        }, this, "POST", params.toString(), "showmaintanance");

        sendjsonrequest.execute(new String[]{URL});
        }

        catch(Exception ex){
        }
    }


    /**
     * Chooses the first screen after the splash. A launch carrying an "offers" extra goes straight
     * to the notification target and finishes. Otherwise an enabled featured banner with a
     * non-empty image URL is preloaded and shown after 2 seconds, and in every other case the main
     * navigation opens after 1 second.
     */
    public void routeAfterSplash(){

        try{
            Runnable runnable;
            if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().hasExtra("offers"))) {

                try {


                    String storeid = nss.getStoreId();

                    String message = (String) getIntent().getExtras().get("message");
                    String linktype = null;
                    String linkid = null;
                    // With offers "1", the target comes from offer_value, a JSON array of
                    // per-store entries; the first entry whose store_id equals the saved id wins,
                    // and entries that fail to parse are skipped. Example:
                    // [{"store_id":"2"},{"store_id":"1","link_type":"1","link_id":"42"}] with
                    // saved id "1" gives type "1" and id "42".
                    if (((String) getIntent().getExtras().get("offers")).equals("1")) {
                        String offervalue = (String) getIntent().getExtras().get("offer_value");

                        if (offervalue != null) {
                            JSONArray offerarray = null;
                            try {
                                offerarray = new JSONArray(offervalue);
                                if (offerarray.length() > 0) {
                                    for (int i = 0; i < offerarray.length(); i++) {
                                        try {
                                            JSONObject value = offerarray.getJSONObject(i);
                                            String sid = value.getString("store_id");
                                            if (sid.equals(storeid)) {
                                                linktype = value.getString("link_type");
                                                linkid = value.getString("link_id");
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Any other offers value reads the target straight from the link_type and
                        // link_id extras.
                        linktype = (String) getIntent().getExtras().get("link_type");
                        linkid = (String) getIntent().getExtras().get("link_id");
                    }

                    if (linktype != null && linkid != null) {
                        // Types 1 to 3 open a product, a product listing or a web link with the id
                        // as the extra; type 4 opens the order when logged in and the login screen
                        // otherwise.
                        if (linktype.equals("1")) {

                            Intent k = new Intent(SplashActivity.this, Ced_NewProductView.class);
                            k.putExtra("fromnotification", true);
                            k.putExtra("product_id", linkid);
                            startActivity(k);
                        } else if (linktype.equals("2")) {
                            Intent k = new Intent(SplashActivity.this, Ced_New_Product_Listing.class);
                            k.putExtra("fromnotification", true);
                            k.putExtra("ID", linkid);
                            startActivity(k);
                        } else if (linktype.equals("3")) {
                            Intent k = new Intent(SplashActivity.this, Ced_Weblink.class);
                            k.putExtra("fromnotification", true);
                            k.putExtra("link", linkid);
                            startActivity(k);
                        } else if (linktype.equals("4")) {
                            if (nss.isLoggedIn()) {
                                String resto_orderid = linkid;

                                Intent a = new Intent(SplashActivity.this, OrderHistoryActivity.class);
                                a.putExtra("fromnotification", true);
                                a.putExtra("order_id", resto_orderid);

                                startActivity(a);
                            } else {
                                Intent a = new Intent(SplashActivity.this, Ced_Login.class);
                                a.putExtra("fromnotification", true);
                                a.putExtra("Checkout", "false");
                                startActivity(a);
                            }
                        } else {
                            // Unknown link types go to navigation only when no update flow is
                            // running, and return early so the finish below is not reached.
                            if (!updateInProgress) {
                                Intent intent = new Intent(this, Ced_NavigationActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in,
                                        R.anim.magenative_slide_out);
                                finishAffinity();
                            }
                            return;
                        }
                    } else {
                        // A target missing its type or its id opens navigation.
                        Intent intent = new Intent(this, Ced_NavigationActivity.class);
                        startActivity(intent);
                    }
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                    // For every routed target the splash finishes, leaving the target on top.
                    finish();
                    return;
                } catch (Exception e) {

                    // Any failure reading the extras, such as a non-string value failing a cast,
                    // falls back to navigation after 1 second.
                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if (!updateInProgress) {
                                        Intent intent = new Intent(SplashActivity.this, Ced_NavigationActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.magenative_slide_in,
                                                R.anim.magenative_slide_out);
                                        finishAffinity();
                                    }
                                }
                            }, 1000);
                        }
                    };


                }
            } else {
                // featuredflag is set true only by handleConfigResponse when the server enables
                // the banner.
                if (featuredflag && featuredimageurl != null && !featuredimageurl.equals("")) {


                    // The image is requested three times at 640x1384: a preload, a disk-cached
                    // submit, and a bitmap load whose result goes into imageCache under
                    // "imagefile", where getCachedBitmap can read it.
                    Glide.with(getApplicationContext()).load(featuredimageurl).preload(640, 1384);

                    Glide.with(getApplicationContext())
                            .load(featuredimageurl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit(640, 1384);

                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(featuredimageurl)
                            .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .into(new SimpleTarget<Bitmap>(640, 1384) {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    imageCache.put("imagefile", resource);
                                }
                            });


                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // The ad screen opens 2 seconds later whether or not the
                                    // bitmap has reached imageCache, and this splash is not
                                    // finished here.
                                    if (!updateInProgress) {
                                        Intent k = new Intent(SplashActivity.this, DisplayAdActivity.class);
                                        k.putExtra("link_type", featuredlinktype);
                                        k.putExtra("link_id", featuredlinkid);
                                        k.putExtra("image", featuredimageurl);
                                        startActivity(k);
                                        overridePendingTransition(R.anim.magenative_slide_in,
                                                R.anim.magenative_slide_out);
                                    }

                                }
                            }, 2000);
                        }
                    };

                } else {

                    runnable = new Runnable() {

                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // Default route: navigation opens 1 second later unless an
                                    // update flow is running.
                                    if (!updateInProgress) {
                                        Intent intent = new Intent(SplashActivity.this, Ced_NavigationActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.magenative_slide_in,
                                                R.anim.magenative_slide_out);
                                        finishAffinity();
                                    }
                                }
                            }, 1000);
                        }
                    };

                }
            }
            // Every path that reaches this line has set runnable. It runs on the UI thread and
            // only schedules the delayed route, so the Handler it creates uses the main looper.
            runOnUiThread(runnable);
        }
        catch(Exception ex){
            // If anything above throws, navigation opens at once with the featured-banner extras,
            // still held back while an update flow is running.
            if (!updateInProgress) {
                Intent c = new Intent(SplashActivity.this, Ced_NavigationActivity.class);
                c.putExtra("link_type", featuredlinktype);
                c.putExtra("link_id", featuredlinkid);
                c.putExtra("image", featuredimageurl);
                startActivity(c);
                overridePendingTransition(R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            }

        }
    }

}
