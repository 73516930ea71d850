/*
 * Row view for one search title, showing the title, an optional next air time and a count of its
 * airings. The child views are looked up once, on the first update, and reused after that.
 */
package com.braranex.android.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.search.SearchTitle;
import com.braranex.android.ui.utils.TimeTextView;

public class SearchTitlesRow extends LinearLayout
{
    private TextView numberOfAirings;
    private TextView title;
    private TimeTextView nextAirDate;

    public SearchTitlesRow(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SearchTitlesRow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchTitlesRow(Context context)
    {
        super(context);
    }

    private void bindViews()
    {
        // The title view being null is the marker that lookup has not run yet. If it stays null
        // because the layout lacks it, the lookup repeats on each update.
        if (title == null)
        {
            title = (TextView) findViewById(R.id.searchTitlesRowTitle);
            nextAirDate = (TimeTextView) findViewById(R.id.searchTitlesRowNextAirDate);
            numberOfAirings = (TextView) findViewById(R.id.searchTitlesRowNumberOfAirings);
        }
    }

    public void update(SearchTitle t)
    {
        bindViews();

        title.setText(t.getTitle());

        // The next air date view is optional in the layout, and a title without a next airing
        // hides it. The other two views are assumed to be present.
        if (nextAirDate != null && t.getNextAirTime() != null)
        {
            nextAirDate.setUtcSec(t.getNextAirTime());
            nextAirDate.setVisibility(VISIBLE);
        }
        else if (nextAirDate != null)
        {
            nextAirDate.setVisibility(INVISIBLE);
        }

        // Exactly one airing uses the singular format. Any other count, including 0, uses the
        // plural format.
        if (t.getTitleCount() == 1)
        {
            numberOfAirings.setText(getContext().getResources().getString(R.string.SearchTitlesAiringSingleCountFormat, t.getTitleCount()));
        }
        else
        {
            numberOfAirings.setText(getContext().getResources().getString(R.string.SearchTitlesAiringsFormat, t.getTitleCount()));
        }

    }

}
