package com.braranex.android.ui.settings;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.stb.PercentFullTask;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;

/**
 * Used to display a Row within a list in the fragment that allows the user to change their active device.
 */
public class StbListRowBase  extends LinearLayout
{

    protected TextView deviceNameTextView;

    protected ImageView connectDisconnectImage;

    protected ImageView deviceIconImageView;

    protected View deviceNameAndPercentFullLayout;

    protected String currentDeviceName;

    protected Stb stbInfo;

    protected ProgressBar percentFull;

    protected TextView percentFullTextView;

    public StbListRowBase(Context context)
    {
        super(context);
    }

    public StbListRowBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StbListRowBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public StbListRowBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate()
    {
        this.deviceNameTextView = (TextView) this.findViewById(R.id.deviceNameTextView);

        this.deviceNameTextView.setOnClickListener(this.deviceNameChangeClickListener);

        this.deviceNameAndPercentFullLayout = this.findViewById(R.id.deviceNameAndPercentFullLayout);

        // Some row layouts omit this container, so it may be null.
        if (this.deviceNameAndPercentFullLayout != null)
        {
            this.deviceNameAndPercentFullLayout.setOnClickListener(this.deviceNameChangeClickListener);
        }

        this.deviceIconImageView = (ImageView) this.findViewById(R.id.deviceImageView);

        this.connectDisconnectImage = (ImageView) this.findViewById(R.id.connectButton);
        percentFull = (ProgressBar) this.findViewById(R.id.percentFull);
        this.percentFullTextView = (TextView) this.findViewById(R.id.percentFullText);
    }

    /**
     * Updates the UI to show the Percentage full text and Progress bar. The STB object must already be set before
     * calling this method. If the STB is not a DVR the ProgressBar will be updated to 0/0 and the PercentFull to "N/A"
     * else look at the STB object to decide what to show.
     */
    protected void updatePercentFull()
    {
        if (this.stbInfo.isDvr())
        {
            // A null cached value shows as an empty bar.
            this.percentFull.setProgress(this.stbInfo.getCachedPercentFull() != null ? this.stbInfo.getCachedPercentFull() : 0);

            String percentFullLabel = "N/A";

            // Always set to 0.3 until we know that we need to show real data.
            setViewAlpha(this.percentFull, 0.3f);

            // Only an STB that allows it gets a real label and full alpha. Otherwise the bar stays
            // dimmed and reads "N/A", even when a cached value exists.
            if (this.stbInfo.canShowDvrPercentFull())
            {
                // For example, a cached 42 shows as "42%".
                percentFullLabel = this.stbInfo.getCachedPercentFull() == null ? "0%" : this.stbInfo.getCachedPercentFull() + "%";
                setViewAlpha(this.percentFull, 1.0f);
            }

            this.percentFullTextView.setText(percentFullLabel);
        }
        else
        {
            // If no DVR update UI
            this.percentFull.setProgress(0);
            setViewAlpha(this.percentFull, 0.3f);
            this.percentFullTextView.setText("N/A");
        }

    }

    /**
     * Sets the alpha of a view on devices that support it.
     * 
     * @param view - view to set alpha
     * @param f - alpha level 0.1-1.0f
     */
    private void setViewAlpha(View view, float f)
    {
        // setAlpha exists from API 11. Below that, the view stays opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            view.setAlpha(f);
    }

    /**
     * Called to update the ui to show a device that is currently the active device. It will check if the passed in stb
     * is the actual active Stb and if it is draw it specially and if not draw the passed in stb in the not used state.
     * 
     * @param stb
     */
    protected void updateImagedAndButtonsBasedOnStbConnectedState(Stb stb)
    {
        // The row is active only if this STB equals the default STB. With no default, every row
        // draws as inactive.
        boolean currentStbIsActive = stb.equals(StbManager.holder.get().getDefaultStb());

        this.connectDisconnectImage.setImageResource(currentStbIsActive ? R.drawable.round_radio_button_on
                : R.drawable.round_radio_button_off);

        // guts to show appropriate icon, careful here
        if (stb.isDvr())
        {
            this.deviceIconImageView.setImageResource(currentStbIsActive ? R.drawable.stb_dvr_connected : R.drawable.stb_dvr_disconnected);
        }
        else
        {
            this.deviceIconImageView.setImageResource(currentStbIsActive ? R.drawable.stb_nondvr_connected : R.drawable.stb_nondvr_disconnect);
        }
    }

    /**
     * When the user clicks on the name of the device text makes this name modifiable
     */
    protected OnClickListener deviceNameChangeClickListener = new android.view.View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The dialog receives the text view so a rename can update the shown name.
            new RenameDeviceDialog(StbListRowBase.this.getContext(), StbListRowBase.this.deviceNameTextView, StbListRowBase.this.stbInfo).showRenameDialog();
        }
    };

    /**
     * Called from the subclasses to initialize the mode for the view.
     * 
     * @param stbInfo Stb information of the STB that needed to be initialized
     */
    public void loadSTBInfo(final Stb stbInfo)
    {
        // stbInfo must be assigned first, because updatePercentFull requires it.
        this.stbInfo = stbInfo;

        if (this.stbInfo.getName() != null && this.stbInfo.getName().length() > 0)
        {
            // Device for has defined lets use that.
            this.currentDeviceName = this.stbInfo.getName();

        }
        else
        {
            // Just show the mac address for no device name
            this.currentDeviceName = this.stbInfo.getMacAddress();
        }

        this.deviceNameTextView.setText(this.currentDeviceName);

        updateImagedAndButtonsBasedOnStbConnectedState(this.stbInfo);

        updatePercentFull();

        if (this.stbInfo.canShowDvrPercentFull())
        {

            // The task is created for its side effect and its result is not read. The row redraws
            // from the cached value once it delivers, even after an error or cancellation.
            new PercentFullTask(this.stbInfo, true)
            {

                @Override
                protected void deliverResult(Integer result, Throwable error, boolean cancelled)
                {
                    // Calling refresh here to get the actual data for the percentFull for this device.
                    StbListRowBase.this.updatePercentFull();
                }

            };
        }

    }
}
