/*
 * Callback used to hand a typed search query string to whatever runs the search.
 */
package com.braranex.android.ui.search;

public interface SearchQueryListener
{
    public void doSearch(String queryString);
}
