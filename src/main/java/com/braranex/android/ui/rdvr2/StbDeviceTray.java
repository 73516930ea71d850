/*
 * Shows a tray of set-top boxes, opened and closed by a button, from which one box can be chosen
 * as the default. The constructor finds the tray, instructions and button in the activity and
 * starts with the tray hidden and empty. Each time showTray opens the tray it rebuilds the
 * children from StbManager, and hideTray removes them. setDvrOnly returns this so it can be
 * chained, and it takes effect at the next showTray.
 */
package com.braranex.android.ui.rdvr2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.devicepopover.StbPopoverItemView;

import java.util.List;

public class StbDeviceTray
{
	private Activity activity;
	private LinearLayout tray;
	private TextView instructions;
	private ImageButton stbButton;

	private boolean dvrOnly;

	//============================================================================================
	public StbDeviceTray(final Activity activity)
	{
		this.activity = activity;

		instructions = (TextView)activity.findViewById(R.id.deviceTrayInstructions);

		tray = (LinearLayout)activity.findViewById(R.id.phoneDeviceTray);

		// The tray and the button may be absent from the activity's layout, so each is used only
		// when found.
		if (tray != null)
		{
			tray.removeAllViews();
			tray.setVisibility(View.GONE);
		}

		stbButton = (ImageButton)activity.findViewById(R.id.phoneStbButton);

		if (stbButton != null)
		{
			stbButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Clicking the button opens or closes the tray. This listener also checks
					// tray for null.
					if (tray != null && tray.getVisibility() == View.VISIBLE)
					{
						hideTray();
					}
					else
					{
						showTray();
					}
				}
			});
		}
	}

	//============================================================================================
	public StbDeviceTray setDvrOnly(final boolean dvrOnly)
	{
		this.dvrOnly = dvrOnly;
		return this;
	}

	//============================================================================================
	public void showTray()
	{
		if (tray != null)
		{
			tray.setVisibility(View.VISIBLE);
			// Clearing the tray first keeps instructions from being added while it is still a
			// child, which addView does not allow.
			tray.removeAllViews();

			tray.addView(instructions);

			int stbCount = 0;

			List<Stb> stbList = StbManager.holder.get().getStbRoot().getStbInfo().getSetTopBoxes();

			for (Stb stb : stbList)
			{
				// With dvrOnly false, every box is listed.
				if (stb.isDvr() || !dvrOnly)
				{
					addStbView(stb);
					stbCount++;
				}
			}

			// The text is replaced only when exactly one box is listed. Otherwise instructions
			// keep whatever text they already had.
			if (stbCount == 1)
			{
				instructions.setText(R.string.rdvr2SingleSTBDeviceTrayInstructions);
			}
		}
	}

	//============================================================================================
	private void addStbView(final Stb stb)
	{
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.popover_stb_item_view, tray, false);
		StbPopoverItemView stbView = (StbPopoverItemView)layout;

		stbView.loadSTBInfo(stb);
		stbView.setFocusable(true);
		stbView.setClickable(true);

		// The position is taken before this view is added, and instructions occupy child 0. The
		// first box listed therefore reports position 0 and the second reports 1.
		final int position = tray.getChildCount() - 1;

		stbView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The default is changed and reported only when a different box is picked. The
				// tray closes in either case.
				if (StbManager.holder.get().getDefaultStb() != stb)
				{
					StbManager.holder.get().setDefaultStb(stb);
					Analytics.holder.get().getSettingsReporter().sendStbSelected(stb, position);
				}

				hideTray();
			}
		});

		tray.addView(stbView);
	}

	public void hideTray()
	{
		if (tray != null)
		{
			tray.setVisibility(View.GONE);
			tray.removeAllViews();
		}
	}

	//============================================================================================
}
