package app.playservices;

import com.google.android.gms.common.api.Status;

/** Methods for completing tasks from a Status. */
public class TaskUtils {

    public static void setVoidResult(Status status, c9.m_2<Void> source) {
        setResult(status, null, source);
    }

    public static <TResult> void setResult(Status status, TResult result,
            c9.m_2<TResult> source) {

        // When T0() holds, the task gets result; otherwise it fails with an exception wrapping the
        // status. Either way it is completed once here.
        if (status.T0()) {
            source.c(result);
        } else {
            source.b(new com.google.android.gms.common.api.b_2(status));
        }
    }


    @Deprecated
    public static c9.l_2<Void> toVoidTask(c9.l_2<Boolean> task) {
        return task.i(new UnregisterChecker());
    }
}
