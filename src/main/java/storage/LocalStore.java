package storage;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Keeps the module flags that SplashActivity saves from the module list, and the flag that the
 * request tasks set once a reply came back wrapped as "successresponse", in shared preferences.
 * */

public class LocalStore {

    private static final String LAST_REQUEST_SUCCEEDED = "last_request_succeeded";
    private static final String CHECKOUT_ENABLED = "checkout_enabled";
    private static final String DEALS_ENABLED = "deals_enabled";
    private static final String CMS_ENABLED = "cms_enabled";
    private static final String STORE_ENABLED = "store_enabled";
    private static final String REVIEW_ENABLED = "review_enabled";
    private static final String SOCIAL_LOGIN_ENABLED = "social_login_enabled";
    private static final String NOTIFICATION_ENABLED = "notification_enabled";
    private static final String WISHLIST_ENABLED = "wishlist_enabled";
    private static final String FEATURED_ENABLED = "featured_enabled";

    // Shared Preferences
    SharedPreferences preferences;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    public LocalStore(Context context) {
        preferences = context.getSharedPreferences("Module_Pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Set by JsonResponseTask and ApiRequestTask when a reply came back wrapped as
     * "successresponse". Nothing clears it, and it is false until the first such reply.
     */
    public void setLastRequestSucceeded(boolean succeeded) {
        editor.putBoolean(LAST_REQUEST_SUCCEEDED, succeeded).commit();
    }

    private boolean lastRequestSucceeded() {
        return preferences.getBoolean(LAST_REQUEST_SUCCEEDED, false);
    }

    // The callers read the last-request flag under these names, right after a reply arrives.

    public boolean isAppEnabled() {
        return lastRequestSucceeded();
    }

    public boolean isModuleEnabled() {
        return lastRequestSucceeded();
    }

    public boolean isModuleAvailable() {
        return lastRequestSucceeded();
    }

    public boolean isConfigured() {
        return lastRequestSucceeded();
    }

    public boolean isAvailable() {
        return lastRequestSucceeded();
    }

    public boolean isConnected() {
        return lastRequestSucceeded();
    }

    public boolean isOnline() {
        return lastRequestSucceeded();
    }

    public boolean isNetworkAvailable() {
        return lastRequestSucceeded();
    }

    public boolean isUrlValid() {
        return lastRequestSucceeded();
    }

    public boolean isUrlAvailable() {
        return lastRequestSucceeded();
    }

    public boolean isLoggedIn() {
        return lastRequestSucceeded();
    }

    // Module flags, saved by SplashActivity from the module list.

    public void setCheckoutEnabled(boolean enabled) {
        editor.putBoolean(CHECKOUT_ENABLED, enabled).commit();
    }

    /**
     * The checkout module flag: with it, Ced_NewProductView opens the checkout link with
     * "/check/true".
     */
    public boolean hasLocalSession() {
        return preferences.getBoolean(CHECKOUT_ENABLED, false);
    }

    public void setDealsEnabled(boolean enabled) {
        editor.putBoolean(DEALS_ENABLED, enabled).commit();
    }

    /**
     * The deals module flag: with it, Exciting_offers requests the deal groups before the home
     * page.
     */
    public boolean isCacheValid() {
        return preferences.getBoolean(DEALS_ENABLED, false);
    }

    public void setCmsEnabled(boolean enabled) {
        editor.putBoolean(CMS_ENABLED, enabled).commit();
    }

    public void setStoreEnabled(boolean enabled) {
        editor.putBoolean(STORE_ENABLED, enabled).commit();
    }

    public void setReviewEnabled(boolean enabled) {
        editor.putBoolean(REVIEW_ENABLED, enabled).commit();
    }

    public void setSocialLoginEnabled(boolean enabled) {
        editor.putBoolean(SOCIAL_LOGIN_ENABLED, enabled).commit();
    }

    public void setNotificationEnabled(boolean enabled) {
        editor.putBoolean(NOTIFICATION_ENABLED, enabled).commit();
    }

    public void setWishlistEnabled(boolean enabled) {
        editor.putBoolean(WISHLIST_ENABLED, enabled).commit();
    }

    public boolean isWishlistEnabled() {
        return preferences.getBoolean(WISHLIST_ENABLED, false);
    }

    public void setFeaturedEnabled(boolean enabled) {
        editor.putBoolean(FEATURED_ENABLED, enabled).commit();
    }
}
