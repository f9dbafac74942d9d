/*
 * Holds one fixed int identifier, assigned once during class initialization.
 */
package app.resids;

public final class ResourceIds {
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2131230833;
    }
}
