/*
 * Renders one channel in the live TV channel list. onFinishInflate must run first: it looks up the
 * child views and builds the dimming paint. updateChannel then stores the channel and refreshes
 * each child view from it. The now-playing time and the next-show title are both decided by the
 * same five-minutes-before-end check, so they swap together. The row is highlighted when its
 * getTmsId matches the model's current channel, and dispatchDraw paints a translucent layer over
 * the finished row when the channel can't be watched out of home. Tapping the live-to-VOD icon
 * hands the current show to the model.
 */
package com.braranex.android.ui.livetv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingChannelList;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FastUrlImageView;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.AppLog;

@SuppressLint("NewApi")
public class LiveTv2ChannelRow extends RelativeLayout implements View.OnClickListener{

    private static final String TAG = LiveTv2ChannelRow.class.getSimpleName();

    private FastUrlImageView channelIcon;
    private TextView nowTitle;
    private TextView nextTitle;
    private ImageView liveToVodButton;
    private TextView channelNumber;
    private TextView callSign;
    private TimeTextView nowTime;
    /**
     * Null until updateChannel is first called. dispatchDraw and onClick check for null, but the
     * update helpers dereference it directly.
     */
    private StreamingChannel currentChannel;
    /**
     * Built once in onFinishInflate and used only by dispatchDraw, so drawing a blocked row
     * doesn't allocate a paint on each frame.
     */
    private Paint outOfHomeBlockedPaint;
    private View separator;
    private ImageView showBlockedLock;



    public LiveTv2ChannelRow(Context context) {
        super(context);
    }

    public LiveTv2ChannelRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTv2ChannelRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A filled paint in the translucent black color resource, laid over the whole row for
        // out-of-home blocked channels.
        outOfHomeBlockedPaint = new Paint();
        outOfHomeBlockedPaint.setColor(getResources().getColor(R.color.TWCBlackTranslucent));
        outOfHomeBlockedPaint.setStyle(Paint.Style.FILL);
        this.channelIcon = (FastUrlImageView) findViewById(R.id.liveTvChannelListRowIcon);
        this.nowTitle = (TextView) findViewById(R.id.liveTvChannelListNowTitle);
        this.nowTime = (TimeTextView) findViewById(R.id.liveTvChannelListNowShowTime);
        this.nextTitle = (TextView) findViewById(R.id.liveTvChannelListNextTitle);
        this.liveToVodButton = (ImageView) findViewById(R.id.liveToVodButton);
        this.channelNumber = (TextView) findViewById(R.id.liveTvChannelListChannelNumber);
        this.callSign = (TextView) findViewById(R.id.liveTvChannelListCallSign);
        this.separator = findViewById(R.id.liveTvChannelListSeparator);
        this.showBlockedLock = (ImageView) findViewById(R.id.liveTvChannelListShowBlocked);
        // The layout editor preview skips the listener. At run time, taps on the VOD icon reach
        // onClick at the end of this class.
        if(!isInEditMode()) {
            liveToVodButton.setOnClickListener(this);
        }
    }

    /**
     * Needs a non-null channel and an inflated row, because every helper reads currentChannel and
     * the looked-up child views. Selection is applied last, after all views show the new channel.
     */
    public void updateChannel(StreamingChannel channel){
        currentChannel = channel;
        updateChannelIcon();
        updateNowTitle();
        updateNowShowTime();
        updateNextTitle();
        updateLiveToVod();
        updateCallSign();
        updateChannelNumber();
        // With no current channel in the model nothing is selected. Otherwise the row is selected
        // when the TMS ids match ignoring case, so "abc" and "ABC" count as the same channel.
        if (LiveTvModel.holder.get().getCurrentChannel() == null) {
            setIsSelected(false);
        } else {
            setIsSelected(channel.getTmsId().equalsIgnoreCase(LiveTvModel.holder.get().getCurrentChannel().getTmsId()));
        }
    }

    /**
     * True only when the channel is not available out of home and the network status currently
     * reports out of home. Being in home never blocks a channel.
     */
    private boolean channelIsBlockedWhileOutOfHome(StreamingChannel channel){
        return !channel.isAvailableOutOfHome() && NetworkStatusService.instance.get().getStatus().isOutOfHome();
    }


    private void updateChannelIcon(){
        // The icon's layout width and height serve as the minimum image size requested for the
        // logo URL.
        channelIcon.setUrl(ImageSize.buildImageUrl(currentChannel.getLogoUrl(), ImageSize.sizeAtLeast(channelIcon.getLayoutParams().width, channelIcon.getLayoutParams().height)));
    }

    private void updateNowTitle(){
        // With a show airing, its title is shown and the lock icon follows showBlocked(). With no
        // show, the network name stands in and the lock is hidden.
        if(currentChannel.getNowShow() != null){
            nowTitle.setText(currentChannel.getNowShow().getTitle());
            if(currentChannel.showBlocked()){
                showBlockedLock.setVisibility(VISIBLE);
            }else{
                showBlockedLock.setVisibility(GONE);
            }
        }else{
            nowTitle.setText(currentChannel.getNetworkName());
            showBlockedLock.setVisibility(GONE);
        }
    }

    private void updateLiveToVod(){
        // The VOD icon appears only when there is a now-show and that show is available as VOD.
        // onClick repeats the same check before acting.
        if(currentChannel.getNowShow() != null && currentChannel.getNowShow().isAvailableAsVod()){
            liveToVodButton.setVisibility(VISIBLE);
        }else{
            liveToVodButton.setVisibility(GONE);
        }
    }

    private void updateNowShowTime(){
        StreamingShow show = currentChannel.getNowShow();
        // The time is hidden once the next-show title takes over, so at most one of the two lines
        // is visible for a given check.
        if(show != null && !isTimeToShowNext()){
            nowTime.setVisibility(VISIBLE);
            nowTime.setUtcSec(show.getStartTimeUtcSeconds());
            nowTime.setEndUtcSec(show.getEndTimeUtcSec());
        }else{
            nowTime.setVisibility(GONE);
            // Clears any time text left from a channel previously bound to this row.
            nowTime.setText("");
        }
    }

    private void updateNextTitle(){
        if(isTimeToShowNext()){
            nextTitle.setVisibility(VISIBLE);
            // isTimeToShowNext already confirmed that getNextShow() is non-null, so this
            // dereference is covered.
            nextTitle.setText("On Next : " + currentChannel.getNextShow().getTitle());
        }else{
            nextTitle.setVisibility(GONE);
        }
    }

    private void updateChannelNumber(){
        // The channel number view may be absent from the layout, so nothing happens when it wasn't
        // found.
        if(channelNumber != null){
            // A channel without a number has its number hidden.
            if(currentChannel.getChannelNumberInt() != StreamingChannelList.NO_CHANNEL_NUMBER){
                channelNumber.setVisibility(VISIBLE);
                // Tablets show the bare number, while phones prefix it, for example "Ch 12". In
                // every branch the separator ends up hidden.
                if(DeviceUtils.isTablet(getContext())){
                    channelNumber.setText(currentChannel.getChannelNumber());
                }else{
                    channelNumber.setText("Ch " + currentChannel.getChannelNumber());
                    separator.setVisibility(GONE);
                }
                separator.setVisibility(GONE);
            }else{
                channelNumber.setVisibility(GONE);
                if (separator != null) {
                    separator.setVisibility(GONE);
                }
            }
        }

    }

    private void updateCallSign() {
        if (callSign != null) {
            callSign.setText(currentChannel.getCallSign());
        }
    }

    @SuppressWarnings("deprecation")
    private void setIsSelected(boolean isSelected){
        // From Honeycomb on, the activated state marks the row. Older versions use the selected
        // state and set the background color directly, transparent when unselected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
              setActivated(isSelected);
        }else{
            setSelected(isSelected);
            if(isSelected){
                setBackgroundColor(getResources().getColor(R.color.liveSelectorBackground));
            }else{
                setBackgroundColor(Color.TRANSPARENT);
            }

        }
        
        // Text turns white when selected and steel grey otherwise. Phones recolor the channel
        // number; tablets recolor the call sign.
        nowTime.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.TWCSteel));
        nextTitle.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.TWCSteel));
        
        if(!DeviceUtils.isTablet(getContext())){
            channelNumber.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.TWCSteel));
        }else{
            callSign.setTextColor(getResources().getColor(isSelected ? android.R.color.white : R.color.TWCSteel));
        }
        
        // The VOD icon switches to its black variant on a selected row and to blue otherwise.
        if (isSelected) {
        	liveToVodButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_live_to_vod_black));
        } else {
        	liveToVodButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_live_to_vod_blue));
        }
        
    }

    /**
     * Example: a show ending at 1000 s UTC gives 1,000,000 − 300,000 = 700,000 ms, so from 700 s
     * on the next show is announced, provided one exists. Without a now-show the result is always
     * false.
     */
    private boolean isTimeToShowNext(){
        StreamingShow nowShow = currentChannel.getNowShow();
        if(nowShow != null){
            //five minutes before the next show starts
            final long fiveMinuteBeforeNextShowTimeMs = (nowShow.getEndTimeUtcSec() * 1000L) - (1000*60*5);
            // Multiplying by 1000L makes the product a long, so converting seconds to milliseconds
            // cannot overflow an int.
            final long now = System.currentTimeMillis();
            return (now >= fiveMinuteBeforeNextShowTimeMs && currentChannel.getNextShow() != null);
        }
        return false;
    }

    public StreamingChannel getChannel(){
        return currentChannel;
    }

    /**
     * Dims the whole row when the channel can't be watched out of home.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The overlay is drawn after the children so it covers them. With no channel bound yet,
        // nothing is dimmed.
        if(currentChannel != null){
            if(channelIsBlockedWhileOutOfHome(currentChannel)){
                canvas.drawRect(0, 0, getWidth(), getHeight(), outOfHomeBlockedPaint);
            }
        }
    }

    @Override
    public void onClick(View view) {
        AppLog.info(TAG, "onClick() - called");
        // Only a now-show available as VOD is passed to the model's notifyNowShowChanged. Any
        // other tap is only logged.
        if(currentChannel != null && currentChannel.getNowShow() != null && currentChannel.getNowShow().isAvailableAsVod()){
            LiveTvModel.holder.get().notifyNowShowChanged(currentChannel.getNowShow());
        }
    }
}
