/*
 * Adapts a list of on-demand events to show cards in the subcategory grid. It inflates the given
 * layout, whose root must be a VodShowCard, and reuses cards the grid hands back. setEvents keeps
 * the caller's list and refreshes the grid.
 */
package com.braranex.android.ui.vod.minor;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;

public class VodMinorGridAdapter extends BaseAdapter {
    private static final String TAG = VodMinorGridAdapter.class.getSimpleName();
    private final BHNBaseActivity activity;
    private ArrayList<VodEvent> events = new ArrayList<VodEvent>();
    private int showCardsPerRow = 0;
    private int layoutResId;

    public VodMinorGridAdapter(BHNBaseActivity activity, int layoutResId) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The count is the display width divided by the card width plus 20 percent. For example,
        // 1080 px / (300 px × 1.2) = 1080 / 360 = 3. The value is only logged.
        showCardsPerRow =
                (int)(display.getWidth() / ((int) (activity.getResources().getDimension(R.dimen.vodMinorGridImageWidth)) * 1.20f));
        AppLog.info(TAG,"VodMinorGridAdapter() showCardsPerRow=" + showCardsPerRow);
    }

    public void setEvents(ArrayList<VodEvent> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    /**
     * Empties the list object last passed to setEvents in place, so whoever supplied that list
     * sees it emptied too.
     */
    public void clearEvents(){
        if(events != null){
            events.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        VodShowCard card = (VodShowCard) view;

        if(card == null) {
            card = (VodShowCard) LayoutInflater.from(viewGroup.getContext()).
                    inflate(layoutResId, viewGroup, false);
        }

        card.setVodEvent(events.get(position));
        // The card is rebound on every call because recycled cards arrive holding an earlier
        // event. The tag is refreshed with the current position for the same reason.
        card.setTag("VodShowCard_" + position);

        return card;
    }
}
