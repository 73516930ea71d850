/*
 * Applies the developer preference that turns off SSL certificate checks. When the preference is
 * set at construction, a trust manager that accepts any certificate chain becomes the default SSL
 * socket factory for every HttpsURLConnection created afterwards. When the preference is off, the
 * constructor does nothing. HttpRequest gets the instance from the ServiceSingleton before opening
 * each connection.
 */
package com.braranex.android.service.http;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.util.AppLog;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TrustService {
    public static ServiceSingleton<TrustService> instance = new ServiceSingleton<>(TrustService.class, ServiceSingleton.logoutPreloginEvents);

    public TrustService() {
        if( DeveloperPreferenceStore.getInstance().isDisableSslCertificateChecks()) {
            AppLog.error("TrustService", "TrustService() installing all-trusting certificate manager");

            // No issuers are advertised, and neither client nor server chains are checked.
            TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
                public void checkClientTrusted(X509Certificate[] certs, String authType) {}
                public void checkServerTrusted(X509Certificate[] certs, String authType) {}
            }
            };

            // If building the TLS context fails, the error is logged and the existing default
            // factory stays in place.
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                AppLog.logException("TrustService", "TrustService: problem installing TrustManager", e);
            }
        }
    }
}
