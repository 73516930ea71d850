/*
 * A TextView that shows a time, or a start and end range, given in UTC seconds. XML attributes
 * supply the date patterns, the separator and flags; a time zone is chosen by flag, either
 * ServiceManager's set-top-box zone or the device default. Each time setter stores its value and
 * calls formatTime, which builds the string (optionally "Today"/"Tomorrow" with the later part
 * dimmed and shrunk, optionally a day-of-month suffix) and sets it as the text. Setters for
 * formats and flags do not redraw, so a time setter must be called afterwards for them to take
 * effect.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.BHTV.R.styleable;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeTextView extends TextView {
    /**
     * Times are in seconds since the epoch and are multiplied by 1000 when turned into a Date;
     * both default to the moment of construction.
     */
    private long utcSec = System.currentTimeMillis() / 1000;
    private long endUtcSec = System.currentTimeMillis() / 1000;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat endTimeFormat;
    private SimpleDateFormat todayAndTomorrowTimeFormat;
    private String intervalSeparator;
    private boolean showTodayAndTommorrow = false;
    private boolean useHeadendTimeZone = true;
    private boolean addDayOfMonthOrdinalSuffix = false;


    /**
     * This constructor leaves timeFormat null, so setTimeFormat must be called before any time
     * setter, since formatTime uses timeFormat directly.
     */
    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyleFromAttributes(attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStyleFromAttributes(attrs);
    }

    /**
     * In the layout editor the device default zone is always used, whatever the flag says.
     */
    private TimeZone getTimeZone() {
        return isInEditMode() ? TimeZone.getDefault() : useHeadendTimeZone ? ServiceManager.getStbTimeZone() : TimeZone.getDefault();
    }

    /**
     * Reads all attributes, then formats once so the view shows the current time from the start.
     */
    private void setStyleFromAttributes(AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, styleable.TimeTextView);
        useHeadendTimeZone = attributes.getBoolean(styleable.TimeTextView_useHeadendTimeZone, true);
        showTodayAndTommorrow = attributes.getBoolean(styleable.TimeTextView_showTodayAndTomorrow, false);

        if(isInEditMode()) {
            timeFormat = new SimpleDateFormat("hh:mm");
        } else {
            // Outside edit mode the timeFormat attribute must be present, since its string goes
            // straight into SimpleDateFormat as the pattern.
            timeFormat = new SimpleDateFormat(attributes.getString(styleable.TimeTextView_timeFormat));
            timeFormat.setTimeZone(getTimeZone());
        }

        intervalSeparator = attributes.getString(styleable.TimeTextView_intervalSeparator);
        if(intervalSeparator == null) {
            intervalSeparator = "-";
        }
        // Without an endTimeFormat attribute only the start time is shown and endUtcSec is
        // ignored.
        String s = attributes.getString(styleable.TimeTextView_endTimeFormat);
        if(s != null) {
            endTimeFormat = new SimpleDateFormat(s);
            endTimeFormat.setTimeZone(getTimeZone());
        }
        s = attributes.getString(styleable.TimeTextView_todayAndTomorrowTimeFormat);
        if(s != null) {
            todayAndTomorrowTimeFormat = new SimpleDateFormat(s);
            todayAndTomorrowTimeFormat.setTimeZone(getTimeZone());
        }
        addDayOfMonthOrdinalSuffix = attributes.getBoolean(styleable.TimeTextView_addDayOfMonthOrdinalSuffix, false);
        formatTime();
    }

    public long getUtcSec() {
        return utcSec;
    }

    public long getEndUtcSec() {
        return endUtcSec;
    }

    public void setUtcSec(long utcSec) {
        this.utcSec = utcSec;
        formatTime();
    }

    public void setEndUtcSec(long endUtcSec) {
        this.endUtcSec = endUtcSec;
        formatTime();
    }

    public void setUtcSecRange(long startUtcSec, long endUtcSec) {
        this.utcSec = startUtcSec;
        this.endUtcSec = endUtcSec;
        formatTime();
    }


    /**
     * Builds the display string in three steps: a Today/Tomorrow label if the flag is set and the
     * day matches, otherwise the start time plus an optional separator and end time, then an
     * optional ordinal suffix for the start day.
     */
    private void formatTime() {
        TimeZone tz = getTimeZone();

        String s = null;
        if(showTodayAndTommorrow) {
            if(TimeUtils.getDayIndex(utcSec, tz) == TimeUtils.getDayIndex(System.currentTimeMillis() / 1000, tz)) {
                s = addDateToTodayOrTomorrow("Today");
            } else if(TimeUtils.getDayIndex(utcSec, tz) == TimeUtils.getDayIndex((System.currentTimeMillis() / 1000) + 60 * 60 * 24, tz)) {
                s = addDateToTodayOrTomorrow("Tomorrow");
            }
        }
        // A Today/Tomorrow label replaces the time format and the end of the range completely.
        if(s == null) {
            // The zone is set again on every call so a changed useHeadendTimeZone or zone is
            // picked up.
            timeFormat.setTimeZone(tz);
            s = timeFormat.format(new Date(utcSec * 1000));
            if(endTimeFormat != null) {
                endTimeFormat.setTimeZone(tz);
                s += intervalSeparator + endTimeFormat.format(new Date(endUtcSec * 1000));
            }
        }
        if(addDayOfMonthOrdinalSuffix) {
            Calendar calendar = new GregorianCalendar(tz);
            calendar.setTime(new Date(utcSec * 1000));
            // The suffix is added to the end of the whole string, so the pattern should end with
            // the day of month, e.g. "d" for 22 becomes "22nd".
            s += getOrdinalSuffix(calendar.get(Calendar.DAY_OF_MONTH));
        }
        if(showTodayAndTommorrow) {
            setText(darkenAllButFirstWord(s), BufferType.SPANNABLE);
        } else {
            setText(s);
        }
    }


    private String getOrdinalSuffix(int day) {
            String suffix = "";

            // 10 to 20 all take "th" so 11, 12 and 13 avoid "st", "nd" and "rd"; 21 and 31 give
            // "st", 22 gives "nd", 23 gives "rd".
            if (day >= 10 && day <= 20)
                suffix = "th";
            else {
                switch (day % 10) {
                case 1:
                    suffix = "st";
                    break;

                case 2:
                    suffix = "nd";
                    break;
                
                case 3:
                    suffix = "rd";
                    break;

                default:
                    suffix = "th";
                    break;
                }
            }
            return suffix;
    }


    /**
     * With no todayAndTomorrowTimeFormat set, only the bare word is shown.
     */
    private String addDateToTodayOrTomorrow(String todayOrTomorrow) {
        return todayAndTomorrowTimeFormat != null ? todayOrTomorrow + " " + todayAndTomorrowTimeFormat.format(new Date(utcSec * 1000)) : todayOrTomorrow;
    }

    /**
     * Everything from the first space to the end is shown at 60% brightness and 83% size, so
     * "Today 8:00" keeps "Today" plain; a string with no space is returned unstyled.
     */
    private CharSequence darkenAllButFirstWord(String s) {
        int idx = s.indexOf(' ');
        if(idx != -1) {
            Spannable sp = new SpannableString(s);
            int c = darkerColor(getTextColors().getDefaultColor(), 0.6f);
            sp.setSpan(new ForegroundColorSpan(c), idx, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(0.83f), idx, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sp;
        } else {
            return s;
        }
    }

    /**
     * Scales each RGB channel by f and keeps alpha; masking after scaling drops fractional bits
     * that would spill into the next channel. White 0xFFFFFFFF with 0.6 gives 0xFF999999.
     */
    private int darkerColor(int color, float f) {
        return  
            ((int)((color & 0xFF0000) * f) & 0xFF0000) |
            ((int)((color & 0x00FF00) * f) & 0x00FF00) |
            ((int)((color & 0x0000FF) * f) & 0x0000FF) |
            (color & 0xFF000000);
    }

    public SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Does not redraw; call a time setter afterwards to show the new format.
     */
    public void setTimeFormat(SimpleDateFormat timeFormat) {
        this.timeFormat = timeFormat;
    }


    public SimpleDateFormat getEndTimeFormat() {
        return endTimeFormat;
    }

    public void setEndTimeFormat(SimpleDateFormat endTimeFormat) {
        this.endTimeFormat = endTimeFormat;
    }

    public SimpleDateFormat getTodayAndTomorrowTimeFormat() {
        return todayAndTomorrowTimeFormat;
    }

    public void setTodayAndTomorrowTimeFormat(
            SimpleDateFormat todayAndTomorrowTimeFormat) {
        this.todayAndTomorrowTimeFormat = todayAndTomorrowTimeFormat;
    }

    public String getIntervalSeparator() {
        return intervalSeparator;
    }

    public void setIntervalSeparator(String intervalSeparator) {
        this.intervalSeparator = intervalSeparator;
    }

    public boolean isShowTodayAndTommorrow() {
        return showTodayAndTommorrow;
    }

    public void setShowTodayAndTommorrow(boolean showTodayAndTommorrow) {
        this.showTodayAndTommorrow = showTodayAndTommorrow;
    }

    public boolean isUseHeadendTimeZone() {
        return useHeadendTimeZone;
    }

    public void setUseHeadendTimeZone(boolean useHeadendTimeZone) {
        this.useHeadendTimeZone = useHeadendTimeZone;
    }

    public boolean isAddDayOfMonthOrdinalSuffix() {
        return addDayOfMonthOrdinalSuffix;
    }

    public void setAddDayOfMonthOrdinalSuffix(boolean addDayOfMonthOrdinalSuffix) {
        this.addDayOfMonthOrdinalSuffix = addDayOfMonthOrdinalSuffix;
    }

    
}
