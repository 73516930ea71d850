/*
 * Fills a list widget with one row per VodMediaList entry. setItems swaps the backing list and
 * asks the widget to redraw. getView reuses or inflates a row and fills it with the entry's name,
 * type and category count.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodMediaList;

import java.util.ArrayList;

public class VodNetworkCategoryAdapter extends BaseAdapter {
    private ArrayList<VodMediaList> items;

    public void setItems(ArrayList<VodMediaList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget asks for no positions while items is
        // null. getItem and getItemId index the list directly and rely on that.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VodNetworkCatergoryListRow listRow = (VodNetworkCatergoryListRow) convertView;

        if (listRow == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listRow = (VodNetworkCatergoryListRow) inflater.inflate(R.layout.vod_network_cat_list_row, null);
        }
        else {
            // A recycled row still holds the previous entry's state, so it is reset before it is
            // filled again.
            listRow.prepareForReuse();
        }

        VodMediaList mediaList = items.get(position);
        listRow.configureNetworkListItemTitle(mediaList.getName(), mediaList.getType(), mediaList.getNumCategories());
        // The tag carries the position; for example, position 3 gives VodNetworkCategoryItem_3.
        listRow.setTag("VodNetworkCategoryItem_" + position);
        return listRow;
    }
}
