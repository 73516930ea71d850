package com.braranex.android.service.auth;

import android.app.Activity;
import android.webkit.WebView;

import com.braranex.android.service.Preferences;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

import java.net.HttpURLConnection;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

/**
 * Signs the user in by loading the sign-in URL in a hidden WebView; the WebView's
 * LoginWebViewClient reports the outcome through saveCookies / setInvalidCredentials.
 * Saved credentials, the session cookie and the EULA acceptance live in Preferences.
 */
public class BhtvLoginService {

    private static final String TAG = BhtvLoginService.class.getSimpleName();

    private static final String KEY_USERNAME = "Username";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_COOKIE = "Cookie";
    private static final String KEY_EULA_ACCEPTED_URL = "EulaAcceptedUrl";
    private static final String KEY_PARENTAL_CONTROL = "ParentalControl";

    /**
     * Cleared on logout, so a new instance starts logged out.
     */
    public static final ServiceSingleton<BhtvLoginService> SINGLETON =
            new ServiceSingleton<BhtvLoginService>(BhtvLoginService.class, ServiceSingleton.logoutEvents);

    public static class LoginManagerHolder {
        public static BhtvLoginService instance() {
            return SINGLETON.get();
        }
    }

    public interface LoginCallback {
        void onSuccess();

        void onError(Throwable t);
    }

    public interface LogoutCallback {
        void onComplete();
    }

    private boolean loggedIn;
    private LoginCallback pendingCallback;
    private String pendingUsername;
    private String pendingPassword;

    public static String getEulaUrl() {
        return ServiceUrls.getInstance().getEulaUrl();
    }

    private Preferences prefs() {
        return Preferences.holder.get();
    }

    public boolean hasSavedCredentials() {
        return prefs().getString(KEY_USERNAME) != null && prefs().getString(KEY_PASSWORD) != null;
    }

    public String getUsername() {
        return prefs().getString(KEY_USERNAME);
    }

    public boolean isEulaAccepted() {
        return prefs().getString(KEY_EULA_ACCEPTED_URL) != null;
    }

    public void setEulaAcceptedUrl(String url) {
        prefs().setString(KEY_EULA_ACCEPTED_URL, url);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The session has expired when the session cookie was dropped while logged in.
     */
    public boolean isSessionExpired() {
        return loggedIn && prefs().getString(KEY_COOKIE) == null;
    }

    public void loginWithSavedCredentials(Activity activity, LoginCallback callback, WebView hiddenWebView) {
        login(activity, prefs().getString(KEY_USERNAME), prefs().getString(KEY_PASSWORD), callback, hiddenWebView);
    }

    /**
     * Posts the credentials to the sign-in URL in the hidden WebView; they are saved once it succeeds.
     */
    public void login(Activity activity, String username, String password, LoginCallback callback, WebView hiddenWebView) {
        String url = ServiceUrls.buildAuthUrl();
        if (url == null) {
            callback.onError(new IllegalStateException("No sign-in URL in the configuration"));
            return;
        }
        pendingCallback = callback;
        pendingUsername = username;
        pendingPassword = password;
        AppLog.info(TAG, "login() user=", username);
        hiddenWebView.postUrl(url, ServiceUrls.buildAuthPostData(username, password));
    }

    /**
     * Developer sign-in: uses the customer's Wayfarer cookie from the developer preferences.
     */
    public void refreshCookies(LoginCallback callback) {
        DeveloperPreferenceStore devPrefs = DeveloperPreferenceStore.getInstance();
        pendingCallback = callback;
        pendingUsername = devPrefs.getCustomerUserName();
        pendingPassword = null;
        saveCookies(devPrefs.getCustomerWayfarerCookie(), devPrefs.getCustomerWayfarerCookie());
        setInvalidCredentials(false);
    }

    public void saveCookies(String cookie, String wayfarer) {
        prefs().setString(KEY_COOKIE, cookie);
    }

    public void clearCookies() {
        prefs().remove2(KEY_COOKIE);
    }

    /**
     * Called by LoginWebViewClient when the sign-in page has finished: completes the pending login.
     * Later pages of the same sign-in find nothing pending.
     */
    public void setInvalidCredentials(boolean invalid) {
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if (invalid) {
            loggedIn = false;
            callback.onError(new InvalidCredentialsException());
            return;
        }
        // per-user services are rebuilt for the user now signing in
        ServiceManager.clearPrelogin();
        if (pendingUsername != null) {
            prefs().setString(KEY_USERNAME, pendingUsername);
        }
        if (pendingPassword != null) {
            prefs().setString(KEY_PASSWORD, pendingPassword);
        }
        loggedIn = true;
        callback.onSuccess();
    }

    public void setParentalControl(boolean enabled) {
        prefs().setBoolean(KEY_PARENTAL_CONTROL, enabled);
    }

    /**
     * Clears the per-user services, the session cookie and the saved password.
     */
    public void logout(LogoutCallback callback) {
        ServiceManager.cleanupAfterLogout();
        loggedIn = false;
        clearCookies();
        prefs().remove2(KEY_PASSWORD);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Adds the session cookie to a service connection.
     */
    public void authenticate(HttpURLConnection connection) throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException {
        String cookie = prefs().getString(KEY_COOKIE);
        if (cookie == null) {
            throw new RdvrServiceException("Not signed in");
        }
        if (connection.getRequestProperty(KEY_COOKIE) == null) {
            connection.setRequestProperty(KEY_COOKIE, cookie);
        }
    }
}
