/*
 * Collects one ConnectionResult per ApiKey and completes the callback once the expected number of
 * results has arrived.
 */
package app.playservices;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.Set;

public final class ConnectionResultsAggregator {

    private int remaining;

    private v.a_2<ApiKey<?>, ConnectionResult> results;

    private v.a_2<ApiKey<?>, String> errorMessages;

    private c9.m_2<Map<ApiKey<?>, String>> callback;

    private boolean hasError;

    public final Set<ApiKey<?>> getApiKeys() {
        return results.keySet();
    }

    /**
     * Sets the result of one connection for an API key, and notifies the task result
     * when all connections are done.
     */
    public final void putResult(ApiKey<?> apiKey, ConnectionResult result, String errorMessage) {
        results.put(apiKey, result);
        errorMessages.put(apiKey, errorMessage);
        // A repeated key overwrites its map entries but still counts down.
        remaining--;
        // Any single result whose S0() is false marks the whole batch as failed.
        if (!result.S0()) {
            hasError = true;
        }

        // Example: with remaining at 2, the first putResult leaves 1 and nothing fires, and the
        // second brings it to 0 and fires once. If either result failed, b receives a c_2 built
        // from all results; otherwise c receives the message map.
        if (remaining == 0) {
            if (hasError) {
                com.google.android.gms.common.api.c_2 exception = new com.google.android.gms.common.api.c_2(results);
                callback.b(exception);
            } else {
                callback.c(errorMessages);
            }
        }
    }
}
