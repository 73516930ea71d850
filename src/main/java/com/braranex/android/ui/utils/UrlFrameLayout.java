/*
 * A FrameLayout whose foreground is an image loaded from a URL through ImageTask. setUrl cancels
 * any task still pending, stores the new URL and submits a task with this view as listener;
 * imageReady applies the image only if it belongs to the current URL.
 */
package com.braranex.android.ui.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.image.ImageTask.ImageListener;

/**
 * UI class which downloads an image as its foreground.
 * 
 */
public class UrlFrameLayout extends FrameLayout implements ImageListener {
    private String url;
    
    private ImageTask task;
    
    public UrlFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UrlFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlFrameLayout(Context context) {
        super(context);
     }

    /**
     * A null URL cancels the pending load but leaves the current foreground in place.
     */
    public void setUrl(String url) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        this.url = url;
        if (this.url != null) {
            task = new ImageTask(this.url, false, this).submit();
        }
    }

    @Override
    public void imageReady(String url, BitmapDrawable image, Throwable exception, boolean isFromCache) {
        // Matching the callback's URL to the current one drops late results from an earlier URL; a
        // null image leaves the foreground unchanged and the task reference kept.
        if (this.url != null && url.equals(this.url) && image != null) {
            setForeground(image);
            task = null;
        }
    }
}
