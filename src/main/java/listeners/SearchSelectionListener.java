package listeners;

/**
 * Receives the place tapped in the autocomplete list: its id, display text and "latlng" entry.
 */
public interface SearchSelectionListener {
    void onSearchSelected(String id, String displayText, String latLng);
}
