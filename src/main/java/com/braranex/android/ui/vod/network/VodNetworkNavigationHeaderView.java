/*
 * Builds a horizontal row of buttons, one per media list, and reports which one is selected.
 * configNetworkTierHeader rebuilds the buttons from a list and selects the first, and a click
 * selects the clicked button. Both paths go through handleNavItemWasSelected, which restyles every
 * button and passes the button's tagged media list to the listener. Selections closer than 300 ms
 * to the previous one are dropped. The typeface set in onFinishInflate is used for both the
 * selected and unselected styles.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.BHTV.R;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FontManager;

import java.util.ArrayList;

public class VodNetworkNavigationHeaderView extends LinearLayout implements View.OnClickListener
{

    /**
     * Receives the media list of the selected button; userInitiated is true for a click and false
     * for the automatic first selection.
     */
    public interface NavItemListener
    {
        void onNavItemSelected(VodMediaList navMediaListItem, boolean userInitiated);
    }

    // CONSTRUCTORS //////////////////////////////////////////////////////////

    public VodNetworkNavigationHeaderView(final Context context)
    {
        // Unlike the two attribute constructors, this one does not inflate
        // vod_network_header_nav_view.
        super(context);
    }

    public VodNetworkNavigationHeaderView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        final LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the layout's children, including insertPoint, become
        // children of the header.
        inflater.inflate(R.layout.vod_network_header_nav_view, this);
    }

    public VodNetworkNavigationHeaderView(final Context context, final AttributeSet attrs,
        final int defStyle)
    {
        super(context, attrs, defStyle);
        final LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vod_network_header_nav_view, this);
    }

    // API ///////////////////////////////////////////////////////////////////

    public void setListener(final NavItemListener listener)
    {
        // Without a listener, selections still restyle the buttons but report nothing.
        this.navListener = listener;
    }

    // OVERRIDE ////////////////////////////////////////////////////////////////

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout editor preview skips FontManager, so twcRoundTypeface stays null there.
        if (!isInEditMode())
        {
            twcRoundTypeface = FontManager.getBookTypeface(getContext());
        }
    }

    /**
     * Rebuilds all buttons from the list, then selects the first one. The listener therefore
     * receives that selection with userInitiated false. An empty list leaves no buttons and
     * selects nothing.
     */
    public void configNetworkTierHeader(final ArrayList<VodMediaList> vodTierHeaderList)
    {
        this.vodTierHeaderList = vodTierHeaderList;

        final LinearLayout btnLayout = (LinearLayout) findViewById(R.id.insertPoint);
        // The old buttons are removed and navButtons is replaced, so only the latest list's
        // buttons can be selected.
        btnLayout.removeAllViews();

        boolean first = true;
        navButtons = new ArrayList<Button>();

        for (final VodMediaList navMediaListItem : vodTierHeaderList)
        {
            LinearLayout.LayoutParams buttonLP;
            final Button headerButton = new Button(getContext());
            headerButton.setMaxLines(1);

            // Tablets size each button to its text. Phones give each button weight 1 and full
            // height, so the buttons share the row width equally.
            if (DeviceUtils.isTablet(getContext())) {
                buttonLP =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                headerButton.setGravity(Gravity.CENTER_VERTICAL);
            }
            else {
                buttonLP =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 1);
            }
            headerButton.setLayoutParams(buttonLP);
            headerButton.setOnClickListener(this);
            headerButton.setPadding(0, 0, 0, 0);

            navButtons.add(headerButton);
            formatButton(headerButton, first);

            btnLayout.addView(headerButton);
            // The tag carries the media list that handleNavItemWasSelected passes to the listener.
            headerButton.setTag(navMediaListItem);
            headerButton.setText(navMediaListItem.getName());

            first = false;
        }

        displayDefaultMajorCategory();
    }

    private void displayDefaultMajorCategory()
    {
        final Button defaultMajorButton = getNavButtonForDefaultCategory();
        if (defaultMajorButton != null)
        {
            handleNavItemWasSelected(defaultMajorButton, false);
        }
    }

    private Button getNavButtonForDefaultCategory()
    {
        // Returns null when there are no buttons or configNetworkTierHeader has not run.
        return navButtons == null || navButtons.size() == 0 ? null : navButtons.get(0);
    }

    public void formatButton(final Button headerButton, final boolean isFirst)
    {
        headerButton.setBackgroundDrawable(null);
        headerButton.setTextColor(getResources().getColor(R.color.TWCWhite));
        headerButton.setTextSize(getResources().getDimension(
            R.dimen.vodMajorNavigationMenuTextSize));
        headerButton.setTypeface(FontManager.getCurrentTypeface(getContext()), Typeface.NORMAL);
        if (!DeviceUtils.isTablet(this.getContext())) {
            headerButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.phone_header_btn));
        }
        else {
            // On tablets the gap between buttons is a 60 dp left padding on every button but the
            // first. Phones use the phone_header_btn background instead.
            final int buttonMargin = DeviceUtils.dpToPx(this.getContext(), 60);
            if (isFirst)
            {
                headerButton.setPadding(0, 0, 0, 0);
            }
            else
            {
                headerButton.setPadding(buttonMargin, 0, 0, 0);
            }
        }

    }

    // INTERFACE Implementations ///////////////////////////////////////////////////////////////////

    @Override
    public void onClick(final View v)
    {
        handleNavItemWasSelected(v, true);
    }

    // HELPERS /////////////////////////////////////////////////////////////

    private void handleNavItemWasSelected(final View view, final boolean userInitiated)
    {
        // Example: the default selection at t = 1000 ms stores 1000. A click at 1200 ms gives 200
        // < 300 and is ignored with no restyling or notification, while a click at 1400 ms passes.
        // lastItemClickTime starts at 0, so the first call always passes.
        if ((System.currentTimeMillis() - lastItemClickTime) < 300)
        { // ignore selections within 300 ms of the previous one
            return;
        }
        else
        {
            lastItemClickTime = System.currentTimeMillis();
        }
        // The matching button turns bold in the sky colour and every other one turns normal white,
        // so only the chosen button looks selected.
        for (final Button navButton : navButtons)
        {
            if (view.equals(navButton))
            {
                navButton.setTextColor(getContext().getResources().getColor(R.color.TWCSkyDark));
                navButton.setTypeface(twcRoundTypeface, Typeface.BOLD);

            }
            else
            {
                navButton.setTypeface(twcRoundTypeface, Typeface.NORMAL);
                navButton.setTextColor(getContext().getResources().getColor(R.color.TWCWhite));
            }
        }
        if (navListener != null)
        {
            final VodMediaList tag = (VodMediaList) view.getTag();
            navListener.onNavItemSelected(tag, userInitiated);
        }
    }

    // FIELDS //////////////////////////////////////////////////////////////

    private ArrayList<VodMediaList> vodTierHeaderList;

    private Typeface twcRoundTypeface;
    private ArrayList<Button> navButtons;

    private long lastItemClickTime = 0;

    private NavItemListener navListener;

}
