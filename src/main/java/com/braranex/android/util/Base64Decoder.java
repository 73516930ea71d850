/*
 * Passes straight through to `android.util.Base64` in both directions, with its flags and
 * exceptions unchanged.
 */
package com.braranex.android.util;

import android.util.Base64;

/**
 * Base64 text for bytes and back; flags as android.util.Base64.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static String encode(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
