/*
 * Binds one channel row of the favorites list. After inflation the row caches its four child
 * views, `loadChannelInfo` fills them from a `TvChannel`, and `setIsSelected` and
 * `toggleButtonState` then change only the highlight and the star. The star image always comes
 * from the `isFavorite` field through `updateStar`, so every path that changes the field must end
 * with that call.
 */
package com.braranex.android.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

/**
 * One channel row of the favorites settings list: number, logo, call sign and the favorite star.
 */
public class FavoritesListRowView extends LinearLayout {
    /**
     * Looked up once in `onFinishInflate`. Every public method reads these, so the row must come
     * from a layout inflation before `loadChannelInfo` or `setIsSelected` is called, or these
     * fields are still null.
     */
    private TextView channelNumberTextView;
    private TextView callSignTextView;
    private UrlImageView logoImageView;
    private ImageView starImageView;
    private boolean isFavorite;

    public FavoritesListRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoritesListRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        channelNumberTextView = (TextView) findViewById(R.id.favoritesRowChannelNumber);
        callSignTextView = (TextView) findViewById(R.id.favoritesRowCallSign);
        logoImageView = (UrlImageView) findViewById(R.id.favoritesRowChannelLogo);
        starImageView = (ImageView) findViewById(R.id.favoritesRowStar);
    }

    public void loadChannelInfo(TvChannel channel, boolean isFavorite) {
        channelNumberTextView.setText(channel.getChannelIdWithLeadingZeros(4));
        callSignTextView.setText(channel.getCallSign());
        logoImageView.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(logoImageView)));
        // The passed value replaces any earlier toggle, so a reused row shows the caller's state
        // instead of what the previous channel in it showed.
        this.isFavorite = isFavorite;
        updateStar();
    }

    public void setIsSelected(boolean isSelected) {
        setBackgroundColor(isSelected ? getContext().getResources().getColor(R.color.TWCSelectedListItem) : Color.TRANSPARENT);
        // Only the call sign changes colour; the channel number keeps its layout colour in both
        // states.
        callSignTextView.setTextColor(getContext().getResources().getColor(isSelected ? R.color.TWCWhite : R.color.TWCSteel));
    }

    /**
     * Flips the star shown at once; the adapter changes the stored favorite.
     */
    public void toggleButtonState() {
        isFavorite = !isFavorite;
        updateStar();
    }

    private void updateStar() {
        starImageView.setImageResource(isFavorite ? R.drawable.favorite_star_on : R.drawable.favorite_star_off);
    }
}
