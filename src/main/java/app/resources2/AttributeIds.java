package app.resources2;

/**
 * Attribute sets read with obtainStyledAttributes.
 */
public final class AttributeIds {
    /**
     * The dot of CircleRevealImageView: index 0 its fill colour, index 1 its radius. The framework
     * ids are in ascending order (color before radius), as obtainStyledAttributes needs.
     */
    public static final int[] circleAttrs = {android.R.attr.color, android.R.attr.radius};

    private AttributeIds() {
    }
}
