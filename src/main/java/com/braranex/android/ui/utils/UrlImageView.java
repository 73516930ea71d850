package com.braranex.android.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.BHTV.R.styleable;
import com.braranex.android.service.image.ImageTask;
import com.braranex.android.service.image.ImageTask.ImageListener;

/**
 * UI class which downloads an image; calling {@link UrlImageView#setUrl(String)} cancels the current
 * download and starts a new one.
 * 
 * It may display a View in the hierarchy which shows while the image is not loaded yet.  This View is given by its id as an attribute in the XML.
 */
public class UrlImageView extends ImageView implements ImageListener {
    private String url;

    private ImageTask task;

    private View viewToShowWhileLoading;
    private int viewToShowWhileLoadingId;


    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the id of a sibling view that is shown while the image loads; 0 means there is
        // none.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, styleable.UrlImageView);
        viewToShowWhileLoadingId = attributes.getResourceId(styleable.UrlImageView_viewToShowWhileLoading, 0);
        attributes.recycle();
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
     }

    /**
     * This constructor reads no attributes, so there is no loading view unless
     * setViewToShowWhileLoading is called.
     */
    public UrlImageView(Context context) {
        super(context, null);
     }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The loading view is looked up after layout, when the view is attached and its ancestors
        // can be searched.
        findViewToShowWhileLoading();
        updateViewToShowWhileLoading();
    }


    private void findViewToShowWhileLoading() {
        if(viewToShowWhileLoadingId != 0) {
            if(viewToShowWhileLoading == null) {
                viewToShowWhileLoading = null;
                ViewParent parent = getParent();
                // Searches up through the ancestors until one contains the id. If no ancestor has
                // it, the search stops at the root and no loading view is used.
                while(viewToShowWhileLoading == null && parent != null) {
                    if(parent instanceof View) {
                        viewToShowWhileLoading = ((View)parent).findViewById(viewToShowWhileLoadingId);
                    }
                    parent = parent.getParent();
                }
            }
        }
    }

    public void setUrl(String url) {
        // Any value not starting with "http" is treated like null: the image is cleared and no
        // download starts.
        if (url != null && !url.startsWith("http")) {
            url = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        this.url = url;
        // The old image is cleared at once so it is not shown while the new one loads.
        setImageDrawable(null);
        if (this.url != null) {
            task = new ImageTask(this.url, false, this).submit();
            updateViewToShowWhileLoading();
        }
    }

    @Override
    public void imageReady(String url, BitmapDrawable image, Throwable exception, boolean isFromCache) {
        if (this.url != null && url.equals(this.url) && image != null) {
            setImageDrawable(image);
            task = null;
            updateViewToShowWhileLoading();
        }
    }

    /**
     * The loading view is visible only while a task is pending; task is cleared when a matching
     * image arrives.
     */
    private void updateViewToShowWhileLoading() {
        if(this.viewToShowWhileLoading != null) {
            this.viewToShowWhileLoading.setVisibility(task == null ? View.GONE : View.VISIBLE);
        } 
    }


    public void setViewToShowWhileLoading(View viewToShowWhileLoading) {
        this.viewToShowWhileLoading = viewToShowWhileLoading;
        updateViewToShowWhileLoading();
    }
}
