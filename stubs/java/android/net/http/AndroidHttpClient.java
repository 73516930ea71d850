/*
 * Stand-in for android.net.http.AndroidHttpClient, which newer SDKs no longer ship: only the
 * factory that ImageService's pre-SDK-9 branch names, an Apache HTTP client that sends the given
 * user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    /**
     * Sets only the user agent, while the platform's factory also sets its own timeouts.
     */
    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
