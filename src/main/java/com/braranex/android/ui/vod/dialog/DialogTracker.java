package com.braranex.android.ui.vod.dialog;

import android.app.Dialog;

import com.braranex.android.util.AppLog;

import java.util.ArrayList;

/**
 * Tracks opened dialogs, so that they can be dismissed by NS.
 */
public class DialogTracker {

  private static final String TAG = DialogTracker.class.getSimpleName();

  static ArrayList<Dialog> openDialogs = new ArrayList<Dialog>();

  /**
   * For when disconnected, remove all open dialogs.
   */
  public static void dismissAll() {
    AppLog.info(TAG, "dismissAll()");
    // Walks from the end because each dismiss can stop the dialog and remove it from the list; a
    // forward walk would skip entries. One failing dismiss does not stop the rest.
    for (int i = openDialogs.size() - 1; i >= 0; --i) {
      try {
        openDialogs.get(i).dismiss();
      } catch (Throwable e) {
        AppLog.logException(TAG, "dismissAll() exception in Dialog.dismiss()", e);
      }
    }
  }

  /**
   * Called in onStart
   */
  public static void dialogStarted(Dialog dlg) {
    AppLog.info(TAG, "dialogStarted() dialog=", dlg);
    openDialogs.add(dlg);
  }

  /**
   * Called in onStop
   */
  public static void dialogStopped(Dialog dlg) {
    AppLog.info(TAG, "dialogStopped() dialog=", dlg);
    // Removes one matching entry; a dialog started twice stays listed once.
    openDialogs.remove(dlg);
  }

  /**
   * Returns true if any dialogs are open.
   */
  public static boolean hasOpenDialogs() {
    // True whenever any dialog is listed, whether or not it is still showing.
    if (openDialogs.isEmpty()) {
      return false;
    }
    else {
      return true;
    }
  }
}
