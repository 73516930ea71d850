/*
 * Fetches the DRM session from the session manager through a BackgroundTask started in the
 * constructor. It then passes the session, any error and the cancel flag to an optional listener.
 */
package com.braranex.android.service.drm;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class DrmSessionLoader extends TaskHandle {

    public interface DrmSessionListener {
        void onSessionResult(DrmSession sessionInfo, Throwable error, boolean canceled); 
    }
    
    /**
     * refresh makes the manager fetch anew instead of reusing its cached session; a null listener
     * makes this a fire-and-forget preload.
     */
    public DrmSessionLoader(final boolean refresh, final DrmSessionListener listener) {
        task = new BackgroundTask() {

            @Override
            protected Object work() throws IOException, IllegalAccessException, InstantiationException {
                return loadSession();
            }
            
            protected DrmSession loadSession() throws IOException, IllegalAccessException, InstantiationException {
                DrmSessionManager sessionMgr = DrmSessionManager.INSTANCE.get();
                return sessionMgr.getSession(refresh);
            }

            @Override
            protected void deliverResult(Object result, Throwable throwable, boolean canceled) {
                // The cast is needed because work() returns the session typed as Object.
                notifyListener((DrmSession) result, throwable, canceled);
            }

            protected void notifyListener(DrmSession sessionInfo, Throwable throwable, boolean canceled) {
                if (listener != null) {
                    listener.onSessionResult(sessionInfo, throwable, canceled);
                }
            }
            
        };
        task.start();
    }
}
