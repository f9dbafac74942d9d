package storage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-memory caches and flags shared between screens. They live as long as the process.
 */
public class CacheRegistry {

    // Replies kept so that a later screen, or a later visit, reads them without a request.
    public static String categoryJson;
    public static String categoryResponse;
    public static String responseJson;
    public static String dealCache;
    /** Empty until Exciting_offers stores a home page reply. */
    public static String homePageCache = "";
    public static boolean cacheLoaded;

    // Account details kept by the dashboard and the navigation screen.
    public static String cachedEmail;
    public static String cachedName;
    public static String cachedPhone;
    public static String cachedUserCode;
    public static String cachedUserDetail;
    public static String cachedUserInfo;
    public static boolean hasCachedOrders;
    public static boolean hasCachedProfile;
    public static boolean userDataLoaded;
    public static boolean userDataSynced;

    public static boolean locationSectionClicked;

    /** Filter group name to the selected "id#value" entries (Ced_Filteractivity). */
    public static HashMap<String, ArrayList<String>> selectedFilters = new HashMap<>();

    // Cleared when a listing screen is left. AnalyticsApplication makes cache and sessionCache
    // anew on every start.
    public static HashMap<String, String> entries = new HashMap<>();
    public static HashMap<String, String> items = new HashMap<>();
    public static HashMap<String, String> cache;
    public static HashMap<String, String> sessionCache;
}
