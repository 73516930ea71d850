package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.braranex.android.resources.AppResourceIds;
import com.braranex.android.util.AppLog;

/**
 * The AspectRatioRelativeLayout subclass of a RelativeLayout. The only thing
 * different is the layout's width is determined by the layout's height.
 * Conversely, the layout's height can be determined by the layout's width.
 * <p/>
 * This layout is useful when you want to create a View hierarchy with an
 * aspect ratio based on their parent container's dimensions.
 */
public class AspectRatioRelativeLayout extends RelativeLayout {
    /**
     * Used as the log tag in onMeasure.
     */
    private static final String TAG = "AspectRatioRelativeLayout";

    // class's private members/properties/fields
    private float widthMultiplierOfHeight = 0;
    /**
     * Takes precedence over widthMultiplierOfHeight when both are above zero.
     */
    private float heightMultiplierOfWidth;
    private float additionalHeight = 0;

    // views constructors
    public AspectRatioRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResourceIds.StyleableAttrs.AspectRatioRelativeLayout);

        // Attribute indexes 0, 1 and 2 follow the order of the styleable array.
        widthMultiplierOfHeight = a.getFloat(0, 0);
        heightMultiplierOfWidth = a.getFloat(1, 0);
        additionalHeight = a.getDimension(2, 0);

        a.recycle();
    }

    /**
     * Calculates the layout's dimensions
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppLog.info(TAG, "onMeasure() tag=", this.getTag(), ", width=", View.MeasureSpec.toString(widthMeasureSpec), ", height=", View.MeasureSpec.toString(heightMeasureSpec));

        // From API 23 on, and whenever a multiplier is set, the size is always forced to EXACTLY
        // specs below.
        if (Build.VERSION.SDK_INT < 23 && widthMultiplierOfHeight == 0 && heightMultiplierOfWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int childWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int childHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (heightMultiplierOfWidth > 0) {
                // Example: a 1280 width with 0.5625 gives 720, plus additionalHeight.
                int scaledHeight = (int) (childWidthSize * heightMultiplierOfWidth);
                // additionalHeight is added only on this height-from-width path.
                scaledHeight += additionalHeight;
                // Under an AT_MOST limit, a scaled height that exceeds the available height is not used.
                if (View.MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST || scaledHeight <= childHeightSize) {
                    childHeightSize = scaledHeight;
                }
            } else if (widthMultiplierOfHeight > 0) {
                int availableWidth = childWidthSize;
                // Example: a 400 height with 1.777778 gives 711.
                childWidthSize = (int) (childHeightSize * widthMultiplierOfHeight);
                if (View.MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST && childWidthSize > availableWidth) {
                    // Under an AT_MOST limit, the width is capped at the available width.
                    childWidthSize = availableWidth;
                }
            }

            AppLog.info(TAG, "onMeasure() width=", childWidthSize, ", height=", childHeightSize);
            // MUST CALL THIS
            super.onMeasure(MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Returns the width multiples of the layout's height
     * 
     * @return float Returns the width of the layout is based its height.
     * @see setWidthMultiplierOfHeight
     */
    public float getWidthMultiplierOfHeight() {
        return widthMultiplierOfHeight;
    }

    /**
     * Determines the width of the layout based on the layout's height.
     * <p>
     * The height of the layout acts as a factor in the calculation of its
     * width. The height of the layout can be based on its width.
     * <p>
     * Changing the multipliers will automatically change the layout's
     * dimensions.
     * <p>
     * Example: a 1280x720 full-screen layout can be set to 400dp tall and
     * widthMultiplierOfHeight=1.777778. The measured dimensions will be 711x400
     * after the multiplier is applied.
     * 
     * @param widthMultiplierOfHeight Specifies how the width is calculated. This value should be
     *              set equal to num_1 / num_2 where num_1 is the width and num_2
     *              is the height of the layout.
     */
    public void setWidthMultiplierOfHeight(float widthMultiplierOfHeight) {
        this.widthMultiplierOfHeight = widthMultiplierOfHeight;
        invalidate();    // initiates a view call to onDraw()
        requestLayout(); // initiates a view call to onMeasure()
    }

    /**
     * Returns the height multiple of the layout's width
     * 
     * @return float Returns the height of the layout as a multiplier factor
     *         based on its width.
     * @see setHeightMultiplierOfWidth
     */
    public float getHeightMultiplierOfWidth() {
        return heightMultiplierOfWidth;
    }

    /**
     * Determines the height of the layout based on the width.
     * <p>
     * The width of the layout is used as a multiplier factor to determine the
     * layout's height.
     * <p>
     * Changing the multipliers will automatically change the layout's
     * dimensions.
     * <p>
     * Example: a 1280x720 full-screen layout can be set to
     * heightMultiplierOfWidth=0.562500.
     * The measured dimensions will be 1280x720 after the multiplier is applied.
     * 
     * @param heightMultiplierOfWidth Specifies how the height is calculated. This value should be
     *              set equal to num_1 / num_2 where num_1 is the height and
     *              num_2 is the width of the layout.
     */
    public void setHeightMultiplierOfWidth(float heightMultiplierOfWidth) {
        this.heightMultiplierOfWidth = heightMultiplierOfWidth;
        invalidate();    // initiates a view call to onDraw()
        requestLayout(); // initiates a view call to onMeasure()
    }
}
