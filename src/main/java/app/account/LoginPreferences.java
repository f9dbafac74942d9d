/*
 * Stores the user's session in the private "Login_Pref" shared preferences file: app login, a
 * separate FC login with its totals, a Garveto login with member id and token, biometric choice,
 * phone verification, client configuration, location, points and store settings. Every setter
 * stages values on one shared editor and commits them right away. Getters read back with per-key
 * defaults, several of them non-null strings such as "0" or "". logout and the clear methods
 * remove or reset groups of keys, and each login keeps its own flag, so FC and Garveto state is
 * tracked apart from isLoggedIn.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvidor.app.R;

import java.util.HashMap;

/*
 * Keeps the user's login state and related details such as the customer group
 * in shared preferences.
 * */

public class LoginPreferences {    //Store some of the user data on the shared preferences

    // Also used as the preference key under which the store URL is saved
    public static String BASE_URL = "https://family.qa/";
    // Shared Preferences
    SharedPreferences preferences;
    /**
     * Fallback for getFirebaseToken when no token is saved; no method in this class assigns it, so
     * within this class it stays null.
     */
    String defaultFirebaseToken;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context context;
    int counter = 0;
    // Default returned by getCustomerId
    String defaultCustomerId;
    /**
     * Boxed false written by the clear methods and logout; putBoolean unboxes it.
     */
    Boolean falseFlag = Boolean.FALSE;

    /**
     * With a null context, preferences and editor both stay null, so any later getter or setter
     * throws NullPointerException. The apply on a fresh editor has nothing staged to write.
     */
    public LoginPreferences(Context context) {
        super();
        if (context != null) {
            this.context = context;
            preferences = context.getSharedPreferences("Login_Pref", Context.MODE_PRIVATE);
            editor = preferences.edit();
            editor.apply();
        }
    }

    public String getPhone() {
        return preferences.getString("Phone", null);
    }

    public void setPhone(String phone) {
        editor.putString("Phone", phone);
        editor.commit();
    }

    public boolean isPhoneVerified() {
        return preferences.getBoolean("Phone_Verified", false);
    }

    /**
     * A null Boolean throws NullPointerException when putBoolean unboxes it.
     */
    public void setPhoneVerified(Boolean verified) {
        this.editor.putBoolean("Phone_Verified", verified).commit();
    }

    //Skip Biometric
    public Boolean isBiometricSkipped() {
        // Fetching skip state
        return preferences.getBoolean("IS_Biometric_Skip", false);
    }

    public void skipBiometric() {
        editor.putBoolean("IS_Biometric_Skip", true);
        editor.commit();
    }

    //set BioMetricID
    public void setBiometricId(String biometric_key) {
        // Saving an id also marks biometric as skipped, so isBiometricSkipped returns true
        // afterwards; both values go out in one commit.
        this.editor.putBoolean("IS_Biometric_Skip", true);
        editor.putString("biometric_id", biometric_key);
        this.editor.commit();
    }

    //get BioMetricID
    public String getBiometricId() {
        // When no id is saved, this returns the string "null" rather than Java null, so callers
        // must compare against that string.
        return preferences.getString("biometric_id", "null");
    }

    //Lucky Draw
//Set Lucky Draw Status/NOTI Count
    public void setLuckyDrawStatus(String status) {
        this.editor.putString("LuckyDraw_Status", status);
        this.editor.commit();
    }

    //get Lucky Draw Status/NOTI Count
    public String getLuckyDrawStatus() {

        // The status is a string, and "false" is returned when nothing has been saved.
        return preferences.getString("LuckyDraw_Status", "false");
    }

    public void setLuckyDrawImageUrl(String url) {
        this.editor.putString("LuckyDraw_ImageURL", url);
        this.editor.commit();
    }

    //get Lucky Draw image URL
    public String getLuckyDrawImageUrl() {

        // Returns an empty string rather than null when no image URL is saved.
        return preferences.getString("LuckyDraw_ImageURL", "");
    }


    public String getBaseUrl() {

        // The key is the value of BASE_URL itself, the same key setStoreCodeAndUrl writes. The
        // base_url string resource is the default until a store URL is saved. Reassigning BASE_URL
        // changes the key and hides a URL saved under the old one.
        String mobileBaseUrl = preferences.getString(BASE_URL, context.getResources().getString(R.string.base_url));

        return mobileBaseUrl;
    }

    public void saveClientConfig(String base_url, String client_id, String client_secret, String baseurl, String login_id,String channel,String shop_id,String partner_id_njm,String rule_id,String partner_code,String user_agent) {


        // All ten values are staged here and written by the single commit below.
        editor.putString("client_id", client_id);
        editor.putString("client_secret", client_secret);
        editor.putString("baseurl", baseurl);
        editor.putString("login_id", login_id);
        editor.putString("channel", channel);
        editor.putString("shop_id", shop_id);
        editor.putString("partner_id_njm", partner_id_njm);
        editor.putString("rule_id", rule_id);
        editor.putString("partner_code", partner_code);
        editor.putString("user_agent", user_agent);

        editor.commit();

    }

    public HashMap<String, String> getClientConfig() {

        // client_id, client_secret and baseurl default to null, and the other seven default to
        // "0", so a stored "0" looks the same as an absent value.
        HashMap<String, String> clientconfig = new HashMap<>();
        clientconfig.put("client_id", preferences.getString("client_id", null));
        clientconfig.put("client_secret", preferences.getString("client_secret", null));
        clientconfig.put("baseurl", preferences.getString("baseurl", null));
        clientconfig.put("login_id", preferences.getString("login_id", "0"));
        clientconfig.put("channel", preferences.getString("channel", "0"));
        clientconfig.put("shop_id", preferences.getString("shop_id", "0"));
        clientconfig.put("partner_id_njm", preferences.getString("partner_id_njm", "0"));
        clientconfig.put("rule_id", preferences.getString("rule_id", "0"));
        clientconfig.put("partner_code", preferences.getString("partner_code", "0"));
        clientconfig.put("user_agent", preferences.getString("user_agent", "0"));
        return clientconfig;
    }

    //Set Garveto Login
    public void saveGarvetoLogin(String njm_customerid) {
        editor.putBoolean("IS_GARVETO_Login", true);
        editor.putString("Garveto_Member_id", njm_customerid);
        editor.commit();
    }

    //Check if Garveto Login
    public boolean isGarvetoLogin() {
        return preferences.getBoolean("IS_GARVETO_Login", false);
    }

    //Garveto LOGOUT
    public void clearGarvetoLogin() {
        // The member id is overwritten with "0" rather than removed. getGarvetoMemberId therefore
        // returns "0" after this call but null if no Garveto login was ever saved. The access
        // token is left in place.
        editor.putBoolean("IS_GARVETO_Login", falseFlag);
        editor.putString("Garveto_Member_id", "0");

        editor.commit();
    }

    public String getGarvetoAccessToken() {
        return preferences.getString("Garveto_Access_Token", null);
    }

    public void setGarvetoAccessToken(String token) {
        editor.putString("Garveto_Access_Token", token);
        editor.commit();
    }

    //get Garveto_ ID
    public String getGarvetoMemberId() {
        return preferences.getString("Garveto_Member_id", null);
    }

    public void setAccessKey(String key) {
        editor.putString("access_key", key);
        editor.commit();
    }

    public String getAccessKey() {
        // Returns an empty string when no key is saved.
        return preferences.getString("access_key", "");
    }

    public HashMap<String, String> getCredentials() {

        // Email and Password share the fallback string that getPassword uses, and the map always
        // holds both keys.
        HashMap<String, String> creds = new HashMap<>();
        creds.put("Password", preferences.getString("Password", "213"));
        creds.put("Email", preferences.getString("Email", "213"));
        return creds;
    }

    public String getCustomerGroupId() {
        return preferences.getString("customergroup_id", null);    // Fetching customergroup_id
    }

    public void setCustomerGroupId(String customergroup_id) {
        editor.putString("customergroup_id", customergroup_id);
        editor.commit();
    }

    //FC details
    //KEY_FCUserId
    public void saveFcLogin(String FCUserId, String FCNumber, String FCName, long FCTotalPoint, long FCTotalAmount, String FCAccountNumber) {
        // Storing login value as TRUE
        editor.putBoolean("IS_FC_Logged_In", true);
        // Together with the flag above, all six FC details are written in one commit. The totals
        // are stored as longs, which getFcTotals reads back.
        editor.putString("FCUserId", FCUserId);
        editor.putString("FCNumber", FCNumber);
        editor.putString("FCName", FCName);
        editor.putLong("FCTotalPoint", FCTotalPoint);
        editor.putLong("FCTotalAmount", FCTotalAmount);
        editor.putString("FCAccountNumber", FCAccountNumber);

        editor.commit();
    }

    //KEY_FCUserId
    public void saveFcLoginBasic(String FCUserId, String FCName, String FCAccountNumber) {
        // Storing login value as TRUE
        editor.putBoolean("IS_FC_Logged_In", true);
        // FCNumber and the totals are left untouched, so values from an earlier saveFcLogin still
        // appear in getFcDetails and getFcTotals.
        editor.putString("FCUserId", FCUserId);
        editor.putString("FCName", FCName);
        editor.putString("FCAccountNumber", FCAccountNumber);
        editor.commit();
    }

    public void saveFcUserId(String FCUserId) {
        // Storing login value as TRUE
        editor.putBoolean("IS_FC_Logged_In", true);
        // Only the id and the flag change; name, number, account number and totals keep whatever
        // was stored before.
        editor.putString("FCUserId", FCUserId);
        editor.commit();
    }

    /**
     * After this call isFcLoggedIn returns false. FCName is not removed, so getFcDetails still
     * reports the old name.
     */
    public void clearFcLogin() {
        editor.putBoolean("IS_FC_Logged_In", falseFlag);
        editor.remove("IS_FC_Logged_In").commit();
        editor.remove("FCUserId").commit();
        editor.remove("FCNumber").commit();
        editor.remove("FCTotalPoint").commit();
        editor.remove("FCTotalAmount").commit();
        editor.remove("FCAccountNumber").commit();
        editor.commit();
    }

    //Check if FC Login
    public boolean isFcLoggedIn() {
        return preferences.getBoolean("IS_FC_Logged_In", false);
    }

    //GET FC DETAILS
    public HashMap<String, String> getFcDetails() {

        // FCAccountNumber defaults to "0" here but to null in getFcAccountNumber.
        HashMap<String, String> fcDetails = new HashMap<>();
        fcDetails.put("FCName", preferences.getString("FCName", null));
        fcDetails.put("FCUserId", preferences.getString("FCUserId", null));
        fcDetails.put("FCNumber", preferences.getString("FCNumber", null));
        fcDetails.put("FCAccountNumber", preferences.getString("FCAccountNumber", "0"));
        return fcDetails;
    }

    //GET FC Points and Amount
    public HashMap<String, Long> getFcTotals() {

        // Missing totals read as 0; for example, after clearFcLogin both entries are 0.
        HashMap<String, Long> fcTotals = new HashMap<>();
        fcTotals.put("FCTotalPoint", preferences.getLong("FCTotalPoint", 0L));
        fcTotals.put("FCTotalAmount", preferences.getLong("FCTotalAmount", 0L));
        return fcTotals;
    }

    //FC Account Number
    public String getFcAccountNumber() {
        return preferences.getString("FCAccountNumber", null);
    }

    public void setFcAccountNumber(String fcAccountNumber) {
        editor.putString("FCAccountNumber", fcAccountNumber);
        editor.commit();
    }

    public String getFirebaseToken() {
        // Falls back to the defaultFirebaseToken field when no token has been saved.
        return preferences.getString("firebase_token", this.defaultFirebaseToken);
    }

    public void setFirebaseToken(String firebaseToken) {
        editor.putString("firebase_token", firebaseToken);
        editor.commit();
    }

    public String getCustomerId() {
        // Falls back to the defaultCustomerId field, which is also what is returned after
        // clearCustomerId.
        return preferences.getString("CustomerId", this.defaultCustomerId);
    }

    public void setCustomerId(String customerId) {
        editor.putString("CustomerId", customerId);
        editor.commit();
    }

    /**
     * The second commit has nothing left staged, because the removal was already committed.
     */
    public void clearCustomerId() {
        editor.remove("CustomerId").commit();
        editor.commit();
    }

    public String getPassword() {
        return preferences.getString("Password", "213");    // Fetching Password
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("IS_Logged_In", false);
    }

    /**
     * Password and email are stored as given and read back by getCredentials and getPassword.
     */
    public void saveLogin(String password, String email) {
        // Storing login value as TRUE
        editor.putBoolean("IS_Logged_In", true);
        editor.putString("Password", password);
        editor.putString("Email", email);
        editor.commit();
    }

    //api called
    public void markApiCalled() {
        // Storing api_called as true
        editor.putBoolean("IS_Api_called", true);
        editor.commit();
    }

    /**
     * Removes the login, password, email, customer group, phone and FC keys and the biometric
     * choice. The false flags put after the first removal are committed together with the Password
     * removal, so IS_Logged_In stays stored as false while IS_FC_Logged_In is removed again; both
     * checks then read false. Customer id, FCName, Garveto login, client config, location, points
     * and store keys are kept.
     */
    public void logout() {
        editor.remove("IS_Logged_In").commit();
        editor.putBoolean("IS_Logged_In", falseFlag);
        editor.putBoolean("IS_FC_Logged_In", falseFlag);

        editor.remove("Password").commit();
        editor.remove("Email").commit();
        editor.remove("customergroup_id").commit();
        editor.remove("IS_FC_Logged_In").commit();
        editor.remove("FCUserId").commit();

        editor.remove("Email").commit();
        editor.remove("Phone").commit();
        editor.remove("Phone_Verified").commit();
        editor.remove("FCUserId").commit();
        editor.remove("FCNumber").commit();
        editor.remove("FCTotalPoint").commit();
        editor.remove("FCTotalAmount").commit();
        editor.remove("FCAccountNumber").commit();

        editor.remove("IS_Biometric_Skip").commit();
        editor.remove("biometric_id").commit();

        editor.commit();

    }

    public HashMap<String, String> getLocation() {

        HashMap<String, String> location = new HashMap<>();
        // Fixed fallback coordinates are returned as strings when no location has been saved.
        location.put("latitude", preferences.getString("latitude", "25.2854"));
        location.put("longitude", preferences.getString("longitude", "51.5310"));
        return location;
    }

    public void setLocation(String latitude, String longitude) {

    editor.putString("latitude",latitude);
        editor.putString("longitude",longitude);

        editor.commit();
    }

    //Points Details
    public void savePoints(long fc_point,long njm_point,String fcAmount,String njmAmount) {


        // Point counts are stored as decimal strings (150 becomes "150"), so getPointsConfig can
        // return one string map. Amounts are stored as given.
        editor.putString("fc_point", String.valueOf(fc_point));
        editor.putString("njm_point", String.valueOf(njm_point));

        editor.putString("fc_amount", fcAmount);
        editor.putString("njm_amount", njmAmount);

        editor.commit();
    }

    public HashMap<String, String> getPointsConfig() {

        HashMap<String, String> pointsconfig = new HashMap<>();
        // Each value defaults to "0" when absent.
        pointsconfig.put("fc_point", preferences.getString("fc_point", "0"));
        pointsconfig.put("njm_point", preferences.getString("njm_point", "0"));
        pointsconfig.put("fc_amount", preferences.getString("fc_amount", "0"));
        pointsconfig.put("njm_amount", preferences.getString("njm_amount", "0"));
        return pointsconfig;
    }

    public void setStoreCodeAndUrl(String storecode, String storeUrl) {
        // The URL goes under the BASE_URL key that getBaseUrl reads, replacing the resource
        // default.
        editor.putString(BASE_URL, storeUrl);
        editor.putString("storecode", storecode);

        editor.commit();
    }

    public String getStoreLocale() {
        // Returns null when no locale has been saved.
        return preferences.getString("storelocale", null);
    }

    public void setStoreLocale(String storelocale) {
        editor.putString("storelocale", storelocale);
        editor.commit();
    }

    public String getStoreId() {
        return preferences.getString("storeid", null);
    }

    public void setStoreId(String storeid) {
        editor.putString("storeid", storeid);
        editor.commit();
    }
}
