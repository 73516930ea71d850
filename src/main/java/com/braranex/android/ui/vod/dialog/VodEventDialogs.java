/*
 * Opens VOD detail dialogs for events and series, picking a tablet or phone series layout from the
 * device checks. The methods taking a dismiss listener, except for plain events in
 * showEventOrSeries, first load the asset or series asynchronously behind a modal progress dialog.
 * Each load callback returns early if the activity is finishing, then dismisses the progress and
 * either opens the detail dialog with the caller's listener attached or shows a technical error on
 * the base activity and calls the listener with null.
 */
package com.braranex.android.ui.vod.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.braranex.android.service.vod.VodAsset;
import com.braranex.android.service.vod.VodAssetTask;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.service.vod.VodSeriesLoader;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ProgressDialogHelper;
import com.braranex.android.ui.vod.series.phone.VodPhoneSeriesDialog;
import com.braranex.android.ui.vod.series.tablet.TabletSeriesDetailDialog;

import java.util.ArrayList;

public class VodEventDialogs {

  /**
   * Only an Activity can be detected as finishing; any other context counts as not finishing, so
   * the guards below let it through.
   */
  private static boolean isActivityFinishing(Context ctx) {
    return ctx instanceof Activity && (((Activity)ctx).isFinishing());
  }

  /**
   * The phone layout is used only when the device is neither a tablet nor a large screen; either
   * check being true picks the tablet dialog. The dialog is returned already showing.
   */
  public static Dialog showSeriesDialog(final Context ctx, VodSeries series,
      String subcategoryName, String mediaListName) {

    Dialog dlg;
    if ((!DeviceUtils.isTablet(ctx) && !DeviceUtils.isLargeScreen(ctx))) {
      dlg = new VodPhoneSeriesDialog(ctx, series, subcategoryName, mediaListName);
    }
    else {
      dlg = new TabletSeriesDetailDialog(ctx, series, subcategoryName, mediaListName);
    }

    dlg.show();
    return dlg;
  }

  /**
   * No asset load happens here; the given event is shown as is and the visible dialog returned.
   */
  public static VodProductDialog createEventDialog(final Context ctx, VodEvent event, String subcategoryName, String mediaListName, boolean fromSeriesDialog) {
      VodProductDialog dlg = new VodProductDialog(ctx, event, subcategoryName, mediaListName, fromSeriesDialog);
      dlg.show();
      return dlg;
  }

  /**
   * Events open a product dialog at once; every other type is treated as a series and fetched
   * first. When ctx is a finishing activity nothing is shown and the listener is never called.
   */
  public static void showEventOrSeries(final Context ctx, VodEvent event, String subcategoryTitle, boolean isFromSubcategoryDialog, String categoryTitle, DialogInterface.OnDismissListener onDismissListener) {
    if (!isActivityFinishing(ctx)) {

      if (event.getType() == VodEvent.EventType.EVENT) {
        Dialog dlg;
        dlg = new VodProductDialog(ctx, event, subcategoryTitle, categoryTitle, isFromSubcategoryDialog);
        if (onDismissListener != null) {
          dlg.setOnDismissListener(onDismissListener);
        }
        dlg.show();
      }
      else {

        // Display modal progress while the series loads.
        final ProgressDialogHelper progress = ProgressDialogHelper.createAndShow(ctx, null, "Loading...", true, -1);

        new VodSeriesLoader(event.getUri(), false, new VodSeriesLoader.Callback() {
          @Override
          public void onResult(String url, VodSeries series, Throwable error, boolean fromCache) {
            // The activity can finish while the load runs; returning here skips both dismissing
            // the progress and opening any dialog.
            if (isActivityFinishing(ctx)) {
              return;
            }

            if (progress != null && progress.isShowing()) {
              progress.dismiss();
            }

            // On a failed load the error shows on the activity behind ctx (also when ctx is a
            // dialog's context). The listener gets null as its dialog because no dialog was opened, which
            // still lets the caller run its dismiss handling.
            if (series == null) {
              BHNBaseActivity baseActivity = BHNBaseActivity.getBhnActivity(ctx);
              baseActivity.showDialog(new TechnicalErrorDialog(baseActivity).setError(error));
              if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
              }
            }
            else {
              Dialog dlg;
              // Same tablet or phone choice as showSeriesDialog, written in the positive form.
              if (DeviceUtils.isTablet(ctx) || DeviceUtils.isLargeScreen(ctx)) {
                dlg = new TabletSeriesDetailDialog(ctx, series, subcategoryTitle, categoryTitle);
              } else {
                dlg = new VodPhoneSeriesDialog(ctx, series, subcategoryTitle, categoryTitle);
              }

              // Attaching before show means the caller's handler runs when the user closes the
              // series dialog.
              if (onDismissListener != null) {
                dlg.setOnDismissListener(onDismissListener);
              }
              dlg.show();
            }
          }
        });
      }
    }
  }

  /**
   * Passes no external progress, so the loader method creates and shows its own.
   */
  public static void showEventDialogs(final Context ctx, VodEvent event, DialogInterface.OnDismissListener onDismissListener, final ArrayList<String> list) {
    showEventDialogsWithLoader(ctx, event, onDismissListener, list, null);
  }

  /**
   * Unlike showEventOrSeries, events are also fetched, as an asset, before any dialog opens, and
   * list is handed to the opened dialog instead of titles. A supplied externalProgress is reused
   * rather than creating another, and it is dismissed here when the load completes, so its
   * dismissal passes to this method.
   */
  public static void showEventDialogsWithLoader(final Context ctx, VodEvent event, DialogInterface.OnDismissListener onDismissListener, final ArrayList<String> list, ProgressDialogHelper externalProgress)
  {
    if (!isActivityFinishing(ctx)) {
      if (event.getType() == VodEvent.EventType.EVENT) {
        final ProgressDialogHelper progress = (externalProgress == null) ? ProgressDialogHelper.createAndShow(ctx, null, "Loading...", true, -1) : externalProgress;

        new VodAssetTask(event.getUri(), false, new VodAssetTask.AssetCallback() {
          @Override
          public void onAssetLoaded(String url, VodAsset asset, Throwable error, boolean fromCache) {
            if (isActivityFinishing(ctx)) {
              return;
            }

            if (progress != null && progress.isShowing()) {
              progress.dismiss();
            }

            // A null asset, a null event list or an empty event list all count as failure; in the
            // last two cases the load itself returned an asset, and error is passed to the error
            // dialog unchanged.
            if (asset == null || asset.getEvents() == null || asset.getEvents().size() < 1) {
              BHNBaseActivity baseActivity = BHNBaseActivity.getBhnActivity(ctx);
              baseActivity.showDialog(new TechnicalErrorDialog(baseActivity).setError(error));
              if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
              }
            }
            else {
              // Only the first event of the asset is shown.
              Dialog dlg = new VodProductDialog(ctx, asset.getEvents().get(0), list);

              if (onDismissListener != null) {
                dlg.setOnDismissListener(onDismissListener);
              }
              dlg.show();
            }
          }
        });
      }
      else {
        // Display modal progress while the series loads.
        final ProgressDialogHelper progress = (externalProgress == null) ? ProgressDialogHelper.createAndShow(ctx, null, "Loading...", true, -1) : externalProgress;

        // Same flow as the series branch of showEventOrSeries, but the series dialog is built from
        // list rather than from subcategory and category titles.
        new VodSeriesLoader(event.getUri(), false, new VodSeriesLoader.Callback() {
          @Override
          public void onResult(String url, VodSeries series, Throwable error, boolean fromCache) {
            if (isActivityFinishing(ctx)) {
              return;
            }

            if (progress != null && progress.isShowing()) {
              progress.dismiss();
            }

            // A null series is the only failure test; onDismiss(null) lets the caller react even
            // though no series dialog exists to close.
            if (series == null) {
              BHNBaseActivity baseActivity = BHNBaseActivity.getBhnActivity(ctx);
              baseActivity.showDialog(new TechnicalErrorDialog(baseActivity).setError(error));
              if (onDismissListener != null) {
                onDismissListener.onDismiss(null);
              }
            }
            else {
              Dialog dlg;
              // Either a tablet or a large screen selects the tablet detail dialog, matching the
              // other two selection points above.
              if ((DeviceUtils.isTablet(ctx) || DeviceUtils.isLargeScreen(ctx))) {

                dlg = new TabletSeriesDetailDialog(ctx, series, list);
              } else {
                dlg = new VodPhoneSeriesDialog(ctx, series, list);
              }

              if (onDismissListener != null) {
                dlg.setOnDismissListener(onDismissListener);
              }
              dlg.show();
            }
          }
        });
      }
    }
  }
}
