/*
 * Renders a video-on-demand show card as a custom View. The card draws a 2:3 box-art image with a
 * drop shadow and border, and can add a title, a lock or key icon, a playback progress bar and a
 * network logo underneath. setVodEvent resets the card's state, cancels any pending image tasks
 * and submits new ones. Their listeners store the returned drawables and call invalidate. onDraw
 * paints the layers in a fixed order, and drawBoxArt advances a box-art fade-in by scheduling
 * delayed redraws. Every size comes from the even image width, and onMeasure forces the card to
 * exactly that size.
 */
package com.braranex.android.ui.vod;

import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.BHTV.R;
import com.braranex.android.resources.AppResourceIds;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.entitlements.EntitlementNetworkListsRepository;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;

import java.util.regex.Pattern;

/**
 * Layout is anchored at the left and top padding. The image occupies imageWidthPx by
 * imageHeightPx, followed by the drop-shadow margin and then the optional network logo row.
 */
public class VodShowCard extends View {


    private boolean showTitle = false;

    private TextPaint titlePaint;

    private boolean showProgressBar = false;
    private int progressBarHeightPx;
    private int progressBarBgColor;
    private int progressBarFgColor;

    private int dropShadowWidthPx;
    private int dropShadowHeightPx;
    private int dropShadowRadius;
    private Paint dropShadowPaint;

    private int imageWidthPx;
    private int borderWidth;
    private Paint borderPaint;

    private boolean showNetworkLogo;
    private float networkLogoWidthFraction;

    private boolean useBoxArtDefault;

    private Paint progressBarPaint;

    private VodEvent vodEvent;

    private Paint titleBackgroundPaint;

    private ImageTask boxArtImageRequest;
    private BitmapDrawable boxArtDrawable;
    /**
     * Current box-art opacity from 0 to 255, applied in drawBoxArt.
     */
    private int boxArtAlpha = 0;
    /**
     * Caches the URI returned by getImageUri for the current event. setVodEvent clears it so the
     * URI is rebuilt for each new event.
     */
    private String boxArtImageUri;

    private ImageTask networkLogoImageRequest;
    private BitmapDrawable networkLogoDrawable;

    private Drawable parentalControlDrawable;
    private Drawable notEntitledDrawable;

    /**
     * At 50 ms per frame over 500 ms, the fade-in takes about ten redraws.
     */
    private final static long FADEIN_FRAME_INTERVAL_MSEC = 50l;
    private final static long FADEIN_DURATION_MSEC = 500l;
    /**
     * Zero means no fade-in is running. Otherwise it holds the wall-clock start time that
     * fadeInNext measures against.
     */
    private long fadeInStartMsec = 0;

    public VodShowCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(attributeSet);
    }

    public VodShowCard(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        initialize(attributeSet);
    }

    /**
     * Initialize the control. This code is in a separate method so that it can be
     * called from both constructors.
     */
    private void initialize(AttributeSet attributeSet) {

        // Shadow layers on non-text drawing need software rendering when the view is hardware
        // accelerated, so the layer type is switched on platforms that have layer types.
        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        // Load attributes
        final TypedArray attrs = getContext().obtainStyledAttributes(attributeSet, AppResourceIds.StyleableAttrs.VodShowCard);

        // image size
        imageWidthPx = attrs.getDimensionPixelSize(5, 0);
        // Rounds an odd width up, for example 201 becomes 202, so that halving it and centring on
        // it land on whole pixels.
        if(imageWidthPx % 2 != 0)
        {
            //must be even so that width/2 will be whole pixels
            imageWidthPx++;
        }

        // drop shadow
        dropShadowPaint = new Paint();
        dropShadowPaint.setColor(attrs.getColor(0,Color.WHITE));
        dropShadowPaint.setStyle(Paint.Style.FILL);

        dropShadowWidthPx = DeviceUtils.dpToPx(getContext(), 4);
        dropShadowHeightPx = DeviceUtils.dpToPx(getContext(), 6);

        // The radius is truncated, so at 8 px of width it becomes 10 px (8 × 1.3 = 10.4).
        dropShadowRadius = (int) (dropShadowWidthPx * 1.3f);

        dropShadowPaint.setShadowLayer(
                dropShadowRadius,
                dropShadowWidthPx,
                dropShadowHeightPx,
                0xFF050505);

        // make sure the left padding leaves room for the drop shadow
        if (getPaddingLeft() < dropShadowRadius - dropShadowWidthPx)
        {
            // The shadow blur reaches radius minus offset pixels to the left of the image. With
            // the 10 px radius and 8 px offset above, the left padding must be at least 2 px, or
            // the blur would be clipped.
            setPadding(dropShadowRadius - dropShadowWidthPx, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }

        // border
        borderPaint = new Paint();
        borderPaint.setColor(attrs.getColor(1, Color.YELLOW));
        // stroke width of the border, 5px by default
        int borderStrokeWidth = attrs.getDimensionPixelSize(2,5);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);


        // Title
        showTitle = attrs.getBoolean(8, false);

        titlePaint = new TextPaint();

        titlePaint.setColor(attrs.getColor(6, Color.GREEN));
        int textSizePx = attrs.getDimensionPixelSize(7, 0);
        titlePaint.setTextSize(textSizePx);
        titlePaint.setAntiAlias(true);


        // Progress bar
        showProgressBar = attrs.getBoolean(10, false);

        progressBarHeightPx = attrs.getDimensionPixelSize(11, 0);

        progressBarBgColor = attrs.getColor(12, Color.CYAN);
        progressBarFgColor = attrs.getColor(13, Color.MAGENTA);

        progressBarPaint = new Paint();

        // network logo
        showNetworkLogo = attrs.getBoolean(9,false);
        // Fraction of the image width that the network logo may take. With a 200 px image and the
        // 0.5 default, the logo is 100 px wide.
        networkLogoWidthFraction = attrs.getFloat(15, 0.5f);
        useBoxArtDefault = attrs.getBoolean(14, false);


        // icons
       parentalControlDrawable = getResources().getDrawable(R.drawable.vod_lock);
       notEntitledDrawable = getResources().getDrawable(R.drawable.vod_key);

        // The TypedArray must be recycled after all attributes are read, and none are read after
        // this point.
        attrs.recycle();
    }


    private int getNetworkLogoWidthPx()
    {

        // Returns 0 when the logo is hidden, which also sets the logo height to 0 and removes the
        // logo row from onMeasure.
        return showNetworkLogo ? (int)(imageWidthPx * networkLogoWidthFraction) : 0;
    }

    private int getNetworkLogoHeightPx()
    {
        // Keeps a 56:45 box. For example, 100 px wide gives 4500 / 56 = 80 px high, using integer
        // division.
        return (getNetworkLogoWidthPx() * 45) / 56;
    }

    public VodEvent getVodEvent()
    {

        return vodEvent;

    }

    /**
     * Needs a non-null vodEvent. When box-art defaults are not used, it removes productId and
     * providerId query pairs, but only where an '&' follows them. For example, "a?productId=5&x=1"
     * becomes "a?x=1", while a trailing "providerId=7" with no '&' after it is kept.
     */
    private String getImageUri()
    {

        if(boxArtImageUri == null)
        {
            boxArtImageUri = vodEvent.getImageUri();
            if(!useBoxArtDefault)
            {
                boxArtImageUri =  productIdQueryPattern.matcher(boxArtImageUri).replaceAll("");
                boxArtImageUri =  providerIdQueryPattern.matcher(boxArtImageUri).replaceAll("");
            }

        }

        return boxArtImageUri;

    }

    private static Pattern productIdQueryPattern = Pattern.compile("productId=[^&]+&");

    private static Pattern providerIdQueryPattern = Pattern.compile("providerId=[^&]+&");


    public void setVodEvent(VodEvent vodEvent) {

        // If services or entitlement lists are unavailable, the call is ignored completely and the
        // card keeps its previous event and images.
        if(!ServiceManager.isReady() || EntitlementNetworkListsRepository.provider.get().getLists() == null)
        {
            //services are not available
            return;
        }

        this.vodEvent = vodEvent;
        this.boxArtDrawable = null;
        this.boxArtImageUri = null;
        this.networkLogoDrawable = null;

        // Starts from the final alpha, so whatever is drawn before a new image arrives is not left
        // at the previous fade value.
        fadeInSkip();

        // Cancelling and clearing both requests stops old responses from being tracked as pending
        // for the new event.
        if (boxArtImageRequest != null)
        {
            boxArtImageRequest.cancel();
            boxArtImageRequest = null;
        }
        if (networkLogoImageRequest != null)
        {
            networkLogoImageRequest.cancel();
            networkLogoImageRequest = null;
        }

        if(vodEvent == null)
        {
            invalidate();
            return;
        }

        if(vodEvent.isImageUriDefined())
        {
            // The image is requested at least as large as the card's full image area.
            String imageUrl = ImageSize.buildImageUrl(getImageUri(), ImageSize.sizeAtLeast(imageWidthPx, imageHeightPx()));

            boxArtImageRequest = new ImageTask(imageUrl, false, new ImageTask.ImageListener() {
                @Override
                public void imageReady(String url, BitmapDrawable drawable, Throwable e, boolean isFromCache) {
                    if(!ServiceManager.isReady())
                    {
                        return;
                    }
                    // Responses whose URL does not contain the current event's URI are ignored,
                    // which drops late results from an earlier event.
                    if (url.contains(getImageUri())) {
                        // If submit delivered the image synchronously, for example from cache, the
                        // field has not been assigned yet, so the image appears at once without
                        // fading.
                        if(boxArtImageRequest != null)
                        {
                            fadeInStart();
                        }
                        else
                        {
                            //image arrived before the request was stored, fade in is skipped
                            fadeInSkip();
                        }
                        boxArtImageRequest = null;
                        if (drawable != null) {
                            boxArtDrawable = new BitmapDrawable(getResources(), drawable.getBitmap());

                            // Full-height art is stretched to exactly the image area. An image
                            // more than 10 px shorter is kept at its own size so it can be centred
                            // vertically.
                            if(!isNetwogLogoAspectRatio(boxArtDrawable))
                            {
                                Bitmap scaled = Bitmap.createScaledBitmap(drawable.getBitmap(), imageWidthPx, imageHeightPx(), false);
                                boxArtDrawable = new BitmapDrawable(getResources(), scaled);

                            }
                        }

                        // Short images are dropped unless defaults are used, which makes
                        // showTitle() true so the title is drawn over the gradient instead.
                        if(!useBoxArtDefault && isNetwogLogoAspectRatio(boxArtDrawable))
                        {
                            boxArtDrawable = null;
                        }

                        invalidate();
                    }
                }
            }
                ).submit();

        }


        if(showNetworkLogo)
        {


            // The "&sourceType=colorhybridnw" query pair is appended to the network's image URI
            // before sizing is added.
            String networkImageUrl = ImageSize.buildImageUrl(vodEvent.getNetwork().getImageUri() + "&sourceType=colorhybridnw", ImageSize.sizeAtLeast(
                    getNetworkLogoWidthPx(), getNetworkLogoHeightPx()));

            networkLogoImageRequest = new ImageTask(networkImageUrl, false, new ImageTask.ImageListener() {
                @Override
                public void imageReady(String url, BitmapDrawable drawable, Throwable e, boolean isFromCache) {
                    if(!ServiceManager.isReady())
                    {
                        return;
                    }
                    // The check reads the card's event at callback time, so a logo for a previous
                    // event is accepted only when its URI appears in the current network's URI.
                    if (url.contains(VodShowCard.this.vodEvent.getNetwork().getImageUri())) {


                        networkLogoImageRequest = null;
                        networkLogoDrawable = drawable;
                        invalidate();
                    }

                } }
            ).submit();


        }

        invalidate();

    }

    private void fadeInStart()
    {
        boxArtAlpha = 0;
        // The draw triggered here calls fadeInNext, which keeps the animation going.
        fadeInStartMsec = System.currentTimeMillis();
        invalidate();
    }

    private void fadeInSkip()
    {
        boxArtAlpha = getFinalShowCardAlpha();
        fadeInStartMsec = 0;
    }

    private void fadeInNext()
    {

        if(fadeInStartMsec == 0)
        {
            //not fading in
            return;
        }

        // For example, 250 ms into a fade towards 255 gives 250 × 255 / 500 = 127. Towards 45 it
        // gives 22.
        long deltaMsec = System.currentTimeMillis() - fadeInStartMsec;
        if(deltaMsec >= FADEIN_DURATION_MSEC)
        {
            //reached the end of the fadeIn animation
            fadeInStartMsec = 0;
            boxArtAlpha = getFinalShowCardAlpha();
        }
        else
        {
            //iteration of the fade in animation
            boxArtAlpha = (int)(deltaMsec * getFinalShowCardAlpha() / FADEIN_DURATION_MSEC);
        }

        // A redraw is posted even on the final step. That draw finds fadeInStartMsec at 0 and
        // stops scheduling more.
        postInvalidateDelayed(FADEIN_FRAME_INTERVAL_MSEC);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's measure specs are ignored and the size is always forced exactly. With 200
        // px of art, an 8 px offset, a 10 px radius and no padding, the width is 218.
        int desiredWidth  = getPaddingLeft() + imageWidthPx + dropShadowWidthPx + dropShadowRadius + getPaddingRight();
        int desiredHeight = getPaddingTop() + imageHeightPx() + dropShadowHeightPx + dropShadowRadius + getNetworkLogoHeightPx() + getPaddingBottom();

        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(desiredHeight,MeasureSpec.EXACTLY));

    }

    private int imageHeightPx()
    {
        // Keeps a 2:3 poster shape. For example, 200 px wide gives 300 px high.
        return (imageWidthPx * 3) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until services are ready, because several layers query service state.
        if(!ServiceManager.isReady())
        {
            return;
        }

        super.onDraw(canvas);


        // Order matters: the background sits under the art, the border and icons sit on top of it,
        // and the progress bar covers the bottom strip.
        drawBoxArtBackground(canvas);
        drawBoxArt(canvas);
        drawBorder(canvas);
        drawTitle(canvas);
        drawParentalBlockLock(canvas);
        drawNotEntitledKey(canvas);

        drawProgressBar(canvas);
        drawNetworkLogo(canvas);


    }

    private void drawBoxArtBackground(Canvas canvas)
    {


        canvas.drawRect( getPaddingLeft(), getPaddingTop(), getPaddingLeft() + imageWidthPx - borderWidth, getPaddingTop()
                + imageHeightPx() - borderWidth,
                dropShadowPaint);

    }

    private void drawBorder(Canvas canvas)
    {
        canvas.drawRect( getPaddingLeft(), getPaddingTop(), getPaddingLeft() + imageWidthPx - borderWidth, getPaddingTop()
                + imageHeightPx() - borderWidth,
                borderPaint);

    }

    private void drawBoxArt(Canvas canvas)
    {
        if (boxArtDrawable != null && boxArtDrawable.getBitmap() != null)
        {
            boxArtDrawable.setAlpha(boxArtAlpha);
            // The bounds use the bitmap's own size, so unscaled short images keep their natural
            // dimensions and are shifted down by getExtraPaddingTop.
            boxArtDrawable.setBounds(getPaddingLeft(), getPaddingTop() + getExtraPaddingTop(), getPaddingLeft() + boxArtDrawable.getBitmap().getWidth(), getPaddingTop() + boxArtDrawable.getBitmap().getHeight() + getExtraPaddingTop());

            boxArtDrawable.draw(canvas);
            // Each visible box-art draw advances the fade and schedules the next frame.
            fadeInNext();

        }

    }

    private void drawNetworkLogo(Canvas canvas)
    {

        if(showNetworkLogo && networkLogoDrawable != null && networkLogoDrawable.getBitmap() != null)
        {

            // The logo sits 5% of the image height below the image. With a 300 px image, it starts
            // 315 px from the top padding.
            networkLogoDrawable.setBounds(getPaddingLeft(),getPaddingTop() + ((imageHeightPx() * 105)/100), getPaddingLeft() + networkLogoDrawable.getBitmap().getWidth(),getPaddingTop() + ((imageHeightPx() * 105)/100) + networkLogoDrawable.getBitmap().getHeight());

            networkLogoDrawable.draw(canvas);

        }

    }


    private int getExtraPaddingTop()
    {
        //how much the padding top needs to be increased for a box art image that is not full size
        //the box art images are vertically centered

        if(boxArtDrawable != null && boxArtDrawable.getBitmap() != null)
        {
            // For example, a 300 px image area with a 113 px bitmap gives 187 / 2 = 93 px of
            // offset. There is no offset when the title is enabled.
            int deltaHeight = imageHeightPx() - boxArtDrawable.getBitmap().getHeight();
            if(deltaHeight > 0 && !showTitle)
            {
                return deltaHeight / 2;
            }

        }

        return 0;

    }

    private boolean showTitle()
    {

        // While box art is loading, no title or gradient is drawn.
        if(boxArtImageRequest != null)
        {
            return false;
        }

        if(boxArtDrawable == null)
        {
            // failed to get image from the image source
            return true ;
        }

        return isNetwogLogoAspectRatio(boxArtDrawable);

    }

    private boolean isNetwogLogoAspectRatio(BitmapDrawable drawable)
    {

        // This needs the drawable to have a bitmap. It counts as the logo shape when the bitmap is
        // more than 10 px shorter than the card, for example a 113 px bitmap against 300 px.
        return drawable != null && (imageHeightPx() - drawable.getBitmap().getHeight()) > 10;

    }

    private void drawParentalBlockLock(Canvas canvas)
    {

        if (vodEvent != null && vodEvent.isParentalRestricted())
        {
            int desiredWidth = imageWidthPx / 3;
            // Keeps the icon's intrinsic aspect ratio. At a 200 px width the icon is 66 px wide,
            // and an intrinsic 48×64 icon becomes 88 px high.
            int desiredHeight = (desiredWidth * parentalControlDrawable.getIntrinsicHeight()) / parentalControlDrawable.getIntrinsicWidth();


            int left = getPaddingLeft() + (imageWidthPx - desiredWidth) / 2;
            int top = getPaddingTop() + (imageHeightPx() - desiredHeight) / 2;
            parentalControlDrawable.setBounds(left, top, left + desiredWidth, top + desiredHeight);

            parentalControlDrawable.draw(canvas);

        }

    }

    private void drawNotEntitledKey(Canvas canvas)
    {

        // The key is skipped when the lock is shown, so the two icons never overlap.
        if (vodEvent != null && !vodEvent.isParentalRestricted() && !vodEvent.isEntitled())
        {
            int desiredWidth = imageWidthPx / 2;
            int desiredHeight = (desiredWidth * notEntitledDrawable.getIntrinsicHeight()) / notEntitledDrawable.getIntrinsicWidth();


            int left = getPaddingLeft() + (imageWidthPx - desiredWidth) / 2;
            // The key's bottom edge sits three quarters of its height above the image bottom. With
            // a 300 px image and a 40 px key, it spans 230 to 270.
            int top = getPaddingTop() + imageHeightPx() - (desiredHeight * 7)/4;
            notEntitledDrawable.setBounds(left, top, left + desiredWidth, top + desiredHeight);

            notEntitledDrawable.draw(canvas);

        }

    }

    private void drawTitle(Canvas canvas) {

        String title = vodEvent != null ? vodEvent.getTitle() : "Long Program Title";

        // The title needs both the showTitle attribute and the showTitle() state check.
        if (showTitle && showTitle())
        {

            // draw a background behind the title text when there is no box art image

            if(boxArtDrawable == null)
            {
                // The gradient paint is created once and reused on later draws.
                if(titleBackgroundPaint == null)
                {
                    titleBackgroundPaint = new Paint();
                    titleBackgroundPaint.setStyle(Paint.Style.FILL);
                    titleBackgroundPaint.setDither(true);
                    titleBackgroundPaint.setShader(new LinearGradient(0, 0, 0, imageHeightPx(), 0xFF404040, 0xFF101010, Shader.TileMode.CLAMP));
                }

                canvas.drawRect(getPaddingLeft() + borderWidth, getPaddingTop() + borderWidth, getPaddingLeft() + imageWidthPx - borderWidth * 2, getPaddingTop() + imageHeightPx() - borderWidth * 2, titleBackgroundPaint);
            }


            //add an ellipsis to the end of the title text if it is too long
            String titleText = TextUtils.ellipsize(
                    title,
                    titlePaint,
                    (int) (getTitleTextWidth() * 1.7),
                    TextUtils.TruncateAt.END
            ).toString();

            //set up the text for drawing, which will automatically wrap to a second line if needed
            StaticLayout textLayout = new StaticLayout(
                    titleText,
                    titlePaint,
                    getTitleTextWidth(),
                    Layout.Alignment.ALIGN_CENTER,
                    1.0f,
                    0.0f,
                    true
            );

            //keep the text centered horizontally
            int textLayoutLeft = getPaddingLeft() + (imageWidthPx - getTitleTextWidth()) /2;

            //start the text 1/6th of the image width from the top
            int textLayoutTop = getPaddingTop() + imageWidthPx /6;

            // StaticLayout draws at the canvas origin, so the canvas is translated and then
            // restored. Without the restore, the later layers would be offset.
            canvas.save();

            // text layout left and top is 0,0 of the canvas
            canvas.translate(textLayoutLeft, textLayoutTop);

            textLayout.draw(canvas);

            // restore back to last canvas state saved above
            canvas.restore();


        }
    }

    private int getTitleTextWidth()
    {
        // Leaves a 5% margin on each side of the text. For example, 200 px gives 180 px.
        return (int)(imageWidthPx * 0.9);
    }

    private void drawProgressBar(Canvas canvas) {
        if (showProgressBar && ServiceManager.isReady() && eventIsInProgress()) {
            // Fill in background of progress bar

            progressBarPaint.setColor(progressBarBgColor);
            progressBarPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(getPaddingLeft(), getPaddingTop() + imageHeightPx() - progressBarHeightPx, getPaddingLeft() + imageWidthPx, getPaddingTop() + imageHeightPx(),
                    progressBarPaint);

            // Fill in filled part of progress bar

            progressBarPaint.setColor(progressBarFgColor);
            progressBarPaint.setStyle(Paint.Style.FILL);
            // The multiplication happens before the division to keep integer precision. For
            // example, 200 × 37 / 100 = 74 px.
            int playedPartWidth = imageWidthPx * getPercentPlayed() / 100;
            canvas.drawRect(getPaddingLeft(), getPaddingTop() + imageHeightPx() - progressBarHeightPx, playedPartWidth + getPaddingLeft(), getPaddingTop() + imageHeightPx(),
                    progressBarPaint);

            // Outline progress bar
            progressBarPaint.setStrokeWidth(1);
            // The stroke width and style are reset on each draw because the same paint is reused
            // for the fills.
            progressBarPaint.setColor(borderPaint.getColor());
            progressBarPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(getPaddingLeft(), getPaddingTop() + imageHeightPx() - progressBarHeightPx, getPaddingLeft() + imageWidthPx, getPaddingTop() + imageHeightPx(),
                    progressBarPaint);
        }
    }

    private int getFinalShowCardAlpha()
    {

        if(vodEvent != null)
        {

            if(!vodEvent.isEntitled() || vodEvent.isParentalRestricted()) {

                // Cards that are not entitled or are parentally restricted fade up to only 45 of
                // 255 opacity, so they look dimmed.
                return 45;
            }

        }

        return 255;
    }


    private boolean eventIsInProgress() {

        if(vodEvent == null)
        {
            // With no event, the bar is shown at the 50% that getPercentPlayed returns in that
            // case.
            return true;
        }

        if(vodEvent.isParentalRestricted() || !vodEvent.isEntitled())
        {
            return false;
        }

        // The bar appears only for assets that have a playback tracker entry and a series id of 0.
        return VodManager.instance.get().getPlaybackTracker().findByAssetId(vodEvent.getId())!= null && vodEvent.getSeriesId() == 0;

    }

    private int getPercentPlayed() {

        if(vodEvent == null)
        {
            return 50;
        }

        // This relies on eventIsInProgress having confirmed that a tracker entry exists for the
        // asset.
        return VodManager.instance.get().getPlaybackTracker().findByAssetId(vodEvent.getId()).getPercentComplete();
    }

    /**
     * This needs a non-null event. The clip label and text both carry the event id, and this card
     * is passed as the drag's local state.
     */
    public void startDrag() {
        // shadow is the card scaled down
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(this) {
            private float scale = 0.66f;
            // The shadow size is fixed from the card size at the moment the drag starts.
            private int shadowWidth = (int) (VodShowCard.this.getWidth() * scale);
            private int shadowHeight = (int) (VodShowCard.this.getHeight() * scale);
            private Matrix scaleMatrix = new Matrix();

            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.setMatrix(scaleMatrix);
                VodShowCard.this.draw(canvas);
            }

            @Override
            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                // The framework asks for metrics before drawing, so the scale is set before
                // onDrawShadow uses the matrix. The touch point is placed at the shadow's centre.
                scaleMatrix.setScale(scale, scale);
                shadowSize.set(shadowWidth, shadowHeight);
                shadowTouchPoint.set(shadowWidth / 2, shadowHeight / 2);
            }
        };
        String eventId = "" + getVodEvent().getId();
        String[] mimeTypes = {"text/plain"};
        ClipData.Item item = new ClipData.Item(eventId);
        startDrag(new ClipData(eventId, mimeTypes, item), shadowBuilder, this, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Forces a redraw whenever window focus changes, so the card repaints with its current
        // state.
        invalidate();
    }

}
