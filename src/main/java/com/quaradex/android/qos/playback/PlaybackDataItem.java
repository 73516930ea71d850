/*
 * Keeps running statistics for one named playback measurement and renders them as a one-line
 * status string. The data type decides how samples are folded in: addSample keeps a current value,
 * a counter-style running sum, or an average with min and max, while addDimensionSample tracks
 * width and height separately. getStatusString then picks the matching formatter. The string
 * getters and setters give a text form of the totals that parses back field by field, and reset
 * zeroes the sample state but keeps name, unit, type and flags.
 */
package com.quaradex.android.qos.playback;

import android.util.Log;

public class PlaybackDataItem
{
	/**
	 * CURRENT_VALUE keeps only the latest sample, CUMMULATIVE sums counter increments,
	 * AVERAGE_MIN_MAX keeps a truncated running average with extremes, and DIMENSION keeps width
	 * and height pairs.
	 */
	protected static enum DataType { CURRENT_VALUE, CUMMULATIVE, AVERAGE_MIN_MAX, DIMENSION };
	/**
	 * Picks the divisor used by formatValue: MS_TO_SECS divides by 1000, MPBS by 1,000,000, and
	 * NONE prints the raw number.
	 */
	protected static enum MeasureUnit { NONE, MS_TO_SECS, MPBS};

	/**
	 * Starts as false, so getStatusString returns an empty string until setEnabled(true) is
	 * called.
	 */
	private boolean enabled;

	private String name;
	private boolean ignoreZero;
	private MeasureUnit unit;
	private DataType dataType;

	/**
	 * In CUMMULATIVE mode this holds the previous counter reading, which the next sample is
	 * compared against.
	 */
	private long currentValue;	// also used for average, min, max values
	private long currentYValue;
	private long currentXValue;

	private long sampleCount;
	private long sum;
	private long average;

	private long min;
	private long max;

	private long minVideoXValue;
	private long maxVideoXValue;
	private long minVideoYValue;
	private long maxVideoYValue;

	/**
	 * Leaves name, unit and dataType null, so setDataType and setUnit must run before getDataType,
	 * getUnit, addSample or an enabled getStatusString; otherwise these throw
	 * NullPointerException.
	 */
	protected PlaybackDataItem()
	{
	}

	protected PlaybackDataItem(String name, boolean ignoreZero, MeasureUnit unit, DataType dataType)
	{
		this.name = name;
		this.ignoreZero = ignoreZero;
		this.unit = unit;
		this.dataType = dataType;
	}

	/**
	 * Clears only the accumulated values; enabled, name, ignoreZero, unit and dataType are kept.
	 */
	protected void reset()
	{
		currentValue = 0;
		currentYValue = 0;
		currentXValue = 0;
		sampleCount = 0;
		sum = 0;
		average = 0;
		min = 0;
		max = 0;
		minVideoXValue = 0;
		maxVideoXValue = 0;
		minVideoYValue = 0;
		maxVideoYValue = 0;
	}

	protected String getStatusString()
	{
		String statusString = "";

		if (enabled)
		{
			switch(dataType) {
				case CURRENT_VALUE:
					statusString = currentValueString();
					break;
				case CUMMULATIVE:
					statusString = cumulativeString();
					break;
				case AVERAGE_MIN_MAX:
					statusString = averageMinMaxString();
					break;
				case DIMENSION:
					statusString = dimensionString();
					break;
				default:
					Log.e("QOSPlaybackDataItem", "getStatusStr() - missing support for datatype: " + dataType);
					break;
			}
		}

		return statusString;
	}

	protected void addSample(long value)
	{
		// DIMENSION items fall through to the log branch here and the sample is dropped; they must
		// be fed through addDimensionSample instead.
		switch(dataType) {
			case CURRENT_VALUE:
				currentValue = value;
				break;
			case CUMMULATIVE:
				updateCummulative(value);
				break;
			case AVERAGE_MIN_MAX:
				// Both helpers assign currentValue, so the status line shows the latest sample
				// even when ignoreZero keeps it out of the statistics.
				updateAverage(value);
				updateMinMax(value);
				break;
			default:
				Log.e("QOSPlaybackDataItem", "getStatusStr() - missing support for datatype: " + dataType);
				break;
		}
	}

	protected void addDimensionSample(long xdimen, long ydimen)
	{
		updateDimension(xdimen, ydimen);
	}
	
	protected String getAverage() {
		return Long.toString(average);
	}
	
	protected String getSampleCount() {
		return Long.toString(sampleCount);
	}
	
	protected String getDataType() {
		return dataType.toString();
	}
	
	protected String getUnit() {
		return unit.toString();
	}
	
	protected String getIgnoreZero() {
		return Boolean.toString(ignoreZero);
	}

	protected String getName() {
		return name;
	}

	protected String getMaxY() {
		return Long.toString(maxVideoYValue);
	}

	protected String getMax() {
		return Long.toString(max);
	}

	protected String getMaxX() {
		return Long.toString(maxVideoXValue);
	}
	
	protected String getMinY() {
		return Long.toString(minVideoYValue);
	}
	
	protected String getMin() {
		return Long.toString(min);
	}
	
	protected String getMinX() {
		return Long.toString(minVideoXValue);
	}

	protected String getSum() {
		return Long.toString(sum);
	}

	// setters
	
	protected void setAverage(String s_average) {
		// Long.valueOf throws NumberFormatException for text that is not a whole number, so each
		// numeric setter needs plain digits such as the output of its matching getter.
		this.average = Long.valueOf(s_average);
	}
	
	protected void setSampleCount(String s_sampleCount) {
		this.sampleCount = Long.valueOf(s_sampleCount);
	}
	
	protected void setDataType(String s_type) {
		// The text must match an enum constant name exactly, as getDataType produces; anything
		// else throws IllegalArgumentException.
		this.dataType = DataType.valueOf(s_type);
	}
	
	protected void setUnit(String s_unit) {
		this.unit = MeasureUnit.valueOf(s_unit);
	}
	
	protected void setIgnoreZero(String s_ig_zero) {
		this.ignoreZero = Boolean.valueOf(s_ig_zero);
	}
	
	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void setName(String name) {
		this.name = name;
	}
	
	protected void setMaxY(String s_max_vid_y) {
		this.maxVideoYValue = Long.valueOf(s_max_vid_y);
	}
	
	protected void setMax(String s_max) {
		this.max = Long.valueOf(s_max);
	}

	protected void setMaxX(String s_max_vid_x) {
		this.maxVideoXValue = Long.valueOf(s_max_vid_x);
	}
	
	protected void setMinY(String s_min_vid_y) {
		this.minVideoYValue = Long.valueOf(s_min_vid_y);
	}
	
	protected void setMin(String s_min) {
		this.min = Long.valueOf(s_min);
	}

	protected void setMinX(String s_min_vid_x) {
		this.minVideoXValue = Long.valueOf(s_min_vid_x);
	}

	protected void setSum(String s_sum) {
		this.sum = Long.valueOf(s_sum);
	}


	protected boolean isEnabled() {
		return enabled;
	}

	private String currentValueString()
	{
		String value = formatValue(currentValue, false);
		return new String(name + ":\t " + value + "\n");
	}

	private String cumulativeString()
	{
		String value = formatValue(sum, false);
		return new String(name + ":\t " + value + "\n");
	}

	private String averageMinMaxString()
	{
		String value = formatValue(currentValue, false);
		String avgStr = formatValue(average, false);
		String minStr = formatValue(min, false);
		// Only max carries the unit suffix, e.g. 2,500,000 in MPBS mode shows as "max: 2.5 mbps".
		String maxStr = formatValue(max, true);

		return new String(name + ":\t " + value + " - avg: " + avgStr + ", min: " + minStr + ", max: " + maxStr + "\n");
	}

	private String dimensionString()
	{
		// X and Y extremes are tracked independently, so a min or max pair may combine values from
		// different samples.
		String curValueStr = currentXValue + "x" + currentYValue;
		String minValueStr = minVideoXValue + "x" + minVideoYValue;
		String maxValueStr = maxVideoXValue + "x" + maxVideoYValue;

		return new String(name + "\t cur: " + curValueStr + ", min: " + minValueStr + ", max: " + maxValueStr + "\n");
	}

	private void updateCummulative(long value)
	{
		// A reading lower than the previous one is treated as a counter restart and added whole.
		// Example: readings 5, 8, 3 add 5, then 3, then 3, giving a sum of 11.
		if (currentValue <= value)
			sum += value - currentValue;
		else
			sum += value;

		currentValue = value;
	}

	private void updateAverage(long value)
	{
		currentValue = value;

		if (ignoreZero && value == 0)
			return;

		sampleCount ++;
		sum += value;
		// Integer division truncates, so a sum of 7 over 2 samples gives an average of 3.
		average = sum / sampleCount;
	}

	private boolean updateMinMax(long value)
	{
		currentValue = value;

		// zero samples leave min/max untouched when ignoreZero is set
		if (!ignoreZero || value != 0)
		{
			// With ignoreZero, a min of 0 means no nonzero sample has arrived yet, so the first
			// nonzero value takes it; e.g. samples 0, 40, 25 give min 25 and max 40. Without
			// ignoreZero, min starts at 0 and only negative samples lower it.
			if (value < min || (ignoreZero && min == 0))
				min = value;

			if (value > max)
				max = value;
		}

		// Returns false when the sample equals both min and max, meaning the range is still a
		// single value, and true otherwise.
		if (value == min && min == max)
			return false;

		return true;
	}

	private boolean updateDimension(long xdimen, long ydimen)
	{
		currentYValue = ydimen;
		currentXValue = xdimen;

		// Uses the same zero rule as updateMinMax, applied to width and height separately; the
		// return value looks only at the height.
		if (!ignoreZero || xdimen != 0)
		{
			if (currentXValue < minVideoXValue || (ignoreZero && minVideoXValue == 0))
				minVideoXValue = currentXValue;

			if (currentXValue > maxVideoXValue)
				maxVideoXValue = currentXValue;
		}

		if (!ignoreZero || ydimen != 0)
		{
			if (currentYValue < minVideoYValue || (ignoreZero && minVideoYValue == 0))
				minVideoYValue = currentYValue;

			if (currentYValue > maxVideoYValue)
				maxVideoYValue = currentYValue;
		}

		if (ydimen == minVideoYValue && minVideoYValue == maxVideoYValue)
			return false;

		return true;
	}

	private String formatValue(long value, boolean addMeasurementUnit)
	{
		String valueStr;
		if (unit == MeasureUnit.MPBS) {
			// String.format uses the default locale, so the decimal separator may be a comma;
			// 2,500,000 prints as 2.5 here.
			valueStr = String.format("%.1f", (double)value / (1000 * 1000));

			if (addMeasurementUnit)
				valueStr += " mbps";
		} else if (unit == MeasureUnit.MS_TO_SECS) {
			valueStr = String.format("%.1f", (double)value / 1000);

			if (addMeasurementUnit)
				valueStr += " secs";
		} else {
			valueStr = Long.toString(value);
		}

		return valueStr;
	}
}
