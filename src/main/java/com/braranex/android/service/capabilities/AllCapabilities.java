/*
 * Holds the per-feature authorization results, one Capability per CapabilityType, filled by Gson
 * from the capabilities JSON. getCapability maps a type to its field, and every authorization
 * query goes through it. setNoStbCapability overwrites a field with an unauthorized StbNone entry,
 * and later queries then report that entry.
 */
package com.braranex.android.service.capabilities;

import com.braranex.android.util.GsonMappedWithToString;

public class AllCapabilities extends GsonMappedWithToString {
    private Capability dvroperations = null;
    private Capability viewguide = null;
    private Capability watchondemand = null;
    private Capability tunetochannel = null;
    private Capability watchlive = null;

    public AllCapabilities() {
    }

    /**
     * Returns the field for the type. A capability absent from the JSON stays null, and a type
     * matching no case also yields null.
     */
    public Capability getCapability(CapabilityType capability) {
        switch (capability) {
            case DvrOperations:
                return dvroperations;
            case TuneToChannel:
                return tunetochannel;
            case ViewGuide:
                return viewguide;
            case WatchLive:
                return watchlive;
            case WatchOnDemand:
                return watchondemand;
        }
        return null;
    }

    /**
     * Reads the flag directly off getCapability's result, so the named capability must be
     * non-null, either from the JSON or from setNoStbCapability.
     */
    public boolean isAuthorizedFor(CapabilityType capability) {
        return getCapability(capability).isAuthorized();
    }

    public boolean canWatchLive() {
        return isAuthorizedFor(CapabilityType.WatchLive);
    }

    public boolean canWatchOnDemand() {
        return isAuthorizedFor(CapabilityType.WatchOnDemand);
    }

    public boolean canViewGuide() {
        return isAuthorizedFor(CapabilityType.ViewGuide);
    }

    public boolean canTuneToChannel() {
        return isAuthorizedFor(CapabilityType.TuneToChannel);
    }

    public boolean canDvrOperations() {
        return isAuthorizedFor(CapabilityType.DvrOperations);
    }


    /**
     * Marks DVR, guide and tuning unauthorized and leaves the two watch capabilities as loaded.
     */
    public void setNotStbCapabilities() {
        setNoStbCapability(CapabilityType.DvrOperations);
        setNoStbCapability(CapabilityType.ViewGuide);
        setNoStbCapability(CapabilityType.TuneToChannel);
    }

    public final void setNoStbCapability(CapabilityType capability) {
        // Each call builds a fresh entry, so every replaced field ends up with authorized false,
        // code 103 and the same message.
        Capability cap = new Capability(false, CapabilityCode.StbNone, "Service Failures");
        switch (capability) {
            case DvrOperations:
                dvroperations = cap;
                break;
            case TuneToChannel:
                tunetochannel = cap;
                break;
            case ViewGuide:
                viewguide = cap;
                break;
            case WatchLive:
                watchlive = cap;
                break;
            case WatchOnDemand:
                watchondemand = cap;
                break;
        }
    }


    /**
     * False only when both codes match: DVR code 102 with live code 101 gives false, while either
     * code differing, e.g. DVR 0, gives true. Both fields must be non-null.
     */
    public boolean isAuthorizeToUseBhtv() {
        return dvroperations.getCode() != CapabilityCode.RdvrDisable
                || watchlive.getCode() != CapabilityCode.SmartTvDisabled;
    }

}
