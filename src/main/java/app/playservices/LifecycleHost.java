/*
 * Wraps an Activity so callers can test whether it is an Activity or a FragmentActivity before
 * taking it as that type.
 */
package app.playservices;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Wrapper for an activity acting as lifecycle host.
 */
public class LifecycleHost {

    private final Object host;

    public LifecycleHost(Activity activity) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(activity, "Activity must not be null");
        host = activity;
    }

    public final Activity getActivity() {
        return (Activity) host;
    }

    public final FragmentActivity getFragmentActivity() {
        // This cast throws ClassCastException unless isFragmentActivity returns true.
        return (FragmentActivity) host;
    }

    public final boolean isActivity() {
        // This is always true, because the constructor accepts only a non-null Activity.
        return host instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return host instanceof FragmentActivity;
    }
}
