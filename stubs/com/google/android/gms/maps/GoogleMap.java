// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services Maps
// (play-services-maps, not served to this machine, nor its map tiles). It draws nothing but keeps
// the camera: a move or an animation sets the position at once, and once the camera has settled
// (posted to the main thread, so several moves in a row settle once) the change listener and then
// the idle listener are told, as a real map tells them after its camera stops.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Deprecated in the real SDK, still called: told the new position once the camera stops. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable settled = this::cameraSettled;
    private CameraPosition position = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private OnCameraIdleListener idleListener;
    private OnCameraChangeListener changeListener;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        position = update.applyTo(position);
        mainHandler.removeCallbacks(settled);
        mainHandler.post(settled);
    }

    /** Like moveCamera: the stand-in has no frames to animate through. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // no my-location layer is drawn here
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        changeListener = listener;
    }

    private void cameraSettled() {
        if (changeListener != null) {
            changeListener.onCameraChange(position);
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }
}
