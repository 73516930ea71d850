/*
 * Grid cell for one network tile: an image loaded from a URL, plus a banner icon and a title used
 * to mark networks the viewer cannot open. Each child view is looked up on the first getter call
 * and then cached in a field. configureNetworkCell picks one of three states (parental restriction
 * with a lock, not entitled with a key, or normal) and then always clears the old image and
 * requests a new one sized to the grid's dimension resources.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

public class VodNetworkGridCellView extends LinearLayout {
    UrlImageView                          imageView;
    ImageView                             vodNetworkUnauthorizedBanner;
    TextView                              networkTitle;

    /**
     * Looks the view up on first use and caches it; later calls return the cached view.
     */
    public UrlImageView getImageView() {
        if (imageView == null) {
            imageView = (UrlImageView) findViewById(R.id.vodNetworkImageView);
        }
        return imageView;
    }

    /**
     * Replaces the cached image view, so later getter calls return this one.
     */
    public void setImageView(UrlImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getVodNetworkUnauthorizedBanner() {
        if(vodNetworkUnauthorizedBanner == null){
            vodNetworkUnauthorizedBanner = (ImageView) findViewById(R.id.vodNetworkUnauthorizedBanner);
        }
        return vodNetworkUnauthorizedBanner;
    }

    public TextView getNetworkTitle(){
        if(networkTitle == null){
            networkTitle = (TextView) findViewById(R.id.vodNetworkNameTextView);
        }
        return networkTitle;
    }

    /**
     * Replaces the cached title view, so getNetworkTitle returns this one.
     */
    public void networkTitle(TextView networkTitle) {
        this.networkTitle = networkTitle;
    }

    public VodNetworkGridCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VodNetworkGridCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodNetworkGridCellView(Context context) {
        super(context);
    }

    /**
     * Hides the old image until configureNetworkCell sets the alpha for the new state.
     */
    public void prepareForReuse() {
        getImageView().setAlpha(0);
    }

    public void configureNetworkCell(VodMediaList media) {
        // The parental check runs first, so a network that is both restricted and not entitled
        // shows the lock.
        if (media.isNetworkParentalRestricted()) {
            // display the lock
            setChannelBlocked();
        } else if (!media.isNetworkEntitled()) {
            // display the key
            setChannelNotAuthorized();
        }else {
            // Normal state: banner and title are hidden, and the alpha ends at 255 (fully opaque)
            // after the reset to 0.
            getImageView().setAlpha(0);
            getNetworkTitle().setVisibility(View.INVISIBLE);
            getVodNetworkUnauthorizedBanner().setVisibility(View.GONE);
            getImageView().setAlpha(255);
        }
        // Clears the drawable so a reused cell does not show the previous network's image while
        // the new one loads.
        getImageView().setImageDrawable(null);
        // Appends "&sourceType=colorhybrid" to the image URI, so the URI must already hold a query
        // string.
        getImageView().setUrl(ImageSize.buildImageUrl(media.getImageUri() + "&sourceType=colorhybrid",
                ImageSize.sizeAtLeast(getResources().getDimensionPixelSize(R.dimen.vodNetworkGridImageWidth),
                        getResources().getDimensionPixelSize(R.dimen.vodNetworkGridImageHeight))));
    }

    private void setChannelNotAuthorized() {
        getVodNetworkUnauthorizedBanner().setImageResource(R.drawable.vod_key);
        getNetworkTitle().setText(getResources().
                getString(R.string.NetworkNotAuthorized));
        getVodNetworkUnauthorizedBanner().setVisibility(View.VISIBLE);
        getNetworkTitle().setVisibility(View.VISIBLE);
        // An alpha of 50 out of 255 dims the image behind the key banner.
        getImageView().setAlpha(50);
    }

    private void setChannelBlocked() {
        getVodNetworkUnauthorizedBanner().setImageResource(R.drawable.vod_lock);
        getNetworkTitle().setText(getResources().
                getString(R.string.NetworkBlocked));
        getVodNetworkUnauthorizedBanner().setVisibility(View.VISIBLE);
        getNetworkTitle().setVisibility(View.VISIBLE);
        // Same dimming as the not-entitled state, with the lock icon and blocked text instead.
        getImageView().setAlpha(50);
    }
}
