/*
 * Answers questions about the device and screen: form factor, orientation, system bar sizes, and
 * whether a context's activity is still alive. It also changes views' layout parameters and
 * listeners. Every method is static and stateless and reads the context's resources or
 * configuration at call time, so results follow configuration changes such as rotation.
 */
package com.braranex.android.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.capabilities.CapabilityType;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.settings.SettingsActivity;

import java.util.ArrayList;

/**
 * Device, screen and view-layout helpers shared by the screens.
 */
public class DeviceUtils {

    /** A tablet has a smallest screen width of at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A large screen is one of Android's large or extra-large screen sizes. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTvDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        // Either feature counts: the older Google TV feature name or the leanback feature.
        return pm.hasSystemFeature("com.google.android.tv") || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Video plays on the same releases that show the Live TV and On Demand buttons. */
    public static boolean isPlaybackSupported(Context context) {
        // True only from API 8 up and on releases other than Honeycomb.
        return !BHNApplication.isHoneycomb() && Build.VERSION.SDK_INT >= 8;
    }

    /** The bundled fonts load from assets on every supported release. */
    public static boolean supportsCustomFonts(Context context) {
        return context != null && context.getAssets() != null;
    }

    /** False once the context's activity is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        // Unwraps wrappers such as a `ContextThemeWrapper` until an `Activity` or a plain context
        // is reached, so a view's themed context is judged by its activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A non-activity context, such as the application, counts as valid whenever it is
        // non-null.
        return context != null;
    }

    public static boolean isSettingsActivity(Activity activity) {
        return activity instanceof SettingsActivity;
    }

    public static int dpToPx(Context context, float dp) {
        // The result is truncated, not rounded: at density 1.5, 10.5dp gives 15.75 and returns 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Context context) {
        return getSystemDimension(context, "navigation_bar_width");
    }

    /** True when the real display is larger than the app's area, i.e. a soft navigation bar takes the rest. */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        // `getRealMetrics` covers the whole display including system bars, `getMetrics` only the
        // app's area. With a real height of 1920 and an app height of 1794 this returns true.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(app);
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // `getIdentifier` returns 0 when the resource does not exist, so a missing system
        // dimension reads as 0 pixels instead of throwing.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Left edge of view in root's coordinates. */
    public static int getLeftOffset(View view, View root) {
        int offset = 0;
        // Adds each view's left edge within its parent, walking up until root. If root is not an
        // ancestor, the sum runs to the top of the hierarchy. Scroll and translation are not
        // counted. A view 10px into a parent that is 20px into root gives 30.
        for (View v = view; v != null && v != root; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            offset += v.getLeft();
        }
        return offset;
    }

    /** Top edge of view in root's coordinates. */
    public static int getTopOffset(View view, View root) {
        int offset = 0;
        // Same walk as `getLeftOffset`, using top edges.
        for (View v = view; v != null && v != root; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            offset += v.getTop();
        }
        return offset;
    }

    public static void setWidth(View view, int width) {
        // `getLayoutParams` is null until the view has parameters or a parent, so these setters
        // are for views already in a layout; `setLayoutParams` then requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setWeight(View view, float weight) {
        // The view's parent must be a `LinearLayout`, otherwise this cast throws
        // `ClassCastException`.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    public static void setViewTopMargin(View view, int topMargin) {
        // The parameters must support margins, otherwise this cast throws `ClassCastException`.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    public static void setTopOffset(View view, int offset) {
        // The offset is applied as a top margin, exactly as `setViewTopMargin` does.
        setViewTopMargin(view, offset);
    }

    public static void setRightOffset(View view, int offset) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.rightMargin = offset;
        view.setLayoutParams(params);
    }

    /** Sets one listener on every given view that exists. */
    public static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null entries are skipped, so views that only some layouts contain can be passed
            // directly.
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** Every view of the given type in the tree under root (root included). */
    public static <T> ArrayList<T> findChildren(View root, Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, ArrayList<T> found) {
        // Depth-first with each parent before its children, so the list follows layout order.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** Dims a control whose capability the account lacks, as the navigation bar does. */
    public static void applyCapability(View view, CapabilityType capability) {
        // Only the alpha changes; the view stays clickable and enabled.
        view.setAlpha(CapabilitiesService.SERVICE.get().isAuthorizedFor2(capability) ? 1.0f : 0.4f);
    }
}
