/*
 * Groups a listener, its notifier and the Runnable stored as unregisterTask into three public
 * final fields, with no behavior.
 */
package app.playservices;

public final class ListenerHolder {
    public final com.google.android.gms.common.api.internal.f_2<com.google.android.gms.common.api.a_2.b_2, ?> listener;
    public final com.google.android.gms.common.api.internal.i_2<com.google.android.gms.common.api.a_2.b_2, ?> notifier;
    public final Runnable unregisterTask;

    public ListenerHolder(com.google.android.gms.common.api.internal.f_2<com.google.android.gms.common.api.a_2.b_2, ?> listener,
            com.google.android.gms.common.api.internal.i_2<com.google.android.gms.common.api.a_2.b_2, ?> notifier,
            Runnable unregisterTask) {
        this.listener = listener;
        this.notifier = notifier;
        this.unregisterTask = unregisterTask;
    }
}
