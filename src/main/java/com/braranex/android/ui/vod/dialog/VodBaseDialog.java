/*
 * Base dialog for VOD screens that registers with DialogTracker in onStart and unregisters in
 * onStop, so a tracker-wide dismissAll reaches it while visible; it also reads the tail of a
 * subclass-filled title list and formats an episode count label.
 */
package com.braranex.android.ui.vod.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class VodBaseDialog extends Dialog {
  protected ArrayList<String> episodeTitles;

  public VodBaseDialog(Context context, int R_DialogThemeDialog) {
    super(context, R_DialogThemeDialog);
  }

  protected String lastTitle() {
    String lastTitle = "";
    if (episodeTitles != null && episodeTitles.size() > 0) {
      lastTitle = episodeTitles.get(episodeTitles.size()-1);
    }
    return lastTitle;
  }

  protected String previousTitle() {
    String prevTitle = "";
    // Needs two or more entries: with titles [A, B, C] this returns B, otherwise an empty string.
    if (episodeTitles != null && episodeTitles.size() > 1) {
      prevTitle = episodeTitles.get(episodeTitles.size()-2);
    }
    return prevTitle;
  }

  @Override
  protected void onStart() {
    super.onStart();
    DialogTracker.dialogStarted(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    DialogTracker.dialogStopped(this);
  }


  /**
   * Zero or negative counts clear the label, 1 gives "1 Episode", 5 gives "5 Episodes".
   */
  public static void setEpisodeCountText(TextView episodeCountTv, int episodeCount) {

    if (episodeCount <= 0) {
      episodeCountTv.setText("");
    }
    else if (episodeCount == 1) {
      episodeCountTv.setText(1 + " Episode");
    }
    else {
      episodeCountTv.setText(episodeCount + " Episodes");
    }
  }
}
