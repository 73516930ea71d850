package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.braranex.android.service.image.ImageTask;

public class FastUrlImageView extends View implements ImageTask.ImageListener {

    private ImageTask task;
    private BitmapDrawable bitmapDrawable;
    private String url;

    public FastUrlImageView(Context context) {
        super(context);
    }

    public FastUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastUrlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FastUrlImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setUrl(String url) {

        // cancel current ImageTask to prevent new image from being set after async download finishes
        if (task != null) {
            task.cancel();
            task = null;
        }

        // clear current image, if any
        clearImage();

        // Only values starting with "http" load an image; any other value leaves the view empty
        // after the clear above.
        if (url != null && url.startsWith("http")) {
            this.url = url;

            // submit ImageTask to fetch and set async
            task = new ImageTask(this.url, false, this).submit();
        }
    }

    @Override
    public void imageReady(String url, BitmapDrawable bitmapDrawable, Throwable error, boolean memoryCached) {

        // ensure that the requested image matches the one loaded so rapid requests don't result in a mismatch
        if (this.url != null && this.url.equals(url) && bitmapDrawable != null) {
            this.bitmapDrawable = bitmapDrawable;
            invalidate();
        }
    }

    public void clearImage() {
        // clear current image, if any
        if (bitmapDrawable != null) {
            bitmapDrawable = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {

            // Set drawable bounds inside the padding
            bitmapDrawable.setBounds(getPaddingLeft(),
                    getPaddingTop(),
                    getPaddingLeft() + getWidth() - getPaddingLeft() - getPaddingRight(),
                    getPaddingTop() + getHeight() - getPaddingTop() - getPaddingBottom());
            bitmapDrawable.draw(canvas);
        }

    }

}
