package com.braranex.android.ui.utils;

import android.view.MotionEvent;

/*
 * Swipe detector class used for recording events & detecting horizontal swipes
 * Interprets MotionEvent datapoints to infer if a rightward horizontal swipe has occurred. 
 * Currently only the last 4 events are registered. The position of the oldest registered event and the last event 
 * are used to infer if a horizontal swipe is in progress
 */
public class SwipeDetector {
	
	/**
	 * trailLength is ignored; the history always holds 4 points.
	 */
	public SwipeDetector(int trailLength) {
	}
	
	/*
	 * Memo to contain lastX recorded and lastY recorded coordinates 
	 */
	private int[] xHistory = new int[4];
	private int[] yHistory = new int[4];
	
	/*
	 * Number of points input. Allows us to offset correctly into the xHistory and 
	 * yHistory arrays
	 */
	private int eventCount;
	
	/*
	 * Reset recorded events
	 */
	public void reset(){
		eventCount = 0;
	}
	
	/*
	 * Append X & Y coordinates of current MotionEvent to the memory region 
	 */
	public void addEvent(MotionEvent e){
		// The arrays form a ring buffer; the event count picks the slot, modulo 4.
		xHistory[eventCount % 4] = (int)e.getX();
		yHistory[eventCount % 4] = (int)e.getY();
		eventCount++;
	}
	
	/*
	 * Determine whether a rightward horizontal swipe is taking place
	 */
	public boolean isHorizontalSwipe(){
		boolean isSwipe = false;
		if(eventCount >= 2)
		{
			int deltaX = (latestX() - oldestX());
			int deltaY = (latestY() - oldestY());
			// A swipe means the newest point is right of the oldest kept one and moved more
			// horizontally than vertically.
			boolean sameDirection = (deltaX > 0) & (Math.abs(deltaX) > Math.abs(deltaY));
			isSwipe = sameDirection;
		}
		return isSwipe;
	}
	
	/**
	 * Once more than four events have been kept, the oldest is in the slot the next event will
	 * overwrite, e.g. count 6 gives slot 2.
	 */
	private final int oldestIndex(){
		int rawOldest = eventCount - 4;
		if (rawOldest < 0){ rawOldest = 0; }
		return (rawOldest % 4);
	}
	
	private final int latestIndex(){
		return ((eventCount - 1) % 4);
	}
	
	private final int latestX(){
		return (xHistory[latestIndex()]);
	}
	
	private final int latestY(){
		return (yHistory[latestIndex()]);
	}
	
	private final int oldestX(){
		return (xHistory[oldestIndex()]);
	}
	
	private final int oldestY(){
		return (yHistory[oldestIndex()]);
	}
	
}
