/*
 * Shows a popover under an anchor view that describes the current home-network status reported by
 * NetworkStatusService. Each showAtView call first rewrites the title, its colour and the message
 * for the present status. It then prepares the base PopupWindow, measures the content and places
 * it below the anchor with the right edges aligned and the arrow over the anchor's centre. The
 * activity supplies the strings and colours.
 */
package com.braranex.android.ui.devicepopover;

import android.app.Activity;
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
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.util.AppLog;

public class OutOfHomePopover extends PopoverBase {

	private LayoutInflater inflater;
	private ViewGroup tracks;
	private View popoverView;
	private final int popoverPosition = 4;
	private ImageView arrowUp;
	
	private TextView titleView;
	private TextView messageView;
	
	/**
	 * Source of the string and colour resources for the status text.
	 */
	private Activity activity;

	public OutOfHomePopover(Activity activity, View anchor) {
		super(anchor);

		this.activity = activity;
		inflater = (LayoutInflater) anchorView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflateLayout(R.layout.tablet_ooh_popover);
	}

	private void inflateLayout(int layoutRes) {
		popoverView = inflater.inflate(layoutRes, null);

		tracks = (ViewGroup) popoverView.findViewById(R.id.tracks);
		arrowUp = (ImageView) popoverView.findViewById(R.id.arrow_up);
		titleView = (TextView)popoverView.findViewById(R.id.networkOohStatusTitle);
		messageView = (TextView)popoverView.findViewById(R.id.networkOohStatusMessage);
	
		setContentView(popoverView);
	}

	@Override
	protected void initContent() {

	}

	public void showAtView(View aView) {
		// Runs before measuring, so the popover is sized for the new text.
		updateStatusText();
		prepareWindow();

		// Calculate x and y based on the relative position of the anchor
		int[] location = new int[4];
		aView.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + aView.getWidth(), location[1] + aView.getHeight());

		popoverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popoverView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = popoverView.getMeasuredWidth();

		// Adjust x
		int xPos = anchorRect.left - (rootWidth - aView.getWidth());
		int yPos = anchorRect.bottom;

		// The placement values are logged at warn level on each show.
		AppLog.warn("Popover", "xPos: " + xPos + "\nyPos: " + yPos);
		AppLog.warn("Popover", "anchor.getWidth: " + aView.getWidth() + "\nrootWidth: " + rootWidth);

		// Anchor centre minus the popover's left edge: with the numbers above, 440 - 200 = 240
		// pixels in from the popover's left.
		int arrowPos = anchorRect.centerX() - xPos;
		positionArrow(arrowPos);

		popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
		popupWindow.showAtLocation(aView, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void positionArrow(int x) {
		final View arrow = arrowUp;
		final int arrowWidth = this.arrowUp.getMeasuredWidth();
		arrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The margin puts the arrow's centre on x: x 240 with an arrow width of 20 gives 230.
		param.leftMargin = x - arrowWidth / 2;
	}
	
	private void updateStatusText() {
		int messageRid;
		// Read before the switch and used only to fill the message placeholder.
		String ssid = NetworkStatusService.instance.get().getWifiSsid();
		
		switch(NetworkStatusService.instance.get().getStatus()) {
		case NOT_CONNECTED:
			setTitleAndColor(R.color.BHTVRed, R.string.oohNotConnectedTitle);
			messageRid = R.string.oohNotConnectedMsg;
			break;
	                	
		case IN_HOME:
			setTitleAndColor(R.color.BHTVGreen, R.string.oohWelcomeHomeTitle);
			messageRid = R.string.oohWelcomeHomeMsg;
			break;
	            
		 case OUT_OF_HOME_CELL:
			 setTitleAndColor(R.color.BHTVYellow, R.string.oohOutOfHomeCellTitle);
			 messageRid = R.string.oohOutOfHomeCellMsg;
			 break;
			        
		// Any status not matched above falls through to the Wi-Fi out-of-home title and message.
		case OUT_OF_HOME_WIFI:
		default:
			setTitleAndColor(R.color.BHTVOrange, R.string.oohOutOfHomeWifiTitle);
			messageRid = R.string.oohOutOfHomeWifiMsg;
			break;
		}
		
		String message = this.activity.getString(messageRid);
		// Every occurrence of the literal [SSID] in the message is replaced; when no SSID is
		// known, it becomes Not Found.
		if (ssid != null) {
			message = message.replace("[SSID]", ssid);
		} else {
			message = message.replace("[SSID]", "Not Found");
		}
		
		messageView.setText(message);
	}
	
	/**
	 * color and resId are resource ids, resolved through the activity.
	 */
	private void setTitleAndColor(int color, int resId) {
		titleView.setTextColor(this.activity.getResources().getColor(color));
		titleView.setText(this.activity.getString(resId));
	}
}
