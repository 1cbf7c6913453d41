// Stand-in for Places' AutocompleteSessionToken.
package com.google.android.libraries.places.api.model;

/**
 * Carries no id, unlike the real token's random UUID.
 */
public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
