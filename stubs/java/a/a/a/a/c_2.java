/*
 * Stand-in for the crash-report framework's entry point under its obfuscated name (the framework
 * can't be had): a(Context, kits...) starts the kits; here it records that they were started.
 */
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c_2 {

    private static c_2 instance;

    private final Context context;
    private final List<Object> kits;

    private c_2(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized c_2 a(Context context, Object... kits) {
        instance = new c_2(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                new ArrayList<Object>(Arrays.asList(kits)));
        return instance;
    }

    /** The started instance, or null before a(Context, ...) ran. */
    public static synchronized c_2 getInstance() {
        return instance;
    }

    public List<Object> getKits() {
        return kits;
    }
}
