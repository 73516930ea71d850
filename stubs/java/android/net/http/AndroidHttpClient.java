/*
 * Stand-in for android.net.http.AndroidHttpClient, which newer SDKs no longer ship: only the
 * factory that ImageService's pre-SDK-9 branch names. The image stand-in fetches over
 * HttpURLConnection, so the client carries just its user agent.
 */
package android.net.http;

public final class AndroidHttpClient {

    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public String getUserAgent() {
        return userAgent;
    }
}
