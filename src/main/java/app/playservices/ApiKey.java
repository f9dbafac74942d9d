/*
 * Key for a Play services API together with its options and an object key string, so it can serve
 * as a map or set key. The hash is computed once in the constructor from all three parts. equals
 * compares the same three parts through l7.g_2.b.
 */
package app.playservices;

public final class ApiKey<O extends com.google.android.gms.common.api.a_2.d_2> {
    private final com.google.android.gms.common.api.a_2<O> api;
    private final O options;
    private final String key;
    private final int hash;

    /**
     * The constructor is private, so instances come only from of().
     */
    private ApiKey(com.google.android.gms.common.api.a_2<O> api, O options, String objectKey) {
        this.api = api;
        this.options = options;
        this.key = objectKey;
        hash = l7.g_2.c(api, options, objectKey);
    }

    public static <O extends com.google.android.gms.common.api.a_2.d_2> ApiKey<O> of(com.google.android.gms.common.api.a_2<O> api,
            O options,
            String objectKey) {
        return new ApiKey<O>(api, options, objectKey);
    }

    public final String getApiName() {
        return api.d();
    }

    @Override
    public final boolean equals(Object other) {
        if (other== null) {
            return false;
        } else if (other== this) {
            return true;
        } else if (!(other instanceof ApiKey)) {
            return false;
        } else {
            ApiKey otherKey = (ApiKey)other;
            return l7.g_2.b(api, otherKey.api) && l7.g_2.b(options, otherKey.options) && l7.g_2.b(key, otherKey.key);
        }
    }

    @Override
    public final int hashCode() {
        // Returns the hash cached at construction, which is valid because the fields it was
        // computed from are final.
        return hash;
    }
}
