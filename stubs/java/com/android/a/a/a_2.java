/*
 * Stand-in for the cast-session helper (com.android.a.a.a_2) that Live TV calls through its
 * create / resume / destroy hooks. There is no cast device here: it only tracks the activity it
 * was handed and never casts.
 */
package com.android.a.a;

import android.app.Activity;
import android.content.Context;

public class a_2 {
    private static a_2 instance;

    private Activity activity;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Activity created. */
    public void a(Activity activity) {
        this.activity = activity;
    }

    /** Activity resumed. */
    public void c(Activity activity) {
        this.activity = activity;
    }

    /** Activity destroyed. */
    public void b(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /** Never casting: there is no cast device. */
    public boolean isCasting() {
        return false;
    }
}
