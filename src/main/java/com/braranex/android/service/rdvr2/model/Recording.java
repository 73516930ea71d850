/*
 * Models one DVR recording, either read from JSON through Gson or built from episode details, and
 * a series is a Recording whose episodes list holds child Recordings that point back to it through
 * parent. Several values exist twice, as a flat string field and as a typed or programMetadata
 * value, and the getters return the flat one when it is non-empty, parsing it to a number where
 * needed. User settings live in the nested RecordingSettings, and their start and stop adjustments
 * feed the recording window getters. The state, expand and delete setters push the new value down
 * to the episodes, and the delete flag also updates the parent. The nested enums turn minute
 * offsets and episode counts into display text and back.
 */
package com.braranex.android.service.rdvr2.model;

import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.episode.EpisodeDetails;
import com.braranex.android.service.image.ImageService;
import com.braranex.android.util.ContentRating;
import com.braranex.android.util.GsonMappedWithPostProcessing;
import com.braranex.android.util.GsonMappedWithToString;
import com.braranex.android.util.TimeUtils;
import com.braranex.android.util.UrlUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.TimeZone;

public class Recording extends GsonMappedWithToString implements BroadcastShowKey, GsonMappedWithPostProcessing {
  
  /**
   * Read from the JSON "serviceId" key; when non-empty it takes precedence over serviceId in
   * getServiceId, getServiceIdString and equals.
   */
  @SerializedName("serviceId")
  private String mServiceId = "";
  
  /**
   * Flat string values from JSON. When non-empty, episodeId, gmTime, channelId, duration, title
   * and description win over their typed or programMetadata counterparts in the getters below.
   */
  private String episodeId = "";
  private String gmTime = "";
  private String channelId = "";
  private String airDate = "";
  private String airTime = "";
  private String duration = "";
  private String title = "";
  private String description = "";
  private String imageUrl = "";
  
  /**
   * Read from the JSON "mystroServiceId" key. It is only consulted when mServiceId is empty.
   */
  @SerializedName("mystroServiceId")
  private String serviceId = "";
  
  private boolean recordSeries = false;
  /**
   * A new or deserialized recording without a state starts as SCHEDULED.
   */
  private RecordingState recordingState = RecordingState.SCHEDULED;
  
  /**
   * Mapped from "displayChannel"; -1 marks that no channel number has been set. getChannelNumber
   * prefers a non-empty channelId string.
   */
  @SerializedName("displayChannel")
  private int channelNumber = -1;
  
  @SerializedName("startUnixTimestampSeconds")
  private long startTimeUtcSec;
  
  @SerializedName("conflicted")
  private boolean isInConflict;
  
  @SerializedName("numRecorded")
  private int numEpisodesRecorded;
  
  @SerializedName("numScheduled")
  private int numEpisodesScheduled;
  
  /**
   * Child recordings of a series entry. Each child's parent is set by setParentForEpisodes, from
   * finishedReading or the copy constructor.
   */
  private RecordingList episodes = new RecordingList();
  private ProgramMetadata programMetadata = new ProgramMetadata();
  private RecordingSettings settings = new RecordingSettings();
  private int seriesPriority;
  
  /**
   * The series entry that owns this recording, or null for a top-level entry; isFirstEpisode,
   * isLastEpisode and setMarkedForDelete rely on it.
   */
  private Recording parent;
  
  /**
   * List display and editing flags. expandInList and markedForDelete are pushed down to the
   * episodes by their setters.
   */
  private boolean expandInList;
  private boolean markedForDelete;
  private boolean movedInSeriesPriority;
  private boolean schedulingPending;
  
  private int resumeOffsetSeconds;
  
  public Recording() {    
  }
  

  /**
   * Fills programMetadata and the typed fields from the episode details, leaving every flat string
   * empty so the getters fall back to these values. The service id is stored as its decimal
   * string, so 42 becomes "42". The channel number comes from channel.getChannelId().
   */
  public Recording(EpisodeDetails details, BroadcastShowKey broadcastShowKey, TvChannel channel) {
    
    programMetadata.description = details.getDesc();
    programMetadata.longDescription = details.getLongDesc();
    this.startTimeUtcSec = details.getGmTimeSec();
    programMetadata.durationMinutes = details.getDurationMin();
    this.serviceId = "" + details.getServiceId();
    this.channelNumber = channel.getChannelId();
    programMetadata.title = details.getTitle();
    programMetadata.episodeTmsId = details.getEpisodeId();
    programMetadata.episodeTitle = details.getEpisodeTitle();
    programMetadata.rating = details.getRatings().getMpaa();
    programMetadata.actors = details.getActors(3);
    programMetadata.releaseYear = details.getYear();
        
  }

  /**
   * The copy gets its own ProgramMetadata, RecordingSettings and RecordingList. The actors and
   * genres lists inside ProgramMetadata are shared references. The flat string fields and
   * mServiceId are copied, so the copy keeps the same service id, episode and start; parent,
   * movedInSeriesPriority, schedulingPending and resumeOffsetSeconds are not copied, so they keep
   * their defaults.
   */
  public Recording(Recording copy) {
    this.serviceId = copy.serviceId;
    this.mServiceId = copy.mServiceId;
    this.episodeId = copy.episodeId;
    this.gmTime = copy.gmTime;
    this.channelId = copy.channelId;
    this.airDate = copy.airDate;
    this.airTime = copy.airTime;
    this.duration = copy.duration;
    this.title = copy.title;
    this.description = copy.description;
    this.imageUrl = copy.imageUrl;
    this.programMetadata = new ProgramMetadata(copy.programMetadata);
    this.startTimeUtcSec = copy.startTimeUtcSec;
    this.recordSeries = copy.recordSeries;
    this.settings = new RecordingSettings(copy.settings);
    this.recordingState = copy.recordingState;
    this.isInConflict = copy.isInConflict;
    this.numEpisodesRecorded = copy.numEpisodesRecorded;
    this.numEpisodesScheduled = copy.numEpisodesScheduled;
    this.channelNumber = copy.channelNumber;
    this.episodes = new RecordingList(copy.episodes);
    // Points the parent of every element in the new list at this copy, so that parent-based checks
    // on the copy's episodes refer to the copy.
    this.setParentForEpisodes();
    this.expandInList = copy.expandInList;
    this.markedForDelete = copy.markedForDelete;
  }
  
  /**
   * Identity is the service id, episode id and start time, each preferring the flat field when it
   * is set. hashCode is not overridden alongside this.
   */
  @Override
  public boolean equals(Object o) {
    if(o instanceof Recording) {
      Recording that = (Recording)o;
      return (this.getServiceIdString().equals(that.getServiceIdString())
          && this.getEpisodeId().equals(that.getEpisodeId())
          && this.getStartTimeUtcSec() == that.getStartTimeUtcSec());
    }
    return false;
  }

  /**
   * For example, mServiceId "" and serviceId "17" gives "17"; mServiceId "9" gives "9" whatever
   * serviceId holds.
   */
  private String getServiceIdString() {
    return !"".equals(mServiceId) ? mServiceId : serviceId;
  }

  /**
   * Post-processing step after reading. It links each episode to this recording, since the parent
   * field is not set from the episode data, and normalizes the metadata image URL through
   * UrlUtils.
   */
  @Override
  public void finishedReading() {
    // Guards against an episodes field that reading left null; setParentForEpisodes iterates
    // without a null check.
    if(episodes != null) {
      setParentForEpisodes();
    }
    programMetadata.imageUrl = UrlUtils.normalize(programMetadata.imageUrl);
  }
  
  @Override
  public int getServiceId() {    
    // Parses the first non-empty id, mServiceId first; with both empty it returns 0. A non-numeric
    // id throws NumberFormatException from Integer.valueOf.
    return !"".equals(mServiceId) ? Integer.valueOf(mServiceId) : 
    !"".equals(serviceId) ? Integer.valueOf(serviceId) : 0;
  }
  
  /**
   * Writes only the "mystroServiceId"-mapped field, so the result of getServiceId changes only
   * while mServiceId is empty.
   */
  public Recording setServiceId(String serviceId) {
    this.serviceId = serviceId;
    return this;
  }
  
  /**
   * Reads programMetadata directly and ignores the flat episodeId, unlike getEpisodeId.
   */
  public String getEventId() {
    return programMetadata.episodeTmsId;
  }

  public String getSeriesTmsId() {
    return programMetadata.seriesTmsId;
  }
  
  public Recording setSeriesTmsId(String seriesTmsId) {
    this.programMetadata.seriesTmsId = seriesTmsId;
    return this;
  }
  
  /**
   * Same lookup as getEpisodeId: the flat episodeId when non-empty, otherwise the metadata TMS
   * program id.
   */
  public String getEpisodeTmsId() {
    return !"".equals(this.episodeId) ? this.episodeId : this.programMetadata.episodeTmsId;
  }
    
  @Override
  public String getEpisodeId() {
    return !"".equals(this.episodeId) ? this.episodeId : this.programMetadata.episodeTmsId;
  }

  public String getTmsProgramId() {
    return programMetadata.episodeTmsId;
  }
  
  /**
   * Writes the metadata value, which getEpisodeId only returns while the flat episodeId is empty.
   */
  public Recording setEpisodeTmsId(String episodeTmsId) {
    this.programMetadata.episodeTmsId = episodeTmsId;
    return this;
  }
  
  /**
   * Returns the start time in seconds since the epoch, taken from gmTime
   * when that is set.
   */
  public long getStartTimeUtcSec() {
    // A non-numeric gmTime throws NumberFormatException. getRecStartTimeUtcSec,
    // getRecEndTimeUtcSec, startsOnSameDayAs and equals go through this method, while
    // getGmTimeSec and getAirDateTime use the stored field.
    return !"".equals(this.gmTime) ? Long.valueOf(this.gmTime)
        : this.startTimeUtcSec;
  }
     
  /**
   * Returns the stored start time, ignoring gmTime.
   */
  public long getStartTimeUtcSeconds() {
    return this.startTimeUtcSec;     
  }
  
  /**
   * {@inheritDoc} 
   */
  @Override
  public long getGmTimeSec() {
    return startTimeUtcSec;
  }
  
  /**
   * {@inheritDoc} 
   */
  @Override
  public String getAirDateTime() {
    // Formats the stored field, not gmTime, in the set-top box time zone from ServiceManager.
    String ret = TimeUtils.formatDateTime(startTimeUtcSec, ServiceManager.getStbTimeZone());
    return ret;
  }

  public Recording setStartTimeUtcSec(long startTimeUtcSeconds) {
    this.startTimeUtcSec = startTimeUtcSeconds;
    return this;
  }
  
  public boolean isRecordSeries() {
    return recordSeries;
  }
  
  public Recording setRecordSeries(boolean recordSeries) {
    this.recordSeries = recordSeries;
    return this;
  }
  
  public int getStartAdjustMinutes() {
    return settings.startAdjustMinutes;
  }
  
  public Recording setStartAdjustMinutes(int startAdjustMinutes) {
    this.settings.startAdjustMinutes = startAdjustMinutes;
    return this;
  }
  
  public int getStopAdjustMinutes() {
    return settings.stopAdjustMinutes;
  }
  
  public Recording setStopAdjustMinutes(int stopAdjustMinutes) {
    this.settings.stopAdjustMinutes = stopAdjustMinutes;
    return this;
  }
  
  public int getNumEpisodesToKeep() {
    return settings.numEpisodesToKeep;
  }
  
  public Recording setNumEpisodesToKeep(int numEpisodesToKeep) {
    this.settings.numEpisodesToKeep = numEpisodesToKeep;
    return this;
  }
  
  public boolean isRecordOnlyNewEpisodes() {
    return settings.recordOnlyNewEpisodes;
  }
  
  public Recording setRecordOnlyNewEpisodes(boolean recordOnlyNewEpisodes) {
    this.settings.recordOnlyNewEpisodes = recordOnlyNewEpisodes;
    return this;
  }
  
  public boolean isRecordOnlyAtThisAirtime() {
    return settings.recordOnlyAtThisAirtime;
  }
  
  public Recording setRecordOnlyAtThisAirtime(boolean recordOnlyAtThisAirtime) {
    this.settings.recordOnlyAtThisAirtime = recordOnlyAtThisAirtime;
    return this;
  }
  
  public boolean isDeleteWhenSpaceIsNeeded() {
    return settings.deleteWhenSpaceIsNeeded;
  }
  
  public Recording setDeleteWhenSpaceIsNeeded(boolean deleteWhenSpaceIsNeeded) {
    this.settings.deleteWhenSpaceIsNeeded = deleteWhenSpaceIsNeeded;
    return this;
  }
  
  public RecordingState getRecordingState() {
    return recordingState;
  }
  
  /**
   * True only for COMPLETED and IN_PROGRESS; every other state, including the default SCHEDULED,
   * counts as not started.
   */
  public boolean hasStartedRecording() {
    return (recordingState == RecordingState.COMPLETED || recordingState == RecordingState.IN_PROGRESS);
  }
  
  /**
   * Also applies the state to every episode through the list, so a series entry and its children
   * stay in the same state.
   */
  public Recording setRecordingState(RecordingState recordingState) {
    this.recordingState = recordingState;
    if(episodes != null) {
      episodes.setStateForAll(recordingState);
    }
    return this;
  }
  
  /**
   * The "conflicted" flag from the service, or the one stored by setInConflict.
   */
  public boolean isInConflict() {
    return isInConflict;
  }
  
  public Recording setInConflict(boolean isInConflict) {
    this.isInConflict = isInConflict;
    return this;
  }
  
  public int getNumEpisodesRecorded() {
    return numEpisodesRecorded;
  }
  
  public Recording setNumEpisodesRecorded(int numEpisodesRecorded) {
    this.numEpisodesRecorded = numEpisodesRecorded;
    return this;
  }
  
  public int getNumEpisodesScheduled() {
    return numEpisodesScheduled;
  }
  
  public Recording setNumEpisodesScheduled(int numEpisodesScheduled) {
    this.numEpisodesScheduled = numEpisodesScheduled;
    return this;
  }
  
  /**
   * Prefers a non-empty flat title. setTitle writes only programMetadata.title, so a title read
   * from JSON still wins over it.
   */
  public String getTitle() {
    return !"".equals(title) ? title : programMetadata.title;
  }
  
  public Recording setTitle(String title) {
    this.programMetadata.title = title;
    return this;
  }
  
  public String getEpisodeTitle() {
    return programMetadata.episodeTitle;
  }
  
  public String getEpisodeTitleOrNotAvailable() {
    // A null, empty or whitespace-only episode title yields the fixed "Title not available" text.
    return programMetadata.episodeTitle == null || programMetadata.episodeTitle.trim().length() <= 0 ? "Title not available" : programMetadata.episodeTitle;
  }
  
  public String getEpisodeTitleOrDescription() {
    // Falls back from a blank episode title to the description, and to "" when both are null or
    // blank, so the result is never null.
    return programMetadata.episodeTitle == null || programMetadata.episodeTitle.trim().length() <= 0 ? (programMetadata.description == null || programMetadata.description.trim().length() <= 0 ? "" : programMetadata.description) : programMetadata.episodeTitle;
  }
  
  public ContentRating getRating() {
    return programMetadata.rating;
  }
  
  public ArrayList<String> getActors() {
    return programMetadata.actors;
  }
  
  /**
   * Joins at most max names in list order; for example actors A, B, C with max 2 give "A, B". A
   * max of 0 or less, or an empty list, gives "", and a null list returns "" early.
   */
  public String getCommaSeparatedActors(int max) {
    String str = "";
    if(programMetadata.actors == null) {
      return str;
    }
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<programMetadata.actors.size() && i<max; i++) {
      if(i>0) {
        buf.append(", ");
      }
      buf.append(programMetadata.actors.get(i));
    }
    return buf.toString();
  }
  
  /**
   * Replaces the list with a new one rather than changing the old one, so a copy that shared the
   * previous actors list keeps the old names.
   */
  public Recording setActors(String ... actors) {
    programMetadata.actors = new ArrayList<String>();
    for(String actor: actors) {
      programMetadata.actors.add(actor);
    }
    return this;
  }
  
  public String getDescription() {
    return !"".equals(description) ? description : programMetadata.description;
  }
  
  /**
   * Like setTitle, writes only the metadata value; getDescription still returns a non-empty flat
   * description first.
   */
  public Recording setDescription(String description) {
    this.programMetadata.description = description;
    return this;
  }
  
  @Override
  public int getChannelNumber() {
    // A non-empty channelId is parsed and wins; otherwise the displayChannel value, which defaults
    // to -1, is returned.
    return !"".equals(channelId) ? Integer.valueOf(this.channelId) : channelNumber;
  }
  
  public Recording setChannelNumber(int channelNumber) {
    this.channelNumber = channelNumber;
    return this;
  }
  
  public int getDurationMinutes() {
    // A non-empty flat duration is parsed to an int, otherwise the metadata minutes are used;
    // setDurationMinutes writes only the metadata value.
    return !"".equals(duration) ? Integer.valueOf(this.duration)
        : programMetadata.durationMinutes;
  }

  
  /**
   * Null or empty gives 0; any other value is parsed, so a non-numeric year throws
   * NumberFormatException.
   */
  public int getReleaseYearInt() {
    int ret = 0;
    if (programMetadata.releaseYear != null && !"".equals(programMetadata.releaseYear)) {
      ret = Integer.valueOf(programMetadata.releaseYear);
    }
    return ret;
  }
    
  public String getReleaseYear() {
    return programMetadata.releaseYear;
  }
  
  public Recording setDurationMinutes(int durationMinutes) {
    this.programMetadata.durationMinutes = durationMinutes;
    return this;
  }
  
  /**
   * Reads the value inside settings, which is the one the RecordingSettings copy constructor
   * carries over.
   */
  public int getSeriesPriority() {
    return this.settings.seriesPriority;
  }
  
  public Recording setSeriesPriority(int seriesPriority) {
    this.settings.seriesPriority = seriesPriority;
    return this;
  }
  
  public RecordingList getEpisodes() {
    return episodes;
  }
  
  /**
   * A null episodes list counts as having no episodes in this check and the two after it.
   */
  public boolean hasEpisodes() {
    return episodes != null && episodes.size() > 0;
  }

  public boolean hasOneEpisode() {
    return episodes != null && episodes.size() == 1;
  }
  
  public boolean hasMoreThanOneEpisode() {
    return episodes != null && episodes.size() > 1;
  }
  
  public long getRecStartTimeUtcSec() {
     // Applies the start adjustment in seconds to the start time; for example a start of 1000 with
     // an adjustment of -2 minutes gives 1000 - 120 = 880.
     return this.getStartTimeUtcSec() + settings.startAdjustMinutes*60;
  }
  
  public long getRecEndTimeUtcSec() {
    // Uses getDurationMinutes, so a flat duration wins over programMetadata. For example, a
    // start of 0, 30 minutes and stopAdjust 5 gives 1800 + 300 = 2100.
    return this.getStartTimeUtcSec() + this.getDurationMinutes()*60 + settings.stopAdjustMinutes*60;
  }
  
  public int getSeasonNumber() {
    return programMetadata.seasonNumber;
  }
  
  public Recording setSeasonNumber(int seasonNumber) {
    this.programMetadata.seasonNumber = seasonNumber;
    return this;
  }
  
  public int getEpisodeNumber() {
    return programMetadata.episodeNumber;
  }
  
  public Recording setEpisodeNumber(int episodeNumber) {
    this.programMetadata.episodeNumber = episodeNumber;
    return this;
  }
  
  /**
   * Returns "" when the episode number is 0, even if a season is set. Season 2, episode 5 gives
   * "Season 2 Episode 5" in long style and "S2 E5" otherwise, and season 0 with episode 5 gives
   * "Episode 5" or "E5".
   */
  public String getSeasonAndEpisodeInFormat_Sd_Ed(boolean longDescriptiveStyle) {
    String ret = "";
    if(longDescriptiveStyle) {
      if(programMetadata.episodeNumber != 0) {
        if(programMetadata.seasonNumber != 0) {
          ret = "Season " + programMetadata.seasonNumber + " ";
        }
        ret += "Episode " + programMetadata.episodeNumber;
      }
    }
    else {
      if (programMetadata.episodeNumber != 0)
      {
        if(programMetadata.seasonNumber != 0) {
          ret = "S" + programMetadata.seasonNumber + " ";
        }
        ret += "E" + programMetadata.episodeNumber;
      }
    }
    return ret;
  }
   
  public boolean isExpandInList() {
    return expandInList;
  }
  
  /**
   * Pushes the flag down to all episodes so that a series row and its children expand together.
   */
  public Recording setExpandInList(boolean expandInList) {
    this.expandInList = expandInList;
    if(this.episodes != null) {
      episodes.setExpandedInList(expandInList);
    }
    return this;
  }
  
  public boolean isMarkedForDelete() {
    return markedForDelete;
  }
  
  /**
   * Marks this recording and its episodes, then sets the parent's flag to whether any sibling is
   * still marked. The parent field is written directly rather than through this setter, so the
   * parent's other episodes are not all marked or unmarked by the change. For example, unmarking
   * one of two marked episodes leaves the parent marked.
   */
  public Recording setMarkedForDelete(boolean markedForDelete) {
    this.markedForDelete = markedForDelete;
    if(this.episodes != null) {
      episodes.setMarkedForDelete(markedForDelete);
    }
    if(this.parent != null) {
      this.parent.markedForDelete = this.parent.seriesHasEpisodesMarkedForDelete();
    }
    return this;
  }
  
  /**
   * True as soon as one episode is marked; a null or empty list gives false.
   */
  public boolean seriesHasEpisodesMarkedForDelete() {
    if(episodes != null) {
      for(Recording rec: episodes) {
        if(rec.isMarkedForDelete()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A null list gives false, but an empty list gives true because the loop never clears value.
   */
  public boolean seriesHasAllEpisodesMarkedForDelete() {
    if(episodes != null) {
      boolean value = true;
      for(Recording rec: episodes) {
        value = rec.isMarkedForDelete() && value;
      }
      return value;
    }
    return false;
  }
  
  public Recording getParent() {
    return parent;
  }
  
  public void setParent(Recording value) {
    this.parent = value;
  }
  
  /**
   * Iterates episodes without a null check, so callers must ensure the list is non-null.
   */
  private void setParentForEpisodes() {
    for(Recording rec: episodes) {
      rec.parent = this;
    }    
  }
  
  
  public String getImageUrl() {
    return programMetadata.imageUrl;
  }
  
  /**
   * Looks the channel up by the stored displayChannel number, not getChannelNumber, so a flat
   * channelId is not used here. With a found channel the URL ends in
   * "?twccategory=Poster&network=" plus its call sign; otherwise it stops after the category.
   */
  public String getRecordingShowArtUri() { 
    TvChannel channel = ChannelService.SERVICE.get().getChannelById(channelNumber);
    return null != channel ? ImageService.getServiceUrl()
      + "/program/" + getEpisodeId() + "?twccategory=Poster"
      + "&network=" + channel.getCallSign()
      : ImageService.getServiceUrl()
        + "/program/" + getEpisodeId() + "?twccategory=Poster";
  }
  
  /**
   * Compares day indexes of the two start times in the set-top box time zone, so two starts on one
   * UTC day can count as different days locally.
   */
  public boolean startsOnSameDayAs(Recording that) {
    TimeZone tz = ServiceManager.getStbTimeZone();
    return TimeUtils.getDayIndex(this.getStartTimeUtcSec(),tz) == 
        TimeUtils.getDayIndex(that.getStartTimeUtcSec(), tz);
  }  
  
  /**
   * Compares by identity against the parent's first episode, so an equal but distinct copy does
   * not count; a recording without a parent is never first.
   */
  public boolean isFirstEpisode() {
    if(this.parent != null) {
        return this.parent.getEpisodes().get(0) == this;
    }
    return false;
  }
  
  /**
   * Same identity check against the last element of the parent's list; a recording without a
   * parent is never last.
   */
  public boolean isLastEpisode() {
    if(this.parent != null) {
        return this.parent.getEpisodes().get(this.parent.getEpisodes().size()-1) == this;
    }
    return false;
  }
  
  public int getResumeOffsetSeconds() {
    return resumeOffsetSeconds;
  }
  
  public boolean isMovedInSeriesPriority() {
    return movedInSeriesPriority;
  }
  
  public void setMovedInSeriesPriority(boolean value) {
    this.movedInSeriesPriority = value;
  }
  
  public ArrayList<String> getGenres() {
    return programMetadata.genres;
  }
  
  public String getLongDescription() {
    return programMetadata.longDescription;
  }
  
  public String getShortDescription() {
    return programMetadata.shortDescription;
  }
  
  public boolean isSchedulingPending() {
    return schedulingPending;
  }
  
  public void setSchedulingPending(boolean value) {
    this.schedulingPending = value;
  }
  
  /**
   * Represents the number of episodes to keep for Series, and for 'All Episodes'
   * uses -1 
   *
   */
  public enum EpisodeCountOption {
    /**
     * Counts and display strings are fixed pairs; ALL uses -1 as its count. The default
     * numEpisodesToKeep of 7 in RecordingSettings matches SEVEN.
     */
    ONE(1, "1 Episode"), THREE(3, "3 Episodes"), FIVE(5, "5 Episodes"), 
    SEVEN(7,"7 Episodes"), ALL(-1, "All Episodes");
    
    private final int count;
    private final String displayString;
    
    private EpisodeCountOption (int count, String displayString) {
      this.count = count;
      this.displayString = displayString;
    }
    
    public int getCount() {
      return this.count;
    }
    
    /**
     * Text shown for this option
     */
    public String getDisplayString() {
      return displayString;
    }
    
    /**
     * Searches the constants rather than indexing values(), so an ordinal outside 0 to 4 throws
     * IllegalArgumentException instead of an index exception.
     */
    public static EpisodeCountOption forOrdinal(int ordinal) {
      for(EpisodeCountOption e: EpisodeCountOption.values()) {
        if(e.ordinal() == ordinal) {
          return e;
        }
      }
      throw new IllegalArgumentException("Invalid ordinal="+ordinal);
    }
    
    /**
     * Exact match on count; for example forCount(-1) returns ALL and forCount(2) throws
     * IllegalArgumentException.
     */
    public static EpisodeCountOption forCount(int count) {
      for(EpisodeCountOption e: EpisodeCountOption.values()) {
        if(e.count == count) {
          return e;
        }
      }
      throw new IllegalArgumentException("Invalid count="+count);
    }
    
    /**
     * Needs the exact display text, case included; any other string throws
     * IllegalArgumentException.
     */
    public static EpisodeCountOption forDisplayString(String displayString) {
      for(EpisodeCountOption e: EpisodeCountOption.values()) {
        if(e.displayString.equals(displayString)) {
          return e;
        }
      }
      throw new IllegalArgumentException("Invalid displayString="+displayString);
    }
  }
  
  /**
   * Represents an adjustment for the Start Recording time.
   */
  public enum StartTimeAdjustment {
    /**
     * Offsets are minutes added to the start, from -30 to 15. Ordinals follow declaration order,
     * not offset order, so ordinal 8 is LATER_1; reordering constants changes which constant
     * forOrdinal returns for a given number.
     */
    ORIGINAL(0, "Original Start Time"),
    EARLIER_1(-1, "1 minute earlier"),
    EARLIER_2(-2, "2 minutes earlier"),
    EARLIER_3(-3, "3 minutes earlier"),
    EARLIER_4(-4, "4 minutes earlier"),
    EARLIER_5(-5, "5 minutes earlier"),
    EARLIER_15(-15, "15 minutes earlier"),
    EARLIER_30(-30, "30 minutes earlier"),
    
    LATER_1(1, "1 minute later"), 
    LATER_2(2, "2 minutes later"), 
    LATER_3(3, "3 minutes later"), 
    LATER_4(4, "4 minutes later"), 
    LATER_5(5, "5 minutes later"), 
     
    LATER_15(15, "15 minutes later"), 
    ;
    
    private final int offset;
    private final String displayString;
    
    private StartTimeAdjustment(int offset, String displayString) {
      this.offset = offset;
      this.displayString = displayString;
    }
    
    public int getOffset() {
      return this.offset;
    }
    
    /**
     * Text shown for this option
     */
    public String getDisplayString() {
      return displayString;
    }
    
    /**
     * Same lookup rule as EpisodeCountOption.forOrdinal; an ordinal outside 0 to 13 throws
     * IllegalArgumentException.
     */
    public static StartTimeAdjustment forOrdinal(int ordinal) {
      for(StartTimeAdjustment a: StartTimeAdjustment.values()) {
        if(a.ordinal() == ordinal) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid ordinal="+ordinal);
    }
    
    /**
     * Only the listed minute values match; for example forOffset(-10) throws
     * IllegalArgumentException.
     */
    public static StartTimeAdjustment forOffset(int offsetMinutes) {
      for(StartTimeAdjustment a: StartTimeAdjustment.values()) {
        if(a.offset == offsetMinutes) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid offsetMinutes="+offsetMinutes);
    }
    
    /**
     * Display strings are unique within this enum, so the first match is the only one.
     */
    public static StartTimeAdjustment forDisplayString(String displayString) {
      for(StartTimeAdjustment a: StartTimeAdjustment.values()) {
        if(a.displayString.equals(displayString)) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid displayString="+displayString);
    }
  }
  
/**
   * Represents an adjustment for the Stop Recording time
   */
  public enum StopTimeAdjustment {
    /**
     * Offsets are minutes added to the stop, from -15 to 120; the later options come first, so
     * ordinal 10 is EARLIER_1.
     */
    ORIGINAL(0, "Original Stop Time"), 
    LATER_1(1, "1 minute later"), 
    LATER_2(2, "2 minutes later"), 
    LATER_3(3, "3 minutes later"), 
    LATER_4(4, "4 minutes later"), 
    LATER_5(5, "5 minutes later"), 
    LATER_15(15, "15 minutes later"), 
    LATER_30(30, "30 minutes later"), 
    LATER_60(60, "60 minutes later"), 
    LATER_120(120, "120 minutes later"),
    
    EARLIER_1(-1, "1 minute earlier"), 
    EARLIER_2(-2, "2 minutes earlier"), 
    EARLIER_3(-3, "3 minutes earlier"), 
    EARLIER_4(-4, "4 minutes earlier"), 
    EARLIER_5(-5, "5 minutes earlier"), 
    EARLIER_15(-15, "15 minutes earlier");
    
    private final int offset;
    private final String displayString;
    
    private StopTimeAdjustment(int offset, String displayString) {
      this.offset = offset;
      this.displayString = displayString;
    }
    
    public int getOffset() {
      return this.offset;
    }
    
    /**
     * Text shown for this option
     */
    public String getDisplayString() {
      return displayString;
    }
    
    /**
     * Any ordinal outside 0 to 15 throws IllegalArgumentException.
     */
    public static StopTimeAdjustment forOrdinal(int ordinal) {
      for(StopTimeAdjustment a: StopTimeAdjustment.values()) {
        if(a.ordinal() == ordinal) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid ordinal="+ordinal);
    }
    
    /**
     * Only listed offsets match; for example forOffset(45) throws IllegalArgumentException.
     */
    public static StopTimeAdjustment forOffset(int offsetMinutes) {
      for(StopTimeAdjustment a: StopTimeAdjustment.values()) {
        if(a.offset == offsetMinutes) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid offsetMinutes="+offsetMinutes);
    }
    
    
    /**
     * Needs the exact text, such as "Original Stop Time", which differs from the start enum's
     * "Original Start Time".
     */
    public static StopTimeAdjustment forDisplayString(String displayString) {
      for(StopTimeAdjustment a: StopTimeAdjustment.values()) {
        if(a.displayString.equals(displayString)) {
          return a;
        }
      }
      throw new IllegalArgumentException("Invalid displayString="+displayString);
    }
  }
  
  
  /**
   * The episode counts of EpisodeCountOption, in order.
   */
  public static final int[] EPISODES_TO_KEEP = new int[] { 
    EpisodeCountOption.ONE.getCount(), 
    EpisodeCountOption.THREE.getCount(), 
    EpisodeCountOption.FIVE.getCount(), 
    EpisodeCountOption.SEVEN.getCount(), 
    EpisodeCountOption.ALL.getCount() 
  };
  
  /**
   * Program details read from JSON; the series and program ids come from the "tmsSeriesId" and
   * "tmsProgramId" keys. releaseYear is kept as a string and only converted by getReleaseYearInt.
   */
  public class ProgramMetadata extends GsonMappedWithToString {
    @SerializedName("tmsSeriesId")
    String seriesTmsId = "";
    
    @SerializedName("tmsProgramId")
    String episodeTmsId = "";
    
    String title  = "";
    String episodeTitle = "";
    int seasonNumber;
    int episodeNumber;
    ContentRating rating = ContentRating.UNDEFINED;
    ArrayList<String> actors = new ArrayList<String>();
    String description = "";
    int durationMinutes;
    String releaseYear;
    ArrayList<String> genres = new ArrayList<String>();
    String longDescription;
    String shortDescription;
    String imageUrl;
    
    ProgramMetadata() {}
    
    /**
     * Copies the string, number and rating values, so later changes to them on one instance do not
     * show on the other.
     */
    ProgramMetadata(ProgramMetadata that) {
      this.seriesTmsId = that.seriesTmsId;
      this.episodeTmsId = that.episodeTmsId;
      this.title = that.title;
      this.episodeTitle = that.episodeTitle;
      this.seasonNumber = that.seasonNumber;
      this.episodeNumber = that.episodeNumber;
      this.rating = that.rating;
      this.actors = that.actors;
      this.description = that.description;
      this.durationMinutes = that.durationMinutes;
      this.releaseYear = that.releaseYear;
      this.genres = that.genres;
      this.longDescription = that.longDescription;
      this.shortDescription = that.shortDescription;
      this.imageUrl = that.imageUrl;
    }
  }
  
  /**
   * Per-recording user options. Start and stop adjustments are minutes applied by
   * getRecStartTimeUtcSec and getRecEndTimeUtcSec, and a new instance keeps 7 episodes and allows
   * deletion when space is needed.
   */
  public class RecordingSettings extends GsonMappedWithToString {
    /**
     * Adjust the recording start time by this number of minutes, and can be
     * 0, negative, or positive. 
     */
    int startAdjustMinutes = 0;
    
    /**
     * Adjust the recording stop time by this number of minutes, and can be
     * 0, negative, or positive.
     */
    int stopAdjustMinutes = 0;
    
    /**
     * Number of episodes to keep for a series.
     */
    int numEpisodesToKeep = 7;
    
    /**
     * For series, only new episodes should be recorded
     */
    boolean recordOnlyNewEpisodes = false;
    
    /**
     * Whether only the airing at this time should be recorded.
     */
    boolean recordOnlyAtThisAirtime = false;
  
    /**
     * Whether the recording may be deleted when space is needed.
     */
    boolean deleteWhenSpaceIsNeeded = true;

    /**
     * The recording series priority
     */
    int seriesPriority;
    
    RecordingSettings() { }
    
    /**
     * All seven fields are primitives copied by value, so settings changed on a copied Recording
     * do not affect the original.
     */
    RecordingSettings(RecordingSettings that) {
      this.startAdjustMinutes = that.startAdjustMinutes;
      this.stopAdjustMinutes = that.stopAdjustMinutes;
      this.numEpisodesToKeep = that.numEpisodesToKeep;
      this.recordOnlyNewEpisodes = that.recordOnlyNewEpisodes;
      this.recordOnlyAtThisAirtime = that.recordOnlyAtThisAirtime;
      this.deleteWhenSpaceIsNeeded = that.deleteWhenSpaceIsNeeded;
      this.seriesPriority = that.seriesPriority;
    }
    
  }
  
}
