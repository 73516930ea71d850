/*
 * Paints the channel guide grid onto a Canvas for GridGuideView: a time header, a channel column
 * with logo, number and call sign, rows of show cells built from GridGuideService schedules, and a
 * line marking the current time. The view supplies geometry and the mapping between time and
 * pixels. draw copies those values into fields once per frame, and the row, show and header
 * helpers read those fields, so the helpers must only run from draw. Styling is read once from a
 * TypedArray in the constructor. When logging is on and the grid is still, draw also builds a
 * nested record of what it painted, which getSnapshot returns.
 */
package com.braranex.android.ui.guide;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.ChannelSchedule;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.utils.FontManager;
import com.braranex.android.ui.utils.RecordingIcons;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.SyncWorker;
import com.braranex.android.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * Holds per-frame state in fields, so one instance should only be drawn from one thread at a time.
 */
public class GuideGridPainter {

    private BitmapDrawable liveToVodIcon;
    private int liveToVodIconSizePx;
    private int gridLineWidthPx;
    private SimpleDateFormat timeFormat;
    private int channelPaddingPx;

    private Paint gridLinePaint;
    private int textColor;
    private int dimmedTextColor;
    private TextPaint timeTextPaint;
    private Paint channelColumnPaint;
    private Paint gridBackgroundPaint;

    /**
     * Reused on every show and row to avoid allocating a Rect per draw call. Each use overwrites
     * all four sides before reading them.
     */
    private Rect recordIconBounds = new Rect();
    private Rect logoBounds = new Rect();

    private int logoLeftPx;
    private int logoTopPx;
    private int logoWidthPx;
    private int logoHeightPx;

    private int channelNumberX;
    private int channelNumberBaselineY;
    private TextPaint channelNumberPaint;

    private int callSignX;
    private int callSignBaselineY;
    private TextPaint callSignPaint;

    private int showTitleColor;
    private int dimmedShowTitleColor;
    private TextPaint showTitlePaint;
    private int showTitleOffsetPx;

    private int recordIconTopPx;
    private int recordIconHeightPx;

    private int showSubtitleColor;
    private int dimmedShowSubtitleColor;
    private TextPaint showSubtitlePaint;

    private int newBadgeColor;
    private int dimmedNewBadgeColor;
    private TextPaint newBadgePaint;
    private int newBadgeBaselineOffsetPx;
    /**
     * Filled by getTextBounds each time a NEW badge is measured. Its width decides whether the
     * badge fits and where the subtitle starts.
     */
    private Rect newBadgeBounds = new Rect();

    private Paint rowTapPaint;
    private TextPaint nowTextPaint;

    /**
     * Created lazily in drawNowLine, because its gradient spans the view height, which is only
     * known once the view is laid out.
     */
    private Paint nowLinePaint;

    private GridGuideView gridView;

    /**
     * Fixed at construction from ActivityUtils. It is the only gate that allows draw to build
     * snapshots.
     */
    private boolean loggingEnabled = false;
    /**
     * Recomputed at the start of each draw. drawChannelRow and drawShow check it before appending
     * to channelsJson and showsJson.
     */
    private boolean snapshotActive = false;
    private boolean loadingData = false;

    /**
     * Replaced by a new SyncWorker on every draw that takes a snapshot, and kept otherwise, so
     * getSnapshot returns the last one taken.
     */
    private SyncWorker snapshot;
    private JSONArray channelsJson;
    /**
     * Points at the current row's shows array while a snapshot is taken, so drawShow appends to
     * the row being drawn.
     */
    private JSONArray showsJson;

    // Draw-time values
    private int headerHeightPx;
    /**
     * Refreshed at the top of each draw, so helpers see one consistent set of geometry for the
     * whole frame even if the view changes mid-frame.
     */
    private int channelColumnWidthPx;
    private Point viewPortTopLeftPx;
    private int num30minuteColumns;
    private int rowHeightPx;
    private ArrayList<TvChannel> channels;
    private float pxPerMinute;


    /**
     * Reads colors and dimensions by index from the TypedArray, falling back to the given
     * defaults. All text paints share the FontManager typeface of the view's context.
     */
    public GuideGridPainter(GridGuideView gridView, TypedArray ta) {

        this.gridView = gridView;
        this.loggingEnabled = ActivityUtils.isLoggingEnabled(ServiceManager.getAppContext());

        liveToVodIcon = (BitmapDrawable) gridView.getResources().getDrawable(R.drawable.icon_live_to_vod);
        // Alpha 144 out of 255 draws the icon at roughly 56 percent opacity.
        liveToVodIcon.setAlpha(144);
        liveToVodIconSizePx = dpToPx(22);

        gridLineWidthPx = dpToPx(1);
        // Uses 12-hour labels with AM/PM. The time zone comes from ServiceManager rather than the
        // device, so header labels follow the effective zone.
        timeFormat = new SimpleDateFormat("hh:mm a");
        timeFormat.setTimeZone(ServiceManager.getEffectiveTimeZone());
        channelPaddingPx = dpToPx(10);

        gridLinePaint = new Paint();
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(gridLineWidthPx);
        gridLinePaint.setColor(ta.getColor(1, Color.BLACK));

        textColor = ta.getColor(29, Color.WHITE);
        // Keeps the RGB bits and forces alpha to 0x50 (80), matching withAlpha(color, 80). For
        // example, white 0xFFFFFFFF becomes 0x50FFFFFF.
        dimmedTextColor = (textColor & 0x00ffffff) | 0x50000000;

        timeTextPaint = new TextPaint();
        timeTextPaint.setColor(textColor);
        timeTextPaint.setTextSize(ta.getDimension(28, 20.0f));
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setTextAlign(Paint.Align.LEFT);
        timeTextPaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));

        channelColumnPaint = new Paint();
        channelColumnPaint.setStyle(Paint.Style.FILL);
        channelColumnPaint.setColor(Color.CYAN);

        channelColumnPaint = new Paint();
        channelColumnPaint.setColor(ta.getColor(3, Color.TRANSPARENT));

        logoLeftPx = (int) ta.getDimension(4, 0.0f);
        logoTopPx = (int) ta.getDimension(5, 0.0f);
        logoWidthPx = (int) ta.getDimension(7, 0.0f);
        logoHeightPx = (int) ta.getDimension(6, 0.0f);

        channelNumberPaint = new TextPaint();
        channelNumberPaint.setAntiAlias(true);
        channelNumberPaint.setTextSize(ta.getDimension(8, 0.0f));
        channelNumberPaint.setColor(ta.getColor(9, 0));
        channelNumberPaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));
        channelNumberPaint.setTextAlign(Paint.Align.RIGHT);
        channelNumberX = (int) ta.getDimension(10, 0.0f);
        channelNumberBaselineY = (int) ta.getDimension(11, 0.0f);

        callSignPaint = new TextPaint();
        callSignPaint.setTextSize(ta.getDimension(12, 0.0f));
        callSignPaint.setColor(ta.getColor(13, 0));
        callSignPaint.setAntiAlias(true);
        callSignPaint.setTextAlign(Paint.Align.RIGHT);
        callSignPaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));
        callSignX = (int) ta.getDimension(14, 0.0f);
        callSignBaselineY = (int) ta.getDimension(15, 0.0f);

        gridBackgroundPaint = new Paint();
        gridBackgroundPaint.setColor(ta.getColor(16, 0));

        showTitleColor = ta.getColor(18, 0);
        // Past shows use this 80-alpha variant, chosen per show in drawShow through isShowPast.
        dimmedShowTitleColor = withAlpha(showTitleColor, 80);
        showTitlePaint = new TextPaint();
        showTitlePaint.setAntiAlias(true);
        showTitlePaint.setColor(showTitleColor);
        showTitlePaint.setTextSize(ta.getDimension(17, 0.0f));
        showTitlePaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));
        showTitleOffsetPx = (int) ta.getDimension(19, 0.0f);

        recordIconTopPx = (int) ta.getDimension(23, 0.0f);
        recordIconHeightPx = (int) ta.getDimension(24, 0.0f);

        showSubtitleColor = ta.getColor(21, 0);
        dimmedShowSubtitleColor = withAlpha(showSubtitleColor, 80);
        showSubtitlePaint = new TextPaint();
        showSubtitlePaint.setAntiAlias(true);
        showSubtitlePaint.setColor(showSubtitleColor);
        showSubtitlePaint.setTextSize(ta.getDimension(20, 0.0f));
        showSubtitlePaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));

        newBadgeColor = ta.getColor(21, 0);
        dimmedNewBadgeColor = withAlpha(newBadgeColor, 80);
        newBadgePaint = new TextPaint();
        newBadgePaint.setAntiAlias(true);
        newBadgePaint.setColor(newBadgeColor);
        newBadgePaint.setTextSize(ta.getDimension(20, 0.0f));
        newBadgePaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));
        newBadgeBaselineOffsetPx = (int) ta.getDimension(22, 0.0f);

        rowTapPaint = new Paint();
        rowTapPaint.setStrokeWidth(0.0f);
        rowTapPaint.setColor(Color.GRAY);
        rowTapPaint.setAlpha(100);

        nowTextPaint = new TextPaint();
        // Matches the title text size so both share one height.
        nowTextPaint.setTextSize(showTitlePaint.getTextSize());
        nowTextPaint.setAntiAlias(true);
        nowTextPaint.setColor(Color.DKGRAY);
        nowTextPaint.setTypeface(FontManager.getCurrentTypeface(gridView.getContext()));
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Replaces only the top byte. For example, 0xFF336699 with alpha 80 gives 0x50336699. The
     * assert only runs when assertions are enabled, and a value above 255 would spill past the top
     * byte once shifted.
     */
    private int withAlpha(int color, int alpha) {
        assert (alpha >= 0 && alpha <= 255);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    private int dpToPx(int dp) {
        return gridView.dipToPx(dp);
    }

    /**
     * Draws nothing until services are ready and a default set-top box exists, so the grid stays
     * blank in either case. Paint order is backgrounds, header, rows and then the now line, so the
     * line sits on top of show cells.
     */
    protected void draw(Canvas canvas) {

        if (!ServiceManager.isReady()) {
            return;
        }

        if (StbManager.holder.get().getDefaultStb() == null) {
            return;
        }

        // Grab a bunch of values once to avoid repeated computation
        headerHeightPx = gridView.getHeaderHeightPx();
        channelColumnWidthPx = gridView.getChannelColumnWidthPx();
        viewPortTopLeftPx = gridView.getViewPortTopLeftPx();
        num30minuteColumns = gridView.getNum30minuteColumns();
        rowHeightPx = gridView.getRowHeightPx();
        channels = gridView.getChannels();
        pxPerMinute = gridView.getPxPerMinute();

        // A snapshot is only taken while the grid is not moving, so the recorded layout matches a
        // settled frame rather than an animation step.
        snapshotActive = loggingEnabled && gridView.isNotMoving();
        if (snapshotActive) {
            loadingData = false;
            snapshot = new SyncWorker();
            snapshot.put("headerHeightPx", headerHeightPx);
            snapshot.put("channelColumnWidthPx", channelColumnWidthPx);
            snapshot.put("leftUtcSec", gridView.getEarliestVisibleTimeUtcSec());
            snapshot.put("rightUtcSec", gridView.getLatestVisibleTimeUtcSec());
            snapshot.put("leftOffsetFromHalfHourUtcSec", gridView.getLeftOffsetFromHalfHourInPx());
            snapshot.put("pxPerMinute", gridView.getPxPerMinute());

            channelsJson = new JSONArray();
            snapshot.put("channels", channelsJson);

            // Cleared here and recreated per row, so drawShow never appends to a previous frame's
            // row.
            showsJson = null;
        }

        // Draw a background for the channel column
        canvas.drawRect(0, headerHeightPx, channelColumnWidthPx, gridView.getHeight(), channelColumnPaint);

        // Draw a background for the grid
        canvas.drawRect(channelColumnWidthPx, headerHeightPx, gridView.getWidth(), gridView.getHeight(), gridBackgroundPaint);

        drawTimeHeader(canvas);
        drawChannelRows(canvas);

        drawNowLine(canvas);

        // Written after drawing so the flag reflects the whole frame.
        if (snapshotActive) {
            snapshot.put("loadingData", loadingData);
        }
    }

    private void drawNowLine(Canvas canvas) {

        if (nowLinePaint == null) {
            nowLinePaint = new Paint();
            nowLinePaint.setStyle(Paint.Style.FILL);
            nowLinePaint.setStrokeWidth(dpToPx(1));
            // The gradient runs from half-transparent white at y 0 to fully transparent at the
            // view's height. MIRROR reverses it beyond that range.
            nowLinePaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, gridView.getHeight(), 0x80FFFFFF, 0x00FFFFFF, Shader.TileMode.MIRROR));
        }

        // The current time is in whole UTC seconds. The line is skipped when now sits on or
        // outside either edge of the visible time window.
        long now = System.currentTimeMillis() / 1000;
        if (now <= gridView.getEarliestVisibleTimeUtcSec() || now >= gridView.getLatestVisibleTimeUtcSec()) {
            return;
        }

        int x = gridView.timeUtcSecToXInView(now);
        // The 3 px margin keeps the line from being drawn over or right against the channel column
        // divider.
        if (x <= (channelColumnWidthPx + 3)) {
            return;
        }

        canvas.drawLine(x, headerHeightPx, x, gridView.getHeight(), nowLinePaint);
    }

    private void drawTimeHeader(Canvas canvas) {

        canvas.save();
        // The clip confines labels to the header strip right of the channel column, so partly
        // scrolled labels are cut off at the column edge.
        canvas.clipRect(channelColumnWidthPx, 0, gridView.getWidth(), headerHeightPx);

        final int headerTextBaselineY = headerHeightPx - channelPaddingPx;

        if (gridView.isTimeFlingInProgress()) {

            // The label time starts at the half hour at or before the left edge of the viewport,
            // so the first label may sit partly off-screen to the left.
            long labelUtcSec = TimeUtils.floorToHalfHour(gridView.xInTotalGridToTimeUtcSec(viewPortTopLeftPx.x));
            // During a fling, positions advance by a fixed step from the pixel offset of that half
            // hour, instead of mapping each time through the view.
            int labelX = channelColumnWidthPx + channelPaddingPx - gridView.getLeftOffsetFromHalfHourInPx();

            for (int i = 0; i < num30minuteColumns; i++) {

                final String timeLabel = timeFormat.format(new Date(labelUtcSec * 1000L));
                timeTextPaint.setColor(timeColor(labelUtcSec));

                canvas.drawText(timeLabel, labelX, headerTextBaselineY, timeTextPaint);

                float thirtyMinuteColPx = pxPerMinute * 30.0f;
                // Each step adds 30 minutes of pixels and truncates to int, so rounding can build
                // up across columns. For example, at 6.5 px per minute each column is 195 px.
                labelX = (int) (labelX + thirtyMinuteColPx);
                labelUtcSec += 30 * 60;
            }

        } else {
            long labelUtcSec = TimeUtils.floorToHalfHour(gridView.xInTotalGridToTimeUtcSec(viewPortTopLeftPx.x));

            // Draws one label more than the column count, so a half hour that scrolls in at the
            // right edge still gets its label.
            for (int i = 0; i < num30minuteColumns + 1; i++) {

                // Each label is placed by mapping its own time through the view, so positions do
                // not drift across columns.
                final int labelX = gridView.timeUtcSecToXInView(labelUtcSec) + channelPaddingPx;
                final String timeLabel = timeFormat.format(new Date(labelUtcSec * 1000L));
                timeTextPaint.setColor(timeColor(labelUtcSec));

                canvas.drawText(timeLabel, labelX, headerTextBaselineY, timeTextPaint);
                labelUtcSec += 30 * 60;
            }
        }

        canvas.restore();
    }

    /**
     * Dims a label only when it starts more than 30 minutes before now, so the label of the slot
     * now playing stays bright. For example, at 10:45 a 10:00 label is dimmed (10:00 is before
     * 10:15) and a 10:30 label is not.
     */
    private int timeColor(long labelUtcSec) {
        final long thirtyMinutesInSec = 30 * 60;
        final long nowUtcSec = System.currentTimeMillis() / 1000;
        if (labelUtcSec < (nowUtcSec - thirtyMinutesInSec)) {
            return dimmedTextColor;
        } else {
            return textColor;
        }
    }

    private void drawChannelRows(Canvas canvas) {

        canvas.save();
        // The clip keeps rows out of the header, so a row scrolled partly under the header is cut
        // off.
        canvas.clipRect(0, headerHeightPx, gridView.getWidth(), gridView.getHeight());

        // Both row indexes are inclusive, and each index must be valid for the channels list.
        for (int channelIndex = gridView.getTopVisibleRowIndex(); channelIndex <= gridView.getBottomVisibleRowIndex(); channelIndex++) {
            drawChannelRow(canvas, channelIndex);
        }

        canvas.restore();
    }

    private void drawChannelRow(Canvas canvas, int channelIndex) {

        int top = gridView.channelRowToYinView(channelIndex);
        int bottom = top + rowHeightPx;
        // Computed but not read in the shown drawing code.
        int centerY = rowHeightPx / 2 + top;

        TvChannel channel = channels.get(channelIndex);

        if (snapshotActive) {
            // Each row gets its own record, with a fresh shows array that drawShow fills as it
            // paints this row's cells.
            SyncWorker channelJson = new SyncWorker();
            channelJson.put("top", top);
            channelJson.put("bottom", bottom);
            channelJson.put("index", channelIndex);
            channelJson.put("number", channel.getChannelIdWithLeadingZeros(0));
            channelJson.put("callLetters", channel.getCallSign());
            channelsJson.put(channelJson);

            showsJson = new JSONArray();
            channelJson.put("shows", showsJson);
        }

        // Draw tap-highlight on the channel
        if (gridView.isTapInProgressInArea(0, top, channelColumnWidthPx, bottom)) {
            canvas.drawRect(0, top, channelColumnWidthPx, bottom, rowTapPaint);
        }
        // The divider is drawn at the row's bottom edge, so each row's line separates it from the
        // one below.
        canvas.drawLine(0, bottom, gridView.getWidth(), bottom, gridLinePaint);

        // Logo bounds come from fixed offsets in the style, shifted down by the row's top.
        logoBounds.left = logoLeftPx;
        logoBounds.top = logoTopPx + top;
        logoBounds.right = logoLeftPx + logoWidthPx;
        logoBounds.bottom = logoTopPx + top + logoHeightPx;

        Drawable logo = gridView.getCachedLogoForChannel(channel);
        // Only bitmap logos are drawn, and a missing cached logo leaves the space empty.
        if (logo != null && logo instanceof BitmapDrawable) {
            logo.setBounds(logoBounds);
            logo.draw(canvas);
        }
        // Both texts are right-aligned by their paints, so the X values are their right edges.
        canvas.drawText(channel.getChannelIdWithLeadingZeros(0), channelNumberX, channelNumberBaselineY + top, channelNumberPaint);
        canvas.drawText(channel.getCallSign(), callSignX, callSignBaselineY + top, callSignPaint);

        canvas.drawLine(channelColumnWidthPx, top, channelColumnWidthPx, bottom, gridLinePaint);

        ChannelSchedule schedule = GridGuideService.instance.get().getSchedule(channel);
        if (schedule != null) {

            // Starts with the show that covers the left edge of the visible time. Each later show
            // is fetched at the previous show's end time, so consecutive shows are walked in
            // order.
            GuideShow firstShowToDraw = schedule.getShowAt(gridView.getEarliestVisibleTimeUtcSec());

            for (GuideShow show = firstShowToDraw; show != null; ) {

                // Stops once a show starts at or after the right edge. The loop also ends when the
                // schedule returns null for a time.
                if (show.getStartTimeUtcSeconds() >= gridView.getLatestVisibleTimeUtcSec()) {
                    break;
                }

                drawShow(canvas, channelIndex, show);

                show = schedule.getShowAt(show.getEndTimeUtcSeconds());
            }
        }
    }

    private void drawShow(Canvas canvas, int channelIndex, GuideShow show) {

        // Cells are clamped horizontally: the left edge can't pass into the channel column and the
        // right edge can't pass the view's right edge. A show that began before the visible window
        // still starts drawing at the column edge.
        int left = gridView.timeUtcSecToXInView(show.getStartTimeUtcSeconds());
        if (left < channelColumnWidthPx) {
            left = channelColumnWidthPx;
        }
        int right = gridView.timeUtcSecToXInView(show.getEndTimeUtcSeconds());
        if (right > gridView.getRight()) {
            right = gridView.getRight();
        }

        int top = gridView.channelRowToYinView(channelIndex);
        int bottom = top + rowHeightPx;

        if (gridView.isTapInProgressInArea(left, top, right, bottom)) {
            canvas.drawRect(left, top, right, bottom, rowTapPaint);
        }

        // Draw left edge of show
        canvas.drawLine(left, top, left, bottom, gridLinePaint);
        // Draw right edge of show
        canvas.drawLine(right, top, right, bottom, gridLinePaint);

        // The record icon starts one padding in from the clamped left edge.
        int titleLeftX = left + channelPaddingPx;

        // Draw show Recording icon (if any)
        Recording rec = RecordingManager.sharedInstance.get().findRecording2(show);
        if (rec != null) {

            Drawable icon = RecordingIcons.getRecordingDrawable(gridView.getContext(), rec);
            recordIconBounds.top = recordIconTopPx + top;
            recordIconBounds.left = titleLeftX;
            recordIconBounds.bottom = recordIconBounds.top + recordIconHeightPx;
            // Scales the icon to the configured height while keeping its aspect ratio. For
            // example, height 30 with an intrinsic size of 40 by 20 gives a width of 60.
            int iconWidthPx = recordIconHeightPx * icon.getIntrinsicWidth() / icon.getIntrinsicHeight();
            recordIconBounds.right = recordIconBounds.left + iconWidthPx;

            // Draw the icon only if it won't overlap with the right side of the cell
            if (recordIconBounds.right + channelPaddingPx < right) {
                icon.setBounds(recordIconBounds);
                icon.draw(canvas);
            }
        }

        // Draw show title
        int showTitleLeftX = rec != null ? recordIconBounds.right : left;
        showTitleLeftX += channelPaddingPx;

        boolean isNew = show.getIcons().contains(GuideShow.ShowIcon.New);
        String subtitle = getShowSubtitle(show);
        boolean hasAdditionalContent = false;
        if (subtitle != null && subtitle.length() != 0) {
            hasAdditionalContent = true;
        }

        // The title keeps its top baseline whenever there is a subtitle, a NEW badge, or a column
        // count other than 1.
        if (isNew || num30minuteColumns != 1) {
            hasAdditionalContent = true;
        }
        // If there is no subtitle and no NEW icon and only one cell wide
        // then center the title vertically in the cell
        int showTitleTextBaselineY = showTitleOffsetPx + top;
        if (!hasAdditionalContent) {
            // Centers the title on the cell's middle by dropping the baseline half the text size
            // below it. For example, with top 100, bottom 180 and size 24 the baseline is 152.
            showTitleTextBaselineY = (int) ((bottom + top) / 2 + (showTitlePaint.getTextSize() / 2));
        }

        showTitlePaint.setColor(isShowPast(show) ? dimmedShowTitleColor : showTitleColor);

        // The title is shortened with an ellipsis to the width between its start and one padding
        // before the right edge.
        String title = TextUtils.ellipsize(show.getTitle(), showTitlePaint, right - channelPaddingPx + 0 - showTitleLeftX, TextUtils.TruncateAt.END).toString();
        canvas.drawText(title, showTitleLeftX, showTitleTextBaselineY, showTitlePaint);

        int subtitleTextLeftX = left + channelPaddingPx;

        // Draw "NEW" icon
        if (isNew) {
            newBadgePaint.setColor(isShowPast(show) ? dimmedNewBadgeColor : newBadgeColor);
            String newText = "NEW";
            newBadgePaint.getTextBounds(newText, 0, newText.length(), newBadgeBounds);
            // The badge is drawn only if it fits with padding on both sides. When it is drawn, the
            // subtitle moves right past it.
            if (left + channelPaddingPx + newBadgeBounds.width() + channelPaddingPx < right) {
                canvas.drawText(newText, left + channelPaddingPx, newBadgeBaselineOffsetPx + top, newBadgePaint);
                subtitleTextLeftX = left + channelPaddingPx + newBadgeBounds.width() + channelPaddingPx;
            }
        }

        // Draw subtitle text
        if (subtitle != null && subtitle.length() > 0) {

            String ellipsizedSubtitle = TextUtils.ellipsize(
                    subtitle, showSubtitlePaint, right - channelPaddingPx - subtitleTextLeftX, TextUtils.TruncateAt.END).toString();

            showSubtitlePaint.setColor(isShowPast(show) ? dimmedShowSubtitleColor : showSubtitleColor);

            // The subtitle shares the badge's baseline, so both sit on the same second line of the
            // cell.
            canvas.drawText(ellipsizedSubtitle, subtitleTextLeftX, newBadgeBaselineOffsetPx + top, showSubtitlePaint);
        }

        // Records the clamped edges and the shortened title as drawn, not the raw show values.
        if (snapshotActive) {
            SyncWorker showJson = new SyncWorker();
            showJson.put("top", top);
            showJson.put("left", left);
            showJson.put("right", right);
            showJson.put("bottom", bottom);
            showJson.put("title", title);
            showJson.put("hasRecordIcon", rec != null);
            showJson.put("startTimeUtcSec", show.getStartTimeUtcSeconds());
            showJson.put("endTimeUtcSec", show.getEndTimeUtcSeconds());
            showsJson.put(showJson);
        }
    }

    private boolean isShowPast(GuideShow show) {
        final long nowUtcSec = System.currentTimeMillis() / 1000;
        // A show counts as past only once its end time is strictly before the current UTC second.
        return show.getEndTimeUtcSeconds() < nowUtcSec;
    }

    /**
     * Prefers a non-empty episode title and otherwise falls back to the short description, which
     * may be null. drawShow treats null or empty as no subtitle.
     */
    private String getShowSubtitle(GuideShow show) {

        // Try to get the episode title
        String episodeTitle = show.getEpisodeTitle();
        if (episodeTitle != null && episodeTitle.length() != 0) {
            return episodeTitle;
        }

        // No episode title, use the short description
        return show.getShortDesc();
    }

    /**
     * Returns the snapshot from the last draw that took one, or null if none has been taken yet.
     */
    SyncWorker getSnapshot() {
        return snapshot;
    }

}
