/*
 * Shows a dropdown list of the set-top boxes held by StbManager, placed below the anchor view with
 * their right edges aligned, and makes a tapped box the default. The constructor inflates the
 * layout and fills the list through refreshList. showAtView prepares the base PopupWindow,
 * measures the content to place it and points the arrow at the anchor's centre. Picking a
 * different box reports it to analytics, rebuilds the list, notifies the PopoverCallback and
 * closes the popover.
 */
package com.braranex.android.ui.devicepopover;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;

public class DevicePopover extends PopoverBase {
	/**
	 * Told after the default box changes; when null, the change is simply not announced.
	 */
	public PopoverCallback listener;
	private StbRoot stbRoot;
	private LayoutInflater inflater;
	private ViewGroup tracks;
	private View popoverView;
	private final int popoverPosition = 4;
	private ImageView arrowUp;
	/**
	 * When false, only boxes whose isDvr returns true are listed.
	 */
	private boolean includeNonDvr;
	private TextView instructionsView;

	public interface PopoverCallback {
		public void onChanged();
	}

	public DevicePopover(View anchor, PopoverCallback provider, boolean includeNonDvr) {
		super(anchor);
		this.listener = provider;
		inflater = (LayoutInflater) anchorView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		inflateLayout(R.layout.popover_layout);
		// includeNonDvr must be set before refreshList, because addStbItems reads it to filter the
		// boxes.
		this.includeNonDvr = includeNonDvr;
		refreshList();
	}

	public void inflateLayout(int layoutRes) {
		popoverView = inflater.inflate(layoutRes, null);

		tracks = (ViewGroup) popoverView.findViewById(R.id.tracks);
		arrowUp = (ImageView) popoverView.findViewById(R.id.arrow_up);
		instructionsView = (TextView) popoverView.findViewById(R.id.deviceTrayInstructions);

		setContentView(popoverView);
	}

	@Override
	protected void initContent() {

	}

	public void refreshList() {
		// The instructions view is put back as child 0 on every rebuild, so the item positions
		// computed in addStbItem start after it.
		tracks.removeAllViews();
		tracks.addView(instructionsView);

		stbRoot = StbManager.holder.get().getStbRoot();

		if (stbRoot != null && stbRoot.getStbInfo().getSetTopBoxes() != null
				&& stbRoot.getStbInfo().getSetTopBoxes().size() > 0) {
			addStbItems();
		} else {
			// With no boxes at all, the instructions are dropped as well and only the no-devices
			// message shows.
			tracks.removeAllViews();
			showNoDevicesMessage();
		}
	}

	private void addStbItems() {
		
		int itemAdded = 0;
		
		for (final Stb stb : stbRoot.getStbInfo().getSetTopBoxes()) {
			if (includeNonDvr || stb.isDvr()) {
				addStbItem(stb);
				itemAdded++;
			}
		}
		
		// The count covers only boxes that passed the DVR filter. With exactly one, the single-box
		// instructions replace the default text; if none pass, only the instructions remain.
		if(itemAdded == 1) {
			instructionsView.setText(R.string.rdvr2SingleSTBDeviceTrayInstructions);
		}
	}

	private void addStbItem(final Stb stb) {

		final StbPopoverItemView drvItem = (StbPopoverItemView) View.inflate(anchorView.getContext(),
				R.layout.popover_stb_item_view, null);
		drvItem.loadSTBInfo(stb);

		drvItem.setFocusable(true);
		drvItem.setClickable(true);

		// Read before this item is added, minus the instructions view, so the first box gets 0.
		// With the instructions and two boxes already present, the count is 3 and this box gets 2.
		final int stbPosition = tracks.getChildCount() - 1;
		drvItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Compared by reference; tapping the box that is already the default only closes
				// the popover.
				if (StbManager.holder.get().getDefaultStb() != stb) {
					StbManager.holder.get().setDefaultStb(stb);
					Analytics.holder.get().getSettingsReporter().sendStbSelected(stb, stbPosition);

					refreshList();

					if (listener != null) {
						listener.onChanged();
					}
				}
				DevicePopover.this.dismiss();
			}
		});

		tracks.addView(drvItem);
	}

	private void showNoDevicesMessage() {
		TextView message = new TextView(anchorView.getContext());
		message.setText(R.string.no_devices_to_display);

		tracks.addView(message);
	}

	public void showAtView(View aView) {

		prepareWindow();

		// Calculate x and y based on the relative position of the anchor
		int[] location = new int[4];
		aView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + aView.getWidth(),
				location[1] + aView.getHeight());

		popoverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		popoverView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = popoverView.getMeasuredWidth();

		// Adjust x
		int xPos = anchorRect.left - (rootWidth - aView.getWidth());
		int yPos = anchorRect.bottom;

		// Anchor centre relative to the popover's left edge: with the numbers above, 550 - 300 =
		// 250.
		int arrowPos = anchorRect.centerX() - xPos;
		positionArrow(arrowPos);

		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
		popupWindow.showAtLocation(aView, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void positionArrow(int x) {
		final View arrow = arrowUp;
		final int arrowWidth = arrowUp.getMeasuredWidth();
		arrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Centres the arrow on x using the width measured in showAtView: x 250 and an arrow width
		// of 20 give a left margin of 240.
		param.leftMargin = x - arrowWidth / 2;
	}
}
