package listeners;

/**
 * Receives the filter chosen in FilterBottomDialogFragment; both values are empty when the
 * filter is cleared.
 */
public interface FilterListener {
    void onFilterSelected(String type, String id);
}
