package app.playservices;

import com.google.android.gms.common.api.Status;

/** Methods for completing tasks from a Status. */
public class TaskUtils {

    public static void setVoidResult(Status status, com.google.android.gms.tasks.TaskCompletionSource<Void> source) {
        setResult(status, null, source);
    }

    public static <TResult> void setResult(Status status, TResult result,
            com.google.android.gms.tasks.TaskCompletionSource<TResult> source) {

        // When isSuccess() holds, the task gets result; otherwise it fails with an exception wrapping the
        // status. Either way it is completed once here.
        if (status.isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new com.google.android.gms.common.api.ApiException(status));
        }
    }


    @Deprecated
    public static com.google.android.gms.tasks.Task<Void> toVoidTask(com.google.android.gms.tasks.Task<Boolean> task) {
        return task.continueWith(new UnregisterChecker());
    }
}
