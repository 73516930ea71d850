/*
 * Stand-in for the Volley HTTP library's image loader: a bitmap from the memory cache is handed
 * back at once; otherwise the listener first gets an empty container (immediate), then the
 * decoded bitmap (or an error) once the queue has fetched it, and the memory cache keeps it.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String key, Bitmap bitmap);
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final String url;
        private RequestQueue.Request request;

        ImageContainer(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return url;
        }

        public void cancelRequest() {
            if (request != null) {
                request.cancel();
            }
        }
    }

    private final RequestQueue requestQueue;
    private final ImageCache imageCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this.requestQueue = requestQueue;
        this.imageCache = imageCache;
    }

    public ImageContainer get(final String url, final ImageListener listener) {
        Bitmap cached = imageCache.getBitmap(url);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url);
            listener.onResponse(container, true);
            return container;
        }
        final ImageContainer container = new ImageContainer(null, url);
        listener.onResponse(container, true);
        container.request = new RequestQueue.Request() {
            private volatile boolean canceled;

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public void cancel() {
                canceled = true;
            }

            @Override
            public void deliverResponse(byte[] data) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    listener.onErrorResponse(new VolleyError("Not an image: " + url));
                    return;
                }
                imageCache.putBitmap(url, bitmap);
                container.bitmap = bitmap;
                listener.onResponse(container, false);
            }

            @Override
            public void deliverError(VolleyError error) {
                listener.onErrorResponse(error);
            }
        };
        requestQueue.add(container.request);
        return container;
    }
}
