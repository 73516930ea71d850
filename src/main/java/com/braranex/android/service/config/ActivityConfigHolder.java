/*
 * Keeps one downloaded ConfigRoot, and the server date of the response that produced it, behind
 * the ServiceSingleton CONFIG_HOLDER. fetchConfig downloads and parses JSON from the URL held in
 * deviceId only when nothing is held yet or a refresh is requested; otherwise it returns the held
 * object. getConfigRoot and getFetchDate only read the last stored values and never fetch.
 */
package com.braranex.android.service.config;

import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.service.operatormessage.OperatorMsgService;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.async.ServiceUrls;

import java.io.IOException;
import java.util.Date;

/**
 * Fetches, parses and stores the ActivityConfig.
 */
public class ActivityConfigHolder
{
   public static final String TAG = ActivityConfigHolder.class.getSimpleName();

   public static final ServiceSingleton<ActivityConfigHolder> CONFIG_HOLDER = new ServiceSingleton<ActivityConfigHolder>(
         ActivityConfigHolder.class, ServiceSingleton.clearAllEvents);

   private final String deviceId = ServiceUrls.getConfigUrl();

   private ConfigRoot config;
   private Date fetchDate;

   public Date getFetchDate()
   {
      return fetchDate;
   }

   public ConfigRoot getConfigRoot()
   {
      return config;
   }

   public synchronized ConfigRoot fetchConfig(boolean refresh) throws IOException, IllegalAccessException,
         InstantiationException
   {
      // Because the method is synchronized, concurrent callers run one at a time, so a later
      // caller without refresh finds the config the earlier one stored and skips the request.
      if (config == null || refresh)
      {
         final HttpRequest request = new HttpRequest(deviceId).acceptJson().connect();
         AppLog.debug(TAG, "HttpOp.connect() calling ActivityConfig...");
         AppLog.debug(TAG, "config: " + config + "\nrefresh: " + refresh);

         // A 410 response never replaces the held config: the error body decides which
         // IllegalArgumentException is thrown, and config and fetchDate keep their previous
         // values.
         if (request.getResponseCode() == 410)
         {
            String responseText = request.readErrorText();
            if (responseText.contains("Expired"))
            {
               throw new IllegalArgumentException("activity config expired");
            } else
            {
               throw new IllegalArgumentException("HTTP response code: " + request.getResponseCode() + " message="
                     + request.getResponseMessage());
            }
         } else
         {
            config = request.readJsonStream(ConfigRoot.class);
            fetchDate = request.getDate();
            ActivityConfigHolder configHolder = ActivityConfigHolder.CONFIG_HOLDER.get();
           
            //Get operator Message
            boolean operatorMessagingEnabled = configHolder.getConfigRoot().getSettings().isOperatorMessageEnabled();

            // Failures while refreshing operator messages are logged and swallowed, so they cannot
            // turn a successful config fetch into an error.
            if (operatorMessagingEnabled) {
               try {
                  OperatorMsgService.instance.get().refreshMessages();
               } catch (Throwable e){
                  AppLog.logException(TAG, "getConfig() error getting operator messages", e);
               }
            }
         }
      }
      return config;
   }
}
