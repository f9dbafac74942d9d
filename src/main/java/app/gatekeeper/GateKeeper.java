/*
 * Immutable value that pairs a non-null name with a boolean flag; equality, hash and string form
 * all use both fields.
 */
package app.gatekeeper;

import kotlin.jvm.internal.Intrinsics;

public final class GateKeeper {

    private final String name;
    private final boolean value;

    public GateKeeper(String name, boolean value) {
        // Rejecting a null name here means hashCode can call name.hashCode without a null check.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final boolean getValue() {
        return value;
    }

    public boolean equals(Object other) {

        // First check identity (reference equality)
        if (this == other) {
            return true;
        }

        // Check other is correct type
        if (!(other instanceof GateKeeper)) {
            return false;
        }
        GateKeeper o = (GateKeeper) other;

        // Start checking fields for equality
        if ( ! Intrinsics.areEqual(this.name, o.name)) {
            return false;
        }

        if (this.value != o.value) {
            return false;
        }

        // Fields match so objects are equal
        return true;
    }

    public int hashCode() {
        // For example, if "x".hashCode() is h, then the key ("x", false) hashes to h*31 and ("x",
        // true) hashes to h*31+1.
        int hash = this.name.hashCode() * 31;
        hash += this.value ? 1 : 0;
        return hash;
    }

    public String toString() {
        return "GateKeeper(name="+this.name+", value="+this.value+")";
    }
}
