/*
 * Adapter over the genre list, taken once from the search results adapter when this adapter is
 * built. Each row reads the currently applied genre live, so the highlight follows later changes
 * without a new list.
 */
package com.braranex.android.ui.search;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BHTV.R;

import java.util.ArrayList;

/**
 * Lists the genres of the current search results for the filter popup, "All" first; the genre
 * applied to the results is shown selected.
 */
public class GenreAdapter extends BaseAdapter {

    private SearchTitlesActivity activity;
    private ArrayList<String> genres;

    public GenreAdapter(SearchTitlesActivity activity) {
        this.activity = activity;
        this.genres = activity.getAdapter().getGenres();
    }

    @Override
    public int getCount() {
        return genres.size();
    }

    @Override
    public Object getItem(int position) {
        return genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A genre that is not listed gives 0, the position of "All".
     */
    public int getPositionOfGenre(String genre) {
        int position = genres.indexOf(genre);
        // For example, a genre that was in earlier results but is not in these gives -1 from
        // indexOf, and so 0.
        return position < 0 ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        // A row handed back by Android is reused; a new one is inflated only when none is given.
        if (row == null) {
            row = (TextView) View.inflate(activity, R.layout.search_titles_genre_row, null);
        }
        String genre = genres.get(position);
        // The comparison starts from the listed genre, so a null applied genre highlights no row.
        boolean selected = genre.equals(activity.getAdapter().getGenre());
        row.setText(genre);
        row.setBackgroundColor(selected ? activity.getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        return row;
    }
}
