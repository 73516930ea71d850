/*
 * Picks the live TV activity class for the device form factor, tablet or phone, and tests whether
 * a given class is one of those two activities.
 */
package com.braranex.android.ui.livetv2;

import android.content.Context;

import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.utils.DeviceUtils;

public class LiveTv2ActivityResolver {

  public static Class getActivityClass() {
    Context context = BHNApplication.getInstance().getApplicationContext();
    return DeviceUtils.isTablet(context) ? LiveTv2TabletActivity.class : LiveTv2PhoneActivity.class;
  }

  public static boolean isLiveTv2Activity(Class classToCheck) {
    // Compares by identity, so subclasses of either activity give false.
    return (classToCheck == LiveTv2PhoneActivity.class) || (classToCheck == LiveTv2TabletActivity.class);
  }

}
