/*
 * Backs a list view of VOD events: each row is a VodMinorListRow, inflated once and then reset and
 * reused, and it is filled from the event at its position using the description and logo flags
 * fixed at construction. Callers swap the list with setEvents or empty it with clearEvents, and
 * both redraw the list.
 */
package com.braranex.android.ui.vod.minor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.base.BHNBaseActivity;

import java.util.ArrayList;

public class VodMinorListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works before setEvents. setEvents keeps the caller's own
     * list object, so clearEvents empties that same list.
     */
    private ArrayList<VodEvent> events = new ArrayList<VodEvent>();
    private BHNBaseActivity activity;
    private int selectedPosition = -1;
    private boolean showDescription = true;
    private boolean showLogo = false;

    public VodMinorListAdapter(BHNBaseActivity activity) {
        this.activity = activity;
    }

    public VodMinorListAdapter(BHNBaseActivity activity, boolean showDescription, boolean showLogo) {
        this.activity = activity;
        this.showDescription = showDescription;
        this.showLogo = showLogo;
    }

    public void setSelectedPosition(int postion) {
        this.selectedPosition = postion;
        notifyDataSetChanged();
    }

    public void setEvents(ArrayList<VodEvent> events) {
        this.events = events;
        notifyDataSetChanged();
    }

    public void clearEvents() {
        if (events != null) {
            events.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        VodMinorListRow row = (VodMinorListRow) view;
        VodEvent vodEvent = events.get(position);

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (VodMinorListRow) inflater.inflate(R.layout.vod_minor_list_row, null);
        } else {
            // A recycled row still shows its previous event, so it is reset before being filled
            // again.
            row.prepareForReuse();
        }

        // A null entry in the list gives a blank row instead of an event.
        if (events.get(position) != null) {
            row.configureCellWithMediaItem(vodEvent, showDescription, showLogo);
        } else {
            row.clearCells();
        }

        // The tag carries the position, for example "VodMinorRow_3" for the fourth row.
        row.setTag("VodMinorRow_" + position);
        return row;
    }
}
