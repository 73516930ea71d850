/*
 * Joins every cookie in the default CookieManager's store into one Cookie header value, for
 * example "a=1; b=2". On any failure, such as no CookieManager being installed, it logs and
 * returns what it had built so far.
 */
package com.braranex.android.util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;

public class CookieUtil {
    public static String getCookieHeader() {
        String ret = "";
        try {
            CookieManager manager = (CookieManager) CookieHandler.getDefault();
            for (HttpCookie c : manager.getCookieStore().getCookies()) {
                if (ret.length() > 0) {
                    ret += "; ";
                }
                ret += c.getName() + "=" + c.getValue();
            }
        } catch (Throwable t) {
            AppLog.logException("CookieUtil", "getCookie() ", t);
        }
        return ret;
    }

}
