package app.playservices;

import java.util.concurrent.ExecutorService;

/**
 * Container for the executor used for transforms.
 */
public final class TransformExecutor {
    /**
     * Built once when the class loads and shared by every caller; never shut down here.
     */
    private static final ExecutorService executor =
            h8.j_2.a().b(new s7.c_2("GAC_Transform"), 1);

    /**
     * Returns the shared executor.
     *
     * @return ExecutorService
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
