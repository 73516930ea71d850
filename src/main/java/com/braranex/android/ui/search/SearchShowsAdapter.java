/*
 * Adapter that feeds a list with the shows from one search result, set through setResult. Each row
 * shows a show with the channel it airs on, looked up by the show's channel id. The row also
 * learns whether it is the first row of its day, so it can mark where each new day starts. Until a
 * non-empty result is set, the adapter reports zero rows.
 */
package com.braranex.android.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.search.SearchShow;
import com.braranex.android.service.search.SearchShowsResult;
import com.braranex.android.util.TimeUtils;

public class SearchShowsAdapter extends BaseAdapter
{
    private Context context;
    private SearchShowsResult result;

    public SearchShowsAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null result and a result with an empty show list both count as zero rows, so the list
        // shows nothing in either case.
        return hasShows() ? result.getShows().size() : 0;
    }

    @Override
    public Object getItem(int index)
    {
        return hasShows() ? result.getShows().get(index) : 0;
    }

    @Override
    public long getItemId(int index)
    {
        // The id is the identity hash of the show object at that index, so it follows the object
        // itself rather than its position.
        return hasShows() ? System.identityHashCode(result.getShows().get(index)) : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A recycled view is reused as it is; a new row is inflated only when the list passes no
        // view to recycle.
        SearchShowsRow row = (SearchShowsRow) view;
        if (row == null)
        {
            row = (SearchShowsRow) View.inflate(context, R.layout.search_shows_row, null);
        }

        if (hasShows())
        {
            SearchShow show = result.getShows().get(position);
            TvChannel channel = ChannelService.SERVICE.get().getChannelById(show.getChannel());
            row.update(show, channel, isFirstInTimeSlot(position));
            row.setId(position);
        }
        return row;
    }

    private boolean isFirstInTimeSlot(int position)
    {
        // Two neighbouring rows share a slot when their air times fall on the same day index.
        // Example: shows at positions 2 and 3 on day 5 give false for position 3, while a show on
        // day 6 at position 4 gives true.
        return position == 0 || getTimeSlot(position) != getTimeSlot(position - 1);
    }

    private long getTimeSlot(int position)
    {
        // The air time is bucketed by day in the set-top box's time zone, not the phone's, so day
        // breaks match the box's schedule.
        return TimeUtils.getDayIndex(result.getShows().get(position).getGmTimeSec(), ServiceManager.getStbTimeZone());
    }

    void setResult(SearchShowsResult result)
    {
        this.result = result;
        // Notifying observers makes the list call getCount and getView again for the new result.
        notifyDataSetChanged();
    }

    private boolean hasShows()
    {
        return result != null && result.getShows().size() > 0;
    }

    public SearchShow getShow(int position)
    {
        // Unlike the other accessors, this reads the result without the hasShows guard, so it
        // needs a non-null result and a valid index.
        return result.getShows().get(position);
    }
}
