/*
 * Shows a channel's logo, number and call sign, looked up by channel id from ChannelService. A
 * static helper finds this view inside a parent layout, so rows without it are skipped.
 */
package com.braranex.android.ui.rdvr2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

public class Rdvr2NetworkAttribution extends LinearLayout {
    private UrlImageView networkLogo;
    private TextView channelNumber;
    private TextView callLetters;

    public Rdvr2NetworkAttribution(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rdvr2NetworkAttribution(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rdvr2NetworkAttribution(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        networkLogo = (UrlImageView) findViewById(R.id.rdvrNetworkLogo);
        channelNumber = (TextView) findViewById(R.id.rdvrChannelNumber);
        callLetters = (TextView) findViewById(R.id.rdvrCallLetters);
    }

    /**
     * An unknown channel hides the view with INVISIBLE, which keeps its space so the row layout
     * stays the same. The logo drawable is cleared before the new URL is set, so the previous
     * channel's logo is not left in place on a reused view.
     */
    public void setChannel(int channelId) {
        TvChannel channel = ChannelService.SERVICE.get().getChannelById(channelId);
        if (channel == null) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            networkLogo.setImageDrawable(null);
            networkLogo.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(networkLogo)));
            channelNumber.setText(channel.getChannelIdWithLeadingZeros(4));
            callLetters.setText(channel.getCallSign());
        }
    }

    /**
     * Does nothing when the parent has no view with that id. A view of another type under that id
     * would fail the cast.
     */
    public static void setChannelInNetworkAttributionView(int channelId, ViewGroup parent, int viewId) {
        Rdvr2NetworkAttribution networkAttribution = (Rdvr2NetworkAttribution) parent.findViewById(viewId);
        if (networkAttribution != null) {
            networkAttribution.setChannel(channelId);
        }
    }
}
