/*
 * Shows a scrolling explanation of channel blocking and a button that, after the user confirms a
 * privacy notice, opens an external web page through a VIEW intent. The button passes the
 * channel-blocking title string to the dialog. A positive answer hands that same string on as the
 * link title, which selects the address. Shown and closed events go to the settings analytics
 * reporter on resume and stop.
 */
package com.braranex.android.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;

public class ChannelBlockingFragment extends Fragment {
    Button blockChannelsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_channel_blocking_fragment, null);

        TextView txtviewChannelBlocking = (TextView) view.findViewById(R.id.txtviewChannelBlocking);
        txtviewChannelBlocking.setSelectAllOnFocus(false);
        // A scrolling movement method lets the text view scroll its own content when the text is
        // longer than its bounds.
        txtviewChannelBlocking.setMovementMethod(new ScrollingMovementMethod());

        blockChannelsButton = (Button) view.findViewById(R.id.blockChannelsButton);
        blockChannelsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrivacyDialog(ChannelBlockingFragment.this.getString(R.string.channelBlocking));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The shown event is sent only after services are ready, while onStop sends the close
        // event without this check.
        if (!ServiceManager.isReady()) {
            return;
        }
        // Analytics
        Analytics.holder.get().getSettingsReporter().sendViewShown(AnalyticsEnums.ViewName.parentalControls, AnalyticsEnums.PresentationType.page,
                AnalyticsEnums.DisplayType.plain);
    }

    @Override
    public void onStop() {
        // Close reason analytics
        Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);

        super.onStop();
    }

    private void showPrivacyDialog(final String message) {
        new ConfirmAlertDialog(getActivity()) {
            @Override
            public void onPositive() {
                openChannelBlockingPage(message);
            }
        }.setTitle(message).setMessage(R.string.privacyLegalMessage).show();
    }

    /**
     * The link title is compared with the channel-blocking string, ignoring case. On a match the
     * intent gets the account page address and is handed to startActivity, which lets a browser or
     * another viewer handle it.
     */
    public void openChannelBlockingPage(String linkTitle) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (linkTitle.equalsIgnoreCase(getString(R.string.channelBlocking))) {
            i.setData(Uri.parse("https://account.provider.example/app/ChannelBlocking.aspx"));
        }
        startActivity(i);
    }
}
