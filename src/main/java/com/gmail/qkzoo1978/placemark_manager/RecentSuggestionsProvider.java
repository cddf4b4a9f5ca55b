/*
 * Registers the platform's recent-search suggestions with this class's fully qualified name as the
 * authority, storing each query as a single line of text.
 */
package com.gmail.qkzoo1978.placemark_manager;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Manages the storage of recently searched terms.
 */
public class RecentSuggestionsProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = RecentSuggestionsProvider.class.getName();
    public static final int MODE = DATABASE_MODE_QUERIES;

    public RecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
