// Stand-in for com.google.android.gms.location.LocationServices of Google Play services Location
// (play-services-location, whose dependency tree is not all served to this machine).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
