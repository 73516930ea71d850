package com.braranex.android.ui.vod.player;

import android.widget.SeekBar;

import com.braranex.android.service.config.ActivityConfigHolder;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.vod.VodAd;
import com.braranex.android.service.vod.VodAdBreak;
import com.braranex.android.service.vod.VodAdEvent;
import com.braranex.android.service.vod.VodAssetActionTask;
import com.braranex.android.ui.utils.SeekBarWithAds;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.Base64Decoder;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;

/**
 * Builds ad breaks from timed metadata ad events, reports ad and break starts and ends as playback
 * advances, and holds playback to ad breaks during seeks and bookmarking.
 */
public class VodAdReporter {
  private static final String TAG = VodAdReporter.class.getSimpleName();
  private ArrayList<VodAdBreak> adBreaks = new ArrayList<VodAdBreak>();
  private VodAd lastCompletedAd;
  private VodAd currentAd;
  private VodAdBreak currentAdBreak;
  private int eventCount = 0;
  private int adBreakCount = 0;
  private String contentId;
  private SeekBarWithAds seekBar;
  private int durationSec;
  /**
   * Both fast-forward values are -1 when no jump is pending; otherwise the player must return to
   * the target once the resume time is passed.
   */
  private int fastForwardTargetMsec = -1;
  private int fastForwardResumeMsec = -1;

  protected VodAdReporter() {
  }

  protected void setSeekBar(SeekBarWithAds seekBar) {
    this.seekBar = seekBar;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  protected void setDurationSec(int durationSec) {
    this.durationSec = durationSec;
    // Redraws the seek bar's ad marks for the duration when one is attached.
    if (seekBar != null)
      seekBar.initData(adBreaks, this.durationSec);
  }

  protected int adjustSeekTarget(SeekBar seekBar, int durationMsec, int playerTimeMsec) {
    // Maps the bar position to a time, e.g. progress 50 of max 100 on a 600000 ms video gives
    // 300000 ms.
    int candidateNewPosition = (int) (((float) seekBar.getProgress() / seekBar.getMax()) * durationMsec);
    VodAdBreak vodAdBreak = findNextAdBreak(candidateNewPosition, playerTimeMsec);
    int adBreakStartTime = vodAdBreak != null ? ((int) vodAdBreak.getStartTimeMs()) : -1;

    // reset the new target to the beginning of the ad break if user seeking forward and current ad break is not completely past
    int newPosition = -1;
    // Only a forward seek that skips an ad break start is redirected to that start, and the latest
    // such break is chosen.
    if (adBreakStartTime != -1 && candidateNewPosition > playerTimeMsec && adBreakStartTime < candidateNewPosition)
    {
      newPosition = adBreakStartTime;
      fastForwardTargetMsec = candidateNewPosition;
      // The resume time is the break end in whole seconds; any fraction is dropped before it
      // becomes milliseconds.
      fastForwardResumeMsec = ((int) vodAdBreak.getEndTimeSec()) * 1000;
      AppLog.debug(TAG, "onStopTrackingTouch() - vod-ad - dai-vod-eg - reset fast fwd & adjusted new position to start of previous ad: " +
                        TimeUtils.formatTimestamp(newPosition / 1000));
    } else {
      AppLog.debug(TAG,"onStopTrackingTouch() - vod-ad - dai-vod-eg - reset fast fwd to -1");
      newPosition = candidateNewPosition;
      fastForwardTargetMsec = -1;
      fastForwardResumeMsec = -1;
    }

    return newPosition;
  }

  protected int adjustBookmarkForAds(int bookmarkMsec) {
    // Ads must not be interrupted
    if (isInAdBreak() && !allowBookmarkingInAds()) {
      AppLog.debug(TAG, "setBookmark() - vod-ad-bookmark prior to adjustment: " + TimeUtils.formatTimestamp(bookmarkMsec / 1000));
      VodAdBreak adBreak = findActiveAdBreak();
      // The int cast is applied before multiplying, so an end of 95.7 s becomes 95000 ms.
      bookmarkMsec = ((int) adBreak.getStartTimeSec() * 1000);
    }
    return bookmarkMsec;
  }

  /**
   * Unlike adjustBookmarkForAds, this ignores config and always moves to the break start inside an
   * ad.
   */
  protected int getAdjustedBookmark(int bookmarkMsecs) {
    if (isInAdBreak()) {
      VodAdBreak adBreak = findActiveAdBreak();
      return ((int) adBreak.getStartTimeSec() * 1000);
    } else {
      return bookmarkMsecs;
    }
  }

  protected int clearFastForwardIfReached(int playerTimeMsec) {
    // if playback has moved the number of msecs or further, back off on DAI VOD fast forward mechanism
    if (fastForwardTargetMsec != -1 && (playerTimeMsec >= fastForwardResumeMsec))
    {
      AppLog.debug(TAG,"onPlayerTimeMsec() - vod-ad - ad completed, reset fast fwd & moving playback to: " +
                        TimeUtils.formatTimestamp(fastForwardTargetMsec / 1000));
      playerTimeMsec = fastForwardTargetMsec;
      fastForwardTargetMsec = -1;
      fastForwardResumeMsec = -1;
    }
    return playerTimeMsec;
  }

  /**
   * Called per playback step with the time window just played; each ad and break is reported as
   * its start or stop falls due.
   */
  protected void reportAdEvents(final int startTimeMsec, final int endTimeMsec) {
    for (int i = 0; i < adBreaks.size(); i++) {
      // if the ad break is in progress, find the ad
      VodAdBreak adBreak = adBreaks.get(i);
      if (adBreak.hasAdInRange(startTimeMsec, endTimeMsec)) {
        // load up the ad and report on it
        for (int j = 0; j < adBreak.getAdCount(); j++) {
          VodAd vodAd = adBreak.getAd(j);

          // handle ad starts
          if (vodAd.isStartInRange(startTimeMsec,endTimeMsec)) {


            // The start is marked reported first, so isStartInRange is expected to stop firing for
            // the same ad on later windows.
            reportAdStart(vodAd, adBreak, startTimeMsec);
          }

          // handle ad ends
          if (vodAd.isStopDueAt(startTimeMsec)) {
            reportAdEnd(vodAd, adBreak, "completion",startTimeMsec);
          }

          // ad break start
          if (adBreak.hasStartedAd()) {
            // Checked for every ad in the break, so it relies on the reported marks to fire once.
            reportAdBreakStart(adBreak, startTimeMsec);
          }

          // ad break end
          if (adBreak.isAllAdsStopped()) {
            reportAdBreakEnd(adBreak, "completion", startTimeMsec);
          }
        }
      }
    }
  }

  private void reportAdStart(final VodAd vodAd, VodAdBreak adBreak, final int currentPlayerTimeInMsecs) {
    vodAd.markAdStartReported();

    if (vodAd.getStartEventUrl() != null) {
      // The task is only built here; whether it sends the tracking request depends on its
      // constructor.
      new VodAssetActionTask(vodAd.getStartEventUrl(), new VodAssetActionTask.ActionCallback() {
        @Override
        public void onComplete(String uri, Throwable error, boolean b) {
          if (error != null) {
            AppLog.info(TAG, "onPlayerTimeMSec() - dai-vod-eg - problems with ad start tracking URL: " + uri, error);
          } else {
            AppLog.info(TAG, "onPlayerTimeMSec() - get completed with ad start tracking URL: " + uri);
          }
        }
      });
    }

    long sValue = currentPlayerTimeInMsecs / 1000;
    AppLog.debug(TAG, "onPlayerTimeMSec() - dai-vod-eg - report ad break " + adBreak.getAdBreakNumber() + " ad " + vodAd.getAdNumberInAdBreak() +
              " started at " + TimeUtils.formatTimestamp(sValue));
  }

  private void reportAdEnd(final VodAd vodAd, VodAdBreak adBreak, final String completionStatus, final int currentPlayerTimeInMsecs) {
    vodAd.markAdStopReported();
    vodAd.setCompletionMode(completionStatus);

    if (vodAd.getEndEventUrl() != null) {
      new VodAssetActionTask(vodAd.getEndEventUrl(), new VodAssetActionTask.ActionCallback() {
        @Override
        public void onComplete(String uri, Throwable error, boolean b) {
          if (error != null) {
            AppLog.info(TAG, "onPlayerTimeMSec() - dai-vod-eg - problems with ad end tracking URL: " + uri, error);
          } else {
            AppLog.info(TAG, "onPlayerTimeMSec() - get completed with ad end tracking URL: " + uri);
          }
        }
      });
    }

    long sValue = currentPlayerTimeInMsecs / 1000;
    AppLog.debug(TAG, "onPlayerTimeMSec() - dai-vod-eg - report ad break " + adBreak.getAdBreakNumber() + " ad " + vodAd.getAdNumberInAdBreak() +
              " stopped at " + TimeUtils.formatTimestamp(sValue));
  }

  private void reportAdBreakStart(VodAdBreak adBreak, int currentPlayerTimeMsec) {
    adBreak.markAdBreakStartReported();
    long sValue = currentPlayerTimeMsec / 1000;
    AppLog.debug(TAG, "onPlayerTimeMSec() - dai-vod-eg - report ad break " + adBreak.getAdBreakNumber() +
              " started at " + TimeUtils.formatTimestamp(sValue));
  }

  private void reportAdBreakEnd(VodAdBreak adBreak, final String completionStatus, int currentPlayerTimeMsec) {
    adBreak.markAdBreakStopReported();
    // The completion status is stored in the break id field.
    adBreak.setAdBreakId(completionStatus);
    long sValue = currentPlayerTimeMsec / 1000;
    AppLog.debug(TAG, "onPlayerTimeMSec() - dai-vod-eg - report ad break " + adBreak.getAdBreakNumber() +
              " stopped at " + TimeUtils.formatTimestamp(sValue));
  }

  /**
   * Builds the ad model from "#[ADEVENT]" metadata, optionally Base64 encoded per config. START
   * and end events drive a state machine over the current ad and current break.
   */
  public void onTimedMetadata2(String name, String value, long delta, long segmentstarttime) {
    AppLog.info(TAG, "onTimedMetadata() - dai - name: " + name + ", data: " + value);

    eventCount++;
    if (!name.equals("#[ADEVENT]")) {
      AppLog.info(TAG, "onTimedMetadata() - dai - got unexpected metadata event, name: " + name);
      return;
    }
    if (value == null) {
      AppLog.error(TAG, "onTimedMetadata() - dai - got adevent with null data");
      return;
    }
    boolean needToDecode = ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isDaiVodAdEventBase64Encoded();
    AppLog.debug(TAG, "onTimedMetadata() - need to decode?: " + needToDecode);
    if (needToDecode) {
      String decoded = new String(Base64Decoder.decode(value, 0));
      // new String never gives null, so this check never fires; a failed decode must show up
      // another way.
      if (decoded == null) {
        AppLog.error(TAG, "onTimedMetadata() - dai - unable to decode metadata: " + value);
        return;
      }
      value = decoded;
    }
    AppLog.debug(TAG, "onTimedMetadata() - dai - decoded metadata: " + value);
    VodAdEvent evt = new VodAdEvent(value, delta, segmentstarttime);
    if (evt.getEventType() == VodAdEvent.AdEventType.UNKNOWN) {
      AppLog.error(TAG, "onTimedMetadata() - dai - event of unknown type received: " + value);
      return;
    }
    AppLog.debug(TAG, "onTimedMetadata() - vod-ad - created ad event: " + evt.toString());

    //
    // state logic
    //
    int initBreakCount = adBreaks.size();

    // we've just started, no ad break in progress, and no ad in progress
    if (currentAd == null && currentAdBreak == null) {
      // this is a start event, create the ad and ad break
      if (evt.getEventType() == VodAdEvent.AdEventType.START) {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 1");
        currentAd = new VodAd();
        currentAd.setStartEvent(evt);
        currentAdBreak = new VodAdBreak(++adBreakCount);
        currentAdBreak.addAd(currentAd);
        currentAd.setAdNumberInAdBreak(currentAdBreak.getAdCount());
        adBreaks.add(currentAdBreak);
      }
      // we must be in an end event, so close things back out
      else {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 2");
        currentAd = new VodAd();
        currentAd.setStartEvent(evt);
        currentAd.setEndEvent(evt);
        currentAdBreak = new VodAdBreak(++adBreakCount);
        currentAdBreak.addAd(currentAd);
        currentAd.setAdNumberInAdBreak(currentAdBreak.getAdCount());
        adBreaks.add(currentAdBreak);
        lastCompletedAd = currentAd;
        currentAd = null;
      }
    }
    // otherwise, we have a current ad, so we need to either
    // close the ad if this is an end event or create a new ad in the current ad break
    else if (currentAd != null && currentAdBreak != null) {
      // a new ad is starting in an ad break already
      if (evt.getEventType() == VodAdEvent.AdEventType.START) {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 3");
        // A START while an ad runs closes the running ad at this event's time and opens the next
        // in the same break.
        currentAd.setEndEvent(evt);
        currentAd = new VodAd();
        currentAd.setStartEvent(evt);
        currentAdBreak.addAd(currentAd);
        currentAd.setAdNumberInAdBreak(currentAdBreak.getAdCount());
      }
      // the current ad is ending
      else {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 4");
        currentAd.setEndEvent(evt);
        lastCompletedAd = currentAd;
        currentAd = null;
      }
    }
    // otherwise we must not have a current ad but we do have a current ad break
    else if (currentAd == null && currentAdBreak != null) {
      // a new ad is starting in an ad break already
      if (evt.getEventType() == VodAdEvent.AdEventType.START) {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 5");
        // this should be an adjacent ad or in a new ad break
        // if the current event does not abut currently ad break, then we need a new ad break
        if (lastCompletedAd.getEndTimeSec() < evt.getTimeOfAdEventSecs()) {
          currentAdBreak = new VodAdBreak(++adBreakCount);
          adBreaks.add(currentAdBreak);
        }
        currentAd = new VodAd();
        currentAd.setStartEvent(evt);
        currentAdBreak.addAd(currentAd);
        currentAd.setAdNumberInAdBreak(currentAdBreak.getAdCount());
      }
      // an end event with no ad in progress: add a completed ad to the current ad break
      else {
        AppLog.debug(TAG, "onTimedMetadata() - ad-state " + eventCount + " = 6");
        currentAd = new VodAd();
        // A lone end event is taken to follow the last ad directly, so its start is that ad's end.
        currentAd.setStartEvent(lastCompletedAd.getEndEvent());
        currentAd.setEndEvent(evt);
        currentAdBreak.addAd(currentAd);
        currentAd.setAdNumberInAdBreak(currentAdBreak.getAdCount());
        lastCompletedAd = currentAd;
        currentAd = null;
      }
    }
    // not sure how we would get here, so let's log it
    else {
      AppLog.error(TAG, "onTimedMetadata() - vod-ad - unexpected state, currentVodAd: " + currentAd + ", currentVodAdBreak: " + currentAdBreak);
    }

    AppLog.debug(TAG, "onTimedMetadata() - vod-ad - ad data: " + dumpState());

    // The seek bar is redrawn only when a break was added; this needs setSeekBar to have been
    // called.
    if (initBreakCount != adBreaks.size())
      seekBar.initData(adBreaks, durationSec);
  }

  private String dumpState()
  {
    StringBuffer sb = new StringBuffer(256);
    sb.append("Event Count: ");
    sb.append(eventCount);
    sb.append("\t Ad Break Count: ");
    sb.append(adBreaks.size());
    sb.append("\t Ad Count: ");
    sb.append(countAds());
    sb.append("\n");
    for (int i = 0; i < adBreaks.size(); i++) {
      VodAdBreak adBreak = adBreaks.get(i);
      sb.append("Ad Break ");
      sb.append(adBreak.getAdBreakNumber());
      sb.append(":\n");
      sb.append("ad count: ");
      sb.append(adBreak.getAdCount());
      sb.append("\t duration: ");
      sb.append(adBreak.getDurationSec());
      sb.append("\t start time: ");
      sb.append(TimeUtils.formatTimestamp(adBreak.getStartTimeSec()));
      sb.append("\t end time: ");
      sb.append(TimeUtils.formatTimestamp(adBreak.getEndTimeSec()));
      sb.append("\n");
      for (int j = 0; j < adBreak.getAdCount(); j++) {
        VodAd ad = adBreak.getAd(j);
        sb.append("\tAd ");
        sb.append(ad.getAdNumberInAdBreak());
        sb.append(": Start Event ID: ");
        sb.append(ad.getStartPosition());
        sb.append("\t End Event ID: ");
        sb.append(ad.getEndPosition());
        sb.append("\t duration: ");
        sb.append(ad.getDurationSec());
        sb.append("\t start time: ");
        sb.append(TimeUtils.formatTimestamp(ad.getStartTimeSec()));
        sb.append("\t end time: ");
        sb.append(TimeUtils.formatTimestamp(ad.getEndTimeSec()));
        sb.append("\n");
      }
    }
    return sb.toString();
  }

  private int countAds()
  {
    int count = 0;
    for (int i = 0; i < adBreaks.size(); i++) {
      VodAdBreak adBreak = adBreaks.get(i);
      count += adBreak.getAdCount();
    }
    return count;
  }

  /**
   * Closes any ad and break still running with the given status, e.g. when playback stops early.
   */
  protected void reportAdFinalStatus(String status, int msec)
  {
    AppLog.debug(TAG, "reportAdFinalStatus() - dai-vod-eg - status: " + status);
    for (int i = 0; i < adBreaks.size(); i++) {
      // if the ad break is in progress, find the ad
      if (adBreaks.get(i).hasAdInProgress()) {
        // load up the ad and report on it
        VodAdBreak adBreak = adBreaks.get(i);

        // close out the ad
        for (int j = 0; j < adBreak.getAdCount(); j++) {
          if (adBreak.getAd(j).isAdInProgress()) {
            reportAdEnd(adBreak.getAd(j), adBreak, status, msec);
          }
        }

        reportAdBreakEnd(adBreak, status, msec);
      }
    }
  }

  /**
   * Clears reporting marks on every break so a replay reports ads again; the breaks themselves are
   * kept.
   */
  protected void resetAdReporting()
  {
    AppLog.debug(TAG, "resetAdReporting() - dai-vod-eg - called");
    // start fresh
    for (int i = 0; i < adBreaks.size(); i++)
    {
      adBreaks.get(i).reset();
    }
  }

  protected boolean isInAdBreak()
  {
    for (int i = 0; i < adBreaks.size(); i++) {
      // if the ad break is in progress, find the ad
      if (adBreaks.get(i).hasAdInProgress()) {
        VodAdBreak adBreak = adBreaks.get(i);
        for (int j = 0; j < adBreak.getAdCount(); j++) {
          if (adBreak.getAd(j).isAdInProgress())
            return true;
        }
      }
    }

    return false;
  }

  private VodAdBreak findActiveAdBreak()
  {
    for (int i = 0; i < adBreaks.size(); i++) {
      // if the ad break is in progress, find the ad
      if (adBreaks.get(i).hasAdInProgress()) {
        VodAdBreak adBreak = adBreaks.get(i);
        for (int j = 0; j < adBreak.getAdCount(); j++) {
          if (adBreak.getAd(j).isAdInProgress())
            return adBreak;
        }
      }
    }

    return null;
  }

  /**
   * Returns the break with the latest start strictly between the current and candidate times, or
   * null.
   */
  private VodAdBreak findNextAdBreak(int candidateNewPlayerTimeMsec, int currentPlayerTimeMsec)
  {
    VodAdBreak result = null;
    int selectedAdBreakTime = -1;
    for (int i = 0; i < adBreaks.size(); i++) {
      int thisAdBreakTime = ((int) (adBreaks.get(i).getStartTimeMs()));
      if (thisAdBreakTime < candidateNewPlayerTimeMsec && thisAdBreakTime > currentPlayerTimeMsec) {
        if (selectedAdBreakTime == -1 || selectedAdBreakTime < thisAdBreakTime) {
          selectedAdBreakTime = thisAdBreakTime;
          result = adBreaks.get(i);
        }
      }
    }

    return result;
  }

  /**
   * Bookmarking inside ads is allowed when either the developer preference or the app config flag
   * is set; otherwise it is not.
   */
  protected boolean allowBookmarkingInAds() {
    // Ads must not be interrupted
    boolean allow = false;
    boolean config = DeveloperPreferenceStore.getInstance().isDaiVodBookmarkSetDisabled() ||
                     ActivityConfigHolder.CONFIG_HOLDER.getInstance().getConfigRoot().getSettings().isDaiVodBookmarkSetDisabled();
    if (config) {
      AppLog.debug(TAG, "allowBookmarkingInAds() - vod-ad-bookmark configured to true");
      return true;
    }
    return allow;
  }
}
