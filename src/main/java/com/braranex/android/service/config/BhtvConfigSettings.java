package com.braranex.android.service.config;

import android.os.Build;

import com.braranex.android.util.GsonMappedWithToString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Settings block of the activity config, filled by Gson from the "settings" object. Fields the
 * JSON omits keep the initializer values below, and fields with no initializer stay null.
 */
public class BhtvConfigSettings extends GsonMappedWithToString
{
   private static final String TAG = BhtvConfigSettings.class.getSimpleName();

   private String auth_url;
   private String headend_info;
   private String stbs;
   private String guide;
   private String onNowAndNext;
   private String availableLiveChannelsUri;
   private String ovp_auth_url;
   private String epgOnNowAndNextUri;
   private String epgGuideChannelsUri;
   private String stbUpdateNameUri;
   private String stbTuneUri;
   private String bookmarkUri;
   private String guideChannelsUri;
   private String episodeDetailUri;
   private String vodEntitlementsUri;
   private String epgStbsUri;
   private String drmSessionUrl;
   /**
    * Many flags are stored as strings and read with equalsIgnoreCase("true"), so "TRUE" and "True"
    * count as enabled and any other text counts as disabled.
    */
   private String drmVodEnabled = "false", drmLiveEnabled = "false";
   private String daiVodEnabled = "false", daiLiveEnabled = "false";
   private boolean daiVodAdEventBase64Encoded = false;
   private String useIPVSStreamVODV1API = "false";
   private boolean daiVodBookmarkSetDisabled = false;
   private String eventGateway_username;
   private String eventGateway_password;
   private String eventGateway_url;
   private String dvrRootUri;
   private String aegisDetectionUri;
   private String eventGateway_retryInterval;
   private String eventGateway_messagingInterval;
   private String liveGenresUri;
   private String dvrRecordingListUri;
   private String flickToStreamUrl;
   private String dvrRecordingDeleteUri;
   private String eventGatewayJSLibLoadFailureReportingUri;
   private String dvrRecordingUpdateUri;
   private String dvrRecordingSetUri;
   /**
    * The empty default keeps isLiveToVodEnabled() and isFlickToStreamEnabled() from throwing when
    * the key is absent, and both then return false.
    */
   private String liveToVodEnabled = "";
   private String flickToStreamEnabled = "";
   private String eventGateway_retryCount;
   private boolean autoDisableProxy = true;
   private String operatorMessageEnabled = "false";
   private String operatorMessageUrl;
   private String feedbackUrl;
   /**
    * Reporting defaults to on, so a config without these keys still reports the events.
    */
   private String shouldReportFabricCustomEvents = "true";  //enabled for all environments by default
   private String fabricCustomEventEnabledServiceError = "true"; //enabled for all environments by default
   private String fabricCustomEventEnabledNetworkConnectionChanged = "true"; //enabled for all environments by default
   private String fabricCustomEventEnabledPlaybackStarted = "true"; //enabled for all environments by default
   private String fabricCustomEventEnabledPlaybackError = "true"; //enabled for all environments by default
   private String fabricCustomEventEnabledPlaybackBufferingStarted = "true"; //enabled for all environments by default
   private String checkFeatureCapabilitiesUri;

   private String checkFeatureCapabilitiesV2Uri;
   private String museSearchUri;

   private int maxDisplayRecentChannelsHintFullScreen = 1; // number of times the recent channels hint can be shown in full screen 
   private int maxDisplayRecentChannelsHintMiniGuide = 1; // number of times the recent channels hint can be shown in small panel
   private String dvrScheduleListUri;

   /**
    * These have no default, so isSppEnabled() and isSppLoginErrorEnabled() throw
    * NullPointerException if the config omits the key.
    */
   private String sppEnabled;
   private String sppLoginErrorEnabled;

   private String applicationCapabilitiesUrl;
   private String oohCheckUri;
   private String eulaUri;

   private String urlForgotUserName;
   private String urlForgotPassword;
   private String urlRegistration;

   /**
    * Starts empty so getConfigMessage() returns null for unknown keys instead of throwing, unless
    * the JSON sets the key to null.
    */
   private HashMap<String, String> configMessages = new HashMap<String, String>();

   /**
    * In seconds.
    */
   private int rdvrStaleIntervalSec = 15;

   // In seconds
   private int rdvrExpiredIntervalSec = 120;

   private int rdvrDirtyIntervalSec = 30;

   // In Milliseconds
   private String rdvrUpdateDelayMsec = "5000";

   private int recentlyWatchedNumberToDisplay = 30;
   /**
    * Parsed by getBookmarkThresholdSecs(), so it must be a whole number, for example "30" gives
    * 30L.
    */
   private String bookmarkThresholdSecs = "30";
   private boolean verticalLiveTvEnabled = true;

   private boolean useHeadendTime = true;

   private String videoAbrInitMinMaxMbpsPolicy = null;
   private ArrayList<DeviceSpecificABRParameters> videoAbrInitMinMaxMbpsPolicyDeviceSpecific;

   private String videoBufferStartPlaySec = null;
   private int onNextRefreshIntervalMins = 15;
   private int onNextRefreshShowCount = 3;
   /**
    * -1 is the value used when the config sets no hour window.
    */
   private int onNextRefreshShowHours = -1;

   /**
    * The date fields hold epoch milliseconds as text, and the duration holds a whole day count as
    * text.
    */
   private String oneAppDeprecateApp;
   private String oneAppDeprecateAppDate;
   private String oneAppDeprecatedMessageBeginDate;
   private String oneAppDeprecatedMessageDurationsInDays;
   private String oneAppDeprecatedNewAppId;

   public String getFeedbackUrl()
   {
      return feedbackUrl;
   }

   public String getEulaUri()
   {
      return eulaUri;
   }

   public String getOohCheckUri()
   {
      return oohCheckUri;
   }

   public String getLiveGenresUri()
   {
      return liveGenresUri;
   }

   public String getStbTuneUri()
   {
      return stbTuneUri;
   }

   public String getEpgGuideChannelsUri()
   {
      return epgGuideChannelsUri;
   }

   public String getMuseSearchUri()
   {
      return museSearchUri;
   }

   public String getApplicationCapabilitiesUri()
   {
      return applicationCapabilitiesUrl;
   }

   public String getDvrRootUri()
   {
      return dvrRootUri;
   }

   public String getEventGatewayJSLibLoadFailureReportingUri()
   {
      return eventGatewayJSLibLoadFailureReportingUri;
   }

   public String getDvrScheduleListUri()
   {
      return dvrScheduleListUri;
   }

   public String getCheckFeatureCapabilitiesUri()
   {
      return checkFeatureCapabilitiesUri;
   }

   public String getCheckFeatureCapabilitiesV2Uri()
   {
      return checkFeatureCapabilitiesV2Uri;
   }

   public String getDvrRecordingSetUri()
   {
      return dvrRecordingSetUri;
   }

   public String getDvrRecordingUpdateUri()
   {
      return dvrRecordingUpdateUri;
   }

   public String getDvrRecordingDeleteUri()
   {
      return dvrRecordingDeleteUri;
   }

   public String getDvrRecordingListUri()
   {
      return dvrRecordingListUri;
   }

   public String getAegiesDetectionUri()
   {
      return aegisDetectionUri;
   }

   public String getGuide()
   {
      return guide;
   }

   public String getStbs()
   {
      return stbs;
   }

   public String getHeadend_info()
   {
      return headend_info;
   }

   /**
    * These ignore the configured url fields and always return fixed addresses.
    */
   public String getUrlForgotUserName()
   {
      return "https://profile.example/residential/login/Legacy/ForgotUserName.aspx?cid=ipad_symphoni_forget_user";
   }

   public String getUrlForgotPassword()
   {
      return "https://profile.example/residential/login/Legacy/ForgottenPassword.aspx?cid=ipad_symphoni_forget_pass";
   }

   public String getUrlRegistration()
   {
      return "https://profile.example/residential/registration/default.aspx?cid=ipad_symphoni_reg_link";
   }

   public String getAuth_url()
   {
      return auth_url;
   }

   public String getOnNowAndNext()
   {
      return onNowAndNext;
   }

   public String getAvailableLiveChannelsUri()
   {
      return availableLiveChannelsUri;
   }

   public String getOvp_auth_url()
   {
      return ovp_auth_url;
   }

   public String getStbUpdateNameUri()
   {
      return stbUpdateNameUri;
   }

   public String getEpgOnNowAndNextUri()
   {
      return epgOnNowAndNextUri;
   }

   public String getBookmarkUri()
   {
      return bookmarkUri;
   }

   public String getGuideChannelsUri()
   {
      return guideChannelsUri;
   }

   public String getEpisodeDetailUri()
   {
      return episodeDetailUri;
   }

   public String getVodEntitlementsUri()
   {
      return vodEntitlementsUri;
   }

   public String getEpgStbsUri()
   {
      return epgStbsUri;
   }

   /**
    * @return <b>true</b> if VOD Configuration set for DAI Mode otherwise false
    */
   public String getDaiVodEnabled()
   {
      return daiVodEnabled;
   }

   /**
    * @return <b>true</b> if Live Configuration set for DAI Mode otherwise false
    */
   public String getDaiLiveEnabled()
   {
      return daiLiveEnabled;
   }

   /**
    * @return the configured VOD DRM flag
    */
   public String getVodOOHWithDrm()
   {
      // Returns the raw string. Use isDrmVodEnabled() for the parsed flag.
      return drmVodEnabled;
   }

   /**
    * @return <b>true</b> if Flick to stream is enabled otherwise false.
    */
   public boolean isFlickToStreamEnabled()
   {
      return flickToStreamEnabled.equalsIgnoreCase("true");
   }

   public String getFlickToStreamUrl()
   {
      return flickToStreamUrl;
   }

   /**
    * @return the configured live DRM flag
    */
   public String getLiveOOHWithDrm()
   {
      return drmLiveEnabled;
   }

   public int getRecentlyWatchedNumberToDisplay()
   {
      return recentlyWatchedNumberToDisplay;
   }

   public long getBookmarkThresholdSecs()
   {
      // Throws NumberFormatException if the config value is not a number, or if the key is present
      // with a null value.
      return Long.valueOf(bookmarkThresholdSecs);
   }

   /**
    * <p>
    * Returns the message based on the key
    * </p>
    * 
    * @param name the key
    * @return the message otherwise null
    */
   public String getConfigMessage(String name)
   {
      return configMessages.get(name);
   }

   /**
    * <p>
    * Get the rDVR staleness interval [in seconds]
    * </p>
    */
   public int getRdvrStaleIntervalSec()
   {
      return rdvrStaleIntervalSec;
   }

   /**
    * <p>
    * Get the rDVR active recording expiration interval [in seconds]
    * </p>
    */
   public int getRdvrExpiredIntervalSec()
   {
      return rdvrExpiredIntervalSec;
   }

   /**
    * <p>
    * Get the rDVR dirty event interval [in seconds]
    * </p>
    */
   public int getRdvrDirtyIntervalSec()
   {
      return rdvrDirtyIntervalSec;
   }

   /**
    * <p>
    * Get the rDVR since last update delay [in milliseconds]
    * </p>
    */
   public int getRdvrUpdateDelayMsec()
   {
      return Integer.valueOf(rdvrUpdateDelayMsec);
   }

   public String getEventGateway_username()
   {
      return eventGateway_username;
   }

   public String getEventGateway_password()
   {
      return eventGateway_password;
   }

   public String getEventGateway_url()
   {
      return eventGateway_url;
   }

   public String getEventGateway_retryInterval()
   {
      return eventGateway_retryInterval;
   }

   public String getEventGateway_messagingInterval()
   {
      return eventGateway_messagingInterval;
   }

   public String getEventGateway_retryCount()
   {
      return eventGateway_retryCount;
   }

   public String getDrmSessionUrl()
   {
      return drmSessionUrl;
   }

   public boolean isDrmVodEnabled()
   {
      return drmVodEnabled.equalsIgnoreCase("true");
   }

   public boolean isDrmLiveEnabled()
   {
      return drmLiveEnabled.equalsIgnoreCase("true");
   }

   public boolean isDaiVodEnabled()
   {
      return daiVodEnabled.equalsIgnoreCase("true");
   }

   public boolean isDaiLiveEnabled()
   {
      return daiLiveEnabled.equalsIgnoreCase("true");
   }

   public boolean isLiveToVodEnabled()
   {
      return liveToVodEnabled.equalsIgnoreCase("true");
   }

   public boolean isDaiVodAdEventBase64Encoded()
   {
      return daiVodAdEventBase64Encoded;
   }

   public boolean useIPVSStreamVODV1API()
   {
      return useIPVSStreamVODV1API.equalsIgnoreCase("true");
   }

   /**
    * Kill switch for the VOD bookmark set call.
    * 
    * @return true if the VOD bookmark set call is disabled
    */
   public boolean isDaiVodBookmarkSetDisabled()
   {
      return daiVodBookmarkSetDisabled;
   }

   public boolean getAutoDisableProxy()
   {
      return autoDisableProxy;
   }

   /**
    * Number of times recent channel hint can be shown in full screen ONLY.
    */
   public int getMaxDisplayRecentChannelsHintFullScreen()
   {
      return maxDisplayRecentChannelsHintFullScreen;
   }

   /**
    * Number of times recent channel hint can be shown in small panel viewing (i.e mini guide)
    */
   public int getMaxDisplayRecentChannelsHintMiniGuide()
   {
      return maxDisplayRecentChannelsHintMiniGuide;
   }

   public boolean isOperatorMessageEnabled()
   {
      return operatorMessageEnabled.equalsIgnoreCase("true");
   }

   public String getOperatorMessageUrl()
   {
      return operatorMessageUrl;
   }

   public boolean isVerticalLiveTvEnabled()
   {
      return verticalLiveTvEnabled;
   }

   public void setVerticalLiveTvEnabled(boolean verticalLiveTvEnabled)
   {
      this.verticalLiveTvEnabled = verticalLiveTvEnabled;
   }

   /**
    * @return <b>true</b> if Fabric custom events should be reported
    */
   public boolean isShouldReportFabricCustomEvents()
   {
      boolean result = shouldReportFabricCustomEvents.equalsIgnoreCase("true");
      return result;
   }

   /**
    * @return <b>true</b> if service errors should be reported otherwise false will not report
    */
   public boolean getFabricCustomEventEnabledServiceError()
   {
      boolean result = fabricCustomEventEnabledServiceError.equalsIgnoreCase("true");
      return result;
   }

   /**
    * @return <b>true</b> if network connection change should be reported otherwise false will not report
    */
   public boolean getFabricCustomEventEnabledNetworkConnectionChanged()
   {
      boolean result = fabricCustomEventEnabledNetworkConnectionChanged.equalsIgnoreCase("true");
      return result;
   }

   /**
    * @return <b>true</b> playback started should be reported otherwise false will not report
    */
   public boolean getFabricCustomEventEnabledPlaybackStarted()
   {
      boolean result = fabricCustomEventEnabledPlaybackStarted.equalsIgnoreCase("true");
      return result;
   }

   /**
    * @return <b>true</b> playback failures should be reported otherwise false will not report
    */
   public boolean getFabricCustomEventEnabledPlaybackError()
   {
      boolean result = fabricCustomEventEnabledPlaybackError.equalsIgnoreCase("true");
      return result;
   }

   /**
    * @return <b>true</b> playback buffering should be reported otherwise false will not report
    */
   public boolean getFabricCustomEventEnabledPlaybackBufferingStarted()
   {
      boolean result = fabricCustomEventEnabledPlaybackBufferingStarted.equalsIgnoreCase("true");
      return result;
   }

   /**
    * Allow epgEventTime to be shown in either headend or device time.
    * 
    * @return <b>true</b> headend time is used to determine epg event time otherwise device time is used.
    */
   public boolean isHeadEndTimeZoneEnabled()
   {
      return useHeadendTime;
   }

   public void setHeadEndTimeZone(boolean useHeadendInfo)
   {
      this.useHeadendTime = useHeadendInfo;
   }

   /**
    * The start play time for video buffering.
    * 
    * @return the configured value, or null
    */
   public String getVideoBufferStartPlaySec() {
      return videoBufferStartPlaySec;
   }

   /**
    * Return video minimum and maximum MBPS initial policy from config file.
    * 
    * @return the configured policy, or null
    */
   public String getVideoAbrInitMinMaxMbpsPolicy()
   {
      return videoAbrInitMinMaxMbpsPolicy;
   }

   /**
    * Return video minimum and maximum MBPS initial policy from config file specific requested devices.
    * If the manufacturer and model is not in the JSON file then just return null (user default from caller).
    * 
    * @return the device specific policy, or null
    */
   public String getVideoAbrInitMinMaxMbpsPolicyDeviceSpecific()
   {
      // The list is null when the config has no device-specific entries.
      if (videoAbrInitMinMaxMbpsPolicyDeviceSpecific != null)
      {
         for (DeviceSpecificABRParameters deviceSpecific: videoAbrInitMinMaxMbpsPolicyDeviceSpecific)
         {
            // The manufacturer must match exactly including case, while the model ignores case.
            // The first matching entry wins, so later duplicates are never used.
            if ((deviceSpecific.manufacturer.equals(Build.MANUFACTURER))
                  && (deviceSpecific.model.equalsIgnoreCase(Build.MODEL)))
            {
               return deviceSpecific.videoAbrInitMinMaxMbpsPolicy;
            }
         }
      }

      return null;
   }

   /**
    * Return the frequency in minutes to check if on-now and next should be retrieved again.
    * 
    * @return the refresh interval in minutes
    */
   public int getOnNextRefreshIntervalMins()
   {
      return onNextRefreshIntervalMins;
   }
   
   /**
    * Return the amount of shows to fetch for on-now and next content information.
    * 
    * @return the show count
    */
   public int getOnNextRefreshShowCount()
   {
      return onNextRefreshShowCount;
   }
   
   /**
    * Return the amount of hours to fetch for on-now and next content information.
    * This is a soft filter for the onNext show count.
    * 
    * @return the hours to fetch, or -1 by default
    */
   public int getOnNextRefreshShowHours()
   {
      return onNextRefreshShowHours;
   }
   
   public boolean isSppEnabled()
   {
      return sppEnabled.equalsIgnoreCase("true");
   }

   public boolean isSppLoginErrorEnabled()
   {
      return sppLoginErrorEnabled.equalsIgnoreCase("true");
   }
   
   public boolean isOneAppDeprecateApp()
   {
      // A missing key means the app is not deprecated.
      return oneAppDeprecateApp != null ? oneAppDeprecateApp.equalsIgnoreCase("true") : false;
   }
   
   public Date getOneAppDeprecateDate()
   {
      // Throws NumberFormatException if the value is not epoch milliseconds. For example "0" gives
      // the 1970 epoch.
      Date date = oneAppDeprecateAppDate != null ? new Date(Long.parseLong(oneAppDeprecateAppDate)) : null;
      return date;
   }


   public Date getOneAppDeprecatedMessageBeginDate()
   {
      Date date = oneAppDeprecatedMessageBeginDate != null ? new Date(Long.parseLong(oneAppDeprecatedMessageBeginDate)) : null;
      return date;
   }


   public int getOneAppDeprecatedMessageDurationsInDays()
   {
      // Missing gives 0, which getDeprecatedMessageDaysLeft() treats as no countdown.
      int days = oneAppDeprecatedMessageDurationsInDays != null? Integer.valueOf(oneAppDeprecatedMessageDurationsInDays) : 0;
      return days;
   }

   public String getOneAppDeprecatedNewAppId()
   {
      return oneAppDeprecatedNewAppId;
   }


   /**
    * One Gson-mapped entry of the device-specific list. The empty defaults stop the equals calls
    * from throwing when an entry omits a field.
    */
   private static class DeviceSpecificABRParameters extends GsonMappedWithToString
   {
      private String manufacturer = "";
      private String model = "";
      private String videoAbrInitMinMaxMbpsPolicy;
   }

}
