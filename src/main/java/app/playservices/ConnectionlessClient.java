/*
 * Client for use without a connection. It holds one fixed message, and d, e, f, n and o each throw
 * UnsupportedOperationException carrying that message. Any caller that reaches one of these
 * methods therefore fails immediately and does not silently do nothing.
 */
package app.playservices;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A client whose connection methods are not supported; each of them throws.
 */
public class ConnectionlessClient extends com.google.android.gms.common.api.f_2 {

    private final String unsupportedMessage;

    /**
     * The argument is not used; the message is always the same text.
     */
    public ConnectionlessClient(String ignored) {
        unsupportedMessage = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";
    }

    @Override
    public final void d() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    @Override
    public final void e() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    @Override
    public final void f(String prefix, FileDescriptor descriptor, PrintWriter writer, String[] args) {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    @Override
    public final void n(com.google.android.gms.common.api.f_2.c_2 listener) {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    @Override
    public final void o(com.google.android.gms.common.api.f_2.c_2 listener) {
        throw new UnsupportedOperationException(unsupportedMessage);
    }
}
