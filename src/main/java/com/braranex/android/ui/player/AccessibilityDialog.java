/*
 * Shows a titleless dialog with a closed-caption switch and a SAP switch, and reports changes
 * through PlayerSettingsListener. The caption switch starts from the value the caller passes. The
 * SAP switch starts from the stored SAP_ENABLED_KEY preference and writes changes back to it. When
 * SAP is unavailable, the SAP switch is removed from the layout. Tapping outside the dialog
 * dismisses it.
 */
package com.braranex.android.ui.player;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.BHTV.R;
import com.braranex.android.service.Preferences;

public class AccessibilityDialog extends Dialog {
    private PlayerSettingsListener listener;

    private boolean sapAvailable;
    private Activity activity;

    public AccessibilityDialog(Activity activity, PlayerSettingsListener listener, boolean captionsEnabled, boolean sapAvailable){
        super(activity, R.style.ThemeDialogAppCompact);

        this.listener = listener;
        this.activity = activity;
        this.sapAvailable = sapAvailable;
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.accessibility_controls_dialog);
        setCanceledOnTouchOutside(true);

        bindCaptionToggle(captionsEnabled);
        bindSapToggle();
    }

    private void bindCaptionToggle(boolean captionsEnabled) {
        SwitchCompat cacToggle = (SwitchCompat) (findViewById(R.id.closedCaptionToggleButton));

        // The initial state is set before the listener is attached, so showing the dialog does not
        // fire a caption callback.
        cacToggle.setChecked(captionsEnabled);
        cacToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCaptionsToggled(isChecked);
                }
            }
        });
    }

    private void bindSapToggle() {
        SwitchCompat sapToggle = (SwitchCompat) findViewById(R.id.sapToggleButton);

        if (sapAvailable) {
            // Falls back to false when no SAP choice has been stored yet.
            sapToggle.setChecked(Preferences.holder.get().getBooleanOrDefault("SAP_ENABLED_KEY", Boolean.valueOf(false)));
            sapToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        // Tells the listener first, then stores the new state so the switch opens
                        // with it next time.
                        listener.onSapToggled(isChecked);
                        Preferences.holder.get().setBoolean("SAP_ENABLED_KEY", Boolean.valueOf(isChecked));
                    }
                }
            });
        } else {
            // GONE also frees the switch's space in the layout, instead of leaving a blank gap.
            sapToggle.setVisibility(View.GONE);
        }
    }
}
