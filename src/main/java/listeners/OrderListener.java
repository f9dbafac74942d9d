package listeners;

/**
 * Receives the id of the order whose tracking the user opened.
 */
public interface OrderListener {
    void onOrderSelected(String orderId);
}
