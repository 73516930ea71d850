/*
 * Holds the full title search result and exposes a genre-filtered copy to the list. setResults
 * stores a new result and resets the filter to "All". setGenre changes the filter, and both calls
 * rebuild filteredTitles in applyFilter. getGenres derives the choices for setGenre from the
 * unfiltered titles.
 */
package com.braranex.android.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.search.SearchTitle;
import com.braranex.android.service.search.SearchTitlesResult;

import java.util.ArrayList;
import java.util.Collections;

public class SearchTitlesAdapter extends BaseAdapter {

	/**
	 * Unfiltered result. filteredTitles is rebuilt from it on each filter change, and count, items
	 * and ids all read the filtered list.
	 */
	private SearchTitlesResult results;
	private ArrayList<SearchTitle> filteredTitles;
	private Context context;
	private String genreFilter = "All";

	public SearchTitlesAdapter(Context context) {
		this.context = context;
	}

	public void clear() {
		results = null;
		filteredTitles = null;
		notifyDataSetChanged();
	}

	public void setResults(SearchTitlesResult results) {
		this.results = results;
		genreFilter = "All";
		applyFilter();
	}

	@Override
	public int getCount() {
		return filteredTitles == null ? 0 : filteredTitles.size();
	}

	@Override
	public Object getItem(int i) {
		return filteredTitles == null ? null : filteredTitles.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the hash of the title's event id, so titles sharing an event id share an id.
		return filteredTitles == null ? 0l : filteredTitles.get(i).getEventId().hashCode();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new row is inflated only when no view is offered for reuse.
		SearchTitlesRow row = (SearchTitlesRow) view;
		if (row == null) {
			row = (SearchTitlesRow) View.inflate(context, R.layout.search_titles_row, null);
		}

		if (filteredTitles != null && filteredTitles.size() > i) {
			row.update(filteredTitles.get(i));
		}

		return row;
	}

	public ArrayList<String> getGenres() {
		// Collects distinct, non-empty primary genres, sorts them and puts "All" first. Titles
		// with genres Drama, Comedy, Drama and an empty genre give All, Comedy, Drama.
		ArrayList<String> genres = new ArrayList<String>(20);

		if (results != null && results.getTitles() != null) {
			for (SearchTitle title : results.getTitles()) {
				if (title.getGenre01() != null && title.getGenre01().length() != 0 &&
						!genres.contains(title.getGenre01())) {
					genres.add(title.getGenre01());
				}
			}
		}

		Collections.sort(genres);

		genres.add(0, "All");
		return genres;
	}

	public void setGenre(String genre) {
		genreFilter = genre;
		applyFilter();
	}

	public String getGenre() {
		return genreFilter;
	}

	private void applyFilter() {
		if (results != null && results.getTitles() != null) {
			// A title with a null primary genre appears only under "All".
			if (genreFilter.equals("All")) {
				filteredTitles = new ArrayList<SearchTitle>(results.getTitles());
			} else {
				filteredTitles = new ArrayList<SearchTitle>();
				for (SearchTitle title : results.getTitles()) {
					if (title.getGenre01() != null && title.getGenre01().equals(genreFilter)) {
						filteredTitles.add(title);
					}

				}
			}
			notifyDataSetChanged();
		} else {
			filteredTitles = null;
		}
	}
}
