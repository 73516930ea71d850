/*
 * Carries one image URL and a listener through ImageService and receives Volley's callbacks as an
 * ImageLoader.ImageListener. submit passes the task to the shared ImageService. A response with a
 * bitmap, or an error, stores the result and calls deliver, which hands the URL, image, error and
 * cancelled flag to the listener.
 */
package com.braranex.android.service.image;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageTask implements ImageLoader.ImageListener {

    private static final String TAG = ImageTask.class.getSimpleName();

    public interface ImageListener {
        void imageReady(String url,
                        BitmapDrawable bitmap,
                        Throwable exception,
                        boolean cancelled);
    }

    private String url;
    private BitmapDrawable image;
    private boolean immediate;
    private Throwable exception;
    private ImageLoader.ImageContainer request;
    private ImageListener listener;
    private boolean cancelled;

    public ImageTask(String url, boolean immediate, ImageListener imageListener) {
        this.url = url;
        this.listener = imageListener;
    }

    boolean isListenerMissing() {
        return listener == null;
    }

    /**
     * Returns null when the image arrived during loadImage with isImmediate true, in which case
     * the listener has already been called. Otherwise it returns this so the caller can cancel
     * later.
     */
    public ImageTask submit() {
        ImageService.INSTANCE.get().loadImage(this);
        return immediate ? null : this;
    }

    /**
     * Does nothing without a listener; loadImage never sends such tasks anyway.
     */
    void deliver() {
        if (listener != null) {
            listener.imageReady(url, image, exception, cancelled);
        }
    }

    /**
     * A task that was never submitted, or has no listener, has no request to cancel.
     */
    public void cancel() {
        if (request != null) {
            request.cancelRequest();
        }
        // The flag is set even when no request exists, and is passed to the listener on any later
        // delivery.
        cancelled = true;
    }

    @Override
    public String toString() {
        return "ImageTask [url=" + url + ", image=" + image + ", bitmap=" + (image == null ? null : image.getBitmap()) + ", isImmdiate=" + immediate
               + ", exception=" + exception + ", cancelled=" + cancelled + ", listener=" + listener + "]";
    }


    public String getUrl() {
        return url;
    }

    void setImage(BitmapDrawable image) {
        this.image = image;
    }

    void setException(Throwable exception) {
        this.exception = exception;
    }

    void setRequest(ImageLoader.ImageContainer request) {
        this.request = request;
    }

    void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        setException(error);
        deliver();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley also calls back with a null bitmap, such as before a network load starts. Those
        // calls are ignored, so the listener hears only once an image exists.
        if (response != null && response.getBitmap() != null) {
            setImmediate(isImmediate);
            setImage(new BitmapDrawable(response.getBitmap()));
            deliver();
        }
    }
}
