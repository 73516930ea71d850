/*
 * Stand-in for the Volley HTTP library's network: runs a request on its transport.
 */
package com.android.volley.toolbox;

import java.io.IOException;

public class BasicNetwork {

    private final HttpStack stack;

    public BasicNetwork(HttpStack stack) {
        this.stack = stack;
    }

    public byte[] performRequest(String url) throws IOException {
        return stack.performRequest(url);
    }
}
