/*
 * Picks pixel sizes for requested images and appends them to an image URL as query parameters.
 * forView reads a UrlImageView's layout width and height, sizeAtLeast rounds them up onto a fixed
 * ladder of widths that grows by 20% from 30 and keeps the aspect ratio, and buildImageUrl adds
 * the result to a base URL.
 */
package com.braranex.android.ui.utils;

import android.view.ViewGroup;

import com.braranex.android.util.AppLog;

public class ImageSize {
    private static final String TAG = ImageSize.class.getSimpleName();
    
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    static public ImageSize sizeAtLeast(int minWidth, int minHeight) {

        // A minWidth of zero (a view laid out with 0 width) starts from the width of 30.
        if (minWidth == 0) {
            minWidth = 30;
        }
        // The height follows the width by the requested ratio, using integer division.
        int fullHeight = 30 * minHeight / minWidth;
        int fullWidth = 30;
        // Worked example for 100x50: the widths go 30, 36, 43, 51, 61, 73, 87 and then 104, where
        // both sides first reach their minimum, so the result is 104x52.
        while(fullWidth < minWidth || fullHeight < minHeight) {
            fullWidth += (int)(fullWidth * 0.2);
            fullHeight = fullWidth * minHeight / minWidth;
        }
        return new ImageSize(fullWidth, fullHeight);
    }


    public static ImageSize forView(UrlImageView imageView) {
        int width = 30;
        int height = 30;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Layout params can be MATCH_PARENT or WRAP_CONTENT, which are negative; a negative
        // width keeps the default size of 30 by 30.
        if (params != null && params.width >= 0) {
            width = params.width;
            height = params.height;
        }
        return sizeAtLeast(width, height);
    }
    
    public static String buildImageUrl(String baseUrl, ImageSize imageSize) {
        return buildImageUrl(baseUrl, imageSize.width, imageSize.height);
    }
    
    /**
     * For example, a base of "...?id=7" with 104x52 gives "...?id=7&width=104&height=52", because
     * the parameters are joined with "&" and not "?".
     */
    public static String buildImageUrl(String baseUrl, int width, int height) {
        StringBuffer uri = new StringBuffer(baseUrl);
        uri.append("&width=");
        uri.append(width);
        uri.append("&height=");
        uri.append(height);
        AppLog.debug(TAG, "final image url: " + uri);
        return uri.toString();
    }
    
}
