// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services Maps
// (play-services-maps, not served to this machine).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
