/*
 * Wraps one HttpURLConnection per request in a chained builder. The constructor opens the
 * connection with 15-second timeouts and GET, and callers then chain header, method and body
 * setters. connect() then sends the request once and reads the status. Every reading method, such
 * as expectStatus, readJsonFromInput or getResponseCode, calls connect() first, so the first of
 * them runs the network exchange and later ones reuse it. Static state shared by all requests
 * holds the Gson instance, both listeners, the one-time keep-alive setup and the proxy-clearing
 * switch. Failures go to analytics and to the error listener as Program records, and the static
 * helpers at the end chain these steps for common JSON calls.
 */
package com.braranex.android.service.http;

import android.os.Build;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.Preferences;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.ServiceRequest;
import com.braranex.android.service.auth.BhtvLoginService;
import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.GsonMappedWithMaxAgeCachedControl;
import com.braranex.android.util.JsonBean;
import com.braranex.android.util.JsonExclusionStrategy;
import com.braranex.android.util.JsonModel;
import com.braranex.android.util.NetworkStatusListener;
import com.braranex.android.util.PostProcessingTypeAdapterFactory;
import com.braranex.android.util.Program;
import com.braranex.android.util.Utf8FailoverCharset;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Each instance serves one exchange: headers, method, timeouts and body must be set before the
 * first connect(), because HttpURLConnection rejects those changes once connected.
 */
public class HttpRequest {

    private HttpURLConnection connection;
    /**
     * When true, response and error bodies are read through LoggingReader so their text reaches
     * the debug log.
     */
    private static boolean loggingEnabled = true;
    private String requestBody;
    /**
     * Set by the first constructor call, so the keep-alive system properties are written once per
     * process.
     */
    private static boolean poolingConfigured = false;
    /**
     * Set only after a fully successful exchange in connect(); later connect() calls then return
     * at once, and it stays false after any failure.
     */
    private boolean connected;
    /**
     * setMethod checks this and refuses to change the method once it is true.
     */
    private boolean oauthHeaderAdded;

    /**
     * Shared by every request for responses that are not JsonModel types; the factory and
     * exclusion strategy shape how beans are mapped.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new PostProcessingTypeAdapterFactory())
            .setExclusionStrategies(new JsonExclusionStrategy())
            .setPrettyPrinting()
            .create();
    /**
     * Notified from the constructor of every new request, after the default setup and before any
     * caller headers.
     */
    private static HttpRequestListener listener = null;
    /**
     * Receives a Program for each non-2xx response and each socket timeout, but only while
     * service-error reporting is enabled.
     */
    private static NetworkStatusListener errorListener = null;
    
    private static String DATE_HEADER = "Date";
    /**
     * Pattern for the HTTP Date header (day name, day, month, year, time, zone), parsed with
     * Locale.US so English day and month names match.
     */
    private static String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * When true, connect() clears the proxy host properties before each connection is opened.
     */
    private static boolean disableProxyOnConnect = false;

    public static Gson getGson() {
        return gson;
    }

    /**
     * Runs once per process. Keep-alive is off below Froyo or when a proxy host is set; otherwise
     * pooling is on with http.maxConnections set to 6. The flag is set first, so a proxy set or
     * cleared later does not change this choice.
     */
    @SuppressWarnings("deprecation")
	private static void configurePooling() {
        if (!poolingConfigured) {
            poolingConfigured = true;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                AppLog.warn("HttpOp", "configureConnectionPooling() disabling connection pooling because SDK_INT < FROYO");
                System.setProperty("http.keepAlive", "false");
            }
            else if (isProxyConfigured()) {
                AppLog.warn("HttpOp", "configureConnectionPooling() disabling connection pooling because of proxy");
                System.setProperty("http.keepAlive", "false");
            }
            else {
                AppLog.warn("HttpOp", "configureConnectionPooling() using connection pooling");
                System.setProperty("http.keepAlive", "true");
                System.setProperty("http.maxConnections", "6");
            }
        }
    }
    
    /**
     * Replaces the single static error listener; null turns off reporting to it.
     */
    public static void setErrorListener(NetworkStatusListener listener) {
    	errorListener = listener;
    }

    /**
     * An empty proxyHost counts as no proxy, which is the value disableProxy leaves behind.
     */
    private static boolean isProxyConfigured() {
        return System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyHost").length() > 0;
    }

    public HttpRequest(String url) throws IOException {
        configurePooling();
        // Getting the TrustService instance first lets it replace the default SSL socket factory
        // before this connection is created, so the new connection picks that factory up.
        TrustService.instance.getInstance();
        connection = (HttpURLConnection)new URL(url).openConnection();
        // Default 15-second connect and read timeouts; setConnectTimeout and setReadTimeout can
        // override them before connect().
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        get();
        connection.setDoInput(true);
        allowAllHostnames();
        // The listener gets the request before any network traffic, so it can still change headers
        // or settings.
        if (listener != null) {
            listener.onRequest(this);
        }
    }

    /**
     * Connections that are not HTTPS are left with no verifier change.
     */
    private void allowAllHostnames() {
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Hostname checks are skipped only when certificate checks are disabled in developer preferences
                    return DeveloperPreferenceStore.getInstance().isDisableSslCertificateChecks()
                            || HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            });
        }
    }

    /**
     * Sends the stored Cookie preference as it is; no header is added when none is stored.
     */
    public HttpRequest addCookieHeader() {
        String cookie = Preferences.holder.getInstance().getString("Cookie");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return this;
    }

    /**
     * Returns every Set-Cookie value of the response, or null when the response has none.
     */
    public List<String> getSetCookieHeaders() {
        return connection.getHeaderFields().get("Set-Cookie");
    }

    /**
     * basicAuth must already be the encoded credentials; only the "Basic " prefix is added here.
     */
    public HttpRequest addBasicAuth(String basicAuth) {
        connection.setRequestProperty("Authorization", "Basic " + basicAuth);
        return this;
    }

    public HttpRequest addOAuthHeader() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException {
        // When ServiceManager is not ready, authentication is skipped without error and the
        // request goes out without it.
        if (ServiceManager.isReady()) {
            BhtvLoginService.SINGLETON.getInstance().authenticate(connection);
        }
        return this;
    }

    public HttpRequest setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
        return this;
    }

    public HttpRequest setAccept(String contentType) {
        connection.setRequestProperty("ACCEPT", contentType);
        return this;
    }

    public HttpRequest acceptJson() {
        return setAccept("application/json");
    }

    public HttpRequest setContentType(String contentType) {
        connection.setRequestProperty("Content-Type", contentType);
        return this;
    }

    public HttpRequest contentTypeJson() {
        return setContentType("application/json");
    }

    public HttpRequest get() throws ProtocolException {
        return setMethod("GET");
    }

    public HttpRequest post() throws ProtocolException {
        return setMethod("POST");
    }

    public HttpRequest delete() throws ProtocolException {
        return setMethod("DELETE");
    }

    public HttpRequest put() throws ProtocolException {
        return setMethod("PUT");
    }

    private HttpRequest setMethod(String method) throws ProtocolException {
        if (oauthHeaderAdded) {
            throw new IllegalStateException("request method cannot be changed after adding OAuth header");
        }

        connection.setRequestMethod(method);
        return this;
    }

    /**
     * A null body turns output off so connect() writes nothing; any non-null body, even an empty
     * one, is written.
     */
    public HttpRequest setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        connection.setDoOutput(requestBody != null);
        return this;
    }

    /**
     * Sets the body and the JSON content type together.
     */
    public HttpRequest setJsonBody(String requestBody) {
        setRequestBody(requestBody);
        return contentTypeJson();
    }

    public HttpRequest setUserAgent(String userAgent) {
        connection.setRequestProperty("User-Agent", userAgent);
        return this;
    }

    /**
     * Runs the exchange first if it has not happened yet, so any body is sent before the status is
     * read.
     */
    public int getResponseCode() throws IOException {
        connect();
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        connect();
        return connection.getResponseMessage();
    }
    
    public Date getDate() throws IOException {
        connect();
        // A new formatter per call keeps concurrent requests from sharing a SimpleDateFormat,
        // which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date date = null;
        try {
            // A missing header makes parse throw as well, so both a missing and a malformed Date
            // header yield null.
            date = dateFormat.parse(connection.getHeaderField(DATE_HEADER));
        }
        catch (Throwable t) {
            AppLog.debug("HttpOp", "Error parsing date from response header");
        }
        return date;
    }

    /**
     * Connects to the remote server, sends the request body if any and reads the response status.
     * Blocks until complete; on failure the connection is disconnected and the exception rethrown.
     *
     * @return this
     */
    public HttpRequest connect() throws IOException {
        // The whole exchange runs at most once with success; after that, calls return this
        // straight away.
        if (!connected) {
            if (disableProxyOnConnect) {
                disableProxy();
            }
            // Both timings start here: connectMsec covers the connect and the body write, and
            // responseMsec also covers the wait for the status line.
            long startMsec = System.currentTimeMillis();
            try {
                connection.connect();

                // The body must be written after connect() and before getResponseCode(), because
                // asking for the response ends the request output.
                if (requestBody != null) {
                    writeRequestBody();
                }

                long connectMsec = System.currentTimeMillis() - startMsec;

                int responseCode = connection.getResponseCode();
                long responseMsec = System.currentTimeMillis() - startMsec;
                // Any status outside 200-299 is reported when reporting is enabled and a listener
                // is set. For example, 404 or 302 is reported, and 204 is not.
                if ((connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) && (shouldReportServiceError() && errorListener != null)) {
                	Program p = new Program();
                	// The optional server failure headers are copied only when present.
                	if(connection.getHeaderField("X-PI-Auth-Failure") != null) p.setAuthFailure(connection.getHeaderField("X-PI-Auth-Failure"));
                	if(connection.getHeaderField("X-Failure-Reason") != null) p.setFailureReason(connection.getHeaderField("X-Failure-Reason"));
                	p.setStatusCode(connection.getResponseCode());
                	p.setStatusMessage(connection.getResponseMessage());
                	p.setHost(connection.getURL().getHost());
                	p.setPath(connection.getURL().getPath());
                	// A URL without a query is reported with an empty string rather than null.
                	String query = connection.getURL().getQuery() != null ? connection.getURL().getQuery() : "";
                	p.setQuery(query);
                	errorListener.onUpdate(p);
                }

                AppLog.info("HttpOp", "connect() connectMsec=", connectMsec, ", responseMsec=", responseMsec, ", responseCode=", responseCode, "=", statusName(responseCode), ", url=", connection.getURL());
                connected = true;

            }
            catch (Exception e) {
                AppLog.error("HttpOp", "connect() failure timeToFail=", System.currentTimeMillis() - startMsec, ", connectTimeoutMsec=", connection.getConnectTimeout(), ", readTimeoutMsec=", connection.getReadTimeout(), ", url=", connection.getURL(), e);
                // Only socket timeouts go to the timeout tracker and the error listener; other
                // failures are only logged before being rethrown.
                if (e instanceof SocketTimeoutException) {
                    Analytics.holder.get().getErrorEventTracker().trackTimeout(connection.getURL().toString());
                    if (errorListener != null && shouldReportServiceError()) {
                    	Program p = new Program();
                    	p.setStatusMessage(e.getMessage());
                    	p.setStatusCode(HttpURLConnection.HTTP_CLIENT_TIMEOUT);	// synthetic status for a client-side timeout
                    	p.setHost(connection.getURL().getHost());
                    	p.setPath(connection.getURL().getPath());
                    	String query = connection.getURL().getQuery() != null ? connection.getURL().getQuery() : "";
                    	p.setQuery(query);
                    	errorListener.onUpdate(p);
                    }
                }
                // The connection is released before the original exception reaches the caller.
                disconnect();
                throw e;
            }
        }
        return this;
    }
    
    /**
     * Until a config root is loaded, errors are reported by default. After that, both settings
     * flags must be true.
     */
    private boolean shouldReportServiceError() {
        return ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot() != null ? ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isShouldReportFabricCustomEvents() && ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().getFabricCustomEventEnabledServiceError() : true;
    }

    /**
     * Same as expectOkWithBody with an empty analytics label.
     */
    public HttpRequest expectOk() throws IOException {
        return expectOkWithBody("");
    }

    /**
     * body is only passed to analytics as extra context when the status does not match; the
     * helpers below pass the ServiceRequest name.
     */
    public HttpRequest expectOkWithBody(String body) throws IOException{
        connect();
        return expectStatus(body, HttpURLConnection.HTTP_OK);
    }

    /**
     * Returns this when the status equals any expected value, so expectStatus(label, 200, 204)
     * accepts a 204, and with no values every status fails. A mismatch tracks the service error,
     * disconnects and throws HttpException with the URL, status and message.
     */
    public HttpRequest expectStatus(String body, int... expectedStatus) {
        try {
            connect();
    
            int status = connection.getResponseCode();
    
            for (int s : expectedStatus) {
                if (s == status){
                    return this;
                }
            }
            HttpException httpException = new HttpException(connection.getURL().toString(), status, connection.getResponseMessage());
            Analytics.holder.get().getErrorEventTracker().trackServiceError(connection.getResponseCode(), connection.getURL().toString(), connection.getResponseMessage(), body);
            disconnect();
            throw httpException;
        } catch (Throwable t) {
            // rethrown unchanged, checked exceptions included
            throw sneakyThrow(t);
        }
    }

    /**
     * Encodes with String.getBytes(), which uses the platform default charset. Closing the stream
     * finishes the request output.
     */
    private HttpRequest writeRequestBody() throws IOException {
        OutputStream os = connection.getOutputStream();
        try {
            long startMsec = System.currentTimeMillis();
            os.write(requestBody.getBytes());
            os.close();
            long writeMsec = System.currentTimeMillis() - startMsec;
            AppLog.info("HttpOp", "sendRequestBody() writeMsec=", writeMsec, ", url", connection.getURL());
        }
        catch (Exception e) {
            os.close();
            disconnect();
            throw e;
        }
        return this;
    }

    /**
     * JsonModel types are built with their no-argument constructor and fill themselves from a
     * JsonReader; other types go through the shared gson. The stream is closed on both success and
     * failure, and the read time is logged only on success.
     */
    private <T extends JsonBean> T readJson(Class<T> clazz, InputStream inputStream) throws IOException, IllegalAccessException, InstantiationException {
        T t = null;
        long startMsec = System.currentTimeMillis();
        JsonReader reader = null;
        try {
            // Decoding uses Utf8FailoverCharset's decoder instead of the platform default.
            InputStreamReader isr = new InputStreamReader(inputStream, new Utf8FailoverCharset().newDecoder());
            Reader bodyReader = isr;
            if (loggingEnabled) {
                bodyReader = new LoggingReader(isr);
            }
            reader = new JsonReader(bodyReader);
            if (JsonModel.class.isAssignableFrom(clazz)) {
                t = clazz.newInstance();
                ((JsonModel) t).readJson2(reader);
            }
            else {
                // gson reads bodyReader directly; reader wraps the same stream, so closing reader
                // below still closes the input.
                t = gson.fromJson(bodyReader, clazz);
                // Such beans also receive the raw Cache-Control header of the response.
                if (t instanceof GsonMappedWithMaxAgeCachedControl) {
                    ((GsonMappedWithMaxAgeCachedControl)t).setCacheControlHeader(connection.getHeaderField("Cache-Control"));
                }
            }
            reader.close();
        }
        catch (Exception e) {
            if (reader != null) {
                reader.close();
            }
            throw e;
        }

        long readMsec = System.currentTimeMillis() - startMsec;

        AppLog.info("HttpOp", "readJsonMappedFromStream() readMsec=", readMsec, ", url=", connection.getURL());
        return t;
    }

    /**
     * HttpURLConnection throws IOException from getInputStream for error statuses, so this fails
     * on a 4xx or 5xx response.
     */
    public <T extends JsonBean> T readJsonFromInput(Class<T> clazz) throws IOException, IllegalAccessException, InstantiationException {
        connect();
        return readJson(clazz, connection.getInputStream());
    }

    public <T extends JsonBean> T readJsonFromError(Class<T> clazz) throws IOException, IllegalAccessException, InstantiationException {
        connect();
        return readJson(clazz, connection.getErrorStream());
    }

    /**
     * Falls back to the error stream when reading the normal body fails. For example, a 404 makes
     * getInputStream throw, so the JSON error body is parsed into clazz instead; exceptions from
     * the fallback propagate.
     */
    public <T extends JsonBean> T readJsonFromInputOrError(Class<T> clazz) throws IOException, IllegalAccessException, InstantiationException {
        T t = null;
        try {
            t = readJsonFromInput(clazz);
        }
        catch(Exception e) {
            AppLog.info("HttpOp", "readJsonMappedFromInputOrErrorStream() ", e);
            t = readJsonFromError(clazz);
        }

        return t;
    }

    /**
     * Same as readJsonFromInput; the static helpers call this one after their status check.
     */
    public <T extends JsonBean> T readJsonStream(Class<T> clazz) throws IOException, IllegalAccessException, InstantiationException {
        connect();
        return readJson(clazz, connection.getInputStream());
    }

    /**
     * Returns the lines of the HTTP error response body.
     */
    public ArrayList<String> readErrorLines() throws IOException {
        // Does not call connect(), so the exchange must already have run, for example through a
        // status check, for an error stream to exist.
        ArrayList<String> lines = new ArrayList<String>();

        //
        // Wrap error stream with logging reader if logging is enabled.
        //
        InputStreamReader isr = new InputStreamReader(connection.getErrorStream(), new Utf8FailoverCharset().newDecoder());
        Reader bodyReader = isr;
        if (loggingEnabled) {
            bodyReader = new LoggingReader(isr);
        }

        // readLine drops the line terminators; readErrorText adds a newline back after each line.
        BufferedReader reader = new BufferedReader(bodyReader);
        try {
            String line;
            while((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        }
        catch (Exception e) {
            reader.close();
            throw e;
        }

        return lines;
    }

    /**
     * Returns the full HTTP error response body as a string.
     */
    public String readErrorText() throws IOException {
        // Every line gets a trailing newline, so an error body "a\r\nb" becomes "a\nb\n".
        StringBuilder text = new StringBuilder();

        ArrayList<String> lines = readErrorLines();
        for (String line : lines) {
            text.append(line);
            text.append('\n');
        }

        return text.toString();
    }

    /**
     * Disconnects the underlying connection; failures are logged and ignored.
     */
    public void disconnect() {
        try {
            connection.disconnect();
        }
        catch (Throwable e) {
            AppLog.logException("HttpOp", "disconnect()", e);
        }
    }

    /**
     * Names the standard HttpURLConnection codes for logging. Any other code, for example 418,
     * yields "Unrecognized response code : 418".
     */
    public static String statusName(int statusCode) {
        String name;
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK: 		         name = "HTTP_OK"; 			    break;
            case HttpURLConnection.HTTP_CREATED:	         name = "HTTP_CREATED";			break;
            case HttpURLConnection.HTTP_ACCEPTED:	         name = "HTTP_ACCEPTED";		break;
            case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:   name = "HTTP_NOT_AUTHORITATIVE";        break;
            case HttpURLConnection.HTTP_NO_CONTENT:          name = "HTTP_NO_CONTENT";        break;
            case HttpURLConnection.HTTP_RESET:               name = "HTTP_RESET";        break;
            case HttpURLConnection.HTTP_PARTIAL:             name = "HTTP_PARTIAL";        break;
            case HttpURLConnection.HTTP_MULT_CHOICE:         name = "HTTP_MULT_CHOICE";           break;
            case HttpURLConnection.HTTP_MOVED_PERM: 	     name = "HTTP_MOVED_PERM"; 		    break;
            case HttpURLConnection.HTTP_MOVED_TEMP: 	     name = "HTTP_MOVED_TEMP";          break;
            case HttpURLConnection.HTTP_SEE_OTHER:           name = "HTTP_SEE_OTHER";        break;
            case HttpURLConnection.HTTP_NOT_MODIFIED:        name = "HTTP_NOT_MODIFIED";        break;
            case HttpURLConnection.HTTP_USE_PROXY:           name = "HTTP_USE_PROXY";        break;
            case HttpURLConnection.HTTP_BAD_REQUEST: 		 name = "HTTP_BAD_REQUEST";         break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:        name = "HTTP_UNAUTHORIZED";    break;
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED: 	 name = "HTTP_PAYMENT_REQUIRED";        break;
            case HttpURLConnection.HTTP_FORBIDDEN: 			 name = "HTTP_FORBIDDEN";          break;
            case HttpURLConnection.HTTP_NOT_FOUND: 			 name = "HTTP_NOT_FOUND";          break;
            case HttpURLConnection.HTTP_BAD_METHOD: 			 name = "HTTP_BAD_METHOD";          break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE: 			 name = "HTTP_NOT_ACCEPTABLE";          break;
            case HttpURLConnection.HTTP_PROXY_AUTH: 			 name = "HTTP_PROXY_AUTH";          break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT: 			 name = "HTTP_CLIENT_TIMEOUT";          break;
            case HttpURLConnection.HTTP_CONFLICT: 			 name = "HTTP_CONFLICT";          break;
            case HttpURLConnection.HTTP_GONE: 			 name = "HTTP_GONE";          break;
            case HttpURLConnection.HTTP_LENGTH_REQUIRED: 			 name = "HTTP_LENGTH_REQUIRED";          break;
            case HttpURLConnection.HTTP_PRECON_FAILED: 			 name = "HTTP_PRECON_FAILED";          break;
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE: 			 name = "HTTP_ENTITY_TOO_LARGE";          break;
            case HttpURLConnection.HTTP_REQ_TOO_LONG: 			 name = "HTTP_REQ_TOO_LONG";          break;
            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: 			 name = "HTTP_UNSUPPORTED_TYPE";          break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR: 			 name = "HTTP_INTERNAL_ERROR";          break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED: 			 name = "HTTP_NOT_IMPLEMENTED";          break;
            case HttpURLConnection.HTTP_BAD_GATEWAY: 			 name = "HTTP_BAD_GATEWAY";          break;
            case HttpURLConnection.HTTP_UNAVAILABLE: 			 name = "HTTP_UNAVAILABLE";          break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: 			 name = "HTTP_GATEWAY_TIMEOUT";          break;
            case HttpURLConnection.HTTP_VERSION: 			 name = "HTTP_VERSION";          break;
            default: 								 name = "Unrecognized response code : " + statusCode; break;
        }
        return name;
    }

    /**
     * Authenticated GET of JSON. The method is set before addOAuthHeader, which the setMethod
     * guard requires, and any status but 200 throws before parsing.
     */
    public static <T extends JsonBean> T fetchJson(String urlStr, Class<T> clazz) throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).get().acceptJson().addOAuthHeader().expectOk().readJsonStream(clazz);
    }

    /**
     * PUTs a JSON body with the stored cookie and returns the request after a 200 check, without
     * reading the response; whichCall labels a failure in analytics.
     */
    public static HttpRequest putJson(String urlStr, String json, ServiceRequest whichCall) throws IOException {
        return new HttpRequest(urlStr).put().setJsonBody(json).addCookieHeader().expectOkWithBody(whichCall.toString());
    }

    /**
     * Sends both the stored cookie and OAuth authentication, then parses the 200 response.
     */
    public static <T extends JsonBean> T getJsonWithCookie(String urlStr, Class<T> clazz, ServiceRequest whichCall) throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).get().acceptJson().addCookieHeader().addOAuthHeader().expectOkWithBody(whichCall.toString()).readJsonStream(clazz);
    }
    
    public static <T extends JsonBean> T getJsonWithBody(String urlStr, Class<T> clazz, ServiceRequest whichCall) throws IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).get().acceptJson().addCookieHeader().expectOkWithBody(whichCall.toString()).readJsonStream(clazz);
    }

    /**
     * Sets a custom User-Agent and sends no cookie.
     */
    public static <T extends JsonBean> T postJsonWithUserAgent(String urlStr, String body, String userAgent, Class<T> clazz, ServiceRequest whichCall) throws IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).post().setJsonBody(body).acceptJson().setUserAgent(userAgent).expectOkWithBody(whichCall.toString()).readJsonStream(clazz);
    }

    /**
     * POSTs with no body: setRequestBody is never called, so connect() writes nothing.
     */
    public static <T extends JsonBean> T postJsonWithCookie(String urlStr, Class<T> clazz, ServiceRequest whichCall) throws IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).post().acceptJson().addCookieHeader().expectOkWithBody(whichCall.toString()).readJsonStream(clazz);
    }

    /**
     * Sends the cookie together with Basic auth; a non-200 status is tracked with an empty label.
     */
    public static <T extends JsonBean> T postJsonWithBasicAuth(String urlStr, String body, Class<T> clazz, String basicAuth) throws IOException, IllegalAccessException, InstantiationException {
        return new HttpRequest(urlStr).post().setJsonBody(body).acceptJson().addCookieHeader().addBasicAuth(basicAuth).expectOk().readJsonStream(clazz);
    }

    /**
     * When enabled, the proxy system properties are cleared before each connection.
     */
    public static void setDisableProxyOnConnect(boolean doDisable) {
        disableProxyOnConnect = doDisable;
    }

    /**
     * Blanks both proxy host properties when either is set; the change is process-wide and affects
     * every later connection.
     */
    private void disableProxy() {
        String proxy = System.getProperty("http.proxyHost", "");
        String secureProxy = System.getProperty("https.proxyHost", "");
        boolean shouldDisable = proxy.length() > 0 || secureProxy.length() > 0;

        if (shouldDisable) {
            // A new Exception is logged so that the previous proxy values and the calling stack
            // are recorded.
            AppLog.logException("HttpOp", "disableProxy() disabling proxy", new Exception("Disabling proxy http.proxyHost=" + proxy + ", https.proxyHost=" + secureProxy));
            System.getProperties().setProperty("http.proxyHost", "");
            System.getProperties().setProperty("https.proxyHost", "");
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it, by casting to an inferred
     * unchecked type. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
