package callbacks;

/**
 * Told when a loyalty dialog or sheet that BraveTiaHistoryActivity opened is closed, cancelled or
 * stopped.
 */
public interface AppState {
    void onClosed(boolean closed);
}
