package common;

/**
 * One entry of the sort sheet: the key sent to the listing, and the label shown.
 */
public class SortOption {
    private final String value;
    private final String label;

    public SortOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
