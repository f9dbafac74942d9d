// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services Maps
// (play-services-maps, not served to this machine): a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    /** A move to a whole position, or (position null) to a centre and zoom that keeps tilt and bearing. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera's position once this move is applied to the current one. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder().target(target).zoom(zoom)
                .tilt(current.tilt).bearing(current.bearing).build();
    }
}
