/*
 * Supplies grid cells for a category list. The count comes from the list's results. Each cell is a
 * VodNetworkGridCellView that is either inflated fresh or recycled and cleared with
 * prepareForReuse, then configured with the result at its position.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.vod.VodCategoryList;

public class VodCategoryGridAdapter extends BaseAdapter
{

    public VodCategoryGridAdapter(final VodCategoryList categoryList, final Context context)
    {
        this.categoryList = categoryList;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null list gives an empty grid rather than an exception.
        return categoryList == null ? 0 : categoryList.getResults().size();
    }

    @Override
    public Object getItem(final int position)
    {
        return categoryList.getResults().get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // Every item reports id 0, so ids do not tell cells apart.
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {

        // Recycled views are cast to VodNetworkGridCellView, which holds as long as every cell
        // handed back comes from this method's layout.
        VodNetworkGridCellView vodNetworkGridCellView =
            (VodNetworkGridCellView) convertView;

        if (vodNetworkGridCellView == null)
        {
            LayoutInflater layoutInflater =
                (LayoutInflater) parent.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            vodNetworkGridCellView =
                (VodNetworkGridCellView) layoutInflater.inflate(
                    R.layout.vod_network_grid_cell_view, null);
        }
        else
        {
            vodNetworkGridCellView.prepareForReuse();
        }

        vodNetworkGridCellView.configureNetworkCell(categoryList.getResults()
            .get(position));
        vodNetworkGridCellView.setTag("VodNetworkGrid_" + position);

        return vodNetworkGridCellView;

    }

    VodCategoryList categoryList;

    Context         context;
}
