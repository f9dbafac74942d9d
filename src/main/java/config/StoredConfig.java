package config;

/**
 * The encoded module licence that a vendor's build ships. This build ships none, so
 * getConfigJson answers with the empty string and SplashActivity opens the unauthorized screen.
 */
public class StoredConfig {

    public String getConfigJson() {
        return "";
    }
}
