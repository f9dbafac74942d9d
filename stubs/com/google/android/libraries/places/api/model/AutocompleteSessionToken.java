// Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken of the
// Places SDK (com.google.android.libraries.places:places, not served to this machine).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
