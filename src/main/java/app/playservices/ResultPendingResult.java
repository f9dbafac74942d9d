package app.playservices;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * Subclass of BasePendingResult whose failed result is the Status itself.
 */
public class ResultPendingResult extends BasePendingResult {
    public ResultPendingResult(com.google.android.gms.common.api.f_2 client) {
        super(client);
    }

    @Override
    protected final com.google.android.gms.common.api.k_2 createFailedResult(Status status) {
        // A failed result is the Status itself, so no separate result object is built.
        return status;
    }
}
