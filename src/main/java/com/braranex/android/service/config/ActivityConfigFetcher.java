/*
 * Delivers the activity config to a ConfigCallback. It either answers at once with the config
 * already held by ActivityConfigHolder.CONFIG_HOLDER, or runs fetchConfig on a BackgroundTask and
 * forwards that outcome. The constructor itself starts the work, so creating an instance is the
 * whole call. The inherited task field is assigned only when a background fetch starts.
 */
package com.braranex.android.service.config;

import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

/**
 * Get the activity config object, getting it from the CONFIG_HOLDER if possible, fetching if necessary. Upon getting the
 * object a caller will receive it in a ConfigCallback.onResult()
 */
public class ActivityConfigFetcher extends TaskHandle
{
   public static final String TAG = ActivityConfigFetcher.class.getSimpleName();

   public interface ConfigCallback
   {
      void onResult(ConfigRoot config, Throwable exception, boolean fromCache);
   }

   public ActivityConfigFetcher(final boolean refresh, final ConfigCallback callback)
   {
      // A held config with refresh false is returned before any task is created, so the callback
      // runs on the constructing thread and task stays unassigned.
      final ConfigRoot config = ActivityConfigHolder.CONFIG_HOLDER.get().getConfigRoot();
      if (config != null && !refresh)
      {
         callback.onResult(config, null, false);
         return;
      }

      task = new BackgroundTask<ConfigRoot>()
      {
         @Override
         protected void deliverResult(ConfigRoot result, Throwable e, boolean cancel)
         {
            if (callback != null)
            {
               // The result, the error and the task's cancel flag are forwarded unchanged, and a
               // null callback drops them.
               callback.onResult(result, e, cancel);
            }
         }

         @Override
         protected ConfigRoot work() throws IOException, IllegalAccessException, InstantiationException
         {
            AppLog.debug(TAG, "Executing the AsyncTask to get the ActivityConfig");
            ActivityConfigHolder activityConfig = ActivityConfigHolder.CONFIG_HOLDER.get();
            ConfigRoot config = activityConfig.fetchConfig(refresh);
            return config;
         }
      };
      task.start();
   }
}
