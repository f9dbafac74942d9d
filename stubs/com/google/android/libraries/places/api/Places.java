// Stand-in for com.google.android.libraries.places.api.Places of the Places SDK
// (com.google.android.libraries.places:places, not served to this machine, nor its server).
// Its clients answer from the small list of place names in PlacesClient.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile boolean initialized;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient();
    }
}
