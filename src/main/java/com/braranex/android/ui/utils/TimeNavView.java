/*
 * Draws a horizontal, draggable timeline of days, hourly grid lines, six-hourly tick labels and a
 * time label under the finger, but only while a touch is in progress. Times are mapped in two
 * steps: UTC seconds to a timeline X measured from minVisibleTimeUtcSec, then to a view X by
 * subtracting the offset of viewPortLeftUtcSec. A touch down loads the selectable range from the
 * client and shifts the viewport so the client's display time sits under the finger. Each frame,
 * onDraw paints and then runs autoScroll and hoverCheck, which schedule the next frame, and a
 * release reports the half-hour time to the client. onLayout must run before drawing, and
 * setClient before the first accepted touch down, since that path calls the client without a null
 * check.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.util.GaussianCurve;
import com.braranex.android.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A time navigation bar that lets the user pick a time by touching and dragging along a timeline.
 */
public class TimeNavView extends View {

    private static final String TAG = TimeNavView.class.getSimpleName();


    /**
     * Durations in seconds; SEC_PER_DAY works out to 86400.
     */
    private static final int SEC_PER_HALF_HOUR = 30 * 60;
    private static final int SEC_PER_HOUR = 60 * 60;
    private static final int SEC_PER_3_HOURS = 3 * SEC_PER_HOUR;
    private static final int SEC_PER_6_HOURS = 6 * SEC_PER_HOUR;
    private static final int SEC_PER_HALF_DAY = 12 * SEC_PER_HOUR;
    private static final int SEC_PER_DAY = 2 * SEC_PER_HALF_DAY;

    private SimpleDateFormat tickLabelFormat;
    private int dateTextSize;
    private int dateColor;
    private int gridLineHeight;
    private int gridLineMargin;

    /**
     * Supplies the selectable range and the displayed time, and receives chosen times; every value
     * is in UTC seconds.
     */
    public interface TimeNavClient {

        long getDisplayTimeUtcSec();

        long getMinSelectableTimeUtcSec();

        long getMaxSelectableTimeUtcSec();

        /**
         * Both callers pass the rounded half-hour touch time cast from long to int.
         */
        void onTimeSelected(int halfHourUtcSec);

    }

    private TextPaint  tickLabelPaint;
    /**
     * Vertical distance from the date row's baseline down to the tick label baseline.
     */
    private int        tickLabelHeight;
    private Paint      gridLinePaint;
    private TimeNavClient client;

    /**
     * Most recent time the view started touch. Used for ignoring accidental touch events.
     */
    private long touchStartTimeMsec;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Days of timeline scrolled per second at strength 1; autoScroll scales it by a strength from
     * 0 at the strip's inner edge to 2 at the view's edge.
     */
    private float scrollSpeedDaysPerSecond;

    private int timeTextSize;
    private int timeColor;
    /**
     * UTC second shown at the view's left edge; every view X is an offset from it.
     */
    private long viewPortLeftUtcSec;
    private TextPaint timeTextPaint;
    /**
     * Drawing, auto-scroll and hover checks run only while this is true; an accepted ACTION_DOWN
     * sets it, and ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean touchInProgress;

    /**
     * Time the current hover started. Used for hover detection.
     */
    private long hoverStartTimeMsec;

    /**
     * Position of user's touch point when hover started.
     */
    private long hoverStartPositionUtcSec;

    /**
     * Paint used for arrows.
     */
    private Paint arrowPaint;

    /**
     * Start of the day, in the effective time zone, holding minSelectableTimeUtcSec; it bounds the
     * date labels, the left arrow and backward auto-scroll.
     */
    private long firstDayStartTimeUtcSec;

    /**
     * Start of the day after the one holding maxSelectableTimeUtcSec; it bounds the date labels,
     * the right arrow and forward auto-scroll.
     */
    private long lastDayEndTimeUtcSec;

    /**
     * Last updated absolute X position of the touch.
     */
    private int touchX;

    /**
     * Time of the last auto-scroll step, for smooth scrolling.
     */
    private long lastAutoScrollTimeMsec;

    /**
     * Rebuilt in onLayout, since their shape depends on the view size.
     */
    private Path leftArrowPath;
    private Path rightArrowPath;
    private int arrowMargin;
    /**
     * Width of the edge strips where a touch triggers auto-scroll; the arrows also sit inside
     * these strips.
     */
    private int autoScrollMarginPx;

    /**
     * Origin and far end of the timeline, padded past the day bounds by one view width plus one
     * day; they are set only in onLayout.
     */
    private long minVisibleTimeUtcSec;
    private long maxVisibleTimeUtcSec;

    private Drawable backgroundDrawable;

    /**
     * Insets from the view's edges; a touch down outside of them is ignored.
     */
    private int touchDownMarginLeft;
    private int touchDownMarginTop;
    private int touchDownMarginRight;
    private int touchDownMarginBottom;

    /** Number of pixels per day of timeline */
    private float pixelsPerDay;

    /**
     * Color of the marker line drawn at the exact touch time.
     */
    private int selectedDateColor;

    /**
     * Oldest date that can be selected by user.
     */
    private long minSelectableTimeUtcSec;

    /**
     * Last date that can be selected.
     */
    private long maxSelectableTimeUtcSec;

    public TimeNavView(final Context context) {
        this(context, null, 0);
    }

    public TimeNavView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeNavView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read once here; the array is recycled at the end of the constructor, after the last
        // attribute is read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimeNav);

        // Provisional range until the first touch down replaces it with the client's values: it
        // starts at one hour before now rounded by roundToHalfHour.
        minSelectableTimeUtcSec = TimeUtils.roundToHalfHour(System.currentTimeMillis() / 1000 - SEC_PER_HOUR);

        // Extends the range by the guide days; for example 7 days adds 604800 seconds.
        maxSelectableTimeUtcSec = minSelectableTimeUtcSec + (StbManager.holder.get().getGuideDaysAvailable2() * SEC_PER_DAY);

        firstDayStartTimeUtcSec = TimeUtils.getDayStart(minSelectableTimeUtcSec, ServiceManager.getEffectiveTimeZone());

        // Adding a day before taking the day start yields the start of the following day, so the
        // whole last day is covered.
        lastDayEndTimeUtcSec = TimeUtils.getDayStart((maxSelectableTimeUtcSec + SEC_PER_DAY), ServiceManager.getEffectiveTimeZone());

        // Replaced on each touch down by moveViewPortSoClientDisplayTimeIsAtTouchX.
        viewPortLeftUtcSec = System.currentTimeMillis() / 1000;

        dateFormat = new SimpleDateFormat(a.getString(R.styleable.TimeNav_dateFormat));
        dateFormat.setTimeZone(ServiceManager.getEffectiveTimeZone());

        timeFormat = new SimpleDateFormat(a.getString(R.styleable.TimeNav_timeFormat));
        timeFormat.setTimeZone(ServiceManager.getEffectiveTimeZone());

        // With the 200 dp default at density 1, a view 400 px wide spans two days.
        pixelsPerDay = a.getDimensionPixelOffset(R.styleable.TimeNav_pixelsPerDay, dipToPx(200));

        timeColor = a.getColor(R.styleable.TimeNav_timeColor, 0xffffffff);

        timeTextSize = a.getDimensionPixelOffset(R .styleable.TimeNav_timeTextSize, dipToPx(20));

        dateColor = a.getColor(R.styleable.TimeNav_dateColor, 0xffffffff);

        dateTextSize = a.getDimensionPixelOffset(R.styleable.TimeNav_dateTextSize, dipToPx(20));

        selectedDateColor = a.getColor(R.styleable.TimeNav_selectedDateColor, 0xffffffff);

        timeTextPaint = new TextPaint();
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextAlign(Paint.Align.CENTER);

        // Arrows default to a transparent fill, so they are invisible unless triangleFill is set.
        arrowPaint = new TextPaint();
        arrowPaint.setColor(a.getColor(R.styleable.TimeNav_triangleFill, Color.TRANSPARENT));
        arrowPaint.setStyle(Paint.Style.FILL);

        arrowMargin = a.getDimensionPixelOffset(R.styleable.TimeNav_triangleMargin, dipToPx(15));

        backgroundDrawable = a.getDrawable(R.styleable.TimeNav_background);

        scrollSpeedDaysPerSecond = a.getFloat(R.styleable.TimeNav_scrollSpeed, 1f);

        autoScrollMarginPx = a.getDimensionPixelOffset(R.styleable.TimeNav_autoScrollMargin, dipToPx(40));

        // With the default of 0, the strict checks in isPointWithinTouchDownMargins still reject a
        // down exactly on the left or top edge.
        touchDownMarginLeft = a.getDimensionPixelOffset(R.styleable.TimeNav_touchDownMarginLeft, 0);
        touchDownMarginTop = a.getDimensionPixelOffset(R.styleable.TimeNav_touchDownMarginTop, 0);
        touchDownMarginRight = a.getDimensionPixelOffset(R.styleable.TimeNav_touchDownMarginRight, 0);
        touchDownMarginBottom = a.getDimensionPixelOffset(R.styleable.TimeNav_touchDownMarginBottom, 0);

        // These sizes are fixed in dp and are not read from attributes.
        gridLineHeight = dipToPx(15);
        gridLineMargin = dipToPx(5);

        gridLinePaint = new Paint();
        gridLinePaint.setColor(0xffffffff);
        gridLinePaint.setStrokeWidth(dipToPx(2));

        tickLabelHeight = dipToPx(15);

        tickLabelPaint = new TextPaint();
        tickLabelPaint.setColor(0xff606060);
        tickLabelPaint.setTextSize(dipToPx(12));
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Hour plus AM/PM marker, in the effective time zone and the default locale.
        tickLabelFormat = new SimpleDateFormat("h a");
        tickLabelFormat.setTimeZone(ServiceManager.getEffectiveTimeZone());

        a.recycle();
    }

    /**
     * Set the client that should be updated when user selects times.
     */
    public void setClient(final TimeNavClient client) {
        this.client = client;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        createLeftArrowPath();

        createRightArrowPath();

        minVisibleTimeUtcSec = (long) (firstDayStartTimeUtcSec - (getWidth() / pixelsPerSec()) - SEC_PER_DAY);

        maxVisibleTimeUtcSec = (long) (lastDayEndTimeUtcSec + (getWidth() / pixelsPerSec()) + SEC_PER_DAY);
    }

    private int dipToPx(final int dp) {
        return DeviceUtils.dpToPx(getContext(), dp);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = true;

        // Masking drops the pointer index, so secondary-pointer actions fall to the default branch
        // and are not handled.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (isPointWithinTouchDownMargins((int) event.getX(), (int) event.getY())) {
                    // The range is refreshed from the client on every accepted touch, then snapped
                    // with roundToHalfHour.
                    minSelectableTimeUtcSec = TimeUtils.roundToHalfHour(client.getMinSelectableTimeUtcSec());
                    maxSelectableTimeUtcSec = TimeUtils.roundToHalfHour(client.getMaxSelectableTimeUtcSec());

                    firstDayStartTimeUtcSec = TimeUtils.getDayStart(minSelectableTimeUtcSec,
                            ServiceManager.getEffectiveTimeZone());

                    lastDayEndTimeUtcSec = TimeUtils.getDayStart((maxSelectableTimeUtcSec + SEC_PER_DAY),
                            ServiceManager.getEffectiveTimeZone());

                    touchInProgress = true;
                    touchStartTimeMsec = System.currentTimeMillis();
                    // Each touch starts its own auto-scroll and hover timers.
                    lastAutoScrollTimeMsec = 0;
                    hoverStartTimeMsec = 0;
                    // touchX must be set before the viewport move, which places the client's
                    // display time at this X.
                    touchX = (int) event.getX();
                    moveViewPortSoClientDisplayTimeIsAtTouchX();

                    invalidate();
                } else {
                    handled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the finger position is stored; the touch time is derived from it at draw
                // time.
                touchX = (int) event.getX();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release within 500 ms of the down, such as a quick tap, selects nothing.
                if (client != null && !isAccidentalTouch()) {
                    client.onTimeSelected((int) getTouchTimeHalfHourUtcSec());
                }
                touchInProgress = false;

                // The root view is redrawn so the timeline, which onDraw paints only during a
                // touch, is cleared.
                getRootView().invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                touchInProgress = false;

                getRootView().invalidate();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private boolean isAccidentalTouch() {
        // True when less than 500 ms have passed since the accepted touch down.
        return (System.currentTimeMillis() - touchStartTimeMsec) < 500 ;
    }

    private boolean isPointWithinTouchDownMargins(final int x, final int y) {
        // Strict comparisons, so a point exactly on an inset line counts as outside.
        return (x > touchDownMarginLeft) && (x < (getWidth() - touchDownMarginRight)) && (y > touchDownMarginTop)
                && (y < (getHeight() - touchDownMarginBottom));
    }

    /**
     * Called once per frame from onDraw. The first call of a touch only records the time, so that
     * later steps scale by the real elapsed milliseconds. Example: margin 40 px, touchX 10 gives
     * strength (40 - 10) * 2 / 40 = 1.5; at speed 1 with 16 ms elapsed the shift is -1.5 * 86400 *
     * 16 / 1000 = -2073.6, truncated to -2073 seconds.
     */
    private void autoScroll() {
        if (touchInProgress) {
            if (lastAutoScrollTimeMsec == 0) {
                lastAutoScrollTimeMsec = System.currentTimeMillis();

            } else {
                long msecSinceLastScroll = System.currentTimeMillis() - lastAutoScrollTimeMsec;
                lastAutoScrollTimeMsec = System.currentTimeMillis();

                int direction = 0;
                float triangularScroll = 0;

                if (touchX < autoScrollMarginPx) {
                    direction = -1;

                    // The check happens before moving, so the last step may carry the left edge a
                    // little before the day start.
                    if (viewPortLeftUtcSec < firstDayStartTimeUtcSec) {
                        // Already scrolled farthest.
                        return;
                    } else {
                        // Scroll back
                        triangularScroll = ((autoScrollMarginPx - touchX) * 2f) / autoScrollMarginPx;
                    }
                } else if (touchX > (getWidth() - autoScrollMarginPx)) {
                    direction = 1;

                    // Stops once the right edge of the viewport is past lastDayEndTimeUtcSec.
                    if (viewPortLeftUtcSec > (lastDayEndTimeUtcSec - getWidthSec())) {
                        // Already scrolled farthest.
                        return;
                    } else {
                        // Scroll forward
                        triangularScroll = (touchX - (getWidth() - autoScrollMarginPx)) * 2f / autoScrollMarginPx;
                    }
                }

                if (direction != 0) {
                    viewPortLeftUtcSec += (int) ((triangularScroll * direction * scrollSpeedDaysPerSecond
                            * SEC_PER_DAY * msecSinceLastScroll) / 1000);
                    // Clamps to the padded timeline so the viewport never starts before its origin
                    // or ends after maxVisibleTimeUtcSec.
                    if (viewPortLeftUtcSec < minVisibleTimeUtcSec) {
                        viewPortLeftUtcSec = minVisibleTimeUtcSec;
                    }

                    if (viewPortLeftUtcSec > (maxVisibleTimeUtcSec - getWidthSec())) {
                        viewPortLeftUtcSec = (maxVisibleTimeUtcSec - getWidthSec());
                    }

                    // Requests the next frame so scrolling continues while the finger stays in the
                    // strip.
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    private int getWidthSec() {
        // View width in seconds, truncated; 400 px at 200 px per day gives 172800.
        return (int) (getWidth() / pixelsPerSec());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (touchInProgress) {
            drawBackground(canvas);

            drawScrollArrows(canvas);

            drawDates(canvas);

            drawTime(canvas);

            drawGridLines(canvas);

            drawTickLabels(canvas);

            autoScroll();
            hoverCheck();
        }
    }

    private void drawBackground(final Canvas canvas) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    private void drawScrollArrows(final Canvas canvas) {
        // Each arrow shows only while the viewport has not yet reached the day bound on that side.
        if (viewPortLeftUtcSec > firstDayStartTimeUtcSec) {
            canvas.drawPath(leftArrowPath, arrowPaint);
        }

        if (viewPortLeftUtcSec < (lastDayEndTimeUtcSec - getWidthSec())) {
            canvas.drawPath(rightArrowPath, arrowPaint);
        }
    }

    private void drawTime(final Canvas canvas) {
        // Rows stack downward: dates, tick labels, gap, grid lines, then the time text baseline.
        int textY = dateTextSize + tickLabelHeight + gridLineMargin + gridLineHeight + timeTextSize;

        long dateTimeSec = getTouchTimeUtcSec();
        long dateHalfHour = getTouchTimeHalfHourUtcSec();
        // The label is positioned at the exact touch time but shows the rounded half hour.
        int dateXView = timeUtcSecToXInView(dateTimeSec);

        String dateOfMarker = timeFormat.format(new Date(dateHalfHour * 1000));
        int defaultColor = dateColor;

        // The label takes timeColor when the rounded touch time is within half an hour of the
        // client's display time, otherwise dateColor.
        if (Math.abs(client.getDisplayTimeUtcSec() - getTouchTimeHalfHourUtcSec()) < SEC_PER_HALF_HOUR) {
            defaultColor = timeColor;
        }

        timeTextPaint.setColor(defaultColor);
        timeTextPaint.setTextSize(timeTextSize);

        canvas.drawText(dateOfMarker, dateXView, textY, timeTextPaint);
    }

    private void drawDates(final Canvas canvas) {
        int textY = dateTextSize;
        timeTextPaint.setTextSize(dateTextSize);
        // Alpha for each label comes from this curve, set with low 48, high 255, its mean at the
        // touch time and sigma half a day, so labels fade with distance from the finger.
        GaussianCurve c = new GaussianCurve()
                .setLow(24 * 2)
                .setHigh(255)
                .setMean(getTouchTimeUtcSec())
                .setSigma(SEC_PER_DAY / 2);

        // One label per day, placed twelve hours after each day start.
        long dateUtcSec = firstDayStartTimeUtcSec + (SEC_PER_DAY / 2);
        while (dateUtcSec < lastDayEndTimeUtcSec) {

            int dateXView = timeUtcSecToXInView(dateUtcSec);
            timeTextPaint.setColor(colorWithAlpha255(dateColor, (int) c.evaluate(dateUtcSec)));
            String dateOfMarker = dateFormat.format(new Date(dateUtcSec * 1000));
            canvas.drawText(dateOfMarker, dateXView, textY, timeTextPaint);

            dateUtcSec += SEC_PER_DAY;
        }
    }

    private int colorWithAlpha255(final int color, final int alpha255) {
        // Replaces only the alpha byte; for example 0xffffffff with alpha 48 gives 0x30ffffff.
        assert (alpha255 >= 0) && (alpha255 <= 255);
        return (alpha255 << 24) | (color & 0x00ffffff);
    }

    private void drawGridLines(final Canvas canvas) {
        int gridHeight;

        GaussianCurve gridLineCurve = new GaussianCurve().setLow(16 * 2).setHigh(255).setMean(getTouchTimeUtcSec())
                .setSigma(SEC_PER_DAY / 2);

        int gridTopY = dateTextSize + tickLabelHeight + gridLineMargin;

        // Walks the range hour by hour from the hour start of minSelectableTimeUtcSec, despite the
        // variable's name.
        long halfHourUtcSec = TimeUtils.hourStart(minSelectableTimeUtcSec, ServiceManager.getEffectiveTimeZone());

        while (halfHourUtcSec <= maxSelectableTimeUtcSec) {
            gridHeight = gridLineHeight / 4;

            long startDayMarginUtcSec = halfHourUtcSec - firstDayStartTimeUtcSec;

            // Heights are chosen by offset from firstDayStartTimeUtcSec, and each later test
            // overrides the earlier ones because multiples of the larger steps are also multiples
            // of the smaller. With a 15 px line that gives 3, 5, 7, 10 and 15 px for plain,
            // 3-hour, 6-hour, 12-hour and day ticks.
            if (((startDayMarginUtcSec) % SEC_PER_3_HOURS) == 0) {
                gridHeight = gridLineHeight / 3;
            }

            if (((startDayMarginUtcSec) % SEC_PER_6_HOURS) == 0) {
                gridHeight = gridLineHeight / 2;
            }

            if (((startDayMarginUtcSec) % SEC_PER_HALF_DAY) == 0) {
                gridHeight = gridLineHeight * 2 / 3;
            }

            if (((startDayMarginUtcSec) % SEC_PER_DAY) == 0) {
                gridHeight = gridLineHeight;
            }

            gridLinePaint.setColor(colorWithAlpha255(0xffa0a0a0, (int) gridLineCurve.evaluate(halfHourUtcSec)));
            int gridX = timeUtcSecToXInView(halfHourUtcSec);
            canvas.drawLine(gridX, gridTopY, gridX, gridTopY + gridHeight, gridLinePaint);

            halfHourUtcSec += SEC_PER_HOUR;
        }

        // The marker is drawn last, at full height, over the hour ticks.
        int markerX = timeUtcSecToXInView(this.getTouchTimeUtcSec());
        gridLinePaint.setColor(selectedDateColor);
        canvas.drawLine(markerX, gridTopY, markerX, gridTopY + gridLineHeight, gridLinePaint);
    }

    private void drawTickLabels(final Canvas canvas) {
        // Uses the same fading curve as the grid lines, with low 32.
        GaussianCurve tickLineCurve = new GaussianCurve().setLow(16 * 2).setHigh(255).setMean(getTouchTimeUtcSec())
                .setSigma(SEC_PER_DAY / 2);
        int textY = dateTextSize + tickLabelHeight;

        long halfHourUtcSec = TimeUtils.hourStart(minSelectableTimeUtcSec, ServiceManager.getEffectiveTimeZone());

        while (halfHourUtcSec <= maxSelectableTimeUtcSec) {
            long startDayMarginUtcSec = halfHourUtcSec - firstDayStartTimeUtcSec;

            // Labels only every six hours from the first day start, for example 12 AM, 6 AM, 12 PM
            // and 6 PM.
            if (((startDayMarginUtcSec) % SEC_PER_6_HOURS) == 0) {
                tickLabelPaint.setColor(colorWithAlpha255(0xffa0a0a0, (int) tickLineCurve.evaluate(halfHourUtcSec)));

                canvas.drawText(tickLabelFormat.format(new Date(halfHourUtcSec*1000)),
                        timeUtcSecToXInView(halfHourUtcSec), textY, tickLabelPaint);
            }

            halfHourUtcSec += SEC_PER_HOUR;
        }
    }


    private long getTouchTimeUtcSec() {
        // Clamped to the selectable range, so dragging past either end pins the time to that end.
        long touchTimeUtcSec = xInViewToTimeUtcSec(touchX);

        if (touchTimeUtcSec < minSelectableTimeUtcSec) {
            touchTimeUtcSec = minSelectableTimeUtcSec;
        }

        if (touchTimeUtcSec > maxSelectableTimeUtcSec) {
            touchTimeUtcSec = maxSelectableTimeUtcSec;
        }

        return touchTimeUtcSec;
    }

    private long getTouchTimeHalfHourUtcSec() {
        return (long) TimeUtils.roundToHalfHour(getTouchTimeUtcSec());
    }

    private void moveViewPortSoClientDisplayTimeIsAtTouchX() {
        // Example: if the display time, floored to a half hour, sits at timeline X 900 and touchX
        // is 300, the viewport starts at the time of timeline X 600, so view X 300 maps back to
        // the display time. With no client the viewport stays as it was.
        if (client != null) {
           int clientDisplayTimeMarkerX = timeUtcSecToXInTimeLine(TimeUtils.floorToHalfHour(client.getDisplayTimeUtcSec()));
           viewPortLeftUtcSec = xInTimeLineToUtcSec(clientDisplayTimeMarkerX - touchX);
        }
    }

    private int timeUtcSecToXInTimeLine(final long timeUtcSec) {
        // Casting to int truncates toward zero.
        return (int) ((timeUtcSec - minVisibleTimeUtcSec) * pixelsPerSec());
    }

    private int timeUtcSecToXInView(final long timeUtcSec) {
        return xInTimeLineToXInView(timeUtcSecToXInTimeLine(timeUtcSec));
    }

    private float pixelsPerSec() {
        // For example 200 px per day is about 0.00231 px per second.
        return pixelsPerDay / SEC_PER_DAY;
    }

    /**
     * Converts an X position within the whole timeline into an X position within the view.
     */
    private int xInTimeLineToXInView(final int timelineX) {
        // Subtracts the viewport's timeline offset; xInViewToXInTimeLine adds the same offset
        // back.
        return timelineX - (int) ((viewPortLeftUtcSec - minVisibleTimeUtcSec) * pixelsPerSec());
    }

    /**
     * Converts the specified absolute X position into an actual X position within the total timeline.
     */
    private int xInViewToXInTimeLine(final int screenX) {
        return ((int) ((viewPortLeftUtcSec - minVisibleTimeUtcSec) * pixelsPerSec())) + screenX;
    }

    /**
     * What is the UTC second represented by the specified X position, relative to the view's left edge?
     */
    private long xInViewToTimeUtcSec(final int x) {
        return xInTimeLineToUtcSec(xInViewToXInTimeLine(x));
    }

    /**
     * What is the UTC second represented by the specified pixel of the timeline?
     */
    private long xInTimeLineToUtcSec(final int timelineX) {
        // Inverse of timeUtcSecToXInTimeLine, up to truncation.
        return (long) (minVisibleTimeUtcSec + (timelineX / pixelsPerSec()));
    }

    /**
     * If the touch point stays on the same half hour for more than 300 ms, pass that time to the client
     * when it differs from the client's display time.
     */
    private void hoverCheck() {
        if (touchInProgress) {
            // hoverStartTimeMsec is reset to 0 on each touch down, so this starts the timer.
            if (hoverStartTimeMsec == 0) {
                hoverStartTimeMsec = System.currentTimeMillis();
                hoverStartPositionUtcSec = getTouchTimeHalfHourUtcSec();
            }

            // Measures the hover in rounded half hours, so small moves within one half hour do not
            // restart it.
            if ((System.currentTimeMillis() - hoverStartTimeMsec) > 300) {
                if (getTouchTimeHalfHourUtcSec() == hoverStartPositionUtcSec) {
                    // User is hovering
                    if (Math.abs(hoverStartPositionUtcSec - client.getDisplayTimeUtcSec()) > SEC_PER_HALF_HOUR) {
                        client.onTimeSelected((int) hoverStartPositionUtcSec);
                    }
                } else {
                    // Start new hover.
                    hoverStartPositionUtcSec = getTouchTimeHalfHourUtcSec();
                    hoverStartTimeMsec = System.currentTimeMillis();
                }
            }

            // Requests frames for as long as the touch lasts, which drives both the hover timer
            // and autoScroll.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void createRightArrowPath() {
        // Right-pointing triangle inside the right auto-scroll strip, running from below the grid
        // lines to arrowMargin above the bottom.
        int topY = dateTextSize + tickLabelHeight + gridLineMargin + gridLineHeight;
        int bottomY = getHeight() - arrowMargin;
        int leftX = getWidth() - autoScrollMarginPx;
        int rightX = getWidth() - arrowMargin;
        int centerY = (topY + bottomY) / 2;

        rightArrowPath = new Path();
        rightArrowPath.moveTo(leftX, topY);
        rightArrowPath.lineTo(rightX, centerY);
        rightArrowPath.lineTo(leftX, bottomY);
        rightArrowPath.close();
    }

    private void createLeftArrowPath() {
        // Mirror of the right arrow: its flat side is at the inner edge of the left strip, and its
        // tip is arrowMargin from the left edge.
        int topY = dateTextSize + tickLabelHeight + gridLineMargin + gridLineHeight;
        int bottomY = getHeight() - arrowMargin;
        int leftX = arrowMargin;
        int rightX = autoScrollMarginPx;
        int centerY = (topY + bottomY) / 2;

        leftArrowPath = new Path();
        leftArrowPath.moveTo(rightX, topY);
        leftArrowPath.lineTo(rightX, bottomY);
        leftArrowPath.lineTo(leftX, centerY);
        leftArrowPath.close();
    }

}
