/*
 * Adapts the full channel list into favorites rows. The constructor starts a ChannelListLoader and
 * shows a loading dialog while the loader is active; the loader callback swaps in the loaded list,
 * dismisses the dialog and refreshes the view. getView marks each row's favorite state from
 * ChannelService, and toggleFavorite flips that state and reports it to analytics.
 */
package com.braranex.android.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.channels.ChannelListLoader;
import com.braranex.android.service.channels.ChannelListLoader.ChannelsCallback;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.ChannelService.ChannelFilter;
import com.braranex.android.service.channels.TvChannel;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {
    /**
     * The loader callback replaces this list wholesale and may hand over null, which is why the
     * count and item methods check for null.
     */
    private ArrayList<TvChannel> channels;
    /**
     * A value of -1 highlights no row.
     */
    private int selectedPosition = -1;
    private Activity activity;

    private ProgressDialog progressDialog;

    /**
     * Returns 0 while the list is null, so the list view shows no rows.
     */
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    public Object getItem(int position) {
        return channels == null ? null : channels.get(position);
    }

    public long getItemId(int position) {
        // Ids are channel hash codes, not positions.
        return channels == null ? 0 : channels.get(position).hashCode();
    }

    public FavoritesAdapter(Activity activity) {
        this.channels = new ArrayList<TvChannel>();
        this.activity = activity;

        // Show a loading dialog while the channel list is still being fetched
        if (new ChannelListLoader(ChannelFilter.All, false, new ChannelsCallback() {
            @Override
            public void onLoaded(ArrayList<TvChannel> channels, Throwable error, boolean pending) {

                // Setting the dialog to null after dismissing it means a later callback does not
                // dismiss it a second time.
                if (FavoritesAdapter.this.progressDialog != null) {
                    FavoritesAdapter.this.progressDialog.dismiss();
                    FavoritesAdapter.this.progressDialog = null;
                }

                FavoritesAdapter.this.channels = channels;
                notifyDataSetChanged();
            }
        }).ifActive() != null) {
            // Shown only when ifActive() returns non-null; otherwise no dialog is created, and the
            // callback's null check skips the dismissal.
            progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.loading));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoritesListRowView rowView = (FavoritesListRowView)convertView;

        if (rowView == null) {
            // inflate when null so it can be reused later on!
            rowView = (FavoritesListRowView)View.inflate(activity, R.layout.settings_favorites_row, null);
        }

        rowView.setIsSelected((position == selectedPosition));

        // The bounds check guards against a row being requested after the list was replaced by a
        // shorter one.
        if (channels != null && position < channels.size()) {
            TvChannel channel = channels.get(position);

            rowView.loadChannelInfo(channel, ChannelService.SERVICE.get().isFavorite(channel));
        }

        return rowView;
    }

    public void toggleFavorite(int position){

        TvChannel toggleChanel = channels.get(position);

        // The analytics event carries the new state (false when removing) and is sent before the
        // favorite is changed.
        if( ChannelService.SERVICE.get().isFavorite(toggleChanel) ){
            Analytics.holder.get().getSettingsReporter().sendFavoriteToggled(toggleChanel, false);
            ChannelService.SERVICE.get().removeFavorite(toggleChanel);
        }
        else {
            Analytics.holder.get().getSettingsReporter().sendFavoriteToggled(toggleChanel, true);
            ChannelService.SERVICE.get().addFavorite(toggleChanel);
        }
        // Redraws the rows so their favorite marks follow the new state.
        notifyDataSetChanged();
    }

}
