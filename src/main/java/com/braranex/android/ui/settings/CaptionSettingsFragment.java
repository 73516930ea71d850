/*
 * Shows closed-caption settings with a live preview. onCreateView loads the shared caption
 * preferences and wires two toggles (captions on/off and system defaults) plus eight value
 * pickers; each picker writes its choice into captionSettings and then re-runs applySampleStyle,
 * so the sample text shows the new look at once. The CCItem rows in the layout act as an accordion
 * in which at most one is selected, and choosing any value collapses them all. The one in-memory
 * preferences object is shared by every listener and is written back to preferences in onStop.
 */
package com.braranex.android.ui.settings;

import android.graphics.EmbossMaskFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.MaskFilterSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CloseReason;
import com.braranex.android.service.analytics.AnalyticsEnums.DisplayType;
import com.braranex.android.service.analytics.AnalyticsEnums.PresentationType;
import com.braranex.android.service.analytics.AnalyticsEnums.ViewName;
import com.braranex.android.service.captions.CaptionPreferences;
import com.braranex.android.service.captions.CaptionPreferences.CaptionColor;
import com.braranex.android.service.captions.CaptionPreferences.EdgeStyle;
import com.braranex.android.service.captions.CaptionPreferences.FontFamily;
import com.braranex.android.service.captions.CaptionPreferences.Opacity;
import com.braranex.android.service.captions.CaptionPreferences.TextSize;
import com.braranex.android.ui.utils.DeviceUtils;

import java.util.ArrayList;

public class CaptionSettingsFragment extends Fragment {
    /**
     * Loaded once per view creation; every listener changes this same object and onStop saves it.
     */
    private CaptionPreferences captionSettings;
    private TextView    sampleText;
    private View        sampleWindow;

    /**
     * Starts empty, so clearSelection does nothing if the view was built without services being
     * ready.
     */
    private ArrayList<CCItem> ccItems = new ArrayList<CCItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loaded outside the readiness check, so onStop can still save it even when none of the
        // widgets below were wired.
        captionSettings = CaptionPreferences.instance.get().refresh();

        View v = inflater.inflate(R.layout.settings_closed_caption_fragment, null);

        // Without services ready, the bare layout is returned with no listeners and sampleText
        // left null, so applySampleStyle must only be called from inside this block.
        if (ServiceManager.isReady()) {
            //Force software rendering for sample window
            sampleText = (TextView)v.findViewById(R.id.closedCaptionSampleText);
            sampleWindow = v.findViewById(R.id.closedCaptionSampleWindow);

            // Layer types exist only from Honeycomb on. Software layers let the emboss mask
            // filters and shadow layers used by applySampleStyle draw, because
            // hardware-accelerated rendering does not draw mask filters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                sampleText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                sampleWindow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                v.findViewById(R.id.closeCaptionSampleBackground).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Runs before the pickers are wired, so the first display already matches the stored
            // settings.
            applySampleStyle();

            final ToggleButton toggle = (ToggleButton)v.findViewById(R.id.closedCaptionToggleButton);
            toggle.setChecked(captionSettings.isEnabled());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the enabled flag changes here; the sample is not restyled because
                    // applySampleStyle never reads this flag.
                    captionSettings.setEnabled(isChecked);
                    Analytics.holder.get().getSettingsReporter().sendClosedCaptioningToggled(isChecked);
                }
            });

            //Enable toggle on press anywhere in row
            v.findViewById(R.id.ccOnOffRow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle() fires the checked-change listener above, so row taps and button
                    // taps share one path for saving and analytics.
                    toggle.toggle();
                }
            });

            final ToggleButton toggle_1 = (ToggleButton)v.findViewById(R.id.closedCaptionDefaultsToggleButton);
            toggle_1.setChecked(captionSettings.isUseSystemDefaults());
            toggle_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    captionSettings.setUseSystemDefaults(isChecked);
                    // Restyles the preview after the flag changes, so it shows whatever values the
                    // style getters now return.
                    applySampleStyle();
                }
            });
            //Enable toggle on press anywhere in row
            v.findViewById(R.id.ccDefaultsRow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle_1.toggle();
                }
            });


            CCColorPicker cp = (CCColorPicker)v.findViewById(R.id.closedCaptionTextColorPicker);
            // Color pickers exchange enum constant names: the selection is set from name() and the
            // callback converts back with valueOf. The picker's names must therefore match
            // CaptionColor constants exactly, or valueOf throws IllegalArgumentException.
            cp.setSelectedColor(captionSettings.getRawTextColor().name());
            cp.setListener(new CCColorPicker.OnColorSelectedListener() {
                @Override
                public void onColorSelected(CCColorPicker sender, String colorName) {
                    captionSettings.setTextColor(CaptionColor.valueOf(colorName));
                    // Clearing the selection collapses the open row after a choice, and the
                    // restyle that follows shows the new value in the preview.
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCOpacityPicker op = (CCOpacityPicker)v.findViewById(R.id.closedCaptionTextOpacityPicker);
            // Opacity pickers work with display names rather than constant names, and
            // Opacity.fromDisplayName converts them back.
            op.setSelectedOpacity(captionSettings.getRawTextOpacity().getDisplayName());
            op.setListener(new CCOpacityPicker.OnOpacitySelectedListener() {

                @Override
                public void onOpacitySelected(CCOpacityPicker sender, String opacityName) {
                    captionSettings.setTextOpacity(Opacity.fromDisplayName(opacityName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCSizePicker ts = (CCSizePicker)v.findViewById(R.id.closedCaptionTextSizePicker);
            // The size and font pickers use constant names and valueOf, like the color pickers.
            ts.setSelectedSize(captionSettings.getRawTextSize().name());
            ts.setListener(new CCSizePicker.OnSizeSelectedListener() {
                @Override
                public void onSizeSelected(CCSizePicker sender, String sizeName) {
                    captionSettings.setTextSize(TextSize.valueOf(sizeName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCFontPicker fp = (CCFontPicker)v.findViewById(R.id.closedCaptionFontPicker);
            fp.setSelectedFont(captionSettings.getRawFont().name());
            fp.setListener(new CCFontPicker.OnFontSelectedListener() {
                @Override
                public void onFontSelected(CCFontPicker sender, String fontName) {
                    captionSettings.setFont(FontFamily.valueOf(fontName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCTextEdgePicker te = (CCTextEdgePicker)v.findViewById(R.id.closedCaptionTextEdgePicker);
            // Edge style also uses display names, which EdgeStyle.fromDisplayName converts back.
            te.setSelectedTextEdge(captionSettings.getRawEdgeStyle().getDisplayName());
            te.setListener(new CCTextEdgePicker.OnTextEdgeSelectedListener() {

                @Override
                public void onTextEdgeSelected(CCTextEdgePicker sender, String edgeName) {
                    captionSettings.setEdgeStyle(EdgeStyle.fromDisplayName(edgeName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCColorPicker cp2 = (CCColorPicker)v.findViewById(R.id.closedCaptionTextEdgeColorPicker);
            // Edge color is stored on its own, but applySampleStyle reads it only for the Uniform
            // edge style.
            cp2.setSelectedColor(captionSettings.getRawEdgeColor().name());
            cp2.setListener(new CCColorPicker.OnColorSelectedListener() {
                @Override
                public void onColorSelected(CCColorPicker sender, String colorName) {
                    captionSettings.setEdgeColor(CaptionColor.valueOf(colorName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCColorPicker cp3 = (CCColorPicker)v.findViewById(R.id.closedCaptionBackgroundColorPicker);
            cp3.setSelectedColor(captionSettings.getRawBackgroundColor().name());
            cp3.setListener(new CCColorPicker.OnColorSelectedListener() {
                @Override
                public void onColorSelected(CCColorPicker sender, String colorName) {
                    captionSettings.setBackgroundColor(CaptionColor.valueOf(colorName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            CCOpacityPicker op2 = (CCOpacityPicker)v.findViewById(R.id.closedCaptionBackgroundOpacityPicker);
            op2.setSelectedOpacity(captionSettings.getRawBackgroundOpacity().getDisplayName());
            op2.setListener(new CCOpacityPicker.OnOpacitySelectedListener() {

                @Override
                public void onOpacitySelected(CCOpacityPicker sender, String opacityName) {
                    captionSettings.setBackgroundOpacity(Opacity.fromDisplayName(opacityName));
                    clearSelection();
                    applySampleStyle();
                }
            });

            // Replaces the empty list with the CCItem views found under the layout; the click
            // handlers below iterate this field.
            ccItems = DeviceUtils.findChildren(v, CCItem.class);
            for (CCItem cci : ccItems) {
                cci.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(CCItem cci : ccItems ){
                            // Only the clicked item can end up selected, and it flips; all the
                            // others are deselected. For example, with A selected, tapping A
                            // leaves nothing selected, while tapping B selects B and deselects A.
                            cci.setSelected( (v==cci) && !cci.isSelected() );
                        }
                    }
                });
            }

        }

        return v;
    }

    /**
     * Deselects every CCItem; each picker callback calls it before restyling.
     */
    private void clearSelection() {
        for(CCItem cci : ccItems ){
            cci.setSelected(false);
        }
    }

    /**
     * Rebuilds the whole sample look from the current settings on every call, so nothing from an
     * earlier call may linger. The shadow reset and the fresh span builder below see to that.
     */
    private void applySampleStyle(){

        //Text
        int textColor = captionSettings.getTextColor().getColorCode() | (captionSettings.getTextOpacity().getOpacity255() << 24);
        // The opacity value is shifted into the top (alpha) byte and OR-ed onto the color code.
        // For example, a code of 0x00FFFFFF with opacity 128 gives 0x80FFFFFF, which is
        // half-transparent white.
        sampleText.setTextColor(textColor);

        //Background
        int textBackColor = captionSettings.getBackgroundColor().getColorCode() | (captionSettings.getBackgroundOpacity().getOpacity255() << 24);
        // The background color is built the same way, from the background color and background
        // opacity.
        sampleText.setBackgroundColor(textBackColor);

        //Font
        int textSizePx = captionSettings.getTextSize().getSizeSp(getActivity());
        // TextView.setTextSize(float) reads its argument as scaled pixels, so the value from
        // getSizeSp is applied in sp.
        sampleText.setTextSize(textSizePx);
        sampleText.setTypeface(captionSettings.getFont().getTypeface());

        //Edge
        String sample = "Sample Caption Text";
        int sampleLen = sample.length();
        // A new builder on each call drops any emboss span set by an earlier call.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(sample);

        //Style
        sampleText.setShadowLayer(0, 0, 0, 0);
        // The shadow was cleared just above because only the DropShadow and Uniform cases set one;
        // without the reset, switching to None, Raised or Depressed would keep the old shadow.
        switch(captionSettings.getEdgeStyle()){
            case DropShadow:
                // Blur radius 4, offset 2 right and 2 down, in opaque black.
                sampleText.setShadowLayer(4, 2, 2, 0xFF000000);
                break;
            case Raised:
                // Raised and Depressed both emboss the whole text and differ only in the light
                // direction vector.
                applyEmboss(spanBuilder, sampleLen, new float[] { -1, -1, -1 });
                break;
            case Depressed:
                applyEmboss(spanBuilder, sampleLen, new float[] { 1, 1, -1 });
                break;
            case Uniform:
                int edgeColor = captionSettings.getEdgeColor().getColorCode();
                // The alpha byte is forced to fully opaque, so the outline shows whatever opacity
                // the stored color carries.
                edgeColor |= 0xFF000000; //Never Transparent!
                // A radius-1 shadow with no offset draws as a thin outline around each glyph.
                sampleText.setShadowLayer(1, 0, 0, edgeColor);
                break;
            case None:
                break;
            default:
                break;
        }

        // The SPANNABLE buffer type keeps the emboss span attached to the text.
        sampleText.setText(spanBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Adds an EmbossMaskFilter over the full sample. Its arguments are the light direction,
     * ambient light 0.5, specular strength 8 and blur radius 3.
     */
    private void applyEmboss(SpannableStringBuilder spanBuilder, int sampleLen, float[] dir) {
        final float ambient = 0.5f;
        final float specular = 8;
        EmbossMaskFilter norm = new EmbossMaskFilter(dir, ambient, specular, 3);
        MaskFilterSpan nspan = new MaskFilterSpan(norm);
        spanBuilder.setSpan(nspan, 0, sampleLen, 0);
    }

    @Override
    public void onResume() {
        if (ServiceManager.isReady()) {
            // The shown event is reported only when services are ready, while onStop reports the
            // close every time.
            Analytics.holder.get().getSettingsReporter().sendViewShown(ViewName.closedCaptioning, PresentationType.page, DisplayType.plain);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        Analytics.holder.get().getSettingsReporter().sendViewClosed(CloseReason.userViewInteraction);
        // Persists every change made while the screen was open, using the captionSettings loaded
        // in onCreateView.
        captionSettings.saveToPreferences();
        super.onStop();
    }
}
