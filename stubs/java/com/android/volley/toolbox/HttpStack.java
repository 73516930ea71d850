/*
 * Stand-in for the Volley HTTP library's transport interface (the library can't be had here):
 * fetches the body of a GET.
 */
package com.android.volley.toolbox;

import java.io.IOException;

public interface HttpStack {
    byte[] performRequest(String url) throws IOException;
}
