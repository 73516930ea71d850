/*
 * Stand-in for the Volley HTTP library's error type (the library is not served where the build
 * gets its packages): why an image request failed.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
