/*
 * Sets up process-wide state when the app starts: it initializes ServiceManager, stores this
 * object and the default SharedPreferences in static fields, and applies the developer-configured
 * default font. It also installs a log sink that turns info-level and higher lines into "timestamp
 * level tag message" strings. Later callers use getInstance() and the string-preference helpers.
 * These helpers depend on onCreate having run, since the static fields stay null until then.
 */
package com.braranex.android.ui.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.http.HttpRequest;
import com.braranex.android.ui.utils.FontManager;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.LogSink;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BHNApplication extends Application {

	private static final String logTag = BHNApplication.class.getSimpleName();

	/**
	 * Assigned in onCreate only after ServiceManager.init returns, so getInstance() yields null
	 * during that call and before onCreate.
	 */
	private static BHNApplication instance;
	/**
	 * Null until onCreate, so putPreference, or getPreference with a non-null key, throws
	 * NullPointerException if called earlier.
	 */
	private static SharedPreferences preferences;

	/**
	 * SimpleDateFormat is not thread-safe and this one instance is shared, which is why formatDate
	 * is synchronized; Locale.US keeps the digits and zone offset in ASCII.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

	public static BHNApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		Log.i(logTag, "onCreate()");
		super.onCreate();

		ServiceManager.init(getApplicationContext(), this);

		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Enum.valueOf throws IllegalArgumentException if the stored name matches no Font
		// constant, and NullPointerException if it is null, which would abort startup.
		FontManager.Font font = FontManager.Font.valueOf(DeveloperPreferenceStore.getInstance().getDefaultFont());
		FontManager.setCurrentFont(font);
		c.a.a.a.a_2.a(new c.a.a.a.a_2.a_3().a(font.toString()).a());

		a.a.a.a.c_2.a(this, new com.c.a.a_2());

		// Forward info-level and higher log lines to the crash log
		AppLog.setSink(new LogSink() {
			@Override
			public void log(int priority, String tag, String message) {
				// Android priorities run VERBOSE=2 through ASSERT=7, so only INFO, WARN, ERROR and
				// ASSERT lines pass; a warning becomes "<timestamp> W <tag> <message>".
				if (priority >= Log.INFO) {
					com.c.a.a_2.a(currentTimestamp() + " " + levelName(priority) + " "
							+ tag + " " + message);
				}
			}

			private String levelName(int priority) {
				String retVal;
				switch (priority) {
				case Log.VERBOSE:
					retVal = "V";
					break;
				case Log.DEBUG:
					retVal = "D";
					break;
				case Log.INFO:
					retVal = "I";
					break;
				case Log.WARN:
					retVal = "W";
					break;
				case Log.ERROR:
					retVal = "E";
					break;
				case Log.ASSERT:
					retVal = "A";
					break;

				default:
					// Priorities outside the known constants are written as their number, e.g. 9
					// becomes "9".
					retVal = "" + priority;
					break;
				}
				return retVal;
			}
		});

		HttpRequest.setErrorListener(new AnalyticsReporter());

	}

	static synchronized String formatDate(Date date) {
		return dateFormat.format(date);
	}

	static String currentTimestamp() {
		long now = System.currentTimeMillis();
		Date nowDate = new Date(now);

		return formatDate(nowDate);
	}

	public void putPreference(String key, String value) {
		// commit() writes synchronously on the calling thread; its success flag is discarded.
		preferences.edit().putString(key, value).commit();
	}

	public String getPreference(String key, String def) {
		// A null key returns an empty string rather than the supplied default.
		return key == null ? "" : preferences.getString(key, def);
	}

	public boolean isSdkVersionAtLeast8() {
		return android.os.Build.VERSION.SDK_INT >= 8;
	}

	public boolean isSdkAtLeastEight() {
		return Build.VERSION.SDK_INT >= 8;
	}

	public static boolean isHoneycomb() {
		// True only for API levels 11 to 13.
		return Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12 || Build.VERSION.SDK_INT == 13;

	}

	@Override
	public void onTerminate() {
		Log.w(logTag, "onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.w(logTag, "onLowMemory()");
	}

	@Override
	public void onTrimMemory(int level) {
		Log.w(logTag, "onTrimMemory() level=" + level);
	}

}
