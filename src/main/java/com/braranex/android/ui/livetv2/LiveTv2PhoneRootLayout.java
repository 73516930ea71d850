/*
 * Root FrameLayout whose mini guide container slides between covering the video (translationY 0)
 * and sitting below it, offset by the scroll view container's bottom. currentState is set when a
 * slide starts and the listener is told when it ends. On API 11 and up ObjectAnimator does the
 * slides, and the guide can be dragged up both through the filter header's touch listener and
 * through dispatchTouchEvent. Below 11 a TranslateAnimation plays first and the final position is
 * then set with layout margins. The touch fields are per-gesture state shared by both touch paths
 * and reset on each press.
 */
package com.braranex.android.ui.livetv2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.BHTV.R;
import com.braranex.android.util.AppLog;

/**
 * Mini Guide has two modes: "over" and "below". The "over" state means that the mini guide is overlaid
 * over the video. The "below" state means that the mini guide is under the video.
 */
public class LiveTv2PhoneRootLayout extends FrameLayout {

    private static final String TAG = LiveTv2PhoneRootLayout.class.getSimpleName();


    private View miniGuideContainer;
    private View scrollViewContainer;
    private View liveTv2FilterHeader;
    /**
     * Armed once a gesture's finger has moved more than 200 px up from the press point.
     */
    private boolean canDragMiniGuide;
    /**
     * Cached at press time as the drag limit and the below-video target.
     */
    private int scrollViewContainerBottom;
    private boolean draggingMiniGuideOverVideo;
    private int miniGuideDeltaY;
    private int touchDownY;
    private MiniGuideListener listener;
    private int miniGuideHeaderHeight;
    private boolean isMiniGuideSetToParentHeight;
    /**
     * True only while the below-video ObjectAnimator runs; dispatchTouchEvent skips its own
     * handling then.
     */
    private boolean isMiniGuideAnimating;
    private int miniGuideContainerY;

    /**
     * Starts as over video; the activity posts a slide below once layout is done.
     */
    private MiniGuideState currentState = MiniGuideState.MiniGuideOverVideo;

    private enum MiniGuideState {
        MiniGuideOverVideo, MiniGuideBelowVideo
    }

    private static final int SLIDE_MINIGUIDE_ANIMATION_DURATION_MSEC = 300;


    public LiveTv2PhoneRootLayout(Context context) {
        super(context);
    }

    public LiveTv2PhoneRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTv2PhoneRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveTv2PhoneRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(MiniGuideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        miniGuideContainer = findViewById(R.id.liveTv2MiniGuideFragContainer);
        liveTv2FilterHeader = findViewById(R.id.liveTv2FilterHeader);
        scrollViewContainer = findViewById(R.id.liveTv2PhoneScrollViewContainer);

        // The header touch listener moves the guide with ObjectAnimator, which needs API 11.
        if (Build.VERSION.SDK_INT >= 11) {

            setLiveTv2FilterHeaderOnTouchListener();

        }
    }

    private void setLiveTv2FilterHeaderOnTouchListener() {

        liveTv2FilterHeader.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = (int) event.getRawY();
                        miniGuideDeltaY = touchDownY;
                        miniGuideHeaderHeight = liveTv2FilterHeader.getHeight();
                        // On press the guide is stretched to full parent height so dragging upward
                        // reveals more of it rather than a gap.
                        setMiniGuideHeightToMatchParent();
                        scrollViewContainerBottom = scrollViewContainer.getBottom();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release means an upward drag of over 100 px from the press point snaps
                        // the guide over the video; any shorter drag sends it back below.
                        // miniGuideDeltaY starts at the press point, so a bare tap with no move
                        // counts as no drag.
                        boolean dragOverVideo = touchDownY - miniGuideDeltaY > 100;
                        if (dragOverVideo) {
                            objectAnimatorMiniGuideOverVideo();
                        } else {
                            objectAnimatorMiniGuideBelowVideo();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        miniGuideDeltaY = (int) event.getRawY();
                        // The guide follows only while its top (finger y minus header height)
                        // stays at or above the video bottom. Example: header 100, bottom 600:
                        // finger at 650 moves the guide to 550, finger at 750 is ignored.
                        if (miniGuideDeltaY - miniGuideHeaderHeight <= scrollViewContainerBottom) {
                            ObjectAnimator animation =
                                    ObjectAnimator.ofFloat(miniGuideContainer, "y", miniGuideDeltaY - miniGuideHeaderHeight);
                            // Zero duration makes the move apply at once, so the guide tracks the
                            // finger.
                            animation.setDuration(0);
                            animation.start();
                        }
                }
                // Consuming every event, including the press, keeps the rest of the gesture coming
                // to this listener.
                return true;
            }
        });
    }

    public void dragMiniGuideOverVideo() {
        // ObjectAnimator moves the view itself on API 11 and up; older devices fall back to
        // TranslateAnimation plus margins.
        if (Build.VERSION.SDK_INT >= 11) {
            objectAnimatorMiniGuideOverVideo();
        } else {
            translateAnimationMiniGuideOverVideo();
        }
    }

    public void dragMiniGuideBelowVideo() {
        if (Build.VERSION.SDK_INT >= 11) {
            objectAnimatorMiniGuideBelowVideo();
        } else {
            translateAnimationMiniGuideBelowVideo();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void objectAnimatorMiniGuideBelowVideo() {

        currentState = MiniGuideState.MiniGuideBelowVideo;
        // Animates translationY to the video's bottom, e.g. 600 shifts the guide 600 px down from
        // where it would start covering the video.
        ObjectAnimator animationDrag =
                ObjectAnimator.ofFloat(miniGuideContainer, "translationY", scrollViewContainer.getBottom());

        animationDrag.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isMiniGuideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isMiniGuideAnimating = false;
                // Shrinking the height and notifying happen only if the model is still in
                // MiniGuide; in FullScreen the listener is not called.
                if (LiveTvModel.holder.get().isMiniGuide()) {
                    setMiniGuideHeightBelowVideo();
                    listener.onMiniGuideBelowVideo();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationDrag.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void objectAnimatorMiniGuideOverVideo() {

        currentState = MiniGuideState.MiniGuideOverVideo;
        ObjectAnimator animationDrag =
                ObjectAnimator.ofFloat(miniGuideContainer, "translationY", 0);

        animationDrag.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onMiniGuideOverVideo();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationDrag.start();
    }

    private void translateAnimationMiniGuideOverVideo() {

        // Unlike the ObjectAnimator paths, these fallback slides do nothing when already in the
        // target state.
        if (!isMiniGuideOverVideo()) {
            // this makes it overlap the video
            currentState = MiniGuideState.MiniGuideOverVideo;

            // A zero-distance animation acts as a 300 ms delay; the real move is the margin change
            // after it ends.
            final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
            anim.setDuration(SLIDE_MINIGUIDE_ANIMATION_DURATION_MSEC);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted so the layout changes run after the animation callback returns.
                    post(new Runnable() {
                        public void run() {
                            setMiniGuideHeightToMatchParent();
                            setMiniGuideTopMargin(0);
                            listener.onMiniGuideOverVideo();
                            // The video container is hidden while the guide covers it and shown
                            // again when the guide goes back below.
                            scrollViewContainer.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            miniGuideContainer.startAnimation(anim);
        }
    }

    private void translateAnimationMiniGuideBelowVideo() {
        if (!isMiniGuideBelowVideo()) {
            scrollViewContainer.setVisibility(View.VISIBLE);
            // this makes it not overlap the video
            currentState = MiniGuideState.MiniGuideBelowVideo;

            final TranslateAnimation anim =
                    new TranslateAnimation(0, 0, 0, scrollViewContainer.getBottom());
            anim.setDuration(SLIDE_MINIGUIDE_ANIMATION_DURATION_MSEC);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        public void run() {
                            setMiniGuideHeightBelowVideo();
                            setMiniGuideTopMargin(scrollViewContainer.getBottom());
                            listener.onMiniGuideBelowVideo();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            miniGuideContainer.startAnimation(anim);
        }
    }

    private void setMiniGuideTopMargin(final int topMargin) {
        // Requires margin-capable layout params on the guide container, or the cast throws.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) miniGuideContainer.getLayoutParams();
        lp.topMargin = topMargin;
        miniGuideContainer.setLayoutParams(lp);

    }

    /**
     * Sets the mini guide height to {@link ViewGroup.LayoutParams#MATCH_PARENT} if it is not already
     * set to match parent.
     */
    private void setMiniGuideHeightToMatchParent() {
        MarginLayoutParams miniGuideContainerParams = (MarginLayoutParams) miniGuideContainer.getLayoutParams();
        if (miniGuideContainerParams.height != MarginLayoutParams.MATCH_PARENT) {
            miniGuideContainerParams.height = MarginLayoutParams.MATCH_PARENT;
            miniGuideContainer.setLayoutParams(miniGuideContainerParams);
        }
    }

    private void setMiniGuideHeightBelowVideo() {
        MarginLayoutParams miniGuideContainerParams = (MarginLayoutParams) miniGuideContainer.getLayoutParams();
        // Fills the space below the video, e.g. parent 1920 tall minus bottom 600 gives a height
        // of 1320.
        miniGuideContainerParams.height = ((View) miniGuideContainer.getParent()).getHeight() - scrollViewContainer.getBottom();
        miniGuideContainer.setLayoutParams(miniGuideContainerParams);
    }

    public final boolean isMiniGuideOverVideo() {
        return currentState == MiniGuideState.MiniGuideOverVideo;
    }

    public final boolean isMiniGuideBelowVideo() {
        return currentState == MiniGuideState.MiniGuideBelowVideo;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        AppLog.debug(TAG, "dispatchTouchEvent() draggingMiniGuideOverVideo=", draggingMiniGuideOverVideo, ", event=", event);
        // Intercepts upward swipes on the whole layout. A press resets state; a move over 200 px
        // up arms dragging; later moves drag the guide if it is below the video in MiniGuide mode,
        // the finger is above bottom plus header height, and the press was under the guide's top.
        // Release after a drag snaps the guide over the video.
        if (Build.VERSION.SDK_INT >= 11 && !isMiniGuideAnimating) {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    canDragMiniGuide = false;
                    isMiniGuideSetToParentHeight = false;
                    draggingMiniGuideOverVideo = false;
                    touchDownY = (int) event.getRawY();
                    miniGuideContainerY = (int) miniGuideContainer.getY();
                    miniGuideHeaderHeight = liveTv2FilterHeader.getHeight();
                    scrollViewContainerBottom = scrollViewContainer.getBottom();
                    break;
                case MotionEvent.ACTION_UP:
                    if (draggingMiniGuideOverVideo) {
                        objectAnimatorMiniGuideOverVideo();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isVideoMiniGuideMode() &&
                            isMiniGuideBelowVideo()
                            && event.getY() < scrollViewContainerBottom + liveTv2FilterHeader.getHeight()
                            && touchDownY > miniGuideContainerY && canDragMiniGuide) {


                        // Stretching to parent height happens once per gesture, not on every move.
                        if (!isMiniGuideSetToParentHeight) {
                            setMiniGuideHeightToMatchParent();
                            isMiniGuideSetToParentHeight = true;
                        }
                        draggingMiniGuideOverVideo = true;
                        // Uses view-relative y here, while the header listener uses raw screen y.
                        miniGuideDeltaY = (int) event.getY();
                        ObjectAnimator animation =
                                ObjectAnimator.ofFloat(miniGuideContainer, "y", miniGuideDeltaY - miniGuideHeaderHeight);
                        animation.setDuration(0);
                        animation.start();
                    } else if (touchDownY - event.getRawY() > 200) {
                        canDragMiniGuide = true;
                        draggingMiniGuideOverVideo = false;
                    } else {
                        draggingMiniGuideOverVideo = false;
                    }
            }

            // While dragging, the event is consumed so child views do not scroll or click during
            // the move.
            if (draggingMiniGuideOverVideo) {
                return true;
            }
        }

        return super.dispatchTouchEvent(event);

    }

    private boolean isVideoMiniGuideMode() {
        return LiveTvModel.holder.get().getMode() == LiveTvModel.LiveTvMode.MiniGuide;
    }

    /**
     * Callbacks fire when a slide finishes, not when it starts.
     */
    public static interface MiniGuideListener {
        void onMiniGuideOverVideo();

        void onMiniGuideBelowVideo();
    }
}
