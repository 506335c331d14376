/*
 * Keeps recent search queries for the system's search suggestions under a fixed authority, which
 * must match the provider's manifest entry.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import android.content.SearchRecentSuggestionsProvider;


public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.jaldevik.inanutshell.Helper.MySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
