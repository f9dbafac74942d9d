// Stand-in for com.google.android.gms.maps.MapView of Google Play services Maps
// (play-services-maps, not served to this machine): a view holding one GoogleMap stand-in, shown
// as an empty frame.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        // nothing to restore: the stand-in keeps no tiles or state across instances
    }

    public void onResume() {
        // nothing to resume: the stand-in renders nothing
    }

    public void onPause() {
        // nothing to pause: the stand-in renders nothing
    }

    public void onDestroy() {
        // nothing to release: the stand-in holds no tiles
    }

    /** Hands the map to the callback on the main thread, after this call returns, as the real one does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
