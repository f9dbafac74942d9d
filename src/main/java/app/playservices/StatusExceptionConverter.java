package app.playservices;

import com.google.android.gms.common.api.Status;

/** Simple converter that turns a Status into an exception. */
public class StatusExceptionConverter implements ExceptionMapper {
    @Override
    public final Exception toException(Status failure) {
        // Delegates the whole conversion; the class holds no state.
        return l7.a_2.a(failure);
    }
}
