// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services Maps
// (play-services-maps, not served to this machine). The stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        // no my-location button is drawn here
    }
}
