package listeners;

/**
 * Receives the sort key chosen in SortBottomDialogFragment.
 */
public interface FilterListener2 {
    void onSortSelected(String sortKey);
}
