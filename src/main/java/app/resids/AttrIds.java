/*
 * Holds eleven fixed int identifiers in one public array, assigned once during class
 * initialization.
 */
package app.resids;

public final class AttrIds {
    public static final int[] ATTRIBUTE_IDS;

    static {
        ATTRIBUTE_IDS = new int[]{2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541,
                2130969542, 2130969543, 2130969544, 2130969545, 2130969546};
    }
}
