// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services
// Location (play-services-location, whose dependency tree is not all served to this machine).
// Without Google Play services to fuse fixes, the last location is the newest fix that the
// platform's LocationManager knows from any enabled provider, or null when it knows none.
// Callers check the location permission first, as they must for the real client.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager manager = context.getSystemService(LocationManager.class);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return Tasks.forResult(newest);
    }
}
