package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braranex.android.util.AppLog;

/**
 * A FastNavIndexView
 * <p/>
 * While a touch is in progress, a gradient background is drawn behind the index bar. When the touch ends, the
 * background is no longer drawn.
 * <p/>
 * The index bar adjusts the transparency, size and right offset of the index entries based on a bell curve whose max
 * is at the current touch position.
 */
public class FastNavIndexView extends View {

    private static final String TAG = "FastNavIndexView";

    // these define the limits for the bell curve scaling
    private static final float TEXT_SIZE_FRACTION_MIN = 0.5f;
    private static final float TEXT_SIZE_FRACTION_MAX = 0.9f;
    private static final float TEXT_SIZE_FRACTION_INACTIVE = 0.7f;

    private Paint textPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private IndexListener listener;
    private String[] indexValues;
    private Interpolator interpolator;
    private String interpolatedValue;
    private float touchY = -1;
    private int touchIndex = -1;
    private int initialWidth = 0;
    private Bitmap backgroundBitmap;
    private float indexValueHeight = -1;

    // non-constant default values (based off of DPI)
    private int valueOffsetRightMin;
    private int valueOffsetRightMax;
    private int valueOffsetRightIdle;


    // we take into account the swipe direction to decide whether a release selects an index value
    private SwipeDetector directionTracker = new SwipeDetector(4);
    private int minTouchTimeMsec;
    protected long touchDownTimeStampMsec;
    /**
     * Controls the shape of the bell curve. This value represents a multiplier on indexValueHeight, representing the
     * width of the bell. The smaller the bellCurveWidth float, the more margin the same indexValueHeight value will
     * represent, making the curve more narrow.
     */
    private float bellCurveWidth;
    private int textAlphaMin;
    private int textAlphaMax;
    protected int activationDelayMsec;

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FastNavIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // get custom attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.braranex.android.resources.AppResourceIds.StyleableAttrs.FastNav);

        // user definable values (defaults depend on display DPI)
        valueOffsetRightIdle = a.getDimensionPixelOffset(3, dipToPx(0));
        valueOffsetRightMin = a.getDimensionPixelOffset(4, dipToPx(20));
        valueOffsetRightMax = a.getDimensionPixelOffset(5, dipToPx(100));
        bellCurveWidth = a.getFloat(6, 2.5f);
        textAlphaMin = a.getInt(8, 128);
        textAlphaMax = a.getInt(9, 176);

        // paint for drawing index values
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(a.getColor(7, 0xffffffff));
        textPaint.setTextAlign(Paint.Align.RIGHT);

        // minimum touch duration before a release selects an index value
        minTouchTimeMsec = a.getInteger(11, 500);
        activationDelayMsec = a.getInteger(10, 125);
        a.recycle();

    }

    /**
     * Helper which converts DIP values to the 'PX' equiv based on current display DPI
     * @param dip int representing literal display 'DP' dimension, such as 5dp or 10dp
     * @return equivalent int in actual display pixels
     */
    protected int dipToPx(int dip) {
        return DeviceUtils.dpToPx(getContext(), dip);
    }

    public FastNavIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastNavIndexView(Context context) {
        this(context, null, 0);
    }

    /**
     * Set the index values represented by the index bar, in order.
     * @param values
     */
    public void setIndexValues(String... values) {
        indexValues = values;
    }

    /**
     * Set the index listener
     * @param listener
     */
    public void setFastNavIndexListener(IndexListener listener) {
        this.listener = listener;
    }

    /**
     * Set the interpolator to allow clients to expand the index values as the touch drags over them
     * @param interpolator
     */
    public void setFastNavInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndexValues(canvas);
    }


    /**
     * Built once at the view's current size and cached; it is not rebuilt if the view's size
     * changes later.
     */
    protected Bitmap getBackgroundBitmap() {
        if (backgroundBitmap == null) {
            backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            // horizontal shader (transparent on left, solid white on right)
            LinearGradient lg1 = new LinearGradient(0, 0, getWidth(), 0, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP);

            // shader for fading the background from top to bottom (top a bit darker than bottom)
            LinearGradient lg2 = new LinearGradient(0, 0, 0, getHeight(), 0xff25282e, 0xff44474e, Shader.TileMode.CLAMP);

            ComposeShader cs = new ComposeShader(lg1, lg2, PorterDuff.Mode.MULTIPLY);
            Paint shaderPaint = new Paint();
            shaderPaint.setShader(cs);
            shaderPaint.setStyle(Paint.Style.FILL);

            Canvas c = new Canvas(backgroundBitmap);
            c.drawRect(0, 0, getWidth(), getHeight(), shaderPaint);
        }
        return backgroundBitmap;
    }

    protected void drawIndexValues(Canvas canvas) {

        // Taken on the first draw if onLayout has not set it yet; after that it stays fixed, so
        // the width used while the view is expanded never replaces it.
        if (initialWidth == 0) {
            initialWidth = getWidth();
        }

        // background
        if (isTouchInProgress()) {
            canvas.drawBitmap(getBackgroundBitmap(), 0, 0, backgroundPaint);
        }

        for (int i = 0; i < indexValues.length; i++) {

            // Entry i's baseline sits at the bottom of its cell: with a 600px height and 20 values
            // each cell is 30px, so entry 0 is drawn at y=30 and entry 19 at y=600.
            int textY = (int) ((float) (i + 1) * indexValueHeight);
            int textOffsetRight = valueOffsetRightIdle;

            // default to inactive text size and alpha
            int textSize = (int) (TEXT_SIZE_FRACTION_INACTIVE * indexValueHeight);
            int textAlpha = textAlphaMin;
            // touchIndex is -1 whenever no touch is active, so every entry keeps the idle offset,
            // the inactive size and textAlphaMin.
            if (touchIndex >= 0) {
                // size, alpha and offset based on bell curve while touching
                textSize = (int) bellCurveValue(TEXT_SIZE_FRACTION_MIN * indexValueHeight,
                        TEXT_SIZE_FRACTION_MAX * indexValueHeight, textY);
                textAlpha = (int) bellCurveValue(textAlphaMin, textAlphaMax, textY);
                textOffsetRight = (int) bellCurveValue(valueOffsetRightMin, valueOffsetRightMax, textY);
            }
            textPaint.setTextSize(textSize);
            textPaint.setAlpha(textAlpha);

            String text = indexValues[i];

            // evaluate interpolation if implemented
            if (interpolator != null && touchIndex == i) {
                // Top edge of the touched cell; yProgress runs from 0 at that edge to just under 1
                // at its bottom.
                float offset = touchIndex * indexValueHeight;

                // represents the y touch position within the touched index cell
                float yProgress = (touchY - offset) / indexValueHeight;

                text = interpolator.interpolate(text, yProgress);
                // The last interpolated text is kept so that a release reports the expanded value
                // rather than the plain index value.
                interpolatedValue = text;
            }

            // The paint is right-aligned, so this x is where the text ends, textOffsetRight pixels
            // in from the right edge.
            canvas.drawText(text, getWidth() - textOffsetRight, textY, textPaint);
        }
    }

    /**
     * Gaussian-shaped value that equals max where h - indexValueHeight/2 == touchY, i.e. at the
     * vertical middle of a cell whose baseline is h, and falls toward min with distance. With
     * indexValueHeight 30 and bellCurveWidth 2.5, an entry 75px from the touch gets (max - min)/e
     * + min.
     */
    public double bellCurveValue(float min, float max, float h) {
        return (max - min) * 1.0f / Math.pow(Math.E,
                Math.pow((h - indexValueHeight / 2.0f - touchY) / (indexValueHeight * bellCurveWidth), 2)) + min;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Handles down, move, up and cancel events. On release, the touched index value is reported unless the touch was
     * too short or it was a horizontal swipe ending near the right edge.
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // The mask strips the pointer index bits, so multi-touch down and up variants fall through
        // the switch unhandled.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                handled = true;
                directionTracker.reset();
                // Start time for both the minimum-hold check on release and the subclass's
                // activation delay.
                touchDownTimeStampMsec = System.currentTimeMillis();

                // full grow (where available)
                slideOutAndDimBackground();

                // cause the animation immediately
                updateTouchPosition(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handled = true;
                directionTracker.addEvent(event);
                updateTouchPosition(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // leaving the index bar does not have an action
                handled = true;

                // deselect
                touchIndex = -1;

                // normal width (where available)
                slideInAndUndimBackground();
                break;
            case MotionEvent.ACTION_UP:
                AppLog.info(TAG, "onTouchEvent() x=", event.getX(), ", width=", getWidth());

                // cause the animation immediately
                updateTouchPosition(event);

                handled = true;
                // A release reports a value only after more than minTouchTimeMsec of holding, and
                // not when the touch ends within 10dp of the right edge as a horizontal swipe.
                if (!touchInProgressForMinimumTime()) {
                    //  User didn't hold a long enough time to count as scrubbing
                } else if (!isNearRightEdge(event) || !directionTracker.isHorizontalSwipe()) {
                    // User was scrubbing through index scroll bar so scroll da list!
                    notifyListener();
                }

                // deselect
                touchIndex = -1;

                // normal width (where available)
                slideInAndUndimBackground();
                break;
        }
        return handled;
    }

    /**
     * Was the touch down long enough to count as a scrubbing action?
     * @return true if yes, false if the user simply tapped for no longer than minTouchTimeMsec
     */
    private boolean touchInProgressForMinimumTime() {
        // Strictly greater than: a hold of exactly minTouchTimeMsec still counts as a tap.
        return (System.currentTimeMillis() - touchDownTimeStampMsec) > minTouchTimeMsec;
    }

    private boolean isNearRightEdge(MotionEvent event) {
        return event.getX() > getWidth() - dipToPx(10);
    }

    private void notifyListener() {
        // The bounds check guards against a cleared touchIndex (-1) and against a value array
        // replaced with a shorter one.
        if (listener != null && touchIndex >= 0 && touchIndex < indexValues.length) {
            // only allow selection of valid indexes
            listener.onIndexSelected(interpolatedValue != null ? interpolatedValue : indexValues[touchIndex]);
        }
    }

    void slideInAndUndimBackground() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = initialWidth;
        setLayoutParams(lp);
    }

    private void updateTouchPosition(MotionEvent event) {
        touchY = event.getY();
        // Touches above the view give a negative y; (int) truncates toward zero, so y between -30
        // and 0 still selects 0, and anything further up gives a negative index, which
        // notifyListener ignores. Touches below the last cell are clamped.
        touchIndex = (int) (touchY / indexValueHeight);

        // fix over-selection
        if (touchIndex >= indexValues.length) {
            touchIndex = indexValues.length - 1;
        }
        invalidate();
    }

    void slideOutAndDimBackground() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(lp);
    }

    /**
     * Computes the height of each index value from the laid out height and remembers the initial width.
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Needs indexValues to be set before the first layout; with an empty array the height
        // becomes infinite.
        indexValueHeight = (bottom - top) / (float) indexValues.length;
        if (initialWidth == 0) {
            // only set this once (otherwise the expanded width value gets used).
            initialWidth = getWidth();
        }
    }

    /**
     * Only true between a down or move and the following up or cancel, which reset touchIndex to
     * -1.
     */
    protected boolean isTouchInProgress() {
        return touchIndex >= 0;
    }

    /**
     * Interpolates the touched index value along the index bar. This interface can be useful if the implementor
     * requires to expand the string (eg. as the user drags along the index, starting with "A", the interpolation
     * turns it into "AA", "AB", "AC" etc depending on how far along the dragging motion the user moves within the
     * touched index cell).
     */
    public interface Interpolator {

        /**
         * Interpolate the string value of the indexValue which the finger is currently down on.
         * @param indexValue the original indexValue
         * @param yProgress a float value representing the y position as calculated by the following formula:
         *
         *                  yProgress = (ypos - upperboundY) / indexValueHeight
         *
         *                  Where:
         *                  ypos  = the touch y position, measured in pixels down from the top of the view.
         *                  upperboundY = the minimum val of y (measured in pixels down from the top of the view),
         *                  which the finger can be touching, which will still select the indexValue.
         */
        public String interpolate(String indexValue, float yProgress);
    }

    public interface IndexListener {
        void onIndexSelected(String item);
    }

}
