/*
 * Gson target for the top-level config JSON; SerializedName maps the version and hyphenated
 * app-name keys, and only the nested settings object is exposed, null when absent.
 */
package com.braranex.android.service.config;

import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

/*
 * { "version": "<versionNumber>", "app-name": "<appName>", "settings": { ... } }
 */

public class ConfigRoot extends GsonMappedWithToString
{

   @SerializedName("version")
   private String versionNumber;

   @SerializedName("app-name")
   private String appName;
   private BhtvConfigSettings settings;

   public BhtvConfigSettings getSettings()
   {
      return settings;
   }
}
