/*
 * Asks the home launcher to add a shortcut that opens the developer preferences activity, only
 * once, as recorded by a flag in shared preferences.
 */
package com.braranex.android.service.devprefs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.BHTV.R;
import com.braranex.android.util.ActivityUtils;
import com.braranex.android.util.AppLog;

public class DeveloperSettingsShortcutInstaller {
	public static void addDeveloperSettingsShortcut(Activity activity) {
	    // An inactive activity does nothing and leaves the flag unset, so a later call can still
	    // install the shortcut.
	    if (ActivityUtils.isActive(activity)) {
	        SharedPreferences prefs = activity.getSharedPreferences("developerSettingsShortcut", 0);
	        boolean installed = prefs.getBoolean("developerSettingsShortcutInstalled", false);
	        if (!installed) {
	            SharedPreferences.Editor editor = prefs.edit();
	            // The flag is committed before the broadcast, so later calls skip even if no
	            // shortcut appears.
	            editor.putBoolean("developerSettingsShortcutInstalled", true);
	            editor.commit();
	            
	            Intent shortcutIntent = new Intent(activity, DeveloperPreferencesActivity.class);
	            shortcutIntent.setAction(Intent.ACTION_MAIN);
	            Intent intent = new Intent();
	            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "BHTV DEV");
	            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(activity, R.drawable.developer_settings_icon);
	            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource); 
	            // The broadcast carries the target intent, label and icon in the launcher's
	            // install-shortcut extras.
	            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT"); 
	            activity.sendBroadcast(intent);
	
	            AppLog.warn("DeveloperSettingsShortCutInstaller", "addDeveloperSettingsShortcut() shortcut installed");
	        }
	    }
	}

}
