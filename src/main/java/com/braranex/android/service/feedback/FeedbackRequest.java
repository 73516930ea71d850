/*
 * Holds a user's feedback answers as a Gson-mapped object: integer opinions per feature, integer
 * flags for the clients tried and for where features are used, and age, device, user id, user
 * agent and version strings. The @SerializedName annotations fix the JSON keys, so renaming a Java
 * field does not change what is sent. The instance initializer fills in defaults before any
 * constructor body runs, and FeedbackSubmitter serializes the whole object as the request body.
 */
package com.braranex.android.service.feedback;

import android.os.Build;

import com.braranex.android.service.Preferences;
import com.braranex.android.util.GsonMappedWithToString;
import com.google.gson.annotations.SerializedName;

public class FeedbackRequest extends GsonMappedWithToString {

    @SerializedName("opinion_liveTv")
    private int liveTV;
    @SerializedName("opinion_vod")
    private int videoOnDemand;
    @SerializedName("opinion_guide")
    private int guide;
    @SerializedName("opinion_dvrMgr")
    private int dvr;
    @SerializedName("opinion_channelBlock")
    private int channelBlock;
    @SerializedName("opinion_favorites")
    private int favorites;
    @SerializedName("recommend")
    private int recomend;
    @SerializedName("client_ipad")
    private int triediPad;
    @SerializedName("client_iphone")
    private int triediPhone;
    @SerializedName("client_androidPhone")
    private int triedAndroidPhone;
    @SerializedName("client_androidTablet")
    private int triedAndroidTablet;
    @SerializedName("client_kindleTablet")
    private int triedAmazonKindle;
    private String age;
    private String device;
    private String userId;
    private String userAgent;
    private String version;
    @SerializedName("location_liveTv")
    private int liveTvUseLoc;
    @SerializedName("location_vod")
    private int vodUseLoc;
    @SerializedName("location_guide")
    private int guideUseLoc;
    @SerializedName("location_dvrMgr")
    private int dvrMgrUseloc;
    @SerializedName("location_deviceMgmt")
    private int devMgmtUseLoc;
    @SerializedName("location_favorites")
    private int favoritesUseLoc;
    @SerializedName("location_channelBlock")
    private int channelBlockUseLoc;
    /**
     * This field is declared apart from the other opinion_ fields, but only the annotation decides
     * its JSON key.
     */
    @SerializedName("opinion_deviceMgmt")
    private int deviceManagement;

    /**
     * All defaults come from the initializer block below, which Java runs before this empty body.
     */
    public FeedbackRequest() {
    }

    {
        // Java already defaults int fields to 0; these assignments just make that explicit, so any
        // question never set is sent as 0.
        this.liveTV = 0;
        this.videoOnDemand = 0;
        this.guide = 0;
        this.dvr = 0;
        this.channelBlock = 0;
        this.favorites = 0;
        this.deviceManagement = 0;
        this.recomend = 0;
        this.triediPad = 0;
        this.triediPhone = 0;
        this.triedAndroidPhone = 0;
        this.triedAndroidTablet = 0;
        this.triedAmazonKindle = 0;
        this.liveTvUseLoc = 0;
        this.vodUseLoc = 0;
        this.guideUseLoc = 0;
        this.dvrMgrUseloc = 0;
        this.channelBlockUseLoc = 0;
        this.favoritesUseLoc = 0;
        this.devMgmtUseLoc = 0;
        // These strings start empty rather than null, so a value is always present for them.
        // Version gets no default here and stays null until setVersion is called.
        this.age = "";
        // Device defaults to the Android Build.DEVICE value, so callers need not set it, though
        // setDevice can overwrite it.
        this.device = Build.DEVICE;
        this.userId = "";
        this.userAgent = "";
    }

    public int getLiveTV() {
        return liveTV;
    }
    public void setLiveTV(int liveTV) {
        this.liveTV = liveTV;
    }

    public int getVideoOnDemand() {
        return videoOnDemand;
    }
    public void setVideoOnDemand(int videoOnDemand) {
        this.videoOnDemand = videoOnDemand;
    }

    public int getGuide() {
        return guide;
    }
    public void setGuide(int guide) {
        this.guide = guide;
    }

    public int getDvr() {
        return dvr;
    }
    public void setDvr(int dvr) {
        this.dvr = dvr;
    }

    public int getChannelBlock() {
        return channelBlock;
    }
    public void setChannelBlock(int channelBlock) {
        this.channelBlock = channelBlock;
    }

    public int getFavorites() {
        return favorites;
    }
    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getRecomend() {
        return recomend;
    }
    /**
     * The getter and setter keep the field's spelling, but the JSON key is "recommend".
     */
    public void setRecomend(int recomend) {
        this.recomend = recomend;
    }

    public int getTriediPad() {
        return triediPad;
    }
    public void setTriediPad(int triediPad) {
        this.triediPad = triediPad;
    }

    public int getTriediPhone() {
        return triediPhone;
    }
    public void setTriediPhone(int triediPhone) {
        this.triediPhone = triediPhone;
    }

    public int getTriedAndroidPhone() {
        return triedAndroidPhone;
    }
    public void setTriedAndroidPhone(int triedAndroidPhone) {
        this.triedAndroidPhone = triedAndroidPhone;
    }

    public int getTriedAndroidTablet() {
        return triedAndroidTablet;
    }
    public void setTriedAndroidTablet(int triedAndroidTablet) {
        this.triedAndroidTablet = triedAndroidTablet;
    }

    public int getTriedAmazonKindle() {
        return triedAmazonKindle;
    }
    public void setTriedAmazonKindle(int triedAmazonKindle) {
        this.triedAmazonKindle = triedAmazonKindle;
    }

    public int getLiveTvUseLoc() {
        return liveTvUseLoc;
    }
    public void setLiveTvUseLoc(int liveTvUseLoc) {
        this.liveTvUseLoc = liveTvUseLoc;
    }

    public int getVodUseLoc() {
        return vodUseLoc;
    }
    public void setVodUseLoc(int vodUseLoc) {
        this.vodUseLoc = vodUseLoc;
    }

    public int getGuideUseLoc() {
        return guideUseLoc;
    }
    public void setGuideUseLoc(int guideUseLoc) {
        this.guideUseLoc = guideUseLoc;
    }

    public int getDvrMgrUseloc() {
        return dvrMgrUseloc;
    }
    public void setDvrMgrUseloc(int dvrMgrUseloc) {
        this.dvrMgrUseloc = dvrMgrUseloc;
    }

    public int getChannelBlockUseLoc() {
        return channelBlockUseLoc;
    }
    public void setChannelBlockUseLoc(int channelBlockUseLoc) {

        this.channelBlockUseLoc = channelBlockUseLoc;
    }

    public int getFavoritesUseLoc() {
        return favoritesUseLoc;
    }
    public void setFavoritesUseLoc(int favoritesUseLoc) {
        this.favoritesUseLoc = favoritesUseLoc;
    }

    public int getDevMgmtUseLoc() {
        return devMgmtUseLoc;
    }
    public void setDevMgmtUseLoc(int devMgmtUseLoc) {
        this.devMgmtUseLoc = devMgmtUseLoc;
    }

    public String getAge() {
        return age;
    }
    public void setAge(String age) {
        this.age = age;
    }

    public String getDevice() {
        return device;
    }
    public void setDevice(String device) {
        this.device = device;
    }

    public String getUserId() {
        return userId;
    }
    /**
     * Unlike the other setters, this one takes no argument. It reads the "Username" entry from the
     * shared Preferences at call time, so it must run after that entry is stored. A later change
     * of username only shows up if it is called again.
     */
    public void setUserId() {
        this.userId = Preferences.holder.get().getString("Username");
    }

    public String getUserAgent() {
        return userAgent;
    }
    /**
     * Besides going into the JSON body, this value is passed separately by FeedbackSubmitter to
     * HttpRequest.postJsonWithUserAgent.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }



    public int getDeviceManagement() {
        return deviceManagement;
    }

    public void setDeviceManagement(int deviceManagement) {
        this.deviceManagement = deviceManagement;
    }
}
