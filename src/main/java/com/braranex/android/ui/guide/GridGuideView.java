package com.braranex.android.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.braranex.android.resources.AppResourceIds;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.ChannelSchedule;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.guide.ScheduleCallback;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Base64Decoder;
import com.braranex.android.util.SyncWorker;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridGuideView extends View {

    private static final String TAG = "GridGuideView";
    private static final int SEC_PER_DAY = 86400;
    private static final int SEC_PER_HOUR = 3600;
    private static final int SEC_PER_HALF_HOUR = 1800;
    private static final int SEC_PER_MINUTE = 60;
    private long minTimeUtcSec;             // The earliest time represented on the grid
    private long maxTimeUtcSec;             // The latest time represented on the grid
    private int rowHeightPx;                // How many px high each row is
    private int channelColumnWidthPx;       // How many pixels wide the channel# column is
    private int num30minuteColumns;         // How many 30-minute columns to show
    private int headerHeightPx;             // The height of the title area at the top of grid
    private Point viewPortTopLeftPx = new Point(0, 0);  // The top left coordinate of the viewport in the grid
    private GuideGridPainter renderer;      // The class that actually draws the grid
    private int channelIconWidthPx;         // Size of the channel logos
    private int channelIconHeightPx;

    private float pxPerMinute;              // How many pixels represent one minute on the guide grid
    private GuideListener listener;         // The user of the grid gets notified when stuff happens/changes
    private int initialTouchX;              // The x screen coordinate of the touch-down event 
    private int initialTouchY;              // The y screen coordinate of the touch-down event 
    private int touchX;                     // The latest x screen coordinate of the touch pointer 
    private int touchY;                     // The latest y screen coordinate of the touch pointer 
    private boolean touchInProgress;        // Is there a touch event in progress
    private boolean flingInProgressWhenTouched; // Was there a fling in progress when we last got a touch event
    private ArrayList<TvChannel> channels = new ArrayList<TvChannel>(); // List of channels to show in the grid and their rows
    private Scroller scroller;              // Scrolling logic
    /** This is set to true when on a fling to remember that we need to snap to half hour and 
     * row top when we are finished scrolling */
    private boolean snapToHalfHourWhenScrollerIsFinished = false;
    private ScrollAxis scrollAxis;
    private GestureDetectorCompat gestureDetector;
    private int leftOffsetFromHalfHourInSec = -120; // How much to offset the left edge of first column from the xx:00 and xx:30 mark 
    private boolean lastScrollWasFling;         // True if most recent scroll was a fling, used (together with scroller.isFinished) for isTimeFlingInProgress
    private int touchSlop; // Max number of pixels a touch point can move and still be considered a tap
    private long initialEarliestVisibleTimeUtcSec; // Time to show at the left edge once the layout is ready

    /**
     * Axis along which the current scroll moves
     */
    private enum ScrollAxis {
        Unknown, Vertical, Horizontal
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops any fling or snap animation immediately.
            scroller.forceFinished(true);
            if (snapToHalfHourWhenScrollerIsFinished) {
                snapToHalfHourWhenScrollerIsFinished = false;
                scheduleSnapper();
            }
            scrollAxis = ScrollAxis.Unknown;
            ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            srcollingReporter.startTracking();

            if (scrollAxis == ScrollAxis.Unknown) {
                // The axis is locked on the first scroll movement of each gesture, so a drag moves
                // either time or channels, never both.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollAxis = ScrollAxis.Horizontal;
                } else {
                    scrollAxis = ScrollAxis.Vertical;
                }
            }
            if (scrollAxis == ScrollAxis.Horizontal) {
                setViewPortTopLeftX(viewPortTopLeftPx.x + (int) distanceX);
            } else {
                setViewPortTopLeftY(viewPortTopLeftPx.y + (int) distanceY);
            }

            ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
            scheduleSnapper();

            lastScrollWasFling = false;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            srcollingReporter.startTracking();
            lastScrollWasFling = true;
            // Velocities are negated because the viewport moves opposite to the finger.
            GridGuideView.this.fling((int) -velocityX, (int) -velocityY);
            return true;
        }

    };

    private boolean postedScrollEvent = true;

    /** When a scroll or fling is completed with touch up we snap to nearest row and half hour */
    private Runnable snapper = new Runnable() {
        @Override
        public void run() {
            // Snapping during a touch or an active scroller would fight the user's movement or the
            // fling, so the check simply retries after another delay.
            if (!touchInProgress && scroller.isFinished()) {
                snapToHalfHourAndRowtop();
            } else {
                // Reschedule for retry in a while
                scheduleSnapper();
            }
        }
    };

    /** When scheduler finds a requested block of guide data, this is triggered with it */
    private ScheduleCallback guideDataListener = new ScheduleCallback() {
        @Override
        public void onSchedule(ChannelSchedule result, Throwable error) {
            ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
        }
    };

    /** After scrolling stops, wait a bit and initiate guide data requesting */
    private Runnable guideDataRequester = new Runnable() {
        @Override
        public void run() {
            if (ServiceManager.isReady() && StbManager.holder.get().getDefaultStb() != null) {
                requestGuideData();
            }
        }
    };

    private String lastGuideDataRequest = "";

    /** Cached channel logos by channel number. Icons that failed to load map to noLogoDrawable */
    private HashMap<Integer, Drawable> channelLogoMap = new HashMap<Integer, Drawable>(2000);
    private Drawable noLogoDrawable = new ShapeDrawable();
    private ViewportTracker srcollingReporter = new ViewportTracker();
    private boolean attachedToWindow;

    public interface GuideListener {
        /** Top and bottom channel rows (inclusive) of channels visible on screen */
        void onVisibleRowsChanged(int topRow, int bottomRow);

        void onTimeChanged(long topLeftUtcSec);

        void onChannelClicked(TvChannel channel, int row);

        void onShowClicked(TvChannel channel, GuideShow show, int row);
    }

    public GridGuideView(Context context) {
        this(context, null);
    }

    public GridGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridGuideView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        setGuideDays(10);
        // The default start is now, shifted by the left offset, and it is applied once layout has
        // computed pxPerMinute.
        initialEarliestVisibleTimeUtcSec = TimeUtils.nowUtcSec() + leftOffsetFromHalfHourInSec;
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        scroller = new Scroller(context);

        // Read attributes conditionally provided by the user
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, AppResourceIds.StyleableAttrs.GridView);
        rowHeightPx = (int) styledAttrs.getDimension(25, 0);
        channelColumnWidthPx = (int) styledAttrs.getDimension(2, 0);
        num30minuteColumns = styledAttrs.getInt(26, 4);
        headerHeightPx = (int) styledAttrs.getDimension(27, 70);
        channelIconWidthPx = (int) styledAttrs.getDimension(7, 0);
        channelIconHeightPx = (int) styledAttrs.getDimension(6, 0);

        // This does the actual drawing
        renderer = new GuideGridPainter(this, styledAttrs);
        styledAttrs.recycle();

        // We need this much movement to consider a touch a slide/scroll rather than a tap
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setGuideDays(int days) {
        // The grid starts two hours before the grid origin, so recent past shows can be scrolled
        // to.
        minTimeUtcSec = TimeUtils.gridOriginUtcSec() - 2 * SEC_PER_HOUR;
        // A value of days gives days-1 full days after the origin. The current left time is
        // reapplied because the grid origin may have moved; the left edge sits just before its
        // half hour, so that half hour is reapplied.
        maxTimeUtcSec = TimeUtils.gridOriginUtcSec() + (days - 1) * SEC_PER_DAY;
        goToTimeUtcSec(pxPerMinute == 0 ? initialEarliestVisibleTimeUtcSec - leftOffsetFromHalfHourInSec : TimeUtils.roundToHalfHour(getEarliestVisibleTimeUtcSec()));
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    int getRowHeightPx() {
        return rowHeightPx;
    }

    int getHeaderHeightPx() {
        return headerHeightPx;
    }


    int getChannelColumnWidthPx() {
        return channelColumnWidthPx;
    }

    ArrayList<TvChannel> getChannels() {
        return this.channels;
    }

    int getNum30minuteColumns() {
        return num30minuteColumns;
    }

    // NOTE: Do not modify the returned Point. The instance is returned directly, not copied.
    Point getViewPortTopLeftPx() {
        return viewPortTopLeftPx;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Do layout size specific initializations only when size has changed
        if (changed) {
            // Pixels per minute are derived so that num30minuteColumns half-hour columns plus the
            // extra seconds of leftOffsetFromHalfHourInSec fill the width right of the channel
            // column. With 4 columns and the -120 s offset that is 120 + 2 = 122 minutes, so a
            // 1220 px wide area gives 10 px per minute.
            float num30MinutesPlusPartialVisible = (num30minuteColumns * 30f) - leftOffsetFromHalfHourInSec / 60f;
            int screenWidthMinusChannelColumn = getMeasuredWidth() - channelColumnWidthPx;
            // Every x/time conversion divides or multiplies by pxPerMinute, so until the first
            // changed layout sets it, all positions computed from time come out as 0.
            pxPerMinute = screenWidthMinusChannelColumn / num30MinutesPlusPartialVisible;

            // The viewport can only be placed from a time once pxPerMinute exists, so a time
            // requested earlier is kept in initialEarliestVisibleTimeUtcSec and applied here.
            setViewPortTopLeftX(timeUtcSecToXInTotalGrid(initialEarliestVisibleTimeUtcSec));
            scheduleSnapper();
        }
    }

    boolean isTapInProgressInArea(int left, int top, int right, int bottom) {
        return touchInProgress
                && !flingInProgressWhenTouched
                && touchX > left && touchX < right
                && touchY > top && touchY < bottom
                && !touchPointHasMovedMoreThanSlop();
    }

    private boolean touchPointHasMovedMoreThanSlop() {
        return Math.abs(touchX - initialTouchX) > touchSlop
                || Math.abs(touchY - initialTouchY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventType = event.getAction() & MotionEvent.ACTION_MASK;
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        if (eventType == MotionEvent.ACTION_DOWN) {
            // A tap that lands during a fling only stops the fling. It does not count as a tap for
            // highlighting.
            flingInProgressWhenTouched = !scroller.isFinished();
            touchInProgress = true;
            initialTouchX = (int) event.getX();
            initialTouchY = (int) event.getY();
            ViewCompat.postInvalidateOnAnimation(this);
        }
        if (eventType == MotionEvent.ACTION_UP) {
            // A tap is recognised here on the raw touch-up, independently of the gesture detector.
            // Movement within touchSlop still counts as a tap.
            if (!(flingInProgressWhenTouched && lastScrollWasFling) && !touchPointHasMovedMoreThanSlop()) {
                handleTap();
            }
            touchInProgress = false;
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // The gesture detector must see every event, including DOWN, so that onDown can stop the
        // scroller and onScroll/onFling can fire.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void handleTap() {
        if (touchY >= headerHeightPx) {
            int rowIndex = yInViewToGridChannelRow(touchY);
            if (rowIndex >= 0 && rowIndex < channels.size()) {
                TvChannel tappedChannel = channels.get(rowIndex);
                if (touchX < channelColumnWidthPx) {
                    // This assumes setListener was called. A tap on a row with no listener set
                    // throws.
                    listener.onChannelClicked(tappedChannel, rowIndex);
                } else {
                    ChannelSchedule channelSchedule = GridGuideService.instance.get().getSchedule(tappedChannel);
                    if (channelSchedule != null) {
                        int tappedTimeUtcSec = xInViewToTimeUtcSec(touchX);
                        GuideShow tappedShow = channelSchedule.getShowAt(tappedTimeUtcSec);
                        // The show must actually span the tapped second, so a tap in a gap between
                        // shows is ignored.
                        if (tappedShow != null && tappedShow.getStartTimeUtcSeconds() <= tappedTimeUtcSec && tappedShow.getEndTimeUtcSeconds() >= tappedTimeUtcSec) {
                            listener.onShowClicked(tappedChannel, tappedShow, rowIndex);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    @Override
    public CharSequence getContentDescription() {
        return renderer.isLoggingEnabled() ? (renderer.getSnapshot() != null ? renderer.getSnapshot().toString() : "{}") : super.getContentDescription();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            // While the scroller runs, the viewport follows it. Once it finishes, the snap that a
            // fling deferred is performed here exactly once.
            postedScrollEvent = false;
            setViewPortTopLeftX(scroller.getCurrX());
            setViewPortTopLeftY(scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Ok, fling is over - snap to half hour
            if (snapToHalfHourWhenScrollerIsFinished) {
                snapToHalfHourWhenScrollerIsFinished = false;
                snapToHalfHourAndRowtop();
            }
        }
    }

    private void fling(int velocityX, int velocityY) {

        // Ignore every axis but the one along fling derection
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            velocityY = 0;
        } else {
            velocityX = 0;
        }

        snapToHalfHourWhenScrollerIsFinished = true;
        scroller.forceFinished(true);
        int finalTopLeftXInPx = viewPortTopLeftPx.x;
        int finalTopLeftYInPx = viewPortTopLeftPx.y;

        // Limits clamp the fling to the grid. maxViewPortLeftPx is not floored at 0, so a grid
        // narrower than the view gives a negative upper limit.
        scroller.fling(finalTopLeftXInPx, finalTopLeftYInPx, velocityX, velocityY, 0, maxViewPortLeftPx(), 0, maxViewPortTopPx());
        // If fling is in time direction, snap final X of scroller to a half hour mark plus offset
        if (velocityX != 0) {
            final long nowTimeSec = System.currentTimeMillis() / 1000;
            long topTimeUtcSec = xInTotalGridToTimeUtcSec(scroller.getFinalX());
            long finalXUtcSec;
            // Check if the fling goes back past "now"
            if (getEarliestVisibleTimeUtcSec() > nowTimeSec && topTimeUtcSec < nowTimeSec) {
                // jump to "now"
                finalXUtcSec = TimeUtils.floorToHalfHour(nowTimeSec) + leftOffsetFromHalfHourInSec;
                
            } else {
                // jump to half hour
                finalXUtcSec = TimeUtils.floorToHalfHour(topTimeUtcSec) + leftOffsetFromHalfHourInSec;
            }
            // Only the end point is moved to a half-hour mark plus the offset, and the scroller
            // still eases there. The y end is left for snapToHalfHourAndRowtop after the fling.
            scroller.setFinalX(timeUtcSecToXInTotalGrid(finalXUtcSec));
        }
        // Guide data is fetched for where the fling will stop, with no extra screens around it, so
        // the destination fills in before the fling arrives.
        requestGuideDataForViewPortPosition(scroller.getFinalX(), scroller.getFinalY(), 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void snapToHalfHourAndRowtop() {
        lastScrollWasFling = false;
        int viewPortLeftX = viewPortTopLeftPx.x;

        // Get the earliest sec seen in the grid at its present condition
        int earliestVisibleTimeUtcSec = xInTotalGridToTimeUtcSec(viewPortLeftX);

        // Round to the nearest half hour mark (the left edge sits leftOffset before it), set final x to that
        final long pointInTimeUtcSec = TimeUtils.roundToHalfHour(earliestVisibleTimeUtcSec) + leftOffsetFromHalfHourInSec;
        int nearestSnapX = timeUtcSecToXInTotalGrid(pointInTimeUtcSec);
        // Similarly with rows
        int viewPortTopY = viewPortTopLeftPx.y;
        final int row = yInTotalGridToChannelRow(viewPortTopY);
        final int rowTopY = channelRowToYinTotalGrid(row);
        int nearestSnapRow = row;
        // The viewport rounds to the next row once more than half of the top row is scrolled past,
        // but never past the last channel row.
        if (viewPortTopY - rowTopY > rowHeightPx / 2 && row < channels.size() - 1) {
            nearestSnapRow++;
        }
        int nearestSnapY = channelRowToYinTotalGrid(nearestSnapRow);
        final int snapDurationMillis = 500;
        // This animates from the current position to the snap target over 500 ms. computeScroll
        // then moves the viewport frame by frame.
        scroller.startScroll(viewPortLeftX, viewPortTopY, nearestSnapX - viewPortLeftX, nearestSnapY - viewPortTopY, snapDurationMillis);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void scheduleSnapper() {
        // Removing before posting keeps at most one pending snap, and each new scroll pushes the
        // snap another 500 ms away.
        removeCallbacks(snapper);
        postDelayed(snapper, 500);
    }

    int dipToPx(int dp) {
        return DeviceUtils.dpToPx(getContext(), dp);
    }

    private int totalGridWidthPx() {
        long gridLengthSec = maxTimeUtcSec - minTimeUtcSec;
        // The width is integer minutes of the grid's time span times pxPerMinute, truncated to
        // whole pixels.
        return (int) (gridLengthSec / SEC_PER_MINUTE * pxPerMinute);
    }

    private int totalGridHeightPx() {
        return channels.size() * rowHeightPx;
    }

    private int maxViewPortTopPx() {
        // The header height is added back because the rows scroll only in the area below it. A
        // list shorter than the view gives 0.
        int maxViewportTopValue = totalGridHeightPx() - getHeight() + headerHeightPx;
        return maxViewportTopValue < 0 ? 0 : maxViewportTopValue;
    }

    private int maxViewPortLeftPx() {
        return totalGridWidthPx() - getWidth() + channelColumnWidthPx;
    }

    private int yInTotalGridToChannelRow(int yInTotalGrid) {
        return yInTotalGrid / rowHeightPx;
    }

    private int yInViewToGridChannelRow(int yInView) {
        return yInTotalGridToChannelRow(yInView - headerHeightPx + viewPortTopLeftPx.y);
    }

    private int channelRowToYinTotalGrid(int row) {
        return row * rowHeightPx;
    }

    int channelRowToYinView(int row) {
        return channelRowToYinTotalGrid(row) - viewPortTopLeftPx.y + headerHeightPx;
    }

    int xInTotalGridToTimeUtcSec(int xInTotalGrid) {
        // This is the inverse of timeUtcSecToXInTotalGrid, except that the result is narrowed to
        // int seconds.
        return (int) ((xInTotalGrid / pxPerMinute * SEC_PER_MINUTE) + minTimeUtcSec);
    }

    private int xInViewToTimeUtcSec(int xInView) {
        return xInTotalGridToTimeUtcSec(xInView - channelColumnWidthPx + viewPortTopLeftPx.x);
    }

    int getEarliestVisibleTimeUtcSec() {
        return xInViewToTimeUtcSec(channelColumnWidthPx);
    }

    int getLatestVisibleTimeUtcSec() {
        return xInViewToTimeUtcSec(getWidth());
    }

    private int timeUtcSecToXInTotalGrid(long timeUtcSec) {
        // Seconds are divided into whole minutes before scaling, so positions move in steps of one
        // minute.
        return (int) ((timeUtcSec - minTimeUtcSec) / SEC_PER_MINUTE * pxPerMinute);
    }

    int timeUtcSecToXInView(long timeUtcSec) {
        return timeUtcSecToXInTotalGrid(timeUtcSec) - viewPortTopLeftPx.x + channelColumnWidthPx;
    }

    int getTopVisibleRowIndex() {
        return yInTotalGridToChannelRow(viewPortTopLeftPx.y);
    }

    int getBottomVisibleRowIndex() {
        int rowIndexAtBottom = yInTotalGridToChannelRow(viewPortTopLeftPx.y + (getHeight() - headerHeightPx));
        // The result is clamped to the last channel, and is -1 when there are no channels.
        return rowIndexAtBottom > channels.size() - 1 ? channels.size() - 1 : rowIndexAtBottom;
    }

    public long getMinTimeUtcSec() {
        return minTimeUtcSec;
    }

    public long getMaxTimeUtcSec() {
        return maxTimeUtcSec;
    }

    private void setViewPortTopLeftX(int x) {
        // The viewport is clamped to 0 at the left and then to maxViewPortLeftPx. When that
        // maximum is negative, the upper bound wins.
        viewPortTopLeftPx.x = constrainValueToRange(x, 0, maxViewPortLeftPx());

        scheduleGuideDataRequest();
        if (listener != null) {
            // The listener gets the time of the requested x, not the clamped one, so at the grid
            // edges it may report a time outside the visible range.
            listener.onTimeChanged(xInTotalGridToTimeUtcSec(x));
        }
        ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
    }

    private void setViewPortTopLeftY(int y) {
        // Ensure channel viewport isn't scrolled higher than channel count
        viewPortTopLeftPx.y = constrainValueToRange(y, 0, maxViewPortTopPx());

        if (listener != null) {
            listener.onVisibleRowsChanged(getTopVisibleRowIndex(), getBottomVisibleRowIndex());
        }
        scheduleGuideDataRequest();
        ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
    }

    private int getMaxVisibleRows() {
        // This is the number of whole rows that fit below the header, and it is used as the size
        // of one screen when requesting data.
        return (getHeight() - headerHeightPx) / rowHeightPx;
    }

    private int getGuideWidthSec() {
        return num30minuteColumns * SEC_PER_HALF_HOUR;
    }

    public void setChannels(ArrayList<TvChannel> channels) {
        this.channels = channels;
        // A new list resets to the top row, which also notifies the listener and queues a data
        // request.
        setViewPortTopLeftY(0);
        this.invalidate();
    }

    private void scheduleGuideDataRequest() {
        // This debounces data requests. Continuous scrolling keeps pushing the request back 50 ms,
        // so it only runs once movement pauses.
        removeCallbacks(guideDataRequester);
        postDelayed(guideDataRequester, 50);
    }

    private void requestGuideData() {
        // While a finger is down the request is postponed again rather than issued, so no data is
        // fetched for positions the user is still dragging through.
        if (touchInProgress) {
            scheduleGuideDataRequest();
        } else {
            requestGuideDataForViewPortPosition(viewPortTopLeftPx.x, viewPortTopLeftPx.y, 2);
        }
    }

    private void requestGuideDataForViewPortPosition(int x, int y, int numberOfParallelScreens) {

        if (channels == null || channels.size() == 0) {
            AppLog.info(TAG, "requestGuideDataForViewPortPosition() no channels");
            return;
        }

        int limitedX = constrainValueToRange(x, 0, maxViewPortLeftPx());
        int limitedY = constrainValueToRange(y, 0, maxViewPortTopPx());

        long bottomTimeSec = xInTotalGridToTimeUtcSec(limitedX);
        // The time window covers the visible screen plus numberOfParallelScreens screen widths on
        // each side, clamped to the grid's time range. With 4 columns (7200 s) and 2 screens, the
        // window runs from 14400 s before to 21600 s after the left edge.
        long topTimeSec = bottomTimeSec + (numberOfParallelScreens + 1) * getGuideWidthSec();

        bottomTimeSec -= getGuideWidthSec() * numberOfParallelScreens;
        if (bottomTimeSec < minTimeUtcSec) {
            bottomTimeSec = minTimeUtcSec;
        }
        if (topTimeSec > maxTimeUtcSec) {
            topTimeSec = maxTimeUtcSec;
        }
        // A request may span at most 13 hours (wide grids make the window longer); the visible
        // screen stays inside the capped window.
        topTimeSec = Math.min(topTimeSec, bottomTimeSec + 46800L);

        // Rows are widened in the same way by whole screens of visible rows, then clamped to valid
        // channel indices.
        int topRowIndex = yInTotalGridToChannelRow(limitedY) + (numberOfParallelScreens + 1) * getMaxVisibleRows();
        int bottomRowIndex = yInTotalGridToChannelRow(limitedY) - numberOfParallelScreens * getMaxVisibleRows();
        if (bottomRowIndex < 0) {
            bottomRowIndex = 0;
        }
        if (topRowIndex >= channels.size()) {
            topRowIndex = channels.size() - 1;
        }
        for (int i = bottomRowIndex; i <= topRowIndex; i++) {
            GridGuideService.instance.get().requestGuide(channels.get(i), bottomTimeSec, topTimeSec, guideDataListener, (Activity) this.getContext());
        }
        requestChannelLogosForGuideRows(bottomRowIndex, topRowIndex);
        GridGuideService.instance.get().resume2();
    }

    /**
     * Runs from the first row index up to the last one inclusive.
     */
    private void requestChannelLogosForGuideRows(int firstRowIndex, int lastRowIndex) {
        for (int i = firstRowIndex; i <= lastRowIndex && i < channels.size(); i++) {
            final TvChannel channel = channels.get(i);
            final int channelNumber = channel.getChannelNumber();

            // Channels whose logo failed to load get noLogoDrawable, so loading is not repeated.
            if (!channelLogoMap.containsKey(channelNumber)) {
                ImageSize sizeSpec = ImageSize.sizeAtLeast(channelIconWidthPx, channelIconHeightPx);
                ImageTask imageTask = new ImageTask(ImageSize.buildImageUrl(channel.getLogoUrl(), sizeSpec), false, new ImageTask.ImageListener() {
                    @Override
                    public void imageReady(String url, BitmapDrawable drawable, Throwable error, boolean imageWasInCache) {
                        if (drawable != null) {
                            // The logo is drawn partly transparent, at alpha 200 of 255.
                            drawable.setAlpha(200);
                            channelLogoMap.put(channelNumber, drawable);
                        } else {
                            channelLogoMap.put(channelNumber, noLogoDrawable);
                        }
                        ViewCompat.postInvalidateOnAnimation(GridGuideView.this);
                    }
                });

                imageTask.submit();
            }
        }
    }

    Drawable getCachedLogoForChannel(TvChannel channel) {
        return channelLogoMap.get(channel.getChannelNumber());
    }

    void goToChannelRow(int channelRowIndex) {
        // The upper bound is channels.size(), one past the last row. Viewport clamping in
        // setViewPortTopLeftY then keeps the result in range.
        setViewPortTopLeftY(channelRowToYinTotalGrid(constrainValueToRange(channelRowIndex, 0, channels.size())));
    }

    void goToTimeUtcSec(long timeSec) {
        AppLog.info(TAG, "goToTimeUtcSec() timeUtcSec=", utcSecToString(timeSec));
        // The time is aligned to the guide start and then shifted by the offset, so a half-hour
        // mark sits just inside the left edge.
        long timeWithOffset = TimeUtils.floorToHalfHour(timeSec) + leftOffsetFromHalfHourInSec;
        // Save the "initial time" to start the scroller since there
        initialEarliestVisibleTimeUtcSec = timeWithOffset;
        setViewPortTopLeftX(timeUtcSecToXInTotalGrid(timeWithOffset));
        scheduleSnapper();
    }

    private int constrainValueToRange(int value, int lowerLimit, int upperLimit) {
        return value >= lowerLimit ? (value > upperLimit ? upperLimit : value) : lowerLimit;
    }

    private String utcSecToString(long timeUtcSec) {
        return TimeUtils.formatUtcSec(timeUtcSec, ServiceManager.getEffectiveTimeZone());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        srcollingReporter.scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    /** Used to tell if grid is in the middle of a time fling */
    boolean isTimeFlingInProgress() {
        // This is true only while a fling, not a drag or snap, is still changing x.
        return lastScrollWasFling && !scroller.isFinished() && scroller.getCurrX() != scroller.getFinalX();
    }

    /** Used for translating "static" time points (such as program guide show boundaries) to X-coords in grid view */
    int getLeftOffsetFromHalfHourInPx() {
        return (int) (leftOffsetFromHalfHourInSec * pxPerMinute / 60f);
    }

    float getPxPerMinute() {
        return pxPerMinute;
    }

    public String getMonkeyTalkInfo() {
        SyncWorker snapshot = renderer.getSnapshot();
        StringBuilder sb = new StringBuilder(snapshot != null ? snapshot.toString() : "{}");
        // The renderer snapshot text, or "{}" without one, is returned base64-encoded using the
        // platform default charset.
        return Base64Decoder.encode(sb.toString().getBytes(), 0);
    }

    boolean isNotMoving() {
        // If touchInProgress and scroller.inFling are both false, nobody's moving the scroller
        return !touchInProgress && scroller.isFinished();
    }

    /** Periodically checks whether the viewport has moved while scrolling */
    private class ViewportTracker implements Runnable {

        private int lastX, lastY; // Last reported viewport x and y
        private int startX, startY; // Viewport x and y when tracking started
        private boolean tracking;

        @Override
        public void run() {
            // While the viewport keeps moving, the last position is refreshed. The first check
            // with no change ends tracking.
            if (hasMoved()) {
                lastX = viewPortTopLeftPx.x;
                lastY = viewPortTopLeftPx.y;
            } else if (tracking) {
                // We were moving and aren't any more
                tracking = false;
            }

            scheduleNext();
        }

        private boolean hasMoved() {
            return viewPortTopLeftPx.x != lastX || viewPortTopLeftPx.y != lastY;
        }

        /** Starts tracking from the current viewport position */
        private void startTracking() {
            // Repeated calls during one movement keep the original start position.
            if (!tracking) {
                startX = viewPortTopLeftPx.x;
                startY = viewPortTopLeftPx.y;
                lastX = viewPortTopLeftPx.x;
                lastY = viewPortTopLeftPx.y;
                tracking = true;
            }
        }

        private void scheduleNext() {
            // Rescheduling stops once the view is detached. Attaching starts it again.
            if (attachedToWindow) {
                GridGuideView.this.postDelayed(this, 300);
            }
        }
    }

}
