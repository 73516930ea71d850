/*
 * A recently watched channel card showing the network logo, channel number, call sign, current
 * show title and poster, and a parental-control badge. It also carries a trash-can drop target for
 * deleting a channel from the recent list. Views are bound in onFinishInflate. After that,
 * setChannel stores the channel, and refreshShowInfo updates the text and poster whenever the
 * channel's current show changes. startDrag puts the cell itself in the drag's local state, and
 * each cell's trash-can listener reacts only to drags carrying such a cell. On drop, it removes
 * that channel from the recently played list and notifies LiveTvModel.
 */
package com.braranex.android.ui.livetv2;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.RecentChannelEntry;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.util.AppLog;
import com.braranex.android.service.image.ImageService;
import com.braranex.android.util.UrlUtils;

public class LiveTv2RecentChannelCell extends RelativeLayout {

    private static final String TAG = LiveTv2RecentChannelCell.class.getSimpleName();

    /**
     * Public, and also set through setChannel; refreshShowInfo and startDrag dereference it, so a
     * channel must be set before they run.
     */
    public StreamingChannel channel;
    /**
     * Last show displayed, compared by TMS id so the poster is reloaded only when the current show
     * changes.
     */
    public StreamingShow show;

    private UrlImageView showCard;
    private UrlImageView networkLogo;

    private TextView title;
    private ImageView parentalControlBlocked;

    private TextView channelNumber;
    private TextView callSign;
    private TextView deleteTrashcan;
    private View rootView;

    /**
     * Remembers the last prefetched URL so the same next-show poster is not requested twice in a
     * row.
     */
    private String imagePreFetchLastUrl = "";
    // random prefetch window of 30 seconds up to about ten minutes more
    private static final int imagePreFetchIntervalSec = (int) (Math.random() * 10.0 * 60.0) + 30;
    /**
     * URL handed to the poster view by refreshShowInfo.
     */
    private String showCardImageUrl;
    

    static {
        // Logs the randomly chosen interval once, when the class is loaded, since the value is
        // static and shared by all cells.
        AppLog.info(TAG, "static init() imagePreFetchIntervalSec= ", imagePreFetchIntervalSec);
    }

    public LiveTv2RecentChannelCell(Context context) {
        super(context, null, 0);
    }

    public LiveTv2RecentChannelCell(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LiveTv2RecentChannelCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binds child views once the layout is inflated; channelNumber, callSign and networkLogo
        // are null-checked where used, but the other views are not.
        showCard = (UrlImageView) findViewById(R.id.showCard);
        networkLogo = (UrlImageView) findViewById(R.id.networkLogo);

        title = (TextView) findViewById(R.id.title);
        channelNumber = (TextView) findViewById(R.id.channelNumber);
        callSign = (TextView) findViewById(R.id.callSign);
        parentalControlBlocked = (ImageView) findViewById(R.id.parentalControlBlocked);
        rootView = findViewById(R.id.rootView);
        deleteTrashcan = (TextView) findViewById(R.id.recentlyWatchedTrashCan);

        // Must follow the lookup of deleteTrashcan, which it configures.
        configureTrashCan();
    }

    /**
     * The show's program poster, relative to the image service, with query and size.
     */
    private String buildImageUrlForShow(StreamingShow show) {
        float scale = 0.5f;
        int displaySize = (int) (Math.min(getContext().getResources().getDisplayMetrics().heightPixels, getContext().getResources().getDisplayMetrics().widthPixels) * scale);

        // Poster height is half the shorter screen side, rounded down to a multiple of 3 so that
        // the 2/3 width divides exactly. A 1080x1920 screen gives 540, which is already divisible,
        // so the width is 360. A 1000-pixel short side gives 500, trimmed to 498, so the width is
        // 332.
        displaySize -= displaySize % 3;
        int width = displaySize * 2 / 3;

        // The URL is keyed by the show's episode id, and the two query options are appended before
        // the size parameters.
        String url = ImageService.getServiceUrl() + "/program/" + show.getEpisodeId();
        url = UrlUtils.appendQuery(url, "default=false");
        url = UrlUtils.appendQuery(url, "twccategory=poster");
        url = ImageSize.buildImageUrl(url, ImageSize.sizeAtLeast(width, displaySize));

        return url;
    }


    /**
     * Requests the next show's poster ahead of time once its start is within
     * imagePreFetchIntervalSec of now, and discards the result. For example, with an interval of
     * 200 s, a show starting in 150 s is fetched, while one starting in 250 s is not yet fetched.
     */
    private void prefetchImageForNextShow() {
        StreamingShow nextShow = channel.getNextShow();
        if (nextShow != null) {
            // Seconds until the next show starts; a show that has already started gives zero or a
            // negative value, which also passes the check.
            long timeLeftSec = nextShow.getStartTimeUtcSeconds() - System.currentTimeMillis() / 1000;
            if (timeLeftSec <= imagePreFetchIntervalSec) {
                String url = buildImageUrlForShow(nextShow);
                if (!url.equals(imagePreFetchLastUrl)) {
                    imagePreFetchLastUrl = url;
                    AppLog.info(TAG, "prefetchImageForNextShow() prefetching image url=", url);
                    new ImageTask(url, false, new ImageTask.ImageListener() {
                        @Override
                        public void imageReady(String url, BitmapDrawable bitmapDrawable, Throwable error, boolean fromCache) {
                        }
                    }).submit();
                }
            }
        }

    }

    /**
     * Channel number and call sign are updated on every call. The title, poster and blocked badge
     * reload only when a current show exists and its TMS id differs from the one displayed. A null
     * current show leaves the previous details up.
     */
    public void refreshShowInfo() {
        if (channelNumber != null) {
            channelNumber.setText(channel.getChannelNumber());
        }

        if (callSign != null) {
            callSign.setText(channel.getCallSign());
        }

        StreamingShow nowShow = channel.getNowShow();
        if (nowShow != null && (show == null || !show.getTmsId().equals(nowShow.getTmsId()))) {
            show = nowShow;
            title.setText("");
            title.setVisibility(View.VISIBLE);
            if (show != null) {
                title.setText(show.getTitle());
                // Clears the old poster first, so the previous show's image does not linger while
                // the new URL loads.
                showCard.setImageDrawable(null);
                showCardImageUrl = buildImageUrlForShow(show);
                showCard.setUrl(showCardImageUrl);

                // Blocked state comes from the channel and is refreshed only when the show
                // changes.
                parentalControlBlocked.setVisibility(channel.showBlocked() ? View.VISIBLE : View.GONE);


            }
        }
    }

    /**
     * Clears the logo before loading the new one, so a reused cell does not briefly show the
     * previous channel's logo, then blanks the title and hands off to refreshShowInfo.
     */
    public void setChannel(StreamingChannel channel) {
        this.channel = channel;

        if (networkLogo != null) {
            networkLogo.setImageDrawable(null);
            networkLogo.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(networkLogo)));
        }        
        
        title.setText("");
        title.setVisibility(View.VISIBLE);

        refreshShowInfo();
    }


    public StreamingChannel getChannel() {
        return channel;
    }

    /**
     * Card width is two thirds of the given root width, with 5 dp margins, and tablets drop the
     * top margin. For example, a 900-pixel root gives a 600-pixel card.
     */
    public void setLayoutWidth(int rootWidth) {
        int pixels = DeviceUtils.dpToPx(getContext(), 5);
        int widthValue = rootWidth * 2 / 3;

        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(widthValue, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (DeviceUtils.isTablet(getContext())) {
            params.setMargins(pixels, 0, pixels, pixels);
        } else {
            params.setMargins(pixels, pixels, pixels, pixels);
        }

        setLayoutParams(params);
    }

    /**
     * Poster width follows from the height at 2:3; for example, 300 pixels high gives 200 wide.
     */
    public void setShowCardHeight(int height) {
        ViewGroup.LayoutParams params = showCard.getLayoutParams();
        params.width = height * 2 / 3;
        params.height = height;

        showCard.setLayoutParams(params);

    }

    public void setDeleteTrashcanPaddingTop(int paddingTop) {
        // Only the top padding is set; the other three sides are reset to zero.
        deleteTrashcan.setPadding(0, paddingTop, 0, 0);
    }


    /**
     * Starts a drag whose shadow is this card drawn at 66% size and touched at its center. The
     * cell itself is the local state, which the trash-can listeners check for. For example, a
     * 300x450 card gives a 198x297 shadow touched at (99,148).
     */
    public void startDrag() {
        View.DragShadowBuilder shadowBuilder = new DragShadowBuilder(this) {
            private float dragScale = 0.66f;
            // Width and height are read when the builder is created, from the cell as laid out at
            // that moment.
            private int scaledWidth = (int) (getWidth() * dragScale);
            private int scaledHeight = (int) (getHeight() * dragScale);
            private Matrix dragMatrix = new Matrix();


            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.setMatrix(dragMatrix);
                draw(canvas);
            }


            @Override
            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

                // The scale set here is applied to the canvas in onDrawShadow, which Android calls
                // after the metrics are provided.
                dragMatrix.setScale(dragScale, dragScale);

                shadowSize.set(scaledWidth, scaledHeight);
                shadowTouchPoint.set(scaledWidth / 2, scaledHeight / 2);
            }

        };


        // The clip carries the channel's TMS id as plain text and also uses it as the label; the
        // drop handler reads the channel from the local state, not from the clip.
        String tmsId = "" + channel.getTmsId();
        String mimeTypes[] = new String[1];
        mimeTypes[0] = "text/plain";
        ClipData.Item item = new ClipData.Item(tmsId);
        ClipData dragData = new ClipData(tmsId, mimeTypes, item);

        startDrag(dragData, shadowBuilder, this, 0);
    }

    /**
     * Controls the card body separately from the trash can; the drag-ended handler makes the body
     * visible again when no drop happened.
     */
    public void setShowCardVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void setDeleteTrashcanVisibility(int visibility) {
        deleteTrashcan.setVisibility(visibility);
    }

    /**
     * Sets up the trash can as a drop target that is transparent until a cell drag starts and
     * tinted while hovered. Below API 11, which lacks drag and drop and setAlpha, it is removed
     * from layout instead.
     */
    private void configureTrashCan() {
        if (Build.VERSION.SDK_INT < 11)       {
            deleteTrashcan.setVisibility(View.GONE);
            return;
        }

        deleteTrashcan.setAlpha(0.0f);
        deleteTrashcan.setOnDragListener(new View.OnDragListener() {
            final int highlightColor = getResources().getColor(R.color.TWCSteelLight);
            // Set when this listener handles a drop, so the drag-ended step skips restoring the
            // card body; cleared at each drag start.
            boolean dropCancelled = false;

            // Colors the text and tints each non-null compound drawable with SRC_ATOP;
            // resetTrashcanColor restores the highlight text color and clears those tints.
            private void setTrashcanColor(int color) {
                deleteTrashcan.setTextColor(color);
                Drawable[] drawables = deleteTrashcan.getCompoundDrawables();
                for (int i = 0; i < drawables.length; ++i) {
                    if (drawables[i] != null) {
                        drawables[i].setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }

            private void resetTrashcanColor() {
                deleteTrashcan.setTextColor(highlightColor);
                Drawable[] drawables = deleteTrashcan.getCompoundDrawables();
                for (int i = 0; i < drawables.length; ++i) {
                    if (drawables[i] != null) {
                        drawables[i].clearColorFilter();
                    }
                }

            }

            @Override
            public boolean onDrag(View view, DragEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Returning true for DRAG_STARTED is what keeps this view receiving the
                        // rest of the drag's events; other drags return false and get nothing
                        // more.
                        if (event.getLocalState() instanceof LiveTv2RecentChannelCell) {
                            handled = true;
                            deleteTrashcan.setAlpha(1.0f);
                            dropCancelled = false;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        handled = true;
                        break;
                    case DragEvent.ACTION_DROP:
                        if (event.getLocalState() instanceof LiveTv2RecentChannelCell) {
                            handled = true;
                            dropCancelled = true;
                            resetTrashcanColor();
                            deleteTrashcan.setAlpha(0.0f);

                            // The removed channel is the dragged cell's, which may differ from
                            // that of the cell owning this trash can.
                            LiveTv2RecentChannelCell recentChannelCell = (LiveTv2RecentChannelCell) event.getLocalState();
                            StreamingChannel channel = recentChannelCell.getChannel();
                            // The recent entry is matched by the channel's TMS id and channel
                            // number.
                            LiveStreamingService.instance.get().getRecentlyPlayed().removeRecent(new RecentChannelEntry(channel.getTmsId(), channel.getChannelNumberInt()));

                            LiveTvModel.holder.get().notifyPlaybackStopped();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Runs at the end of every cell drag, dropped or not. It hides the trash
                        // can and, unless this listener handled a drop, shows the card body again
                        // and removes the trash can from layout.
                        if (event.getLocalState() instanceof LiveTv2RecentChannelCell) {

                            resetTrashcanColor();
                            deleteTrashcan.setAlpha(0.0f);
                            if (!dropCancelled) {

                                rootView.setVisibility(View.VISIBLE);
                                deleteTrashcan.setVisibility(View.GONE);
                            }

                            handled = true;
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (event.getLocalState() instanceof LiveTv2RecentChannelCell) {
                            setTrashcanColor(Color.RED);
                        }
                        // Enter and exit always report handled, but tint only for cell drags.
                        handled = true;
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        if (event.getLocalState() instanceof LiveTv2RecentChannelCell) {
                            resetTrashcanColor();
                        }
                        handled = true;
                        break;
                }

                return handled;
            }
        });
    }
}
