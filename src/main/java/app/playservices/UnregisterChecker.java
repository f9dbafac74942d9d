package app.playservices;

import com.google.android.gms.common.api.Status;

final class UnregisterChecker implements c9.c_2 {

    @Override
    public final Object then(c9.l_2 task) throws com.google.android.gms.common.api.b_2 {
        // False becomes a failure with a fixed status and true yields null. A null result fails on
        // unboxing.
        if (!(Boolean) task.n()) {
            throw new com.google.android.gms.common.api.b_2(new Status(13, "listener already unregistered"));
        } else {
            return null;
        }
    }
}
