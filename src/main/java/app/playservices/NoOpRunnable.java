/*
 * Shared Runnable that does nothing; the private constructor keeps INSTANCE as the only instance.
 */
package app.playservices;

public final class NoOpRunnable implements Runnable {
    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() {

    }

    @Override
    public final void run() {
        // no op
    }
}
