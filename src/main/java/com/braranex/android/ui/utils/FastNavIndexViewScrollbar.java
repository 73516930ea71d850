package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A view which extends the FastNavIndexView to add a scrollbar, drawn while the list is not fully visible and no
 * index touch is active.
 */
public class FastNavIndexViewScrollbar extends FastNavIndexView {

    private Paint scrollBarTrackPaint;
    private Paint scrollBarThumbPaint;
    private int scrollBarWidthPx;
    private int scrollFirstVisible;
    private int scrollLastVisible;
    private int scrollMin;
    private int scrollMax;

    /**
     * Inflation constructor with default style
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FastNavIndexViewScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, com.braranex.android.resources.AppResourceIds.StyleableAttrs.FastNav);

        // init scroll bar
        scrollBarWidthPx = a.getDimensionPixelOffset(2, dipToPx(5));

        scrollBarTrackPaint = new Paint();
        int color = a.getColor(0, 0x80303030);
        scrollBarTrackPaint.setColor(color);
        scrollBarTrackPaint.setStyle(Paint.Style.FILL);

        scrollBarThumbPaint = new Paint();
        // default is solid dark gray
        color = a.getColor(1, 0xff505050);
        scrollBarThumbPaint.setColor(color);
        scrollBarThumbPaint.setStyle(Paint.Style.FILL);

        a.recycle();
    }

    /**
     * Single value inflation constructor
     * @param context
     * @param attrs
     */
    public FastNavIndexViewScrollbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Programmatic constructor
     * @param context
     */
    public FastNavIndexViewScrollbar(Context context) {
        this(context, null, 0);
    }

    public void updateScrollPosition(int scrollMin, int scrollMax, int firstVisible, int lastVisible) {
        this.scrollMin = scrollMin;
        this.scrollMax = scrollMax;
        scrollFirstVisible = firstVisible;
        scrollLastVisible = lastVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // nothing to draw if the whole range is visible
        if ((scrollMax - scrollMin) > 0 && (scrollFirstVisible != 0 || scrollLastVisible < scrollMax)) {
            // show the index only once the touch has lasted longer than the activation delay
            if (isTouchInProgress() && (System.currentTimeMillis() - touchDownTimeStampMsec > activationDelayMsec)) {
                drawIndexValues(canvas);
            } else {
                drawScrollBars(canvas);
            }
        }
    }

    private void drawScrollBars(Canvas canvas) {
        // track
        canvas.drawRect(getWidth() - scrollBarWidthPx, 0, getWidth(), getHeight(), scrollBarTrackPaint);

        // thumb
        int top = (int) ((float) (scrollFirstVisible - scrollMin) / (float) (scrollMax - scrollMin) * (float) getHeight());
        int bot = (int) ((float) (scrollLastVisible - scrollMin + 1) / (float) (scrollMax - scrollMin) * (float) getHeight());
        canvas.drawRect(getWidth() - scrollBarWidthPx, top, getWidth(), bot, scrollBarThumbPaint);
    }
}
