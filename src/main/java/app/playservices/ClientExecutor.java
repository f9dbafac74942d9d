package app.playservices;

import java.util.concurrent.ExecutorService;

/**
 * Container for the executor used to call clients.
 */
public final class ClientExecutor {
    /**
     * One shared executor built when the class loads and reused by every caller; it is never shut
     * down here.
     */
    private static final ExecutorService executor =
            h8.j_2.a().a(2, new s7.c_2("GAC_Executor"),
                    2);

    /**
     * Returns the shared executor.
     *
     * @return ExecutorService
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
