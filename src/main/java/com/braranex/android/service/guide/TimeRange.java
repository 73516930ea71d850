/*
 * Tracks the smallest start and largest end passed to extend; it begins empty because start starts
 * above end, and the first extend call sets both.
 */
package com.braranex.android.service.guide;

public class TimeRange {
	private long start = Long.MAX_VALUE; 
	private long end = Long.MIN_VALUE; 
	
	public long getStart() {
		return start;
	}
	
	public long getEnd() {
		return end;
	}
	
	public void extend( final long start, final long end) {
		if ( start < this.start ) {
			this.start = start;
		}
		if ( end > this.end ) {
			this.end = end;
		}
	}
	
	public boolean isEmpty() {
		return start > end;
	}
}
