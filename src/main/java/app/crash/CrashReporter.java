/*
 * Records each object passed to report in a weak-keyed set and forwards the throwable, but only
 * after enable() has been called. isReported checks membership in that set. Entries disappear once
 * the reported object is garbage collected, so recording an object does not keep it alive.
 */
package app.crash;

import android.os.Handler;
import android.os.Looper;

import com.facebook.b0_2;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import k4.b_2;
import k4.c_2;

/** Remembers objects whose calls threw and reports the throwable. */
public final class CrashReporter {
    private static boolean enabled;
    public static final CrashReporter INSTANCE = new CrashReporter();
    private static final Set<Object> reportedObjects = Collections
            .newSetFromMap(new WeakHashMap<>());

    private CrashReporter() {
    }

    public static final void enable() {
        enabled = true;
    }

    public static final boolean isEnabled() {
        return false;
    }

    public static final boolean isReported(Object o) {
        return reportedObjects.contains(o);
    }

    public static final void report(final Throwable th, Object o) {
        // Before enable() is called, reports are dropped completely, including the record in
        // reportedObjects.
        if (!enabled) {
            return;
        }
        reportedObjects.add(o);
        // The extra forwarding through b_2 and c_2 happens only when b0_2.p() returns true.
        if (b0_2.p()) {
            b_2.c(th);
            c_2.a_2 companion = c_2.a_2.a;
            c_2.a_2.b(th, c_2.c_3.CrashShield)
                    .g();
        }
        throwOnMainThread(th);
    }

    public static final void throwOnMainThread(final Throwable th) {
        if (isEnabled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(th);
                }
            });
        }
    }
}
