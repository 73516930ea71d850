/*
 * Builds a header row of category buttons from a VodCategoriesRoot and keeps exactly one of them
 * highlighted. configUsingMajorCategories clears the row, adds a button for each element (skipping
 * "Featured" while out of home) with the element stored as its tag, and then selects a default.
 * The default is, in order, a category starting with "NETWORK" when ServiceManager.isOutOfHome2()
 * is true, the category whose name matches VodManager's stored account id, the element marked
 * default, or else the first button. Selection by tap or by default highlights the button, stores
 * the category name through VodManager.setAccountId and tells the listener. Any selection within
 * 300 ms of the last one is dropped.
 */
package com.braranex.android.ui.vod.major;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.vod.VodCategoriesRoot;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FontManager;

import java.util.ArrayList;

public class VodMajorViewNavigationHeaderView extends LinearLayout implements View.OnClickListener
{

	/**
	 * This is the time of the last accepted selection; it debounces taps and automatic selections
	 * alike.
	 */
	private long lastItemClickTime = 0;
	private VodCategoriesRoot majorCatergories;
    /**
     * This list is rebuilt on each configUsingMajorCategories call and is walked by the lookups
     * and by the highlighting.
     */
    private ArrayList<Button> navButtons;
    private NavigationListener navListener;
    
    public interface NavigationListener
    {
    	public void onNavItemSelected(VodCategoriesRootElement navSelection, boolean userInitiated);
	}

    /**
     * This constructor does not inflate vod_major_nav_view; the other two do.
     */
    public VodMajorViewNavigationHeaderView(Context context)
    {
		super(context);
	}

    public VodMajorViewNavigationHeaderView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.vod_major_nav_view, this);
	}
    
    public VodMajorViewNavigationHeaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.vod_major_nav_view, this);
	}
	
	public void setListener(NavigationListener navListener)
	{
		this.navListener = navListener;
	}
	
	@Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        if(isInEditMode())
        {
            // nothing to set up in the layout editor
        }
    }
	
	/**
	 * Calling this again discards the old buttons and selects a default once more.
	 */
	public void configUsingMajorCategories(VodCategoriesRoot majorCatergories)
	{	
		this.majorCatergories = majorCatergories;
		
		LinearLayout insertPoint = (LinearLayout)this.findViewById(R.id.insertPoint);
		
		// lets clear the nav buttons
		insertPoint.removeAllViews();
		
		// the "Featured" category is not shown while out of home
		navButtons = new ArrayList<Button>();
		for(int index = 0; index < majorCatergories.getElementList().size(); index++)
		{
			VodCategoriesRootElement navElement = majorCatergories.getElementList().get(index);
			// The network status is read for each element; "Featured" is matched without regard to
			// case.
			if ((navElement.getName().equalsIgnoreCase("Featured") && 
					NetworkStatusService.instance.get().getStatus().isOutOfHome())) {
				continue;
			}

			Button button = new Button(this.getContext());
			button.setMaxLines(1);
			LayoutParams params = null;
			
			// On a tablet each button wraps its content; on a phone, weight 1.0 shares the row
			// width equally.
			if(DeviceUtils.isTablet(this.getContext()))
			{
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				button.setGravity(Gravity.CENTER_VERTICAL);
			}
			else
			{
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT , 1.0f);
			}

			button.setLayoutParams(params);

			button.setOnClickListener(this);
			button.setPadding(0, 0, 0, 0);
			navButtons.add(button);
			formatButton(button);
			insertPoint.addView(button);
			// The element stored as the tag is read back by the lookups and by
			// handleNavItemWasSelected.
			button.setTag(navElement);
			String navName = navElement.getName();
			// On phones only, the exact name "TV Shows" is shortened to "TV".
			if((navName.equals("TV Shows")) && (DeviceUtils.isTablet(this.getContext()) == false))
			{
				navName = "TV";
			}
			button.setText(navName);
		}
		
		displayDefaultMajorCategory();
	}
	
	/**
	 * Each lookup runs only if the one before it found nothing; with no buttons at all, nothing is
	 * selected.
	 */
	private void displayDefaultMajorCategory() 
	{
		Button button = null;
		if (ServiceManager.isOutOfHome2())
		{
			button = getNavButtonForOutOfHome();
		}

		if (button == null)
		{
			button = getNavButtonForLastViewedCategory();	
		}
			
		if (button == null)
		{
			button = getNavButtonForDefaultCategory();
		}
		
		if (button != null)
		{
			handleNavItemWasSelected(button, false);
		}
	}
	
	/**
	 * Finds the nav button whose category name starts with "NETWORK".
	 */
	private Button getNavButtonForOutOfHome()
	{
		for (Button button : navButtons)
		{
			VodCategoriesRootElement element = (VodCategoriesRootElement) button.getTag();

			// The match is a prefix test on the upper-cased name, so "Networks" and "network tv"
			// both match.
			if (element.getName().toUpperCase().startsWith("NETWORK"))
			{
				return button;
			}
		}

		return null;
	}

	private Button getNavButtonForLastViewedCategory()
	{
		// The stored value is compared with element names; handleNavItemWasSelected stores the
		// name of each category it selects.
		String accountId = VodManager.instance.get().getAccountId();
		if (accountId == null || majorCatergories == null || majorCatergories.getElementList() == null)
			return null;
		
		for (Button button : navButtons)
		{
			VodCategoriesRootElement element = (VodCategoriesRootElement) button.getTag();

			if (element.getName().equals(accountId))
			{
				return button;
			}
		}

		return null;
	}
	
	private Button getNavButtonForDefaultCategory()
	{
		if (navButtons == null || navButtons.size() == 0)
		{
			return null;
		}
		
		for (Button button : navButtons)
		{
			VodCategoriesRootElement navItem = (VodCategoriesRootElement) button.getTag();
			if (navItem.isDefault())
			{
				return button;
			}
		}
		
		// When no element is marked default, the first button is chosen.
		return navButtons.get(0);
	}
	
	
	public void formatButton(Button button)
	{
		// The default button background is removed; phones then set a solid colour instead.
		button.setBackgroundDrawable(null);
		button.setTextColor(getResources().getColor(R.color.TWCWhite));
		button.setTextSize(getResources().getDimension(R.dimen.vodMajorNavigationMenuTextSize));
		button.setTypeface(FontManager.getCurrentTypeface(getContext()), Typeface.NORMAL);
		
		if (DeviceUtils.isTablet(getContext()) == false) {
			button.setBackgroundColor(getResources().getColor(R.color.secondHeaderBackground));
		}
		else
		{
			// For example, 40 dp becomes 80 px at a density of 2, added to the left and right of
			// the button.
			int padding = DeviceUtils.dpToPx(getContext(), 40);
			button.setPadding(padding, 0, padding, 0);
		}
	}

	//--------------------------------------------------------------------------------
	// OnClickListener
	//--------------------------------------------------------------------------------

	@Override
	public void onClick(View navButton)
	{
		handleNavItemWasSelected(navButton, true);
	}

	private void handleNavItemWasSelected(View navButton, boolean userInitiated)
	{

		long currentClickTime = System.currentTimeMillis();

		// For example, selections at 1000 ms and 1250 ms: the second is ignored because only 250
		// ms have passed. Ignored calls do not move the timestamp, so a selection at 1310 ms is
		// accepted.
		if (currentClickTime - lastItemClickTime < 300)
			return;

		lastItemClickTime = System.currentTimeMillis();

        // unselect all others and select this one
		for( Button button : navButtons )
		{
			// Tablets show selection through the text colour, phones through the background
			// colour.
			if(navButton.equals(button))
			{
				if(DeviceUtils.isTablet(this.getContext()))
				{
					button.setTextColor(getContext().getResources().getColor(R.color.TWCSkyLight));
					button.setTypeface(FontManager.getCurrentTypeface(getContext()), Typeface.NORMAL);
				}
				else
				{
					button.setBackgroundColor(getResources().getColor(R.color.TWCSkyLight));
				}
			}
			else
			{
				if(DeviceUtils.isTablet(this.getContext()))
				{
					button.setTypeface(FontManager.getCurrentTypeface(getContext()), Typeface.NORMAL);
					button.setTextColor(getContext().getResources().getColor(R.color.TWCWhite));
				}
				else
				{				
					button.setBackgroundColor(getResources().getColor(R.color.secondHeaderBackground));
				}
			}
		}

		// remember the selected category and tell the listener
		if(navListener != null)
		{
			VodCategoriesRootElement rootNav = (VodCategoriesRootElement) navButton.getTag();
			VodManager.instance.get().setAccountId(rootNav.getName());
			navListener.onNavItemSelected(rootNav, userInitiated);
		}
	}
}
