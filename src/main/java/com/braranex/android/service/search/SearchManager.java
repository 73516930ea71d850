/*
 * Runs title and show searches against a search service and keeps the user's search history. The
 * constructor fixes the service URL and the set-top box headend once, then loads the history from
 * string-list storage. searchTitles records the query in history before it builds the request, and
 * searchShows takes a title from an earlier title search. Each history change is written back to
 * storage at once, so memory and storage hold the same list.
 */
package com.braranex.android.service.search;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.storage.StringListStorage;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.AppLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchManager {

	private static final String TAG = SearchManager.class.getSimpleName();
	
	public static final ServiceSingleton<SearchManager> manager = 
			new ServiceSingleton<SearchManager>(SearchManager.class, ServiceSingleton.logoutPreloginEvents);

	private final String museSearchUri;
	
	private final String headend;

	private ArrayList<String> searchHistory;

	public SearchManager() {
		// Prefixed with the base address, as every other *Uri setting is in ServiceUrls.
		museSearchUri = DeveloperPreferenceStore.getInstance().getRootVideoServices()
				+ ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot().getSettings().getMuseSearchUri();

		// Each link of the chain is checked for null, so headend stays null when no box info is
		// loaded yet; it is read only here and never refreshed.
		String currentHeadend = null;
		if (StbManager.holder.get() != null)
		{
			if (StbManager.holder.get().getStbRoot() != null)
			{
				if (StbManager.holder.get().getStbRoot().getStbInfo() != null)
				{
					currentHeadend = StbManager.holder.get().getStbRoot().getStbInfo().getHeadend();
				}
			}
		}
		headend = currentHeadend;

		loadSearchHistory();
	}

	/**
	 * Returns the live list, not a copy; a caller's changes alter the history but are saved only
	 * on the next add or clear.
	 */
	public ArrayList<String> getSearchHistory() {
		return searchHistory;
	}

	/**
	 * The query goes into history even if the request that follows fails.
	 */
	public SearchTitlesResult searchTitles(String query) throws IOException, IllegalAccessException, InstantiationException {

		addToSearchHistory(query);

		String requestUri = museSearchUri 
				+ "?headend=" + headend
						+ "&searchType=title"
						+ "&max-results=100"
						+ "&query=" + URLEncoder.encode(query,"UTF-8");
		SearchTitlesResponse searchResponse = HttpRequest.getJsonWithBody(requestUri, SearchTitlesResponse.class, AnalyticsEnums.ServiceRequest.SearchTitles);

		return searchResponse.getResult();
	}
	
	private void removeFromSearchHistory(String title) {
		// The match ignores case and only the first one is removed; addToSearchHistory keeps at
		// most one such entry.
		for (int i = 0; i < searchHistory.size(); i ++) {
			if (searchHistory.get(i).equalsIgnoreCase(title)) {
				searchHistory.remove(i);
				break;
			}
		}
	}

	/**
	 * Moves or inserts the query at the front, then drops the oldest entries beyond 50. E.g. with
	 * history [cats, News], adding news yields [news, cats].
	 */
	public void addToSearchHistory(String query) {
		AppLog.info(TAG, "addToSearchHistory() query=", query);
		removeFromSearchHistory(query);
		searchHistory.add(0, query);
		while (searchHistory.size() > 50) {
			searchHistory.remove(searchHistory.size() - 1);
		}
		saveSearchHistory();
	}

	public void clearSearchHistory() {
		searchHistory.clear();
		saveSearchHistory();
	}


	public SearchShowsResult searchShows(SearchTitle searchTitle) throws IOException, IllegalAccessException, InstantiationException {

		// Title and category type pass through encodeQuery, while eventId is appended as it is.
		String requestUri = museSearchUri 
				+ "?headend=" + headend
						+ "&eventId=" + searchTitle.getEventId()
						+ "&searchType=title"
						+ "&max-results=100"
						+ "&query=" + encodeQuery(searchTitle.getTitle())
						+ "&categoryType=" + encodeQuery(searchTitle.getCategoryType());

		SearchShowsResponse searchResponse = HttpRequest.getJsonWithBody(requestUri, SearchShowsResponse.class, AnalyticsEnums.ServiceRequest.SearchShows);

		return searchResponse.getResult();
	}

	private void saveSearchHistory() {
		StringListStorage.instance.get().saveStringList("SearchHistory", searchHistory);
	}

	private void loadSearchHistory() {
		searchHistory = StringListStorage.instance.get().loadStringList("SearchHistory");
		if (searchHistory == null) {
			searchHistory = new ArrayList<String>();
		}
	}

	private String encodeQuery(String query) throws UnsupportedEncodingException {
		// Encode the whole value so characters like '&' cannot break the query string; spaces stay %20.
		return URLEncoder.encode(query, "UTF-8").replace("+", "%20");
	}
}
