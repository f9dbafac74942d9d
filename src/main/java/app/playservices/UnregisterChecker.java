/*
 * Continuation that TaskUtils.toVoidTask attaches with continueWith. A true Boolean result becomes
 * a null result, and false fails the task with ApiException status 13, "listener already
 * unregistered".
 */
package app.playservices;

import com.google.android.gms.common.api.Status;

final class UnregisterChecker implements com.google.android.gms.tasks.Continuation {

    @Override
    public final Object then(com.google.android.gms.tasks.Task task) throws com.google.android.gms.common.api.ApiException {
        if (!(Boolean) task.getResult()) {
            throw new com.google.android.gms.common.api.ApiException(new Status(13, "listener already unregistered"));
        } else {
            return null;
        }
    }
}
