package app.playservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/** Holds LifecycleCallback objects by tag. */
public interface LifecycleCallbackHost {

    /**
     * Adds a callback.
     *
     * @param tag The tag identifying this callback object.
     * @param callback The lifecycle callback to add.
     */
    void addCallback(String tag, LifecycleCallback callback);

    /**
     * Returns the callback stored under the given tag.
     *
     * @param tag The tag identifying the callback to be returned.
     * @param type The class of the callback to be returned.
     */
    <T extends LifecycleCallback> T getCallback(String tag, Class<T> type);

    /**
     * Returns the hosting activity.
     */
    Activity getActivity();

    /**
     * The result returns with this requestCode. Callbacks sharing one host need distinct codes to
     * tell their results apart.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
