/*
 * A horizontal scroller for the live-TV screen that keeps the recent-channels label in view as
 * content scrolls past the video area. It leaves touches that start over the mini guide to the
 * child views. onFinishInflate binds the label and both containers, and onDraw repositions the
 * label on every draw. The flag set on ACTION_DOWN in onInterceptTouchEvent decides whether the
 * scroller takes part in the rest of the gesture.
 */
package com.braranex.android.ui.livetv2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.BHTV.R;
import com.braranex.android.ui.utils.DeviceUtils;

public class LiveTv2RecentChannelView extends HorizontalScrollView {

    private static final String TAG = LiveTv2RecentChannelView.class.getSimpleName();

    private Rect scrollBounds = new Rect();
    private View recentChannelsLabel;
    private View videoFragmentContainer;
    private View miniGuideContainer;

    /**
     * Set at each ACTION_DOWN and held for the whole gesture; while true, the scroller neither
     * intercepts nor scrolls.
     */
    private boolean touchDownOverMiniGuide;

    public LiveTv2RecentChannelView(Context context) {
        super(context);
    }

    public LiveTv2RecentChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTv2RecentChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recentChannelsLabel = findViewById(R.id.recentChannelsLabel);
        videoFragmentContainer = findViewById(R.id.liveTv2VideoFragmentContainer);
        miniGuideContainer = findViewById(R.id.liveTv2MiniGuideFragContainer);

    }
    
    @Override    
    public void onDraw(Canvas canvas) {
        
        // setX needs API levels above 11, and the label is moved only when it exists.
        if (recentChannelsLabel != null && Build.VERSION.SDK_INT > 11) {
            
            int margin = DeviceUtils.dpToPx(getContext(), 20);

            getDrawingRect(scrollBounds);
            
            // Past the video container's right edge minus the margin, the label follows the
            // scroll; otherwise it sits at 0. For example, with a 20-pixel margin, a 1000-pixel
            // view, the video's right edge at 800 and the scroll left at 900, x is 20+200-100=120.
            if (scrollBounds.left > videoFragmentContainer.getRight() - margin) {
                // pin label to left side of screen, drifting off elsewhere
                recentChannelsLabel.setX(margin + (scrollBounds.width() - videoFragmentContainer.getRight()) + (scrollBounds.left - scrollBounds.width()));                
            } else {
                recentChannelsLabel.setX(0);
            }
        }
        
        super.onDraw(canvas);
    }
    
    
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A gesture counts as over the mini guide only when the view is unscrolled and the
                // down lands left of the mini guide's right edge.
                touchDownOverMiniGuide = getScrollX() == 0 && event.getX() < miniGuideContainer.getRight();
                break;
        }
        if (!touchDownOverMiniGuide) {
            handled = super.onInterceptTouchEvent(event);
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Touch events of such gestures are returned unhandled.
        if (!touchDownOverMiniGuide) {
            handled = super.onTouchEvent(event);
        } 
        return handled;
    }
    
}
