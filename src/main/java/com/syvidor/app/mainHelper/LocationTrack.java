package com.syvidor.app.mainHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.syvidor.app.R;

/**
 * Where the device is, as the address and checkout screens ask it: whether a location provider
 * (GPS or network) is on, and the last position one of them knows (0, 0 when none is known or the
 * location permission is missing). When location is off, the screens ask the user to turn it on
 * in the settings.
 */
public class LocationTrack {
    private final Activity activity;
    private final LocationManager locationManager;
    private double latitude;
    private double longitude;

    public LocationTrack(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location location = lastKnownLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private Location lastKnownLocation() {
        if (locationManager == null
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A provider this device lacks, or a permission withdrawn meanwhile.
            }
        }
        return best;
    }

    public boolean isLocationEnabled() {
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean canGetLocation() {
        return isLocationEnabled();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void promptEnableLocation() {
        showSettingsAlert();
    }

    public void promptLocationSettings() {
        showSettingsAlert();
    }

    /**
     * Asks the user to turn location on; Settings opens the system's location settings.
     */
    public void showSettingsAlert() {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_off_title)
                .setMessage(R.string.location_off_message)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
