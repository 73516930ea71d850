package com.braranex.android.service.config;

import android.os.SystemClock;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DeprecationUtils
{
   /**
    * The SystemClock elapsed-realtime instant, in milliseconds, after which the app counts as deprecated; 0 when not set.
    */
   private static long deprecateOffsetMs = 0;

   /**
    * Anchors the deprecation date to the monotonic clock using head-end time, so later checks do
    * not depend on the device clock. For example, deprecation 2 h after head-end time with
    * elapsedRealtime at 10 000 ms gives 7 210 000 ms.
    */
   public static void setDeprecationReference(Date headEndTime)
   {
      final ActivityConfigHolder activityConfig = ActivityConfigHolder.CONFIG_HOLDER.get();

      Date deprecateDate = activityConfig.getConfigRoot().getSettings().getOneAppDeprecateDate();
      if ((deprecateDate != null) && (headEndTime != null))
      {
         long elapsedNow = SystemClock.elapsedRealtime();

         long offset = (deprecateDate.getTime() - headEndTime.getTime());
         DeprecationUtils.deprecateOffsetMs = offset + elapsedNow;
      } else
      {
         // 0 turns off the elapsed-clock check in isAppDeprecated().
         DeprecationUtils.deprecateOffsetMs = 0;
      }
   }

   /**
    * Is this application deprecated?
    * 
    * @return true if the application is deprecated, otherwise false
    */
   public static boolean isAppDeprecated()
   {
      final ActivityConfigHolder activityConfig = ActivityConfigHolder.CONFIG_HOLDER.get();
      // Assumes a config has already been fetched, otherwise getConfigRoot() is null and this
      // throws.
      BhtvConfigSettings settings = activityConfig.getConfigRoot().getSettings();

      boolean appDeprecated;
      
      boolean epochMaskDeprecated = (DeprecationUtils.deprecateOffsetMs != 0 && SystemClock.elapsedRealtime() > DeprecationUtils.deprecateOffsetMs);
      Date deprecateDate = settings.getOneAppDeprecateDate();
      if (epochMaskDeprecated)
      {
         // true - once the elapsed clock has passed the deprecation instant, stay deprecated for as long as the app runs
         appDeprecated = true;
      } else
      {
         // true if we have set the flag - indicating immediate deprecation, OR
         // a deprecation date exists and now is after it
         appDeprecated = (settings.isOneAppDeprecateApp()) || ((deprecateDate != null) && (new Date().after(deprecateDate)));
      }

      return appDeprecated;
   }

   public static boolean isDeprecatedMessageActive(Date headEndTime)
   {
      final ActivityConfigHolder activityConfig = ActivityConfigHolder.CONFIG_HOLDER.get();
      BhtvConfigSettings settings = activityConfig.getConfigRoot().getSettings();

      Date currentDate;
      Date deprecateMessageDate = settings.getOneAppDeprecatedMessageBeginDate();
      if (deprecateMessageDate != null)
      {
         // Head-end time is preferred, and the device clock is used only when it is missing.
         currentDate = headEndTime == null ? new Date() :headEndTime;
      }
      else
      {
         currentDate = null;
      }
      
      // true - once we know its date, and our current date is after it
      return (currentDate == null || deprecateMessageDate == null) ? false : (currentDate.after(deprecateMessageDate));
   }

   /**
    * Gives the whole days until the message begins plus the configured duration, never below 0.
    * For example, 2.5 days before the begin date with a duration of 7 gives 2 + 7 = 9.
    */
   public static long getDeprecatedMessageDaysLeft(Date headEndTime)
   {
      final ActivityConfigHolder activityConfig = ActivityConfigHolder.CONFIG_HOLDER.get();
      BhtvConfigSettings settings = activityConfig.getConfigRoot().getSettings();
      long days = 0;

      // null when not set up
      Date deprecateMessageDate = settings.getOneAppDeprecatedMessageBeginDate();

      int daysToAdd = settings.getOneAppDeprecatedMessageDurationsInDays();
      if ((deprecateMessageDate != null) && (daysToAdd != 0))
      {
         Date currentDate = headEndTime == null ? new Date() : headEndTime;

         long diff = deprecateMessageDate.getTime() - currentDate.getTime();

         // convert truncates toward zero, so a part-day in the future or past counts as 0 days.
         long daysTill = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
         daysTill += daysToAdd;
         days = Math.max(daysTill, 0);
      }

      return days;
   }
}
