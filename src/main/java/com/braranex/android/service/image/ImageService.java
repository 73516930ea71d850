/*
 * Sets up one Volley request queue with a disk cache and an in-memory bitmap cache, both sized
 * from the screen, and loads images for ImageTask objects through Volley's ImageLoader. The shared
 * instance lives in INSTANCE. The queue is started in the constructor; stop and restart pause and
 * resume it, and cancelAll cancels everything queued.
 */
package com.braranex.android.service.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.UrlUtils;

import java.io.File;

/**
 * Image service based on Google Volley.
 */
public class ImageService {

    private static final String TAG = ImageService.class.getSimpleName();

    /**
     * clear cancels queued requests only when an instance is set, then runs the base clear.
     */
    public static final ServiceSingleton<ImageService> INSTANCE = new ServiceSingleton<ImageService>(
            ImageService.class, ServiceSingleton.logoutPreloginEvents) {
        @Override
        public void clear() {
            if (this.isSet()) {
                ImageService imageService = this.get();
                imageService.cancelAll();
            }
            super.clear();
        }
    };

    private DiskBasedCache diskCache;
    private RequestQueue requestQueue;
    private ImageCache memCache;
    private ImageLoader imageLoader;

    /**
     * Built from the media services root developer setting, so it changes only after
     * DeveloperPreferenceStore re-reads.
     */
    public static String getServiceUrl() {
        return DeveloperPreferenceStore.getInstance().getMediaServicesRoot() + "/imageserver";
    }

    public ImageService() {
        Context appContext = ServiceManager.getAppContext();

        // bytes needed for one full screen of ARGB pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ServiceManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080x1920 screen gives 8,294,400 bytes per screen. The disk cache then gets
        // 8,294,400 x 25 x 0.2 = 41,472,000 bytes, and the memory cache 8,294,400 x 5 = 41,472,000
        // bytes, so both hold five screens.
        int screenImageBytes = displayMetrics.heightPixels * displayMetrics.widthPixels * 4;
        int diskCacheBytes = (int) (screenImageBytes * 25 * 0.2f);
        int memCacheBytes = screenImageBytes * 5;

        AppLog.info(TAG, "VolleyImageService() diskCacheBytes=", diskCacheBytes, ", memCacheBytes=", memCacheBytes);

        File rootCache = new File(appContext.getCacheDir(), "imagecache");
        HttpStack stack = null;

        // Stays volley/0 when the package is not found; only the HttpClientStack branch uses it.
        String userAgent = "volley/0";
        try {
            String packageName = appContext.getPackageName();
            PackageInfo info = appContext.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (stack == null) {
            // API 9 and above use HttpURLConnection through HurlStack; older versions use Apache
            // HttpClient.
            if (Build.VERSION.SDK_INT >= 9) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }
        BasicNetwork network = new BasicNetwork(stack);

        diskCache = new DiskBasedCache(rootCache, diskCacheBytes);
        requestQueue = new RequestQueue(diskCache, network);
        // Starting here means loads work as soon as the constructor returns.
        requestQueue.start();

        memCache = new ImageCache(memCacheBytes);
        imageLoader = new ImageLoader(requestQueue, memCache);
    }

    /**
     * Tasks without a listener are skipped and keep a null request. Volley's ImageLoader.get can
     * call the task's onResponse before it returns, on a memory cache hit, so the task may already
     * hold its image when setRequest runs.
     */
    public void loadImage(ImageTask imageTask) {

        if (!imageTask.isListenerMissing()) {
            ImageLoader.ImageContainer request = imageLoader
                    .get(
                            toHttpUrl(imageTask.getUrl()),
                            imageTask);
            imageTask.setRequest(request);
        }
    }

    private static String toHttpUrl(String imageUrl) {
        return UrlUtils.rewriteUrl(imageUrl);
    }

    /**
     * Stops the queue's dispatch threads; restart calls start again on the same queue.
     */
    public void stop(){
        requestQueue.stop();

    }

    public void restart(){
        requestQueue.start();
    }

    public void cancelAll(){
        // The filter accepts every request, so every request in the queue is cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

}
